package com.torrinor.lytmobile.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torrinor.lytmobile.R;
import com.valnofen.lyt.objects.entities.LYT_EventObj_V2;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;

/**
 * Fragment for Event dialog 
 */
public class LytEventDialogFragment extends DialogFragment {
	/**
	 * Static, so a second newInstance call replaces the event for every instance; the dialog reads
	 * the event's description from the fragment arguments instead.
	 */
	private static LYT_EventObj_V2 event;
	private static String mDialogTitle = "Event";
	


	public static LytEventDialogFragment newInstance(Object object) {
		LytEventDialogFragment f = new LytEventDialogFragment();
		// The cast throws ClassCastException for any object that is not an LYT_EventObj_V2.
		event= (LYT_EventObj_V2) object;
		Bundle args = new Bundle();
		args.putCharSequence("description", event.getGeneratorDescrption());
		f.setArguments(args);
		return f;
	}

	@SuppressWarnings("deprecation")
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		final View wholeView = inflater.inflate(R.layout.lyt_event_fragment, null);
		
		TextView description=(TextView)wholeView.findViewById(R.id.event_description);
		// Reads the description kept in the fragment arguments, so it survives recreation.
		description.setText(getArguments().getCharSequence("description"));
		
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
