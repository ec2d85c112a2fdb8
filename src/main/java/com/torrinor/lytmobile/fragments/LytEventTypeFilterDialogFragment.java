/*
 * Lists the entity types returned by LYT_ENTITY_TYPE.getAllUIType as localized strings. On a tap
 * it closes and hands the chosen type to the hosting EventsListActivity through onTypeFilterSet.
 * Display strings are added in list order, so an item's position is its index in list.
 */
package com.torrinor.lytmobile.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torrinor.lytmobile.R;
import com.torrinor.lytmobile.events.EventsListActivity;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lytmobile.adapters.LytSimpleStringArrayAdapter;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for Event filter dialog 
 */
public class LytEventTypeFilterDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {
	private static String mDialogTitle = "Select Type";
	/**
	 * Null until onCreateDialog loads it, so onItemClick depends on the dialog having been created
	 * first.
	 */
	List<ConstantValueLYT.LYT_ENTITY_TYPE> list;
	private ListView mylist;
	private LytSimpleStringArrayAdapter mAdapter;
	

	public static LytEventTypeFilterDialogFragment newInstance() {
		return new LytEventTypeFilterDialogFragment();
	}

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		list=ConstantValueLYT.LYT_ENTITY_TYPE.getAllUIType();
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		final View wholeView = inflater.inflate(R.layout.lyt_list, null);


		mylist=(ListView) wholeView.findViewById(android.R.id.list);
		mylist.setOnItemClickListener(this);
		ArrayList<String> typesString= new ArrayList<String>();
		// Position i in the adapter holds the label of list.get(i), which onItemClick relies on.
		for (ConstantValueLYT.LYT_ENTITY_TYPE m: list){
			typesString.add(m.toString(getActivity()));
		}
		mAdapter = new LytSimpleStringArrayAdapter(getActivity(), typesString);
		mylist.setAdapter(mAdapter);

		
		
		FlavorDialogBuilder builder = new FlavorDialogBuilder(getActivity());
		builder.setTitle(mDialogTitle)
				.setDividerColor(FlavorsGlobalValues.DialogColor)
				.setTitleColor(FlavorsGlobalValues.DialogColor)
				.setCustomView(wholeView);

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LytEventTypeFilterDialogFragment.this.dismiss();
		ConstantValueLYT.LYT_ENTITY_TYPE t=list.get(position);
		// The host must be an EventsListActivity, or this cast throws ClassCastException.
		EventsListActivity callingActivity = (EventsListActivity) getActivity();
		callingActivity.onTypeFilterSet(t);
		
	}

}
