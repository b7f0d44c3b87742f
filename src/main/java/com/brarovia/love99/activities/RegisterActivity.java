/*
 * Collects the nickname, gender, birthday and avatar for a newly registered account, using the
 * userId and userToken passed in the starting intent. The avatar goes from a popup, through the
 * camera or a gallery picker, to a square crop, and is uploaded as "user_avatar" as soon as the
 * crop returns. The birthday comes back from BirthdayActivity. The register button sends
 * "user_edit" only once the birthday, the nickname checks, isCompleteInfo and a successful avatar
 * upload all pass. On a valid reply it updates the application's login model, starts getUserInfo
 * and a chat login, then finishes. The back key and the close button are blocked until
 * isCompleteInfo passes.
 */
package com.brarovia.love99.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brarovia.love99.FreshApplication;
import com.brarovia.love99.R;
import com.brarovia.love99.Utils.FreshRequest;
import com.brarovia.love99.Utils.Helper;
import com.brarovia.love99.Utils.LogUtils;
import com.brarovia.love99.Utils.SharePrefUtils;
import com.brarovia.love99.Utils.TimeUtils;
import com.brarovia.love99.common.ProfileIndex;
import com.brarovia.love99.models.BaseModel;
import com.brarovia.love99.models.UserInfo;
import com.brarovia.love99.views.PhotoPopupWindow;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.soundcloud.android.crop.Crop;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegisterActivity extends Activity {

	/**
	 * Sent as "token" with both the avatar upload and user_edit, and handed to setLoginModel after
	 * a successful edit.
	 */
	private String userToken;
	private String userId;

	private SimpleDraweeView mAvatarButton;
	private Button mRegisterButton;
	PhotoPopupWindow mPopupWindow;
	private EditText mNameEditText;
	private Button mGenderButton;
	private TextView mTextBirth;
	/**
	 * Birthday string as returned by BirthdayActivity. While empty it blocks registration, and it
	 * is parsed as yyyy-MM-dd to compute the age.
	 */
	private String mBirth;
	private String city;
	private ProgressDialog mProgressDialog;
	/**
	 * Either "M" or "F". The gender button flips it, and its value is sent as "gender".
	 */
	private String mGender;
	public static final int REQUEST_CODE_BIRTHDAY = 16;
	private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE2 = 7;
	private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 6;
	/**
	 * Request codes that route the camera and gallery results in onActivityResult.
	 */
	private final int REQUEST_CODE_CAPTURE_CAMERA = 1002;
	private final int REQUEST_CODE_CAPTURE_GALLERY = 1003;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// The activity must be started with extras; with none, getExtras() returns null and this
		// line throws.
		userId = getIntent().getExtras().getString("userId");
		userToken = getIntent().getExtras().getString("userToken");
		initViews();
		mGender = "M";
		// The camera and crop targets are kept across a recreation while the camera app is open.
		if (savedInstanceState != null) {
			mMakePhotoUri = savedInstanceState.getParcelable("make_photo_uri");
			mCropUri = savedInstanceState.getParcelable("crop_uri");
		}
	}

	private Uri mCropUri;
	private Uri mMakePhotoUri;

	/**
	 * Builds two paths in /sdcard/fresh from one millisecond timestamp, t.jpg for the shot and
	 * t_crop.jpg for the crop, so each capture gets a fresh pair. It stores both as URIs in the
	 * fields that the camera intent and Crop read.
	 */
	private File createImageFile() {
		File file;
		long timeStamp = System.currentTimeMillis();
		File dir = new File("/sdcard/fresh/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		file = new File("/sdcard/fresh/" + timeStamp + ".jpg");
		File cropFile = new File("/sdcard/fresh/" + timeStamp + "_crop.jpg");
		mCropUri = Uri.fromFile(cropFile);
		mMakePhotoUri = Uri.fromFile(file);
		return file;

	}

	private void initViews() {

		mAvatarButton = (SimpleDraweeView) findViewById(R.id.avatar_iv);
		mAvatarButton.setDrawingCacheEnabled(true);
		mNameEditText = (EditText) findViewById(R.id.name_et);
		mGenderButton = (Button) findViewById(R.id.gender_btn);
		mTextBirth = (TextView) findViewById(R.id.birth_text);
		mRegisterButton = (Button) findViewById(R.id.regeist_btn);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getResources().getString(R.string.loading));

		InputFilter[] filters = new InputFilter[1];
		// Limits the name to 16 units, where a Chinese character counts as two: for example 8
		// Chinese characters, or 16 Latin ones.
		filters[0] = new NameLengthFilter(16);
		mNameEditText.setFilters(filters);
		mNameEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The whole text is checked, not just the new characters, so pasting anything that
				// contains a space clears the entire field.
				if (mNameEditText.getText().toString().contains(" ")) {
					Toast.makeText(RegisterActivity.this, "昵称中不可以有空格哦",
							Toast.LENGTH_SHORT).show();
					mNameEditText.setText("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mGenderButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The background drawable shows the current gender. A value other than "M" or "F"
				// would make clicks do nothing.
				if ("M".equals(mGender)) {
					mGenderButton
							.setBackgroundResource(R.drawable.gender_femail);
					mGender = "F";
				} else if ("F".equals(mGender)) {
					mGenderButton.setBackgroundResource(R.drawable.gender_male);
					mGender = "M";
				}
			}
		});
		mTextBirth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(RegisterActivity.this,
						BirthdayActivity.class);
				// The index is passed as a string. The birthday result comes back under the
				// request code REQUEST_CODE_BIRTHDAY.
				it.putExtra("index", Integer.toString(ProfileIndex.registered));
				startActivityForResult(it, REQUEST_CODE_BIRTHDAY);
			}
		});
		findViewById(R.id.close_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// isCompleteInfo shows its own toast when it fails, so the screen stays
						// open with a hint.
						if (isCompleteInfo()) {
							finish();
						}
					}
				});
		mRegisterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming drops leading and trailing spaces. The \s check below still catches
				// inner tabs or newlines, which the space-only watcher misses.
				final String name = mNameEditText.getText().toString().trim();

				if (Helper.isEmpty(mBirth)) {
					Toast.makeText(getApplicationContext(), "请选择出生日期",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (Pattern.compile("\\s").matcher(name).find()) {
					Toast.makeText(getApplicationContext(), "昵称中不能有空格呦",
							Toast.LENGTH_SHORT).show();
					return;

				}

				if (isCompleteInfo()) {

					// Only the user_avatar response sets this flag. A picture that was picked but
					// rejected or still uploading stops registration here.
					if (!isUpdateAvatarSuccess) {
						Toast.makeText(getApplicationContext(), "请上传真人头像",
								Toast.LENGTH_SHORT).show();
						return;
					}
					FreshRequest request = new FreshRequest("user_edit",
							new Response.Listener<JSONObject>() {

								@Override
								public void onResponse(JSONObject response) {
									// The dialog is hidden rather than dismissed so it can be
									// shown again; onDestroy dismisses it.
									mProgressDialog.hide();
									Gson gson = new Gson();
									BaseModel model = gson.fromJson(
											response.toString(),
											BaseModel.class);
									if (model.isValid()) {
										RegisterActivity.this
												.setResult(Activity.RESULT_OK);

										// This needs the application to already hold a login
										// model, since .data.user is dereferenced directly. The
										// nickname is written before setLoginModel(userToken,
										// userId) runs.
										FreshApplication.getsInstance()
												.getLoginModel().data.user.nickname = name;
										FreshApplication.getsInstance()
												.setLoginModel(userToken,
														userId);
										// getUserInfo is asynchronous. The activity finishes below
										// before its reply arrives, and the reply is saved through
										// the application context.
										getUserInfo();
										MobclickAgent.onEvent(
												RegisterActivity.this,
												"register");
										// The application's id is used as both the chat user name
										// and the password.
										EMChatManager.getInstance().login(
												FreshApplication.getsInstance()
														.getId(),
												FreshApplication.getsInstance()
														.getId(),
												new EMCallBack() {// 回调

													@Override
													public void onSuccess() {
														LogUtils.d("baidu",
																"login success");
														// Loading groups and conversations is posted to the
														// UI thread.
														runOnUiThread(new Runnable() {
															public void run() {
																EMGroupManager
																		.getInstance()
																		.loadAllGroups();
																EMChatManager
																		.getInstance()
																		.loadAllConversations();
															}
														});
													}

													@Override
													public void onProgress(
															int progress,
															String status) {

													}

													@Override
													public void onError(
															int code,
															String message) {
														LogUtils.d("baidu",
																"login error:"
																		+ message
																		+ " uid:"
																		+ FreshApplication
																				.getsInstance()
																				.getId());
													}
												});

										// This finishes right after starting the chat login,
										// without waiting for its callback.
										finish();
									} else {
										Toast.makeText(RegisterActivity.this,
												model.info, Toast.LENGTH_SHORT)
												.show();
									}
								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									mProgressDialog.hide();
									Toast.makeText(RegisterActivity.this,
											"网络连接失败", Toast.LENGTH_SHORT).show();
								}
							});
					try {
						// Parsing comes first: if it throws, only the stack trace is printed, no
						// parameters are set, the dialog is not shown and nothing is queued.
						Date date = new SimpleDateFormat("yyyy-MM-dd")
								.parse(mBirth);
						request.putParam("token", userToken);
						request.putParam("gender", mGender);
						request.putParam("name", name);
						request.putParam("client_id", FreshApplication
								.getsInstance().getClientId());
						request.putParam("birth", mBirth);
						// Sent as "model;release", for example "Pixel;9".
						request.putParam("machine", Build.MODEL + ";"
								+ Build.VERSION.RELEASE);
						// The age comes from TimeUtils.getAge on the parsed birthday, so it
						// matches the "birth" value sent alongside it.
						request.putParam("age",
								Integer.toString(TimeUtils.getAge(date)));
						mProgressDialog.show();
						FreshApplication.getsInstance().getRequestQueue().add(request);
					} catch (ParseException e) {
						e.printStackTrace();
					}

				}
			}
		});

		mAvatarButton.setClickable(true);
		mAvatarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is rebuilt on each tap. The keyboard is hidden before the popup is
				// anchored to the bottom centre of main_view.
				RegisterActivity.this.initPopupWindow();
				InputMethodManager imm = (InputMethodManager) RegisterActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(RegisterActivity.this
						.mNameEditText.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				mPopupWindow
						.showAtLocation((View) findViewById(R.id.main_view),
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}

	private void getUserInfo() {
		// Fetches the user record with the application's id and token. Result code 100 means
		// success; the nickname, avatar and gender are then copied into the login model, and the
		// whole model is saved as JSON. Errors are ignored.
		FreshRequest request = new FreshRequest("xianrou",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (response.optInt("result") == 100) {
							JSONObject data = response.optJSONObject("data");
							Gson gson = new Gson();
							UserInfo userInfo = gson.fromJson(data.toString(),
									UserInfo.class);
							FreshApplication.getsInstance().getLoginModel().data.user.nickname = userInfo.nickname;
							FreshApplication.getsInstance().getLoginModel().data.user.avatar = userInfo.avatar;
							FreshApplication.getsInstance().getLoginModel().data.user.gender = userInfo.gender;
							String json = gson.toJson(FreshApplication
									.getsInstance().getLoginModel());
							SharePrefUtils.saveLoginInfo(
									getApplicationContext(), json);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		request.putParam("id", FreshApplication.getsInstance().getId());
		request.putParam("token", FreshApplication.getsInstance().getToken());
		FreshApplication.getsInstance().getRequestQueue().add(request);
	}

	private void initPopupWindow() {
		mPopupWindow = new PhotoPopupWindow(this, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is dismissed before either action so it does not stay over the camera
				// or picker.
				mPopupWindow.dismiss();
				switch (v.getId()) {
				case R.id.btn_pick_photo:
					// When storage permission is missing, only the request is made and the picker
					// is not opened on this tap.
					if (ContextCompat.checkSelfPermission(RegisterActivity.this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat
								.requestPermissions(
										RegisterActivity.this,
										new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
										MY_PERMISSIONS_REQUEST_CALL_PHONE2);
					} else {
						Intent intent = new Intent(RegisterActivity.this,
								ChoosePhotoActivity.class);
						intent.putExtra("max_number", 1);
						// The picker is limited to one photo and returns its path in the
						// "photo_path" list.
						startActivityForResult(intent, REQUEST_CODE_CAPTURE_GALLERY);// 相册选择图片
					}
					break;
				case R.id.btn_take_photo: {
					// The shot and its crop are written to shared storage, so both are needed.
					if (ContextCompat.checkSelfPermission(RegisterActivity.this,
							Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
							|| ContextCompat.checkSelfPermission(RegisterActivity.this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(RegisterActivity.this,
								new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE },
								MY_PERMISSIONS_REQUEST_CALL_PHONE2);

					} else {
						// 启动相机
						if (!Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							Toast.makeText(
									RegisterActivity.this.getApplicationContext(),
									getResources().getString(R.string.sd_tip),
									Toast.LENGTH_LONG).show();
							return;
						}
						// This must run before the intent is built, because EXTRA_OUTPUT reads the
						// mMakePhotoUri it sets.
						createImageFile();
						Intent captureintent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						captureintent.putExtra(MediaStore.EXTRA_OUTPUT,
								mMakePhotoUri);
						startActivityForResult(captureintent,
								REQUEST_CODE_CAPTURE_CAMERA);
					}
				}

					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * InputFilter that rejects any edit that would push the weighted name length above MAX_EN.
	 */
	private class NameLengthFilter implements InputFilter {
		/**
		 * Matches one character in the CJK Unified Ideographs range U+4E00 to U+9FA5.
		 */
		String regEx = "[\\u4e00-\\u9fa5]";
		int MAX_EN;

		public NameLengthFilter(int mAX_EN) {
			super();
			MAX_EN = mAX_EN;
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// What stays of dest (without the span dstart..dend being replaced) and the new part of
			// source are counted. dest "ab张" (4) plus source "李四" (4) gives 8, which is accepted.
			String kept = dest.subSequence(0, dstart).toString()
					+ dest.subSequence(dend, dest.length());
			String added = source.subSequence(start, end).toString();
			int destCount = kept.length() + getChineseCount(kept);
			int sourceCount = added.length() + getChineseCount(added);
			// An overflowing edit is rejected whole rather than truncated. For example, 15 units
			// plus "李" (2) gives 17, so "" is returned and nothing is inserted.
			if (destCount + sourceCount > MAX_EN) {
				Toast.makeText(RegisterActivity.this, "您的昵称太长喽", Toast.LENGTH_SHORT)
						.show();
				return "";
			} else {
				return source;
			}
		}

		/**
		 * The pattern has no groups, so groupCount() is 0 and the inner loop adds one per match.
		 * The result is the number of matching characters: "张三a" gives 2.
		 */
		private int getChineseCount(String str) {
			int count = 0;

			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(str);
			while (m.find()) {
				for (int i = 0; i <= m.groupCount(); i++) {
					count++;
				}
			}
			return count;
		}

	}

	private String CalculateAge(String birthday) {
		String date = "";
		if (birthday != null && !birthday.equals("")) {
			Date curDate = new Date(System.currentTimeMillis());
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			String format = sDateFormat.format(curDate);
			String[] birthArr = birthday.split("-");
			String[] curArr = format.split("-");
			int age = Integer.parseInt(curArr[0])
					- Integer.parseInt(birthArr[0]);
			if (Integer.parseInt(curArr[1]) < Integer.parseInt(birthArr[1])) {
				age = age - 1;
			} else if (Integer.parseInt(curArr[1]) == Integer
					.parseInt(birthArr[1])) {
				if (Integer.parseInt(curArr[2]) < Integer
						.parseInt(birthArr[2])) {
					age = age - 1;
				}
			}
			date = Integer.toString(age) + "岁";
		}
		return date;
	}

	/**
	 * isUpdatePic turns true as soon as a crop finishes; isUpdateAvatarSuccess only after the
	 * server accepts the upload. A network error leaves the latter unchanged.
	 */
	private boolean isUpdateAvatarSuccess = false;
	private boolean isUpdatePic = false;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read back in onCreate.
		outState.putParcelable("make_photo_uri", mMakePhotoUri);
		outState.putParcelable("crop_uri", mCropUri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as a cancelled camera or crop, are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_CAPTURE_CAMERA:
				// The captured file is cropped square into the paired _crop file that
				// createImageFile prepared.
				Crop.of(mMakePhotoUri, mCropUri).asSquare().start(this);
				break;
			case REQUEST_CODE_CAPTURE_GALLERY:
				// This is called only to get a fresh mCropUri for the gallery photo. Only the
				// first returned path is cropped, and an empty list does nothing.
				createImageFile();
				ArrayList<String> list = data
						.getStringArrayListExtra("photo_path");
				if (list.size() > 0) {
					Crop.of(Uri.fromFile(new File(list.get(0))), mCropUri)
							.asSquare().start(RegisterActivity.this);
				}
				break;
			case REQUEST_CODE_BIRTHDAY:
				// An empty result falls back to "1990-2-1", which is then shown and later sent as
				// the birthday.
				mBirth = data.getStringExtra("content");
				if (Helper.isEmpty(mBirth)) {
					mBirth = "1990-2-1";
				}
				mTextBirth.setText(mBirth);
				break;
			// The Crop library's request code, returned after either crop started above.
			case Crop.REQUEST_CROP:

				mAvatarButton.setImageURI(mCropUri);
				// The picture counts as set for isCompleteInfo before the upload reply arrives.
				isUpdatePic = true;

				mProgressDialog.show();
				FreshRequest request = new FreshRequest("user_avatar",
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								mProgressDialog.hide();
								if (response.optInt("result") == 100) {
									Toast.makeText(RegisterActivity.this,
											"头像上传成功", Toast.LENGTH_SHORT).show();
									isUpdateAvatarSuccess = true;
								} else {
									Toast.makeText(RegisterActivity.this,
											"头像上传失败,请上传真人头像", Toast.LENGTH_SHORT)
											.show();
									isUpdateAvatarSuccess = false;
								}

							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								mProgressDialog.hide();
							}
						});
				request.putParam("token", userToken);
				// The cropped file is uploaded from the local path of mCropUri.
				request.putFileParam("avatar", mCropUri.getPath());
				FreshApplication.getsInstance().getRequestQueue().add(request);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onDestroy() {
		// The dialog is dismissed before the window goes away, so it does not leak.
		mProgressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning false here skips super, so the back press does not close the screen;
		// isCompleteInfo has already shown why.
		if (keyCode == KeyEvent.KEYCODE_BACK && !isCompleteInfo()) {
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Checks the untrimmed nickname first, then whether a picture was cropped, and shows a toast
	 * for the first one that fails. It does not check the birthday or the upload result.
	 */
	private boolean isCompleteInfo() {

		String name = mNameEditText.getText().toString();

		if (Helper.isEmpty(name)) {
			Toast.makeText(this, R.string.nickname_hint, Toast.LENGTH_SHORT)
					.show();
		} else if (!isUpdatePic) {
			Toast.makeText(this, "请上传您的照片", Toast.LENGTH_SHORT).show();
		} else {
			return true;
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The Umeng session calls are paired across onResume and onPause so that time on this
		// screen is recorded.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
