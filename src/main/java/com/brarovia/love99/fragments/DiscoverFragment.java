/*
 * Shows a pageable feed of user profiles from the "square_xr" request, either as a three-column
 * avatar grid or as a detailed list, with a popup that filters by gender. Both pull-to-refresh
 * views read the single list mList through their own adapters, and the switch button only changes
 * which view is visible, so data and paging are shared. The first view creation, every pull and
 * every filter choice go through getData, which resets or advances the page counter and then
 * refills or extends mList when the answer arrives. Tapping an item in either view opens
 * UserPageActivity with that user's id, nickname and avatar.
 */
package com.brarovia.love99.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brarovia.love99.FreshApplication;
import com.brarovia.love99.R;
import com.brarovia.love99.Utils.FreshRequest;
import com.brarovia.love99.Utils.ImageUtils;
import com.brarovia.love99.Utils.LogUtils;
import com.brarovia.love99.activities.UserPageActivity;
import com.brarovia.love99.models.DiscoverUserInfo;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoverFragment extends BaseFragment {

	private PullToRefreshGridView pullToRefreshGridView;
	private PullToRefreshListView pullToRefreshListView;
	private final int GRID_MODE = 0;
	private final int LIST_MODE = 1;
	/**
	 * Says which of the two views is visible; only the switch button's handler changes it.
	 */
	private int mode = GRID_MODE;
	private ImageView imageView;
	private TextView tvFilter;
	private View topBar;
	/**
	 * Either "M", "F" or "" for all; it is sent with every request and tells showPopup which
	 * choice to highlight.
	 */
	private String gender = "";
	private final String SUFIX = "_xr200.jpg";
	/**
	 * Backs both adapters and both item click listeners; it is cleared only when a reload answer
	 * arrives, not when the reload is requested.
	 */
	private List<DiscoverUserInfo> mList = new ArrayList<DiscoverUserInfo>();
	private DiscoveryAdapter adapter;
	private DiscoverListAdapter listAdapter;
	/**
	 * Side length in pixels of each square grid cell, set in onCreateView and read by
	 * DiscoveryAdapter when it inflates a cell.
	 */
	private int size;

	private final int COL_NUM = 3;
	/**
	 * Counts successful loads since the last reset; getData sends it multiplied by 15 as the
	 * "page" parameter.
	 */
	private int page = 0;
	private final int PAGE_NUM = 21;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.discover_fragment, container,
				false);

		topBar = view.findViewById(R.id.discover_top_bar);

		pullToRefreshListView = (PullToRefreshListView)view.findViewById(R.id.discover_list);
		pullToRefreshGridView = (PullToRefreshGridView) view
				.findViewById(R.id.discover_grid);

		// BOTH lets a pull down reload from the start and a pull up fetch the next page, in either
		// view.
		pullToRefreshGridView.setMode(Mode.BOTH);
		pullToRefreshListView.setMode(Mode.BOTH);

		// The grid starts visible to match the initial GRID_MODE.
		pullToRefreshListView.setVisibility(View.GONE);

		pullToRefreshGridView.setOnRefreshListener(new OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				getData(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				getData(true);
			}
		});
		pullToRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData(true);
			}
		});

		pullToRefreshGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid view has no header row, so position indexes mList directly.
				DiscoverUserInfo info = mList.get(position);
				Intent intent = new Intent(getActivity(),UserPageActivity.class);
				intent.putExtra("id", info.id);
				intent.putExtra("nickname", info.nickname);
				intent.putExtra("url", info.avatar);
				startActivity(intent);

			}
		});
		pullToRefreshListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			                        int position, long id) {
				// the list view's positions are shifted by one by its refresh header
				DiscoverUserInfo info = mList.get(position-1);
				Intent intent = new Intent(getActivity(),UserPageActivity.class);
				intent.putExtra("id", info.id);
				intent.putExtra("nickname", info.nickname);
				intent.putExtra("url", info.avatar);
				startActivity(intent);

			}
		});
		imageView = (ImageView) view.findViewById(R.id.list_switch);
		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only visibility and the switch icon change; both views already show the same
				// mList, so no reload is needed.
				if (mode == GRID_MODE) {
					mode = LIST_MODE;

					pullToRefreshListView.setVisibility(View.VISIBLE);
					pullToRefreshGridView.setVisibility(View.GONE);
					imageView.setImageResource(R.drawable.grid_selector);
				} else if (mode == LIST_MODE) {
					mode = GRID_MODE;
					pullToRefreshListView.setVisibility(View.GONE);
					pullToRefreshGridView.setVisibility(View.VISIBLE);
					imageView.setImageResource(R.drawable.list_selector);
				}
			}
		});
		tvFilter = (TextView) view.findViewById(R.id.tv_filter);
		tvFilter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopup(topBar);
			}
		});
		getData(false);

		int screenWidth = ImageUtils.getScreenWidth(getActivity());
		float dimen = getResources().getDimension(R.dimen.horizental_spacing);
		// getDimension already gives pixels.
		int px = (int) dimen;
		 // With a 1080 px screen and a spacing of 12 px this gives (1080 - 36) / 3 = 348 px per
		 // cell.
		 size = (screenWidth-px*COL_NUM)/COL_NUM;


		return view;
	}

	private void showPopup(View view) {
		View contentView = LayoutInflater
				.from(getActivity())
				.inflate(
						R.layout.filter_layout,
						null);
		// The popup is built anew on each call, so the highlight below always reflects the current
		// gender.
		final PopupWindow popupWindow = new PopupWindow(contentView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				true);
		popupWindow.setTouchable(true);
		// Returning false lets every touch reach the popup's own views as usual.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popupWindow.showAsDropDown(view);
		View man = contentView.findViewById(R.id.tv_filter_male);
		View woman = contentView.findViewById(R.id.tv_filter_female);
		View all = contentView.findViewById(R.id.tv_filter_all);
		// Any value other than "M" or "F" is shown as the "all" choice.
		if (gender.equals("M")) {
			man.setBackgroundColor(getResources().getColor(R.color.gray_bg));
		} else if (gender.equals("F")) {
			woman.setBackgroundColor(getResources().getColor(R.color.gray_bg));
		} else {
			all.setBackgroundColor(getResources().getColor(R.color.gray_bg));
		}
		// Each choice stores the new gender, reloads from the first page with it, then closes the
		// popup.
		man.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gender = "M";
				getData(false);
				popupWindow.dismiss();
			}
		});
		woman.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gender = "F";
				getData(false);
				popupWindow.dismiss();
			}
		});
		all.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gender = "";
				getData(false);
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * Sends one request for the current page and gender; loadMore false starts over at page 0,
	 * true asks for the page after the last one loaded.
	 */
	private void getData(final boolean loadMore) {
		// The reset happens before the request is built, so a reload always sends "0".
		if(!loadMore){
			page = 0;
		}
		FreshRequest request = new FreshRequest("square_xr",
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						LogUtils.d("baidu", "response:" + response.toString());
						JSONObject data = response.optJSONObject("data");
						JSONArray array = data == null ? null : data.optJSONArray("list");
						// An answer without a list (an error) changes nothing; the pull just ends.
						if (array == null) {
							pullToRefreshGridView.onRefreshComplete();
							pullToRefreshListView.onRefreshComplete();
							return;
						}
						// Clearing only now keeps the old items on screen until the new ones are
						// ready.
						if(!loadMore){
                         mList.clear();
						}
						// page advances only when an answer with a list arrives; an error leaves
						// it unchanged, so the next pull up asks for the same offset again.
						page++;
						for (int i = 0; i < array.length(); i++) {
							JSONObject jobj = array.optJSONObject(i);
							// Gson copies each JSON object's fields onto a new DiscoverUserInfo by
							// field name.
							Gson gson = new Gson();
							DiscoverUserInfo info = gson.fromJson(
									jobj.toString(), DiscoverUserInfo.class);
							LogUtils.d("baidu", info.toString());
							mList.add(info);
						}
						// Both adapters are created together on the first answer with a list, so
						// listAdapter is set whenever the else branch runs.
						if (adapter == null) {
							adapter = new DiscoveryAdapter();
							pullToRefreshGridView.setAdapter(adapter);
							listAdapter = new DiscoverListAdapter();
							pullToRefreshListView.setAdapter(listAdapter);
						}else{
							listAdapter.notifyDataSetChanged();
							adapter.notifyDataSetChanged();
						}
						pullToRefreshGridView.onRefreshComplete();
						pullToRefreshListView.onRefreshComplete();

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed request only ends the refresh animation; mList and page stay as
						// they were.
						pullToRefreshGridView.onRefreshComplete();
						pullToRefreshListView.onRefreshComplete();

					}
				});
		// For example, after two successful loads page is 2 and the offset sent is "30"; after a
		// reset it is "0".
		request.putParam("page", ""+page*15);
		request.putParam("gender", gender);
		FreshApplication.getsInstance().getRequestQueue().add(request);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The analytics session calls are paired: onResume here and onPause below.
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}

	/**
	 * Caches a grid cell's child views in the cell's tag so recycled cells skip findViewById.
	 */
	class ViewHolder {
		public SimpleDraweeView sdv;
		public TextView tv;
	}

	class DiscoveryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DiscoverUserInfo info = mList.get(position);
			ViewHolder holder;
			// Only newly inflated cells get the size × size layout params; recycled cells keep the
			// ones they were given here.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.discover_grid_item, null);
				holder = new ViewHolder();
				holder.tv = (TextView) convertView.findViewById(R.id.name);
				holder.sdv = (SimpleDraweeView) convertView
						.findViewById(R.id.avatar);
				convertView.setTag(holder);
				convertView.setLayoutParams(new AbsListView.LayoutParams(size, size));
				holder.sdv.setLayoutParams(new RelativeLayout.LayoutParams(size, size));

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv.setText(info.last_login_date);
			// The avatar URL is a fixed host prefix, then the user's avatar path, then SUFIX.
			Uri uri = Uri.parse("http://d.photos.example" + info.avatar + SUFIX);
			holder.sdv.setImageURI(uri);
            // last_login_date is parsed to milliseconds and shown in the form millisToTime gives.
            long mills =  ImageUtils.dateToMillis(info.last_login_date);
		    holder.tv.setText(ImageUtils.millisToTime(mills));
			return convertView;
		}

	}
	/**
	 * Shows the same mList as the grid, but with name, signature, city, follower counts and last
	 * login time for each user.
	 */
	class DiscoverListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DiscoverUserInfo info = mList.get(position);
			ListViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.discover_list_item, null);
				holder = new ListViewHolder();
				holder.ivAvatar = (SimpleDraweeView) convertView.findViewById(R.id.list_avatar);
				holder.tvArea = (TextView) convertView.findViewById(R.id.area);
				holder.tvFans = (TextView) convertView.findViewById(R.id.fans_num);
				holder.tvFollows = (TextView) convertView.findViewById(R.id.follow_num);
				holder.tvName = (TextView) convertView.findViewById(R.id.list_name);
				holder.tvSign = (TextView) convertView.findViewById(R.id.signature);
				holder.tvTime = (TextView) convertView.findViewById(R.id.time);
                convertView.setTag(holder);
			}else{
				holder = (ListViewHolder) convertView.getTag();
			}
			holder.tvSign.setText(info.sign);
			holder.tvName.setText(info.nickname);
			// Fan and follow counts are inserted into the format strings fans_num and follow_num.
			holder.tvFans.setText(getString(R.string.fans_num,info.allfans));
			holder.tvFollows.setText(getString(R.string.follow_num, info.allfollow));
			holder.tvArea.setText(info.city);
			Uri uri = Uri.parse("http://d.photos.example"+info.avatar+SUFIX);
			holder.ivAvatar.setImageURI(uri);
			// The last login date goes through the same date-to-millis-to-text steps as in the
			// grid cell.
			long mills =  ImageUtils.dateToMillis(info.last_login_date);
			holder.tvTime.setText(ImageUtils.millisToTime(mills));
			return convertView;
		}

	}
	 /**
	  * Caches a list row's child views in the row's tag, as ViewHolder does for grid cells.
	  */
	 class ListViewHolder{
		public SimpleDraweeView ivAvatar;
		public TextView tvArea;
		public TextView tvFans;
		public TextView tvFollows;
		public TextView tvName;
		public TextView tvSign;
		public TextView tvTime;
	}

}
