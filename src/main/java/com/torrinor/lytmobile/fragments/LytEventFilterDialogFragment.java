/*
 * Shows the "Filter By" chooser with three tappable rows for the date, macrocategory and type
 * filters. Each row first dismisses this dialog and then shows its filter dialog through this
 * fragment's FragmentManager under the tag "dialog", so only the filter dialog stays on screen.
 * The filter dialog, not this one, reports the choice to the activity; Cancel or a touch outside
 * only closes the chooser.
 */
package com.torrinor.lytmobile.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.torrinor.lytmobile.R;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;

/**
 * Fragment for Event filter dialog , let choose the right filter
 */
public class LytEventFilterDialogFragment extends DialogFragment {
	private static String mDialogTitle = "Filter By";
	

	public static LytEventFilterDialogFragment newInstance() {
		return new LytEventFilterDialogFragment();
	}

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		final View wholeView = inflater.inflate(R.layout.lyt_event_filter, null);


		// The inflated layout must contain these three ids; otherwise findViewById returns null
		// and the setOnClickListener calls below throw NullPointerException.
		LinearLayout date = (LinearLayout) wholeView.findViewById(R.id.event_datelinear);
		LinearLayout macro =(LinearLayout) wholeView.findViewById(R.id.event_macrolinear);
		LinearLayout entity =(LinearLayout) wholeView.findViewById(R.id.event_entitylinear);
		date.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismissed before the next dialog is shown, so the chooser and the filter dialog
				// are not stacked.
				LytEventFilterDialogFragment.this.dismiss();
				LytEventDateFilterDialogFragment date1 = LytEventDateFilterDialogFragment.newInstance();
				date1.show(LytEventFilterDialogFragment.this.getFragmentManager(), "dialog");
			}
		});
		macro.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LytEventFilterDialogFragment.this.dismiss();
				LytEventMacroFilterDialogFragment macro1 = LytEventMacroFilterDialogFragment.newInstance();
				macro1.show(LytEventFilterDialogFragment.this.getFragmentManager(), "dialog");
			}
		});
		entity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LytEventFilterDialogFragment.this.dismiss();
				// The entity row opens the type filter dialog.
				LytEventTypeFilterDialogFragment type1 = LytEventTypeFilterDialogFragment.newInstance();
				type1.show(LytEventFilterDialogFragment.this.getFragmentManager(), "dialog");
			}
		});
		 
		
		FlavorDialogBuilder builder = new FlavorDialogBuilder(getActivity());
		builder.setTitle(mDialogTitle)
				.setDividerColor(FlavorsGlobalValues.DialogColor)
				.setTitleColor(FlavorsGlobalValues.DialogColor)
				.setCustomView(wholeView)
				.setNegativeButton(R.string.cancel, null);

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}

}
