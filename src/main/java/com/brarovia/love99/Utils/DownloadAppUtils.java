/*
 * Downloads an APK into the app folder and hands it to the system installer. The download runs on
 * a new thread. Its result comes back to the main thread, where a failure shows a toast and a
 * success starts the installer.
 */
package com.brarovia.love99.Utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Downloads an APK and hands it to the system installer.
 */
public class DownloadAppUtils {

    public static void downloadForAutoInstall(final Activity activity, final String url, String fileName, String title) {
        // The target is ROOT plus fileName. ROOT already ends with "/", so fileName must be a bare
        // name.
        final File file = new File(DirectoriesUtils.ROOT + fileName);
        ToastUtil.showToast(activity, title + "：正在下载");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean done = Helper.downloadFile(url, file.getPath());
                // The toast and the installer start are run on the main thread, not on the
                // download thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!done) {
                            ToastUtil.showToast(activity, "下载失败");
                            return;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                        // The installer is started as a new task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                });
            }
        }).start();
    }
}
