/*
 * Loads one income record, chosen by the "id" extra of the starting intent, and fills the detail
 * views with its price, type, time and id once the request succeeds.
 */
package com.brarovia.love99.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brarovia.love99.FreshApplication;
import com.brarovia.love99.R;
import com.brarovia.love99.Utils.FreshRequest;
import com.brarovia.love99.models.IncomeDetailData;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class IncomeDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income_detail);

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
        titleView.setText(R.string.income_detail);
        titleView.setVisibility(View.VISIBLE);

        // The record id comes from the intent and is sent unchanged as the "id" parameter with the
        // user's token.
        String id = getIntent().getStringExtra("id");

        FreshRequest request = new FreshRequest("income_info", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Only a result of 100 fills the views; any other result, like a network error,
                // leaves the layout's default text without telling the user.
                if (response.optInt("result") == 100) {
                    // Type "0" shows amount and any other type shows reward (the income list shows
                    // reward only for type "1").
                    IncomeDetailData data =  new Gson().fromJson(response.optJSONObject("data").toString(), IncomeDetailData.class);
                    ((TextView)findViewById(R.id.price_tv)).setText("0".equals(data.money_type)?data.amount:data.reward);
                    ((TextView)findViewById(R.id.type_tv)).setText(data.type);
                    ((TextView)findViewById(R.id.time_tv)).setText(data.createdate);
                    ((TextView)findViewById(R.id.num_tv)).setText(data.id);
                }
            }
        }, new Response.ErrorListener() {
            // Errors are ignored, so the screen simply stays unfilled.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        request.putParam("token", FreshApplication.getsInstance().getToken());
        request.putParam("id", id);
        FreshApplication.getsInstance().getRequestQueue().add(request);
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
