/*
 * Lists every macrocategory from MacroCategoria.getAllMacro as localized strings. On a tap it
 * closes and passes the chosen macrocategory to the hosting EventsListActivity through
 * onMacroFilterSet. The fragment listens to its own list, and the adapter's strings are built in
 * the same order as the list field, so a tapped position indexes that field directly.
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
import com.valnofen.lyt.objects.entities.LYT_EventObj_V2;
import com.valnofen.lytmobile.adapters.LytSimpleStringArrayAdapter;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for Event filter dialog 
 */
public class LytEventMacroFilterDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener{
	private static String mDialogTitle = "Select Macrocategory";
	private ListView mylist;
	private LytSimpleStringArrayAdapter mAdapter;
	/**
	 * Filled at construction, before onCreateDialog runs, and kept so that onItemClick can map a
	 * position back to its object.
	 */
	List<LYT_EventObj_V2.MacroCategoria> list = LYT_EventObj_V2.MacroCategoria.getAllMacro();
	

	public static LytEventMacroFilterDialogFragment newInstance() {
		return new LytEventMacroFilterDialogFragment();
	}

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		final View wholeView = inflater.inflate(R.layout.lyt_list, null);
		

		mylist=(ListView) wholeView.findViewById(android.R.id.list);
		mylist.setOnItemClickListener(this);
		ArrayList<String> macrosString= new ArrayList<String>();
		for (LYT_EventObj_V2.MacroCategoria m: list){
			macrosString.add(m.toString(getActivity()));
		}
		mAdapter = new LytSimpleStringArrayAdapter(getActivity(), macrosString);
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
		// getActivity is read after dismiss, and the cast needs the host to be an
		// EventsListActivity.
		LytEventMacroFilterDialogFragment.this.dismiss();
		LYT_EventObj_V2.MacroCategoria m=list.get(position);
		EventsListActivity callingActivity = (EventsListActivity) getActivity();
		callingActivity.onMacroFilterSet(m);
		
	}

}
