// Stand-in for AndroidPicker's cn.qqtheme.framework.picker.DatePicker: year, month and day wheels kept
// inside the range; 确定 calls the listener with "yyyy", "MM", "dd".
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DatePicker extends WheelPicker {
	private int[] start = {1900, 1, 1};
	private int[] end = {2100, 12, 31};
	private int[] selected;
	private boolean resetWhileWheel = true;
	private OnYearMonthDayPickListener pickListener;
	private OnWheelListener wheelListener;
	private NumberPicker yearWheel, monthWheel, dayWheel;
	private int year, month, day;

	public DatePicker(Activity activity) {
		super(activity);
	}

	public void setRangeStart(int year, int month, int day) {
		start = new int[] {year, month, day};
	}

	public void setRangeEnd(int year, int month, int day) {
		end = new int[] {year, month, day};
	}

	public void setSelectedItem(int year, int month, int day) {
		selected = new int[] {year, month, day};
	}

	/** True moves month and day back to the first of the range when the year (or month) changes. */
	public void setResetWhileWheel(boolean resetWhileWheel) {
		this.resetWhileWheel = resetWhileWheel;
	}

	public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
		pickListener = listener;
	}

	public void setOnWheelListener(OnWheelListener listener) {
		wheelListener = listener;
	}

	@Override
	protected void makeWheels(LinearLayout layout) {
		int[] first = selected != null ? selected : start;
		year = first[0];
		month = first[1];
		day = first[2];
		yearWheel = addWheel(layout);
		monthWheel = addWheel(layout);
		dayWheel = addWheel(layout);
		update();
		yearWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				year = Integer.parseInt(current(picker));
				if (resetWhileWheel) {
					month = day = 0;
				}
				update();
				if (wheelListener != null) {
					wheelListener.onYearWheeled(newVal, current(picker));
				}
			}
		});
		monthWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				month = Integer.parseInt(current(picker));
				if (resetWhileWheel) {
					day = 0;
				}
				update();
				if (wheelListener != null) {
					wheelListener.onMonthWheeled(newVal, current(picker));
				}
			}
		});
		dayWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				day = Integer.parseInt(current(picker));
				if (wheelListener != null) {
					wheelListener.onDayWheeled(newVal, current(picker));
				}
			}
		});
	}

	/** Keeps year, month and day inside the range and refills the wheels. */
	private void update() {
		year = Math.max(start[0], Math.min(end[0], year));
		int monthLow = year == start[0] ? start[1] : 1;
		int monthHigh = year == end[0] ? end[1] : 12;
		month = Math.max(monthLow, Math.min(monthHigh, month));
		int dayLow = year == start[0] && month == start[1] ? start[2] : 1;
		int dayHigh = year == end[0] && month == end[1] ? end[2]
				: new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
		day = Math.max(dayLow, Math.min(dayHigh, day));
		fill(yearWheel, start[0], end[0], year, "%d");
		fill(monthWheel, monthLow, monthHigh, month, "%02d");
		fill(dayWheel, dayLow, dayHigh, day, "%02d");
	}

	private static void fill(NumberPicker wheel, int low, int high, int value, String format) {
		String[] items = new String[high - low + 1];
		for (int i = 0; i < items.length; i++) {
			items[i] = String.format(Locale.US, format, low + i);
		}
		setItems(wheel, items, value - low);
	}

	@Override
	protected void onSubmit() {
		if (pickListener != null) {
			pickListener.onDatePicked(String.valueOf(year), String.format(Locale.US, "%02d", month),
					String.format(Locale.US, "%02d", day));
		}
	}

	public interface OnYearMonthDayPickListener {
		void onDatePicked(String year, String month, String day);
	}

	public interface OnWheelListener {
		void onYearWheeled(int index, String year);

		void onMonthWheeled(int index, String month);

		void onDayWheeled(int index, String day);
	}
}
