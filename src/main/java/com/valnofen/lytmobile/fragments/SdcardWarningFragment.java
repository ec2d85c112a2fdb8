/*
 * Shows a one-button warning whose title comes from a fixed static string and whose message is the
 * sdcard_need_remove resource; OK dismisses it.
 */
package com.valnofen.lytmobile.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.valnofen.alytuilib.R;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;

public class SdcardWarningFragment extends DialogFragment
{
	
    /**
     * Kept so the OK handler can reach the dialog built in onCreateDialog.
     */
    private AlertDialog    dialog = null;
    private static String bdialogTitle="Attenzione";
	/**
	 * Returns a fresh fragment with no arguments set.
	 */
	public static SdcardWarningFragment newInstance(String dialogTitle) 
	{
		SdcardWarningFragment fragmentinstance = new SdcardWarningFragment();
		return  fragmentinstance;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		FlavorDialogBuilder builder = new FlavorDialogBuilder(getActivity());
		builder.setTitle(bdialogTitle)
		.setMessage(getResources().getString(R.string.sdcard_need_remove))
		.setTitleColor(FlavorsGlobalValues.DialogColor)
		.setDividerColor(FlavorsGlobalValues.DialogColor)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Uses the field, which is assigned before the button can be pressed.
				dialog.dismiss();
			}
		});
		// Create the AlertDialog object and return it
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
}
