/*
 * Models one automation rule as a live org.json object. The rule has IF entries (trigger devices
 * and states), THEN entries (actions with an optional delayed after-action), an 8×24 hour grid,
 * calendar exceptions, notification settings, and voiceless, input-delay and output-delay blocks.
 * The object `rule` is the stored form. Fields such as IfDevices, ThenDevices, calendar, voiceless
 * and the delay objects mirror parts of it, and every setter writes its change back into `rule`.
 * An instance comes from one of three constructors: explicit values, an existing JSON rule, or
 * defaults. ToJsonObj first runs checkLogicalJSON and then passes a deep copy through json_check,
 * which renames the id and name keys for the requested protocol version.
 */
package com.valnofen.lyt.objects.entities;

import android.content.Context;
import android.util.Log;

import com.example.lycresourcelibaray.R;
import com.valnofen.lyt.flavors.LytGlobalValues;
import com.valnofen.lyt.notifications.v3.NotificationObjv3;
import com.valnofen.lyt.objects.entities.LYT_ZWDeviceObj.LYT_ZW_ACTION_TYPE;
import com.valnofen.lyt.protocol.LytProtocol.EProtocolVersion;
import com.valnofen.lyt.protocolserver.commands.central.GuestList.GuestUser;
import com.valnofen.lyt.rule.database.RuleDBController;
import com.valnofen.lyt.rule.engine.NotificationLimiter;
import com.valnofen.lyt.rule.engine.RuleTimeGrid;
import com.valnofen.lyt.serverdata.database.ServerDatadbController;
import com.valnofen.lyt.utilities.ConstantValueLYT.LYT_ENTITY_TYPE;
import com.valnofen.lyt.utilities.JsonPublicTags;
import com.valnofen.lyt.utilities.MyLog;
import com.valnofen.lyt.utilities.RuleElement;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rule entity whose state lives in `rule`. The typed fields are caches that each mutator updates
 * together with the JSON.
 */
public class LYT_RuleObj extends 			LYT_EntitySuperObj implements Serializable {

	private static final long serialVersionUID = 0L;
	/**
	 * Stored form of the rule. Constructors build or adopt it, setters write into it, and
	 * toString, ruleJSON and ToJsonObj all read from it.
	 */
	protected JSONObject rule;
	/**
	 * Number of IF entries. It is the index for the next append and the loop bound for validation,
	 * conversion, lookup and removal. The add and remove methods keep it in step, while
	 * setIfDevicesJSONArray and getIfDevicesJSONArray leave it unchanged.
	 */
	protected int posIF = 0;
	/**
	 * Number of THEN entries, with the same role and update rules as posIF.
	 */
	protected int posThen = 0;
	/**
	 * The same array instance is put into `rule` under ruleIF, so entries added to it in place
	 * also show up in `rule`.
	 */
	protected JSONArray IfDevices = new JSONArray();
	protected JSONArray ThenDevices = new JSONArray();
	/**
	 * Rows are indexed 0..7 and columns are hours 0..23. In `rule` it is stored as eight text
	 * lines of 24 '0'/'1' characters each.
	 */
	private boolean[][] calendar = new boolean[8][24];
	/**
	 * Each entry is {index, hour, minute}, as written by addException. In `rule` it is stored as
	 * one "a.b.c" line per entry, or as the text "null" when never set.
	 */
	private ArrayList<int[]> calendarExceptions = new ArrayList<int[]>();

	// Rule-Tags
	public static final String ruleIF = "TAG_IF";
	public static final String ruleTHEN = "TAG_THEN";
	/**
	 * Holds the text form of `calendar` from toStrCalendar. The JSON constructor also accepts the
	 * text "null", which it reads as an empty grid.
	 */
	public static final String CALENDAR = "TAG_CALENDAR";
	public static final String CALENDAR_EXCEPTION = "TAG_CALENDAR_EXCEPTION";
	/**
	 * Holds one of ACTIVATED_NEVER, ACTIVATED_ALWAYS or ACTIVATED_TIME_BAND. Both value-taking
	 * constructors and checkLogicalJSON reject anything outside 0..2.
	 */
	public static final String ACTIVATION = "TAG_ACTIVATION";
	public static final String NOTIFICATION_TAG = "NOTIFICATION";
	/**
	 * When this key is present, the JSON constructor loads a NotificationObjv3 and skips the
	 * legacy NOTIFICATION flag and list entirely.
	 */
	public static final String NOTIFICATION_V2_TAG = "NOTIFICATION_V2";
	public static final String NOTIFICATION_LIST_TAG = "NOTIFICATIONS_LIST";
	public static final String AUTOMATIC_RULE_TAG = "AUTOMATIC_RULE";
	/**
	 * Non-null selects the v3 notification path: isNotification, sendNotificationProg,
	 * checkLogicalJSON and removeNotification consult it instead of send_notification.
	 */
	private NotificationObjv3 notificationv3 = null;
	/**
	 * Cached legacy flag stored under NOTIFICATION_TAG. It only matters while notificationv3 is
	 * null.
	 */
	private boolean send_notification = false;

	public static final String IS_VERSION = "Protocol_Version";
	/**
	 * Selects the key names for rule id and name (check) and for device ids
	 * (JsonPublicTags.check). Changing it does not rewrite keys already present in `rule`.
	 */
	public EProtocolVersion rVersion;

	public static final String EVENT_BASED = "TAG_EVENT_BASED";
	/**
	 * Cached copy of ENGINE_CHANGE. The JSON constructor defaults it to false and writes false
	 * back when the key is missing or unreadable.
	 */
	private boolean enginechange;
	public static final String ENGINE_CHANGE = "TAG_ENGINE_CHANGE";
	private boolean automatic_rule = false;
	public static final String VOICELESS = "TAG_VOICELESS";
	private LYT_RuleVoicelessObj voiceless;
	public static final String OUTPUTDELAY = "TAG_OUTPUTDELAY";
	public static final String INPUTDELAY = "TAG_INPUTDELAY";
	private LYT_RuleOutputDelayObj outputdelay;
	private LYT_RuleInputDelay inputdelay;

	/**
	 * Legacy notification list stored under NOTIFICATION_LIST_TAG. The JSON constructor replaces
	 * it with the stored array only when the legacy flag is true and a real array is present.
	 */
	private JSONArray Notifications_list;
	/**
	 * Length of the notification list as read by the JSON constructor. Later calls to
	 * addNotification and setNotificationList do not update it.
	 */
	private int posNot;

	// if-Tags
	public static final String TAG_PROT_TYPE = "TAG_PROT_TYPE";
	public static final String STATE = "TAG_STATE";
	public static final String POSITION = "TAG_POSITION";
	public static final String DESCRIPTION = "TAG_DESCRIPTION";

	public static final String POWER_VALUE = "power_value";
	public static final String ENERGY_VALUE = "energy_value";

	public static final String DIMMER_VALUE = "dimmer_value";

	/**
	 * Maps the wire names of condition values ("energy", "power", and so on) to Android string
	 * resource ids.
	 */
	public enum COMPLEX_CONDITION_VALUE {
		NONE("none", R.string.none),
		ENERGY("energy", R.string.energy),
		HUMIDITY("humidity", R.string.humidity),
		TEMPERATURE("temperature", R.string.temperature),
		POWER("power", R.string.power),
		VALUE("value", R.string.value);
		
		public final String value;
		public final int string_id;
		
		private COMPLEX_CONDITION_VALUE(String value, int string_id) {
			this.value = value;
			this.string_id = string_id;
		}
		
		/**
		 * Linear search on the wire name. It returns -1 when nothing matches, which includes a
		 * null argument, because String.equals(null) is false.
		 */
		public static int getStringID(String v) {
			int default_value = -1;
			for (COMPLEX_CONDITION_VALUE complex_value : COMPLEX_CONDITION_VALUE.values()) {
				if (complex_value.value.equals(v)) {
					default_value = complex_value.string_id;
					break;
				}
			}
			return default_value;
		}
		
		/**
		 * Unlike getStringID, this falls back to NONE instead of a sentinel. The loop has no
		 * break, but the wire names are distinct, so at most one entry matches.
		 */
		public static COMPLEX_CONDITION_VALUE getEnumCondition(String v){
			COMPLEX_CONDITION_VALUE default_value = NONE;
			for (COMPLEX_CONDITION_VALUE complex_value : COMPLEX_CONDITION_VALUE
					.values()) {
				if (complex_value.value.equals(v)) {
					default_value = complex_value;
				}
			}
			return default_value;
		}

		/**
		 * Rule-level action codes: 4 activates a rule, 5 deactivates it, and -1 marks NONE.
		 */
		public enum LYT_RULE_ACTION_TYPE {
			NONE(-1, R.string.none, "none"),
			ACTIVATION(4, R.string.activated, "activation"), 
			DEACTIVATION(5, R.string.deactivated, "deactivation");
			public final int action_code;
			public final int string_id;
			public final String stateString;

			LYT_RULE_ACTION_TYPE(int actionID, int stringID, String name) {
				this.action_code = actionID;
				this.string_id = stringID;
				this.stateString = name;
			}

			/**
			 * Returns null for an unknown code, while getEnumAction falls back to NONE. For
			 * example, 4 gives ACTIVATION, -1 gives NONE, and 0 gives null.
			 */
			public static LYT_RULE_ACTION_TYPE getLYTdeviceActionType(int ActionCode) {
				LYT_RULE_ACTION_TYPE[] types = LYT_RULE_ACTION_TYPE.values();

				for (LYT_RULE_ACTION_TYPE action : types) {
					if (action.action_code == ActionCode) {
						return action;
					}
				}
				// Default, this is not a valid Operation type
				return null;
			}
			
			/**
			 * Matches on stateString. For example, "deactivation" gives DEACTIVATION, and an
			 * unknown or null string gives NONE.
			 */
			public static LYT_RULE_ACTION_TYPE getEnumAction(String s){
				LYT_RULE_ACTION_TYPE default_value = NONE;
				for(LYT_RULE_ACTION_TYPE state_value : LYT_RULE_ACTION_TYPE.values()){
					if(state_value.stateString.equals(s)){
						default_value = state_value;
						break;
					}
				}

				return default_value;
			}
		}
	}
	public static final String TYPE = "TAG_TYPE";

	/**
	 * Id given to rules built by the no-argument-style constructor. checkLogicalJSON only rejects
	 * negative ids, so 0 passes.
	 */
	private int defaultID = 0;

	// Then-Tags
	public static final String ACTION = "TAG_ACTION";
	public static final String AFTERACTION = "TAG_AFTERACTION";
	public static final String thenTIME = "TAG_TIME";
	
	/**
	 * The only three activation values the rule accepts. isActive treats both 1 and 2 as active.
	 */
	public static final int ACTIVATED_NEVER = 0;
	public static final int ACTIVATED_ALWAYS = 1;
	public static final int ACTIVATED_TIME_BAND=2;

	/**
	 * Builds a fresh rule with the most recent protocol version and empty IF/THEN arrays. The
	 * activation is checked before any JSON is built, so an out-of-range value throws
	 * IllegalArgumentException with no side effects on `rule`.
	 */
	public LYT_RuleObj(int RuleID, String RuleName, int activation, boolean EventBased,
			boolean use_notificationv3) throws JSONException,
			IllegalArgumentException {
		super(LYT_ENTITY_TYPE.RULE);
		Notifications_list = new JSONArray();
		rVersion = EProtocolVersion.getRecentVersion();
		voiceless = new LYT_RuleVoicelessObj(0, false);
		outputdelay = new LYT_RuleOutputDelayObj(0, false);
		inputdelay = new LYT_RuleInputDelay(0, false);

		// Must run after rVersion is set, because the id and name keys depend on it. From V1 on
		// they are "ID"/"NAME".
		VersionedRuleTags vrt = check(rVersion);

		enginechange = false;

		if ((activation < 0) || (activation > 2)) {
			MyLog.e("RuleObj",
					"Error during rule's creation: the Activation Type is wrong!");
			throw new IllegalArgumentException(
					"Error during rule's creation: the Activation Type is wrong!");
		}

		try {
			// ACTIVATED_ALWAYS marks all 8×24 hours. The other two modes leave the grid all false,
			// so a time band starts empty.
			if (activation == ACTIVATED_ALWAYS) {
				for (int j = 0; j < 8; j++) {
					for (int i = 0; i < 24; i++) {
						calendar[j][i] = true;
					}
				}
			}
			rule = new JSONObject();
			rule.put(IS_VERSION, rVersion.getVersion());
			rule.put(CALENDAR, toStrCalendar(calendar));
			// Stored as the text "null" rather than an empty string. The JSON constructor maps
			// that text back to an empty exception list.
			rule.put(CALENDAR_EXCEPTION, "null");
			// Both arrays and the notification list are stored by reference, so later in-place
			// puts on the fields are reflected in `rule`.
			rule.put(ruleIF, IfDevices);
			rule.put(ruleTHEN, ThenDevices);
			rule.put(NOTIFICATION_LIST_TAG, Notifications_list);
			rule.put(ACTIVATION, activation);
			rule.put(NOTIFICATION_TAG, false);
			// The v3 block is written only on request. Without it, the rule uses the legacy
			// NOTIFICATION flag and list.
			if (use_notificationv3) {
				notificationv3 = new NotificationObjv3(false, false, false);
				rule.put(NOTIFICATION_V2_TAG,
						notificationv3.toJson(EProtocolVersion
								.getRecentVersion()));
			}
			rule.put(VOICELESS, voiceless.ToJsonObj());
			rule.put(OUTPUTDELAY, outputdelay.ToJsonObj());
			rule.put(INPUTDELAY, inputdelay.ToJsonObj());
			rule.put(ENGINE_CHANGE, false);
			rule.put(AUTOMATIC_RULE_TAG, false);
			rule.put(EVENT_BASED, EventBased);
			// The id and name are written under the versioned keys and mirrored into mID and
			// mDescription, which the entity superclass exposes.
			rule.put(vrt.RULE_ID, RuleID);
			this.mID = RuleID;
			rule.put(vrt.RULE_NAME, RuleName);
			this.mDescription = RuleName;

		} catch (JSONException e) {
			MyLog.e("RuleObj",
					"Error during rule's creation: " + e.getMessage());
			// The failure is logged and rethrown as a new JSONException that carries only the
			// message.
			throw new JSONException("Error during rule's creation: "
					+ e.getMessage());
		}
		// Runs last because it writes TAG_CAPABILITY_LIST into the finished `rule`.
		createCapabilities();
	}

	public EProtocolVersion getVersion() {
		return rVersion;
	}

	/**
	 * Only the field changes. IS_VERSION inside `rule` and the existing key names are not
	 * rewritten, while later getName, setName and setID use the keys for the new version.
	 */
	public void setVersion(EProtocolVersion ver) {
		rVersion = ver;
	}

	/**
	 * Adopts the given object as `rule` without copying it. Missing optional blocks are filled
	 * with defaults and written back, so the caller's JSON is changed. Required parts are
	 * activation, IF and THEN arrays, calendar, name, id, and either the v3 block or the legacy
	 * flag; if any is missing, the constructor throws.
	 */
	public LYT_RuleObj(JSONObject rule) throws JSONException,
			IllegalArgumentException {
		super(LYT_ENTITY_TYPE.RULE);

		this.rule = rule;

		try {
			// The version is read first so that check() picks the right id/name keys. A missing or
			// non-integer version falls back to V0.
			rVersion = EProtocolVersion.getEnumFromInt(rule
					.getInt(IS_VERSION));
		} catch (JSONException e) {
			rVersion = EProtocolVersion.V0;
		}
		VersionedRuleTags vrt = check(rVersion);

		// Not guarded, so a missing ACTIVATION key propagates as JSONException before the range
		// check.
		int act = rule.getInt(ACTIVATION);

		if ((act < 0) || (act > 2)) {
			MyLog.e("RuleObj",
					"Error during rule's creation: the Activation Type is wrong!");
			throw new IllegalArgumentException(
					"Error during rule's creation: the Activation Type is wrong!");
		}

		try {
			// A JSON null or the text "null" under TAG_IF is rejected. The
			// IllegalArgumentException is not caught by the JSONException handler below, so it
			// reaches the caller.
			if (rule.isNull(ruleIF) || rule.get(ruleIF).equals("null")) {
				MyLog.e("RuleObj",
						"Error during rule's creation: the tag IF is wrong!");
				throw new IllegalArgumentException(
						"Error during rule's creation: the tag IF is wrong!");
			}
			IfDevices = rule.getJSONArray(ruleIF);
			ThenDevices = rule.getJSONArray(ruleTHEN);
			// The counters start at the stored array lengths, so later appends continue after the
			// existing entries.
			posIF = IfDevices.length();
			posThen = ThenDevices.length();
		} catch (JSONException e) {
			MyLog.e("RuleObj",
					"Problemi nella creazione dei JSONArray dall'oggeto JSON!");
			throw new JSONException(
					"Problemi nella creazione dei JSONArray dall'oggeto JSON!");
		}
		// The voiceless, output-delay, input-delay and engine-change blocks are optional. When one
		// is missing, it is created disabled with period 0 and put back into `rule`.
		try {
			voiceless = new LYT_RuleVoicelessObj(rule.getJSONObject(VOICELESS));
		} catch (JSONException e) {
			voiceless = new LYT_RuleVoicelessObj(0, false);
			rule.put(VOICELESS, voiceless.ToJsonObj());
			MyLog.e("RuleObj",
					"Problemi nella creazione del Voiceless dall'oggeto JSON!");
		}
		try {
			outputdelay = new LYT_RuleOutputDelayObj(rule.getJSONObject(OUTPUTDELAY));
		} catch (JSONException e) {
			outputdelay = new LYT_RuleOutputDelayObj(0, false);
			rule.put(OUTPUTDELAY, outputdelay.ToJsonObj());
			MyLog.e("RuleObj",
					"Problemi nella creazione del LYT_RuleOutputDelayObj dall'oggeto JSON!");
		}
		try {
			inputdelay= new LYT_RuleInputDelay(rule.getJSONObject(INPUTDELAY));
		} catch (JSONException e) {
			inputdelay= new LYT_RuleInputDelay(0, false);
			rule.put(INPUTDELAY, inputdelay.ToJsonObj());
			MyLog.e("RuleObj",
					"Problemi nella creazione del LYT_RuleInputDelay dall'oggeto JSON!");
		}
		try {
			enginechange = rule.getBoolean(ENGINE_CHANGE);
		} catch (JSONException e) {
			enginechange = false;
			rule.put(ENGINE_CHANGE, enginechange);
			MyLog.e("RuleObj",
					"Problemi nella creazione dell'eniginechange dall'oggeto JSON!");
		}
		try {
			// The text "null" means an empty grid or exception list. Any failure here, including a
			// missing key or a calendar line shorter than 24 characters, is turned into a
			// JSONException.
			if (rule.get(CALENDAR).equals("null")) {
				calendar = new boolean[8][24];
			} else {
				calendar = toBoolCalendar(rule.getString(CALENDAR));
			}
			if (rule.get(CALENDAR_EXCEPTION).equals("null")) {
				this.calendarExceptions = new ArrayList<int[]>();
			} else {
				this.calendarExceptions = toListExceptions(rule
						.getString(CALENDAR_EXCEPTION));
			}
		} catch (Exception e) {
			MyLog.e("RuleObj",
					"Problemi nella creazione dei calendari dal JSON!");
			throw new JSONException(
					"Problemi nella creazione dei calendari dal JSON!");
		}
		try {
			// The name and id are read with the version-specific keys chosen above. For example, a
			// V0 rule uses "TAG_RULE_NAME" and "TAG_RULE_ID".
			mDescription = rule.getString(vrt.RULE_NAME);
		} catch (Exception e) {
			MyLog.e("RuleObj",
					"Problemi nell'ottenimento del Rule-Name dal JSON!");
			throw new JSONException(
					"Problemi nell'ottenimento del Rule-Name dal JSON!");
		}
		try {
			mID = rule.getInt(vrt.RULE_ID);
		} catch (Exception e) {
			MyLog.e("RuleObj",
					"Problemi nell'ottenimento del Rule-ID dal JSON!");
			throw new JSONException(
					"Problemi nell'ottenimento del Rule-ID dal JSON!");
		}

		automatic_rule = false;

		// An absent or non-boolean AUTOMATIC_RULE tag is ignored, leaving the rule non-automatic.
		try {
			automatic_rule = rule.getBoolean(AUTOMATIC_RULE_TAG);
		} catch (JSONException e) {

		}

		// The v3 block takes priority over the legacy fields. If it is present but cannot be
		// parsed (fromJSon returns null), construction fails.
		if (rule.has(NOTIFICATION_V2_TAG)) {
			notificationv3 = NotificationObjv3.fromJSon(rule
					.getJSONObject(NOTIFICATION_V2_TAG));
			if (notificationv3 == null) {
				throw new JSONException("invalid notificationv3 json");
			}
		} else {

			send_notification = false;
			// controllo se ho notifica o no
			try {
				// Without a v3 block, the legacy boolean is mandatory, and its absence aborts
				// construction.
				send_notification = rule.getBoolean(NOTIFICATION_TAG);
			} catch (JSONException e) {
				MyLog.e("RuleObj",
						"Problemi nell'ottenimento del NOTIFICATION dal JSON!");
				throw new JSONException(
						"Problemi nell'ottenimento del NOTIFICATION dal JSON!");
			}

			if (send_notification) {
				// controllo se c'è la tabella di notifica
				if (rule.isNull(NOTIFICATION_LIST_TAG)
						|| rule.get(NOTIFICATION_LIST_TAG).equals("null")) {
					// nulla
				} else {
					Notifications_list = rule
							.getJSONArray(NOTIFICATION_LIST_TAG);
					posNot = Notifications_list.length();
				}
				// The list length is read only when the list is present; a list stored as JSON
				// null or as the text "null" is skipped by the branch above.
			}
		}
		// The capability list is rebuilt and overwritten in `rule`, whatever the incoming JSON
		// contained.
		createCapabilities();
	}

	/**
	 * Builds a placeholder rule: activation 0 (never), an all-false calendar, not event based, id
	 * defaultID and a fixed placeholder name. Unlike the other constructor, it does not validate
	 * anything.
	 */
	public LYT_RuleObj(boolean use_notificationv3) throws JSONException {
		super(LYT_ENTITY_TYPE.RULE);
		Notifications_list = new JSONArray();
		rVersion = EProtocolVersion.getRecentVersion();

		enginechange = false;
		voiceless = new LYT_RuleVoicelessObj(0, false);
		outputdelay = new LYT_RuleOutputDelayObj(0, false);
		inputdelay = new LYT_RuleInputDelay(0, false);

		VersionedRuleTags vrt = check(rVersion);

		rule = new JSONObject();
		rule.put(CALENDAR, toStrCalendar(calendar));
		rule.put(CALENDAR_EXCEPTION, "null");
		rule.put(ruleIF, IfDevices);
		rule.put(ruleTHEN, ThenDevices);
		rule.put(ACTIVATION, 0);
		rule.put(NOTIFICATION_TAG, false);
		rule.put(AUTOMATIC_RULE_TAG, false);
		rule.put(NOTIFICATION_LIST_TAG, Notifications_list);
		rule.put(IS_VERSION, rVersion.getVersion());
		if (use_notificationv3) {

			notificationv3 = new NotificationObjv3(false, false, false);
			rule.put(NOTIFICATION_V2_TAG,
					notificationv3.toJson(EProtocolVersion.getRecentVersion()));
		}
		rule.put(VOICELESS, voiceless.ToJsonObj());
		rule.put(OUTPUTDELAY, outputdelay.ToJsonObj());
		rule.put(INPUTDELAY, inputdelay.ToJsonObj());
		rule.put(ENGINE_CHANGE, false);
		rule.put(EVENT_BASED, false);
		rule.put(vrt.RULE_ID, defaultID);
		this.mID = defaultID;
		// checkLogicalJSON does not inspect the name, so this placeholder serializes like any
		// other name.
		rule.put(vrt.RULE_NAME, "I'm a default description! My programmer is Alex!");
		this.mDescription = "I'm a default description! My programmer is Alex!";
		createCapabilities();
	}

	public boolean isAutomatic_rule() {
		try {
			if (rule.isNull(AUTOMATIC_RULE_TAG)) {
				automatic_rule = rule.getBoolean(AUTOMATIC_RULE_TAG);
			}
		} catch (JSONException e) {
			MyLog.e("RuleObj", "JSONException: rule's automatic not available.");
		}
		// Returns the cached flag. The JSON constructor and setAutomatic_rule keep it in step with
		// AUTOMATIC_RULE_TAG.
		return automatic_rule;
	}

	/**
	 * The field is updated even if writing to `rule` fails, because the JSONException is
	 * swallowed.
	 */
	public void setAutomatic_rule(boolean automatic_rule) {
		this.automatic_rule = automatic_rule;
		try {
			rule.put(AUTOMATIC_RULE_TAG, this.automatic_rule);
		} catch (JSONException e) {
		}
	}

	/**
	 * With a v3 object, its checkSendNotification decides. Otherwise the legacy flag is re-read
	 * from `rule` to refresh the cache, and the previous cached value is returned if reading
	 * fails.
	 */
	public boolean isNotification() {
		if (notificationv3 == null) {
			try {
				send_notification = rule.getBoolean(NOTIFICATION_TAG);
			} catch (JSONException e) {
				MyLog.e("RuleObj",
						"JSONException: rule's name not available.");
			}
			return send_notification;
		} else {
			return notificationv3.checkSendNotification();
		}

	}

	/**
	 * Changes only the legacy flag. While notificationv3 is non-null, this value is ignored by
	 * isNotification and sendNotificationProg.
	 */
	public void setNotification(boolean send_notification) {

		this.send_notification = send_notification;
		try {
			rule.put(NOTIFICATION_TAG, this.send_notification);

		} catch (JSONException e) {
		}
	}

	/**
	 * Works on raw JSON, reading the version the same way as the JSON constructor, including the
	 * V0 fallback.
	 */
	public static VersionedRuleTags check(JSONObject jrule) {
		EProtocolVersion version;
		try {
			version = EProtocolVersion.getEnumFromInt(jrule
					.getInt(IS_VERSION));
		} catch (JSONException e) {
			version = EProtocolVersion.V0;
		}
		return check(version);
	}

	/**
	 * Returns a new holder on each call. For example, V0 or null gives
	 * "TAG_RULE_ID"/"TAG_RULE_NAME", and V1 or later gives "ID"/"NAME".
	 */
	public static VersionedRuleTags check(EProtocolVersion version) {
		VersionedRuleTags rVal = new VersionedRuleTags();

		if (version == null) {
			version = EProtocolVersion.V0;
		}
		if (version.isAtLeast(EProtocolVersion.V1)) {
			rVal.RULE_ID = "ID";
			rVal.RULE_NAME = "NAME";
		} else {
			rVal.RULE_ID = "TAG_RULE_ID";
			rVal.RULE_NAME = "TAG_RULE_NAME";
		}
		return rVal;
	}

	public static class VersionedRuleTags {
		public String RULE_ID, RULE_NAME;
	}

	/**
	 * Returns true only when the rule wants to notify and NotificationLimiter allows this rule id.
	 * Because && short-circuits, the limiter is asked only after the first condition holds.
	 */
	public boolean sendNotificationProg() {
		final boolean bRet;
		if ((notificationv3 == null)) {
			if (send_notification
					&& NotificationLimiter.getInstance().sendNotification(
							getID())) {
				bRet = true;
			} else {
				bRet = false;
			}

		} else {
			if (notificationv3.checkSendNotification()
					&& NotificationLimiter.getInstance().sendNotification(
							getID())) {
				bRet = true;
			} else {
				bRet = false;
			}
		}
		return bRet;
	}

	/**
	 * Builds one IF entry with its position, versioned device id key, protocol type, type, state
	 * JSON and description. It returns null on a JSON error, and every caller treats that as
	 * failure.
	 */
	private JSONObject createIF(int p, int id, int protocolType, int type,
			LYT_CapabilityObj state, String description) {
		// position, devID, protocolType, type, state, description
		JSONObject object;
		if (description == "")
			description = JSONObject.NULL.toString();
		try {
			JsonPublicTags.VersionedPublicTags vpt = JsonPublicTags
					.check(rVersion);

			object = new JSONObject();
			object.put(POSITION, p);
			object.put(vpt.TAG_ID, id);
			object.put(TAG_PROT_TYPE, protocolType);
			object.put(TYPE, type);
			object.put(STATE, state.ToJsonObject());
			object.put(DESCRIPTION, description);
		} catch (JSONException e) {
			MyLog.e("RuleObj", "Error during device's creation!");
			object = null;
		}
		return object;
	}

	/**
	 * Builds one THEN entry. An absent after-action is stored as the text "null"
	 * (JSONObject.NULL.toString()), which the readers at checkLogicalJSON and getThenDevice treat
	 * as no after-action.
	 */
	private JSONObject createThen(int p, int id, int protocolType, int type,
			LYT_CapabilityObj action, String description, int time,
			LYT_CapabilityObj afteraction) {
		if (description == "")
			description = JSONObject.NULL.toString();
		JSONObject object;
		try {
			JsonPublicTags.VersionedPublicTags vpt = JsonPublicTags
					.check(rVersion);

			object = new JSONObject();
			object.put(POSITION, p);
			object.put(vpt.TAG_ID, id);
			object.put(TAG_PROT_TYPE, protocolType);
			object.put(TYPE, type);
			object.put(ACTION, action.ToJsonObject());
			if (afteraction == null)
				object.put(AFTERACTION, JSONObject.NULL.toString());
			else
				object.put(AFTERACTION, afteraction.ToJsonObject());
			object.put(DESCRIPTION, description);
			object.put(thenTIME, time);
		} catch (JSONException e) {
			MyLog.e("RuleObj", "Error during device's creation!");
			object = null;
		}
		return object;
	}

	/**
	 * Creates and saves an always-active, event-based rule with the given device and capability as
	 * its only IF entry. Its name is the resource text plus the current count of automatic rules:
	 * with 2 saved already, it ends in " 2". Errors are logged and swallowed.
	 */
	public static void automaticRule(Context ctx, LYT_EntitySuperObj device,
			LYT_CapabilityObj capability) {
		int nr = RuleDBController.getInstance().getAutomaticRules().size();

		try {
			// Id 0 is used here. It satisfies the non-negative check in checkLogicalJSON when the
			// rule is serialized for saving.
			LYT_RuleObj regola = new LYT_RuleObj(0, ctx
					.getString(R.string.automatic_rule)
					+ " " + nr, ACTIVATED_ALWAYS, true, true);

			regola.setAutomatic_rule(true);

			regola.addIfDevice(device.getID(), device.getProtocolType(), device
					.getLYTDeviceType().type_code, capability, device
					.getLYTDeviceType().name());

			JSONObject not_json = new JSONObject();

			NotificationObjv3 notv3;

			String sadmin = ServerDatadbController.getInstance()
					.GetUserRemote();
			// When a remote user name is available, that single guest gets email, push and SMS.
			// Otherwise all three channels are off.
			if (sadmin != null) {
				GuestUser admin = new GuestUser(sadmin);
				ArrayList<GuestUser> list = new ArrayList<GuestUser>();
				list.add(admin);
				notv3 = new NotificationObjv3(true, true, true);
				notv3.setGuestListEmail(list);
				notv3.setGuestListPush(list);
				notv3.setGuestListSms(list);
			} else {

				notv3 = new NotificationObjv3(false, false, false);

			}
			regola.addnotificationv3(notv3);

			// Serialized with the most recent protocol version, which also runs checkLogicalJSON.
			// Event-based validation passes because one IF entry was added above.
			RuleDBController.getInstance().saveNewRule(
					regola.ToJsonObj(EProtocolVersion.getRecentVersion()));

		} catch (IllegalArgumentException e) {
			MyLog.e("RuleObj", "Error during automatic rule creation!");
		} catch (JSONException e) {
			MyLog.e("RuleObj", "Error during automatic rule creation!");
		}
	}

	/**
	 * A null argument is ignored. A non-null one switches the rule to the v3 path, even if it
	 * previously used the legacy flag.
	 */
	public void addnotificationv3(NotificationObjv3 notification) {
		if (notification == null)
			return;

		notificationv3 = notification;

		try {
			rule.put(NOTIFICATION_V2_TAG,
					notification.toJson(EProtocolVersion.getRecentVersion()));
		} catch (JSONException e) {

		}
	}

	public NotificationObjv3 getnotificationv3() {
		return notificationv3;
	}

	/**
	 * Add a calendar exception for this rule, replacing any existing exception
	 * with the same index and hour.
	 * 
	 * @return True if the exception was added correctly.
	 */
	public boolean addException(int index, int hh, int min) {
		// Removes only the first entry with the same index and hour, then appends the new one at
		// the end. For example, with {2,9,15} present, addException(2,9,30) leaves {2,9,30} as the
		// last entry. The whole list is then re-encoded into `rule`.
		for (int i = 0; i < calendarExceptions.size(); i++) {
			if (calendarExceptions.get(i)[0] == index
					&& calendarExceptions.get(i)[1] == hh) {
				calendarExceptions.remove(i);
				break;
			}
		}
		calendarExceptions.add(new int[] { index, hh, min });
		try {
			rule.put(CALENDAR_EXCEPTION, toStrExceptions(calendarExceptions));
			return true;
		} catch (JSONException e) {
			MyLog.e("RuleObj",
					"Error during the updating of the calendarException's list.");
			return false;
		}
	}

	/**
	 * Verifica se un giorno è attivo (almento un'ora selezionata).
	 * 
	 * @param day
	 *            Giorno da controllare.
	 * @return True se il giorno ha almeno un'ora attiva
	 */
	public boolean isDayActive(int day) {
		if (day > 8 || day < 0) {
			throw new IllegalArgumentException();
		}
		// Scans the 24 hours of the row and stops at the first active hour.
		for (int i = 0; i < 24; i++) {
			if (calendar[day][i]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Verify if the rule is active in the calendar.
	 * 
	 * @return True if the rule is active.
	 */
	public boolean isInTimeRange(boolean isSpecialDay) {
		// The decision is made by RuleTimeGrid on the hour grid and the device's current local
		// time.
		Calendar now = Calendar.getInstance();
		RuleTimeGrid rtg = new RuleTimeGrid();
		return rtg.isActive(calendar, now);
	}

	/**
	 * Activate/disactivate the specified hour of the given day of the rule.
	 * 
	 * @param day
	 *            Day index in the calendar.
	 * @param hour
	 *            Hour index in the calendar.
	 * @return True if the calendar was updated in the JSON.
	 */
	public boolean toggleTimeRange(int day, int hour) {
		// The cell is flipped before the JSON write, so it stays flipped even when put fails and
		// false is returned. Indices outside 8×24 throw ArrayIndexOutOfBoundsException.
		calendar[day][hour] = !calendar[day][hour];
		try {
			rule.put(CALENDAR, toStrCalendar(calendar));
			return true;
		} catch (JSONException e) {
			MyLog.e("RuleObj-toggleTimeRange",
					"It's impossible to update the calendar into the JSONObject!");
			return false;
		}
	}

	/**
	 * Checks run in a fixed order and return false at the first failure: non-negative id,
	 * notify-or-THEN rule, activation range, IF entries for event-based rules, then each IF and
	 * THEN entry. Only the last loop's time/after-action rule returns false without logging.
	 */
	public boolean checkLogicalJSON() {
		VersionedRuleTags vrt = check(rVersion);
		JsonPublicTags.VersionedPublicTags vpt = JsonPublicTags.check(rVersion);
		try {
			// A missing id is also a failure, because getInt throws.
			if (rule.getInt(vrt.RULE_ID) < 0) {
				MyLog.e("RuleObj - Logical Error",
						"The ID don't have to be negative!");
				return false;
			}
		} catch (JSONException e) {
			MyLog.e("RuleObj",
					"Error during rule's creation: it's impossible to get the ID!");
			return false;
		}

		// controllo che se rimuovo la funzione di If non viensi a creare una
		// situazione di non disattivazione
		if (!LytGlobalValues.only_if_rule_enabled) {

			if (notificationv3 == null) {
				if (!send_notification && posThen == 0) {
					MyLog.e("RuleObj",
							"Impossible have notification disabled and no Then");
					return false;
				}
			} else {
				if (!notificationv3.checkSendNotification() && posThen == 0) {
					MyLog.e("RuleObj",
							"Impossible have notification disabled and no Then");
					return false;
				}
			}
		}

		try {
			int act = rule.getInt(ACTIVATION);
			if ((act < 0) || (act > 2)) {
				throw new IllegalArgumentException();
			}
		} catch (JSONException e) {
			MyLog.e("RuleObj",
					"Error during rule's creation: it's impossible to get the Activation Type!");
			return false;
		} catch (IllegalArgumentException e) {
			MyLog.e("RuleObj",
					"Error during rule's creation: the Activation Type is wrong!");
			return false;
		}

		// An event-based rule needs at least one trigger. Rules that are not event based may have
		// zero IF entries.
		if (isEventBased() && posIF == 0) {
			MyLog.e("RuleObj - Logical Error",
					"The If-Devices array should have at least 1 element!");
			return false;
		}

		RuleElement element;
		// Each entry must parse into a RuleElement and pass its check. Only the first posIF
		// entries are examined, not the array length.
		for (int i = 0; i < posIF; i++) {
			try {
				JSONObject dev = IfDevices.getJSONObject(i);
				LYT_CapabilityObj state = new LYT_CapabilityObj(
						dev.getJSONObject(STATE));
				element = new RuleElement(i, dev.getInt(vpt.TAG_ID),
						dev.getInt(TAG_PROT_TYPE),
						dev.getInt(TYPE),
						dev.getString(DESCRIPTION), state, false, 0, null);
			} catch (JSONException e) {
				MyLog.e("RuleObj",
						"It's impossibile to get the IF-Device in the position: "
								+ i);
				return false;
			}
			if (!element.check()) {
				MyLog.e("RuleObj",
						"There is a problem with the IF-Device in position: "
								+ i);
				return false;
			}
		}

		for (int i = 0; i < posThen; i++) {
			try {
				JSONObject dev = ThenDevices.getJSONObject(i);
				LYT_CapabilityObj action = new LYT_CapabilityObj(
						dev.getJSONObject(ACTION));
				int thentime;
				LYT_CapabilityObj afteraction;
				// A missing time or the text "null" becomes -1, meaning no timed after-action.
				if (!dev.isNull(thenTIME) && !dev.get(thenTIME).equals("null"))
					thentime = dev.getInt(thenTIME);
				else
					thentime = -1;
				if (!dev.isNull(AFTERACTION)
						&& !dev.get(AFTERACTION).equals("null"))
					afteraction = new LYT_CapabilityObj(
							dev.getJSONObject(AFTERACTION));
				else
					afteraction = null;
				// A time without an after-action is invalid. For example, time 30 with AFTERACTION
				// "null" fails, while time -1 with no after-action passes.
				if (afteraction == null && thentime != -1)
					return false;
				element = new RuleElement(i, dev.getInt(vpt.TAG_ID),
						dev.getInt(TAG_PROT_TYPE),
						dev.getInt(TYPE), dev.getString(DESCRIPTION),
						action, false, thentime, afteraction);
			} catch (JSONException e) {
				MyLog.e("RuleObj",
						"It's impossibile to get the Then-Device in the position: "
								+ i);
				return false;
			}
			if (!element.check()) {
				MyLog.e("RuleObj",
						"There is a problem with the Then-Device in position: "
								+ i);
				return false;
			}
		}

		return true;
	}

	@Override
	public JSONObject ToJsonObj(EProtocolVersion ver) {
		// Returns null when validation fails. The string round-trip makes a deep copy, so
		// json_check can edit it without touching `rule`.
		if (this.checkLogicalJSON()) {
			try {
				return json_check(ver, new JSONObject(rule.toString()));
			} catch (JSONException e) {

			}
		}
		return null;
	}

	/**
	 * Rewrites the copy from its stored version to `ver`. The top-level id, name and optional
	 * public id move to the new keys, and IS_VERSION is updated. The IF and THEN arrays are
	 * rebuilt from copies of IfDevices and ThenDevices with each entry's id key renamed. It
	 * returns the input unchanged when the versions match.
	 */
	public JSONObject json_check(EProtocolVersion ver, JSONObject json) {
		EProtocolVersion orig_version;
		try {
			orig_version = EProtocolVersion.getEnumFromInt(json.getInt(
					IS_VERSION));
		} catch (JSONException e) {
			orig_version = EProtocolVersion.V0;
		}

		if (ver.getVersion() == orig_version.getVersion()) {// stessa versione
			return json;
		}

		String name, uid = null;
		int id;

		VersionedRuleTags orig_tags = check(orig_version);
		JsonPublicTags.VersionedPublicTags orig_ptags = JsonPublicTags
				.check(orig_version);

		VersionedRuleTags final_tags = check(ver);
		JsonPublicTags.VersionedPublicTags final_ptags = JsonPublicTags
				.check(ver);
		try {
			// The name and id are read before anything is removed. If either is missing, the copy
			// comes back unmodified apart from the log.
			name = json.getString(orig_tags.RULE_NAME);
			id = json.getInt(orig_tags.RULE_ID);

			try {
				uid = json.getString(orig_ptags.TAG_ID);
			} catch (JSONException e) {
			}

			// Removal comes before the puts. When the old and new keys coincide, the value is
			// restored instead of being deleted.
			json.remove(orig_tags.RULE_ID);
			json.remove(orig_tags.RULE_NAME);
			json.remove(orig_ptags.TAG_ID);

			json.put(final_tags.RULE_ID, id);
			json.put(final_tags.RULE_NAME, name);

			if (uid != null) {
				json.put(final_ptags.TAG_ID, uid);
			}

			json.put(IS_VERSION, ver.getVersion());

			JSONArray ifcopy = new JSONArray(IfDevices.toString());
			// An entry whose id cannot be read is skipped and keeps its old key. Only the first
			// posIF entries are converted.
			for (int i = 0; i < posIF; i++) {
				try {
					JSONObject dev = ifcopy.getJSONObject(i);
					int ifid = dev.getInt(orig_ptags.TAG_ID);

					dev.remove(orig_ptags.TAG_ID);

					dev.put(final_ptags.TAG_ID, ifid);
				} catch (JSONException e) {
				}
			}
			json.put(ruleIF, ifcopy);

			JSONArray thencopy = new JSONArray(ThenDevices.toString());

			for (int i = 0; i < posThen; i++) {
				try {
					JSONObject dev = thencopy.getJSONObject(i);
					int thenid = dev.getInt(orig_ptags.TAG_ID);
					dev.remove(orig_ptags.TAG_ID);
					dev.put(final_ptags.TAG_ID, thenid);
				} catch (JSONException e) {
				}
			}
			json.put(ruleTHEN, thencopy);

			return json;
		} catch (JSONException e) {
			Log.e("json", e.getMessage());
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public String toString() {
		return rule.toString();
	}

	/**
	 * Line n of the text becomes row n, and '1' sets the hour while any other character leaves it
	 * false. For example, the line "100000000000000000000001" sets hours 0 and 23. A line shorter
	 * than 24 characters or more than 8 lines throws.
	 */
	public static boolean[][] toBoolCalendar(String strCalendar) {
		boolean[][] boolCalendar = new boolean[8][24];
		int hh;
		Scanner strScanner = new Scanner(strCalendar);
		for (int gg = 0; strScanner.hasNextLine(); gg++) {
			String line = strScanner.nextLine();
			for (hh = 0; hh < 24; hh++) {
				if (line.charAt(hh) == '1') {
					boolCalendar[gg][hh] = true;
				}
			}
		}
		strScanner.close();
		return boolCalendar;
	}

	/**
	 * Always produces 8 lines of 24 characters plus a newline, 200 characters in total. For
	 * example, a row with hours 8 and 9 set becomes "000000001100000000000000".
	 */
	public static String toStrCalendar(boolean[][] boolCalendar) {
		String strCalendar = "";
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 24; j++) {
				if (boolCalendar[i][j])
					strCalendar += "1";
				else
					strCalendar += "0";
			}
			strCalendar += "\n";
		}
		return strCalendar;
	}

	/**
	 * One Boolean per row, true when at least one hour in that row is set. The result matches
	 * isDayActive for each row.
	 */
	public static Boolean[] toStrUICalendar(boolean[][] boolCalendar) {
		Boolean[] strCalendar = new Boolean[8];
		for (int i = 0; i < 8; i++) {
			strCalendar[i] = false;
		}
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 24; j++) {
				if (boolCalendar[i][j]) {
					strCalendar[i] = true;
					break;
				}
			}
		}
		return strCalendar;
	}

	/**
	 * One "index.hour.minute" line per entry. For example, {3,14,30} becomes "3.14.30\n", and an
	 * empty list gives an empty string, not "null".
	 */
	public static String toStrExceptions(List<int[]> listExceptions) {
		String s = "";
		for (int[] exception : listExceptions) {
			s += exception[0] + "." + exception[1] + "." + exception[2] + "\n";
		}
		return s;
	}

	public static ArrayList<int[]> toListExceptions(String strExceptions) {
		ArrayList<int[]> list = new ArrayList<int[]>();
		Scanner scan = new Scanner(strExceptions);

		while (scan.hasNextLine()) {
			// The dot is escaped because split takes a regex. Fewer than three parts or
			// non-numeric text throws.
			String[] exc = scan.nextLine().split("\\.");
			list.add(new int[] { Integer.parseInt(exc[0]),
					Integer.parseInt(exc[1]), Integer.parseInt(exc[2]) });
		}
		scan.close();

		return list;
	}

	/**
	 * A missing or non-boolean EVENT_BASED value is logged and treated as false.
	 */
	public boolean isEventBased() {
		boolean eventBased;
		try {
			eventBased = rule.getBoolean(EVENT_BASED);
		} catch (JSONException e) {
			MyLog.e("RuleObj",
					"JSONException: Event Based value's not available.");
			eventBased = false;
		}
		return eventBased;
	}

	/**
	 * Both ACTIVATED_ALWAYS and ACTIVATED_TIME_BAND count as active. A value of 0 or an unreadable
	 * value gives false.
	 */
	public boolean isActive() {
		boolean activ = false;
		try {
			int act = rule.getInt(ACTIVATION);
			if (act > 0) {
				activ = true;
			} else {
				// tutte le altre casistiche sono non attive
			}
		} catch (JSONException e) {
			MyLog.e("RuleObj", "JSONException: activation status not available.");
			return false;
		}
		return activ;
	}

	/**
	 * Returns -1 when ACTIVATION cannot be read, so callers can tell that case apart from the
	 * valid 0..2.
	 */
	public int getActivated() {
		int act = -1;
		try {
			act = rule.getInt(ACTIVATION);
		} catch (JSONException e) {
			MyLog.e("RuleObj", "JSONException: activation status not available.");
			return -1;
		}
		return act;
	}

	/**
	 * Compares the grid's text form against eight all-zero lines. It returns ACTIVATED_ALWAYS only
	 * when no hour is set and ACTIVATED_TIME_BAND otherwise.
	 */
	public int getPreviousActivated() {
		int return_=ACTIVATED_TIME_BAND;
		String current_calendar= LYT_RuleObj.toStrCalendar(calendar);
		String one_hour_day="000000000000000000000000\n";
		if(current_calendar.equals(one_hour_day+one_hour_day+one_hour_day+one_hour_day+
				one_hour_day+one_hour_day+one_hour_day+one_hour_day)){
			return_=ACTIVATED_ALWAYS;
		}
		return return_;
	}

	/**
	 * Get the name of the actual rule.
	 * 
	 * @return The name of the rule or null in case of fault.
	 */
	public String getName() {
		// Read from `rule` using the key for the current rVersion, not from mDescription.
		VersionedRuleTags vrt = check(rVersion);
		String name = null;
		try {
			name = rule.getString(vrt.RULE_NAME);
		} catch (JSONException e) {
			MyLog.e("RuleObj", "JSONException: rule's name not available.");
			return null;
		}
		return name;
	}

	public int getIfNum() {
		return posIF;
	}

	public int getThenNum() {
		return posThen;
	}

	/**
	 * Builds a non-THEN RuleElement with time 0 and no after-action. It returns null when the
	 * entry or any of its fields is missing.
	 */
	public RuleElement getIfDevice(int pos) {
		RuleElement element;
		JsonPublicTags.VersionedPublicTags vpt = JsonPublicTags.check(rVersion);
		try {
			JSONObject dev = IfDevices.getJSONObject(pos);
			LYT_CapabilityObj state = new LYT_CapabilityObj(
					dev.getJSONObject("TAG_STATE"));
			element = new RuleElement(pos, dev.getInt(vpt.TAG_ID),
					dev.getInt(TAG_PROT_TYPE),
					dev.getInt(TYPE), dev.getString(DESCRIPTION), state, false,
					0, null);
		} catch (JSONException e) {
			MyLog.e("RuleObj", "Impossibile acquisire il device in posizione "
					+ pos);
			return null;
		}
		return element;
	}

	public JSONObject getIfJSONDevice(int pos) {
		JSONObject jsonObject;
		try {
			jsonObject = IfDevices.getJSONObject(pos);
		} catch (JSONException e) {
			MyLog.e("RuleObj", "Impossibile acquisire l'If-Device in posizione "
					+ pos);
			return null;
		}
		return jsonObject;
	}

	/**
	 * Sized by the array length rather than posIF. Slots whose entry cannot be read are left null.
	 */
	public RuleElement[] getIfDevicesArray() {
		int l = IfDevices.length();
		RuleElement[] vet = new RuleElement[l];

		for (int i = 0; i < l; i++) {
			vet[i] = this.getIfDevice(i);
		}
		return vet;
	}

	/**
	 * Returns the live array, so in-place changes also show up in `rule`, but posIF is not
	 * adjusted.
	 */
	public JSONArray getIfDevicesJSONArray() {
		return IfDevices;
	}

	/**
	 * Builds a THEN RuleElement. The time defaults to -1 and the after-action to null when they
	 * are missing or stored as "null".
	 */
	public RuleElement getThenDevice(int pos) {
		RuleElement element;
		int THEN_TIME;
		LYT_CapabilityObj afteraction;
		try {
			JSONObject dev = ThenDevices.getJSONObject(pos);
			LYT_CapabilityObj action = new LYT_CapabilityObj(
					dev.getJSONObject(ACTION));
			if (!dev.isNull(thenTIME) && !dev.get(thenTIME).equals("null"))
				THEN_TIME = dev.getInt(thenTIME);
			else
				THEN_TIME = -1;
			if (!dev.isNull(AFTERACTION)
					&& !dev.get(AFTERACTION).equals("null"))
				afteraction = new LYT_CapabilityObj(
						dev.getJSONObject(AFTERACTION));
			else
				afteraction = null;

			JsonPublicTags.VersionedPublicTags vpt = JsonPublicTags
					.check(rVersion);

			element = new RuleElement(pos, dev.getInt(vpt.TAG_ID),
					dev.getInt(TAG_PROT_TYPE),
					dev.getInt(TYPE), dev.getString(DESCRIPTION), action,
					true, THEN_TIME, afteraction);
		} catch (JSONException e) {
			MyLog.e("RuleObj", "Impossibile acquisire il Then-Device in posizione "
					+ pos);
			return null;
		}
		return element;
	}

	public JSONObject getThenJSONDevice(int pos) {
		JSONObject jsonObject;
		try {
			jsonObject = ThenDevices.getJSONObject(pos);
		} catch (JSONException e) {
			MyLog.e("RuleObj", "Impossibile acquisire il device in posizione "
					+ pos);
			return null;
		}
		return jsonObject;
	}

	public RuleElement[] getThenDevicesArray() {
		int l = ThenDevices.length();
		RuleElement[] vet = new RuleElement[l];

		for (int i = 0; i < l; i++) {
			vet[i] = this.getThenDevice(i);
		}
		return vet;
	}

	public JSONArray getThenDevicesJSONArray() {
		return ThenDevices;
	}

	/**
	 * Ottieni lo stato in cui vogliamo far avvenire l'azione.
	 */
	public LYT_CapabilityObj getIfCondition(Context ctx, int pos) {
		LYT_CapabilityObj obj;
		try {
			obj = new LYT_CapabilityObj(IfDevices.getJSONObject(pos)
					.getJSONObject(STATE));

		} catch (JSONException e) {
			MyLog.e("RuleObj",
					"Errore durante l'acquisizione della If-Condition (state) in posizione: "
							+ pos);
			return null;
		}
		return obj;
	}

	public LYT_CapabilityObj getThenAction(Context ctx, int pos) {
		LYT_CapabilityObj obj;
		try {
			obj = new LYT_CapabilityObj(ThenDevices.getJSONObject(pos)
					.getJSONObject(ACTION));

		} catch (JSONException e) {
			MyLog.e("RuleObj",
					"Errore durante l'acquisizione della Then-Action (action) in posizione: "
							+ pos);
			return null;
		}
		return obj;
	}

	/**
	 * Looks up a string resource by the lowercased name in the app package. Android's
	 * getIdentifier returns 0 for an unknown name, and getString then throws
	 * Resources.NotFoundException.
	 */
	private String getStringResourceByName(String aString, Context ctx) {
		String packageName = ctx.getPackageName();
		int resId = ctx.getResources().getIdentifier(aString.toLowerCase(),
				"string", packageName);
		return ctx.getString(resId);
	}

	/**
	 * Returns the live grid. Direct writes to it are not copied into `rule` until setCalendar or
	 * toggleTimeRange re-encodes it.
	 */
	public boolean[][] getCalendar() {
		return this.calendar;
	}

	public List<int[]> getCalendarExceptions() {
		return this.calendarExceptions;
	}

	public JSONArray getNotificationList() {
		return this.Notifications_list;
	}

	/**
	 * Appends to the legacy list, forces the legacy flag on, and puts the list back into `rule`.
	 * It does not touch notificationv3.
	 */
	public void addNotification(JSONObject obj) {
		Notifications_list.put(obj);

		try {
			setNotification(true);
			rule.put(NOTIFICATION_LIST_TAG, Notifications_list);

		} catch (JSONException e) {
		}

	}

	public JSONArray getNotification() {
		return this.Notifications_list;
	}

	/**
	 * Stores the caller's array by reference. It must be at least 8×24, or toStrCalendar throws.
	 */
	public void setCalendar(boolean[][] calendar) throws JSONException {
		this.calendar = calendar;
		rule.put(CALENDAR, toStrCalendar(this.calendar));
	}

	public void setNotificationList(JSONArray notifications_list) {
		this.Notifications_list = notifications_list;

		try {
			setNotification(true);
			rule.put(NOTIFICATION_LIST_TAG, Notifications_list);

		} catch (JSONException e) {

		}

	}

	public void setCalendar(int i, int j, boolean calendar) throws JSONException {
		this.calendar[i][j] = calendar;
		rule.put(CALENDAR, toStrCalendar(this.calendar));
	}

	public void setCalendarExceptions(ArrayList<int[]> calendarExceptions)
			throws JSONException {
		this.calendarExceptions = calendarExceptions;
		rule.put(CALENDAR_EXCEPTION, toStrExceptions(this.calendarExceptions));
	}

	public void setName(String RuleName) throws JSONException {
		VersionedRuleTags vrt = check(rVersion);
		rule.put(vrt.RULE_NAME, RuleName);
		this.mDescription = RuleName;
	}

	/**
	 * Not range-checked here. An out-of-range value is only caught later by checkLogicalJSON and
	 * isActive semantics.
	 */
	public void setActivationStatus(int activation) throws JSONException {
		rule.put(ACTIVATION, activation);
	}

	/**
	 * Also resets the activation to ACTIVATED_TIME_BAND, whatever the value passed.
	 */
	public void setEventBased(boolean value) throws JSONException {
		rule.put(EVENT_BASED, value);
		setActivationStatus(ACTIVATED_TIME_BAND);
	}

	/**
	 * Replaces the array reference in both places, but posIF keeps its old value.
	 */
	public void setIfDevicesJSONArray(JSONArray IfDevices) throws JSONException {
		this.IfDevices = IfDevices;
		rule.put(ruleIF, IfDevices);
	}

	public void setThenDevicesJSONArray(JSONArray ThenDevices)
			throws JSONException {
		this.ThenDevices = ThenDevices;
		rule.put(ruleTHEN, ThenDevices);
	}

	/**
	 * Appends at the current counter and increments it only after the JSON write succeeds, so a
	 * failure leaves the count unchanged.
	 */
	private boolean addDefaultDevice(RuleElement device) {
		if (device.isThen()) {
			JSONObject NewThenDevice = createThen(posThen, device.getId(),
					device.getProtocolType(), device
							.getType(), device.getAction(),
					device.getDescription(), device.getTime(),
					device.getAfterAction());
			if (NewThenDevice == null)
				return false;
			try {
				ThenDevices.put(posThen, NewThenDevice);
				setThenDevicesJSONArray(ThenDevices);
			} catch (JSONException e) {
				MyLog.e("RuleObj",
						"Errore durante il setting del JSONArray di Then-Device");
				return false;
			}
			posThen++;
		} else {
			JSONObject NewIfDevice = createIF(posIF, device.getId(),
					device.getProtocolType(), device
							.getType(), device.getState(),
					device.getDescription());
			if (NewIfDevice == null) {
				return false;
			}
			try {
				IfDevices.put(posIF, NewIfDevice);
				setIfDevicesJSONArray(IfDevices);
			} catch (JSONException e) {
				MyLog.e("RuleObj",
						"Errore durante il setting del JSONArray di If-Device");

				return false;
			}
			posIF++;
		}
		return true;
	}

	/**
	 * Add a new input device in the rule.
	 * 
	 * @param id
	 *            Id of the device to add.
	 * @param protocolType
	 *            Protocol type of the device.
	 * @param type
	 *            Type of the device.
	 * @param state
	 *            State of the Input.
	 * @param description
	 *            Description of the device.
	 * @return True if the IF-device creation was correct.
	 */
	public boolean addIfDevice(int id, int protocolType, int type,
			LYT_CapabilityObj state, String description) {
		// Puts at index posIF, which appends while posIF equals the array length. The counter is
		// incremented only on success.
		JSONObject NewIfDevice = createIF(posIF, id, protocolType, type, state,
				description);
		if (NewIfDevice == null)
			return false;
		try {
			IfDevices.put(posIF, NewIfDevice);
			setIfDevicesJSONArray(IfDevices);
		} catch (JSONException e) {
			MyLog.e("RuleObj",
					"Errore durante il setting del JSONArray di If-Device");
			return false;
		}
		posIF++;
		return true;
	}

	/**
	 * Add a new output device in the rule.
	 * 
	 * @param id
	 *            Id of the device to add.
	 * @param protocolType
	 *            Protocol type of the device.
	 * @param type
	 *            Type of the device.
	 * @param action
	 *            Action of the Output.
	 * @param description
	 *            Description of the device.
	 * @param time
	 *            Time before the after-action.
	 * @param afteraction
	 *            Action to run after the time, or null.
	 * @return True if the Then-device creation was correct.
	 */
	public boolean addThenDevice(int id, int protocolType, int type,
			LYT_CapabilityObj action, String description, int time,
			LYT_CapabilityObj afteraction) {
		// Same append pattern as addIfDevice, using posThen for the THEN list.
		JSONObject NewThenDevice = createThen(posThen, id, protocolType, type,
				action, description, time, afteraction);
		if (NewThenDevice == null)
			return false;
		try {
			ThenDevices.put(posThen, NewThenDevice);
			setThenDevicesJSONArray(ThenDevices);
		} catch (JSONException e) {
			MyLog.e("RuleObj",
					"Errore durante il setting del JSONArray di Then-Device");
			return false;
		}
		posThen++;
		return true;
	}


	/**
	 * Change a device in the rule.
	 * 
	 * @param device
	 *            Device refresh.
	 * @return True se la modifica è stata completata con successo.
	 */
	public boolean changeDevice(RuleElement device) {
		// Dispatches on isThen and replaces the entry at the element's stored position. The
		// counters are not changed.
		return (device.isThen() ? changeThenDevice(device.getPosition(),
				device.getId(), device.getProtocolType(),
				device.getType(), device.getAction(), device.getDescription(),
				device.getTime(), device.getAfterAction()) : changeIfDevice(
				device.getPosition(), device.getId(), device.getProtocolType(),
				device.getType(), device.getState(), device.getDescription()));
	}

	/**
	 * Change the If-device in the rule.
	 * 
	 * @param pos
	 *            Position of the device to change.
	 * @param id
	 *            Id of the device.
	 * @param protocolType
	 *            Protocol type of the device.
	 * @param type
	 *            Type of the device.
	 * @param state
	 *            State of the device.
	 * @param description
	 *            Description of the device.
	 * @return True if the IF-device change was correct.
	 */
	public boolean changeIfDevice(int pos, int id, int protocolType, int type,
			LYT_CapabilityObj state, String description) {
		// Overwrites the entry at pos and re-stores the array. posIF is not changed, so pos is
		// expected to be an existing index.
		JSONObject IfDev = createIF(pos, id, protocolType, type,
				state, description);
		if (IfDev == null)
			return false;
		try {
			IfDevices.put(pos, IfDev);
			setIfDevicesJSONArray(IfDevices);
		} catch (JSONException e) {
			MyLog.e("RuleObj",
					"Errore durante il changing del JSONArray di If-Device");
			return false;
		}
		return true;
	}

	/**
	 * Change the Then-Device in the rule.
	 * 
	 * @param pos
	 *            Position of the device to change.
	 * @param id
	 *            Id of the device.
	 * @param protocolType
	 *            Protocol type of the device.
	 * @param type
	 *            Type of the device.
	 * @param action
	 *            Action to do.
	 * @param description
	 *            Description of the device.
	 * @param time
	 *            Time before the after-action.
	 * @param afteraction
	 *            Action to run after the time, or null.
	 * @return True if the Then-device change was correct.
	 */
	public boolean changeThenDevice(int pos, int id, int protocolType,
			int type, LYT_CapabilityObj action, String description, int time,
			LYT_CapabilityObj afteraction) {
		JSONObject ThenDev = createThen(pos, id, protocolType, type,
				action, description, time, afteraction);
		if (ThenDev == null)
			return false;
		try {
			ThenDevices.put(pos, ThenDev);
			setThenDevicesJSONArray(ThenDevices);
		} catch (JSONException e) {
			MyLog.e("RuleObj",
					"Errore durante il changing del JSONArray di Then-Device");
			return false;
		}
		return true;
	}

	public boolean removeDevice(RuleElement device) {
		// Removal is by the element's position. Indices of later entries shift down afterward.
		return (device.isThen()) ? removeThenDevice(device.getPosition())
				: removeIfDevice(device.getPosition());
	}

	/**
	 * Remove an device from the rule. The remove always is physical.
	 * 
	 * @param pos
	 *            Position of the device to remove.
	 * @return True se il dispositivo verrà rimosso
	 */
	public boolean removeIfDevice(int pos) {
		// Copies every entry except pos into a new array, keeping the order. For example, removing
		// 1 from [a,b,c] gives [a,c]. The POSITION field inside the kept entries is not
		// renumbered. Any read failure aborts before the fields change.
		if (pos < 0) {
			MyLog.e("RuleObj", "The position of the device cannot be negative");
			return false;
		}
		if (pos <= posIF - 1) {
			JSONArray appoggio = new JSONArray();
			for (int i = 0; i < posIF; i++) {
				if (i != pos) {
					try {
						appoggio.put(IfDevices.getJSONObject(i));
					} catch (JSONException e) {
						MyLog.e("RuleObj",
								"Error during the management of the If-Device in position: "
										+ i);
						return false;
					}
				}
			}
			IfDevices = appoggio;
			try {
				rule.put(ruleIF, IfDevices);
			} catch (JSONException e) {
				MyLog.e("RuleObj",
						"Error during the setting of the new If-Devices JSONArray");
				return false;
			}
			posIF--;
		} else {
			MyLog.e("RuleObj",
					"The position of the device should be lower of: " + posIF);
			return false;
		}
		return true;
	}

	public boolean removeAllIfDevice() {
		// cambio riferimento al vecchio json
		IfDevices = new JSONArray();
		try {
			rule.put(ruleIF, IfDevices);
		} catch (JSONException e) {
			MyLog.e("RuleObj",
					"Error during the setting of the new If-Devices JSONArray");
			return false;
		}
		posIF = 0;
		return true;
	}

	public boolean resetIfDevice() {
		// Behaves the same as removeAllIfDevice.
		IfDevices = new JSONArray();
		try {
			rule.put(ruleIF, IfDevices);
		} catch (JSONException e) {
			MyLog.e("RuleObj",
					"Error during the setting of the new If-Devices JSONArray");
			return false;
		}
		posIF = 0;
		return true;
	}

	/**
	 * Remove an device from the rule. The remove always is physical.
	 * 
	 * @param pos
	 *            Position of the device to remove.
	 * @return True se il dispositivo verrà rimosso
	 */
	public boolean removeThenDevice(int pos) {
		// THEN-side mirror of removeIfDevice, with the same copying, ordering and failure rules.
		if (pos < 0) {
			MyLog.e("RuleObj", "The position of the device cannot be negative");
			return false;
		}
		if (pos <= posThen - 1) {
			JSONArray appoggio = new JSONArray();
			for (int i = 0; i < posThen; i++) {
				if (i != pos) {
					try {
						appoggio.put(ThenDevices.getJSONObject(i));
					} catch (JSONException e) {
						MyLog.e("RuleObj",
								"Error during the management of the Then-Device in position: "
										+ i);
						return false;
					}
				}
			}
			ThenDevices = appoggio;
			try {
				rule.put(ruleTHEN, ThenDevices);
			} catch (JSONException e) {
				MyLog.e("RuleObj",
						"Error during the setting of the new Then-Devices JSONArray");
				return false;
			}
			posThen--;
		} else {
			MyLog.e("RuleObj",
					"The position of the device should be lower of: " + posThen);
			return false;
		}
		return true;
	}

	public void removeNotification() {
		// The legacy path empties the list but leaves the NOTIFICATION flag as it was. The v3 path
		// replaces the object with one that has all channels off.
		if (notificationv3 == null) {

			try {
				rule.put(NOTIFICATION_LIST_TAG, new JSONArray());
				Notifications_list = new JSONArray();
			} catch (JSONException e) {
			}
		} else {

			notificationv3 = new NotificationObjv3(false, false, false);
			try {
				rule.put(NOTIFICATION_V2_TAG,
						notificationv3.toJson(EProtocolVersion
								.getRecentVersion()));
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * Metodo per settare lo stato dell'effettiva condizione (es: se c'è un
	 * componente IP che mostra la temperatura, dobbiamo far si che questa la
	 * rispetti.
	 * 
	 * @param condition
	 *            Stato della condizione
	 * @param pos
	 *            Posizione del device da cambiare
	 * @return True se il cambiameno ha avuto successo
	 */
	public boolean setIfCondition(LYT_CapabilityObj condition, int pos) {
		// Rebuilds the IF entry at pos, keeping its id, protocol type, type and description while
		// swapping only the state.
		JSONObject dev = this.getIfJSONDevice(pos);
		if (dev == null) {
			return false;
		}
		try {
			JsonPublicTags.VersionedPublicTags vpt = JsonPublicTags
					.check(rVersion);
			this.changeIfDevice(pos, dev.getInt(vpt.TAG_ID),
					dev.getInt(TAG_PROT_TYPE),
					dev.getInt(TYPE), condition, dev.getString(DESCRIPTION));
		} catch (JSONException e) {
			MyLog.e("RuleObj",
					"Errore settando una nuova If-Condition alla posizione: "
							+ pos);
			return false;
		}
		return true;
	}

	/**
	 * Metodo per settare un nuovo comando (es: se c'è un componente IP che
	 * accende la propria luce con un click il click sul pulsante).
	 * 
	 * @param action
	 *            Action da eseguire
	 * @param pos
	 *            Posizione del Then-Device da cambiare
	 * @return True se il cambiameno ha avuto successo
	 */
	public boolean setThenAction(LYT_CapabilityObj action, int pos) {
		JSONObject dev = this.getThenJSONDevice(pos);
		if (dev == null) {
			return false;
		}
		// A missing or "null" TAG_TIME makes getInt below throw, so the method returns false for
		// such entries.
		try {
			// When AFTERACTION is stored as the text "null", the device has no after-action.
			LYT_CapabilityObj afteraction = null;
			if (!dev.isNull(AFTERACTION)
					&& !dev.get(AFTERACTION).equals("null"))
				afteraction = new LYT_CapabilityObj(dev.getJSONObject(AFTERACTION));
			JsonPublicTags.VersionedPublicTags vpt = JsonPublicTags
					.check(rVersion);
			this.changeThenDevice(pos, dev.getInt(vpt.TAG_ID),
					dev.getInt(TAG_PROT_TYPE),
					dev.getInt(TYPE), action, dev.getString(DESCRIPTION),
					dev.getInt(thenTIME), afteraction);
		} catch (JSONException e) {
			MyLog.e("RuleObj",
					"Errore settando una nuova Then-Action alla posizione: "
							+ pos);
			return false;
		}
		return true;
	}

	@Override
	public int setID(int ID) {

		// On failure it returns -1 and leaves mID unchanged. On success, mID and the versioned id
		// key agree.
		VersionedRuleTags vrt = check(rVersion);
		try {
			rule.put(vrt.RULE_ID, ID);
		} catch (JSONException e) {
			MyLog.e("RuleObj", "Errore settando un nuovo RuleID");
			ID = -1;
			return ID;
		}
		this.mID = ID;
		return ID;
	}

	/**
	 * Gives every rule exactly two SIMPLE "Output" capabilities, activation and deactivation, and
	 * writes them under TAG_CAPABILITY_LIST.
	 */
	private void createCapabilities() throws IllegalArgumentException,
			JSONException {

		LYT_CapabilityObj cap1 = new LYT_CapabilityObj("Output",
				LYT_CapabilityObj.ECapabilityName.SIMPLE);
		cap1.setSimpleDescription(LYT_ZW_ACTION_TYPE.ACTIVATION,
				LYT_ZW_ACTION_TYPE.ACTIVATION.stateString);

		LYT_CapabilityObj cap2 = new LYT_CapabilityObj("Output",
				LYT_CapabilityObj.ECapabilityName.SIMPLE);
		cap2.setSimpleDescription(LYT_ZW_ACTION_TYPE.DEACTIVATION,
				LYT_ZW_ACTION_TYPE.DEACTIVATION.stateString);

		capabilities = new LYT_CapabilitiesList();
		capabilities.addCapability(cap1);
		capabilities.addCapability(cap2);

		rule.put("TAG_CAPABILITY_LIST", capabilities.ToJsonObject());
	}

	@Override
	public boolean verifyCapability(LYT_CapabilityObj capability) {
		boolean res = false;
		LYT_CapabilityObj[] myCapabilitiesArray = capabilities
				.getCapabilitiesArray();
		for (LYT_CapabilityObj cap : myCapabilitiesArray) {
			if (capability.equals(cap)) {
				res = true;
				break;
			}
		}

		return res;
	}

	/**
	 * Checks the IF entries first and looks at the THEN entries only if no IF entry matched. A
	 * match needs both the device id and the protocol type.
	 */
	public boolean containsDevice(int devID, int protocol_type) {
		boolean retV = false;
		// controllo se è presente inizialmente
		for (int i = 0; i < posIF; i++) {
			RuleElement r = this.getIfDevice(i);
			if (r.getId() == devID && r.getProtocolType() == protocol_type) {
				retV = true;
				break;
			}
		}

		if (!retV) {
			// controllo se è presente finalmente
			for (int i = 0; i < posThen; i++) {
				RuleElement r = this.getThenDevice(i);
				if (r.getId() == devID && r.getProtocolType() == protocol_type) {
					retV = true;
					break;
				}
			}
		}
		return retV;
	}

	/**
	 * Collects every match, IF entries before THEN entries. The same device can appear more than
	 * once.
	 */
	public ArrayList<RuleElement> getRuleElementFromID(int devID,
			int protocol_type) {
		ArrayList<RuleElement> retV = new ArrayList<RuleElement>();
		// controllo se è presente inizialmente
		for (int i = 0; i < posIF; i++) {
			RuleElement r = this.getIfDevice(i);
			if (r.getId() == devID && r.getProtocolType() == protocol_type) {
				retV.add(r);

			}
		}

		for (int i = 0; i < posThen; i++) {
			RuleElement r = this.getThenDevice(i);
			if (r.getId() == devID && r.getProtocolType() == protocol_type) {
				retV.add(r);

			}
		}

		return retV;
	}

	public boolean isnotificationv3() {
		return notificationv3 != null;
	}

	/**
	 * Sets the state and then the period, and re-encodes the whole voiceless block.
	 */
	public boolean setVoiceless(boolean state, long period) {
		boolean return_=true;
		
		this.voiceless.setVoiceless_state(state);//state=true voiceless on
		this.voiceless.setVoiceless_period(period);
		try {
			rule.put(VOICELESS, voiceless.ToJsonObj());
		} catch (JSONException e) {
			MyLog.e("RuleObj",
					"Error during the updating of the LYT_VoicelessObj");
			return_=false;
		}
		return return_;
	}
	
	/**
	 * The timestamp is stored only while voiceless is on. Otherwise it logs and returns false.
	 */
	public boolean setVoicelessTimestamp(Timestamp stamp) {
		boolean return_=false;
		if (this.voiceless.isVoiceless_state()){
			this.voiceless.setVoiceless_time(stamp);
			try {
				rule.put(VOICELESS, this.voiceless.ToJsonObj());
				return_=true;
			} catch (JSONException e) {
				MyLog.e("RuleObj",
						"Error during the updating of the LYT_VoicelessObj");
			}
		} else {
			MyLog.e("RuleObj",
					"Impossible to set Voiceless Timestamp, the rule have Voiceless deactiveted");
		}	
		return return_;
	}
	
	public boolean getVoicelessState() {
		return this.voiceless.isVoiceless_state();
	}

	
	public void setVoicelessState(boolean state){
		this.voiceless.setVoiceless_state(state);
		try {
			rule.put(VOICELESS, this.voiceless.ToJsonObj());
		} catch (JSONException e) {
			MyLog.e("RuleObj",
					"Error during the updating of the LYT_VoicelessObj");
		}
	}
	
	/**
	 * Returns null while voiceless is off, even if a timestamp was stored earlier.
	 */
	public Timestamp getVoicelessTimestamp() {
		if(this.voiceless.isVoiceless_state()){
			return this.voiceless.getVoiceless_time();
		}
		return null;
	}

	/**
	 * Returns 0 while voiceless is off, hiding any stored period.
	 */
	public long getVoicelessPeriod() {
		if (this.voiceless.isVoiceless_state() == true) {
			return this.voiceless.getVoiceless_period();
		}
		return 0;
	}
	
	public boolean getOutputDelayState() {
		return this.outputdelay.isOutputDelay_state();
	}

	public Timestamp getOutputDelayTimestamp() {
		if (this.outputdelay.isOutputDelay_state())
			return this.outputdelay.getOutputDelay_time();
		return null;
	}
	
	/**
	 * Unlike getVoicelessPeriod, this returns the stored period whatever the delay state.
	 */
	public long getOutputDelayPeriod() {
		return this.outputdelay.getOutputDelay_period();
	}


	/**
	 * Like voiceless, the timestamp is accepted only while the output delay is on.
	 */
	public boolean setOutputDelayTimestamp(Timestamp time) {
		boolean return_ = false;
		if (this.outputdelay.isOutputDelay_state()) {
			this.outputdelay.setOutputDelay_time(time);
			try {
				rule.put(OUTPUTDELAY,
						this.outputdelay.ToJsonObj());
				return_ = true;
			} catch (JSONException e) {
				MyLog.e("RuleObj",
						"Error during the updating of the LYT_OutputDelayObj");
			}
		} else {
			MyLog.e("RuleObj",
					"Impossible to set OutputDelay Timestamp, the rule have outputdelay deactiveted");
		}
		return return_;
	}
	
	public boolean setOutputDelayPeriod(long period) {
		this.outputdelay.setOutputDelay_period(period);
		boolean return_=true;
		try {
			rule.put(OUTPUTDELAY,
					outputdelay.ToJsonObj());
			return_=true;
		} catch (JSONException e) {
			MyLog.e("RuleObj",
					"Error during the updating of the LYT_OutputDelayObj");
			return_=false;
		}
		return return_;
	}

	public boolean setOutputDelayState(boolean state) {
		this.outputdelay.setOutputDelay_state(state);
		boolean return_=true;
		try {
			rule.put(OUTPUTDELAY,
					this.outputdelay.ToJsonObj());
			return_=true;
		} catch (JSONException e) {
			MyLog.e("RuleObj",
					"Error during the updating of the LYT_OutputDelayObj");
			return_=false;
		}
		return return_;
	}
	
	public boolean getInputDelayState() {
		return this.inputdelay.isInputDelay();
	}

	public Timestamp getInputDelayTimestamp() {
		if (this.inputdelay.isInputDelay())
			return this.inputdelay.getInputDelay_time();
		return null;
	}

	public long getInputDelayPeriod() {
		return this.inputdelay.getInputDelay_period();
	}

	/**
	 * Accepted only while the input delay is enabled.
	 */
	public boolean setInputDelayTimestamp(Timestamp time) {
		boolean return_=false;
		if (inputdelay.isInputDelay()){
			inputdelay.setInputDelay_time(time);
			try {
				rule.put(INPUTDELAY,
						inputdelay.ToJsonObj());
				return_=true;
			} catch (JSONException e) {
				MyLog.e("RuleObj",
						"Error during the updating of the LYT_InputDelayObj");
			}
		} else {
			MyLog.e("RuleObj",
					"Impossible to set LYT_InputDelayObj Timestamp, the rule have inputdelay deactiveted");
		}
		return return_;
	}
	
	public boolean setInputDelayPeriod(long period) {
		this.inputdelay.setInputDelay_period(period);
		boolean return_=true;
		try {
			rule.put(INPUTDELAY,
					inputdelay.ToJsonObj());
			return_=true;
		} catch (JSONException e) {
			MyLog.e("RuleObj",
					"Error during the updating of the LYT_InputDelayObj");
			return_=false;
		}
		return return_;
	}


	public boolean setInputDelayState(boolean state) {
		this.inputdelay.setInputDelay_state(state);
		boolean return_=true;
		try {
			rule.put(INPUTDELAY,
					this.inputdelay.ToJsonObj());
			return_=true;
		} catch (JSONException e) {
			MyLog.e("RuleObj",
					"Error during the updating of the LYT_InputDelayObj");
			return_=false;
		}
		return return_;
	}
	
	public boolean getInputDelayExecute() {
		return this.inputdelay.isInputDelay_execute();
	}	
	
	/**
	 * The flag is stored in the input-delay block and written to `rule` like the other input-delay
	 * settings.
	 */
	public boolean setInputDelayExecute(boolean state) {
		this.inputdelay.setInputDelay_execute(state);
		boolean return_=true;
		try {
			rule.put(INPUTDELAY,
					inputdelay.ToJsonObj());
			return_=true;
		} catch (JSONException e) {
			MyLog.e("RuleObj",
					"Error during the updating of the LYT_InputDelayObj");
			return_=false;
		}
		return return_;
	}

	public boolean getEngineChange() {
		return this.enginechange;
	}

	/**
	 * The field is assigned before the write, so it changes even if putting into `rule` fails.
	 */
	public boolean setEngineChange(boolean change) {
		boolean return_=true;
		this.enginechange = change;
		try {
			enginechange=change;
			rule.put(ENGINE_CHANGE, change);
		} catch (JSONException e) {
			MyLog.e("RuleObj",
					"Error during the updating of the enginechange");
			return_=false;
		}
		return return_;
	}

	/**
	 * Returns the live object rather than a copy, so changes made through it skip the cached
	 * fields and counters.
	 */
	public JSONObject ruleJSON() {
		return this.rule;
	}
}
