/*
 * Shows a titled screen with a back button, an avatar taken from the stored login model, and a
 * button that opens ApplyFreshDetailActivity for a result. When that detail screen returns
 * RESULT_OK, this activity passes RESULT_OK on to its own caller and closes, so a finished
 * application closes both screens. Each resume and pause is reported to the analytics agent.
 */
package com.brarovia.love99.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brarovia.love99.FreshApplication;
import com.brarovia.love99.R;
import com.brarovia.love99.Utils.Helper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

public class ApplyFreshActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_fresh);
        // Views must be wired after setContentView, because findViewById only searches the layout
        // that call inflated.
        initViews();

    }

    private void initViews() {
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
        titleView.setText(R.string.apply_fresh);
        titleView.setVisibility(View.VISIBLE);

        findViewById(R.id.apply_fresh_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0 is the value that onActivityResult checks for.
                startActivityForResult(new Intent(ApplyFreshActivity.this, ApplyFreshDetailActivity.class), 0);
            }
        });

        SimpleDraweeView imageView = (SimpleDraweeView) findViewById(R.id.avatar_iv);
        // The avatar path from the current user is appended to a fixed host; with no path set,
        // nothing is loaded.
        String avatar = FreshApplication.getsInstance().getLoginModel().data.user.avatar;
        String url = "http://d.datingapp.example" + avatar;
        if (!Helper.isEmpty(avatar))
            imageView.setImageURI(Uri.parse(url));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other outcome, such as backing out of the detail screen, leaves this screen open.
        if (resultCode == RESULT_OK && requestCode == 0) {
            setResult(RESULT_OK);
            finish();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPause so the analytics agent can track the time spent on this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
