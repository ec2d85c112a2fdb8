/*
 * Shows a dialog with one checkbox for turning push notifications on or off. The starting state
 * travels in the arguments bundle, and onCreateDialog reads it to preset the checkbox. The change
 * listener may be supplied before or after the dialog is built, because both paths go through
 * tryToSetListeners.
 */
package com.valnofen.lytmobile.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.valnofen.alytuilib.R;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;

public class PushDialogFragment extends DialogFragment {
	

    public static final String FragmentTAG = "PushDialogFragment";
    private static final String PUSH_ENABLED_FLAG_NAME = "PUSH_ENABLED_FLAG";
    
    /**
     * Plain field, so unlike the flag in the arguments it does not survive the system recreating
     * the fragment, and it stays null until set again.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = null;
    
    private CheckBox pushEnableCK = null;
    
	public static PushDialogFragment getInstance(boolean pushEnabledFlag){
        Bundle dialogBundle = new Bundle();
        dialogBundle.putBoolean(PUSH_ENABLED_FLAG_NAME,pushEnabledFlag);
        PushDialogFragment pdf = new PushDialogFragment();
        pdf.setArguments(dialogBundle);
		return pdf;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		LayoutInflater dialogLayoutInflater = LayoutInflater.from(getActivity());
		
		// Falls back to unchecked when the key is absent.
		boolean pushEnabledStatus = getArguments().getBoolean(PUSH_ENABLED_FLAG_NAME, false);
		
		View pushDialogView = dialogLayoutInflater.inflate(R.layout.lyt_push_settings_dialog, null);
		
		pushEnableCK = (CheckBox)pushDialogView.findViewById(R.id.push_enabled_status_checkbox);
		
		// Set before tryToSetListeners runs on this freshly inflated checkbox, so presetting the
		// state does not fire the listener.
		pushEnableCK.setChecked(pushEnabledStatus);
		
		tryToSetListeners();
		
		FlavorDialogBuilder builder = new FlavorDialogBuilder(getActivity());
		
		builder.setTitle(getResources().getString(R.string.push_dialog_title_label))
			   .setTitleColor(FlavorsGlobalValues.DialogColor)
			   .setDividerColor(FlavorsGlobalValues.DialogColor)
			   .setCustomView(pushDialogView)
			   .hideMessageView();
		
		Dialog pushDialog = builder.create();
		
		return pushDialog;
	}
	
	public void setOnPushCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener){
		onCheckedChangeListener = listener;
		tryToSetListeners();
	}
	
	/**
	 * Does nothing until both exist. A listener set before onCreateDialog is attached there, and
	 * one set later goes straight onto the checkbox.
	 */
	private void tryToSetListeners(){
		if(pushEnableCK != null){
			if(onCheckedChangeListener != null){
				pushEnableCK.setOnCheckedChangeListener(onCheckedChangeListener);
			}
		}
	}
	

}
