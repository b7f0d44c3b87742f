/*
 * Lets the user pick a zodiac sign from a list and saves the choice as a date. mData holds the
 * twelve sign names in order from Aries, mDate holds one date for each sign in the same order, and
 * the list displays mData. A tap sends no sign name: it takes the date at the tapped position,
 * builds a "user_edit" FreshRequest, and gives the date, the request and the ProfileData decoded
 * from the "content" extra to ProfileIndex. A valid reply ends the activity with RESULT_OK and the
 * date in the "content" extra, while an invalid one shows the server's info text.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brarovia.love99.R;
import com.brarovia.love99.Utils.FreshRequest;
import com.brarovia.love99.common.ProfileIndex;
import com.brarovia.love99.models.BaseModel;
import com.brarovia.love99.models.ProfileData;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ConstellationActivity extends Activity {

    private ListView mListView;
    /**
     * Sign names shown by the adapter. A row's position here is the same position read from mDate.
     */
    private List<String> mData;
    /**
     * Must hold as many entries as mData. getCount returns mData.size(), so a shorter list would
     * make mDate.get throw for the last rows.
     */
    private List<String> mDate;
    private ConstellationAdapter mAdapter;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_constellation);
        mData = new ArrayList<String>();
        mData.add("白羊座");
        mData.add("金牛座");
        mData.add("双子座");
        mData.add("巨蟹座");
        mData.add("狮子座");
        mData.add("处女座");
        mData.add("天秤座");
        mData.add("天蝎座");
        mData.add("射手座");
        mData.add("摩羯座");
        mData.add("水瓶座");
        mData.add("双鱼座");

        // a date falling within each sign, in the same order as mData
        mDate = new ArrayList<String>();
        // Position 0 (Aries) gives "1990-3-22" and position 10 (Aquarius) gives "1990-1-22". The
        // year is fixed at 1990 and months and days have no zero padding.
        mDate.add("1990-3-22");
        mDate.add("1990-4-22");
        mDate.add("1990-5-23");
        mDate.add("1990-6-24");
        mDate.add("1990-7-25");
        mDate.add("1990-8-25");
        mDate.add("1990-9-25");
        mDate.add("1990-10-26");
        mDate.add("1990-11-25");
        mDate.add("1990-12-22");
        mDate.add("1990-1-22");
        mDate.add("1990-2-21");
        initViews();
    }

    private void initViews() {
        Gson gson = new Gson();
        final ProfileData profileData = gson.fromJson(getIntent().getStringExtra("content"), ProfileData.class);
        // As in the content extra, "index" must arrive as a numeric string. It names the profile
        // field this date is written to.
        final int index = Integer.parseInt(getIntent().getStringExtra("index"));

        mListView = (ListView)findViewById(R.id.constellation_list);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.loading));
        TextView backTextView = (TextView)findViewById(R.id.tv_left);
        backTextView.setText(R.string.back);
        backTextView.setVisibility(View.VISIBLE);
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = (TextView)findViewById(R.id.tv_title);
        title.setText(R.string.constellation);
        title.setVisibility(View.VISIBLE);
        mListView.setAdapter(new ConstellationAdapter(this));

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Final so the response callback can return the same date that was sent.
                final String date = mDate.get(position);
                mProgressDialog.show();

                FreshRequest request = new FreshRequest("user_edit", new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        mProgressDialog.hide();
                        BaseModel baseModel = new Gson().fromJson(jsonObject.toString(), BaseModel.class);
                        if (baseModel.isValid()) {
                            Intent intent = new Intent();
                            intent.putExtra("content", date);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {
                            Toast.makeText(ConstellationActivity.this, baseModel.info, Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Network failures only hide the dialog, leaving the list open for another
                        // tap.
                        mProgressDialog.hide();
                    }
                });

                // ProfileIndex receives the date string, not the sign name, for this profile
                // field.
                ProfileIndex.SetProfileData(index, date, profileData);
                ProfileIndex.SetRequstParam(index, request, profileData);
            }
        });
    }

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

    /**
     * Reads the activity's mData directly. getItem and getItemId return placeholders because the
     * click listener works from the position alone.
     */
    class ConstellationAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        class ViewHolder {
            public TextView titleTv;
        }

        public ConstellationAdapter(Context context){
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflated with a null parent, so the list applies its own default layout params
                // to the row.
                convertView = mInflater.inflate(R.layout.constellation_item, null);
                holder = new ViewHolder();
                holder.titleTv = (TextView)convertView.findViewById(R.id.title_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.titleTv.setText(mData.get(position));
            return convertView;
        }
    }
}
