/*
 * Lets the user edit one numeric profile field, chosen by the "index" extra, and save it.
 * initViews decodes the "content" extra into a ProfileData, shows the current value of that field
 * as the hint and wires a save button that builds a "user_edit" FreshRequest. The typed text, with
 * "元" appended when the field is income, is given to ProfileIndex together with that request and
 * the decoded profile. A valid reply finishes the activity with RESULT_OK and the saved string in
 * the "content" extra, while an invalid one shows the server's info text and keeps the screen
 * open.
 */
package com.brarovia.love99.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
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

public class CommonInputActivity extends Activity {

    private EditText mSignEditText;
    /**
     * Shared by the save click and both request callbacks, and created in initViews before any
     * click can reach it.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        initViews();
    }

    /**
     * Parses the text before adding the unit, so leading zeros drop out: "0500" becomes "500元".
     * Other indices get the text unchanged. Empty text, or a number too large for an int, makes
     * Integer.parseInt throw NumberFormatException.
     */
    private String GetInputData(int index) {
        String input = mSignEditText.getText().toString();
        if(index == ProfileIndex.income) {
            int income = Integer.parseInt(input);
            input = Integer.toString(income) + "元";
        }
        return input;
    }

    /**
     * Only income, QQ and mobile phone get a hint. Any other index leaves the hint as the layout
     * set it.
     */
    private void SetSignEditText(int index, ProfileData profileData) {
        switch (index)
        {
            case ProfileIndex.income:
                mSignEditText.setHint(profileData.income);
                break;
            case ProfileIndex.qq:
                mSignEditText.setHint(profileData.QQ);
                break;
            case ProfileIndex.mobilephone:
                mSignEditText.setHint(profileData.mobile);
                break;
            default:
                break;
        }
    }

    private void initViews() {
        mSignEditText = (EditText)findViewById(R.id.sign_et);
        Gson gson = new Gson();
        final ProfileData profileData = gson.fromJson(getIntent().getStringExtra("content"), ProfileData.class);
        // The caller must pass "index" as a string extra holding a number, because it goes through
        // parseInt rather than getIntExtra.
        final int index = Integer.parseInt(getIntent().getStringExtra("index"));

        // Limits typing to the ten digits for every field, QQ and mobile included.
        mSignEditText.setKeyListener(DigitsKeyListener.getInstance("1234567890"));
        SetSignEditText(index, profileData);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.loading));

        TextView backTextView = (TextView)findViewById(R.id.tv_left);
        backTextView.setText(R.string.back);
        backTextView.setVisibility(View.VISIBLE);
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = (TextView)findViewById(R.id.tv_title);
        title.setText(ProfileIndex.GetProfileTitle(index, this));
        title.setVisibility(View.VISIBLE);

        TextView right = (TextView)findViewById(R.id.tv_right);
        right.setVisibility(View.VISIBLE);
        right.setText(R.string.save);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input_data =mSignEditText.getText().toString();
                // income is stored with the currency unit appended
                if(index == ProfileIndex.income) {
                    input_data = input_data + "元";
                }
                // Tests the raw text rather than input_data, because for income input_data is
                // never empty once "元" is appended. An empty field does nothing and shows no
                // message.
                if(!Helper.isEmpty(mSignEditText.getText().toString())) {
                    mProgressDialog.show();

                    // Final copy so the response callback can return exactly the string that was
                    // saved.
                    final String editData = input_data;
                    FreshRequest request = new FreshRequest("user_edit", new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            mProgressDialog.dismiss();
                            BaseModel baseModel = new Gson().fromJson(jsonObject.toString(), BaseModel.class);
                            if (baseModel.isValid()) {
                                Intent intent = new Intent();
                                intent.putExtra("content", editData);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            } else {
                                Toast.makeText(CommonInputActivity.this, baseModel.info, Toast.LENGTH_LONG).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Failures only hide the dialog and show no toast, so the typed input
                            // stays in place for another save.
                            mProgressDialog.hide();
                        }
                    });

                    // Receives input_data with its unit already added, plus the same profileData
                    // decoded from the intent, alongside the request built above.
                    ProfileIndex.SetProfileData(index, input_data, profileData);
                    ProfileIndex.SetRequstParam(index, request, profileData);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen's resume to Umeng analytics. It is paired with the onPause call
        // below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
