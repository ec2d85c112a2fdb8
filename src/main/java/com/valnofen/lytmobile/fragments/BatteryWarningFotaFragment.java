/*
 * Shows a fixed low-battery warning with a single OK button that closes it. The title comes from a
 * static default, and newInstance returns a plain instance.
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

public class BatteryWarningFotaFragment extends DialogFragment{
	
	private static String bdialogTitle = "Attenzione";
	/**
	 * Kept as a field so the OK handler can dismiss the dialog built in onCreateDialog.
	 */
	private AlertDialog dialog;

	
	public static BatteryWarningFotaFragment newInstance(String dialogTitle) {
		return new BatteryWarningFotaFragment();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		FlavorDialogBuilder builder = new FlavorDialogBuilder(getActivity());
		 builder
		.setTitle(bdialogTitle)
		.setMessage(getResources().getString(R.string.low_level_battery_fota))
		.setTitleColor(FlavorsGlobalValues.DialogColor)
		.setDividerColor(FlavorsGlobalValues.DialogColor)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Qualified with the outer class because the listener parameter named dialog hides
				// the field.
				BatteryWarningFotaFragment.this.dialog.dismiss();
			}
		});
		
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		
		return dialog;
	}

}
