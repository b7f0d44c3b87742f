// Stand-in for the Easemob IM SDK's result callback (com.easemob.EMCallBack).
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
