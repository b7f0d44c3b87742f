/*
 * Shows the image URLs passed in the launching intent as a swipeable pager with a "current/total"
 * counter, and lets the user save the current image to local storage on a background thread. When
 * the intent marks the viewer as the owner, it can also delete the current album photo through a
 * server request, or add one by camera (then a square crop) or by the photo picker and upload it.
 * mUrlList and mIDList are parallel lists indexed by pager position, and the adapter reads
 * mUrlList directly, so a deletion removes the same index from both and then refreshes the pager.
 * The camera path runs in order: createImageFile sets mMakePhotoUri and mCropUri, the camera
 * writes to the first, the crop writes to the second, and the cropped file is uploaded; both URIs
 * are saved across recreation.
 */
package com.brarovia.love99.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.brarovia.love99.FreshApplication;
import com.brarovia.love99.R;
import com.brarovia.love99.Utils.DirectoriesUtils;
import com.brarovia.love99.Utils.FreshRequest;
import com.brarovia.love99.Utils.Helper;
import com.brarovia.love99.views.HackyViewPager;
import com.brarovia.love99.views.PhotoPopupWindow;
import com.easemob.chatuidemo.ui.BaseActivity;
import com.easemob.easeui.widget.photoview.EasePhotoView;
import com.soundcloud.android.crop.Crop;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PhotoBrowseActivity extends BaseActivity {
    private HackyViewPager mViewPager;
    private SamplePagerAdapter adapter;
    private TextView posTextView;
    private RelativeLayout re_back;
    private RelativeLayout main_view;
    private ImageView more;
    /**
     * Shown only when "self" is true and photo ids were passed.
     */
    private ImageView delete;//删除
    /**
     * Shown only when "self" is true; opens the camera/picker popup.
     */
    private ImageView upload;//上传图片
    private int pos;
    private String[] urls;
    private String[] ids;
    /**
     * Page i shows mUrlList.get(i) and, when ids are present, deletes mIDList.get(i), so both
     * lists must stay the same length and order.
     */
    private List<String> mUrlList = new ArrayList<>();
    private List<String> mIDList = new ArrayList<>();
    private ProgressDialog mProgressDialog;
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 6;
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE2 = 7;
    /**
     * Built on the main thread with the activity, so runnables posted to it from the download
     * thread run on the UI thread.
     */
    private Handler mHandler=new Handler();
    /**
     * Set together with mMakePhotoUri by createImageFile; the crop writes here and this path is
     * uploaded.
     */
    private Uri mCropUri;
    /**
     * Output target handed to the camera app and later used as the crop source.
     */
    private Uri mMakePhotoUri;
    private final int REQUEST_CODE_CAPTURE_CAMERA = 1002;
    private final int REQUEST_CODE_CAPTURE_GALLERY = 1003;
    PhotoPopupWindow mPopupWindow;
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_browse_photo);
        posTextView = (TextView) findViewById(R.id.tv_pos);
        mViewPager = (HackyViewPager) findViewById(R.id.photo_view_pager);
        upload = (ImageView) findViewById(R.id.upload);
        more = (ImageView) findViewById(R.id.iv_more);
        delete = (ImageView) findViewById(R.id.delete);
        main_view = (RelativeLayout) findViewById(R.id.main_view);
        re_back = (RelativeLayout) findViewById(R.id.re_back);
        re_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotoBrowseActivity.this.finish();
            }
        });

        // The caller must pass "urls"; the loop below dereferences it with no null check.
        urls = getIntent().getStringArrayExtra("urls");
        // Defaults to false, so a caller that omits the flag gets a read-only viewer.
        boolean self = getIntent().getBooleanExtra("self", false);
        if(!self){
           upload.setVisibility(View.GONE);
           delete.setVisibility(View.GONE);
        }
        for (String url : urls)
            mUrlList.add(url);
        ids = getIntent().getStringArrayExtra("ids");
        if(ids!=null) {
            for (String id : ids)
                mIDList.add(id);
        } else {
            // A post's photos come without ids: they are no album photos, so there is none to delete.
            delete.setVisibility(View.GONE);
        }
        adapter =  new SamplePagerAdapter();
        mViewPager.setAdapter(adapter);
        // Defaults to 0; the counter is 1-based, so position 2 of 5 URLs shows "3/5".
        pos = getIntent().getIntExtra("position", 0);
        mViewPager.setCurrentItem(pos);
        // Uses the array length here; later updates use mUrlList.size() because deletions shrink
        // the list.
        posTextView.setText((pos + 1) + "/" + urls.length);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PopupMenu popupMenu = new PopupMenu(PhotoBrowseActivity.this, more);
                popupMenu.getMenuInflater().inflate(R.menu.more_menu, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.download) {
                            // Reads the page shown when the menu item is tapped, not when the menu
                            // opened.
                            final String url = mUrlList.get(mViewPager.getCurrentItem());
                            int start = url.lastIndexOf("/");
                            // Takes the text after the last slash, e.g. ".../img/a.jpg" gives
                            // "a.jpg"; with no slash lastIndexOf returns -1, so the whole URL
                            // becomes the name.
                            String fileName = url.substring(start + 1);
                            final String filePath = DirectoriesUtils.ROOT + fileName;
                            // The download blocks, so it runs off the main thread;
                            // Helper.downloadFile reports success as a boolean.
                            Thread t=new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    final boolean saved = Helper.downloadFile(url, filePath);
                                    // Asks the media scanner to index the file so it appears in
                                    // gallery apps; this broadcast is sent whether or not the
                                    // download succeeded.
                                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://" + filePath)));
                                    // A Toast must be shown from the UI thread, so the result is
                                    // posted back through mHandler.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(PhotoBrowseActivity.this,saved ? R.string.download_success : R.string.check_net,Toast.LENGTH_SHORT).show();

                                        }
                                    });
                                }
                            });
                            t.start();

                        } else if (item.getItemId() == R.id.cancle) {
                            popupMenu.dismiss();
                        }
                        // Returning true marks every item click, download or cancel, as handled.
                        return true;
                    }
                });
                popupMenu.show();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    final AlertDialog dialog = new AlertDialog.Builder(PhotoBrowseActivity.this).
                            setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Looks up the id by the current page index, relying on
                                    // mIDList matching mUrlList; the button is visible only when
                                    // ids were passed.
                                    String id=mIDList.get(mViewPager.getCurrentItem());
                                    // The index is captured at confirmation, so deletePhoto
                                    // removes that entry even if the user swipes before the
                                    // response arrives.
                                    deletePhoto(id,mViewPager.getCurrentItem());
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setMessage("确认删除此图片吗?").create();
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on every tap, each with its own click listener.
                initPopupWindow();
                mPopupWindow.showAtLocation((View) findViewById(R.id.main_view),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the counter in step with swipes, reading the live list size.
                posTextView.setText((position + 1) + "/" + mUrlList.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Shared by uploadPhoto, which shows it per upload and hides it on either response.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.loading));
        // The camera and crop targets are kept across a recreation while the camera app is open.
        if (savedInstance != null) {
            mMakePhotoUri = savedInstance.getParcelable("make_photo_uri");
            mCropUri = savedInstance.getParcelable("crop_uri");
        }
    }
    /**
     * Builds the bottom popup with its take-photo and pick-photo buttons; the popup is dismissed
     * before either choice is handled.
     */
    private void initPopupWindow() {
        mPopupWindow = new PhotoPopupWindow(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                switch (v.getId()) {
                    case R.id.btn_take_photo:
                        // The camera path needs CAMERA and storage write permission because the
                        // photo is written to a file on external storage; if either is missing
                        // both are requested and this branch does not launch the camera.
                        if (ContextCompat.checkSelfPermission(PhotoBrowseActivity.this,
                                Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED
                                || ContextCompat.checkSelfPermission(PhotoBrowseActivity.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(PhotoBrowseActivity.this,
                                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST_CALL_PHONE2);
                        } else {
                            String state = Environment.getExternalStorageState();
                            // Without mounted external storage there is nowhere to write the
                            // photo, so only a tip is shown.
                            if (state.equals(Environment.MEDIA_MOUNTED)) {
                                // Called for its side effect of setting mMakePhotoUri and
                                // mCropUri; the returned File is not used.
                                createImageFile();
                                Intent intent = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                // With EXTRA_OUTPUT the camera writes the full-size image to this
                                // URI, and onActivityResult reads it from there rather than from
                                // the result Intent.
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, mMakePhotoUri);
                                startActivityForResult(intent, REQUEST_CODE_CAPTURE_CAMERA);
                            } else {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.sd_tip), Toast.LENGTH_LONG).show();
                            }
                        }
                        break;
                    case R.id.btn_pick_photo:
                        if (ContextCompat.checkSelfPermission(PhotoBrowseActivity.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(PhotoBrowseActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST_CALL_PHONE2);
                        } else {
                            Intent intent=new Intent(PhotoBrowseActivity.this,ChoosePhotoActivity.class);
                            // Limits the picker to one image; onActivityResult uploads only the
                            // first returned path.
                            intent.putExtra("max_number",1);
                            startActivityForResult(intent, REQUEST_CODE_CAPTURE_GALLERY);
                        }
                        break;
                }
            }
        });
    }
    /**
     * Reads mUrlList on each call, so removing an entry and calling notifyDataSetChanged changes
     * the page count and content.
     */
    public class SamplePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
          return mUrlList.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Each page is a fresh zoomable photo view added at full size to the pager.
            EasePhotoView photoView = new EasePhotoView(PhotoBrowseActivity.this);
            container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT,
                    ViewPager.LayoutParams.MATCH_PARENT);
            // Loads with the application context, scales the image to fit inside the view, and
            // shows the placeholder until the image arrives.
            Glide.with(getApplicationContext())
                    .load(mUrlList.get(position)).fitCenter()
                    .placeholder(R.drawable.placeholder)
                    .into(photoView);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view returned by instantiateItem, so it can be removed directly.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * 必须重写这个函数, 否则notifydatasetchanged会失效
         */
        @Override
        public int getItemPosition(Object object) {

            // POSITION_NONE makes the pager drop and recreate every page on a data change, which
            // is how pages after a deleted index pick up their shifted URLs.
            return POSITION_NONE;
        }

    }
    /**
     * Sends "user_album_delete" with the session token and photo id; the response callback edits
     * the lists, so nothing changes locally until the server replies.
     */
    private void deletePhoto(String id, final int pos){
        FreshRequest request=new FreshRequest("user_album_delete", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A "result" of 100 is treated as success; any other value shows the server's
                // "info" text.
                if(response.optInt("result")==100){
                    Toast.makeText(PhotoBrowseActivity.this,R.string.delete_success,Toast.LENGTH_SHORT).show();
                    // Removing the same index from both lists keeps them aligned; for example
                    // deleting index 1 of three leaves two, and the old index 2 becomes index 1.
                    mIDList.remove(pos);
                    mUrlList.remove(pos);
                    adapter.notifyDataSetChanged();
                    // Deleting the last photo leaves nothing to show, so the screen closes.
                    if(mUrlList.size()==0){
                        finish();
                    }else {
                        // Read after notifyDataSetChanged so the counter reflects the page the
                        // pager settled on.
                        posTextView.setText((mViewPager.getCurrentItem() + 1) + "/" + mUrlList.size());
                    }
                }else{
                    Toast.makeText(PhotoBrowseActivity.this,response.optString("info"),Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        request.putParam("token", FreshApplication.getsInstance().getToken());
        request.putParam("id", id);
        FreshApplication.getsInstance().getRequestQueue().add(request);
    }
    /**
     * Names both files after the current time in milliseconds t, as t.jpg for the camera output
     * and t_crop.jpg for the crop output, so each capture gets a new pair.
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

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps both targets so a result delivered to a recreated instance still knows where the
        // photo and crop were written.
        outState.putParcelable("make_photo_uri", mMakePhotoUri);
        outState.putParcelable("crop_uri", mCropUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Cancelled or failed results from the camera, picker or crop are ignored.
        if(resultCode==RESULT_OK) {
            if (requestCode == REQUEST_CODE_CAPTURE_CAMERA) {
                // Starts a square crop from the captured photo into mCropUri; its result comes
                // back here with Crop.REQUEST_CROP.
                Crop.of(mMakePhotoUri, mCropUri).asSquare().start(PhotoBrowseActivity.this);
            } else if (requestCode == REQUEST_CODE_CAPTURE_GALLERY) {
                if (resultCode == RESULT_OK) {
                    ArrayList<String> pathList = data
                            .getStringArrayListExtra("photo_path");
                    // An empty selection uploads nothing.
                    if (pathList.size() > 0){
                        uploadPhoto(pathList.get(0));
                    }
                }
            } else if (requestCode == Crop.REQUEST_CROP) {
                if (resultCode == RESULT_OK) {
                    // Uploads the cropped file, not the original capture.
                    uploadPhoto(mCropUri.getPath());
                }
            }
        }
    }
    /**
     * Posts the file as a multipart "photo" field with the token to "user_album"; on success only
     * a toast is shown, and the pager's lists are left as they are.
     */
    private void uploadPhoto(String path){
        mProgressDialog.show();
        FreshRequest request=new FreshRequest("user_album", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // hide keeps the dialog instance so later uploads can show it again.
                mProgressDialog.hide();
                if(response.optInt("result")==100)
                    Toast.makeText(PhotoBrowseActivity.this,getResources().getString(R.string.upload_success),Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(PhotoBrowseActivity.this,"网络有点问题",Toast.LENGTH_SHORT).show();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(PhotoBrowseActivity.this,"网络有点问题",Toast.LENGTH_SHORT).show();
                mProgressDialog.hide();
            }
        });
        request.putParam("token", FreshApplication.getsInstance().getToken());
        request.putFileParam("photo",path);
        FreshApplication.getsInstance().getRequestQueue().add(request);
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
