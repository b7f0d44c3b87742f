/*
 * Static helpers: a plain date formatter and three dialogs that tell a regular member about a
 * usage limit and offer the member payment popup. Each dialog reads the logged-in user's gender
 * from the application singleton to choose its wording and puts limit_num into the text. Each then
 * wires two buttons: one only dismisses, the other builds a MemberPayPopupWindow at the bottom
 * centre of the given view and then dismisses. The three dialog methods differ only in message
 * text, and all of them write the popup into one shared static field.
 */
package com.brarovia.love99.common;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.brarovia.love99.FreshApplication;
import com.brarovia.love99.views.MemberPayPopupWindow;

public class CommonFun extends View {
	public CommonFun(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommonFun(Context context) {
		super(context);
	}

	/**
	 * Shared by all three dialogs; each press of the pay button replaces it with a new instance,
	 * so only the last popup is held here.
	 */
	private static MemberPayPopupWindow mPopupWindow;

	/**
	 * Joins the parts with hyphens and no zero padding, so (5, 3, 7) gives "5-3-7"; the month is
	 * written exactly as passed, with no offset added.
	 */
	public static String DateToString(int year, int month, int day) {
		String result = Integer.toString(year) + "-" + Integer.toString(month)
				+ "-" + Integer.toString(day);
		return result;
	}
	
	public static void ShowUpgradeMemberDialog(final Context context,
			final View view, int limit_num) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		// Needs a loaded login model with a non-null gender; any value other than "F", including
		// lower case, takes the else branch.
		if (FreshApplication.getsInstance().getLoginModel().data.user.gender.equals("F")) {			
			builder.setMessage("普通会员每天只能私聊" + limit_num + "位帅哥哦");
		} else {			
			builder.setMessage("普通会员每天只能私聊" + limit_num + "位美女哦");
		}		
		builder.setPositiveButton("继续单身",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("我要无限约会",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The context and view are captured as finals, so the popup is built only
						// when the button is pressed and is anchored to the caller's view.
						mPopupWindow = new MemberPayPopupWindow(context);
						mPopupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Same structure and buttons as ShowUpgradeMemberDialog; only the message text differs.
	 */
	public static void ChatShowUpgradeMemberDialog(final Context context,
			final View view, int limit_num) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		if (FreshApplication.getsInstance().getLoginModel().data.user.gender.equals("F")) {			
			builder.setMessage("普通会员对同一个帅哥只能发" + limit_num + "条消息哦");
		} else {			
			builder.setMessage("普通会员对同一个美女只能发" + limit_num + "条消息哦");
		}		
		builder.setPositiveButton("继续单身",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("我要无限约会",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mPopupWindow = new MemberPayPopupWindow(context);
						mPopupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	/**
	 * Same structure and buttons as the two dialogs above; only the message text differs.
	 */
	public static void GreetShowUpgradeMemberDialog(final Context context,
			final View view, int limit_num) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		if (FreshApplication.getsInstance().getLoginModel().data.user.gender.equals("F")) {			
			builder.setMessage("普通会员每天只能向" + limit_num + "位帅哥打招呼哦");
		} else {			
			builder.setMessage("普通会员每天只能向" + limit_num + "位美女打招呼哦");
		}
		builder.setPositiveButton("继续单身",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("我要无限约会",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mPopupWindow = new MemberPayPopupWindow(context);
						mPopupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
}
