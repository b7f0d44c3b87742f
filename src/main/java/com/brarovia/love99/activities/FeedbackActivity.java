/*
 * Sends the text typed into a feedback field to the "feedback" endpoint and closes the screen when
 * the server accepts it. onCreate runs initViews first, so the dialog and the edit field exist
 * before the submit listener can use them. The response is parsed into BaseModel: when isValid is
 * true, a success toast is shown and the activity finishes; otherwise the server's info text is
 * shown and the screen stays open. Empty input sends nothing.
 */
package com.brarovia.love99.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brarovia.love99.FreshApplication;
import com.brarovia.love99.R;
import com.brarovia.love99.Utils.FreshRequest;
import com.brarovia.love99.Utils.Helper;
import com.brarovia.love99.models.BaseModel;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class FeedbackActivity extends Activity {

    private ProgressDialog mProgressDialog;
    private EditText mFeedbackEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        // Must precede the submit listener, which reads mFeedbackEditText and mProgressDialog on
        // every click.
        initViews();
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Read as final so the request is built with the text as it was at the moment of
                // the tap.
                final String feedback = mFeedbackEditText.getText().toString();

                // Empty input does nothing at all, with no toast and no dialog.
                if (!Helper.isEmpty(feedback)) {

                    // Shown before the request is queued. Both the success and failure listeners
                    // hide it.
                    mProgressDialog.show();
                    FreshRequest request = new FreshRequest(
                            "feedback",
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {

                                    mProgressDialog.hide();
                                    // The whole response JSON is mapped onto BaseModel, whose
                                    // isValid decides success and whose info holds the server's
                                    // message.
                                    BaseModel model = new Gson().fromJson(response.toString(), BaseModel.class);
                                    if (model.isValid()) {
                                        Toast.makeText(FeedbackActivity.this, getResources().getString(R.string.submit_success), Toast.LENGTH_SHORT).show();
                                        // The screen closes only on a valid response, so a
                                        // rejected submission keeps the typed text for another
                                        // try.
                                        finish();
                                    } else {
                                        Toast.makeText(FeedbackActivity.this, model.info, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // A network failure only hides the dialog. The text stays in
                                    // the field and no message is shown.
                                    mProgressDialog.hide();
                                }
                            }
                    );
                    // The session token and the feedback text are the request's only two
                    // parameters.
                    request.putParam("token", FreshApplication.getsInstance().getToken());
                    request.putParam("content", feedback);
                    FreshApplication.getsInstance().getRequestQueue().add(request);
                }
            }
        });
    }

    /**
     * Creates the dialog and finds the edit field, then sets up the back button and the title bar.
     */
    public void initViews() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.loading));
        mFeedbackEditText = (EditText) findViewById(R.id.feedback_et);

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
        titleView.setText(R.string.user_feedback);
        titleView.setVisibility(View.VISIBLE);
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
