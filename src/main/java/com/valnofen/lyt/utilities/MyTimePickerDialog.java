package com.valnofen.lyt.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialog holding a TimePicker with seconds, in the manner of android.app.TimePickerDialog: the
 * caller sets its buttons with this dialog as the listener, and the positive button reports the
 * chosen time to the OnTimeSetListener.
 */
public class MyTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	public interface OnTimeSetListener {
		void onTimeSet(TimePicker view, int hourOfDay, int minute, int seconds);
	}

	private final TimePicker mTimePicker;
	private final OnTimeSetListener mCallback;

	public MyTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, int seconds,
			boolean is24HourView) {
		super(context);
		mCallback = callBack;
		mTimePicker = new TimePicker(context);
		mTimePicker.setIs24HourView(is24HourView);
		mTimePicker.setCurrentHour(hourOfDay);
		mTimePicker.setCurrentMinute(minute);
		mTimePicker.setCurrentSecond(seconds);
		setView(mTimePicker);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == BUTTON_POSITIVE && mCallback != null) {
			mTimePicker.clearFocus();
			mCallback.onTimeSet(mTimePicker, mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute(),
					mTimePicker.getCurrentSeconds());
		}
	}
}
