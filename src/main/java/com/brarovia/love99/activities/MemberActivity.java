/*
 * Shows three membership levels in a three-column grid and sends the chosen level to PayService
 * through one of two payment buttons. Tapping a grid cell sets select_type, which starts as the
 * first level's code, so paying without a tap orders the first level. Both buttons go through pay,
 * which closes the screen when PayService.pay returns true and otherwise shows a toast. Cell size
 * is computed once in onCreate and read by MemberAdapter whenever it inflates a cell.
 */
package com.brarovia.love99.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarovia.love99.R;
import com.brarovia.love99.Utils.ImageUtils;
import com.brarovia.love99.Utils.ToastUtil;
import com.brarovia.love99.common.ProfileItem;
import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import paystub.PayService;

public class MemberActivity extends BaseFragmentActivity {
    private Button btn_wxpay;
    private Button btn_alipay;
    private TextView text_return;
    private PullToRefreshGridView freshView;
    private final int COL = 3;
    /**
     * Cell width in pixels, set in onCreate before the adapter is attached; each image is size
     * wide and one and a half times size tall.
     */
    private int size;
    /**
     * Level code passed to PayService.pay; the grid listener sets it to 5, 20 or 25 for positions
     * 0, 1 and 2.
     */
    private int select_type = 5;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_upgrade_member);

        btn_alipay = (Button) findViewById(R.id.aliPay);
        btn_wxpay = (Button) findViewById(R.id.btn_wxpay);
        text_return = (TextView) findViewById(R.id.member_return);
        freshView = (PullToRefreshGridView) findViewById(R.id.member_grid_view);
        freshView.setMode(PullToRefreshBase.Mode.BOTH);

        btn_wxpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wxPay();
            }
        });
        btn_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aliPay();
            }
        });
        text_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        freshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions outside 0 to 2 leave the previous choice in place; the adapter only
                // ever holds three items.
                switch (i) {
                    case 0:
                        select_type = 5;
                        break;
                    case 1:
                        select_type = 20;
                        break;
                    case 2:
                        select_type = 25;
                        break;
                }
            }
        });

        int width = ImageUtils.getScreenWidth(this);
        int space = ImageUtils.dip2px(this, 4);
        // Splits the screen width into three cells after room for four gaps of 4dp. For example,
        // if the width is 1080px and the gap converts to 12px, size is (1080 - 48) / 3 = 344,
        // making each image 344 by 516.
        size = (width - space * 4) / COL;
        // The ProfileItem index matches the grid position that the click listener maps to a level
        // code.
        ArrayList<ProfileItem> arrayList = new ArrayList<ProfileItem>();
        arrayList.add(new ProfileItem(0, getString(R.string.gold_member)));
        arrayList.add(new ProfileItem(1, getString(R.string.platinum_member)));
        arrayList.add(new ProfileItem(2, getString(R.string.diamond_member)));
        MemberAdapter memberAdapter = new MemberAdapter(arrayList);
        freshView.setAdapter(memberAdapter);
    }

    private class MemberAdapter extends BaseAdapter {
        private List<ProfileItem> mList;

        public MemberAdapter(List<ProfileItem> arrayList) {
            mList = arrayList;
        }

        @Override
        public int getCount() {
            return mList.size();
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
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Views are inflated and sized only on first use; a recycled view keeps its holder in
            // its tag and just gets the new label.
            if (view == null) {
                view = LayoutInflater.from(MemberActivity.this).inflate(R.layout.member_grid_item, null);
                holder = new ViewHolder();
                holder.draw_view = (SimpleDraweeView) view.findViewById(R.id.member_item_view);
                holder.content = (TextView) view.findViewById(R.id.member_item_text);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size,
                        size+size/2);
                holder.draw_view.setLayoutParams(layoutParams);
                view.setTag(holder);
                // Each cell is size wide and fills the row's height.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(size, AbsListView.LayoutParams.MATCH_PARENT);
                view.setLayoutParams(params);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.content.setText(mList.get(i).GetContent());
            return view;
        }
    }

    private class ViewHolder {
        SimpleDraweeView draw_view;
        TextView content;
    }

    private void wxPay() {
        pay("wxpay");
    }

    private void aliPay() {
        pay("alipay");
    }

    /** Orders the selected level through the payment service, as MemberPayPopupWindow does. */
    private void pay(String channel) {
        // A false return for either channel keeps the screen open with the unpaid message, so the
        // user can try again.
        if (PayService.pay(select_type, channel))
            finish();
        else
            ToastUtil.showToast(this, getString(R.string.member_pay_unpaid));
    }

    /**
     * ---------------------------MobClick------------------------------------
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
