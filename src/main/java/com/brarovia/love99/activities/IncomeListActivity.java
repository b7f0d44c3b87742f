/*
 * Shows a user's income records in one pull-to-refresh list with three tabs (all, spend, income),
 * each backed by its own list, page offset and finished flag. Tab clicks and pull-up gestures call
 * getAllData, getSpendData or getIncomeData. Each posts an "income_list" request whose success
 * callback appends the new page to that tab's list and then calls setListType. setListType
 * switches mCurrentList, the only list the adapter and item clicks read, updates the tab styling
 * and sets the pull mode from that tab's flag. Volley delivers its callbacks on the main thread by
 * default, so these fields are shared with the click handlers without locking.
 */
package com.brarovia.love99.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brarovia.love99.FreshApplication;
import com.brarovia.love99.R;
import com.brarovia.love99.Utils.FreshRequest;
import com.brarovia.love99.models.IncomeListData;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IncomeListActivity extends Activity {

    /**
     * Which of the three tabs is showing; the refresh listener and setListType switch on it to
     * pick the request to send and the backing list to show.
     */
    enum ListType {
        LIST_ALL,
        LIST_SPEND,
        LIST_INCOME
    }

    /**
     * Expected page size: each request advances its tab's offset by this amount, and a reply
     * holding fewer items marks that tab as fully loaded.
     */
    private static final int PAGE_NUM = 20;
    PullToRefreshListView mListView;
    private Button mAllTab;
    private Button mSpendTab;
    private Button mIncomeTab;
    /**
     * Each flag is set once a reply for its tab returns fewer than PAGE_NUM items and is never
     * cleared, so from then on that tab only allows manual refresh instead of pull-from-end.
     */
    private boolean isAllFinish;
    private boolean isSpendFinish;
    private boolean isIncomeFinish;
    /**
     * Per-tab accumulated items; each successful reply appends to its own list, so pages are kept
     * in the order they arrived.
     */
    private ArrayList<IncomeListData> mAllList;
    private ArrayList<IncomeListData> mSpendList;
    private ArrayList<IncomeListData> mIncomeList;
    /**
     * Alias of whichever tab list is shown, not a copy; changing it must be followed by
     * notifyDataSetChanged, as setListType does.
     */
    private ArrayList<IncomeListData> mCurrentList;
    private IncomeListAdapter mAdapter;
    private ListType mCurrentListType;
    /**
     * Offsets sent as the "page" parameter; they start at 0 and grow by PAGE_NUM per successful
     * reply (0, 20, 40), so a failed request is retried with the same value.
     */
    private int mAllPage;
    private int mSpendPage;
    private int mIncomePage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income_list);

        initViews();

        mAllList = new ArrayList<>();
        mSpendList = new ArrayList<>();
        mIncomeList = new ArrayList<>();
        // The adapter reads mCurrentList in getCount, so it must point at a list before setAdapter
        // runs. A pull before the first page arrives loads the all tab, the one shown.
        mCurrentList = mAllList;
        mCurrentListType = ListType.LIST_ALL;

        mAdapter = new IncomeListAdapter();
        mListView.setAdapter(mAdapter);

        mAllPage = 0;
        mSpendPage = 0;
        mIncomePage = 0;

        // Only the all tab is fetched at start; the other two are fetched the first time their tab
        // is clicked. The styling below matches the LIST_ALL branch of setListType so the all tab
        // looks selected before any data arrives.
        getAllData();
        mAllTab.setSelected(true);
        mAllTab.setTextColor(ContextCompat.getColor(this, R.color.white));
        mSpendTab.setSelected(false);
        mSpendTab.setTextColor(ContextCompat.getColor(this, R.color.black));
        mIncomeTab.setSelected(false);
        mIncomeTab.setTextColor(ContextCompat.getColor(this, R.color.black));
        // Pull-from-end means the gesture at the bottom of the list loads the next page rather
        // than reloading from the top.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The pull loads the next page of whichever tab is current, using that tab's
                // offset; items are appended, never replaced.
                switch (mCurrentListType) {
                    case LIST_ALL:
                        getAllData();
                        break;
                    case LIST_INCOME:
                        getIncomeData();
                        break;
                    case LIST_SPEND:
                        getSpendData();
                        break;
                }
            }
        });

    }

    /**
     * Makes listType the visible tab: its button is highlighted with white text and the others get
     * black, the pull mode comes from that tab's finished flag because all three tabs share one
     * list view, and mCurrentList is repointed before the adapter is notified. It is called from
     * tab clicks when the tab already has items and from each success callback, so the view
     * switches to the tab whose page just arrived.
     */
    private void setListType(ListType listType) {
        mCurrentListType = listType;
        switch (mCurrentListType) {
            case LIST_ALL:
                mAllTab.setSelected(true);
                mAllTab.setTextColor(ContextCompat.getColor(this, R.color.white));
                mSpendTab.setSelected(false);
                mSpendTab.setTextColor(ContextCompat.getColor(this, R.color.black));
                mIncomeTab.setSelected(false);
                mIncomeTab.setTextColor(ContextCompat.getColor(this, R.color.black));
                if (isAllFinish) {
                    mListView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
                }
                else {
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                }
                mCurrentList = mAllList;
                mAdapter.notifyDataSetChanged();
                break;
            case LIST_INCOME:
                mAllTab.setSelected(false);
                mAllTab.setTextColor(ContextCompat.getColor(this, R.color.black));
                mSpendTab.setSelected(false);
                mSpendTab.setTextColor(ContextCompat.getColor(this, R.color.black));
                mIncomeTab.setSelected(true);
                mIncomeTab.setTextColor(ContextCompat.getColor(this, R.color.white));
                if (isIncomeFinish) {
                    mListView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
                }
                else {
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                }
                mCurrentList = mIncomeList;
                mAdapter.notifyDataSetChanged();
                break;
            case LIST_SPEND:
                mAllTab.setSelected(false);
                mAllTab.setTextColor(ContextCompat.getColor(this, R.color.black));
                mSpendTab.setSelected(true);
                mSpendTab.setTextColor(ContextCompat.getColor(this, R.color.white));
                mIncomeTab.setSelected(false);
                mIncomeTab.setTextColor(ContextCompat.getColor(this, R.color.black));
                if (isSpendFinish) {
                    mListView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
                }
                else {
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                }
                mCurrentList = mSpendList;
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Requests the next page of the all tab at offset mAllPage with withdrawal "2". getIncomeData
     * and getSpendData work the same way but send "0" and "1" and write to their own list, flag
     * and offset.
     */
    void getAllData() {
        FreshRequest request = new FreshRequest("income_list",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // Ends the pull animation first, so it stops whatever the result code is.
                        mListView.onRefreshComplete();
                        int result = jsonObject.optInt("result");
                        // Only a result of 100 is handled as data; any other code leaves the list,
                        // offset and flag unchanged.
                        if (result == 100) {
                            JSONObject dataObj = jsonObject.optJSONObject("data");
                            JSONArray listArray = dataObj.optJSONArray("list");
                            for (int i = 0; i < listArray.length(); i++) {
                                JSONObject itemObj = listArray.optJSONObject(i);
                                // Each item is mapped onto IncomeListData by Gson using its field
                                // names, then appended.
                                mAllList.add(new Gson().fromJson(itemObj.toString(), IncomeListData.class));
                            }
                            // A short page ends paging. A reply with 7 items sets isAllFinish and
                            // switches to manual refresh only. A reply with exactly 20 keeps
                            // pull-from-end, so the next pull may return 0 items and finish then.
                            if (listArray.length() < PAGE_NUM) {
                                isAllFinish = true;
                                mListView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
                            }
                            // The offset advances by PAGE_NUM even after a short page, though
                            // further pulls on this tab are then disabled.
                            mAllPage += PAGE_NUM;
                            setListType(ListType.LIST_ALL);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        mListView.onRefreshComplete();
                    }
                }
        );
        // The token is read from the application singleton when the request is built; the request
        // goes on that singleton's shared Volley queue and its callbacks run later.
        request.putParam("token", FreshApplication.getsInstance().getToken());
        request.putParam("page", String.valueOf(mAllPage));
        request.putParam("withdrawal", "2");
        FreshApplication.getsInstance().getRequestQueue().add(request);
    }

    void getIncomeData() {
        FreshRequest request = new FreshRequest("income_list",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        mListView.onRefreshComplete();
                        int result = jsonObject.optInt("result");
                        if (result == 100) {
                            JSONObject dataObj = jsonObject.optJSONObject("data");
                            JSONArray listArray = dataObj.optJSONArray("list");
                            for (int i = 0; i < listArray.length(); i++) {
                                JSONObject itemObj = listArray.optJSONObject(i);
                                mIncomeList.add(new Gson().fromJson(itemObj.toString(), IncomeListData.class));
                            }
                            if (listArray.length() < PAGE_NUM) {
                                isIncomeFinish = true;
                                mListView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
                            }
                            mIncomePage += PAGE_NUM;
                            setListType(ListType.LIST_INCOME);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        mListView.onRefreshComplete();
                    }
                }
        );
        request.putParam("token", FreshApplication.getsInstance().getToken());
        request.putParam("page", String.valueOf(mIncomePage));
        request.putParam("withdrawal", "0");
        FreshApplication.getsInstance().getRequestQueue().add(request);
    }

    void getSpendData() {
        FreshRequest request = new FreshRequest("income_list",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        mListView.onRefreshComplete();
                        int result = jsonObject.optInt("result");
                        if (result == 100) {
                            JSONObject dataObj = jsonObject.optJSONObject("data");
                            JSONArray listArray = dataObj.optJSONArray("list");
                            for (int i = 0; i < listArray.length(); i++) {
                                JSONObject itemObj = listArray.optJSONObject(i);
                                mSpendList.add(new Gson().fromJson(itemObj.toString(), IncomeListData.class));
                            }
                            if (listArray.length() < PAGE_NUM) {
                                isSpendFinish = true;
                                mListView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
                            }
                            mSpendPage += PAGE_NUM;
                            setListType(ListType.LIST_SPEND);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        mListView.onRefreshComplete();
                    }
                }
        );
        request.putParam("token", FreshApplication.getsInstance().getToken());
        request.putParam("page", String.valueOf(mSpendPage));
        request.putParam("withdrawal", "1");
        FreshApplication.getsInstance().getRequestQueue().add(request);
    }

    private void initViews() {
        mListView = (PullToRefreshListView) findViewById(R.id.list_view);
        mAllTab = (Button) findViewById(R.id.all_tab);
        mIncomeTab = (Button) findViewById(R.id.income_tab);
        mSpendTab = (Button) findViewById(R.id.spend_tab);
        mAllTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty list, including one whose earlier reply held no items, triggers a
                // request at the tab's current offset. The tab becomes selected only when that
                // request succeeds, through setListType in the callback.
                if (mAllList.size() == 0) {
                    getAllData();
                }
                else {
                    setListType(ListType.LIST_ALL);
                }
            }
        });
        mIncomeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIncomeList.size() == 0) {
                    getIncomeData();
                }
                else {
                    setListType(ListType.LIST_INCOME);
                }
            }
        });
        mSpendTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSpendList.size() == 0) {
                    getSpendData();
                }
                else {
                    setListType(ListType.LIST_SPEND);
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions here are offset by one from mCurrentList indexes, so position 1 opens
                // the first entry; that record's id is passed to IncomeDetailActivity as the "id"
                // extra.
                IncomeListData data = mCurrentList.get(i-1);
                Intent detailIntent = new Intent(IncomeListActivity.this, IncomeDetailActivity.class);
                detailIntent.putExtra("id", data.id);
                startActivity(detailIntent);
            }
        });
        //back
        TextView backTextView = (TextView) findViewById(R.id.tv_left);
        backTextView.setText(R.string.back);
        backTextView.setVisibility(View.VISIBLE);
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //title
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.income_detail);
        titleView.setVisibility(View.VISIBLE);

    }

    /**
     * Adapter over mCurrentList, so switching tabs needs only the reference swap plus
     * notifyDataSetChanged; item ids are simply positions.
     */
    class IncomeListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mCurrentList.size();
        }

        @Override
        public Object getItem(int i) {
            return mCurrentList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            IncomeListData data = mCurrentList.get(i);
            ViewHolder viewHolder;
            // Rows are inflated once and then reused; the ViewHolder stored in the tag saves the
            // findViewById lookups on recycled rows.
            if (convertView == null) {
                convertView = LayoutInflater.from(IncomeListActivity.this).inflate(R.layout.income_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.title_tv);
                viewHolder.date = (TextView) convertView.findViewById(R.id.date_tv);
                viewHolder.price = (TextView) convertView.findViewById(R.id.price_tv);
                convertView.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.date.setText(data.createdate);
            viewHolder.title.setText(data.type);
            viewHolder.price.setText(data.reward);
            // A reward text starting with "+" is drawn in generalRed and everything else in black;
            // both branches set a colour because a recycled row keeps the one from its previous
            // item.
            if (viewHolder.price.getText().toString().startsWith("+")) {
                viewHolder.price.setTextColor(ContextCompat.getColor(IncomeListActivity.this, R.color.generalRed));
            }
            else {
                viewHolder.price.setTextColor(ContextCompat.getColor(IncomeListActivity.this, R.color.black));
            }
            return convertView;
        }
    }

    /**
     * Holds a row's three text views; getView stores it as the row's tag.
     */
    class ViewHolder {
        public TextView title;
        public TextView date;
        public TextView price;
    }

    /**
     * Reports this screen's resume and pause to the Umeng analytics agent; the two calls are kept
     * paired.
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
}
