/*
 * Shows one user's posts, with the user id taken from the "id" intent extra, in a pull-to-refresh
 * list. Batches come from the "personal_news" request and are appended to newsInfoList, which the
 * inner adapter renders. Each row lays out the post's photos, with like, comment, photo-browse
 * and, for the signed-in user's own posts, delete actions. Server callbacks change newsInfoList or
 * one of its items and then notify the adapter. When the comment screen returns, the comment count
 * is updated locally through the row index saved in m_pos. onCreate must read id before the title
 * bar is set up and must create the progress dialog before the first load.
 */
package com.brarovia.love99.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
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
import com.brarovia.love99.models.NewsInfo;
import com.facebook.drawee.view.SimpleDraweeView;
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
 * Built around one shared list, newsInfoList: getData fills it, the adapter draws it, and the
 * delete, like and comment callbacks change it in place.
 */
public class DynamicActivity extends Activity{

    private TextView tv_notice;
    private PullToRefreshListView listView;

    private ProgressDialog progressDialog;
    /**
     * The user whose posts are listed. It is compared with the signed-in user's id to pick the
     * title.
     */
    private String id;

    /**
     * Number of posts in the most recent reply.
     */
    private int pageNum;
    /**
     * Incremented before each request. It is not sent: the "page" parameter is the item offset.
     */
    private int page = 0;
    /**
     * Holds every post loaded so far, in server order. Its size is also sent as the offset for the
     * next request, so removing an item changes the next offset.
     */
    private List<NewsInfo> newsInfoList = new ArrayList<NewsInfo>();

    /**
     * Index of the row whose comment screen was opened last. It stays -1 until a comment bar is
     * tapped, and refresh_listview does nothing while it is -1.
     */
    private int m_pos = -1;
    /**
     * Pixel gap set as the left and bottom margin of every photo cell.
     */
    private int margin;
    /**
     * Pixel width of a lone photo: half of the screen width minus one side inset. If that inset is
     * 150 px on a 1080 px screen, it is (1080 - 150) / 2 = 465.
     */
    private int singleWidth;
    /**
     * Pixel side of each square cell in a three-photo row. It is (screenWidth - 2 * inset - 4 *
     * margin) / 3. With a 1080 px screen, a 150 px inset and a 9 px margin, that gives (1080 - 300
     * - 36) / 3 = 248.
     */
    private int size;

    /**
     * Created only when the first reply arrives. refresh_listview relies on it being set by then.
     */
    private DynamicAdapter adapter;

    /**
     * Reads id first, because initTitleBar compares it with the signed-in id. It creates the
     * progress dialog before getData shows it, works out the photo sizes the adapter uses, and
     * then starts the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic);
        id = getIntent().getStringExtra("id");
        initTitleBar();
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.loading));

        listView = (PullToRefreshListView) findViewById(R.id.dynamic_list_view);
        // Only pulling past the bottom triggers a refresh, so each pull loads the next batch
        // instead of reloading the top.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        int screenWidth = ImageUtils.getScreenWidth(DynamicActivity.this);
        int marginLeft = ImageUtils.dip2px(DynamicActivity.this, 50);
        margin = ImageUtils.dip2px(DynamicActivity.this, 3);

        size = (screenWidth - marginLeft * 2 - margin * 4)  / 3;
        singleWidth = (screenWidth - marginLeft) / 2;
        // Each pull calls getData, which appends rather than replaces, because the offset is the
        // current list size.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                getData();
            }
        });
        getData();
    }

    /**
     * Sets up the back button and the title. The title reads "My posts" when id is the signed-in
     * user's and "Their posts" otherwise. It also looks up tv_notice, which parse shows when
     * nothing was loaded.
     */
    private void initTitleBar() {
        TextView backTextView = (TextView) findViewById(R.id.tv_left);
        backTextView.setText(R.string.back);
        backTextView.setTextColor(getResources().getColor(R.color.white));
        TextView title = (TextView)findViewById(R.id.tv_title);
        tv_notice = (TextView) findViewById(R.id.tv_notice);
        if (TextUtils.equals(id, FreshApplication.getsInstance().getId())) {

            title.setText("我的动态");
        }
        else{
            title.setText("TA的动态");
        }
        title.setTextColor(getResources().getColor(R.color.white));
        backTextView.setVisibility(View.VISIBLE);
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Renders newsInfoList. Rows are recycled through ViewHolder tags, so every view state must be
     * set again on each getView call.
     */
    class DynamicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return newsInfoList.size();
        }

        @Override
        public Object getItem(int i) {
            return newsInfoList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Builds one row. It draws the photo grid, then the avatar, buy marker, name, text, like
         * and comment counts, and time. It also wires the click handlers, which capture this row's
         * NewsInfo and position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            final NewsInfo info = newsInfoList.get(position);
            final ViewHolder holder;
            // A new row is inflated and its child views are looked up once. A recycled row gets
            // them back from its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(DynamicActivity.this);
                convertView = inflater.inflate(R.layout.new_item, null);
                holder.setViews(convertView);

                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Clears photo rows left over from the item this view showed before. Without this,
            // images would stack up across recycles.
            holder.container.removeAllViews();
            // Rounds up to whole rows of three: 1 photo gives 1 row, 4 photos give 2, 7 give 3.
            // With no photos there are 0 rows and the container stays empty.
            int rows = (info.photos.size() + 2) / 3;
            for (int i = 1; i <= rows; i++) {
                LinearLayout layout = new LinearLayout(DynamicActivity.this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layout.setLayoutParams(lp);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                // A lone photo gets one cell sized to keep its aspect ratio, instead of a square.
                if (info.photos.size() == 1) {
                    SimpleDraweeView simpleDraweeView = new SimpleDraweeView(DynamicActivity.this);
                    // Height is scaled from the photo's width and height. A 600 x 800 photo at
                    // singleWidth 465 gives 465 * 800 / 600 = 620. The integer division needs a
                    // nonzero width.
                    int h = singleWidth * info.photos.get(0).height / info.photos.get(0).width;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(singleWidth, h);
                    params.setMargins(margin, 0, 0, margin);
                    simpleDraweeView.setLayoutParams(params);
                    layout.addView(simpleDraweeView);
                    // The grid loads a thumbnail (the URL with the "_xr.jpg" suffix). The tap
                    // handler passes the URL without the suffix to PhotoBrowseActivity.
                    Uri uri = Uri.parse("http://img.example" + info.photos.get(0).url + "_xr.jpg");
                    simpleDraweeView.setImageURI(uri);
                    simpleDraweeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(DynamicActivity.this, PhotoBrowseActivity.class);
                            intent.putExtra("urls", new String[]{"http://img.example" + info.photos.get(0).url});
                            // The "self" flag tells the browser whether the photo belongs to the
                            // signed-in user.
                            if (info.user_id.equals(FreshApplication.getsInstance().getId())) {
                                intent.putExtra("self", true);
                            }
                            else {
                                intent.putExtra("self", false);
                            }
                            startActivity(intent);
                        }
                    });
                }
                else {
                    // Covers the photo indexes of row i. Row 1 takes 0 to 2 and row 2 takes 3 to
                    // 5, capped at the photo count. With 4 photos, row 2 holds only index 3.
                    for (int j = (i - 1) * 3; j < Math.min((i - 1) * 3 + 3, info.photos.size()); j++) {
                        SimpleDraweeView simpleDraweeView = new SimpleDraweeView(DynamicActivity.this);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                        params.setMargins(margin, 0, 0, margin);
                        simpleDraweeView.setLayoutParams(params);
                        layout.addView(simpleDraweeView);
                        if (j < info.photos.size()) {
                            Uri uri = Uri.parse("http://img.example" + info.photos.get(j).url + "_xr.jpg");
                            simpleDraweeView.setImageURI(uri);
                        }

                        // Copied into a final local so the click listener can pass which photo was
                        // tapped as the browser's start position.
                        final int pos = j;
                        simpleDraweeView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                Intent intent = new Intent(DynamicActivity.this, PhotoBrowseActivity.class);
                                // The browser gets every photo of the post, not just the tapped
                                // one, so it can page through them.
                                String[] strings = new String[info.photos.size()];
                                int i = 0;
                                for (NewsInfo.PhotoInfo pi : info.photos) {
                                    strings[i++] = "http://img.example" + pi.url;
                                }
                                intent.putExtra("urls", strings);
                                intent.putExtra("position", pos);
                                if (info.user_id.equals(FreshApplication.getsInstance().getId())) {
                                    intent.putExtra("self", true);
                                }
                                else {
                                    intent.putExtra("self", false);
                                }
                                startActivity(intent);
                            }
                        });
                    }
                }
                holder.container.addView(layout);
            }

            // The avatar path is appended to the same image host prefix as the photos.
            String avatarUrl = "http://img.example" + info.avatar;
            holder.avatar.setImageURI(Uri.parse(avatarUrl));
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping your own avatar does nothing. Any other avatar opens that user's
                    // page with their id, nickname and avatar path.
                    if (!info.user_id.equals(FreshApplication.getsInstance().getId())){
                        Intent intent = new Intent(DynamicActivity.this, UserPageActivity.class);
                        intent.putExtra("id", info.user_id);
                        intent.putExtra("nickname", info.nickname);
                        intent.putExtra("url", info.avatar);
                        startActivity(intent);
                    }
                }
            });

            // The buy marker shows only for posts with a pro_id, that is, posts tied to a product.
            if (TextUtils.isEmpty(info.pro_id)) {
                holder.buy.setVisibility(View.GONE);
            }
            else {
                holder.buy.setVisibility(View.VISIBLE);
            }
            holder.name.setText(info.nickname);
            holder.msg.setText(info.content);
            holder.like_num.setText("" + info.likeUsers.size());
            // The filled heart shows only if the signed-in user is among the likers. The loop sets
            // the outline icon for each earlier non-match and stops at the first match.
            if (info.likeUsers.size() != 0) {
                for (NewsInfo.LikeUser praiser : info.likeUsers) {
                    if (praiser.user_id.equals(FreshApplication.getsInstance().getId())) {
                        holder.iv_like.setImageResource(R.drawable.like);
                        break;
                    } else {
                        holder.iv_like.setImageResource(R.drawable.like_white);
                    }
                }
            }
            else {
                holder.iv_like.setImageResource(R.drawable.like_white);
            }
            holder.comment_num.setText("" + info.commentInfos.size());
            // Saves this row's position in m_pos before opening the comment screen with request
            // code 10086. onActivityResult then updates the count on this row.
            holder.comment_bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    m_pos = position;
                    Intent intent = new Intent(DynamicActivity.this, CommentDetailActivity.class);
                    intent.putExtra("id", info.id);
                    startActivityForResult(intent, 10086);
                }
            });
            holder.like_bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a token, tapping like opens the login screen instead. With one, it
                    // toggles: it unlikes if the signed-in id is already among the likers, and
                    // likes otherwise.
                    if (!Helper.isEmpty(FreshApplication.getsInstance().getToken())) {
                        for (NewsInfo.LikeUser praiser : info.likeUsers) {
                            if (praiser.user_id.equals(FreshApplication.getsInstance().getId())) {
                                unlike(info);
                                return;
                            }
                        }
                        like(info);
                    } else {
                        Intent intent = new Intent(DynamicActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }
            });
            // Turns the server's date string into a relative time label. If parsing fails, the
            // stack trace is printed and the time text is not set.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date d = sdf.parse(info.date);
                holder.time.setText(ImageUtils.millisToTime(d.getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (Helper.isEmpty(info.location)) {
                holder.distance.setVisibility(View.GONE);
            }
            else {
                holder.distance.setVisibility(View.GONE);
                holder.distance.setText(info.location);
            }

            // The "more" area is hidden on every row.
            holder.dynamic_more.setVisibility(View.GONE);
            // Only the signed-in user's own posts show delete. Others get INVISIBLE rather than
            // GONE, so the row keeps its layout space.
            if (info.user_id.equals(FreshApplication.getsInstance().getId())) {
                holder.delete.setVisibility(View.VISIBLE);
                // A plain post is deleted through "square_personal_delete" by its post id.
                if (TextUtils.isEmpty(info.pro_id)) {
                    holder.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AlertDialog dialog = new AlertDialog.Builder(DynamicActivity.this).setMessage("是否删除该条动态?")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            FreshRequest request = new FreshRequest("square_personal_delete", new Response.Listener<JSONObject>() {
                                                @Override
                                                public void onResponse(JSONObject jsonObject) {
                                                    // A result of 100 is taken as success. The item is
                                                    // then removed from newsInfoList and the list
                                                    // redrawn. Any other result, or a network error,
                                                    // leaves the row as it is.
                                                    int code = jsonObject.optInt("result");
                                                    if (code == 100) {
                                                        newsInfoList.remove(info);
                                                        notifyDataSetChanged();
                                                        Toast.makeText(DynamicActivity.this.getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            }, new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError volleyError) {

                                                }
                                            });
                                            request.putParam("token", FreshApplication.getsInstance().getToken());
                                            request.putParam("id", info.id);
                                            FreshApplication.getsInstance().getRequestQueue().add(request);
                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    }).setTitle("提醒").create();
                            dialog.show();
                        }
                    });
                }
                else {
                    // A product post is deleted through "products_delete_1_3", sending pro_id
                    // instead of the post id.
                    holder.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AlertDialog dialog = new AlertDialog.Builder(DynamicActivity.this).setMessage("是否删除该商品?")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            FreshRequest request = new FreshRequest("products_delete_1_3", new Response.Listener<JSONObject>() {
                                                @Override
                                                public void onResponse(JSONObject jsonObject) {
                                                    int code = jsonObject.optInt("result");
                                                    if (code == 100) {
                                                        newsInfoList.remove(info);
                                                        notifyDataSetChanged();
                                                        Toast.makeText(DynamicActivity.this.getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            }, new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError volleyError) {

                                                }
                                            });
                                            request.putParam("token", FreshApplication.getsInstance().getToken());
                                            request.putParam("id", info.pro_id);
                                            FreshApplication.getsInstance().getRequestQueue().add(request);
                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    }).setTitle("提醒").create();
                            dialog.show();
                        }
                    });
                }
            }
            else {
                holder.delete.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        /**
         * Asks the server to remove the signed-in user's like from this post. On result 100 it
         * removes the matching LikeUser locally and redraws, so the count and icon update without
         * reloading.
         */
        private void unlike(final NewsInfo info) {
            FreshRequest request = new FreshRequest("square_praise_delete", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    int code = jsonObject.optInt("result");
                    LogUtils.d("sina", "unlike:" + jsonObject.toString());
                    if (code == 100) {
                        for (NewsInfo.LikeUser lu : info.likeUsers) {
                            if (lu.user_id.equals(FreshApplication.getsInstance().getId())) {
                                info.likeUsers.remove(lu);
                                // The break is needed: removing from the list inside a for-each
                                // and then continuing would throw ConcurrentModificationException.
                                break;
                            }
                        }
                        Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_SHORT).show();
                        notifyDataSetChanged();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });
            request.putParam("token", FreshApplication.getsInstance().getToken());
            request.putParam("id", info.id);
            FreshApplication.getsInstance().getRequestQueue().add(request);
        }

        /**
         * Adds a like through "square_praise_add", keyed by square_id. On result 100 it appends a
         * local LikeUser with the signed-in id and nickname, so the heart and count change right
         * away.
         */
        private void like(final NewsInfo info) {
            FreshRequest request = new FreshRequest("square_praise_add", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    int code = jsonObject.optInt("result");
                    if (code == 100) {
                        // This reads "data" from the success reply; a reply without that object
                        // would make data null here.
                        JSONObject data = jsonObject.optJSONObject("data");
                        String praiseId = data.optString("id");
                        NewsInfo.LikeUser praiser = new NewsInfo.LikeUser();
                        praiser.user_id = FreshApplication.getsInstance().getId();
                        praiser.nickname = FreshApplication.getsInstance().getLoginModel().data.user.nickname;
                        info.likeUsers.add(praiser);
                        Toast.makeText(getApplicationContext(), "点赞成功", Toast.LENGTH_SHORT).show();
                        notifyDataSetChanged();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });
            request.putParam("token", FreshApplication.getsInstance().getToken());
            request.putParam("square_id", info.id);
            FreshApplication.getsInstance().getRequestQueue().add(request);
        }
    }

    /**
     * Adds iCount empty CommentInfo entries to the row saved in m_pos. This only grows the comment
     * count shown; no comment content is fetched.
     */
    public void refresh_listview(int iCount) {
        if (m_pos >= 0) {
            for (int iIndex = 0; iIndex < iCount; ++iIndex) {
                newsInfoList.get(m_pos).commentInfos.add(new NewsInfo.CommentInfo());
            }
            adapter.notifyDataSetChanged();
            listView.onRefreshComplete();
        }
    }

    /**
     * Acts only when the returned result code is 10086. It then reads the "reply" int from the
     * extras and adds that many comments to the saved row.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 10086) {
            refresh_listview(data.getExtras().getInt("reply"));
        }
    }

    /**
     * Sends the next batch request and shows the progress dialog until a reply or an error
     * arrives. Either path stops the pull indicator, so the list can be pulled again.
     */
    private void getData() {
        page++;
        progressDialog.show();
        FreshRequest request = new FreshRequest("personal_news", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.hide();
                parse(response);
                // The adapter is attached on the first reply and only notified afterwards.
                if (adapter == null) {
                    adapter = new DynamicAdapter();
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                listView.onRefreshComplete();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.hide();
                listView.onRefreshComplete();
            }
        });

        request.putParam("id",id);
        // The server takes an item offset: the number of posts already listed. The first call
        // sends "0"; after a reply of 10 posts, the next sends "10".
        request.putParam("page", newsInfoList.size() + "");
        FreshApplication.getsInstance().getRequestQueue().add(request);
    }

    /**
     * Appends each post in data.list to newsInfoList.
     */
    private void parse(JSONObject response) {
        JSONArray jsonArray = response.optJSONObject("data").optJSONArray("list");
        // Holds the latest reply's size.
        pageNum = jsonArray.length();
        // An empty batch after earlier results means the end of the feed. The user sees a "no
        // more" toast, and the mode switch to manual refresh stops pulls from loading again.
        if (jsonArray.length() == 0 && newsInfoList.size() > 0) {
            Toast.makeText(getApplicationContext(), "没有更多了", Toast.LENGTH_SHORT).show();
            listView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jObj = jsonArray.optJSONObject(i);
            NewsInfo info = NewsInfo.parseFromJson(jObj);
            newsInfoList.add(info);
        }
        // If nothing has ever been loaded, the notice replaces the list.
        if (newsInfoList.size() == 0) {
            tv_notice.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Reports the page resume to the Umeng analytics agent, paired with onPause below.
     */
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
     * Caches a row's child views so a recycled row skips the findViewById lookups. setViews must
     * run once, right after inflating.
     */
    class ViewHolder {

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
            iv_comment = (ImageView)convertView.findViewById(R.id.iv_comment);
            dynamic_more = (RelativeLayout) convertView.findViewById(R.id.dynamic_more);
            comment_num = (TextView) convertView.findViewById(R.id.comment_num);
            comment_bar = (RelativeLayout) convertView.findViewById(R.id.comment_bar);
            like_bar = (RelativeLayout) convertView.findViewById(R.id.like_bar);

            distance = (TextView) convertView.findViewById(R.id.distance);
        }

        LinearLayout container;
        SimpleDraweeView avatar;
        TextView msg;
        TextView name;
        TextView distance;
        TextView time;
        TextView delete;

        TextView like_num;
        ImageView iv_like;
        TextView comment_num;
        ImageView iv_comment;
        ImageView buy;

        RelativeLayout like_bar;
        RelativeLayout comment_bar;
        RelativeLayout dynamic_more;
    }
}
