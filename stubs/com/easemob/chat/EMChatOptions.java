// Stand-in for the Easemob IM SDK's chat options (com.easemob.chat.EMChatOptions).
package com.easemob.chat;

public class EMChatOptions {
	private boolean showNotificationInBackgroud = true;

	public void setShowNotificationInBackgroud(boolean show) {
		showNotificationInBackgroud = show;
	}
}
