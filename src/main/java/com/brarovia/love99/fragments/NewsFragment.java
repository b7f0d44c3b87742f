/*
 * Shows one user's profile page as a pull-to-refresh list. A header carries the avatar, follow
 * counts, album strip and star rating, and below it sit the user's posts, each drawn with a photo
 * grid, like count and a tappable comment thread. onCreateView reads the user id from the
 * arguments and queues the profile request, whose answer inflates and attaches the header and asks
 * for the first page of posts. Meanwhile it shows a fixed menu adapter and requests posts itself,
 * and the first post response swaps that menu for NewsAdapter. Posts gather in newsInfoList:
 * getNews clears it on refresh and appends on load-more, NewsAdapter reads it on every bind, and
 * like, comment, reply and delete callbacks edit it in place after a result of 100. The bottom
 * input zone is shared, so whichever comment or reply action opened it last owns its send button
 * and editor listener.
 */
package com.brarovia.love99.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brarovia.love99.Adapter.UserPageAdapter;
import com.brarovia.love99.FreshApplication;
import com.brarovia.love99.R;
import com.brarovia.love99.Utils.Clickable;
import com.brarovia.love99.Utils.FreshRequest;
import com.brarovia.love99.Utils.Helper;
import com.brarovia.love99.Utils.ImageUtils;
import com.brarovia.love99.Utils.LogUtils;
import com.brarovia.love99.Utils.MFGT;
import com.brarovia.love99.Utils.ToastUtil;
import com.brarovia.love99.activities.BasicProfileActivity;
import com.brarovia.love99.activities.CommentDetailActivity;
import com.brarovia.love99.activities.FansActivity;
import com.brarovia.love99.activities.LoginActivity;
import com.brarovia.love99.activities.MainActivity;
import com.brarovia.love99.activities.PhotoBrowseActivity;
import com.brarovia.love99.activities.UserPageActivity;
import com.brarovia.love99.adapters.UserAlbumAdapter;
import com.brarovia.love99.common.SuperProfileItem;
import com.brarovia.love99.models.NewsInfo;
import com.brarovia.love99.models.PicInfo;
import com.brarovia.love99.models.UserInfo;
import com.brarovia.love99.views.TitleBar;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The page id, the parsed profile, newsInfoList and the page counter are shared by the request
 * callbacks and the adapter. The id argument has to be present, because getNews and getUserInfo
 * both call id.equals on it.
 */
public class NewsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * User whose page is shown, read from the "id" argument. It is compared with the logged-in id
     * to pick own-page behaviour: the add-photo tile, delete buttons, star rating and the request
     * action in getNews.
     */
    private String id;

    /**
     * When true, the title bar gets a back icon that finishes the host activity.
     */
    private boolean back;

    private PullToRefreshListView listView;
    private View header;
    private UserAlbumAdapter userAlbumAdapter;
    /**
     * Replaced by a new object on every profile response. It stays null until the first one
     * arrives, which is what onResume and InitListView test for.
     */
    private UserInfo userInfo;

    private View historyFooter;
    private TextView footerText;

    private PopupWindow popupWindow;

    private TitleBar titleBar;
    private TextView report;
    private TextView cancel;
    private RecyclerView recyclerView;
    private TextView text_upload;
    private RelativeLayout prosonal;
    /**
     * Menu rows shown by InitListView until the first news response installs NewsAdapter in their
     * place.
     */
    private ArrayList<SuperProfileItem> mData;

    /**
     * Pixel sizes computed once in onCreateView and used by getView for thumbnails: margin is the
     * gap, size is the side of a grid square, and singleWidth is the width of a lone photo.
     */
    private int margin;
    private int size;
    private int singleWidth;

    /**
     * Zero-based page index; getNews sends it as an offset of ten posts per page.
     */
    private int page;

    /**
     * The post list read by NewsAdapter. getNews responses clear and refill it, parse appends to
     * it, and like, comment and delete callbacks change entries in place.
     */
    private List<NewsInfo> newsInfoList = new ArrayList<>();
    private NewsAdapter newsAdapter;
    /**
     * user_type values; initHeader compares against VIP to decide whether the star rating is
     * shown.
     */
    private final int VIP = 5;
    private final int NORMAL = 0;
    private final int REFUSED = 20;
    private final int VERIFYING = 15;
    /**
     * Row whose more button last opened the report popup.
     */
    private int mPosition;
    /**
     * Bottom input zone shared by the comment and reply actions; its visibility also decides how
     * onKeyDown treats the back key.
     */
    private View editZone;
    private EditText editText;
    private TextView tvSend;
    /**
     * Created with the fragment and used to delay showing the input zone by 100 ms.
     */
    private Handler mHandler = new Handler();

    private int[] rankBitmapArr = new int[]{ R.drawable.richer_rank_1,R.drawable.richer_rank_2,R.drawable.richer_rank_3,
            R.drawable.richer_rank_4,R. drawable.richer_rank_5,R.drawable.richer_rank_6,R.drawable.richer_rank_7,
            R.drawable.richer_rank_8};


    public UserInfo getUser() {
        return userInfo;
    }

    /**
     * Null until the first profile response has set userInfo.
     */
    public String getNickName() {
        return userInfo == null ? null : userInfo.nickname;
    }

    /**
     * The first resume after creation does nothing here, because userInfo is still null and
     * onCreateView has already started the loads. Later resumes refresh both the profile and the
     * first page of posts. The MobclickAgent call pairs with the one in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (userInfo != null) {
            refreshUser();
            getNews(false);
        }
        MobclickAgent.onResume(getActivity());
    }

    /**
     * Back closes an open input zone, restores the host's bottom bar and returns true to mark the
     * key as handled. With the zone hidden it returns false, so the key is not consumed here.
     * Other keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (editZone.getVisibility() == View.VISIBLE) {
                editZone.setVisibility(View.GONE);
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).showBottomBar(true);
                }
                ret = true;
            } else {
                ret = false;
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both arguments are read without checks, so getArguments() must be non-null and must
        // carry an id that later code dereferences.
        id = getArguments().getString("id");
        back = getArguments().getBoolean("back");
        View view = inflater.inflate(R.layout.user_page, container, false);
        listView = (PullToRefreshListView) view.findViewById(R.id.user_list_view);

        // BOTH enables pull-down, which refreshes the profile and reloads page 0, and pull-up,
        // which fetches the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshUser();
                getNews(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getNews(true);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is read from the list's own adapter, so header rows and news rows (once
                // the news adapter has replaced the menu) open nothing. The handler branches on
                // the title resource rather than the index, so rows shifted by the optional first
                // entry still resolve correctly.
                Object item = parent.getItemAtPosition(position);
                if (!(item instanceof SuperProfileItem)) {
                    return;
                }
                int res_id = ((SuperProfileItem) item).GetTitle();
                if (res_id == R.string.personal_desc) {
                    MFGT.gotoMemberActivity(getActivity());
                } else if (res_id == R.string.app_setting) {
                    MFGT.gotoSettingActivity(getActivity());
                } else if(res_id == R.string.privacy_protect) {
                    MFGT.gotoPrivacyActivity(getActivity());
                } else if (res_id == R.string.love_me) {
                    MFGT.gotoFansActivity(getActivity(),FreshApplication.getsInstance().getId(),true);
                } else if (res_id == R.string.novice_guide) {

                } else if (res_id == R.string.my_love) {
                    MFGT.gotoFansActivity(getActivity(),FreshApplication.getsInstance().getId(),false);
                }
            }
        });
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                }
                // Not consumed, so the list still scrolls, takes taps and can be pulled.
                return false;
            }
        });
        titleBar = (TitleBar) view.findViewById(R.id.user_title_bar);

        historyFooter = inflater.inflate(R.layout.search_footer, null);
        titleBar.setTitle("圈子");

        footerText = (TextView) historyFooter.findViewById(R.id.footer_text);
        footerText.setText("点击加载更多");

        if (back) {
            titleBar.setLeftIcon(R.drawable.back);
            titleBar.setLeftIconListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }

        int screenWidth = ImageUtils.getScreenWidth(getActivity());
        margin = ImageUtils.dip2px(getActivity(), 3);

        editZone = view.findViewById(R.id.edit_zone);
        editText = (EditText) view.findViewById(R.id.edit_comment);
        tvSend = (TextView) view.findViewById(R.id.comment_send);

        int marginLeft = ImageUtils.dip2px(getActivity(), 50);
        // Fits three squares per row inside 50 dp side insets with four gaps. With a 1080 px
        // screen, marginLeft 150 px and margin 9 px, size is (1080 - 300 - 36) / 3 = 248 px and
        // singleWidth is (1080 - 150) / 2 = 465 px.
        size = (screenWidth - marginLeft * 2 - margin * 4) / 3;
        singleWidth = (screenWidth - marginLeft) / 2;

        // The profile request is queued first, then the menu adapter is installed so the list is
        // not empty while waiting, then posts are requested. The profile answer calls
        // getNews(false) again after adding the header, so page 0 is asked for a second time once
        // the header is in place.
        getUserInfo();

        InitListView();
        getNews(false);
        // The report popup is built now because getView's more-button listener shows it directly.
        initPopupView();
        return view;
    }

    /**
     * Does nothing until both the page id and the logged-in id are known. Before the header exists
     * it runs the full first load through getUserInfo. Afterwards it fetches the profile again and
     * rebinds the existing header in place, ending the refresh indicator whether the call succeeds
     * or fails.
     */
    public void refreshUser() {
        if (id == null || FreshApplication.getsInstance().getId() == null) {
            return;
        }
        if (header == null) {
            getUserInfo();
        } else {
            FreshRequest request = new FreshRequest("xianrou", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    LogUtils.d("sina" , response.toString());
                    if (response.optInt("result") == 100) {
                        JSONObject data = response.optJSONObject("data");
                        Gson gson = new Gson();
                        userInfo = gson.fromJson(data.toString(), UserInfo.class);
                        // Empties the new object's photo list so it holds only the album entries
                        // added below, plus the add tile on the own page.
                        userInfo.photos.clear();
                        JSONArray jsonArray = data.optJSONArray("album");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.optJSONObject(i);
                                Gson picGson = new Gson();
                                PicInfo picInfo = picGson.fromJson(jsonObject.toString(), PicInfo.class);
                                LogUtils.d("sina", "url:" + picInfo.picurl);
                                userInfo.photos.add(picInfo);
                            }
                        }
                        // on the own profile the first album entry is the add-photo tile
                        if (id.equals(FreshApplication.getsInstance().getId()) && getActivity() instanceof MainActivity) {
                            PicInfo picInfo = new PicInfo();
                            picInfo.picurl = "add";
                            userInfo.photos.add(0, picInfo);
                        }
                        // Rebinds the header views already in the list; no second header is added.
                        initHeader();
                    } else {
                        String info = response.optString("info");
                        Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
                    }
                    // Runs on both branches, so a non-100 result still stops the refresh
                    // animation.
                    listView.onRefreshComplete();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    listView.onRefreshComplete();
                }
            });
            // The request is queued only when a token exists; without one nothing is sent.
            if (FreshApplication.getsInstance().getToken() != null && id != null) {
                request.putParam("id", id);
                request.putParam("token", FreshApplication.getsInstance().getToken());
                FreshApplication.getsInstance().getRequestQueue().add(request);
            }

        }
    }

    /**
     * First profile load. It inflates the header, fills it, adds it to the list and then reloads
     * page 0 of posts. The header is inflated only here, and refreshUser tests header to choose
     * between this and a plain rebind. Errors are dropped, so header stays null and the next
     * refreshUser tries this path again.
     */
    private void getUserInfo() {
        FreshRequest request = new FreshRequest("xianrou", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.d("sina" , response.toString());
                if (response.optInt("result") == 100) {
                    JSONObject data = response.optJSONObject("data");
                    Gson gson = new Gson();
                    userInfo = gson.fromJson(data.toString(), UserInfo.class);
                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    header = inflater.inflate(R.layout.user_info_layout, null);

                    JSONArray jsonArray = data.optJSONArray("album");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            Gson g = new Gson();
                            PicInfo picInfo = g.fromJson(jsonObject.toString(), PicInfo.class);
                            // Album entries are appended to the photo list of the object Gson just
                            // built.
                            userInfo.photos.add(picInfo);
                        }
                    }
                    // As in refreshUser, index 0 becomes the add tile on the own page inside
                    // MainActivity; initHeader's album click handler depends on that offset.
                    if (id.equals(FreshApplication.getsInstance().getId()) && getActivity() instanceof MainActivity) {
                        PicInfo picInfo = new PicInfo();
                        picInfo.picurl = "add";
                        userInfo.photos.add(0, picInfo);
                    }
                    initHeader();
                    listView.getRefreshableView().addHeaderView(header);
                    getNews(false);
                } else {
                    String info = response.optString("info");
                    Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        request.putParam("id", id);
        request.putParam("token", FreshApplication.getsInstance().getToken());
        FreshApplication.getsInstance().getRequestQueue().add(request);
    }



    /**
     * Removes the follow on the page user. Only a 100 result switches the icon back to the follow
     * image and sets is_follow to 0, so a failed call leaves the button as it was.
     */
    private void unfollow(final ImageView iv) {
        FreshRequest request = new FreshRequest("user_follow_delete", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.d("baidu" , response.toString());
                if (response.optInt("result") == 100) {
                    iv.setImageResource(R.drawable.user_follow);
                    userInfo.is_follow = 0;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        request.putParam("token", FreshApplication.getsInstance().getToken());
        request.putParam("follow_id", id);
        FreshApplication.getsInstance().getRequestQueue().add(request);
    }

    /**
     * Follows the page user. Only a 100 result switches the icon to the followed image and sets
     * is_follow to 1.
     */
    private void follow(final ImageView iv) {
        FreshRequest request = new FreshRequest("user_follow_add", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.d("baidu" , response.toString());
                if (response.optInt("result") == 100) {
                    iv.setImageResource(R.drawable.user_followed);
                    userInfo.is_follow = 1;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        request.putParam("token", FreshApplication.getsInstance().getToken());
        request.putParam("follow_id", id);
        FreshApplication.getsInstance().getRequestQueue().add(request);
    }

    /**
     * Reports the page user by the mobile field of the loaded profile, so userInfo must be set
     * before the report button is tapped. The popup stays open after sending.
     */
    private void report() {
        FreshRequest request = new FreshRequest("xianrou_report", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.optInt("result") == 100) {
                    Toast.makeText(getActivity(), "举报成功", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        request.putParam("token", FreshApplication.getsInstance().getToken());
        request.putParam("xianrou_mobile", userInfo.mobile);
        FreshApplication.getsInstance().getRequestQueue().add(request);
    }

    /**
     * Fills the header from userInfo and wires its taps. It is called again on every refresh:
     * views are looked up anew, listeners are replaced, and a new album adapter is built over the
     * current photo list.
     */
    private void initHeader() {
        if (header == null) {
            return;
        }

        RelativeLayout personal = (RelativeLayout) header.findViewById(R.id.perosonal);
        SimpleDraweeView avatar = (SimpleDraweeView) header.findViewById(R.id.avatar);
        TextView nickname = (TextView) header.findViewById(R.id.name);
        TextView distanceText = (TextView) header.findViewById(R.id.distance);
        TextView follows = (TextView) header.findViewById(R.id.follow_num);
        TextView fans = (TextView) header.findViewById(R.id.fans_num);
        ImageView level = (ImageView) header.findViewById(R.id.level);
        // Kept in a field because the album click listener reads child positions from it.
        recyclerView = (RecyclerView) header.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        text_upload = (TextView) header.findViewById(R.id.user_upload_text);

        // The upload text and the add tile both call into MainActivity, so both expect the
        // fragment to be hosted there.
        text_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).showAddPicPopUpWindow();
            }
        });
        // Fans and follows both open FansActivity for this page's user; is_fan selects which list
        // is shown.
        fans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FansActivity.class);
                intent.putExtra("is_fan",true);
                intent.putExtra("id",id);
                startActivity(intent);
            }
        });
        follows.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FansActivity.class);
                intent.putExtra("is_fan",false);
                intent.putExtra("id",id);
                startActivity(intent);
            }
        });

        recyclerView.setLayoutManager(linearLayoutManager);

        // An empty album sets no adapter on the strip.
        if (userInfo.photos.size() > 0) {
            userAlbumAdapter = new UserAlbumAdapter(userInfo.photos);
            recyclerView.setAdapter(userAlbumAdapter);

            userAlbumAdapter.setOnItemtClickListner(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped child's position indexes userInfo.photos directly, add tile
                    // included.
                    int position = recyclerView.getChildPosition(v);
                    PicInfo info  = userInfo.photos.get(position);
                    if (info.picurl.equals("add")) {
                        LogUtils.d("sina" , "add photo");
                        ((MainActivity) getActivity()).showAddPicPopUpWindow();
                    } else {
                        // Builds matching url and id arrays from the real photos only, leaving out
                        // the add tile.
                        List<String> list = new ArrayList<>();
                        List<String> ids = new ArrayList<>();
                        for (PicInfo pi:userInfo.photos) {
                            if (!pi.picurl.equals("add")) {
                                list.add("http://img.example" + pi.picurl);
                                ids.add(pi.id);
                            }
                        }
                        Intent intent = new Intent(getActivity(), PhotoBrowseActivity.class);
                        intent.putExtra("urls", list.toArray(new String[0]));
                        intent.putExtra("ids", ids.toArray(new String[0]));
                        if (id.equals(FreshApplication.getsInstance().getId()) && getActivity() instanceof MainActivity) {
                            // Steps past the add tile, which the arrays leave out. On the own
                            // page, tapping child 3 opens url index 2. On other pages there is no
                            // tile, so the index is used unchanged.
                            position--;
                            intent.putExtra("self", true);
                        }
                        intent.putExtra("position", position);
                        startActivity(intent);
                        LogUtils.d("sina" , "go to gallery");
                    }
                }
            });
        }

        // The avatar url is the image host prefix, the stored path and a size suffix.
        String url = "http://img.example" + userInfo.avatar + "_xr200.jpg";
        Uri uri = Uri.parse(url);
        avatar.setImageURI(uri);
        nickname.setText(userInfo.nickname);
        personal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BasicProfileActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
            }
        });

        // The star rating is set only on the own page and only when user_type is not VIP. Ratings
        // outside 1 to 7 leave the level image as the layout defined it.
        if (id.equals(FreshApplication.getsInstance().getId()) && userInfo.user_type != VIP) {
            switch (userInfo.rating) {
                case 1:
                    level.setImageResource(R.drawable.one_star);
                    break;
                case 2:
                    level.setImageResource(R.drawable.two_starts);
                    break;
                case 3:
                    level.setImageResource(R.drawable.three_stars);
                    break;
                case 4:
                    level.setImageResource(R.drawable.four_stars);
                    break;
                case 5:
                    level.setImageResource(R.drawable.five_stars);
                    break;
                case 6:
                    level.setImageResource(R.drawable.six_stars);
                    break;
                case 7:
                    level.setImageResource(R.drawable.seven_stars);
                    break;
            }
        }

    }

    /**
     * Appends every entry of data.list to newsInfoList. The no-more toast shows only when an empty
     * page comes back while posts are already listed; after a refresh has cleared the list, an
     * empty page stays silent. optJSONObject returns null for a missing data field, so such a
     * response fails at the next call.
     */
    private void parse(JSONObject json) {
        JSONArray array = json.optJSONObject("data").optJSONArray("list");
        if (array.length() == 0 && newsInfoList.size() > 0) {
            Toast.makeText(getContext(), "没有更多了", Toast.LENGTH_SHORT).show();
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject jObj = array.optJSONObject(i);
            NewsInfo info = NewsInfo.parseFromJson(jObj);
            newsInfoList.add(info);
        }
    }

    /**
     * Builds the placeholder menu adapter. The membership row is added only when the application's
     * user type is 0 or less.
     */
    private void InitListView() {
        mData = new ArrayList<>();
        if (FreshApplication.getsInstance().getUserType() <= 0) {
            mData.add(new SuperProfileItem(R.drawable.vip, R.string.personal_desc,getString(R.string.personal_desc)));
        }

        // onCreateView builds these rows before the user's answer has set userInfo; while it is
        // null the counts are left empty.
        mData.add(new SuperProfileItem(R.drawable.fans_or_follow, R.string.love_me, userInfo == null ? "" : Integer.toString(userInfo.fans_nums)));
        mData.add(new SuperProfileItem(R.drawable.fans_or_follow, R.string.my_love, userInfo == null ? "" : Integer.toString(userInfo.attention_nums)));
        mData.add(new SuperProfileItem(R.drawable.privacy_protect, R.string.privacy_protect,""));
        mData.add(new SuperProfileItem(R.drawable.app_setting, R.string.app_setting,""));
        mData.add(new SuperProfileItem(R.drawable.notice_guide, R.string.novice_guide,""));

        // This adapter stays until the first news response replaces it with NewsAdapter.
        UserPageAdapter adapter = new UserPageAdapter(getContext(), mData);
        listView.setAdapter(adapter);
    }

    /**
     * A refresh resets the counter to 0, and load-more increments it before the request is built.
     */
    private void getNews(final boolean loadMore) {
        if (!loadMore) {
            page = 0;
        }
        else {
            page++;
        }
        String action;
        // The own page and other users' pages use different actions, but both take the same id and
        // page parameters.
        if (id.equals(FreshApplication.getsInstance().getId())) {
            action = "personal_home_1_3";
        }
        else {
            action = "dynamic_news";
        }
        FreshRequest request = new FreshRequest(action, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.d("ROUXIAN", response.toString());
                // Clearing waits for the response, so the old posts stay on screen until new ones
                // arrive.
                if (!loadMore) {
                    newsInfoList.clear();
                }
                parse(response);

                // The first response swaps the menu adapter for NewsAdapter; later responses only
                // notify it.
                if (newsAdapter == null) {
                    newsAdapter = new NewsAdapter();
                    listView.setAdapter(newsAdapter);
                } else {
                    newsAdapter.notifyDataSetChanged();
                }
                listView.onRefreshComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listView.onRefreshComplete();
            }
        });
        request.putParam("id", id);
        // Sent as an offset of ten posts per page: page 2 goes out as "20".
        request.putParam("page", 10 * page + "");
        FreshApplication.getsInstance().getRequestQueue().add(request);
    }


    /**
     * Handles the two buttons of the report popup registered in initPopupView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.report:
                report();
                break;
            case R.id.cancel:
                popupWindow.dismiss();
                break;
        }

    }

    /**
     * Builds the report popup once. The true argument makes it focusable, and getView's more
     * button shows it under the tapped row.
     */
    private void initPopupView() {
        View popupView = View.inflate(getActivity(), R.layout.report_popup, null);
        report = (TextView) popupView.findViewById(R.id.report);
        cancel = (TextView) popupView.findViewById(R.id.cancel);
        report.setOnClickListener(this);
        cancel.setOnClickListener(this);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);

        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("popupTouch", "onTouch : ");
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(getResources()
                .getDrawable(R.drawable.border_white));
    }

    /**
     * Joins like nicknames and gives each one a Clickable span that opens that user's page through
     * SpanClick. For names A and B the builder holds "A, B, ", and the delete drops only the final
     * comma, leaving "A, B ". Each span starts where indexOf finds the name.
     */
    private SpannableString getClickableSpan(List<NewsInfo.LikeUser> likeUsers) {

        StringBuilder sb = new StringBuilder();
        for (NewsInfo.LikeUser likeUser : likeUsers) {
            sb.append(likeUser.nickname);
            sb.append(", ");
        }
        if (sb.length() > 0) {
            sb.delete(sb.length() - 2, sb.length() - 1);
        }



        SpannableString spanableInfo = new
                SpannableString(sb.toString());
        for (NewsInfo.LikeUser likeUser : likeUsers) {
            int start = sb.toString().indexOf(likeUser.nickname);
            int end = start + likeUser.nickname.length();
            SpanClick l = new SpanClick(likeUser);
            spanableInfo.setSpan(new Clickable(l), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanableInfo;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
    }

    /**
     * Opens the liker's profile, except when the liker is the user whose page is shown; userInfo
     * must already be loaded.
     */
    class SpanClick implements View.OnClickListener {
        private NewsInfo.LikeUser mUser;
        public SpanClick(NewsInfo.LikeUser user) {
            mUser = user;
        }
        @Override
        public void onClick(View v) {
            if (!mUser.user_id.equals(userInfo.id)) {
                Intent intent = new Intent(getActivity(), UserPageActivity.class);
                intent.putExtra("id", mUser.user_id);
                intent.putExtra("nickname", mUser.nickname);
                intent.putExtra("url", mUser.avatar);
                startActivity(intent);
            }
        }
    }
    /**
     * Opens the comment author's profile, except when the author is the page's own user.
     */
    class SpanComment implements View.OnClickListener {
        private NewsInfo.CommentInfo info;

        public SpanComment(NewsInfo.CommentInfo ci) {
            info = ci;
        }

        @Override
        public void onClick(View v) {
            if (!info.responserId.equals(userInfo.id)) {
                Intent intent = new Intent(getActivity(), UserPageActivity.class);
                intent.putExtra("id", info.responserId);
                intent.putExtra("nickname", info.responser);
                intent.putExtra("url", info.avatar);
                startActivity(intent);
            }
        }
    }

    /**
     * Reply action for one comment. Tapping the comment text opens the shared input zone addressed
     * to that comment's author and binds send and the editor action to reply(). This replaces any
     * listeners that a previous comment or the more popup installed.
     */
    class SpanRepley implements View.OnClickListener {
        NewsInfo.CommentInfo info;
        NewsInfo news;
        String content;
        public SpanRepley(NewsInfo.CommentInfo ci,NewsInfo news) {
            info = ci;
            this.news = news;
        }

        @Override
        public void onClick(View v) {
            // The zone, focus and forced keyboard appear 100 ms after the tap, posted on mHandler.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).showBottomBar(false);
                    }

                    editZone.setVisibility(View.VISIBLE);
                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                    editText.requestFocus();
                    editText.setHint("回复:" + info.responser);
                    InputMethodManager inputManager=(InputMethodManager)
                            editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                }
            }, 100);

            tvSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reply();
                }
            });

            // Unlike the listeners in showPopup, this one replies on any editor action, not only
            // send. Returning false leaves the editor's default handling in place.
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    reply();
                    return false;
                }
            });
        }

        /**
         * Sends a reply to this comment. Empty or whitespace-only text only shows a toast and
         * keeps the zone open. Otherwise the field is cleared, the keyboard hidden and the zone
         * closed right away, before the server answers.
         */
        private void reply() {
            content = editText.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(getContext(), "请输入评论内容", Toast.LENGTH_SHORT).show();
            } else {
                editText.setText("");
                editText.setHint("");
                Helper.hideInput(getContext(), editText);
                FreshRequest request = new FreshRequest("square_comment_reply", new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // When data.word is "1", only the sensitive-word message is shown and
                        // nothing is added; the result code is checked only otherwise.
                        if (response.optJSONObject("data").optString("word").equals("1")) {
                            ToastUtil.showToast(getActivity(),getResources().getString(R.string.sensitive_word));
                        } else {


                        LogUtils.d("aaa", "reply:" + response.toString());
                        if (response.optInt("result") == 100) {
                            Toast.makeText(getContext(), "回复成功", Toast.LENGTH_SHORT).show();
                            Gson gson = new Gson();
                            JSONObject data = response.optJSONObject("data");
                            // The server's data fills the new comment, then names and ids are set
                            // locally: the current user as responder, the replied-to author as
                            // accepter, and the trimmed text as content. It is inserted at index 0
                            // so it is drawn first in the thread.
                            NewsInfo.CommentInfo ci = gson.fromJson(data.toString(), NewsInfo.CommentInfo.class);
                            ci.responser = FreshApplication.getsInstance().getLoginModel().data.user.nickname;
                            ci.responserId = FreshApplication.getsInstance().getId();
                            ci.accepterId = info.responserId;
                            ci.accepter = info.responser;
                            ci.commentContent = content;
                            news.commentInfos.add(0, ci);
                            newsAdapter.notifyDataSetChanged();
                        }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
                request.putParam("token", FreshApplication.getsInstance().getToken());
                // reply_id and reply_uid identify the comment and its author; square_id identifies
                // the post it belongs to.
                request.putParam("reply_id", info.id);
                request.putParam("reply_uid", info.responserId);
                request.putParam("square_id", info.square_id);
                request.putParam("comment", content);

                FreshApplication.getsInstance().getRequestQueue().add(request);

                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).showBottomBar(true);
                }
                editZone.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Caches the views of one new_item row in the convertView tag, so recycled rows skip the
     * lookups.
     */
    class ViewHolder {
        SimpleDraweeView avatar;
        LinearLayout container;
        TextView msg;
        TextView name;
        TextView time;
        ImageView buy;
        TextView like_num;
        ImageView iv_like;
        ImageView iv_comment;
        RelativeLayout dynamic_more;
        TextView comment_num;
        RelativeLayout comment_bar;
        RelativeLayout like_bar;
        RelativeLayout personal;
        TextView distance;
        TextView delete;

        private void setViews(View convertView) {
            avatar = (SimpleDraweeView) convertView.findViewById(R.id.avatar);
            container = (LinearLayout) convertView.findViewById(R.id.pic_container);
            msg = (TextView) convertView.findViewById(R.id.message);
            name = (TextView) convertView.findViewById(R.id.name);
            delete = (TextView) convertView.findViewById(R.id.tvDelete);
            time = (TextView) convertView.findViewById(R.id.time);
            buy = (ImageView) convertView.findViewById(R.id.buy);
            like_num = (TextView) convertView.findViewById(R.id.like_num);
            iv_like = (ImageView) convertView.findViewById(R.id.iv_like);
            iv_comment = (ImageView) convertView.findViewById(R.id.iv_comment);
            dynamic_more = (RelativeLayout) convertView.findViewById(R.id.dynamic_more);
            comment_num = (TextView) convertView.findViewById(R.id.comment_num);
            comment_bar = (RelativeLayout) convertView.findViewById(R.id.comment_bar);
            like_bar = (RelativeLayout) convertView.findViewById(R.id.like_bar);
            distance = (TextView) convertView.findViewById(R.id.distance);
        }
    }

    /**
     * Draws newsInfoList with one row per post; the row index doubles as the item id.
     */
    private class NewsAdapter extends BaseAdapter {

        /**
         * Posts a top-level comment on info, clearing the input before sending. On success a
         * CommentInfo built from the response and the current user is inserted at index 0 and the
         * rows are redrawn; the sensitive-word case only shows its message.
         */
        private void addComment(final String squareId, final String comment, final NewsInfo info) {
            editText.setHint("");
            editText.setText("");
            FreshRequest request = new FreshRequest("square_comment_add", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (response.optJSONObject("data").optString("word").equals("1")) {
                        ToastUtil.showToast(getActivity(),getResources().getString(R.string.sensitive_word));
                    } else {


                    LogUtils.d("sohu", "comment:" + response.toString());
                    if (response.optInt("result") == 100) {
                        NewsInfo.CommentInfo ci = new NewsInfo.CommentInfo();
                        JSONObject jobj = response.optJSONObject("data");
                        ci.square_id = jobj.optString("square_id");
                        ci.commentContent = jobj.optString("comment");
                        ci.createdate= jobj.optString("createdate");
                        ci.responser = FreshApplication.getsInstance().getLoginModel().data.user.nickname;
                        ci.responserId = FreshApplication.getsInstance().getId();
                        ci.accepter = info.commentInfos.get(0).accepter;
                        ci.accepterId = info.commentInfos.get(0).accepterId;
                        info.commentInfos.add(0, ci);
                        notifyDataSetChanged();
                        Toast.makeText(getActivity(), "评论成功", Toast.LENGTH_SHORT).show();
                    }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            // The post id is taken from info.id.
            request.putParam("square_id", info.id);
            request.putParam("token", FreshApplication.getsInstance().getToken());
            request.putParam("comment", comment);

            FreshApplication.getsInstance().getRequestQueue().add(request);
        }



        /**
         * After a 100 result, removes the current user's entry from likeUsers. The loop stops
         * right after the removal, so the for-each iterator never advances over the changed list.
         */
        private void unlike(final NewsInfo info) {
            FreshRequest request = new FreshRequest("square_praise_delete", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    int result = response.optInt("result");
                    LogUtils.d("sina", "unlike:" + response.toString());
                    if (result == 100) {
                        for (NewsInfo.LikeUser lu: info.likeUsers) {
                            if (lu.user_id.equals(FreshApplication.getsInstance().getId())) {
                                info.likeUsers.remove(lu);
                                break;
                            }
                        }

                        Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_SHORT).show();
                        notifyDataSetChanged();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            request.putParam("token", FreshApplication.getsInstance().getToken());
            request.putParam("id", info.id);
            FreshApplication.getsInstance().getRequestQueue().add(request);
        }

        /**
         * After a 100 result, appends a LikeUser for the current user; the next bind then finds
         * that entry and shows the filled heart.
         */
        private void like(final NewsInfo info) {
            FreshRequest request = new FreshRequest("square_praise_add", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (response.optInt("result") == 100) {
                        JSONObject data = response.optJSONObject("data");
                        String dataId = data.optString("id");
                        NewsInfo.LikeUser likeUser = new NewsInfo.LikeUser();
                        likeUser.user_id = FreshApplication.getsInstance().getId();
                        likeUser.nickname = FreshApplication.getsInstance().getLoginModel().data.user.nickname;
                        info.likeUsers.add(likeUser);
                        Toast.makeText(getActivity(), "点赞成功", Toast.LENGTH_SHORT).show();
                        notifyDataSetChanged();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            request.putParam("token", FreshApplication.getsInstance().getToken());
            request.putParam("square_id", info.id);
            FreshApplication.getsInstance().getRequestQueue().add(request);
        }

        @Override
        public int getCount() {
            return newsInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return newsInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Opens the more popup for one row. Before it shows, the shared send button and editor
         * action are rebound to comment on the post at position. Tapping the popup's comment entry
         * binds them once more and then opens the input zone.
         */
        private void showPopup(View view, final int position) {
            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.more_popup, null);
            final PopupWindow popupWindow = new PopupWindow(contentView,
                    ImageUtils.dip2px(getActivity(), 120), ImageUtils.dip2px(getActivity(), 30), true);
            TextView likeView = (TextView) contentView.findViewById(R.id.tv_like);

            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Other editor actions do nothing here.
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        // The post is looked up when send fires, so it is whichever post then sits
                        // at that index.
                        NewsInfo info = newsInfoList.get(position);
                        if (!TextUtils.isEmpty(editText.getText().toString())) {
                            addComment(info.id,editText.getText().toString(),info);
                            editZone.setVisibility(View.GONE);
                            Helper.hideInput(getActivity(), editText);
                            if (getActivity() instanceof MainActivity) {
                                ((MainActivity) getActivity()).showBottomBar(true);
                            }
                        } else {
                            Toast.makeText(getContext(), "请输入评论内容", Toast.LENGTH_SHORT).show();
                        }
                    }
                    return false;
                }
            });

            tvSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewsInfo info = newsInfoList.get(position);
                    if (!TextUtils.isEmpty(editText.getText().toString())) {
                        addComment(info.id,editText.getText().toString(),info);
                        editZone.setVisibility(View.GONE);
                        Helper.hideInput(getActivity(),editText);
                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).showBottomBar(true);
                        }
                    } else {
                        Toast.makeText(getContext(), "请输入评论内容", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            TextView tvComment = (TextView) contentView.findViewById(R.id.tv_comment);
            tvComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();

                    // These bindings repeat the ones made when the popup opened, so the row of the
                    // latest popup is the one that gets the comment.
                    tvSend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NewsInfo info = newsInfoList.get(position);
                            if (!TextUtils.isEmpty(editText.getText().toString())) {
                                addComment(info.id,editText.getText().toString(),info);
                                editZone.setVisibility(View.GONE);
                                Helper.hideInput(getActivity(),editText);
                                if (getActivity() instanceof MainActivity) {
                                    ((MainActivity) getActivity()).showBottomBar(true);
                                }
                            } else {
                                Toast.makeText(getContext(), "请输入评论内容", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            if (actionId == EditorInfo.IME_ACTION_SEND) {
                                NewsInfo info = newsInfoList.get(position);
                                if (!TextUtils.isEmpty(editText.getText().toString())) {
                                    addComment(info.id,editText.getText().toString(),info);
                                    editZone.setVisibility(View.GONE);
                                    Helper.hideInput(getActivity(),editText);
                                    if (getActivity() instanceof MainActivity) {
                                        ((MainActivity) getActivity()).showBottomBar(true);
                                    }
                                } else {
                                    Toast.makeText(getContext(), "请输入评论内容", Toast.LENGTH_SHORT).show();
                                }
                            }
                            return false;
                        }
                    });
                    // After the popup is dismissed, the zone, focus and keyboard appear 100 ms
                    // later, posted on mHandler; the toggle call runs before the forced show.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (getActivity() instanceof MainActivity) {
                                ((MainActivity) getActivity()).showBottomBar(false);
                            }

                            editZone.setVisibility(View.VISIBLE);
                            editText.setFocusable(true);
                            editText.setFocusableInTouchMode(true);
                            editText.requestFocus();
                            InputMethodManager inputManager=(InputMethodManager)
                                    editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            inputManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                        }
                    }, 100);

                }
            });

            popupWindow.setTouchable(true);
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // 这里如果返回true的话，touch事件将被拦截
                    // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                    return false;
                }
            });

            // A popup needs a background drawable for outside
            // touches to dismiss it on older platform versions.
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

            // Shifted 130 dp left and one anchor height up, so the 120 by 30 dp popup sits to the
            // left of the anchor, level with it.
            popupWindow.showAsDropDown(view,
                    -ImageUtils.dip2px(getActivity(),130), -view.getHeight());
        }

        /**
         * Binds one post. It rebuilds the photo grid and comment lines inside container, sets
         * texts and like state, and replaces every listener, so a recycled row never keeps one
         * from its previous post.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final NewsInfo info = newsInfoList.get(position);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                convertView = inflater.inflate(R.layout.new_item, null);
                holder.setViews(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A recycled row still holds the previous post's photo rows and comment lines.
            holder.container.removeAllViews();
            // Rounds up to full rows of three: 4 photos give (4 + 2) / 3 = 2 rows, 3 give 1, and
            // none give 0, so no grid is drawn.
            int rows = (info.photos.size() + 2) / 3;
            for (int i = 1; i <= rows; i++) {
                LinearLayout layout = new LinearLayout(getActivity());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layout.setLayoutParams(lp);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                // A single photo is drawn once at singleWidth, keeping its aspect ratio.
                if (info.photos.size() == 1) {
                    SimpleDraweeView simpleDraweeView = new SimpleDraweeView(getActivity());
                    // Height follows the photo's ratio in integer math: singleWidth 465 and an 800
                    // by 600 photo give 465 * 600 / 800 = 348.
                    int h = singleWidth * info.photos.get(0).height/info.photos.get(0).width;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(singleWidth, h);
                    params.setMargins(margin, 0, 0, margin);
                    simpleDraweeView.setLayoutParams(params);
                    layout.addView(simpleDraweeView);
                    Uri uri = Uri.parse("http://img.example" + info.photos.get(0).url + "_xr.jpg");
                    simpleDraweeView.setImageURI(uri);
                    simpleDraweeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), PhotoBrowseActivity.class);
                            // The browser gets the stored path without the thumbnail suffix, and
                            // self tells it whether the viewer owns the post.
                            intent.putExtra("urls",new String[]{
                                    "http://img.example" + info.photos.get(0).url
                            });
                            if (info.user_id.equals(FreshApplication.getsInstance().getId())) {
                                intent.putExtra("self", true);
                            } else {
                                intent.putExtra("self", false);
                            }
                            getActivity().startActivity(intent);
                        }
                    });
                } else {
                    // Row i covers indices 3(i - 1) up to 3i, cut at the photo count: 5 photos
                    // give indices 0 to 2 in the first row and 3 to 4 in the second.
                    for (int j = (i - 1) * 3; j < Math.min((i - 1) * 3 + 3, info.photos.size()); j++) {
                        SimpleDraweeView simpleDraweeView = new SimpleDraweeView(getActivity());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                        params.setMargins(margin, 0, 0, margin);
                        simpleDraweeView.setLayoutParams(params);
                        layout.addView(simpleDraweeView);
                        if (j < info.photos.size()) {
                            Uri uri = Uri.parse("http://img.example" + info.photos.get(j).url + "_xr.jpg");
                            simpleDraweeView.setImageURI(uri);
                        }

                        // Each thumbnail captures its own index so the browser opens at the tapped
                        // photo.
                        final int pos = j;
                        simpleDraweeView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), PhotoBrowseActivity.class);

                                String[] strings = new String[info.photos.size()];
                                int index = 0;
                                for (NewsInfo.PhotoInfo pi:info.photos) {
                                    strings[index++]  = "http://img.example" + pi.url;
                                }
                                intent.putExtra("urls", strings);
                                intent.putExtra("position", pos);
                                if (info.user_id.equals(FreshApplication.getsInstance().getId())) {
                                    intent.putExtra("self", true);
                                } else {
                                    intent.putExtra("self", false);
                                }
                                getActivity().startActivity(intent);
                            }
                        });
                    }
                }
                holder.container.addView(layout);
            }

            String avatarUrl = "http://img.example" + info.avatar;
            holder.avatar.setImageURI(Uri.parse(avatarUrl));
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tapping the avatar opens that user's page unless the post belongs to the
                    // page's own user.
                    if (!info.user_id.equals(userInfo.id)) {
                        Intent intent = new Intent(getActivity(), UserPageActivity.class);
                        intent.putExtra("id", info.user_id);
                        intent.putExtra("nickname", info.nickname);
                        intent.putExtra("url", info.avatar);
                        startActivity(intent);
                    }
                }
            });
            // The buy mark shows only on posts that carry a product id.
            if (TextUtils.isEmpty(info.pro_id)) {
                holder.buy.setVisibility(View.GONE);
            } else {
                holder.buy.setVisibility(View.VISIBLE);
            }
            holder.name.setText(info.nickname);
            holder.msg.setText(info.content);

            // Concatenated into a string so setText treats the count as text, not as a resource
            // id.
            holder.like_num.setText("" + info.likeUsers.size());
            if (info.likeUsers.size() != 0) {
                // The loop breaks on the current user's entry, so the icon ends up filled if any
                // liker is the current user and outlined otherwise.
                for (NewsInfo.LikeUser praiser:info.likeUsers) {
                    if (praiser.user_id.equals(FreshApplication.getsInstance().getId())) {
                        holder.iv_like.setImageResource(R.drawable.like);
                        break;
                    } else {
                        holder.iv_like.setImageResource(R.drawable.like_white);
                    }
                }
            } else {
                holder.iv_like.setImageResource(R.drawable.like_white);
            }

            holder.comment_num.setText("" + info.commentInfos.size());

            holder.comment_bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), CommentDetailActivity.class);
                    intent.putExtra("id", info.id);
                    startActivity(intent);
                }
            });

            holder.like_bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a token the tap opens login. With one, an existing entry for the
                    // current user means unlike; otherwise it means like.
                    if (!Helper.isEmpty(FreshApplication.getsInstance().getToken())) {
                        for (NewsInfo.LikeUser praiser:info.likeUsers) {
                            if (praiser.user_id.equals(FreshApplication.getsInstance().getId())) {
                                unlike(info);
                                return;
                            }
                        }
                        like(info);
                    } else {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                }
            });

            // Dates arrive as yyyy-MM-dd HH:mm:ss. An unparseable date leaves the text unchanged
            // and prints the stack trace.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date d = sdf.parse(info.date);
                holder.time.setText(ImageUtils.millisToCurrentTime(d.getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (Helper.isEmpty(info.location)) {
                holder.distance.setVisibility(View.GONE);
            } else {
                holder.distance.setVisibility(View.VISIBLE);
                holder.distance.setText(info.location);
            }

            final ViewHolder finalHolder = holder;
            // The more button shows the fragment's single report popup under this row and records
            // the row in mPosition.
            holder.dynamic_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPosition = position;
                    popupWindow.showAsDropDown(finalHolder.dynamic_more);
                }
            });

            String time = ImageUtils.millisToTime(ImageUtils.dateToMillis(info.date));
            holder.time.setText(time);

            // Delete appears only on the viewer's own posts and only inside MainActivity. A post
            // with a product id deletes the product by pro_id; otherwise it deletes the post by
            // id. Elsewhere delete is INVISIBLE, so it still takes up its space.
            if (info.user_id.equals(FreshApplication.getsInstance().getId()) && getActivity() instanceof MainActivity) {
                holder.delete.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(info.pro_id)) {
                    holder.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                    .setMessage("是否删除该条动态?")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            FreshRequest request = new FreshRequest("square_personal_delete", new Response.Listener<JSONObject>() {
                                                @Override
                                                public void onResponse(JSONObject response) {

                                                    if (response.optInt("result") == 100) {
                                                        // Removal is by object, so the right post is removed
                                                        // even if the list shifted while the dialog was
                                                        // open.
                                                        newsInfoList.remove(info);
                                                        notifyDataSetChanged();
                                                        Toast.makeText(getContext(), "删除成功", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            }, new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {

                                                }
                                            });

                                            request.putParam("token", FreshApplication.getsInstance().getToken());
                                            request.putParam("id", info.id );
                                            FreshApplication.getsInstance().getRequestQueue().add(request);
                                        }
                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).setTitle("提醒").create();
                            dialog.show();

                        }
                    });
                } else {
                    holder.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                    .setMessage("是否删除该商品?")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            FreshRequest request = new FreshRequest("products_delete_1_3", new Response.Listener<JSONObject>() {
                                                @Override
                                                public void onResponse(JSONObject response) {

                                                    if (response.optInt("result") == 100) {
                                                        newsInfoList.remove(info);
                                                        notifyDataSetChanged();
                                                        Toast.makeText(getContext(), "删除成功", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            }, new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {

                                                }
                                            });

                                            request.putParam("token", FreshApplication.getsInstance().getToken());
                                            request.putParam("id", info.pro_id );
                                            FreshApplication.getsInstance().getRequestQueue().add(request);
                                        }
                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).setTitle("提醒").create();
                            dialog.show();

                        }
                    });
                }
            } else {
                holder.delete.setVisibility(View.INVISIBLE);
            }

            // Each comment becomes its own TextView, appended after the photo rows.
            if (info.commentInfos.size() > 0) {
                for (final NewsInfo.CommentInfo ci : info.commentInfos) {
                    TextView textView =new TextView(getActivity());
                    textView.setClickable(true);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    textView.setLayoutParams(lp);
                    textView.setTextSize(13);

                    // With no accepter, a top-level comment is drawn as responder, colon and
                    // content. For "Ann:hi" the profile span covers 0 to 3, and the reply span and
                    // grey colour cover 3 to 6.
                    if (TextUtils.isEmpty(ci.accepter)) {
                        String str = ci.responser + ":" + ci.commentContent;
                        SpannableString spannableString = new SpannableString(str);
                        SpanComment sc = new SpanComment(ci);
                        spannableString.setSpan(new Clickable(sc), 0, ci.responser.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        SpanRepley sr = new SpanRepley(ci, info);
                        spannableString.setSpan(new Clickable(sr), str.indexOf(":"), str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new ForegroundColorSpan(0xFF888888), str.indexOf(":"), str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                        textView.setText(spannableString);
                        // LinkMovementMethod lets the Clickable spans receive taps.
                        textView.setMovementMethod(LinkMovementMethod.getInstance());

                    } else {
                        // The reply form is responder, the reply marker, accepter, colon and
                        // content. Only the responder's name opens a profile, and the grey reply
                        // span starts at the first colon.
                        String str =ci.responser + " 回复" + ci.accepter + ":" + ci.commentContent;
                        SpannableString spannableString = new SpannableString(str);
                        SpanComment sc = new SpanComment(ci);
                        spannableString.setSpan(new Clickable(sc), 0, ci.responser.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        SpanRepley sr = new SpanRepley(ci, info);
                        spannableString.setSpan(new Clickable(sr), str.indexOf(":"), str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new ForegroundColorSpan(0xFF888888), str.indexOf(":"), str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textView.setText(spannableString);
                        textView.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                    // Under the photos, in the container that is emptied on every bind.
                    holder.container.addView(textView);
                }
            }
            return convertView;
        }
    }
}
