/*
 * Shows a static explanation page for the richer ranking. The title comes from a string resource,
 * the left label finishes the screen, and Umeng session tracking is paired across onResume and
 * onPause.
 */
package com.brarovia.love99.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brarovia.love99.R;
import com.umeng.analytics.MobclickAgent;

public class RicherTopExplainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_richer_explain);
		initViews();
	}

	private void initViews() {
		TextView backTextView = (TextView) findViewById(R.id.tv_left);
		// The shared header layout hides the left label by default, so it is both labelled and
		// made visible here.
		backTextView.setText(R.string.back);
		backTextView.setVisibility(View.VISIBLE);
		backTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(R.string.richer_rank_explain);
		titleView.setVisibility(View.VISIBLE);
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
}
