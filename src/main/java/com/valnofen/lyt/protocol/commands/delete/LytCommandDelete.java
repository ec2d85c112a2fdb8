/*
 * Handles the "remove" protocol command. createResponseCentral reads a PARAM object holding
 * CATEGORY and ID, plus TAG_PROT_TYPE for devices, and maps the category string to
 * EDeleteCategory. It then hands the ID to the controller singleton that owns that kind of entity
 * and writes RESULT, plus ERROR_MSG on failure, back into the same JSON object it received. The
 * static helpers build the matching request, as JSON or as HTTP form parameters, and check a
 * response on the mobile side. Only admin logins may run it, and only over POST.
 */
package com.valnofen.lyt.protocol.commands.delete;

import com.example.lycresourcelibaray.R;
import com.bralerex.devicemanager.LocalDevice;
import com.bralerex.devices.zb_devices.ZB_RemoteDevice;
import com.valnofen.local.device.zw.ZwLocalDevice;
import com.valnofen.local.device.zw.ZwRemoteDevice;
import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.bluetooth.database.BluetoothDbController;
import com.valnofen.lyt.capacitivekeys.database.OnBoardDevicedbController;
import com.valnofen.lyt.dlink.database.DLinkDBController;
import com.valnofen.lyt.dropcam.database.DropcamDBController;
import com.valnofen.lyt.event.database.Event_V2_Generator;
import com.valnofen.lyt.event.database.Event_V2_Generator.callerType;
import com.valnofen.lyt.foscam.database.FoscamDBController;
import com.valnofen.lyt.infraRed.database.RemoteControlDbController;
import com.valnofen.lyt.iplant.database.IPlantDbController;
import com.valnofen.lyt.lede.database.LedeDbController;
import com.valnofen.lyt.objects.entities.LYT_DomoticaDevObj.RemoteProg;
import com.valnofen.lyt.objects.entities.LYT_EventObj_V2;
import com.valnofen.lyt.objects.entities.LYT_ScenarioObj;
import com.valnofen.lyt.objects.entities.LYT_ZBDeviceObj;
import com.valnofen.lyt.protocol.ERecognizedHTTPCommands;
import com.valnofen.lyt.protocol.HttpAPICmdParam;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.LytProtocol.EProtocolVersion;
import com.valnofen.lyt.protocol.authentication.CentralLoginProvider.ELLoginPwdCheck;
import com.valnofen.lyt.protocol.commands.LytCommand;
import com.valnofen.lyt.radiosecurity.RadioSecurityController;
import com.valnofen.lyt.rule.database.RuleDBController;
import com.valnofen.lyt.scenario.database.ScenarioDBController;
import com.valnofen.lyt.storageImage.ManualDeleteImage;
import com.valnofen.lyt.storageImageNew.ImagesAutoDelete;
import com.valnofen.lyt.utilities.ConstantValueLYT.LYT_ENTITY_TYPE;
import com.valnofen.lyt.utilities.LYT_Log;
import com.valnofen.lyt.utilities.LYT_Utilities;
import com.valnofen.lyt.utilities.ScenarioActionElement;
import com.valnofen.lyt.zigbee.database.ZBdbController;
import com.valnofen.lyt.zwave.database.ZWdbController;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import it.takeoff.netatmo.devices.NetatmoManager;

/**
 * Apart from the log field this holds no state; every category branch reduces to the boolean ret,
 * which decides the RESULT value.
 */
public class LytCommandDelete implements LytCommand {
	
	/**
	 * Exact, case-sensitive command name that checkCommandStringMatch compares against and
	 * createDeleteCmdMobile writes under CMD.
	 */
	private static final String 		CMD_VAL = "remove";

	/**
	 * Response keys and values; on failure ERROR_MSG is the generic text with any exception text
	 * appended directly, with no separator.
	 */
	private static final String 		ESITO_TAG = "RESULT";
	private static final String 		ESITO_VAL_OK = "OK";
	private static final String 		ESITO_VAL_OK_TAG_CMD_INFO_TAG = "CMD_INFO";
	private static final String 		ESITO_VAL_ERROR = "NO";
	private static final String 		ESITO_VAL_ERROR_ERROR_MSG_TAG = "ERROR_MSG";
	private static final String 		ESITO_VAL_ERROR_ERROR_MSG_VAL = "Something's wrong";
	private static final String 		ESITO_VAL_ERROR_ERROR_LOGIN = "Login has not been done";

	/**
	 * Package-private, unlike its neighbours, so other classes in this package can read the same
	 * key.
	 */
	static final String 			ID_TAG = "ID";
	private static final String 		PARAM_TAG = "PARAM";
	private static final String 		PARAM_JSON_CATEGORY_TAG = "CATEGORY";
	private static final String 		PARAM_JSON_CATEGORY_VAL_DEVICE = "device";
	private static final String 		PARAM_JSON_CATEGORY_VAL_IR_REMOTE_CONTROL = "ir_remote_control";
	private static final String 		PARAM_JSON_CATEGORY_VAL_RECORDS = "records";
	private static final String 		PARAM_JSON_CATEGORY_VAL_RULE = "rule";
	private static final String 		PARAM_JSON_CATEGORY_VAL_SCENARIO = "scenario";
	/**
	 * The wire value for this category differs from the constant name, so clients must send
	 * "ipcam_type_1".
	 */
	private static final String 		PARAM_JSON_CATEGORY_VAL_FOSCAM = "ipcam_type_1";
	private static final String 		PARAM_JSON_CATEGORY_VAL_DLINK = "dlink";
	private static final String 		PARAM_JSON_CATEGORY_VAL_DROPCAM = "dropcam";
	private static final String 		PARAM_JSON_CATEGORY_VAL_BLUETOOTH = "bluetooth";
	private static final String 		PARAM_JSON_CATEGORY_VAL_NETATMO = "netatmo_obj";
	private static final String 		PARAM_JSON_CATEGORY_VAL_NETATMO_ACCOUNT = "netatmo";
	/**
	 * Read only for the device category, where its value selects the subsystem branch (1, 2, 4, 5
	 * or 10).
	 */
	private static final String 		TAG_PROTOCOL_TYPE = "TAG_PROT_TYPE";
	
	/**
	 * Public and non-final; taken from the delete entry of the recognized HTTP command list.
	 */
	public static String				LINK = ERecognizedHTTPCommands.EHTTPCMD_14_DELETE.getString();
	
	/**
	 * Maps each wire string accepted under CATEGORY to one branch of createResponseCentral.
	 */
	public enum EDeleteCategory {
		CATEGORY_DEVICE (PARAM_JSON_CATEGORY_VAL_DEVICE),
		CATEGORY_RULE (PARAM_JSON_CATEGORY_VAL_RULE),
		CATEGORY_SCENARIO (PARAM_JSON_CATEGORY_VAL_SCENARIO),
		CATEGORY_FOSCAM (PARAM_JSON_CATEGORY_VAL_FOSCAM),
		CATEGORY_DLINK (PARAM_JSON_CATEGORY_VAL_DLINK),
		CATEGORY_BLUETOOTH (PARAM_JSON_CATEGORY_VAL_BLUETOOTH),
		CATEGORY_IR_REMOTE_CONTROL (PARAM_JSON_CATEGORY_VAL_IR_REMOTE_CONTROL),
		CATEGORY_RECORDS (PARAM_JSON_CATEGORY_VAL_RECORDS),
		CATEGORY_DROPCAM (PARAM_JSON_CATEGORY_VAL_DROPCAM),
		CATEGORY_NETATMO (PARAM_JSON_CATEGORY_VAL_NETATMO),
		CATEGORY_NETATMO_ACCOUNT (PARAM_JSON_CATEGORY_VAL_NETATMO_ACCOUNT)
		;
		private String str;
		
		EDeleteCategory(String str) {
			this.str = new String (str);
		}

		String getString () {
			// Returns a copy; lookups compare with compareTo, so object identity never matters.
			return new String (str);
		}
		
		/**
		 * Linear scan over values(); a null or unknown string yields null, e.g. "Device" with a
		 * capital D matches nothing because compareTo is case-sensitive.
		 */
		public static EDeleteCategory getDeleteCategoryFromString (String str) {
			EDeleteCategory rVal = null;
			
			if (str != null) {
				for (EDeleteCategory ie: EDeleteCategory.values()) {
					if (ie.getString().compareTo(str) == 0) {
						rVal = ie;
						break;
					}
				} // for end
			} // if end
			return rVal;
		}
		
		/**
		 * Sentinel ID for the records category: ID -2 deletes all records through
		 * ManualDeleteImage, and any other ID deletes the single record with that ID.
		 */
		public static final int RECORDS_ALL = -2;
	}
	
	private LYT_Log log;

	@Override
	public boolean checkCommandStringMatch(String strCmd) {
		boolean bRet = false;
		
		if (strCmd != null) {
			if (strCmd.compareTo(CMD_VAL) == 0)
				bRet = true;
		}
		
		return bRet;
	}
	
	/**
	 * Builds {CMD:"remove", PARAM:{CATEGORY, ID, TAG_PROT_TYPE}}, the shape createResponseCentral
	 * parses; e.g. (CATEGORY_SCENARIO, 7, 0) gives CATEGORY "scenario" and ID 7. eCategory must
	 * not be null, and the result is null if a put fails.
	 */
	public static JSONObject createDeleteCmdMobile (EDeleteCategory eCategory, int devID, int protocol_type) {
		JSONObject jsonCmd = new JSONObject ();
		
		JSONObject jsonParam = new JSONObject ();
		
		try {
			jsonCmd.put("CMD", CMD_VAL);
			jsonParam.put(PARAM_JSON_CATEGORY_TAG, eCategory.getString());
			jsonParam.put(ID_TAG, devID);
			jsonParam.put(TAG_PROTOCOL_TYPE, protocol_type);
			
			jsonCmd.put(PARAM_TAG, jsonParam);
		} catch (JSONException e) {
			System.out.println("LytProtocol Exception: " + e.toString());
			jsonCmd = null;
		}
		
		return jsonCmd;
	}
	
	/**
	 * Carries the same three values as form parameters, with the numbers turned into decimal
	 * strings by concatenation; the names come from HttpAPICmdParam.Delete, not from the JSON tags
	 * above.
	 */
	public static List<NameValuePair> createDeleteCmdParams (EDeleteCategory eCat, int devID, int protocol_type) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair(HttpAPICmdParam.Delete.CATEGORY.getString(), eCat.getString()));
		params.add(new BasicNameValuePair(HttpAPICmdParam.Delete.PROT_TYPE.getString(), "" + protocol_type));
		params.add(new BasicNameValuePair(HttpAPICmdParam.Delete.ID.getString(), "" + devID));
		
		return params;
	}

	@Override
	public JSONObject createResponseCentral(JSONObject jsonCmd,
			LytProtocol protocol,
			EProtocolVersion protocolVersion)
			throws LytException {
		
		log = new LYT_Log(LytCommandDelete.class);
		
		JSONObject jsonProg = null;
		JSONObject jsonParam;
		
		String errorString = null;
		
		try {
			// Each missing required key becomes a 400 LytException before anything is deleted, so
			// a malformed request changes no state.
			jsonParam = jsonCmd.getJSONObject(PARAM_TAG);
		} catch (JSONException e) {
			throw new LytException (400, "Param error: The parameter " + PARAM_TAG + " isn\ufffdt set.");
		}
		
		EDeleteCategory eCategory;
		
		try {
			// The category string must match one of the enum's wire values exactly.
			eCategory = EDeleteCategory.getDeleteCategoryFromString(jsonParam.getString(PARAM_JSON_CATEGORY_TAG));
		} catch (JSONException e) {
			throw new LytException (400, "Param error: The parameter " + PARAM_JSON_CATEGORY_TAG + " isn\ufffdt set.");
		}
		
		int devID;
		try {
			devID = jsonParam.getInt(ID_TAG);
		} catch (JSONException e) {
			throw new LytException (400, "Param error: The parameter " + ID_TAG + " isn\ufffdt set.");
		}
		
		// Starts false, so any protocol type or entity type that no branch handles is reported as
		// a failure.
		boolean ret = false;
		
		if (eCategory.equals(EDeleteCategory.CATEGORY_DEVICE)) {
			int protocol_type;
			try {
				// The protocol type is required only for device deletion; no other category reads
				// it.
				protocol_type = jsonParam.getInt(TAG_PROTOCOL_TYPE);
			} catch (JSONException e) {
				throw new LytException (400, "Param error: The parameter " + TAG_PROTOCOL_TYPE + " isn\ufffdt set.");
			}
			switch (protocol_type) {
			case 1: // Z-Wave
				// If the live Z-Wave stack knows the device, removal goes through it; otherwise
				// only the database row is dropped and deviceRemoved is called without checking
				// that result.
				ZwLocalDevice mZwLocalDevice = ZwLocalDevice.getZwLocalDevice();
				ZwRemoteDevice targetDev = mZwLocalDevice.findDeviceByDevId(devID);
				if (targetDev != null) {
					ret = mZwLocalDevice.removeDevice(targetDev);
				} else {
					ZWdbController controller = ZWdbController.getInstance();
					ret = controller.removeZwaveDeviceFromDB(devID);
					LYT_Utilities.deviceRemoved(devID, protocol_type);
				}
				break;
			case 2: // ZigBee
				// Lede lamps are detected by isLede and live in their own store, separate from
				// regular ZigBee devices.
				if (LYT_ZBDeviceObj.isLede(devID)) {
					// Lede ids are stored with an offset of 10000
					devID = devID - LYT_ZBDeviceObj.LEDE_ID_OFFSET;
					// The lamp is read before it is removed, so the removal event can still
					// describe it; the id is back in the stored form here, while deviceRemoved
					// gets the external id (stored + 10000).
					LYT_ZBDeviceObj zb = LYT_ZBDeviceObj.getDeviceLede(LedeDbController.getInstance().getFromId(devID));
					// The event and deviceRemoved run only when the Lede store reports the lamp
					// removed.
					ret = LedeDbController.getInstance().removeLede(devID);
					if (ret) {
						LYT_Utilities.deviceRemoved(devID + LYT_ZBDeviceObj.LEDE_ID_OFFSET, protocol_type);
						Event_V2_Generator.getInstance().generateEventForDeviceEntity(callerType.ZIGBEE, zb, LYT_EventObj_V2.TipoEvento.REMOVING_DEVICE);
					}
				} else {
					ZBdbController controller = ZBdbController.getInstance();
					// The stored record supplies the network address used to find the live device;
					// if either lookup fails, only the database row is removed.
					LYT_ZBDeviceObj dev = controller.getZbDevInDb(devID);
					if(dev != null){
						ZB_RemoteDevice zbdev = LocalDevice.getInstance().findZBRemoteDevice(dev.getNetworkAddress());
						if(zbdev != null){
							LocalDevice.getInstance().removeDevice(zbdev);
						}
					}
					// The database removal alone decides ret, whether or not a live device was
					// found and removed.
					ret = controller.removeZbaveDeviceFromDB(devID);
					if (ret) {
						LYT_Utilities.deviceRemoved(devID, protocol_type);
					}
				}
				break;
			case 4: // capacitive keys: reset to the default entry
				// Row 1 is deleted and recreated with a default RemoteProg(4) payload. The
				// client's ID is not used, and ret reflects only the re-add.
				OnBoardDevicedbController.getInstance().removeOBDFromDB(1);
				ret = OnBoardDevicedbController.getInstance().addNewOBDToDB(1, LYT_ENTITY_TYPE.CAPACITIVE_KEYS.type_code, new RemoteProg(4).toJson());
				break;
			case 5: // Bluetooth
				// The ID divided by 1000 selects the entity type, e.g. ID 12034 gives 12. Only
				// BT_IPLANT is handled, and any other type leaves ret false.
				switch (LYT_ENTITY_TYPE.getLYTtype(devID / 1000)) {
				case BT_IPLANT:
					ret = IPlantDbController.getInstance().removeIPlant(devID);
					LYT_Utilities.deviceRemoved(devID, protocol_type);
					break;
				}
				break;
			case 10: // radio security
				try {
					// A LytException from removeSensor is caught here, not rethrown, and its text
					// is appended to the error message in the response.
					RadioSecurityController.getInstance().removeSensor(devID);
					LYT_Utilities.deviceRemoved(devID, protocol_type);
					ret = true;
				} catch (LytException le) {
					ret = false;
					errorString = le.toString();
				}
				break;
			default:
				break;
			}
		} else if (eCategory.equals(EDeleteCategory.CATEGORY_RULE)) {
			// The rule deletion result alone sets ret; the scenario cleanup below runs even if
			// that deletion failed.
			ret =  RuleDBController.getInstance().deleteRule(devID);
			// clean up the scenario actions that referenced the deleted rule
			ScenarioDBController sdc = ScenarioDBController.getInstance();
			ArrayList<LYT_ScenarioObj> scenarios = sdc.getScenaries();
			for (LYT_ScenarioObj lyt_ScenarioObj : scenarios) {
				// Each matching action keeps its position but is set to type NONE with the
				// localized deleted-entity label, so the scenario no longer refers to the rule.
				ArrayList<ScenarioActionElement> elt = lyt_ScenarioObj.getRuleActionElementFromID(devID);
				for (ScenarioActionElement scenarioActionElement : elt) {
					scenarioActionElement.setDevType(LYT_ENTITY_TYPE.NONE.type_code);
					scenarioActionElement.setDescription(LytApplication.getAppContext().getString(R.string.deleted_entity));
					lyt_ScenarioObj.changeAction(scenarioActionElement.getPosition(), scenarioActionElement.getDevId(), scenarioActionElement.getDevType(), scenarioActionElement.getProtocolType(), scenarioActionElement.getPosAction(), scenarioActionElement.getNegAction(), scenarioActionElement.getDescription());
					// The scenario is saved again after every changed action, serialized in the
					// most recent protocol version.
					sdc.modifyScenario(lyt_ScenarioObj.ToJsonObj(LytProtocol.EProtocolVersion.getRecentVersion()));
				}
			}
		} else if (eCategory.equals(EDeleteCategory.CATEGORY_SCENARIO)) {
			ret =  ScenarioDBController.getInstance().deleteScenario(devID);
		} else if (eCategory.equals(EDeleteCategory.CATEGORY_FOSCAM)) {
			ret =  FoscamDBController.getInstance().deleteFoscam(devID);
		} else if (eCategory.equals(EDeleteCategory.CATEGORY_DLINK)) {
			ret =  DLinkDBController.getInstance().deleteDlink(devID);
		} else if (eCategory.equals(EDeleteCategory.CATEGORY_BLUETOOTH)) {
			// Uses the same ID-based type check as the device branch, but other types fall back to
			// the generic Bluetooth table, and deviceRemoved gets protocol type 5 explicitly.
			switch (LYT_ENTITY_TYPE.getLYTtype(devID / 1000)) {
			case BT_IPLANT:
				ret = IPlantDbController.getInstance().removeIPlant(devID);
				LYT_Utilities.deviceRemoved(devID, 5);
				break;
			default:
				ret = BluetoothDbController.getInstance().removeBleDeviceFromDB(devID);
				break;
			}
		} else if (eCategory.equals(EDeleteCategory.CATEGORY_IR_REMOTE_CONTROL)) {
			ret =  RemoteControlDbController.getInstance().deleteRemoteControl(devID);
		} else if (eCategory.equals(EDeleteCategory.CATEGORY_DROPCAM)) {
			ret =  DropcamDBController.getInstance().deleteDropcam(devID);
		} else if (eCategory.equals(EDeleteCategory.CATEGORY_NETATMO)) {
			// A Netatmo device touches no storage and always reports success.
			ret = true;
		} else if (eCategory.equals(EDeleteCategory.CATEGORY_NETATMO_ACCOUNT)) {
			// The ID is still required by the parsing above but has no effect on the logout.
			ret = NetatmoManager.logout();
		} else if (eCategory.equals(EDeleteCategory.CATEGORY_RECORDS)) {
			if (devID == EDeleteCategory.RECORDS_ALL) {
				ret = deleteRecords();
			} else {
				ret = deleteRecord(devID);
			}
		}
		
		try {
			// The response is the incoming command object with result keys added, so CMD and PARAM
			// are echoed back to the caller.
			if (ret) {
				jsonCmd.put(ESITO_TAG, ESITO_VAL_OK);
				jsonCmd.put(ESITO_VAL_OK_TAG_CMD_INFO_TAG, jsonProg);
			} else {
				jsonCmd.put(ESITO_TAG, ESITO_VAL_ERROR);
				// E.g. a radio security failure yields the generic text immediately followed by
				// the exception's toString(); other failures append an empty string.
				StringBuilder builder = (new StringBuilder(ESITO_VAL_ERROR_ERROR_MSG_VAL));
				if (errorString == null)
					errorString = "";
				jsonCmd.put(ESITO_VAL_ERROR_ERROR_MSG_TAG, builder.append(errorString).toString());
			}
		} catch (JSONException e) {
			// A JSON failure here is only printed, and the command object is returned anyway,
			// possibly without RESULT.
			e.printStackTrace();
		}
		
		return jsonCmd;
	}
	
	private boolean deleteRecord(int devID) {
		// ImagesAutoDelete removes one record by ID, while deleteRecords below wipes everything
		// through ManualDeleteImage.
		return ImagesAutoDelete.getInstance().deleteSingleRecord(devID);
	}
	
	private boolean deleteRecords() {
		return ManualDeleteImage.getInstance().delete();
	}

	/**
	 * True only when RESULT is exactly "OK"; a missing RESULT key and a failure response both give
	 * false, because the JSONException is swallowed.
	 */
	public static boolean checkDeleteCmdResponseMobile (JSONObject jsonCmdAnswer) {
		boolean bRet = false;
		
		try {
			if (jsonCmdAnswer.getString(ESITO_TAG).compareTo(ESITO_VAL_OK) == 0) {
				bRet = true;
			}
		} catch (JSONException e) {
		}
		
		return bRet;
	}
	
	@Override
	public boolean checkCommandLoginLevel(ELLoginPwdCheck actualLevel, JSONObject cmd) {
		boolean bRet = false;
		
		// Only LEVEL_ADMIN passes, and the command JSON is not inspected.
		if (actualLevel.equals(ELLoginPwdCheck.LEVEL_ADMIN))
			bRet = true;
		
		return bRet;
	}

	@Override
	public boolean isGETAvailable() {
		// Delete is accepted over POST only.
		return false;
	}

	@Override
	public boolean isPOSTAvailable() {
		return true;
	}

}
