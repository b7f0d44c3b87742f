/*
 * Receives broadcasts from the push SDK (com.igexin) and handles two actions: a payload action and
 * a client-id action. For a payload, it parses the bytes as JSON, raises one of two unread
 * counters kept in shared preferences, and stores the message through InteractDao or
 * SystemPushDao. It then posts a single notification whose title, text and target activity depend
 * on which kind was stored. The parse step hands its results to the notification step through
 * instance fields, so the two must run in that order within one onReceive call. For a client id,
 * it records the id on the application object and binds an alias when a user id is known.
 */
package com.brarovia.love99.reciever;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.brarovia.love99.FreshApplication;
import com.brarovia.love99.R;
import com.brarovia.love99.Utils.Helper;
import com.brarovia.love99.Utils.SharePrefUtils;
import com.brarovia.love99.Utils.TimeUtils;
import com.brarovia.love99.db.dao.InteractDao;
import com.brarovia.love99.db.dao.SystemPushDao;
import com.brarovia.love99.models.InteractMessage;
import com.brarovia.love99.models.SystemNotifycationInfo;
import com.easemob.chatuidemo.ui.PersonalSmsActivity;
import com.easemob.chatuidemo.ui.SystemSmsActivity;
import com.igexin.sdk.PushManager;

import org.json.JSONObject;

public class PushReciever extends BroadcastReceiver {
    /**
     * Unread counts for system and personal messages, loaded from shared preferences on each
     * payload, raised by one for the kind received and written straight back.
     */
    private int systemSmsNum, personalSmsNum;
    /**
     * Set during parsing and read when the notification is built: true selects the system title
     * and activity, false the personal ones.
     */
    private boolean isSystemSms;
    private String sender,content;
    /**
     * Numeric forms of the personal message's pushType and the system message's type, used only to
     * pick the notification text.
     */
    private int pushTypeInt,type;
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));
        // Actions other than the two handled below fall through to default and are ignored.
        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");
                // A null payload skips both the parsing and the notification below.
                if (payload != null) {
                    systemSmsNum = SharePrefUtils.getSystemSmsNum(context);
                    personalSmsNum = SharePrefUtils.getPersonalSmsNum(context);

                    String data = null;
                    try {
                        data = new String(payload);
                        JSONObject jb = new JSONObject(data);
                        String time = TimeUtils.getTime(System.currentTimeMillis());
                        // The presence of a pushType key alone marks a personal (comment or reply)
                        // message; any other JSON object is treated as a system message and must
                        // carry a type key.
                        if (jb.has("pushType")){
                            // The counter is saved before the fields are read, so a bad payload
                            // still counts: with a stored count of 3, a payload lacking sender
                            // leaves 4 saved but adds no record, as the JSONException lands in the
                            // catch below.
                            personalSmsNum++;
                            SharePrefUtils.setPersonalSmsNum(context,personalSmsNum);
                            isSystemSms = false;
                            sender = jb.getString("sender");
                            String senderid = jb.getString("senderid");
                            String id = jb.getString("id");
                            content = jb.getString("content");
                            String pid = jb.getString("pid");
                            String pushType = jb.getString("pushType");
                            // Integer.valueOf throws NumberFormatException for non-numeric text,
                            // which the same catch handles after the counter has already been
                            // raised.
                            pushTypeInt = Integer.valueOf(pushType);
                            InteractMessage message = new InteractMessage( content,id, pid,senderid, sender,time,pushType);
                             new InteractDao(context).addInteract(message);
                        }else{
                            systemSmsNum++;
                            SharePrefUtils.setSystemSmsNum(context,systemSmsNum);
                            isSystemSms = true;
                            String typestr = jb.getString("type");
                             type = Integer.valueOf(typestr);
                             SystemPushDao pushDao = new SystemPushDao(context);
                            SystemNotifycationInfo info = null;
                            // Each handled type reads its own set of keys: 13 takes nickname, uid,
                            // proid, pro_name and createdate; 1 takes only content; 12 takes
                            // nickname, uid, id, pro_name, createdate and cover. Each also gets
                            // the local receive time.
                            switch (type) {
                                case 13:
                                    String nickname = jb.getString("nickname");
                                    String uid = jb.getString("uid");
                                    String proid = jb.getString("proid");
                                    String pro_name = jb.getString("pro_name");
                                    String createdate = jb.getString("createdate");
                                    info = new SystemNotifycationInfo(typestr, nickname, uid, proid, pro_name, createdate,time);
                                    break;
                                case 1:
                                    String content = jb.getString("content");
                                    info = new SystemNotifycationInfo(typestr, content, time);
                                    break;
                                case 12:
                                    String nickName = jb.getString("nickname");
                                    uid = jb.getString("uid");
                                    String id = jb.getString("id");
                                    pro_name = jb.getString("pro_name");
                                    createdate = jb.getString("createdate");
                                    String cover = jb.getString("cover");
                                    info = new SystemNotifycationInfo(typestr, nickName, uid, id, pro_name, createdate, cover,time);
                                    break;
                            }
                            pushDao.addPush(info);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The raw text is logged even when parsing failed, since data is assigned
                    // before the JSON object is built.
                    Log.d("GetuiSdkDemo", "receiver payload : " + data);
                }
                int pid = android.os.Process.myPid();
                ActivityManager mActivityManager = (ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE);
                // One notification is built, for the app's own entry among the running processes.
                for (RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                    if (payload != null && appProcess.pid == pid) {
                        NotificationManager mNotificationManager = (NotificationManager) context
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
                        Intent notifyIntent;
                        PendingIntent pendingIntent;
                        // Type 1 system messages match neither check below, so their notification
                        // shows a title but no content text.
                        if (isSystemSms){
                            mBuilder.setContentTitle(context.getResources().getString(R.string.system_sms));
                            notifyIntent = new Intent(context, SystemSmsActivity.class);
                            // The component names the same activity as the class passed above, by
                            // package name and class name.
                            notifyIntent.setComponent(new ComponentName(context.getPackageName(), "com.easemob.chatuidemo.ui.SystemSmsActivity"));
                            if (type == 12){
                                mBuilder.setContentText("您有一条购买商品通知");
                            }
                            if (type == 13){
                                mBuilder.setContentText("您有一条退款通知");
                            }

                        }else{
                            mBuilder.setContentTitle(context.getResources().getString(R.string.comment_and_response_sms));
                            notifyIntent = new Intent(context, PersonalSmsActivity.class);
                            notifyIntent.setComponent(new ComponentName(context.getPackageName(), "com.easemob.chatuidemo.ui.PersonalSmsActivity"));
                            // pushType 1 gives a "just commented on you" text; every other value
                            // gives "just replied to you", both prefixed with the sender's name.
                            if (pushTypeInt == 1){
                                mBuilder.setContentText(sender+"刚刚评论您");
                            }else {
                                mBuilder.setContentText(sender+"刚刚回复了您");
                            }
                        }
                        notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent,
                        // updating it for each push.
                        pendingIntent = PendingIntent.getActivity(context, 0,
                                notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        mBuilder.setContentIntent(pendingIntent)
                                .setTicker("久久爱通知")
                                .setWhen(System.currentTimeMillis())
                                .setPriority(Notification.PRIORITY_DEFAULT)
                                .setAutoCancel(true)
                                .setOngoing(false)
                                .setDefaults(Notification.DEFAULT_VIBRATE)
                                .setSmallIcon(R.drawable.push);
                        Notification notification = mBuilder.build();
                        // The fixed id 1 means each new push replaces the notification already
                        // shown rather than adding another.
                        mNotificationManager.notify(1, notification);
                    }
                }
                break;
            case 10002:
                // 获取ClientID(CID)
                String cid = bundle.getString("clientid");
                // The client id is stored on every delivery, whether or not a user id exists yet.
                FreshApplication.getsInstance().setClientId(cid);
                String id = FreshApplication.getsInstance().getId();
                // With no user id nothing is bound; otherwise the push client is bound to an alias
                // equal to the user id.
                if (Helper.isEmpty(id)){
                }else{
                    PushManager.getInstance().bindAlias(context, FreshApplication.getsInstance().getId());
                }
                break;
            default:
                break;
        }
    }
}
