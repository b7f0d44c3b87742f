/*
 * Shows a ranking fetched from the server: the first three entries fill a header with golden,
 * silver and copper slots, and every later entry becomes a list row below it. getData posts one
 * request, and its answer replaces the shared richers list, redraws the header through
 * initHeaderData and refreshes MyAdapter, which reads the same list with an offset of three.
 * Loading starts only when the view exists and the page is visible to the user. Tapping a header
 * avatar or a row opens UserPageActivity with that entry's id, nickname and avatar path.
 */
package com.brarovia.love99.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brarovia.love99.FreshApplication;
import com.brarovia.love99.R;
import com.brarovia.love99.Utils.FreshRequest;
import com.brarovia.love99.activities.UserPageActivity;
import com.brarovia.love99.models.SquareRicher;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RicherFragment extends BaseFragment implements View.OnClickListener {
    private ListView listView;
    /**
     * Entries in server order: index 0 to 2 feed the header, index 3 on feed the list rows. The
     * list is cleared on every server answer, successful or not, and left as it is on a network
     * error.
     */
    private List<SquareRicher> richers = new ArrayList<>();
    private View headerView;
    private SimpleDraweeView avatar_silver;
    private SimpleDraweeView avatar_golden;
    private SimpleDraweeView avatar_copper;
    private TextView tv_goldenname;
    private TextView tv_silvername;
    private ImageView iv_golden_rank;
    private ImageView iv_silver_rank;
    private ImageView iv_copper_rank;
    private ProgressDialog mProgressDialog;
    private MyAdapter myAdapter;
    private TextView tv_coppername;

    /**
     * Row icons indexed by list row position, so row 0 takes the first icon and row 6 the last.
     */
    private int[] topBitmapArr = {R.drawable.richer_top_4,
            R.drawable.richer_top_5, R.drawable.richer_top_6,
            R.drawable.richer_top_7, R.drawable.richer_top_8,
            R.drawable.richer_top_9, R.drawable.richer_top_10};

    /**
     * Level icons indexed by rating minus one through rankIcon, so rating 1 maps to the first icon
     * and rating 8 to the last.
     */
    private int[] rankBitmapArr = {R.drawable.richer_rank_1,
            R.drawable.richer_rank_2, R.drawable.richer_rank_3,
            R.drawable.richer_rank_4, R.drawable.richer_rank_5,
            R.drawable.richer_rank_6, R.drawable.richer_rank_7,
            R.drawable.richer_rank_8};

    /**
     * 页面可见时加载富豪榜数据
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // getData shows mProgressDialog and fills listView, both created in onCreateView, so it runs
        // here only once the view is showing; a page marked visible before that loads at the end
        // of onCreateView.
        if (isVisibleToUser && isVisible()) {
            getData();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_richer, container, false);
        headerView = LayoutInflater.from(getActivity()).inflate(
                R.layout.richer_header, null);
        // One dialog per view. Each getData call shows it and its answer hides it without
        // dismissing it, so the next call can show it again.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setTitle(getResources().getString(R.string.loading));
        // The header fields are bound here, before any answer arrives, because initHeaderData
        // writes to them.
        findHeaderViews(headerView);
        listView = (ListView) view.findViewById(R.id.richer_listview);
        // The header is added before setAdapter, which getData calls only on its first successful
        // answer; older platform versions reject addHeaderView once an adapter is set.
        listView.addHeaderView(headerView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView counts the header as position 0, so row position p shows adapter item p
                // - 1, which getView draws from richers index p + 2. For example, the first row is
                // position 1 and opens entry 3.
                SquareRicher user = richers.get(position + 2);
                Intent intent = new Intent(getActivity(), UserPageActivity.class);
                intent.putExtra("id", user.id);
                intent.putExtra("nickname", user.nickname);
                intent.putExtra("url", user.avatar);
                startActivity(intent);

            }
        });

        // Covers a page that was marked visible before its view existed, and a fragment outside a
        // pager, whose hint stays true by default.
        if (getUserVisibleHint()) {
            getData();
        }
        return view;
    }

    private void getData() {
        mProgressDialog.show();
        FreshRequest itemsRequest = new FreshRequest("tyrant_1_5", new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Clearing first makes each answer replace the old entries instead of adding to
                // them.
                richers.clear();
                // hide keeps the dialog object so the next getData call can show it again.
                mProgressDialog.hide();
                // Only result 100 is treated as success; any other result leaves richers empty, and
                // the rows are drawn again from the empty list.
                if (response.optInt("result") == 100) {
                    JSONObject data = response.optJSONObject("data");
                    JSONArray jsonItems = data.optJSONArray("list");
                    final Gson gson = new Gson();
                    for (int i = 0; i < jsonItems.length(); i++) {
                        // Gson maps each list object onto SquareRicher by field name.
                        SquareRicher richer = gson.fromJson(jsonItems.optJSONObject(i).toString(), SquareRicher.class);
                        richers.add(richer);
                    }
                    // The header is filled first; the adapter then shows only the entries after
                    // index 2.
                    initHeaderData();
                    // The adapter is created and attached on the first successful answer only.
                    // Later answers reuse it and just notify it of the new contents.
                    if (myAdapter == null) {
                        myAdapter = new MyAdapter();
                        listView.setAdapter(myAdapter);
                        myAdapter.notifyDataSetChanged();
                    } else{
                        myAdapter.notifyDataSetChanged();
                    }
                } else if (myAdapter != null) {
                    myAdapter.notifyDataSetChanged();
                }
            }


        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only hides the dialog; the entries and views from the previous
                // answer stay on screen.
                mProgressDialog.hide();
            }
        });
        // The request goes on the app-wide Volley queue, and its listeners run on the main thread,
        // so they can update views directly.
        FreshApplication.getsInstance().getRequestQueue().add(itemsRequest);
    }

    /** The level icon of a rating: only ratings 1 to 8 have one, any other shows none (0). */
    private int rankIcon(int rating) {
        // For example, rating 3 gives rankBitmapArr[2], while rating 0 or 9 gives 0.
        return rating > 0 && rating <= rankBitmapArr.length ? rankBitmapArr[rating - 1] : 0;
    }

    /**
     * Fills a header slot only when the list has an entry for it: with two entries, golden and
     * silver are set and copper keeps its earlier content.
     */
    private void initHeaderData() {
        int size = richers.size();
        if (size > 0) {
            SquareRicher goldenRicher = richers.get(0);
            // rating arrives as text, and Integer.valueOf throws on anything non-numeric. A slot
            // whose entry has rating 0 or below keeps whatever it showed before; a rating above 8
            // has no level icon.
            if (Integer.valueOf(goldenRicher.rating) > 0) {
                tv_goldenname.setText(goldenRicher.nickname);
                tv_goldenname.setTypeface(Typeface.DEFAULT_BOLD);
                iv_golden_rank.setImageResource(rankIcon(Integer.valueOf(goldenRicher.rating)));
                // The avatar field holds a path that is appended to the fixed image host to form
                // the URL the drawee view loads.
                Uri goldenUrl = Uri.parse("http://img.example" + goldenRicher.avatar);
                avatar_golden.setImageURI(goldenUrl);
            }
        }
        if (size > 1) {

            SquareRicher silverRicher = richers.get(1);
            if (Integer.valueOf(silverRicher.rating) > 0) {
                tv_silvername.setText(silverRicher.nickname);
                tv_silvername.setTypeface(Typeface.DEFAULT_BOLD);
                iv_silver_rank.setImageResource(rankIcon(Integer.valueOf(silverRicher.rating)));
                Uri silverUrl = Uri.parse("http://img.example" + silverRicher.avatar);
                avatar_silver.setImageURI(silverUrl);
            }
        }

        if (size > 2) {

            SquareRicher copperRicher = richers.get(2);
            if (Integer.valueOf(copperRicher.rating) > 0) {
                tv_coppername.setText(copperRicher.nickname);
                tv_coppername.setTypeface(Typeface.DEFAULT_BOLD);
                iv_copper_rank.setImageResource(rankIcon(Integer.valueOf(copperRicher.rating)));
                Uri copperUrl = Uri.parse("http://img.example" + copperRicher.avatar);
                avatar_copper.setImageURI(copperUrl);
            }
        }
    }

    /**
     * Looks up the header's views once and makes this fragment the click listener of the three
     * avatars only, so onClick receives just those ids.
     */
    private void findHeaderViews(View header) {

        avatar_silver = (SimpleDraweeView) header.findViewById(R.id.avatar_silver);
        avatar_golden = (SimpleDraweeView) header.findViewById(R.id.avatar_golden);
        avatar_copper = (SimpleDraweeView) header.findViewById(R.id.avatar_copper);

        tv_goldenname = (TextView) header.findViewById(R.id.tv_goldenname);
        tv_silvername = (TextView) header.findViewById(R.id.tv_silvername);
        tv_coppername = (TextView) header.findViewById(R.id.tv_coppername);

        iv_golden_rank = (ImageView) header.findViewById(R.id.richer_golden_rank);
        iv_silver_rank = (ImageView) header.findViewById(R.id.richer_silver_rank);
        iv_copper_rank = (ImageView) header.findViewById(R.id.richer_crop_rank);
        avatar_copper.setOnClickListener(this);
        avatar_golden.setOnClickListener(this);
        avatar_silver.setOnClickListener(this);

    }

    /**
     * Serves the rows below the header from the same richers list, offset by three so the header
     * entries are not shown twice.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Three entries go to the header, so for example 10 entries give 7 list rows, and
            // three or fewer give none.
            return Math.max(richers.size() - 3, 0);
        }

        @Override
        public Object getItem(int position) {
            return richers.get(position + 2);
        }

        @Override
        public long getItemId(int position) {
            return position + 2;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Adapter position n draws entry n + 3; for example, the first row shows richers index
            // 3.
            SquareRicher richer = richers.get(position + 3);
            ViewHolder viewHolder = null;
            // A new row's views are inflated and looked up once; a recycled row reuses the holder
            // stored in its tag.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_richer, null);
                viewHolder = new ViewHolder();
                viewHolder.avatar_richer = (SimpleDraweeView) convertView.findViewById(R.id.avatar_richer);
                viewHolder.richer_rank = (ImageView) convertView.findViewById(R.id.item_iv_richer_rank);
                viewHolder.richer_top = (ImageView) convertView.findViewById(R.id.item_iv_richer_top);
                viewHolder.richer_name = (TextView) convertView.findViewById(R.id.richer_name);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Uri avatar = Uri.parse("http://img.example" + richer.avatar);
            viewHolder.avatar_richer.setImageURI(avatar);
            // Row n takes the nth icon of topBitmapArr, so the first row gets the first icon.
            viewHolder.richer_top.setImageResource(topBitmapArr[position]);
            viewHolder.richer_name.setText(richer.nickname);
            viewHolder.richer_name.setTypeface(Typeface.DEFAULT_BOLD);
            // Uses the same rating-to-icon rule as the header, through rankIcon.
            viewHolder.richer_rank.setImageResource(rankIcon(Integer.valueOf(richer.rating)));
            return convertView;
        }
    }

    /**
     * Holds one row's child views in the row's tag so getView can refill recycled rows without
     * searching again.
     */
    static class ViewHolder {
        SimpleDraweeView avatar_richer;
        ImageView richer_top;
        TextView richer_name;
        ImageView richer_rank;
    }

    /**
     * 点击富豪的头像进入相应的富豪详情页面
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(), UserPageActivity.class);
        // Header index per avatar: golden 0, silver 1, copper 2, matching initHeaderData. An avatar
        // whose entry is not loaded (before the first answer, or after a failed one) opens nothing.
        int index = v.getId() == R.id.avatar_golden ? 0 : v.getId() == R.id.avatar_silver ? 1 : 2;
        if (index >= richers.size()) {
            return;
        }
        // Each branch reads the same index the check above tested, so these lookups stay within
        // the list.
        switch (v.getId()) {
            case R.id.avatar_silver:
                intent.putExtra("id", richers.get(1).id);
                intent.putExtra("nickname", richers.get(1).nickname);
                intent.putExtra("url", richers.get(1).avatar);
                break;
            case R.id.avatar_golden:
                intent.putExtra("id", richers.get(0).id);
                intent.putExtra("nickname", richers.get(0).nickname);
                intent.putExtra("url", richers.get(0).avatar);
                break;
            case R.id.avatar_copper:
                intent.putExtra("id", richers.get(2).id);
                intent.putExtra("nickname", richers.get(2).nickname);
                intent.putExtra("url", richers.get(2).avatar);
                break;
        }
        startActivity(intent);
    }

    /**
     * 友盟统计
     */
    @Override
    public void onResume() {
        super.onResume();
        // Paired with the call in onPause so the analytics session covers the time this page is in
        // the foreground.
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
    }
}
