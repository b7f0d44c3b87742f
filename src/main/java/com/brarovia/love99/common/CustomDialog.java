/*
 * Builds a title-less, two-button message dialog from the dialog_two_button layout. The Builder
 * stores the message and each button's text and listener. create() inflates the layout, hides the
 * title and wires both buttons. A click does not dismiss the dialog; the listener receives the
 * dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE and can dismiss it itself.
 */
package com.brarovia.love99.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.brarovia.love99.R;

/**
 * A message with two buttons, built by its Builder. Each button hands the dialog to its listener.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	/**
	 * Every setter returns the Builder, so calls can be chained. Nothing is built until create().
	 */
	public static class Builder {
		private Context context;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		/**
		 * Values are read when create() runs. Later setter calls do not change a dialog that was
		 * already built.
		 */
		public CustomDialog create() {
			CustomDialog dialog = new CustomDialog(context);
			// This must come before setContentView, because Android rejects feature requests once
			// content is set.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_two_button);
			dialog.findViewById(R.id.dialog_title).setVisibility(View.GONE);
			((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
			bind(dialog, R.id.dialog_positive, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			bind(dialog, R.id.dialog_negative, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		/**
		 * Shared wiring for both buttons. which tells the listener which button was pressed, just
		 * as a standard DialogInterface listener gets it.
		 */
		private void bind(final CustomDialog dialog, int id, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			Button button = (Button) dialog.findViewById(id);
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog passed here is the one built by create(), so the listener can
					// call dismiss() on it.
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
