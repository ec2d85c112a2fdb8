/*
 * Lets the user edit a camera object's motion settings and sensibility in place, then reports the
 * edited object to a listener on Save. newInstance stores the object, listener and tag in static
 * fields, so every instance shares them and the last call wins. onCreateDialog reads those fields
 * to set the three switch images and the seek bar. The three switches form an exclusive group:
 * turning one on turns the other two off, and tapping the active one leaves all three off. Each
 * tap writes straight into the stored object, so those changes stay on it even when the dialog is
 * cancelled.
 */
package com.valnofen.lytmobile.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valnofen.alytuilib.R;
import com.valnofen.lyt.objects.entities.LYT_OnBoardCamObj;

public class AlytCamEditDialogFragment extends DialogFragment 
{
	
	public static final String FragmentTAG = AlytCamEditDialogFragment.class.getSimpleName();
	public static final String ArgumentsTag = "ArgumentsTag";
	public static final String EDIT_OnBoardCam = "EDIT_OnBoardCam";
	/**
	 * Static, so the click listeners and the activate/deactivate helpers share it, and each
	 * instance sees the object from the most recent newInstance call.
	 */
	private static LYT_OnBoardCamObj theOnBoardCamObj = null; 
	
	private static String mDiaTag;
	/**
	 * Set by newInstance; if that call passed null, onAttach falls back to the host activity when
	 * the activity implements the interface.
	 */
	private static OnBoardCamObjModifyListener mListener;

	ImageView motion1_switch_view;
	ImageView motion2_switch_view;
	ImageView motion3_switch_view;
	SeekBar sensibility_seek_bar;
	private Button SaveBtn = null;

	/**
	 * Receives the edited object together with the tag given to newInstance, so one listener can
	 * tell several dialogs apart.
	 */
	public interface OnBoardCamObjModifyListener {
		public void OnBoardCamObjModify(LYT_OnBoardCamObj aOnBoardCamObj, String diaTag);
	}

	/**
	 * Return new instance of this class
	 */
	public static AlytCamEditDialogFragment newInstance(LYT_OnBoardCamObj anOnBoardCamObj, OnBoardCamObjModifyListener listener, String dialogTag) {
		AlytCamEditDialogFragment fragmentInstance = new AlytCamEditDialogFragment();

		// Passing a null object leaves the switches unset; a later tap on a switch does nothing
		// and Save only closes the dialog.
		theOnBoardCamObj = anOnBoardCamObj;
		mDiaTag = dialogTag;
		mListener = listener;

		return fragmentInstance;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fills in the listener only when none was given, so a listener passed to newInstance
		// takes precedence over the activity.
		if (mListener == null && activity instanceof OnBoardCamObjModifyListener)
			mListener = (OnBoardCamObjModifyListener) activity;
	}

	@Override
	public void onDetach() {
		// Clears the listener only when it is the activity itself, so a listener passed to
		// newInstance stays set after detaching.
		if (mListener == getActivity())
			mListener = null;
		super.onDetach();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context ctx = getActivity();

		LayoutInflater inflater = LayoutInflater.from(ctx);

		View wholeView = inflater.inflate(R.layout.lyt_cam_motion_settings, null); // custom view for dialog

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder
		.setTitle(R.string.modify)
		.setView(wholeView) // add custom layout
		.setNegativeButton(R.string.cancel, null)
		.setNeutralButton(R.string.save, null);
		;

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);

		TextView motion1TextView = (TextView) wholeView.findViewById(R.id.motion1_text_view);
		TextView motion2TextView = (TextView) wholeView.findViewById(R.id.motion2_text_view);
		
		TextView sensibility_text_view = (TextView) wholeView.findViewById(R.id.sensibility_text_view);
		
		motion1_switch_view = (ImageView) wholeView.findViewById(R.id.motion1_switch_view);
		motion2_switch_view = (ImageView) wholeView.findViewById(R.id.motion2_switch_view);
		motion3_switch_view = (ImageView) wholeView.findViewById(R.id.motion3_switch_view);
		
		// With no object, the switches keep the images from the layout.
		if(theOnBoardCamObj!=null)
		{
			if(theOnBoardCamObj.ismotion1Active())
				motion1_switch_view.setImageResource(R.drawable.switch_on);
			else
				motion1_switch_view.setImageResource(R.drawable.switch_off);
			
			if(theOnBoardCamObj.ismotion2Active())
				motion2_switch_view.setImageResource(R.drawable.switch_on);
			else
				motion2_switch_view.setImageResource(R.drawable.switch_off);
			
			if(theOnBoardCamObj.isMotion3Active())
				motion3_switch_view.setImageResource(R.drawable.switch_on);
			else
				motion3_switch_view.setImageResource(R.drawable.switch_off);
		}
		
		motion1_switch_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(theOnBoardCamObj == null) return;
				// Example: motion2 on and motion1 tapped gives motion1 on, motion2 and motion3
				// off; tapping motion1 again leaves all three off.
				if(theOnBoardCamObj.ismotion1Active())
				{
					deactivateMotion1();
				}
				else
				{
					activateMotion1();
					deactivateMotion2();
					deactivateMotion3();
				}
				
			}
		});
		
		motion2_switch_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if(theOnBoardCamObj == null) return;
				if(theOnBoardCamObj.ismotion2Active())
				{
					deactivateMotion2();
				}
				else
				{
					activateMotion2();
					deactivateMotion1();
					deactivateMotion3();
				}
				
			}
		});
		
		motion3_switch_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(theOnBoardCamObj == null) return;
				if(theOnBoardCamObj.isMotion3Active())
				{
					deactivateMotion3();
				}
				else
				{
					activateMotion3();
					deactivateMotion1();
					deactivateMotion2();
				}
				
			}
		});
		

		sensibility_seek_bar = (SeekBar) wholeView.findViewById(R.id.sensibility_seek_bar);
		// The bar runs from 0 to 10; a stored sensibility of -1 is shown as not set.
		sensibility_seek_bar.setMax(10);
		
		
		if(theOnBoardCamObj!=null)
		{
			int sensibility = theOnBoardCamObj.getSensibility();
			
			// SeekBar clamps progress into 0..max. A stored -1 therefore puts the bar at 0 while
			// the label says not set, and pressing Save then writes 0.
			sensibility_seek_bar.setProgress(sensibility);
			
			if(sensibility!=-1)
				sensibility_text_view.setText(getString(R.string.sensibility)+": "+String.valueOf(sensibility));
			else
				sensibility_text_view.setText(getString(R.string.sensibility)+": "+getString(R.string.not_setted));
		}
		
		sensibility_seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			public void onStartTrackingTouch(SeekBar arg0) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean arg2) {
				// The label follows the bar while dragging; the value reaches the object only on
				// Save.
				sensibility_text_view.setText(getString(R.string.sensibility)+": "+ String.valueOf(progress) );
			}
		});

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// The neutral button can be fetched only once the dialog is shown, which is why
				// its handler is attached here instead of on the builder.
				SaveBtn = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL) ;
				SaveBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (theOnBoardCamObj != null) {
							// Sensibility is read from the bar at save time; the motion flags were
							// already written on each tap.
							theOnBoardCamObj.setSensibility(sensibility_seek_bar.getProgress());
							if (mListener != null)
								mListener.OnBoardCamObjModify(theOnBoardCamObj, mDiaTag);
						}
						
						dialog.dismiss();
					}
				});
			}
		});

		return dialog;
	}
	
	/**
	 * Each helper keeps a switch image and the object's matching flag in step; they all need a
	 * non-null object, which the click listeners check before calling them.
	 */
	protected void deactivateMotion1() {
		motion1_switch_view.setImageResource(R.drawable.switch_off);
		theOnBoardCamObj.setmotion1Active(false);
	}
	
	protected void deactivateMotion2() {
		motion2_switch_view.setImageResource(R.drawable.switch_off);
		theOnBoardCamObj.setmotion2Active(false);
	}
	
	protected void deactivateMotion3() {
		motion3_switch_view.setImageResource(R.drawable.switch_off);
		theOnBoardCamObj.setMotion3Active(false);
	}
	
	protected void activateMotion1() {
		motion1_switch_view.setImageResource(R.drawable.switch_on);
		theOnBoardCamObj.setmotion1Active(true);
	}
	
	protected void activateMotion2() {
		motion2_switch_view.setImageResource(R.drawable.switch_on);
		theOnBoardCamObj.setmotion2Active(true);
	}
	
	protected void activateMotion3() {
		motion3_switch_view.setImageResource(R.drawable.switch_on);
		theOnBoardCamObj.setMotion3Active(true);
	}
}
