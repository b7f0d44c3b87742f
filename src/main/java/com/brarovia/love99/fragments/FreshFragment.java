/*
 * Shows a paged grid of recommended users fetched from the server. Pulling down reloads the grid
 * and pulling up appends the next block of eight; tapping a cell opens that user's page, and each
 * cell's button sends a greeting. A list on the same screen shows either the saved search history,
 * stored as a JSON array string in shared preferences, or search results, and the field type
 * decides which data a tap on that list reads. Every network call goes through the application's
 * request queue, and its callback updates the shared lists before telling the matching adapter to
 * redraw.
 */
package com.brarovia.love99.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.brarovia.love99.FreshApplication;
import com.brarovia.love99.R;
import com.brarovia.love99.Utils.FreshRequest;
import com.brarovia.love99.Utils.Helper;
import com.brarovia.love99.Utils.ImageUtils;
import com.brarovia.love99.Utils.LogUtils;
import com.brarovia.love99.Utils.MFGT;
import com.brarovia.love99.Utils.SharePrefUtils;
import com.brarovia.love99.Utils.TimeUtils;
import com.brarovia.love99.Utils.ToastUtil;
import com.brarovia.love99.activities.UserPageActivity;
import com.brarovia.love99.common.CommonFun;
import com.brarovia.love99.models.FreshRecommandUser;
import com.brarovia.love99.views.GreetAllPopupWindow;
import com.brarovia.love99.views.MemberPayPopupWindow;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreshFragment extends BaseFragment {
	
	/**
	 * Offset counter for the grid, sent as page * 8; page 2 asks the server for offset 16.
	 */
	private int page = 0;
	/**
	 * JSON form of the history, rebuilt from historyList on every save.
	 */
	private JSONArray array;
	private TextView textVIP;
	private final int TYPE_HISTORY = 0;
	private final int TYPE_RESULT = 1;
	private ResultAdapter resultAdapter;
	/**
	 * Grid data; FreshAdapter holds this same list object, so clearing or appending here and then
	 * notifying is what changes the cells.
	 */
	private List<FreshRecommandUser> list = new ArrayList<FreshRecommandUser>();
	/**
	 * Search results; load-more responses append here, and a tap on a history entry clears it.
	 */
	private List<FreshRecommandUser> searchList = new ArrayList<FreshRecommandUser>();
	private FreshAdapter adapter;
	/**
	 * Cell width and cover height in pixels, set in initView before any cell is built.
	 */
	private int wideSize;
	private int heightSize;
	public PullToRefreshGridView pullToRefreshGridView;
	private ImageView logo;
	private ListView listView;
	private SearchAdapter searchAdapter;
	/**
	 * Offset counter for searches, using the same step of eight as page.
	 */
	private int searchPage;
	private View historyFooter;
    private TextView footerText;
    private View noResultView;
    private final int  WIDECOL  = 2;
    private final int  HEIGHTCOL = 3;
    private final int  POPWIDECOL = 3;
    private final int  POPHEIGHTCOL = 3;
    /**
     * Search terms, most recent first; a tapped term is moved to index 0.
     */
    private List<String> historyList = new ArrayList<String>();
    private MemberPayPopupWindow mPopupWindow;
    /**
     * Starts as TYPE_HISTORY and switches to TYPE_RESULT when the first page of a new search
     * arrives.
     */
    private int type = TYPE_HISTORY;
	
	/**
	 * An empty stored string gives an empty array. Malformed JSON prints the exception, and
	 * historyList keeps only the items read before the failure.
	 */
	private void getSearchHistory() {
		String str = SharePrefUtils.getSearchHistory(getActivity());
		if (TextUtils.isEmpty(str)) {
			array = new JSONArray();
		} else {
			try {
				array = new JSONArray(str);
				for (int i = 0; i < array.length(); i++) {
					String item = array.getString(i);
					historyList.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Writes every term in list order at indexes 0..n-1 and overwrites the stored string, so an
	 * empty history is saved as an empty array.
	 */
	private void saveSearchHistory() {
		array = new JSONArray();
		int index = 0;
		for (String item : historyList) {
			try {
				array.put(index, item);
				index++;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		SharePrefUtils.putSearchHistory(getActivity(), array.toString());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fresh_fragment, container, false);
		historyFooter = inflater.inflate(R.layout.search_footer, null);
		footerText = (TextView) historyFooter.findViewById(R.id.footer_text);
		// initView must run before addListeners, which attaches to the views it finds; the footer
		// text must also exist by then. getData comes last because its callbacks use the grid.
		initView(view);
		addListeners();
		getSearchHistory();
		getData(false);
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	private void addListeners() {
		//点击进入对方个人主页
		pullToRefreshGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A cell whose user has no avatar ignores the tap.
				FreshRecommandUser info = list.get(position);
				if (!Helper.isEmpty(info.avatar)) {
					Intent intent = new Intent(getActivity(), UserPageActivity.class);
					intent.putExtra("id", info.id);
					intent.putExtra("nickname", info.nickname);
					intent.putExtra("url", info.avatar);
					startActivity(intent);
					MobclickAgent.onEvent(getActivity(), "goto_user_page");
				}
			}
			
		});
		//网格的pull刷新
		pullToRefreshGridView.setOnRefreshListener(new OnRefreshListener2<GridView>() {

	        @Override
	        public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
	            // The current date and time, abbreviated, shown in the pull header as the last
	            // update.
	            String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
	            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	            getData(false);
	        }

	        @Override
	        public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
	        	String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
		        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		        // Pull-down reloads from offset 0, while pull-up advances the page and appends.
		        getData(true);
	        }

		});
		//搜索内容的清空和更多结果点击
		footerText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// In history mode the footer clears the list in memory and in storage; in result
				// mode the tap does nothing.
				if (type == TYPE_HISTORY) {
					historyList.clear();
					searchAdapter.notifyDataSetChanged();
					saveSearchHistory();
				} else if (type == TYPE_RESULT) {
					
				}
			}
			
		});
		//搜索内容点击
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The bounds checks let taps on rows past the data fall through both branches.
				if (type == TYPE_HISTORY && position < historyList.size()) {
					String name = historyList.get(position);
					LogUtils.d("baidu", "name:" + name);
					if (!TextUtils.isEmpty(name)) {
						// Removing and re-adding at the front moves the term first, so
						// ["a","b","c"] with "c" tapped becomes ["c","a","b"].
						historyList.remove(name);
						historyList.add(0, name);
						saveSearchHistory();
						startSearch(name, false);
						// This clear runs after the request is queued but before its response is
						// delivered on the main thread, so the new results fill an empty list.
						searchList.clear();
					}
				} else if (type == TYPE_RESULT && position < searchList.size()) {
					Intent intent = new Intent(getActivity(), UserPageActivity.class);
					intent.putExtra("id", searchList.get(position).id);
					intent.putExtra("url", searchList.get(position).avatar);
					intent.putExtra("nickname", searchList.get(position).nickname);
					startActivity(intent);
				}
			}
		});
	}
	
	private void initView(View view) {
		//设置三排两列
 		int screenWidth = ImageUtils.getScreenWidth(getActivity());
		int screenHeight = ImageUtils.getScreenHeight(getActivity());
		int wideSpacing = ImageUtils.dip2px(getActivity(), 15);
		int heightSpacing = ImageUtils.dip2px(getActivity(), 30);
		int heightSubSpacing = ImageUtils.dip2px(getActivity(), 95);
		wideSize = (screenWidth - wideSpacing * 3) / WIDECOL;
		heightSize = (screenHeight - heightSpacing * 3 - heightSubSpacing) / HEIGHTCOL;
		
		pullToRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.fresh_pull_grid);
		// A rebuilt view gets the adapter that already holds the list; getData sets it only once.
		if (adapter != null) {
			pullToRefreshGridView.setAdapter(adapter);
		}
		// Both pulls start enabled; a short page later narrows this to pull-down only.
		pullToRefreshGridView.setMode(Mode.BOTH);
		logo = (ImageView) view.findViewById(R.id.iv_search_logo);
		textVIP = (TextView) view.findViewById(R.id.fresh_vip_text);
		// The VIP prompt shows only for user type 0; onResume repeats this check.
		if (FreshApplication.getsInstance().getUserType() == 0) {
			textVIP.setVisibility(View.VISIBLE);
		} else {
			textVIP.setVisibility(View.INVISIBLE);
		}
		textVIP.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new payment popup is made on each tap and anchored at the bottom centre of the
				// activity's main_view.
				mPopupWindow = new MemberPayPopupWindow(getActivity());
				mPopupWindow.showAtLocation((View) getActivity().findViewById(R.id.main_view), 
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			}

		});
		listView = (ListView) view.findViewById(R.id.search_history_list);
		noResultView = view.findViewById(R.id.no_result);
	}

	
	//根据关键字开始搜索
	private void startSearch(String key, final boolean canMore) {
		
		// A new search restarts at offset 0, while load-more keeps counting. The counter is
		// incremented after the parameter is set, so the first request sends 0 and the next sends
		// 8.
		if (!canMore) {
			searchPage = 0;
		}
		
		FreshRequest request = new FreshRequest("xianrou_list_1_5", new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// Skips the update once the fragment has left its activity, since the views and
				// context used below belong to it.
				if (!isAdded()) return;
				JSONObject data = response.optJSONObject("data");
				JSONArray ja = data.optJSONArray("list");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jobj = ja.optJSONObject(i);
					LogUtils.d("baidu", "search:"+jobj.toString());
					Gson gson = new Gson();
					FreshRecommandUser item = gson.fromJson(jobj.toString(), FreshRecommandUser.class);
					searchList.add(item);
				}
				footerText.setText("点击加载更多");
				// A new search installs a fresh ResultAdapter and switches type, so list taps then
				// read searchList; load-more only redraws the existing adapter.
				if (!canMore) {
					type = TYPE_RESULT;
					resultAdapter = new ResultAdapter();
					listView.setVisibility(View.VISIBLE);
					listView.setAdapter(resultAdapter);
				} else {
					resultAdapter.notifyDataSetChanged();
				}
				// The empty view depends on the total result count, not on this page alone.
				if (searchList.size() == 0) {
					noResultView.setVisibility(View.VISIBLE);
				} else {
					noResultView.setVisibility(View.GONE);
				}
				// An empty page hides the load-more footer and shows a toast.
				if (ja.length() == 0) {
					   Toast.makeText(getContext(), "没有更多了", Toast.LENGTH_SHORT).show();  
					   footerText.setVisibility(View.GONE);
				} else {
					footerText.setVisibility(View.VISIBLE);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Errors are ignored, and searchPage stays advanced.
				return;
			}
		});
		request.putParam("token", FreshApplication.getsInstance().getToken());
		request.putParam("page", searchPage * 8 + "");
		request.putParam("key", key);
		searchPage++;
		FreshApplication.getsInstance().getRequestQueue().add(request);
	}
	
	/**
	 * Marks the user as followed on any response and redraws the grid.
	 */
	private void follow(final FreshRecommandUser info) {
		FreshRequest request = new FreshRequest("user_follow_add", new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
               LogUtils.d("baidu", response.toString());
               info.is_follow = 1;
               adapter.notifyDataSetChanged();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				return;
			}
		});
		request.putParam("token", FreshApplication.getsInstance().getToken());
        request.putParam("follow_id", info.id);
        FreshApplication.getsInstance().getRequestQueue().add(request);
	}
	
	/**
	 * A refresh resets to offset 0 and replaces the grid on response. Loading more advances page
	 * before the request, so the next block of eight is appended; a load that fails steps it back.
	 */
	public void getData(final boolean canMore) {
		if (!canMore) {
			page = 0;
		} else {
			page++;
		}
		FreshRequest request = new FreshRequest("xianrou_list_1_5", new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// Stops the pull indicator first, so it ends on every response path, including the
				// early returns below.
				pullToRefreshGridView.onRefreshComplete();
				LogUtils.d("baidu", response.toString());
				// A fragment that has left its activity (the screen was rebuilt or closed before
				// the answer came) has no context for the toasts below and no grid on screen.
				if (!isAdded()) return;
				JSONObject data = response.optJSONObject("data");
				JSONArray ja = data == null ? null : data.optJSONArray("list");
				// An answer without a list (an error) changes nothing, as a failed request does.
				if (ja == null) {
					if (canMore) {
						page--;
					}
					return;
				}
				if (!canMore) {
					list.clear();
				} else {
					if (ja.length() == 0) {  
						   Toast.makeText(getContext(), "没有更多了", Toast.LENGTH_SHORT).show();      
					}    
				}
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jobj = ja.optJSONObject(i);
					Gson gson = new Gson();
					FreshRecommandUser item = gson.fromJson(jobj.toString(), FreshRecommandUser.class);
					//跳过id为"0"的数据
					if (!item.id.equals("0")) {
						list.add(item);
					} 
				}
				//返回条数不多时关闭上拉加载
				if (ja.length() <= 6) {
					 pullToRefreshGridView.setMode(Mode.PULL_FROM_START);
					 Toast.makeText(getContext(), "没有更多了", Toast.LENGTH_SHORT).show();  
				} else {
					pullToRefreshGridView.setMode(Mode.BOTH);
				}
				// The first response creates the adapter bound to list; later ones only notify,
				// then nudge the grid by one item.
				if (adapter == null) {
					adapter = new FreshAdapter(list);
					pullToRefreshGridView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
					pullToRefreshGridView.getRefreshableView().smoothScrollByOffset(1);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				pullToRefreshGridView.onRefreshComplete();
				// A failed load-more steps page back so the next pull retries the same offset; a
				// failed refresh leaves it at 0.
				if (canMore) {
					page--;
				}
			}
		});
		request.putParam("page", page * 8 + ""); 
		request.putParam("token", FreshApplication.getsInstance().getToken());
		FreshApplication.getsInstance().getRequestQueue().add(request);
	}
	
	/**
	 * Caches a grid cell's child views in the cell's tag, so recycled cells skip the view lookups.
	 */
	class ViewHolder {
		
		Button btn_chat_with;
		TextView city;
		SimpleDraweeView cover;
		TextView nickname;
		TextView num;
		ImageView follow;
		ImageView iv_camera;
	}
	
	 /**
	  * 问候全部群发Dialog
	  */
	private GreetAllPopupWindow mGreetAllPopupWindow;
	
	/**
	 * Reads whatever list it is given; here that is the fragment's list, so changes show after
	 * notifyDataSetChanged.
	 */
	class FreshAdapter extends BaseAdapter {

		private List<FreshRecommandUser> mList;
		
		public FreshAdapter(List<FreshRecommandUser> list) {
			this.mList = list;
		}
		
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
			ViewHolder holder;
			final FreshRecommandUser info = mList.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fresh_grid_item, null);
				holder = new ViewHolder();
				holder.city = (TextView) convertView.findViewById(R.id.fresh_item_city);
				holder.cover = (SimpleDraweeView) convertView.findViewById(R.id.fresh_item_sdv);
				holder.iv_camera = (ImageView) convertView.findViewById(R.id.iv_camera);
				holder.nickname = (TextView) convertView.findViewById(R.id.fresh_item_name);
				holder.num = (TextView) convertView.findViewById(R.id.fresh_photo_num);
				holder.btn_chat_with = (Button) convertView.findViewById(R.id.btn_chat_with);
				// Sizes are set only when a cell is inflated; recycled cells keep the cover at
				// wideSize x heightSize and the cell at full height.
				holder.cover.setLayoutParams(new RelativeLayout.LayoutParams(wideSize, heightSize));
				convertView.setTag(holder);
				convertView.setLayoutParams(new GridView.LayoutParams(wideSize, GridView.LayoutParams.MATCH_PARENT));
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The photo count and camera icon are hidden when the user has no avatar.
			if (Helper.isEmpty(info.avatar)) {
				holder.num.setVisibility(View.GONE);
				holder.iv_camera.setVisibility(View.GONE);
			} else {
				holder.num.setVisibility(View.VISIBLE);
				holder.iv_camera.setVisibility(View.VISIBLE);
				
			}
			// The image address is a fixed host prefix joined to the avatar path from the server.
			Uri uri = Uri.parse("http://d.photo-host.example" + info.avatar);
	        holder.cover.setImageURI(uri);
			holder.num.setText("" + info.album_nums);
			//显示年龄
			if (info.age.equals("未填写")) {
				holder.city.setText("未填写");
			} else {
				holder.city.setText(info.age + "岁");
			}
			holder.nickname.setText(info.nickname);
			// The listener is replaced on each bind, so a recycled cell greets the user it now
			// shows.
			holder.btn_chat_with.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// Without a token the button opens login instead of greeting.
					if (TextUtils.isEmpty(FreshApplication.getsInstance().getToken())) {
						MFGT.gotoLoginActivity(getActivity());
					} else {
						if (info.nickname != null) {
							final String greet_Str = Helper.getGreetText(getContext());
					        FreshRequest request = new FreshRequest("record_greet", new Listener<JSONObject>() {

								@Override
								public void onResponse(JSONObject response) {
									// Result 100 means the server recorded the greeting. The chat
									// message is then sent with both users' names and avatars as
									// attributes; any other result opens the member upgrade dialog
									// with the returned limit.
									int result = response.optInt("result");
					                int limit_num = response.optJSONObject("data").optInt("limit_num");
					                if (result == 100) {
					                    // 发送消息
					                    final EMMessage message = EMMessage.createTxtSendMessage(greet_Str, info.id);
					                    //属性设置
					                    message.setAttribute("nickname", info.nickname);
					                    message.setAttribute("avatar", info.avatar);
					                    message.setAttribute("host_avatar", "http://cdn.chatapp.example"+FreshApplication.getsInstance().getLoginModel().data.user.avatar);
					                    message.setAttribute("host_nickname", FreshApplication.getsInstance().getLoginModel().data.user.nickname);
					                    EMChatManager.getInstance().sendMessage(message, null);
					                    ToastUtil.showToast(getActivity(), "打招呼成功");
					                    
					                    MobclickAgent.onEvent(getActivity(), "fresh_greet");
					                } else {
					                	CommonFun.GreetShowUpgradeMemberDialog(getActivity(), view, limit_num);
					                }
								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									return;	
								}
							});
					        
					        // The same greeting text is sent to the server and in the chat
					        // message.
					        request.putParam("token", FreshApplication.getsInstance().getToken());
					        request.putParam("from", FreshApplication.getsInstance().getId());
					        request.putParam("to", info.id);
					        request.putParam("content", greet_Str);
					        FreshApplication.getsInstance().getRequestQueue().add(request);
				        }
					}
				}
				
			});
			
			
			return convertView;
		}
		
	}
	
	/**
	 * Caches a history row's child views in the row's tag.
	 */
	class SearchHolder {
		TextView name;
		ImageView delete;
		ImageView recent;
	}
	
	/**
	 * Rows come straight from historyList, so any edit to it followed by a notify changes the
	 * list.
	 */
	class SearchAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return historyList.size();
		}

		@Override
		public Object getItem(int position) {
			return historyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SearchHolder holder;
			final String name = historyList.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.search_history_item, null);
				holder = new SearchHolder();
				holder.delete = (ImageView) convertView.findViewById(R.id.history_delete);
				holder.name = (TextView) convertView.findViewById(R.id.search_name);
				holder.recent = (ImageView) convertView.findViewById(R.id.recent_icon);
				convertView.setTag(holder);
			} else {
				holder = (SearchHolder) convertView.getTag();
			}
			holder.name.setText(name);
			holder.delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removes the first entry equal to the term, then redraws and saves so storage
					// matches the screen.
					historyList.remove(name);
					SearchAdapter.this.notifyDataSetChanged();
					saveSearchHistory();
				}
				
			});
			return convertView;
		}
		
	}
	
	/**
	 * Caches a result row's child views in the row's tag.
	 */
	class ResultHolder {
		public SimpleDraweeView avatar;
		public TextView name;
		public TextView sign;
		public TextView fans;
		public ImageView follow;
	}
	
	/**
	 * Rows come from searchList, which startSearch fills.
	 */
	class ResultAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return searchList.size();
		}

		@Override
		public Object getItem(int position) {
			return searchList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ResultHolder holder;
			final FreshRecommandUser user = searchList.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.search_result_item, null);
				holder = new ResultHolder();
				holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.result_avatar);
				holder.fans = (TextView) convertView.findViewById(R.id.fans_num);
				holder.follow = (ImageView) convertView.findViewById(R.id.is_followed);
				holder.name = (TextView) convertView.findViewById(R.id.result_name);
				holder.sign = (TextView) convertView.findViewById(R.id.signature);
				convertView.setTag(holder);
			} else {
				holder = (ResultHolder) convertView.getTag();
			}
			// The signed-in user's own entry gets no follow button.
			if (user.id.equals(FreshApplication.getsInstance().getId())) {
				holder.follow.setVisibility(View.GONE);
			} else {
				holder.follow.setVisibility(View.VISIBLE);
			}
			holder.name.setText(user.nickname);
			holder.fans.setText(getString(R.string.fans_num, user.fans_nums));
			holder.sign.setText(user.sign);
			Uri uri = Uri.parse("http://d.photo-host.example" + user.avatar);
	        holder.avatar.setImageURI(uri);
	        // The icon follows is_follow. A tap sends delete or add depending on the current
	        // state, and the flag changes only when the server answers with result 100.
	        if (user.is_follow == 1) {
	        	holder.follow.setImageResource(R.drawable.followed);
	        } else {
	        	holder.follow.setImageResource(R.drawable.unfollowed);
	        }
	        holder.follow.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (user.is_follow == 1) {
						FreshRequest request = new FreshRequest("user_follow_delete", new Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								if (response.optInt("result") == 100) {
									user.is_follow = 0;
									// Redraws this adapter so the icon shows the new state.
									notifyDataSetChanged();
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								return;
							}
						});
						request.putParam("follow_id", user.id);
						request.putParam("token", FreshApplication.getsInstance().getToken());
						FreshApplication.getsInstance().getRequestQueue().add(request);
					} else {
						FreshRequest request = new FreshRequest("user_follow_add", new Listener<JSONObject>(){

							@Override
							public void onResponse(JSONObject response) {
								LogUtils.d("baidu", "follow:" + response.toString());
								if (response.optInt("result") == 100) {
									user.is_follow = 1;
									notifyDataSetChanged();
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								return ;
							}
						});
						request.putParam("follow_id", user.id);
						request.putParam("token", FreshApplication.getsInstance().getToken());
						FreshApplication.getsInstance().getRequestQueue().add(request);
						
					}
				}
			});
			return convertView;
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	 @Override
	public void onResume() {
		super.onResume();
        // Recomputes the VIP prompt on every resume, so it matches the user type at that moment.
        if (FreshApplication.getsInstance().getUserType() == 0) {
			textVIP.setVisibility(View.VISIBLE);
		} else {
			textVIP.setVisibility(View.INVISIBLE);
		}
        // Paired with the onPause call below for the analytics session.
        MobclickAgent.onResume(getActivity());
    }
	  
      
	 /**
	  * 展示问候全部群发Dialog
	  */
	public void showGreetAllPopWindow() {
		// Shows the greet-all popup only when a user is logged in, today's date differs from the
		// stored greet-all date, and the user setting is on. This method does not store the date,
		// and the popup is centred on the fragment's root view.
		String token = FreshApplication.getsInstance().getToken();
		String date = TimeUtils.getTime(System.currentTimeMillis(), TimeUtils.DATE_FORMAT_DATE);
	
		if (!TextUtils.isEmpty(token) && !date.equals(SharePrefUtils.getGreetAll(getContext()))) {

			boolean userSetGreetAll = SharePrefUtils.getUserSetGreetAll(getContext());
			if(userSetGreetAll){
				mGreetAllPopupWindow = new GreetAllPopupWindow(getContext());
				mGreetAllPopupWindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);
			}

		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics session opened in onResume.
		MobclickAgent.onPause(getActivity());
	}
}
