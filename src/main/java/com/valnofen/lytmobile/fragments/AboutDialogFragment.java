/*
 * Shows an about dialog with two text values passed through the fragment arguments, so they are
 * restored when the fragment is recreated. newInstance packs the version and a second string into
 * one string array. onCreateDialog reads the array back, fills a custom layout and wraps it in a
 * FlavorDialogBuilder dialog that uses the shared flavor color for title and divider.
 */
package com.valnofen.lytmobile.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.compat.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valnofen.alytuilib.R;
import com.valnofen.lytmobile.connection.ApplicationContext;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;

public class AboutDialogFragment extends DialogFragment {
	
	public static final String FragmentTAG = AboutDialogFragment.class.getSimpleName();
	public static final String ArgumentsTag = "ArgumentsTag";
	
	public static AboutDialogFragment newInstance(String version,
                                                  String userName) {
		AboutDialogFragment fragmentInstance = new AboutDialogFragment();
		
		// Order matters: onCreateDialog shows index 0 in the version field and index 1 in the
		// state field.
		String[] ArgumentsArray = new String[]{version,userName};
		Bundle bundle = new Bundle();
		bundle.putStringArray(ArgumentsTag, ArgumentsArray);
		fragmentInstance.setArguments(bundle);
		
		return fragmentInstance;
	}
	
	public AboutDialogFragment() {
		
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Requires the fragment to have been created through newInstance; otherwise there is no
		// argument array to read.
		String[] arguments = getArguments().getStringArray(ArgumentsTag); // get arguments
		
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		
		View AboutMeView = inflater.inflate( R.layout.maze_mobile_about_me, null ); // custom view for dialog
		TextView verText = (TextView) AboutMeView.findViewById(R.id.version_text);
		TextView stateText = (TextView) AboutMeView.findViewById(R.id.app_state);
		
		verText.setText(arguments[0]);
		stateText.setText(arguments[1]);
		
		FlavorDialogBuilder builder = new FlavorDialogBuilder(getActivity());
		builder
		.setDividerColor(FlavorsGlobalValues.DialogColor)
		.setTitle(getResources().getString(R.string.about))
		.setIcon(ContextCompat.getDrawable(ApplicationContext.getAppContext(), R.drawable.alert_icon))
		.setCustomView(AboutMeView)
		.setTitleColor(FlavorsGlobalValues.DialogColor)
		.hideMessageView()
		;
		Dialog dialog = builder.create();
		// Tapping outside the dialog is one way to close it.
		dialog.setCanceledOnTouchOutside(true);
		
		return dialog;
	}

}
