/*
 * Edits the marriage-status field of a profile passed in as JSON and saves it through a user_edit
 * request. initViews checks the radio button matching the current value, and a radio change copies
 * the checked button's label into marrige. The save button builds the request and hands the edited
 * value, the request and the profile to ProfileIndex at the index extra. A valid reply returns the
 * new value to the caller under "content".
 */
package com.brarovia.love99.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class MarrigeActivity extends Activity {
	private String marrige;
	private RadioGroup radioGroup;
	private RadioButton radio_married;
	private RadioButton radio_unmarried;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_marrige);
		initViews();
	}

	@SuppressWarnings("deprecation")
	private void initViews() {
		// Both extras are required: content must parse into ProfileData, and index must be decimal
		// text, since Integer.parseInt throws NumberFormatException on null or non-numeric input.
		final ProfileData profileData = new Gson().fromJson(getIntent()
				.getStringExtra("content"), ProfileData.class);
		final int index = Integer
				.parseInt(getIntent().getStringExtra("index"));
		marrige = profileData.marrige;
		radio_married=(RadioButton)findViewById(R.id.radio_married);
		radio_unmarried = (RadioButton) findViewById(R.id.radio_unmarried);
		radioGroup = (RadioGroup) findViewById(R.id.radio_marrige_group);
		if (marrige != null && marrige.equals("未婚")) {
			radio_unmarried.setChecked(true);
		}else if (marrige != null && marrige.equals("已婚")) {
			radio_married.setChecked(true);
		}else {
			// When the stored value matches neither string, the field defaults to the unmarried
			// value with no button checked, so saving without a choice sends that default.
			marrige="未婚";
		}
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The checked button's label text is exactly what gets saved.
				RadioButton rb = (RadioButton) findViewById(checkedId);
				marrige = rb.getText().toString();
			}
		});

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getResources().getString(
				R.string.loading));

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
		titleView.setText(R.string.marrige);
		titleView.setVisibility(View.VISIBLE);

		TextView saveTv = (TextView) findViewById(R.id.tv_right);
		saveTv.setVisibility(View.VISIBLE);
		saveTv.setText(R.string.save);
		saveTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mProgressDialog.show();
				FreshRequest freshRequest = new FreshRequest("user_edit",
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								mProgressDialog.hide();
								BaseModel baseModel = new Gson().fromJson(
										response.toString(), BaseModel.class);
								// Only a valid reply closes the screen with RESULT_OK; a rejected
								// save shows the server's info and keeps the screen open.
								if (baseModel.isValid()) {
									Intent intent = new Intent();
									intent.putExtra("content", marrige);
									setResult(RESULT_OK, intent);
									finish();
								} else {
									Toast.makeText(MarrigeActivity.this,
											baseModel.info, Toast.LENGTH_LONG)
											.show();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								mProgressDialog.hide();
							}
						});
				// SetProfileData gets the edited value first, then SetRequstParam receives the
				// same profileData object along with the request.
				ProfileIndex.SetProfileData(index, MarrigeActivity.this.marrige, profileData);
				ProfileIndex.SetRequstParam(index, freshRequest, profileData);
			}
		});

	}
	/**---------------------------MobClick------------------------------------*/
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
