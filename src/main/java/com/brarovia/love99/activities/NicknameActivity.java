/*
 * Edits the nickname of a profile passed in as JSON and saves it through a user_edit request
 * handled by ProfileIndex. The current nickname is shown only as the input's hint, so the field
 * starts empty and the user must type a name to save. A non-empty entry updates the profile at the
 * index extra and, on a valid reply, returns the new nickname to the caller under "content".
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

//昵称更改
public class NicknameActivity extends Activity {
	private EditText mNicknameEditText;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nickname);

		initViews();
	}

	@SuppressWarnings("deprecation")
	private void initViews() {
		mNicknameEditText = (EditText)findViewById(R.id.nickname_et);
		// Both extras are required: content is parsed into ProfileData, and index must be decimal
		// text, as Integer.parseInt throws on null or other input.
		final ProfileData profileData = new Gson().fromJson(getIntent().getStringExtra("content"), ProfileData.class);
		final int index = Integer.parseInt(getIntent().getStringExtra("index"));
		// A hint, not text, so an untouched field reads as empty on save.
		mNicknameEditText.setHint(profileData.nickname);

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

		TextView titleView = (TextView)findViewById(R.id.tv_title);
		titleView.setText(R.string.nickname);
		titleView.setVisibility(View.VISIBLE);

		TextView saveTv = (TextView)findViewById(R.id.tv_right);
		saveTv.setVisibility(View.VISIBLE);
		saveTv.setText(R.string.save);
		saveTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String nickname = mNicknameEditText.getText().toString();
				// An empty entry does nothing: no request, dialog or message.
				if (!Helper.isEmpty(nickname)) {
					mProgressDialog.show();
					FreshRequest freshRequest = new FreshRequest("user_edit", new Response
							.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							mProgressDialog.hide();
							BaseModel baseModel = new Gson().fromJson(jsonObject.toString(),
									BaseModel.class);
							// Only a valid reply closes the screen; otherwise the server's info is
							// shown and the user can edit and save again.
							if (baseModel.isValid()) {
								Intent intent = new Intent();
								intent.putExtra("content", nickname);
								setResult(RESULT_OK,intent);
								finish();
							} else {
								Toast.makeText(NicknameActivity.this, baseModel.info, Toast
										.LENGTH_LONG).show();
							}
						}
					}, new Response
							.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							mProgressDialog.hide();
						}
					});
					// The profile gets the new nickname before SetRequstParam receives the same
					// profileData object and the request.
					ProfileIndex.SetProfileData(index, nickname, profileData);
					ProfileIndex.SetRequstParam(index, freshRequest,profileData);
				}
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
