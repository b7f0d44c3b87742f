/*
 * Edits the profile signature. It reads the current profile JSON and a field index from the
 * launching intent and shows the old signature as the hint. On save with non-empty text, it builds
 * a "user_edit" request and hands the text, the request and the profile to ProfileIndex. A valid
 * reply returns the typed text to the caller as "content" with RESULT_OK and closes the screen. An
 * invalid reply shows the server's message.
 */
package com.brarovia.love99.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brarovia.love99.R;
import com.brarovia.love99.Utils.FreshRequest;
import com.brarovia.love99.Utils.Helper;
import com.brarovia.love99.common.ProfileIndex;
import com.brarovia.love99.models.BaseModel;
import com.brarovia.love99.models.ProfileData;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class SignActivity extends Activity {

    private EditText mSignEditText;
    private ProgressDialog                  mProgressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        initViews();
    }


    private void initViews() {
        mSignEditText = (EditText)findViewById(R.id.sign_et);

        // Both extras are required: "content" is parsed as ProfileData, and "index" must be a
        // decimal string, since a missing or non-numeric value makes parseInt throw and the screen
        // fails to open.
        final ProfileData profileData = new Gson().fromJson(getIntent().getStringExtra("content"), ProfileData.class);
        final int index = Integer.parseInt(getIntent().getStringExtra("index"));
        // The old signature is only a hint and the field starts empty, so saving always needs
        // newly typed text.
        mSignEditText.setHint(profileData.sign);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.loading));

        TextView textView = (TextView)findViewById(R.id.tv_left);
        textView.setText(R.string.back);
        textView.setVisibility(View.VISIBLE);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SignActivity.this.finish();
            }
        });
        textView =(TextView)findViewById(R.id.tv_title);
        textView.setText(R.string.core_text);
        textView.setVisibility(View.VISIBLE);
        textView = (TextView)findViewById(R.id.tv_right);
        textView.setVisibility(View.VISIBLE);
        textView.setText(R.string.save);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Captured as final so the success callback returns exactly the text that was
                // submitted, even if the field changes while the request runs.
                final String sign = mSignEditText.getText().toString();

                // Empty input does nothing: no request is built and no message is shown.
                if (!Helper.isEmpty(sign)) {
                    mProgressDialog.show();
                    FreshRequest request = new FreshRequest("user_edit", new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            mProgressDialog.dismiss();
                            BaseModel model = new Gson().fromJson(jsonObject.toString(), BaseModel.class);
                            if (model.isValid()) {
                                Intent intent = new Intent();
                                // The caller receives the new signature under the same "content"
                                // key this screen was launched with.
                                intent.putExtra("content", sign);
                                SignActivity.this.setResult(Activity.RESULT_OK, intent);
                                SignActivity.this.finish();
                            } else {
                                Toast.makeText(SignActivity.this, model.info, Toast.LENGTH_LONG).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            mProgressDialog.hide();
                        }
                    });
                    // The new text is written into the profile at the launch index before the
                    // request parameters are filled from that same index and profile.
                    ProfileIndex.SetProfileData(index, sign, profileData);
                    ProfileIndex.SetRequstParam(index, request, profileData);
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Analytics page tracking is paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
