// Stand-in for the Easemob IM SDK's connection listener (com.easemob.EMConnectionListener).
package com.easemob;

public interface EMConnectionListener {
	void onConnected();

	/** error -1014: the account logged in on another device. */
	void onDisconnected(int error);
}
