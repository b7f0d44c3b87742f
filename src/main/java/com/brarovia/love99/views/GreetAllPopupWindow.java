/*
 * Shows a popup grid of recommended users fetched from the server, lets the user tick some of
 * them, and sends each ticked user a greeting. The constructor builds the views, then starts the
 * first fetch; the change button refetches into the same list, and every fetch or tick rewrites
 * the count label from the adapter's checked items. The greet button sends one greet request per
 * checked user and, for each accepted one, a chat text message through EMChatManager carrying both
 * sides' names and avatars. While the popup is open the screen is dimmed, and dismissing restores
 * it.
 */
package com.brarovia.love99.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brarovia.love99.FreshApplication;
import com.brarovia.love99.R;
import com.brarovia.love99.Utils.FreshRequest;
import com.brarovia.love99.Utils.Helper;
import com.brarovia.love99.Utils.MFGT;
import com.brarovia.love99.Utils.SharePrefUtils;
import com.brarovia.love99.Utils.TimeUtils;
import com.brarovia.love99.adapters.PopGreAdapter;
import com.brarovia.love99.models.FreshRecommandUser;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GreetAllPopupWindow extends PopupWindow implements View.OnClickListener {
    private GridView greet_pull_grid;
    private View mContentView;
    private Context mContext;
    private CheckBox cb_help_greet;
    private Button btn_all_greet, btn_close;
    private TextView btn_change;
    /**
     * Holds the fetched users; it is the list handed to the adapter, and each fetch clears and
     * refills this same object.
     */
    private List<FreshRecommandUser> mList;
    /**
     * Null until the first successful fetch creates it; later fetches only notify it.
     */
    private PopGreAdapter mAdapter;
    private TextView tv_greet_number;
    private ProgressDialog mProgressDialog;


    /**
     * context must be an Activity: initView casts it to read the display width, and allGreet casts
     * it to open login.
     */
    public GreetAllPopupWindow(Context context) {
        mContext = context;
        // initView must run first, because getData uses the progress dialog, list, grid and label
        // it creates.
        initView(context);
        getData();
    }

    private void getData() {
        FreshRequest request = new FreshRequest("rand_greet_user", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The list is cleared on every response, including one whose result is not 100.
                mList.clear();
                // Only a result of 100 fills the list, and entries whose id is "0" are dropped.
                if (response.optInt("result") == 100) {
                    JSONArray array = response.optJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jo = array.optJSONObject(i);
                        Gson gson = new Gson();
                        FreshRecommandUser user = gson.fromJson(jo.toString(), FreshRecommandUser.class);
                        if (!user.id.equals("0")) {
                            mList.add(user);
                        }
                    }
                    if (mAdapter == null) {
                        mAdapter = new PopGreAdapter(mContext, mList);
                        greet_pull_grid.setAdapter(mAdapter);
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                    // The count comes from the adapter's checked items, not from the list size.
                    tv_greet_number.setText(String.format("向%s位新人打招呼", mAdapter.getCheckItem().size()));
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(tv_greet_number.getText());
                    ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
                    // The span covers index 1 only, the first digit after the one-character
                    // prefix: for 12 checked users only the 1 turns red.
                    spannableStringBuilder.setSpan(redSpan, 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_greet_number.setText(spannableStringBuilder);
                }
                // The dialog shown before the request is dismissed on success and on error alike.
                mProgressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", "" + error);
                mProgressDialog.dismiss();
            }
        });
        request.putParam("token", FreshApplication.getsInstance().getToken());
        mProgressDialog.show();
        FreshApplication.getsInstance().getRequestQueue().add(request);
    }

    private void initView(Context context) {
        mContentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dalog_greet,
                null);
        mProgressDialog = new ProgressDialog(mContext);
        // Opening the popup records today's date through setGreetAll, formatted with
        // DATE_FORMAT_DATE.
        String today = TimeUtils.getTime(System.currentTimeMillis(),TimeUtils.DATE_FORMAT_DATE);
        SharePrefUtils.setGreetAll(mContext, today);
        mProgressDialog.setMessage("加载中...");
        tv_greet_number = (TextView) mContentView.findViewById(R.id.tv_greet_number);
        cb_help_greet = (CheckBox) mContentView.findViewById(R.id.cb_help_greet);
        btn_all_greet = (Button) mContentView.findViewById(R.id.btn_all_greet);
        btn_close = (Button) mContentView.findViewById(R.id.btn_close);
        btn_change = (TextView) mContentView.findViewById(R.id.btn_change);
        greet_pull_grid = (GridView) mContentView.findViewById(R.id.greet_pull_grid);
        mList = new ArrayList<FreshRecommandUser>();
        // Every change of the checkbox is written to preferences; nothing in this class reads it
        // back.
        cb_help_greet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    SharePrefUtils.setUserSetGreetAll(mContext, true);
                } else {
                    SharePrefUtils.setUserSetGreetAll(mContext, false);
                }
            }
        });
        greet_pull_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter toggles its own checked state for the tapped position; the label is
                // then rebuilt with the same red-digit span as after a fetch, and the grid
                // redrawn.
                mAdapter.onItemClick(position);
                tv_greet_number.setText(String.format("向%s位新人打招呼", mAdapter.getCheckItem().size()));
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(tv_greet_number.getText());
                ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
                spannableStringBuilder.setSpan(redSpan, 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_greet_number.setText(spannableStringBuilder);
                mAdapter.notifyDataSetChanged();
            }
        });
        btn_change.setOnClickListener(this);
        btn_close.setOnClickListener(this);
        btn_all_greet.setOnClickListener(this);
        // Dims the window with 0.5 while the popup is shown; the dismiss listener passes 1 to
        // restore it.
        Helper.lightOff(0.5f, mContext);
        setContentView(mContentView);
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Helper.lightOff(1f, mContext);
            }
        });
        // Width is five sixths of the display width, multiplied before dividing: 1080 pixels gives
        // 900.
        setWidth((((Activity) context).getWindowManager().getDefaultDisplay().getWidth() * 5) / 6);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup takes input, such as the back key, while it is open.
        setFocusable(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                dismiss();
                break;
            case R.id.btn_change:
                getData();
                break;
            case R.id.btn_all_greet:
                allGreet();
                break;
        }
    }

    private void allGreet() {
        // Without a token the user is sent to login and nothing is sent.
        if (TextUtils.isEmpty(FreshApplication.getsInstance().getToken())){
            MFGT.gotoLoginActivity((Activity)mContext);
        }else {
            // Before a fetch has filled the grid there is no adapter, so nobody is chosen.
            final List<FreshRecommandUser> checkedUsers = mAdapter == null ? new ArrayList<FreshRecommandUser>() : mAdapter.getCheckItem();
            if (checkedUsers.size() == 0) {
                Toast.makeText(mContext, "请选择打招呼的人", Toast.LENGTH_SHORT).show();
            } else {
                for (int i = 0; i < checkedUsers.size(); i++) {
                    // The greeting text is fetched once per user, and the same string goes to both
                    // the server request and the chat message.
                    final String greet_Str = Helper.getGreetText(mContext);
                    if (checkedUsers.get(i).nickname == null) {
                        return;
                    }
                    // finalI copies the loop index so the anonymous listener can read it.
                    final int finalI = i;
                    FreshRequest request = new FreshRequest("greet", new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The chat message is sent only after the server answers the greet
                            // with result 100; it is addressed to the user's id and carries the
                            // receiver's nickname and avatar plus the sender's, the sender avatar
                            // being a path appended to a fixed host prefix.
                            if (response.optInt("result") == 100) {
                                EMMessage message = EMMessage.createTxtSendMessage(greet_Str,
                                        checkedUsers.get(finalI).id);
                                message.setAttribute("nickname", checkedUsers.get(finalI).nickname);
                                message.setAttribute("avatar", checkedUsers.get(finalI).avatar);
                                message.setAttribute("host_avatar", "http://cdn.chatapp.example"+FreshApplication.getsInstance().getLoginModel().data.user.avatar);
                                message.setAttribute("host_nickname", FreshApplication.getsInstance().getLoginModel().data.user.nickname);
                                EMChatManager.getInstance().sendMessage(message, null);
                                // Only the response for the last checked index shows the success
                                // toast and closes the popup; earlier responses just send their
                                // messages.
                                if (finalI == checkedUsers.size() - 1) {
                                    Toast toast = Toast.makeText(mContext, "打招呼成功", Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    dismiss();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });

                    // Each request carries the token, the sender's id, the receiver's id and the
                    // greeting text.
                    request.putParam("token", FreshApplication.getsInstance().getToken());
                    request.putParam("from", FreshApplication.getsInstance().getId());
                    request.putParam("to", checkedUsers.get(i).id);
                    request.putParam("content", greet_Str);
                    FreshApplication.getsInstance().getRequestQueue().add(request);
                }
            }
        }
    }
}
