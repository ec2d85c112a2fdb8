package com.valnofen.lyt.utilities;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Time picker with hours, minutes and seconds (android.widget.TimePicker has no seconds), used for
 * rule delays and temporizations. Hours are always given and returned as 0-23; in the 12 hour view
 * an AM/PM column is shown.
 */
public class TimePicker extends LinearLayout implements NumberPicker.OnValueChangeListener {

	/**
	 * Called on every change of hour, minute or seconds, by the user or by a setter.
	 */
	public interface OnTimeChangedListener {
		void onTimeChanged(TimePicker view, int hourOfDay, int minute, int seconds);
	}

	private final NumberPicker mHour;
	private final NumberPicker mMinute;
	private final NumberPicker mSeconds;
	private final NumberPicker mAmPm;
	private boolean mIs24HourView = false;
	private OnTimeChangedListener mListener;

	public TimePicker(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		mHour = addColumn(context, 1, 12);
		mMinute = addColumn(context, 0, 59);
		mSeconds = addColumn(context, 0, 59);
		mAmPm = addColumn(context, 0, 1);
		mAmPm.setDisplayedValues(new String[] { "AM", "PM" });
	}

	private NumberPicker addColumn(Context context, int min, int max) {
		NumberPicker picker = new NumberPicker(context);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setOnValueChangedListener(this);
		addView(picker);
		return picker;
	}

	public Integer getCurrentHour() {
		int hour = mHour.getValue();
		if (mIs24HourView)
			return hour;
		return (hour % 12) + (mAmPm.getValue() == 1 ? 12 : 0);
	}

	public void setCurrentHour(Integer currentHour) {
		if (currentHour.equals(getCurrentHour()))
			return;
		showHour(currentHour);
		onTimeChanged();
	}

	private void showHour(int hour) {
		if (mIs24HourView) {
			mHour.setValue(hour);
		} else {
			mHour.setValue(hour % 12 == 0 ? 12 : hour % 12);
			mAmPm.setValue(hour >= 12 ? 1 : 0);
		}
	}

	public Integer getCurrentMinute() {
		return mMinute.getValue();
	}

	public void setCurrentMinute(Integer currentMinute) {
		if (currentMinute.equals(getCurrentMinute()))
			return;
		mMinute.setValue(currentMinute);
		onTimeChanged();
	}

	public Integer getCurrentSeconds() {
		return mSeconds.getValue();
	}

	public void setCurrentSecond(Integer currentSecond) {
		if (currentSecond.equals(getCurrentSeconds()))
			return;
		mSeconds.setValue(currentSecond);
		onTimeChanged();
	}

	/**
	 * Switches between the 0-23 hour column and the 1-12 column with AM/PM, keeping the hour.
	 */
	public void setIs24HourView(Boolean is24HourView) {
		if (mIs24HourView == is24HourView)
			return;
		int hour = getCurrentHour();
		mIs24HourView = is24HourView;
		mHour.setMinValue(mIs24HourView ? 0 : 1);
		mHour.setMaxValue(mIs24HourView ? 23 : 12);
		mAmPm.setVisibility(mIs24HourView ? GONE : VISIBLE);
		showHour(hour);
	}

	public void setOnTimeChangedListener(OnTimeChangedListener onTimeChangedListener) {
		mListener = onTimeChangedListener;
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		onTimeChanged();
	}

	private void onTimeChanged() {
		if (mListener != null)
			mListener.onTimeChanged(this, getCurrentHour(), getCurrentMinute(), getCurrentSeconds());
	}
}
