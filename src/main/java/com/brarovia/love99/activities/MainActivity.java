package com.brarovia.love99.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.brarovia.love99.FreshApplication;
import com.brarovia.love99.R;
import com.brarovia.love99.Utils.DownloadAppUtils;
import com.brarovia.love99.Utils.FreshRequest;
import com.brarovia.love99.Utils.LogUtils;
import com.brarovia.love99.Utils.MFGT;
import com.brarovia.love99.Utils.SharePrefUtils;
import com.brarovia.love99.common.Callback;
import com.brarovia.love99.common.ConfirmDialog;
import com.brarovia.love99.fragments.BaseFragment;
import com.brarovia.love99.fragments.FreshFragment;
import com.brarovia.love99.fragments.MomentsFragment;
import com.brarovia.love99.fragments.ShakeFragment;
import com.brarovia.love99.fragments.UserPageFragment;
import com.brarovia.love99.models.UpdateInfo;
import com.brarovia.love99.views.NaviBottomBar;
import com.brarovia.love99.views.PhotoPopupWindow;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chatuidemo.ui.ConversationListFragment;
import com.easemob.chatuidemo.ui.GroupsActivity;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.soundcloud.android.crop.Crop;
import com.umeng.analytics.AnalyticsConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity implements NaviBottomBar.OnTabClickListener{


    public static final int USER_PAGE_REQUEST = 1001;
    private BaseFragment currentFragment;
    private FreshFragment freshFragment;
    private MomentsFragment mMomentsFragment;
    private UserPageFragment userPageFragment;
    private ShakeFragment shakeFragment;
    private NaviBottomBar mBottomBar;
    private TextView unreadLabel;
    private ConversationListFragment conversationFragment;
    private static MainActivity sInstance;
    private LocationClient mLocClient;
    public MyLocationListenner myListener = new MyLocationListenner();
    private AlertDialog alertDialog;
    private Handler m_handler;
    private PhotoPopupWindow mPopupWindow;
    private Uri mMakePhotoUri;
    private Uri mCropUri;
    private ProgressDialog mProgressDialog;
    private final int REQUEST_CODE_CAPTURE_CAMERA = 1002;
    private final int REQUEST_CODE_CAPTURE_GALLERY= 1003;
    private AlertDialog quitDialog;
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 6;
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE2 = 7;
    private long exitTime;
    private LatLng ll;
    private int currentTab=0;
    private UpdateInfo updateInfo;
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver broadcastReceiver;

    private boolean isFirst = true;

    @Override
    public void onResume()
    {
        super.onResume();
        updateUnreadLabel();
    }
    public static MainActivity getInstance(){
        return sInstance;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.main);
        unreadLabel=(TextView)findViewById(R.id.unread_msg_num);
        updateInfo=new UpdateInfo();
        getVersionNewName();
        sInstance=this;
        m_handler=new Handler(){
            @Override
            public void handleMessage(Message msg){
                switch (msg.what){
                    case 0:
                        updateUnreadLabel();

                        break;
                }
            }
        };

        EMChatManager.getInstance().addConnectionListener(
                new MyConnectionListener());
        mLocClient=new LocationClient(this);
        PushManager.getInstance().initialize(this);
        if(!PushManager.getInstance().isPushTurnedOn(this)){
            PushManager.getInstance().turnOnPush(this);
        }
        locate();
        findViews();
        FragmentManager fm = getSupportFragmentManager();
        freshFragment = new FreshFragment();
        currentFragment = freshFragment;
        mMomentsFragment = new MomentsFragment();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.fragment_container, mMomentsFragment);
        transaction.add(R.id.fragment_container, freshFragment);
            if (!TextUtils.isEmpty(FreshApplication.getsInstance().getId()))
            {
                userPageFragment = new UserPageFragment();
                Bundle bundle = new Bundle();
                bundle.putString("id" , FreshApplication.getsInstance().getId());
                userPageFragment.setArguments(bundle);
                transaction.add(R.id.fragment_container, userPageFragment);
                transaction.hide(userPageFragment);
            }
            if (!TextUtils.isEmpty(FreshApplication.getsInstance().getId())){
                conversationFragment = new ConversationListFragment();
                transaction.add(R.id.fragment_container,conversationFragment);
                transaction.hide(conversationFragment);
            }
            transaction.show(freshFragment);
            transaction.hide(mMomentsFragment);
            transaction.commit();
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getResources().getString(R.string.loading));
    }
    private void getVersionNewName() {
        final FreshRequest request = new FreshRequest("update_version", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int  result=response.optInt("result");
                if (result == 100) {
                    JSONObject data=response.optJSONObject("data");
                    if(data!=null){
                        Gson gson=new Gson();
                        updateInfo=gson.fromJson(data.toString(),updateInfo.getClass());
                        String versionNewName=updateInfo.versionName;
                        String changeLog=updateInfo.changeLog;
                        String updateUrl=updateInfo.apkUrl;
                        boolean isForce= updateInfo.isForce;
                        update(versionNewName,changeLog,updateUrl, isForce);

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        FreshApplication.getsInstance().getRequestQueue().add(request);

    }
    /**
     * 升级
     */
    private void update(String versionNewName,String changLog,final String updateUrl, boolean isForce) {
        final String  channelName =AnalyticsConfig.getChannel(MainActivity.this);
        String versionNameOld =getVersionName();
        // Compared part by part as numbers, so 3.10 is newer than 3.9 and 3.3.1 newer than 3.3.
        String[] partsNew=versionNewName.split("\\.");
        String[] partsOld=versionNameOld.split("\\.");
        int compare=0;
        for(int i=0;compare==0&&i<Math.max(partsNew.length,partsOld.length);i++){
            compare=Integer.compare(i<partsNew.length?Integer.parseInt(partsNew[i]):0,i<partsOld.length?Integer.parseInt(partsOld[i]):0);
        }
        if(compare > 0){
            ConfirmDialog dialog = new ConfirmDialog(MainActivity.this,isForce, new Callback() {
                @Override
                public void callback() {
                    String apkPath = updateUrl + "&channel=" + channelName;
                    DownloadAppUtils.downloadForAutoInstall(MainActivity.this, apkPath, "demo.apk", "版本更新");

                }
            });
            dialog.setTitle("版本更新");
            dialog.setContent(changLog);
            dialog.setCancelable(false);
            dialog.show();
        }
    }
    private String getVersionName(){
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(),0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = packInfo.versionName;
        return version;
    }
    private void updateUnreadLabel(){
        if(!TextUtils.isEmpty(FreshApplication.getsInstance().getId())){
            conversationFragment.refresh();
            int count = getUnreadMsgCountTotal();
            if(count > 0&&count<100){
                unreadLabel.setText(String.valueOf(count));
                unreadLabel.setVisibility(View.VISIBLE);
            }else if(count>99){
                unreadLabel.setText("99+");
                unreadLabel.setVisibility(View.VISIBLE);
            }else {
                unreadLabel.setVisibility(View.INVISIBLE);
            }
        }

    }
    private int getUnreadMsgCountTotal(){
        int unreadMsgCountTotal = 0;
        int chatroomUnreadMsgCount = 0;
        unreadMsgCountTotal = EMChatManager.getInstance().getUnreadMsgsCount();
        for(EMConversation conversation:EMChatManager.getInstance().getAllConversations().values()){
            if(conversation.getType() == EMConversation.EMConversationType.ChatRoom){
                chatroomUnreadMsgCount=chatroomUnreadMsgCount+conversation.getUnreadMsgCount();
            }
        }
        return unreadMsgCountTotal-chatroomUnreadMsgCount;
    }

    @Override
    protected void onDestroy() {
        mLocClient.stop();
        super.onDestroy();
    }

    private void logout(){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.remove(userPageFragment);
        transaction.remove(conversationFragment);
        transaction.commit();
        userPageFragment = null;
        conversationFragment = null;
                onFreshClick();
    }

    @Override
    public void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        boolean isLogout = intent.getBooleanExtra("logout",false);
        if (isLogout){
            logout();
            mBottomBar.setFreshSelected();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            boolean ret = currentFragment.onKeyDown(keyCode, event);
            if (ret == true)
            {
                return true;
            }
            else
            {
                quitDialog = new AlertDialog.Builder(this).setMessage("是否退出久久爱交友?")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                quitDialog.dismiss();
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                finish();
                                System.exit(0);
                            }
                        }).create();
                quitDialog.show();

                return false;
            }
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void findViews()
    {
        mBottomBar = (NaviBottomBar) findViewById(R.id.navi_bottom_bar);
        mBottomBar.setOnTabClickListener(this);
    }

    @Override
    public void onFreshClick()
    {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        if (freshFragment == null) freshFragment = new FreshFragment();

        transaction.show(freshFragment);

        if (shakeFragment != null) transaction.hide(shakeFragment);
        if (mMomentsFragment != null) transaction.hide(mMomentsFragment);
        if (userPageFragment != null) transaction.hide(userPageFragment);
        if (conversationFragment != null) transaction.hide(conversationFragment);
        transaction.commit();
        currentFragment = freshFragment;
        currentTab=0;
    }

    @Override
    public void onChatClick()
    {currentTab=1;
        if(TextUtils.isEmpty(FreshApplication.getsInstance().getToken())){
            MFGT.gotoLoginActivity(this);
        }else{
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (conversationFragment == null) conversationFragment = new ConversationListFragment();
        transaction.show(conversationFragment);
        if (freshFragment != null) transaction.hide(freshFragment);
        if (mMomentsFragment != null) transaction.hide(mMomentsFragment);
        if (shakeFragment != null) transaction.hide(shakeFragment);
        if (userPageFragment != null) transaction.hide(userPageFragment);
        transaction.commit();
        }
    }

    @Override
    public void onCameraClick()
    {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (mMomentsFragment == null) mMomentsFragment = new MomentsFragment();
        transaction.show(mMomentsFragment);
        if (freshFragment != null) transaction.hide(freshFragment);
        if (shakeFragment != null) transaction.hide(shakeFragment);
        if (userPageFragment != null) transaction.hide(userPageFragment);
        if (conversationFragment != null) transaction.hide(conversationFragment);
        transaction.commit();
        currentFragment = mMomentsFragment;
    }

    @Override
    public void onDiscoverClick()
    {currentTab=2;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (shakeFragment == null)
        {
            shakeFragment = new ShakeFragment();
            transaction.add(R.id.fragment_container, shakeFragment);
            transaction.show(shakeFragment);
        }
        else {
            transaction.show(shakeFragment);
        }
        if (mMomentsFragment != null) transaction.hide(mMomentsFragment);
        if (freshFragment != null) transaction.hide(freshFragment);
        if (userPageFragment != null) transaction.hide(userPageFragment);
        if (conversationFragment != null) transaction.hide(conversationFragment);
        transaction.commit();
        currentFragment = shakeFragment;
    }

    @Override
    public void onMeClick()
    {
        currentTab=3;
        if(TextUtils.isEmpty(FreshApplication.getsInstance().getToken())){
            Intent intent = new Intent(this , LoginActivity.class);
            startActivityForResult(intent,USER_PAGE_REQUEST);
        }else {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            if (userPageFragment == null) {
                userPageFragment = new UserPageFragment();
                Bundle bundle = new Bundle();
                bundle.putString("id" , FreshApplication.getsInstance().getId());
                userPageFragment.setArguments(bundle);
            }
            transaction.show(userPageFragment);
            if (shakeFragment != null) transaction.hide(shakeFragment);
            if (freshFragment != null) transaction.hide(freshFragment);
            if (mMomentsFragment != null) transaction.hide(mMomentsFragment);
            if (conversationFragment != null) transaction.hide(conversationFragment);
            transaction.commit();
            currentFragment = userPageFragment;
            userPageFragment.refreshUser();
        }
    }
    /**
     * 显示或隐藏底部导航栏
     *
     * @param show true显示底部导航栏 false隐藏底部导航栏
     */
    public void showBottomBar(boolean show) {
        if (show) {
            mBottomBar.setVisibility(View.VISIBLE);
        } else {
            mBottomBar.setVisibility(View.GONE);
        }
    }

    public void updateUnReadMsg(){
        Message message = new Message();
        message.what = 0;
        m_handler.sendMessage(message);
    }

    private void locate(){
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option=new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        option.setScanSpan(60000);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }
    @Override
    public void onStart(){
        super.onStart();
        if(userPageFragment==null&&!TextUtils.isEmpty(FreshApplication.getsInstance().getToken())){
            userPageFragment = new UserPageFragment();
            conversationFragment = new ConversationListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("id" , FreshApplication.getsInstance().getId());
            userPageFragment.setArguments(bundle);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.fragment_container, userPageFragment);
            transaction.add(R.id.fragment_container,conversationFragment);
            transaction.commit();
            onMeClick();
            mBottomBar.setMeSelcted();
        }
        if (conversationFragment==null&&!TextUtils.isEmpty(FreshApplication.getsInstance().getToken())){
            conversationFragment = new ConversationListFragment();
            userPageFragment = new UserPageFragment();
            Bundle bundle = new Bundle();
            bundle.putString("id" , FreshApplication.getsInstance().getId());
            userPageFragment.setArguments(bundle);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.fragment_container,conversationFragment);
            transaction.add(R.id.fragment_container,userPageFragment);
            transaction.commit();
            onChatClick();
            mBottomBar.setChatSelcted();
        }
    }
    public void refresh_fresh(){
        if(freshFragment!=null)
        {
            freshFragment.getData(false);

        }
    }
    public void refresh_dynamic(){
        if(mMomentsFragment!=null)
        {
            mMomentsFragment.getData(false);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        if (hasFocus){
            freshFragment.showGreetAllPopWindow();
        }
    }

    @Override
    protected void onActivityResult(int requestCode ,int resultCode , Intent data){
        if (resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case REQUEST_CODE_CAPTURE_CAMERA:
                    Crop.of(mMakePhotoUri,mCropUri).asSquare().start(this);
                    break;
                case REQUEST_CODE_CAPTURE_GALLERY:
                    ArrayList<String> pathList = data.getStringArrayListExtra("photo_path");
                    if (pathList.size()>0){
                        uploadPhoto(pathList.get(0));
                    }
                    break;
                case Crop.REQUEST_CROP:
                    uploadPhoto(mCropUri.getPath());
                    break;
            }
        }
        if (resultCode == 10086){
            Bundle extras = data.getExtras();
            int count = extras.getInt("reply");
            mMomentsFragment.refresh_listview(count);
        }
    }

    private void uploadPhoto(String path)
    {
        mProgressDialog.show();
        FreshRequest request = new FreshRequest("user_album", new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                mProgressDialog.hide();
                if (response.optInt("result") == 100)
                {
                    Toast.makeText(MainActivity.this,getResources().getString(R.string.upload_success),Toast.LENGTH_SHORT).show();
                    userPageFragment.refreshUser();
                }
                else
                {
                    Toast.makeText(MainActivity.this,response.optString("info"),Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Toast.makeText(MainActivity.this,"error",Toast.LENGTH_SHORT).show();
                mProgressDialog.hide();
            }
        });
        request.putParam("token", FreshApplication.getsInstance().getToken());
        request.putFileParam("photo",path);
        FreshApplication.getsInstance().getRequestQueue().add(request);
    }

    private void registerBroadcastReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_contact_changed");
        intentFilter.addAction("action_group_changed");
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();
                if (action.equals("action_group_changed")) {
                    if (EaseCommonUtils.getTopActivity(MainActivity.this).equals(GroupsActivity.class.getName())) {
                        GroupsActivity.instance.onResume();
                    }
                }

            }
        };

        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }
    private File createImageFile(){
        long timeStamp = System.currentTimeMillis();

        File fileDir = new File("/sdcard/fresh/");
        if (!fileDir.exists()){
            fileDir.mkdirs();
        }
        File mMakePhotoFile = new File("/sdcard/fresh/" + timeStamp +".jpg");
        File file = new File("/sdcard/fresh/" + timeStamp +"_crop.jpg");
        mCropUri = Uri.fromFile(file);
        mMakePhotoUri = Uri.fromFile(mMakePhotoFile);
        return mMakePhotoFile;
    }

    public void showAddPicPopUpWindow(){
        initPopupWindow();
        View rootView = findViewById(R.id.main_view);
        mPopupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
    }

    private void  initPopupWindow(){
        mPopupWindow = new PhotoPopupWindow(this,new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                switch(v.getId()){
                    case R.id.btn_take_photo:
                        if(ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED
                                ||ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
                            ActivityCompat.requestPermissions(MainActivity.this,new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE},MY_PERMISSIONS_REQUEST_CALL_PHONE2);
                        }else{
                            String state = Environment.getExternalStorageState();
                            if (state.equals(Environment.MEDIA_MOUNTED)){
                                createImageFile();
                                Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                i.putExtra(MediaStore.EXTRA_OUTPUT,mMakePhotoUri);
                                startActivityForResult(i,REQUEST_CODE_CAPTURE_CAMERA);
                            }else{
                                Toast.makeText(getApplicationContext(),getResources().getString(R.string.sd_tip),Toast.LENGTH_LONG).show();
                            }
                        }
                        break;
                    case R.id.btn_pick_photo:

                        if(ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
                            ActivityCompat.requestPermissions(MainActivity.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},MY_PERMISSIONS_REQUEST_CALL_PHONE2);
                        }else{
                            Intent intent = new Intent(MainActivity.this,ChoosePhotoActivity.class);
                            intent.putExtra("max_number",1);
                            startActivityForResult(intent,REQUEST_CODE_CAPTURE_GALLERY);
                        }


                        break;


                    default:
                        break;
                }
            }
        });
    }

    /**
     * 连续点击两次退出
     *
     */
    public void exitApp() {
        if (System.currentTimeMillis() - exitTime > 2000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
            System.exit(0);
        }
    }

    private boolean isExit;

    private void exitBy2Click() {
        if(!isExit){
            isExit = true;
            Toast.makeText(this,"再按一次退出程序",Toast.LENGTH_SHORT).show();
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            },2000);
        }else
        {
            finish();
            System.exit(0);
        }
    }
    public class MyLocationListenner implements BDLocationListener{
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null)
                return;
            ll=new LatLng(location.getLatitude(), location.getLongitude());
            LogUtils.d("baidu", "lat:" + location.getLatitude()
                    + " lng:" + location.getLongitude());
        if(isFirst){
            if(FreshApplication.getsInstance().getToken()==null){
                return;
            }else if(String.valueOf(ll.longitude).contains("4.9E-324")||String.valueOf(ll.latitude).contains("4.9E-324")){
                return;
            }else{
                FreshRequest request = new FreshRequest("distance", new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        isFirst =false;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        
                    }
                });
                request.putParam("token",FreshApplication.getsInstance().getToken());
                request.putParam("latitude",ll.latitude+"");
                request.putParam("longitude",ll.longitude+"");
                FreshApplication.getsInstance().getRequestQueue().add(request);
            }
        }
            

        }
    }
    private class  MyConnectionListener implements  EMConnectionListener{
        @Override
        public void onConnected(){

        }
        @Override
        public  void  onDisconnected(final int error){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
            if(error!=-1023&&error==-1014){
// 显⽰帐号在其他设备登录
                    alertDialog = new AlertDialog.Builder(MainActivity.this).setMessage("您有账号在其他设备上登录了,您被迫下线").setTitle("账号安全").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                        }
                    }).show();
                    FreshRequest request = new FreshRequest("logout", new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            SharePrefUtils.setIsDataComplete(MainActivity.this,false);

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
                    request.putParam("token",FreshApplication.getsInstance().getToken());
                    FreshApplication.getsInstance().getRequestQueue().add(request);
                    FreshApplication.getsInstance().logout();
                    Intent intent = new Intent(MainActivity.this,MainActivity.class);
                    intent.putExtra("logout",true);
                    startActivity(intent);
            }
                }
            });
        }
    }
    public LatLng getLatLng(){
        return ll;
    }



}
