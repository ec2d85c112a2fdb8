/*
 * Edits one automation rule, either new or existing, held in a LYT_RuleObj and shown as a list of
 * condition ("if") and action ("then") rows. The Init task wires the views and listeners before
 * the rows are built and the list adapter is set. Editing a row runs a chain of dialogs: load the
 * devices, pick one, pick a capability, then pick its value. Each step hands its choice to the
 * next through shared fields such as selectedDevObj, selectedCapabilityPosition,
 * selectedIfPosition, selectedActionPosition, DefaultAction and sum, so each callback relies on
 * the earlier steps having set them. The result is written into the rule and the rows are rebuilt;
 * saving checks the form, asks for confirmation and stores the rule through the subclass's
 * protocol manager.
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
import android.util.Patterns;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrotix.codelab.demo.NestController;
import com.valnofen.alytuilib.R;
import com.valnofen.lyt.capabilities.MeasureElement;
import com.valnofen.lyt.capabilities.RGBCapability;
import com.valnofen.lyt.integratorobj.LYT_ExternalModuleDevice;
import com.valnofen.lyt.notifications.LYT_EmailObj;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.objects.entities.LYT_RuleObj;
import com.valnofen.lyt.objects.entities.LYT_ZWDeviceObj;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.LytProtocolMobile;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList;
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
import com.valnofen.lytmobile.utilities.LoadDeviceItemsAsyncTask;
import com.valnofen.lytmobile.utilities.ShowColorPicker;

import it.takeoff.netatmo.devices.NetatmoManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RulesOptionAbs extends LYTBasicActivityWithoutSlidingMenu implements
		LoadDeviceItemsAsyncTask.OnDeviceItemsLoadListener, ShowColorPicker.OnColorPickListener,
		ComparisonDialogFragmentV2.OnOperatorfinishListener,
		SimpleListDialogFragment.OnSimpleListDialogListItemClickListener,
		NestThermostatDialogFragmentV2.OnTemperatureSettingfinishListener,
		MeasureDialogFragment.OnMeasureChoosenListener {
	/**
	 * Request code for the thermostat activity. Code 0 is used for the week picker, and
	 * onActivityResult tells the two apart by these codes.
	 */
	private static final int NETATMO_REQUEST = 1;
	private LYT_RuleObj rule;
	/**
	 * Read from the "create" intent extra, which defaults to true. Chooses between building a new
	 * rule and parsing one from the "rule" extra, and between adding and updating on save.
	 */
	private Boolean create;
	private Init InitTask;
	private LYT_Log logger;
	/**
	 * Time in milliseconds of the last back press made while there were unsaved changes; -1 means
	 * none yet. The field is static, so every instance of this activity shares it.
	 */
	private static long BackClicked = -1;
	private EditText description;
	private ImageView calendar;
	private int height = 0;
	private Display display;
	private ProgressDialog progDialog;
	private TextView save;
	private CheckBox notificationChkBox;

	protected static int THEN_POSITION;
	private ViewGroup.LayoutParams lp;
	private Intent startInt;
	private ListView mList;
	private RuleElementListAdapter mAdapter;
	/**
	 * The rows given to the list adapter. buildItems replaces this list instead of changing it.
	 */
	private ArrayList<RuleElementUI> mRuleElts = new ArrayList<RuleElementUI>();
	private String dialogTitle;
	private boolean showNone;
	private String dialogTag;
	private FragmentTransaction ft;
	private LinearLayout email_view;
	private String oldName;
	/**
	 * Set whenever the user edits the rule. It makes back need a double press, and when editing an
	 * existing rule saveTheRule only sends the rule if this is set.
	 */
	private boolean changed;
	private TextView edit_mail;
	private EditText edit_subject;
	private EditText edit_message;
	private TextView timeBandSpace;
	private String name;
	private boolean notification;
	private View footer;
	private View header;
	private TextView ifholderdescription;
	private TextView thenholderdescription;
	/**
	 * Device picked in the latest device dialog. The if-side callbacks read its ID, protocol type,
	 * type code and description when they write a condition.
	 */
	protected LYT_EntitySuperObj itemselected;

	private int selectedCapabilityPosition;
	/**
	 * True while the user picks the state to apply after the delay, false while picking the main
	 * action. The switch, thermostat and measure callbacks use it to choose between
	 * onStateSelected and onAfterActionStateSelected.
	 */
	private boolean DefaultAction;
	private int selectedActionPosition;
	/**
	 * Delay in seconds for the then entry being built, computed in the time picker. Set to -1 by
	 * its "always" button and reset to 0 after each then entry is written.
	 */
	private int sum = 0;
	private View focusView = null;
	private DialogFragment listItemFragment;
	/**
	 * Device whose capabilities are being chosen. For then entries it is also the device stored in
	 * the rule by onAfterActionStateSelected.
	 */
	private LYT_EntitySuperObj selectedDevObj;
	/**
	 * Main action capability stored by onStateSelected. onAfterActionStateSelected later writes it
	 * into the rule together with the delay and the after-delay capability.
	 */
	private LYT_CapabilityObj actionCapability;
	private SelectEntityItemDialogFragment DeviceItemFragment;
	private SelectEntityItemDialogFragment deviceItemFrag;

	/**
	 * Must equal the tag used in showNActionDialog ("switch") so that OnSimpleListDialogListClick
	 * recognises switch choices.
	 */
	public static final String SWITCH_TAG = "switch";
	public static final String SET_VALUE_TAG = "set_value";
	/**
	 * Must equal the tag used in showNStateDialog ("color_state"). It marks state choices for
	 * conditions, not colours.
	 */
	public static final String THREE_STATE_TAG = "color_state";
	/**
	 * Device whose outputs are listed while picking the after-delay state. itemSelectedAfterAction
	 * sets it, and the time picker passes selectedDevObj to that method.
	 */
	private LYT_EntitySuperObj selectedDevAfterActionObj;
	/**
	 * Index of the condition being edited. A value equal to the current number of if devices means
	 * a new condition is appended; any smaller value means the condition at that index is
	 * replaced.
	 */
	private int selectedIfPosition;
	/**
	 * Ten TextViews created and tagged "suppEmail0" to "suppEmail9" in initData.
	 */
	private TextView[] suppEmail = new TextView[10];
	private double perif;
	private double perthen;
	private LYT_CapabilityObj selectedCap;
	private LYT_EmailObj email_obj;

	private SelectEntityItemDialogFragment.OnEntityItemSelectListener listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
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
				rule = new LYT_RuleObj(new JSONObject(
						startInt.getStringExtra("rule")));
			} catch (IllegalArgumentException | JSONException e) {
			}
			oldName = rule.getName();
		}
		// The dialog is shown in Init.onPreExecute and dismissed in its onPostExecute, so it has
		// to exist before the task is executed.
		progDialog = getProgressDialog();
		InitTask = new Init();
		InitTask.execute();
	}

	/**
	 * Rebuilds the rows from the rule in this order: condition rows, an optional "then-or" marker,
	 * action rows, then a trailing then row. Example: an event-based rule with 2 conditions and 1
	 * action gives if0, if1, marker built with 2, then0, then-line built with 1, which is five
	 * rows. A rule that is not event based and has no conditions still gets one empty condition
	 * row. An event-based rule with no conditions gets no condition row at all.
	 */
	private void buildItems() {

		mRuleElts = new ArrayList<RuleElementUI>();

		RuleElement[] ifElts = rule.getIfDevicesArray();

		RuleElementUI tempElementUI, thenLine;

		int i;
		if (rule.getIfNum() != 0) {
			for (i = 0; i < ifElts.length; i++) {
				tempElementUI = new RuleElementUI(ifElts[i]);
				mRuleElts.add(tempElementUI);
			}

		} else if(!rule.isEventBased()){
			tempElementUI = new RuleElementUI();
			mRuleElts.add(tempElementUI);
		}

		// Add the [then -or] line

		if (rule.isEventBased()) {
			// The marker row is given the number of rows added so far, which equals the number of
			// condition rows before it.
			tempElementUI = new RuleElementUI(mRuleElts.size(), true);
			mRuleElts.add(tempElementUI);
		}

		// Create [then] RuleElements objects
		RuleElement[] thenElts = rule.getThenDevicesArray();

		for (i = 0; i < thenElts.length; i++) {
			tempElementUI = new RuleElementUI(thenElts[i]);
			mRuleElts.add(tempElementUI);
		}

		// The trailing row is given the number of actions. It is added even when the rule has
		// none.
		thenLine = new RuleElementUI(thenElts.length, false);
		mRuleElts.add(thenLine);
	}

	@Override
	public void onBackPressed() {
		if (changed) {
			performBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	private void performBackPressed() {
		// A second press within 2000 ms of the recorded one leaves with RESULT_CANCELED,
		// discarding edits. Example: presses at 10000 and 11500 give 12000 > 11500, so the
		// activity finishes. A second press at 12500 only restarts the window and shows the
		// warning again.
		if (BackClicked + 2000 > System.currentTimeMillis()) {
			this.setResult(RESULT_CANCELED);
			this.finish();

		} else {
			BackClicked = System.currentTimeMillis();

			final Resources res = getResources();
			final String name = res.getString(R.string.rule);
			String s = String.format(res.getString(R.string.exit_without_saving),
					name);

			showToast(s);
		}
	}

	private void initData() {

		final Resources res = getResources();
		changed = false;
		logger = new LYT_Log(InitTask);
		mList = (ListView) findViewById(R.id.rule_element_listView);
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		header = mInflater.inflate(R.layout.lyt_rule_edit_header, null);
		mList.addHeaderView(header);
		footer = mInflater.inflate(R.layout.lyt_rule_edit_footer_v2, null);
		mList.addFooterView(footer);
		mList.setDividerHeight(0);


		description = (EditText) header.findViewById(R.id.modify_name);
		calendar = (ImageView) header.findViewById(R.id.calendar);
		timeBandSpace=(TextView) header.findViewById(R.id.always);

		save = (TextView) footer.findViewById(R.id.save);


		display = this.getWindowManager().getDefaultDisplay();
		height = display.getHeight();


		notificationChkBox = (CheckBox) footer.findViewById(R.id.chkBox);
		email_view=(LinearLayout) footer.findViewById(R.id.email_view);
		edit_mail=(TextView)footer.findViewById(R.id.edit_mail);
		edit_subject = (EditText)footer.findViewById(R.id.textview_subject1);
		edit_message=(EditText) footer.findViewById(R.id.editext_message);

		String subject=getString(R.string.notification);
		edit_message.setText(""+subject);
		name = oldName;
		notification=rule.isNotification();
		notificationChkBox.setChecked(notification);

		// The email panel appears only when the rule has notifications and the subclass enables
		// them through getNotificationAbilitation.
		if (notification && getNotificationAbilitation())
			email_view.setVisibility(View.VISIBLE);
		// Activation code 1 shows "always", 0 shows "never" and 2 shows "time band". Any other
		// value leaves the label unchanged.
		if(rule.getActivated()==1){
			timeBandSpace.setText(R.string.always);
		}
		else if(rule.getActivated()==0){
			timeBandSpace.setText(R.string.never);
		}
		else if(rule.getActivated()==2){
			timeBandSpace.setText(R.string.time_band);
		}
		description.setText(rule.getName());
		edit_message.setText(""+subject);
		// Default subject built from the alert_from format and the name of the current plant from
		// ApplicationContext.
		edit_subject.setText(String.format(res.getString(R.string.alert_from), ApplicationContext.CurrentImpiantiObj.getImpiantiName()));
		email_obj=new LYT_EmailObj();
		for(int i=0; i<10; ++i){
			suppEmail[i] = new TextView(this);
			suppEmail[i].setTag("suppEmail"+i);
		}

		// For an existing rule with notifications, the first entry of the notification list
		// supplies the address (its first EMAIL_ADDRESSES item), the subject and the message. Each
		// is read in its own try, so a missing key skips only that field.
		if(!create && notificationChkBox.isChecked()){
			try {
				edit_mail.setText(rule.getNotificationList().getJSONObject(0).getJSONArray("EMAIL_ADDRESSES").getString(0));
			} catch (JSONException e3) {
			}
			try {
				edit_subject.setText(rule.getNotificationList().getJSONObject(0).getString("SUBJECT"));
			} catch (JSONException e2) {
			}
			try {
				edit_message.setText(rule.getNotificationList().getJSONObject(0).getString("MSG"));
			} catch (JSONException e) {
			}
		}

		// Seeds the email object with the texts currently in the fields, so a save without edits
		// still carries the default subject and message.
		email_obj.setSubject(edit_subject.getText().toString());  // per avere i dati inseriti di default
		email_obj.setMessage(edit_message.getText().toString());
		if(!create && notificationChkBox.isChecked()){
			try {
				email_obj.setAddresses(rule.getNotificationList().getJSONObject(0).getJSONArray("EMAIL_ADDRESSES").getString(0));
			} catch (JSONException e1) {
			}
		}

		int actionBarSize=ApplicationContext.obtainActionBarHeight();
		// Top padding equal to the action bar height keeps the first row from sitting under the
		// bar.
		mList.setPadding(0, actionBarSize, 0, 0);

	}



	private void setupListeners() {

		description.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				description.setError(null);
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				description.setError(null);
			}

			public void afterTextChanged(Editable s) {
				description.setError(null);
				String DescriptionStr = description.getText().toString().trim();

				// A trimmed name of 1 to 16 characters is accepted. Empty or 17 or more characters
				// shows a toast and leaves the rule's old name in place. Example: "Kitchen lights"
				// is 14 characters, so it becomes the rule name and the title, and changed is set.
				if (DescriptionStr.length() == 0 || DescriptionStr.length() >= 17) {

					Toast.makeText(RulesOptionAbs.this,
							getString(R.string.invalid), Toast.LENGTH_SHORT).show();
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

		description.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Repeats the length check when focus moves, only to warn; the rule is not changed
				// here.
				String DescriptionStr = description.getText().toString().trim();
				if (DescriptionStr.length() == 0 || DescriptionStr.length() >= 17) {
					Toast.makeText(RulesOptionAbs.this,
							getString(R.string.invalid), Toast.LENGTH_SHORT).show();
				}
			}
		});

		notificationChkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				// Updates both the rule and the local notification field, because saveTheRule
				// reads the local field to decide whether to attach the email.
				rule.setNotification(cb.isChecked());
				setNotification(cb.isChecked());

				if(cb.isChecked() && getNotificationAbilitation()){
					email_view.setVisibility(View.VISIBLE);
				}
				else{
					email_view.setVisibility(View.GONE);
				}
				changed = true;
			}
		});

		calendar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled until onActivityResult runs, so a second tap cannot open another week
				// picker meanwhile. Every result re-enables it.
				calendar.setClickable(false);
				Intent intent = new Intent(RulesOptionAbs.this,
						WeekPickerActivity.class);
				intent.putExtra("rule", rule.toString());
				// The whole rule is passed as text, and the picker returns an updated rule under
				// request code 0.
				startActivityForResult(intent, 0);
			}

		});

		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				try {
					attemptSave();
				} catch (JSONException e) {
				}
			}
		});
		edit_mail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				edit_mail.setError(null);

				AlertDialog.Builder alertdialog = new AlertDialog.Builder(RulesOptionAbs.this); 
				alertdialog.setTitle("Email");

				final EditText address=new EditText(RulesOptionAbs.this);
				alertdialog.setView(address); 

				alertdialog.setCancelable(false);
				// The OK button is given no listener here. A real one is attached in onShow,
				// because the builder's own buttons always close the dialog, and an invalid
				// address has to keep it open.
				alertdialog.setPositiveButton(R.string.ok, null);
				alertdialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(final DialogInterface dialog, int which) {
						dialog.dismiss();
					}});

				final AlertDialog mAlertDialog=alertdialog.create();
				mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {			
					@Override
					public void onShow(final DialogInterface dialog) {
						Button positive = mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
						positive.setOnClickListener(new View.OnClickListener() {					
							@Override
							public void onClick(View v) {
								String email=address.getText().toString();
								// Checked with the platform's Patterns.EMAIL_ADDRESS. Only a match
								// is copied to the field and the email object and closes the
								// dialog; otherwise an error is shown on the input.
								boolean valid = Patterns.EMAIL_ADDRESS.matcher(email).matches();
								if(valid){
									edit_mail.setText(email);
									email_obj.setAddresses(email);
									dialog.dismiss();
								}
								else{
									address.setError(getString(R.string.missed_insertion));
								}
							}
						});
					}
				});
				mAlertDialog.show();
			}
		});
		edit_subject.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(
					CharSequence s, int start,
					int before, int count) {
				edit_subject.setError(null);
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				edit_subject.setError(null);
			}

			public void afterTextChanged(Editable s) {
				edit_subject.setError(null);
				String DescriptionStr = edit_subject.getText().toString().trim();
				if (DescriptionStr.length() == 0) {
					Toast.makeText(RulesOptionAbs.this, getString(R.string.invalid), Toast.LENGTH_SHORT)
					.show();
				}
				// The trimmed subject is stored even when empty. attemptSave then blocks saving
				// while the field is blank and notifications are enabled.
				email_obj.setSubject(DescriptionStr);
			}
		});
		edit_message.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(
					CharSequence s, int start,
					int before, int count) {
				edit_message.setError(null);
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				edit_message.setError(null);
			}

			public void afterTextChanged(Editable s) {
				edit_message.setError(null);
				String DescriptionStr = edit_message.getText().toString().trim();
				if (DescriptionStr.length() == 0) {
					Toast.makeText(RulesOptionAbs.this, getString(R.string.invalid), Toast.LENGTH_SHORT)
					.show();
				}
				// Stored even when empty, like the subject. attemptSave rejects a blank message.
				email_obj.setMessage(DescriptionStr);
			}
		});
	}


	/**
	 * Called from Init.onPostExecute after initData. It refreshes the name, notification flag and
	 * activation label from the rule and then builds the rows that the adapter receives next.
	 */
	protected void setuprule(Intent startInt) throws JSONException {
		name = oldName;
		notification=rule.isNotification();
		notificationChkBox.setChecked(notification);
		if (notification)
			email_view.setVisibility(View.VISIBLE);
		description.setText(rule.getName());
		if(rule.getActivated()==1){
			timeBandSpace.setText(R.string.always);
		}
		else if(rule.getActivated()==0){
			timeBandSpace.setText(R.string.never);
		}
		else if(rule.getActivated()==2){
			timeBandSpace.setText(R.string.time_band);
		}
		buildItems();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Re-enabled for every result, including cancelled ones, so the calendar does not stay
		// disabled after the picker closes.
		this.calendar.setClickable(true);

		if (requestCode == NETATMO_REQUEST
				&& resultCode == RESULT_OK) {

			String cap = data.getStringExtra("capability");
			try {
				// The capability returned by the thermostat activity goes through the same path as
				// the thermostat fragment. OnTemperatureSettingfinish then routes it by
				// DefaultAction.
				selectedCap = new LYT_CapabilityObj(new JSONObject(cap));
				OnTemperatureSettingfinish(selectedCap, "");
			}catch(Exception e){
			}
		} else if (requestCode == 0 && resultCode == RESULT_OK) {
			Log.d("Debug", "rule updated");
			try {
				// The week picker returns the whole rule, which replaces the one being edited, so
				// every edit made here must already be in the rule passed to it.
				rule = new LYT_RuleObj(new JSONObject(
						data.getStringExtra("rule")));
			} catch (IllegalArgumentException | JSONException e) {
			}
			if(rule.getActivated()==1){
				timeBandSpace.setText(R.string.always);
			}else if(rule.getActivated()==0){
				timeBandSpace.setText(R.string.never);
			}else if(rule.getActivated()==2){
				timeBandSpace.setText(R.string.time_band);
			}
			boolean ch = data.getBooleanExtra("changed", false);
			// Combined with OR, so an unchanged calendar does not clear edits made earlier.
			changed = changed || ch;

		} else {
			// Any request code other than 0 or NETATMO_REQUEST, or a result that is not OK, ends
			// here and is ignored.
			Log.d("Debug", "activity result ignored");
		}

	}

	public void attemptSave() throws JSONException {

		description.setError(null);
		String mDescription = description.getText().toString();

		focusView = null;

		if (TextUtils.isEmpty(mDescription)) {
			description.setError(getString(R.string.warning_rule_setting));
			focusView = description;
			focusView.requestFocus();
		} else {
			boolean ifflag = true;
			// ifflag remains true only for an event-based rule with no conditions. A rule that is
			// not event based passes with none.
			if (rule.getIfDevicesArray().length != 0 || !rule.isEventBased()) {
				ifflag = false;
			}
			if (ifflag) {
				description.setError(getString(R.string.warning_rule_setting));
				focusView = description;
				focusView.requestFocus();
			} else {
				boolean thenflag = true;
				if (rule.getThenDevicesArray().length != 0) {
					thenflag = false;
				}
				if (thenflag && !notificationChkBox.isChecked()) {
					description.setError(getString(R.string.warning_rule_setting));
					focusView = description;
					focusView.requestFocus();
				} else {
					if(notificationChkBox.isChecked() && getNotificationAbilitation()){
						if(edit_mail.getText().toString().trim().equals("")){
							edit_mail.setError(getString(R.string.missed_insertion));
							focusView = edit_mail;
							focusView.requestFocus();
							return;
						}
						if(edit_subject.getText().toString().trim().equals("")){
							edit_subject.setError(getString(R.string.missed_insertion));
							focusView = edit_subject;
							focusView.requestFocus();
							return;
						}
						if(edit_message.getText().toString().trim().equals("")){
							edit_message.setError(getString(R.string.missed_insertion));
							focusView = edit_message;
							focusView.requestFocus();
							return;
						}
					}
					// Saving only starts after the user confirms. SaveTask then does the work away
					// from the UI thread.
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(R.string.are_you_sure).setTitle(R.string.save);
					builder.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,
								int id) {

							new SaveTask().execute();

						}
					});
					builder.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,
								int id) {

							// User cancelled the dialog
						}
					});

					AlertDialog dialog = builder.create();
					dialog.show();
				}
			}
		}
	}

	/**
	 * Runs on SaveTask's background thread. A new rule gets the email notification attached if
	 * enabled and is added through the subclass's manager. An existing rule is sent only if
	 * changed; its old notification is removed and the new one attached first. When editing with
	 * no changes nothing is sent and true is returned, so SaveTask simply closes the activity.
	 */
	public boolean saveTheRule() {
		boolean addRuleObj=true;

		if (create) {

			if(notification&& getNotificationAbilitation()){
				JSONObject jo = new JSONObject();
				try {
					jo=email_obj.toJSONObject();	
				} catch (JSONException e1) {
				}

				rule.addNotification(jo);
			}
			addRuleObj=this.getpManagerMobile().addRuleObj(rule);
		}
		else if (changed) {
			if(notification&& getNotificationAbilitation()){
				JSONObject jo = new JSONObject();
				try {
					rule.removeNotification();
					jo=email_obj.toJSONObject();	

				} catch (JSONException e1) {
				}

				rule.addNotification(jo);
			}	
			addRuleObj= this.getpManagerMobile().setRuleObj(rule);
		}

		return addRuleObj;
	}
	protected void addIfLine() {  // call when pressed if icon
		// Setting the position to the current number of conditions tells the later callbacks to
		// append instead of replace.
		selectedIfPosition=rule.getIfDevicesArray().length;
		showIfDialog(null,rule.getIfDevicesArray().length);
	}

	public void addThenLine() {
		// Passing the current number of actions as the position makes onAfterActionStateSelected
		// find no action there and add a new one.
		showThenDialog(null,rule.getThenDevicesArray().length);
	}

	public boolean isNotification() {
		return notification;
	}

	public void setNotification(boolean notification) {
		this.notification = notification;
	}

	/**
	 * The title, tag, listener and transaction are kept in fields, because the device dialog is
	 * shown later from OnDeviceItemsLoadFinish once the devices have loaded. The "if" extra routes
	 * that callback, and FILTER_INPUT asks only for input devices.
	 */
	private void showIfDialog(View v,final int position) {
		ft = getSupportFragmentManager().beginTransaction();
		dialogTitle = getString(R.string.select_device);
		dialogTag = "ifdevice";
		showNone = false;
		listener=new SelectEntityItemDialogFragment.OnEntityItemSelectListener() {

			@Override
			public void OnEntityItemSelect(LYT_EntitySuperObj SelectedDevItem,
					String dialogTag) {

				itemselected = SelectedDevItem;
				// The chosen device is kept in itemselected, which the later condition callbacks
				// read.
				itemSelectedIf(SelectedDevItem, position);

			}
		};
		LoadDeviceItemsAsyncTask loadItemstask = new LoadDeviceItemsAsyncTask(this, this, "if");
		loadItemstask.start(ConstantValueLYT.LYT_ENTITY_TYPE.ALL_DEVICE, true,LytCommandGetList.EGetListFilter.FILTER_INPUT);
	}

	/**
	 * Uses the title, listener and transaction stored by showIfDialog. It must follow that call,
	 * or it shows whatever the previous dialog left there.
	 */
	protected void fragmentdeviceshowIf(
			ArrayList<LYT_EntitySuperObj> deviceItemList) {
		DeviceItemFragment = SelectEntityItemDialogFragment.newInstance(
				dialogTitle, deviceItemList, showNone, listener, dialogTag);
		DeviceItemFragment.show(ft, "dialog");

	}


	@Override
	public void OnDeviceItemsLoadFinish(
			ArrayList<LYT_EntitySuperObj> deviceItemsList,
			ConstantValueLYT.LYT_ENTITY_TYPE whichTypeDevice, String ExtraInfo) {
		if (ExtraInfo.equals("then")) {
			fragmentdeviceshowThen(deviceItemsList);
		} else {
			// The condition list gets one more entry, an empty device described as the time band,
			// appended after the loaded devices.
			LYT_EntitySuperObj c = new LYT_ZWDeviceObj();
			c.setDescription(getString(R.string.time_band));
			deviceItemsList.add(c);
			fragmentdeviceshowIf(deviceItemsList);
		}
	}

	public void OnDeviceItemsLoadCanceled(ConstantValueLYT.LYT_ENTITY_TYPE whichTypeDevice,
			String ExtraInfo) {
	}

	private void showThenDialog(View v,final int position) {
		// Reset so that the switch, thermostat and measure callbacks treat the next choice as the
		// main action.
		this.DefaultAction = false;
		ft = getSupportFragmentManager().beginTransaction();
		dialogTitle = getString(R.string.select_device);
		// This tag differs from the condition one but goes to the same fragment type.
		// FILTER_OUTPUT asks only for devices that can act.
		dialogTag = getString(R.string.then_rule) + " "
				+ getString(R.string.device);
		showNone = false;
		listener=new SelectEntityItemDialogFragment.OnEntityItemSelectListener() {

			@Override
			public void OnEntityItemSelect(LYT_EntitySuperObj SelectedDevItem,
					String dialogTag) {

				itemselected = SelectedDevItem;
				itemSelectedThen(SelectedDevItem,position);

			}
		};
		LoadDeviceItemsAsyncTask loadItemstask = new LoadDeviceItemsAsyncTask(
				this, this, "then");

		loadItemstask.start(
				ConstantValueLYT.LYT_ENTITY_TYPE.ALL_DEVICE, true, LytCommandGetList.EGetListFilter.FILTER_OUTPUT);
	}

	protected void fragmentdeviceshowThen(
			ArrayList<LYT_EntitySuperObj> deviceItemsList) {
		deviceItemFrag = SelectEntityItemDialogFragment.newInstance(
				dialogTitle, deviceItemsList, showNone, listener, dialogTag);
		deviceItemFrag.show(ft, "dialog");
	}

	// Then Click
	protected void onStateSelected(final int pos,
			final LYT_CapabilityObj cap) {
		// Stores the action and asks for a delay. Setting a time computes sum and continues with
		// itemSelectedAfterAction to choose the state applied after the delay. The "always" button
		// skips that step.
		actionCapability = cap;

		if (listItemFragment != null) {
			listItemFragment.dismiss();
		}

		// Now a time picker is shown to set he second of delay
		MyTimePickerDialog mTimePicker = new MyTimePickerDialog(this,
				new MyTimePickerDialog.OnTimeSetListener(){					

			@Override
			public void onTimeSet(
					TimePicker view,
					int hourOfDay, int minute, int seconds) {
				// Delay in seconds. Example: 1 h 2 min 3 s gives 3 + 2*60 + 1*3600 = 3723.
				sum = 0;
				sum = sum + seconds;
				sum = sum + minute *  60;
				sum = sum + hourOfDay * 60 * 60;
				// The after-delay state is picked from the same device's outputs. That step sets
				// DefaultAction to true.
				itemSelectedAfterAction(selectedDevObj, pos);

			}			
				}, 0, 0, 0, true );


		mTimePicker.setButton(DialogInterface.BUTTON_POSITIVE, "OK", mTimePicker);			
		mTimePicker.setButton(DialogInterface.BUTTON_NEUTRAL, getResources().getString(R.string.always), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// -1 is stored as the delay and the entry is written with no after-delay
				// capability.
				sum = -1;
				onAfterActionStateSelected(pos, null);
			}
		});
		mTimePicker.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), mTimePicker);			
		mTimePicker.setTitle(getResources().getString(R.string.time_action));
		mTimePicker.show();

	}

	protected void itemSelectedThen(LYT_EntitySuperObj selectedDevItem,final int pos) {

		android.support.v4.app.FragmentTransaction ft2 = getSupportFragmentManager()
				.beginTransaction();

		String dialogTitle = getString(R.string.select) + " "
				+ getString(R.string.state);
		String dialogTag = getString(R.string.select) + " "
				+ getString(R.string.state) + " "
				+ getString(R.string.device);

		SimpleListDialogFragment.OnSimpleListDialogListItemClickListener listener = new SimpleListDialogFragment.OnSimpleListDialogListItemClickListener() {

			

			@Override
			public void OnSimpleListDialogListClick(String item, int position,
					String dialogTag) {

				String desc = (itemselected.getDescription() + ": " + item);
				// pos is the then index from showThenDialog, kept so that each later callback
				// writes to the same action.
				selectedActionPosition = pos;

				// Here the capability must be selected

				selectedCapabilityPosition = position;

				// Output capabilities are looked up by the clicked position, so this list's order
				// must match toOutputListString, which fills the dialog.
				LYT_CapabilityObj cap = selectedDevObj.getCapabilities()
						.getCapabilitiesOutputatpos(
								selectedCapabilityPosition);
				
				if(cap.getCapabilityType() == LYT_CapabilityObj.ECapabilityName.SET_COLOR_RGB){
					int[] defaultColor = null;					
					try {
						defaultColor = RGBCapability.getRGBIntArray(cap.getCapabilityValues());
					} catch (Exception e) {}
						// When the current colour cannot be read, the picker starts at 0,0,0.
						if (defaultColor==null){
							defaultColor = new int[]{0,0,0};
						}

						ShowColorPicker colorPicker = ShowColorPicker.getInstance();
						colorPicker.startColorGridPicker(getSupportFragmentManager(), 
								getString(R.string.led_color), defaultColor, RulesOptionAbs.this,
								"CHANGE_COLOR_DIA");
					}else if (cap.getCapabilityType() == LYT_CapabilityObj.ECapabilityName.CAPABILITY_LIST){
						
						FragmentManager fm = getSupportFragmentManager();
						
						// The module name of the capability decides which thermostat UI opens. A
						// capability list from any other module opens nothing.
						if (cap.getModuleInfo().equals(NestController.getModuleName())){
							NestThermostatDialogFragmentV2 NestThermostatDialogFragmentDia = NestThermostatDialogFragmentV2.newInstance(getString(R.string.modes), "", cap,RulesOptionAbs.this);
							NestThermostatDialogFragmentDia.show(fm, "");
						}else if (cap.getModuleInfo().equals(NetatmoManager.getModuleName())){
							Intent i = new Intent(RulesOptionAbs.this,NetatmoThermostatDialogActivity.class);			
							// The thermostat activity gets the device as JSON in the newest
							// protocol version. Its result returns through onActivityResult under
							// NETATMO_REQUEST.
							i.putExtra("device", selectedDevObj.ToJsonObj(LytProtocol.EProtocolVersion.getRecentVersion()).toString());
							startActivityForResult(i, NETATMO_REQUEST);
						}
					} else {
					if (cap.getCapabilityType() == LYT_CapabilityObj.ECapabilityName.SWITCH) {

						JSONArray values = cap.getPossibleValues();
						String[] Items = new String[values.length()];
						for (int i = 0; i < values.length(); i++) {
							try {
								Items[i] = values.getString(i);
							} catch (JSONException e) {
							}
						}
						showNActionDialog(desc, Items);

					} else if (cap.getCapabilityType() == LYT_CapabilityObj.ECapabilityName.SET_VALUE) {

						String label = cap.getDescription();
						String unit = cap.geteValueUnit().name;
						String type = cap.geteValueType().name();
						double[] range =  cap.getValueRange();
						double step = cap.getStep();


						// The measure element is built from the capability's label, unit, value
						// type, range and step. The choice returns through OnMeasureChoosen.
						MeasureElement measureElement = new MeasureElement(label, unit, type, range, step, "");
						FragmentManager fm = getSupportFragmentManager();
						MeasureDialogFragment measureDialogFragment = MeasureDialogFragment.newInstance(desc, SET_VALUE_TAG, measureElement, RulesOptionAbs.this);
						measureDialogFragment.show(fm, "");
					} else {
						// -------------------Ends Here--------

						onStateSelected(selectedActionPosition, cap);
					}
				}
			}
		};
		// -------------------Selecting The Capability -------

		selectedDevObj = selectedDevItem;

		// definisco la lista in base ai comandi supportati.
		ArrayList<String> list = selectedDevItem.getCapabilities()
				.toOutputListString();

		String[] items = list.toArray(new String[list.size()]);

		DialogFragment listItemFragment = SimpleListDialogFragment
				.newInstance(dialogTitle, items, listener, dialogTag);
		ft2.addToBackStack(null);

		listItemFragment.show(ft2, "dialog");

		// --------------Capability Selection Ends Here------

	}

	protected void itemSelectedIf(LYT_EntitySuperObj selectedDevItem,final int pos) {
		// Chooses the condition's capability and value. SIMPLE capabilities are written at once at
		// pos. COMPLEX ones open the comparison dialog, which ends in OnOperatorfinish.
		// THREE_STATE and BOOLEAN_STATE open a state list, which ends in
		// OnSimpleListDialogListClick with selectedIfPosition. Any other type does nothing.
		android.support.v4.app.FragmentTransaction ft3 = getSupportFragmentManager()
				.beginTransaction();
		String dialogTitle;
		String dialogTag;
		dialogTitle = getString(R.string.select) + " "
				+ getString(R.string.state);
		dialogTag = getString(R.string.select) + " "
				+ getString(R.string.state) + " "
				+ getString(R.string.device);
		SimpleListDialogFragment.OnSimpleListDialogListItemClickListener listener = new SimpleListDialogFragment.OnSimpleListDialogListItemClickListener() {

			@Override
			public void OnSimpleListDialogListClick(String item, int position,
					String dialogTag) {
				String desc = (itemselected.getDescription() + ": " + item);


				LYT_CapabilityObj cap = selectedDevObj.getCapabilities()
						.getCapabilitiesInputatpos(position);
				selectedCapabilityPosition = position;

				// Simply we must change the item.


				if (cap.getCapabilityType().equals(LYT_CapabilityObj.ECapabilityName.SIMPLE)) {
					// già esiste.
					if(rule.getIfDevice(pos)!=null){
						rule.changeIfDevice(pos,itemselected.getID(), itemselected.getProtocolType(), 
								itemselected.getLYTDeviceType().type_code, cap, 
								itemselected.getDescription());
					}// aggiungo
					else{
						rule.addIfDevice(itemselected.getID(),
								itemselected.getProtocolType(),
								itemselected.getLYTDeviceType().type_code, cap, itemselected.getDescription());
					}
					refreshList();
					changed = true;
				} else if (cap.getCapabilityType().equals(LYT_CapabilityObj.ECapabilityName.COMPLEX)) {
					showComparisondialog(desc, cap);	
				} else if(cap.getCapabilityType().equals(LYT_CapabilityObj.ECapabilityName.THREE_STATE) || cap.getCapabilityType().equals(LYT_CapabilityObj.ECapabilityName.BOOLEAN_STATE)) {
					JSONArray values = cap.getPossibleValues();
					String[] Items = new String[values.length()];
					for (int i = 0; i < values.length(); i++) {

						try {
							Items[i] = values.getString(i);
						} catch (JSONException e) {
						}
					}
					showNStateDialog(desc, Items);

				}
			
			}

		};

		// External module devices make the rule event based and show their input capabilities at
		// once, without the protocol check below.
		if (selectedDevItem instanceof LYT_ExternalModuleDevice) {
			if (!rule.isEventBased()) {
				try {
					rule.setEventBased(true);
				} catch (JSONException e) {
					Log.e("IfAdapter", "Fail setEventBased");
				}
			}
			selectedDevObj = selectedDevItem;

			// definisco la lista in base ai comandi supportati.
			ArrayList<String> list = selectedDevItem.getCapabilities()
					.toInputListString();

			String[] items = list.toArray(new String[list.size()]);

			// The title depends only on the device's first input capability.
			if (selectedDevItem.getCapabilities().getCapabilitiesInputatpos(0)
					.getCapabilityType().equals(LYT_CapabilityObj.ECapabilityName.SIMPLE)) {
				dialogTitle = getString(R.string.state_selection);
				dialogTag = getString(R.string.select) + " "
						+ getString(R.string.state) + " "
						+ getString(R.string.device);
			}
			else {
				dialogTitle = getString(R.string.select);
				dialogTag = "select";
			}
			DialogFragment listItemFragment = SimpleListDialogFragment
					.newInstance(dialogTitle, items, listener, dialogTag);
			ft3.addToBackStack(null);
			listItemFragment.show(ft3, "dialog");
			return;
		}

		// Protocol types 1, 2, 3 and 10 all fall through to the same handling: the rule becomes
		// event based and the input capabilities are listed.
		switch (selectedDevItem.getProtocolType()) {

		case 1:

		case 2:

		case 3:
		case 10:

			if (!rule.isEventBased()) {
				try {
					rule.setEventBased(true);
				} catch (JSONException e) {
					Log.e("IfAdapter", "Fail setEventBased");
				}
			}
			selectedDevObj = selectedDevItem;

			// definisco la lista in base ai comandi supportati.
			ArrayList<String> list = selectedDevItem.getCapabilities()
					.toInputListString();

			String[] items = list.toArray(new String[list.size()]);

			if (selectedDevItem.getCapabilities().getCapabilitiesInputatpos(0)
					.getCapabilityType().equals(LYT_CapabilityObj.ECapabilityName.SIMPLE)) {
				dialogTitle = getString(R.string.state_selection);
				dialogTag = "selectstatedevice";
			}

			else {
				dialogTitle = getString(R.string.select);
				dialogTag = "select";
			}
			DialogFragment listItemFragment = SimpleListDialogFragment
					.newInstance(dialogTitle, items, listener, dialogTag);
			ft3.addToBackStack(null);
			listItemFragment.show(ft3, "dialog");

			break;

		default:
			// Any other protocol type makes the rule not event based and removes every condition.
			// This is the only branch here that changes the rule without another dialog.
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

	protected void showNStateDialog(String desc, String[] Items) {
		ft = getSupportFragmentManager().beginTransaction();
		// Same value as THREE_STATE_TAG. The activity is the listener, so the choice arrives in
		// OnSimpleListDialogListClick.
		String dialogTag = "color_state";
		DialogFragment listItemFragment = SimpleListDialogFragment
				.newInstance(desc, Items, this, dialogTag);
		listItemFragment.show(ft, "dialog");
	}


	@Override
	public void OnSimpleListDialogListClick(String item, int position, String dialogTag) {
		JSONArray a = new JSONArray();
		a.put(item);
		if (dialogTag.equals(THREE_STATE_TAG)) {
			LYT_CapabilityObj cap = selectedDevObj.getCapabilities()
					.getCapabilitiesInputatpos(selectedCapabilityPosition);
			cap.setCapabilityValues(a); 

			// Simply we must change the item.
			if(selectedIfPosition!=rule.getIfDevicesArray().length){
				rule.changeIfDevice(selectedIfPosition,itemselected.getID(), itemselected.getProtocolType(), 
						itemselected.getLYTDeviceType().type_code, cap,  itemselected.getDescription());
			}
			else{
				rule.addIfDevice(itemselected.getID(),
						itemselected.getProtocolType(), 
						itemselected.getLYTDeviceType().type_code,
						cap, itemselected.getDescription());
			}
		}
		else if (dialogTag.equals(SWITCH_TAG)) {
			if (DefaultAction) {
				try {
					// The capability is copied through JSON before its value is set. With
					// DefaultAction the device was passed on from the main action, so the indexed
					// capability may be the same object already stored as actionCapability.
					String s = selectedDevObj
							.getCapabilities()
							.getCapabilitiesOutputatpos(selectedCapabilityPosition)
							.ToJsonObject().toString();
					LYT_CapabilityObj newCap = new LYT_CapabilityObj(
							new JSONObject(s));

					newCap.setCapabilityValues(a);
					this.onAfterActionStateSelected(selectedActionPosition,
							newCap);
				} catch (IllegalArgumentException | JSONException e) {
				}
			} else {
				LYT_CapabilityObj cap = selectedDevObj.getCapabilities()
						.getCapabilitiesOutputatpos(selectedCapabilityPosition );
				cap.setCapabilityValues(a);
				onStateSelected(selectedActionPosition, cap);

			}
		}
		refreshList();
		changed = true;
	}

	protected void showNActionDialog(String desc, String[] Items) {
		ft = getSupportFragmentManager().beginTransaction();
		// Must stay equal to SWITCH_TAG, or switch choices fall through
		// OnSimpleListDialogListClick without effect.
		String dialogTag = "switch";
		DialogFragment listItemFragment = SimpleListDialogFragment
				.newInstance(desc, Items, this, dialogTag);
		listItemFragment.show(ft, "dialog");
	}


	protected void showComparisondialog(String desc, LYT_CapabilityObj cap) {
		ft = getSupportFragmentManager().beginTransaction();
		// The operator and threshold come back through OnOperatorfinish.
		dialogTag = ComparisonDialogFragmentV2.FragmentTAG;
		DialogFragment listItemFragment = ComparisonDialogFragmentV2
				.newInstance(desc, dialogTag, cap);
		listItemFragment.show(ft, "dialog");
	}


	@Override
	public void OnOperatorfinish(LYT_CapabilityObj mCapability, String dialogTag) {

		if(selectedIfPosition!=rule.getIfDevicesArray().length){
			rule.changeIfDevice(selectedIfPosition,itemselected.getID(),itemselected.getProtocolType(), 
					itemselected.getLYTDeviceType().type_code, mCapability, itemselected.getDescription());
		}
		else{
			rule.addIfDevice(itemselected.getID(), 
					itemselected.getProtocolType(), 
					itemselected.getLYTDeviceType().type_code, mCapability, 
					itemselected.getDescription());
		}

		refreshList();
		changed = true;
	}

	@Override
	public void OnTemperatureSettingfinish(LYT_CapabilityObj mCapability, String dialogTag) {
		LYT_CapabilityObj selectedCapability = mCapability;
		if(DefaultAction){
			onAfterActionStateSelected(selectedActionPosition, selectedCapability);
		}
		else{
			onStateSelected(selectedActionPosition, selectedCapability);
		}
		refreshList();
		changed = true;
	}


	@Override
	public void OnMeasureChoosen(double measure, String dialogTag) {
		// A copy, so the value chosen after the action does not change the action's capability.
		LYT_CapabilityObj selectedCapability = new LYT_CapabilityObj(selectedDevObj.getCapabilities().getCapabilitiesOutputatpos(selectedCapabilityPosition));
		// The measure becomes the single value of the capability, stored as a JSON number.
		JSONArray values=new JSONArray();
		try {
			values.put(measure);
		} catch (JSONException e) {
			Log.d(SET_VALUE_TAG, "error inserting choosen value "+e.getMessage());
		}
		selectedCapability.setCapabilityValues(values);
		if(DefaultAction){
			onAfterActionStateSelected(selectedActionPosition, selectedCapability);
		}
		else{
			onStateSelected(selectedActionPosition, selectedCapability);
		}
		refreshList();
		changed = true;
	}
	protected void refreshList() {

		// The adapter gets the new list on every refresh, because buildItems replaces mRuleElts.
		// mAdapter exists only after Init.onPostExecute.
		buildItems();
		// The adapter is given the new list every time, because buildItems replaces mRuleElts
		// instead of changing it.
		mAdapter.setDataSource(mRuleElts);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void OnColorPick(String NewColor, int[] newColorRGB, String oldColor, String extraInfo) {
		LYT_CapabilityObj cap = selectedDevObj
				.getCapabilities()
				.getCapabilitiesOutputatpos(selectedCapabilityPosition);
		// Only the first three entries of the RGB array, red, green and blue, are used.
		cap.setCapabilityValues(RGBCapability.getRGBJsonArray(newColorRGB[0], newColorRGB[1], newColorRGB[2]));
		if(extraInfo.equals("CHANGE_COLOR_DIA")){
			onStateSelected(selectedActionPosition, cap);
		}
		else{
			onAfterActionStateSelected(selectedActionPosition, cap);
		}
	}

	protected void itemSelectedAfterAction(LYT_EntitySuperObj selectedDevItem,
			final int pos) {
		DefaultAction = true;
		selectedActionPosition = pos;

		android.support.v4.app.FragmentTransaction ft3 = getSupportFragmentManager()
				.beginTransaction();
		String dialogTag;	

		dialogTag = "selectstatedevice";
		SimpleListDialogFragment.OnSimpleListDialogListItemClickListener listener = new SimpleListDialogFragment.OnSimpleListDialogListItemClickListener() {

			@Override
			public void OnSimpleListDialogListClick(String item, int position, String dialogTag) {
				selectedActionPosition = pos;

				// Here the capability must be selected

				selectedCapabilityPosition = position;

				// Reads selectedDevAfterActionObj, while OnSimpleListDialogListClick and
				// OnColorPick read selectedDevObj. Both hold the same device when this step is
				// reached from the time picker.
				LYT_CapabilityObj cap = selectedDevAfterActionObj.getCapabilities().getCapabilitiesOutputatpos(selectedCapabilityPosition);
				if(cap.getCapabilityType() == LYT_CapabilityObj.ECapabilityName.SET_COLOR_RGB){
					int[] defaultColor = null;					
					try {
						defaultColor = RGBCapability.getRGBIntArray(cap.getCapabilityValues());
					} catch (Exception e) {}
						if (defaultColor==null){
							defaultColor = new int[]{0,0,0};
						}

						ShowColorPicker colorPicker = ShowColorPicker.getInstance();
						colorPicker.startColorGridPicker(getSupportFragmentManager(), 
								getString(R.string.led_color), defaultColor, RulesOptionAbs.this,
								"after");
					}else if (cap.getCapabilityType() == LYT_CapabilityObj.ECapabilityName.CAPABILITY_LIST){
						
						FragmentManager fm = getSupportFragmentManager();
						
						if (cap.getModuleInfo().equals(NestController.getModuleName())){
							NestThermostatDialogFragmentV2.newInstance(getString(R.string.modes), "", cap,RulesOptionAbs.this).show(fm, "");
						}else if (cap.getModuleInfo().equals(NetatmoManager.getModuleName())){
							Intent i = new Intent(RulesOptionAbs.this,NetatmoThermostatDialogActivity.class);			
							i.putExtra("device", selectedDevAfterActionObj.ToJsonObj(LytProtocol.EProtocolVersion.getRecentVersion()).toString());
							startActivityForResult(i, NETATMO_REQUEST);
						}
					}else {
						// -------------------Ends Here--------
						if (cap.getCapabilityType() == LYT_CapabilityObj.ECapabilityName.SWITCH) {

							JSONArray values = cap.getPossibleValues();
							String[] Items = new String[values.length()];
							for (int i = 0; i < values.length(); i++) {

								try {
									Items[i] = values.getString(i);
								} catch (JSONException e) {
								}

							}

							// Add the posibility to select the default action

							showNActionDialog("Select Default State", Items);

						} else {

							onAfterActionStateSelected(selectedActionPosition, cap);
						}
					}

				}
		};

		// -------------------Selecting The Capability -------
		selectedDevAfterActionObj = selectedDevItem;
		// definisco la lista in base ai comandi supportati.
		ArrayList<String> list = selectedDevItem.getCapabilities()
				.toOutputListString();

		String[] items = list.toArray(new String[list.size()]);

		DialogFragment listItemFragment = SimpleListDialogFragment
				.newInstance("Select Default State", items, listener, dialogTag);
		ft3.addToBackStack(null);

		listItemFragment.show(ft3, "dialog");
		// --------------Capability Selection Ends Here------
	}
	protected void onAfterActionStateSelected(final int pos,
			LYT_CapabilityObj afterActionCapability) {
		if(rule.getThenDevice(pos)!=null){
			rule.changeThenDevice(pos, selectedDevObj.getID(), selectedDevObj.getProtocolType(), selectedDevObj.getLYTDeviceType().type_code, 
					actionCapability, selectedDevObj.getDescription(), 
					sum, afterActionCapability);
		}
		else{
			rule.addThenDevice(selectedDevObj.getID(), 
					selectedDevObj.getProtocolType(), 
					selectedDevObj.getLYTDeviceType().type_code, actionCapability, 
					selectedDevObj.getDescription(), sum, afterActionCapability);
		}
		refreshList();
		sum=0;
		changed = true;
	}

	/**
	 * Decides whether email notifications are offered. It gates the email panel, the email checks
	 * in attemptSave and attaching the email in saveTheRule.
	 */
	public abstract boolean getNotificationAbilitation();
	/**
	 * Manager that saveTheRule uses to add or update the rule. It is called on SaveTask's
	 * background thread.
	 */
	public abstract LytProtocolMobile getpManagerMobile();
	/******************************************************************************************
	* Async Task for loading data and save the rule
	 */
	private class  Init extends AsyncTask<Void,Void,Void>{

		/**
		 * Does nothing in the background. The setup is split between onPreExecute and
		 * onPostExecute, both on the UI thread, so views and listeners exist before the rows and
		 * the adapter.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				// Builds mRuleElts before the adapter below is created with it.
				setuprule(startInt);
			} catch (JSONException e) {
			}
			if(progDialog.isShowing()){
				progDialog.dismiss();
			}
			// Creating the adapter here makes mAdapter usable by refreshList only from this point
			// on.
			mAdapter = new RuleElementListAdapter(mLYTAppCtx, mRuleElts,
					mlistener);
			mList.setAdapter(mAdapter);

		}
		@Override
		protected void onPreExecute() {
			progDialog.setMessage(getString(R.string.loading_data));
			progDialog.show();
			// initData must run before setupListeners, because it finds the views that the
			// listeners are attached to.
			initData();
			setupListeners();
			setTitle(oldName);
			progDialog.setCancelable(false);
		}
	}
	private class SaveTask extends AsyncTask<Void,Void,Void> {

		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask runs after it.
		 */
		private boolean result;

		@Override
		protected Void doInBackground(Void... params) {
			result = saveTheRule(); 
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			// On success the activity closes. On failure the user chooses: OK closes without
			// saving, Cancel stays on the edited rule so it can be saved again.
			if(progDialog.isShowing()){
				progDialog.dismiss();
			}
			if(result)
				finish();
			else{
				AlertDialog.Builder builder = new AlertDialog.Builder(RulesOptionAbs.this);
				builder.setMessage(R.string.error_rule_not_save).setTitle(R.string.error);
				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							int id) {
						finish();
					}
				});
				builder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							int id) {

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
			progDialog.setCancelable(false);
		}

	}

	
	/*
	 * Listeners for the rule element list
	 * 
	 */
	private RuleElementListAdapter.OnItemlayoutClickListener mlistener = new RuleElementListAdapter.OnItemlayoutClickListener() {

		@Override
		public void OnRuleEltClick(int position, boolean isIF) {
			if (isIF) {
				selectedIfPosition=position;
				showIfDialog(null, position);
			} else {
				showThenDialog(null, position);
			}
		}

		
		@Override
		public void OnRemoveClick(int position, boolean isIF) {
			// Removes the condition or action at that index and rebuilds the rows.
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
			if(!rule.isEventBased()){
				Toast.makeText(RulesOptionAbs.this, getString(R.string.rule_event_based_notify), Toast.LENGTH_LONG).show();
			}else{
				description.setError(null);
				addIfLine();
			}
		}
	};

}
