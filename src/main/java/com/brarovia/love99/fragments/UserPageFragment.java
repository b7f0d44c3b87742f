/*
 * Shows a user's profile page: a header with avatar, age, height, job, gender, star rating and a
 * horizontal photo album, above a list of menu rows that open other screens. onCreateView reads
 * the target id from the arguments and calls getUserInfo, which fetches the profile, builds the
 * header once and fills it (initHeader) and the rows (InitListView). Later loads, from pull-down
 * or onResume, go through refreshUser, which reuses that header and rebuilds both parts from fresh
 * data. userInfo, header and mData are shared state: the row click handler looks up mData, and the
 * album adapter is given userInfo.photos.
 */
package com.brarovia.love99.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.brarovia.love99.Utils.FreshRequest;
import com.brarovia.love99.Utils.ImageUtils;
import com.brarovia.love99.Utils.LogUtils;
import com.brarovia.love99.Utils.MFGT;
import com.brarovia.love99.activities.BasicProfileActivity;
import com.brarovia.love99.activities.MainActivity;
import com.brarovia.love99.activities.PhotoBrowseActivity;
import com.brarovia.love99.adapters.UserAlbumAdapter;
import com.brarovia.love99.common.SuperProfileItem;
import com.brarovia.love99.models.NewsInfo;
import com.brarovia.love99.models.PicInfo;
import com.brarovia.love99.models.UserInfo;
import com.brarovia.love99.views.MemberPayPopupWindow;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserPageFragment extends BaseFragment implements View.OnClickListener{
	private final int VIP = 5;
	private final int NORMAL = 0;
	//  个人信息
	private UserInfo userInfo;
	private PullToRefreshListView listView;
	//  认证状态
	private final int REFUSED = 20;
	private final int VERIFYING = 15;
	//  发表评论
	private EditText editText;
	private TextView tvSend;
	private List<NewsInfo> newsInfoList = new ArrayList<NewsInfo>();
    private View header;
    private UserAlbumAdapter userAlbumAdapter;
    private RecyclerView recyclerView;
    private PopupWindow popupWindow;
    private TextView report, cancel;
    private View editZone;
    private RelativeLayout prosonal;
    private RelativeLayout titleBar;
    private boolean back;
    private int page, mPosition;
    private String id;
    private TextView text_upload;
    private MemberPayPopupWindow mPopupWindow;
    private   ArrayList<SuperProfileItem> mData;
    /**
     * This getter and getNickName give null until the first profile answer has set userInfo.
     */
    public UserInfo getUser() {
		return userInfo;
	}
    
    public String getNickName() {
    	return userInfo == null ? null : userInfo.nickname;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Skipped until the first answer from getUserInfo has set userInfo; after that, every
    	// return to the screen reloads the profile.
    	if (userInfo != null) {
    		refreshUser();
    		getNews(false);
    	}
    	MobclickAgent.onResume(getActivity());
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Precondition: the fragment must be created with arguments holding "id", because
		// getArguments() is read without a null check.
		id = getArguments().getString("id");
		back = getArguments().getBoolean("back");
		View view = inflater.inflate(R.layout.user_page, container, false);
		listView = (PullToRefreshListView) view.findViewById(R.id.user_list_view);
		// BOTH enables pull-down, which reloads the profile, and pull-up, which through
		// getNews(true) only ends the refresh animation.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refreshUser();
				getNews(false);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getNews(true);
			}

		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the list has two header views before the profile items
				int res_id = mData.get(position-2).GetTitle();
				// The branch is chosen by the row's title resource, not by its index, so it works
				// whether or not the member row is present. For user type 0 or less that row is
				// mData[0] at position 2; otherwise position 2 is the dynamic row.
				if(res_id == R.string.personal_desc){
					mPopupWindow = new MemberPayPopupWindow(getActivity());
					// The popup is anchored to main_view in the host activity, so the host's
					// layout must contain that id.
					mPopupWindow.showAtLocation((View) getActivity().findViewById(R.id.main_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}else if(res_id == R.string.my_dynamic){
					MFGT.gotoDynamicActivity(getActivity(), FreshApplication.getsInstance().getId(),1);
				}else if(res_id == R.string.app_setting){
					MFGT.gotoSettingActivity(getActivity());
				}else if(res_id == R.string.privacy_protect){
					MFGT.gotoPrivacyActivity(getActivity());
				}else if(res_id == R.string.love_me){
					// Both fan rows and the dynamic row use the logged-in account's id from
					// FreshApplication, not this page's id. The boolean picks which of the two fan
					// lists opens.
					MFGT.gotoFansActivity(getActivity(), FreshApplication.getsInstance().getId(), true);
				}else if(res_id == R.string.my_love){
					MFGT.gotoFansActivity(getActivity(), FreshApplication.getsInstance().getId(), false);
				}
			}});
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_CANCEL:
					break;
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					break;
				}
				// Not consumed: the pull, the scrolling and the row taps stay the list's own.
				return false;
			}
		});
		historyFooter= inflater.inflate(R.layout.search_footer, null);
		footerText= (TextView) historyFooter.findViewById(R.id.footer_text);
		footerText.setText("点击加载更多");
		int screenWidth = ImageUtils.getScreenWidth(getActivity());

		margin = ImageUtils.dip2px(getActivity(), 3);
		editText = (EditText) view.findViewById(R.id.edit_comment);
		tvSend = (TextView) view.findViewById(R.id.comment_send);
		
		int marginLeft = ImageUtils.dip2px(getActivity(), 50);
		// Width of one of three album tiles. With a 1080 px screen, marginLeft 150 px and margin 9
		// px: (1080 - 300 - 36) / 3 = 248 px, and singleWidth = (1080 - 150) / 2 = 465 px.
		size = (screenWidth - marginLeft * 2 - margin * 4) / 3;
		singleWidth = (screenWidth - marginLeft) / 2;
		
		// First load; it creates the header that refreshUser later depends on.
		getUserInfo();
		
		return view;
	}

	 public void refreshUser() {
	    	// Does nothing without a target id or a logged-in account id.
	    	if (id == null || FreshApplication.getsInstance().getId() == null) {
	    		return;
	    	}
	    	// Before the header exists, the full first-load path runs instead, since only
	    	// getUserInfo inflates and attaches the header.
	    	if (header == null) {
	    		getUserInfo();
	    		return;
	    	}
			FreshRequest freshRequest = new FreshRequest("xianrou", new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					LogUtils.d("sina", response.toString());
					// An answer that comes after the fragment has left its activity has no page to show.
					if (!isAdded())
						return;
					// Result 100 is the only success code, here and in getUserInfo; any other code
					// shows the server's "info" text as a toast.
					if (response.optInt("result") == 100) {
						JSONObject jObj = response.optJSONObject("data");
						Gson gson = new Gson();
						userInfo = gson.fromJson(jObj.toString(), UserInfo.class);
						// Clearing first makes the album hold exactly the entries of the answer's
						// "album" array, in order.
						userInfo.photos.clear();
						JSONArray array = jObj.optJSONArray("album");
						if (array != null && array.length() > 0) {
	                		for (int i = 0; i < array.length(); i++) {
	                			JSONObject obj = array.optJSONObject(i);
	                			Gson g = new Gson();
								PicInfo picInfo  = g.fromJson(obj.toString(), PicInfo.class);
								LogUtils.d("sina", "url:" + picInfo.picurl);
		                		userInfo.photos.add(picInfo);
	                		}
	                	}
						// Both parts are rebuilt on the existing header; the header is not added
						// to the list again here.
						initHeader();
						InitListView();
					} else {
						String info = response.optString("info");
						Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
					}
					// The pull-down spinner is stopped on success and on a server error code; the
					// error listener stops it on a network failure.
					listView.onRefreshComplete();
				}}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						listView.onRefreshComplete();
					}
				});
			// The request is queued only when both a token and an id are present; otherwise
			// nothing is sent.
			if (FreshApplication.getsInstance().getToken() != null && id != null) {
				freshRequest.putParam("id", id);
				freshRequest.putParam("token", FreshApplication.getsInstance().getToken());
				FreshApplication.getsInstance().getRequestQueue().add(freshRequest);
			}
	    }
	    
	private void getUserInfo() {
		FreshRequest freshRequest = new FreshRequest("xianrou", new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				LogUtils.d("sina", response.toString());
				// An answer that comes after the fragment has left its activity has no page to show.
				if (!isAdded())
					return;
				if (response.optInt("result") == 100) {
					JSONObject jObj = response.optJSONObject("data");
					Gson gson = new Gson();
					userInfo = gson.fromJson(jObj.toString(), UserInfo.class);
					LayoutInflater inflater = LayoutInflater.from(getActivity());
					// The header is inflated and added only once, here. refreshUser reuses it, because
					// each addHeaderView call adds another header row; a second load (Me tapped before
					// the first answer came) reuses it too.
					boolean first = header == null;
					if (first)
						header = inflater
								.inflate(R.layout.user_info_layout, null);
                     JSONArray array = jObj.optJSONArray("album");
					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.optJSONObject(i);
							Gson g = new Gson();
							PicInfo picInfo = g.fromJson(obj.toString(),
									PicInfo.class);
							userInfo.photos.add(picInfo);
						}
						
					}
					 // initHeader needs the header assigned above, or it returns without binding
					 // anything.
					 initHeader();
                	  InitListView();
                	  if (first)
                	      listView.getRefreshableView().addHeaderView(header);
					getNews(false);
				} else {
					String info = response.optString("info");
					Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
				}
			}}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
		freshRequest.putParam("id", id);
		freshRequest.putParam("token", FreshApplication.getsInstance().getToken());
		FreshApplication.getsInstance().getRequestQueue().add(freshRequest);
	}
	/**
	 * Sends the report with the session token and the viewed user's mobile, so userInfo must
	 * already be loaded. A toast confirms only on result 100.
	 */
	private void report() {
		FreshRequest freshRequest = new FreshRequest("xianrou_report", new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (response.optInt("result") == 100) {
					Toast.makeText(getActivity(), "举报成功", Toast.LENGTH_SHORT).show();
				}
			}}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
		freshRequest.putParam("token", FreshApplication.getsInstance().getToken());
		freshRequest.putParam("xianrou_mobile", userInfo.mobile);
		FreshApplication.getsInstance().getRequestQueue().add(freshRequest);
	}
	
    private int[] rankBitmapArr = {R.drawable.richer_rank_1, R.drawable.richer_rank_2, 
    		R.drawable.richer_rank_3, R.drawable.richer_rank_4,
    		R.drawable.richer_rank_5, R.drawable.richer_rank_6,
    		R.drawable.richer_rank_7, R.drawable.richer_rank_8};

	/**
	 * Rebinds every header view from userInfo. It runs after each load, so it also replaces the
	 * album adapter and the click listeners each time. Returns quietly when the header has not
	 * been inflated yet.
	 */
	private void initHeader(){
		if(header == null)
			return;

		RelativeLayout personal = (RelativeLayout)header.findViewById(R.id.perosonal);
		SimpleDraweeView avatar;
		TextView nickname, tv_age, tv_job, tv_height;
		ImageView iv_gender, level;
		
		avatar = (SimpleDraweeView) header.findViewById(R.id.avatar);
		nickname = (TextView) header.findViewById(R.id.name);
		tv_age = (TextView) header.findViewById(R.id.tv_age);
		tv_job = (TextView) header.findViewById(R.id.tv_job);
		tv_height = (TextView) header.findViewById(R.id.tv_height);
		iv_gender = (ImageView) header.findViewById(R.id.iv_gender);
		level = (ImageView) header.findViewById(R.id.level);
		recyclerView = (RecyclerView) header.findViewById(R.id.recyclerView);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		
		text_upload = (TextView) header.findViewById(R.id.user_upload_text);
		// Both the upload text and the add tile cast the host to MainActivity, so they expect that
		// activity as host.
		text_upload.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				((MainActivity)getActivity()).showAddPicPopUpWindow();
				MobclickAgent.onEvent(getActivity(), "upload_photo");
			}});
		
		recyclerView.setLayoutManager(linearLayoutManager);
		userAlbumAdapter = new UserAlbumAdapter(userInfo.photos);
		recyclerView.setAdapter(userAlbumAdapter);
		userAlbumAdapter.setOnItemtClickListner(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getChildPosition gives the tapped tile's position, which indexes
				// userInfo.photos, the same list the adapter shows.
				int position = recyclerView.getChildPosition(v);
				PicInfo info = userInfo.photos.get(position);
				// A photo whose picurl is "add" is the add tile; it opens the add-picture popup
				// instead of the browser.
				if (info.picurl.equals("add")) {
					LogUtils.d("sina", "add photo");
					((MainActivity) getActivity()).showAddPicPopUpWindow();
				} else {
					List<String> list = new ArrayList<String>();
					List<String> ids = new ArrayList<String>();
					// Builds parallel url and id lists from every real photo and skips add tiles,
					// so urls[i] and ids[i] belong to the same photo.
					for (PicInfo pi : userInfo.photos) {
						if (!pi.picurl.equals("add")) {
							list.add("http://images.example" + pi.picurl);
							ids.add(pi.id);
						}
					}

					Intent intent = new Intent(getActivity(), PhotoBrowseActivity.class);
					intent.putExtra("urls", list.toArray(new String[0]));
					intent.putExtra("ids", ids.toArray(new String[0]));

					// On one's own page inside MainActivity the browser may edit the album. No
					// "add" tile is inserted here, so the tap position is the photo's position.
					if (id.equals(FreshApplication.getsInstance().getId()) && getActivity() instanceof MainActivity) {
						intent.putExtra("self", true);
					}

					intent.putExtra("position", position);
					startActivity(intent);
				}
			}
		});
				
		// The avatar URL is the image host, then the avatar path, then a fixed size suffix.
		String url = "http://images.example" + userInfo.avatar + "_xr200.jpg";
		Uri uri = Uri.parse(url);
		avatar.setImageURI(uri);
		nickname.setText(userInfo.nickname);
		// Age is shown with its suffix unless it is empty or equal to the placeholder text, in
		// which case only the placeholder is shown; height below follows the same rule.
		if(!TextUtils.isEmpty(userInfo.age) && !userInfo.age.equals("未填写")){
			tv_age.setText(userInfo.age + "岁");
		}else{
			tv_age.setText("未填写");
		}
		if(!TextUtils.isEmpty(userInfo.height) && !userInfo.height.equals("未填写")){
			tv_height.setText("身高：" + userInfo.height);
		}else{
			tv_height.setText("未填写");
		}
		tv_job.setText("职业：" + userInfo.work);
		// Any gender other than "M", including empty, shows the woman icon.
		iv_gender.setImageResource(userInfo.gender.equals("M") ? R.drawable.man : R.drawable.woman);

		// Opens the basic profile for this page's id, not the logged-in account's id.
		personal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), BasicProfileActivity.class);
				intent.putExtra("id", id);
				startActivity(intent);
			}
		});
		if (userInfo.user_type == VIP) {
			}
		
		// Ratings 1 to 7 each choose a star image. Any other value, such as 0 or 8, leaves the
		// level image as it was, which on a reused header is the previous load's image.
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
		default:
			break;
		}
	}
	
	/**
	 * Appends each entry of data.list to newsInfoList through NewsInfo.parseFromJson. An empty
	 * page when items are already held shows the no-more toast; an empty first page shows nothing.
	 */
	private void parse(JSONObject json) {
		JSONArray array = json.optJSONObject("data").optJSONArray("list");
		if(array.length() == 0 && newsInfoList.size() > 0){
			Toast.makeText(getContext(), "没有更多了", Toast.LENGTH_SHORT).show();
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject jObj = array.optJSONObject(i);
			NewsInfo info = NewsInfo.parseFromJson(jObj);
			newsInfoList.add(info);
		}
	}

    private Handler mHandler = new Handler();
    private int margin;
    private View historyFooter;
    private TextView footerText;
    private int size;
    private int singleWidth;

	private void InitListView(){
		// getString and getContext below need the fragment attached, so a late answer builds
		// nothing.
		if (!isAdded()) return;
		
		mData = new ArrayList<SuperProfileItem>();
    	// The member pay row is added only for accounts whose user type is 0 or less, so mData has
    	// 5 or 6 rows; onItemClick matches on title ids, so this shift does not affect it.
    	if(FreshApplication.getsInstance().getUserType() <=0)
    		mData.add(new SuperProfileItem(R.drawable.vip, R.string.personal_desc, getString(R.string.personal_desc)));
    	mData.add(new SuperProfileItem(R.drawable.moment_pressed, R.string.my_dynamic, ""));
    	// The two fan rows show userInfo.fans_nums and userInfo.attention_nums as their value
    	// text.
    	mData.add(new SuperProfileItem(R.drawable.fans_or_follow, R.string.love_me, Integer.toString(userInfo.fans_nums)));
    	mData.add(new SuperProfileItem(R.drawable.fans_or_follow, R.string.my_love,Integer.toString(userInfo.attention_nums)));
    	mData.add(new SuperProfileItem(R.drawable.privacy_protect, R.string.privacy_protect, ""));
    	mData.add(new SuperProfileItem(R.drawable.app_setting, R.string.app_setting,""));
    	// A new adapter is set on each call, replacing the rows from the previous load.
    	UserPageAdapter adapter = new UserPageAdapter(getContext(), mData);
    	listView.setAdapter(adapter);
	}

	private void getNews(final boolean loadMore) {
		// This page lists no posts (they open in DynamicActivity), so a pull-up just ends.
		if (loadMore) {
			listView.onRefreshComplete();
		}
	}

	@Override
	public void onClick(View view) {
		// Only the report and cancel ids are handled; any other id falls through.
		switch (view.getId()) {
		case R.id.report:
			report();
			break;		
		case R.id.cancel:
			popupWindow.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}
}
