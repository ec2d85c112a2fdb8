/*
 * Lets the user create or edit a rule made of "if" conditions, "then" actions, a weekly calendar,
 * notification kinds and delays, and save it through a subclass-supplied protocol manager.
 * onCreate builds a new rule or parses one from the intent, then the Init task inflates the list
 * header and footer, builds the row list in the background and attaches the adapter. Adding or
 * editing an element runs a chain: a background device load, a device picker, a capability list,
 * then a value dialog chosen by capability type. Each value callback writes into the rule, sets
 * changed and calls refreshList, which rebuilds every row from the rule. The steps of one chain
 * hand their choices to each other through shared fields (itemselected, selectedDevObj,
 * selectedCapabilityPosition, selectedActionPosition, actionCapability, sum, DefaultAction), so a
 * step reads whatever the step before it stored.
 */
package com.valnofen.lytmobile.rules;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrotix.codelab.demo.NestController;
import com.valnofen.alytuilib.R;
import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.capabilities.MeasureElement;
import com.valnofen.lyt.capabilities.RGBCapability;
import com.valnofen.lyt.flavors.LytGlobalValues;
import com.valnofen.lyt.integratorobj.LYT_ExternalModuleDevice;
import com.valnofen.lyt.notifications.v3.NotificationObjv3;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj.ECapabilityName;
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.objects.entities.LYT_OnBoardCamObj;
import com.valnofen.lyt.objects.entities.LYT_RuleObj;
import com.valnofen.lyt.objects.entities.LYT_ZBDeviceObj;
import com.valnofen.lyt.protocol.LytProtocol.EProtocolVersion;
import com.valnofen.lyt.protocol.LytProtocolMobile;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList.EGetListFilter;
import com.valnofen.lyt.protocolserver.commands.central.GuestList;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.ConstantValueLYT.LYT_ENTITY_TYPE;
import com.valnofen.lyt.utilities.LYT_Log;
import com.valnofen.lyt.utilities.LanguageUtilities;
import com.valnofen.lyt.utilities.RuleElement;
import com.valnofen.lytmobile.activities.LYTBasicActivityWithoutSlidingMenu;
import com.valnofen.lytmobile.activities.NetatmoThermostatDialogActivity;
import com.valnofen.lytmobile.adapters.RuleElementListAdapterV2;
import com.valnofen.lytmobile.connection.ApplicationContext;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.fragments.ComparisonDialogFragmentV2;
import com.valnofen.lytmobile.fragments.MeasureDialogFragment;
import com.valnofen.lytmobile.fragments.NestThermostatDialogFragmentV2;
import com.valnofen.lytmobile.fragments.RegistrationTimeDialogFragment;
import com.valnofen.lytmobile.fragments.SelectEntityItemDialogFragment;
import com.valnofen.lytmobile.fragments.SimpleListDialogFragment;
import com.valnofen.lytmobile.fragments.TemporizationDialog;
import com.valnofen.lytmobile.fragments.TimePickerDialog;
import com.valnofen.lytmobile.fragments.VolumeSetDialogFragment;
import com.valnofen.lytmobile.utilities.LYT_MobileUtilities;
import com.valnofen.lytmobile.utilities.LoadDeviceItemsAsyncTask;
import com.valnofen.lytmobile.utilities.ShowColorPicker;

import it.takeoff.netatmo.devices.NetatmoManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the protocol manager used for saving. The class implements the dialog listener
 * interfaces itself, so value dialogs, the color picker and the device loader call straight back
 * into this activity.
 */
public abstract class RuleOptionAbsV3 extends LYTBasicActivityWithoutSlidingMenu implements LoadDeviceItemsAsyncTask.OnDeviceItemsLoadListener, ShowColorPicker.OnColorPickListener,
		ComparisonDialogFragmentV2.OnOperatorfinishListener, SimpleListDialogFragment.OnSimpleListDialogListItemClickListener,
		NestThermostatDialogFragmentV2.OnTemperatureSettingfinishListener, MeasureDialogFragment.OnMeasureChoosenListener, RegistrationTimeDialogFragment.OnRegistrationTimeChoosenListener {

	/**
	 * Callback the entity picker uses when the user picks a notification kind; it receives the
	 * chosen string ("MAIL", "PUSH" or "SOUND") instead of a device.
	 */
	public interface OnNotificationItemSelectListener {
		void NotificationItemSelect(String selectedItem, String dialogTag);
	}

	/**
	 * Callback the entity picker uses when the user picks a delay kind; it receives the chosen
	 * localized label.
	 */
	public interface onDelayItemSelectListener {
		void delayItemSelect(String selectedItem, String dialogTag);
	}
	
	/**
	 * Dialog tag that sends a picked switch value to the output-action branch of
	 * OnSimpleListDialogListClick.
	 */
	public static final String SWITCH_TAG = "switch";
	/**
	 * Tag handed to MeasureDialogFragment for numeric set-value choices, which arrive in
	 * OnMeasureChoosen.
	 */
	public static final String SET_VALUE_TAG = "set_value";
	/**
	 * Dialog tag that sends a picked input state to the if-condition branch of
	 * OnSimpleListDialogListClick.
	 */
	public static final String THREE_STATE_TAG = "color_state";

	/**
	 * Request code for the Netatmo thermostat activity; the week picker uses request code 0, and
	 * onActivityResult tells the two apart by these codes.
	 */
	private static final int NETATMO_REQUEST = 1;

	/**
	 * Matches the three notification kinds MAIL, PUSH and SOUND; when all three are on, buildItems
	 * adds no "add notification" row.
	 */
	private static final int MAX_NOTIFICATION_ELEMENTS = 3;

	protected static int THEN_POSITION;
	
	/**
	 * Time of the last back press that showed the exit warning. It is static, so it outlives a
	 * single activity instance. The start value of -1 plus 2000 is far below the current time, so
	 * the first press shows the warning.
	 */
	private static long BackClicked = -1;

	private View footer;
	private Display display;
	private AlertDialog progDialog;
	private Init InitTask;
	private TextView save;
	/**
	 * Rule name field, inflated from the list header in initData.
	 */
	protected EditText description;
	private View header;
	private String oldName;
	private Boolean create;
	private GetAudioRecListTask getAudioRecList;

	protected LYT_RuleObj rule;
	private int height = 0;
	/**
	 * Duration in seconds of the main "then" action, handed to the rule in
	 * onAfterActionStateSelected: 0 at rest, the picked duration after onTimeSet, or -1 for
	 * "always" and for registration actions; reset to 0 after each store.
	 */
	private int sum = 0;
	protected View focusView = null;
	private Intent startInt;
	private ListView mList;
	private OnNotificationItemSelectListener nListener;
	private onDelayItemSelectListener dListener;
	/**
	 * Set by every edit. It decides whether back needs a second press, and whether an edited rule
	 * is sent to the server at all when saved.
	 */
	protected boolean changed;

	private FragmentTransaction ft;

	protected int chosenTime;

	/**
	 * dialogTitle, dialogTag, showNone and listener are stored in fields because the device list
	 * loads asynchronously and OnDeviceItemsLoadFinish builds the picker from them later.
	 */
	private String dialogTitle;
	private String dialogTag;
	private boolean showNone;
	private SelectEntityItemDialogFragment.OnEntityItemSelectListener listener;

	/**
	 * Device picked in the most recent entity picker; the capability and value callbacks read its
	 * id, protocol type, type code and description.
	 */
	protected LYT_EntitySuperObj itemselected;
	private SelectEntityItemDialogFragment deviceItemFrag;
	private SelectEntityItemDialogFragment DeviceItemFragment;

	private DialogFragment listItemFragment;

	/**
	 * Index of the capability the user picked, counted in the input list on the "if" path and in
	 * the output list on the "then" and default-state paths.
	 */
	private int selectedCapabilityPosition;

	/**
	 * Device of the current "if" or "then" flow. onAfterActionStateSelected also takes from it the
	 * id and description of the "then" element it stores.
	 */
	private LYT_EntitySuperObj selectedDevObj;

	private ViewGroup.LayoutParams lp;

	private RuleElementListAdapterV2 mAdapter;

	/**
	 * Rows in display order: conditions, actions, calendar, notifications and delays, each group
	 * followed by its "add" row where one applies.
	 */
	private ArrayList<RuleElementUI> mRuleElts = new ArrayList<RuleElementUI>();

	private double perthen;

	private double perif;

	private int posTime;

	private String name;

	/**
	 * Index in the rule's "then" list that the current action flow will replace or append to.
	 */
	private int selectedActionPosition;

	/**
	 * Index in the rule's "if" list that the current condition flow targets; a value equal to the
	 * current "if" count means append.
	 */
	private int selectedIfPosition;

	/**
	 * Device whose output capabilities provide the default state applied after the main action;
	 * itemSelectedAfterAction sets it to the same device as selectedDevObj.
	 */
	private LYT_EntitySuperObj selectedDevAfterActionObj;

	/**
	 * Main action capability held by onStateSelected until the duration and default-state steps
	 * finish and onAfterActionStateSelected stores the whole element.
	 */
	private LYT_CapabilityObj actionCapability;

	private LYT_Log logger;

	private LYT_CapabilityObj selectedCap;

	/**
	 * Audio recordings fetched by GetAudioRecListTask and passed to the volume dialog; it stays
	 * null when audio recording is off or the protocol is older than V7.
	 */
	private ArrayList<String> audioList;

	/**
	 * True while the user picks the default state after an action. Shared callbacks (switch list,
	 * measure, temperature) then go to onAfterActionStateSelected instead of onStateSelected;
	 * showThenDialog sets it back to false.
	 */
	private boolean DefaultAction;

    /**
     * Row-level callbacks from the list adapter: tapping, removing and the various "add" rows.
     */
    private RuleElementListAdapterV2.OnItemlayoutClickListener mlistener = new RuleElementListAdapterV2.OnItemlayoutClickListener() {


		// Tapping an existing row reopens the device picker at that row's index, so the later
		// callbacks find an element there and replace it rather than append.
		@Override
		public void OnRuleEltClick(int position, boolean isIF) {
			if (isIF) {
				selectedIfPosition = position;
				showIfDialog(null, position);
			} else {
				showThenDialog(null, position);
			}
		}

		// Notification rows are matched by their exact kind string. Delay rows are matched by the
		// prefix of their localized label, because buildItems shows them as label, space, seconds
		// and "s", for example "<voiceless label> 30s".
		@Override
		public void OnRemoveClick(int position, boolean isIF, boolean isNotification,
				boolean isdelay, String rowName) {
			if (isNotification) {
				if (rowName.equals("MAIL")) {
					rule.getnotificationv3().setByEmail(false);
				} else if (rowName.equals("PUSH")) {
					rule.getnotificationv3().setByPush(false);
				} else if (rowName.equals("SOUND")) {
					rule.getnotificationv3().setBySound(false);
				}
			} else if (isdelay) {
				if (rowName.startsWith(getString(R.string.voiceless))) {
					rule.setVoicelessState(false);
				} else if (rowName.startsWith(getString(R.string.inputdelay))) {
					rule.setInputDelayState(false);
				} else if (rowName.startsWith(getString(R.string.output_delay))) {
					rule.setOutputDelayState(false);
				}
			} else if (isIF) {
				rule.removeIfDevice(position);
				// Removing the last condition of an event-based rule clears that flag, because
				// attemptSave rejects an event-based rule with no conditions.
				if (rule.getIfNum() == 0 && rule.isEventBased())
					try {
						rule.setEventBased(false);
					} catch (JSONException e) {
						
					}
			} else {
				rule.removeThenDevice(position);
			}
			// The row list is rebuilt from the rule, so adapter positions again match the indexes
			// in the rule's arrays after a removal.
			refreshList();
			changed = true;
		}

		// Opens the week picker with request code 0 and the whole rule as JSON; onActivityResult
		// replaces the rule with the JSON it returns.
		@Override
		public void cal() {
			Intent intent = new Intent(RuleOptionAbsV3.this, WeekPickerActivity.class);
			// the notification chosen so far goes into the rule's JSON, which the week picker gives back
			rule.addnotificationv3(rule.getnotificationv3());
			intent.putExtra("rule", rule.toString());
			startActivityForResult(intent, 0);
		}

		@Override
		public void AddRuleEltThenClick() {
			description.setError(null);
			addThenLine();
		}

		@Override
		public void AddRuleEltIfClick() {
			description.setError(null);
			addIfLine();
		}

		// Offers only the notification kinds not yet enabled; for example, with email already on,
		// the list holds PUSH and SOUND.
		@Override
		public void AddNotification() {
			ft = getSupportFragmentManager().beginTransaction();
			dialogTitle = getString(R.string.dialog_notification);
			dialogTag = getString(R.string.title_dlg_notif);
			showNone = false;

			nListener = new OnNotificationItemSelectListener() {

				@Override
				public void NotificationItemSelect(String SelectedDevItem,
						String dialogTag) {
					itemSelectedNotification(SelectedDevItem);
				}

				private void itemSelectedNotification(
						String SelectedDevItemString) {
					// Creates and attaches an all-off notification when the rule has none, so the
					// flag setters below have an object to write into.
					NotificationObjv3 notification = rule.getnotificationv3();
					if (notification == null) {
						notification = new NotificationObjv3(false, false,
								false);
						rule.addnotificationv3(notification);
					}
					if (SelectedDevItemString.equals("MAIL")) {
						notification.setByEmail(true);
					} else if (SelectedDevItemString.equals("PUSH")) {
						notification.setByPush(true);
					} else if (SelectedDevItemString.equals("SOUND")) {
						// Choosing sound also opens the volume dialog with the rule and the
						// fetched recordings. It uses the framework fragment manager, not the
						// support one used by the other dialogs.
						notification.setBySound(true);
						VolumeSetDialogFragment newFragment = new VolumeSetDialogFragment(LytApplication.getAppContext(), rule, audioList);
					    newFragment.show(getFragmentManager(), "");
					}
					changed = true;
					refreshList();

				}

			};
			// Makes sure the rule has a notification object before the checks below call its
			// getters.
			NotificationObjv3 notification = rule.getnotificationv3();
			if (notification == null) {
				notification = new NotificationObjv3(false, false, false);
				rule.addnotificationv3(notification);
			}

			List<String> notificationElts = new ArrayList<String>();

			if (rule.getnotificationv3().isByEmail() == false) {
				notificationElts.add("MAIL");
			}

			if (rule.getnotificationv3().isByPush() == false) {
				notificationElts.add("PUSH");
			}

			if (rule.getnotificationv3().isBySound() == false) {
				notificationElts.add("SOUND");
			}
			// The entity listener passed here is whichever one the last if or then flow stored;
			// the notification choice itself reaches nListener, set just after.
			deviceItemFrag = SelectEntityItemDialogFragment.newInstance(
					dialogTitle, notificationElts.toArray(new String[0]),
					showNone, listener, dialogTag);
			deviceItemFrag.setNotifListener(nListener);
			deviceItemFrag.show(ft, "dialog");
		}

		// Offers the delay kinds not yet on; once one is picked, a time picker asks for its length
		// before the rule is updated.
		@Override
		public void AddDelay() {
			ft = getSupportFragmentManager().beginTransaction();
			dialogTitle = getString(R.string.dialog_Delay);
			dialogTag = getString(R.string.title_dlg_delay);
			showNone = false;

			dListener = new onDelayItemSelectListener() {

				@Override
				public void delayItemSelect(final String selectedDevItem,
						String dialogTag) {
					// The kind picker is closed before the time picker opens, so only one dialog
					// stays on screen.
					if (deviceItemFrag != null)
						deviceItemFrag.dismiss();
					TimePickerDialog mTemporizationPicker = TimePickerDialog.newInstance(new TimePickerDialog.TimeListener() {
						
						@Override
						public void onTimeSet(int hourOfDay, int minute, int seconds) {
							// Adds up the picked time in seconds, then converts it to milliseconds
							// with long arithmetic; for example 1 h 2 min 3 s gives 3 + 120 + 3600
							// = 3723 s, passed on as 3723000 ms.
							long period = 0;
							period += (long)seconds;
							period += (long)minute * 60l;
							period += (long)hourOfDay * 60l * 60l;
							delayItemSelected(selectedDevItem, period * 1000l);
						}
					});
					mTemporizationPicker.show(getSupportFragmentManager(), null);
				}

				// Finds the delay kind by the prefix of its localized label and stores both the on
				// state and the period in milliseconds.
				private void delayItemSelected(String selectedDevItem,
						long periodMillis) {

					
					if (selectedDevItem.startsWith(getString(R.string.voiceless))) {
						rule.setVoiceless(true, periodMillis);
					} else if (selectedDevItem.startsWith(getString(R.string.inputdelay))) {
						rule.setInputDelayState(true);
						rule.setInputDelayPeriod(periodMillis);
					} else if (selectedDevItem.startsWith(getString(R.string.output_delay))) {
						rule.setOutputDelayState(true);
						rule.setOutputDelayPeriod(periodMillis);
					}
					refreshList();
					changed = true;
				}

			};
			
			// There are three delay kinds at most, so the array has room for three and is then
			// copied into one of exact length; for example, with voiceless already on, the list
			// becomes output delay and input delay.
			String[] delayElts = new String[3];
			int i = 0;
			if (rule.getVoicelessState() == false) {
				delayElts[i] = getString(R.string.voiceless);
				i++;
			}
			
			if (rule.getOutputDelayState() == false) {
				delayElts[i] = getString(R.string.output_delay);
				i++;
			}
			
			if (rule.getInputDelayState() == false) {
				delayElts[i] = getString(R.string.input_delay);
				i++;
			}

			String[] elements = new String[i];
			for (i=0; i<elements.length; i++)
				elements[i] = delayElts[i];

			deviceItemFrag = SelectEntityItemDialogFragment.newInstance(
					dialogTitle, elements,
					showNone, listener, dialogTag);
			deviceItemFrag.setDelayListener(dListener);
			deviceItemFrag.show(ft, "dialog");
		}

	};

	public abstract boolean getNotificationAbilitation();

	/**
	 * The boolean "create" extra defaults to true. A new rule takes its name from the "rule_name"
	 * extra or a default string, while an edited rule is parsed from the "rule" extra's JSON and
	 * keeps its stored name as oldName.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lyt_rule_edit_v2);

		mActionBar.setIcon(R.drawable.ic_back);
		startInt = getIntent();
		create = startInt.getBooleanExtra("create", true);
		if (create) {
			oldName = startInt.getStringExtra("rule_name");
			if (oldName == null)
				oldName = getString(R.string.new_rule);

			setTitle(oldName);
			try {
				rule = new LYT_RuleObj(2, oldName, 1, false, false);
			} catch (JSONException e) {
				
			}
		} else {
			try {
				rule = new LYT_RuleObj(new JSONObject(startInt.getStringExtra("rule")));
			} catch (IllegalArgumentException | JSONException e) {
				
			}
			oldName = rule.getName();
		}
		// The progress dialog is created before Init runs, because Init's onPreExecute shows it
		// and both tasks dismiss it when they finish.
		progDialog = getProgressDialog();
		InitTask = new Init();
		InitTask.execute();
		// Recordings are fetched only when the audio flavor flag is set and the mobile protocol
		// version is at least V7.
		if (FlavorsGlobalValues.AudioRecordingEnabled && ApplicationContext.pManagerMobile.getProtocolVersionMobile().isAtLeast(EProtocolVersion.V7)) {
			getAudioRecList = new GetAudioRecListTask();
			getAudioRecList.execute();
		}
	}

	/**
	 * Rebuilds mRuleElts from the rule on each call. The "add if" and "add then" rows carry the
	 * current count of their group. The "add notification" and "add delay" rows are built with
	 * negative numbers that depend on how many of their kind are shown, and they are left out when
	 * all three are present.
	 */
	private void buildItems() {

		mRuleElts = new ArrayList<RuleElementUI>();
		RuleElement[] ifElts = rule.getIfDevicesArray();
		RuleElementUI ifElementUI;
		int i = 0;
		if (rule.getIfNum() != 0) {
			for (i = 0; i < ifElts.length; i++) {
				ifElementUI = new RuleElementUI(ifElts[i]);
				mRuleElts.add(ifElementUI);
			}
		}
		ifElementUI = new RuleElementUI(ifElts.length, true);
		mRuleElts.add(ifElementUI);

		RuleElement[] thenElts = rule.getThenDevicesArray();

		RuleElementUI thenElementUI;
		for (i = 0; i < thenElts.length; i++) {
			thenElementUI = new RuleElementUI(thenElts[i]);
			mRuleElts.add(thenElementUI);
		}
		thenElementUI = new RuleElementUI(thenElts.length, false);
		mRuleElts.add(thenElementUI);

		final String calendar = "";
		String descr = calendar;
		// Reads eight calendar flags; a set flag adds its two-letter code and a space, a clear
		// flag adds an underscore. For example, only flags 0 and 7 set gives "Lu ______Ex".
		Boolean[] d = LYT_RuleObj.toStrUICalendar(rule.getCalendar());
		if (d[0])
			descr += "Lu ";
		else
			descr += "_";
		if (d[1])
			descr += "Ma ";
		else
			descr += "_";
		if (d[2])
			descr += "Me ";
		else
			descr += "_";
		if (d[3])
			descr += "Gi ";
		else
			descr += "_";
		if (d[4])
			descr += "Ve ";
		else
			descr += "_";
		if (d[5])
			descr += "Sa ";
		else
			descr += "_";
		if (d[6])
			descr += "Do ";
		else
			descr += "_";
		if (d[7])
			descr += "Ex";
		else
			descr += "_";

		thenElementUI = new RuleElementUI(descr, 0);
		thenElementUI.setWhen(true);
		mRuleElts.add(thenElementUI);


		List<String> notificationElts = new ArrayList<String>();
		if (rule.getnotificationv3() != null) {
			if (rule.getnotificationv3().isByEmail() == true) {
				notificationElts.add("MAIL");
			}
			if (rule.getnotificationv3().isByPush() == true) {
				notificationElts.add("PUSH");
			}
			if (rule.getnotificationv3().isBySound() == true) {
				notificationElts.add("SOUND");
			}
		}

		for (int j = 0; j < notificationElts.size(); j++) {
			thenElementUI = new RuleElementUI(notificationElts.get(j), j);
			if (notificationElts.get(j).equals("MAIL")) {
				thenElementUI.setEmail(true);
				// The email row is marked as a registration row when any "then" action uses the
				// REGISTER capability.
				for (RuleElement element : rule.getThenDevicesArray()) {
					if (element.getAction().getCapabilityType() == ECapabilityName.REGISTER)
						thenElementUI.setIsRegister(true);
				}
			}
			mRuleElts.add(thenElementUI);
		}

		// With 0 notifications the add row gets -4, with 1 or 2 it gets -1 or -2; with 3,
		// thenElementUI still refers to the last notification row, and the check below keeps it
		// from being added a second time.
		if (notificationElts.size() == 0) {
			thenElementUI = new RuleElementUI(-4, false);
		} else if (notificationElts.size() != MAX_NOTIFICATION_ELEMENTS) {
			thenElementUI = new RuleElementUI(notificationElts.size() * (-1), false);

		}

		if (notificationElts.size() != MAX_NOTIFICATION_ELEMENTS) {
			mRuleElts.add(thenElementUI);
		}

		List<String> delayElts = new ArrayList<String>();
		i = 0;
		if (rule.getVoicelessState() == true) {
			// Periods are shown in seconds by dividing the stored milliseconds by 1000; for
			// example 90000 becomes "90s".
			delayElts.add(i,  getString(R.string.voiceless) + " " + rule.getVoicelessPeriod()/1000 + "s");
			i++;
		}

		if (rule.getInputDelayState() == true) {
			delayElts.add(i,  getString(R.string.inputdelay) + " " + rule.getInputDelayPeriod()/1000 + "s");
			i++;
		}
		if (rule.getOutputDelayState() == true) {
			delayElts.add(i, getString(R.string.output_delay) + " " + rule.getOutputDelayPeriod()/1000 + "s");
			i++;
		}

		for (int j = 0; j < i; j++) {
			thenElementUI = new RuleElementUI(delayElts.get(j), j, true);
			mRuleElts.add(thenElementUI);
		}

		// Same pattern as the notification add row: -5 with no delays, then -6 or -7 for one or
		// two, and no add row when all three are on.
		if (i == 0) {
			thenElementUI = new RuleElementUI(-5, false);
		} else if (i != 3) {
			thenElementUI = new RuleElementUI(i * (-1) - 5, false);
		}

		if (i != 3) {
			mRuleElts.add(thenElementUI);
		}

	}
	
	/**
	 * With no edits, back leaves at once; after any edit it needs a second press within two
	 * seconds.
	 */
	@Override
	public void onBackPressed()
	{
		if (changed)
			performBackPressed();
		else
			super.onBackPressed();
	}
	
	private void performBackPressed()
	{
		// For example, a first press at time t stores t and shows the warning; a second press at
		// t+1500 passes the check, and the activity finishes with RESULT_CANCELED, while a press
		// at t+2500 shows the warning again and stores the new time.
		if (BackClicked + 2000 > System.currentTimeMillis()) {
			setResult(RESULT_CANCELED);
			finish();
		}
		else {
			BackClicked = System.currentTimeMillis();
			Resources res = getResources();
			String name = res.getString(R.string.rule);
			String s = String.format(res.getString(R.string.exit_without_saving), name);
			showToast(s);
		}
	}
	
	/**
	 * Runs from Init.onPreExecute on the UI thread, so the list, header and footer exist before
	 * the adapter is attached in onPostExecute. changed is reset here, so the setup itself does
	 * not count as an edit.
	 */
	private void initData(){
			final Resources res = getResources();
			changed = false;

				logger = new LYT_Log(InitTask);	

			mList = (ListView) findViewById(R.id.rule_element_listView);
			LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// The header holds the name field and the footer the save button; both scroll with the
			// rows.
			header = mInflater.inflate(R.layout.lyt_rule_edit_header_v2, null);
			mList.addHeaderView(header);

			footer = mInflater.inflate(R.layout.lyt_rule_edit_footer_v4, null);

			mList.addFooterView(footer);

			mList.setDividerHeight(0);

			description = (EditText) header.findViewById(R.id.modify_name);
			save = (TextView) footer.findViewById(R.id.save);

			display = getWindowManager().getDefaultDisplay();
			height = display.getHeight();

			name = oldName;

			NotificationObjv3 notification = rule.getnotificationv3();
			if (notification == null) {
				notification = new NotificationObjv3(false, false, false);
			}

			description.setText(rule.getName());
		

			// The list is padded at the top by the action bar height, so its first row starts
			// below the bar.
			int actionBarSize = ApplicationContext.obtainActionBarHeight();

			mList.setPadding(0, actionBarSize, 0, 0);
	}

	/**
	 * Wires the name field and the save button; the views are looked up in initData, which has to
	 * run first.
	 */
	protected void setupListeners(){
		description.addTextChangedListener(new TextWatcher() {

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

			@Override
			public void afterTextChanged(Editable s) {
				description.setError(null);

				String DescriptionStr = description.getText().toString().trim();

				if (DescriptionStr.length() == 0
						|| DescriptionStr.length() >= 16) {

					if (DescriptionStr.length() == 0)
						Toast.makeText(RuleOptionAbsV3.this, getString(R.string.invalid),
								Toast.LENGTH_SHORT).show();

					if (DescriptionStr.length() == 16){
						Toast.makeText(RuleOptionAbsV3.this,
								getString(R.string.max_char_descr),
								Toast.LENGTH_SHORT).show();
						description.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
					}
				} else {
					try {
						rule.setName(DescriptionStr);
					} catch (JSONException e) {
						
					}
					setTitle(DescriptionStr);
					changed = true;
				}

			}
		});

		description
		.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			// Once the field holds an empty name or one of 16 or more characters when focus
			// changes, a 16-character length filter is installed.
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String DescriptionStr = description.getText()
						.toString().trim();

				if (DescriptionStr.length() == 0
						|| DescriptionStr.length() >= 16) {
					description
					.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					16) });
				}

			}
		});


		// Save runs the checks in attemptSave; a JSONException from it is dropped and the screen
		// stays as it is.
		save.setOnClickListener(new View.OnClickListener() {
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
	 * Runs on Init's background thread; it only builds rows into mRuleElts, which onPostExecute
	 * then hands to the adapter.
	 */
	protected void setuprule(Intent startInt) throws JSONException{

		name = oldName;

		NotificationObjv3 notification = rule.getnotificationv3();
		if (notification == null) {
			notification = new NotificationObjv3(false, false, false);
		}
		buildItems();
	}

	/**
	 * A Netatmo result carries a capability as JSON and is fed through OnTemperatureSettingfinish,
	 * so it follows the same DefaultAction routing as the Nest dialog; if parsing fails, the
	 * result is dropped.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == NETATMO_REQUEST && resultCode == RESULT_OK) {
        	String cap = data.getStringExtra("capability");
        	try {
				selectedCap = (new LYT_CapabilityObj(new JSONObject(cap)));
	        	OnTemperatureSettingfinish(selectedCap, "");

			} catch (Exception e) {
				
			}

        } else if (requestCode == 0 && resultCode == RESULT_OK) {
        	// The week picker returns the whole rule, which replaces the current one before the
        	// rows are rebuilt.
        	Log.d("Debug", "rule updated");
        	try {
				rule = new LYT_RuleObj(new JSONObject(data.getStringExtra("rule")));
			} catch (IllegalArgumentException | JSONException e) {
				
			}
        	refreshList();
        	boolean ch = data.getBooleanExtra("changed", false);
        	// The OR keeps earlier edits marked even when the picker reports no change.
        	changed = changed || ch;
        } else if (resultCode != RESULT_CANCELED) {
        	// Any other request code with a result that is not canceled throws here.
        	throw new IllegalStateException();
        }
	}

	/**
	 * Three checks run in order, and each failure puts the same error on the name field: an empty
	 * name (not trimmed), an event-based rule with no conditions, and a rule with neither actions
	 * nor an enabled notification. The IfOnlyRule flavor flag lifts the notification part of the
	 * last check. When all checks pass, a confirm dialog runs SaveTask on OK.
	 */
	public void attemptSave() throws JSONException {

		// Reset errors.
		description.setError(null);

		// Store values at the time of the save attempt.
		String mDescription = description.getText().toString();

		focusView = null;

		if (TextUtils.isEmpty(mDescription)) {
			description.setError(getString(R.string.warning_rule_setting));
			focusView = description;
			focusView.requestFocus();
		} else {
			boolean ifflag = true;
			// For example, a rule that is not event-based passes this check even with no
			// conditions.
			if (rule.getIfDevicesArray().length != 0 || !rule.isEventBased())
				ifflag = false;
			if (ifflag) {
				description.setError(getString(R.string.warning_rule_setting));
				focusView = description;
				focusView.requestFocus();
			} else {
				boolean thenflag = true;
				boolean notificflag = true;
				if (rule.getThenDevicesArray().length != 0)
					thenflag = false;
				// Any enabled notification kind, SMS included, lets a rule with no actions be
				// saved.
				if (FlavorsGlobalValues.IfOnlyRule)
					notificflag = false;
				else if (rule.getnotificationv3() != null
						&& (rule.getnotificationv3().isByEmail() == true
								|| rule.getnotificationv3().isByPush() == true
								|| rule.getnotificationv3().isBySMS() == true || rule
								.getnotificationv3().isBySound() == true))
					notificflag = false;

				if (thenflag && notificflag) 
				{
					description.setError(getString(R.string.warning_rule_setting));
					focusView = description;
					focusView.requestFocus();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(R.string.are_you_sure).setTitle(R.string.save);

					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id)	{

							new SaveTask().execute();
						}
					});
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id)	{
						}
					});

					AlertDialog dialog = builder.create();
					dialog.show();

				}
			}
		}
	}

	/**
	 * Runs on SaveTask's background thread. Email and push are addressed to a one-entry guest list
	 * holding the current account's user, with a message formatted from the current installation's
	 * name; email also gets that text as subject. A new rule is added, a changed rule is sent as
	 * an update, and an unchanged edit returns true without any call, so SaveTask simply finishes.
	 */
	public boolean saveTheRule()	{

		ArrayList<GuestList.GuestUser> guestList = new ArrayList<GuestList.GuestUser>();
		GuestList.GuestUser user = new GuestList.GuestUser(LYT_MobileUtilities.readAccount(this).getUserName());
		guestList.add(user);

        String message = String.format(getString(R.string.alert_from), ApplicationContext.CurrentImpiantiObj.getImpiantiName());

		boolean result = true;
		// When the rule has no notification, a fresh all-off one is attached before sending.
		if (create) {
			NotificationObjv3 notification = rule.getnotificationv3();
			if (notification == null) {
				notification = new NotificationObjv3(false, false, false);
			}

			if (notification.isByEmail() == true) {

				notification.setGuestListEmail(guestList);
				notification.setMessageEmail(message);

                String subject = String.format(getString(R.string.alert_from), ApplicationContext.CurrentImpiantiObj.getImpiantiName());
				notification.setSubject(subject);
				
			}
			if (notification.isByPush() == true) {
				notification.setGuestListPush(guestList);
				notification.setMessagePush(message);
				
				
			}
			rule.addnotificationv3(notification);
			result = getpManagerMobile().addRuleObj(rule);

		} else if (changed) {
			NotificationObjv3 notification = rule.getnotificationv3();
			if (notification == null) {
				notification = new NotificationObjv3(false, false, false);
			}
			if (notification.isByEmail() == true) {
				notification.setGuestListEmail(guestList);
				notification.setMessageEmail(message);
				String subject = String.format(getString(R.string.alert_from), ApplicationContext.CurrentImpiantiObj.getImpiantiName());
				notification.setSubject(subject);
			}
			if (notification.isByPush() == true) {
				notification.setGuestListPush(guestList);
				notification.setMessagePush(message);
			}
			rule.addnotificationv3(notification);
			// The server call's result becomes the return value, which SaveTask turns into
			// finishing or an error dialog.
			result = getpManagerMobile().setRuleObj(rule);
		}
		return result;
	}

	public abstract LytProtocolMobile getpManagerMobile();

	/**
	 * The target index equals the current condition count, so the later callbacks see no element
	 * there and append.
	 */
	protected void addIfLine() {
		selectedIfPosition = rule.getIfDevicesArray().length;
		showIfDialog(null, rule.getIfDevicesArray().length);
	}

	/**
	 * The index equals the current action count, so onAfterActionStateSelected finds no element
	 * there and appends.
	 */
	public void addThenLine() {
		showThenDialog(null, rule.getThenDevicesArray().length);

	}

	/**
	 * Stores the transaction, title, tag and listener for fragmentdeviceshowIf, then loads
	 * input-capable devices in the background; the "if" extra lets OnDeviceItemsLoadFinish route
	 * the result.
	 */
	private void showIfDialog(View v, final int position) {
		ft = getSupportFragmentManager().beginTransaction();
		dialogTitle = getString(R.string.select_device);
		dialogTag = "ifdevice";
		showNone = false;

		listener = new SelectEntityItemDialogFragment.OnEntityItemSelectListener() {

			@Override
			public void OnEntityItemSelect(LYT_EntitySuperObj SelectedDevItem,
					String dialogTag) {
				itemselected = SelectedDevItem;
				itemSelectedIf(SelectedDevItem, position);
			}

		};

		LoadDeviceItemsAsyncTask loadItemstask = new LoadDeviceItemsAsyncTask(
				this, this, "if");
		loadItemstask.start(ConstantValueLYT.LYT_ENTITY_TYPE.ALL_DEVICE, true, EGetListFilter.FILTER_INPUT);
	}

	/**
	 * Shows the condition device picker with the state stored by showIfDialog; picking a device
	 * calls the listener set there.
	 */
	protected void fragmentdeviceshowIf(
			ArrayList<LYT_EntitySuperObj> deviceItemList) {
		DeviceItemFragment = SelectEntityItemDialogFragment.newInstance(
				dialogTitle, deviceItemList, showNone, listener, dialogTag);
		DeviceItemFragment.show(ft, "dialog");
	}

	/**
	 * The "then" extra opens the action device picker; any other extra opens the condition picker,
	 * with on-board cameras removed unless video content analysis is enabled.
	 */
	@Override
	public void OnDeviceItemsLoadFinish(
			ArrayList<LYT_EntitySuperObj> deviceItemsList,
			LYT_ENTITY_TYPE whichTypeDevice, String ExtraInfo) {
		if (ExtraInfo.equals("then")) {
			fragmentdeviceshowThen(deviceItemsList);
		} else {
			fragmentdeviceshowIf(LytGlobalValues.video_content_analysis_enable ? deviceItemsList : removeAlytCamFromList(deviceItemsList));
		}
	}
	
	/**
	 * Removes through the iterator, the way to delete during iteration without a
	 * ConcurrentModificationException; the same list is changed in place and returned.
	 */
	private ArrayList<LYT_EntitySuperObj> removeAlytCamFromList(
			ArrayList<LYT_EntitySuperObj> deviceList) {
		Iterator<LYT_EntitySuperObj> iterator = deviceList.iterator();
		while (iterator.hasNext()) {
			if (iterator.next() instanceof LYT_OnBoardCamObj) {
				iterator.remove();
			}
		}
		return deviceList;
	}

	@Override
	public void OnDeviceItemsLoadCanceled(LYT_ENTITY_TYPE whichTypeDevice,
			String ExtraInfo) {

		
	}

	/**
	 * Resets DefaultAction so the value callbacks target the main action, then loads
	 * output-capable devices with the "then" extra.
	 */
	private void showThenDialog(View v,final int position) {
		DefaultAction = false;
		ft = getSupportFragmentManager().beginTransaction();
		dialogTitle = getString(R.string.select_device);
		dialogTag = getString(R.string.then_rule) + " " + getString(R.string.device);
		showNone = false;

		listener = new SelectEntityItemDialogFragment.OnEntityItemSelectListener() {

			@Override
			public void OnEntityItemSelect(LYT_EntitySuperObj SelectedDevItem,
					String dialogTag) {
				itemselected = SelectedDevItem;
				itemSelectedThen(SelectedDevItem, position);
			}

		};

		LoadDeviceItemsAsyncTask loadItemstask = new LoadDeviceItemsAsyncTask(
				this, this, "then");
		loadItemstask.start(ConstantValueLYT.LYT_ENTITY_TYPE.ALL_DEVICE, true, EGetListFilter.FILTER_OUTPUT);
	}

	/**
	 * Shows the action device picker with the state stored by showThenDialog.
	 */
	protected void fragmentdeviceshowThen(
			ArrayList<LYT_EntitySuperObj> deviceItemsList) {
		deviceItemFrag = SelectEntityItemDialogFragment.newInstance(
				dialogTitle, deviceItemsList, showNone, listener, dialogTag);

		deviceItemFrag.show(ft, "dialog");
	}

	/**
	 * Stores the main action, then asks how long it lasts. A picked time sets sum in seconds (for
	 * example 0 h 5 min 0 s gives 300) and opens the default-state list for the same device.
	 * "Always" sets sum to -1 and stores the element with no default state. Registration actions
	 * skip the picker and are stored the same way as "always".
	 */
	protected void onStateSelected(final int pos, final LYT_CapabilityObj cap) {

		actionCapability = cap;
		if (listItemFragment != null)
			listItemFragment.dismiss();

		TemporizationDialog mTemporizationPicker = TemporizationDialog.newInstance(new TemporizationDialog.TimeListener() {
			
			@Override
			public void onTimeSet(int hourOfDay, int minute, int seconds) {
				sum = 0;
				sum += seconds;
				sum += minute * 60;
				sum += hourOfDay * 60 * 60;
				itemSelectedAfterAction(selectedDevObj, pos);
				
			}

            @Override
            public void onAlwaysClick() {
                sum = -1;
                onAfterActionStateSelected(pos, null);
            }


        });
		
		if (cap.getCapabilityType() != ECapabilityName.REGISTER)
			mTemporizationPicker.show(getSupportFragmentManager(), null);
		else{
			sum = -1;
			onAfterActionStateSelected(pos, null);
		}
	}

	/**
	 * Lists the device's output capabilities, and the type of the one picked chooses the value
	 * step: the color picker, a Nest dialog or the Netatmo activity by module name, a switch value
	 * list, a measure dialog, or a registration time dialog. Any other type goes straight to
	 * onStateSelected with the capability unchanged.
	 */
	protected void itemSelectedThen(final LYT_EntitySuperObj selectedDevItem, final int pos) {

        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        // Create and show the dialog.
        String dialogTitle = getString(R.string.select) + " " + getString(R.string.state);
		String dialogTag= getString(R.string.select) + " " + getString(R.string.state)+ " " + getString(R.string.device);

		// create listener ----------------------

		SimpleListDialogFragment.OnSimpleListDialogListItemClickListener listener = new SimpleListDialogFragment.OnSimpleListDialogListItemClickListener() {
			
			@Override
			public void OnSimpleListDialogListClick(String item, int position, String dialogTag) {
				
				String desc = itemselected.getDescription() + ": " + item;
				selectedActionPosition = pos;
				selectedCapabilityPosition = position;
				LYT_CapabilityObj cap = selectedDevObj.getCapabilities().getCapabilitiesOutputatpos(selectedCapabilityPosition);
				
				if (cap.getCapabilityType() == ECapabilityName.SET_COLOR_RGB) {
					
					// The picker starts from the capability's current color, or from {0, 0, 0}
					// when its values cannot be read as RGB.
					int[] defaultColor = null;
					try {
						defaultColor = RGBCapability.getRGBIntArray(cap.getCapabilityValues());
					} catch (Exception e) {
						
					}
					if (defaultColor == null)
						defaultColor = new int[3];
					
					ShowColorPicker colorPicker = ShowColorPicker.getInstance();
					colorPicker.startColorGridPicker(getSupportFragmentManager(), getString(R.string.led_color), defaultColor, RuleOptionAbsV3.this, "then");
					
				} else if (cap.getCapabilityType() == ECapabilityName.CAPABILITY_LIST) {
					FragmentManager fm = getSupportFragmentManager();
					if(cap.getModuleInfo().equals(NestController.getModuleName())){
						NestThermostatDialogFragmentV2 NestThermostatDialogFragmentDia = NestThermostatDialogFragmentV2.newInstance(getString(R.string.modes), "", cap, RuleOptionAbsV3.this);
						NestThermostatDialogFragmentDia.show(fm, "");
					}else if(cap.getModuleInfo().equals(NetatmoManager.getModuleName())){
						Intent i = new Intent(RuleOptionAbsV3.this, NetatmoThermostatDialogActivity.class);
						i.putExtra("device", selectedDevObj.ToJsonObj(EProtocolVersion.getRecentVersion()).toString());
						startActivityForResult(i, NETATMO_REQUEST);
					}

				} else if (cap.getCapabilityType() == ECapabilityName.SWITCH) {
					JSONArray values = cap.getPossibleValues();
				    String[] Items = new String[values.length()];
				    for (int i = 0; i < values.length(); i++)
				    	try {
							Items[i] = values.getString(i);
						} catch (JSONException e) {
							
						}
				    showNActionDialog(desc, Items);
				} else if (cap.getCapabilityType() == ECapabilityName.SET_VALUE) {
					String label = cap.getDescription();
					String unit = cap.geteValueUnit().name;
					String type = cap.geteValueType().name();
					double[] range = cap.getValueRange();
					double step = cap.getStep();

					MeasureElement measureElement = new MeasureElement(label, unit, type, range, step, "");

					FragmentManager fm = getSupportFragmentManager();
					MeasureDialogFragment measureDialogFragment = MeasureDialogFragment.newInstance(desc, SET_VALUE_TAG, measureElement, RuleOptionAbsV3.this);
					measureDialogFragment.show(fm, "");
				} else if (cap.getCapabilityType() == ECapabilityName.REGISTER) {
					// Registration needs an SD card and passing the camera check; otherwise a
					// toast is shown and nothing is stored.
					if(LYT_MobileUtilities.isSdCardPresent) {
						if (checkThenCameraRegistrationOk(selectedDevItem)) {
							android.app.FragmentManager fm = getFragmentManager();
							RegistrationTimeDialogFragment mRegistrationTimeDialogFragment = RegistrationTimeDialogFragment.newInstance(desc, dialogTag, RuleOptionAbsV3.this);
							mRegistrationTimeDialogFragment.show(fm, "");
						}
					} else {
						Toast.makeText(LytApplication.getAppContext(), getString(R.string.sdcard_not_present_error), Toast.LENGTH_SHORT).show();
					}
				} else
					onStateSelected(selectedActionPosition, cap);
			}
			
			// Rejects the camera when an element with the same type code and id is already in the
			// action list, or when four or more other camera elements are present. For example,
			// three cameras already listed give a count of 3 and pass, while four give 4 and fail.
			private boolean checkThenCameraRegistrationOk(
					LYT_EntitySuperObj cam) {

				boolean bRet = true;
				int camera_found = 0;
				String error = "";

				RuleElement[] relist = rule.getThenDevicesArray();

				if (relist != null) {
					for (RuleElement temp : relist) {
						
						// Check if it is already selected
						if (temp.getType() == cam.getLYTDeviceType().type_code && temp.getId() == cam.getID()) {
							bRet = false;
							error = getString(R.string.error_camera_reg_already_selected);
							break;
						} else if (ConstantValueLYT.LYT_ENTITY_TYPE.isCamera(temp.getType())) {
							camera_found++;

							if (camera_found >= 4) {
								bRet = false;
								error = getString(R.string.error_camera_reg_maximum_reached);
							}
						}
					}
				}
				
				if(!bRet)
					Toast.makeText(LytApplication.getAppContext(), error, Toast.LENGTH_SHORT).show();

				return bRet;
            }
			
		};
		
		// ---------------------------------------

		selectedDevObj = selectedDevItem;
		// The device is stored in selectedDevObj before the list opens, because the click callback
		// reads its capabilities from that field.
		ArrayList<String> list = selectedDevItem.getCapabilities().toOutputListString();
		String[] items = list.toArray(new String[list.size()]);

		DialogFragment listItemFragment = SimpleListDialogFragment.newInstance(dialogTitle, items, listener, dialogTag);
		transaction.addToBackStack(null);
		// Show the dialog
		listItemFragment.show(transaction, "dialog");
    }
	
	/**
	 * Lists the device's input capabilities and marks the rule as event-based. A SIMPLE capability
	 * is stored at once, replacing the element at pos or appending. A COMPLEX one opens the
	 * comparison dialog, which reports to OnOperatorfinish. THREE_STATE and BOOLEAN_STATE open a
	 * list of possible values that reports to OnSimpleListDialogListClick.
	 */
	protected void itemSelectedIf(final LYT_EntitySuperObj selectedDevItem, final int pos) {

        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();

		// Create and show the dialog.

		String dialogTitle = getString(R.string.select) + " " + getString(R.string.state);
		String dialogTag = getString(R.string.select) + " " + getString(R.string.state) + " " + getString(R.string.device);

		// --------------------------------------------
		// create listener

		SimpleListDialogFragment.OnSimpleListDialogListItemClickListener listener = new SimpleListDialogFragment.OnSimpleListDialogListItemClickListener() {

			@Override
			public void OnSimpleListDialogListClick(String str, int position,
					String dialogTag) {

				String desc = itemselected.getDescription() + ": " + str;

				LYT_CapabilityObj cap = selectedDevObj.getCapabilities().getCapabilitiesInputatpos(position);
				selectedCapabilityPosition = position;

				if (cap.getCapabilityType().equals(ECapabilityName.SIMPLE)) {

					// An existing element at pos means the row was tapped for editing, so it is
					// replaced; otherwise the condition is appended.
					if (rule.getIfDevice(pos) != null) {
						rule.changeIfDevice(pos, itemselected.getID(), itemselected.getProtocolType(), itemselected.getLYTDeviceType().type_code, cap, itemselected.getDescription());
					} else {
						rule.addIfDevice(itemselected.getID(), itemselected.getProtocolType(), itemselected.getLYTDeviceType().type_code, cap, itemselected.getDescription());
					}
					refreshList();
					changed = true;
				} else if (cap.getCapabilityType().equals(ECapabilityName.COMPLEX)) {

					showComparisondialog(desc, cap);

				} else if (cap.getCapabilityType().equals(ECapabilityName.THREE_STATE) || cap.getCapabilityType().equals(ECapabilityName.BOOLEAN_STATE)) {
					JSONArray values = cap.getPossibleValues();
				    String[] Items = new String[values.length()];
				    for (int i = 0; i < values.length(); i++)
				    	try {
							Items[i] = values.getString(i);
						} catch (JSONException e) {
							
						}
				    showNStateDialog(desc, Items);
				}
			}
		};

		// Both branches do the same work and differ only in the tag used when the first input
		// capability is SIMPLE.
		if (selectedDevItem instanceof LYT_ExternalModuleDevice) {
			if (rule.isEventBased() == false) {
				try {
					rule.setEventBased(true);
				} catch (JSONException e) {
					Log.e("IfAdapter", "Fail setEventBased");
				}
			}

			selectedDevObj = selectedDevItem;
			ArrayList<String> list = selectedDevItem.getCapabilities().toInputListString();
			String[] items = list.toArray(new String[list.size()]);

			// The title and tag follow the type of the first input capability, so the device needs
			// at least one input capability.
			if (selectedDevItem.getCapabilities().getCapabilitiesInputatpos(0).getCapabilityType().equals(ECapabilityName.SIMPLE)) {
				dialogTitle = getString(R.string.state_selection);
				dialogTag = getString(R.string.select) + " " + getString(R.string.state)	+ " " + getString(R.string.device);
			} else {
				dialogTitle = getString(R.string.select);
				dialogTag = "select";
			}

			DialogFragment listItemFragment = SimpleListDialogFragment.newInstance(dialogTitle, items, listener, dialogTag);
			transaction.addToBackStack(null);
			// Show the dialog.
			listItemFragment.show(transaction, "dialog");
		} else {
			if (rule.isEventBased() == false) {
				try {
					rule.setEventBased(true);
				} catch (JSONException e) {
					Log.e("IfAdapter", "Fail setEventBased");
				}
			}

			selectedDevObj = selectedDevItem;
			ArrayList<String> list = selectedDevItem.getCapabilities().toInputListString();
			String[] items = list.toArray(new String[list.size()]);

			if (selectedDevItem.getCapabilities().getCapabilitiesInputatpos(0).getCapabilityType().equals(ECapabilityName.SIMPLE)) {
				dialogTitle = getString(R.string.state_selection);
				dialogTag = "selectstatedevice";
			} else {
				dialogTitle = getString(R.string.select);
				dialogTag = "select";
			}

			DialogFragment listItemFragment = SimpleListDialogFragment.newInstance(dialogTitle, items, listener, dialogTag);
			transaction.addToBackStack(null);
			// Show the dialog.
			listItemFragment.show(transaction, "dialog");
		}

	}

	/**
	 * The activity itself is the listener; THREE_STATE_TAG routes the pick to the condition branch
	 * of OnSimpleListDialogListClick.
	 */
	protected void showNStateDialog(String desc, String[] Items) {
		ft = getSupportFragmentManager().beginTransaction();
		String dialogTag = THREE_STATE_TAG;

		DialogFragment listItemFragment = SimpleListDialogFragment.newInstance(desc, Items, this, dialogTag);
		listItemFragment.show(ft, "dialog");
	}

	/**
	 * The picked string, wrapped in a one-element JSON array, becomes the capability's value.
	 */
	@Override
	public void OnSimpleListDialogListClick(String str, int position, String dialogTag) {

		JSONArray a = new JSONArray();
		a.put(str);
		// The condition branch writes the value into the device's input capability object, then
		// replaces the element at selectedIfPosition or appends when that index equals the
		// condition count.
		if (dialogTag.equals(THREE_STATE_TAG)) {
			LYT_CapabilityObj cap = selectedDevObj.getCapabilities()
					.getCapabilitiesInputatpos(selectedCapabilityPosition);
			cap.setCapabilityValues(a);

			if (selectedIfPosition != rule.getIfDevicesArray().length) {
				rule.changeIfDevice(selectedIfPosition, itemselected.getID(),
						itemselected.getProtocolType(), itemselected
								.getLYTDeviceType().type_code, cap,
						itemselected.getDescription());
			} else {
				rule.addIfDevice(itemselected.getID(),
						itemselected.getProtocolType(), itemselected
								.getLYTDeviceType().type_code, cap,
						itemselected.getDescription());
			}

		} else if (dialogTag.equals(SWITCH_TAG)) {
			// In default-state mode the value goes onto a copy made through the capability's JSON
			// form, so the capability object already held as the main action keeps its value when
			// both point at the same output.
			if (DefaultAction) {
				LYT_CapabilityObj newCap;
				try {
					String s = selectedDevObj.getCapabilities()
							.getCapabilitiesOutputatpos(selectedCapabilityPosition)
							.ToJsonObject().toString();
					newCap = new LYT_CapabilityObj(new JSONObject(s));
					newCap.setCapabilityValues(a);				
					
					onAfterActionStateSelected(selectedActionPosition, newCap);
				} catch (IllegalArgumentException | JSONException e) {
					
				}
			} else {
				// Main action mode: the value is set on the device's own capability, which then
				// goes on to the duration step.
				LYT_CapabilityObj cap = selectedDevObj.getCapabilities()
						.getCapabilitiesOutputatpos(selectedCapabilityPosition);
				cap.setCapabilityValues(a);				

				onStateSelected(selectedActionPosition, cap);
			}
		}
		refreshList();
		changed = true;
	}

	/**
	 * SWITCH_TAG routes the pick to the action branch of OnSimpleListDialogListClick.
	 */
	protected void showNActionDialog(String desc, String[] Items) {
		ft = getSupportFragmentManager().beginTransaction();
		String dialogTag = SWITCH_TAG;

		DialogFragment listItemFragment = SimpleListDialogFragment.newInstance(desc, Items, this, dialogTag);
		listItemFragment.show(ft, "dialog");
	}

	/**
	 * The operator and value chosen in the comparison dialog come back through OnOperatorfinish.
	 */
	protected void showComparisondialog(String desc, LYT_CapabilityObj cap) {
		ft = getSupportFragmentManager().beginTransaction();
		dialogTag = ComparisonDialogFragmentV2.FragmentTAG;
		
		DialogFragment listItemFragment = ComparisonDialogFragmentV2
				.newInstance(desc, dialogTag, cap);
		listItemFragment.show(ft, "dialog");
	}

	/**
	 * Stores the compared condition by the same rule as other conditions: replace at
	 * selectedIfPosition, or append when it equals the condition count.
	 */
	@Override
	public void OnOperatorfinish(LYT_CapabilityObj mCapability, String dialogTag) {


		if (selectedIfPosition != rule.getIfDevicesArray().length) {
			rule.changeIfDevice(selectedIfPosition, itemselected.getID(),
					itemselected.getProtocolType(), itemselected
							.getLYTDeviceType().type_code, mCapability,
					itemselected.getDescription());
		} else {
			rule.addIfDevice(itemselected.getID(),
					itemselected.getProtocolType(), itemselected
							.getLYTDeviceType().type_code, mCapability,
					itemselected.getDescription());
		}
		
		refreshList();
		changed = true;
	}

	/**
	 * Both the Nest dialog and the Netatmo result arrive here and are routed by DefaultAction.
	 */
	@Override
	public void OnTemperatureSettingfinish(LYT_CapabilityObj mCapability,
			String dialogTag) {

		if (DefaultAction) {
			onAfterActionStateSelected(selectedActionPosition, mCapability);
		} else {
			onStateSelected(selectedActionPosition, mCapability);
		}
		refreshList();
		changed = true;
	}

	/**
	 * The steps run in this order: onPreExecute on the UI thread shows progress, calls initData
	 * and setupListeners and sets the title; doInBackground builds the rows; onPostExecute creates
	 * the adapter. refreshList needs this adapter, so rule edits work only after this task has
	 * finished.
	 */
	private class Init extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				setuprule(startInt);
			} catch (JSONException e) {
				
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (progDialog.isShowing())
				progDialog.dismiss();
			
			mAdapter = new RuleElementListAdapterV2(mLYTAppCtx, mRuleElts,
					mlistener);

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

	/**
	 * On success the activity finishes. On failure a dialog appears, where OK leaves without
	 * saving and Cancel stays on the screen so the user can try again.
	 */
	protected class SaveTask extends AsyncTask<Void, Void, Void> {

		private boolean result;

		@Override
		protected Void doInBackground(Void... params) {
			result = saveTheRule();
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			if (progDialog.isShowing())
				progDialog.dismiss();
			
			if (result)
				finish();

			else {
				AlertDialog.Builder builder = new AlertDialog.Builder(RuleOptionAbsV3.this);
				builder.setMessage(R.string.error_rule_not_save).setTitle(R.string.error);

				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id)	{
					}
				});

				AlertDialog dialog = builder.create();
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

	/**
	 * Rebuilds every row from the rule and gives the new list to the adapter; it needs mAdapter,
	 * which Init creates.
	 */
	protected void refreshList() {

		buildItems();
		mAdapter.setDataSource(mRuleElts);
		mAdapter.notifyDataSetChanged();
	}


	/**
	 * Builds a new SET_COLOR_RGB output capability with names in three languages, holding the
	 * picked red, green and blue. The extra "then" sends it to the main action step and "after" to
	 * the default state. If building the capability throws, the pick is dropped.
	 */
	@Override
	public void OnColorPick(String newColorHex, int[] newColorRGB, String oldColor, String extraInfo) {
		

		
		LYT_CapabilityObj cap = null;
		LYT_ZBDeviceObj.LYT_ZB_ACTION_TYPE a = LYT_ZBDeviceObj.LYT_ZB_ACTION_TYPE.SET_RGB_COLOR;
		int id = a.string_id;
		String en = LanguageUtilities.getLocalString(LanguageUtilities.Languages.ENGLISH, id);
		String it = LanguageUtilities.getLocalString(LanguageUtilities.Languages.ITALIAN, id);
		String fr = LanguageUtilities.getLocalString(LanguageUtilities.Languages.FRENCH, id);
		
		try {
			cap = new LYT_CapabilityObj("Output", a.stateString, en, it, fr, ECapabilityName.SET_COLOR_RGB, a.action_code);
		} catch (IllegalArgumentException | NullPointerException | JSONException e1) {
			return;
		}
		

		try {
			cap.setCapabilityValues(RGBCapability.getRGBJsonArray(newColorRGB[0], newColorRGB[1], newColorRGB[2]));
			if (extraInfo.equals("then")) {
				onStateSelected(selectedActionPosition, cap);
			} else {
				onAfterActionStateSelected(selectedActionPosition, cap);
			}
		} catch (IllegalArgumentException | NullPointerException e) {
		}
	}

	/**
	 * Copies name, unit, type, range and step from the device's output capability at
	 * selectedCapabilityPosition into a new SET_VALUE capability whose only value is the chosen
	 * number (for example 21.5 gives [21.5]). The result is routed by DefaultAction.
	 */
	@Override
	public void OnMeasureChoosen(double measure, String dialogTag) {

		LYT_CapabilityObj origcapability = selectedDevObj.getCapabilities()
				.getCapabilitiesOutputatpos(selectedCapabilityPosition);
		try {
			LYT_CapabilityObj selectedCapability = new LYT_CapabilityObj(
					"Output", ECapabilityName.SET_VALUE);
			selectedCapability.seteValueName(origcapability.geteValueName());
			selectedCapability.seteValueUnit(origcapability.geteValueUnit());
			selectedCapability.seteValueType(origcapability.geteValueType());
			selectedCapability.setValueRange(origcapability.getValueRange());
			selectedCapability.setStep(origcapability.getStep());

			JSONArray values = new JSONArray();
			values.put(measure);
			selectedCapability.setCapabilityValues(values);
			if (DefaultAction) {
				onAfterActionStateSelected(selectedActionPosition,
						selectedCapability);
			} else {
				onStateSelected(selectedActionPosition, selectedCapability);
			}

		} catch (IllegalArgumentException e1) {
			
			e1.printStackTrace();
		} catch (JSONException e1) {
			
			e1.printStackTrace();
		}
		refreshList();
		changed = true;
	}

	/**
	 * Uses the parameter, not the chosenTime field. For example, 30 stores "30:1000" on the
	 * device's capability. onStateSelected then skips the duration picker for REGISTER and stores
	 * the element with sum -1.
	 */
	@Override
	public void OnRegistrationTimeChoosen(int chosenTime, String dialogTag) {

		LYT_CapabilityObj selectedCapability = selectedDevObj.getCapabilities().getCapabilitiesOutputatpos(selectedCapabilityPosition);

		JSONArray values = new JSONArray();

		// Value format: "<time>:<period>"
		String s = new String(chosenTime + ":" + "1000");
		values.put(s);

		selectedCapability.setCapabilityValues(values);
		onStateSelected(selectedActionPosition, selectedCapability);
		refreshList();
		changed = true;

	}
	
	/**
	 * Setting DefaultAction first sends the shared switch, measure and temperature callbacks to
	 * onAfterActionStateSelected. The same device's output capabilities are listed; color picks
	 * use the "after" extra, and capabilities of any other type are stored as the default state
	 * unchanged.
	 */
	protected void itemSelectedAfterAction(final LYT_EntitySuperObj selectedDevItem, final int pos) {
		DefaultAction = true;
		selectedActionPosition = pos;
		FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
		String dialogTag = "selectstatedevice";
		
		SimpleListDialogFragment.OnSimpleListDialogListItemClickListener listener = new SimpleListDialogFragment.OnSimpleListDialogListItemClickListener() {
			
			@Override
			public void OnSimpleListDialogListClick(String item, int position, String dialogTag) {
				
				selectedActionPosition = pos;
				selectedCapabilityPosition = position;
				LYT_CapabilityObj cap = selectedDevAfterActionObj.getCapabilities().getCapabilitiesOutputatpos(selectedCapabilityPosition);
				
				if (cap.getCapabilityType() == ECapabilityName.SET_COLOR_RGB) {
					
					int[] defaultColor = null;
					try {
						defaultColor = RGBCapability.getRGBIntArray(cap.getCapabilityValues());
					} catch (Exception e) {
						
					}
					if (defaultColor == null)
						defaultColor = new int[3];
					
					ShowColorPicker colorPicker = ShowColorPicker.getInstance();
					colorPicker.startColorGridPicker(getSupportFragmentManager(), getString(R.string.led_color), defaultColor, RuleOptionAbsV3.this, "after");
					
				} else if (cap.getCapabilityType() == ECapabilityName.CAPABILITY_LIST) {
					
					FragmentManager fm = getSupportFragmentManager();
			
					if(cap.getModuleInfo().equals(NestController.getModuleName())){
							NestThermostatDialogFragmentV2 NestThermostatDialogFragmentDia = NestThermostatDialogFragmentV2.newInstance(getString(R.string.modes), "", cap, RuleOptionAbsV3.this);
							NestThermostatDialogFragmentDia.show(fm, "");
					}else if(cap.getModuleInfo().equals(NetatmoManager.getModuleName())){
						Intent i = new Intent(RuleOptionAbsV3.this, NetatmoThermostatDialogActivity.class);
						i.putExtra("device", selectedDevAfterActionObj.ToJsonObj(EProtocolVersion.getRecentVersion()).toString());
						startActivityForResult(i, NETATMO_REQUEST);
						}

				} else if (cap.getCapabilityType() == ECapabilityName.SWITCH) {
					JSONArray values = cap.getPossibleValues();
					String[] Items = new String[values.length()];
					for (int i = 0; i < values.length(); i++)
						try {
							Items[i] = values.getString(i);
						} catch (JSONException e) {
							
						}
					showNActionDialog("Select Default State", Items);
				} else if (cap.getCapabilityType() == ECapabilityName.SET_VALUE) {
					String label = cap.getDescription();
					String unit = cap.geteValueUnit().name;
					String type = cap.geteValueType().name();
					double[] range = cap.getValueRange();
					double step = cap.getStep();

					MeasureElement measureElement = new MeasureElement(label, unit, type, range, step, "");

					FragmentManager fm = getSupportFragmentManager();
					MeasureDialogFragment measureDialogFragment = MeasureDialogFragment.newInstance("Select Default State", SET_VALUE_TAG, measureElement, RuleOptionAbsV3.this);
					measureDialogFragment.show(fm, "");
				} else	
					onAfterActionStateSelected(selectedActionPosition, cap);
			}
		};

		selectedDevAfterActionObj = selectedDevItem;
		ArrayList<String> list = selectedDevItem.getCapabilities().toOutputListString();
		String[] items = list.toArray(new String[list.size()]);

		// The title of the default-state list is the fixed English text, not a resource string.
		DialogFragment listItemFragment = SimpleListDialogFragment.newInstance("Select Default State", items, listener, dialogTag);
		transaction.addToBackStack(null);
		listItemFragment.show(transaction, "dialog");
	}


	/**
	 * Writes the whole "then" element: device details from selectedDevObj, the main action from
	 * actionCapability, the duration from sum, and the default state (null for "always" and
	 * registrations). It replaces the element at pos when one exists and otherwise appends.
	 */
	protected	void onAfterActionStateSelected(int pos,
			LYT_CapabilityObj afterActionCapability) {

		if (rule.getThenDevice(pos) != null) {
			rule.changeThenDevice(pos, selectedDevObj.getID(),
					selectedDevObj.getProtocolType(), selectedDevObj
					.getLYTDeviceType().type_code, actionCapability, selectedDevObj
					.getDescription(), sum, afterActionCapability);
		} else {
			rule.addThenDevice(selectedDevObj.getID(), selectedDevObj
					.getProtocolType(), selectedDevObj.getLYTDeviceType().type_code, actionCapability,
					selectedDevObj.getDescription(), sum, afterActionCapability);
		}
		refreshList();
		// sum is reset, so the next action starts from 0.
		sum = 0;
		changed = true;
	}

	/**
	 * Fetches the recording list off the UI thread and only stores it, so only a volume dialog
	 * opened after it finishes gets the list.
	 */
	private class GetAudioRecListTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			audioList = ApplicationContext.pManagerMobile.getListAudioRecordings();
			return null;
		}
	}
}
