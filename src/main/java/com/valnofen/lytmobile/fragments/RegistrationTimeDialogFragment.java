/*
 * Lets the user pick a bounded duration with separate minute and second arrows and reports it in
 * milliseconds. Each arrow reads the current value back from the two TextViews and shifts it by a
 * minute or a second. It then either redraws the value through setValue or shows a limit toast
 * when checkValueValidity rejects it. Save converts the shown time with setChosenTime, passes it
 * with the tag to the listener and closes; cancel just closes. Title, tag and listener reach the
 * dialog through static fields set by newInstance.
 */
package com.valnofen.lytmobile.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnofen.alytuilib.R;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;

@SuppressLint("WrongViewCast")
public class RegistrationTimeDialogFragment extends DialogFragment{
	/** Layout picker section */
	private ImageView buttonUpM, buttonDownM, buttonUpS, buttonDownS;
	private TextView selectedMinutes, selectedSeconds;
	private LinearLayout save, cancel;
	private AlertDialog mAlertDialog;

	public final static String FragmentTAG = RegistrationTimeDialogFragment.class.getSimpleName();
	public final static String ArgumentsTag = "ArgumentsTag";
	
	/**
	 * Static, so these belong to the class, not the instance. Each newInstance call replaces
	 * title, tag and listener for every dialog of this class, and the values outlive a recreated
	 * fragment for as long as the process lives.
	 */
	private static String mChosenMinutes;
	private static String mChosenSeconds;
	private static int mChosenTime;
	private static OnRegistrationTimeChoosenListener mListener = null;
	private static String mDialogTag = "";
	private static String mDialogTitle = "";

	public interface OnRegistrationTimeChoosenListener {
		void OnRegistrationTimeChoosen(int time, String dialogTag);
	}
	
	// newInstance constructor for creating fragment with arguments
    public static RegistrationTimeDialogFragment newInstance(String dialogTitle ,String dialogTag, OnRegistrationTimeChoosenListener listener){
    	// Nothing goes into an arguments bundle; the parameters land only in the static fields.
    	RegistrationTimeDialogFragment registrationTimeDialogFragment = new RegistrationTimeDialogFragment();
        mDialogTag = dialogTag;
        mDialogTitle = dialogTitle;
        mListener = listener;
        return  registrationTimeDialogFragment;
    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.lyt_time_picker, null);
        FlavorDialogBuilder builder = new FlavorDialogBuilder(getActivity());
        
        builder.setTitle(mDialogTitle)
                .setTitleColor(FlavorsGlobalValues.DialogColor).setDividerColor(FlavorsGlobalValues.DialogColor)
                .setCustomView(view);
        mAlertDialog = builder.create();
        
        buttonUpM = (ImageView) view.findViewById(R.id.up_arrow_minutes);
		buttonDownM = (ImageView) view.findViewById(R.id.down_arrow_minutes);
		selectedMinutes = (TextView) view.findViewById(R.id.select_number_minutes);

		buttonUpS = (ImageView) view.findViewById(R.id.up_arrow_seconds);
		buttonDownS = (ImageView) view.findViewById(R.id.down_arrow_seconds);
		selectedSeconds = (TextView) view.findViewById(R.id.select_number_seconds);
		
		save = (LinearLayout) view.findViewById(R.id.save);
		cancel = (LinearLayout) view.findViewById(R.id.cancel);
        
        // Each arrow handler relies on both TextViews holding plain digits, as in the layout and
        // as setValue keeps them; "01" parses as 1. Example: at 01:15 the current value is 75, and
        // this arrow tries 135. That fails the range check, so the toast shows and the display
        // stays 01:15.
        buttonUpM.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// get old value from the minutes and seconds textviews
				int currentValue = Integer.parseInt(selectedMinutes.getText()
						.toString())*60+Integer.parseInt(selectedSeconds.getText().toString());
				// here we add 60 to add a minute
				int nexttime = currentValue+60;
				if (checkValueValidity(nexttime))
					setValue(nexttime);
				else {
					Toast.makeText(getActivity(), getActivity().getResources().getText(R.string.time_upper_limits_excedeed),
						Toast.LENGTH_LONG).show();
				}
			}
        });

        buttonDownM.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				int currentValue = Integer.parseInt(selectedMinutes.getText()
						.toString())*60+Integer.parseInt(selectedSeconds.getText().toString());
				//we subtract 60 from the seconds, to ultimately subtract one minute each time clicked
				int nexttime = currentValue-60;
				// At 00:30 the next value is -30 and is refused. At 01:05 it is 5, shown as 00:05.
				if (checkValueValidity(nexttime))
					setValue(nexttime);
				else {
					Toast.makeText(getActivity(), getActivity().getResources().getText(R.string.time_lower_limits_excedeed),
							Toast.LENGTH_LONG).show();
				}
			}
        });

        buttonUpS.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				int currentValue = Integer.parseInt(selectedMinutes.getText()
						.toString())*60+Integer.parseInt(selectedSeconds.getText().toString());
				// From 02:00, that is 120, the next value is 121 and is refused.
				int nexttime = currentValue+1;
				if (checkValueValidity(nexttime))
					setValue(nexttime);
				else {
					Toast.makeText(getActivity(), getActivity().getResources().getText(R.string.time_upper_limits_excedeed),
							Toast.LENGTH_LONG).show();
				}
			}
        });
        
        buttonDownS.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				int currentValue = Integer.parseInt(selectedMinutes.getText()
						.toString())*60+Integer.parseInt(selectedSeconds.getText().toString());
				// From 00:02 the next value is 1 and is refused, so 2 is the lowest value the
				// arrows can reach.
				int nexttime = currentValue-1;
				if (checkValueValidity(nexttime))
					setValue(nexttime);	
				else {
					Toast.makeText(getActivity(), getActivity().getResources().getText(R.string.time_lower_limits_excedeed),
							Toast.LENGTH_LONG).show();
				}
			}
        });
        
        // Save and cancel are plain layouts inside the custom view, not dialog buttons, so each
        // one has to close the dialog itself.
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(final DialogInterface dialog) {
				save.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Reads the TextViews, so a time left untouched since the layout loaded is
						// reported as well.
						setChosenTime();
						// The listener may be missing after the dialog is restored, so it is checked first.
						if (mListener != null)
							mListener.OnRegistrationTimeChoosen(mChosenTime, mDialogTag);
						mAlertDialog.dismiss();
					}
				});

				cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Closes without calling the listener.
						mAlertDialog.dismiss();
					}
				});
				
			}
		});

        return mAlertDialog;
	}
	
	/**
	 * Splits seconds into minutes and seconds; for example, 75 gives 1 and 15, shown as "01" and
	 * "15". Minutes always get one leading zero, which yields two digits across the allowed range
	 * because it tops out at 2 minutes. Seconds are padded only below 10, so 120 shows "02" and
	 * "00".
	 */
	protected void setValue(int newValue) {
		int minutos = newValue/60;
		int segundos = newValue - (minutos*60);
		mChosenMinutes = "0"+minutos;
		if (segundos<=9) {
			mChosenSeconds = "0" + segundos;
		}
		else
			mChosenSeconds = Integer.toString(segundos);
		selectedMinutes.setText(mChosenMinutes);
		selectedSeconds.setText(mChosenSeconds);
		
	}

	// allowed range is 2 to 120 seconds
	private boolean checkValueValidity(int newValue) {
		// Both ends are inclusive: 2 and 120 pass, while 1 and 121 fail.
		return (!(newValue>120 || newValue<2));
	}

	/**
	 * Converts the shown time to milliseconds; for example, 01:15 gives 75 * 1000 = 75000.
	 */
	private void setChosenTime() {
			mChosenTime = ((Integer.parseInt(selectedMinutes.getText().toString())*60)
					+(Integer.parseInt(selectedSeconds.getText().toString()))
					)*1000;
	}
}
