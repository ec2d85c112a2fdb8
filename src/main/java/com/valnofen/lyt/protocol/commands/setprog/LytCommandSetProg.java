/*
 * Handles the set_prog command, which writes a new configuration for one category of entity into
 * the central unit, for example Wi-Fi, Z-Wave, ZigBee, rules, scenarios, cameras, data network or
 * on-board devices. On the mobile side, createSetProgCmdMobile or createSetProgCmdParams builds
 * the request. On the central side, createResponseCentral parses it, optionally vets rules and
 * scenarios through checkProgSetCmd, and then sends the DATA object through setObjProg to the
 * matching database controller or network manager. Several setters also raise a CHANGE_PROG event,
 * and the outcome is written back into the request as RESULT, which checkSetProgResponseMobile
 * reads.
 */
package com.valnofen.lyt.protocol.commands.setprog;

import com.torrinor.apnlib422.ApnCommands;
import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.capacitivekeys.database.OnBoardDevicedbController;
import com.valnofen.lyt.dbcontrol.DbControllerInitializator;
import com.valnofen.lyt.dlink.database.DLinkDBController;
import com.valnofen.lyt.dropcam.database.DropcamDBController;
import com.valnofen.lyt.event.database.Event_V2_Generator;
import com.valnofen.lyt.flavors.LytGlobalValues;
import com.valnofen.lyt.foscam.database.FoscamDBController;
import com.valnofen.lyt.iplant.database.IPlantDbController;
import com.valnofen.lyt.lede.database.LedeDbController;
import com.valnofen.lyt.localserver.connection.incoming.httpserver.webserver.connections.ConnectionData;
import com.valnofen.lyt.localserver.connection.incoming.httpserver.webserver.connections.ConnectionManager;
import com.valnofen.lyt.localserver.connection.incoming.httpserver.webserver.connections.WifiConnectionData;
import com.valnofen.lyt.objects.entities.LYT_EventObj_V2;
import com.valnofen.lyt.objects.entities.LYT_OnBoardDeviceObj;
import com.valnofen.lyt.objects.entities.LYT_RuleObj;
import com.valnofen.lyt.objects.entities.LYT_ScenarioObj;
import com.valnofen.lyt.objects.entities.LYT_WifiDataObj;
import com.valnofen.lyt.objects.entities.LYT_WifiNetworkObj;
import com.valnofen.lyt.objects.entities.LYT_ZBDeviceObj;
import com.valnofen.lyt.objects.entities.LYT_ZWDeviceObj;
import com.valnofen.lyt.objects.entities.SpecialDaysObj;
import com.valnofen.lyt.onboardcam.database.OnboardCamDBController;
import com.valnofen.lyt.protocol.ERecognizedHTTPCommands;
import com.valnofen.lyt.protocol.HttpAPICmdParam;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.authentication.CentralLoginProvider;
import com.valnofen.lyt.protocol.commands.DeviceProgError;
import com.valnofen.lyt.protocol.commands.LytCommand;
import com.valnofen.lyt.radiosecurity.database.RSDatabaseSensor;
import com.valnofen.lyt.rule.database.RuleDBController;
import com.valnofen.lyt.scenario.database.ScenarioDBController;
import com.valnofen.lyt.specialdays.database.specialDaysDbController;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.LYT_Log;
import com.valnofen.lyt.utilities.LYT_Utilities;
import com.valnofen.lyt.wifi.WifiNetworkScanner;
import com.valnofen.lyt.wifi.database.wifiDbController;
import com.valnofen.lyt.zigbee.database.ZBdbController;
import com.valnofen.lyt.zwave.database.ZWdbController;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LytCommandSetProg implements LytCommand {

	/**
	 * Endpoint string for this command, taken from ERecognizedHTTPCommands when the class loads.
	 */
	public static String LINK_SET_PROG = ERecognizedHTTPCommands.EHTTPCMD_04_SET_PROG.getString();

	/**
	 * Static and shared by all callers: createSetProgCmdParams sets it to LINK_SET_PROG, so code
	 * that reads it after building the params gets this command's endpoint; it is null until that
	 * method has run once.
	 */
	public static String LINK;

	/**
	 * Exact, case-sensitive value of the CMD field, accepted by checkCommandStringMatch and
	 * written by createSetProgCmdMobile.
	 */
	private static final String CMD_VAL = "set_prog";
	private static final String PARAM_TAG = "PARAM";
	/**
	 * Key inside PARAM whose string value selects an ESetProgCategory through getCategory.
	 */
	private static final String PARAM_JSON_CATEGORY_TAG = "CATEGORY";
	private static final String PARAM_JSON_CATEGORY_VAL_WIFI = "wifi_settings";
	private static final String PARAM_JSON_CATEGORY_VAL_ZW = "zwave";
	private static final String PARAM_JSON_CATEGORY_VAL_ZB = "zigbee";
	private static final String PARAM_JSON_CATEGORY_VAL_DEVICE = "zwave";
	private static final String PARAM_JSON_CATEGORY_VAL_RS_DEVICE = "radiosecurity";
	private static final String PARAM_JSON_CATEGORY_VAL_BLE_DEVICE = "bluetooth";
	private static final String PARAM_JSON_CATEGORY_VAL_OBD = "on_board_device";

	private static final String PARAM_JSON_CATEGORY_VAL_DLINK = "dlink";
	private static final String PARAM_JSON_CATEGORY_VAL_NETATMO = "netatmo_obj";
	private static final String PARAM_JSON_CATEGORY_VAL_NETATMO_ACCOUNT = "netatmo";

	private static final String PARAM_JSON_CATEGORY_VAL_DROPCAM = "dropcam";

	/**
	 * Key inside PARAM holding the program JSON object that is handed to the category setter.
	 */
	private static final String PROG_DATA_TAG = "DATA";
	private static final String PARAM_JSON_CATEGORY_VAL_RULE = "rule";
	private static final String PARAM_JSON_CATEGORY_VAL_FOSCAM = "ipcam_type_1";
	private static final String PARAM_JSON_CATEGORY_VAL_ONBOARD = "onboard_cam";
	private static final String PARAM_JSON_CATEGORY_VAL_RS = "radio_security";
	private static final String PARAM_JSON_CATEGORY_VAL_SPECIAL_DAYS = "special_days";

	private static final String PARAM_JSON_CATEGORY_VAL_SENARIO = "scenario";
	private static final String PARAM_JSON_CATEGORY_VAL_CURRENT_LANGUAGE = "current_language";
	private static final String PARAM_JSON_CATEGORY_VAL_DATA_CONNECTION_DATA = "data_connection";
	private static final String PARAM_JSON_CATEGORY_VAL_DATA_CONNECTION_ROAMING = "data_roaming";
	private static final String PARAM_JSON_CATEGORY_VAL_APN_COMMAND = "apn_command";

	private static final String PARAM_JSON_CATEGORY_VAL_FACTORY_DEFAULT = "factory_default";

	private static final String PARAM_JSON_CATEGORY_VAL_NETWORK_SCAN = "network_scan";

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//DATA
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private static final String FORCED_TAG= "FORCED";
	/**
	 * Result keys written back into the request object by createResponseCentral; only RESULT equal
	 * to OK counts as success in checkSetProgResponseMobile.
	 */
	private static final String ESITO_TAG = "RESULT";
	private static final String ESITO_VAL_OK = "OK";
	private static final String ESITO_VAL_ERROR = "NO";
	private static final String ESITO_VAL_ERROR_ERROR_MSG_TAG = "ERROR_MSG";
	/**
	 * Generic message used when a setter reports failure, as opposed to the structured problems
	 * object from checkProgSetCmd.
	 */
	private static final String ESITO_VAL_ERROR_ERROR_MSG_VAL = "Something's wrong";

	private LYT_Log log = new LYT_Log(LytCommandSetProg.class);

	@Override
	public boolean checkCommandStringMatch(String strCmd) {
		boolean bRet = false;
		// Null never matches; compareTo returns 0 only for a string equal to set_prog, so SET_PROG
		// or a padded value is rejected.
		if( (strCmd != null) && (strCmd.compareTo(CMD_VAL) == 0)){
			bRet = true;
		}
		return bRet;
	}

	/**
	 * Maps each wire value of CATEGORY to a constant; the wire strings used by the constants are
	 * all distinct, so the first match found by getCategory is the only one.
	 */
	public enum ESetProgCategory{
		CATEGORY_WIFI_NETWORKS(PARAM_JSON_CATEGORY_VAL_WIFI),
		CATEGORY_ZW_DEVICES(PARAM_JSON_CATEGORY_VAL_ZW),
		CATEGORY_ZB_DEVICES(PARAM_JSON_CATEGORY_VAL_ZB),
		CATEGORY_RS_DEVICES(PARAM_JSON_CATEGORY_VAL_RS),
		CATEGORY_RULES(PARAM_JSON_CATEGORY_VAL_RULE),
		CATEGORY_SPECIAL_DAYS(PARAM_JSON_CATEGORY_VAL_SPECIAL_DAYS),
		CATEGORY_SCENARIO(PARAM_JSON_CATEGORY_VAL_SENARIO),
		CATEGORY_FOSCAM(PARAM_JSON_CATEGORY_VAL_FOSCAM),
		CATEGORY_ONBOARD(PARAM_JSON_CATEGORY_VAL_ONBOARD),
		CATEGORY_FACTORY_DEFAULT(PARAM_JSON_CATEGORY_VAL_FACTORY_DEFAULT),
		CATEGORY_DLINK(PARAM_JSON_CATEGORY_VAL_DLINK),
		CATEGORY_DROPCAM(PARAM_JSON_CATEGORY_VAL_DROPCAM),
		CATEGORY_CURRENT_LANGUAGE(PARAM_JSON_CATEGORY_VAL_CURRENT_LANGUAGE),
		CATEGORY_NETWORK_SCAN(PARAM_JSON_CATEGORY_VAL_NETWORK_SCAN),
		CATEGORY_DATA_CONNECTION_DATA(PARAM_JSON_CATEGORY_VAL_DATA_CONNECTION_DATA),
		CATEGORY_DATA_CONNECTION_ROAMING(PARAM_JSON_CATEGORY_VAL_DATA_CONNECTION_ROAMING),
		CATEGORY_APN_COMMAND(PARAM_JSON_CATEGORY_VAL_APN_COMMAND),
		CATEGORY_RS_DEVICE(PARAM_JSON_CATEGORY_VAL_RS_DEVICE),
		CATEGORY_BLE_DEVICE(PARAM_JSON_CATEGORY_VAL_BLE_DEVICE),
		CATEGORY_OBD_DEVICES(PARAM_JSON_CATEGORY_VAL_OBD),
		CATEGORY_NETATMO(PARAM_JSON_CATEGORY_VAL_NETATMO),
		CATEGORY_NETATMO_ACCOUNT(PARAM_JSON_CATEGORY_VAL_NETATMO_ACCOUNT);

		private String value = null;
		ESetProgCategory(String value){
			// Both the constructor and getString build a new String, so callers never hold the
			// stored instance.
			this.value = new String(value);	
		}
		String getString(){
			return new String(value);
		}

		public static ESetProgCategory getCategory(String value){
			// Linear scan over values() in declaration order; a null input or a string matching no
			// constant, such as "ZWAVE", yields null, which createResponseCentral turns into a 400
			// error.
			ESetProgCategory rVal = null;
			if( value != null){
				for( ESetProgCategory item : ESetProgCategory.values()){
					if( item.getString().equals(value) == true){
						rVal = item;
						break;
					}
				}
			}
			return rVal;
		}

		/**
		 * Gives the entity type for Wi-Fi data, Z-Wave, ZigBee, rules, scenarios, D-Link, Dropcam
		 * and on-board devices (as CAPACITIVE_KEYS); every other category, including special days
		 * and ipcam_type_1, yields NONE.
		 */
		static ConstantValueLYT.LYT_ENTITY_TYPE getType(ESetProgCategory cat) {
			ConstantValueLYT.LYT_ENTITY_TYPE type;
			switch(cat) {
			case CATEGORY_WIFI_NETWORKS:
				type = ConstantValueLYT.LYT_ENTITY_TYPE.WIFI_DATA;
				break;
			case CATEGORY_ZW_DEVICES:
				type = ConstantValueLYT.LYT_ENTITY_TYPE.ZW_DEV;
				break;
			case CATEGORY_ZB_DEVICES:
				type = ConstantValueLYT.LYT_ENTITY_TYPE.ZB_DEV;
				break;
			case CATEGORY_RULES:
				type = ConstantValueLYT.LYT_ENTITY_TYPE.RULE;
				break;
			case CATEGORY_SCENARIO:
				type = ConstantValueLYT.LYT_ENTITY_TYPE.SCENARIO;
				break;
			case CATEGORY_DLINK:
				type = ConstantValueLYT.LYT_ENTITY_TYPE.DLINK;
				break;
			case CATEGORY_DROPCAM:
				type = ConstantValueLYT.LYT_ENTITY_TYPE.DROPCAM;
				break;
			case CATEGORY_OBD_DEVICES:
				type = ConstantValueLYT.LYT_ENTITY_TYPE.CAPACITIVE_KEYS;
				break;
			default:
				type = ConstantValueLYT.LYT_ENTITY_TYPE.NONE;
			}

			return type;
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// COMMAND (mobile side) 
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static JSONObject createSetProgCmdMobile( ESetProgCategory eCategory, JSONObject jsonProg){
		// Builds {CMD: set_prog, PARAM: {CATEGORY: wire value, DATA: jsonProg}}; if any put
		// throws, the exception is printed and null is returned.
		JSONObject jsonCmd = new JSONObject();
		JSONObject jsonParam = new JSONObject();
		try {
			jsonCmd.put("CMD", CMD_VAL);
			jsonParam.put(PARAM_JSON_CATEGORY_TAG, eCategory.getString());
			jsonParam.put(PROG_DATA_TAG, jsonProg);
			jsonCmd.put(PARAM_TAG, jsonParam);
		} catch (JSONException e) {
			System.out.println("LytProtocol Exception: "+e.toString());
			jsonCmd = null;
		}
		return jsonCmd;
	}

	public static JSONObject createSetProgCmdMobile( ESetProgCategory eCategory, JSONObject jsonProg, DeviceProgError.ESaveProgForced eForced){
		try {
			// FORCED is written into the program object itself, altering the caller's jsonProg,
			// before delegating to the two-argument builder; a failed put returns null without
			// building a command.
			jsonProg.put(FORCED_TAG, eForced.getString());
		} catch (JSONException e1) {
			System.out.println("LytProtocol Exception: "+e1.toString());
			return null;
		}
		return createSetProgCmdMobile(eCategory, jsonProg);
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// COMMAND (HTTP PARAMS)
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static List<NameValuePair> createSetProgCmdParams( ESetProgCategory eCategory, JSONObject jsonProg){
		// Form-field variant for the HTTP API: CATEGORY carries the wire value and DATA carries
		// the program serialized with toString().
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add( new BasicNameValuePair(HttpAPICmdParam.SetProg.CATEGORY.getString(), eCategory.getString()));
		params.add( new BasicNameValuePair(HttpAPICmdParam.SetProg.DATA.getString(),     jsonProg.toString()));
		// Side effect on the shared static LINK, which tells the caller which endpoint these
		// params belong to.
		LINK = LINK_SET_PROG;
		return params;
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// COMMAND (central Side) 
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public JSONObject createResponseCentral(JSONObject jsonCmd, LytProtocol protocol, LytProtocol.EProtocolVersion protocolVersion) throws LytException {
		// utilizzo del valore di default ESaveProgForced.EFORCE_ON_ERROR
		JSONObject jsonParam = null;
		// The checks run in a fixed order: PARAM first, then DATA, then CATEGORY. Each missing one
		// raises a 400 LytException before anything is saved.
		JSONObject jsonProg  = null;
		ESetProgCategory eCategory = null;
		DeviceProgError.ESaveProgForced eForced = null;

		///////////////////////////////////////////////////////////
		// Parameters check
		///////////////////////////////////////////////////////////
		try {
			jsonParam = jsonCmd.getJSONObject(PARAM_TAG);
		} catch (JSONException e) {
			throw new LytException( 400, "Param error: The parameter "+PARAM_TAG+" isn\ufffdt set.");
		}		
		try {
			jsonProg = jsonParam.getJSONObject(PROG_DATA_TAG);
		} catch (JSONException e) {
			throw new LytException( 400, "Param error: The parameter "+PROG_DATA_TAG+" isn\ufffdt set.");
		}		
		try {
			// getString throws when CATEGORY is absent, while an unknown value returns null and is
			// caught by the separate check below, so the two cases give different messages.
			eCategory = ESetProgCategory.getCategory(jsonParam.getString(PARAM_JSON_CATEGORY_TAG) );
		} catch (JSONException e) {
			throw new LytException( 400, "Param error: The parameter "+PARAM_JSON_CATEGORY_TAG+" isn\ufffdt set.");
		}
		if (eCategory == null) {
			throw new LytException( 400, "Param error: The parameter "+PARAM_JSON_CATEGORY_TAG+" is not valid.");
		}
		try {
			// FORCED is optional and read at PARAM level: a missing key is ignored, and a null
			// from getForced also falls back to EFORCE_ON_ERROR.
			eForced = DeviceProgError.ESaveProgForced.getForced(jsonParam.getString(FORCED_TAG));
		} catch (JSONException ignore) {}
		if (eForced == null)
			eForced = DeviceProgError.ESaveProgForced.EFORCE_ON_ERROR;

		// With EFORCE_ON_ERROR, checkProgSetCmd returns null at once, so nothing is vetted and the
		// program goes straight to setObjProg.
		JSONObject problemsFound = checkProgSetCmd(eCategory, jsonProg, eForced);
		if (problemsFound != null){
			// se si ha problemsFound possiamo scartare il comando
			try {
				// A non-null problems object blocks the save: RESULT becomes NO, the problems
				// object itself becomes ERROR_MSG, and setObjProg is never called.
				jsonCmd.put(ESITO_TAG, ESITO_VAL_ERROR);
				jsonCmd.put(ESITO_VAL_ERROR_ERROR_MSG_TAG, problemsFound);
			} catch (JSONException e) {
				log.print( e.getMessage());
				// Only this branch turns a put failure into a LytException; the other two branches
				// just log it and return the command as it stands.
				throw new LytException("errore nel commando: " + e.getMessage());
			}
		} else if (setObjProg(eCategory, jsonProg)){
			try {
				jsonCmd.put(ESITO_TAG, ESITO_VAL_OK);
			} catch (JSONException e) {
				log.print( e.getMessage());
			}
		} else {
			try {
				jsonCmd.put(ESITO_TAG, ESITO_VAL_ERROR);
				jsonCmd.put(ESITO_VAL_ERROR_ERROR_MSG_TAG, ESITO_VAL_ERROR_ERROR_MSG_VAL);
			} catch (JSONException e) {
				log.print( e.getMessage());
			}
		}
		// The response is the request object itself with RESULT, and possibly ERROR_MSG, added.
		return jsonCmd;
	}

	public static boolean checkSetProgResponseMobile(JSONObject jsonCmdAnswer){
		boolean bRet = false;
		try {
			// An answer without a RESULT string, or with any value other than exactly OK, counts
			// as failure.
			if( (jsonCmdAnswer.getString(ESITO_TAG)).compareTo(ESITO_VAL_OK) == 0){
				bRet = true;
			}
		} catch (JSONException e) {
		}
		return bRet;
	}

	@Override
	public boolean isGETAvailable() {
		// Together with isPOSTAvailable, this declares set_prog as accepted only through POST.
		return false;
	}

	@Override
	public boolean isPOSTAvailable() {
		return true;
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// utility
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private boolean setObjProg(ESetProgCategory eCategory, JSONObject jsonProg) {
		// Dispatches on category and returns true only when that category's action reports
		// success. Categories with no case here fall to default and return false: radio_security,
		// current_language, netatmo_obj and netatmo.
		boolean bRet = false;
		switch( eCategory){
		case CATEGORY_WIFI_NETWORKS: // not with internet disabled
			// The Wi-Fi, data connection, roaming and APN categories share this guard: with
			// internet disabled they report success without applying anything.
			if(!LytGlobalValues.internet_enable) {
				bRet = true;
				break;
			}
			bRet = setWifiProg(jsonProg);
			break;
		case CATEGORY_ZW_DEVICES:
			bRet = setZWProg(jsonProg);
			break;
		case CATEGORY_ZB_DEVICES:
			bRet = setZBProg(jsonProg);
			break;
		case CATEGORY_RULES:
			bRet = setRuleProg(jsonProg);
			break;
		case CATEGORY_SPECIAL_DAYS:
			bRet = setSpecialDays(jsonProg);
			break;
		case CATEGORY_SCENARIO:
			bRet = setScenarioProg(jsonProg);
			break;
		case CATEGORY_FOSCAM:
			bRet = setFoscamProg(jsonProg);
			break;
		case CATEGORY_ONBOARD:
			bRet = setOnboardCamProg(jsonProg);
			break;
		case CATEGORY_FACTORY_DEFAULT:
			// Returns true immediately; the reset itself runs later on a background thread, as set
			// up in setFactoryDefault.
			setFactoryDefault();
			bRet = true;
			break;
		case CATEGORY_DLINK:
			bRet = setDlinkProg(jsonProg);
			break;
		case CATEGORY_DROPCAM:
			bRet = setDropcamProg(jsonProg);
			break;
		case CATEGORY_NETWORK_SCAN:
			// only with internet Active
			if(LytGlobalValues.internet_enable) WifiNetworkScanner.performNetworkScan();
			// Network scan always reports success, whether or not a scan was started.
			bRet = true;
			break;
		case CATEGORY_DATA_CONNECTION_DATA: // not with internet disabled
			if(!LytGlobalValues.internet_enable) {
				bRet = true;
				break;
			}
			try {
				// ENABLE must be present and convertible to a boolean; otherwise getBoolean throws
				// and bRet stays false.
				boolean activate = jsonProg.getBoolean("ENABLE");
				LytApplication.DataNetwork.changeDataStatus(activate);
				bRet = true;
			} catch (JSONException error) {}
			break;
		case CATEGORY_DATA_CONNECTION_ROAMING: // not with internet disabled
			if(!LytGlobalValues.internet_enable) {
				bRet = true;
				break;
			}
			try {
				boolean activate = jsonProg.getBoolean("ENABLE");
				LytApplication.DataNetwork.changeRoamingStatus(activate);
				bRet = true;
			} catch (JSONException error) {}
			break;
		case CATEGORY_APN_COMMAND: // not with internet disabled
			if(!LytGlobalValues.internet_enable) {
				bRet = true;
				break;
			}
			bRet = false;
			// ApnCommands.checkCmd must accept the program before it is applied; a rejected or
			// null program gives false.
			if((jsonProg != null) && ApnCommands.checkCmd(jsonProg)) {
				LytApplication.DataNetwork.changeApnSettings(jsonProg);
				bRet = true;
			}
			break;
		case CATEGORY_RS_DEVICE: {
			try {
				// Renames a radio-security sensor: TAG_DESCRIPTION, UID and TAG_DEV_TYPE are all
				// required, and any exception, including a missing key, leaves bRet false.
				String newDescription = jsonProg.getString("TAG_DESCRIPTION");
				int id = jsonProg.getInt("UID");
				//change description in to the database
				ConstantValueLYT.LYT_ENTITY_TYPE type = ConstantValueLYT.LYT_ENTITY_TYPE.getLYTtype(jsonProg.getInt("TAG_DEV_TYPE"));
				// Only PIR, magnet and smoke types are renamed; any other device type returns
				// false without touching the database.
				switch(type) {
				case RS_PIR:
				case RS_MAGNET:
				case RS_SMOKE:
					bRet = RSDatabaseSensor.getInstance().changeDescription(id, newDescription);
					break;
				default:
					bRet = false;
				}
			} catch (Exception error) {}
		}
		break;
		case CATEGORY_BLE_DEVICE: {
			try {
				String newDescription = jsonProg.getString("TAG_DESCRIPTION");
				int id = jsonProg.getInt("UID");
				// the device type is encoded in the thousands of the id
				ConstantValueLYT.LYT_ENTITY_TYPE type = ConstantValueLYT.LYT_ENTITY_TYPE.getLYTtype(id/1000);
				switch(type) {
				case BT_IPLANT: 
					// Only BT_IPLANT is handled, and it also needs a WARNING_LEVELS object; if
					// that is missing the call throws and bRet stays false.
					JSONObject jwl = jsonProg.getJSONObject("WARNING_LEVELS");
					bRet = IPlantDbController.getInstance().updateIPlantProg(id, newDescription, jwl);
					break;
				default:
					bRet = false;
				}
			} catch (Exception error) {}
		}
		break;
		case CATEGORY_OBD_DEVICES:
			//notify
			bRet = setOBDProg(jsonProg);
			break;
		default:
			break;
		}

		return bRet;
	}

	/**
	 * These camera setters pass the whole program object to their controller and return its answer
	 * unchanged; they raise no event.
	 */
	private boolean setOnboardCamProg(JSONObject jsonProg) {
		return OnboardCamDBController.getInstance().modifyOnboard(jsonProg);
	}

	private boolean setFoscamProg(JSONObject jsonProg) {
		return FoscamDBController.getInstance().modifyFoscam(jsonProg);
	}

	private boolean setDlinkProg(JSONObject jsonprog) {
		return DLinkDBController.getInstance().modifyDlink(jsonprog);
	}

	private boolean setDropcamProg(JSONObject jsonprog) {
		return DropcamDBController.getInstance().modifyDropcam(jsonprog);
	}

	private boolean setScenarioProg(JSONObject jsonProg) {
		// The event carries the scenario read back from the database by ID after the update, not
		// the incoming JSON. A missing ID only prints a stack trace, and the update's result is
		// still returned.
		boolean retv = ScenarioDBController.getInstance().modifyScenario(jsonProg);
		if(retv) { 
			try {	
				LYT_ScenarioObj temp =  ScenarioDBController.getInstance().getScenario(jsonProg.getInt("ID"));
				Event_V2_Generator.getInstance().generateEventForEngines(
						Event_V2_Generator.callerType.SCENARIO, 
						temp, 
						LYT_EventObj_V2.TipoEvento.CHANGE_PROG
						);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return retv;
	}

	private boolean setSpecialDays(JSONObject jsonProg) {
		boolean saved = false;
		try {
			// Expects the days as a JSON array under SpecialDaysObj.TAG_SD; a missing or non-array
			// value returns false and nothing is saved.
			saved = specialDaysDbController.getInstance().setSpecialDays(jsonProg.getJSONArray(SpecialDaysObj.TAG_SD));
		} catch (JSONException e) {}
		return saved;
	}

	private boolean setRuleProg(JSONObject jsonProg) {
		LYT_RuleObj temp = null;
		try {
			// Parsing into LYT_RuleObj validates the program; an IllegalArgumentException or
			// JSONException rejects it before the database is touched.
			temp = new LYT_RuleObj(jsonProg);
			if(temp.getEngineChange())
			{
				// The flag is cleared on the parsed object, so both the saved copy and the object
				// passed to the event carry it as false.
				temp.setEngineChange(false);
			}	
		} catch (IllegalArgumentException | JSONException e) {
			return false;
		}
		
		// The rule is re-serialized with the most recent protocol version, so the database
		// receives that form rather than the raw request.
		boolean bRet = RuleDBController.getInstance().modifyRule(
				temp.ToJsonObj(LytProtocol.EProtocolVersion.getRecentVersion())
				);

		//In questo punto va comunicato al motore di generare l'evento di modifica
		try {
			// The CHANGE_PROG event is generated whatever modifyRule returned, and any exception
			// from it is printed rather than failing the command.
			Event_V2_Generator.getInstance().generateEventForEngines(
					Event_V2_Generator.callerType.RULE, 
					temp, 
					LYT_EventObj_V2.TipoEvento.CHANGE_PROG
					);

		} catch (Exception e) {
			e.printStackTrace();
		}		
		return bRet;
	}

	private boolean setZWProg(JSONObject jsonProg) {
		boolean bRet = false;
		try {
			// The update's own outcome is not checked: success means only that the program parsed
			// as a Z-Wave device, and the event carries that parsed object.
			LYT_ZWDeviceObj dev = new LYT_ZWDeviceObj(jsonProg);
			ZWdbController.getInstance().upateZWDevice(dev);
			//notify
			Event_V2_Generator.getInstance().generateEventForDeviceEntity(
					Event_V2_Generator.callerType.ZWAVE,
					dev,
					LYT_EventObj_V2.TipoEvento.CHANGE_PROG
					);
			bRet = true;
		} catch (JSONException e) {}
		return bRet;
	}

	private boolean setZBProg(JSONObject jsonProg) {
		boolean bRet;
		try {
			LYT_ZBDeviceObj dev = new LYT_ZBDeviceObj(jsonProg);
			// For IDs that isLede accepts, the local ID is the ZigBee ID minus LEDE_ID_OFFSET, so
			// LEDE_ID_OFFSET + 7 gives 7. Only the description is stored, and the event is raised
			// only if that update succeeds.
			if(LYT_ZBDeviceObj.isLede(dev.getID())) {
				//è una lede
				String desc = dev.getDescription();
				int id = dev.getID() - LYT_ZBDeviceObj.LEDE_ID_OFFSET;
				//gestione new description per un singolo device
				bRet = LedeDbController.getInstance().updateLedeDescription(id,desc);
				if(bRet) {
					Event_V2_Generator.getInstance().generateEventForDeviceEntity(
							Event_V2_Generator.callerType.ZIGBEE,
							dev,
							LYT_EventObj_V2.TipoEvento.CHANGE_PROG
							);
				}
			} else {
				// Other ZigBee devices are updated without checking the outcome and report success
				// once parsing succeeded.
				ZBdbController.getInstance().updateZbDevice(dev);
				//notify
				Event_V2_Generator.getInstance().generateEventForDeviceEntity(
						Event_V2_Generator.callerType.ZIGBEE,
						dev,
						LYT_EventObj_V2.TipoEvento.CHANGE_PROG
						);
				bRet = true;
			}
		} catch (JSONException e) {
			bRet = false;
		}
		return bRet;
	}

	private boolean setOBDProg(JSONObject jsonProg) {
		boolean bRet = false;
		try {
			// Same pattern as setZWProg: parse, update, raise an ONBOARD event, and report success
			// whenever parsing succeeded.
			LYT_OnBoardDeviceObj dev = new LYT_OnBoardDeviceObj(jsonProg);
			OnBoardDevicedbController.getInstance().updateOBD(dev);
			//notify
			Event_V2_Generator.getInstance().generateEventForDeviceEntity(
					Event_V2_Generator.callerType.ONBOARD,
					dev,
					LYT_EventObj_V2.TipoEvento.CHANGE_PROG
					);
			bRet = true;
		} catch (JSONException e) {}
		return bRet;
	}

	private boolean setWifiProg(JSONObject jsonProg) {
		boolean bRet = false;
		try {
			// The settings are applied to the live connection first and stored afterwards, so a
			// parse failure in this constructor leaves both untouched.
			LYT_WifiDataObj wifiObj = new LYT_WifiDataObj(jsonProg);

			//Applicazione delle modifiche alla connessione ad internet
			LYT_WifiNetworkObj.encryptionType type = LYT_WifiNetworkObj.encryptionType.getType(wifiObj.getNetwork().getProtection_type());
			ConnectionData.EEncryptType etype = null;
			// Protection types other than no password, WEP or WPA leave etype null, and that null
			// is passed to WifiConnectionData as it is.
			switch(type) {
			case NO_PASSWD:
				etype = ConnectionData.EEncryptType.NONE;
				break;
			case WEP:
				etype = ConnectionData.EEncryptType.WEP;
				break;
			case WPA:
				etype = ConnectionData.EEncryptType.WPA;
				break;
			default:
				break;
			}

			//creo l'oggetto adatto a l'apply network
			WifiConnectionData wcd = new WifiConnectionData(
					wifiObj.isUse_dhcp(),
					wifiObj.getNetwork().getSsid(),
					etype,
					wifiObj.getNetwork().getPassword(),
					wifiObj.getIp_address(),
					LYT_Utilities.MaskBit2Decimal(wifiObj.getSubnet_mask()),
					wifiObj.getGateway(),
					wifiObj.getDns_server(),
					wifiObj.getAlt_dns_server()
					);
			// The subnet mask goes through MaskBit2Decimal before the config is serialized and
			// handed to ConnectionManager under the WIFI interface name.
			ConnectionManager.getInstance().applyInternetConfig("WIFI", wcd.toJson(false).toString());

			//aggiornamento del db con le nuove informazioni associate alla connessione dati
			wifiDbController wifiInfo = wifiDbController.getInstance();
			// The result reflects only the database write of the original program, not whether the
			// live configuration was accepted.
			bRet = wifiInfo.setWifiData(jsonProg);

		} catch (JSONException e) {}
		return bRet;
	}

	@Override
	public boolean checkCommandLoginLevel(CentralLoginProvider.ELLoginPwdCheck actualLevel, JSONObject cmd) {
		boolean bRet = false;
		// Only administrator logins may run set_prog; the decision depends on the level alone, not
		// on the command content.
		if( (actualLevel.equals( CentralLoginProvider.ELLoginPwdCheck.LEVEL_ADMIN))){
			bRet = true;
		}
		return bRet;
	}

	public static void setFactoryDefault(){
		// The reset runs on its own named thread after a 3-second pause, so setObjProg returns and
		// the OK result is built before the databases are reinitialized. An interrupt during the
		// pause simply starts the reset early.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try { Thread.sleep(3000); } catch (InterruptedException e) {}
				DbControllerInitializator.initAllDatabases();
			}
		}, "LytCommandSetProg - setFactoryDefault").start();
	}

	private JSONObject checkProgSetCmd( ESetProgCategory eCategory, JSONObject jsonProg, DeviceProgError.ESaveProgForced eForced) {
		JSONObject rVal = null;
		// Vetting covers only rules and scenarios, and only when FORCED is something other than
		// EFORCE_ON_ERROR; the controller returns either a problems object or null.
		if( eForced != DeviceProgError.ESaveProgForced.EFORCE_ON_ERROR){
			switch(eCategory){
			case CATEGORY_RULES:
				try {
					LYT_RuleObj r = new LYT_RuleObj(jsonProg);
					rVal = RuleDBController.getInstance().checkRule( r, eForced);
				} catch (JSONException e) {}
				break;
			case CATEGORY_SCENARIO:
				try {
					LYT_ScenarioObj s = new LYT_ScenarioObj(jsonProg);
					rVal = ScenarioDBController.getInstance().checkScenario( s, eForced);
				} catch (JSONException e) {}
				break;
			default:
				break;
			}
		}
		return rVal;
	}
}
