/*
 * One static method per screen builds an explicit Intent from the given activity, adds the extras
 * that screen reads, and starts it. No flags are set, so each screen opens on top of the caller.
 * The extra keys here must stay in step with the keys the target screens read.
 */
package com.brarovia.love99.Utils;

import android.app.Activity;
import android.content.Intent;

import com.brarovia.love99.activities.BasicProfileActivity;
import com.brarovia.love99.activities.DynamicActivity;
import com.brarovia.love99.activities.FansActivity;
import com.brarovia.love99.activities.LoginActivity;
import com.brarovia.love99.activities.MemberActivity;
import com.brarovia.love99.activities.PrivacyActivity;
import com.brarovia.love99.activities.PublishDynamicActivity;
import com.brarovia.love99.activities.SettingsActivity;
import com.brarovia.love99.activities.UserPageActivity;
import com.easemob.chatuidemo.ui.ChatActivity;

/**
 * Starts the app's screens with the extras each one reads.
 */
public class MFGT {

    /**
     * The login screen takes no extras.
     */
    public static void gotoLoginActivity(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    /**
     * The avatar goes under the key "url", not "avatar" as in gotoChatActivity.
     */
    public static void gotoUserPageActivity(Activity activity, String id, String nickname, String avatar) {
        activity.startActivity(new Intent(activity, UserPageActivity.class)
                .putExtra("id", id).putExtra("nickname", nickname).putExtra("url", avatar));
    }

    public static void gotoBasicProfileActivity(Activity activity, String id) {
        activity.startActivity(new Intent(activity, BasicProfileActivity.class).putExtra("id", id));
    }

    // DynamicActivity reads only the id; the int is not used.
    public static void gotoDynamicActivity(Activity activity, String id, int type) {
        activity.startActivity(new Intent(activity, DynamicActivity.class).putExtra("id", id));
    }

    /**
     * isFan is passed as the boolean extra "is_fan" beside the user id.
     */
    public static void gotoFansActivity(Activity activity, String id, boolean isFan) {
        activity.startActivity(new Intent(activity, FansActivity.class).putExtra("id", id).putExtra("is_fan", isFan));
    }

    // The extras become ChatFragment's arguments; a non-null greet is sent as the first message.
    // isGreet is not read by the chat screen.
    public static void gotoChatActivity(Activity activity, String greet, String nickname, boolean isGreet,
                                        String avatar, String userId) {
        // The extras are put as given, so any null argument is passed on as a null extra.
        activity.startActivity(new Intent(activity, ChatActivity.class).putExtra("greet", greet)
                .putExtra("nickname", nickname).putExtra("avatar", avatar).putExtra("userId", userId));
    }

    public static void gotoMemberActivity(Activity activity) {
        activity.startActivity(new Intent(activity, MemberActivity.class));
    }

    public static void gotoSettingActivity(Activity activity) {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }

    public static void gotoPrivacyActivity(Activity activity) {
        activity.startActivity(new Intent(activity, PrivacyActivity.class));
    }

    public static void gotoPublishDynamicActivity(Activity activity) {
        activity.startActivity(new Intent(activity, PublishDynamicActivity.class));
    }
}
