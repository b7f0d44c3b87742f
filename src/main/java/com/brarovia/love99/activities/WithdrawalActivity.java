/*
 * Shows the withdrawal screen for an income amount passed as a string in the "income" extra, and
 * submits a "withdrawal_submit" request for that whole amount. Amounts under 100 leave the button
 * disabled and grey with no click handler. Otherwise the button is red, and a tap reads the name
 * and account fields and posts them with the session token through the application's shared Volley
 * queue. Each reply's info text appears as a toast, and a result of 100 closes the screen.
 */
package com.brarovia.love99.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brarovia.love99.FreshApplication;
import com.brarovia.love99.R;
import com.brarovia.love99.Utils.FreshRequest;
import com.brarovia.love99.Utils.Helper;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class WithdrawalActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal);
        initViews();
    }

    private void initViews() {
        //init navigation bar
        TextView tvLeft = (TextView) findViewById(R.id.tv_left);
        tvLeft.setText(R.string.back);
        tvLeft.setVisibility(View.VISIBLE);
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WithdrawalActivity.this.finish();
            }
        });
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);

        tvTitle.setText(R.string.withdrawal);
        tvTitle.setVisibility(View.VISIBLE);

        TextView tvRight = (TextView) findViewById(R.id.tv_right);
        tvRight.setVisibility(View.VISIBLE);
        // The right-hand navigation item opens the income list; it does not submit anything.
        tvRight.setText(R.string.income_detail);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WithdrawalActivity.this,IncomeListActivity.class));
            }
        });
        //withDrawal button
        Button btWithDrawal = (Button) findViewById(R.id.withdrawal_btn);
        // get from intent
        final int money = Integer.valueOf(getIntent().getStringExtra("income"));
        // The cut-off includes 100: an income of "99" gives a disabled button, while "100" or
        // "150" gives an enabled one.
        if (money < 100){
            btWithDrawal.setEnabled(false);
            btWithDrawal.setText(R.string.withdrawal_disable);
            // This branch attaches no click listener, so the grey button never starts a request.
            btWithDrawal.setBackgroundColor(ContextCompat.getColor(WithdrawalActivity.this, R.color.hintColor));
        }else {
            btWithDrawal.setEnabled(true);
            btWithDrawal.setBackgroundColor(ContextCompat.getColor(WithdrawalActivity.this, R.color.generalRed));
            btWithDrawal.setText(R.string.withdrawal);
            final EditText etName = (EditText) findViewById(R.id.name_et);
            final EditText etAccount = (EditText) findViewById(R.id.account_et);

            //请求提交
            btWithDrawal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // read the fields when the button is tapped, not when the screen is built
                    final String name = etName.getText().toString();
                    final String account = etAccount.getText().toString();
                    // If either field is empty the tap ends silently, with no request and no
                    // message.
                    if (Helper.isEmpty(name) || Helper.isEmpty(account)){
                        return;
                    }
                    FreshRequest request = new FreshRequest("withdrawal_submit", new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The server's info text is shown for every reply, success or not,
                            // before the result code is checked.
                            Toast.makeText(WithdrawalActivity.this, response.optString("info"), Toast.LENGTH_SHORT).show();
                            // Only result 100 counts as success; any other code leaves the screen
                            // open so the user can correct the fields.
                            if (response.optInt("result") == 100) {
                                finish();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Volley errors, such as no connection or a failed HTTP status, show
                            // the generic check-network message.
                            Toast.makeText(WithdrawalActivity.this, R.string.check_net, Toast.LENGTH_SHORT).show();
                        }
                    });
                    request.putParam("token", FreshApplication.getsInstance().getToken());
                    request.putParam("name",name);
                    request.putParam("pay_number",account);
                    // pay_money is the whole income from the intent, so an income of 150 sends
                    // "150"; the screen has no field for a partial amount.
                    request.putParam("pay_money",String.valueOf(money));
                    // Adding the request to the application's shared queue sends it; Volley runs
                    // the listeners above on the main thread when it completes.
                    FreshApplication.getsInstance().getRequestQueue().add(request);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the onResume report above so the analytics agent can close the screen's
        // session.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
