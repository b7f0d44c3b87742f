/*
 * Shows a user's profile as a list of rows under an avatar header, and lets the user edit each row
 * in place when the viewed id is their own. onCreate builds the views, then getData fetches the
 * profile and fills mData, which ProfileAdapter renders; row 0 holds a summary line that GetDesc
 * builds and later rebuilds. A row tap turns the list position into an mData index and opens a
 * picker or a popup dialog. Confirming sends a user_edit request, and a valid reply writes the
 * value into both mData and mProfileData before the adapter refreshes. Tapping the avatar runs
 * camera or gallery, then a square crop, then an upload, with onActivityResult linking the steps
 * by request code.
 */
package com.brarovia.love99.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;
import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.picker.OptionPicker;
import cn.qqtheme.framework.util.ConvertUtils;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.brarovia.love99.FreshApplication;
import com.brarovia.love99.R;
import com.brarovia.love99.Utils.FreshRequest;
import com.brarovia.love99.Utils.Helper;
import com.brarovia.love99.Utils.TimeUtils;
import com.brarovia.love99.common.ProfileIndex;
import com.brarovia.love99.common.ProfileItem;
import com.brarovia.love99.models.BaseModel;
import com.brarovia.love99.models.ProfileData;
import com.brarovia.love99.models.UserInfo;
import com.brarovia.love99.views.AddressPickTask;
import com.brarovia.love99.views.PhotoPopupWindow;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.soundcloud.android.crop.Crop;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BasicProfileActivity extends Activity {

  /**
   * Request codes for the camera intent and for ChoosePhotoActivity. onActivityResult tells the
   * avatar steps apart by these codes, next to PROFILE_REQUEST_CODE and Crop.REQUEST_CROP, so they
   * must not collide with those.
   */
  private final int REQUEST_CODE_CAPTURE_CAMERA = 1002;
  private final int REQUEST_CODE_CAPTURE_GALLERY = 1003;

  private final static int MY_PERMISSIONS_REQUEST_CALL_PHONE = 6;
  /**
   * Both permission requests in initPopupWindow pass this code, for the camera and for storage
   * alike.
   */
  private final static int MY_PERMISSIONS_REQUEST_CALL_PHONE2 = 7;
  private final static int PROFILE_REQUEST_CODE = 1;
  private ProfileAdapter mAdapter;
  /**
   * Rows drawn by ProfileAdapter, in the fixed order that getData builds. Element 0 is the summary
   * row. mEditIndex and the ProfileIndex cases are indexes into this list.
   */
  private ArrayList<ProfileItem> mData;
  private SimpleDraweeView mAvatar;
  private ListView mListView;
  private String mUserId;
  /**
   * Profile parsed from the getData response and null until that response succeeds. Editors write
   * new values here, so GetDesc and later requests see the current state.
   */
  private ProfileData mProfileData;
  /**
   * True only when the viewed id equals the logged-in id. Only then does initViews attach the
   * avatar and row click listeners, and only then do rows show an edit arrow.
   */
  private boolean mIsMine;
  private Class<?>[] mDesActivities;
  private ProgressDialog mProgressDialog;
  private PhotoPopupWindow mPopupWindow;
  private PopupWindow mInputPopupWindow;

  private PopupWindow mNickPopupWindow;

  /**
   * mData index of the row tapped last. It is set before any editor opens and is read again in
   * onActivityResult for PROFILE_REQUEST_CODE results.
   */
  private int mEditIndex;
  /**
   * Set together by createImageFile: the file the camera writes to, and the file Crop writes its
   * square result to, which is then uploaded.
   */
  private Uri mMakePhotoUri;
  private Uri mCropUri;

  private String updateage;
  private Boolean isPrivate = false;

  private TextView head_nickname;

  private Map<Integer, Class<?>> _ActivityMap;

  /**
   * Screen width in pixels; input dialogs are sized to four fifths of it.
   */
  private int width;

  /**
   * Last age computed by GetDesc from the stored birth date.
   */
  private int age;

  public BasicProfileActivity() {
    mDesActivities = new Class[] {
            null, // core
            SignActivity.class, // sign
            null,
            NicknameActivity.class, // nickname
            GenderActivity.class, // gender
            null,
            CityActivity.class, // city
            HeightActivity.class, // height
            null,
            null,
            null,
            null,
            null,
            WeightActivity.class, // weight
            JobActivity.class, // job
            SchoolActivity.class, // school
            ConstellationActivity.class, // constellation
    };
  }

  /**
   * Order matters here: initViews creates mProgressDialog, mListView and the header views, and
   * getData's callbacks use all of them, so initViews must run first.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_basic_profile);
    mUserId = getIntent().getStringExtra("id");
    mIsMine = FreshApplication.getsInstance().getId().equals(mUserId);
    mData = new ArrayList<ProfileItem>();
    _ActivityMap = new HashMap<>();
    WindowManager wm = getWindowManager();
    width = wm.getDefaultDisplay().getWidth();
    initViews();
    getData();
  }

  /**
   * Posts the viewed id and the session token to the xianrou endpoint. A result of 100 builds
   * every row of mData in one pass and attaches a new adapter. Any other result shows the server's
   * info text. A network error only hides the progress dialog, and the list then shows just the
   * avatar header.
   */
  private void getData() {

    FreshRequest request = new FreshRequest("xianrou", new Listener<JSONObject>() {

      @Override
      public void onResponse(JSONObject response) {
        mProgressDialog.hide();
        // A result of 100 marks success throughout this class. Other values carry a message in
        // info.
        if (response.optInt("result") == 100) {
          Gson gson = new Gson();
          mProfileData =
                  gson.fromJson(response.optString("data"), ProfileData.class);
          // core text

          try {
            // The summary row uses 2018 as its title. 2018 is a marker, not a string resource. All
            // click indexes assume this row sits at index 0, so if GetDesc throws, the row is
            // still added, with no summary.
            mData.add(new ProfileItem(2018, GetDesc(mProfileData)));
          } catch (ParseException e) {
            e.printStackTrace();
            mData.add(new ProfileItem(2018, ""));
          }
          // Section header rows carry their own title string as content. ProfileAdapter recognises
          // the four section titles and draws them as labels rather than as value rows.
          mData.add(new ProfileItem(R.string.core_text, getString(R.string.core_text)));
          // sign
          mData.add(new ProfileItem(R.string.intro, mProfileData.sign));
          _ActivityMap.put(R.string.intro, SignActivity.class);

          mData.add(new ProfileItem(R.string.basic_profile, getString(R.string.basic_profile)));
          // nickname
          mData.add(new ProfileItem(R.string.nickname, mProfileData.nickname));
          _ActivityMap.put(R.string.nickname, NicknameActivity.class);
          // sex
          mData.add(new ProfileItem(R.string.sex, getResources().getString(
                  "M".equals(mProfileData.gender) ? R.string.male : R.string.female)));
          _ActivityMap.put(R.string.sex, GenderActivity.class);
          // city
          mData.add(new ProfileItem(R.string.city, mProfileData.city));
          _ActivityMap.put(R.string.city, CityActivity.class);
          // height
          mData.add(new ProfileItem(R.string.height, mProfileData.height));
          _ActivityMap.put(R.string.height, HeightActivity.class);
          // income
          mData.add(new ProfileItem(R.string.profile_income, mProfileData.income));
          _ActivityMap.put(R.string.profile_income, CommonInputActivity.class);
          // marrige
          mData.add(new ProfileItem(R.string.marrige, mProfileData.marrige));
          _ActivityMap.put(R.string.marrige, MarrigeActivity.class);
          // QQ
          mData.add(new ProfileItem(R.string.contact_type, ""));
          mData.add(new ProfileItem(R.string.mobile_qq, mProfileData.QQ));
          _ActivityMap.put(R.string.mobile_qq, CommonInputActivity.class);

          // This row has the mobile_phone title but holds mProfileData.wechat, and the click
          // switch sends its taps to onSetWeiXin.
          mData.add(new ProfileItem(R.string.mobile_phone, mProfileData.wechat));
          _ActivityMap.put(R.string.mobile_phone, CommonInputActivity.class);

          mData.add(new ProfileItem(R.string.more_info, ""));

          mData.add(new ProfileItem(R.string.school, mProfileData.school));
          _ActivityMap.put(R.string.school, SchoolActivity.class);

          mData.add(new ProfileItem(R.string.job, mProfileData.work));
          _ActivityMap.put(R.string.job, JobActivity.class);

          mData.add(new ProfileItem(R.string.birthday, mProfileData.birth));
          _ActivityMap.put(R.string.birthday, BirthdayActivity.class);

          mData.add(new ProfileItem(R.string.weight, mProfileData.weight));
          _ActivityMap.put(R.string.weight, WeightActivity.class);

          // The constellation-titled row shows mProfileData.purpose, and onSetConstellation writes
          // its picks into purpose as well.
          mData.add(new ProfileItem(R.string.constellation, mProfileData.purpose));
          _ActivityMap.put(R.string.constellation, ConstellationActivity.class);
          // The adapter is created only here, after mData is complete, so mAdapter stays null
          // until the first successful response.
          mAdapter = new ProfileAdapter(BasicProfileActivity.this);
          mListView.setAdapter(mAdapter);

          head_nickname.setText(mProfileData.nickname);

          // mProfileData.avatar is a path appended to a fixed image host to form the URI that
          // Fresco loads.
          mAvatar.setImageURI(Uri.parse("http://img.dating.example" + mProfileData.avatar));

        } else {
          // A non-success reply leaves mData empty and sets no adapter.
          Toast.makeText(BasicProfileActivity.this, response.optString("info"), Toast.LENGTH_SHORT)
                  .show();
        }

      }
    }, new ErrorListener() {

      @Override
      public void onErrorResponse(VolleyError error) {
        mProgressDialog.hide();
      }
    });
    // The viewed id comes from the intent, so the same screen shows other users' profiles
    // read-only.
    request.putParam("id", mUserId);
    request.putParam("token", FreshApplication.getsInstance().getToken());
    FreshApplication.getsInstance().getRequestQueue().add(request);
  }

  /**
   * Builds the summary line as a gender word, age, height, work and city, joined by commas. M and
   * F become the two gender words, and any other value is printed as is. A birth of "0" means the
   * birth date was never filled. The birth date is read from mProfileData rather than the
   * parameter; every caller passes mProfileData, so the two agree. As a side effect it stores the
   * computed age in the age field. A birth that is not in yyyy-MM-dd form makes parse throw
   * ParseException, which every caller catches.
   */
  private String GetDesc(ProfileData data) throws ParseException {
    String sex, age_String = null;
    if (data.gender.equals("M")) {
      sex = "男" ;
    } else if (data.gender.equals("F")) {
      sex = "女";
    } else {
      sex = data.gender;
    }

    String birth = mProfileData.birth;
    String tmp;
    if (!birth.equals("0")) {
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
      Date date = format.parse(birth);
      age = TimeUtils.getAge(date);
      // The age part carries its own trailing comma and space. With an age of 30, height 170cm,
      // work W and city C, the result is the gender word, ", ", "30岁, ", then "170cm, W, C".
      age_String = age  + "岁, ";
    } else {
      // This branch ends in a comma with no space, so the height follows right after it, as in
      // "未填写,170cm, W, C".
      age_String = "未填写"+",";
    }
    tmp = sex+", "+age_String+ data.height+", "+data.work+ ", " +data.city ;

    return tmp;

  }

  /**
   * Creates the fresh folder under /sdcard if it is missing, then derives two names from one
   * millisecond timestamp: for timestamp T, the camera photo is T.jpg and the crop target is
   * T_crop.jpg. Both URIs are kept in fields because the camera and Crop results arrive later in
   * onActivityResult, which reads them there. Calling it again replaces both URIs.
   */
  private File createImageFile() {
    long timeStamp = System.currentTimeMillis();
    File path = new File("/sdcard/" + "fresh/");
    if (!path.exists()) {
      path.mkdirs();
    }
    File file = new File("/sdcard/" + "fresh/" + timeStamp + ".jpg");
    File cropFile = new File("/sdcard/" + "fresh/" + timeStamp + "_crop.jpg");
    mCropUri = Uri.fromFile(cropFile);
    mMakePhotoUri = Uri.fromFile(file);
    return file;
  }

  /**
   * Sets up the title bar, the progress dialog and the avatar header. The avatar and row click
   * listeners are attached only when mIsMine is true, so someone else's profile stays read-only.
   */
  public void initViews() {
    mProgressDialog = new ProgressDialog(this);
    mProgressDialog.setMessage(getResources().getString(R.string.loading));

    TextView leftView = (TextView) findViewById(R.id.tv_left);
    leftView.setText(R.string.back);
    leftView.setTextColor(getResources().getColor(R.color.white));
    leftView.setVisibility(View.VISIBLE);
    leftView.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {

        // Refreshes the login model from the server before the screen closes. The request sits on
        // the application-wide queue, so its response is handled after finish() has already run.
        saveNewUserData();

        finish();

      }
    });

    TextView titleView = (TextView) findViewById(R.id.tv_title);
    titleView.setText(R.string.update_profile);
    titleView.setTextColor(getResources().getColor(R.color.white));
    titleView.setVisibility(View.VISIBLE);

    mListView = (ListView) findViewById(R.id.profile_list);
    View header = LayoutInflater.from(this).inflate(R.layout.profile_avatar_header, null);
    mAvatar = (SimpleDraweeView) header.findViewById(R.id.avatar_iv);
    head_nickname = (TextView) header.findViewById(R.id.header_nickname);
    // The header takes list position 0 and shifts every mData row down by one. The item click
    // listener undoes this by subtracting 1.
    mListView.addHeaderView(header);
    if (mIsMine) {
      mAvatar.setClickable(true);
      mAvatar.setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View v) {
          // A fresh PhotoPopupWindow is built on each avatar tap, and its listener dismisses
          // whichever instance mPopupWindow currently holds.
          initPopupWindow();
          // 隐藏软键盘 (the avatar's window token: no view has focus on this screen)
          InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(v.getWindowToken(),
                  InputMethodManager.HIDE_NOT_ALWAYS);
          mPopupWindow.showAtLocation((View) findViewById(R.id.main_view),
                  Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
      });

      mListView.setOnItemClickListener(new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // Position 0 is the avatar header, so position minus one gives the mData index. For
          // example, nickname is at mData index 4 and therefore at list position 5. Each
          // ProfileIndex case must equal the index getData gives that row, or the tap opens the
          // wrong editor. The index is also kept for onActivityResult.
          mEditIndex = position - 1;
          switch (mEditIndex) {
            case ProfileIndex.sign:
              onSetSign(mEditIndex);
              break;
            case ProfileIndex.nickname:
              onSetNick(mEditIndex);
              break;
            // Gender is shown but cannot be changed here; the tap only shows a toast.
            case ProfileIndex.gender:
              Toast.makeText(BasicProfileActivity.this, "性别无法修改", Toast.LENGTH_SHORT).show();
              break;
            case ProfileIndex.city:
              onSetCity(mEditIndex);
              break;
            case ProfileIndex.height:
              onSetHeight(mEditIndex);
              break;
            case ProfileIndex.income:
              onSetIncome(mEditIndex);
              break;
            case ProfileIndex.marrige:
              onSetMarriage(mEditIndex);
              break;
            case ProfileIndex.qq:
              onSetQQ(mEditIndex);
              break;
            case ProfileIndex.mobilephone:
              onSetWeiXin(mEditIndex);
              break;
            case ProfileIndex.school:
              onSetSchool(mEditIndex);
              break;
            case ProfileIndex.job:
              onSetJob(mEditIndex);
              break;
            case ProfileIndex.birthday:
              onSetBirth(mEditIndex);
              break;
            case ProfileIndex.weight:
              onSetWeight(mEditIndex);
              break;
            case ProfileIndex.constellation:
              onSetConstellation(mEditIndex);
              break;
            default:
              break;
          }
        }
      });
    }
  }

  /**
   * Fetches the logged-in user's own record from the same endpoint getData uses, but with the
   * login id rather than mUserId. On result 100 it copies the nickname and avatar into the
   * application's login model, so other screens see edits made here. Failures are ignored.
   */
  private void saveNewUserData() {
    FreshRequest request = new FreshRequest("xianrou",
            new Listener<JSONObject>() {

              @Override
              public void onResponse(JSONObject response) {
                if (response.optInt("result") == 100) {
                  JSONObject object = response.optJSONObject("data");
                  Gson gson = new Gson();
                  // Only nickname and avatar are taken from the parsed UserInfo; the other fields
                  // of the login model keep their values.
                  UserInfo user = gson.fromJson(object.toString(), UserInfo.class);
                  FreshApplication.getsInstance().getLoginModel().data.user.nickname = user.nickname;
                  FreshApplication.getsInstance().getLoginModel().data.user.avatar = user.avatar;

                }
              }
            }, new ErrorListener() {

      @Override
      public void onErrorResponse(VolleyError error) {

      }
    });
    request.putParam("id", FreshApplication.getsInstance().getId());
    request.putParam("token", FreshApplication.getsInstance().getToken());
    FreshApplication.getsInstance().getRequestQueue().add(request);
  }

  /**
   * The shared listener dismisses the sheet first, then branches on the button id. Each branch
   * checks its own permission: camera for taking a photo, external storage for picking one. When
   * that permission is missing, the branch only requests it, and this tap ends without opening the
   * camera or the gallery.
   */
  private void initPopupWindow() {
    mPopupWindow = new PhotoPopupWindow(BasicProfileActivity.this, new OnClickListener() {

      public void onClick(View v) {
        // 隐藏窗口
        mPopupWindow.dismiss();
        switch (v.getId()) {
          case R.id.btn_take_photo:
            if (ContextCompat.checkSelfPermission(BasicProfileActivity.this,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
              ActivityCompat.requestPermissions(BasicProfileActivity.this, new String[] {
                      Manifest.permission.CAMERA
              }, MY_PERMISSIONS_REQUEST_CALL_PHONE2);
            } else {
              // 从相机中选择
              if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // createImageFile must run before the intent is built so that mMakePhotoUri points
                // at the new file. EXTRA_OUTPUT makes the camera save the full image there rather
                // than return a small thumbnail.
                createImageFile();
                Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, mMakePhotoUri);
                startActivityForResult(getImageByCamera, REQUEST_CODE_CAPTURE_CAMERA);
              } else {
                Toast
                        .makeText(getApplicationContext(),
                                getResources().getString(R.string.sd_tip), Toast.LENGTH_LONG)
                        .show();
              }
            }
            break;
          case R.id.btn_pick_photo:
            if (ContextCompat.checkSelfPermission(BasicProfileActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
              ActivityCompat.requestPermissions(BasicProfileActivity.this, new String[] {
                      Manifest.permission.WRITE_EXTERNAL_STORAGE
              }, MY_PERMISSIONS_REQUEST_CALL_PHONE2);
            } else {
              // ChoosePhotoActivity is asked for at most one photo. Its result returns paths under
              // photo_path.
              Intent intent = new Intent(BasicProfileActivity.this, ChoosePhotoActivity.class);
              intent.putExtra("max_number", 1);
              startActivityForResult(intent, REQUEST_CODE_CAPTURE_GALLERY);
            }

            break;
          default:
            break;
        }
      }
    });
  }

  /**
   * Only RESULT_OK results are handled, so a cancelled camera, gallery, crop or editor leaves
   * everything as it was. Camera and gallery results both feed Crop, and Crop's own result then
   * triggers the upload, so the avatar flow runs capture or pick, then crop, then upload.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case REQUEST_CODE_CAPTURE_GALLERY:
          // The gallery path never called createImageFile before launching, so it is called here
          // to set mCropUri before cropping.
          createImageFile();
          ArrayList<String> photoPathList = data.getStringArrayListExtra("photo_path");
          // An empty list skips cropping, and then no upload follows.
          if (photoPathList.size() > 0) {
            Crop.of(Uri.fromFile(new File(photoPathList.get(0))), mCropUri).asSquare()
                    .start(BasicProfileActivity.this);
          }
          break;

        case REQUEST_CODE_CAPTURE_CAMERA:
          // Reads mMakePhotoUri, which was set just before the camera started; the crop output
          // again goes to mCropUri.
          Crop.of(mMakePhotoUri, mCropUri).asSquare().start(this);
          break;

        // Editor results carry the new text under content. The row at mEditIndex, the one tapped
        // last, takes that text, and the matching mProfileData field is updated so the summary can
        // be rebuilt from it.
        case PROFILE_REQUEST_CODE:
          String content = data.getStringExtra("content");
          ProfileItem item = mData.get(mEditIndex);
          if (mEditIndex == 19) {
            item.SetContent(Helper.getConstellation(content));
          } else {
            item.SetContent(content);
          }
          mData.set(mEditIndex, item);
          switch (mEditIndex) {
            case ProfileIndex.sign:
              mProfileData.sign = content;
              break;
            case ProfileIndex.nickname:
              mProfileData.nickname = content;
              head_nickname.setText(content);
              break;
            case ProfileIndex.gender:
              mProfileData.gender = content;
              break;
            case ProfileIndex.city:
              mProfileData.city = content;
              break;
            case ProfileIndex.height:
              mProfileData.height = content;
              break;
            case ProfileIndex.income:
              mProfileData.income = content;
              break;
            case ProfileIndex.marrige:
              mProfileData.marrige = content;
              break;
            case ProfileIndex.qq:
              mProfileData.QQ = content;
              break;
            case ProfileIndex.school:
              mProfileData.school = content;
              break;
            case ProfileIndex.job:
              mProfileData.work = content;
              break;
            case ProfileIndex.birthday:
              mProfileData.birth = content;
              break;
            case ProfileIndex.weight:
              mProfileData.weight = content;
              break;
            case ProfileIndex.constellation:
              mProfileData.constellation = content;
              break;

            default:
              break;
          }
          // The summary is rebuilt after each such edit. If the stored birth fails to parse, the
          // old summary stays in place.
          try {
            mData.get(0).SetContent(GetDesc(mProfileData));
          } catch (ParseException e) {
            e.printStackTrace();
          }

          mAdapter.notifyDataSetChanged();
          break;

        case Crop.REQUEST_CROP:
          mProgressDialog.show();

          // Posts the cropped file at mCropUri as the avatar file, together with the session
          // token. Only a result of 100 swaps the header image to the local cropped file, so a
          // rejected upload keeps the old picture.
          FreshRequest request = new FreshRequest("user_avatar", new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
              mProgressDialog.hide();
              if (response.optInt("result") == 100) {
                Toast.makeText(BasicProfileActivity.this, "头像上传成功", Toast.LENGTH_SHORT).show();
                mAvatar.setImageURI(mCropUri);
              } else {
                Toast.makeText(BasicProfileActivity.this, "头像上传失败,请上传真人头像", Toast.LENGTH_SHORT).show();
              }
            }
          }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
              mProgressDialog.hide();
            }
          });
          request.putParam("token", FreshApplication.getsInstance().getToken());
          request.putFileParam("avatar", mCropUri.getPath());

          FreshApplication.getsInstance().getRequestQueue().add(request);
          break;
        default:
          break;
      }
    }
  }

  /**
   * Renders mData as four kinds of rows, chosen by each item's title. The four section titles
   * become plain labels, the 2018 marker becomes the summary, R.string.intro becomes the large
   * sign text, and every other title becomes a label with its value. A new view is inflated for
   * each position.
   */
  class ProfileAdapter extends BaseAdapter {
    class ViewHolder {
      public TextView titleTv;
      public TextView contentTv;
      public ImageView arrowIv;
    }

    class TextHolder {
      public TextView textView;
    }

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
      return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
      // The position doubles as the id, since rows have no ids of their own.
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      int res_id = mData.get(position).GetTitle();

      // These four titles are the section headers that getData inserts between groups of rows.
      if ((R.string.core_text == res_id) || (R.string.basic_profile == res_id)
              || (R.string.contact_type == res_id) || (R.string.more_info == res_id)) {
        convertView = SetGroupItemView(position, convertView);
      } else if(mData.get(position).GetTitle() == 2018){
        convertView = mInflater.inflate(R.layout.basic_profile_item, null);
        ViewHolder vHolder = GetViewHolder(convertView);
        // The empty content that getData stores when GetDesc throws ends up here and shows the
        // default_sign hint.
        if(mData.get(position).GetContent().equals("") || mData.get(position).GetContent().equals(getString(R.string.unfilled))) {
          vHolder.titleTv.setHint(R.string.default_sign);
        } else {
          vHolder.titleTv.setText(mData.get(position).GetContent());
        }

        vHolder.arrowIv.setVisibility(View.GONE);
        vHolder.contentTv.setVisibility(View.GONE);

      }else if (mData.get(position).GetTitle() == R.string.intro){
        convertView = mInflater.inflate(R.layout.basic_profile_item, null);
        ViewHolder vHolder = GetViewHolder(convertView);
        vHolder.titleTv.setText(mData.get(position).GetContent());
        // The sign row has no label, value column or arrow; its text fills the title view at 18sp.
        vHolder.titleTv.setTextSize(18.0f);

        vHolder.arrowIv.setVisibility(View.GONE);
        vHolder.contentTv.setVisibility(View.GONE);

      } else {
        convertView = SetFinalItemView(position, convertView);
      }

      return convertView;
    }

    private ViewHolder GetViewHolder(View convertView) {
      ViewHolder vHolder = new ViewHolder();
      vHolder.titleTv = (TextView) convertView.findViewById(R.id.title_tv);
      vHolder.contentTv = (TextView) convertView.findViewById(R.id.content_tv);
      vHolder.arrowIv = (ImageView) convertView.findViewById(R.id.arrow_iv);
      convertView.setTag(vHolder);
      return vHolder;
    }

    /**
     * Section labels use the separate profile_item_text layout and show the text of their title
     * resource; their content is not shown.
     */
    private View SetGroupItemView(int position, View convertView) {
      convertView = mInflater.inflate(R.layout.profile_item_text, null);
      TextHolder vHolder = new TextHolder();
      vHolder.textView = (TextView) convertView.findViewById(R.id.profilg_basic_text);
      convertView.setTag(vHolder);
      vHolder.textView.setText(getResources().getString(
              mData.get(position).GetTitle()));
      return convertView;
    }

    /**
     * Value rows show the title string on one side and the content on the other. The arrow appears
     * only on one's own profile, matching the click listener that initViews attaches only in that
     * case.
     */
    private View SetFinalItemView(int position, View convertView) {
      convertView = mInflater.inflate(R.layout.basic_profile_item, null);
      ViewHolder vHolder = GetViewHolder(convertView);
      vHolder.titleTv.setText(getResources().getString(
              mData.get(position).GetTitle()));
      vHolder.contentTv.setText(mData.get(position).GetContent());
      if (mIsMine) {
        vHolder.arrowIv.setVisibility(View.VISIBLE);
      } else {
        vHolder.arrowIv.setVisibility(View.GONE);
      }
      return convertView;
    }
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

  /**
   * Opens an address picker with province and city wheels and no county wheel, then sends the
   * composed address as a user_edit request. A valid reply updates the city row, mProfileData.city
   * and the summary, since GetDesc prints the city. An invalid reply shows the server's info text,
   * and a network error shows check_net.
   */
  private void onSetCity(final int index) {
    AddressPickTask task = new AddressPickTask(BasicProfileActivity.this);
    task.setHideProvince(false);
    task.setHideCounty(true);
    task.setCallback(new AddressPickTask.Callback() {

      @Override
      public void onAddressInitFailed() {
        Toast.makeText(BasicProfileActivity.this, "数据初始化失败", Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onAddressPicked(Province province, City city, County county) {
        String address = "北京市";
        // Each branch below sets the address. For the four names listed, the province name alone
        // is used. For the province named 其他 only the city name is used. Otherwise province and
        // city are joined with no separator, so province P and city C give PC.
        String province_str = province.getAreaName();
        if (province_str.equals("北京市") || province_str.equals("天津市") || province_str.equals("上海市")
                || province_str.equals("重庆市")) {
          address = province.getAreaName();
        } else {
          if (province_str.equals("其他")) {
            address = city.getAreaName();
          } else {
            address = province.getAreaName() + city.getAreaName();
          }

        }
        // A final copy is needed because the response listener is an anonymous class and reads the
        // address later.
        final String finalAddress = address;
        FreshRequest request = new FreshRequest("user_edit", new Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            Gson gson = new Gson();
            BaseModel model = gson.fromJson(response.toString(), BaseModel.class);
            if (model.isValid()) {
              ProfileItem item = mData.get(index);
              item.SetContent(finalAddress);
              mData.set(index, item);
              mProfileData.city = finalAddress;
              try {
                mData.get(0).SetContent(GetDesc(mProfileData));
              } catch (ParseException e) {
                e.printStackTrace();
              }
              mAdapter.notifyDataSetChanged();
              Toast.makeText(BasicProfileActivity.this, R.string.setting_success, Toast.LENGTH_SHORT).show();
            } else {
              Toast.makeText(BasicProfileActivity.this, model.info, Toast.LENGTH_LONG).show();
            }
          }
        }, new ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            Toast.makeText(BasicProfileActivity.this, R.string.check_net, Toast.LENGTH_SHORT).show();
          }
        });
        // SetProfileData receives the picked address before SetRequstParam is handed the request
        // and mProfileData. The row and the summary change only later, in the success callback.
        ProfileIndex.SetProfileData(index, address, mProfileData);
        ProfileIndex.SetRequstParam(index, request, mProfileData);
      }
    });
    task.execute("广东", "深圳");

  }

  /**
   * Offers fourteen heights, 130cm to 195cm in 5cm steps, with wheel cycling off. Index 5 is
   * preselected, which is 155cm. The picked string is sent as it is. A valid reply makes it the
   * row content and mProfileData.height, and the summary is rebuilt because GetDesc prints height.
   */
  private void onSetHeight(final int index) {
    OptionPicker picker = new OptionPicker(this, new String[] {
            "130cm", "135cm", "140cm", "145cm", "150cm", "155cm", "160cm", "165cm", "170cm", "175cm",
            "180cm", "185cm", "190cm", "195cm"
    });
    // With outside touches ignored, the picker closes only through its own buttons.
    picker.setCanceledOnTouchOutside(false);
    picker.setDividerRatio(0.0F);
    picker.setShadowColor(Color.RED, 40);
    picker.setSelectedIndex(5);
    picker.setTextSize(11);
    picker.setCycleDisable(true);
    picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
      @Override
      public void onOptionPicked(int heightIndex, final String item) {

        FreshRequest request = new FreshRequest("user_edit", new Listener<JSONObject>() {

          @Override
          public void onResponse(JSONObject response) {


            Gson gson = new Gson();
            BaseModel model = gson.fromJson(response.toString(), BaseModel.class);
            // isValid judges the whole response parsed as a BaseModel. The local row is touched
            // only on success, so a rejected edit leaves the row showing the old value.
            if (model.isValid()) {
              ProfileItem pItem = mData.get(index);
              pItem.SetContent(item);
              mData.set(index, pItem);
              mProfileData.height = item;
              try {
                mData.get(0).SetContent(GetDesc(mProfileData));
              } catch (ParseException e) {
                e.printStackTrace();
              }
              mAdapter.notifyDataSetChanged();
              Toast.makeText(BasicProfileActivity.this, R.string.setting_success, Toast.LENGTH_SHORT).show();
            } else {
              Toast.makeText(BasicProfileActivity.this, model.info, Toast.LENGTH_LONG).show();
            }
          }
        }, new ErrorListener() {


          @Override
          public void onErrorResponse(VolleyError error) {

            Toast.makeText(BasicProfileActivity.this, R.string.check_net, Toast.LENGTH_SHORT).show();
          }
        });
        ProfileIndex.SetProfileData(index, item, mProfileData);
        ProfileIndex.SetRequstParam(index, request, mProfileData);
      }
    });
    picker.show();
  }

  /**
   * Three options whose pick a valid reply stores in mProfileData.purpose, the field getData shows
   * in this row. The summary is not rebuilt because GetDesc does not read purpose.
   */
  private void onSetConstellation(final int index) {
    OptionPicker picker = new OptionPicker(this, new String[] {
            "找对象", "找朋友", "寻激情"
    });
    picker.setCanceledOnTouchOutside(false);
    picker.setDividerRatio(0.0F);
    picker.setShadowColor(Color.RED, 40);
    picker.setSelectedIndex(0);
    picker.setTextSize(11);
    picker.setCycleDisable(true);
    picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {

      @Override
      public void onOptionPicked(int optionIndex, final String item) {
        FreshRequest request = new FreshRequest("user_edit", new Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            Gson gson = new Gson();
            BaseModel model = gson.fromJson(response.toString(), BaseModel.class);
            if (model.isValid()) {
              ProfileItem pItem = mData.get(index);
              pItem.SetContent(item);
              mData.set(index, pItem);
              mProfileData.purpose = item;
              mAdapter.notifyDataSetChanged();
              Toast.makeText(BasicProfileActivity.this, R.string.setting_success, Toast.LENGTH_SHORT)
                      .show();
            } else {
              Toast.makeText(BasicProfileActivity.this, model.info, Toast.LENGTH_LONG).show();
            }
          }
        }, new ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            Toast.makeText(BasicProfileActivity.this, R.string.check_net, Toast.LENGTH_SHORT).show();
          }
        });
        ProfileIndex.SetProfileData(index, item, mProfileData);
        ProfileIndex.SetRequstParam(index, request, mProfileData);
      }
    });
    picker.show();
  }

  /**
   * Five income brackets, with the first preselected. Income is not part of the summary, so on
   * success only the row and mProfileData.income change.
   */
  private void onSetIncome(final int index) {
    OptionPicker picker = new OptionPicker(this, new String[] {
            "3000元以下", "3000-5000", "5000-10000", "10000-20000", "20000以上"
    });
    picker.setCanceledOnTouchOutside(false);
    picker.setDividerRatio(0.0F);
    picker.setShadowColor(Color.RED, 40);
    picker.setSelectedIndex(0);
    picker.setTextSize(11);
    picker.setCycleDisable(true);
    picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {

      @Override
      public void onOptionPicked(int optionIndex, final String item) {

        FreshRequest request = new FreshRequest("user_edit", new Listener<JSONObject>() {

          @Override
          public void onResponse(JSONObject response) {

            Gson gson = new Gson();
            BaseModel model = gson.fromJson(response.toString(), BaseModel.class);
            if (model.isValid()) {
              ProfileItem pItem = mData.get(index);
              pItem.SetContent(item);
              mData.set(index, pItem);
              mProfileData.income = item;
              mAdapter.notifyDataSetChanged();
              Toast.makeText(BasicProfileActivity.this, R.string.setting_success, Toast.LENGTH_SHORT)
                      .show();
            } else {
              Toast.makeText(BasicProfileActivity.this, model.info, Toast.LENGTH_LONG).show();
            }

          }
        }, new ErrorListener() {


          @Override
          public void onErrorResponse(VolleyError error) {

            Toast.makeText(BasicProfileActivity.this, R.string.check_net, Toast.LENGTH_SHORT).show();
          }
        });
        ProfileIndex.SetProfileData(index, item, mProfileData);
        ProfileIndex.SetRequstParam(index, request, mProfileData);
      }
    });
    picker.show();
  }

  /**
   * Seven job options. The pick is stored in mProfileData.work, and because GetDesc prints work,
   * the summary row is rebuilt too.
   */
  private void onSetJob(final int index) {
    OptionPicker picker = new OptionPicker(this, new String[] {
            "在校学生", "军人", "私营业主", "企业职工", "农业劳动者", "政府机关/事业单位工作者", "其他"
    });
    picker.setCanceledOnTouchOutside(false);
    picker.setDividerRatio(0.0F);
    picker.setShadowColor(Color.RED, 40);
    picker.setSelectedIndex(0);
    picker.setTextSize(11);
    picker.setCycleDisable(true);
    picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {

      @Override
      public void onOptionPicked(int optionIndex, final String item) {


        FreshRequest request = new FreshRequest("user_edit", new Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {

            Gson gson = new Gson();
            BaseModel model = gson.fromJson(response.toString(), BaseModel.class);
            if (model.isValid()) {
              ProfileItem pItem = mData.get(index);
              pItem.SetContent(item);
              mData.set(index, pItem);
              mProfileData.work = item;
              try {
                mData.get(0).SetContent(GetDesc(mProfileData));
              } catch (ParseException e) {
                e.printStackTrace();
              }
              mAdapter.notifyDataSetChanged();

              Toast.makeText(BasicProfileActivity.this, R.string.setting_success, Toast.LENGTH_SHORT)
                      .show();
            } else {
              Toast.makeText(BasicProfileActivity.this, model.info, Toast.LENGTH_LONG).show();
            }
          }
        }, new ErrorListener() {


          @Override
          public void onErrorResponse(VolleyError error) {

            Toast.makeText(BasicProfileActivity.this, R.string.check_net, Toast.LENGTH_SHORT).show();
          }
        });
        ProfileIndex.SetProfileData(index, item, mProfileData);
        ProfileIndex.SetRequstParam(index, request, mProfileData);
      }
    });
    picker.show();
  }

  /**
   * Five education levels, stored in mProfileData.school on success. The summary does not include
   * school and stays as it is.
   */
  private void onSetSchool(final int index) {
    OptionPicker picker = new OptionPicker(this, new String[] {
            "初中及以下", "高中及中专", "大专", "本科", "硕士及以上"
    });
    picker.setCanceledOnTouchOutside(false);
    picker.setDividerRatio(0.0F);
    picker.setShadowColor(Color.RED, 40);
    picker.setSelectedIndex(0);
    picker.setTextSize(11);
    picker.setCycleDisable(true);
    picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {

      @Override
      public void onOptionPicked(int optionIndex, final String item) {
        FreshRequest request = new FreshRequest("user_edit", new Listener<JSONObject>() {

          @Override
          public void onResponse(JSONObject response) {

            Gson gson = new Gson();
            BaseModel model = gson.fromJson(response.toString(), BaseModel.class);
            if (model.isValid()) {
              ProfileItem pItem = mData.get(index);
              pItem.SetContent(item);
              mData.set(index, pItem);
              mProfileData.school = item;
              mAdapter.notifyDataSetChanged();
              Toast.makeText(BasicProfileActivity.this, R.string.setting_success, Toast.LENGTH_SHORT)
                      .show();
            } else {
              Toast.makeText(BasicProfileActivity.this, model.info, Toast.LENGTH_LONG).show();
            }
          }
        }, new ErrorListener() {


          @Override
          public void onErrorResponse(VolleyError error) {

            Toast.makeText(BasicProfileActivity.this, R.string.check_net, Toast.LENGTH_SHORT).show();
          }
        });
        ProfileIndex.SetProfileData(index, item, mProfileData);
        ProfileIndex.SetRequstParam(index, request, mProfileData);
      }
    });
    picker.show();
  }

  /**
   * Date picker limited to a fixed range, with a default date preselected. The picked year, month
   * and day strings are joined with hyphens, so year Y, month M and day D give Y-M-D. This is the
   * yyyy-MM-dd form that GetDesc and the age step below parse.
   */
  private void onSetBirth(final int index) {
    DatePicker picker = new DatePicker(this);
    picker.setCanceledOnTouchOutside(false);
    picker.setUseWeight(true);
    picker.setTopPadding(ConvertUtils.toPx(this, 10));
    picker.setRangeEnd(2017, 9, 13);
    picker.setRangeStart(1900, 1, 1);
    picker.setSelectedItem(1990, 1, 1);
    picker.setResetWhileWheel(false);
    picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
      @Override
      public void onDatePicked(String year, String month, String day) {
        final String item = year + "-" + month + "-" + day;
        FreshRequest request = new FreshRequest("user_edit", new Listener<JSONObject>() {

          @Override
          public void onResponse(JSONObject response) {

            Gson gson = new Gson();
            BaseModel model = gson.fromJson(response.toString(), BaseModel.class);
            if (model.isValid()) {
              ProfileItem pItem = mData.get(index);
              pItem.SetContent(item);
              mData.set(index, pItem);
              mProfileData.birth = item;
              try {
                mData.get(0).SetContent(GetDesc(mProfileData));
              } catch (ParseException e) {
                e.printStackTrace();
              }
              mAdapter.notifyDataSetChanged();
              Toast.makeText(BasicProfileActivity.this, R.string.setting_success, Toast.LENGTH_SHORT)
                      .show();
            } else {
              Toast.makeText(BasicProfileActivity.this, model.info, Toast.LENGTH_LONG).show();
            }
          }
        }, new ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            Toast.makeText(BasicProfileActivity.this, R.string.check_net, Toast.LENGTH_SHORT).show();
          }
        });

        // The age goes with the new birthday, as BirthdayActivity sends it.
        try {
          mProfileData.age = Integer.toString(TimeUtils.getAge(new SimpleDateFormat("yyyy-MM-dd").parse(item)));
        } catch (ParseException e) {
          e.printStackTrace();
        }
        // If the pick fails to parse, mProfileData.age keeps its old value and the request still
        // goes out. A valid reply then rebuilds the summary, whose age comes from the new birth
        // value.
        ProfileIndex.SetProfileData(index, item, mProfileData);
        ProfileIndex.SetRequstParam(index, request, mProfileData);
      }
    });
    picker.setOnWheelListener(new DatePicker.OnWheelListener() {
      @Override
      public void onYearWheeled(int index, String year) {

      }

      @Override
      public void onMonthWheeled(int index, String month) {

      }

      @Override
      public void onDayWheeled(int index, String day) {

      }
    });
    picker.show();
  }

  /**
   * Two marital options. A valid reply stores the pick in mProfileData.marrige, which is not part
   * of the summary.
   */
  private void onSetMarriage(final int index) {
    OptionPicker picker = new OptionPicker(this, new String[] {
            "已婚", "未婚"
    });
    picker.setCanceledOnTouchOutside(false);
    picker.setDividerRatio(0.0F);
    picker.setShadowColor(Color.RED, 40);
    picker.setSelectedIndex(0);
    picker.setTextSize(11);
    picker.setCycleDisable(true);
    picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {

      @Override
      public void onOptionPicked(int optionIndex, final String item) {

        FreshRequest request = new FreshRequest("user_edit", new Listener<JSONObject>() {

          @Override
          public void onResponse(JSONObject response) {
            Gson gson = new Gson();
            BaseModel model = gson.fromJson(response.toString(), BaseModel.class);
            if (model.isValid()) {
              ProfileItem pItem = mData.get(index);
              pItem.SetContent(item);
              mData.set(index, pItem);
              mProfileData.marrige = item;
              mAdapter.notifyDataSetChanged();
              Toast.makeText(BasicProfileActivity.this, R.string.setting_success, Toast.LENGTH_SHORT)
                      .show();
            } else {
              Toast.makeText(BasicProfileActivity.this, model.info, Toast.LENGTH_LONG).show();
            }
          }
        }, new ErrorListener() {

          @Override
          public void onErrorResponse(VolleyError error) {
            Toast.makeText(BasicProfileActivity.this, R.string.check_net, Toast.LENGTH_SHORT).show();
          }
        });
        ProfileIndex.SetProfileData(index, item, mProfileData);
        ProfileIndex.SetRequstParam(index, request, mProfileData);
      }
    });
    picker.show();
  }

  /**
   * Fifteen weights, 30kg to 100kg in 5kg steps, with index 4, which is 50kg, preselected. Weight
   * is not in the summary, so only the row and mProfileData.weight change.
   */
  private void onSetWeight(final int index) {
    OptionPicker picker = new OptionPicker(this, new String[] {
            "30kg", "35kg", "40kg", "45kg", "50kg", "55kg", "60kg", "65kg", "70kg", "75kg", "80kg", "85kg",
            "90kg", "95kg", "100kg"
    });
    picker.setCanceledOnTouchOutside(false);
    picker.setDividerRatio(0.0F);
    picker.setShadowColor(Color.RED, 40);
    picker.setSelectedIndex(4);
    picker.setTextSize(11);
    picker.setCycleDisable(true);
    picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {

      @Override
      public void onOptionPicked(int optionIndex, final String item) {

        FreshRequest request = new FreshRequest("user_edit", new Listener<JSONObject>() {

          @Override
          public void onResponse(JSONObject response) {

            Gson gson = new Gson();
            BaseModel model = gson.fromJson(response.toString(), BaseModel.class);
            if (model.isValid()) {
              ProfileItem pItem = mData.get(index);
              pItem.SetContent(item);
              mData.set(index, pItem);
              mProfileData.weight = item;
              mAdapter.notifyDataSetChanged();
              Toast.makeText(BasicProfileActivity.this, R.string.setting_success, Toast.LENGTH_SHORT)
                      .show();
            } else {
              Toast.makeText(BasicProfileActivity.this, model.info, Toast.LENGTH_LONG).show();
            }
          }
        }, new ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            Toast.makeText(BasicProfileActivity.this, R.string.check_net, Toast.LENGTH_SHORT).show();
          }
        });
        ProfileIndex.SetProfileData(index, item, mProfileData);
        ProfileIndex.SetRequstParam(index, request, mProfileData);
      }
    });
    picker.show();
  }
  /**
   * Sets the alpha of the whole activity window. 0.5 dims the screen behind an input dialog, and
   * each dialog's dismiss listener restores it to 1.
   */
  private void lightOff(float alpha) {
    WindowManager.LayoutParams lp = getWindow().getAttributes();
    lp.alpha = alpha;
    getWindow().setAttributes(lp);
  }

  /**
   * Builds a centred popup four fifths of the screen wide, for example 864 px on a 1080 px
   * display. It has a number-only field capped at 10 characters and a public or private choice.
   * The current QQ appears only as a hint, so confirming without typing is refused with a toast
   * and the dialog stays open. Any server reply dismisses the dialog and restores full brightness;
   * a network error leaves it open for another try.
   */
  private void onSetQQ(final int index) {
    LayoutInflater mLayoutInflater = (LayoutInflater) BasicProfileActivity.this
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    View v = mLayoutInflater.inflate(R.layout.dailog_set_qq, null, true);
    final EditText mEtQQ = (EditText) v.findViewById(R.id.et_qq);
    mEtQQ.setInputType(InputType.TYPE_CLASS_NUMBER);
    InputFilter[] filters = { new InputFilter.LengthFilter(10) };
    mEtQQ.setFilters(filters);
    mEtQQ.setHint(mProfileData.QQ);
    Button mBtCancel = (Button) v.findViewById(R.id.bt_cancel);
    Button mBtCertain = (Button) v.findViewById(R.id.bt_certain);
    RadioGroup mRaQQ = (RadioGroup) v.findViewById(R.id.rg_qq);
    final RadioButton mRbPublic = (RadioButton) v.findViewById(R.id.rb_public);
    final RadioButton mRbPrivate = (RadioButton) v.findViewById(R.id.rb_private);
    lightOff(0.5f);

    // QQ visibility is kept in the last digit of u_flag
    mRaQQ.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

      @Override
      public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if(mRbPublic.getId() == checkedId){
          // The digit that Helper.getDigit returns for position 1 stays in front, and the QQ flag
          // is appended after it: 0 for public, 1 for private. The change reaches mProfileData as
          // soon as a button is checked, before confirm, so cancelling the dialog does not undo
          // it.
          mProfileData.u_flag = String.valueOf(Helper.getDigit(Integer.parseInt(mProfileData.u_flag),1))+"0";
        }else if(mRbPrivate.getId()== checkedId){
          mProfileData.u_flag = String.valueOf(Helper.getDigit(Integer.parseInt(mProfileData.u_flag),1))+"1";

        }
      }
    });

    // The final true makes the popup focusable, which lets its EditText take keyboard input and
    // lets an outside touch or the back key dismiss it.
    mInputPopupWindow = new PopupWindow(v, width * 4 / 5, LayoutParams.WRAP_CONTENT, true);

    mInputPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

    mBtCancel.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View view) {
        mInputPopupWindow.dismiss();
      }
    });
    mBtCertain.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View view) {
        final String item = mEtQQ.getText().toString();
        if (item.isEmpty()) {
          Toast.makeText(BasicProfileActivity.this, "请输入您的QQ", Toast.LENGTH_SHORT).show();
        } else {
          FreshRequest request = new FreshRequest("user_edit", new Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
              Gson gson = new Gson();
              BaseModel model = gson.fromJson(response.toString(), BaseModel.class);
              if (model.isValid()) {
                ProfileItem pItem = mData.get(index);
                pItem.SetContent(item);
                mData.set(index, pItem);
                mProfileData.QQ = item;
                mAdapter.notifyDataSetChanged();
                Toast.makeText(BasicProfileActivity.this, R.string.setting_success, Toast.LENGTH_SHORT)
                        .show();
              } else {
                Toast.makeText(BasicProfileActivity.this, model.info, Toast.LENGTH_LONG).show();
              }
              // Dismissing here, on valid and invalid replies alike, closes the dialog once the
              // server has answered. The dismiss listener then undoes the dimming.
              mInputPopupWindow.dismiss();
            }
          }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
              Toast.makeText(BasicProfileActivity.this, R.string.check_net, Toast.LENGTH_SHORT).show();
            }
          });
          // SetProfileData gets the typed text before SetRequstParam is handed the request and
          // mProfileData. That includes any u_flag change made by the radio buttons.
          ProfileIndex.SetProfileData(index, item, mProfileData);
          ProfileIndex.SetRequstParam(index, request, mProfileData);
        }
      }
    });

    mInputPopupWindow.setOnDismissListener(new OnDismissListener() {

      @Override
      public void onDismiss() {
        lightOff(1f);
      }
    });

  }

  /**
   * Same dialog flow as onSetQQ, with a free-text field and no visibility choice. A valid reply
   * also updates the nickname shown in the avatar header. The login model's copy is refreshed only
   * when the screen is left through saveNewUserData.
   */
  private void onSetNick(final int index){
    LayoutInflater mLayoutInflater = (LayoutInflater) BasicProfileActivity.this
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    View v = mLayoutInflater.inflate(R.layout.dailog_set_nick, null, true);
    final EditText mEtNick = (EditText) v.findViewById(R.id.et_nick);
    Button mBtCancel = (Button) v.findViewById(R.id.bt_cancel);
    Button mBtCertain = (Button) v.findViewById(R.id.bt_certain);

    // The nickname, sign, QQ and WeChat dialogs all reuse mInputPopupWindow, so each new dialog
    // replaces the reference to the previous one.
    mInputPopupWindow = new PopupWindow(v, width * 4 / 5, LayoutParams.WRAP_CONTENT, true);

    mInputPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

    lightOff(0.5f);

    mBtCancel.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View view) {
        mInputPopupWindow.dismiss();
      }
    });
    mBtCertain.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View view) {
        final String item = mEtNick.getText().toString();
        // Empty input is refused with a toast, and no request is sent.
        if (item.isEmpty()) {
          Toast.makeText(BasicProfileActivity.this, "请输入您的昵称", Toast.LENGTH_SHORT).show();
        } else {
          FreshRequest request = new FreshRequest("user_edit", new Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
              Gson gson = new Gson();
              BaseModel model = gson.fromJson(response.toString(), BaseModel.class);
              if (model.isValid()) {
                ProfileItem pItem = mData.get(index);
                pItem.SetContent(item);
                mData.set(index, pItem);
                mProfileData.nickname = item;
                head_nickname.setText(item);
                mAdapter.notifyDataSetChanged();
                Toast.makeText(BasicProfileActivity.this, R.string.setting_success, Toast.LENGTH_SHORT)
                        .show();
              } else {
                Toast.makeText(BasicProfileActivity.this, model.info, Toast.LENGTH_LONG).show();
              }
              mInputPopupWindow.dismiss();
            }
          }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
              Toast.makeText(BasicProfileActivity.this, R.string.check_net, Toast.LENGTH_SHORT).show();
            }
          });
          ProfileIndex.SetProfileData(index, item, mProfileData);
          ProfileIndex.SetRequstParam(index, request, mProfileData);
        }
      }
    });

    mInputPopupWindow.setOnDismissListener(new OnDismissListener() {

      @Override
      public void onDismiss() {
        lightOff(1f);
      }
    });
  }

  /**
   * Same dialog flow for the sign, with the dialog title set in code. A valid reply updates the
   * sign row, which ProfileAdapter draws as large text under the core_text header. The summary
   * does not include the sign.
   */
  private void onSetSign(final int index){

    LayoutInflater mLayoutInflater = (LayoutInflater) BasicProfileActivity.this
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    View v = mLayoutInflater.inflate(R.layout.dailog_set_sign, null, true);
    TextView mTvTitle = (TextView) v.findViewById(R.id.tv_title);
    mTvTitle.setText("内心独白");
    final EditText mEtSign = (EditText) v.findViewById(R.id.et_sign);
    Button mBtCancel = (Button) v.findViewById(R.id.bt_cancel);
    Button mBtCertain = (Button) v.findViewById(R.id.bt_certain);

    mInputPopupWindow = new PopupWindow(v, width * 4 / 5, LayoutParams.WRAP_CONTENT, true);

    mInputPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

    lightOff(0.5f);

    mBtCancel.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View view) {
        mInputPopupWindow.dismiss();
      }
    });
    mBtCertain.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View view) {
        final String item = mEtSign.getText().toString();
        if (item.isEmpty()) {
          Toast.makeText(BasicProfileActivity.this, "请输入您的内心独白", Toast.LENGTH_SHORT).show();
        } else {
          FreshRequest request = new FreshRequest("user_edit", new Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
              Gson gson = new Gson();
              BaseModel model = gson.fromJson(response.toString(), BaseModel.class);
              if (model.isValid()) {
                ProfileItem pItem = mData.get(index);
                pItem.SetContent(item);
                mData.set(index, pItem);
                mProfileData.sign = item;
                mAdapter.notifyDataSetChanged();
                Toast.makeText(BasicProfileActivity.this, R.string.setting_success, Toast.LENGTH_SHORT)
                        .show();
              } else {
                Toast.makeText(BasicProfileActivity.this, model.info, Toast.LENGTH_LONG).show();
              }
              mInputPopupWindow.dismiss();
            }
          }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
              Toast.makeText(BasicProfileActivity.this, R.string.check_net, Toast.LENGTH_SHORT).show();
            }
          });
          ProfileIndex.SetProfileData(index, item, mProfileData);
          ProfileIndex.SetRequstParam(index, request, mProfileData);
        }
      }
    });

    mInputPopupWindow.setOnDismissListener(new OnDismissListener() {

      @Override
      public void onDismiss() {
        lightOff(1f);
      }
    });
  }

  /**
   * Reuses the QQ dialog layout with a new title and a 15-character cap. It does not set the
   * number-only input type, so letters can be typed. The current WeChat id is shown only as the
   * hint, and a valid reply stores the text in mProfileData.wechat.
   */
  private void onSetWeiXin(final int index) {
    LayoutInflater mLayoutInflater = (LayoutInflater) BasicProfileActivity.this
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    View v = mLayoutInflater.inflate(R.layout.dailog_set_qq, null, true);
    TextView mTvTitle = (TextView) v.findViewById(R.id.tv_title);
    mTvTitle.setText("微信号");
    final EditText mEtQQ = (EditText) v.findViewById(R.id.et_qq);
    InputFilter[] filters = { new InputFilter.LengthFilter(15) };
    mEtQQ.setFilters(filters);
    mEtQQ.setHint(mProfileData.wechat);
    Button mBtCancel = (Button) v.findViewById(R.id.bt_cancel);
    Button mBtCertain = (Button) v.findViewById(R.id.bt_certain);
    RadioGroup mRaQQ = (RadioGroup) v.findViewById(R.id.rg_qq);
    final RadioButton mRbPublic = (RadioButton) v.findViewById(R.id.rb_public);
    final RadioButton mRbPrivate = (RadioButton) v.findViewById(R.id.rb_private);
    lightOff(0.5f);

    // WeChat visibility is kept in the first digit of u_flag
    mRaQQ.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

      @Override
      public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if(mRbPublic.getId() == checkedId){
          // Here the WeChat flag goes in front, 0 for public and 1 for private, and the digit
          // Helper.getDigit returns for position 0 follows it. As with QQ, the flag changes on
          // check, not on confirm.
          mProfileData.u_flag = "0"+String.valueOf(Helper.getDigit(Integer.parseInt(mProfileData.u_flag),0));
        }else if(mRbPrivate.getId()== checkedId){
          mProfileData.u_flag = "1"+String.valueOf(Helper.getDigit(Integer.parseInt(mProfileData.u_flag),0));
        }
      }
    });

    // Same size and focusable popup as the other input dialogs. Showing it replaces the reference
    // held in mInputPopupWindow.
    mInputPopupWindow = new PopupWindow(v, width * 4 / 5, LayoutParams.WRAP_CONTENT, true);
    mInputPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

    mBtCancel.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View view) {
        mInputPopupWindow.dismiss();
      }
    });
    mBtCertain.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View view) {
        final String item = mEtQQ.getText().toString();
        if (item.isEmpty()) {
          Toast.makeText(BasicProfileActivity.this, "请输入您的微信号", Toast.LENGTH_SHORT).show();
        } else {
          FreshRequest request = new FreshRequest("user_edit", new Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
              Gson gson = new Gson();
              BaseModel model = gson.fromJson(response.toString(), BaseModel.class);
              if (model.isValid()) {
                ProfileItem pItem = mData.get(index);
                pItem.SetContent(item);
                mData.set(index, pItem);
                mProfileData.wechat = item;
                mAdapter.notifyDataSetChanged();
                Toast.makeText(BasicProfileActivity.this, R.string.setting_success, Toast.LENGTH_SHORT)
                        .show();
              } else {
                Toast.makeText(BasicProfileActivity.this, model.info, Toast.LENGTH_LONG).show();
              }
              mInputPopupWindow.dismiss();
            }
          }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
              Toast.makeText(BasicProfileActivity.this, R.string.check_net, Toast.LENGTH_SHORT).show();
            }
          });
          ProfileIndex.SetProfileData(index, item, mProfileData);
          ProfileIndex.SetRequstParam(index, request, mProfileData);
        }
      }
    });

    mInputPopupWindow.setOnDismissListener(new OnDismissListener() {

      @Override
      public void onDismiss() {
        lightOff(1f);
      }
    });

  }

}
