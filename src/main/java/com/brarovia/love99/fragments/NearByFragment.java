/*
 * Shows nearby users from the server in either a three-column grid or a list. Both are
 * pull-to-refresh views fed by the shared list mList, so toggling between them needs no reload.
 * Pulling down resets page and replaces mList, while pulling up appends the next page; every load
 * goes through getData, whose Volley callbacks update the adapters and stop both refresh
 * indicators. Tapping an item opens UserPageActivity with that user's id, nickname and avatar
 * path. Automatic loads run when the fragment becomes visible or its activity is created, but only
 * while the list view is hidden.
 */
package com.brarovia.love99.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.brarovia.love99.FreshApplication;
import com.brarovia.love99.R;
import com.brarovia.love99.Utils.FreshRequest;
import com.brarovia.love99.Utils.ImageUtils;
import com.brarovia.love99.Utils.LogUtils;
import com.brarovia.love99.Utils.SharePrefUtils;
import com.brarovia.love99.activities.MainActivity;
import com.brarovia.love99.activities.UserPageActivity;
import com.brarovia.love99.models.SquareNearby;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NearByFragment extends BaseFragment {

	private PullToRefreshGridView pullToRefreshGridView;
	private PullToRefreshListView pullToRefreshListView;
	private NearByAdapter adapter;
	private NearByListAdapter listAdapter;
	private LatLng ll;
	private ImageView imageView;
	/**
	 * mode starts in grid, matching the list view being hidden at the end of onCreateView; the
	 * switch image flips it.
	 */
	private final int GRID_MODE = 0, LIST_MODE = 1;
	private int mode = GRID_MODE;

	private final int COL_NUM = 3;
	/**
	 * Appended to each avatar path to build the image URL in both adapters.
	 */
	private final String SUFIX = "_xr200.jpg";
	/**
	 * Both adapters and both click handlers index this list directly, so the grid and list always
	 * show the same items.
	 */
	private List<SquareNearby> mList = new ArrayList<SquareNearby>();
	/**
	 * Counts answers with a list since the last reset; the request sends page * 15 as the offset,
	 * so after two loads a load-more sends "30".
	 */
	private int page;
	/**
	 * Pixel width and height of each square grid cell, computed in onCreateView.
	 */
	private int size;

	/**
	 * Empty until the first pull reads preferences, so loads triggered by visibility before any
	 * pull send an empty gender.
	 */
	private String gender = "";
	private double latitude;
	private double longitude;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// isVisible() is checked first, so the list view field is read only once the fragment's
		// view exists; the load runs only in grid mode.
		if (isVisibleToUser && isVisible() && pullToRefreshListView.getVisibility() !=View.VISIBLE) {
			getData(false,gender);
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// onActivityCreated runs after onCreateView, so the views are already set here; the load
		// starts from the first page.
		if (getUserVisibleHint() && pullToRefreshListView.getVisibility() !=View.VISIBLE) {
			getData(false,gender);
		}
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.nearby_fragment, container, false);
		pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.nearby_list);
		pullToRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.nearby_grid);
		// Location is taken once per view creation; if it is null, getData sends no coordinates.
		ll = MainActivity.getInstance().getLatLng();
		// BOTH lets each view pull down to reload from the first page and pull up to load more.
		pullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Gender is re-read from preferences on every pull, so a changed filter applies to
				// the next request.
				gender = SharePrefUtils.getGenderInfo(getActivity());
				getData(false,gender);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				gender = SharePrefUtils.getGenderInfo(getActivity());
				getData(true,gender);
			}

		});

		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				gender = SharePrefUtils.getGenderInfo(getActivity());
				getData(false,gender);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				gender = SharePrefUtils.getGenderInfo(getActivity());
				getData(true,gender);
			}

		});

		pullToRefreshGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid has no header row, so position maps straight into mList.
				SquareNearby info = mList.get(position);
				Intent it = new Intent(getActivity(),UserPageActivity.class);
				it.putExtra("id", info.id);
				it.putExtra("nickname", info.nickname);
				it.putExtra("url", info.avatar);
				startActivity(it);
			}
		});
		
		pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the list view's refresh header takes position 0
				SquareNearby info = mList.get(position-1);
				Intent it = new Intent(getActivity(),UserPageActivity.class);
				it.putExtra("id", info.id);
				it.putExtra("nickname", info.nickname);
				it.putExtra("url", info.avatar);
				startActivity(it);
			}
		});
		
		imageView = (ImageView) view.findViewById(R.id.list_switch);
		
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only visibility and the icon change; the data and both adapters stay as they
				// are.
				if(mode == GRID_MODE){
					//切换到list布局
					mode = LIST_MODE;
					pullToRefreshListView.setVisibility(View.VISIBLE);
					pullToRefreshGridView.setVisibility(View.GONE);
					imageView.setImageResource(R.drawable.grid_selector);
				}else if(mode == LIST_MODE){
					//切换到grid布局
					mode = GRID_MODE;
					pullToRefreshListView.setVisibility(View.GONE);
					pullToRefreshGridView.setVisibility(View.VISIBLE);
					imageView.setImageResource(R.drawable.list_selector);

				}
			}
		});
		
		// Grid mode at start; the visibility checks in setUserVisibleHint and onActivityCreated
		// rely on the list view starting hidden.
		pullToRefreshListView.setVisibility(View.GONE);
		int screenWidth = ImageUtils.getScreenWidth(getActivity());
		float dimen = getResources().getDimension(R.dimen.horizental_spacing);
		// getDimension already gives pixels.
		int px = (int) dimen;
		// Spacing is subtracted once per column, for example (1080 - 3 * 10) / 3 = 350 px per cell
		// on a 1080 px screen with 10 px spacing.
		size = (screenWidth - px * (COL_NUM)) / COL_NUM;
		
		return view;
	}

	protected void getData(final boolean loadMore,String gender) {
		// A fresh load restarts the offset at 0, while load more keeps the current page.
		if(!loadMore){
			page = 0;
		}
		FreshRequest request = new FreshRequest("nearby", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				JSONObject data = response.optJSONObject("data");
				JSONArray array = data == null ? null : data.optJSONArray("list");
				// An answer without a list (an error) leaves mList and page as they are and only
				// stops both refresh indicators, as an error does.
				if (array == null) {
					pullToRefreshGridView.onRefreshComplete();
					pullToRefreshListView.onRefreshComplete();
					return;
				}
				// Clearing happens only after an answer with a list arrives, so a failed refresh
				// keeps the old items on screen.
				if(!loadMore){
					mList.clear();
				}
				// page advances on every answer with a list, even an empty one.
				page++;
				Gson gson = new Gson();
				for(int i=0;i<array.length();i++){
					JSONObject jobj = array.optJSONObject(i);
					SquareNearby info = gson.fromJson(jobj.toString(), SquareNearby.class);
					LogUtils.d("baidu", info.toString());
					mList.add(info);
				}
				// Both adapters are created together on the first answer; later answers notify
				// both, since either view may be shown next.
				if(adapter == null){
					adapter = new NearByAdapter();
					pullToRefreshGridView.setAdapter(adapter);
					
					listAdapter = new NearByListAdapter();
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

				pullToRefreshGridView.onRefreshComplete();
				pullToRefreshListView.onRefreshComplete();

			}

		});

		// Offset in items, not a page number: page 0 sends "0" and page 1 sends "15".
		request.putParam("page", page * 15 + "");
		request.putParam("gender", gender);
		if (ll != null) {
			request.putParam("latitude", ll.latitude + "");
			request.putParam("longitude", ll.longitude + "");
		}
		FreshApplication.getsInstance().getRequestQueue().add(request);
	}

	class ViewHolder {
		private TextView tv;
		private SimpleDraweeView sdv;
		private ImageView iv_rank;
	}
	
	class ListViewHolder{
		private TextView tvName,tvSign,tvArea,tvFollows,tvFans,tvDistance;
		private SimpleDraweeView ivAvatar;
	}
	
	class NearByListAdapter extends BaseAdapter{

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
			// The holder pattern inflates and looks up child views only when there is no recycled
			// row; reused rows get their holder back from the tag.
			SquareNearby info = mList.get(position);
			ListViewHolder holder = null;
			if(convertView ==null){
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.neareby_list_item, null);
				holder = new ListViewHolder();
				holder.ivAvatar = (SimpleDraweeView) convertView.findViewById(R.id.list_avatar);
				holder.tvArea = (TextView) convertView.findViewById(R.id.area);
				holder.tvFans = (TextView) convertView.findViewById(R.id.fans_num);
				holder.tvFollows = (TextView) convertView.findViewById(R.id.follow_num);
				holder.tvName = (TextView) convertView.findViewById(R.id.list_name);
				holder.tvSign = (TextView) convertView.findViewById(R.id.signature);
				holder.tvDistance = (TextView) convertView.findViewById(R.id.distance);
				convertView.setTag(holder);
			}else{
				holder = (ListViewHolder) convertView.getTag();
			}
			
			holder.tvSign.setText(info.sign);
			holder.tvName.setText(info.nickname);
			// Follower and following counts are formatted into string resources.
			holder.tvFans.setText(getString(R.string.fans_num, info.allfans));
			holder.tvFollows.setText(getString(R.string.follow_num, info.allfollow));
			holder.tvArea.setText(info.city);
			// The image URL is the fixed host, then the avatar path, then SUFIX, the same as in
			// the grid cells.
			Uri uri = Uri.parse("http://d.avatars.example" + info.avatar+ SUFIX);
			holder.ivAvatar.setImageURI(uri);
			holder.tvDistance.setText(info.km);
			return convertView;
		}
		
	}

	class NearByAdapter extends BaseAdapter {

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
			SquareNearby info = mList.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				// Inflating with a null parent drops any root layout params from XML, so the cell
				// size is set explicitly below.
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.nearby_grid_item, null);
				holder = new ViewHolder();
				holder.tv = (TextView) convertView.findViewById(R.id.distance);
				holder.sdv = (SimpleDraweeView) convertView.findViewById(R.id.avatar);
				holder.iv_rank = (ImageView) convertView.findViewById(R.id.iv_rank);
				convertView.setTag(holder);
				
				// Size is applied only when a cell is first inflated; recycled cells keep their
				// square size of size by size pixels.
				convertView.setLayoutParams(new AbsListView.LayoutParams(size, size));
				holder.sdv.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv.setText(info.km);
			Uri uri = Uri.parse("http://d.avatars.example" + info.avatar+ SUFIX);
			holder.sdv.setImageURI(uri);
			
			// rating is parsed as an integer: 0 hides the badge, and a value from 1 to 8 selects
			// rankBitmapArr[rating - 1], for example 3 shows richer_rank_3.
			if(Integer.valueOf(info.rating) ==0){
				holder.iv_rank.setVisibility(View.GONE);
			}else{
				holder.iv_rank.setVisibility(View.VISIBLE);
				holder.iv_rank.setImageResource(rankBitmapArr[Integer.valueOf(info.rating)-1]);	
			}
			
			
			return convertView;
		}

	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking follows the fragment lifecycle and is paired with onPause.
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}
	
	  /**
	   * Ordered by rank, so index rating - 1 gives the badge for that rating.
	   */
	  private int[] rankBitmapArr = new int[] {R.drawable.richer_rank_1,
			  R.drawable.richer_rank_2, 
			  R.drawable.richer_rank_3,
			  R.drawable.richer_rank_4,
			  R.drawable.richer_rank_5,
			  R.drawable.richer_rank_6,
			  R.drawable.richer_rank_7,
			  R.drawable.richer_rank_8 };
}
