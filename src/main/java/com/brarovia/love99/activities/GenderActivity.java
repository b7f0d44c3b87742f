/*
 * Edits one profile field, the gender, as an M/F code. The profile JSON and the field index are
 * read from the extras, and each tap on the button toggles mGender and its matching background. On
 * save, a user_edit request is built, and the index, the chosen code and the parsed profile are
 * handed to ProfileIndex, first to SetProfileData and then to SetRequstParam with the request. A
 * valid response returns RESULT_OK and closes; otherwise the server's message is shown.
 */
package com.brarovia.love99.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brarovia.love99.R;
import com.brarovia.love99.Utils.FreshRequest;
import com.brarovia.love99.common.ProfileIndex;
import com.brarovia.love99.models.BaseModel;
import com.brarovia.love99.models.ProfileData;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * Edits the gender of a profile passed as JSON in the "content" extra. On save it returns the M/F
 * code in the result's "content" extra.
 */
public class GenderActivity extends Activity {
    private ProgressDialog mProgressDialog;

    private Button mGenderButton;
    /**
     * After initViews this holds "M" or "F" only, since both the initial normalisation and the tap
     * handler assign only those two values.
     */
    private String mGender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gender);

        initViews();
    }

    private void initViews() {
        mGenderButton = (Button) findViewById(R.id.gender_btn);

        // The "content" extra carries the whole profile as JSON, parsed by Gson into ProfileData.
        final ProfileData profileData = new Gson().fromJson(getIntent().getStringExtra("content"),ProfileData.class);
        // The "index" extra must be a decimal integer string, or parseInt throws a
        // NumberFormatException before the screen is set up.
        final  int index = Integer.parseInt(getIntent().getStringExtra("index"));

        mGender = profileData.gender;

        // Only "F" counts as female. Any other value, null included, shows male and is saved as
        // "M", and a tap then turns it into "F".
        if ("F".equals(mGender)) {
            mGenderButton.setBackgroundResource(R.drawable.gender_femail);
        } else {
            mGenderButton.setBackgroundResource(R.drawable.gender_male);
            mGender = "M";
        }

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.loading));

        TextView backTextView = (TextView) findViewById(R.id.tv_left);
        backTextView.setText(R.string.back);
        backTextView.setVisibility(View.VISIBLE);
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.sex);
        titleView.setVisibility(View.VISIBLE);

        mGenderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the code and the background together, so what is shown always
                // matches what will be saved.
                if ("F".equals(mGender)) {
                    mGenderButton.setBackgroundResource(R.drawable.gender_male);
                    mGender = "M";
                } else {
                    mGenderButton.setBackgroundResource(R.drawable.gender_femail);
                    mGender= "F";
                }
            }
        });

        TextView saveTv = (TextView) findViewById(R.id.tv_right);
        saveTv.setVisibility(View.VISIBLE);
        saveTv.setText(R.string.save);
        saveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is hidden by both the success and failure listeners of this request.
                mProgressDialog.show();
                FreshRequest request = new FreshRequest(
                        "user_edit",
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                mProgressDialog.hide();
                                // The response is mapped onto BaseModel, whose isValid decides
                                // whether the screen closes with a result.
                                BaseModel model = new Gson().fromJson(response.toString(), BaseModel.class);
                                if (model.isValid()) {
                                    Intent intent = new Intent();
                                    // The result carries the saved M/F code.
                                    if(mGender.equals("M")){
                                        intent.putExtra("content","M");
                                    }else{
                                        intent.putExtra("content","F");
                                    }
                                    setResult(Activity.RESULT_OK, intent);
                                    finish();
                                } else {
                                    Toast.makeText(GenderActivity.this, model.info, Toast.LENGTH_LONG).show();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A failed request only hides the dialog. The screen stays open
                                // with the chosen gender and shows no message.
                                mProgressDialog.hide();
                            }
                        }

                );
                // Both calls get the same index and profileData instance. The new code enters only
                // through the first call, and the request through the second.
                ProfileIndex.SetProfileData(index, mGender, profileData);
                ProfileIndex.SetRequstParam(index, request, profileData);
            }
        });
    }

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
