// Stand-in for the Easemob IM SDK's entry point (com.easemob.chat.EMChat).
package com.easemob.chat;

import android.content.Context;

import com.easemob.util.PathUtil;

public class EMChat {
	private static final EMChat instance = new EMChat();
	boolean debugMode;

	public static EMChat getInstance() {
		return instance;
	}

	/** In debug mode EMChatManager logs every message it stores. */
	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public void init(Context context) {
		PathUtil.getInstance().initDirs(context);
	}
}
