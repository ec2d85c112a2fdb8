/*
 * Shows a dialog with up, stop and down controls for a roller shutter. Each tap builds a simple
 * "Output" capability carrying the matching action and hands it to the listener given through
 * setParameters. Callers must call newInstance and then setParameters before the dialog is
 * created, because onCreateDialog reads the title and listener from fields rather than from the
 * arguments bundle. The Back button is rewired once the dialog is shown so that it only dismisses.
 */
package com.valnofen.lytmobile.fragments;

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

import com.valnofen.alytuilib.R;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
import com.valnofen.lyt.objects.entities.LYT_ZWDeviceObj;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;

import org.json.JSONException;

public class RollerShutterDialogFragment extends DialogFragment 
{
	/**
	 * Simple class name, exposed for callers to use as this fragment's tag.
	 */
	public static final String FragmentTAG =  RollerShutterDialogFragment.class.getSimpleName();
	public static final String ArgumentsTag =  "ArgumentsTag";
	
	/**
	 * Plain instance fields filled only by setParameters; none of them is put in the arguments
	 * bundle.
	 */
	private String mDiaTitle;
	private String mDiaTag;
	private OnRollerShutterCmdListener mListener;
	private LYT_ZWDeviceObj mRollerShutter;	

	public interface OnRollerShutterCmdListener 
	{
		/**
		 * Receives the capability built for the pressed control, called from the click handler on
		 * the UI thread.
		 */
		public void OnRollerShutterCmd(LYT_CapabilityObj Capability);		
	}

	public static RollerShutterDialogFragment newInstance() 
	{	
		return new RollerShutterDialogFragment();
	}
	
	/**
	 * Must run before the dialog is created; a null listener leaves the three controls doing
	 * nothing.
	 */
	public void setParameters(String dialogTitle, OnRollerShutterCmdListener Listener, String DiaTag ) 
	{		
		mDiaTitle = dialogTitle;
		mDiaTag = DiaTag;
		mListener = Listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		AlertDialog    mDialog = null;
		FlavorDialogBuilder FactoryResetDialogBuilder;

		Context ctx = getActivity();

		LayoutInflater inflater = LayoutInflater.from(ctx);
		// Inflated without a parent, since the builder attaches it as the dialog's custom view.
		View wholeView = inflater.inflate(R.layout.roller_shutter,null);

		ImageView up = (ImageView) wholeView.findViewById(R.id.up);
		ImageView stop = (ImageView) wholeView.findViewById(R.id.stop);
		ImageView down = (ImageView) wholeView.findViewById(R.id.down);
		
		up.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View arg0)
			{
				try {
					// Each tap builds a new capability named "Output" whose simple description
					// holds the UP action and its stateString; if either call throws, the tap is
					// ignored and nothing reaches the listener.
					LYT_CapabilityObj cap1 = new LYT_CapabilityObj("Output", LYT_CapabilityObj.ECapabilityName.SIMPLE);
					cap1.setSimpleDescription(LYT_ZWDeviceObj.LYT_ZW_ACTION_TYPE.UP, LYT_ZWDeviceObj.LYT_ZW_ACTION_TYPE.UP.stateString);
					if(mListener != null)
						mListener.OnRollerShutterCmd(cap1);
				} catch (IllegalArgumentException e) {}
				catch (JSONException e) {}
			}
		});
		
		stop.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View arg0)
			{
				try {
					// Same as the up control, with the STOP action.
					LYT_CapabilityObj cap1 = new LYT_CapabilityObj("Output", LYT_CapabilityObj.ECapabilityName.SIMPLE);
					cap1.setSimpleDescription(LYT_ZWDeviceObj.LYT_ZW_ACTION_TYPE.STOP, LYT_ZWDeviceObj.LYT_ZW_ACTION_TYPE.STOP.stateString);
					if(mListener != null)
						mListener.OnRollerShutterCmd(cap1);
				} catch (IllegalArgumentException e) {}
				catch (JSONException e) {}
			}
		});
		
		down.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View arg0)
			{
				try {
					// Same as the up control, with the DOWN action.
					LYT_CapabilityObj cap1 = new LYT_CapabilityObj("Output", LYT_CapabilityObj.ECapabilityName.SIMPLE);
					cap1.setSimpleDescription(LYT_ZWDeviceObj.LYT_ZW_ACTION_TYPE.DOWN, LYT_ZWDeviceObj.LYT_ZW_ACTION_TYPE.DOWN.stateString);
					if(mListener != null)
						mListener.OnRollerShutterCmd(cap1);
				} catch (IllegalArgumentException e) {}
				catch (JSONException e) {}
			}
		});

		FactoryResetDialogBuilder = new FlavorDialogBuilder(ctx); 
		FactoryResetDialogBuilder
		.setTitle(mDiaTitle)
		.setTitleColor(FlavorsGlobalValues.DialogColor)
		.setDividerColor(FlavorsGlobalValues.DialogColor)
		.setCustomView(wholeView)
		.setPositiveButton(R.string.back,null);
		// Create the AlertDialog object and return it
		mDialog = FactoryResetDialogBuilder.create();
		mDialog.setCanceledOnTouchOutside(true);
		// The builder registered the Back button with a null listener; setting the Button's own
		// listener after show replaces AlertDialog's default handling, so a click just dismisses.
		mDialog.setOnShowListener(new DialogInterface.OnShowListener() 
		{
			@Override
			public void onShow(final DialogInterface dialog) 
			{
				// getButton returns null before the dialog is shown, which is why this lookup
				// waits for onShow.
				Button cancel = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
				cancel.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View view) 
					{
						dialog.dismiss();
					}
				});
			}
		});
		return mDialog;
	}
}
