package com.torrinor.lytmobile.activities;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.torrinor.lytmobile.R;
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.objects.entities.LYT_ScenarioObj;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList;
import com.valnofen.lyt.protocol.commands.setstate.LytCommandSetState;
import com.valnofen.lyt.utilities.ConstantValueLYT.LYT_ENTITY_TYPE;
import com.valnofen.lytmobile.adapters.HomeGridViewAdapter;
import com.valnofen.lytmobile.adapters.HomeShorcutViewAdapter;
import com.valnofen.lytmobile.connection.ApplicationContext;
import com.valnofen.lytmobile.database.LYT_DatabaseMobile;
import com.valnofen.lytmobile.fragments.ShortcutEditMenuListDialogFragment;
import com.valnofen.lytmobile.fragments.ShortcutEditMenuListDialogFragment.SC_EDIT_MENU_ITEM;
import com.valnofen.lytmobile.obj.LYTMobileShortcutObj;
import com.valnofen.lytmobile.obj.LYT_MobileDeviceActionComboObj;
import com.valnofen.lytmobile.utilities.LoadDeviceItemsAsyncTask;
import com.valnofen.lytmobile.utilities.SelectDeviceAndActionUtility;
import com.valnofen.lytmobile.views.LYT_ShortcutView;

import java.util.ArrayList;

/**
 * Home: i collegamenti rapidi dell'impianto (fino a otto scenari, salvati in LYT_DatabaseMobile per
 * impianto). Un tocco attiva o disattiva lo scenario, la cella "nuovo" ne aggiunge uno, la pressione
 * lunga lo cambia o lo cancella.
 */
public class HomeMenu extends LYTBasicActivityWithSlidingMenu implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		LoadDeviceItemsAsyncTask.OnDeviceItemsLoadListener, ShortcutEditMenuListDialogFragment.OnShortcutEditDialogItemClickListener,
		SelectDeviceAndActionUtility.SelectDeviceAndActionOnResultListener {

	private GridView gridView;
	private LYT_ShortcutView shortcutView;
	private BaseAdapter mAdapter;
	private ArrayList<LYTMobileShortcutObj> mShortcuts = new ArrayList<LYTMobileShortcutObj>();
	private LYTMobileShortcutObj mSelectedShortcut;
	private LYT_DatabaseMobile mDB;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String name = ApplicationContext.CurrentImpiantiObj.getImpiantiName();
		setTitle(name == null ? "" : name);
		setSubtitle(R.string.home);
		mDB = LYT_DatabaseMobile.getInstance(this);

		// portrait: the grid of big tiles; landscape: the row of small ones
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.lyt_home_layout_land);
			mAdapter = new HomeShorcutViewAdapter(mShortcuts, this);
		} else {
			setContentView(R.layout.lyt_home_layout);
			mAdapter = new HomeGridViewAdapter(mShortcuts, this);
		}
		gridView = (GridView) findViewById(R.id.gridView);
		gridView.setPadding(0, ApplicationContext.obtainActionBarHeight(), 0, 0);
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
		shortcutView = (LYT_ShortcutView) findViewById(R.id.shortcutView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadShortcuts();
	}

	/** The shortcuts are read again after the scenarios of the hub, which give them their state. */
	private void loadShortcuts() {
		new LoadDeviceItemsAsyncTask(this, this, "").start(LYT_ENTITY_TYPE.SCENARIO, true, LytCommandGetList.EGetListFilter.FILTER_ALL);
	}

	@Override
	public void OnDeviceItemsLoadFinish(ArrayList<LYT_EntitySuperObj> deviceItemsList, LYT_ENTITY_TYPE whichTypeDevice, String extraInfo) {
		mShortcuts = mDB.GetAllShortcuts(ApplicationContext.CurrentImpiantiObj.getCentralIdentifier());
		for (LYTMobileShortcutObj shortcut : mShortcuts) {
			// a shortcut whose scenario is no longer on the hub is shown as an error
			LYT_EntitySuperObj found = null;
			for (LYT_EntitySuperObj dev : deviceItemsList)
				if (dev.getLYTDeviceType() == shortcut.getDeviceType() && dev.getID() == shortcut.getLYT_MobileDeviceActionComboObj().getDevID())
					found = dev;
			if (found != null)
				shortcut.setDeviceObj(found);
			else
				shortcut.setConfigError(true);
		}
		if (mAdapter instanceof HomeGridViewAdapter)
			((HomeGridViewAdapter) mAdapter).setDateSource(mShortcuts);
		else
			((HomeShorcutViewAdapter) mAdapter).setDateSource(mShortcuts);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void OnDeviceItemsLoadCanceled(LYT_ENTITY_TYPE whichTypeDevice, String extraInfo) {
	}

	private boolean isAddNew(int position) {
		return mAdapter.getItem(position) == LYTMobileShortcutObj.SHORT_CUT_ADD_NEW;
	}

	/** Chooses a scenario and its action for a new shortcut, or for the selected one. */
	private void selectScenario() {
		ArrayList<LYT_ENTITY_TYPE> types = new ArrayList<LYT_ENTITY_TYPE>();
		types.add(LYT_ENTITY_TYPE.SCENARIO);
		new SelectDeviceAndActionUtility(this, types, false, LytCommandGetList.EGetListFilter.FILTER_ALL, null, false,
				LytCommandGetList.EGetListFilter.FILTER_OUTPUT, this, "").start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LYTMobileShortcutObj shortcut = (LYTMobileShortcutObj) mAdapter.getItem(position);
		if (isAddNew(position)) {
			mSelectedShortcut = null;
			selectScenario();
		} else if (shortcut.isConfigError() || !(shortcut.getDeviceObj() instanceof LYT_ScenarioObj)) {
			onItemLongClick(parent, view, position, id);
		} else {
			final LYT_ScenarioObj scenario = (LYT_ScenarioObj) shortcut.getDeviceObj();
			final boolean activate = !scenario.isActivated();
			shortcutView.setShortcutDevName(scenario.getDescription());
			shortcutView.setShortcutDevAction(getString(activate ? R.string.attivato : R.string.deactivated));
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					return ApplicationContext.pManagerMobile.setState(LytCommandSetState.ESetStateCategory.CATEGORY_SCENARIO,
							activate ? LytCommandSetState.ESetState.ACTIVATION : LytCommandSetState.ESetState.DEACTIVATION, scenario.getID());
				}

				@Override
				protected void onPostExecute(Boolean ok) {
					if (!ok)
						showToast(R.string.error);
					loadShortcuts();
				}
			}.execute();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (isAddNew(position))
			return false;
		mSelectedShortcut = (LYTMobileShortcutObj) mAdapter.getItem(position);
		ArrayList<SC_EDIT_MENU_ITEM> items = new ArrayList<SC_EDIT_MENU_ITEM>();
		items.add(SC_EDIT_MENU_ITEM.CHANGE_DEVICE);
		items.add(SC_EDIT_MENU_ITEM.DELETE);
		String title = mSelectedShortcut.isConfigError() ? getString(R.string.error) : mSelectedShortcut.getDevDescription();
		ShortcutEditMenuListDialogFragment.newInstance(title, this, items).show(getSupportFragmentManager(),
				ShortcutEditMenuListDialogFragment.FragmentTAG);
		return true;
	}

	@Override
	public void OnShortcutEditDialogItemClick(int item, SC_EDIT_MENU_ITEM mi) {
		if (mi == SC_EDIT_MENU_ITEM.CHANGE_DEVICE) {
			selectScenario();
		} else if (mi == SC_EDIT_MENU_ITEM.DELETE) {
			mDB.deleteLYTMobileShortcutObj(mSelectedShortcut);
			loadShortcuts();
		}
	}

	@Override
	public void OnSelectionResult(LYT_MobileDeviceActionComboObj result, String extraInfo) {
		if (!result.isConfigured())
			return;
		if (mSelectedShortcut == null) {
			LYTMobileShortcutObj shortcut = new LYTMobileShortcutObj();
			shortcut.setLYT_MobileDeviceActionComboObj(result);
			shortcut.setCentralIdentifier(ApplicationContext.CurrentImpiantiObj.getCentralIdentifier());
			mDB.insertLYTMobileShortcutObj(shortcut);
		} else {
			mSelectedShortcut.setLYT_MobileDeviceActionComboObj(result);
			mDB.updateLYTMobileShortcutObj(mSelectedShortcut);
		}
		loadShortcuts();
	}
}
