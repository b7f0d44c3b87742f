package com.brarovia.love99.Utils;

import android.os.Environment;

/**
 * Local folders of the app.
 */
public class DirectoriesUtils {
    // Downloads (saved photos, update APK) go here; ends with "/".
    public static final String ROOT = Environment.getExternalStorageDirectory().getPath() + "/love99/";
}
