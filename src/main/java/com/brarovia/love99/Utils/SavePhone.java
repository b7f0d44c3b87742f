/*
 * Stores one phone string in a private preferences file and reads it back. putPhone writes
 * synchronously through commit, so a getPhone call made right afterwards sees the new value.
 */
package com.brarovia.love99.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class SavePhone {

	private static final String TAG = "login";
	private static final String PHONE = "phone";
	
	public static void putPhone(Context context, String phone){
		
		SharedPreferences sp = context.getSharedPreferences(TAG, Activity.MODE_PRIVATE);

		// 获取sp的写入器
		SharedPreferences.Editor et = sp.edit();

		// 以键值对的形式存放数据
		et.putString(PHONE, phone);

		// 提交
		et.commit();
		
	}
	
	public static String getPhone(Context context){
		
		SharedPreferences sp = context.getSharedPreferences(TAG, Activity.MODE_PRIVATE);
		
		// Null when putPhone has never run for this file.
		String phone = sp.getString(PHONE, null);
		
		return phone;
		
	}
	
}
