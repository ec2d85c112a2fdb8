/*
 * Shows a dialog with two date labels; tapping either one opens a DatePickerDialog, which stores
 * the picked day, zero-based month and year in this fragment's fields and sets that side's flag to
 * 1. On OK, the two flags decide which EventsListActivity callback gets the dates: with both set
 * it receives a range, with only the start it receives one date, and with none or only the end the
 * filter is cleared. The hosting activity must be an EventsListActivity for the cast in the OK
 * handler to succeed.
 */
package com.torrinor.lytmobile.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.torrinor.lytmobile.R;
import com.torrinor.lytmobile.events.EventsListActivity;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;

import java.util.Calendar;

/**
 * Fragment for Event filter dialog 
 */
public class LytEventDateFilterDialogFragment extends DialogFragment {
	private static String mDialogTitle = "Select data";
	/**
	 * Read once when the fragment is constructed, so both pickers first open on the current date;
	 * after a pick, reopening a picker starts from the stored value instead.
	 */
	Calendar c = Calendar.getInstance();
	int toyear=c.get(Calendar.YEAR);
	int tomonthOfYear=c.get(Calendar.MONTH);
	int todayOfMonth = c.get(Calendar.DAY_OF_MONTH);
	int fromyear=c.get(Calendar.YEAR);
	int fromMonthOfYear=c.get(Calendar.MONTH);
	int fromdayOfMonth = c.get(Calendar.DAY_OF_MONTH);
	/**
	 * Each flag is 0 until its picker reports a date, then 1; nothing resets them while this
	 * instance lives.
	 */
	int flagfrom=0;
	int flagto=0;

	public static LytEventDateFilterDialogFragment newInstance() {
		return new LytEventDateFilterDialogFragment();
	}

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		final View wholeView = inflater.inflate(R.layout.lyt_event_filterdate, null);


		final TextView from = (TextView) wholeView.findViewById(R.id.event_date1);
		final TextView to = (TextView) wholeView.findViewById(R.id.event_date2);
		from.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DatePickerDialog dp = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener(){
					@Override
					public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
						// monthOfYear is zero-based as in Calendar, so +1 is added for display
						// only: day 5 with monthOfYear 2 shows 5/3, while the stored field stays
						// 2.
						from.setText("Date from: " + dayOfMonth + "/" + (monthOfYear+1) + "/" + year);
						fromdayOfMonth=dayOfMonth;
						fromMonthOfYear=monthOfYear;
						fromyear=year;
						flagfrom=1;
						}
				},fromyear,fromMonthOfYear,fromdayOfMonth);
				dp.setTitle("Select data");
				dp.show();
			}
		});
		to.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DatePickerDialog dp = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener(){
					@Override
					public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
						to.setText("Date to: " + dayOfMonth + "/" + (monthOfYear+1) + "/" + year);
						todayOfMonth=dayOfMonth;
						tomonthOfYear=monthOfYear;
						toyear=year;
						flagto=1;
					}
				},toyear,tomonthOfYear,todayOfMonth);
				dp.setTitle("Select data");
				dp.show();
			}
		});

		FlavorDialogBuilder builder = new FlavorDialogBuilder(getActivity());
		builder.setTitle(mDialogTitle)
				.setDividerColor(FlavorsGlobalValues.DialogColor)
				.setTitleColor(FlavorsGlobalValues.DialogColor)
				.setCustomView(wholeView)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						EventsListActivity callingActivity = (EventsListActivity) getActivity();
						// Months passed to the activity are still zero-based.
						if((flagfrom==1)&&(flagto==1)){
							callingActivity.onDateFilterSet(fromyear,fromMonthOfYear,fromdayOfMonth, toyear,tomonthOfYear,todayOfMonth);
						}else{
							if((flagfrom==0)&&(flagto==0)){
								callingActivity.onDateFilterNoSet();
								
							}else{
								if((flagfrom==1)&&(flagto==0)){
									callingActivity.onOneDateFilterSet(fromyear,fromMonthOfYear,fromdayOfMonth);
								}else{
									// A lone end date is sent as no filter, the same as when
									// neither date was picked.
									if((flagfrom==0)&&(flagto==1)){
										callingActivity.onDateFilterNoSet();
									}
								}
								
							}
						}

						dialog.dismiss();
					}
				});

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}

}
