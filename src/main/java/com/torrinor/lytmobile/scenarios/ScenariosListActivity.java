package com.torrinor.lytmobile.scenarios;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.torrinor.lytmobile.R;
import com.torrinor.lytmobile.activities.LYTBasicActivityWithSlidingMenu;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.objects.entities.LYT_ScenarioObj;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList;
import com.valnofen.lyt.protocol.commands.setstate.LytCommandSetState;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.ScenarioActionElement;
import com.valnofen.lytmobile.adapters.ScenarioElementListAdapter;
import com.valnofen.lytmobile.adapters.ScenarioListAdapter;
import com.valnofen.lytmobile.connection.ApplicationContext;
import com.valnofen.lytmobile.fragments.DescriptionDialogFragment;
import com.valnofen.lytmobile.fragments.ScenarioItemEditDialogFragment;
import com.valnofen.lytmobile.fragments.ScenarioItemEditDialogFragment.SCE_EDIT_MENU_ITEM;
import com.valnofen.lytmobile.obj.LYT_MobileDeviceActionComboObj;
import com.valnofen.lytmobile.scenarios.ScenarioElementUI;
import com.valnofen.lytmobile.utilities.LoadDeviceItemsAsyncTask;
import com.valnofen.lytmobile.utilities.SelectDeviceAndActionUtility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * The scenarios of the hub. The check box runs a scenario (activation) or runs it back
 * (deactivation). The admin opens a scenario, or makes a new one, to edit its actions: each action
 * is a device (or rule) with the capability set on activation and optionally the one set on
 * deactivation. The edited scenario is sent to the hub with save.
 */
public class ScenariosListActivity extends LYTBasicActivityWithSlidingMenu implements AdapterView.OnItemClickListener,
		LoadDeviceItemsAsyncTask.OnDeviceItemsLoadListener, ScenarioListAdapter.OnCheckBoxClickListener,
		ScenarioElementListAdapter.OnItemlayoutClickListener, ScenarioItemEditDialogFragment.OnScenarioItemEditDialogItemClickListener,
		SelectDeviceAndActionUtility.SelectDeviceAndActionOnResultListener,
		DescriptionDialogFragment.OnDescriptionDialogPositiveButtonClickListener {

	private static final int ADD_MENU = 0;
	private static final int MODIFY_MENU = 1;
	private static final int SAVE_MENU = 2;
	private static final int RENAME_MENU = 3;
	private static final int ACTION_MODE_DELETE_MENU = 0;
	/** extra info of a selection that adds an action; any other is the position it replaces */
	private static final String NEW_ACTION = "new_action";
	private static final String RENAME_TAG = "rename_scenario";

	private AbsListView listView;
	private ArrayList<HashMap<String, Object>> scenarios_display = new ArrayList<HashMap<String, Object>>();
	private ScenarioListAdapter mAdapter;
	private ActionMode mActionMode;

	/** the scenario being edited, null while the list of scenarios is shown */
	private LYT_ScenarioObj editedScenario;
	private boolean create;
	private ArrayList<ScenarioElementUI> elements = new ArrayList<ScenarioElementUI>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lyt_list);
		setTitle(ApplicationContext.CurrentImpiantiObj.getImpiantiName());
		setSubtitle(R.string.scenarios);

		boolean portrait = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
		listView = (AbsListView) findViewById(portrait ? android.R.id.list : R.id.gridView);
		listView.setOnItemClickListener(this);
		listView.setEmptyView(findViewById(android.R.id.empty));
		listView.setPadding(0, ApplicationContext.obtainActionBarHeight(), 0, 0);
		mAdapter = new ScenarioListAdapter(this, scenarios_display, this);
		listView.setAdapter(mAdapter);
	}

	/**
	 * Scenarios are read again on every resume, as their activation changes on the hub.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (editedScenario == null)
			loadScenarios();
	}

	private void loadScenarios() {
		new LoadDeviceItemsAsyncTask(this, this, "").start(ConstantValueLYT.LYT_ENTITY_TYPE.SCENARIO, true);
	}

	@Override
	public void OnDeviceItemsLoadFinish(ArrayList<LYT_EntitySuperObj> deviceItemsList, ConstantValueLYT.LYT_ENTITY_TYPE whichTypeDevice,
			String ExtraInfo) {
		scenarios_display.clear();
		for (LYT_EntitySuperObj scenario : deviceItemsList) {
			HashMap<String, Object> m = new HashMap<String, Object>();
			m.put(ScenarioListAdapter.SecObj, scenario);
			m.put(ScenarioListAdapter.ItemSelected, "0");
			m.put(ScenarioListAdapter.ChkBoxChecked, ((LYT_ScenarioObj) scenario).isActivated() ? "1" : "0");
			scenarios_display.add(m);
		}
		if (editedScenario == null)
			showScenarios();
	}

	@Override
	public void OnDeviceItemsLoadCanceled(ConstantValueLYT.LYT_ENTITY_TYPE whichTypeDevice, String ExtraInfo) {
	}

	private void showScenarios() {
		editedScenario = null;
		setTitle(ApplicationContext.CurrentImpiantiObj.getImpiantiName());
		mAdapter = new ScenarioListAdapter(this, scenarios_display, this);
		listView.setAdapter(mAdapter);
		supportInvalidateOptionsMenu();
	}

	/**
	 * Runs the scenario (activation) or runs it back (deactivation) on the hub.
	 */
	@Override
	public void onCheckBoxClick(final int position, final boolean isChecked) {
		final LYT_ScenarioObj scenario = mAdapter.getScenarioObj(position);
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				return ApplicationContext.pManagerMobile.setState(LytCommandSetState.ESetStateCategory.CATEGORY_SCENARIO,
						isChecked ? LytCommandSetState.ESetState.ACTIVATION : LytCommandSetState.ESetState.DEACTIVATION,
						scenario.getID());
			}

			@Override
			protected void onPostExecute(Boolean ok) {
				if (ok)
					scenarios_display.get(position).put(ScenarioListAdapter.ChkBoxChecked, isChecked ? "1" : "0");
				else
					showToast(R.string.error);
				mAdapter.notifyDataSetChanged();
			}
		}.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (editedScenario != null || !ApplicationContext.Currently_logged_in_user.isAdmin())
			return;
		if (mActionMode != null) {
			HashMap<String, Object> row = scenarios_display.get(position);
			row.put(ScenarioListAdapter.ItemSelected, mAdapter.isItemSelected(position) ? "0" : "1");
			mAdapter.notifyDataSetChanged();
		} else {
			try {
				editScenario(new LYT_ScenarioObj(mAdapter.getScenarioObj(position).ToJsonObj(
						ApplicationContext.pManagerMobile.getProtocolVersionMobile())), false);
			} catch (JSONException e) {
				showToast(R.string.error);
			}
		}
	}

	private void editScenario(LYT_ScenarioObj scenario, boolean isNew) {
		editedScenario = scenario;
		create = isNew;
		setTitle(scenario.getDescription());
		refreshElements();
		supportInvalidateOptionsMenu();
	}

	private void refreshElements() {
		elements = new ArrayList<ScenarioElementUI>();
		for (ScenarioActionElement elt : editedScenario.getScenarioActionElements())
			elements.add(new ScenarioElementUI(elt));
		listView.setAdapter(new ScenarioElementListAdapter(this, elements, this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!ApplicationContext.Currently_logged_in_user.isAdmin())
			return true;
		if (editedScenario == null) {
			menu.add(0, MODIFY_MENU, 0, R.string.modify).setIcon(R.drawable.ic_modify).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		} else {
			menu.add(0, SAVE_MENU, 0, R.string.save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			menu.add(0, RENAME_MENU, 0, R.string.rename).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		}
		menu.add(0, ADD_MENU, 0, R.string.add).setIcon(R.drawable.ic_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case ADD_MENU:
			if (editedScenario == null) {
				try {
					LYT_ScenarioObj scenario = new LYT_ScenarioObj();
					scenario.setDescription(searchNewScenarioName());
					scenario.clearAllActions();
					editScenario(scenario, true);
				} catch (JSONException e) {
					showToast(R.string.error);
				}
			} else {
				selectDeviceAndActions(NEW_ACTION);
			}
			return true;
		case MODIFY_MENU:
			if (!scenarios_display.isEmpty()) {
				mActionMode = startActionMode(mActionModeCallback);
				mActionMode.setTitle(R.string.modify);
				mAdapter.setEditMode(true);
				mAdapter.notifyDataSetChanged();
			}
			return true;
		case SAVE_MENU:
			new SaveTask().execute();
			return true;
		case RENAME_MENU:
			DescriptionDialogFragment.newInstance(getString(R.string.rename), editedScenario.getDescription(), 0, RENAME_TAG)
					.show(getSupportFragmentManager(), DescriptionDialogFragment.FragmentTAG);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * The first "<scenario> N" not used yet, as the rules list does for a new rule.
	 */
	private String searchNewScenarioName() {
		String name = "";
		for (int i = 1; i < 100; i++) {
			name = getString(R.string.scenario) + " " + i;
			boolean used = false;
			for (int j = 0; j < scenarios_display.size(); j++)
				used |= mAdapter.getScenarioObj(j).getDescription().equals(name);
			if (!used)
				break;
		}
		return name;
	}

	/**
	 * Leaving the scenario being edited goes back to the list without saving.
	 */
	@Override
	public void onBackPressed() {
		if (editedScenario != null)
			showScenarios();
		else
			super.onBackPressed();
	}

	@Override
	public void onDescriptionDialogPositiveButtonClick(String DescriptionString, String Tag) {
		editedScenario.setDescription(DescriptionString);
		setTitle(DescriptionString);
	}

	/**
	 * A device (or rule), its activation capability and, when wanted, its deactivation one.
	 */
	private void selectDeviceAndActions(String extraInfo) {
		ArrayList<ConstantValueLYT.LYT_ENTITY_TYPE> types = new ArrayList<ConstantValueLYT.LYT_ENTITY_TYPE>();
		types.add(ConstantValueLYT.LYT_ENTITY_TYPE.ALL_DEVICE);
		types.add(ConstantValueLYT.LYT_ENTITY_TYPE.RULE);
		ArrayList<String> askDeactivation = new ArrayList<String>();
		askDeactivation.add(getString(R.string.add_deatt_action));
		new SelectDeviceAndActionUtility(this, types, false, LytCommandGetList.EGetListFilter.FILTER_OUTPUT, null, false,
				LytCommandGetList.EGetListFilter.FILTER_OUTPUT, this, 2, false, askDeactivation, extraInfo).start();
	}

	@Override
	public void OnSelectionResult(LYT_MobileDeviceActionComboObj result, String extraInfo) {
		if (result.getActionCount() == 0)
			return;
		LYT_EntitySuperObj dev = result.getDeviceObj();
		LYT_CapabilityObj negative = result.getActionCount() > 1 ? result.getActionList().get(1) : null;
		if (NEW_ACTION.equals(extraInfo))
			editedScenario.addAction(dev.getID(), dev.getLYTDeviceType().type_code, dev.getProtocolType(),
					result.getFristDeviceActionObj(), negative, dev.getDescription());
		else
			editedScenario.changeAction(Integer.parseInt(extraInfo), dev.getID(), dev.getLYTDeviceType().type_code,
					dev.getProtocolType(), result.getFristDeviceActionObj(), negative, dev.getDescription());
		refreshElements();
	}

	@Override
	public void OnScenarioEltClick(int position) {
		ArrayList<SCE_EDIT_MENU_ITEM> items = new ArrayList<SCE_EDIT_MENU_ITEM>();
		items.add(SCE_EDIT_MENU_ITEM.NEW_CONFIG);
		items.add(SCE_EDIT_MENU_ITEM.DELETE);
		ScenarioItemEditDialogFragment.newInstance(elements.get(position).getChoosenDev(), this, items, Integer.toString(position))
				.show(getSupportFragmentManager(), ScenarioItemEditDialogFragment.FragmentTAG);
	}

	@Override
	public void OnScenarioEltLongClick(int position) {
		OnScenarioEltClick(position);
	}

	@Override
	public void OnScenarioItemEditDialogItemClick(int Position, SCE_EDIT_MENU_ITEM MENU_ITEM, String DialogTag) {
		switch (MENU_ITEM) {
		case NEW_CONFIG:
			selectDeviceAndActions(DialogTag);
			break;
		case DELETE:
			editedScenario.removeAction(Integer.parseInt(DialogTag));
			refreshElements();
			break;
		default:
			break;
		}
	}

	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			menu.add(0, ACTION_MODE_DELETE_MENU, ACTION_MODE_DELETE_MENU, R.string.delete).setIcon(R.drawable.lyt_menu_delete)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}

		@Override
		public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
			final ArrayList<LYT_ScenarioObj> toDelete = new ArrayList<LYT_ScenarioObj>();
			String names = "";
			for (int i = 0; i < scenarios_display.size(); i++) {
				if (mAdapter.isItemSelected(i)) {
					toDelete.add(mAdapter.getScenarioObj(i));
					names += " " + mAdapter.getScenarioObj(i).getDescription();
				}
			}
			if (toDelete.isEmpty())
				return true;
			new AlertDialog.Builder(ScenariosListActivity.this).setMessage(getString(R.string.delete) + names + "?")
					.setNegativeButton(R.string.no, null).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mode.finish();
							new AsyncTask<Void, Void, Void>() {
								@Override
								protected Void doInBackground(Void... params) {
									for (LYT_ScenarioObj scenario : toDelete)
										ApplicationContext.pManagerMobile.deleteEntity(scenario);
									return null;
								}

								@Override
								protected void onPostExecute(Void unused) {
									loadScenarios();
								}
							}.execute();
						}
					}).show();
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			mActionMode = null;
			for (HashMap<String, Object> row : scenarios_display)
				row.put(ScenarioListAdapter.ItemSelected, "0");
			mAdapter.setEditMode(false);
			mAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Sends the edited scenario to the hub, new or changed, and goes back to the list.
	 */
	private class SaveTask extends AsyncTask<Void, Void, Boolean> {

		private AlertDialog progDialog;

		@Override
		protected void onPreExecute() {
			progDialog = getProgressDialog();
			progDialog.setMessage(getString(R.string.sending_command));
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return create ? ApplicationContext.pManagerMobile.addScenarioObj(editedScenario)
					: ApplicationContext.pManagerMobile.setScenarioObj(editedScenario);
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			progDialog.dismiss();
			if (ok) {
				editedScenario = null;
				loadScenarios();
			} else {
				showToast(R.string.error);
			}
		}
	}
}
