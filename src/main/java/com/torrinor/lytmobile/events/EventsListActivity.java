/*
 * Lists events fetched from the manager and lets the user narrow them by macro category, entity
 * type, one date or a date range. Filters that go through GetEvents store their parameters in
 * fields and set filtro, whose value picks the query in the background step. The result is then
 * sorted, wrapped in a new adapter and counted in the subtitle. The one-date and no-date filters
 * query on the calling thread instead and leave filtro unchanged.
 */
package com.torrinor.lytmobile.events;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.torrinor.lytmobile.R;
import com.torrinor.lytmobile.activities.LYTBasicActivityWithSlidingMenu;
import com.torrinor.lytmobile.fragments.LytEventDialogFragment;
import com.torrinor.lytmobile.fragments.LytEventFilterDialogFragment;
import com.valnofen.lyt.objects.entities.DateObj;
import com.valnofen.lyt.objects.entities.LYT_EventObj_V2;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lytmobile.adapters.LYTMobileEventAdapterV2;
import com.valnofen.lytmobile.connection.ApplicationContext;

import java.util.ArrayList;
import java.util.Collections;

/**
 *
 * Show EventList
 */
public class EventsListActivity extends LYTBasicActivityWithSlidingMenu implements AdapterView.OnItemClickListener{

	/**
	 * Item id used both when the menu item is added and when it is matched in
	 * onOptionsItemSelected.
	 */
	private static final int FILTER_MENU = 0;
	private ListView 						Listview;

	private ProgressDialog 					progDialog;

	private ArrayList<LYT_EventObj_V2> 	eventList;
	private LYTMobileEventAdapterV2 			mAdapter;
	private Context 						thisActivityCtx;
	/**
	 * Query selector read by GetEvents: 1 macro category, 2 date range, 3 entity type, 4 full
	 * list.
	 */
	private int 							filtro;
	private DateObj 						from,to;
	private ConstantValueLYT.LYT_ENTITY_TYPE 				type;
	private LYT_EventObj_V2.MacroCategoria 					macro;




	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lyt_list);

		thisActivityCtx = this;


		this.setSubtitle(R.string.events);

		Listview = (ListView) findViewById(android.R.id.list);
		Listview.setOnItemClickListener(this);
		int actionBarSize = ApplicationContext.obtainActionBarHeight();
		Listview.setPadding(0, actionBarSize, 0,0);

		// Start with the full list.
		filtro = 4;

		new GetEvents().execute();

	}

	/**
	 * Nothing is written to the bundle, and the superclass method is not called.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState){

	}

	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {

		return super.onContextItemSelected(menuItem);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0,FILTER_MENU,0,"Filter").setIcon(R.drawable.ic_search)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return super.onCreateOptionsMenu(menu);

	}


	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {

		switch(item.getItemId()){
		case FILTER_MENU:

			LytEventFilterDialogFragment f = LytEventFilterDialogFragment.newInstance();

			f.show(getFragmentManager(), "dialog");

			break;



		}

		return super.onOptionsItemSelected(item);


	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {


		// Any fragment already tagged "dialog" is removed so that only one detail dialog is
		// tracked under that tag.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		// Create and show the dialog.
		LytEventDialogFragment newFragment = LytEventDialogFragment.newInstance(adapter.getItemAtPosition(position));
		// The dialog receives the clicked row's item from the adapter.
		newFragment.show(getSupportFragmentManager(), "dialog");




	}

	public void onDateFilterSet(int fromyear,int fromMonthOfYear ,int fromdayOfMonth,int toyear,int toMonthOfYear, int todayOfMonth) {

		filtro = 2;
		// The month is shifted up by one before building DateObj, so 0 becomes 1; day and year
		// pass through unchanged.
		from = new DateObj(fromdayOfMonth,fromMonthOfYear+1,fromyear);
		to = new DateObj(todayOfMonth ,toMonthOfYear+1 ,toyear );


		new GetEvents().execute();

	}

	public void onDateFilterNoSet(){

		// Runs on the calling thread with no progress dialog, unlike the filters that go through
		// GetEvents.
		eventList = ApplicationContext.pManagerMobile.getEventList(0);
		// A null list is shown as an empty list here.
		if(eventList == null)
			eventList = new ArrayList<LYT_EventObj_V2>();
		mAdapter = new LYTMobileEventAdapterV2(thisActivityCtx , eventList);
		Listview.setAdapter(mAdapter);
		// The sort follows setAdapter, and notifyDataSetChanged below makes the adapter redraw
		// afterwards.
		Collections.sort(eventList);
		if(eventList.size() == 0){
			this.setSubtitle(R.string.events);
		}else{
			// Example: with 12 events the subtitle is the events label followed by " (12)".
			this.setSubtitle(getString(R.string.events) + " ("+eventList.size()+")");
		}
		mAdapter.notifyDataSetChanged();

	}

	public void onOneDateFilterSet(int fromyear,int fromMonthOfYear ,int fromdayOfMonth) {

		DateObj from = new DateObj(fromdayOfMonth,fromMonthOfYear+1,fromyear);

		eventList = ApplicationContext.pManagerMobile.GetEventsWithDate(from);
		// A null list is shown as an empty list here.
		if(eventList == null)
			eventList = new ArrayList<LYT_EventObj_V2>();

		mAdapter = new LYTMobileEventAdapterV2(thisActivityCtx , eventList);
		Listview.setAdapter(mAdapter);
		Collections.sort(eventList);
		if(eventList.size() == 0){
			this.setSubtitle(R.string.events);
		}else{
			this.setSubtitle(getString(R.string.events) + " ("+eventList.size()+")");
		}
		mAdapter.notifyDataSetChanged();


	}

	/**
	 * Stores the category, selects query 1, then reloads in the background.
	 */
	public void onMacroFilterSet(LYT_EventObj_V2.MacroCategoria m){
		macro = m;
		filtro = 1;

		new GetEvents().execute();

	}

	public void onTypeFilterSet(ConstantValueLYT.LYT_ENTITY_TYPE t){

		type = t;
		filtro = 3;

		new GetEvents().execute();

	}





	/**
	 * Loads events for the current filtro off the main thread behind a progress dialog, then shows
	 * the result.
	 */
	private class GetEvents extends AsyncTask<Void, String, Void> {

		@Override
		protected void onPreExecute() {
			progDialog = getProgressDialog();
			progDialog.setCancelable(true);
			progDialog.setMessage(getString(R.string.loading_data));

			// Cancelling while loading stops the task and closes the whole screen.
			progDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface arg0) {
					cancel(true);
					EventsListActivity.this.finish();
				}
			});

			progDialog.show();

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			switch(filtro){
			case 1:

				eventList = ApplicationContext.pManagerMobile.GetEventsWithMacroCategory(macro);

				break;
			case 2:

				eventList = ApplicationContext.pManagerMobile.GetEventsWith2Dates(from,to);

				break;
			case 3:

				eventList = ApplicationContext.pManagerMobile.GetEventsWithTypeDevice(type);

				break;
			case 4:

				eventList = ApplicationContext.pManagerMobile.getEventList(0);

				break;
			}

			// The fetch is done by this point, so the dialog can no longer be cancelled.
			progDialog.setCancelable(false);
			if(eventList != null){
				Collections.sort(eventList);
			}



			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			// Skips updating views if the screen is already closing, for example after a cancel.
			if(!EventsListActivity.this.isFinishing()) {
				// A null result from the manager closes the screen, whereas an empty list stays
				// open with the plain subtitle.
				if(eventList == null){
					EventsListActivity.this.finish();
				}else{
					mAdapter = new LYTMobileEventAdapterV2(thisActivityCtx , eventList);
					Listview.setAdapter(mAdapter);
					if(eventList.size() == 0){
						EventsListActivity.this.setSubtitle(R.string.events);
					}else{
						EventsListActivity.this.setSubtitle(getString(R.string.events) + " ("+eventList.size()+")");
					}
				}
				if(progDialog.isShowing())
					progDialog.dismiss();
			}
		}

		@Override
		protected void onCancelled() {

		}
	}




}
