// Stand-in for Umeng analytics' com.umeng.analytics.AnalyticsConfig: the channel is the manifest's
// UMENG_CHANNEL meta-data (null when absent).
package com.umeng.analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class AnalyticsConfig {
	public static String getChannel(Context context) {
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			Object channel = meta == null ? null : meta.get("UMENG_CHANNEL");
			return channel == null ? null : channel.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
