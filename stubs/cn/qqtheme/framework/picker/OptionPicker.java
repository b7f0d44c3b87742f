// Stand-in for AndroidPicker's cn.qqtheme.framework.picker.OptionPicker: one wheel of options; 确定
// calls the listener with the chosen index and item.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public class OptionPicker extends WheelPicker {
	private final String[] items;
	private int selectedIndex;
	private OnOptionPickListener listener;
	private NumberPicker wheel;

	public OptionPicker(Activity activity, String[] items) {
		super(activity);
		this.items = items;
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	public void setOnOptionPickListener(OnOptionPickListener listener) {
		this.listener = listener;
	}

	@Override
	protected void makeWheels(LinearLayout layout) {
		wheel = addWheel(layout);
		setItems(wheel, items, selectedIndex);
	}

	@Override
	protected void onSubmit() {
		if (listener != null) {
			listener.onOptionPicked(wheel.getValue(), items[wheel.getValue()]);
		}
	}

	public interface OnOptionPickListener {
		void onOptionPicked(int index, String item);
	}
}
