/*
 * Shows another user's profile page, identified by the "id" extra of the launching intent, with
 * photos, details, recent posts and follow, greet and chat actions. onCreate reads the extras and
 * sends two asynchronous requests: one for the profile and album, one for the first page of the
 * user's posts. The profile response replaces _userInfo, fills the detail list and then calls
 * InitView to draw the header, banner, distance and follow icon. The posts response fills up to
 * three preview thumbnails. Follow, greet and chat each send a request with the login token and
 * act only when the result code is 100.
 */
package com.brarovia.love99.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.brarovia.love99.Adapter.UserDataAdapter;
import com.brarovia.love99.FreshApplication;
import com.brarovia.love99.R;
import com.brarovia.love99.Utils.FreshRequest;
import com.brarovia.love99.Utils.Helper;
import com.brarovia.love99.Utils.LogUtils;
import com.brarovia.love99.Utils.MFGT;
import com.brarovia.love99.Utils.ToastUtil;
import com.brarovia.love99.common.CommonFun;
import com.brarovia.love99.common.ProfileItem;
import com.brarovia.love99.models.NewsInfo;
import com.brarovia.love99.models.PicInfo;
import com.brarovia.love99.models.UserInfo;
import com.brarovia.love99.views.MemberPayPopupWindow;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserPageActivity extends BaseFragmentActivity {

    /**
     * Id of the user being shown. It is sent as the profile and posts request id and as the
     * follow, greet and chat target, and it is compared with the logged-in id to hide the chat and
     * greet buttons.
     */
    private String id;
    /**
     * Nickname from the intent extra. The chat screen and greeting messages use this value, not
     * the one loaded into _userInfo.
     */
    private String nickname;
    private String url;
    private Button details_return_btn;
    private SimpleDraweeView tv_avatar;
    private ImageView details_gender_img;
    private Button btn_chat;
    private Button btn_greet;
    private TextView text_nickname;
    private TextView text_age;
    private TextView text_height;
    private TextView text_distance;
    private TextView text_job;
    private TextView text_sign;
    /**
     * Starts as an empty placeholder and is replaced wholesale by the Gson-parsed profile. After
     * that, only is_follow changes locally, flipped by successful follow responses.
     */
    private UserInfo _userInfo;
    private ViewGroup viewGroup;
    private Banner mBanner;
    private List<String> mImageViews;
    private Boolean mIsFan;//判断是否关注用户
    private ImageView iv_follow;
    private ListView mListView;
    private UserDataAdapter mAdapter;
    /**
     * Rows for the detail list. Each successful profile response appends four entries and nothing
     * clears them.
     */
    private ArrayList<ProfileItem> mData;
    private PopupWindow mPopupWindow;
    private PopupWindow mMemberPopupWindow;
    private RelativeLayout dynamic;
    private RelativeLayout rl_list;
    private SimpleDraweeView mSd_one;
    private SimpleDraweeView mSd_two;
    private SimpleDraweeView mSd_three;
    /**
     * info holds the last post parsed, and newsInfoList collects every post from the posts
     * response in server order.
     */
    private NewsInfo info;
    private List<NewsInfo> newsInfoList;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_details_page);
        mData = new ArrayList<ProfileItem>();
        mListView = (ListView) findViewById(R.id.lv_userdata);
        tv_avatar = (SimpleDraweeView) findViewById(R.id.tv_avatar);
        details_gender_img = (ImageView) findViewById(R.id.details_gender_img);
        viewGroup = (ViewGroup) findViewById(R.id.details_viewGroup);
        btn_chat = (Button) findViewById(R.id.details_chat_btn);
        btn_greet = (Button) findViewById(R.id.details_greet_btn);
        text_nickname = (TextView) findViewById(R.id.details_nickname);
        text_age = (TextView) findViewById(R.id.details_age_text);
        text_height = (TextView) findViewById(R.id.details_height_text);
        text_distance = (TextView) findViewById(R.id.details_distance_text);
        text_job = (TextView) findViewById(R.id.details_job_text);
        text_sign = (TextView) findViewById(R.id.details_sign_text);
        mBanner = (Banner) findViewById(R.id.banner);
        dynamic = (RelativeLayout) findViewById(R.id.dynamic);
        rl_list= (RelativeLayout) findViewById(R.id.rl_list);
        mSd_one = (SimpleDraweeView) findViewById(R.id.sd_one);
        mSd_two = (SimpleDraweeView) findViewById(R.id.sd_two);
        mSd_three = (SimpleDraweeView) findViewById(R.id.sd_three);
        iv_follow = (ImageView) findViewById(R.id.iv_follow);

        details_return_btn = (Button) findViewById(R.id.details_return_btn);
        details_return_btn.bringToFront();
        details_return_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The "id" extra must be present, because it is dereferenced below when compared with the
        // logged-in id.
        id = getIntent().getStringExtra("id");
        nickname = getIntent().getStringExtra("nickname");
        url = getIntent().getStringExtra("url");

        // Placeholders let the views and listeners below refer to these fields before either
        // network response arrives.
        _userInfo = new UserInfo();
        info = new NewsInfo();
        newsInfoList = new ArrayList<NewsInfo>();
        // Both requests only queue work, so the job text set next comes from the empty placeholder
        // until InitView overwrites it with loaded data.
        getUserInfo();
        getUserDynamic();
        text_job.setText(_userInfo.work);
        // Tapping a detail row does something only for a logged-in user whose user type is 0: it
        // opens the membership upgrade popup.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (!FreshApplication.getsInstance().getToken().isEmpty()) {
                    if (FreshApplication.getsInstance().getUserType() == 0) {
                        openPopupWindow();
                    }
                }
            }
        });

        // On one's own profile there is nobody to chat with or greet, so both buttons are removed
        // from the layout.
        if (id.equals(FreshApplication.getsInstance().getId())) {
            btn_chat.setVisibility(View.GONE);
            btn_greet.setVisibility(View.GONE);
        }

        // Following needs a login token. Without one a toast asks the user to log in and no
        // request is sent.
        iv_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(FreshApplication.getsInstance().getToken())) {
                    Toast.makeText(UserPageActivity.this, "亲,登录后才可关注哦", Toast.LENGTH_SHORT).show();
                } else {
                    follow();
                }
            }
        });


        // Opens the posts screen for this user, passing the id and the constant 1 to MFGT.
        dynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(UserPageActivity.this, "user_page_dynamic");
                MFGT.gotoDynamicActivity(UserPageActivity.this, id, 1);
            }
        });
    }

    /**
     * 设置窗口的透明度
     * @param bgAlpha 透明度
     */
    private void lightOff(float bgAlpha) {
        // Changes the alpha of the whole activity window. openPopupWindow calls it with 0.5 to dim
        // the page and its dismiss listener calls it with 1 to restore it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Builds the upgrade dialog as a focusable popup centred on screen, 4/5 of the display width
     * wide; for example, 1080 px becomes 864 px. Cancel only dismisses it. Confirm dismisses it
     * and then opens the member payment popup at the bottom of the screen.
     */
    private void openPopupWindow() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.dailog_upgrade_member, null,true);
        Button mBtCancel = (Button) v.findViewById(R.id.bt_cancel);
        Button mBtCertain = (Button) v.findViewById(R.id.bt_certain);

        //投影
        lightOff(0.5f);//添加投影
        mPopupWindow = new PopupWindow(v, getWindowManager().getDefaultDisplay().getWidth() * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        //点击事件监听
        mBtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
            }
        });
        mBtCertain.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View clickView) {
                mPopupWindow.dismiss();
                mMemberPopupWindow = new MemberPayPopupWindow(UserPageActivity.this);
                mMemberPopupWindow.showAtLocation(clickView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        // Every dismissal, by either button or by touching outside, passes through this listener,
        // so the window is always brought back to full opacity.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //恢复透明度
                lightOff(1f);
            }
        });
    }

    /**
     * The action depends on the current state: is_follow 1 sends a delete, any other value sends
     * an add. On result 100 the local flag and the icon flip. Failed or non-100 responses leave
     * both unchanged. The follow_id comes from _userInfo, so it is only meaningful once the
     * profile has loaded.
     */
    private void follow() {
        String action = null;
        if(_userInfo.is_follow == 1) {
            action = "user_follow_delete";
        } else {
            action = "user_follow_add";
        }
        FreshRequest request = new FreshRequest(action, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int state = response.optInt("result");
                if(state == 100) {
                    if(_userInfo.is_follow == 0) {
                        iv_follow.setBackgroundResource(R.drawable.user_page_follow);
                        _userInfo.is_follow = 1;
                        Toast.makeText(UserPageActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
                    } else {
                        iv_follow.setBackgroundResource(R.drawable.user_page_unfollow);
                        _userInfo.is_follow = 0;
                        Toast.makeText(UserPageActivity.this, "取消关注成功", Toast.LENGTH_SHORT).show();
                    }
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        request.putParam("follow_id", _userInfo.id);
        request.putParam("token", FreshApplication.getsInstance().getToken());
        FreshApplication.getsInstance().getRequestQueue().add(request);
    }

    /**
     * Requests page "0" of this user's posts and hands a successful response to parse. Network
     * errors are ignored, which leaves the thumbnails empty.
     */
    private void getUserDynamic() {
        FreshRequest request = new FreshRequest("personal_news", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                parse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        request.putParam("id", id);
        request.putParam("page", "0");
        FreshApplication.getsInstance().getRequestQueue().add(request);
    }

    /**
     * On result 100, appends every post in data.list to newsInfoList. It then shows the first
     * photo of each of the first three posts, shifting a thumbnail left when an earlier post had
     * no photo. For example, if post 0 has a photo, post 1 has none and post 2 has one, post 0
     * fills mSd_one and post 2 fills mSd_two.
     */
    private void parse(JSONObject response) {

        int state = response.optInt("result");
        if(state == 100) {
            JSONObject data = response.optJSONObject("data");
            JSONArray array = data.optJSONArray("list");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jObj = array.optJSONObject(i);
                info = NewsInfo.parseFromJson(jObj);
                newsInfoList.add(info);
            }
            String url;
            Uri uri;
            if(newsInfoList.size()>0) {
                if (newsInfoList.get(0).photos.size() > 0) {
                    // Thumbnail URLs are the photo host, plus the photo's relative url, plus the
                    // fixed "_xr.jpg" suffix.
                    url = "http://d.photos.example" + newsInfoList.get(0).photos.get(0).url + "_xr.jpg";
                    uri = Uri.parse(url);
                    mSd_one.setImageURI(uri);
                }
            }
            if(newsInfoList.size()>1){
                if (newsInfoList.get(1).photos.size() > 0) {
                    url = "http://d.photos.example"+newsInfoList.get(1).photos.get(0).url+"_xr.jpg";
                    uri = Uri.parse(url);
                    if(newsInfoList.get(0).photos.size() == 0){
                        mSd_one.setImageURI(uri);
                    }else {
                        mSd_two.setImageURI(uri);
                    }

                }
            }
            if(newsInfoList.size()>2){
                if (newsInfoList.get(2).photos.size()>0){
                    url = "http://d.photos.example"+newsInfoList.get(2).photos.get(0).url+"_xr.jpg";
                    uri = Uri.parse(url);
                    if(newsInfoList.get(0).photos.size() == 0){
                        mSd_one.setImageURI(uri);
                    }else {
                        if(newsInfoList.get(1).photos.size() == 0){
                            mSd_two.setImageURI(uri);
                        }else {
                            mSd_three.setImageURI(uri);
                        }
                    }
                }
            }

        }
    }

    /**
     * Asks the server whether a conversation with this user is allowed. Without a token it opens
     * the login screen instead. A result of 100 opens the chat. Any other result shows the upgrade
     * dialog with the server's limit_num, which is read from "data" before the result is checked.
     */
    private void CheckConversation(boolean bGreet) {
        if (TextUtils.isEmpty(FreshApplication.getsInstance().getToken())) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            FreshRequest request = new FreshRequest("user_conversation", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    int state = response.optInt("result");
                    int limit_num = response.optJSONObject("data").optInt("limit_num");
                    if (state == 100) {
                        startChatActivity(bGreet);
                    } else {
                        CommonFun.ShowUpgradeMemberDialog(UserPageActivity.this, viewGroup, limit_num);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            request.putParam("to_user", id);
            request.putParam("token", FreshApplication.getsInstance().getToken());

            FreshApplication.getsInstance().getRequestQueue().add(request);
        }
    }

    public void seeMoreData(View view){

    }

    /**
     * The chat opens only when _userInfo.nickname is non-null, which normally means the profile
     * response has arrived. It passes the intent nickname, the loaded avatar and this user's id.
     */
    private void startChatActivity(boolean bGreet) {
        if (_userInfo.nickname != null) {
            MobclickAgent.onEvent(this, "user_page_chat");
            MFGT.gotoChatActivity(UserPageActivity.this, null, nickname, false, _userInfo.avatar, id);
        }
    }

    /**
     * Without a token it opens the login screen. Otherwise it records the greeting with the
     * server, sending the sender id, the receiver id and the text. Only on result 100 is the same
     * text sent as a chat message to this user. Any other result shows the greeting upgrade dialog
     * anchored at the tapped view.
     */
    public void OnBtnGreetClick(View v) {
        if (TextUtils.isEmpty(FreshApplication.getsInstance().getToken())) {
            MFGT.gotoLoginActivity(UserPageActivity.this);
        } else {
            // The text is fixed once here, so the recorded greeting and the message actually sent
            // are always identical.
            final String greet_Str = Helper.getGreetText(getBaseContext());
            FreshRequest request = new FreshRequest("record_greet", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    int status = response.optInt("result");
                    int limit_num = response.optJSONObject("data").optInt("limit_num");
                    if (status == 100) {
                        EMMessage message = EMMessage.createTxtSendMessage(greet_Str, id);
                        // This user's nickname and avatar, and the sender's own as host_*, ride
                        // along as message attributes. The nickname is the intent extra, not the
                        // loaded profile value.
                        message.setAttribute("nickname", nickname);
                        message.setAttribute("avatar", _userInfo.avatar);
                        // The sender's avatar is prefixed with a different host than the profile
                        // photos on this page, and both sender fields come from the stored login
                        // model.
                        message.setAttribute("host_avatar", "http://cdn.chatapp.example"+FreshApplication.getsInstance().getLoginModel().data.user.avatar);
                        message.setAttribute("host_nickname", FreshApplication.getsInstance().getLoginModel().data.user.nickname);
                        EMChatManager.getInstance().sendMessage(message, null);
                        ToastUtil.showToast(UserPageActivity.this, "打招呼成功");
                    } else {
                        CommonFun.GreetShowUpgradeMemberDialog(UserPageActivity.this, v, limit_num);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            request.putParam("token", FreshApplication.getsInstance().getToken());
            request.putParam("from", FreshApplication.getsInstance().getId());//发送人id
            request.putParam("to", id);
            request.putParam("content", greet_Str);
            FreshApplication.getsInstance().getRequestQueue().add(request);
            // The analytics event is logged as soon as the request is queued, whatever the server
            // later answers.
            MobclickAgent.onEvent(UserPageActivity.this, "user_page_greet");
        }
    }

    /**
     * Chat always goes through the server check first and passes false for the greeting flag.
     */
    public void OnBtnChatClick(View v) {
        CheckConversation(false);
    }

    public void OnBtnReturnClick(View v) {
        finish();
    }

    /**
     * Fills the header from the loaded _userInfo. Age and height keep the literal "未填写" as it is.
     * Any other height gets "cm" added unless it already contains it, so "175" shows as 身高：175cm
     * and "175cm" is left unchanged.
     */
    private void InitView() {
        if (_userInfo != null) {//服务器返回数据
            text_nickname.setText(_userInfo.nickname);

            text_job.setText(_userInfo.work);

            if (_userInfo.age.equals("未填写")) {
                text_age.setText("未填写");
            } else {
                text_age.setText(_userInfo.age + "岁");
            }
            if (_userInfo.height.equals("未填写")) {
                text_height.setText("身高：未填写");
            } else {
                if (_userInfo.height.contains("cm")) {
                    text_height.setText("身高：" + _userInfo.height);
                } else {
                    text_height.setText("身高：" + _userInfo.height + "cm");
                }
            }
            // An empty sign, or one equal to the unfilled string resource, shows the default hint
            // instead of text.
            if(_userInfo.sign.equals("") || _userInfo.sign.equals(getString(R.string.unfilled))){
                text_sign.setHint(R.string.defult_desc_sign);
            }else {
                text_sign.setText(_userInfo.sign);
            }

            // For user_flag 0, the distance is computed from the main screen's current location. A
            // location that is null, or whose coordinates print as 4.9E-324, shows "距离未知". An
            // exception here is caught and printed and leaves the distance text unchanged. Other
            // flags use the server's user_d, which must parse as an int.
            if (_userInfo.user_flag == 0) {
                try {
                    LatLng ll = MainActivity.getInstance().getLatLng();
                    if (ll != null && !String.valueOf(ll.longitude).contains("4.9E-324") && !String.valueOf(ll.latitude).contains("4.9E-324")) {
                        double d = Helper.Distance(ll.longitude, ll.latitude, _userInfo.longitude, _userInfo.latitude);
                        text_distance.setText("  " + Helper.distanceToString(d)+"km");
                    } else {
                        text_distance.setText("  距离未知");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                text_distance.setText("  " + Helper.distanceToString(Integer.parseInt(_userInfo.user_d)) + "km");
            }

            // Banner images are the avatar first, then every album photo in order, all prefixed
            // with the photo host.
            mBanner.setImageLoader(new GlideImageLoader());
            mImageViews = new ArrayList<String>();
            String avatarurl = "http://d.photos.example" + _userInfo.avatar;
            mImageViews.add(avatarurl);
            for (int i = 0, size = _userInfo.photos.size(); i < size; i++) {
                String url = "http://d.photos.example" + _userInfo.photos.get(i).picurl;
                mImageViews.add(url);
            }
            mBanner.setImages(mImageViews);
            //banner设置方法全部调用完毕时最后调用
            mBanner.start();

            // The browser receives the avatar plus the album photos, skipping entries whose picurl
            // is "add". ids holds only album photo ids, so it is one shorter than urls, and the
            // tapped position is passed on unchanged.
            mBanner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    MobclickAgent.onEvent(UserPageActivity.this, "view_photos");
                    List<String> list = new ArrayList<String>();
                    List<String> ids = new ArrayList<String>();
                    list.add("http://d.photos.example" + _userInfo.avatar);
                    for (PicInfo pi : _userInfo.photos) {
                        if (!pi.picurl.equals("add")) {
                            list.add("http://d.photos.example" + pi.picurl);
                            ids.add(pi.id);
                        }
                    }
                    Intent intent = new Intent(UserPageActivity.this, PhotoBrowseActivity.class);
                    intent.putExtra("urls", list.toArray(new String[0]));
                    intent.putExtra("ids", ids.toArray(new String[ids.size()]));
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
            });
        }
        // These lines run outside the null check. Any gender other than "M" gets the woman icon,
        // and is_follow 0 gets the unfollow icon while any other value gets the follow icon.
        Uri uri = Uri.parse("http://d.photos.example"+_userInfo.avatar);
        tv_avatar.setImageURI(uri);
        if (_userInfo.gender.equals("M")) {
            details_gender_img.setImageResource(R.drawable.man);
        } else {
            details_gender_img.setImageResource(R.drawable.woman);
        }
        if(_userInfo.is_follow == 0) {
            iv_follow.setBackgroundResource(R.drawable.user_page_unfollow);
        } else {
            iv_follow.setBackgroundResource(R.drawable.user_page_follow);
        }

    }

    /**
     * On result 100, Gson turns the whole "data" object into a new UserInfo, replacing the
     * placeholder. Four labelled rows are added to the list, and the adapter also receives u_flag.
     * Each "album" entry is parsed into a PicInfo and appended to photos before InitView runs, so
     * the banner includes the album. Errors and non-100 results leave the page unfilled.
     */
    private void getUserInfo() {
        FreshRequest request = new FreshRequest("xianrou", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.d("sina", response.toString());
                int state = response.optInt("result");
                if(state == 100) {
                    JSONObject data = response.optJSONObject("data");
                    Gson gson = new Gson();
                    _userInfo = gson.fromJson(data.toString(), UserInfo.class);
                    mData.add(new ProfileItem(R.string.last_login_data, _userInfo.last_login_date));
                    mData.add(new ProfileItem(R.string.purpose, _userInfo.purpose));
                    mData.add(new ProfileItem(R.string.mobile_phone, _userInfo.wechat));
                    mData.add(new ProfileItem(R.string.mobile_qq, _userInfo.QQ));

                    mAdapter = new UserDataAdapter(UserPageActivity.this,mData,_userInfo.u_flag);
                    mListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    JSONArray jsonArray = data.optJSONArray("album");
                    if(jsonArray != null && jsonArray.length() > 0) {
                        for(int i = 0;i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            PicInfo picInfo = gson.fromJson(jsonObject.toString(), PicInfo.class);
                            _userInfo.photos.add(picInfo);
                        }
                    }
                    InitView();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        request.putParam("id", id);
        request.putParam("token", FreshApplication.getsInstance().getToken());

        FreshApplication.getsInstance().getRequestQueue().add(request);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Banner image loader: it creates a SimpleDraweeView for each slide and loads the path into
     * it. Each path must be a String URL, which mImageViews guarantees.
     */
    public class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            Uri uri = Uri.parse((String) path);
            imageView.setImageURI(uri);
        }

        @Override
        public ImageView createImageView(Context context) {
            SimpleDraweeView simpleDraweeView = new SimpleDraweeView(context);
            return simpleDraweeView;
        }
    }

    /**
     * Analytics session tracking is paired here and in onPause, so both calls must stay in place.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
