/*
 * Keeps app-wide strings, counters and flags in one private SharedPreferences file. Each setter
 * writes a single key with a synchronous commit, and each getter reads that key back with its own
 * fallback. Every method reopens the file from the given Context, so callers need no instance or
 * setup, and calls can come in any order. clear wipes every key in this file, after which each
 * getter returns its default again. The phone saved by SavePhone lives in a different file, so
 * clear leaves it alone.
 */
package com.brarovia.love99.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class SharePrefUtils {
    /**
     * Name of the shared preferences file that every method here reads and writes. It differs from
     * the file SavePhone uses.
     */
    private static final String TAG = "fresh";
    private static final String SEARCH_HISTORY = "search_history";
    private static final String LOGIN_INFO = "login_info";
    private static final String GENDER_INFO = "gender_info";
    private static final String SYTEM_SMS_INFO = "sytem_sms_info";
    private static final String PERSONAL_SMS_INFO = "personal_sms_info";
    private static final String IS_DATA_COMPLETE = "is_data_complete";
    private static final String GREET_ALL = "greet_all";
    private static final String USER_SET_GREET_ALL = "user_set_greet_all";

    /**
     * Overwrites the whole stored history with one string, and any joining of entries is left to
     * the caller. Passing null removes the key.
     */
    public static void putSearchHistory(Context context, String history) {
        SharedPreferences sp = context.getSharedPreferences(TAG, Activity.MODE_PRIVATE);
        // 获取sp的写入器
        SharedPreferences.Editor et = sp.edit();
        // 以键值对的形式存放数据
        et.putString(SEARCH_HISTORY, history);
        // 提交
        et.commit();
    }

    /**
     * Returns null when no history has been written, or after clear.
     */
    public static String getSearchHistory(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TAG, Activity.MODE_PRIVATE);
        String searchHistory = sp.getString(SEARCH_HISTORY, null);
        return searchHistory;
    }

    /**
     * Stores the login payload as one opaque string. Callers do the parsing.
     */
    public static void saveLoginInfo(Context context, String loginInfo) {
        SharedPreferences sp = context.getSharedPreferences(TAG, Activity.MODE_PRIVATE);
        // 获取sp的写入器
        SharedPreferences.Editor et = sp.edit();
        // 以键值对的形式存放数据
        et.putString(LOGIN_INFO, loginInfo);
        // 提交
        et.commit();
    }

    public static String getLoginInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TAG, Activity.MODE_PRIVATE);
        // Null when nothing has been saved, or after clear.
        String loginInfo = sp.getString(LOGIN_INFO, null);
        return loginInfo;
    }

    /**
     * Removes every key in this file: history, login info, gender, counters and flags. Each getter
     * then returns its default again, which is null, "", 0, false, "d" or true depending on the
     * key.
     */
    public static void clear(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TAG, Activity.MODE_PRIVATE);
        sp.edit().clear().commit();
    }


    public static void setGenderInfo(Context context, String gender) {
        SharedPreferences sp = context.getSharedPreferences(TAG, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(GENDER_INFO, gender);
        editor.commit();
    }

    public static String getGenderInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TAG, Activity.MODE_PRIVATE);
        // Falls back to an empty string rather than null. Callers can therefore compare the result
        // without a null check.
        return sp.getString(GENDER_INFO, "");
    }


    public static void setSystemSmsNum(Context context, int num) {
        SharedPreferences sp = context.getSharedPreferences(TAG, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The stored key is the string value of SYTEM_SMS_INFO. Changing that value would leave
        // counts written earlier unreadable.
        editor.putInt(SYTEM_SMS_INFO, num);
        editor.commit();
    }

    public static int getSystemSmsNum(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TAG, Activity.MODE_PRIVATE);
        // Reads 0 when never set, or after clear.
        return sp.getInt(SYTEM_SMS_INFO, 0);
    }

    public static void setPersonalSmsNum(Context context, int num) {
        SharedPreferences sp = context.getSharedPreferences(TAG, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PERSONAL_SMS_INFO, num);
        editor.commit();
    }

    public static int getPersonalSmsNum(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TAG, Activity.MODE_PRIVATE);
        return sp.getInt(PERSONAL_SMS_INFO, 0);
    }

    public static void setIsDataComplete(Context context, boolean isDataComplete) {
        SharedPreferences sp = context.getSharedPreferences(TAG, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Stored as a real boolean, unlike the greet-all value, which is kept as a string.
        editor.putBoolean(IS_DATA_COMPLETE, isDataComplete);
        editor.commit();
    }

    public static boolean getIsDataComplete(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TAG, Activity.MODE_PRIVATE);
        // A missing key reads as false, so a fresh or cleared file reports the data as not
        // complete.
        return sp.getBoolean(IS_DATA_COMPLETE, false);
    }

    public static void setGreetAll(Context context, String isGreetAll) {
        SharedPreferences sp = context.getSharedPreferences(TAG, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Kept as a string, not a boolean; getGreetAll returns "d" when nothing has been stored.
        editor.putString(GREET_ALL, isGreetAll);
        editor.commit();
    }

    public static String getGreetAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TAG, Activity.MODE_PRIVATE);
        // The fallback "d" also comes back after clear.
        return sp.getString(GREET_ALL, "d");
    }

    public static void setUserSetGreetAll(Context context, boolean isUserSetGreetAll) {
        SharedPreferences sp = context.getSharedPreferences(TAG, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(USER_SET_GREET_ALL, isUserSetGreetAll);
        editor.commit();
    }

    public static boolean getUserSetGreetAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TAG, Activity.MODE_PRIVATE);
        // Defaults to true, unlike getIsDataComplete, so an unset or cleared value reads as true.
        return sp.getBoolean(USER_SET_GREET_ALL, true);
    }

}
