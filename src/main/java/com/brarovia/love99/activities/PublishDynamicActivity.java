/*
 * Composes a post of text plus up to nine pictures and publishes it as a single multipart request.
 * Pictures come from the photo picker or from the camera followed by a square crop, and each
 * chosen path is added to the SelectPictureView, which holds the list that is sent. The camera
 * path needs createImageFile to set mMakePhotoUri and mCropUri before launch; both are saved
 * across recreation so the crop and the resulting add still find their files. On a valid response
 * the main screen's feed is refreshed and this screen closes.
 */
package com.brarovia.love99.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brarovia.love99.FreshApplication;
import com.brarovia.love99.R;
import com.brarovia.love99.Utils.FreshRequest;
import com.brarovia.love99.models.BaseModel;
import com.brarovia.love99.views.PhotoPopupWindow;
import com.brarovia.love99.views.SelectPictureView;
import com.google.gson.Gson;
import com.soundcloud.android.crop.Crop;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class PublishDynamicActivity extends Activity{
    private static final int RESULT_PUBLISH_DYNAMIC = 500;
    private EditText mContentEt;
    private Uri mCropUri;
    private Uri mMakePhotoUri;
    private ProgressDialog mProgressDialog;
    private final int REQUEST_CODE_CAPTURE_CAMERA = 1002;
    private final int REQUEST_CODE_CAPTURE_GALLERY = 1003;
    PhotoPopupWindow mPopupWindow;
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 6;
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE2 = 7;
    SelectPictureView mSelectView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_dynamic);
        initViews();
        // The camera and crop targets outlive this instance when the system recreates it while
        // the camera app is open.
        if (savedInstanceState != null) {
            mMakePhotoUri = savedInstanceState.getParcelable("make_photo_uri");
            mCropUri = savedInstanceState.getParcelable("crop_uri");
        }
    }
    /**
     * Names both files after the current time in milliseconds t, as t.jpg for the camera output
     * and t_crop.jpg for the crop output, and stores their URIs for the capture and crop steps.
     */
    private File createImageFile() {
        // Create an image file name
        long timeStamp = System.currentTimeMillis();

        File storageDir = new File("/sdcard/fresh/");
        if (!storageDir.exists()) {
            // Creates the folder on first use so the camera and crop can write into it.
            storageDir.mkdirs();
        }
        File originImage = new File("/sdcard/fresh/" + timeStamp + ".jpg");
        File cropImage = new File("/sdcard/fresh/" + timeStamp + "_crop.jpg");
        mCropUri = Uri.fromFile(cropImage);
        mMakePhotoUri = Uri.fromFile(originImage);

        return originImage;
    }
    /**
     * Wires the picture picker, the cancel and publish title-bar buttons and the text field;
     * mContentEt is assigned last, which works because the listeners read it only when clicked.
     */
    void initViews(){
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.loading));
        mSelectView=(SelectPictureView)findViewById(R.id.select_view);
        mSelectView.setSelectListener(new SelectPictureView.SelectPictureListener() {
            @Override
            public void onClickAddImage() {
                initPopupWindow();
                // Hides the keyboard so it does not cover the popup shown at the bottom.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mContentEt.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                mPopupWindow.showAtLocation((View) findViewById(R.id.main_view),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        TextView backTextView = (TextView) findViewById(R.id.tv_left);
        backTextView.setText(R.string.cancel);
        backTextView.setVisibility(View.VISIBLE);
        backTextView.setTextColor(getResources().getColor(R.color.white));
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_tile = (TextView) findViewById(R.id.tv_title);
        TextView publishTv=(TextView)findViewById(R.id.tv_right);
        tv_tile.setText("发动态");
        tv_tile.setTextColor(getResources().getColor(R.color.white));
        publishTv.setText(R.string.publish);
        publishTv.setVisibility(View.VISIBLE);
        publishTv.setTextColor(getResources().getColor(R.color.white));
        publishTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressDialog.show();
                // A new request is built on every tap, so tapping again while one is pending sends
                // a second post.
                FreshRequest request=new FreshRequest("square_personal_add_1_4", new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The whole response is mapped onto BaseModel with Gson, and its isValid
                        // result decides success or failure.
                        BaseModel baseModel=new Gson().fromJson(response.toString(),BaseModel.class);
                        mProgressDialog.hide();
                    if(baseModel.isValid()){
                        Toast.makeText(PublishDynamicActivity.this,getResources().getString(R.string.publish_success),Toast.LENGTH_SHORT).show();
                        // Refreshes the feed through the main activity's static instance before
                        // closing, so the new post can appear there.
                        MainActivity.getInstance().refresh_dynamic();
                        finish();
                    }else{
                        Toast.makeText(PublishDynamicActivity.this,baseModel.info,Toast.LENGTH_SHORT).show();
                    }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error only hides the dialog; no message is shown and the
                        // screen stays open for another try.
                        mProgressDialog.hide();
                    }
                });
                request.putParam("token", FreshApplication.getsInstance().getToken());
                request.putParam("content",mContentEt.getText().toString());
                // Files are sent as photo0, photo1 and so on in selection order, e.g. three
                // pictures give photo0 to photo2; with none selected only the text goes out.
                for(int i=0;i<mSelectView.getPathList().size();i++) {
                    request.putFileParam("photo" + String.valueOf(i), mSelectView.getPathList().get(i));
                }
                FreshApplication.getsInstance().getRequestQueue().add(request);
            }
        });
        mContentEt=(EditText)findViewById(R.id.publish_et);
    }
    private void initPopupWindow() {
        mPopupWindow = new PhotoPopupWindow(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                switch (v.getId()) {
                    case R.id.btn_take_photo:
                        // Both camera and storage permission are needed because the photo is
                        // written to external storage; if either is missing both are requested and
                        // this branch does not launch the camera.
                        if (ContextCompat.checkSelfPermission(PublishDynamicActivity.this,
                                Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED
                                || ContextCompat.checkSelfPermission(PublishDynamicActivity.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(PublishDynamicActivity.this,
                                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST_CALL_PHONE2);
                        } else {
                            String state = Environment.getExternalStorageState();
                            if (state.equals(Environment.MEDIA_MOUNTED)) {
                                // Called for its side effect of setting the two URIs; the returned
                                // File is not used.
                                createImageFile();
                                Intent intent = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, mMakePhotoUri);
                                startActivityForResult(intent, REQUEST_CODE_CAPTURE_CAMERA);
                            } else {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.sd_tip), Toast.LENGTH_LONG).show();
                            }
                        }
                        break;
                    case R.id.btn_pick_photo:
                        if (ContextCompat.checkSelfPermission(PublishDynamicActivity.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(PublishDynamicActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST_CALL_PHONE2);
                        } else {
                            Intent intent=new Intent(PublishDynamicActivity.this,ChoosePhotoActivity.class);
                            // Caps the picker at the room left of nine, e.g. four already selected
                            // allows up to five more.
                            intent.putExtra("max_number",9-mSelectView.getPathList().size());
                            startActivityForResult(intent, REQUEST_CODE_CAPTURE_GALLERY);
                        }
                        break;
                }
            }
        });
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("make_photo_uri", mMakePhotoUri);
        outState.putParcelable("crop_uri", mCropUri);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
            // Each branch checks RESULT_OK itself, so a cancelled camera, picker or crop adds
            // nothing.
            if (requestCode == REQUEST_CODE_CAPTURE_CAMERA) {
                if (resultCode == RESULT_OK) {
                    // Crops the captured photo into a square at mCropUri; its result returns here
                    // with Crop.REQUEST_CROP.
                    Crop.of(mMakePhotoUri, mCropUri).asSquare().start(PublishDynamicActivity.this);
                }
            } else if (requestCode == REQUEST_CODE_CAPTURE_GALLERY) {
                if (resultCode == RESULT_OK) {
                    ArrayList<String> pathList = data
                            .getStringArrayListExtra("photo_path");
                    // Every path returned by the picker is appended in the order given.
                    for (String path:pathList) {
                        mSelectView.addImage(path);
                    }
                }
            } else if (requestCode == Crop.REQUEST_CROP) {
                if (resultCode == RESULT_OK) {
                    // Adds the cropped file, not the original capture, to the selection.
                    mSelectView.addImage(mCropUri.getPath());
                }
            }

    }

    /**
     * Pairs with onPause so the analytics library can measure time on this screen.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
