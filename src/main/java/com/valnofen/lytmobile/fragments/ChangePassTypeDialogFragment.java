/*
 * Offers a choice between two password kinds and opens ChangePassDialogFragment for the chosen
 * one. Selecting an item maps its position to a tag and passes the item text as the new dialog's
 * title. The title of this dialog is kept in a static field set by newInstance.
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

public class ChangePassTypeDialogFragment extends DialogFragment 
{
	public static final String FragmentTAG = ChangePassTypeDialogFragment.class.getSimpleName();
	public static final String ArgumentsTag = "ArgumentsTag";
	public static final String MASTER_PASS = "master_pass";
	public static final String LOCAL_PASS = "local_pass";

	private static String mDialogTitle = "";

	/**
	 * Return new instance of this class
	 */
	public static ChangePassTypeDialogFragment newInstance(String dialogTitle, String dialogTag ) {
		ChangePassTypeDialogFragment fragmentInstance = new ChangePassTypeDialogFragment();

		mDialogTitle = dialogTitle;

		return fragmentInstance;
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{

		FlavorDialogBuilder builder = new FlavorDialogBuilder(getActivity());
		builder
		.setTitle(mDialogTitle)
		.setDividerColor(FlavorsGlobalValues.DialogColor)
		.setTitleColor(FlavorsGlobalValues.DialogColor)
		.hideMessageView()
		;
		// Order matters: in the click handler below, position 0 maps to LOCAL_PASS and position 1
		// to MASTER_PASS.
		final String[] items = new String[] {getString(R.string.admin),getString(R.string.guest)};

		builder.setItems( items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) 
			{
				String diaTag= "";

				switch(which)
				{
				case 0:
					diaTag = LOCAL_PASS;
					break;
				case 1:
					diaTag = MASTER_PASS;
					break;
					default:
						break;
				}
				
				// Example: tapping the second item opens a dialog titled with the guest string and
				// tagged MASTER_PASS; the same tag is used as the fragment manager tag.
				ChangePassDialogFragment ChangePassDialogFragmentDia = ChangePassDialogFragment.newInstance(items[which], diaTag);
				ChangePassDialogFragmentDia.show(getActivity().getSupportFragmentManager(), diaTag);

			}
		});

		builder.setNegativeButton(R.string.cancel, null);

		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);

		return dialog;

		
	}
}
