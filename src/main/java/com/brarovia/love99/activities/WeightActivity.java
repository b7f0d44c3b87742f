/*
 * Lets the user edit the weight in their profile. The profile arrives as JSON in the "content"
 * extra and its position in the "index" extra, and the current weight is shown as the field's
 * hint. Save checks the number, builds a "user_edit" request and hands the new value, the index
 * and the request to ProfileIndex; this activity does not queue the request itself. On a valid
 * server reply it returns the new weight text, such as "65kg", in the "content" extra with
 * RESULT_OK and closes. Otherwise it shows the server's info message.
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

public class WeightActivity extends Activity {
    private EditText mWeightEditText;
    /**
     * One dialog, created in initViews and shown while a save is in flight; both the response
     * listener and the error listener hide it.
     */
    private ProgressDialog mProgressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weight);
        initViews();
    }

    private void initViews() {
        mWeightEditText = (EditText) findViewById(R.id.weight_et);
        String profileStr = getIntent().getStringExtra("content");
        final ProfileData profileData = new Gson().fromJson(profileStr,ProfileData.class);
        // The index comes as a string extra and is parsed to int here; it is passed unchanged to
        // both ProfileIndex calls on save.
        final int index = Integer.parseInt(getIntent().getStringExtra("index"));
        //设置hint
        mWeightEditText.setHint(profileData.weight + "kg");
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.loading));
        //init navigation bar
        TextView tvLeft = (TextView) findViewById(R.id.tv_left);
        tvLeft.setText(R.string.back);
        tvLeft.setVisibility(View.VISIBLE);
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeightActivity.this.finish();
            }
        });
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);

        tvTitle.setText(R.string.weight);
        tvTitle.setVisibility(View.VISIBLE);

        TextView tvRight = (TextView) findViewById(R.id.tv_right);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(R.string.save);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field counts as 0, so it gets the out-of-range toast below.
                int num = Helper.isEmpty(mWeightEditText.getText().toString()) ? 0 : Integer.parseInt(mWeightEditText.getText().toString());
                // The saved and returned value carries the unit, so typing 65 produces "65kg".
                final String weight = mWeightEditText.getText().toString() + "kg";
                if (!Helper.isEmpty(weight)){
                    //做一些限制

                    if (num > 30 && num < 200){
                        mProgressDialog.show();
                        FreshRequest request = new FreshRequest("user_edit", new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                mProgressDialog.hide();
                                BaseModel base = new Gson().fromJson(response.toString(),BaseModel.class);
                                // isValid on the parsed BaseModel decides the outcome: success
                                // returns the weight and closes, while failure shows base.info and
                                // leaves the screen open so the user can try again.
                                if (base.isValid()){
                                    Intent intent = new Intent();
                                    intent.putExtra("content",weight);
                                    setResult(RESULT_OK,intent);
                                    finish();
                                }else {
                                    Toast.makeText(WeightActivity.this,base.info,Toast.LENGTH_LONG).show();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A network error only hides the dialog; no message is shown and
                                // the screen stays open.
                                mProgressDialog.hide();
                            }
                        });
                        // SetProfileData runs before SetRequstParam, and both calls get the same
                        // profileData object and index.
                        ProfileIndex.SetProfileData(index,weight,profileData);
                        ProfileIndex.SetRequstParam(index,request,profileData);
                    }else {
                        Toast.makeText(WeightActivity.this,R.string.num_error,Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen to the Umeng analytics agent; each onResume call here is paired with
        // the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
