// Stand-in for EaseUI's helpers (com.easemob.easeui.utils.EaseCommonUtils).
package com.easemob.easeui.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class EaseCommonUtils {
	/** Class name of the activity on top of this app's task, or "" when there is none. */
	public static String getTopActivity(Context context) {
		List<ActivityManager.RunningTaskInfo> tasks =
				((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
		return tasks == null || tasks.isEmpty() ? "" : tasks.get(0).topActivity.getClassName();
	}
}
