/*
 * Abstract Android activity that creates or edits a rule made of conditions, actions, a name, an
 * activation band and mail/push notification flags. onCreate builds a new rule or parses one from
 * the intent, then starts Init: its onPreExecute inflates the header and footer and wires
 * listeners, and its onPostExecute fills the views and attaches the list adapter. Tapping a row
 * opens a device list loaded by LoadDeviceItemsAsyncTask, followed by a chain of dialogs for
 * capability, value, duration and after-action state. The dialogs pass their progress through
 * shared fields such as itemselected, selectedDevObj, selectedCapabilityPosition,
 * selectedActionPosition, DefaultAction and sum, and each chain ends by writing into rule and
 * calling refreshList. Subclasses supply the protocol client used by SaveTask on a background
 * thread, and the context used for toasts.
 */
package com.valnofen.lytmobile.rules;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrotix.codelab.demo.NestController;
import com.valnofen.alytuilib.R;
import com.valnofen.lyt.capabilities.MeasureElement;
import com.valnofen.lyt.capabilities.RGBCapability;
import com.valnofen.lyt.integratorobj.LYT_ExternalModuleDevice;
import com.valnofen.lyt.notifications.v3.NotificationObjv3;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.objects.entities.LYT_RuleObj;
import com.valnofen.lyt.objects.entities.LYT_ZWDeviceObj;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.LytProtocolMobile;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList;
import com.valnofen.lyt.protocolserver.commands.central.GuestList;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.LYT_Log;
import com.valnofen.lyt.utilities.MyTimePickerDialog;
import com.valnofen.lyt.utilities.RuleElement;
import com.valnofen.lyt.utilities.TimePicker;
import com.valnofen.lytmobile.activities.LYTBasicActivityWithoutSlidingMenu;
import com.valnofen.lytmobile.activities.NetatmoThermostatDialogActivity;
import com.valnofen.lytmobile.adapters.RuleElementListAdapter;
import com.valnofen.lytmobile.connection.ApplicationContext;
import com.valnofen.lytmobile.fragments.ComparisonDialogFragmentV2;
import com.valnofen.lytmobile.fragments.MeasureDialogFragment;
import com.valnofen.lytmobile.fragments.NestThermostatDialogFragmentV2;
import com.valnofen.lytmobile.fragments.SelectEntityItemDialogFragment;
import com.valnofen.lytmobile.fragments.SimpleListDialogFragment;
import com.valnofen.lytmobile.utilities.LYT_MobileUtilities;
import com.valnofen.lytmobile.utilities.LoadDeviceItemsAsyncTask;
import com.valnofen.lytmobile.utilities.ShowColorPicker;

import it.takeoff.netatmo.devices.NetatmoManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Create / Modify a Rule
 */
public abstract class RulesOptionAbsV2 extends LYTBasicActivityWithoutSlidingMenu
		implements
			LoadDeviceItemsAsyncTask.OnDeviceItemsLoadListener, ShowColorPicker.OnColorPickListener, ComparisonDialogFragmentV2.OnOperatorfinishListener, SimpleListDialogFragment.OnSimpleListDialogListItemClickListener, NestThermostatDialogFragmentV2.OnTemperatureSettingfinishListener, MeasureDialogFragment.OnMeasureChoosenListener {

	/**
	 * Request code for NetatmoThermostatDialogActivity; the week picker uses 0, and
	 * onActivityResult tells the two apart by this code.
	 */
	private static final int NETATMO_REQUEST = 1;
	/**
	 * Dialog tags; SWITCH_TAG and THREE_STATE_TAG decide how OnSimpleListDialogListClick treats a
	 * chosen value, and SET_VALUE_TAG also serves as a log tag.
	 */
	public static final String SET_VALUE_TAG = "set_value";
	public static final String SWITCH_TAG = "switch";
	public static final String THREE_STATE_TAG = "color_state";

	private TextView ifholderdescription;
	private TextView thenholderdescription;
	protected static int THEN_POSITION;
	private Display display;
	private int height = 0;
	private ImageView calendar;
	private EditText description;
	private TextView timeBandSpace;
	private TextView save;

	private ProgressDialog progDialog;
	/**
	 * Transaction begun when a device list is requested and committed later by
	 * fragmentdeviceshowIf or fragmentdeviceshowThen, once the asynchronous load has finished.
	 */
	private FragmentTransaction ft;
	/**
	 * Title and tag are stored in fields because the device list is shown from the load callback,
	 * after the method that chose them has returned.
	 */
	private String dialogTitle;
	private String dialogTag;
	/**
	 * Device picked in the latest device list; the condition listeners and callbacks read its ID,
	 * protocol type, type code and description when they write a condition.
	 */
	protected LYT_EntitySuperObj itemselected;

	/**
	 * Selection callback for the pending device list; it captures the row position that the chosen
	 * device will fill.
	 */
	private SelectEntityItemDialogFragment.OnEntityItemSelectListener listener;
	private SelectEntityItemDialogFragment DeviceItemFragment;
	private DialogFragment listItemFragment;

	private boolean showNone;
	/**
	 * Index into the selected device's input or output capability list, set when the user picks a
	 * capability and read by the callbacks that finish the choice.
	 */
	private int selectedCapabilityPosition;
	/**
	 * Device whose condition or action is being edited; onAfterActionStateSelected takes the
	 * action's ID and description from it.
	 */
	private LYT_EntitySuperObj selectedDevObj;
	private LYT_CapabilityObj selectedCap;
	private SelectEntityItemDialogFragment deviceItemFrag;
	/**
	 * Condition row being edited; a value equal to the current condition count means the next
	 * condition is appended instead of replacing one.
	 */
	private int selectedIfPosition;
	/**
	 * Action row being edited, carried through the time picker and after-action dialogs to
	 * onAfterActionStateSelected.
	 */
	private int selectedActionPosition;
	private double perif;
	private double perthen;
	private View focusView = null;

	/**
	 * Set by every edit; it drives the double-press exit on back and decides whether an existing
	 * rule is sent at all on save.
	 */
	private boolean changed;

	private RuleElementListAdapter mAdapter;
	/**
	 * Rows given to the adapter; buildItems rebuilds it from rule each time, so rule is the only
	 * source of truth.
	 */
	private ArrayList<RuleElementUI> mRuleElts = new ArrayList<RuleElementUI>();
	private ListView mList;
	private View header;
	private View footer;
	private CheckBox mailChkBox;
	private CheckBox pushChkBox;

	private LYT_RuleObj rule;
	private String name;
	/**
	 * Copied from the stored notification by setuprule; until then they hold their defaults.
	 */
	private boolean mail;
	private boolean push;
	private ViewGroup.LayoutParams lp;

	/**
	 * Taken from the "create" extra, defaulting to true; true starts a new rule and makes
	 * saveTheRule add it, false parses the "rule" extra and makes saveTheRule update it.
	 */
	private Boolean create;
	/**
	 * Capability chosen for the action itself, kept until onAfterActionStateSelected stores it
	 * with the duration and after-action state.
	 */
	private LYT_CapabilityObj actionCapability;
	private Intent startInt;
	private String oldName;
	private LYT_Log logger;
	private Init InitTask;

	/**
	 * Time of the last back press with unsaved changes; it is static, so the value is shared by
	 * every instance of the activity.
	 */
	private static long BackClicked = -1;
	/**
	 * True while the after-action state is being picked (set in itemSelectedAfterAction) and false
	 * once a new action starts (showThenDialog); the switch, measure and temperature callbacks use
	 * it to choose between onAfterActionStateSelected and onStateSelected.
	 */
	private boolean DefaultAction;
	private LYT_EntitySuperObj selectedDevAfterActionObj;
	/**
	 * Action duration in seconds from the time picker, -1 when "always" is chosen, and reset to 0
	 * once the action has been stored.
	 */
	private int sum = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// In create mode the rule gets the "rule_name" extra or the default new-rule string as its
		// name; in edit mode it is parsed from the JSON text in the "rule" extra. Everything else
		// is set up by Init.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lyt_rule_edit_v2);
		startInt = getIntent();

		create = startInt.getBooleanExtra("create", true);
		if (create) {
			oldName = startInt.getStringExtra("rule_name");
			if (oldName == null) {
				oldName = getString(R.string.new_rule);
			}
			setTitle(oldName);

			try {
				rule = new LYT_RuleObj(2, oldName, 1, true, false);
			} catch (JSONException e) {
			}
		} else {
			try {
				rule = new LYT_RuleObj(new JSONObject(startInt.getStringExtra("rule")));
			} catch (IllegalArgumentException | JSONException e) {
			}
			oldName = rule.getName();
		}

		progDialog = getProgressDialog();
		InitTask = new Init();
		InitTask.execute();
	}

	/**
	 * Rebuilds mRuleElts from rule. Condition elements come first, or a single empty element when
	 * there are none and the rule is not event-based. An event-based rule then gets an element
	 * built from the current list size with flag true. Action elements follow, and then an element
	 * built from the action count with flag false. Example: an event-based rule with 2 conditions
	 * and 1 action yields 2 conditions, (2, true), 1 action and (1, false), which is 5 rows.
	 */
	private void buildItems() {
		mRuleElts = new ArrayList<RuleElementUI>();

		// If part
		RuleElement[] ifElts = rule.getIfDevicesArray();

		if (rule.getIfNum() != 0) {
			for (int i = 0; i < ifElts.length; i++) {
				RuleElementUI tempElementUI = new RuleElementUI(ifElts[i]);
				mRuleElts.add(tempElementUI);
			}
		} else {
			if (!rule.isEventBased()) {
				RuleElementUI tempElementUI = new RuleElementUI();
				mRuleElts.add(tempElementUI);
			}
		}

		if (rule.isEventBased()) {
			RuleElementUI tempElementUI = new RuleElementUI(mRuleElts.size(), true);
			mRuleElts.add(tempElementUI);
		}

		// Then Part
		RuleElement[] thenElts = rule.getThenDevicesArray();
		for (int i = 0; i < thenElts.length; i++) {
			RuleElementUI tempElementUI = new RuleElementUI(thenElts[i]);
			mRuleElts.add(tempElementUI);
		}

		RuleElementUI tempElementUI = new RuleElementUI(thenElts.length, false);
		mRuleElts.add(tempElementUI);
	}

	/**
	 * Without changes the activity closes at once; with changes the back press goes through
	 * performBackPressed.
	 */
	@Override
	public void onBackPressed() {
		if (changed == true) {
			performBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	private void performBackPressed() {
		// A second press within 2000 ms of the first closes without saving. Example: a press at
		// t=10000 stores the time and shows the toast; a press at 11500 satisfies 12000 > 11500
		// and finishes; a press at 12500 shows the toast again and restarts the window.
		if (BackClicked + 2000 > System.currentTimeMillis()) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			BackClicked = System.currentTimeMillis();
			Resources res = getResources();
			String name = res.getString(R.string.rule);
			String s = String.format(res.getString(R.string.exit_without_saving), name);
			showToast(s);
		}
	}

	/**
	 * Runs from Init.onPreExecute on the UI thread. It finds the views that setupListeners and
	 * setuprule depend on, so it has to run before both of them.
	 */
	private void initData() {
		Resources res = getResources();
		changed = false;
		logger = new LYT_Log(this.InitTask);

		mList = (ListView) findViewById(R.id.rule_element_listView);
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		header = mInflater.inflate(R.layout.lyt_rule_edit_header, null);
		// Header and footer are added here, before Init.onPostExecute sets the adapter on the
		// list.
		mList.addHeaderView(header);
		footer = mInflater.inflate(R.layout.lyt_rule_edit_footer_v3, null);
		mList.addFooterView(footer);

		mList.setDividerHeight(0);

		description = (EditText) header.findViewById(R.id.modify_name);
		calendar = (ImageView) header.findViewById(R.id.calendar);
		timeBandSpace = (TextView) header.findViewById(R.id.always);
		save = (TextView) footer.findViewById(R.id.save);

		display = getWindowManager().getDefaultDisplay();
		height = display.getHeight();

		mailChkBox = (CheckBox) footer.findViewById(R.id.chkBox_Mail);
		pushChkBox = (CheckBox) footer.findViewById(R.id.chkBox_Push);

		name = oldName;

		NotificationObjv3 notification = rule.getnotificationv3();
		if (notification == null) {
			notification = new NotificationObjv3(false, false, false);
		}

		// mail and push still hold their defaults at this point; setuprule reads the stored
		// notification and sets both boxes again.
		mailChkBox.setChecked(mail);
		pushChkBox.setChecked(push);

		// Activation 1, 0 and 2 show always, never and time band; any other value leaves the label
		// unchanged.
		if (rule.getActivated() == 1) {
			timeBandSpace.setText(R.string.always);
		} else if (rule.getActivated() == 0) {
			timeBandSpace.setText(R.string.never);
		} else if (rule.getActivated() == 2) {
			timeBandSpace.setText(R.string.time_band);
		}

		description.setText(rule.getName());

		// keep the list below the action bar
		int actionBarSize = ApplicationContext.obtainActionBarHeight();
		mList.setPadding(0, actionBarSize, 0, 0);
	}

	private void setupListeners() {
		// Each keystroke clears the error shown by attemptSave.
		description.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				description.setError(null);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				description.setError(null);
			}

			@Override
			public void afterTextChanged(Editable s) {
				description.setError(null);
				String DescriptionStr = description.getText().toString().trim();
				// The trimmed name is accepted only at 1 to 16 characters. Example: "  Garden  "
				// trims to "Garden" (6) and is stored; an empty or 17-character name shows a
				// toast, and the rule keeps its previous name.
				if (DescriptionStr.length() != 0 && DescriptionStr.length() < 17) {
					try {
						rule.setName(DescriptionStr);
					} catch (JSONException e) {
					}
					setTitle(DescriptionStr);
					changed = true;
				} else {
					Toast.makeText(getContext(), getString(R.string.invalid), Toast.LENGTH_SHORT).show();
				}
			}

		});

		// Losing or gaining focus only warns; the name is stored by the text watcher above.
		description.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				String DescriptionStr = description.getText().toString().trim();

				if (DescriptionStr.length() == 0 || DescriptionStr.length() >= 17) {
					Toast.makeText(getContext(), getString(R.string.invalid), Toast.LENGTH_SHORT).show();
				}

			}
		});

		// The box only sets the email flag on the rule's notification, creating one if the rule
		// has none; recipients, subject and message are filled in by saveTheRule.
		mailChkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean checked = ((CheckBox) v).isChecked();
				NotificationObjv3 notification = rule.getnotificationv3();
				if (notification == null) {
					notification = new NotificationObjv3(false, false, false);
				}
				notification.setByEmail(checked);
				changed = true;
				rule.addnotificationv3(notification);
			}
		});

		pushChkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean checked = ((CheckBox) v).isChecked();
				NotificationObjv3 notification = rule.getnotificationv3();
				if (notification == null) {
					notification = new NotificationObjv3(false, false, false);
				}
				notification.setByPush(checked);
				changed = true;
				rule.addnotificationv3(notification);
			}
		});

		calendar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon stays disabled until onActivityResult re-enables it, so a quick second
				// tap cannot open a second week picker.
				calendar.setClickable(false);
				Intent intent = new Intent(RulesOptionAbsV2.this, WeekPickerActivity.class);
				intent.putExtra("rule", rule.toString());
				// Request code 0 is the one onActivityResult matches to take back the updated
				// rule.
				startActivityForResult(intent, 0);
			}
		});

		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A JSONException from attemptSave is dropped, so the user gets no message.
				try {
					attemptSave();
				} catch (JSONException e) {
				}
			}
		});
	}

	/**
	 * Runs on the UI thread from Init.onPostExecute, as it sets checkbox and text views. It also
	 * rebuilds mRuleElts, which onPostExecute then hands to the adapter.
	 */
	protected void setuprule(Intent startInt) throws JSONException {
		name = oldName;

		NotificationObjv3 notification = rule.getnotificationv3();
		if (notification == null) {
			notification = new NotificationObjv3(false, false, false);
		}
		// Read from the saved notification so both checkboxes show the rule's stored choice.
		mail = notification.isByEmail();
		push = notification.isByPush();

		mailChkBox.setChecked(mail);
		pushChkBox.setChecked(push);

		description.setText(rule.getName());
		if (rule.getActivated() == 1) {
			timeBandSpace.setText(R.string.always);
		} else if (rule.getActivated() == 0) {
			timeBandSpace.setText(R.string.never);
		} else if (rule.getActivated() == 2) {
			timeBandSpace.setText(R.string.time_band);
		}

		// Fills mRuleElts before Init.onPostExecute builds the adapter from it.
		buildItems();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Re-enabled on every result, whichever request produced it.
		calendar.setClickable(true);
		if (requestCode == NETATMO_REQUEST && resultCode == RESULT_OK) {
			// The Netatmo screen returns the configured capability as JSON;
			// OnTemperatureSettingfinish then routes it by DefaultAction like a Nest result.
			String cap = data.getStringExtra("capability");
			try {
				selectedCap = new LYT_CapabilityObj(new JSONObject(cap));
				OnTemperatureSettingfinish(selectedCap, "");
			} catch (Exception e) {
			}

		} else if (requestCode == 0 && resultCode == RESULT_OK) {
			Log.d("Debug", "rule updated");
			try {
				// The week picker returns the whole rule as JSON, which replaces the model being
				// edited.
				rule = new LYT_RuleObj(new JSONObject(data.getStringExtra("rule")));

			} catch (IllegalArgumentException | JSONException e) {
			}
			if (rule.getActivated() == 1) {
				timeBandSpace.setText(R.string.always);
			} else if (rule.getActivated() == 0) {
				timeBandSpace.setText(R.string.never);
			} else if (rule.getActivated() == 2) {
				timeBandSpace.setText(R.string.time_band);
			}

			boolean ch = data.getBooleanExtra("changed", false);
			// ORing keeps an earlier unsaved edit marked even when the picker reports no change.
			changed = (changed || ch) ? true : false;
		} else {
			// Any other request code, and any result that is not RESULT_OK, is ignored. A canceled
			// week picker therefore ends up here.
			Log.d("Debug", "activity result ignored");
		}
	}

	public void attemptSave() throws JSONException {

		description.setError(null);

		// Store values at the time of the save attempt.
		String mDescription = description.getText().toString();

		focusView = null;

		// Checks run in order and only the first failure is reported: empty name, then an
		// event-based rule with no conditions, then no actions with neither mail nor push
		// checked.
		if (TextUtils.isEmpty(mDescription)) {
			description.setError(getString(R.string.warning_rule_setting));
			focusView = description;
			focusView.requestFocus();
		} else if (rule.getIfDevicesArray().length == 0 && rule.isEventBased()) {
			Toast.makeText(getContext(), R.string.warning_rule_setting, Toast.LENGTH_SHORT).show();
			// Moves focus to the first visible row of the list.
			focusView = mList.getChildAt(0);
			focusView.requestFocus();
		} else if (rule.getThenDevicesArray().length == 0 && !mailChkBox.isChecked() && !pushChkBox.isChecked()) {
			Toast.makeText(getContext(), R.string.warning_rule_setting, Toast.LENGTH_SHORT).show();
			// null when that row is scrolled out of sight
			focusView = mList.getChildAt(rule.getIfDevicesArray().length);
			if (focusView != null)
				focusView.requestFocus();
		} else {
			// The rule is saved only when the user confirms; Cancel leaves the editor open with
			// nothing sent.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.are_you_sure).setTitle(R.string.save);

			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					new SaveTask().execute();
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// User cancelled the dialog
				}
			});
			AlertDialog dialog = builder.create();

			dialog.show();
		}
	}

	/**
	 * Runs saveTheRule off the UI thread. Because the task's result type is Void, the outcome is
	 * kept in the result field for onPostExecute.
	 */
	private class SaveTask extends AsyncTask<Void, Void, Void> {
		private boolean result;

		@Override
		protected Void doInBackground(Void... params) {
			result = RulesOptionAbsV2.this.saveTheRule();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (progDialog.isShowing())
				progDialog.dismiss();

			// On success the activity closes. On failure a dialog offers OK, which closes without
			// saving, or Cancel, which stays in the editor so the user can retry.
			if (this.result) {
				finish();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(RulesOptionAbsV2.this);
				builder.setMessage(R.string.error_rule_not_save).setTitle(R.string.error);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// User clicked OK button
						finish();
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// User cancelled the dialog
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
			// Made non-cancelable so the user cannot leave while the save request is in flight.
			progDialog.setCancelable(false);
		}
	}

	/**
	 * Called from SaveTask.doInBackground. The only guest is the current account's user name. A
	 * new rule gets email and push fields filled according to the notification's own flags and is
	 * sent with addRuleObj. An existing rule is sent with setRuleObj only when changed is set,
	 * with fields filled according to the checkboxes. An unchanged existing rule returns true
	 * without any request.
	 */
	public boolean saveTheRule() {

		ArrayList<GuestList.GuestUser> guestList = new ArrayList<GuestList.GuestUser>();
		GuestList.GuestUser user = new GuestList.GuestUser(LYT_MobileUtilities.readAccount(this).getUserName());
		guestList.add(user);
		String message = String.format(getString(R.string.alert_from), ApplicationContext.CurrentImpiantiObj.getImpiantiName());
		if (create) {
			NotificationObjv3 notification = rule.getnotificationv3();
			if (notification == null) {
				notification = new NotificationObjv3(false, false, false);
			}

			if (notification.isByEmail()) {
				notification.setGuestListEmail(guestList);
				notification.setMessageEmail(message);
				// A new rule's email subject is the formatted alert text, while an edited rule
				// uses the fixed notification string below.
				String subject = String.format(getString(R.string.alert_from), ApplicationContext.CurrentImpiantiObj.getImpiantiName());
				notification.setSubject(subject);
			}
			if (notification.isByPush()) {
				notification.setGuestListPush(guestList);
				notification.setMessagePush(message);
			}
			rule.addnotificationv3(notification);
			return getpManagerMobile().addRuleObj(rule);
		} else {
			if (changed) {
				NotificationObjv3 notification = rule.getnotificationv3();
				if (notification == null) {
					notification = new NotificationObjv3(false, false, false);
				}
				if (mailChkBox.isChecked()) {
					notification.setGuestListEmail(guestList);
					notification.setMessageEmail(message);
					String subject = getString(R.string.alyt_notification);
					notification.setSubject(subject);
				}
				if (pushChkBox.isChecked()) {
					notification.setGuestListPush(guestList);
					notification.setMessagePush(message);
				}
				rule.addnotificationv3(notification);
				return getpManagerMobile().setRuleObj(rule);
			}
		}
		return true;
	}

	/**
	 * Protocol client used by saveTheRule; it is called on SaveTask's background thread.
	 */
	public abstract LytProtocolMobile getpManagerMobile();

	protected void addIfLine() {
		// The condition count as position makes the later callbacks append a new condition instead
		// of replacing one.
		selectedIfPosition = rule.getIfDevicesArray().length;
		showIfDialog(null, rule.getIfDevicesArray().length);
	}

	public void addThenLine() {
		// The action count as position makes getThenDevice find no element there, so
		// onAfterActionStateSelected appends.
		showThenDialog(null, rule.getThenDevicesArray().length);
	}

	// if dialog
	private void showIfDialog(View v, final int position) {

		// Only prepares the dialog: the transaction, title, tag and a listener capturing position
		// are stored, and the list is shown by OnDeviceItemsLoadFinish once the input devices have
		// loaded.
		ft = getSupportFragmentManager().beginTransaction();
		dialogTitle = getString(R.string.select_device);

		dialogTag = "ifdevice";
		showNone = false;
		listener = new SelectEntityItemDialogFragment.OnEntityItemSelectListener() {

			@Override
			public void OnEntityItemSelect(LYT_EntitySuperObj SelectedDevItem, String dialogTag) {
				itemselected = SelectedDevItem;
				itemSelectedIf(SelectedDevItem, position);
			}

		};
		// The "if" extra is returned in OnDeviceItemsLoadFinish and selects the condition branch
		// there.
		final LoadDeviceItemsAsyncTask loadItemstask = new LoadDeviceItemsAsyncTask(this, this, "if");
		loadItemstask.start(ConstantValueLYT.LYT_ENTITY_TYPE.ALL_DEVICE, true, LytCommandGetList.EGetListFilter.FILTER_INPUT);

	}

	/**
	 * Depends on ft, dialogTitle, showNone, listener and dialogTag having been set by
	 * showIfDialog.
	 */
	protected void fragmentdeviceshowIf(ArrayList<LYT_EntitySuperObj> deviceItemList) {
		DeviceItemFragment = SelectEntityItemDialogFragment.newInstance(dialogTitle, deviceItemList, showNone, listener, dialogTag);
		DeviceItemFragment.show(ft, "dialog");
	}

	@Override
	public void OnDeviceItemsLoadFinish(ArrayList<LYT_EntitySuperObj> deviceItemsList, ConstantValueLYT.LYT_ENTITY_TYPE whichTypeDevice, String ExtraInfo) {
		// ExtraInfo comes from the task's constructor: "then" for actions, anything else for
		// conditions.
		if (ExtraInfo.equals("then")) {
			fragmentdeviceshowThen(deviceItemsList);
		} else {
			// An extra entry described as the time band is appended to the condition list; picking
			// it goes through itemSelectedIf like any device.
			LYT_EntitySuperObj c = new LYT_ZWDeviceObj();
			c.setDescription(getString(R.string.time_band));
			deviceItemsList.add(c);
			fragmentdeviceshowIf(deviceItemsList);
		}

	}

	/**
	 * Nothing is shown, so the transaction begun for the list is never used.
	 */
	@Override
	public void OnDeviceItemsLoadCanceled(ConstantValueLYT.LYT_ENTITY_TYPE whichTypeDevice, String ExtraInfo) {
	}

	private void showThenDialog(View v, final int position) {

		// Clearing the flag makes the value callbacks treat the next choice as the action itself,
		// not as its after-action state.
		DefaultAction = false;

		ft = getSupportFragmentManager().beginTransaction();
		dialogTitle = getString(R.string.select_device);

		dialogTag = getString(R.string.then_rule) + " " + getString(R.string.device);
		showNone = false;
		listener = new SelectEntityItemDialogFragment.OnEntityItemSelectListener() {

			@Override
			public void OnEntityItemSelect(LYT_EntitySuperObj SelectedDevItem, String dialogTag) {

				itemselected = SelectedDevItem;
				itemSelectedThen(SelectedDevItem, position);
			}

		};
		final LoadDeviceItemsAsyncTask loadItemstask = new LoadDeviceItemsAsyncTask(RulesOptionAbsV2.this, RulesOptionAbsV2.this, "then");
		// The output filter lists devices that can be acted on; the "then" extra routes the result
		// to fragmentdeviceshowThen.
		loadItemstask.start(ConstantValueLYT.LYT_ENTITY_TYPE.ALL_DEVICE, true, LytCommandGetList.EGetListFilter.FILTER_OUTPUT);

	}

	protected void fragmentdeviceshowThen(ArrayList<LYT_EntitySuperObj> deviceItemsList) {
		deviceItemFrag = SelectEntityItemDialogFragment.newInstance(dialogTitle, deviceItemsList, showNone, listener, dialogTag);
		deviceItemFrag.show(ft, "dialog");
	}

	/**
	 * Stores the action capability and asks for its duration. OK converts the picked time to
	 * seconds and continues to the after-action state for the same device; "always" sets sum to -1
	 * and stores the action at once with no after-action state.
	 */
	protected void onStateSelected(final int pos, LYT_CapabilityObj cap) {
		actionCapability = cap;
		if (listItemFragment != null) {
			listItemFragment.dismiss();
		}
		MyTimePickerDialog mTimePicker;
		mTimePicker = new MyTimePickerDialog(RulesOptionAbsV2.this, new MyTimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute, int seconds) {

				// Example: 1 h 2 min 5 s gives 5 + 2*60 + 1*3600 = 3725 seconds.
				sum = 0;
				sum += seconds;
				sum += minute * 60;
				sum += hourOfDay * 60 * 60;

				itemSelectedAfterAction(selectedDevObj, pos);

			}
		}, 0, 0, 0, true);
		mTimePicker.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), mTimePicker);
		mTimePicker.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.always), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sum = -1;
				onAfterActionStateSelected(pos, null);
			}
		});
		mTimePicker.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), mTimePicker);
		mTimePicker.setTitle("Tempo Azione");
		mTimePicker.show();
	}

	/**
	 * Shows the device's output capabilities. The chosen capability type selects the next step:
	 * RGB opens the color picker tagged "then", a capability list opens the Nest fragment or the
	 * Netatmo activity by module name, SWITCH lists the possible values under SWITCH_TAG,
	 * SET_VALUE opens the measure dialog, and any other type goes straight to onStateSelected.
	 */
	protected void itemSelectedThen(LYT_EntitySuperObj selectedDevItem, final int pos) {
		FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();

		final String dialogTitle2 = getString(R.string.select) + " " + getString(R.string.state);
		final String dialogTag2 = getString(R.string.select) + " " + getString(R.string.state) + " " + getString(R.string.device);

		SimpleListDialogFragment.OnSimpleListDialogListItemClickListener listener2 = new SimpleListDialogFragment.OnSimpleListDialogListItemClickListener() {

			@Override
			public void OnSimpleListDialogListClick(String item, int position, String dialogTag) {

				final String desc = itemselected.getDescription() + ": " + item;

				selectedActionPosition = pos;
				selectedCapabilityPosition = position;
				// selectedDevObj is assigned further down before the list is shown, so by the time
				// of a click it already holds this device.
				LYT_CapabilityObj cap = selectedDevObj.getCapabilities().getCapabilitiesOutputatpos(selectedCapabilityPosition);

				if (cap.getCapabilityType() == LYT_CapabilityObj.ECapabilityName.SET_COLOR_RGB) {
					int[] defaultColor = null;
					try {
						// The capability's current values give the picker's starting color; if
						// they cannot be read, the picker starts at {0, 0, 0}.
						defaultColor = RGBCapability.getRGBIntArray(cap.getCapabilityValues());
					} catch (Exception e) {
					}
					if (defaultColor == null) {
						defaultColor = new int[] {0, 0, 0};
					}

					ShowColorPicker colorPicker = ShowColorPicker.getInstance();
					colorPicker.startColorGridPicker(getSupportFragmentManager(), getString(R.string.led_color), defaultColor, RulesOptionAbsV2.this, "then");
				} else if (cap.getCapabilityType() == LYT_CapabilityObj.ECapabilityName.CAPABILITY_LIST) {

					FragmentManager fm = getSupportFragmentManager();
					if (cap.getModuleInfo().equals(NestController.getModuleName())) {
						NestThermostatDialogFragmentV2 NestThermostatDialogFragmentDia = NestThermostatDialogFragmentV2.newInstance(getString(R.string.modes), "", cap, RulesOptionAbsV2.this);
						NestThermostatDialogFragmentDia.show(fm, "");
					} else if (cap.getModuleInfo().equals(NetatmoManager.getModuleName())) {
						Intent i = new Intent(RulesOptionAbsV2.this, NetatmoThermostatDialogActivity.class);
						i.putExtra("device", selectedDevObj.ToJsonObj(LytProtocol.EProtocolVersion.getRecentVersion()).toString());
						startActivityForResult(i, NETATMO_REQUEST);
					}

				} else if (cap.getCapabilityType() == LYT_CapabilityObj.ECapabilityName.SWITCH) {

					JSONArray values = cap.getPossibleValues();
					String[] Items = new String[values.length()];
					for (int i = 0; i < values.length(); i++) {
						try {
							Items[i] = values.getString(i);
						} catch (JSONException e) {
						}
					}
					showNActionDialog(desc, Items);

					return;
				} else if (cap.getCapabilityType() == LYT_CapabilityObj.ECapabilityName.SET_VALUE) {

					String label = cap.getDescription();
					String unit = cap.geteValueUnit().name;
					String type = cap.geteValueType().name();
					double[] range = cap.getValueRange();
					double step = cap.getStep();
					// The measure dialog gets the capability's unit, value type, range and step;
					// its result comes back in OnMeasureChoosen.
					MeasureElement measureElement = new MeasureElement(label, unit, type, range, step, "");

					FragmentManager fm = getSupportFragmentManager();
					MeasureDialogFragment measureDialogFragment = MeasureDialogFragment.newInstance(desc, SET_VALUE_TAG, measureElement, RulesOptionAbsV2.this);
					measureDialogFragment.show(fm, "");
				} else {
					onStateSelected(selectedActionPosition, cap);
				}

			}

		};

		selectedDevObj = selectedDevItem;
		ArrayList<String> list = selectedDevItem.getCapabilities().toOutputListString();
		String[] items = list.toArray(new String[list.size()]);
		DialogFragment listItemFragment = SimpleListDialogFragment.newInstance(dialogTitle2, items, listener2, dialogTag2);

		// With the list on the back stack, Back returns to the previous dialog step.
		ft2.addToBackStack(null);
		listItemFragment.show(ft2, "dialog");

	}

	// select state for the rule condition
	protected void itemSelectedIf(LYT_EntitySuperObj selectedDevItem, final int pos) {

		// Within the capability list, SIMPLE capabilities are stored at once, replacing the
		// condition at pos when one exists and appending otherwise. COMPLEX opens the comparison
		// dialog, and THREE_STATE or BOOLEAN_STATE opens a value list under THREE_STATE_TAG. Any
		// other type does nothing.
		FragmentTransaction ft3 = getSupportFragmentManager().beginTransaction();
		String dialogTitle2 = getString(R.string.select) + " " + getString(R.string.state);
		String dialogTag2 = getString(R.string.select) + " " + getString(R.string.state) + " " + getString(R.string.device);
		SimpleListDialogFragment.OnSimpleListDialogListItemClickListener listener3 = new SimpleListDialogFragment.OnSimpleListDialogListItemClickListener() {

			@Override
			public void OnSimpleListDialogListClick(String item, int position, String dialogTag) {

				String desc = itemselected.getDescription() + ": " + item;

				LYT_CapabilityObj cap = selectedDevObj.getCapabilities().getCapabilitiesInputatpos(position);
				selectedCapabilityPosition = position;

				if (cap.getCapabilityType().equals(LYT_CapabilityObj.ECapabilityName.SIMPLE)) {
					if (rule.getIfDevice(pos) != null) {
						rule.changeIfDevice(pos, itemselected.getID(), itemselected.getProtocolType(), itemselected.getLYTDeviceType().type_code, cap, itemselected.getDescription());
					} else {
						rule.addIfDevice(itemselected.getID(), itemselected.getProtocolType(), itemselected.getLYTDeviceType().type_code, cap, itemselected.getDescription());
					}

					refreshList();
					changed = true;

				} else if (cap.getCapabilityType().equals(LYT_CapabilityObj.ECapabilityName.COMPLEX)) {
					showComparisondialog(desc, cap);
				} else if (cap.getCapabilityType().equals(LYT_CapabilityObj.ECapabilityName.THREE_STATE) || cap.getCapabilityType().equals(LYT_CapabilityObj.ECapabilityName.BOOLEAN_STATE)) {

					JSONArray values = cap.getPossibleValues();
					String[] Items = new String[values.length()];
					for (int i = 0; i < values.length(); i++) {
						try {
							Items[i] = values.getString(i);
						} catch (JSONException e) {
						}
					}
					showNStateDialog(desc, Items);
					return;
				}

			}

		};

		// External module devices and protocol types 1, 2, 3 and 10 make the rule event-based and
		// list the device's input capabilities. Any other protocol type makes the rule not
		// event-based and removes all its conditions, with no further dialog.
		if (selectedDevItem instanceof LYT_ExternalModuleDevice) {

			if (!rule.isEventBased()) {
				try {
					rule.setEventBased(true);
				} catch (JSONException e) {
					Log.e("IfAdapter", "Fail setEventBased");
				}
			}

			selectedDevObj = selectedDevItem;
			ArrayList<String> list = selectedDevItem.getCapabilities().toInputListString();
			String[] items = list.toArray(new String[list.size()]);
			String dialogTitle;
			String dialogTag;
			// The title and tag depend on whether the device's first input capability is SIMPLE.
			if (selectedDevItem.getCapabilities().getCapabilitiesInputatpos(0).getCapabilityType().equals(LYT_CapabilityObj.ECapabilityName.SIMPLE)) {
				dialogTitle = getString(R.string.state_selection);
				dialogTag = getString(R.string.select) + " " + getString(R.string.state) + " " + getString(R.string.device);
			} else {
				dialogTitle = getString(R.string.select);
				dialogTag = "select";
			}
			DialogFragment listItemFragment = SimpleListDialogFragment.newInstance(dialogTitle, items, listener3, dialogTag);
			ft3.addToBackStack(null);
			listItemFragment.show(ft3, "dialog");
		} else {
			switch (selectedDevItem.getProtocolType()) {
				case 1 :
				case 2 :
				case 3 :
				case 10 :

					if (!rule.isEventBased()) {
						try {
							rule.setEventBased(true);
						} catch (JSONException e) {
							Log.e("IfAdapter", "Fail setEventBased");
						}
					}

					selectedDevObj = selectedDevItem;
					ArrayList<String> list = selectedDevItem.getCapabilities().toInputListString();
					String[] items = list.toArray(new String[list.size()]);
					String dialogTitle;
					String dialogTag;
					if (selectedDevItem.getCapabilities().getCapabilitiesInputatpos(0).getCapabilityType().equals(LYT_CapabilityObj.ECapabilityName.SIMPLE)) {
						dialogTitle = getString(R.string.state_selection);
						dialogTag = "selectstatedevice";
					} else {
						dialogTitle = getString(R.string.select);
						dialogTag = "select";
					}
					DialogFragment listItemFragment = SimpleListDialogFragment.newInstance(dialogTitle, items, listener3, dialogTag);
					ft3.addToBackStack(null);
					listItemFragment.show(ft3, "dialog");
					break;
				default :

					try {
						rule.setEventBased(false);
						rule.removeAllIfDevice();
						refreshList();
						changed = true;
					} catch (JSONException e) {
						Log.e("RulesOption", "Fail setEventBased");
					}
					break;
			}
		}

	}

	/**
	 * The activity is the listener, and the THREE_STATE_TAG makes OnSimpleListDialogListClick
	 * store the choice as a condition value.
	 */
	protected void showNStateDialog(String desc, String[] Items) {
		ft = getSupportFragmentManager().beginTransaction();
		String dialogTag = THREE_STATE_TAG;
		DialogFragment listItemFragment = SimpleListDialogFragment.newInstance(desc, Items, this, dialogTag);
		listItemFragment.show(ft, "dialog");
	}

	@Override
	public void OnSimpleListDialogListClick(String item, int position, String dialogTag) {
		// The chosen text becomes a one-element value array. Example: choosing "on" gives ["on"].
		JSONArray a = new JSONArray();
		a.put(item);
		if (dialogTag.equals(THREE_STATE_TAG)) {
			LYT_CapabilityObj cap = selectedDevObj.getCapabilities().getCapabilitiesInputatpos(selectedCapabilityPosition);
			cap.setCapabilityValues(a);
			// Example: with 2 conditions, a selectedIfPosition of 2 appends a third, while 0
			// replaces the first.
			if (selectedIfPosition != rule.getIfDevicesArray().length) {
				rule.changeIfDevice(selectedIfPosition, itemselected.getID(), itemselected.getProtocolType(), itemselected.getLYTDeviceType().type_code, cap, itemselected.getDescription());
			} else {
				rule.addIfDevice(itemselected.getID(), itemselected.getProtocolType(), itemselected.getLYTDeviceType().type_code, cap, itemselected.getDescription());
			}
		} else if (dialogTag.equals(SWITCH_TAG)) {

			// In the after-action step the output capability is copied through its JSON form, so
			// setting the after-action value leaves the device's own capability object untouched.
			// In the action step the value is set on that object directly, and the time picker
			// follows.
			if (DefaultAction) {

				try {
					String s = selectedDevObj.getCapabilities().getCapabilitiesOutputatpos(selectedCapabilityPosition).ToJsonObject().toString();
					LYT_CapabilityObj newCap = new LYT_CapabilityObj(new JSONObject(s));
					newCap.setCapabilityValues(a);
					onAfterActionStateSelected(selectedActionPosition, newCap);
				} catch (IllegalArgumentException | JSONException e) {
				}

			} else {
				LYT_CapabilityObj cap = selectedDevObj.getCapabilities().getCapabilitiesOutputatpos(selectedCapabilityPosition);
				cap.setCapabilityValues(a);
				onStateSelected(selectedActionPosition, cap);
			}
		}

		// Runs for every tag, including tags matched by neither branch.
		refreshList();
		changed = true;
	}

	/**
	 * SWITCH_TAG makes OnSimpleListDialogListClick treat the choice as an action value or an
	 * after-action value, depending on DefaultAction.
	 */
	protected void showNActionDialog(String desc, String[] Items) {
		ft = getSupportFragmentManager().beginTransaction();
		String dialogTag = SWITCH_TAG;
		DialogFragment listItemFragment = SimpleListDialogFragment.newInstance(desc, Items, this, dialogTag);
		listItemFragment.show(ft, "dialog");
	}

	// comparison dialog
	protected void showComparisondialog(final String desc, final LYT_CapabilityObj cap) {
		// The activity implements OnOperatorfinishListener, where the finished comparison is
		// stored as a condition.
		ft = getSupportFragmentManager().beginTransaction();
		dialogTag = ComparisonDialogFragmentV2.FragmentTAG;
		DialogFragment listItemFragment = ComparisonDialogFragmentV2.newInstance(desc, dialogTag, cap);
		listItemFragment.show(ft, "dialog");
	}

	@Override
	public void OnOperatorfinish(LYT_CapabilityObj mCapability, String dialogTag) {
		// The same replace-or-append rule as for list values: a selectedIfPosition equal to the
		// condition count appends.
		if (selectedIfPosition != rule.getIfDevicesArray().length) {
			rule.changeIfDevice(selectedIfPosition, itemselected.getID(), itemselected.getProtocolType(), itemselected.getLYTDeviceType().type_code, mCapability, itemselected.getDescription());
		} else {
			rule.addIfDevice(itemselected.getID(), itemselected.getProtocolType(), itemselected.getLYTDeviceType().type_code, mCapability, itemselected.getDescription());
		}

		refreshList();
		changed = true;
	}

	/**
	 * Receives Nest fragment results, and Netatmo results forwarded by onActivityResult with an
	 * empty tag.
	 */
	@Override
	public void OnTemperatureSettingfinish(LYT_CapabilityObj mCapability, String dialogTag) {
		LYT_CapabilityObj selectedCapability = mCapability;

		if (DefaultAction) {

			onAfterActionStateSelected(selectedActionPosition, selectedCapability);
		} else {
			onStateSelected(selectedActionPosition, selectedCapability);
		}
		refreshList();
		changed = true;
	}

	@Override
	public void OnMeasureChoosen(double measure, String dialogTag) {
		// A copy, so the value chosen after the action does not change the action's capability.
		LYT_CapabilityObj selectedCapability = new LYT_CapabilityObj(selectedDevObj.getCapabilities().getCapabilitiesOutputatpos(selectedCapabilityPosition));

		JSONArray values = new JSONArray();
		try {
			// org.json rejects NaN and infinite doubles with JSONException; the array then stays
			// empty and is stored that way.
			values.put(measure);
		} catch (JSONException e) {
			Log.d(SET_VALUE_TAG, "error inserting choosen value " + e.getMessage());
		}
		selectedCapability.setCapabilityValues(values);

		if (DefaultAction) {
			onAfterActionStateSelected(selectedActionPosition, selectedCapability);
		} else {
			onStateSelected(selectedActionPosition, selectedCapability);
		}
		refreshList();
		changed = true;
	}

	/**
	 * Row callbacks from RuleElementListAdapter, where position indexes the condition or action
	 * list selected by isIF.
	 */
	private RuleElementListAdapter.OnItemlayoutClickListener mlistener = new RuleElementListAdapter.OnItemlayoutClickListener() {

		@Override
		public void OnRuleEltClick(int position, boolean isIF) {
			if (isIF) {
				// Stored so that value callbacks which have no position of their own replace this
				// condition.
				selectedIfPosition = position;
				showIfDialog(null, position);
			} else {
				showThenDialog(null, position);
			}
		}

		@Override
		public void OnRemoveClick(int position, boolean isIF) {
			if (isIF) {
				rule.removeIfDevice(position);
			} else {
				rule.removeThenDevice(position);
			}
			refreshList();
			changed = true;
		}

		@Override
		public void AddRuleEltThenClick() {
			description.setError(null);
			addThenLine();
		}

		@Override
		public void AddRuleEltIfClick() {

			// Conditions can be added only to an event-based rule; otherwise a toast explains why.
			if (!rule.isEventBased()) {
				Toast.makeText(getContext(), getString(R.string.rule_event_based_notify), Toast.LENGTH_LONG).show();
			} else {
				description.setError(null);
				addIfLine();
			}
		}
	};

	/**
	 * mAdapter is created in Init.onPostExecute, so this has to run after that.
	 */
	protected void refreshList() {
		buildItems();
		mAdapter.setDataSource(mRuleElts);
		mAdapter.notifyDataSetChanged();

	}

	@Override
	public void OnColorPick(String NewColor, int[] newColorRGB, String oldColor, String extraInfo) {
		LYT_CapabilityObj cap = new LYT_CapabilityObj(selectedDevObj.getCapabilities().getCapabilitiesOutputatpos(selectedCapabilityPosition));
		cap.setCapabilityValues(RGBCapability.getRGBJsonArray(newColorRGB[0], newColorRGB[1], newColorRGB[2]));
		if (extraInfo.equals("then")) {
			onStateSelected(selectedActionPosition, cap);
		} else {
			onAfterActionStateSelected(selectedActionPosition, cap);
		}

	}

	protected void itemSelectedAfterAction(LYT_EntitySuperObj selectedDevItem, final int pos) {

		// Setting the flag makes the switch, measure and temperature callbacks store the next
		// choice as the state after the action.
		DefaultAction = true;
		selectedActionPosition = pos;

		FragmentTransaction ft3 = getSupportFragmentManager().beginTransaction();
		final String dialogTag3 = "selectstatedevice";
		// Branches by capability type like itemSelectedThen, but reads selectedDevAfterActionObj,
		// tags the color picker "after", and stores unmatched types at once through
		// onAfterActionStateSelected.
		SimpleListDialogFragment.OnSimpleListDialogListItemClickListener listener3 = new SimpleListDialogFragment.OnSimpleListDialogListItemClickListener() {

			@Override
			public void OnSimpleListDialogListClick(String item, int position, String dialogTag) {

				selectedActionPosition = pos;
				selectedCapabilityPosition = position;
				LYT_CapabilityObj cap = selectedDevAfterActionObj.getCapabilities().getCapabilitiesOutputatpos(selectedCapabilityPosition);

				if (cap.getCapabilityType() == LYT_CapabilityObj.ECapabilityName.SET_COLOR_RGB) {
					int[] defaultColor = null;
					try {
						defaultColor = RGBCapability.getRGBIntArray(cap.getCapabilityValues());
					} catch (Exception e) {
					}
					if (defaultColor == null) {
						defaultColor = new int[] {0, 0, 0};
					}

					ShowColorPicker colorPicker = ShowColorPicker.getInstance();
					colorPicker.startColorGridPicker(getSupportFragmentManager(), getString(R.string.led_color), defaultColor, RulesOptionAbsV2.this, "after");
				} else if (cap.getCapabilityType() == LYT_CapabilityObj.ECapabilityName.CAPABILITY_LIST) {

					FragmentManager fm = getSupportFragmentManager();
					if (cap.getModuleInfo().equals(NestController.getModuleName())) {
						NestThermostatDialogFragmentV2 NestThermostatDialogFragmentDia = NestThermostatDialogFragmentV2.newInstance(getString(R.string.modes), "", cap, RulesOptionAbsV2.this);
						NestThermostatDialogFragmentDia.show(fm, "");
					} else if (cap.getModuleInfo().equals(NetatmoManager.getModuleName())) {
						Intent i = new Intent(RulesOptionAbsV2.this, NetatmoThermostatDialogActivity.class);
						i.putExtra("device", selectedDevAfterActionObj.ToJsonObj(LytProtocol.EProtocolVersion.getRecentVersion()).toString());
						startActivityForResult(i, NETATMO_REQUEST);
					}

				} else if (cap.getCapabilityType() == LYT_CapabilityObj.ECapabilityName.SWITCH) {

					JSONArray values = cap.getPossibleValues();
					String[] Items = new String[values.length()];
					for (int i = 0; i < values.length(); i++) {
						try {
							Items[i] = values.getString(i);
						} catch (JSONException e) {
						}
					}
					showNActionDialog("Select Default State", Items);

					return;
				} else if (cap.getCapabilityType() == LYT_CapabilityObj.ECapabilityName.SET_VALUE) {

					String label = cap.getDescription();
					String unit = cap.geteValueUnit().name;
					String type = cap.geteValueType().name();
					double[] range = cap.getValueRange();
					double step = cap.getStep();
					MeasureElement measureElement = new MeasureElement(label, unit, type, range, step, "");

					FragmentManager fm = getSupportFragmentManager();
					MeasureDialogFragment measureDialogFragment = MeasureDialogFragment.newInstance("Select Default State", SET_VALUE_TAG, measureElement, RulesOptionAbsV2.this);
					measureDialogFragment.show(fm, "");
				} else {
					onAfterActionStateSelected(selectedActionPosition, cap);
				}

			}

		};

		// Assigned before the list is shown, so the click listener above finds it set.
		selectedDevAfterActionObj = selectedDevItem;
		ArrayList<String> list = selectedDevItem.getCapabilities().toOutputListString();
		String[] items = list.toArray(new String[list.size()]);
		DialogFragment listItemFragment = SimpleListDialogFragment.newInstance("Select Default State", items, listener3, dialogTag3);
		ft3.addToBackStack(null);
		listItemFragment.show(ft3, "dialog");
	}

	protected void onAfterActionStateSelected(final int pos, LYT_CapabilityObj afterActionCapability) {

		// The action is stored with selectedDevObj, actionCapability, sum in seconds and the
		// after-action capability, which is null when "always" was chosen. When getThenDevice(pos)
		// returns an element it is replaced; otherwise a new one is appended.
		if (rule.getThenDevice(pos) != null) {
			rule.changeThenDevice(pos, selectedDevObj.getID(), selectedDevObj.getProtocolType(), selectedDevObj.getLYTDeviceType().type_code, actionCapability, selectedDevObj.getDescription(), sum,
					afterActionCapability);
		} else {
			rule.addThenDevice(selectedDevObj.getID(), selectedDevObj.getProtocolType(), selectedDevObj.getLYTDeviceType().type_code, actionCapability, selectedDevObj.getDescription(), sum,
					afterActionCapability);
		}

		refreshList();
		// Reset after storing so the next action does not inherit this duration.
		sum = 0;
		changed = true;
	}

	/**
	 * The background step is empty; all work runs on the UI thread, in onPreExecute (views and
	 * listeners) and onPostExecute (rule data and adapter).
	 */
	private class Init extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				// A JSONException here is dropped, and the adapter is still created from whatever
				// mRuleElts holds.
				setuprule(startInt);
			} catch (JSONException e) {
			}

			if (progDialog.isShowing())
				progDialog.dismiss();

			mAdapter = new RuleElementListAdapter(mLYTAppCtx, mRuleElts, mlistener);
			mList.setAdapter(mAdapter);
		}

		@Override
		protected void onPreExecute() {
			progDialog.setMessage(getString(R.string.loading_data));
			progDialog.show();

			// initData must come before setupListeners, because the listeners attach to views that
			// initData finds.
			initData();
			setupListeners();
			setTitle(oldName);

			progDialog.setCancelable(false);
		}
	}

	public abstract boolean getNotificationAbilitation();

	/**
	 * Context used for the toasts shown by this activity.
	 */
	public abstract Context getContext();

}
