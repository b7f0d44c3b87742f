/*
 * Lists the stored interaction messages, which are comments on and replies to the user, in rows
 * that swipe open to show a delete button. The user can open the commented item, delete a message,
 * or reply in a dialog that sends the reply to the server. The adapter reads the activity's list
 * field directly, so reFreshView, the delete handler and the adapter all work on the same list.
 * The adapter also tracks open swipe rows, so starting a new swipe or a touch scroll closes them.
 * Opening the screen resets the stored personal message count to zero.
 */
package com.easemob.chatuidemo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brarovia.love99.FreshApplication;
import com.brarovia.love99.R;
import com.brarovia.love99.Utils.FreshRequest;
import com.brarovia.love99.Utils.Helper;
import com.brarovia.love99.Utils.SharePrefUtils;
import com.brarovia.love99.Utils.TimeUtils;
import com.brarovia.love99.Utils.ToastUtil;
import com.brarovia.love99.activities.CommentDetailActivity;
import com.brarovia.love99.db.dao.InteractDao;
import com.brarovia.love99.models.InteractMessage;
import com.brarovia.love99.views.SwipeLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PersonalSmsActivity extends Activity {
    /**
     * Replaced on each reFreshView, and the delete handler uses whichever instance is current.
     */
    private InteractDao interactDao;
    /**
     * Shared with the adapter, and it must be assigned before the adapter is created.
     */
    private List<InteractMessage> list;
    private PersonalSmsAdapter adapter;
    private ListView listView;
    private RelativeLayout rl_no_sms;
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalsms);
        ButterKnife.bind(this);
        rl_no_sms = (RelativeLayout) findViewById(R.id.rl_no_sms);
        // Runs after setContentView because it looks up the title views in this layout.
        initTitle();
        listView = (ListView) findViewById(R.id.personal_sms_listview);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A finger-driven scroll closes every open row, so recycled rows do not scroll by
                // while still swiped open.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    adapter.closeAll();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Must come after listView and rl_no_sms are assigned, because reFreshView uses both.
        reFreshView();
        SharePrefUtils.setPersonalSmsNum(this, 0);
    }

    /**
     * Reloads the messages and switches between the empty view and the list. The first non-empty
     * load creates and attaches the adapter, and later loads only notify it. Because the adapter
     * reads the list field, it picks up the newly loaded list.
     */
    private void reFreshView() {
        interactDao = new InteractDao(this);
        list = interactDao.queryInteract();
        // With zero rows the placeholder is shown and the list view keeps whatever adapter it had,
        // or none.
        if (list.size() == 0) {
            rl_no_sms.setVisibility(View.VISIBLE); //无互动消息界面
        } else {
            rl_no_sms.setVisibility(View.GONE);
            if (adapter == null) {
                adapter = new PersonalSmsAdapter();
                listView.setAdapter(adapter);
            } else
                adapter.notifyDataSetChanged();
        }
    }

    private void initTitle() {
        // The left text acts as a back button that finishes this screen.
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
        titleView.setText(R.string.comment_and_response);
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * Backed by the outer list, and it also keeps track of which swipe rows are open.
     */
    class PersonalSmsAdapter extends BaseAdapter {
        /**
         * Rows whose opening has finished. onOpen adds them and onClose removes them.
         */
        private ArrayList<SwipeLayout> mOpenItems = new ArrayList<SwipeLayout>();

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the row position, not a message id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final InteractMessage message = list.get(position);
            ViewHolder holder;
            // A new row is inflated and its holder is stored in the tag, while a recycled row
            // reuses its holder. The row's root must be a SwipeLayout because it is cast to one
            // further down.
            if (null == convertView) {
                convertView = View.inflate(getApplicationContext(), R.layout.item_personal_sms, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else holder = (ViewHolder) convertView.getTag();
            // pushType is parsed as a number, so a value that is not numeric throws. 1 means a
            // comment and 2 means a reply. Any other value leaves tvName as it was, so a recycled
            // row keeps its earlier text.
            switch (Integer.valueOf(message.pushType)) {
                case 1:
                    holder.tvName.setText(message.sender + "评论了您：");
                    break;
                case 2:
                    holder.tvName.setText(message.sender + "回复了您：");
                    break;
            }
            // When message.time contains today's date in DATE_FORMAT_DATE form, only that part is
            // removed. A time made of today's date followed by a clock time therefore shows just
            // the remainder, including any separator.
            String currentTime = TimeUtils.getTime(System.currentTimeMillis(), TimeUtils.DATE_FORMAT_DATE);
            if (message.time.contains(currentTime)) {
                holder.time.setText(message.time.replace(currentTime, ""));
            } else {
                holder.time.setText(message.time);
            }
            holder.content.setText(message.content);
            // Listeners are set again on every bind so a recycled row acts on its current message.
            // This one opens the commented item by message.id.
            holder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PersonalSmsActivity.this, CommentDetailActivity.class);
                    intent.putExtra("id", message.id);
                    startActivity(intent);
                }
            });
            holder.tv_response.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //评论id和被评人id
                    responseDialog(message);
                }
            });
            holder.itemDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the row by pid from the database and by identity from the list, then
                    // rebinds; the last one gone shows the no-messages view.
                    interactDao.deleteInteract(message.pid);
                    list.remove(message);
                    notifyDataSetChanged();
                    if (list.isEmpty())
                        rl_no_sms.setVisibility(View.VISIBLE);
                }
            });

            // A new drag listener replaces the previous one each time the row is bound.
            SwipeLayout swipeLayout = (SwipeLayout) convertView;
            swipeLayout.setOnDragStateChangeListener(new SwipeLayout.OnDragStateChangeListener() {
                @Override
                public void onStartOpen(SwipeLayout layout) {
                    // Closing every open row before this one opens leaves at most one row open.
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
         * Each row is closed with true. Rows leave mOpenItems only through the onClose callback,
         * not here.
         */
        public void closeAll() {
            for (SwipeLayout layout : mOpenItems) {
                layout.close(true);
            }
        }
    }


    /**
     * The binder fills these fields from the row view. The class is static, so a holder keeps no
     * reference to the activity.
     */
    static class ViewHolder {
        @Bind(R.id.item_delete)
        ImageView itemDelete;
        @Bind(R.id.time)
        TextView time;
        @Bind(R.id.personal_sms_icon)
        ImageView personalSmsIcon;
        @Bind(R.id.interact_info)
        TextView interactInfo;
        @Bind(R.id.tv_name)
        TextView tvName;
        @Bind(R.id.content)
        TextView content;
        @Bind(R.id.tv_response)
        TextView tv_response;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * 回复评论 弹窗
     */
    private void responseDialog(final InteractMessage message) {
        // Builds the reply dialog from a custom layout and sends the trimmed reply through the
        // request queue.
        RelativeLayout view = (RelativeLayout) View.inflate(getApplicationContext(), R.layout.dialog_response_sms, null);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        final EditText editText = (EditText) view.findViewById(R.id.et_comment);
        Button btn_send = (Button) view.findViewById(R.id.btn_send);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        // Touches outside do not cancel it, so a stray tap does not throw away a half-typed reply.
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Clearing this flag after show lets the EditText in this custom content bring up the soft
        // keyboard.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Replaces the AlertDialog's own content with the inflated layout once the window exists.
        dialog.getWindow().setContentView(view);
        tv_name.setText("回复" + message.sender + "：");
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed first, so input made only of whitespace reaches the check as
                // an empty string.
                String reply = editText.getText().toString().trim();
                if (Helper.isEmpty(reply))
                    ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.cant_response_null));
                else {
                    FreshRequest request = new FreshRequest("square_comment_reply", new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            JSONObject data = response.optJSONObject("data");
                            // A data.word of "1" means the server flagged a sensitive word.
                            // Otherwise, result 100 means success; any other result shows the
                            // server's "info", and a network error says so.
                            if (data != null && data.optString("word").equals("1"))
                                ToastUtil.showToast(PersonalSmsActivity.this, getResources().getString(R.string.sensitive_word));
                            else if (response.optInt("result") == 100)
                                ToastUtil.showToast(getApplicationContext(), "回复成功");
                            else
                                ToastUtil.showToast(getApplicationContext(), response.optString("info"));
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Any Volley error shows the same "check network" message.
                            ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.check_net));
                        }
                    });
                    // reply_id is the message's pid, reply_uid is the sender, and square_id is the
                    // same id that opens the detail screen.
                    request.putParam("token", FreshApplication.getsInstance().getToken());
                    request.putParam("reply_id", message.pid);
                    request.putParam("reply_uid", message.senderid);
                    request.putParam("square_id", message.id);
                    request.putParam("comment", reply);
                    FreshApplication.getsInstance().getRequestQueue().add(request);
                    // The dialog closes as soon as the request is queued, and the outcome is shown
                    // only as a toast.
                    dialog.dismiss();
                }
            }
        });
    }

}
