// Stand-in for the Getui push SDK's com.igexin.sdk.PushManager. initialize() makes a client id (kept
// across runs) and delivers it as the broadcast the app's receiver reads: action
// "com.igexin.sdk.action.love99" to this package, extras int "action" = 10002 and String "clientid".
// deliver() sends a push payload the same way (extras "action" = 10001, byte[] "payload"), as the
// push service would; nothing is delivered while push is turned off.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
	public static final String ACTION = "com.igexin.sdk.action.love99";
	private static final PushManager INSTANCE = new PushManager();

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
		SharedPreferences prefs = prefs(context);
		String clientId = prefs.getString("clientid", null);
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("clientid", clientId).apply();
		}
		context.sendBroadcast(intent(context, 10002).putExtra("clientid", clientId));
	}

	public boolean isPushTurnedOn(Context context) {
		return prefs(context).getBoolean("push_on", true);
	}

	public void turnOnPush(Context context) {
		prefs(context).edit().putBoolean("push_on", true).apply();
	}

	public void turnOffPush(Context context) {
		prefs(context).edit().putBoolean("push_on", false).apply();
	}

	/** Records the alias (the user id) this device receives pushes for. */
	public boolean bindAlias(Context context, String alias) {
		prefs(context).edit().putString("alias", alias).apply();
		return true;
	}

	/** Delivers a push payload to the app; answers false (nothing sent) while push is off. */
	public static boolean deliver(Context context, byte[] payload) {
		if (!INSTANCE.isPushTurnedOn(context)) {
			return false;
		}
		context.sendBroadcast(intent(context, 10001).putExtra("payload", payload));
		return true;
	}

	private static Intent intent(Context context, int action) {
		return new Intent(ACTION).setPackage(context.getPackageName()).putExtra("action", action);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("getui_push", Context.MODE_PRIVATE);
	}
}
