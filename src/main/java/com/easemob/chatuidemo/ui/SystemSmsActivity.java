/*
 * Shows stored system, purchase and refund notifications in a list whose rows swipe open to reveal
 * a delete button. onCreate loads the records from SystemPushDao into the list field, and the
 * inner adapter reads that same list for its count and rows. Deleting a row removes it from both
 * the list and the database. The adapter tracks which rows are swiped open, so that starting to
 * open a row, or starting a touch scroll, closes the others. Opening the screen also stores zero
 * as the system message count.
 */
package com.easemob.chatuidemo.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.brarovia.love99.R;
import com.brarovia.love99.Utils.SharePrefUtils;
import com.brarovia.love99.Utils.TimeUtils;
import com.brarovia.love99.db.dao.SystemPushDao;
import com.brarovia.love99.models.SystemNotifycationInfo;
import com.brarovia.love99.views.SwipeLayout;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class SystemSmsActivity extends Activity {

    /**
     * Shared by onCreate and the adapter; the adapter reads it directly, so removing an entry here
     * is what removes the row.
     */
    private List<SystemNotifycationInfo> list;
    private SystemSmsAdapter adapter;
    private SystemPushDao pushDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_systemsms);
        initTitle();
        ListView listview = (ListView) findViewById(R.id.system_sms_listview);
        pushDao = new SystemPushDao(this);
        list = pushDao.queryPush();
        if (adapter == null) {
            adapter = new SystemSmsAdapter();
            listview.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                // Only a finger-driven scroll closes open rows; fling and idle states leave them
                // as they are.
                if (state == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    adapter.closeAll();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        SharePrefUtils.setSystemSmsNum(this, 0);
    }
    private void initTitle() {
        TextView back = (TextView) findViewById(R.id.tv_left);
        back.setText(R.string.back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(R.string.system_sms);
        title.setVisibility(View.VISIBLE);
    }

    class SystemSmsAdapter extends BaseAdapter{
        /**
         * Rows whose swipe has fully opened; onOpen adds to it and onClose removes from it,
         * through the listener set in getView.
         */
        private ArrayList<SwipeLayout> mOpenItems = new ArrayList<>();

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {
            final SystemNotifycationInfo info = list.get(i);
            ViewHolder holder;
            // A recycled row keeps its holder and every value set on it, so each field set below
            // must be set on every call or it shows the previous row's data.
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.item_systemsms, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // info.type must hold a decimal integer, or Integer.valueOf throws
            // NumberFormatException. A number other than 1, 12 or 13 matches no case and leaves
            // the icon, text and visibilities as the recycled row had them.
            int type = Integer.valueOf(info.type);
            //消息类型：1 系统通知，12 购买，13 退款
            switch (type) {
                case 1:
                    // Plain notices hide the order section and goods image and show the stored
                    // content text as it is.
                    holder.bottom_bar.setVisibility(View.GONE);
                    holder.orderNum.setVisibility(View.GONE);
                    holder.goodsImage.setVisibility(View.GONE);
                    holder.goodsDetail.setText(info.content);
                    holder.systemSmsIcon.setImageResource(R.drawable.system_sms_icon);
                    holder.systemSmsInfo.setText(getResources().getString(R.string.system_push_sms));
                    break;
                case 12:
                    // Purchases build the goods cover by appending info.cover to the media host,
                    // and compose the detail text from the shop nickname and product name.
                    holder.bottom_bar.setVisibility(View.VISIBLE);
                    Uri goods_cover = Uri.parse("http://media.example" + info.cover);
                    holder.goodsImage.setImageURI(goods_cover);
                    holder.goodsImage.setVisibility(View.VISIBLE);
                    holder.systemSmsIcon.setImageResource(R.drawable.system_buy_icon);
                    holder.goodsDetail.setText("您购买了" + info.nickname + "店的["+info.pro_name +"]");
                    holder.systemSmsInfo.setText(getResources().getString(R.string.buyed_push_sms));
                    break;
                case 13:
                    // Refunds show the bottom bar but no image, with text naming the refunded
                    // product.
                    holder.goodsImage.setVisibility(View.GONE);
                    holder.bottom_bar.setVisibility(View.VISIBLE);
                    holder.goodsDetail.setText("您购买的商品：[" + info.pro_name + "]的退款已经退回至您的账户");
                    holder.systemSmsIcon.setImageResource(R.drawable.refund_icon);
                    holder.systemSmsInfo.setText(getResources().getString(R.string.system_refund_sms));
                    break;
            }
            // Today's date is formatted with TimeUtils.DATE_FORMAT_DATE; when info.time contains
            // it, that part is cut out, so a message from today shows only the rest of its time
            // text.
            String currentTime = TimeUtils.getTime(System.currentTimeMillis(), TimeUtils.DATE_FORMAT_DATE);
            String messageTime = info.time;
            //如果发送是今天，则显示无日期，否则显示日期，以便区分
            if (messageTime.contains(currentTime) && !currentTime.equals("")) {
                messageTime = messageTime.replace(currentTime, "");
                holder.time.setText(messageTime);
            } else {
                holder.time.setText(messageTime);
            }

            // The listener is set on every bind, so a recycled row deletes the entry it now shows
            // rather than the one it was first built for. The entry leaves the list and the
            // database before the list redraws.
            holder.itemDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    list.remove(info);
                    pushDao.deletePush(info);
                    notifyDataSetChanged();
                }
            });
            // The cast needs the root view of item_systemsms to be a SwipeLayout.
            SwipeLayout swipeLayout = (SwipeLayout) convertView;
            swipeLayout.setOnDragStateChangeListener(new SwipeLayout.OnDragStateChangeListener() {
                @Override
                public void onStartOpen(SwipeLayout layout) {
                    // Closing every open row as another starts to open keeps a single row open at
                    // a time.
                    closeAll();
                }

                @Override
                public void onStartClose(SwipeLayout layout) {
                }

                @Override
                public void onOpen(SwipeLayout layout) {
                    mOpenItems.add(layout);
                }

                @Override
                public void onDragging() {
                }

                @Override
                public void onClose(SwipeLayout layout) {
                    mOpenItems.remove(layout);
                }

            });
            return convertView;
        }

        /**
         * Animates each tracked row shut; rows leave mOpenItems through the onClose callback, not
         * in this loop.
         */
        public void closeAll() {
            for (SwipeLayout layout : mOpenItems) {
                layout.close(true);
            }
        }
    }

    /**
     * The generated SystemSmsActivity$ViewHolder$$ViewBinder fills these fields when the
     * constructor calls ButterKnife.bind, which is why they are not private.
     */
    static class ViewHolder {
        @Bind(R.id.time)
        TextView time;
        @Bind(R.id.system_sms_info)
        TextView systemSmsInfo;
        @Bind(R.id.system_sms_icon)
        ImageView systemSmsIcon;
        @Bind(R.id.goods_image)
        SimpleDraweeView goodsImage;
        @Bind(R.id.order_num)
        TextView orderNum;
        @Bind(R.id.goods_detail)
        TextView goodsDetail;
        @Bind(R.id.line)
        View line;
        @Bind(R.id.check_detail)
        TextView checkDetail;
        @Bind(R.id.arrow_iv)
        ImageView arrowIv;
        @Bind(R.id.bottom_bar)
        RelativeLayout bottom_bar;
        @Bind(R.id.swipe_layout)
        SwipeLayout swipeLayout;
        @Bind(R.id.item_delete)
        ImageView itemDelete;

        ViewHolder(View view){
            ButterKnife.bind(this, view);
        }
    }
}
