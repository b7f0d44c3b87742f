/*
 * Signs a user in by phone number and a code sent by SMS, then starts the follow-up services for
 * that account. The code button checks the phone and posts a get_password request, and an accepted
 * reply starts a Handler countdown that keeps the button disabled. The login button posts the
 * phone, the code and device details. A result-100 reply for a user with no nickname creates a
 * chat account and opens RegisterActivity, whose RESULT_OK comes back through onActivityResult;
 * any other user goes straight to loginSuccess.
 */
package com.brarovia.love99.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.brarovia.love99.FreshApplication;
import com.brarovia.love99.R;
import com.brarovia.love99.Utils.FreshRequest;
import com.brarovia.love99.Utils.Helper;
import com.brarovia.love99.Utils.LogUtils;
import com.brarovia.love99.Utils.SavePhone;
import com.brarovia.love99.Utils.SharePrefUtils;
import com.brarovia.love99.models.BaseModel;
import com.brarovia.love99.models.LoginModel;
import com.brarovia.love99.models.ProfileData;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class LoginActivity extends Activity {
    /**
     * Request code for RegisterActivity; onActivityResult acts only on this code together with
     * RESULT_OK.
     */
    private static final int REQUEST_CODE_REGISTER = 1;
    private static final String TAG = "LoginActivity";
    private EditText mPhoneInput;
    private EditText mSmsCodeInput;
    private Button mGetSmsCodeButton;
    private Button mLoginButton;

    private ProgressDialog mProgressDialog;

    /**
     * Seconds left on the resend countdown; set to 60 in onCreate and again each time the server
     * accepts a code request.
     */
    private int mCount;
    private Handler mHandler;
    private Runnable mRunnable;
    private final int TIME_INTERVAL = 1000;

    /**
     * Holds the profile fetched after login; loginSuccess replaces it with an empty ProfileData
     * and then with the parsed reply.
     */
    private ProfileData profileData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mCount = 60;
        initViews();
        mHandler = new Handler();
        // Countdown tick that reposts itself every TIME_INTERVAL milliseconds while mCount is
        // positive. Starting from 60, the first tick shows 60 and the sixtieth shows 1. The next
        // tick, about 61 seconds after the first post, restores the retry label and re-enables the
        // button.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                if (mCount > 0) {
                    mGetSmsCodeButton.setText(mCount + getResources().
                            getText(R.string.count_code).toString());
                    mGetSmsCodeButton.setEnabled(false);
                    mCount--;
                    mHandler.postDelayed(this, TIME_INTERVAL);
                } else {
                    mGetSmsCodeButton.setText(R.string.retry_code);
                    mGetSmsCodeButton.setEnabled(true);
                    mHandler.removeCallbacks(mRunnable);
                }
            }
        };
    }

    private void initViews() {
        this.mPhoneInput = (EditText) findViewById(R.id.phone_input);
        this.mSmsCodeInput = (EditText) findViewById(R.id.psw_input);

        this.mGetSmsCodeButton = (Button) findViewById(R.id.psw_btn);
        this.mLoginButton = (Button) findViewById(R.id.login_btn);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.loading));

        // Prefills the phone saved by the last successful login.
        if (!TextUtils.isEmpty(SavePhone.getPhone(this)))
            this.mPhoneInput.setText(SavePhone.getPhone(this));

        TextView privacyTv = (TextView) findViewById(R.id.privacy_tv);
        // The privacy text and the agreement text share one TextView in two colours, so a tap
        // anywhere on it opens PrivacyActivity.
        privacyTv.setText(Html.fromHtml("<font  color=#b2b2b2>"
                + getResources().getString(R.string.privacy_text)
                + "</font><font color=#38d5e5>"
                + getResources().getString(R.string.user_agreement) + "</font>"));
        privacyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, PrivacyActivity.class);
                startActivity(intent);
            }
        });

        this.mGetSmsCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = mPhoneInput.getText().toString();
                // Only a number that passes Helper.isValidPhone is sent; otherwise a toast appears
                // and no request or countdown starts.
                if (!Helper.isValidPhone(phone)) {
                    Toast.makeText(LoginActivity.this, R.string.valid_phone, Toast.LENGTH_SHORT).show();
                } else {
                    FreshRequest freshRequest = new FreshRequest("get_password", new Response
                            .Listener
                            <JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            mProgressDialog.hide();
                            BaseModel baseModel = new Gson().fromJson(jsonObject.toString(), BaseModel.class);
                            // The countdown starts only when BaseModel.isValid accepts the reply;
                            // a rejected request shows the server's info text and leaves the
                            // button enabled.
                            if (baseModel.isValid()) {
                                mCount = 60;
                                mHandler.postDelayed(mRunnable, TIME_INTERVAL);
                            } else {
                                Toast.makeText(LoginActivity.this, baseModel.info, Toast
                                        .LENGTH_SHORT).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            mProgressDialog.hide();
                            LogUtils.e(TAG, volleyError.toString());
                        }
                    });

                    freshRequest.putParam("mobile", phone);
                    mProgressDialog.show();
                    FreshApplication.getsInstance().getRequestQueue().add(freshRequest);
                }
            }
        });

        this.mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login posts whatever both inputs hold without checking the phone; the server's
                // result code decides success.
                FreshRequest freshRequest = new FreshRequest("login", new Response
                        .Listener
                        <JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Gson gson = new Gson();
                        // A result of 100 counts as success; any other value shows the reply's
                        // info text.
                        if (jsonObject.optInt("result") == 100) {
                            LoginModel loginModel = gson.fromJson(jsonObject.toString(), LoginModel.class);
                            // The raw reply JSON is stored before branching, so it is saved for
                            // new and returning users alike.
                            SharePrefUtils.saveLoginInfo(getApplicationContext(), jsonObject.toString());
                            // An empty nickname marks an account that has not finished sign-up. A
                            // chat account is created in the background, and RegisterActivity is
                            // opened with the token and user id. loginSuccess runs only once that
                            // screen returns RESULT_OK.
                            if (Helper.isEmpty(loginModel.data.user.nickname)) {
                                register(loginModel.data.user.id);
                                Intent intent = new Intent(LoginActivity.this,
                                        RegisterActivity.class);
                                intent.putExtra("userToken", loginModel.data.token);
                                intent.putExtra("userId", loginModel.data.user.id);
                                startActivityForResult(intent, REQUEST_CODE_REGISTER);
                            } else {
                                // The token and id are stored before loginSuccess because
                                // loginSuccess reads them back from FreshApplication for the chat
                                // login and the distance and profile requests.
                                FreshApplication.getsInstance().setLoginModel(loginModel.data.token,
                                        loginModel.data.user.id);
                                loginSuccess();
                                PushManager.getInstance().bindAlias(LoginActivity.this, FreshApplication.getsInstance().getId());
                                if (PushManager.getInstance().isPushTurnedOn(LoginActivity.this)) {
                                    PushManager.getInstance().turnOnPush(LoginActivity.this);
                                }
                                LogUtils.d("PUSH", PushManager.getInstance().bindAlias(LoginActivity
                                        .this, FreshApplication.getsInstance().getId()) + "");
                            }
                        } else {
                            Toast.makeText(LoginActivity.this, jsonObject.optString
                                    ("info"), Toast
                                    .LENGTH_SHORT).show();
                        }
                    }
                }, new Response
                        .ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                        mProgressDialog.hide();
                    }
                });

                // type is the model plus the build id; for example, model "X1" with build "ABC"
                // gives "X1 Build/ABC". The SMS code travels in the password field.
                freshRequest.putParam("type", Build.MODEL + " Build/" + Build.ID);
                freshRequest.putParam("client_id",FreshApplication.getsInstance().getClientId());
                freshRequest.putParam("mobile", mPhoneInput.getText().toString());
                freshRequest.putParam("password", mSmsCodeInput.getText().toString());
                FreshApplication.getsInstance().getRequestQueue().add(freshRequest);
            }
        });

        findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Ends sign-in for both paths: it saves the phone, returns RESULT_OK to the caller and
     * finishes, then sends the follow-up requests. finish only schedules the close, so the rest of
     * the method still runs.
     */
    private void loginSuccess() {
        SavePhone.putPhone(LoginActivity.this, mPhoneInput.getText().toString());
        setResult(RESULT_OK);
        finish();

        LatLng latLng = MainActivity.getInstance().getLatLng();
        double latitude = latLng.latitude;
        double longitude = latLng.longitude;
        // "4.9E-324" is how Java prints Double.MIN_VALUE, and if either coordinate prints that way
        // the distance request is skipped. Both of its replies are ignored.
        if (!String.valueOf(longitude).contains("4.9E-324") && !String.valueOf(latitude).contains("4.9E-324")) {
            FreshRequest distanceRequest = new FreshRequest("distance", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            });
            distanceRequest.putParam("token", FreshApplication.getsInstance().getToken());
            distanceRequest.putParam("latitude", latitude + "");
            distanceRequest.putParam("longitude", longitude + "");
            FreshApplication.getsInstance().getRequestQueue().add(distanceRequest);
        }
        // Chat login uses the user id as both name and password, the same pair register() creates
        // the account with.
        EMChatManager.getInstance().login(FreshApplication.getsInstance().getId(), FreshApplication.getsInstance().getId(), new EMCallBack() {
            @Override
            public void onSuccess() {
                LogUtils.d("baidu", "login success");
                // runOnUiThread moves group and conversation loading onto the main thread,
                // whichever thread calls onSuccess.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EMGroupManager.getInstance().loadAllGroups();
                        EMChatManager.getInstance().loadAllConversations();
                    }
                });
            }

            @Override
            public void onProgress(int i, String s) {

            }

            @Override
            public void onError(int i, String s) {
                LogUtils.d("baidu", "login error:" + s + " uid:" + FreshApplication.getsInstance().getId());
            }
        });

        /** 检查资料（微信、QQ、城市、年龄）是否填写完整 */
        profileData = new ProfileData();
        FreshRequest profileRequest = new FreshRequest("xianrou",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (jsonObject.optInt("result") == 100) {
                            // Only the data member of a result-100 reply is parsed; any other
                            // result or an error leaves the stored completeness flag unchanged.
                            profileData = new Gson().fromJson(jsonObject.optString("data"), ProfileData.class);
                            // A field counts as missing when it is empty or holds the placeholder
                            // literal compared here, and any one missing field stores false.
                            if (profileData.wechat.isEmpty() || profileData.QQ.isEmpty() || profileData.city.isEmpty() || profileData.age.isEmpty()
                                    || profileData.wechat.equals("未填写") || profileData.QQ.equals("未填写") ||
                                    profileData.city.equals("未填写") || profileData.age.equals("未填写")) {
                                SharePrefUtils.setIsDataComplete(LoginActivity.this, false);
                            } else
                                SharePrefUtils.setIsDataComplete(LoginActivity.this, true);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });

        profileRequest.putParam("id", FreshApplication.getsInstance().getId());
        profileRequest.putParam("token", FreshApplication.getsInstance().getToken());
        FreshApplication.getsInstance().getRequestQueue().add(profileRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelling RegisterActivity fails this check and leaves the user on this screen.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_REGISTER) {
            loginSuccess();
        }
    }//获取注册结果

    /**
     * Creates the chat account on a separate thread. An EaseMobException is only logged and does
     * not stop RegisterActivity from opening.
     */
    private void register(final String userId) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    EMChatManager.getInstance().createAccountOnServer(userId, userId);
                } catch (EaseMobException e) {//注册未成功
                    e.printStackTrace();
                    LogUtils.d("baidu", "注册失败");
                }
            }
        });
        t.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown ticks so the runnable never updates the button after the
        // activity is destroyed.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * ---------------------------MobClick------------------------------------
     */
    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause so MobclickAgent records when this screen is visible.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
