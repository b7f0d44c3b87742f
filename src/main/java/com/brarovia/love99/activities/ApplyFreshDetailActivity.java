/*
 * Runs a three-step application screen. Step 0 shows the user's profile as an editable list under
 * an avatar header. Step 1 shows an album grid that must hold at least six photos before the
 * application can be sent, and step 2 confirms and returns RESULT_OK. onCreate loads the profile
 * through the shared request queue and fills mData (list rows) and mAlbums (photo URLs), which the
 * two inner adapters read directly. Row taps open a per-field editor, and onActivityResult writes
 * the edited value back into both the row and mProfileData, while mChooseAvatar routes camera and
 * picker results to the avatar or the album.
 */
package com.brarovia.love99.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.brarovia.love99.FreshApplication;
import com.brarovia.love99.R;
import com.brarovia.love99.Utils.FreshRequest;
import com.brarovia.love99.Utils.Helper;
import com.brarovia.love99.common.ProfileIndex;
import com.brarovia.love99.models.ProfileData;
import com.brarovia.love99.views.PhotoPopupWindow;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.soundcloud.android.crop.Crop;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplyFreshDetailActivity extends Activity {
    private ProgressDialog mProgressDialog;
    private LinearLayout mLayout0;
    private LinearLayout mLayout1;
    private LinearLayout mLayout2;
    private ProfileData mProfileData;
    private ImageView mTopImageView;

    /**
     * Current step, 0 to 2. It is set only through setStep and read by the apply button to decide
     * what a tap does.
     */
    private int mStep;

    private Button mApplyButton;
    /**
     * Shared by the avatar header and the add-photo button. Its click listener does not know which
     * one opened it, so both set mChooseAvatar before showing it.
     */
    PhotoPopupWindow mPopupWindow;

    private ListView mListView;
    /**
     * Rows for step 0 in the order nickname, gender, city, intro, height, weight, job, school,
     * constellation. A row's index must match mDesActivities and mProfileIndexes, and
     * onActivityResult relies on index 1 being gender and index 8 being constellation.
     */
    private ArrayList<ProfileItem> mData;
    private ProfileAdapter mProfileAdapter;
    /**
     * Row index (list position minus the header) of the editor now open, read back when that
     * editor's result arrives.
     */
    private int mEditIndex;
    private GridView mGridView;
    /**
     * Full photo URLs, both loaded and newly uploaded. Its size is what step 1 checks against six.
     */
    private ArrayList<String> mAlbums;
    private ImageAdapter mAlbumAdapter;

    /**
     * Both are set together by createImageFile. The camera writes to mMakePhotoUri, Crop writes to
     * mCropUri, and the cropped file is what gets uploaded.
     */
    private Uri mMakePhotoUri, mCropUri;

    /**
     * 1 when the avatar header opened the popup, 0 when the add-photo button did. onActivityResult
     * decides by it whether an image goes to the avatar or the album.
     */
    private int mChooseAvatar;
    private SimpleDraweeView mAvatar;
    /**
     * Editor opened for each row, indexed by mEditIndex.
     */
    private Class<?>[] mDesActivities = { NicknameActivity.class, GenderActivity.class, CityActivity.class,
            SignActivity.class, HeightActivity.class, WeightActivity.class, JobActivity.class, SchoolActivity.class,
            ConstellationActivity.class };
    // The ProfileIndex key each editor above parses from its "index" extra.
    private int[] mProfileIndexes = { ProfileIndex.nickname, ProfileIndex.gender, ProfileIndex.city, ProfileIndex.sign,
            ProfileIndex.height, ProfileIndex.weight, ProfileIndex.job, ProfileIndex.school, ProfileIndex.constellation };

    /**
     * These tell results apart in onActivityResult. Crop results arrive under Crop.REQUEST_CROP
     * instead.
     */
    private final int REQUEST_CODE_CAPTURE_CAMERA = 1;
    private final int REQUEST_CODE_CAPTURE_GALLERY = 2;
    private final int PROFILE_REQUEST_CODE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_fresh_detail);

        // Must run first: it creates the dialog, list and grid that the lines below and setStep
        // use.
        initViews();

        mAlbums = new ArrayList<>();
        mAlbumAdapter = new ImageAdapter(this);
        mGridView.setAdapter(mAlbumAdapter);

        mData = new ArrayList<>();
        mProfileAdapter = new ProfileAdapter(this);
        mListView.setAdapter(mProfileAdapter);

        // The list holds only the header until the profile response arrives and adds rows.
        setStep(0);

        // Loads the current profile. Any result other than 100 shows the server's info text, and a
        // network error only hides the dialog, leaving an empty list with nothing to edit.
        FreshRequest request = new FreshRequest("xianrou", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mProgressDialog.hide();
                if (response.optInt("result") == 100) {
                    // The data object is read twice: by Gson into ProfileData, and as JSON for the
                    // album array, where each picurl gets the photo host prefix.
                    mProfileData = new Gson().fromJson(response.optString("data"), ProfileData.class);
                    JSONArray array = response.optJSONObject("data").optJSONArray("album");
                    for (int i = 0; i < array.length(); i++) {
                        mAlbums.add("http://photos.example" + array.optJSONObject(i).optString("picurl"));
                    }

                    mData.add(new ProfileItem(R.string.nickname, mProfileData.nickname));
                    // Only an exact "M" shows the male label; any other gender value, including
                    // null, shows female.
                    mData.add(new ProfileItem(R.string.sex, getResources().getString(
                            "M".equals(mProfileData.gender) ? R.string.male : R.string.female)));
                    mData.add(new ProfileItem(R.string.city, mProfileData.city));
                    mData.add(new ProfileItem(R.string.intro, mProfileData.sign));
                    mData.add(new ProfileItem(R.string.height, mProfileData.height));
                    mData.add(new ProfileItem(R.string.weight, mProfileData.weight));
                    mData.add(new ProfileItem(R.string.job, mProfileData.work));
                    mData.add(new ProfileItem(R.string.school, mProfileData.school));
                    mData.add(new ProfileItem(R.string.constellation, Helper
                            .getConstellation(mProfileData.constellation)));
                    mProfileAdapter.notifyDataSetChanged();

                    mAlbumAdapter.notifyDataSetChanged();
                    mAvatar.setImageURI(Uri.parse("http://photos.example" + mProfileData.avatar));
                } else {
                    Toast.makeText(ApplyFreshDetailActivity.this, response.optString("info"), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressDialog.hide();
            }
        });
        // The dialog is shown before the request is enqueued, so the hide in either listener
        // always pairs with it.
        request.putParam("id", FreshApplication.getsInstance().getId());
        mProgressDialog.show();
        FreshApplication.getsInstance().getRequestQueue().add(request);
    }

    /**
     * Shows exactly one of the three layouts, swaps the top image and relabels the button (next,
     * submit, done). Refreshing the adapter on entering step 0 or 1 redraws rows or thumbnails
     * changed while that layout was hidden.
     */
    private void setStep(int step) {
        mStep = step;
        switch (step) {
            case 0:
                mLayout0.setVisibility(View.VISIBLE);
                mLayout1.setVisibility(View.GONE);
                mLayout2.setVisibility(View.GONE);
                mTopImageView.setImageResource(R.drawable.apply_0);
                mApplyButton.setText(R.string.next);
                mProfileAdapter.notifyDataSetChanged();
                break;
            case 1:
                mLayout0.setVisibility(View.GONE);
                mLayout1.setVisibility(View.VISIBLE);
                mLayout2.setVisibility(View.GONE);
                mTopImageView.setImageResource(R.drawable.apply_1);
                mApplyButton.setText(R.string.submit_apply);
                mAlbumAdapter.notifyDataSetChanged();
                break;
            case 2:
                mLayout0.setVisibility(View.GONE);
                mLayout1.setVisibility(View.GONE);
                mLayout2.setVisibility(View.VISIBLE);
                mTopImageView.setImageResource(R.drawable.apply_2);
                mApplyButton.setText(R.string.done);
                break;
            default:
                break;
        }
    }

    /**
     * Binds views and wires every listener. The listeners use mPopupWindow, which is created
     * further down, but they only run on a later tap, after it exists.
     */
    private void initViews() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.loading));

        mTopImageView = (ImageView) findViewById(R.id.apply_fresh_top_iv);
        mApplyButton = (Button) findViewById(R.id.apply_fresh_btn);
        mListView = (ListView) findViewById(R.id.apply_list);

        // Added as a list header, so list position 0 is the avatar and every profile row sits one
        // position later than its mData index.
        View headerView = LayoutInflater.from(this).inflate(R.layout.profile_avatar_header, null);
        mAvatar = (SimpleDraweeView) headerView.findViewById(R.id.avatar_iv);
        mAvatar.setClickable(true);
        mAvatar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mChooseAvatar = 1;
                mPopupWindow.showAtLocation((View) findViewById(R.id.main_view),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        mListView.addHeaderView(headerView);

        mGridView = (GridView) findViewById(R.id.photo_gv);
        mLayout0 = (LinearLayout) findViewById(R.id.info_layout);
        mLayout1 = (LinearLayout) findViewById(R.id.photo_layout);
        mLayout2 = (LinearLayout) findViewById(R.id.done_layout);

        mApplyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mStep) {
                    case 0:
                        setStep(1);
                        break;
                    case 1:
                        // Five loaded photos, for example, still need one more upload before
                        // submission is allowed.
                        if (mAlbums.size() < 6) {
                            Toast.makeText(getApplicationContext(), R.string.fresh_photo_tip, Toast.LENGTH_SHORT).show();
                        } else {
                            mProgressDialog.show();
                            // Success moves to step 2. Otherwise the server's info is shown, and
                            // on a network error the step stays at 1 so the user can tap again.
                            FreshRequest request = new FreshRequest("become_xianrou",
                                    new Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject response) {
                                            mProgressDialog.hide();
                                            if (response.optInt("result") == 100) {
                                                setStep(2);
                                            } else {
                                                Toast.makeText(ApplyFreshDetailActivity.this,
                                                        response.optString("info"), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            mProgressDialog.hide();
                                        }
                                    });
                            request.putParam("token", FreshApplication.getsInstance().getToken());
                            // mProfileData is set only by a successful initial load. Its nickname
                            // may have been edited in step 0; without it no name is sent.
                            request.putParam("name", mProfileData != null ? mProfileData.nickname : null);
                            FreshApplication.getsInstance().getRequestQueue().add(request);
                        }
                        break;
                    case 2:
                        // Tells the caller the application was sent before closing.
                        setResult(RESULT_OK);
                        finish();
                        break;
                    default:
                        break;

                }
            }
        });

        TextView backTextView = (TextView) findViewById(R.id.tv_left);
        backTextView.setText(R.string.back);
        backTextView.setVisibility(View.VISIBLE);
        backTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.apply_fresh);
        titleView.setVisibility(View.VISIBLE);

        findViewById(R.id.add_photo_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mChooseAvatar = 0;
                mPopupWindow.showAtLocation((View) findViewById(R.id.main_view),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        mPopupWindow = new PhotoPopupWindow(this, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first so the camera or picker opens with no popup left over.
                mPopupWindow.dismiss();
                switch (v.getId()) {
                    case R.id.btn_take_photo:
                        // The camera path needs mounted external storage because the photo is
                        // written under /sdcard. createImageFile must run before the intent so
                        // mMakePhotoUri is set when passed as EXTRA_OUTPUT.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            createImageFile();
                            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            i.putExtra(MediaStore.EXTRA_OUTPUT, mMakePhotoUri);
                            startActivityForResult(i, REQUEST_CODE_CAPTURE_CAMERA);
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.sd_tip),
                                    Toast.LENGTH_LONG).show();
                        }
                        break;
                    case R.id.btn_pick_photo:
                        // Asks the picker for one photo. Its paths come back in the "photo_path"
                        // extra.
                        Intent intent = new Intent(ApplyFreshDetailActivity.this, ChoosePhotoActivity.class);
                        intent.putExtra("max_number", 1);
                        startActivityForResult(intent, REQUEST_CODE_CAPTURE_GALLERY);
                        break;
                    default:
                        break;
                }
            }
        });

        mListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the avatar header
                if (position < 1) {
                    return;
                }
                // Example: a tap at position 3 gives mEditIndex 2, which opens CityActivity with
                // ProfileIndex.city as a string and the whole mProfileData as JSON in "content".
                mEditIndex = position - 1;
                Intent intent = new Intent(ApplyFreshDetailActivity.this, mDesActivities[mEditIndex]);
                intent.putExtra("type", "profile");
                intent.putExtra("index", String.valueOf(mProfileIndexes[mEditIndex]));
                intent.putExtra("content", new Gson().toJson(mProfileData));
                startActivityForResult(intent, PROFILE_REQUEST_CODE);
            }
        });
    }

    /**
     * Both names share one millisecond timestamp, e.g. 1700 gives 1700.jpg and 1700_crop.jpg in
     * the folder, which is created if missing. Only the URIs are kept; the camera and Crop write
     * the files.
     */
    private File createImageFile() {
        long timeStamp = System.currentTimeMillis();
        File folder = new File("/sdcard/fresh/");
        if (!folder.exists())
            folder.mkdirs();
        File photoFile = new File("/sdcard/fresh/" + timeStamp + ".jpg");
        File cropPhotoFile = new File("/sdcard/fresh/" + timeStamp + "_crop.jpg");

        mCropUri = Uri.fromFile(cropPhotoFile);
        mMakePhotoUri = Uri.fromFile(photoFile);
        return photoFile;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_CAPTURE_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                // Camera shots are always cropped square, for album and avatar alike; the crop
                // result is handled in the Crop branch below.
                Crop.of(mMakePhotoUri, mCropUri).asSquare().start(this);
            }
        } else if (requestCode == REQUEST_CODE_CAPTURE_GALLERY) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<String> files = data.getStringArrayListExtra("photo_path");
                // An empty list does nothing. Album picks are uploaded uncropped, while avatar
                // picks are cropped first.
                if (files.size() > 0) {
                    if (mChooseAvatar == 0) {
                        uploadPhoto(files.get(0));
                    } else {// 选择头像
                        // Called only to get a fresh mCropUri for the crop output.
                        createImageFile();
                        Crop.of(Uri.fromFile(new File(files.get(0))), mCropUri).asSquare().start(this);
                    }
                }
            }
        } else if (requestCode == Crop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            if (mChooseAvatar == 0) {
                uploadPhoto(mCropUri.getPath());
            } else {
                // The avatar shows the local crop right away, before the upload answers.
                mAvatar.setImageURI(mCropUri);
                uploadAvatar(mCropUri.getPath());
            }
        } else if (requestCode == PROFILE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            String content = data.getStringExtra("content");

            // For gender (1) and constellation (8) the row shows converted text while mProfileData
            // keeps the raw value. For example, "M" shows the male label and stores "M". Other
            // rows store exactly what they show.
            ProfileItem item = mData.get(mEditIndex);
            if (mEditIndex == 8)
                item.content = Helper.getConstellation(content);
            else if (mEditIndex == 1) {
                item.content = getResources().getString(
                        "M".equals(content) ? R.string.male : R.string.female);
            } else
                item.content = content;
            // Sets the same object back, so only the refresh below changes what is drawn.
            mData.set(mEditIndex, item);

            switch (mEditIndex) {
                case 0:
                    mProfileData.nickname = item.content;
                    break;
                case 1:
                    mProfileData.gender = content;
                    break;
                case 2:
                    mProfileData.city = item.content;
                    break;
                case 3:
                    mProfileData.sign = item.content;
                    break;
                case 4:
                    mProfileData.height = item.content;
                    break;
                case 5:
                    mProfileData.weight = item.content;
                    break;
                case 6:
                    mProfileData.work = item.content;
                    break;
                case 7:
                    mProfileData.school = item.content;
                    break;
                case 8:
                    // The editor saved it as purpose, which later saves send again.
                    mProfileData.constellation = content;
                    mProfileData.purpose = content;
                    break;
                default:
                    break;
            }
            mProfileAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends the file as "photo" with the token. On success the returned file_path, with the host
     * prefix, is added to mAlbums, so the count toward six grows. Other results show the server's
     * info, and a network error shows a toast.
     */
    private void uploadPhoto(String file) {
        mProgressDialog.show();

        FreshRequest request = new FreshRequest("user_album", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mProgressDialog.hide();
                if (response.optInt("result") == 100) {
                    mAlbums.add("http://photos.example" + response.optJSONObject("data").optString("file_path"));
                    mAlbumAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(ApplyFreshDetailActivity.this, response.optString("info"), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ApplyFreshDetailActivity.this, "error", Toast.LENGTH_SHORT).show();
                mProgressDialog.hide();
            }
        });
        request.putParam("token", FreshApplication.getsInstance().getToken());
        request.putFileParam("photo", file);
        FreshApplication.getsInstance().getRequestQueue().add(request);
    }

    /**
     * Sends the file as "avatar" with the token. Only success shows a message; other results and
     * errors just hide the dialog, and the local avatar image is left as already set.
     */
    private void uploadAvatar(String file) {
        mProgressDialog.show();

        FreshRequest request = new FreshRequest("user_avatar", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mProgressDialog.hide();
                if (response.optInt("result") == 100) {
                    Toast.makeText(ApplyFreshDetailActivity.this, "上传头像成功", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressDialog.hide();
            }
        });
        request.putParam("token", FreshApplication.getsInstance().getToken());
        request.putFileParam("avatar", file);
        FreshApplication.getsInstance().getRequestQueue().add(request);
    }

    /**
     * Reads mData directly, so callers change mData and then call notifyDataSetChanged. The count
     * excludes the header, which the ListView adds itself.
     */
    class ProfileAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public ProfileAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Rows are recycled with a ViewHolder kept in the view's tag. The title is a string
         * resource id resolved on each bind, and the arrow is always shown because every row opens
         * an editor.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.basic_profile_item, null);
                holder = new ViewHolder();
                holder.titleTv = (TextView) convertView.findViewById(R.id.title_tv);
                holder.contentTv = (TextView) convertView.findViewById(R.id.content_tv);
                holder.arrowIv = (ImageView) convertView.findViewById(R.id.arrow_iv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.titleTv.setText(getResources().getString(mData.get(position).title));
            holder.contentTv.setText(mData.get(position).content);
            holder.arrowIv.setVisibility(View.VISIBLE);

            return convertView;
        }

        class ViewHolder {
            public TextView titleTv;
            public TextView contentTv;
            public ImageView arrowIv;
        }
    }

    /**
     * One profile row: a string resource id for the label and the text shown beside it.
     */
    class ProfileItem {
        int title;
        String content;

        public ProfileItem(int title, String content) {
            this.title = title;
            this.content = content;
        }
    }

    /**
     * Grid adapter over mAlbums, the same list used to check the six-photo minimum.
     */
    private class ImageAdapter extends BaseAdapter {

        private Context context;

        public ImageAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mAlbums.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.album_layout_item, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.album_iv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Loads a thumbnail by appending "_xr200.jpg" to the stored URL, sized 150 by 150 with
            // a center crop, and shows the placeholder while loading.
            Glide.with(context).load(Uri.parse(mAlbums.get(position) + "_xr200.jpg")).override(150, 150).centerCrop()
                    .placeholder(R.drawable.discover_placeholder).into(holder.imageView);
            return convertView;
        }

        class ViewHolder {
            ImageView imageView;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics session calls are paired here and in onPause so time on this screen is
        // measured.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
