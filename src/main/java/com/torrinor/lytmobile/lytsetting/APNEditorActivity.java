/*
 * Shows the fields of one APN record as two-line rows, in a ListView in portrait or a GridView in
 * landscape, lets the user edit a field through a dialog, and hands the record back when the user
 * presses back. The record arrives as a JSON string under APN_INFO, taken from the saved state or
 * the intent extras. initData turns each getDetailsList entry into a first_row/second_row map that
 * keeps the entry's function. onItemClick passes that function to the edit dialog and refreshes
 * the row afterwards. setResult then returns the changed flag and, only if it is set, the new
 * JSON.
 */
package com.torrinor.lytmobile.lytsetting;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrinor.lytmobile.R;
import com.torrinor.lytmobile.activities.LYTBasicActivityWithSlidingMenu;
import com.torrinor.lytmobile.connection.LYTApplicationContext;
import com.torrinor.lytmobile.fragments.LytAPNFieldDialogFragment;
import com.valnofen.lyt.protocol.APNMappedObj;
import com.valnofen.lytmobile.adapters.LytSettingListAdapter;
import com.valnofen.lytmobile.connection.ApplicationContext;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class APNEditorActivity extends LYTBasicActivityWithSlidingMenu implements AdapterView.OnItemClickListener {

	public static final String APN_INFO = "APNINFO";
	public static final String APN_INFO_CHANGED = "APNINFO_CHANGED";
	public static final String NEW_APN_INFO = "NEW_APN_INFO";

	private Context thisActivityCtx;

	private LytSettingListAdapter mAdapter;
	private ListView listview;
	private GridView gridView;
	private TextView emptyText;
	private ArrayList<HashMap<String, String>> setting_options = new ArrayList<HashMap<String, String>>();

	private APNMappedObj apn = null;

	private boolean info_changed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lyt_list_big_block);

		thisActivityCtx = this;

		setTitle(LYTApplicationContext.CurrentImpiantiObj.getImpiantiName());
		setSubtitle(R.string.settings);

		emptyText = (TextView) findViewById(android.R.id.empty);

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			listview = (ListView) findViewById(android.R.id.list);
			listview.setOnItemClickListener(this);
			listview.setEmptyView(emptyText);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			gridView = (GridView) findViewById(R.id.gridView);
			gridView.setOnItemClickListener(this);
			gridView.setEmptyView(emptyText);
		}

		int actionBarSize = ApplicationContext.obtainActionBarHeight();
		if (listview != null) {
			listview.setPadding(0, actionBarSize, 0, 0);
		} else if (gridView != null) {
			gridView.setPadding(0, actionBarSize, 0, 0);
		}

		// Saved state wins only when it holds APN_INFO. After a rotation it carries the edited
		// JSON that onSaveInstanceState stored, so edits survive recreation instead of the
		// original extras being reloaded.
		Bundle bundle = (savedInstanceState != null && savedInstanceState.containsKey(APN_INFO))
				? savedInstanceState : getIntent().getExtras();

		if (bundle != null) {
			try {
				// If APN_INFO is missing, "{}" is parsed. If parsing throws, the exception is only
				// printed, apn stays null and the list stays empty.
				apn = APNMappedObj.fromJSON(new JSONObject(bundle.getString(APN_INFO, "{}")));

				// NEW_APN_INFO is written by onSaveInstanceState so the changed flag survives
				// recreation. When starting from the intent it defaults to false.
				info_changed = bundle.getBoolean(NEW_APN_INFO, false);
				initData();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Needs a non-null apn. It picks the view by orientation in the same way as onCreate, since
	 * only that view was looked up.
	 */
	void initData() {
		setting_options.clear();

		for (HashMap<String, String> map : apn.getDetailsList(thisActivityCtx)) {
			APNMappedObj.MyHashMap<String, String> copyMap = new APNMappedObj.MyHashMap<String, String>();

			copyMap.put("first_row", map.get("NAME"));
			copyMap.put("second_row", map.get("VALUE"));
			// The cast assumes every details entry is a MyHashMap. Its function is copied so that
			// onItemClick can hand it to the edit dialog.
			copyMap.setFunction(((APNMappedObj.MyHashMap<String, String>) map).getFunction());

			setting_options.add(copyMap);
		}
		mAdapter = new LytSettingListAdapter(thisActivityCtx, setting_options);

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			listview.setAdapter(mAdapter);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			gridView.setAdapter(mAdapter);
		}
	}

	/**
	 * The result is always RESULT_OK. APN_INFO is present only when APN_INFO_CHANGED is true, so
	 * callers must check the flag first.
	 */
	private void setResult() {
		Intent returnIntent = new Intent();
		Bundle savedData = new Bundle();

		savedData.putBoolean(APN_INFO_CHANGED, info_changed);

		if (info_changed) {
			savedData.putString(APN_INFO, apn.toJson().toString());
		}

		returnIntent.putExtras(savedData);
		setResult(RESULT_OK, returnIntent);
	}

	@Override
	public void onBackPressed() {
		// This has to run before super.onBackPressed, which finishes the activity. A result set
		// after that would not reach the caller.
		setResult();
		super.onBackPressed();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (apn != null) {
			outState.putString(APN_INFO, apn.toJson().toString());
			outState.putBoolean(NEW_APN_INFO, info_changed);
		}
	}

	private int lastPosition = -1;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

		// The position indexes setting_options, which the adapter shows in the same order that
		// getDetailsList returned.
		APNMappedObj.MyHashMap<String, String> mymap = (APNMappedObj.MyHashMap<String, String>) setting_options.get(position);


		LytAPNFieldDialogFragment.getInstace(apn, mymap.getFunction(), new LytAPNFieldDialogFragment.OnInfoChangeListener() {

			@Override
			public void onInfoChange() {
				info_changed = true;

				// The details list is read again from apn after the dialog has changed it, and
				// only the tapped row's VALUE is copied. This relies on getDetailsList keeping its
				// order, so position still names the same field.
				mAdapter.getItem(position).put("second_row",
						apn.getDetailsList(thisActivityCtx).get(position).get("VALUE"));

				mAdapter.notifyDataSetChanged();
			}
		}).show(getSupportFragmentManager(), "APN_FIELD_DIALOG");

	}
}
