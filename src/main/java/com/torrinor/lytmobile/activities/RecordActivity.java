/*
 * Lists the recordings that started on one day, which the starting intent gives as day, month and
 * year extras, in an expandable list with one group per recording. onCreate starts two independent
 * loads: RecordActAsynkTask filters the records from the shared manager into total and itemList
 * and then chains ImageFiller, while LoadDeviceItemsAsyncTask fetches all devices and its finish
 * callback builds the RecordAdapter from itemList, maps and the device list. The static dialog
 * field is shared by both tasks and by the adapter's cursor listener, and each show replaces the
 * previous reference. Going back stops the adapter's play and image threads through static flags.
 */
package com.torrinor.lytmobile.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrinor.lytmobile.R;
import com.torrinor.lytmobile.adapters.RecordAdapter;
import com.torrinor.lytmobile.connection.LYTApplicationContext;
import com.valnofen.lyt.objects.entities.ImageObj;
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.objects.entities.ParentItem;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList;
import com.valnofen.lyt.storageImage.RecordingObj;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lytmobile.utilities.LoadDeviceItemsAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

public class RecordActivity extends LYTBasicActivityWithSlidingMenu implements LoadDeviceItemsAsyncTask.OnDeviceItemsLoadListener {

	/**
	 * Flat list of the same recordings that itemList wraps in groups; ImageFiller reads it.
	 */
	public ArrayList<RecordingObj> total;
	private ExpandableListView expandView;
	private ArrayList<ParentItem> itemList;
	public RecordAdapter adapter;
	/**
	 * Bitmap cache keyed by string; it starts empty and is handed to the adapter.
	 */
	public HashMap<String, Bitmap> maps;
	/**
	 * The month is getMeseInizio's, 1 for January, as the day list passes it; getMonthFromInt takes
	 * it less one.
	 */
	private int giorno,mese,anno;
	private RecordActivity ctx;
	/**
	 * Static, so whichever task or listener showed a dialog last is the one a later dismiss
	 * closes.
	 */
	static ProgressDialog dialog;
	static Context context;
	public RecordAdapter.onCursorClickListener listener;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expande);
		ctx=this;
		expandView=(ExpandableListView) findViewById(R.id.expandablelistview);
		// Removes the expand arrow, since groups cannot be collapsed.
		expandView.setGroupIndicator(null);
		context=this;
		maps=new HashMap<String,Bitmap>();


		TextView yeartext=(TextView) findViewById(R.id.yearText);
		ImageView leftarrow=(ImageView) findViewById(R.id.prevyear);
		ImageView rightarrow=(ImageView) findViewById(R.id.nextyear);
		// Year navigation arrows are hidden because this screen shows a single fixed day.
		leftarrow.setVisibility(View.INVISIBLE);
		rightarrow.setVisibility(View.INVISIBLE);

		
		// A missing extra falls back to 0, which the title shows as "Brumaio", the fallback of getMonthFromInt.
		giorno=getIntent().getIntExtra("day", 0);
		mese=getIntent().getIntExtra("month", 0);
		anno=getIntent().getIntExtra("year", 0);
		// Day 5 with month 2 displays as "5-" followed by the february string.
		yeartext.setText(Integer.toString(giorno)+"-"+getMonthFromInt(mese - 1));

		// groups stay expanded: swallow group clicks
		expandView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});

		// A null varargs array is passed; doInBackground never reads its params.
		Void[] params=null;
		new RecordActAsynkTask().execute(params);
		LoadDeviceItemsAsyncTask loadItemstask;
		loadItemstask = new LoadDeviceItemsAsyncTask(this, this, "");
		loadItemstask.start(ConstantValueLYT.LYT_ENTITY_TYPE.ALL_DEVICE, true, LytCommandGetList.EGetListFilter.FILTER_ALL);

		// The adapter calls these around its slow work; show stores the new dialog in the shared
		// static field so the matching dismiss closes it.
		listener = new RecordAdapter.onCursorClickListener() {
			
			@Override
			public void onDialogShow() {
				dialog=ProgressDialog.show(RecordActivity.this, "WAIT", "WAIT");
			}
			
			@Override
			public void onDialogDismiss() {
				if(dialog!=null){
					dialog.dismiss();
				}
				
			}
		};
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The stop flags are static on the nested thread classes, so clearing one stops that kind
		// of work class-wide; each is cleared only if the adapter created that thread.
		if(adapter!=null){
			if(adapter.playThread!=null){
				RecordAdapter.PlayThread.setRunnable(false);
			}
			if(adapter.thread!=null){
				RecordAdapter.GetImageThread.setRunner(false);
			}
		}

	
	
	}

	/**
	 * Maps 0 to 11 onto month string resources, e.g. 11 gives december; any other value, such as
	 * -1 from a month of 0, gives the fallback text.
	 */
	public String getMonthFromInt(int n){
		String str="";
		switch(n){
		case 0:
			str=getString(R.string.january);
			break;
		case 1:
			str=getString(R.string.february);
			break;
		case 2:
			str=getString(R.string.march);
			break;
		case 3:
			str=getString(R.string.april);
			break;
		case 4:
			str=getString(R.string.may);
			break;
		case 5:
			str=getString(R.string.june);
			break;
		case 6:
			str=getString(R.string.july);
			break;
		case 7: 
			str=getString(R.string.august);
			break;
		case 8:
			str=getString(R.string.september);
			break;
		case 9:
			str=getString(R.string.october);
			break;
		case 10:
			str=getString(R.string.november);
			break;
		case 11:
			str=getString(R.string.december);
			break;
		default:
			str="Brumaio";
			break;
		}
		return str;
	}

	
	public class RecordActAsynkTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialog = new ProgressDialog(RecordActivity.this);
			dialog.setMessage("Please wait...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// setCalParameters returns the list that is then filtered, so rec is reassigned to its
			// result.
			ArrayList<RecordingObj> rec=LYTApplicationContext.pManagerMobile.getRecords();
			total=new ArrayList<RecordingObj>();
			itemList=new ArrayList<ParentItem>();
			rec=RecordingObj.setCalParameters(rec);
			// keep only the recordings that started on the selected day
			for(int i=0;i<rec.size();i++){
				RecordingObj r=rec.get(i);
				// The month is compared unadjusted, so extras day 5, month 2 match a recording
				// whose start fields read 5 and 2 in the same year, while one starting on day 6 is
				// skipped.
				if(r.getAnnoInizio()==anno&&r.getMeseInizio()==mese&&r.getGiornoInizio()==giorno){
					// Each match gets its own one-item list, used both as the group data and as
					// the single child's recording, giving one group with one child per recording.
					ArrayList<RecordingObj> obj=new ArrayList<RecordingObj>();
					obj.add(r);
					total.add(r);
					ParentItem p=new ParentItem();
					ParentItem.ChildItem c=new ParentItem.ChildItem();
					c.setReg(obj);
					p.setParentdat(obj);
					p.getChildItemList().add(c);
					itemList.add(p);
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The first dialog closes before ImageFiller shows its own.
			dialog.dismiss();
			ImageFiller imageFiller=new ImageFiller();
			imageFiller.execute();
		}
	}


	public class ImageFiller extends AsyncTask<Void, Void, Void> {
		/**
		 * These image fields start null and are not set anywhere in this task.
		 */
		private ImageObj imagoThird=null;
		private ImageObj imagoSecond=null;
		private ImageObj imago = null;
		private ArrayList<RecordingObj> recs;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialog = new ProgressDialog(RecordActivity.this);
			dialog.setMessage("Please wait...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {


			try{
				// Assigns the reference only; no copy of total is made.
				recs=total;
			}catch(Exception e){
				e.toString();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dialog.dismiss();
		}
	}



	@Override
	public void OnDeviceItemsLoadFinish(
			ArrayList<LYT_EntitySuperObj> deviceItemsList,
			ConstantValueLYT.LYT_ENTITY_TYPE whichTypeDevice, String ExtraInfo) {

		// Built only once devices arrive; itemList comes from RecordActAsynkTask, and the month is
		// passed as received, without the minus one used for the title.
		adapter=new RecordAdapter(itemList, maps, giorno,mese,anno,deviceItemsList);
		adapter.setInflater((LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE ),ctx,getApplicationContext(),listener);

		expandView.setAdapter(adapter);	
		adapter.notifyDataSetChanged();
	}

	@Override
	public void OnDeviceItemsLoadCanceled(ConstantValueLYT.LYT_ENTITY_TYPE whichTypeDevice,
			String ExtraInfo) {

	}

}
