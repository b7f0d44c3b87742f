/*
 * A compound title bar that inflates the top_bar layout into itself and offers setters for a
 * title, for left and right text and icons, and for their click listeners. Both constructors run
 * init, so every setter can rely on the child views being found. Each text or icon setter also
 * makes that view visible, so one call is enough to show a side, and nothing here hides it again.
 */
package com.brarovia.love99.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarovia.love99.R;

public class TitleBar extends RelativeLayout {
	
	private TextView tvLeft;
	private TextView tvRight;
	private ImageView ivLeftIcon;
	private ImageView ivRightIcon;
	private TextView tvTitle;
	
	public TitleBar(Context context) {
		super(context);
		init();
	}
	
	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		// With attachToRoot true the layout's children are added to this RelativeLayout and
		// inflate returns this view, so each lookup below searches this bar's own subtree.
		View v = LayoutInflater.from(getContext()).inflate(R.layout.top_bar, this, true);
		tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvLeft = (TextView) v.findViewById(R.id.tv_left);
		tvRight = (TextView) v.findViewById(R.id.tv_right);
		ivLeftIcon = (ImageView) v.findViewById(R.id.iv_left_icon);
		ivRightIcon = (ImageView) v.findViewById(R.id.iv_right_icon);
	}
	
	/**
	 * Unlike the side setters, this changes only the text, not visibility.
	 */
	public void setTitle(String title) {
		tvTitle.setText(title);
	}
	
	public void setLeftText(String text) {
		tvLeft.setVisibility(View.VISIBLE);
		tvLeft.setText(text);
	}
	
	public void setRightText(String text) {
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setText(text);
	}
	
	public void setLeftIcon(int resId) {
		ivLeftIcon.setVisibility(View.VISIBLE);
		ivLeftIcon.setImageResource(resId);
	}
	
	public void setRightIcon(int resId) {
		ivRightIcon.setVisibility(View.VISIBLE);
		ivRightIcon.setImageResource(resId);
	}
	
	public void setLeftTextListener(OnClickListener l) {
		tvLeft.setOnClickListener(l);
	}
	
	public void setRightTextListener(OnClickListener l) {
		tvRight.setOnClickListener(l);
	}
	
	public void setLeftIconListener(OnClickListener l) {
		ivLeftIcon.setOnClickListener(l);
	}
	
	public void setRightIconListener(OnClickListener l) {
		ivRightIcon.setOnClickListener(l);
	}
	

}
