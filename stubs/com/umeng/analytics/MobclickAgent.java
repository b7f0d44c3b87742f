// Stand-in for Umeng analytics' com.umeng.analytics.MobclickAgent: page and event tracking, which
// this build sends nowhere.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}
}
