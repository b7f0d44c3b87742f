/*
 * Holds process-wide app state: a Volley request queue, the signed-in user's token and id, a
 * cached login model and a conversation count. onCreate sets up Fresco and the queue and publishes
 * the static instance. Work then goes on only when the current process name matches the package
 * name: chat SDK setup through DemoHelper and loading of the stored login model. Token, id and
 * count are read lazily from the "fresh" SharedPreferences file and written back with commit. The
 * login model is parsed from JSON kept by SharePrefUtils whenever a getter finds it null.
 */
package com.brarovia.love99;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.brarovia.love99.Utils.SharePrefUtils;
import com.brarovia.love99.models.LoginModel;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.DemoHelper;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;

import java.util.Iterator;
import java.util.List;

public class FreshApplication extends Application {

	/**
	 * Null until getUserInfo finds stored JSON; each accessor retries the load while it is still
	 * null.
	 */
	private LoginModel loginModel;
	private String mToken, mCount, mId, mClientId;
	private String key;
	private RequestQueue mQueue;
	/**
	 * Set in init before the process check, so it is available in every process, but getsInstance
	 * returns null before onCreate runs.
	 */
	private static FreshApplication sInstance;
	private FreshApplication appContext;
	public final String PREF_USERNAME = "username";
	public static String currentUserNick = "";

	@Override
	public void onCreate() {
		super.onCreate();
		init();
	}

	public void setClientId(String clientId) {
		this.mClientId = clientId;
	}

	public String getClientId() {
		return this.mClientId;
	}

	private void init() {
		// Fresco and the queue are set up before the process-name check, so secondary processes
		// get them too.
		Fresco.initialize(this);
		mQueue = Volley.newRequestQueue(this);
		sInstance = this;
		appContext = this;
		int pid = android.os.Process.myPid();
		String processAppName = getAppName(pid);
		// 如果APP启用了远程的service，此application:onCreate会被调用2次
		// 为了防止环信SDK被初始化2次，加此判断会保证SDK被初始化1次
		// 默认的APP会在以包名为默认的process name下运行，如果查到的process name不是APP的process
		// name就立即返回
		if (processAppName == null
				|| !processAppName.equalsIgnoreCase("com.brarovia.love99")) {
			// 则此application::onCreate 是被service 调用的，直接返回
			return;
		}
		EMChat.getInstance().setDebugMode(true);
		// 初始化
		DemoHelper.getInstance().init(this);
		getUserInfo();
	}

	/**
	 * Walks the running processes and returns the name of the entry whose pid matches. The
	 * getApplicationLabel result is discarded; if that lookup throws for the process name, the
	 * exception is swallowed and the search goes on, ending with null when no entry matches.
	 */
	private String getAppName(int pID) {
		String processName = null;
		ActivityManager am = (ActivityManager) this
				.getSystemService(ACTIVITY_SERVICE);
		List l = am.getRunningAppProcesses();
		Iterator i = l.iterator();
		PackageManager pm = this.getPackageManager();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i
					.next());
			try {
				if (info.pid == pID) {
					pm.getApplicationLabel(pm
							.getApplicationInfo(info.processName,
									PackageManager.GET_META_DATA));
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
			}
		}
		return processName;
	}

	public static FreshApplication getsInstance() {
		return sInstance;
	}

	public RequestQueue getRequestQueue() {
		return mQueue;
	}

	/**
	 * Persists token and id at once but leaves loginModel untouched.
	 */
	public void setLoginModel(String token, String id) {
		this.mToken = token;
		this.mId = id;
		saveToken();
		saveId();
	}

	/**
	 * Changes only the in-memory model, not the stored JSON, so a fresh process reloads the stored
	 * type. saveUserType has the same body.
	 */
	public void setUserType(int type) {
		if (loginModel == null) {
			getUserInfo();
		}
		if (loginModel != null) {
			loginModel.data.user.user_type = type;
		}
	}

	public String getToken() {
		// An empty cache triggers a read of "token" with "" as default; after logout both the
		// cache and the stored value are "".
		if (TextUtils.isEmpty(mToken)) {
			mToken = getSharedPreferences("fresh", Context.MODE_PRIVATE)
					.getString("token", "");
		}
		return mToken;
	}

	public int getUserType() {

		if (loginModel == null) {
			getUserInfo();
		}
		// Returns -1 when no login info is stored; callers such as UserDataAdapter treat values
		// above zero as membership.
		return loginModel != null ? loginModel.data.user.user_type : -1;
	}

	public void saveUserType(int user_type) {
		if (loginModel == null) {
			getUserInfo();
		}
		if (loginModel != null) {
			loginModel.data.user.user_type = user_type;
		}
	}

	public String getId() {
		if (TextUtils.isEmpty(mId)) {
			mId = getSharedPreferences("fresh", Context.MODE_PRIVATE)
					.getString("id", "");
		}

		return mId;
	}

	public LoginModel getLoginModel() {
		if (loginModel == null) {
			getUserInfo();
		}
		return loginModel;
	}

	/**
	 * SharePrefUtils.clear also wipes the stored id; saveToken then stores the emptied token.
	 */
	public void logout() {
		this.mToken = "";
		this.mId = "";
		this.loginModel = null;
		SharePrefUtils.clear(this);
		saveToken();
		// All callbacks are empty, so local state is already cleared whatever the chat logout
		// result.
		EMChatManager.getInstance().logout(new EMCallBack() {

			@Override
			public void onSuccess() {
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
			}
		});
	}

	public void saveToken() {
		SharedPreferences sharedPreferences = getSharedPreferences("fresh",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("token", mToken);
		// commit writes synchronously, so getToken in another call sees the value at once.
		editor.commit();
	}

	public void saveId() {
		SharedPreferences sharedPreferences = getSharedPreferences("fresh",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("id", mId);
		editor.commit();
	}

	/**
	 * With nothing stored, the default "0" yields 0; a non-numeric stored value makes parseInt
	 * throw NumberFormatException.
	 */
	public int getConversationCount() {
		if (TextUtils.isEmpty(mCount)) {
			mCount = getSharedPreferences("fresh", Context.MODE_PRIVATE)
					.getString("cover_count", "0");
		}
		// mCount is cached after the first read; saveConversation keeps it up to date.
		return Integer.parseInt(mCount);
	}

	public void saveConversation(String cnt) {
		SharedPreferences sharedPreferences = getSharedPreferences("fresh",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("cover_count", cnt);
		editor.commit();
		// The cache is updated after the commit, so the next getConversationCount returns cnt
		// without a read.
		mCount = cnt;
	}

	private void getUserInfo() {
		String gJson = SharePrefUtils.getLoginInfo(this);
		// Null or empty JSON leaves loginModel as it was, so getUserType keeps returning -1.
		if (!TextUtils.isEmpty(gJson)) {
			Gson gson = new Gson();
			loginModel = gson.fromJson(gJson, LoginModel.class);
		}
	}
}
