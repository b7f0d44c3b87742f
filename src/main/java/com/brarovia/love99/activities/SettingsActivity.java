/*
 * Shows a settings list built from six string resources and acts on taps by row position: it
 * clears the image cache, opens the feedback, privacy or about screen, or logs out. The adapter
 * reads the same label list as the click listener, so row order and the positions checked in both
 * must stay in step. Row 0 carries a switch that mirrors the push service state. Toggling it
 * changes both push and chat background notifications, then reports the new value to the server.
 * The logout and notify requests use the stored token, go onto the application's shared request
 * queue, and share one progress dialog.
 */
package com.brarovia.love99.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.brarovia.love99.FreshApplication;
import com.brarovia.love99.R;
import com.brarovia.love99.Utils.FreshRequest;
import com.brarovia.love99.Utils.LogUtils;
import com.brarovia.love99.Utils.SharePrefUtils;
import com.brarovia.love99.models.BaseModel;
import com.brarovia.love99.views.SwitchButton;
import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

public class SettingsActivity extends Activity {

    private ListView mListView;
    /**
     * Row labels in display order; the adapter's count and row texts and the click listener's
     * positions 1 to 5 all index into this list.
     */
    private ArrayList<String> mListArray;
    /**
     * One loading dialog shared by the logout request and the notification switch request; it is
     * created in initViews, so it exists before any row can be tapped.
     */
    private ProgressDialog mProgressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Filled before initViews because the adapter created there reads this list for its row
        // count.
        mListArray = new ArrayList<>();

        // Index 0 is the row whose switch the adapter shows; adding or reordering entries here
        // shifts every position tested in onItemClick and getView.
        mListArray.add(getResources().getString(R.string.accept_notification));
        mListArray.add(getResources().getString(R.string.clean_cache));
        mListArray.add(getResources().getString(R.string.user_feedback));
        mListArray.add(getResources().getString(R.string.privacy_statement));
        mListArray.add(getResources().getString(R.string.about_us));
        mListArray.add(getResources().getString(R.string.exit));

        initViews();
    }

    /**
     * Wires the header bar, with tv_left as a back button and tv_title as the screen title, then
     * attaches the adapter and the position-based click handling to the list.
     */
    public void initViews(){
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.loading));

        // The same TextView variable is reused for the title view below, so the back listener must
        // be set before it is reassigned.
        TextView textView = (TextView)findViewById(R.id.tv_left);
        textView.setText(R.string.back);
        textView.setVisibility(View.VISIBLE);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsActivity.this.finish();
            }
        });
        textView =(TextView)findViewById(R.id.tv_title);
        textView.setText(R.string.setting);
        textView.setVisibility(View.VISIBLE);

        mListView = (ListView)findViewById(R.id.settings_list);
        mListView.setAdapter(new SettingsAdapter(this));

        // Positions follow the order of mListArray; position 0 is handled by its switch
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 1) {
                    clearCache();
                } else if (i == 2) {
                    Intent feedbackIntent = new Intent(SettingsActivity.this, FeedbackActivity.class);
                    startActivity(feedbackIntent);
                } else if (i == 3) {
                    Intent privacyIntent = new Intent(SettingsActivity.this, PrivacyActivity.class);
                    startActivity(privacyIntent);
                } else if (i == 4) {
                    Intent aboutIntent = new Intent(SettingsActivity.this, AboutActivity.class);
                    startActivity(aboutIntent);
                } else if (i == 5) {
                    // Logout shows the dialog and closes this screen before sending "logout"; the
                    // callbacks below still use this activity as the context for the toast and the
                    // MainActivity intent.
                    mProgressDialog.show();
                    SettingsActivity.this.finish();
                    FreshRequest request = new FreshRequest("logout", new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            mProgressDialog.hide();
                            BaseModel baseModel = new Gson().fromJson(jsonObject.toString(), BaseModel.class);

                            // A valid reply clears the profile-complete flag, runs the
                            // application's logout and opens MainActivity with the "logout" extra
                            // set to true; any other reply shows the server's info text.
                            if (baseModel.isValid()) {
                                SharePrefUtils.setIsDataComplete(SettingsActivity.this, false);
                                FreshApplication.getsInstance().logout();
                                Intent mainIntent = new Intent(SettingsActivity.this, MainActivity.class);
                                mainIntent.putExtra("logout", true);
                                startActivity(mainIntent);
                            } else {
                                Toast.makeText(SettingsActivity.this, baseModel.info, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            mProgressDialog.hide();
                        }
                    });
                    // The token is read when the tap happens, so the request carries whatever
                    // token the application holds at that moment.
                    request.putParam("token", FreshApplication.getsInstance().getToken());
                    FreshApplication.getsInstance().getRequestQueue().add(request);
                }
            }
        });
    }

    /**
     * Glide's disk cache clear must run off the main thread, so it runs on a new thread; the
     * success toast is shown as soon as that thread starts, without waiting for it to finish.
     */
    private void clearCache(){
        Thread clearCacheThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(getApplicationContext()).clearDiskCache();
            }
        });
        clearCacheThread.start();
        Toast.makeText(this, R.string.clean_success, Toast.LENGTH_SHORT).show();
    }

    /**
     * Binds each label from mListArray to a settings_item row, reusing recycled views through a
     * ViewHolder kept in the view's tag.
     */
    class SettingsAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public SettingsAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }


        @Override
        public int getCount() {
            return mListArray.size();
        }

        @Override
        public Object getItem(int i) {
            // The click listener works only from positions, so this adapter returns no item
            // objects and gives every row id 0.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                view = mInflater.inflate(R.layout.settings_item, null);
                viewHolder = new ViewHolder();
                viewHolder.titleTv = (TextView)view.findViewById(R.id.title_tv);
                viewHolder.arrowIv = (ImageView)view.findViewById(R.id.arrow_iv);
                viewHolder.switchButton = (SwitchButton)view.findViewById(R.id.switch_button);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)view.getTag();
            }
            viewHolder.titleTv.setText(mListArray.get(i));
            // Both visibilities are set on every bind because a recycled view may still hold the
            // previous row's switch or arrow state.
            if (i == 0) {
                viewHolder.switchButton.setVisibility(View.VISIBLE);
                viewHolder.arrowIv.setVisibility(View.GONE);
            } else {
                viewHolder.switchButton.setVisibility(View.GONE);
                viewHolder.arrowIv.setVisibility(View.VISIBLE);
            }

            // Every bind shows the push state, with no listener attached while it is set, and then
            // attaches a new listener for this row.
            viewHolder.switchButton.setOnCheckedChangeListener(null);
            // The shown state is read from the push service each time, so the switch reflects the
            // service rather than any value stored in the adapter.
            viewHolder.switchButton.setChecked(PushManager.getInstance().isPushTurnedOn(SettingsActivity.this));
            viewHolder.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    LogUtils.d("devuser", isChecked + "");
                    // One toggle drives two systems: the chat SDK's background notification option
                    // and the push service on or off state.
                    EMChatManager.getInstance().getChatOptions().setShowNotificationInBackgroud(isChecked);
                    if (isChecked) {
                        PushManager.getInstance().turnOnPush(SettingsActivity.this);
                    } else {
                        PushManager.getInstance().turnOffPush(SettingsActivity.this);
                    }
                    // The dialog covers the "notify" request, which reports the new state with the
                    // token.
                    mProgressDialog.show();
                    FreshRequest freshRequest = new FreshRequest("notify", new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            mProgressDialog.hide();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            mProgressDialog.hide();
                        }
                    });

                    freshRequest.putParam("token", FreshApplication.getsInstance().getToken());
                    // Turning the switch on sends switch=1 and turning it off sends switch=0;
                    // either reply, or an error, hides the dialog.
                    freshRequest.putParam("switch", isChecked ? "1":"0");
                    FreshApplication.getsInstance().getRequestQueue().add(freshRequest);
                }
            });
            return view;
        }

        /**
         * Caches the three child views of one row so getView avoids repeating findViewById on
         * recycled views.
         */
        class ViewHolder{
            public TextView titleTv;
            public ImageView arrowIv;
            public SwitchButton switchButton;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The analytics session is paired: onResume here and onPause below must both be called for
        // the page time to be recorded.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
