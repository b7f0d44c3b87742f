/*
 * Edits the job field of the user's profile. The caller passes the profile as JSON in the
 * "content" extra and a numeric "index" string, and the current job is shown as the edit box hint.
 * Pressing save with non-empty text builds a "user_edit" request and hands it to ProfileIndex
 * along with the index and new value. On a valid reply the screen returns the new job to the
 * caller as "content" with RESULT_OK.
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

public class JobActivity extends Activity {

    private EditText mJobEditText;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job);

        initViews();
    }

    private void initViews() {

        mJobEditText = (EditText) findViewById(R.id.job_et);
        String profileStr = getIntent().getStringExtra("content");
        final ProfileData profileData = new Gson().fromJson(profileStr, ProfileData.class);
        // Integer.parseInt throws NumberFormatException if the "index" extra is absent or not a
        // number, so callers must always supply it.
        final int index = Integer.parseInt(getIntent().getStringExtra("index"));
        // The existing value is set as a hint, not as text, so pressing save without typing sends
        // nothing.
        mJobEditText.setHint(profileData.work);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.loading));

        //back
        TextView backTextView = (TextView) findViewById(R.id.tv_left);
        backTextView.setText(R.string.back);
        backTextView.setVisibility(View.VISIBLE);
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //title
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.job);
        titleView.setVisibility(View.VISIBLE);

        TextView saveTv = (TextView) findViewById(R.id.tv_right);
        saveTv.setVisibility(View.VISIBLE);
        saveTv.setText(R.string.save);
        saveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Input that Helper.isEmpty rejects is ignored without any message; the dialog and
                // the request run only otherwise.
                final String job = mJobEditText.getText().toString();
                if (!Helper.isEmpty(job)) {
                    mProgressDialog.show();
                    FreshRequest request = new FreshRequest("user_edit",
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject jsonObject) {
                                    mProgressDialog.dismiss();
                                    // The reply is parsed into BaseModel. If isValid, the typed
                                    // job goes back in the result intent; if not, model.info is
                                    // shown in a toast and the screen stays open.
                                    BaseModel model = new Gson().fromJson(jsonObject.toString(), BaseModel.class);
                                    if (model.isValid()) 
                                    {
                                        Intent returnIntent = new Intent();
                                        returnIntent.putExtra("content",job);
                                        setResult(RESULT_OK, returnIntent);
                                        finish();
                                    }
                                    else {
                                        Toast.makeText(JobActivity.this,model.info,Toast.LENGTH_LONG).show();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    // On a network error the dialog is hidden and the screen stays
                                    // open, so the user can press save again.
                                    mProgressDialog.hide();
                                }
                            }
                    );
                    // SetProfileData is called with the new job before SetRequstParam receives the
                    // request; both are keyed by the index parsed from the intent.
                    ProfileIndex.SetProfileData(index, job, profileData);
                    ProfileIndex.SetRequstParam(index, request, profileData);
                }
            }
        });
    }

    /**
     * Reports this screen's resume and pause to the Umeng analytics agent; the two calls are kept
     * paired.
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
