// Stand-in for the Easemob IM SDK's file-location helper (com.easemob.util.PathUtil).
package com.easemob.util;

import android.content.Context;

import java.io.File;

public class PathUtil {
	private static final PathUtil instance = new PathUtil();
	private File imagePath;

	public static PathUtil getInstance() {
		return instance;
	}

	/** Called by EMChat.init: images go to the app's private files. */
	public void initDirs(Context context) {
		imagePath = new File(context.getFilesDir(), "image");
		imagePath.mkdirs();
	}

	public File getImagePath() {
		return imagePath;
	}
}
