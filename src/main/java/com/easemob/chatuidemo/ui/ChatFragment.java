/*
 * Runs a single, group or chat-room conversation screen on top of the EaseUI chat fragment, adding
 * a server check before each outgoing message, loading of the peer's profile, contact-detail
 * popups, and entry points for calls, video and files. Sends from the base class land in
 * sendMessage, which posts a record request. Only a success result with a completed profile passes
 * the message on to the base send; otherwise a fill-profile popup or a member-upgrade dialog
 * appears. getUserInfo fills the peer fields (nickname, avatar, contact IDs, gender, flag) that
 * the title, message attributes, avatar clicks and contact popup read later. Picker and
 * context-menu results return through onActivityResult by request code, and CustomChatRowProvider
 * gives call messages their own row types.
 */
package com.easemob.chatuidemo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brarovia.love99.FreshApplication;
import com.brarovia.love99.R;
import com.brarovia.love99.Utils.FreshRequest;
import com.brarovia.love99.Utils.Helper;
import com.brarovia.love99.Utils.LogUtils;
import com.brarovia.love99.Utils.MFGT;
import com.brarovia.love99.Utils.SharePrefUtils;
import com.brarovia.love99.activities.UserPageActivity;
import com.brarovia.love99.common.CommonFun;
import com.brarovia.love99.models.UserInfo;
import com.brarovia.love99.views.MemberPayPopupWindow;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.DemoHelper;
import com.easemob.chatuidemo.domain.EmojiconExampleGroupData;
import com.easemob.chatuidemo.domain.RobotUser;
import com.easemob.chatuidemo.widget.ChatRowVoiceCall;
import com.easemob.easeui.ui.EaseChatFragment;
import com.easemob.easeui.widget.chatrow.EaseChatRow;
import com.easemob.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.easemob.easeui.widget.emojicon.EaseEmojiconMenu;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.PathUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChatFragment extends EaseChatFragment implements EaseChatFragment.EaseChatFragmentListener {

    /**
     * Ids given to the input menu's extend items and handed back to onExtendMenuItemClick; they
     * share numbers with the request codes below, but the two sets are never compared with each
     * other.
     */
    private static final int ITEM_VIDEO = 11;
    private static final int ITEM_FILE = 12;
    private static final int ITEM_VOICE_CALL = 13;
    private static final int ITEM_VIDEO_CALL = 14;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult;
     * REQUEST_CODE_GROUP_DETAIL is only sent here, never matched.
     */
    private static final int REQUEST_CODE_SELECT_VIDEO = 11;
    private static final int REQUEST_CODE_SELECT_FILE = 12;
    private static final int REQUEST_CODE_GROUP_DETAIL = 13;
    private static final int REQUEST_CODE_CONTEXT_MENU = 14;
    /**
     * Row types returned by CustomChatRowProvider.getCustomChatRowType; they must stay distinct
     * and non-zero, because 0 there means no custom row, and their count must equal
     * getCustomChatRowTypeCount.
     */
    private static final int MESSAGE_TYPE_SENT_VOICE_CALL = 1;
    private static final int MESSAGE_TYPE_RECV_VOICE_CALL = 2;
    private static final int MESSAGE_TYPE_SENT_VIDEO_CALL = 3;
    private static final int MESSAGE_TYPE_RECV_VIDEO_CALL = 4;
    /**
     * Set in setUpView when a single chat's peer is in the robot list; when true, every outgoing
     * message gets the robot attribute.
     */
    private boolean isRobot;
    private boolean isVisitorRecord;
    /**
     * Shared by the fill-profile popup and the member-upgrade popup, so opening one replaces the
     * reference to the other.
     */
    private PopupWindow mPopupWindow;
    public PopupWindow mMemberPopupWindow;
    public PopupWindow mDiaPopupWindow;
    /**
     * Cached in onActivityCreated; the value 0 makes both contact buttons open the member-upgrade
     * popup instead of the peer's contact details.
     */
    private int user_type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The base setup runs first; the peer id is then read from the arguments and overwrites
        // whatever the base stored.
        super.onActivityCreated(savedInstanceState);
        try {
            String content = fragmentArgs.getString("greet");
            toChatUsername = fragmentArgs.getString("userId");
            user_type = FreshApplication.getsInstance().getUserType();
            // An optional greeting from the arguments goes straight to the base send, so it skips
            // the record request that other messages go through. Any failure here, such as missing
            // arguments, is only printed.
            if (content != null) {
                EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
                super.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Asks the server to record the message before it is sent. Result 100 with a completed profile
     * sends it; result 100 without one shows the fill-profile popup and drops the message; any
     * other result shows the upgrade dialog with the limit number from the response data, anchored
     * at the given view.
     */
    private void SendMessageRecord(final EMMessage message,final View view) {
        FreshRequest request = new FreshRequest("record_conversation", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int result= response.optInt("result");
                int msg_limit_num = response.optJSONObject("data").optInt("limit_num");
                // The answer can come after the user has left the chat: the message still goes
                // out, and the popup and dialog, which need the screen, are skipped.
                if(result==100){
                    if(SharePrefUtils.getIsDataComplete(FreshApplication.getsInstance()))
                    {
                        ChatFragment.super.sendMessage(message);
                    }else if (isAdded())
                    {
                        openPopupWindow();
                    }

                }else if (isAdded()) {
                    CommonFun.ChatShowUpgradeMemberDialog(getContext(),view,msg_limit_num);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Without the record the message is not sent; the user is told so.
                Toast.makeText(FreshApplication.getsInstance(), R.string.check_net, Toast.LENGTH_SHORT).show();
            }
        });
        // The body is recorded in its toString form, and the time is the device's local time on a
        // 24-hour clock in the pattern below.
        request.putParam("token", FreshApplication.getsInstance().getToken());
        request.putParam("from_user", message.getFrom());
        request.putParam("to_user", message.getTo());
        request.putParam("content", message.getBody().toString());
        SimpleDateFormat sDateFormat    =   new    SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String    date    =    sDateFormat.format(new Date());
        request.putParam("time",date);
        // The request runs asynchronously on the app-wide queue, so the message reaches the base
        // send only from the response callback, if at all.
        FreshApplication.getsInstance().getRequestQueue().add(request);
    }
    /**
     * Asks the user to complete their profile. The popup is four fifths of the display width (864
     * pixels on a 1080-pixel-wide screen), as tall as its content, focusable, and centred.
     */
    private void openPopupWindow() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.dailog_fill_data, null, true);
        mPopupWindow = new PopupWindow(v, getActivity().getWindowManager().getDefaultDisplay().getWidth() * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        Button bt_certain = (Button) v.findViewById(R.id.bt_certain);
        mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        // The screen is dimmed to half while the popup shows; the dismiss listener below restores
        // full brightness however the popup closes.
        lightOff(0.5f);
        bt_certain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                // Marks the profile complete locally before opening the profile editor, so the
                // next send goes out when the server returns 100, whether or not the user saves
                // anything.
                SharePrefUtils.setIsDataComplete(getActivity(), true);
                MFGT.gotoBasicProfileActivity(getActivity(), FreshApplication.getsInstance().getId());
            }
        });

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lightOff(1.0f);
            }
        });
    }

    /**
     * Dims or restores the whole host window through its alpha: 0.5 while a popup is up, 1.0 on
     * dismiss. It needs the fragment to be attached to an activity.
     */
    private void lightOff(float bgAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * Routes every base-class send through the record request instead of sending at once; the
     * current root view becomes the anchor for the upgrade dialog.
     */
    @Override
    protected void sendMessage(final EMMessage message) {
        SendMessageRecord(message, getView());

    }



    @Override
    protected void setUpView() {
        // Registers this fragment for the listener callbacks below before the base setup runs at
        // the end of this method.
        setChatFragmentListener(this);
        // 1: single chat
        if (chatType == 1) {
            Map<String, RobotUser> robotMap = DemoHelper.getInstance().getRobotList();
            if (robotMap != null && robotMap.containsKey(toChatUsername)) {
                isRobot = true;
            }
        }

        ((EaseEmojiconMenu)inputMenu.getEmojiconMenu()).addEmojiconGroup(EmojiconExampleGroupData.getData());
        // Both contact buttons check the cached user type: 0 gets the upgrade offer, and any other
        // value gets the peer's user_weix (true) or user_qq (false) popup.
        btn_see_weix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user_type == 0) {
                    openMemberPopupWindow();
                }else {
                    openDiaPopupWindow(true);
                }
            }
        });
        btn_see_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user_type == 0) {
                    openMemberPopupWindow();
                }else {
                    openDiaPopupWindow(false);
                }
            }
        });

        // The peer's profile is fetched in both cases; a nickname that is already known only sets
        // a provisional title until the response replaces it.
        if (nickname == null) {
            getUserInfo();
        }else {
            titleBar.setTitle(nickname);
            getUserInfo();
        }
            // The signed-in user's avatar path is prefixed with the media host and stored with
            // their nickname before the base setup, which runs last.
            host_avatar="http://cdn.chatapp.example"+FreshApplication.getsInstance().getLoginModel().data.user.avatar;
            host_nickname=FreshApplication.getsInstance().getLoginModel().data.user.nickname;
        super.setUpView();
    }

    @Override
    protected void registerExtendMenuItem() {
        super.registerExtendMenuItem();
        // The video item is added for every chat type; the voice and video call items are added
        // only for single chats.
        inputMenu.registerExtendMenuItem(R.string.attach_video, R.drawable.em_chat_video_selector, ITEM_VIDEO, extendMenuItemClickListener);


        if(chatType == 1){

            inputMenu.registerExtendMenuItem(R.string.attach_voice_call, R.drawable.em_chat_voice_call_selector, ITEM_VOICE_CALL, extendMenuItemClickListener);
            inputMenu.registerExtendMenuItem(R.string.attach_video_call, R.drawable.em_chat_video_call_selector, ITEM_VIDEO_CALL, extendMenuItemClickListener);
        }
    }

    /**
     * Context-menu choices come back as result codes: 1 copies the text, 2 deletes the message and
     * refreshes the list, 3 opens the forward screen. None of these equals RESULT_OK (-1), so the
     * second block ignores them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CONTEXT_MENU) {
            switch (resultCode) {
            // 复制消息
            case 1:
                clipboard.setText(((TextMessageBody) contextMenuMessage.getBody()).getMessage());
                break;
            // 删除消息
            case 2:
                conversation.removeMessage(contextMenuMessage.getMsgId());
                messageList.refresh();
                break;
            // 转发消息
            case 3:
                Intent intent = new Intent(getActivity(), ForwardMessageActivity.class);
                intent.putExtra("forward_msg_id", contextMenuMessage.getMsgId());
                startActivity(intent);

                break;
            default:
                break;
            }
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case REQUEST_CODE_SELECT_VIDEO: //发送选中的视频
                if (data != null) {
                    // The picker returns the video under "path" and "dur"; a missing duration is
                    // sent as 0.
                    int duration = data.getIntExtra("dur", 0);
                    String videoPath = data.getStringExtra("path");
                    // A micro thumbnail is written as a full-quality JPEG, named with the current
                    // milliseconds, under the SDK image path, then sent with the video. If any
                    // step throws, for example when no thumbnail can be made and compress is
                    // called on null, the trace is printed and nothing is sent.
                    File file = new File(PathUtil.getInstance().getImagePath(), "thvideo" + System.currentTimeMillis());
                    try {
                        FileOutputStream fos = new FileOutputStream(file);
                        Bitmap ThumbBitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MICRO_KIND);
                        ThumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.close();
                        sendVideoMessage(videoPath, file.getAbsolutePath(), duration);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
            case REQUEST_CODE_SELECT_FILE: //发送选中的文件
                if (data != null) {
                    // A picked file is sent by its content URI; a null intent or a null URI sends
                    // nothing.
                    Uri uri = data.getData();
                    if (uri != null) {
                        sendFileByUri(uri);
                    }
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Called for each outgoing message. It stamps the visitor and robot flags when they are set,
     * plus both sides' avatars and nicknames, as message attributes.
     */
    @Override
    public void onSetMessageAttributes(EMMessage message) {
            if(isVisitorRecord){
                message.setAttribute("visitor_record", isVisitorRecord);
            }


            if(isRobot){
                message.setAttribute("em_robot_message", isRobot);
            }

        // After getUserInfo the avatar already starts with http and is used as it is; any other
        // value gets the media host put in front of it.
        if(avatar!=null&&avatar.startsWith("http"))
        {
            message.setAttribute("avatar", avatar);
        }else {
            message.setAttribute("avatar", "http://cdn.chatapp.example"+avatar);
        }

        message.setAttribute("host_avatar", "http://cdn.chatapp.example"+FreshApplication.getsInstance().getLoginModel().data.user.avatar);
        LogUtils.d("sina","avatar:http://cdn.chatapp.example"+avatar);
        LogUtils.d("host avatar","host avatar:http://cdn.chatapp.example"+FreshApplication.getsInstance().getLoginModel().data.user.avatar);

        // The nickname is whatever the fragment holds at send time, so a message sent before the
        // profile response carries the earlier value or null.
        message.setAttribute("nickname", nickname);
        message.setAttribute("host_nickname", FreshApplication.getsInstance().getLoginModel().data.user.nickname);


        // debug logging of sent text messages
           MessageBody messageBody = message.getBody();
            // Only text bodies are logged, with sender id, receiver id and content.
            if(messageBody instanceof TextMessageBody){
                String msgContent = ((TextMessageBody) messageBody).getMessage();
                HashMap<String , String> map = new HashMap<>();
                map.put("content", msgContent);
                map.put("from", FreshApplication.getsInstance().getLoginModel().data.user.nickname);
                map.put("to", nickname);
                LogUtils.d("sohu",message.getFrom() + " to " + message.getTo() + " :" + msgContent);
            }
    }

    /**
     * Supplies the provider that gives voice and video call messages their own rows.
     */
    @Override
    public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
        return new CustomChatRowProvider();
    }

    /**
     * Group chats (2) and chat rooms (3) open a detail screen, and a group id with no local group
     * shows a toast instead. Single chats do nothing here.
     */
    @Override
    public void onEnterToChatDetails() {
        // 2: group chat, 3: chat room
        if (chatType == 2) {
            EMGroup group = EMGroupManager.getInstance().getGroup(toChatUsername);
            if (group == null) {
                Toast.makeText(getActivity(), R.string.gorup_not_found, Toast.LENGTH_SHORT).show();
                return;
            }
            startActivityForResult(new Intent(getActivity(), GroupDetailsActivity.class).putExtra("groupId", toChatUsername), REQUEST_CODE_GROUP_DETAIL);
        }else if(chatType == 3){
            startActivityForResult(new Intent(getActivity(), ChatRoomDetailsActivity.class).putExtra("roomId", toChatUsername), REQUEST_CODE_GROUP_DETAIL);
        }

    }

    @Override
    public void onAvatarClick(String username) {
        //handling when user click avatar
        Intent intent = new Intent(getActivity(), UserPageActivity.class);
        // Clicking one's own avatar opens the profile editor. Any other id opens the user page
        // with the fragment's peer nickname and avatar, not with values looked up for the clicked
        // id.
        if (!username.equals(FreshApplication.getsInstance().getId())) {
            intent.putExtra("id", username);
            intent.putExtra("nickname", nickname);
            intent.putExtra("url", avatar);
            startActivity(intent);
        }else{
            MFGT.gotoBasicProfileActivity(getActivity(), FreshApplication.getsInstance().getId());
        }
    }

    @Override
    public boolean onMessageBubbleClick(EMMessage message) {
        //消息框点击事件，demo这里不做覆盖，如需覆盖，return true
        return false;
    }

    /**
     * Opens the context menu screen for the message; the user's choice returns as the result code
     * handled in onActivityResult.
     */
    @Override
    public void onMessageBubbleLongClick(EMMessage message) {
        //消息框长按
        startActivityForResult(new Intent(getActivity(), ContextMenuActivity.class).putExtra("message", message),
                REQUEST_CODE_CONTEXT_MENU);
    }

    @Override
    public boolean onExtendMenuItemClick(int itemId, View view) {
        // ITEM_VIDEO opens the grid picker, whose result returns under REQUEST_CODE_SELECT_VIDEO;
        // the call items start calls to the current peer.
        switch (itemId) {
        case ITEM_VIDEO:
            Intent intent = new Intent(getActivity(), ImageGridActivity.class);
            startActivityForResult(intent, REQUEST_CODE_SELECT_VIDEO);
            break;
        case ITEM_FILE: //文件
            selectFileFromLocal();
            break;
        case ITEM_VOICE_CALL: //音频通话
            startVoiceCall();
            break;
        case ITEM_VIDEO_CALL: //视频通话
            startVideoCall();
            break;

        default:
            break;
        }
        //keep exist extend menu
        return false;
    }

    /**
     * select file
     */
    protected void selectFileFromLocal() {
        Intent intent = null;
        // Before KitKat any openable file can be chosen; from KitKat on, the picker is limited to
        // images on external storage. Either way the URI returns under REQUEST_CODE_SELECT_FILE.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);

        } else {
            intent = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        }
        startActivityForResult(intent, REQUEST_CODE_SELECT_FILE);
    }

    /**
     * make a voice call
     */
    protected void startVoiceCall() {
        // A call starts only while the chat connection is up; otherwise only a toast is shown, and
        // the extend menu stays open.
        if (!EMChatManager.getInstance().isConnected())
            Toast.makeText(getActivity(), R.string.not_connect_to_server, Toast.LENGTH_SHORT).show();
        else {
            // The voice call screen also gets the peer's nickname and the avatar with the host
            // string put in front; the video call below passes only the id and the outgoing
            // direction.
            startActivity(new Intent(getActivity(), VoiceCallActivity.class).putExtra("username", toChatUsername)
                    .putExtra("isComingCall", false)
                    .putExtra("nickname", nickname)
                    .putExtra("avatar", "http://cdn.chatapp.example"+avatar));
            inputMenu.hideExtendMenuContainer();
        }
    }

    /**
     * make a video call
     */
    protected void startVideoCall() {
        if (!EMChatManager.getInstance().isConnected())
            Toast.makeText(getActivity(), R.string.not_connect_to_server, Toast.LENGTH_SHORT).show();
        else {
            startActivity(new Intent(getActivity(), VideoCallActivity.class).putExtra("username", toChatUsername)
                    .putExtra("isComingCall", false));
            inputMenu.hideExtendMenuContainer();
        }
    }

    /**
     * Shows user_qq (false) or user_weix (true). The title depends on whether user_gender is "F".
     * The text depends on whether the ID is empty and on one digit of user_flag: empty with 0 says
     * it is not filled in, non-empty with 0 shows it, and non-empty with 1 says it is visible only
     * to its owner. Any other combination leaves the layout's default text.
     */
    public void openDiaPopupWindow(boolean isWeChat) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dailog_show_qq_wechat, null, true);
        Button mBtnCertain = (Button) view.findViewById(R.id.bt_certain);
        TextView mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView mTvQqWeChat = (TextView) view.findViewById(R.id.tv_qq_wechat);
        lightOff(0.5f);
        if (isWeChat == false) {
            if (user_gender.equals("F")) {
                mTvTitle.setText("美女QQ");
                // user_flag must parse as an integer and user_gender must be non-null here, or
                // this throws; both fields are filled by getUserInfo.
                if (Helper.isEmpty(user_qq) && Helper.getDigit(Integer.parseInt(user_flag), 0) == 0) {
                    mTvQqWeChat.setText("这位美女还没有填写QQ");
                } else if (!Helper.isEmpty(user_qq) && Helper.getDigit(Integer.parseInt(user_flag), 0) == 0) {
                    mTvQqWeChat.setText("美女QQ: " + user_qq);
                } else if (!Helper.isEmpty(user_qq) && Helper.getDigit(Integer.parseInt(user_flag), 0) == 1) {
                    mTvQqWeChat.setText("美女设置QQ仅自己可见");
                }
            } else {
                mTvTitle.setText("帅哥QQ");
                if (Helper.isEmpty(user_qq) && Helper.getDigit(Integer.parseInt(user_flag), 0) == 0) {
                    mTvQqWeChat.setText("这位帅哥还没有填写QQ");
                } else if (!Helper.isEmpty(user_qq) && Helper.getDigit(Integer.parseInt(user_flag), 0) == 0) {
                    mTvQqWeChat.setText("帅哥QQ: " + user_qq);
                } else if (!Helper.isEmpty(user_qq) && Helper.getDigit(Integer.parseInt(user_flag), 0) == 1) {
                    mTvQqWeChat.setText("帅哥设置QQ仅自己可见");
                }
            }
        } else {
            if (user_gender.equals("F")) {
                mTvTitle.setText("美女微信号");
                // Same rules as the QQ branch, applied to the WeChat ID and its flag, the first
                // digit of u_flag (the QQ flag is the last), as BasicProfileActivity writes them.
                if (Helper.isEmpty(user_weix) && Helper.getDigit(Integer.parseInt(user_flag), 1) == 0) {
                    mTvQqWeChat.setText("这位美女还没有填写微信号");
                } else if (!Helper.isEmpty(user_weix) && Helper.getDigit(Integer.parseInt(user_flag), 1) == 0) {
                    mTvQqWeChat.setText("美女微信号: " + user_weix);
                } else if (!Helper.isEmpty(user_weix) && Helper.getDigit(Integer.parseInt(user_flag), 1) == 1) {
                    mTvQqWeChat.setText("美女设置微信号仅自己可见");
                }
            } else {
                mTvTitle.setText("帅哥微信号");
                if (Helper.isEmpty(user_weix) && Helper.getDigit(Integer.parseInt(user_flag), 1) == 0) {
                    mTvQqWeChat.setText("这位帅哥还没有填写微信号");
                } else if (!Helper.isEmpty(user_weix) && Helper.getDigit(Integer.parseInt(user_flag), 1) == 0) {
                    mTvQqWeChat.setText("帅哥微信号: " + user_weix);
                } else if (!Helper.isEmpty(user_weix) && Helper.getDigit(Integer.parseInt(user_flag), 1) == 1) {
                    mTvQqWeChat.setText("帅哥设置微信号仅自己可见");
                }

            }
        }
        // Sized and centred like the other popups, over the screen dimmed above; the confirm
        // button closes it and the dismiss listener restores brightness.
        mDiaPopupWindow = new PopupWindow(view, getActivity().getWindowManager().getDefaultDisplay().getWidth() * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mDiaPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        mBtnCertain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDiaPopupWindow.dismiss();
            }
        });
        mDiaPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lightOff(1.0f);
            }
        });
    }

    /**
     * Offers a membership upgrade. Confirming dismisses this popup, which restores brightness, and
     * then opens the payment popup anchored at the confirm button, at the bottom of the screen and
     * centred horizontally.
     */
    public void openMemberPopupWindow() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.dailog_upgrade_member, null, true);
        Button mBtCancel = (Button) v.findViewById(R.id.bt_cancel);
        Button mBtCertain = (Button) v.findViewById(R.id.bt_certain);
        lightOff(0.5f);
        mPopupWindow = new PopupWindow(v, getActivity().getWindowManager().getDefaultDisplay().getWidth() * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        mBtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        mBtCertain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                mMemberPopupWindow = new MemberPayPopupWindow(getActivity());
                mMemberPopupWindow.showAtLocation(v,Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lightOff(1.0f);
            }
        });
    }


    /**
     * Peer profile from the last successful getUserInfo response; null until then.
     */
    UserInfo userInfo;
    /**
     * Fetches the peer's profile by id and token. On result 100 it parses the data with Gson,
     * copies the contact fields that openDiaPopupWindow reads, stores the avatar as a full URL,
     * and updates the title and the message list's names and avatars for both sides. Other results
     * and network errors change nothing.
     */
    private void getUserInfo() {
        FreshRequest request = new FreshRequest("xianrou", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.d("sina",response.toString());
                int result = response.optInt("result");
                if (result == 100) {
                    JSONObject data = response.optJSONObject("data");
                    Gson gson = new Gson();
                    userInfo = gson.fromJson(data.toString(), UserInfo.class);
                    user_qq = userInfo.QQ;
                    user_weix = userInfo.wechat;
                    user_gender = userInfo.gender;
                    user_flag = userInfo.u_flag;
                    avatar="http://cdn.chatapp.example"+userInfo.avatar;
                    nickname=userInfo.nickname;
                    titleBar.setTitle(nickname);

                    // host_avatar and host_nickname are set in setUpView right after this request
                    // is queued, so they hold values by the time the response is delivered.
                    messageList.setInfo(avatar, nickname,host_avatar,host_nickname);
                    return;
                }
                response.optString("info");

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        request.putParam("id", toChatUsername);
        request.putParam("token", FreshApplication.getsInstance().getToken());
        FreshApplication.getsInstance().getRequestQueue().add(request);
    }


    /**
     * to use UI from ChatFragment
     */
    private final class CustomChatRowProvider implements EaseCustomChatRowProvider {
        /**
         * Must equal the number of distinct non-zero types that getCustomChatRowType can return,
         * which is four.
         */
        @Override
        public int getCustomChatRowTypeCount() {
            // sent/received voice call and sent/received video call
            return 4;
        }

        @Override
        public int getCustomChatRowType(EMMessage message) {
            // Assumes the host activity is ChatActivity, whose getPeer() reads the peer from the
            // intent.
            UserInfo userInfo=((ChatActivity)getActivity()).getPeer();
            // Sorts text messages flagged as voice or video calls into the four call types by
            // direction; for example, a received message with is_video_call true gives 4, and
            // everything else gives 0. When the host activity has a peer, the message's avatar and
            // nickname attributes are first overwritten with the peer's.
            if(message.getType() == EMMessage.Type.TXT){
                //voice call
                if (message.getBooleanAttribute("is_voice_call", false)){
                    if(userInfo!=null)
                    {
                        message.setAttribute("avatar", "http://cdn.chatapp.example"+userInfo.avatar);
                        message.setAttribute("nickname",userInfo.nickname);
                    }
                    return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VOICE_CALL : MESSAGE_TYPE_SENT_VOICE_CALL;
                }
                else if (message.getBooleanAttribute("is_video_call", false)) {
                    //video call
                    if(userInfo!=null)
                    {
                        message.setAttribute("avatar", "http://cdn.chatapp.example"+userInfo.avatar);
                        message.setAttribute("nickname",userInfo.nickname);
                    }
                    return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VIDEO_CALL : MESSAGE_TYPE_SENT_VIDEO_CALL;
                }
            }
            return 0;
        }

        @Override
        public EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter) {
            UserInfo userInfo=((ChatActivity)getActivity()).getPeer();

            // The TXT check guarantees a TextMessageBody for the cast below; received text is only
            // logged, with the sender's nickname when one is present.
            if(message.getType() == EMMessage.Type.TXT){
                // sohu记录当前聊天对象的聊天记录
                if (message.direct == EMMessage.Direct.RECEIVE) {
                    MessageBody messageBody = message.getBody();
                    String msgContent = ((TextMessageBody) messageBody).getMessage();
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("content", msgContent);
                    String fromNickname = null;
                    try {
                        // getStringAttribute throws when the attribute is absent; the exception is
                        // caught and fromNickname stays null, so the sender id is used, as it is
                        // for an empty nickname.
                        fromNickname = message.getStringAttribute("nickname");
                    } catch (EaseMobException e) {
                        e.printStackTrace();
                    }
                    
                    if(TextUtils.isEmpty(fromNickname)){
                        map.put("from", message.getFrom());
                    }else {
                        map.put("from", fromNickname);
                    }
                    map.put("to", FreshApplication.getsInstance().getLoginModel().data.user.nickname);

                    LogUtils.d("sohu", message.getFrom() + " to " + message.getTo() + " :" + msgContent);
                }

                // Both call kinds get the same peer avatar and nickname overwrite and are drawn by
                // ChatRowVoiceCall; any other message gets null from this method.
                if (message.getBooleanAttribute("is_voice_call", false)
                        //voice call
                        || message.getBooleanAttribute("is_video_call", false)){
                    if(userInfo!=null)
                    {
                        message.setAttribute("avatar", "http://cdn.chatapp.example"+userInfo.avatar);
                        message.setAttribute("nickname",userInfo.nickname);
                    }

                    return new ChatRowVoiceCall(getActivity(), message, position, adapter);                }
            }
            return null;
        }
    }
}
