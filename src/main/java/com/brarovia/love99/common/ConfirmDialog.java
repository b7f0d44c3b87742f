/*
 * A two-button dialog built from the dialog_two_button layout. The confirm button runs the
 * callback, and the cancel button only dismisses. When isForce is true, cancel is hidden and
 * confirming leaves the dialog open, so the callback decides what happens next.
 */
package com.brarovia.love99.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.brarovia.love99.R;

/**
 * Title, content and a confirm button that runs the callback. Unless forced, a cancel button
 * closes it; a forced dialog stays up after confirming.
 */
public class ConfirmDialog extends Dialog {
	private TextView mTitle;
	private TextView mContent;

	public ConfirmDialog(Context context, final boolean isForce, final Callback callback) {
		super(context);
		// The feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_two_button);
		mTitle = (TextView) findViewById(R.id.dialog_title);
		mContent = (TextView) findViewById(R.id.dialog_message);
		findViewById(R.id.dialog_positive).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A non-forced dialog is dismissed before the callback runs, so the callback may
				// show a new dialog.
				if (!isForce)
					dismiss();
				callback.callback();
			}
		});
		View cancel = findViewById(R.id.dialog_negative);
		// The hidden cancel button still has its listener, but it cannot be tapped while GONE.
		if (isForce)
			cancel.setVisibility(View.GONE);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitle.setText(title);
	}

	public void setContent(String content) {
		mContent.setText(content);
	}
}
