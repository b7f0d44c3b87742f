// Stand-in for AndroidPicker's cn.qqtheme.framework.picker.WheelPicker: the base of the pickers. show()
// opens a dialog holding the picker's wheels (plain NumberPickers) with 取消 / 确定; 确定 calls onSubmit().
// The styling setters are accepted and ignored.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Arrays;

public abstract class WheelPicker {
	protected final Activity activity;
	private boolean canceledOnTouchOutside = true;
	private boolean cycleDisable;
	private int topPadding;

	public WheelPicker(Activity activity) {
		this.activity = activity;
	}

	public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
		this.canceledOnTouchOutside = canceledOnTouchOutside;
	}

	/** True stops the wheels from wrapping around. */
	public void setCycleDisable(boolean cycleDisable) {
		this.cycleDisable = cycleDisable;
	}

	public void setTopPadding(int topPadding) {
		this.topPadding = topPadding;
	}

	public void setTextSize(int textSize) {
	}

	public void setDividerRatio(float ratio) {
	}

	public void setShadowColor(int color, int alpha) {
	}

	public void setUseWeight(boolean useWeight) {
	}

	/** Adds the wheels to the given horizontal layout. */
	protected abstract void makeWheels(LinearLayout layout);

	protected abstract void onSubmit();

	public void show() {
		LinearLayout layout = new LinearLayout(activity);
		layout.setPadding(0, topPadding, 0, 0);
		makeWheels(layout);
		AlertDialog dialog = new AlertDialog.Builder(activity).setView(layout)
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onSubmit();
					}
				}).create();
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		dialog.show();
	}

	/** Adds an equally wide wheel to the layout. */
	protected NumberPicker addWheel(LinearLayout layout) {
		NumberPicker wheel = new NumberPicker(activity);
		wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		wheel.setWrapSelectorWheel(!cycleDisable);
		layout.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return wheel;
	}

	/** Shows the items on the wheel (one empty item when there are none) and selects the index. */
	protected static void setItems(NumberPicker wheel, String[] items, int index) {
		if (items.length == 0) {
			items = new String[] {""};
		}
		if (!Arrays.equals(wheel.getDisplayedValues(), items)) {
			wheel.setDisplayedValues(null);
			wheel.setMinValue(0);
			wheel.setMaxValue(items.length - 1);
			wheel.setDisplayedValues(items);
		}
		wheel.setValue(index);
	}

	/** The item the wheel shows now. */
	protected static String current(NumberPicker wheel) {
		return wheel.getDisplayedValues()[wheel.getValue()];
	}
}
