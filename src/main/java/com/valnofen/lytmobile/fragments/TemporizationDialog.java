/*
 * Offers a delay choice: a temporizz text that shows or hides an hours-minutes-seconds picker
 * together with its OK text, and a sempre text that reports the always option. The picker reports
 * each change to onTimeChanged, which copies it into the ore, min and sec fields and keeps the
 * time at no less than five seconds. OK reads those fields, checks the total and passes them to
 * the static listener set by newInstance. The always option and a valid OK both close the dialog.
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
import android.widget.Toast;

import com.valnofen.alytuilib.R;
import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.utilities.TimePicker;

/**
 * 
 * @see android.app.TimePickerDialog
 * @see android.widget.TimePicker
 */
public class TemporizationDialog extends DialogFragment implements TimePicker.OnTimeChangedListener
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
        void onAlwaysClick();
    }
	 
	 /**
	  * The listener is kept in a static field, so every instance shares it and the last
	  * newInstance call wins.
	  */
	 public static TemporizationDialog newInstance(TimeListener listener)
	{
		TemporizationDialog fragment = new TemporizationDialog();
		mListener = listener;
		return fragment;
	}
	 private TimePicker.OnTimeChangedListener tListener = this;
	 /**
	  * These fields mirror the picker's current time and start at 0:00:05, the same time the
	  * picker is set to below, so OK works even if the picker is never touched.
	  */
	 private Integer ore=0;
	 private Integer min=0;
	 private Integer sec=5;
	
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
         View v = inflater.inflate (R.layout.ruletimepicker, container, false);
         //Gestisco i componenti grafici del fragment
         final LinearLayout timePick =  (LinearLayout)v.findViewById(R.id.timepicker);
         TimePicker timeP = new TimePicker (v.getContext());
         timePick.addView(timeP);
         final TextView ok =  (TextView)  v.findViewById (R.id.ok);
         
         // The picker and OK start hidden, and a click on the temporizz text shows or hides both
         // together.
         timePick.setVisibility(View.GONE);
         ok.setVisibility(View.GONE);
         
         timeP.setCurrentHour (0);
         timeP.setCurrentMinute (0);
         timeP.setCurrentSecond (5);
         timeP.setIs24HourView(true);
         timeP.setOnTimeChangedListener(tListener);
         
         TextView temporizz =  (TextView)  v.findViewById (R.id.temporizz);
         temporizz.setOnClickListener(new View.OnClickListener()
         {
         	
 			@Override			
 			public void onClick(View v)
 			{ 
 				if( timePick.getVisibility() == View.VISIBLE)
 				{
 					timePick.setVisibility(View.GONE);
 		    		ok.setVisibility(View.GONE);
 					          				
 				}
 				else
 				{
 					timePick.setVisibility(View.VISIBLE);
 		    		ok.setVisibility(View.VISIBLE);
 				}
 			}
         });
         TextView always = (TextView) v.findViewById(R.id.sempre);
         always.setOnClickListener(new View.OnClickListener()
         {
         	
 			@Override			
 			public void onClick(View v)
 			{
 				// The listener may be missing after the dialog is restored, so it is checked first.
 				if (mListener != null)
 					mListener.onAlwaysClick();
 				dismiss();
 			}
         });
         ok.setOnClickListener (new View.OnClickListener()
         {
 			@Override
 			public void onClick (View v)
 			{
 				// This is the total duration in seconds. For example, 0 h 1 min 0 s gives 60 and
 				// passes, while anything under 5 s shows the min_time_error toast and keeps the
 				// dialog open.
 				int seconds = ore*60*60 + min*60 + sec;
 				if(seconds>4)
 				{
 					if (mListener != null)
 						mListener.onTimeSet (ore, min, sec);
 					dismiss();
 				}
 				else
 				{
 					Toast.makeText(LytApplication.getAppContext(), getString(R.string.min_time_error), Toast.LENGTH_LONG).show();
 				}
 			}
 		});
         return  v;
     }
	 
	  
	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute, int seconds)
	{		
		this.ore=view.getCurrentHour ();
		this.min=view.getCurrentMinute ();
		this.sec=view.getCurrentSeconds ();
		
		// With hours and minutes both zero, seconds below 5 are raised to 5 in both the field and
		// the picker, so 0:00:03 becomes 0:00:05. Once a minute or an hour is set, any seconds
		// value is kept.
		if(ore==0 && min==0)
		{
			sec=view.getCurrentSeconds ();
			if(sec<5)
			{
				sec=5;
				view.setCurrentSecond (5);
			}
		}
		
	}
}
