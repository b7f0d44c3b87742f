/*
 * Shows a paged list of users fetched from the server: the people following the user named by the
 * "id" extra, or the people that user follows, chosen by the "is_fan" extra. Pull-down calls
 * getData(false) and pull-up calls getData(true). Each response is parsed with Gson into mList,
 * advances mPage, sets which pull directions stay enabled and redraws FansAdapter. The adapter
 * binds each FanData to a recycled row. Its follow button sends user_follow_add or
 * user_follow_delete and, on success, flips status1 in mList so the row redraws without a reload.
 * mList, mPage and mIsFan are shared by the loader and the adapter.
 */
package com.brarovia.love99.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brarovia.love99.FreshApplication;
import com.brarovia.love99.R;
import com.brarovia.love99.Utils.FreshRequest;
import com.brarovia.love99.Utils.Helper;
import com.brarovia.love99.Utils.MFGT;
import com.brarovia.love99.models.FanData;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FansActivity extends Activity {

    /**
     * Appended to each avatar path when the row's image URI is built in getView.
     */
    private final String SUFIX = "_xr200.jpg";
    /**
     * Rows per full page. It is used both to turn mPage into a row offset for the next request and
     * to tell whether a page was the last one.
     */
    private final int PAGE_NUM = 20;
    private PullToRefreshListView mListView;
    private FansAdapter mAdapter;
    private ArrayList<FanData> mList;
    /**
     * Count of pages already loaded. It is reset to 0 when a refresh's page arrives and advanced
     * only after a successful response.
     */
    private int mPage;
    private String mUserId;
    private TextView tv_notice;

    private ProgressDialog mProgressDialog;

    /**
     * True selects the fans endpoint and each row's user_id; false selects the follow endpoint and
     * follow_id. It defaults to true when the extra is absent.
     */
    private boolean mIsFan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans);
        mIsFan = getIntent().getBooleanExtra("is_fan", true);
        mUserId = getIntent().getStringExtra("id");
        // The list must exist before initViews, because initViews builds the adapter that reads it
        // and starts the first load.
        mList = new ArrayList<FanData>();
        initViews();
    }

    /**
     * Loads one page. loadMore false restarts from offset 0, and its page replaces the list; true
     * appends the page at the current offset.
     */
    private void getData(final boolean loadMore) {
        // The dialog is created in initViews before its first getData call, so it exists here.
        // Both listeners hide it.
        mProgressDialog.show();

        String url = mIsFan ? "user_fans_2" : "user_follow_2";
        FreshRequest request = new FreshRequest(
                url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        mProgressDialog.hide();
                        // Called on both the success and failure branches so the pull indicator
                        // always stops once a response arrives.
                        mListView.onRefreshComplete();
                        // Only result 100 touches the list. Any other result shows the server's
                        // "info" text and leaves mList and mPage unchanged.
                        if (response.optInt("result") == 100) {
                            // A refresh empties the list only now, so a failed one keeps the rows.
                            if (!loadMore) {
                                mList.clear();
                                mPage = 0;
                            }
                            JSONArray array = response.optJSONObject("data").optJSONArray("list");
                            for (int i = 0; i < array.length(); i++) {
                                FanData data = new Gson().fromJson(array.optJSONObject(i).toString(), FanData.class);
                                mList.add(data);
                            }
                            // Counts pages, not rows: after two full pages mPage is 2, whatever
                            // the row count.
                            mPage++;
                            // A short page means the end was reached, so pull-up is turned off.
                            // For example, 20 rows keep BOTH and 7 rows leave only
                            // PULL_FROM_START. When the total is an exact multiple of 20, one more
                            // pull-up returns an empty page and then turns it off.
                            if (array.length() < PAGE_NUM) {
                                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                mListView.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                            // The notice appears only when the list is empty after a successful
                            // load, and its text differs between fan and follow mode.
                            if (mList.size() == 0 && mIsFan) {
                                tv_notice.setText("还没有人关注你 快去看看别人吧");
                                tv_notice.setVisibility(View.VISIBLE);
                            } else if (mList.size() == 0 && !mIsFan) {
                                tv_notice.setText("你还没有关注任何人 快去聊聊吧");
                                tv_notice.setVisibility(View.VISIBLE);
                            } else {
                                // INVISIBLE rather than GONE, so the notice keeps its layout
                                // space.
                                tv_notice.setVisibility(View.INVISIBLE);
                            }

                            mAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(FansActivity.this, response.optString("info"), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request keeps the current rows and mPage, so the next pull
                        // repeats the same offset.
                        mProgressDialog.hide();
                        mListView.onRefreshComplete();
                    }
                }
        );
        request.putParam("id", mUserId);
        request.putParam("token", FreshApplication.getsInstance().getToken());
        // "page" carries a row offset, not a page number: a refresh sends 0, and a load-more after
        // three full pages sends 3 * 20 = 60.
        request.putParam("page", "" + (loadMore ? mPage * PAGE_NUM : 0));
        FreshApplication.getsInstance().getRequestQueue().add(request);
    }

    private void initViews() {
        TextView backTextView = (TextView) findViewById(R.id.tv_left);
        backTextView.setText(R.string.back);
        backTextView.setVisibility(View.VISIBLE);
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_notice = (TextView) findViewById(R.id.tv_notice);

        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(mIsFan ? R.string.fans_list : R.string.follow_list);
        titleView.setVisibility(View.VISIBLE);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.loading));

        mListView = (PullToRefreshListView) findViewById(R.id.fans_list);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData(true);
            }
        });
        mAdapter = new FansAdapter();
        mListView.setAdapter(mAdapter);
        // The first load is a refresh, so it starts from offset 0.
        getData(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics onResume and onPause calls are paired so a screen session is counted.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Reads mList directly, so positions are indexes into it. Any change to mList must be followed
     * by notifyDataSetChanged, as both response listeners do.
     */
    class FansAdapter extends BaseAdapter {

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
            // The position doubles as the row id, so ids change when rows shift.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final FanData info = mList.get(position);
            ViewHolder holder;
            // A new row is inflated only when there is none to recycle. Its views are cached in a
            // ViewHolder stored as the tag, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(FansActivity.this).inflate(R.layout.fans_item_layout, null);
                holder = new ViewHolder();
                holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.avatar_iv);
                holder.name = (TextView) convertView.findViewById(R.id.name_tv);
                holder.follow = (Button) convertView.findViewById(R.id.follow_btn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.name.setText(info.nickname);

            // The image URI joins a fixed host prefix, the row's avatar path and SUFIX.
            Uri uri = Uri.parse("http://img.example" + info.avatar + SUFIX);
            holder.avatar.setImageURI(uri);

            // An empty status1 hides the button. Otherwise a status1 of 6 or 18 picks the
            // fans_follow background and any other number picks fans_unfollow.
            if (Helper.isEmpty(info.status1)) {
                holder.follow.setVisibility(View.GONE);
            } else {
                holder.follow.setVisibility(View.VISIBLE);
                if (Integer.valueOf(info.status1) == 6 || Integer.valueOf(info.status1) == 18) {
                    holder.follow.setBackgroundResource(R.drawable.fans_follow);
                } else {
                    holder.follow.setBackgroundResource(R.drawable.fans_unfollow);
                }
            }
            // The button is hidden on the current user's own row: user_id is compared in fan mode,
            // follow_id in follow mode. Other rows show it only when status1 is set, as above.
            String my_id = FreshApplication.getsInstance().getId();
            // The id compared depends on the mode, matching the id that the avatar and the follow
            // call use for the row.
            if ((mIsFan && my_id.equals(info.user_id))
                    || (!mIsFan && my_id.equals(info.follow_id))) {
                holder.follow.setVisibility(View.GONE);
            } else if (!Helper.isEmpty(info.status1)) {
                holder.follow.setVisibility(View.VISIBLE);
            }

            // The avatar opens the user page for the row's user_id in fan mode or its follow_id in
            // follow mode, along with the nickname and avatar.
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIsFan) {
                        MFGT.gotoUserPageActivity(FansActivity.this, info.user_id, info.nickname, info.avatar);
                    } else {
                        MFGT.gotoUserPageActivity(FansActivity.this, info.follow_id, info.nickname, info.avatar);
                    }
                }
            });

            holder.follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Without a token, the tap opens the login screen and closes this list instead
                    // of sending a request.
                    if (TextUtils.isEmpty(FreshApplication.getsInstance().getToken())) {
                        Intent intent = new Intent(FansActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        String url;
                        // The same 6 or 18 test as the background picks the endpoint, so the
                        // button's look and its action stay in step.
                        if (Integer.valueOf(info.status1) == 6 || Integer.valueOf(info.status1) == 18) {
                            url = "user_follow_delete";
                        } else {
                            url = "user_follow_add";
                        }
                        FreshRequest request = new FreshRequest(
                                url,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        // On success, status1 is rewritten locally: 6 or 18
                                        // becomes "0", anything else becomes "6". The redraw then
                                        // swaps the background, and the next tap calls the
                                        // opposite endpoint.
                                        if (response.optInt("result") == 100) {
                                            if (Integer.valueOf(info.status1) == 6 || Integer.valueOf(info.status1) == 18) {
                                                mList.get(position).status1 = "0";
                                            } else {
                                                mList.get(position).status1 = "6";
                                            }
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {

                                    }
                                }
                        );
                        // The id of the user being followed or unfollowed is taken the same way as
                        // for the avatar click.
                        request.putParam("follow_id", mIsFan?info.user_id:info.follow_id);
                        request.putParam("token", FreshApplication.getsInstance().getToken());
                        FreshApplication.getsInstance().getRequestQueue().add(request);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Caches a row's three views. getView creates one per inflated row and stores it as the row's
     * tag.
     */
    class ViewHolder {
        public SimpleDraweeView avatar;
        public TextView name;
        public Button follow;
    }
}
