/*
 * Stand-in for the picker library's TimePickerView (no registry serves it as a jar).
 * Written from the app's callers: for Type.YEAR_MONTH_DAY three NumberPickers (tags "year",
 * "month" with the values 1 to 12, and "day") inside the overlay tagged "TimePickerView".
 * "确定" reports the chosen day (at 00:00) to the OnTimeSelectListener; with setCancelable(true)
 * a tap outside the panel closes it.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends PickerPanel {

	public enum Type {
		YEAR_MONTH_DAY
	}

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date);
	}

	private final NumberPicker npYear, npMonth, npDay;
	private OnTimeSelectListener listener;

	public TimePickerView(Context context, Type type) {
		super(context, "TimePickerView");
		npYear = addColumn("year", 1900, 2100);
		npMonth = addColumn("month", 1, 12);
		npDay = addColumn("day", 1, 31);
		NumberPicker.OnValueChangeListener monthChanged = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				npDay.setMaxValue(daysInMonth());
			}
		};
		npYear.setOnValueChangedListener(monthChanged);
		npMonth.setOnValueChangedListener(monthChanged);
		setTime(new Date());
	}

	public void setTime(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		npYear.setValue(c.get(Calendar.YEAR));
		npMonth.setValue(c.get(Calendar.MONTH) + 1);
		npDay.setMaxValue(daysInMonth());
		npDay.setValue(c.get(Calendar.DAY_OF_MONTH));
	}

	public void setCyclic(boolean cyclic) {
		npYear.setWrapSelectorWheel(cyclic);
		npMonth.setWrapSelectorWheel(cyclic);
		npDay.setWrapSelectorWheel(cyclic);
	}

	public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
		listener = timeSelectListener;
	}

	@Override
	void onSubmit() {
		if (listener != null) {
			Calendar c = Calendar.getInstance();
			c.clear();
			c.set(npYear.getValue(), npMonth.getValue() - 1, 1);
			// A day past the month's end (e.g. 31 left over from a longer month) becomes its last day.
			c.set(Calendar.DAY_OF_MONTH, Math.min(npDay.getValue(), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
			listener.onTimeSelect(c.getTime());
		}
	}

	private int daysInMonth() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(npYear.getValue(), npMonth.getValue() - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	private NumberPicker addColumn(String tag, int min, int max) {
		NumberPicker np = new NumberPicker(context);
		np.setTag(tag);
		np.setMinValue(min);
		np.setMaxValue(max);
		columns.addView(np, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		return np;
	}
}
