/*
 * Models one capability of a device, rule or camera (something it can do or report) as a
 * JSONObject, with Java fields mirroring selected keys for typed access. Objects are built in one
 * of three ways: from an I/O string and capability name, from existing JSON (the JSONObject
 * constructor or createFromJSON), or by copying (the copy constructor or getCopy). Setters write
 * both the field and the matching JSON key, and ToJsonObject hands out that same live JSON. The
 * two-argument constructor leaves ActionID at -1 and stores no DESCRIPTION key, so a
 * setSimpleDescription or seteValueName call must follow before equals or toAction can match the
 * capability. toAction maps ActionID to a protocol-specific action type and builds the Z-Wave,
 * Zigbee, rule or camera action for a target entity.
 */
package com.valnofen.lyt.objects.entities;

import android.util.Log;

import com.example.lycresourcelibaray.R;
import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.capabilities.DefaultValuesCapability;
import com.valnofen.lyt.capabilities.NValuesCapability;
import com.valnofen.lyt.capabilities.RGBCapability;
import com.valnofen.lyt.capabilities.RegisterCapability;
import com.valnofen.lyt.objects.LYT_AlytHubObj.LYT_ALYT_HUB_ACTION_TYPE;
import com.valnofen.lyt.objects.actions.LYT_ActionSuperObj;
import com.valnofen.lyt.objects.actions.LYT_CameraActionObj;
import com.valnofen.lyt.objects.actions.LYT_CameraActionObj.LYT_CAM_ACTION_TYPE;
import com.valnofen.lyt.objects.actions.LYT_RuleActionObj;
import com.valnofen.lyt.objects.actions.LYT_ZbActionObj;
import com.valnofen.lyt.objects.actions.LYT_ZwActionObj;
import com.valnofen.lyt.objects.actions.LYT_ZwActionObj.SetValueActionType;
import com.valnofen.lyt.objects.entities.LYT_RuleObj.COMPLEX_CONDITION_VALUE.LYT_RULE_ACTION_TYPE;
import com.valnofen.lyt.objects.entities.LYT_ZBDeviceObj.LYT_ZB_ACTION_TYPE;
import com.valnofen.lyt.objects.entities.LYT_ZWDeviceObj.DeviceState;
import com.valnofen.lyt.objects.entities.LYT_ZWDeviceObj.LYT_ZW_ACTION_TYPE;
import com.valnofen.lyt.radiosecurity.centralobjs.LYT_RSDeviceObj;
import com.valnofen.lyt.utilities.ConstantValueLYT.LYT_ENTITY_TYPE;
import com.valnofen.lyt.utilities.LanguageUtilities;
import com.valnofen.lyt.utilities.LanguageUtilities.Languages;
import com.valnofen.lyt.zwave.database.ZWdbController;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State lives mainly in the capability JSON; io, type, eName, the value fields, step, valueRange
 * and desc repeat parts of it so getters avoid JSON lookups.
 */
public class LYT_CapabilityObj {

	public static final String LABEL="TAG_LABEL";
	public static final String CATEGORY="TAG_CATEGORY";
	public static final String ENG_UNIT="TAG_ENG_UNIT"; 
	public static final String ITA_UNIT="TAG_ITA_UNIT"; 
	public static final String FRA_UNIT="TAG_FRA_UNIT"; 
	public static final String DEFAULT_UNIT="TAG_DEF_UNIT";
	/**
	 * Key under which setCapabilityListValues stores its array and from which
	 * getCapabilityListValues reads it.
	 */
	private static final String CAPABILITY_LIST_VALUES="TAG_CAPABILITY_LIST_VALUES";
	public static final String ENG_DESC="TAG_ENG_DESC";
	public static final String ITA_DESC="TAG_ITA_DESC";
	public static final String FRA_DESC="TAG_FRA_DESC"; 
	public static final String DEFAULT_DESC="TAG_DEF_DESC";
	public static final String MODULE_INFO="TAG_MODULE_INFO";
	public static final String PROTOCOL="Protocol";
	private static final String MODULE_DESCRIPTION="TAG_MODULE_DESCRIPTION";
	/**
	 * ToJsonObject returns this exact instance, so callers that change it change this capability;
	 * the JSONObject constructor keeps the caller's object instead of copying it.
	 */
	protected JSONObject capability;
	private static final String ACTION_ID = "TAG_ACTION_ID";
	private static final String I_O = "TAG_I/O";
	private static final String CAPABILITY_NAME = "TAG_CAPABILITY_NAME";
	private static final String DESCRIPTION = "TAG_DESCRIPTION";
	private static final String POSSIBLE_VALUES = "TAG_POSSIBLE_VALUES";
	private static final String CHOSEN_VALUES = "TAG_CHOSEN_VALUES";
	public static final String INPUT = "Input";
	public static final String OUTPUT = "Output";
	public static final String MIN="TAG_MIN";
	public static final String MAX="TAG_MAX";
	/**
	 * -1 means not yet set: equals returns false when either side still has -1, and the
	 * state-based setSimpleDescription overloads set it to 0.
	 */
	private int ActionID = -1;
	/**
	 * Lazily built by NONE_LYT_CapabilityObj() and then shared by every caller.
	 */
	private static LYT_CapabilityObj NONE_LYT_CapabilityObj;
	public static final String VALUE_NAME="TAG_VALUE_NAME";
	public static final String VALUE_UNIT="TAG_VALUE_UNIT";
	public static final String VALUE_TYPE="TAG_VALUE_TYPE";
	public static final String RANGE="TAG_RANGE";
	public static final String STEP="TAG_STEP";
	private static final String UNIT = "TAG_DESCRIPTION";
	/**
	 * Key for the extra info text that the RGB, default-values and register capability names add
	 * when constructed.
	 */
	private static final String INFO = "TAG_INFO";
	/**
	 * Each constant's name string is what gets written under CAPABILITY_NAME and matched when
	 * parsing; three constants take that string from their helper capability classes.
	 */
	public enum ECapabilityName {
		SIMPLE("SIMPLE"),
		SET_COLOR_RGB(RGBCapability.getName()),
		COMPLEX("COMPLEX"),
		THREE_STATE("3_STATES"),
		BOOLEAN_STATE("BOOLEAN_STATE"),
		SWITCH("SWITCH"),
		SET_N_VALUES ("SET_N_VALUES"),
		CAPABILITY_LIST ("CAPABILITY_LIST"),
		SET_VALUE("SET_VALUE"),
		REGISTER(RegisterCapability.getName()),
		DEFAULT_VALUES(DefaultValuesCapability.getName());

		public String name;

		ECapabilityName (String name) {
			this.name = name;
		}

		/**
		 * Linear, exact and case-sensitive search on name; for example "SWITCH" gives SWITCH,
		 * while "switch", an unknown string or null gives null, which the parsing paths turn into
		 * an IllegalArgumentException.
		 */
		static ECapabilityName getFromString (String from) {
			ECapabilityName rVal = null;
			if (from != null){
				for (ECapabilityName en : ECapabilityName.values()) {
					if (en.name.compareTo(from) == 0){
						rVal = en;
						break;
					}
				}
			}
			return rVal;
		}
	}; 
	public static final String TYPE="TAG_TYPE";
	private String io = null;
	private String type = null;
	private ECapabilityName eName;
	/**
	 * The strings "Simple" and "Complex" are the only TYPE values parsing accepts; inside the
	 * switches on ECapabilityName, the case labels SIMPLE and COMPLEX mean the enum constants, not
	 * these strings.
	 */
	public static final String SIMPLE = "Simple";
	public static final String COMPLEX = "Complex";
	/**
	 * The name is the unit symbol stored under VALUE_UNIT, so parsing matches symbols, for example
	 * "%" gives PERCENTAGE and "ms" gives MILISECOND.
	 */
	public enum EValueUnit {
		Celsius("℃"),
		Faraday("F"),
		PERCENTAGE("%"),
		Fahrenheit("℉"),
		VALUE (" "),
		MILISECOND("ms"),
		PPM("ppm");

		public String name;

		EValueUnit (String unit) {
			this.name = unit;
		}

		static EValueUnit getFromString (String from) {
			EValueUnit rVal = null;
			if (from != null){
				for (EValueUnit en : EValueUnit.values()) {
					if (en.name.compareTo(from) == 0){
						rVal = en;
						break;
					}
				}
			}
			return rVal;
		}
	}



	/**
	 * The name is the value stored under VALUE_NAME, and stringId is the string resource that
	 * seteValueName uses to fill the localized descriptions; DURATION_TIME is stored as
	 * "TAG_REGISTER".
	 */
	public enum EValueName {
		TEMPERATURE("TAG_TEMPERATURE",R.string.temperature),
		HUMIDITY("TAG_HUMIDITY", R.string.humidity),
		SMOKE("TAG_SMOKE",R.string.nest_smoke),
		CO("TAG_CO",R.string.nest_co),
		MODE("TAG_MODE",R.string.mode),
		SAVING_ENERGY("TAG_SAVING_ENERGY",R.string.saving_energy),
		MODES("TAG_MODES",R.string.modes),
		TARGET_TEMPERATURE("TAG_TARGET_TEMPERATURE",R.string.target_temp),
		TARGET_HIGH_TEMPERATURE("TAG_TARGET_HIGH_TEMPERATURE",R.string.target_temperature_high),
		TARGET_LOW_TEMPERATURE("TAG_TARGET_LOW_TEMPERATURE",R.string.target_temperature_low),
		STATE("TAG_STATE",R.string.state),
		DIMMER("TAG_DIMMER",R.string.dimmer_value),
		COLOR("TAG_COLOR",R.string.led_color),
		LUMINANCE("TAG_LUMINANCE",R.string.luminescence),
		DURATION_TIME("TAG_REGISTER",R.string.register),
		POLLUTION_VOC("POLLUTION_VOC",R.string.voc),
		POLLUTION_CO2("POLLUTION_CO2",R.string.co2);

		public String name;
		public int stringId;
		EValueName (String unit,int StrID) {
			this.name = unit;
			this.stringId= StrID;
		}
		static EValueName getFromString (String from) {
			EValueName rVal = null;
			if (from != null){
				for (EValueName en : EValueName.values()) {
					if (en.name.compareTo(from) == 0){
						rVal = en;
						break;
					}
				}
			}
			return rVal;
		}
	} 
	/**
	 * The name is the operator symbol expected as the first element of a two-element chosen-values
	 * array; see checkComplexValues.
	 */
	public enum EComparisonOperator {
		GREATER_THAN( ">",R.string.greater_than),
		LESSER_THAN( "<", R.string.lesser_than);

		public String name;
		public int stringId;
		EComparisonOperator (String name, int StrID) {
			this.name = name;
			this.stringId=StrID;
		}
		public static EComparisonOperator getFromString (String from) {
			EComparisonOperator rVal = null;
			if (from != null){
				for (EComparisonOperator en : EComparisonOperator.values()) {
					if (en.name.compareTo(from) == 0){
						rVal = en;
						break;
					}
				}
			}
			return rVal;
		}
		/**
		 * Labels come back in declaration order, so index 0 is the greater-than text and index 1
		 * the lesser-than text; this needs the application context to be available.
		 */
		public static String[]  getComparisonOperatorList(){
			String mComparisonOperatorList[]= new String[EComparisonOperator.values().length];
			int k =0;
			for(EComparisonOperator elt:EComparisonOperator.values())
				mComparisonOperatorList[k++]=LytApplication.getAppContext().getString(elt.stringId);
			return	mComparisonOperatorList;
		}


	};

	/**
	 * Stored under STEP; it is parsed back only for the COMPLEX and SET_VALUE capability names.
	 */
	private double step;

	/**
	 * Stored as ActionID by the seven-argument constructor for every Input capability, whatever
	 * action id the caller passed.
	 */
	private static final int INPUT_VALUE = -99;
	/**
	 * The name is written under VALUE_TYPE; it is package-private, unlike the other enums' names.
	 */
	public enum EValueType {
		INTEGER ("integer"),
		COLOR("color"),
		STRING("string"),
		DOUBLE("double"),
		BOOLEAN("boolean"),
		LIST ("LIST"),
		TIME("time");
		String name;

		EValueType (String name) {
			this.name = name;
		}

		static EValueType getFromString (String from) {
			EValueType rVal = null;
			if (from != null){
				for (EValueType en : EValueType.values()) {
					if (en.name.compareTo(from) == 0){
						rVal = en;
						break;
					}
				}
			}
			return rVal;
		}

	};
	private EValueType eValueType; 
	private EValueUnit eValueUnit;
	private EValueName eValueName;
	/**
	 * Holds [min, max] when set from JSON or by setValueRange.
	 */
	private double[] valueRange;

	/**
	 * Localized descriptions keyed by DEFAULT_DESC, ENG_DESC, ITA_DESC and FRA_DESC; the setters
	 * also nest this same object under DESCRIPTION in capability.
	 */
	private JSONObject desc = null;

	/**
	 * Synchronized so that only one instance gets built: an Output SIMPLE capability described as
	 * the Z-Wave NONE action. If the constructor throws, null is returned and the next call tries
	 * again.
	 */
	public static synchronized LYT_CapabilityObj NONE_LYT_CapabilityObj () { 

		if (NONE_LYT_CapabilityObj == null) {
			try {
				NONE_LYT_CapabilityObj = new LYT_CapabilityObj(OUTPUT, ECapabilityName.SIMPLE);
				NONE_LYT_CapabilityObj.setSimpleDescription(LYT_ZW_ACTION_TYPE.NONE, 
						LYT_ZW_ACTION_TYPE.NONE.stateString);
			} 
			catch (IllegalArgumentException e) {e.printStackTrace();}
			catch (JSONException e) {e.printStackTrace();}
		}
		return NONE_LYT_CapabilityObj;
	}

	/**
	 * Duplicates the JSON by serializing and reparsing, so later puts on the copy or the original
	 * don't affect each other; if reparsing fails, that field stays null in the copy. The
	 * remaining fields are copied one by one, including moduleDescr, which the JSON-parsing paths
	 * never restore.
	 */
	public LYT_CapabilityObj(LYT_CapabilityObj copyfrom) {

		this.ActionID = copyfrom.ActionID;
		if (copyfrom.capability != null ) {
			try {this.capability = new JSONObject(copyfrom.capability.toString());} 
			catch (JSONException e) {}
		}
		if (copyfrom.desc != null) {
			try {this.desc = new JSONObject(copyfrom.desc.toString());} 
			catch (JSONException e) {
			}
		}
		this.eName = copyfrom.eName;
		this.eValueName = copyfrom.eValueName;
		this.eValueUnit = copyfrom.eValueUnit;
		this.eValueType = copyfrom.eValueType;
		if (copyfrom.io != null) {
			this.io = new String (copyfrom.io);
		}
		if (copyfrom.moduleDescr != null) {
			this.moduleDescr = new String (copyfrom.moduleDescr);
		}
		if (copyfrom.moduleInfo != null) {
			this.moduleInfo = new String (copyfrom.moduleInfo);
		}
		this.step = copyfrom.step;
		if (copyfrom.type != null) {
			this.type = new String (copyfrom.type);
		}
		if (copyfrom.valueRange != null) {
			this.valueRange = new  double[copyfrom.valueRange.length];
			for(int i = 0; i < copyfrom.valueRange.length; i++)
				valueRange[i] = copyfrom.valueRange[i]; 

		}

	}
	/**
	 * IO must equal exactly "Input", "Output" or "Protocol"; a null IO throws NullPointerException
	 * from equals. Only the I/O, type, capability name and, for three names, INFO keys get
	 * written, so ActionID stays -1 and desc stays empty.
	 */
	public LYT_CapabilityObj (String IO, ECapabilityName cname) 
			throws JSONException, IllegalArgumentException {

		if (!IO.equals(INPUT) && !IO.equals(OUTPUT) && !IO.equals(PROTOCOL)) {
			throw new IllegalArgumentException ("Invalid I/O field, only 'Input' or 'Output' or 'Protocol' are allowed");
		}

		if (cname == null) {
			throw new IllegalArgumentException ("Invalid name field");
		}
		desc = new JSONObject();

		this.capability = new JSONObject();
		this.capability.put(I_O, IO);
		this.io=IO;

		this.eName=cname;
		// SIMPLE is the only name that produces type "Simple" and no CAPABILITY_NAME key; every
		// other name produces "Complex". RGB, default values and register also write their INFO
		// text.
		switch (cname){
		case COMPLEX:
			this.type = this.COMPLEX;
			this.capability.put(TYPE, this.COMPLEX);
			this.capability.put(this.CAPABILITY_NAME, ECapabilityName.COMPLEX.name);
			break;
		case CAPABILITY_LIST:
			this.type = this.COMPLEX;
			this.capability.put(TYPE, this.COMPLEX);
			this.capability.put(this.CAPABILITY_NAME, ECapabilityName.CAPABILITY_LIST.name);
			break;
		case SET_VALUE:
			this.type = this.COMPLEX;
			this.capability.put(TYPE, this.COMPLEX);
			this.capability.put(this.CAPABILITY_NAME, ECapabilityName.SET_VALUE.name);
			break;
		case SIMPLE:
			this.type = this.SIMPLE;
			this.capability.put(this.TYPE, SIMPLE);
			break;
		case THREE_STATE:
			this.type = this.COMPLEX;
			this.capability.put(TYPE, this.COMPLEX);
			this.capability.put(this.CAPABILITY_NAME, ECapabilityName.THREE_STATE.name);
			break;
		case SET_COLOR_RGB:
			this.type = this.COMPLEX;
			this.capability.put(TYPE, this.COMPLEX);
			this.capability.put(this.CAPABILITY_NAME, RGBCapability.getName());
			this.capability.put(INFO, RGBCapability.getInfo());
			break;
		case SWITCH: 
			this.type = this.COMPLEX;
			this.capability.put(TYPE, this.COMPLEX);
			this.capability.put(this.CAPABILITY_NAME, ECapabilityName.SWITCH.name);
			break;
		case DEFAULT_VALUES:
			this.type = this.COMPLEX;
			this.capability.put(TYPE, this.COMPLEX);
			this.capability.put(this.CAPABILITY_NAME, DefaultValuesCapability.getName());
			this.capability.put(INFO, DefaultValuesCapability.getInfo());
			break;
		case BOOLEAN_STATE:
			this.type = this.COMPLEX;
			this.capability.put(TYPE, this.COMPLEX);
			this.capability.put(this.CAPABILITY_NAME, ECapabilityName.BOOLEAN_STATE.name);
			break;
		case SET_N_VALUES:
			this.type = this.COMPLEX;
			this.capability.put(TYPE, this.COMPLEX);
			this.capability.put(this.CAPABILITY_NAME, ECapabilityName.SET_N_VALUES.name);
			break;

		case REGISTER:
			this.type = this.COMPLEX;
			this.capability.put(TYPE, this.COMPLEX);
			this.capability.put(this.CAPABILITY_NAME, RegisterCapability.getName());
			this.capability.put(INFO, RegisterCapability.getInfo());

		}

	}

	/**
	 * Builds a fully described capability. Only the default description must be non-null; for a
	 * null language description, org.json's put removes that key, so getDescription for that
	 * language later returns null and equals returns false.
	 */
	public LYT_CapabilityObj (String IO, String DefaultDescription, String ENGDescription, String ITADescription, 
			String FRADescription,  ECapabilityName cname, int ActionID) 
			throws JSONException, IllegalArgumentException, NullPointerException {

		if (!IO.equals(INPUT) && !IO.equals(OUTPUT) && !IO.equals(PROTOCOL)) {
			throw new IllegalArgumentException ("Invalid I/O field, only 'Input' or 'Output' or 'Protocol' are allowed");
		}

		// This reassigns the parameter, not the field, so for Input the value stored below is -99
		// and the caller's ActionID is ignored.
		if (IO.equals(INPUT))
			ActionID = INPUT_VALUE;

		if (DefaultDescription == null) {
			Log.e("CapabilityObj", "Error during setting the Description: the default description is null!");
			throw new NullPointerException("The default description is null!");
		}

		if (cname == null) {
			throw new IllegalArgumentException ("Invalid name field");
		}

		this.io =new String (IO);
		this.eName = cname;
		desc = new JSONObject();
		desc.put(this.DEFAULT_DESC, DefaultDescription);
		desc.put(this.ENG_DESC, ENGDescription);
		desc.put(this.ITA_DESC, ITADescription);
		desc.put(this.FRA_DESC, FRADescription);


		this.capability = new JSONObject();
		this.capability.put(I_O, IO);
		this.ActionID= ActionID;
		this.capability.put(ACTION_ID, ActionID);
		this.capability.put(DESCRIPTION,desc);

		switch (cname){
		case COMPLEX:
			this.type = this.COMPLEX;
			this.capability.put(TYPE, this.COMPLEX);
			this.capability.put(this.CAPABILITY_NAME, ECapabilityName.COMPLEX.name);
			break;
		case CAPABILITY_LIST:
			this.type = this.COMPLEX;
			this.capability.put(TYPE, this.COMPLEX);
			this.capability.put(this.CAPABILITY_NAME, ECapabilityName.CAPABILITY_LIST.name);
			break;
		case SET_VALUE:
			this.type = this.COMPLEX;
			this.capability.put(TYPE, this.COMPLEX);
			this.capability.put(this.CAPABILITY_NAME, ECapabilityName.SET_VALUE.name);
			break;
		case SIMPLE:
			this.type = this.SIMPLE;
			this.capability.put(this.TYPE, SIMPLE);
			break;
		case THREE_STATE:
			this.type = this.COMPLEX;
			this.capability.put(TYPE, this.COMPLEX);
			this.capability.put(this.CAPABILITY_NAME, ECapabilityName.THREE_STATE.name);
			break;
		case SET_COLOR_RGB:
			this.type = this.COMPLEX;
			this.capability.put(TYPE, this.COMPLEX);
			this.capability.put(this.CAPABILITY_NAME, RGBCapability.getName());
			this.capability.put(INFO, RGBCapability.getInfo());
			break;
		case SWITCH: 
			this.type = this.COMPLEX;
			this.capability.put(TYPE, this.COMPLEX);
			this.capability.put(this.CAPABILITY_NAME, ECapabilityName.SWITCH.name);
			break;
		case DEFAULT_VALUES:
			this.type = this.COMPLEX;
			this.capability.put(TYPE, this.COMPLEX);
			this.capability.put(this.CAPABILITY_NAME, DefaultValuesCapability.getName());
			this.capability.put(INFO, DefaultValuesCapability.getInfo());
			break;
		case BOOLEAN_STATE:
			this.type = this.COMPLEX;
			this.capability.put(TYPE, this.COMPLEX);
			this.capability.put(this.CAPABILITY_NAME, ECapabilityName.BOOLEAN_STATE.name);
			break;
		case SET_N_VALUES:
			this.type = this.COMPLEX;
			this.capability.put(TYPE, this.COMPLEX);
			this.capability.put(this.CAPABILITY_NAME, ECapabilityName.SET_N_VALUES.name);
			break;
		case REGISTER:
			this.type = this.COMPLEX;
			this.capability.put(TYPE, this.COMPLEX);
			this.capability.put(this.CAPABILITY_NAME, RegisterCapability.getName());
			this.capability.put(INFO, RegisterCapability.getInfo());
		}
	}

	/**
	 * Requires I_O, TYPE, DESCRIPTION and ACTION_ID, and for Complex also CAPABILITY_NAME and the
	 * keys its name needs; a missing or wrongly typed key throws JSONException. The given object
	 * becomes this.capability as is, so later setters also modify the caller's JSON.
	 */
	public LYT_CapabilityObj (JSONObject capability) 
			throws JSONException, IllegalArgumentException {

		this.io = capability.getString(I_O);
		if (!this.io.equals(INPUT) && !this.io.equals(OUTPUT) && !this.io.equals(PROTOCOL))
			throw new IllegalArgumentException ("Invalid I/O field, only 'Input' or 'Output' or 'Protocol' are allowed");
		this.type = capability.getString(TYPE);

		if (type.equals(SIMPLE) || type.equals(COMPLEX)) {

			if (type.equals(COMPLEX)) {

				this.eName = ECapabilityName.getFromString(capability.getString(CAPABILITY_NAME));				
				if (eName == null)
					throw new IllegalArgumentException ("Name field null or invalid");

				// COMPLEX and SET_VALUE need chosen values plus value name, unit, type and step. A
				// missing RANGE is not an error and yields [0.0, 0.0], while checkComplexValues
				// may throw IllegalArgumentException for a bad two-element condition.
				switch (eName){
				case COMPLEX:				
				case SET_VALUE:
					eValueName = EValueName.getFromString(capability.getString(VALUE_NAME));
					JSONArray ja = capability.getJSONArray(CHOSEN_VALUES);
					checkComplexValues(ja);
					eValueUnit = EValueUnit.getFromString(capability.getString(VALUE_UNIT));
					eValueType = EValueType.getFromString(capability.getString(VALUE_TYPE));
					valueRange = getValueRangeFromJSON(capability);
					this.step = capability.getDouble(STEP);
					break;
				case CAPABILITY_LIST:
					eValueName = EValueName.getFromString(capability.getString(VALUE_NAME));
					eValueType = EValueType.getFromString(capability.getString(VALUE_TYPE));
					break;
				case SIMPLE:
					break;
				case THREE_STATE:
					eValueName = EValueName.getFromString(capability.getString(VALUE_NAME));
					// getJSONArray throws when the key is missing or not an array, so these cases
					// reject JSON that has no chosen values.
					JSONArray ja1 = capability.getJSONArray(CHOSEN_VALUES);
					eValueType = EValueType.getFromString(capability.getString(VALUE_TYPE));
					break;
				case SET_COLOR_RGB:
					JSONArray ja2 = capability.getJSONArray(CHOSEN_VALUES);
					RGBCapability.checkValues(ja2);
					break;
				case BOOLEAN_STATE:
					eValueName = EValueName.getFromString(capability.getString(VALUE_NAME));
					JSONArray ja4 = capability.getJSONArray(CHOSEN_VALUES);
					eValueType = EValueType.getFromString(capability.getString(VALUE_TYPE));
					break;
				case SET_N_VALUES:
					eValueName = EValueName.getFromString(capability.getString(VALUE_NAME));
					eValueType = EValueType.getFromString(capability.getString(VALUE_TYPE));
					break;
				case REGISTER:
					JSONArray ja5 = capability.getJSONArray(CHOSEN_VALUES);
					RegisterCapability.checkValues(ja5);
					break;
				case DEFAULT_VALUES:
					eValueName = EValueName.getFromString(capability.getString(VALUE_NAME));
					eValueType = EValueType.getFromString(capability.getString(VALUE_TYPE));
					break;

				default:
					break;
				}				
			} else {
				// A Simple type always gets the SIMPLE name; its value name is optional, and any
				// failure while reading it is ignored.
				eName=ECapabilityName.SIMPLE;
				try{

					eValueName = EValueName.getFromString(capability.getString(VALUE_NAME));}
				catch (Exception e){}
			}
			
			// Module info is optional; module description is never read back from JSON.
			try{
				this.moduleInfo = capability.getString(this.MODULE_INFO);

			}catch(JSONException e){}
			this.desc = capability.getJSONObject(DESCRIPTION);
			this.ActionID = capability.getInt(this.ACTION_ID);
		} else {
			throw new IllegalArgumentException ("Invalid Type field, only 'Simple' or 'Complex' are allowed");
		}
		// Assigned only after every check has passed; if any check throws, no object exists.
		this.capability = capability;

	}

	public int getActionID() {
		return ActionID;
	}
	public EValueType geteValueType() {
		return eValueType;
	}
	/**
	 * A null argument throws NullPointerException when .name is read, after the field has already
	 * been set, because only JSONException is caught.
	 */
	public void seteValueType(EValueType eValueType) {
		this.eValueType = eValueType;

		try {this.capability.put(this.VALUE_TYPE, eValueType.name);	} 
		catch (JSONException e) { Log.e("CapabilityObj", "Error during setting the  Value Type!");}
	}
	public EValueUnit geteValueUnit() {
		return eValueUnit;
	}
	/**
	 * Same as seteValueType: a null unit throws NullPointerException after the field has been set.
	 */
	public void seteValueUnit(EValueUnit eValueUnit) {
		this.eValueUnit = eValueUnit;

		try {this.capability.put(this.VALUE_UNIT, eValueUnit.name);	} 
		catch (JSONException e) { Log.e("CapabilityObj", "Error during setting the  Value Type!");}
	}
	public EValueName geteValueName() {
		return eValueName;
	}
	/**
	 * Besides storing the name, this overwrites ActionID with the Z-Wave SET_VALUE code, or with
	 * the camera REGISTER code when the name is DURATION_TIME. It then fills the three languages
	 * from the name's string resource and uses the Italian text as the default description.
	 */
	public void seteValueName (EValueName eValueName) {
		this.eValueName=eValueName;
		int id= eValueName.stringId;
		
		ActionID =LYT_ZW_ACTION_TYPE.SET_VALUE.action_code;
		if(eValueName.equals(EValueName.DURATION_TIME))
		ActionID =LYT_CAM_ACTION_TYPE.REGISTER.action_code;
		String en = LanguageUtilities.getLocalString(Languages.ENGLISH, id);
		String it = LanguageUtilities.getLocalString(Languages.ITALIAN, id);
		String fr = LanguageUtilities.getLocalString(Languages.FRENCH, id);
		try {
			desc.put(ENG_DESC, en);
			desc.put(ITA_DESC, it);
			desc.put(FRA_DESC, fr);
			desc.put(DEFAULT_DESC, it);

			this.capability.put(this.DESCRIPTION,this.desc);
			this.capability.put(this.ACTION_ID, ActionID);
			this.capability.put(this.VALUE_NAME, eValueName.name);
		}catch (JSONException e) {Log.e("CapabilityObj", "Error during setting the Complex Description!");}

	}


	public double[] getValueRange() {
		return valueRange;
	}

	/**
	 * Needs at least two elements; fewer throws ArrayIndexOutOfBoundsException after the field has
	 * been set. The array itself is kept. For example, [5.0, 30.0] writes RANGE {TAG_MIN:5.0,
	 * TAG_MAX:30.0} and also top-level TAG_MIN 5.0 and TAG_MAX 30.0, but getValueRangeFromJSON
	 * reads back only the nested RANGE.
	 */
	public void setValueRange(double[] valueRange) {
		this.valueRange = valueRange;
		JSONObject range = new JSONObject();
		try {
			range.put(MIN, valueRange[0]);
			range.put(MAX, valueRange[1]);

			this.capability.put(this.RANGE, range);

			this.capability.put(this.MIN, this.valueRange[0]);
			this.capability.put(this.MAX, this.valueRange[1]);
		} catch (JSONException e) {
			Log.e("CapabilityObj", "Error during setting the value Range!");
		}

	}

	public double getStep() {
		return step;
	}

	public void setStep(double step) {
		this.step = step;
		try {this.capability.put(STEP, step);	} 
		catch (JSONException e) { Log.e("CapabilityObj", "Error during setting the  Value Type!");} 
	}

	/**
	 * Package-private field, stored under MODULE_INFO; the getter hands out a new String.
	 */
	String moduleInfo;
	public String getModuleInfo(){
		return (moduleInfo!=null)?new String(moduleInfo):null;
	}
	/**
	 * Passing null clears the field but leaves any MODULE_INFO key already in the JSON.
	 */
	public void setModuleInfo(String info){
		
		this.moduleInfo=info;
		if (this.moduleInfo != null)
			try {this.capability.put(this.MODULE_INFO,this.moduleInfo);} 
		catch (JSONException e) {}
	}
	/**
	 * Written under MODULE_DESCRIPTION, but neither the parsing constructor nor createFromJSON
	 * reads it back; only the copy constructor carries it over.
	 */
	String moduleDescr;
	public String getModuleDescription(){
		return (moduleDescr!=null)?new String(moduleDescr):null;
	}
	public void setModuleDescription(String info){
		this.moduleDescr=info;
		if (this.moduleDescr != null)
			try 
		{this.capability.put(this.MODULE_DESCRIPTION,this.moduleDescr);} 
		catch (JSONException e) {}
	}
	/**
	 * Starts from an Input SIMPLE object, then overwrites its fields from the JSON and finally
	 * adopts the given object as capability. Unlike the JSONObject constructor, it never validates
	 * chosen values, and SWITCH, SET_COLOR_RGB, DEFAULT_VALUES and REGISTER read no name-specific
	 * keys. Missing TYPE, I_O, DESCRIPTION or ACTION_ID still throws JSONException.
	 */
	public static LYT_CapabilityObj createFromJSON (JSONObject capability) throws JSONException, IllegalArgumentException {
		LYT_CapabilityObj c = new LYT_CapabilityObj (INPUT, ECapabilityName.SIMPLE);
		c.io = capability.getString(c.I_O);
		if (!c.io.equals(c.INPUT) && !c.io.equals(c.OUTPUT) && !c.io.equals(c.PROTOCOL))
			throw new IllegalArgumentException ("Invalid I/O field, only 'Input' or 'Output' or 'Protocol' are allowed");
		c.type = capability.getString(c.TYPE);
		if(c.type.equals(c.SIMPLE) || c.type.equals(c.COMPLEX)) {

			if (c.type.equals(c.COMPLEX)) {

				c.eName = ECapabilityName.getFromString(capability.getString(c.CAPABILITY_NAME));				
				if (c.eName == null)
					throw new IllegalArgumentException ("Name field null or invalid");
				
				switch (c.eName){
				case SET_VALUE:
				case COMPLEX:				
					c.eValueName = EValueName.getFromString(capability.getString(c.VALUE_NAME));
					c.eValueUnit = EValueUnit.getFromString(capability.getString(c.VALUE_UNIT));
					c.eValueType = EValueType.getFromString(capability.getString(c.VALUE_TYPE));
					c.step = capability.getDouble(STEP);
					c.valueRange = c.getValueRangeFromJSON(capability);
					break;
				case BOOLEAN_STATE:
					c.eValueName=EValueName.getFromString(capability.getString(c.VALUE_NAME));
					c.eValueType=EValueType.getFromString(capability.getString(c.VALUE_TYPE));
					break;
				case THREE_STATE:
					c.eValueName=EValueName.getFromString(capability.getString(c.VALUE_NAME));
					c.eValueType=EValueType.getFromString(capability.getString(c.VALUE_TYPE));
					c.setPossibleValues(capability.getJSONArray(c.POSSIBLE_VALUES));
					break;
				case SIMPLE:
					break;
				case SWITCH: 
					break;
				case SET_COLOR_RGB:
					break;
				case SET_N_VALUES:
					c.eValueName = EValueName.getFromString(capability.getString(c.VALUE_NAME));
					c.eValueType = EValueType.getFromString(capability.getString(c.VALUE_TYPE));
					break;
				case CAPABILITY_LIST:
					c.eValueName = EValueName.getFromString(capability.getString(c.VALUE_NAME));
					c.eValueType = EValueType.getFromString(capability.getString(c.VALUE_TYPE));
					break;
				case DEFAULT_VALUES:
					break;
			
				}  				
			} else {
				c.eName = ECapabilityName.SIMPLE;
			}

			try {c.moduleInfo = capability.getString(c.MODULE_INFO);}
			catch (JSONException e){}
			c.desc = capability.getJSONObject(DESCRIPTION);
			c.ActionID = capability.getInt(c.ACTION_ID);
		} else {
			throw new IllegalArgumentException ("Invalid Type field, only 'Simple' or 'Complex' are allowed");
		}
		c.capability = capability;

		return c;
	}


	/**
	 * Always returns two elements, and any position it could not read stays 0.0. For example,
	 * RANGE {TAG_MIN:5} with no TAG_MAX prints a stack trace and returns [5.0, 0.0]; with no RANGE
	 * at all, it returns [0.0, 0.0].
	 */
	private static double[] getValueRangeFromJSON(JSONObject capability) {
		JSONObject jObj = null;
		double[] valuesRange = new double[2];
		try {
			jObj = new JSONObject();
			jObj = capability.getJSONObject(RANGE);
			valuesRange[0] = jObj.getDouble(MIN);
			valuesRange[1] = jObj.getDouble(MAX);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return valuesRange;
	}

	/**
	 * Only a two-element array is checked: the first element must be ">" or "<" and the second
	 * must parse as a double, so [">", "21.5"] passes while ["=", "3"] or [">", "abc"] throw
	 * IllegalArgumentException. Null arrays and arrays of any other length pass unchecked.
	 */
	private void checkComplexValues(JSONArray ja) {
		if (ja!= null)
		{
			if(ja.length() == 2){
				try {
					String comparisonOp = ja.getString(0);
					String toCompare = ja.getString(1);
					if (!(EComparisonOperator.GREATER_THAN.name.equals(comparisonOp))  && 
							!(EComparisonOperator.LESSER_THAN.name.equals(comparisonOp)) ){
						throw new IllegalArgumentException ("Invalid Comparison Operator, only '<' or '>' are allowed");
					}
					try {
						Double.parseDouble(toCompare);
					} catch (NumberFormatException nfe) {
						throw new IllegalArgumentException ("Invalid Comparison Parameter type, only 'number' are allowed");
					}
				} 
				catch (JSONException ex) {}			
			}
		}
	}

	/**
	 * Builds the copy through the seven-argument constructor, so an Input copy gets ActionID -99,
	 * and the value name, unit, type, range, step, possible values and module description are not
	 * carried over. If a language description is missing, null is returned; if only CHOSEN_VALUES
	 * is missing, the partly built copy is still returned.
	 */
	public LYT_CapabilityObj getCopy(){

		LYT_CapabilityObj rVal = null;
		try
		{
			rVal = new LYT_CapabilityObj(this.io,	this.desc.getString(DEFAULT_DESC), this.desc.getString(ENG_DESC),
					this.desc.getString(ITA_DESC), this.desc.getString(FRA_DESC), this.eName, this.ActionID);
			rVal.setModuleInfo(this.getModuleInfo());
			rVal.setCapabilityValues(this.capability.getJSONArray(CHOSEN_VALUES));
		}
		catch (IllegalArgumentException|NullPointerException|JSONException e) {}

		return rVal;
	}

	/**
	 * Returns true only when the array is non-null, the type is Complex and the put succeeds; the
	 * array object itself is stored.
	 */
	public boolean setCapabilityValues(JSONArray valuesArray){

		boolean bRet = false;

		if (valuesArray != null && this.type.equals(this.COMPLEX) ) {
			try {this.capability.put(CHOSEN_VALUES, valuesArray);bRet=true;} 
			catch (JSONException e) {}
		}

		return bRet;
	}
	/**
	 * Returns true whenever the array is non-null and the type is Complex; a failed put is not
	 * reflected in the result.
	 */
	public boolean setPossibleValues(JSONArray valuesArray){
		boolean bRet = false;

		if (valuesArray != null && this.type.equals(this.COMPLEX) ) {
			try {this.capability.put(POSSIBLE_VALUES, valuesArray);} 
			catch (JSONException e) {}
			bRet=true;

		}

		return bRet;
	}


	/**
	 * Entries that are not objects or that lack LABEL are skipped, so the result can be shorter
	 * than the input; a null list throws NullPointerException.
	 */
	public static ArrayList<String> getCategoryLabelsFromJSONArray (JSONArray categoryList)
	{
		ArrayList<String> labelList=new ArrayList<String>();
		for(int i=0; i<categoryList.length();i++){
			try {
				labelList.add(categoryList.getJSONObject(i).getString(LABEL));				
			} catch (JSONException e) {
			}
		}

		return labelList;
	}
	/**
	 * Builds a standalone description object from a string resource id, in the same shape as desc;
	 * it is not attached to any capability.
	 */
	public static JSONObject setCategoryLabel(int id, String defaultStr)
	{

		JSONObject desc = new JSONObject();
		String en = LanguageUtilities.getLocalString(Languages.ENGLISH, id);
		String it = LanguageUtilities.getLocalString(Languages.ITALIAN, id);
		String fr = LanguageUtilities.getLocalString(Languages.FRENCH, id);
		try {
			desc.put(ENG_DESC, en);
			desc.put(ITA_DESC, it);
			desc.put(FRA_DESC, fr);
			desc.put(DEFAULT_DESC, defaultStr);

		}catch (JSONException e) {}

		return desc;
	}
	/**
	 * Pairs a label with the capability's JSON under CATEGORY; getCategoryLabelsFromJSONArray
	 * reads the LABEL of objects in this shape.
	 */
	public static JSONObject getCategoryObj(NValuesCapability cap,String defaultStr)
	{
		JSONObject categoryObj=new JSONObject();

		try {
			categoryObj.put(LABEL, defaultStr);
			categoryObj.put(CATEGORY, cap.ToJsonObject());
		}catch (JSONException e) {}

		return categoryObj;
	}

	/**
	 * Same rule as setPossibleValues: true for any non-null array on a Complex capability.
	 */
	public boolean setCapabilityListValues(JSONArray values){

		boolean bRet = false;

		if (values != null && this.type.equals(this.COMPLEX) ) {
			try {this.capability.put(this.CAPABILITY_LIST_VALUES, values);} 
			catch (JSONException e) {}

			bRet=true;

		}

		return bRet;
	}
	/**
	 * Null for a Simple capability or when the key is absent; the same holds for
	 * getCapabilityValues and getPossibleValues.
	 */
	public JSONArray getCapabilityListValues(){
		JSONArray rVal = null;
		if (this.type.equals(this.COMPLEX) ){
			try {rVal = this.capability.getJSONArray(CAPABILITY_LIST_VALUES);} 
			catch (JSONException e) {}
		}
		return rVal;
	}

	public JSONArray getCapabilityValues() {

		JSONArray rVal = null;

		if (this.type.equals(this.COMPLEX) ){
			try {rVal = this.capability.getJSONArray(CHOSEN_VALUES);} 
			catch (JSONException e) {}
		}

		return rVal;
	}
	public JSONArray getPossibleValues() {

		JSONArray rVal = null;

		if (this.type.equals(this.COMPLEX) ){
			try {rVal = this.capability.getJSONArray(POSSIBLE_VALUES);} 
			catch (JSONException e) {}
		}

		return rVal;
	}

	/**
	 * Dispatches on the entity's class; each branch maps ActionID to that protocol's action type
	 * and asks the entity to verify this capability first. Null is returned when verification
	 * fails, when the entity class or device type has no branch, or when building the action
	 * throws.
	 */
	public LYT_ActionSuperObj toAction(LYT_EntitySuperObj Entity,int idPadre) {
		LYT_ActionSuperObj obj;
		if (Entity instanceof LYT_ZWDeviceObj) {
			LYT_ZWDeviceObj device = (LYT_ZWDeviceObj)Entity;
			LYT_ZW_ACTION_TYPE actionType = LYT_ZW_ACTION_TYPE.getLYTdeviceActionType(this.ActionID);
			if (!device.verifyCapability(this)) return null;
			else {
				// A Simple capability needs no parameters, so the action carries only its type,
				// parent id and device.
				if (!this.type.equals(this.COMPLEX) ) return new LYT_ZwActionObj(actionType,idPadre, device);
				else{
					LYT_ZwActionObj obj1;
				// Only three device-type groups build a complex Z-Wave action; any other type
				// reaches default and the method ends with null. Each group also saves the chosen
				// value to the Z-Wave database.
				LYT_ENTITY_TYPE etype = Entity.getLYTDeviceType();
				switch (etype){

				case THERMOSTATIC_HEAD_DONFOSS:
					try {

						obj1=new LYT_ZwActionObj(actionType,idPadre, device);
						obj=obj1;
						obj1.setSetvalueaction(SetValueActionType.SETVALUE_TEMPERATURE);
						JSONArray japaram= getCapabilityValues();
						obj1.setJSONArrayParam(japaram);
						// The first chosen value is taken as a Celsius temperature; a missing or
						// non-numeric value throws, which is caught and yields null.
						ZWdbController.getInstance().saveZwTemperatureValInDB(Entity.getID(), etype.type_code,
								(float)japaram.getDouble(0), "Celsius", "");  
						return obj;


					} catch (Exception e) {return null;}

				case MICRO_ILLUMINATOR_G2:
				case SMART_ENERGY_ILLUMINATOR:

					try {
						obj1=new LYT_ZwActionObj(actionType,idPadre, device);
						obj=obj1;
						obj1.setSetvalueaction(SetValueActionType.SETVALUE_DIMMER);
						JSONArray japaram=getCapabilityValues();
						obj1.setJSONArrayParam(japaram);

						// The first chosen value is read as an integer dimmer level, for example
						// [60] saves level 60.
						ZWdbController.getInstance().saveZwDimmerLevelValInDB(Entity.getID(), etype.type_code, japaram.getInt(0), "");
						return obj;

					}catch(Exception e) {return null;}

				case ZIPATO_BULB:

					try {
						obj1=new LYT_ZwActionObj(actionType,idPadre, device);
						obj=obj1;

						// For the bulb, SET_VALUE sends luminance and SET_COLOR_RGB sends a color;
						// any other name returns the action with no parameters and no database
						// write.
						if(this.eName.equals(ECapabilityName.SET_VALUE)){
							obj1.setSetvalueaction(SetValueActionType.SET_LUMINANCE);
							JSONArray japaram=getCapabilityValues();
							obj1.setJSONArrayParam(japaram);
							ZWdbController.getInstance().saveZWLuminanceValInDB(Entity.getID(), etype.type_code, japaram.getInt(0), ""); 
							return obj;
						}
						else if(this.eName.equals(ECapabilityName.SET_COLOR_RGB)){
							obj1.setSetvalueaction(SetValueActionType.SET_COLOR_RGB);
							JSONArray japaram=getCapabilityValues();
							obj1.setJSONArrayParam(japaram);
							ZWdbController.getInstance().saveZwColorValInDB(Entity.getID(), etype.type_code,RGBCapability.getRGBIntArray(japaram) , "");
							return obj;
						}
						return obj;
					}catch(Exception e) {return null;}

				default: 
					break;


				}
				} 
			} 
		
		
		}

		else if (Entity instanceof LYT_ZBDeviceObj) {
			LYT_ZBDeviceObj device = (LYT_ZBDeviceObj)Entity;
			LYT_ZB_ACTION_TYPE actionType = LYT_ZB_ACTION_TYPE.getLYTdeviceActionType(this.ActionID);
			if (!device.verifyCapability(this)) return null;
			else {
				// A complex Zigbee action receives the chosen-values array directly.
				if (!this.type.equals(this.COMPLEX) ) return new LYT_ZbActionObj(actionType, idPadre, device);
				else return new LYT_ZbActionObj(actionType, idPadre, device, this.getCapabilityValues());
			} 
		} else if (Entity instanceof LYT_RuleObj) {
			// Rule actions carry no chosen values, only the mapped action type.
			LYT_RuleObj rule = (LYT_RuleObj)Entity;
			LYT_RULE_ACTION_TYPE actionType = LYT_RULE_ACTION_TYPE.getLYTdeviceActionType(this.ActionID);
			if (!rule.verifyCapability(this)) return null;
			else return new LYT_RuleActionObj(actionType, idPadre, rule);     
		}else if ( Entity instanceof LYT_DLinkObj  ||  Entity instanceof LYT_OnBoardCamObj ||
				Entity instanceof LYT_DropcamObj || Entity instanceof LYT_FoscamObj ){
			
			obj=null;
			
			try{

				// For cameras, only the REGISTER and SIMPLE names produce an action; any other
				// name, or a failed verification, ends with null.
				LYT_CAM_ACTION_TYPE actionType=LYT_CAM_ACTION_TYPE.getLYTdeviceActionType(this.ActionID);	

				if(this.eName.equals(ECapabilityName.REGISTER)){

							if(Entity.verifyCapability(this)){ 
								JSONArray jareg=getCapabilityValues();
								
								// Two elements are read as [duration, interval], for example [30,
								// 1000] sets registration time 30 and delay 1000.
								if(jareg.length()==2){
									int duration=jareg.getInt(0);
									int interval=jareg.getInt(1);
									LYT_CameraActionObj	camera=new LYT_CameraActionObj(actionType, idPadre, Entity);
									camera.setTimeRegistration(duration);
									camera.setDelayMillis(interval);
									return camera;
							}
									// single value in the form "registrationTime:delay"
									String capabilityValues = getCapabilityValues().getString(0);

									// For "30:1000" this gives 30 and 1000. With no colon, indexOf
									// returns -1, substring throws, and the catch returns obj,
									// which is still null.
									String registrationTime = capabilityValues.substring(0, capabilityValues.indexOf(":"));
									String delay = capabilityValues.substring(capabilityValues.indexOf(":") + 1);
									
									LYT_CameraActionObj	camera=new LYT_CameraActionObj(actionType, idPadre, Entity);
									camera.setTimeRegistration(Integer.parseInt(registrationTime));
									camera.setDelayMillis(Integer.parseInt(delay));
									return camera;
							}
							
						}
						
						else if((this.eName.equals(ECapabilityName.SIMPLE))){
								if(Entity.verifyCapability(this)){ 
									LYT_CameraActionObj camera = new LYT_CameraActionObj(actionType, idPadre, Entity);
									return camera;
								}
							}
						}

				
				
				catch (Exception e) { return obj;}
			}

		
		return null;
		}
	
	

	
	/**
	 * Two capabilities are equal only when both have JSON and descriptions, the same ActionID
	 * (neither -1), the same type and I/O, and all four description strings equal; Complex ones
	 * also need the same capability name. Chosen values, value fields and range are not compared.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		LYT_CapabilityObj other = (LYT_CapabilityObj) obj;
		if (this.capability != null && other.capability != null) {  //verifico se l'oggetto della Capability esiste
			if (this.desc != null && other.desc != null) { //verifico se l'oggetto delle descrizioni è esistente
				if (this.ActionID != -1 && other.ActionID != -1) { //verifico che la actionID sia stata impostata
					if (this.ActionID == other.ActionID) {  //verifico se la actionID sia uguale
						if (this.type == null) return false;
						else if (other.type == null) return false;
						else if (this.type.equals(other.getType())) { //verifico che il tipo di capability sia uguale
							if (this.io == null) return false;
							else if (other.io == null) return false;
							else if (this.io.equals(other.getIO())) { //verifico che I/O sia uguale

								try {		//verifico che le descrizioni siano uguali!
									if (other.desc.getString(DEFAULT_DESC).equals(this.desc.getString(DEFAULT_DESC)) == false) return false;
									if (other.desc.getString(ENG_DESC).equals(this.desc.getString(ENG_DESC)) == false) return false;
									if (other.desc.getString(ITA_DESC).equals(this.desc.getString(ITA_DESC)) == false) return false;
									if (other.desc.getString(FRA_DESC).equals(this.desc.getString(FRA_DESC)) == false) return false;
								} catch (JSONException e) { Log.e("CapabilityObject", "Equal: it's impossible to get one of the descriptions");
								return false;
								}
								if (this.type.equals(SIMPLE)) return true;
								else if (this.type.equals(COMPLEX)) {
									if (this.eName == null) return false;
									else if (other.eName == null) return false;
									else if (this.eName == other.eName) return true; 
									else return false;
								} 
								else return false;	//nel caso in cui il tipo di capability non sia SIMPLE o COMPLEX
							} 
							else return false; //nel caso in cui l'I/O sia diverso.
						} 
						else return false;	//tipo di Capability Obj diversi
					} 
					else return false;
				} 
				else return false;
			} 
			else return false;
		} 
		else return false;	
	}
	
	public String getType () {
		return this.type;
	}
	public String getIO (){
		return this.io;
	}
	/**
	 * A "Simple" type always reports SIMPLE, whatever eName holds.
	 */
	public ECapabilityName getCapabilityType() {
		return (this.type.equals("Simple"))? ECapabilityName.SIMPLE : this.eName;
	}

	/**
	 * Any Languages value other than the three listed falls back to the default description; a
	 * missing key is logged and gives null.
	 */
	public String getDescription(Languages lang) {
		String result = null;
		try {
			switch (lang) {
			case ENGLISH: 
				result = desc.getString(ENG_DESC); break;
			case ITALIAN: 
				result = desc.getString(ITA_DESC); break;
			case FRENCH:
				result = desc.getString(FRA_DESC); break;
			default:
				result = desc.getString(DEFAULT_DESC); break;
			}
		} catch (JSONException e) {
			Log.e("CapabilityObj", "Error during getting the Description!");
		}
		return result;
	}

	/**
	 * Picks the language from the default locale's ISO-3 code, for example an Italian locale gives
	 * "ita" and thus Italian; any unmatched language falls back to English.
	 */
	public String getDescription() {
		Languages lang = Languages.ENGLISH;
		Locale loc = Locale.getDefault();
		if (loc.getISO3Language().equals(Locale.ENGLISH.getISO3Language())) lang = Languages.ENGLISH;
		else if (loc.getISO3Language().equals(Locale.ITALIAN.getISO3Language()) || loc.getISO3Language().equals(Locale.ITALY.getISO3Language())) lang = Languages.ITALIAN; 
		else if (loc.getISO3Language().equals(Locale.FRENCH.getISO3Language()) || loc.getISO3Language().equals(Locale.FRANCE.getISO3Language())) lang = Languages.FRENCH;

		return this.getDescription(lang);
	}

	/**
	 * Returns the live object, not a copy.
	 */
	public JSONObject ToJsonObject(){
		return this.capability; 
	}

	/**
	 * The state-based overloads set ActionID to 0, while the action-type overloads use the action
	 * code. Each one fills the three languages from a string resource, takes the default text from
	 * the caller, writes desc and ACTION_ID into the JSON, and returns false only if a put fails.
	 */
	public boolean setSimpleDescription(DeviceState description, String defaultStr) {

		boolean result = false;
		int id = description.stateStrID;
		this.ActionID = 0;
		String en = LanguageUtilities.getLocalString(Languages.ENGLISH, id);
		String it = LanguageUtilities.getLocalString(Languages.ITALIAN, id);
		String fr = LanguageUtilities.getLocalString(Languages.FRENCH, id);
		try {
			desc.put(ENG_DESC, en);
			desc.put(ITA_DESC, it);
			desc.put(FRA_DESC, fr);
			desc.put(DEFAULT_DESC, defaultStr);

			this.capability.put(DESCRIPTION,desc);
			this.capability.put(ACTION_ID, this.ActionID);
			result = true;
		}catch (JSONException e) {Log.e("CapabilityObj", "Error during setting the Simple Description!");}

		return result;
	}

	/**
	 * ActionID becomes the Z-Wave action code, and the labels come from that action's string
	 * resource.
	 */
	public boolean setSimpleDescription(LYT_ZW_ACTION_TYPE description, String defaultStr) {

		boolean result = false;
		int id = description.string_id;
		this.ActionID = description.action_code;
		String en = LanguageUtilities.getLocalString(Languages.ENGLISH, id);
		String it = LanguageUtilities.getLocalString(Languages.ITALIAN, id);
		String fr = LanguageUtilities.getLocalString(Languages.FRENCH, id);
		try {
			desc.put(ENG_DESC, en);
			desc.put(ITA_DESC, it);
			desc.put(FRA_DESC, fr);
			desc.put(DEFAULT_DESC, defaultStr);

			this.capability.put(DESCRIPTION,desc);
			this.capability.put(ACTION_ID, this.ActionID);
			result = true;
		}catch (JSONException e) {Log.e("CapabilityObj", "Error during setting the Simple Description!");}

		return result;
	}
	/**
	 * Delegates to the general int overload, using the hub action's string id and action code.
	 */
	public boolean setSimpleDescription(LYT_ALYT_HUB_ACTION_TYPE description, String defaultStr) {
		return setSimpleDescription(description.string_id,description.action_code, defaultStr);
	}
	/**
	 * The general form behind the hub overload: the caller gives the string resource id, action id
	 * and default text directly.
	 */
	public boolean setSimpleDescription(int id, int actionid, String defaultStr) {
		this.ActionID = actionid;
		String en = LanguageUtilities.getLocalString(Languages.ENGLISH, id);
		String it = LanguageUtilities.getLocalString(Languages.ITALIAN, id);
		String fr = LanguageUtilities.getLocalString(Languages.FRENCH, id);
		boolean result;
		try {
			desc.put(ENG_DESC, en);
			desc.put(ITA_DESC, it);
			desc.put(FRA_DESC, fr);
			desc.put(DEFAULT_DESC, defaultStr);

			this.capability.put(DESCRIPTION,desc);
			this.capability.put(ACTION_ID, this.ActionID);
			result = true;
		}catch (JSONException e) {Log.e("CapabilityObj", "Error during setting the Simple Description!");
		result = false;
		}

		return result;
	}
	/**
	 * Zigbee device states also set ActionID to 0.
	 */
	public boolean setSimpleDescription(LYT_ZBDeviceObj.DeviceState description, String defaultStr) {

		boolean result = false;
		int id = description.stateStrID;
		this.ActionID = 0;
		String en = LanguageUtilities.getLocalString(Languages.ENGLISH, id);
		String it = LanguageUtilities.getLocalString(Languages.ITALIAN, id);
		String fr = LanguageUtilities.getLocalString(Languages.FRENCH, id);
		try {
			desc.put(ENG_DESC, en);
			desc.put(ITA_DESC, it);
			desc.put(FRA_DESC, fr);
			desc.put(DEFAULT_DESC, defaultStr);

			this.capability.put(DESCRIPTION,desc);
			this.capability.put(ACTION_ID, this.ActionID);
			result = true;
		}catch (JSONException e) {Log.e("CapabilityObj", "Error during setting the Simple Description!");}

		return result;
	}
	
	/**
	 * Radio security device states also set ActionID to 0.
	 */
	public boolean setSimpleDescription(LYT_RSDeviceObj.RsDeviceState description, String defaultStr) {

		boolean result = false;
		int id = description.stateStrID;
		this.ActionID = 0;
		String en = LanguageUtilities.getLocalString(Languages.ENGLISH, id);
		String it = LanguageUtilities.getLocalString(Languages.ITALIAN, id);
		String fr = LanguageUtilities.getLocalString(Languages.FRENCH, id);
		try {
			desc.put(ENG_DESC, en);
			desc.put(ITA_DESC, it);
			desc.put(FRA_DESC, fr);
			desc.put(DEFAULT_DESC, defaultStr);

			this.capability.put(DESCRIPTION,desc);
			this.capability.put(ACTION_ID, this.ActionID);
			result = true;
		}catch (JSONException e) {Log.e("CapabilityObj", "Error during setting the Simple Description!");}

		return result;
	}

	/**
	 * On-board device states also set ActionID to 0.
	 */
	public boolean setSimpleDescription(LYT_OnBoardDeviceObj.DeviceState description, String defaultStr) {

		boolean result = false;
		int id = description.stateStrID;
		this.ActionID = 0;
		String en = LanguageUtilities.getLocalString(Languages.ENGLISH, id);
		String it = LanguageUtilities.getLocalString(Languages.ITALIAN, id);
		String fr = LanguageUtilities.getLocalString(Languages.FRENCH, id);
		try {
			desc.put(ENG_DESC, en);
			desc.put(ITA_DESC, it);
			desc.put(FRA_DESC, fr);
			desc.put(DEFAULT_DESC, defaultStr);

			this.capability.put(DESCRIPTION,desc);
			this.capability.put(ACTION_ID, this.ActionID);
			result = true;
		}catch (JSONException e) {Log.e("CapabilityObj", "Error during setting the Simple Description!");}

		return result;
	}

	/**
	 * On-board camera states also set ActionID to 0.
	 */
	public boolean setSimpleDescription(LYT_OnBoardCamObj.DeviceState description, String defaultStr) {

		boolean result = false;
		int id = description.stateStrID;
		this.ActionID = 0;
		String en = LanguageUtilities.getLocalString(Languages.ENGLISH, id);
		String it = LanguageUtilities.getLocalString(Languages.ITALIAN, id);
		String fr = LanguageUtilities.getLocalString(Languages.FRENCH, id);
		try {
			desc.put(ENG_DESC, en);
			desc.put(ITA_DESC, it);
			desc.put(FRA_DESC, fr);
			desc.put(DEFAULT_DESC, defaultStr);

			this.capability.put(DESCRIPTION,desc);
			this.capability.put(ACTION_ID, this.ActionID);
			result = true;
		}catch (JSONException e) {Log.e("CapabilityObj", "Error during setting the Simple Description!");}

		return result;
	}


}
