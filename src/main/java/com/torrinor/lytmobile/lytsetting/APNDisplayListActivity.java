package com.torrinor.lytmobile.lytsetting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.torrinor.apnlib422.ApnObj;
import com.torrinor.lytmobile.R;
import com.torrinor.lytmobile.activities.LYTBasicActivityWithSlidingMenu;
import com.torrinor.lytmobile.connection.LYTApplicationContext;
import com.torrinor.lytmobile.fragments.LytAPNCreateDialogFragment;
import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.protocol.APNMappedObj;
import com.valnofen.lytmobile.adapters.LytSettingListAdapter;
import com.valnofen.lytmobile.connection.ApplicationContext;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The APNs of the hub's SIM operator: a tap edits one (APNEditorActivity), sets it as the default
 * or deletes it; the add button creates one from a name and an address.
 */
public class APNDisplayListActivity extends LYTBasicActivityWithSlidingMenu implements AdapterView.OnItemClickListener,
		LytAPNCreateDialogFragment.OnButtonClickListener {

	private static final int ADD_MENU = 0;
	private static final int NEW_APN_REQUEST = 1;
	private static final int EDIT_APN_REQUEST = 2;

	private AbsListView listView;
	private ArrayList<HashMap<String, String>> apnRows = new ArrayList<HashMap<String, String>>();
	private LytApplication.DataNetwork.DataNetworkData dataNetwork;
	private List<APNMappedObj> apns = new ArrayList<APNMappedObj>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lyt_list_big_block);
		setTitle(LYTApplicationContext.CurrentImpiantiObj.getImpiantiName());
		setSubtitle(R.string.mobile_networks);

		boolean portrait = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
		listView = (AbsListView) findViewById(portrait ? android.R.id.list : R.id.gridView);
		listView.setOnItemClickListener(this);
		listView.setEmptyView(findViewById(android.R.id.empty));
		listView.setPadding(0, ApplicationContext.obtainActionBarHeight(), 0, 0);
		listView.setAdapter(new LytSettingListAdapter(this, apnRows));

		loadApns();
	}

	private void loadApns() {
		new AsyncTask<Void, Void, LytApplication.DataNetwork.DataNetworkData>() {
			@Override
			protected LytApplication.DataNetwork.DataNetworkData doInBackground(Void... params) {
				return ApplicationContext.pManagerMobile.getDataMobileProg();
			}

			@Override
			protected void onPostExecute(LytApplication.DataNetwork.DataNetworkData data) {
				if (data == null) {
					showToast(R.string.error_connection);
					return;
				}
				dataNetwork = data;
				apns = data.getAPNList();
				apnRows.clear();
				for (APNMappedObj apn : apns) {
					HashMap<String, String> row = new HashMap<String, String>();
					row.put(LytSettingListAdapter.FIRST_ROW, apn.getName());
					row.put(LytSettingListAdapter.SECOND_ROW, apn.getApn());
					apnRows.add(row);
				}
				listView.setAdapter(new LytSettingListAdapter(APNDisplayListActivity.this, apnRows));
			}
		}.execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, ADD_MENU, 0, R.string.add).setIcon(R.drawable.ic_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == ADD_MENU && dataNetwork != null) {
			LytAPNCreateDialogFragment.getInstance(this).show(getSupportFragmentManager(), "APN_CREATE_DIALOG");
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final APNMappedObj apn = apns.get(position);
		String[] actions = { getString(R.string.modify), getString(R.string.apn_action_set_default),
				getString(R.string.apn_action_delete) };
		new FlavorDialogBuilder(this).setTitle(apn.getName()).setItems(actions, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					openEditor(apn, EDIT_APN_REQUEST);
					break;
				case 1:
					new ApnCmd() {
						boolean send() {
							return ApplicationContext.pManagerMobile.setApnAsDefault(apn.getName());
						}
					}.execute();
					break;
				case 2:
					new ApnCmd() {
						boolean send() {
							return ApplicationContext.pManagerMobile.deleteApn(apn.getName());
						}
					}.execute();
					break;
				}
			}
		}).setNegativeButton(R.string.cancel, null).create().show();
	}

	private void openEditor(APNMappedObj apn, int requestCode) {
		Intent intent = new Intent(this, APNEditorActivity.class);
		intent.putExtra(APNEditorActivity.APN_INFO, apn.toJson().toString());
		intent.putExtra(APNEditorActivity.NEW_APN_INFO, requestCode == NEW_APN_REQUEST);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * A new APN belongs to the operator of the hub's SIM; its other fields are set in the editor.
	 */
	@Override
	public void onPositiveButtonClick(String name, String apnAddress) {
		APNMappedObj apn = APNMappedObj.fromJSON(new JSONObject());
		apn.setName(name);
		apn.setApn(apnAddress);
		apn.setMcc(dataNetwork.getMcc());
		apn.setMnc(dataNetwork.getMnc());
		openEditor(apn, NEW_APN_REQUEST);
	}

	@Override
	public void onNegativeButtonClick() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || !data.getBooleanExtra(APNEditorActivity.APN_INFO_CHANGED, false))
			return;
		final boolean create = (requestCode == NEW_APN_REQUEST);
		final ApnObj apn;
		try {
			apn = APNMappedObj.fromJSON(new JSONObject(data.getStringExtra(APNEditorActivity.APN_INFO))).getWrappedElement();
		} catch (Exception e) {
			showToast(R.string.error);
			return;
		}
		new ApnCmd() {
			boolean send() {
				return create ? ApplicationContext.pManagerMobile.createNewApn(apn) : ApplicationContext.pManagerMobile.modifyApn(apn);
			}
		}.execute();
	}

	/**
	 * One APN command to the hub, then the list is read again.
	 */
	private abstract class ApnCmd extends AsyncTask<Void, Void, Boolean> {

		private AlertDialog progDialog;

		abstract boolean send();

		@Override
		protected void onPreExecute() {
			progDialog = getProgressDialog();
			progDialog.setMessage(getString(R.string.sending_command));
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return send();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			progDialog.dismiss();
			showToast(result ? R.string.success : R.string.error);
			loadApns();
		}
	}
}
