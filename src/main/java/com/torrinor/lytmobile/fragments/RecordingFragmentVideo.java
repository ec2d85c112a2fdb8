package com.torrinor.lytmobile.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.torrinor.lytmobile.R;
import com.torrinor.lytmobile.adapters.ExpandableListViewAdapter;
import com.torrinor.lytmobile.connection.LYTApplicationContext;
import com.valnofen.lyt.objects.entities.ParentItem;
import com.valnofen.lyt.storageImage.RecordingObj;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TreeMap;

/**
 * The video recordings of the hub as a calendar, one year at a time: a group per month with the
 * days that have recordings (four in the group row, the others in its child), each day opening
 * RecordActivity.
 */
public class RecordingFragmentVideo extends SherlockFragment {

	private ExpandableListView expandView;
	private TextView yearText;
	private ArrayList<RecordingObj> records = new ArrayList<RecordingObj>();
	/** recordings per year, as counts [month][day] */
	private TreeMap<Integer, Integer[][]> counts = new TreeMap<Integer, Integer[][]>();
	private int year = Calendar.getInstance().get(Calendar.YEAR);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.expande, container, false);
		expandView = (ExpandableListView) v.findViewById(R.id.expandablelistview);
		expandView.setGroupIndicator(null);
		yearText = (TextView) v.findViewById(R.id.yearText);
		ImageView prev = (ImageView) v.findViewById(R.id.prevyear);
		ImageView next = (ImageView) v.findViewById(R.id.nextyear);
		prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showYear(year - 1);
			}
		});
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showYear(year + 1);
			}
		});
		new GetRecordsTask().execute();
		return v;
	}

	private class GetRecordsTask extends AsyncTask<Void, Void, ArrayList<RecordingObj>> {

		@Override
		protected ArrayList<RecordingObj> doInBackground(Void... params) {
			return RecordingObj.setCalParameters(LYTApplicationContext.pManagerMobile.getRecords());
		}

		@Override
		protected void onPostExecute(ArrayList<RecordingObj> result) {
			if (result == null || getActivity() == null)
				return;
			records = result;
			counts.clear();
			for (RecordingObj r : records) {
				Integer[][] yearCounts = counts.get(r.getAnnoInizio());
				if (yearCounts == null) {
					yearCounts = new Integer[13][32];
					for (Integer[] month : yearCounts)
						Arrays.fill(month, 0);
					counts.put(r.getAnnoInizio(), yearCounts);
				}
				yearCounts[r.getMeseInizio()][r.getGiornoInizio()]++;
			}
			// the most recent year with recordings comes first
			showYear(counts.isEmpty() ? year : counts.lastKey());
		}
	}

	/**
	 * Groups the recordings of the year by month, one recording standing for each day.
	 */
	private void showYear(int newYear) {
		year = newYear;
		yearText.setText(Integer.toString(year));
		ArrayList<ParentItem> months = new ArrayList<ParentItem>();
		for (int month = 1; month <= 12; month++) {
			ArrayList<RecordingObj> days = new ArrayList<RecordingObj>();
			for (int day = 1; day <= 31; day++) {
				for (RecordingObj r : records) {
					if (r.getAnnoInizio() == year && r.getMeseInizio() == month && r.getGiornoInizio() == day) {
						days.add(r);
						break;
					}
				}
			}
			if (days.isEmpty())
				continue;
			ParentItem item = new ParentItem();
			item.setMonth(month);
			item.setParentdat(new ArrayList<RecordingObj>(days.subList(0, Math.min(4, days.size()))));
			if (days.size() > 4) {
				ParentItem.ChildItem child = new ParentItem.ChildItem();
				child.setReg(new ArrayList<RecordingObj>(days.subList(4, days.size())));
				item.getChildItemList().add(child);
			}
			months.add(item);
		}
		expandView.setAdapter(new ExpandableListViewAdapter(getActivity(), months, counts));
	}
}
