/*
 * Models one logged event and converts it to and from JSON in two layouts. Its data is an id, a
 * time string, a parent event, a result, an event type, the generating entity and extra JSON
 * details. The JSON constructor picks the layout by whether a nested generator object is present.
 * ToJsonObj picks it from the requested protocol version: V4 and later nest the generator fields,
 * while older versions write flat keys and a converted time. The event type decides the macro
 * category through getMacroCategoria, and getEventTypes gives the reverse lookup for most
 * categories.
 */
package com.valnofen.lyt.objects.entities;

import android.app.Activity;

import com.example.lycresourcelibaray.R;
import com.valnofen.lyt.flavors.LytGlobalValues;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.JsonPublicTags;
import com.valnofen.lyt.utilities.LYT_Log;
import com.valnofen.lyt.utilities.MyLog;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The natural order runs by event time with the newest first (see compareTo), so sorting a list of
 * events puts the latest at the front.
 */
public class LYT_EventObj_V2 implements Comparable<LYT_EventObj_V2>{
	
	/**
	 * Key of the nested generator object, which holds the TAG_GENERATOR_* keys. Its presence in
	 * parsed JSON selects the V4 branch of the JSON constructor.
	 */
	private final static String TAG_EVENT_GENERATOR = "TAG_EVENT_GENERATOR";
	private final static String TAG_GENERATOR_ID = "TAG_GENERATOR_ID";
	private final static String TAG_EVENT_ID = "TAG_EVENT_ID";
	private final static String TAG_FATHER_EVENT = "TAG_FATHER_EVENT";
	private final static String TAG_TIME = "TAG_TIME";
	private final static String TAG_RESULT = "TAG_RESULT";
	private final static String TAG_GENERATOR_DESCRIPTION = "TAG_GENERATOR_DESCRIPTION";
	private final static String TAG_EVENT_TYPE = "TAG_EVENT_TYPE";
	private final static String TAG_GENERATOR_TYPE = "TAG_GENERATOR_TYPE";
	private final static String TAG_MACRO_CATEGORY = "TAG_MACRO_CATEGORY";
	private final static String TAG_MORE_DETAILS = "TAG_MORE_DETAILS";
	private final static String TAG_GENERATOR_PROTOCOL = "TAG_GENERATOR_PROTOCOL";

	// ---------------- old TAGS
	private final static String V0_TAG_ID_PADRE = "TAG_ID_PADRE";
	private final static String V0_TAG_ID_DISPOSITIVO = "TAG_ID_DISPOSITIVO";

	/**
	 * Flat keys for the entity type code and the event type code, read and written only in the
	 * branches for protocols before V4.
	 */
	private final static String V0_TAG_TIPO_DISPOSITIVO = "TAG_TIPO_DISPOSITIVO";
	private final static String V0_TAG_TIPO_EVENTO = "TAG_TIPO_EVENTO";
	
	private int idEvento;
	private String generator_description;
	/**
	 * Stored exactly as given. compareTo and time_converter expect a dd-MM-yyyy HH:mm:ss time
	 * followed by a zone name and a parenthesised numeric offset.
	 */
	private String time;
	/**
	 * Set only through setUnixTime; neither constructor nor ToJsonObj touches it.
	 */
	private long unixTime;
	/**
	 * Parent event id, written as TAG_FATHER_EVENT in V4 JSON and as V0_TAG_ID_PADRE in the older
	 * layout.
	 */
	private int idPadre;
	private String Result;
	private LYT_EventObj_V2.TipoEvento evento;
	private ConstantValueLYT.LYT_ENTITY_TYPE generatoreEvento;
	/**
	 * Filled only by the field constructor; an event parsed from JSON keeps 0.
	 */
	private int device_protocol;

	/**
	 * Derived from the event type by the field constructor, read as stored from V4 JSON, and fixed
	 * to MACRO_DEBUG for older JSON. It therefore need not match getMacroCategoria().
	 */
	private MacroCategoria macro;
	private int idDispositivo;
	/**
	 * An empty object when V4 JSON lacks the details, and null for older-layout JSON or when the
	 * caller passes null.
	 */
	private JSONObject additional_info;
	
	private LYT_Log log;

	// is the version of the json protocol used
	public static String IS_VERSION ="Protocol_Version";

	/**
	 * Set only by the JSON constructor; the field constructor leaves it null.
	 */
	public LytProtocol.EProtocolVersion eVersion;

	public LYT_EventObj_V2(int id_evento, String formatted_date,  int id_padre, String description, ConstantValueLYT.LYT_ENTITY_TYPE lytDeviceType,  int id_device, TipoEvento tipo_evento, int protocolType, String result, JSONObject more_info){
		idEvento = id_evento;
		generator_description = description;
		time = formatted_date;
		idPadre = id_padre;
		Result = result;
		evento = tipo_evento;
		generatoreEvento = lytDeviceType;
		idDispositivo = id_device;
		device_protocol=protocolType;
		// Must follow the assignment of evento, because getMacroCategoria switches on it. A null
		// tipo_evento makes that switch throw NullPointerException.
		macro = getMacroCategoria();
		additional_info = more_info;
	}
	
	/**
	 * Parses either layout. Missing keys are logged or printed rather than thrown, so the result
	 * can be a partly filled event.
	 */
	public LYT_EventObj_V2(JSONObject rawObj){
		try {
			// getInt throws JSONException both when the key is missing and when its value cannot
			// be read as an int, so either case falls back to V0.
			eVersion = LytProtocol.EProtocolVersion.getEnumFromInt(rawObj.getInt(IS_VERSION));
		} catch (JSONException ex) {
			eVersion = LytProtocol.EProtocolVersion.V0;
		}
		if(rawObj.has(TAG_EVENT_GENERATOR)){
			// we are dealing with a v4 protocol
			try{
				// All reads share one try, so the first missing or mistyped key stops the rest.
				// For example, a missing TAG_RESULT leaves Result, evento, macro, generator type
				// and device id at their defaults, while id, time and parent are already set.
				idEvento = rawObj.getInt(TAG_EVENT_ID);
				time = rawObj.getString(TAG_TIME);
				idPadre = rawObj.getInt(TAG_FATHER_EVENT);
				Result = rawObj.getString(TAG_RESULT);
				// An unknown type code maps to NULL_EVENT, but an unknown macro number makes
				// getMacro return null.
				evento = TipoEvento.getTipo(rawObj.getInt(TAG_EVENT_TYPE));
				macro = MacroCategoria.getMacro(rawObj.getInt(TAG_MACRO_CATEGORY));
				generatoreEvento = ConstantValueLYT.LYT_ENTITY_TYPE.getLYTtype(((JSONObject)rawObj.get(TAG_EVENT_GENERATOR)).getInt(TAG_GENERATOR_TYPE));
				idDispositivo = ((JSONObject)rawObj.get(TAG_EVENT_GENERATOR)).getInt(TAG_GENERATOR_ID);
				try{
					// Any failure here, whether a missing key or a non-object value, yields an
					// empty object, so reaching this step leaves the details non-null.
					additional_info = rawObj.getJSONObject(TAG_MORE_DETAILS);
				}catch(Exception ex){
					additional_info = new JSONObject();
				}

			} catch(JSONException e){
				MyLog.d("LYT_EventObj", "error constructing the LYT_EventObj from jsonObj: " + e.getMessage());
			}
			try{
				// Re-encodes the description with the platform default charset and decodes the
				// bytes as UTF-8. If the generator object or its description is missing, the flat
				// TAG_DESCRIPTION key is tried, and if that is missing too the description stays
				// null.
				generator_description = new String(((JSONObject)rawObj.get(TAG_EVENT_GENERATOR)).getString(TAG_GENERATOR_DESCRIPTION).getBytes(), "UTF-8");
			} catch(Exception e1) {
				try {
					generator_description = rawObj.getString("TAG_DESCRIPTION");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else{ // this is an old protocol
			// tags whose names depend on the protocol version
			JsonPublicTags.VersionedPublicTags vpt = JsonPublicTags.check(eVersion);

			try{
				// Only the id key comes from the version-specific tag set. The older layout
				// carries no macro or details, so macro is pinned to MACRO_DEBUG and
				// additional_info to null.
				idEvento = rawObj.getInt(vpt.TAG_ID);
				time = rawObj.getString(TAG_TIME);
				idPadre = rawObj.getInt(V0_TAG_ID_PADRE);
				Result = rawObj.getString(TAG_RESULT);
				evento = TipoEvento.getTipo(rawObj.getInt(V0_TAG_TIPO_EVENTO));
				macro = MacroCategoria.MACRO_DEBUG;
				generatoreEvento = ConstantValueLYT.LYT_ENTITY_TYPE.getLYTtype(rawObj.getInt(V0_TAG_TIPO_DISPOSITIVO));
				idDispositivo = rawObj.getInt(V0_TAG_ID_DISPOSITIVO);
				additional_info = null;

			} catch(JSONException e){
				MyLog.d("LYT_EventObj", "error constructing the LYT_EventObj from jsonObj: " + e.getMessage());
			}
		}
	}

	/**
	 * Returns the details as JSON text rather than as the object.
	 */
	public String getAdditionalInfo(){
		return additional_info.toString();
	}

	public void setAdditionalInfo(JSONObject more_info){
		this.additional_info = more_info;
	}

	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	
	public long getUnixTime() {
		return unixTime;
	}
	public void setUnixTime(long unixTime) {
		this.unixTime = unixTime;
	}
	public int getIdPadre() {
		return idPadre;
	}
	public void setIdPadre(int idPadre) {
		this.idPadre = idPadre;
	}
	public String getResult() {
		return Result;
	}
	public void setResult(String Result) {
		this.Result = Result;
	}
	/**
	 * Returns the numeric code, not the enum; ALLARME, for example, gives 15.
	 */
	public int getTipo() {
		return evento.GetCode();
	}
	public void setTipo(TipoEvento tipo) {
		this.evento = tipo;
	}
	/**
	 * Returns the entity type's numeric type_code rather than the enum.
	 */
	public int getGeneratore() {
		return generatoreEvento.type_code;
	}

	public int getDeviceProtocolType(){
		return device_protocol;
	}

	public void setGeneratore(ConstantValueLYT.LYT_ENTITY_TYPE type) {
		this.generatoreEvento = type;
	}
	public int getIdDevice() {
		return idDispositivo;
	}
	public void setIdDevice(int idDispositivo) {
		this.idDispositivo = idDispositivo;
	}
	public void setIdEvento(int idEvento) {
		this.idEvento = idEvento;
	}
	
	public String getGeneratorDescrption(){
		return this.generator_description;
	}
	public int getIdEvento(){
		return idEvento;
	}
	
	@Override
	public String toString() {
		// Leaves out macro, protocol, Unix time and details.
		return "Event [ id = " + idEvento + ", time = " + time + ", idPadre = " 
				+ idPadre + ", Result = " + Result +  ", Description = "+  generator_description+ ", TipoEvento = " + evento 
				+ ", GeneratoreEvento = " + generatoreEvento  + ", IdDispositivo = " + idDispositivo + " ]";                                                        
	}

	/**
	 * Returns null if any put raises JSONException; only the V4 branch logs the message.
	 */
	public JSONObject ToJsonObj(LytProtocol.EProtocolVersion ver) {
		JSONObject jsonObj = new JSONObject();
		JsonPublicTags.VersionedPublicTags vpt = JsonPublicTags.check(ver);
		// V4 and later put the generator's id, description, type and protocol in their own object,
		// while older versions get a single flat object.
		if (ver.isAtLeast(LytProtocol.EProtocolVersion.V4)) {
			try {
				// create the generator obj
				JSONObject jsonObj_generator = new JSONObject();
				jsonObj_generator.put(TAG_GENERATOR_ID, this.idDispositivo);
				jsonObj_generator.put(TAG_GENERATOR_DESCRIPTION, this.generator_description);
				jsonObj_generator.put(TAG_GENERATOR_TYPE, this.generatoreEvento.type_code);
				jsonObj_generator.put(TAG_GENERATOR_PROTOCOL, this.getDeviceProtocolType());

				// create the event obj
				jsonObj.put(TAG_TIME, this.getTime());
				jsonObj.put(TAG_RESULT, this.getResult());
				jsonObj.put(TAG_EVENT_TYPE, this.evento.GetCode());
				jsonObj.put(IS_VERSION, ver.getVersion());
				jsonObj.put(TAG_EVENT_GENERATOR, jsonObj_generator);
				jsonObj.put(TAG_FATHER_EVENT, this.getIdPadre());
				jsonObj.put(TAG_MACRO_CATEGORY, macro.GetMacro());
				// put with a null value removes the key, so the V4 output omits
				// TAG_MORE_DETAILS when additional_info is not set.
				jsonObj.put(TAG_MORE_DETAILS, this.additional_info);
				jsonObj.put(TAG_EVENT_ID, this.getIdEvento());

			} catch (JSONException exception) {
				LYT_Log log = new LYT_Log(this);
				log.print("error constructing the jsonObj: " + exception.getMessage());
				jsonObj = null;
			}
		} else {
			// for previous protocols we have to create the jsonobj in a different form
			try {
				jsonObj.put(vpt.TAG_ID, this.getIdEvento());
				// time_converter rewrites the time. When it yields null, put removes the key, so
				// TAG_TIME is then absent from the output.
				jsonObj.put(TAG_TIME, time_converter(this.getTime()));
				jsonObj.put(V0_TAG_ID_PADRE, this.getIdPadre());
				jsonObj.put(TAG_RESULT, this.getResult());
				// Appends the enum name of the event type: codes are unique, so getTipo on the
				// event's own code returns the same constant. A description of Kitchen with
				// ON_EVENT becomes "Kitchen ON_EVENT".
				jsonObj.put("TAG_DESCRIPTION", generator_description +" "+ TipoEvento.getTipo(this.evento.GetCode()));
				jsonObj.put(V0_TAG_TIPO_EVENTO, this.evento.GetCode());
				jsonObj.put(V0_TAG_TIPO_DISPOSITIVO, this.generatoreEvento.type_code);
				jsonObj.put(TAG_GENERATOR_PROTOCOL, this.getDeviceProtocolType());
				jsonObj.put(V0_TAG_ID_DISPOSITIVO, this.idDispositivo);
				jsonObj.put(IS_VERSION, ver.getVersion());
			} catch (JSONException e) {
				jsonObj = null;
			}
		}

		return jsonObj;
	}
	
	/**
	 * Turns a day-first time with zone name and offset into a yyyy-MM-dd HH:mm:ss.0 string, using
	 * the mode in LytGlobalValues.type_of_conversion. The UTC mode renders the instant in UTC, and
	 * the DEFAULT mode renders it in the JVM default zone through Timestamp.toString. Returns null
	 * if the text does not parse or the setting matches neither mode.
	 */
	protected String time_converter(String date){
		String sRetv = null;
		// A new formatter is built on each call, so no SimpleDateFormat instance, which is not
		// thread-safe, is shared.
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss z'('Z')'", Locale.US);
		if(LytGlobalValues.type_of_conversion.equals (LytGlobalValues.EnumTimeConversionType.UTC.toString())){
			try {
				Date _date = formatter.parse(date);
				SimpleDateFormat f2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
				f2.setTimeZone(TimeZone.getTimeZone("UTC"));
				// The parsed pattern has no fraction, so the fixed ".0" matches what
				// Timestamp.toString gives for whole seconds in the DEFAULT branch.
				sRetv = f2.format(_date) + ".0";
			} catch (ParseException e) {
				// unparsable date: return null
			}
			
		}else if(LytGlobalValues.type_of_conversion.equals (LytGlobalValues.EnumTimeConversionType.DEFAULT.toString())){
			try {
				Date _date = formatter.parse(date);
				Timestamp ts2 = new Timestamp(_date.getTime());
				sRetv = ts2.toString();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return sRetv;
	}
	
	/**
	 * Computes the category from evento instead of reading the stored macro. STREAMING,
	 * STOP_REGISTRATION and REGISTER reach the default and count as MACRO_FAIL, and no type maps
	 * to MACRO_WARNING.
	 */
	public MacroCategoria getMacroCategoria(){
		MacroCategoria macro;
		switch(evento){
		case NULL_EVENT:
		case LOGIN_ERROR:
		case LOGOUT_ERROR:
			macro = MacroCategoria.MACRO_FAIL;
			break;
			
		case ON_EVENT:
		case OFF_EVENT:
		case ACTIVATION:
		case DEACTIVATION:
		case VALUE_SETTING:
		case MOVE_EVENT:
		case DEVICE_REPORT:
		case START_LIVE:
		case STOP_LIVE:
		case RIPOSO:
		case REACHABLE:
		case INTERNET : 
			macro = MacroCategoria.MACRO_IDLE;
			break;
			
		case ADD_PROG:
		case CHANGE_PROG:
			macro = MacroCategoria.MACRO_EDIT;
			break;
			
		case LOGIN_LOCAL:
		case LOGOUT_LOCAL:
		case LOGIN_SERVER:
		case LOGOUT_SERVER:
			macro = MacroCategoria.MACRO_LOG;
			break;
			
		case ALLARME:
			macro = MacroCategoria.MACRO_ALARM;
			break;
			
		case RULE_ACTIVATION:
			macro = MacroCategoria.MACRO_RULE_EXECUTION;
			break;
			
		case ADDING_DEVICE:
			macro = MacroCategoria.MACRO_ADD;
			break;
			
		case REMOVING_DEVICE:
			macro = MacroCategoria.MACRO_REMOVE;
			break;

		// Shares MACRO_ALARM with ALLARME, and getEventTypes lists both under that category.
		case NOT_REACHABLE:
			macro = MacroCategoria.MACRO_ALARM;
			break;

		case DEBUG:
			macro = MacroCategoria.MACRO_DEBUG;
			break;

		default:
			macro = MacroCategoria.MACRO_FAIL;
			break;
		}
		return macro;
	}

	public MacroCategoria getMacro() {
		return macro;
	}

	public void setMacro(MacroCategoria macro) {
		this.macro = macro;
	}

	/**
	 * Codes 0 to 28 run consecutively and DEBUG uses 100, so each code is unique and getTipo finds
	 * at most one match. idString is the Android string resource for the label.
	 */
	public enum TipoEvento {
		NULL_EVENT(0, R.string.none), ON_EVENT(1, R.string.on), OFF_EVENT(2, R.string.off), ACTIVATION(3, R.string.activated), DEACTIVATION(4, R.string.deactivated), VALUE_SETTING(5, R.string.value_setting), MOVE_EVENT(6, R.string.move_event), DEVICE_REPORT(7, R.string.device_report), 
		ADD_PROG(8, R.string.add_prog_event), LOGIN_LOCAL(9, R.string.local_login), LOGOUT_LOCAL(10, R.string.local_logout), LOGIN_SERVER(11, R.string.server_login), LOGOUT_SERVER(12, R.string.server_logout), LOGIN_ERROR(13, R.string.login_error), LOGOUT_ERROR(14, R.string.logout_error), 
		ALLARME(15, R.string.allarme), RULE_ACTIVATION(16, R.string.rule_activation), ADDING_DEVICE(17, R.string.adding_device_event), REMOVING_DEVICE(18, R.string.removing_device_event), START_LIVE(19,R.string.start_live), STOP_LIVE(20,R.string.stop_live), STREAMING(21,R.string.streaming), CHANGE_PROG(22, R.string.change_prog_event), RIPOSO(23, R.string.idle_state), REACHABLE(24, R.string.reachable), NOT_REACHABLE(25, R.string.not_reachable), STOP_REGISTRATION(26, R.string.stop_registration), REGISTER(27, R.string.register), INTERNET(28, R.string.no_internet), DEBUG(100, R.string.debug);

		private final int codTipo;
		public final int idString;

		TipoEvento(int tipo, int idStringa){
			this.codTipo = tipo;
			this.idString = idStringa;
		}
		
		public int GetCode(){
			return codTipo;
		}

		/**
		 * Linear scan over all constants. A code with no constant, such as 29, gives NULL_EVENT
		 * rather than null.
		 */
		public static TipoEvento getTipo(int codTipo){
			for(TipoEvento te: TipoEvento.values()){
				if(te.codTipo == codTipo){
					return te;
				}
			}
			return TipoEvento.NULL_EVENT;
		}
	}
	
	/**
	 * Numbers run 1 to 9, plus 100 for MACRO_DEBUG, which reuses the label and icon resources of
	 * MACRO_LOG.
	 */
	public enum MacroCategoria{
        MACRO_ADD(1, R.string.macro_add, R.drawable.adding),
        MACRO_REMOVE(2, R.string.macro_remove, R.drawable.delete),
        MACRO_FAIL(3, R.string.macro_fail, R.drawable.failed),
        MACRO_LOG(4, R.string.macro_log, R.drawable.log),
        MACRO_ALARM(5, R.string.macro_alarm, R.drawable.alarm_v2),
        MACRO_IDLE(6, R.string.macro_change_state, R.drawable.change_state),
        MACRO_WARNING(7, R.string.macro_warning, R.drawable.warning),
        MACRO_EDIT(8, R.string.macro_edit, R.drawable.edit),
        MACRO_RULE_EXECUTION(9, R.string.macro_rule_execution, R.drawable.rule_execution),
		MACRO_DEBUG(100, R.string.macro_log, R.drawable.log);

		
		public final int macroNum, stringId, idIcon;
		
		MacroCategoria(int num, int idStringa, int idIcona){
			this.macroNum = num;
			stringId = idStringa;
			idIcon = idIcona;
		}
		
		public int GetMacro(){
			return this.macroNum;
		}
		
		/**
		 * Unlike TipoEvento.getTipo, an unknown number such as 0 gives null.
		 */
		public static MacroCategoria getMacro(int macroNum){
			for(MacroCategoria mc : MacroCategoria.values()){
				if(mc.macroNum == macroNum){
					return mc;
				}
			}
			return null;
		}
		
		/**
		 * Copies every constant except the last declared one, which with the current order drops
		 * MACRO_DEBUG. The result is nine categories in a new ArrayList. A constant added after
		 * MACRO_DEBUG would change which one is dropped.
		 */
		public static List<MacroCategoria> getAllMacro(){
			List<MacroCategoria> macrolist = Arrays.asList(MacroCategoria.values());
			List<MacroCategoria> macroRealList = new ArrayList<MacroCategoria>();
			for(int i = 0; i < macrolist.size() - 1; i++){
				macroRealList.add(macrolist.get(i));
			}
			return macroRealList;
		}

		/**
		 * An overload, not an override: plain toString() still gives the constant name, while this
		 * method resolves the localized label through the activity's resources.
		 */
		public String toString(Activity activity) {
			return activity.getResources().getString(stringId);
		}
	}

	/**
	 * Builds a new list on each call. MACRO_FAIL, MACRO_WARNING and MACRO_DEBUG hit the default
	 * and return an empty list, so types that getMacroCategoria sends to MACRO_FAIL, such as
	 * LOGIN_ERROR, appear under no category here.
	 */
	public static List<TipoEvento> getEventTypes(MacroCategoria macCat){
		ArrayList<TipoEvento> retV = new ArrayList<TipoEvento>();
		switch (macCat) {
		case MACRO_ADD:
			retV.add(TipoEvento.ADDING_DEVICE);
			break;
		case MACRO_EDIT:
			retV.add(TipoEvento.ADD_PROG);
			retV.add(TipoEvento.CHANGE_PROG);
			break;
		case MACRO_REMOVE:
			retV.add(TipoEvento.REMOVING_DEVICE);
			break;
		case MACRO_LOG:
			retV.add(TipoEvento.LOGIN_LOCAL);
			retV.add(TipoEvento.LOGOUT_LOCAL);
			retV.add(TipoEvento.LOGIN_SERVER);
			retV.add(TipoEvento.LOGOUT_SERVER);
			break;
		case MACRO_ALARM:
			retV.add(TipoEvento.ALLARME);
			retV.add(TipoEvento.NOT_REACHABLE);
			break;
		case MACRO_RULE_EXECUTION:
			retV.add(TipoEvento.RULE_ACTIVATION);
			break;
		// Lists twelve types, the same set that getMacroCategoria puts under MACRO_IDLE.
		case MACRO_IDLE:
			retV.add(TipoEvento.OFF_EVENT);
			retV.add(TipoEvento.ON_EVENT);
			retV.add(TipoEvento.START_LIVE);
			retV.add(TipoEvento.STOP_LIVE);
			retV.add(TipoEvento.VALUE_SETTING);
			retV.add(TipoEvento.ACTIVATION);
			retV.add(TipoEvento.DEACTIVATION);
			retV.add(TipoEvento.MOVE_EVENT);
			retV.add(TipoEvento.REACHABLE);
			retV.add(TipoEvento.RIPOSO);
			retV.add(TipoEvento.INTERNET);
			retV.add(TipoEvento.DEVICE_REPORT);
			break;
		default:
			break;
		}
		return retV;
	}

	@Override
	public int compareTo(LYT_EventObj_V2 time_comp) {
		// Newest first. Day-first times, as time_converter reads them, are compared as dates; other
		// layouts (most-significant-first) by their negated strings.
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss z'('Z')'", Locale.US);
		try {
			// A parse failure on either side sends both times through the string comparison.
			// Parsed dates compare by instant, so the zone offsets are taken into account.
			return -formatter.parse(this.getTime()).compareTo(formatter.parse(time_comp.getTime()));
		} catch (ParseException e) {
			return -this.getTime().compareTo(time_comp.getTime());
		}
	}
}
