/*
 * Edits one profile field, the height, given in centimetres. The profile JSON and the field index
 * come from the extras, and the current height is shown as the field's hint. Save parses the typed
 * text as an integer and only proceeds for 101 to 250. It then appends "cm", hands the index, the
 * value and the profile to ProfileIndex along with a user_edit request, and on a valid response
 * returns the "cm" string in the result's "content" extra. For example, "175" is sent as "175cm",
 * while "100" or "abc" only show a range toast.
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
import com.brarovia.love99.common.ProfileIndex;
import com.brarovia.love99.models.BaseModel;
import com.brarovia.love99.models.ProfileData;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class HeightActivity extends Activity {

    /**
     * Starts empty, with the current height shown only as its hint.
     */
    private EditText mHeightEditText;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_height);

        initViews();
    }

    private void initViews() {
        mHeightEditText = (EditText) findViewById(R.id.height_et);

        final ProfileData profileData = new Gson().fromJson(getIntent().getStringExtra("content"),ProfileData.class);
        // The "index" extra must be a decimal integer string, or parseInt throws before the screen
        // is set up.
        final int index = Integer.parseInt(getIntent().getStringExtra("index"));

        // The current value is a hint, not text, so saving an untouched field parses an empty
        // string as 0 and is rejected.
        mHeightEditText.setHint(profileData.height);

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
        titleView.setText(R.string.height);
        titleView.setVisibility(View.VISIBLE);

        TextView saveTv = (TextView) findViewById(R.id.tv_right);
        saveTv.setVisibility(View.VISIBLE);
        saveTv.setText(R.string.save);
        saveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num;
                try {
                    // Only whole numbers pass: "175.5" throws and becomes 0, so it is rejected.
                    num = Integer.parseInt(mHeightEditText.getText().toString());
                } catch (NumberFormatException e) {
                    // empty or non-numeric input falls into the out-of-range branch below
                    num = 0;
                }
                // Built from the raw text, not from num, so "175" becomes "175cm". The same string
                // is stored in the profile and returned to the caller.
                final String height = mHeightEditText.getText().toString() + "cm";
                // Lower bound is exclusive and upper bound inclusive: 100 is rejected and 250 is
                // accepted.
                if (num > 100 && num <= 250) {
                    mProgressDialog.show();
                    FreshRequest request = new FreshRequest(
                            "user_edit",
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    mProgressDialog.hide();
                                    BaseModel model = new Gson().fromJson(response.toString(), BaseModel.class);
                                    if (model.isValid()) {
                                        Intent intent = new Intent();
                                        // The result carries the value with its "cm" suffix, not
                                        // the bare number.
                                        intent.putExtra("content",height);
                                        setResult(Activity.RESULT_OK, intent);
                                        finish();
                                    } else {
                                        Toast.makeText(HeightActivity.this, model.info, Toast.LENGTH_LONG).show();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    mProgressDialog.hide();
                                }
                            }

                    );
                    // As on the gender screen, the value goes in through SetProfileData, and the
                    // request and the same profile go to SetRequstParam with the same index.
                    ProfileIndex.SetProfileData(index, height, profileData);
                    ProfileIndex.SetRequstParam(index, request, profileData);
                } else {
                    // An out-of-range or non-numeric entry shows this toast and sends no request,
                    // and the screen stays open.
                    Toast.makeText(HeightActivity.this,R.string.num_error,Toast.LENGTH_SHORT).show();
                }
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
