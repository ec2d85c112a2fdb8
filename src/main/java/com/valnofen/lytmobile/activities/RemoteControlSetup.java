/*
 * Lets the user assign scenarios to the keys of a remote-style device and rename it, then writes
 * the device back. onCreate reads the entity type code and the device JSON from the intent, builds
 * the matching device object and takes its RemoteProg, then starts Init. Init builds the views and
 * listeners on the UI thread, turns each key into a list row in the background, and attaches an
 * adapter at the end. Tapping a row, deleting, or picking a scenario edits RemoteProg, sets
 * changed, and rebuilds both the rows and the adapter. Saving asks for confirmation, then SaveTask
 * stores the object and closes the screen if the store succeeds.
 */
package com.valnofen.lytmobile.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnofen.alytuilib.R;
import com.valnofen.lyt.objects.entities.LYT_DomoticaDevObj;
import com.valnofen.lyt.objects.entities.LYT_DomoticaDevObj.RemoteProg.KeyAction;
import com.valnofen.lyt.objects.entities.LYT_DomoticaDevObj.RemoteProg.KeyActionScenario;
import com.valnofen.lyt.objects.entities.LYT_DomoticaDevObj.RemoteProg.KeyActionScenario.KASInnerAction;
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.objects.entities.LYT_OnBoardDeviceObj;
import com.valnofen.lyt.objects.entities.LYT_ZBDeviceObj;
import com.valnofen.lyt.utilities.ConstantValueLYT.LYT_ENTITY_TYPE;
import com.valnofen.lyt.utilities.LYT_Log;
import com.valnofen.lytmobile.adapters.AlytKeysElementListAdapter;
import com.valnofen.lytmobile.adapters.RemoteControlElementListAdapter;
import com.valnofen.lytmobile.connection.ApplicationContext;
import com.valnofen.lytmobile.fragments.SelectEntityItemDialogFragment;
import com.valnofen.lytmobile.fragments.SelectEntityItemDialogFragment.OnEntityItemSelectListener;
import com.valnofen.lytmobile.fragments.ShortcutEditMenuListDialogFragment;
import com.valnofen.lytmobile.fragments.ShortcutEditMenuListDialogFragment.OnShortcutEditDialogItemClickListener;
import com.valnofen.lytmobile.fragments.ShortcutEditMenuListDialogFragment.SC_EDIT_MENU_ITEM;
import com.valnofen.lytmobile.utilities.LoadDeviceItemsAsyncTask;
import com.valnofen.lytmobile.utilities.LoadDeviceItemsAsyncTask.OnDeviceItemsLoadListener;
import com.valnofen.lytmobile.utilities.OnKeyClickListener;
import com.valnofen.lytmobile.utilities.RemoteControlElementUI;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteControlSetup extends
LYTBasicActivityWithoutSlidingMenu implements OnKeyClickListener,
		OnDeviceItemsLoadListener, OnEntityItemSelectListener,
		OnShortcutEditDialogItemClickListener {

	/**
	 * Intent extra key for the int entity type code. onCreate defaults it to 0, and a value
	 * matching neither handled type code leaves onCreate doing nothing beyond setting the layout.
	 */
	public static final String DEVICE = "Device";
	/**
	 * Intent extra key for the device JSON string that onCreate parses into the device object.
	 */
	public static final String OBJ = "remote";

	/** log */
	private LYT_Log logger;
	private BaseAdapter mAdapter;
	private ListView mList;
	/**
	 * Rows built by buildItems, one per key in key order. Each rebuild replaces the list with a
	 * new one, so every caller also creates a new adapter over it.
	 */
	private ArrayList<RemoteControlElementUI> mRemoteControlElts;

	private EditText description;
	private String oldName;
	private String name;
	/**
	 * List position of the last tapped row, used later when the DELETE menu item is chosen.
	 */
	private int selectedPosition;
	private AlertDialog progDialog;
	private Intent startInt;

	/**
	 * Only this field or deviceObj is set, depending on the device type code.
	 */
	private LYT_OnBoardDeviceObj OBDObj;
	private LYT_ZBDeviceObj deviceObj;
	/**
	 * Key program taken from the device object; all edits go here, and saveTheRemoteControl puts
	 * it back into the object before storing.
	 */
	private LYT_DomoticaDevObj.RemoteProg RemoteControl;
	private LYT_DomoticaDevObj.RemoteProg.KeyAction selectedObj;
	private ArrayList<LYT_DomoticaDevObj.RemoteProg.KeyAction> selectedKeyActions;
	/**
	 * Key number of the last tapped row; OnEntityItemSelect binds the chosen scenario to this key.
	 */
	private int selectedKey;

	private TextView save;

	private Display display;

	private int height;

	private View footer;
	private View header;

	/**
	 * Set by any edit. It decides whether back needs a double press and whether
	 * saveTheRemoteControl writes anything.
	 */
	private boolean changed;
	private ArrayList<ShortcutEditMenuListDialogFragment.SC_EDIT_MENU_ITEM> EditMenuItems = new ArrayList<ShortcutEditMenuListDialogFragment.SC_EDIT_MENU_ITEM>();
	private Init InitTask;
	private View focusView;
	/**
	 * Time in milliseconds of the last back press that showed the exit warning.
	 */
	private long BackClicked;

	/**
	 * Entity type code from the intent; it selects the device object class, the adapter class and
	 * whether the header row is shown.
	 */
	private int device;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lyt_remote_control_edit);

		mActionBar.setIcon(R.drawable.ic_back);

		startInt = getIntent();
		device = getIntent().getIntExtra(DEVICE,0);

		// If parsing the extra throws, the exception is dropped and Init still runs, with
		// RemoteControl left null.
		if( device == LYT_ENTITY_TYPE.CAPACITIVE_KEYS.type_code ) {

			try {
				
				OBDObj = new LYT_OnBoardDeviceObj(new JSONObject(startInt.getStringExtra(OBJ)));
				this.RemoteControl = OBDObj.getRemoteProg();
				this.oldName = OBDObj.getDescription();

			} catch (IllegalArgumentException | JSONException e) { }
				// The progress dialog has to exist before Init runs, because Init.onPreExecute
				// shows it.
				progDialog = getProgressDialog();
				InitTask = new Init();
				InitTask.execute();
		}
		else if( device == LYT_ENTITY_TYPE.BITRON_REMOTE_902010_23.type_code ){
			try{
				
				deviceObj = new LYT_ZBDeviceObj(new JSONObject(startInt.getStringExtra(OBJ)));
				this.RemoteControl = deviceObj.getRemoteProg();
				this.oldName = deviceObj.getDescription();
				
			}catch(IllegalArgumentException | JSONException e){}
			progDialog = getProgressDialog();
			InitTask = new Init();
			InitTask.execute();
		}

	}

	/**
	 * Binds the picked scenario's ID to selectedKey with the TOGGLE inner action, then rebuilds
	 * the rows and a new adapter of the kind the device type uses. DialogHintID is not read.
	 */
	@Override
	public void OnEntityItemSelect(LYT_EntitySuperObj SelectedEntityItem,String DialogHintID) {

		changed = true;
		RemoteControl.setScenarioAction(this.selectedKey,
				SelectedEntityItem.getID(),
				LYT_DomoticaDevObj.RemoteProg.KeyActionScenario.KASInnerAction.TOGGLE);
		
		buildItems();
		
		if(device == LYT_ENTITY_TYPE.CAPACITIVE_KEYS.type_code){
			mAdapter = new AlytKeysElementListAdapter(mLYTAppCtx,mRemoteControlElts, this);
		}
		else{
			mAdapter = new RemoteControlElementListAdapter(mLYTAppCtx,mRemoteControlElts, this);
		}
		mList.setAdapter(mAdapter);
	}

	/**
	 * Rows that already hold an action open the delete/new-config menu; "add" rows go straight to
	 * loading scenarios.
	 */
	@Override
	public void OnRemoteControlEltClick(int position) {
		
		this.selectedPosition = position;
		// The row number is the key index, since buildItems creates each row with i as its number.
		this.selectedKey = mRemoteControlElts.get(position).getNumber();
		if (!mRemoteControlElts.get(position).isAdd()) {
			// The same menu list is reused on every tap, so it is emptied before the two items are
			// added.
			EditMenuItems.clear();
			// The action is looked up by list position, which matches the key index only while
			// buildItems builds one entry per key in order.
			selectedObj = RemoteControl.getAction(position);
			EditMenuItems.add(SC_EDIT_MENU_ITEM.DELETE);
			EditMenuItems.add(SC_EDIT_MENU_ITEM.NEW_CONFIG);
			ShortcutEditMenuListDialogFragment editDia = ShortcutEditMenuListDialogFragment
					.newInstance(getString(R.string.modify), this,
							EditMenuItems);
			editDia.show(getSupportFragmentManager(), "");
		} 
		else {
			showEltDialog(position);
		}

	}

	public void setupRemoteControl() {

		name = oldName;
		buildItems();

		
	}

	/**
	 * The position is not used: it starts an asynchronous load of all scenario entities tagged
	 * "SC_NEW_CONFIG", and the result arrives in OnDeviceItemsLoadFinish.
	 */
	private void showEltDialog(int position) {

		LoadDeviceItemsAsyncTask loadItemstask = new LoadDeviceItemsAsyncTask(
				this, this, "SC_NEW_CONFIG");
		loadItemstask.start(LYT_ENTITY_TYPE.SCENARIO, false);

	}

	/**
	 * The position is passed to removeAction as the key index, which holds because rows map
	 * one-to-one onto keys.
	 */
	@Override
	public void OnRemoveClick(int position) {

		RemoteControl.removeAction(position);
		changed = true;
		buildItems();
		
		if(device == LYT_ENTITY_TYPE.CAPACITIVE_KEYS.type_code){
			mAdapter = new AlytKeysElementListAdapter(mLYTAppCtx,mRemoteControlElts, this);
		}
		else{
			mAdapter = new RemoteControlElementListAdapter(mLYTAppCtx,mRemoteControlElts, this);
		}
		mList.setAdapter(mAdapter);
		
	}

	/**
	 * For each key from 0 to getKeyNumber() minus 1, a scenario action becomes a row showing its
	 * inner action's enum name and scenario ID, and any other type becomes an "add" row. Example:
	 * three keys where key 1 holds a TOGGLE scenario give rows add(0), "TOGGLE"(1), add(2).
	 */
	private void buildItems() {
		int num;
		mRemoteControlElts = new ArrayList<RemoteControlElementUI>();
		KeyAction tmp;
		String toPrint;
		String typeName;
		num = RemoteControl.getKeyNumber();
		// id carries over between iterations but is only read for scenario rows, right after it is
		// set.
		int id = -1;
		for (int i = 0; i < num; i++) {
			
			tmp = RemoteControl.getAction(i);
			switch(tmp.getType()){
			case KA_SCENARIO:
				KeyActionScenario sa = (LYT_DomoticaDevObj.RemoteProg.KeyActionScenario) tmp;
				id = sa.getScenarioId();
				KASInnerAction isa = sa.getScenarioAction();
				typeName = isa.name();
				toPrint = typeName;
				break;
			default:
				toPrint = "+";
				break;
			}
			// "+" only comes from the default branch; an enum constant name can never equal it.
			if(toPrint.equals("+")){
				mRemoteControlElts.add(new RemoteControlElementUI(i, i));
			}
			else{
				mRemoteControlElts.add(new RemoteControlElementUI(
						i, false, true, toPrint,id));
			}
		}

	}

	/**
	 * With no changes back leaves at once; otherwise a second press within two seconds is needed.
	 */
	@Override
	public void onBackPressed() {
		if (changed) {
			performBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	private void performBackPressed() {
		// Example: first press at time t stores t and shows the warning; a press at t+1500 passes
		// because t+2000 > t+1500, and the activity finishes with result 0.
		if (BackClicked + 2000 > System.currentTimeMillis()) { // 2 secs
			setResult(0);
			finish();
		} else {
			BackClicked = System.currentTimeMillis();
			Resources res = getResources();
			String name = res.getString(R.string.remote_control);
			String s = String.format(
					res.getString(R.string.exit_without_saving), name);
			showToast(s);
		}
	}

	/**
	 * Runs on the UI thread from Init.onPreExecute, so mList, description and save exist before
	 * any row or listener uses them.
	 */
	private void initData() {
		Resources res = getResources();
		changed = false;

		logger = new LYT_Log(this.InitTask);

		mList = (ListView) findViewById(R.id.remote_control_element_listView);

		LayoutInflater mInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The header is always inflated so description can be found in it, even when the header is
		// not added to the list.
		this.header = mInflater.inflate(
				R.layout.lyt_remote_control_edit_header, null);
		// Only the remote type handled with LYT_ZBDeviceObj shows the name header.
		if(device != LYT_ENTITY_TYPE.CAPACITIVE_KEYS.type_code){
			if(device == LYT_ENTITY_TYPE.BITRON_REMOTE_902010_23.type_code){
				mList.addHeaderView(header);
			}
		}

		this.footer = mInflater
				.inflate(R.layout.lyt_rule_edit_footer_v4, null);
		mList.addFooterView(footer);
		mList.setDividerHeight(0);

		this.description = (EditText) header.findViewById(R.id.modify_name);
		this.save = (TextView) footer.findViewById(R.id.save);
		display = this.getWindowManager().getDefaultDisplay();
		height = display.getHeight();
		name = oldName;

		if (device == LYT_ENTITY_TYPE.CAPACITIVE_KEYS.type_code)
			this.description.setText(OBDObj.getDescription());
		else if (device == LYT_ENTITY_TYPE.BITRON_REMOTE_902010_23.type_code)
			this.description.setText(deviceObj.getDescription());

		// Top padding equals the action bar height reported by ApplicationContext.
		int actionBarSize = ApplicationContext.obtainActionBarHeight();
			mList.setPadding(0, actionBarSize, 0, 0);

	}

	private void setupListeners() {

		this.description.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				description.setError(null);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

				description.setError(null);

			}

			// Trimmed text of 1 to 16 characters goes to the device object and the title and marks
			// the screen changed. Empty text or 17 or more characters only shows a toast. Example:
			// "Living room" (11 characters) is accepted.
			@Override
			public void afterTextChanged(Editable s) {

				description.setError(null);
				String DescriptionStr = description.getText().toString().trim();
				if (DescriptionStr.length() == 0
						|| DescriptionStr.length() >= 17) {
					Toast.makeText(RemoteControlSetup.this,
							getString(R.string.invalid), 0).show();
				} else {

					if (device == LYT_ENTITY_TYPE.CAPACITIVE_KEYS.type_code)
						OBDObj.setDescription(DescriptionStr);
					else if (device == LYT_ENTITY_TYPE.BITRON_REMOTE_902010_23.type_code)
						deviceObj.setDescription(DescriptionStr);

					setTitle(DescriptionStr);
					changed = true;

				}

			}

		});

		// Only warns on leaving the field; nothing is stored here.
		description.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String DescriptionStr = description.getText().toString().trim();
				if (DescriptionStr.length() == 0
						|| DescriptionStr.length() >= 17) {
					Toast.makeText(RemoteControlSetup.this,
							getString(R.string.invalid), 0).show();
				} else {

				}

			}

		});

		// A JSONException thrown by attemptSave is dropped.
		save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				try {
					attemptSave();
				} catch (JSONException e) {
				}
			}

		});

	}

	/**
	 * Blocks only on empty untrimmed text, so "   " passes here even though afterTextChanged
	 * rejects it. Otherwise it asks for confirmation, and OK starts SaveTask.
	 */
	public void attemptSave() throws JSONException {

		// Reset errors.
		description.setError(null);

		// Store values at the time of attempt save
		String mDescription = description.getText().toString();

		boolean cancel = false;

		focusView = null;

		// daca mDescription este vida va fi true
		if (TextUtils.isEmpty(mDescription)) {
			description.setError(getString(R.string.warning));
			focusView = description;
			cancel = true;
		}

		if (cancel) {
			focusView.requestFocus();
		} else {

			// create dialog window
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			// initiate message and title for alert message
			builder.setMessage(R.string.are_you_sure).setTitle(R.string.save);

			// setting positive button for alert message
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							// save remote control
							new SaveTask().execute();

						}
					});

			// setting negative button for alert message
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});

			// create the alert dialog
			AlertDialog dialog = builder.create();

			// show the alert dialog
			dialog.show();

		}

	}

	/**
	 * Runs on SaveTask's background thread. If nothing changed, it reports success without
	 * writing. An unknown device type reports failure.
	 */
	public boolean saveTheRemoteControl() {

		boolean saved;

		if (changed) {
			if (device == LYT_ENTITY_TYPE.CAPACITIVE_KEYS.type_code) {
				OBDObj.setRemoteProg(this.RemoteControl);
				saved = ApplicationContext.pManagerMobile
						.setOnBoardDeviceObj(OBDObj);
			}
			else if(device == LYT_ENTITY_TYPE.BITRON_REMOTE_902010_23.type_code){
				deviceObj.setRemoteProg(this.RemoteControl);
				saved = ApplicationContext.pManagerMobile
						.setZBDeviceObj(deviceObj);
			}
			else{
				saved = false;
			}
		} 
		else {

			saved = true;

		}

		return saved;
	}

	/**
	 * An empty list only shows a toast. SCENARIO results open a selection dialog with this
	 * activity as listener, so the choice comes back through OnEntityItemSelect.
	 */
	@Override
	public void OnDeviceItemsLoadFinish(
			ArrayList<LYT_EntitySuperObj> deviceItemsList,
			LYT_ENTITY_TYPE whichTypeDevice, String ExtraInfo) {

		if (deviceItemsList.size() == 0) {
			this.showToast(R.string.no_data);
		} else {
			if (whichTypeDevice == LYT_ENTITY_TYPE.SCENARIO) {
				SelectEntityItemDialogFragment SelDevItemDia = SelectEntityItemDialogFragment
						.newInstance(getString(whichTypeDevice.string_id),
								deviceItemsList, false, this,
								"SC_NEW_CONFIG");

				SelDevItemDia.show(getSupportFragmentManager(), null);
			}

		}

	}

	@Override
	public void OnDeviceItemsLoadCanceled(
			LYT_ENTITY_TYPE whichTypeDevice, String ExtraInfo) {

		// Do nothing

	}

	/**
	 * DELETE uses the stored selectedPosition, not the menu's position. NEW_CONFIG loads
	 * scenarios, and the one picked replaces the action on selectedKey.
	 */
	@Override
	public void OnShortcutEditDialogItemClick(int position,
			SC_EDIT_MENU_ITEM MenuItem) {

		if (MenuItem == SC_EDIT_MENU_ITEM.DELETE) {
			OnRemoveClick(selectedPosition);

		} else if (MenuItem == SC_EDIT_MENU_ITEM.NEW_CONFIG) {
			showEltDialog(position);
		} 

	}

	/**
	 * Order matters: onPreExecute builds views and listeners and sets the title, doInBackground
	 * builds the rows, and onPostExecute attaches the adapter to the mList that initData set up.
	 */
	private class Init extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			setupRemoteControl();
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {

			if (progDialog.isShowing())
				progDialog.dismiss();
			if( device == LYT_ENTITY_TYPE.CAPACITIVE_KEYS.type_code){
				mAdapter = new AlytKeysElementListAdapter(mLYTAppCtx,mRemoteControlElts, RemoteControlSetup.this);
			}
			else{
				mAdapter = new RemoteControlElementListAdapter(mLYTAppCtx,mRemoteControlElts, RemoteControlSetup.this);
			}
			mList.setAdapter(mAdapter);

		}

		@Override
		protected void onPreExecute() {

			progDialog.setMessage(getString(R.string.loading_data));
			progDialog.show();
			initData();
			setupListeners();
			setTitle(oldName);
			progDialog.setCancelable(false);
		}

	}

	private class SaveTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Kept apart from onPostExecute's Void parameter of the same name, which is why that
		 * method reads this.result.
		 */
		private boolean result;

		@Override
		protected Void doInBackground(Void... params) {

			result = saveTheRemoteControl();
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {

			if (progDialog.isShowing())
				progDialog.dismiss();

			// On failure, OK closes the screen without saving and Cancel stays so the user can
			// retry.
			if (this.result == true) {
				finish();
			} else {

				// create dialog window
				AlertDialog.Builder builder = new AlertDialog.Builder(
						RemoteControlSetup.this);

				// inistiate message and title for alert message
				builder.setMessage(R.string.error).setTitle(R.string.error);

				// setting positive button for alert message
				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								finish();

							}
						});

				// setting negative button for alert message
				builder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						});

				// create the alert dialog
				AlertDialog dialog = builder.create();

				// show the alert dialog
				dialog.show();

			}

		}

		@Override
		protected void onPreExecute() {

			progDialog.setMessage(getString(R.string.loading_data));
			progDialog.show();
			progDialog.setCancelable(false);
		}

	}

}
