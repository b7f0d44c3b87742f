/*
 * Lists the users who visited the current user, fetched page by page from the user_visit request.
 * For members (user type above zero), initView lets pulling down reload from the first page and
 * pulling up append the next. For non-members it shows a notice that opens the membership payment
 * popup. Both paths create the adapter before the first getData call, because getData notifies the
 * adapter when it clears the list. Non-members see at most two visitors. Tapping an avatar opens
 * that user's page for members and the payment popup otherwise.
 */
package com.easemob.chatuidemo.ui;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brarovia.love99.FreshApplication;
import com.brarovia.love99.R;
import com.brarovia.love99.Utils.FreshRequest;
import com.brarovia.love99.Utils.MFGT;
import com.brarovia.love99.models.VisitorData;
import com.brarovia.love99.views.MemberPayPopupWindow;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisitorRecordActivity extends BaseActivity {
    /**
     * Page size used to compute the offset sent to the server, and to decide whether another page
     * may exist.
     */
    private static final int PAGE_NUM = 20;
    private TextView tv_notice, back, tv_no_visitor;
    private List<VisitorData> mList;
    private PullToRefreshListView mPullToRefreshListView;
    private VisitorAdapter mAdapter;
    private int wideSize;
    /**
     * Number of pages loaded so far; multiplied by PAGE_NUM it gives the offset sent as the page
     * parameter.
     */
    private int mPage;
    private ProgressDialog mProgressDialog;
    private MemberPayPopupWindow mPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor_record);
        mList = new ArrayList<>();
        initView();
    }

    private void initView() {
        tv_notice = (TextView) findViewById(R.id.tv_notice);
        tv_no_visitor = (TextView) findViewById(R.id.tv_no_visitor);
        back = (TextView) findViewById(R.id.tv_left);
        tv_no_visitor.setVisibility(View.INVISIBLE);
        back.setText(R.string.back);
        back.setTextColor(getResources().getColor(R.color.white));
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VisitorRecordActivity.this.finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(R.string.had_look_me);
        title.setTextColor(getResources().getColor(R.color.white));

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.loading));

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.visitor_pull_list);
        // Only members get the refresh listener. Non-members still load the first page, but the
        // adapter shows at most two of its entries.
        if (FreshApplication.getsInstance().getUserType() > 0) {
            tv_notice.setVisibility(View.INVISIBLE);
            mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    getData(false);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    getData(true);
                }
            });
            mAdapter = new VisitorAdapter();
            mPullToRefreshListView.setAdapter(mAdapter);
            getData(false);
        } else {
            tv_notice.setVisibility(View.VISIBLE);
            tv_notice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPopupWindow = new MemberPayPopupWindow(VisitorRecordActivity.this);
                    mPopupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            });
            mAdapter = new VisitorAdapter();
            mPullToRefreshListView.setAdapter(mAdapter);
            getData(false);
        }
    }

    /**
     * When isHistory is false, the request restarts at page 0 and clears the list, telling the
     * adapter at once. When true, it appends the next page. mPage counts pages that loaded
     * successfully.
     */
    private void getData(final boolean isHistory) {
        if (!isHistory) {
            mList.clear();
            mAdapter.notifyDataSetChanged();
            mPage = 0;
        }
        FreshRequest request = new FreshRequest("user_visit", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The dialog and the pull indicator are stopped on success and on failure alike,
                // so the list leaves its refreshing state whichever way the request ends.
                mProgressDialog.hide();
                mPullToRefreshListView.onRefreshComplete();
                // A result of 100 is taken as success. Any other result shows the server's info
                // text and leaves the list and mPage unchanged.
                if (response.optInt("result") == 100) {
                    JSONObject data = response.optJSONObject("data");
                    JSONArray list = data.optJSONArray("list");
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject visitorJson = list.optJSONObject(i);
                        // Gson maps each array entry onto VisitorData by matching field names to
                        // JSON keys.
                        VisitorData info = new Gson().fromJson(visitorJson.toString(), VisitorData.class);
                        mList.add(info);
                    }
                    // mPage is incremented only after a successful response, so a failed request
                    // is retried at the same offset.
                    mPage++;
                    //如果拉取数据小于20条，那么上拉加载关闭
                    if (list.length() < PAGE_NUM) {
                        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    mAdapter.notifyDataSetChanged();
                    //会员用户没有访客时显示提示
                    if (mList.size() == 0 && FreshApplication.getsInstance().getUserType() > 0) {
                        tv_no_visitor.setVisibility(View.VISIBLE);
                    }
                } else {
                    Toast.makeText(VisitorRecordActivity.this, response.optString("info"), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mProgressDialog.hide();
                mPullToRefreshListView.onRefreshComplete();
            }
        });

        // The page parameter is an item offset, not a page number: after two loaded pages mPage is
        // 2 and the value sent is "40".
        request.putParam("page", mPage * PAGE_NUM + "");
        request.putParam("token", FreshApplication.getsInstance().getToken());
        request.putParam("page", mPage * PAGE_NUM + "");
        // Adding the request to the shared queue sends it; the listeners above run when it
        // completes.
        FreshApplication.getsInstance().getRequestQueue().add(request);
    }

    class VisitorAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Non-members (type 0) with more than one visitor get exactly two rows; otherwise the
            // real size is used, so 5 visitors show as 2 and 1 visitor shows as 1.
            int size = 0;
            if (FreshApplication.getsInstance().getUserType() == 0 && mList.size() > 1) {
                size = 2;
            } else {
                size = mList.size();
            }
            return size;
        }

        @Override
        public Object getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // Rows are recycled through the view's tag, so every holder view is set again below on
            // each call.
            final VisitorData info = mList.get(i);
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(VisitorRecordActivity.this).inflate(R.layout.visitor_grid_item, null);
                holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.avatar_iv);
                holder.visit_time = (TextView) convertView.findViewById(R.id.time_tv);
                holder.nickname = (TextView) convertView.findViewById(R.id.name_tv);
                holder.gender =(ImageView) convertView.findViewById(R.id.gender_iv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Avatar paths are appended to the media host to form the image address.
            Uri avatarUri = Uri.parse("http://media.example" + info.avatar);
            // Any gender other than "M" shows the woman icon; a null gender throws here.
            if(info.gender.equals("M")) {
                holder.gender.setImageResource(R.drawable.man);
            }else {
                holder.gender.setImageResource(R.drawable.woman);
            }
            holder.nickname.setText(info.nickname);
            holder.visit_time.setText("访问时间： " + info.visit_time);
            holder.avatar.setImageURI(avatarUri);
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The user type is checked on each tap rather than when the row was bound.
                    if (FreshApplication.getsInstance().getUserType() == 0) {
                        mPopupWindow = new MemberPayPopupWindow(VisitorRecordActivity.this);
                        mPopupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    } else { //VIP用户直接查看
                        MFGT.gotoUserPageActivity(VisitorRecordActivity.this, info.visit_id, info.nickname, info.avatar);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Holds the four views looked up once per inflated row and stored as that row's tag.
     */
    class ViewHolder {
        TextView visit_time;
        SimpleDraweeView avatar;
        TextView nickname;
        ImageView gender;
    }
}
