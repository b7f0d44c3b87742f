/*
 * Shows a paged feed of posts in a pull-to-refresh list and lets the user like, comment on, browse
 * photos of, or delete posts. getData sends a "dynamic_news" request with a page offset and a
 * timestamp. Its response is parsed into the shared newsInfoList, and then MomentsAdapter is
 * either created or told to redraw. Each row's click handlers send their own requests, change
 * newsInfoList or a post's like list in place, and redraw the adapter. The fields page, time and
 * m_pos carry state between calls: refresh_listview only acts after a comment bar click has stored
 * m_pos.
 */
package com.brarovia.love99.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brarovia.love99.FreshApplication;
import com.brarovia.love99.R;
import com.brarovia.love99.Utils.FreshRequest;
import com.brarovia.love99.Utils.Helper;
import com.brarovia.love99.Utils.ImageUtils;
import com.brarovia.love99.Utils.LogUtils;
import com.brarovia.love99.Utils.MFGT;
import com.brarovia.love99.Utils.TimeUtils;
import com.brarovia.love99.activities.CommentDetailActivity;
import com.brarovia.love99.activities.LoginActivity;
import com.brarovia.love99.activities.PhotoBrowseActivity;
import com.brarovia.love99.activities.UserPageActivity;
import com.brarovia.love99.models.NewsInfo;
import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MomentsFragment extends BaseFragment {
    /**
     * Result code that onActivityResult treats as "a post was published"; only this code triggers
     * a full reload.
     */
    private static final int RESULT_PUBLISH_DYNAMIC = 500;
	private ImageView mCamera;
    private PullToRefreshListView listView;
    private MomentsAdapter adapter;
    /**
     * size is the square side of each thumbnail in a multi-photo grid, singleWidth is the width of
     * a lone photo, and margin is the gap between thumbnails; initView sets all three.
     */
    private int size, singleWidth, margin;
    /**
     * Page counter, not an offset: the request sends page * pageNum, so page 2 is sent as "16".
     */
    private int page = 0;
    /**
     * Timestamp taken on each refresh and sent unchanged with every later load-more request until
     * the next refresh.
     */
    private String time;
    private List<NewsInfo> newsInfoList = new ArrayList<>();
    /**
     * Page size; parse compares the length of the returned list with it to decide whether more
     * pages may exist.
     */
    private final int pageNum = 8;
    /**
     * Position of the row whose comment screen was opened last; -1 means none, and
     * refresh_listview then does nothing.
     */
    private int m_pos = -1;
    private TextView tv_title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_moments, container, false);
        initView(view);
        return view;
    }

    private void initView(View layout) {
    	mCamera = (ImageView)layout.findViewById(R.id.camera);
        tv_title = (TextView) layout.findViewById(R.id.tv_title);

        listView = (PullToRefreshListView) layout.findViewById(R.id.dynamic_list_view);
        listView.setMode(PullToRefreshBase.Mode.BOTH); // 设置既可以下拉刷新，也可以上拉加载更多
        listView.setScrollingWhileRefreshingEnabled(false);
        listView.setDividerDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        int width = ImageUtils.getScreenWidth(getActivity());
        // The request is asynchronous and Volley delivers its answer on the main thread after this
        // method returns, so size, singleWidth and margin are set before any row is drawn.
        getData(false);
        int padding = ImageUtils.dip2px(getActivity(), 50);
        margin = ImageUtils.dip2px(getActivity(), 3);
        // 设置动态图片的默认大小，之后显示根据数量的不用，需要重新计算大小重新显示
        size = (width - padding * 2 - margin * 4) / 3;
        singleWidth = (width - padding) / 2;
        // Pulling down reloads from page 0 with a new timestamp; pulling up asks for the next page
        // with the same timestamp.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label); //这里可以设置刷新的时间
                getData(false);
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            		getData(true);
            }
        });
        
        mCamera.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View view) {
        		// Publishing needs a login token; without one the camera button opens the login
        		// screen instead.
        		if(Helper.isEmpty(FreshApplication.getsInstance().getToken())){
        			MFGT.gotoLoginActivity(getActivity());
        		}else{
        			MFGT.gotoPublishDynamicActivity(getActivity());
        		}
        	}
        });
    }
    
    /**
     * Adds dCount empty CommentInfo entries to the post at m_pos so that its shown comment count
     * grows without a reload; for example, 3 comments plus dCount 2 shows 5.
     */
    public void refresh_listview(int dCount){
    	if(m_pos >= 0){
	        int iIndex = 0;
	        for(;iIndex < dCount;iIndex++){
	            newsInfoList.get(m_pos).commentInfos.add(new NewsInfo.CommentInfo());
	        }
	        adapter.notifyDataSetChanged();
	        listView.onRefreshComplete();
    	}
    }
    
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(getActivity());
    }
    
    /**
     * Caches a row's child views once per inflated row; getView stores it as the row's tag and
     * reuses it for recycled rows.
     */
    class ViewHolder {
        SimpleDraweeView avatar;
        LinearLayout container;
        TextView msg, name,delete, time, like_num, comment_num;
        RelativeLayout like_bar;
        ImageView buy, iv_like, iv_comment;
        RelativeLayout dynamic_more;
        RelativeLayout comment_bar;
        TextView distance;

        private void setViews(View layout) {
            avatar = (SimpleDraweeView) layout.findViewById(R.id.avatar);
            container = (LinearLayout) layout.findViewById(R.id.pic_container);
            msg = (TextView) layout.findViewById(R.id.message);
            name = (TextView) layout.findViewById(R.id.name);
            delete = (TextView)layout.findViewById(R.id.tvDelete);
            time = (TextView) layout.findViewById(R.id.time);
            buy = (ImageView) layout.findViewById(R.id.buy);
            like_num = (TextView) layout.findViewById(R.id.like_num);
            iv_like = (ImageView) layout.findViewById(R.id.iv_like);
            iv_comment = (ImageView) layout.findViewById(R.id.iv_comment);
            dynamic_more = (RelativeLayout) layout.findViewById(R.id.dynamic_more);
            comment_num = (TextView) layout.findViewById(R.id.comment_num);
            comment_bar = (RelativeLayout) layout.findViewById(R.id.comment_bar);
            like_bar = (RelativeLayout) layout.findViewById(R.id.like_bar);
            distance = (TextView) layout.findViewById(R.id.distance);
        }
    }

    /**
     * Reads newsInfoList directly, so any change to that list must be followed by
     * notifyDataSetChanged; row ids are simply positions.
     */
    class MomentsAdapter extends BaseAdapter {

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
         * Sends square_praise_add with the token and post id; only when the result is 100 does it
         * append the current user to the post's likers, so the heart turns filled and the count
         * rises by one. Errors and other results leave the row unchanged.
         */
        private void like(final NewsInfo info){
               FreshRequest request = new FreshRequest("square_praise_add", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    int result = response.optInt("result");
                    if (result == 100) {
                        JSONObject data = response.optJSONObject("data");
                        String id = data.optString("id");
                        
                        NewsInfo.LikeUser likeUser = new NewsInfo.LikeUser();
                        likeUser.user_id = FreshApplication.getsInstance().getId();
                        likeUser.nickname = FreshApplication.getsInstance().getLoginModel().data.user.nickname;
                        info.likeUsers.add(likeUser);
                        Toast.makeText(getContext(), "点赞成功", Toast.LENGTH_SHORT).show();
                        notifyDataSetChanged();
                        MobclickAgent.onEvent(getActivity(), "moment_like");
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

        /**
         * Sends square_praise_delete with the post id as "id"; when the result is 100 it drops the
         * current user's first entry from the likers and redraws. Errors change nothing.
         */
        private void unlike(final NewsInfo info){
            FreshRequest request = new FreshRequest("square_praise_delete", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    int result = response.optInt("result");
                    LogUtils.d("sina","unlike:"+ response.toString());
                    if (result == 100) {
                        Iterator<NewsInfo.LikeUser> iterator = info.likeUsers.iterator();
                        while(iterator.hasNext()){
                            NewsInfo.LikeUser user = iterator.next();
                            if(user.user_id.equals(FreshApplication.getsInstance().getId())){
                                // Removing through the list rather than the iterator is only
                                // allowed because the loop breaks at once; iterating further would
                                // make the iterator fail with a concurrent modification error.
                                info.likeUsers.remove(user);
                                break;
                            }
                        }
                        Toast.makeText(getContext(),"取消成功",Toast.LENGTH_SHORT).show();
                        MobclickAgent.onEvent(getActivity(), "moment_unlike");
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
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final NewsInfo info = newsInfoList.get(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.new_item, null);

                viewHolder.setViews(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // A recycled row still holds the previous post's photo rows, so they are cleared
            // before new ones are added.
            viewHolder.container.removeAllViews();
            // Ceiling of photos / 3: 0 photos give 0 rows, 1 gives 1, 4 give 2 and 9 give 3.
            int rows = (info.photos.size() + 2) / 3;
            for (int i = 1; i <= rows; i++) {
                LinearLayout layout = new LinearLayout(getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layout.setLayoutParams(lp);
                layout.setOrientation(LinearLayout.HORIZONTAL);

                // A lone photo keeps its aspect ratio at singleWidth wide; for example, an 800x600
                // photo at width 465 gets height 465 * 600 / 800 = 348 (integer division).
                if (info.photos.size() == 1) {
                    SimpleDraweeView simpleDraweeView = new SimpleDraweeView(getContext());
                    int h = singleWidth * info.photos.get(0).height / info.photos.get(0).width;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(singleWidth, h);
                    params.setMargins(margin, 0, 0, margin);
                    simpleDraweeView.setLayoutParams(params);
                    layout.addView(simpleDraweeView);
                    // The thumbnail URI adds a suffix to the stored path, while the photo viewer
                    // is given the path without it.
                    Uri uri = Uri.parse("http://media.example" +  info.photos.get(0).url  + "_xr.jpg");
                    simpleDraweeView.setImageURI(uri);
                    //设置点击事件,传递图片地址到PhotoBrowseActivity
                    simpleDraweeView.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), PhotoBrowseActivity.class);
                            // The single-photo viewer gets a one-element array and no "position"
                            // extra.
                            String[] pics = { "http://media.example" + info.photos.get(0).url };
                            intent.putExtra("urls", pics);
                            //判断图片来源
                            if(info.user_id.equals(FreshApplication.getsInstance().getId())){
                                intent.putExtra("self",true);
                            } else {
                                intent.putExtra("self",false);
                            }
                            getContext().startActivity(intent);
                        }
                    });
                  
                } else {
                	// Row i covers indices (i-1)*3 up to the smaller of (i-1)*3+3 and the photo
                	// count; with 5 photos, row 2 covers indices 3 and 4.
                	for (int j = (i - 1) * 3; j < Math.min((i - 1) * 3  + 3, info.photos.size()); j++) {
                        SimpleDraweeView simpleDraweeView = new SimpleDraweeView(getContext());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                        
                        params.setMargins(margin, 0, 0, margin);
                        simpleDraweeView.setLayoutParams(params);
                        layout.addView(simpleDraweeView);

                        if (j < info.photos.size()) {
                            Uri uri = Uri.parse("http://media.example" + info.photos.get(j).url + "_xr.jpg");
                            simpleDraweeView.setImageURI(uri);
                        }
                        // Copies j into a final local so the click listener opens the viewer at
                        // the photo that was tapped.
                        final int pos = j;
                        simpleDraweeView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                               Intent intent = new Intent(getContext(), PhotoBrowseActivity.class);
                                // The viewer receives every photo of the post plus the tapped
                                // index, so the user can swipe through the whole set from that
                                // photo.
                                String[] imgUrl = new String[info.photos.size()];
                                int index = 0;
                                for(NewsInfo.PhotoInfo photo : info.photos){
                                    imgUrl[index++] = "http://media.example" + photo.url;
                                }
                                intent.putExtra("urls", imgUrl);
                                intent.putExtra("position",pos);
                                // "self" tells the viewer whether the post belongs to the
                                // logged-in user.
                                if(info.user_id.equals(FreshApplication.getsInstance().getId())){
                                    intent.putExtra("self",true);
                                }else{
                                    intent.putExtra("self",false);
                                }   
                                getContext().startActivity(intent);    
                            }
                        });   
                    }
                  
                }
                viewHolder.container.addView(layout);
            }
            String avatarUrl =  "http://media.example" + info.avatar;
            viewHolder.avatar.setImageURI(Uri.parse(avatarUrl));
            viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //如果url不是用户自己发的才打开UserPageActivity页面
                    if(!info.user_id.equals(FreshApplication.getsInstance().getId())){
                        Intent intent = new Intent(getContext(),UserPageActivity.class);
                        intent.putExtra("id",info.user_id);
                        intent.putExtra("nickname", info.nickname);
                        intent.putExtra("url",info.avatar);
                        startActivity(intent);
                        MobclickAgent.onEvent(getActivity(), "moment_goto_user_page");
                    }
                }
            });

            // The buy icon is shown only for posts linked to a product, that is, with a non-empty
            // pro_id.
            if (TextUtils.isEmpty(info.pro_id)) {
                viewHolder.buy.setVisibility(View.GONE);
            } else {
                viewHolder.buy.setVisibility(View.VISIBLE);
            }
            viewHolder.name.setText(info.nickname);
            viewHolder.msg.setText(info.content);
            viewHolder.like_num.setText(info.likeUsers.size() + "");
            // The heart is filled only if the current user is among the likers. Each non-matching
            // liker before a match, or an empty list, sets the white icon, so a recycled row never
            // keeps the old state.
            if(info.likeUsers.size() != 0){
                Iterator<NewsInfo.LikeUser> iterator = info.likeUsers.iterator();
                while(iterator.hasNext()){
                    NewsInfo.LikeUser praiser = iterator.next();
                    if (praiser.user_id.equals(FreshApplication.getsInstance().getId())) {
                        viewHolder.iv_like.setImageResource(R.drawable.like);
                        break;
                    } else {
                        viewHolder.iv_like.setImageResource(R.drawable.like_white);
                    }
                }
            } else {
                viewHolder.iv_like.setImageResource(R.drawable.like_white);
            }

            viewHolder.comment_num.setText(info.commentInfos.size() + "");
            viewHolder.comment_bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                      // Stores the row position before opening the comment screen so that
                      // refresh_listview can later update this post's count. onActivityResult
                      // ignores the 10086 request code and reloads only on RESULT_PUBLISH_DYNAMIC.
                      m_pos = position;
                    Intent intent = new Intent(getActivity(), CommentDetailActivity.class);
                    intent.putExtra("id", info.id);
                    startActivityForResult(intent, 10086);
                    MobclickAgent.onEvent(getActivity(), "moment_comment");
                }
            });
            viewHolder.like_bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Works as a toggle: if the current user already likes the post, it unlikes it
                    // and returns; otherwise it likes it. Without a login token it opens the login
                    // screen instead.
                    if (!Helper.isEmpty(FreshApplication.getsInstance().getToken())) {
                        Iterator<NewsInfo.LikeUser> iterator = info.likeUsers.iterator();
                        while(iterator.hasNext()){
                            NewsInfo.LikeUser praiser = iterator.next();
                            if(praiser.user_id.equals(FreshApplication.getsInstance().getId())){
                                 unlike(info);
                                 return;
                            }
                        }
                        like(info);
                    } else {
                        startActivity(new Intent(getActivity(),LoginActivity.class));
                    }
                }
            });
            // The server date is parsed in this pattern and shown as relative text; if parsing
            // fails, the stack trace is printed and the time text is not set.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date d = sdf.parse(info.date);
                String time = ImageUtils.millisToTime(d.getTime());
                viewHolder.time.setText(time);
            } catch (ParseException e) {
                e.printStackTrace();
            }           
            if (Helper.isEmpty(info.location)) {
                viewHolder.distance.setVisibility(View.GONE);
            } else {
                viewHolder.distance.setVisibility(View.GONE);
                viewHolder.distance.setText(info.location);
            }
            // The "more" area is hidden on every row.
            viewHolder.dynamic_more.setVisibility(View.GONE);
            // The delete button is shown only on the current user's own posts; INVISIBLE rather
            // than GONE keeps the row layout the same for everyone else's posts.
            if(info.user_id.equals(FreshApplication.getsInstance().getId())){
                viewHolder.delete.setVisibility(View.VISIBLE);
                // A plain post is deleted with square_personal_delete by post id; a product post
                // is deleted with products_delete_1_3 by pro_id. Each asks for confirmation first.
                if (TextUtils.isEmpty(info.pro_id)) {
                	viewHolder.delete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final AlertDialog dialog = new AlertDialog.Builder(getActivity()).
									setMessage("是否删除该条动态?")
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											FreshRequest request = new FreshRequest("square_personal_delete", new Response.Listener<JSONObject>() {
												@Override
												public void onResponse(JSONObject response) {
													int result = response.optInt("result");
													if (result == 100) {
														// Removes the post by object rather than by
														// position, so the right post goes even if the list
														// has changed since the row was drawn.
														newsInfoList.remove(info);
														notifyDataSetChanged();
														Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
														MobclickAgent.onEvent(getActivity(), "moment_delete_dynamic"); 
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
									})
									.setNegativeButton("取消", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									})
									.setTitle("提醒").create();
							dialog.show();
						}
					});
                } else {
                     viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final AlertDialog dialog = new AlertDialog.Builder(getActivity()).
                                                                          setMessage("是否删除该商品?")
                                          .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    FreshRequest request = new FreshRequest("products_delete_1_3",
                                                    		new Response.Listener<JSONObject>() {
                                                        @Override
                                                        public void onResponse(JSONObject response) {
                                                            int result = response.optInt("result");
                                                            if (result == 100) {
                                                                 
                                                                // As with plain posts, the row disappears only after
                                                                // the server answers 100; errors leave the list as
                                                                // it was.
                                                                newsInfoList.remove(info);
                                                                notifyDataSetChanged();
                                                                Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                                                            }
                                                        }
                                                    }, new Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(VolleyError error) {

                                                        }
                                                    });
                                                    request.putParam("token", FreshApplication.getsInstance().getToken());
                                                    request.putParam("id", info.pro_id);
                                                    FreshApplication.getsInstance().getRequestQueue().add(request);
                                                }
                                            })
                                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .setTitle("提醒").create();
                                    dialog.show();
                            }
                     });
                }
            } else {
                viewHolder.delete.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }
    
    public void getData(final Boolean loadMore) {
        // A refresh restarts at page 0 and takes a new timestamp. Load-more keeps the old
        // timestamp and moves the page forward before the request is sent (and back if it fails).
        if (!loadMore) {
            time = TimeUtils.getCurrentTimeInString();
            page = 0;
        } else {
            page++;
        }

        FreshRequest request = new FreshRequest("dynamic_news", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Stops the refresh spinner before any check, so it also stops when the answer
                // carries no data.
                listView.onRefreshComplete();
                JSONObject data = response.optJSONObject("data");
                // An answer without a list (an error) changes nothing, as a failed request does.
                if (data == null || data.optJSONArray("list") == null) {
                    if (loadMore) {
                        page--;
                    }
                    return;
                }
                // The old list is cleared only after a refresh has returned a valid list, so a
                // failed refresh keeps the items already shown.
                if (!loadMore) {
                    newsInfoList.clear();
                }
                parse(response);
                // The adapter is created on the first successful load and attached to the list;
                // later loads only notify it.
                if (adapter == null) {
                    adapter = new MomentsAdapter();
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (loadMore) {
                    page--;
                }
                listView.onRefreshComplete();
            }
        });
        request.putParam("id", FreshApplication.getsInstance().getId());
        // Offset of the first item wanted, counted in items; page 1 sends "8".
        request.putParam("page", page * pageNum + "");
        request.putParam("time", time);
        FreshApplication.getsInstance().getRequestQueue().add(request);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads from page 0 only when a publish screen returns RESULT_PUBLISH_DYNAMIC; the
        // request code is not checked.
        if (resultCode == RESULT_PUBLISH_DYNAMIC) {
            getData(false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Appends the posts in the response to newsInfoList and switches load-more off or on. It
     * relies on getData having checked that "data" and "list" exist.
     */
    private void parse(JSONObject response) {
        JSONObject data = response.optJSONObject("data");
        JSONArray array = data.optJSONArray("list");
        // An empty page shows the "no more" toast and leaves the pull mode unchanged.
        if(array.length() == 0) {
            Toast.makeText(getContext(),"没有更多了", Toast.LENGTH_SHORT).show();
        } else {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                NewsInfo info = NewsInfo.parseFromJson(jsonObject);
                // Entries whose id is "0" are skipped and never added to the list.
                if (info.id.equals("0")) {
                    continue;
                }
                // A page shorter than pageNum means the end of the feed: only pull-down stays
                // enabled. For example, 5 items against 8 gives PULL_FROM_START, while a full page
                // restores BOTH so the user can load more.
                if(array.length()<pageNum) {
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    Toast.makeText(getContext(),"没有更多了",Toast.LENGTH_SHORT).show();
                } else {
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                }
                newsInfoList.add(info);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the analytics resume call in onResume so that the session is timed while the
        // fragment is visible.
        MobclickAgent.onPause(getActivity());
    }
}
