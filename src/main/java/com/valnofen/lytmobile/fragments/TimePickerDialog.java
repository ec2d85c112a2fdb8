/*
 * Lets the user pick an hours-minutes-seconds duration, shown at once in a full-size dialog
 * without a title, and returns it through the static listener when OK is pressed. The custom
 * TimePicker reports each change to onTimeChanged, which stores it in ore, min and sec, and OK
 * sends those fields and closes the dialog. No minimum is enforced, so 0:00:00 can be returned.
 */
package com.valnofen.lytmobile.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnofen.alytuilib.R;
import com.valnofen.lyt.utilities.TimePicker;

/**
 * 
 * @see android.app.TimePickerDialog
 * @see android.widget.TimePicker
 */
public class TimePickerDialog extends DialogFragment implements TimePicker.OnTimeChangedListener
{
    /**
     * The callback interface used to indicate the user is done choosing time
     */
	 private static TimeListener mListener;
    public interface TimeListener
    {
        /**
         * @param hourOfDay       The hour that was set.
         * @param minute          The minute that was set.
         */
        void onTimeSet (int hourOfDay, int minute, int seconds);
    }
	 
	 /**
	  * The listener lives in a static field that all instances share, and each call replaces it.
	  */
	 public static TimePickerDialog newInstance(TimeListener listener)
	{
		TimePickerDialog fragment = new TimePickerDialog();
		mListener = listener;
		return fragment;
	}
	 private TimePicker.OnTimeChangedListener tListener = this;
	 /**
	  * These fields start at zero to match the picker's initial time, so pressing OK without any
	  * change sends 0, 0, 0.
	  */
	 private Integer ore=0;
	 private Integer min=0;
	 private Integer sec=0;
	
	 @Override
     public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
     {
         getDialog ().requestWindowFeature (Window.FEATURE_NO_TITLE);
         WindowManager.LayoutParams lp = new WindowManager.LayoutParams ();
         lp.copyFrom (getDialog ().getWindow ().getAttributes ());
         lp.width = WindowManager.LayoutParams.FILL_PARENT;
         lp.height = WindowManager.LayoutParams.FILL_PARENT;
         getDialog().getWindow ().setAttributes (lp);
         getDialog().setContentView(R.layout.ruletimepicker);
         // The view returned here, which the fragment shows, is built from the ruletimepickerdelay
         // layout.
         View v = inflater.inflate (R.layout.ruletimepickerdelay, container, false);

         //Gestisco i componenti grafici del fragment
         LinearLayout timePick =  (LinearLayout)v.findViewById(R.id.timepicker);
         TimePicker timeP = new TimePicker (v.getContext());
         timePick.addView(timeP);
         TextView ok =  (TextView)  v.findViewById (R.id.ok);
         // Unlike the temporization dialog, the picker and OK are visible from the start.
         timePick.setVisibility(View.VISIBLE);
         ok.setVisibility(View.VISIBLE);
         
         timeP.setCurrentHour (0);
         timeP.setCurrentMinute (0);
         timeP.setCurrentSecond (0);
         timeP.setIs24HourView(true);
         timeP.setOnTimeChangedListener(tListener);
         
         ok.setOnClickListener (new View.OnClickListener()
         {
 			@Override
 			public void onClick (View v)
 			{
 				if (mListener != null)
 					mListener.onTimeSet (ore, min, sec);
 				dismiss();
 			}
 		});         
         
         return  v;
     }
	 
	  
	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute, int seconds)
	{
		// The values are read from the picker itself rather than from the callback arguments.
		this.ore=view.getCurrentHour ();
		this.min=view.getCurrentMinute ();
		this.sec=view.getCurrentSeconds ();
	}
}
