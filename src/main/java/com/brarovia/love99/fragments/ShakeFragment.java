/*
 * Runs a shake-to-match screen: while the page is resumed and not hidden, accelerometer readings
 * arrive in onSensorChanged, and a strong enough one starts a round. A round hides the last match,
 * then either sends the user to login when there is no token, or waits a random 0 to 4 seconds and
 * asks the server for a random user, sending the gender from GetGender, and fills the card from
 * the answer. A second thread posts START_SHAKE and, two seconds later, AGAIN_SHAKE to MyHandler,
 * which vibrates, animates the split layout and clears isShake. isShake is the state shared by the
 * sensor callback and the handler, and it keeps rounds from overlapping.
 */
package com.brarovia.love99.fragments;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brarovia.love99.FreshApplication;
import com.brarovia.love99.R;
import com.brarovia.love99.Utils.FreshRequest;
import com.brarovia.love99.Utils.Helper;
import com.brarovia.love99.Utils.LogUtils;
import com.brarovia.love99.Utils.MFGT;
import com.brarovia.love99.activities.UserPageActivity;
import com.brarovia.love99.models.LoginModel;
import com.brarovia.love99.models.UserInfo;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.Random;

import org.json.JSONObject;

public class ShakeFragment extends BaseFragment implements SensorEventListener {

    /**
     * Message codes for MyHandler; each round posts START_SHAKE and AGAIN_SHAKE 2000 ms apart.
     */
    private static final int START_SHAKE = 0x01;
    private static final int AGAIN_SHAKE = 0x02;
    private static final int END_SHAKE = 0x03;

    private SensorManager mSensorManager;
    private Sensor mAccelerometerSensor;
    private LinearLayout mTopLayout, mBottomLayout;
    /**
     * Created in onCreateView on the main thread, so its messages are handled there and may change
     * views.
     */
    private MyHandler mHandler;
    private SoundPool mSoundPool;
    private int mWeiChatAudio;
    private Vibrator mVibrator;
    private TextView mDesc, mNickName, mShakeJob, mShakeHeight;
    private SimpleDraweeView mAvatar;
    private RelativeLayout mShakeUser;
    private ImageView mShakeGender;
    /**
     * The last matched user. The card's click listener reads its id, avatar and nickname, and each
     * successful answer in rand_userinfo replaces it.
     */
    private UserInfo userInfo;

    /**
     * True from the start of a round until AGAIN_SHAKE clears it; readings that arrive in between
     * are ignored.
     */
    private boolean isShake = false;
    /**
     * Cached gender of the logged-in user; an empty value means it has not been read yet.
     */
    private String gender = "";
    /**
     * Taken when the fragment is constructed. GetGender refreshes it while gender is still empty,
     * and the answer handler reads the user's coordinates from it.
     */
    LoginModel user = FreshApplication.getsInstance().getLoginModel();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.em_fragment_shake, container, false);
        initView(view);
        mHandler = new MyHandler(this);
        mSoundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
        // 微信的震荡声音文件
        mWeiChatAudio = mSoundPool.load(getActivity(), R.raw.weichat_audio, 1);
        // 得到系统震动服务
        mVibrator = (Vibrator) getActivity().getSystemService(Service.VIBRATOR_SERVICE);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 得到系统传感器管理器
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager != null) {
            mAccelerometerSensor = mSensorManager
                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // A tab hidden behind another listens again when onHiddenChanged shows it.
            if (mAccelerometerSensor != null && !isHidden()) {
                mSensorManager.registerListener(this, mAccelerometerSensor,
                        SensorManager.SENSOR_DELAY_UI);
            }
        }
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding stops sensor events and cuts off any running split animation; showing registers
        // the listener again at the same rate.
        if (hidden) {
            if (mSensorManager != null) {
                mSensorManager.unregisterListener(this);
                mTopLayout.clearAnimation();
                mBottomLayout.clearAnimation();
            }
        } else {
            mSensorManager.registerListener(this, mAccelerometerSensor,
                    SensorManager.SENSOR_DELAY_UI);
        }
        super.onHiddenChanged(hidden);
    }

    private void initView(View view) {
        mTopLayout = (LinearLayout) view.findViewById(R.id.main_linear_top);
        mBottomLayout = (LinearLayout) view.findViewById(R.id.main_linear_bottom);
        mDesc = (TextView) view.findViewById(R.id.shake_text_desc);
        mAvatar = (SimpleDraweeView) view.findViewById(R.id.shake_head_img);
        mNickName = (TextView) view.findViewById(R.id.shake_nickname);
        mShakeUser = (RelativeLayout) view.findViewById(R.id.shake_user);
        mShakeGender = (ImageView) view.findViewById(R.id.shake_gender);
        mShakeJob = (TextView) view.findViewById(R.id.shake_job);
        mShakeHeight = (TextView) view.findViewById(R.id.shake_height);
        mAvatar.bringToFront();
        // rand_userinfo makes the card visible only after filling userInfo from an answer, and
        // this listener passes that user on.
        mShakeUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserPageActivity.class);
                intent.putExtra("id",userInfo.id);
                intent.putExtra("url",userInfo.avatar);
                intent.putExtra("nickname",userInfo.nickname);
                startActivity(intent);
            }
        });

    }

    /**
     * Returns the logged-in user's gender, reading it from the login model only while the cached
     * value is empty. With no login model it returns the empty string and tries again on the next
     * call.
     */
    private String GetGender() {
        if (gender.equals("")) {
            user = FreshApplication.getsInstance().getLoginModel();
            if (user != null) {
                gender = user.data.user.gender;

            }
        }
        return gender;

    }

    /**
     * Called on fetchThread, so the request is built and queued there; Volley delivers the answer
     * on the main thread, where the views are filled.
     */
    private void rand_userinfo() {
        // Keeps userInfo non-null before the first answer arrives; a successful answer replaces
        // the object.
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        FreshRequest post_request = new FreshRequest("rand_user", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.d("sina", response.toString());
                int result = response.optInt("result");
                // Only result 100 with a data object updates the card. Any other answer, or a
                // network error, leaves the card hidden as the shake left it.
                if (result == 100) {
                    JSONObject data = response.optJSONObject("data");
                    if (data!=null) {
                        Gson gson = new Gson();
                        userInfo = gson.fromJson(data.toString(), UserInfo.class);
                        mNickName.setText(userInfo.nickname);
                        // The avatar path is placed between the image host and a fixed size
                        // suffix.
                        String avatarUrl = "http://img.example" + userInfo.avatar+ "_xr200.jpg";
                        Uri uri = Uri.parse(avatarUrl);
                        mAvatar.setImageURI(uri);
                        String gender = userInfo.gender;
                        // Gender "M" shows the man icon; any other value shows the woman icon.
                        mShakeGender.setImageResource(gender.equals("M") ? R.drawable.man : R.drawable.woman);
                        String desc = userInfo.age + "岁";
                        mDesc.setText(desc);
                        mShakeHeight.setText("身高：" + userInfo.height + "cm");
                        mShakeJob.setText("职业：" + userInfo.work);
                        Helper.Distance(userInfo.longitude, userInfo.latitude, user.data.user.longitude, user.data.user.latitude);
                        mShakeUser.setVisibility(View.VISIBLE);
                        mAvatar.setVisibility(View.VISIBLE);
                        mAvatar.bringToFront();

                        MobclickAgent.onEvent(getActivity(), "sensor_manager");
                    }

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }


        });

        // Sends the searcher's own gender and session token with the request.
        post_request.putParam("gender", GetGender());
        post_request.putParam("token", FreshApplication.getsInstance().getToken());
        FreshApplication.getsInstance().getRequestQueue().add(post_request);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mSensorManager != null) { // 取消监听
            mSensorManager.unregisterListener(this);
        }
        MobclickAgent.onPause(getActivity());
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        final int sensorType = event.sensor.getType();
        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            // values数组里面就是这三个轴上的值了 向量
            float[] values = event.values;
            // 满足一定的条件是我们就开始准备摇了
            float x = values[0];
            float y = values[1];
            float z = values[2];
            // Accelerometer values are in m/s², and gravity alone gives about 9.8, so one axis
            // above 17 means a sharp jolt. For example, x = -18 starts a round when none is
            // running.
            if ((Math.abs(x) > 17 || Math.abs(y) > 17 || Math.abs(z) > 17) && !isShake) {
                // Set at once so later events from the same jolt cannot start a second round.
                isShake = true;
                mShakeUser.setVisibility(View.GONE);
                mAvatar.setVisibility(View.GONE);
                // With no token the user is sent to login and no request is made, but the
                // vibration and animation thread below still runs.
                if (TextUtils.isEmpty(FreshApplication.getsInstance().getToken())) {
                    MFGT.gotoLoginActivity(getActivity());
                } else {

                    // nextInt(5) gives 0 to 4, so the request goes out after 0 to 4000 ms; for
                    // example, 3 waits 3000 ms.
                    final int num = new Random().nextInt(5);
                    Thread fetchThread = new Thread() {
                        public void run() {
                            super.run();
                            try {
                                Thread.sleep(num * 1000);
                                rand_userinfo();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    fetchThread.start();
                }


                // START_SHAKE goes out at once and AGAIN_SHAKE 2000 ms later; the handler runs
                // both on the main thread.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            // 发送消息 摇一摇震撼一下
                            mHandler.obtainMessage(START_SHAKE).sendToTarget();
                            Thread.sleep(2000);// 表示摇一摇启动中执行摇一摇
                            // 发送消息 可以再次摇动
                            mHandler.obtainMessage(AGAIN_SHAKE).sendToTarget();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                };
                thread.start();
            }
        }
    }

    /**
     * Moves the top and bottom layouts by half their own height over 600 ms each: apart (top 0 to
     * -0.5, bottom 0 to 0.5) when isBack is false, and from there back to 0 when it is true.
     */
    private void startAnimation(boolean isBack) {
        // 如果isBack为true就是回到原来位置
        float fromYValue = 0;
        float toYValue = 0;
        float fromYValue1 = 0;
        float toYValue1 = 0;
        if (isBack) { // 回到原来位置
            fromYValue = -0.5f;
            toYValue = 0;
            fromYValue1 = 0.5f;
            toYValue1 = 0;
        } else {
            fromYValue = 0;
            toYValue = -0.5f;
            fromYValue1 = 0;
            toYValue1 = 0.5f;
        }

        TranslateAnimation ta = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromYValue,
                Animation.RELATIVE_TO_SELF, toYValue);
        ta.setDuration(600);
        // Without fill-after, each layout returns to its laid-out place when its 600 ms end, so a
        // round needs no separate return animation.
        ta.setFillAfter(false);

        TranslateAnimation ta1 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromYValue1,
                Animation.RELATIVE_TO_SELF, toYValue1);
        ta1.setDuration(600);
        ta1.setFillAfter(false);
        mTopLayout.startAnimation(ta);
        mBottomLayout.startAnimation(ta1);
    }

    /**
     * Turns a round's messages into effects on the fragment it was built with, acting through
     * mFragment, which is read from the weak reference once in the constructor.
     */
    private static class MyHandler extends Handler {
        private WeakReference<ShakeFragment> mReference;
        private ShakeFragment mFragment;

        public MyHandler(ShakeFragment fragment) {
            mReference = new WeakReference<ShakeFragment>(fragment);
            if (mReference != null) {
                mFragment = mReference.get();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Vibrates for 300 ms and moves the two halves apart.
                case START_SHAKE:
                    // 摇一摇开始
                    // 震动
                    mFragment.mVibrator.vibrate(300);
                    mFragment.startAnimation(false);
                    break;
                case AGAIN_SHAKE:
                    // 摇一摇结束
                    mFragment.mVibrator.vibrate(300);
                    // 设置可以继续摇一摇的状态
                    mFragment.isShake = false;
                    break;
                case END_SHAKE:
                    // 设置可以继续摇一摇的状态
                    mFragment.isShake = false;
                    mFragment.startAnimation(true);
                    break;
            }
        }
    }
}
