/*
 * Edits the school field of a profile. It expects a "content" extra holding ProfileData JSON and
 * an "index" extra holding a decimal string. The current school is shown as a hint. Saving builds
 * a "user_edit" request whose valid reply returns the new text as "content" with RESULT_OK and
 * closes the screen.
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

public class SchoolActivity extends Activity {

	private EditText mSchoolEditText;

	private ProgressDialog mProgressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school);
		initViews();
	}


	private void initViews() {
		mSchoolEditText = (EditText) findViewById(R.id.school_et);
		Gson gson = new Gson();
		// Both extras are required: a null "index" or a non-numeric one makes parseInt throw, and
		// invalid or missing JSON leaves profileData unusable.
		final ProfileData profileData = gson.fromJson(getIntent().getStringExtra("content"), ProfileData.class);
		final int index = Integer.parseInt(getIntent().getStringExtra("index"));
		// The existing school appears only as a hint, so the field starts empty and has to be
		// retyped.
		mSchoolEditText.setHint(profileData.school);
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
		titleView.setText(R.string.school);
		titleView.setVisibility(View.VISIBLE);

		TextView saveTv = (TextView) findViewById(R.id.tv_right);
		saveTv.setVisibility(View.VISIBLE);
		saveTv.setText(R.string.save);
		saveTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String school = mSchoolEditText.getText().toString();

				// An empty entry is ignored: no dialog, no request and no message.
				if(!Helper.isEmpty(school)){
					mProgressDialog.show();
					FreshRequest request = new FreshRequest("user_edit", new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							mProgressDialog.hide();
							BaseModel model = new Gson().fromJson(response.toString(), BaseModel.class);
							// An invalid reply keeps the screen open and shows the server's info
							// text.
							if (model.isValid()) {
								Intent it = new Intent();
								it.putExtra("content",school);
								setResult(RESULT_OK, it);
								finish();
							} else
								Toast.makeText(SchoolActivity.this, model.info, Toast.LENGTH_LONG).show();
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// A network error only hides the dialog; the screen stays open for
							// another try.
							mProgressDialog.hide();
						}
					});

					// The new school, the index, the parsed profile and the request are handed to
					// ProfileIndex; this method itself queues nothing.
					ProfileIndex.SetProfileData(index,school,profileData);
					ProfileIndex.SetRequstParam(index,request,profileData);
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
