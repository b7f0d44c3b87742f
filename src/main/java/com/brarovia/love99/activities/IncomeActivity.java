/*
 * Shows the signed-in user's income records as a paged, pull-up-to-load list with a header of
 * totals, and opens a withdrawal screen. onCreate sets up the lists and views, then getData
 * requests the first page. Each successful response is appended to mOriginList, which
 * updateDataList flattens into mDataList, a list of date rows and item rows that IncomeAdapter
 * renders. A pull from the list end calls getData again with the next offset.
 */
package com.brarovia.love99.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.brarovia.love99.Utils.Helper;
import com.brarovia.love99.models.IncomeData;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IncomeActivity extends Activity {
    /**
     * Expected page size, used both as the step for the offset in mPage and as the threshold for
     * deciding whether more pages exist.
     */
    private static final int PAGE_NUM = 20;
    private PullToRefreshListView mListView;
    private IncomeAdapter mAdapter;
    /**
     * Every record received so far, in server order, across all loaded pages; never cleared, so
     * each load only adds to it.
     */
    private ArrayList<IncomeData> mOriginList;
    /**
     * Display rows derived from mOriginList: a date row has a non-empty createdate, and an item
     * row has createdate set to "".
     */
    private ArrayList<IncomeData> mDataList;
    private ProgressDialog mProgressDialog;
    private View mListHeader;
    /**
     * Offset sent as the "page" parameter: 0, then 20, 40 and so on after each successful load.
     */
    private int mPage;
    /**
     * Remaining balance from the first page's response; stays null until that page arrives and is
     * passed on to the withdrawal screen.
     */
    private String mBalance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income);

        mOriginList = new ArrayList<>();
        mDataList = new ArrayList<>();
        mAdapter = new IncomeAdapter();
        mPage = 0;
        initViews();
        getData();

    }

    private void getData() {
        // The dialog is shown for both the first load and every pull-to-load, and both response
        // paths hide it again.
        mProgressDialog.show();
        FreshRequest request = new FreshRequest("order_income_list_2", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A result of 100 is treated as success; any other value shows the response's
                // "info" text as a toast and leaves the list and offset unchanged.
                if (response.optInt("result") == 100) {
                    JSONArray array = response.optJSONObject("data").optJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        mOriginList.add(new Gson().fromJson(array.optJSONObject(i).toString(), IncomeData.class));
                    }
                    updateDataList();
                    // A short page means the server has no more records, so pulling from the end
                    // is turned off; a full page of 20 keeps it on.
                    if (array.length() < PAGE_NUM) {
                        mListView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
                    } else {
                        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    }

                    // Runs only for the first successful load, because mPage is advanced right
                    // after, so the totals are filled in and the header is added to the list once.
                    if (mPage == 0) {
                        mBalance = response.optJSONObject("data").optJSONObject("money").optString("remaindermoney");
                        ((TextView) mListHeader.findViewById(R.id.income_tv)).setText(response.optJSONObject("data").optJSONObject("money").optString("allmoney"));
                        ((TextView) mListHeader.findViewById(R.id.balance_tv)).setText(mBalance);
                        ((TextView) mListHeader.findViewById(R.id.today_tv)).setText(response.optJSONObject("data").optJSONObject("money").optString("todaymoney"));
                        mListView.getRefreshableView().addHeaderView(mListHeader);
                    }
                    mAdapter.notifyDataSetChanged();
                    // Advancing only on success means a failed or rejected request retries the
                    // same offset on the next pull.
                    mPage += PAGE_NUM;
                } else {
                    Toast.makeText(IncomeActivity.this, response.optString("info"), Toast.LENGTH_SHORT).show();
                }
                mProgressDialog.hide();
                // Ends the pull-to-load animation whether the load came from a pull or from
                // onCreate.
                mListView.onRefreshComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error nothing is shown to the user; the dialog and refresh state
                // are reset so the list can be pulled again.
                mProgressDialog.hide();
                mListView.onRefreshComplete();
            }
        });
        request.putParam("token", FreshApplication.getsInstance().getToken());
        request.putParam("page", mPage + "");
        FreshApplication.getsInstance().getRequestQueue().add(request);
    }

    // Rebuilds the display list, inserting a date entry before each new day's items
    private void updateDataList() {
        mDataList.clear();
        // Starts empty so the first record always produces a date row.
        String lastDate = "";
        for (IncomeData data : mOriginList) {
            // The first 10 characters of createdate are taken as the day key, so createdate must
            // be at least that long; records are grouped only while consecutive records share a
            // key. For example, three records of day A then two of day B give A, three items, B,
            // two items: seven rows.
            String date = data.createdate.substring(0, 10);
            if (!lastDate.equals(date)) {
                IncomeData dateData = new IncomeData();
                dateData.createdate = date;
                lastDate = date;
                mDataList.add(dateData);
            }

            IncomeData incomeData = new IncomeData();

            incomeData.amount = data.amount;
            incomeData.reward = data.reward;
            incomeData.uid = data.uid;
            // Blank createdate marks this as an item row, which is how getView tells it apart from
            // a date row.
            incomeData.createdate = "";
            incomeData.money_type = data.money_type;
            incomeData.skill_name = data.skill_name;
            incomeData.avatar = data.avatar;
            mDataList.add(incomeData);
        }
    }

    private void initViews() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.loading));

        mListView = (PullToRefreshListView) findViewById(R.id.income_list);
        // Pull-from-end only, so pulling loads the next page rather than reloading from the top.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mListView.setAdapter(mAdapter);

        // Inflated here but attached only once the first page succeeds, in getData.
        mListHeader = LayoutInflater.from(IncomeActivity.this).inflate(R.layout.income_header,null);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getData();
            }
        });

        TextView backTextView = (TextView) findViewById(R.id.tv_left);
        backTextView.setText(R.string.back);
        backTextView.setVisibility(View.VISIBLE);
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.income);
        titleView.setVisibility(View.VISIBLE);
        TextView withdrawalTv = (TextView) findViewById(R.id.tv_right);
        withdrawalTv.setVisibility(View.VISIBLE);
        withdrawalTv.setText(R.string.withdrawal);
        withdrawalTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IncomeActivity.this,WithdrawalActivity.class);
                // Sends the balance under the "income" extra; before the first page loads this is
                // null.
                intent.putExtra("income", mBalance);
                startActivity(intent);
            }
        });
    }

    /**
     * Renders mDataList, switching each recycled row view between the date layout and the item
     * layout.
     */
    class IncomeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final IncomeData info = mDataList.get(position);
            ViewHolder holder;
            // Row views are reused; a ViewHolder stored in the tag avoids repeated view lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(IncomeActivity.this).inflate(R.layout.income_item, null);
                holder = new ViewHolder();
                holder.dateIcon = (ImageView) convertView.findViewById(R.id.date_icon);
                holder.priceIcon = (ImageView) convertView.findViewById(R.id.price_icon);
                holder.date = (TextView) convertView.findViewById(R.id.date_iv);
                holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.avatar_iv);
                holder.reward = (TextView) convertView.findViewById(R.id.reward_tv);
                holder.rewardPrice = (TextView) convertView.findViewById(R.id.reward_price_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every visibility is set in both branches, because a reused view may last have shown
            // the other kind of row.
            if (Helper.isEmpty(info.createdate)) {
                holder.dateIcon.setVisibility(View.GONE);
                holder.priceIcon.setVisibility(View.VISIBLE);
                holder.date.setVisibility(View.GONE);
                holder.avatar.setVisibility(View.VISIBLE);
                holder.reward.setVisibility(View.VISIBLE);
                holder.rewardPrice.setVisibility(View.VISIBLE);
                // Type "0" is shown as an order with its amount, and type "1" as a reward with its
                // reward value.
                if ("0".equals(info.money_type)) {
                    holder.priceIcon.setBackgroundResource(R.drawable.order_icon);
                    holder.reward.setText(R.string.order);
                    holder.rewardPrice.setText(info.amount);
                } else if ("1".equals(info.money_type)){
                    holder.priceIcon.setBackgroundResource(R.drawable.reward_icon);
                    holder.reward.setText(R.string.reward);
                    holder.rewardPrice.setText(info.reward);
                }
                // The avatar field is a path that is appended to a fixed host to form the image
                // URI.
                holder.avatar.setImageURI(Uri.parse("http://d.app.example" + info.avatar));
            } else {
                holder.dateIcon.setVisibility(View.VISIBLE);
                holder.priceIcon.setVisibility(View.GONE);
                holder.date.setVisibility(View.VISIBLE);
                holder.avatar.setVisibility(View.GONE);
                holder.reward.setVisibility(View.GONE);
                holder.rewardPrice.setVisibility(View.GONE);
                holder.date.setText(info.createdate);
            }
            convertView.requestLayout();
            return convertView;
        }
    }

    class ViewHolder {
        public ImageView dateIcon;
        public TextView date;
        public ImageView priceIcon;
        public SimpleDraweeView avatar;
        public TextView reward;
        public TextView rewardPrice;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen's resume and pause to the analytics agent.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
