package com.valnofen.lyt.localserver.connection.incoming.httpserver;

import com.valnofen.lyt.protocol.ERecognizedHTTPCommands;
import com.valnofen.lyt.protocol.HttpAPICmdParam;
import com.valnofen.lyt.protocol.HttpCmdErrors;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.authentication.CentralLoginProvider;
import com.valnofen.lyt.protocol.commands.camregistration.LytCommandDeleteRec;
import com.valnofen.lyt.protocol.commands.camregistration.LytCommandGetHours;
import com.valnofen.lyt.protocol.commands.camregistration.LytCommandGetMinutes;
import com.valnofen.lyt.protocol.commands.camregistration.LytCommandStartRegistration;
import com.valnofen.lyt.protocol.commands.camregistration.LytCommandStopRegistration;
import com.valnofen.lyt.protocol.commands.eleps.ElepsCommandGetAlarm;
import com.valnofen.lyt.protocol.commands.eleps.ElepsCommandGetWidgets;
import com.valnofen.lyt.protocol.commands.eleps.ElepsCommandSetAlarm;
import com.valnofen.lyt.protocol.commands.eleps.ElepsCommandWeatherRefresh;
import com.valnofen.lyt.utilities.ConstantValueLYT;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Traduce una richiesta /alyt/&lt;comando&gt; (campi del form con i nomi di HttpAPICmdParam) nel
 * comando JSON {CMD, PARAM} che i comandi di LytCommandFactory leggono. Di regola ogni campo va in
 * PARAM con il nome maiuscolo (category -&gt; CATEGORY); le eccezioni sono quelle dei builder dei
 * comandi (create*CmdMobile / create*CmdParams).
 */
public class HttpCommandTranslator {

	private static final String CMD_TAG = "CMD";
	private static final String PARAM_TAG = "PARAM";
	private static final String SUB_CMD_TAG = "SUB_CMD";
	private static final String CATEGORY_TAG = "CATEGORY";
	private static final String PUBLIC_CODE = "public_code";
	private static final String PROTOCOL_VERSION = "protocol_version";

	public static JSONObject toJsonCommand(ERecognizedHTTPCommands httpCmd, Map<String, String> p) throws LytException {
		try {
			switch (httpCmd) {
			case EHTTPCMD_01_LOGIN:
			case EHTTPCMD_LOCAL_LOGIN:
				return login(p);
			case EHTTP_CMD_21_LOGOUT:
				return generic("logout", p, null);
			case EHTTPCMD_02_GET_LIST:
				return generic("get_list", p, renames(
						HttpAPICmdParam.GetList.DATE.getString(), "date",
						HttpAPICmdParam.GetList.MACRO_CATEGORY.getString(), "macro_category",
						HttpAPICmdParam.GetList.ENTITY.getString(), "entity"));
			case EHTTPCMD_03_GET_PROG:
				return generic("get_prog", p, getProgRenames());
			case EHTTP_CMD_25_GET_BATTERY_STATUS:
				return withParam(generic("get_prog", p, getProgRenames()), CATEGORY_TAG, "battery_stats");
			case EHTTP_CMD_29_GET_NETWORK_SCAN_STATUS:
				return withParam(generic("get_prog", p, getProgRenames()), CATEGORY_TAG, "network_scan");
			case EHTTP_CMD_31_GET_DATA_CONNECTION_PROG:
				return withParam(generic("get_prog", p, getProgRenames()), CATEGORY_TAG, "data_connection");
			case EHTTP_CMD_36_GET_ALYT_INFORMATION:
				return withParam(generic("get_prog", p, getProgRenames()), CATEGORY_TAG, "alyt_information");
			case EHTTPCMD_04_SET_PROG:
			case EHTTPCMD_04_SET_PROG_v2:
				return generic("set_prog", p, null);
			case EHTTPCMD_16_RESTORE_FACTORY_DEFAULT:
				return withParam(generic("set_prog", p, null), CATEGORY_TAG, "factory_default");
			case EHTTP_CMD_30_NETWORK_SCAN:
				return withParam(generic("set_prog", p, null), CATEGORY_TAG, "network_scan");
			case EHTTP_CMD_32_SET_DATA_CONNECTION_DATA:
				return withParam(generic("set_prog", p, null), CATEGORY_TAG, "data_connection");
			case EHTTP_CMD_33_SET_DATA_CONNECTION_ROAMING:
				return withParam(generic("set_prog", p, null), CATEGORY_TAG, "data_roaming");
			case EHTTP_CMD_34_SET_DATA_CONNECTION_APN:
				return withParam(generic("set_prog", p, null), CATEGORY_TAG, "apn_command");
			case EHTTPCMD_05_CHANGE_PASSWORD:
				return generic("change_password", p, null);
			case EHTTPCMD_06_REGISTRATION_STATUS:
				return withParam(generic("server_registration", p, null), SUB_CMD_TAG, "get_registration_status");
			case EHTTPCMD_07_REGISTRATION:
				return withParam(generic("server_registration", p, renames(
						HttpAPICmdParam.Registration.USERNAME.getString(), "SERVER_USERNAME",
						HttpAPICmdParam.Registration.PASSWORD.getString(), "SERVER_PASSWORD")), SUB_CMD_TAG, "register");
			case EHTTPCMD_08_UNLINK:
				return withParam(generic("server_registration", p, null), SUB_CMD_TAG, "deregister");
			case EHTTPCMD_09_UPDATE_LYTNAME:
				return withParam(generic("server_registration", p, renames(
						HttpAPICmdParam.UpdateAlytname.ALYT_NAME.getString(), "NEW_NAME")), SUB_CMD_TAG, "set_name");
			case EHTTPCMD_10_START_LEARNING:
				return learning(p, "start_learning");
			case EHTTPCMD_11_START_REMOVING:
				return learning(p, "start_removing");
			case EHTTPCMD_12_STOP_LEARNING:
			case EHTTP_CMD_24_STOP_REMOVING:
				return learning(p, "stop");
			case EHTTP_CMD_23_GET_LEARNING_STATUS:
				return learning(p, "get_status");
			case EHTTPCMD_15_SAVE_FOSCAM:
				return withParam(withParam(generic("learning_control", p, renames(
						HttpAPICmdParam.SaveIpcamList.IP_CAM_LIST.getString(), "DATA")), CATEGORY_TAG, "ipcam_type_1"), SUB_CMD_TAG, "foscam_add");
			case EHTTP_CMD_46_SAVE_BLUETOOTH:
				return withParam(withParam(generic("learning_control", p, renames(
						HttpAPICmdParam.SaveBle.BLUETOOTH_LIST.getString(), "DATA")), CATEGORY_TAG, "bluetooth"), SUB_CMD_TAG, "bluetooth_add");
			case EHTTPCMD_13_SET_STATUS:
			case EHTTPCMD_13_SET_STATUS_v2:
				return generic("set_state", p, null);
			case EHTTPCMD_14_DELETE:
				return generic("remove", p, renames(HttpAPICmdParam.Delete.PROT_TYPE.getString(), "TAG_PROT_TYPE"));
			case EHTTP_CMD_22_ADD:
			case EHTTP_CMD_22_ADD_v2:
				return generic("add_prog", p, null);
			case EHTTPCMD_17_UPDATE_FIRMWARE:
				return withParam(generic("firmware_update", p, null), CATEGORY_TAG, "firmware_update");
			case EHTTP_CMD_27_GET_FIRMWARE_UPDATE_STATUS:
				return withParam(generic("firmware_update", p, null), CATEGORY_TAG, "get_status");
			case EHTTP_CMD_28_CHECK_FIRMWARE_UPDATE:
				return withParam(generic("firmware_update", p, null), CATEGORY_TAG, "check_firmware_update");
			case EHTTP_CMD_52_CHECK_ROM_UPDATE:
				return withParam(generic("firmware_update", p, null), CATEGORY_TAG, "check_rom_update");
			case EHTTP_CMD_53_START_ROM_UPDATE:
				return withParam(generic("firmware_update", p, null), CATEGORY_TAG, "start_rom_update");
			case EHTTP_CMD_54_GET_STATUS_ROM_UPDATE:
				return withParam(generic("firmware_update", p, null), CATEGORY_TAG, "getstatus_rom_update");
			case EHTTPCMD_18_SET_DATE_TIME:
				return withParam(generic("date_time", p, renames(
						HttpAPICmdParam.SetDateTime.DATE_TIME.getString(), "NEW_DATE_TIME")), SUB_CMD_TAG, "set");
			case EHTTPCMD_19_GET_DATE_TIME:
				// i builder del telefono mandano anche l'impostazione a questo indirizzo
				return withParam(generic("date_time", p, renames(
						HttpAPICmdParam.SetDateTime.DATE_TIME.getString(), "NEW_DATE_TIME")), SUB_CMD_TAG,
						p.containsKey(HttpAPICmdParam.SetDateTime.DATE_TIME.getString()) ? "set" : "get");
			case EHTTPCMD_20_CAPABILITY_CMD:
				return generic("capability_command", p, renames(
						HttpAPICmdParam.CapabilityCmd.PROT_TYPE.getString(), "TAG_PROT_TYPE",
						HttpAPICmdParam.CapabilityCmd.MODULE_INFO.getString(), "TAG_MODULE_INFO"));
			case EHTTP_CMD_65_CAPABILITY_CMD_LIST:
				return generic("capability_cmd_list", p, null);
			// l'orologio: gli indirizzi i cui campi hanno un nome in HttpAPICmdParam, o nessun campo
			case EHTTP_CMD_37_ELEPS_FIRST_SETUP:
				return generic("first_setup", p, renames(
						HttpAPICmdParam.ElepsFirstSetup.COMPLETE.getString(), HttpAPICmdParam.ElepsFirstSetup.COMPLETE.getString()));
			case EHTTP_CMD_38_ELEPS_CLOCK_SET_ALARM:
				return ElepsCommandSetAlarm.createElepsSetAlarmCmdMobile(
						new JSONObject(p.get(HttpAPICmdParam.ElepsClockSetAlarm.ALARM_DATA.getString())));
			case EHTTP_CMD_39_ELEPS_CLOCK_GET_ALARM:
				return ElepsCommandGetAlarm.createElepsGetAlarmCmdMobile();
			case EHTTP_CMD_43_ELEPS_CLOCK_GET_WIDGETS:
				return ElepsCommandGetWidgets.createElepsGetWidgetsCmdMobile();
			case EHTTP_CMD_44_ELEPS_CLOCK_WEATHER_REFRESH:
				return ElepsCommandWeatherRefresh.createElepsWeatherRefreshCmdMobile();
			case EHTTP_CMD_35_SEND_IR:
				return generic("send_ir", p, renames(HttpAPICmdParam.SendIr.DEVICETYPE.getString(), "TYPE"));
			case EHTTP_CMD_55_SAVE_REMOTE_CONTROL:
				return generic("save_remote_control", p, renames(
						HttpAPICmdParam.SaveRemoteControl.REMOTECONTROL.getString(), "REMOTE_CONTROL"));
			case EHTTP_CMD_47_COMMAND_BLUETOOTH:
				return generic("connect_bluetooth", p, renames(HttpAPICmdParam.BluetoothCommand.DATE.getString(), "date"));
			case EHTTP_CMD_48_BLE_START_CONNECTION:
				return withParam(generic("ble_connection_control", p, renames(
						HttpAPICmdParam.BleStartConnection.DEVICEOBJ.getString(), "DEVICE")), SUB_CMD_TAG, "start_connecting");
			case EHTTP_CMD_49_BLE_STOP_CONNECTION:
				return withParam(generic("ble_connection_control", p, null), SUB_CMD_TAG, "stop_connecting");
			case EHTTP_CMD_50_BLE_GET_CONNECTION_STATUS:
				return withParam(generic("ble_connection_control", p, null), SUB_CMD_TAG, "get_status");
			case EHTTP_CMD_67_GET_NETWORK_STATUS:
				return generic("network_status", p, null);
			case EHTTP_CMD_68_START_MIC_REGISTRATION:
				return withParam(generic("audio_recording", p, null), CATEGORY_TAG, "start_mic_registration");
			case EHTTP_CMD_69_STOP_MIC_REGISTRATION:
				return withParam(generic("audio_recording", p, null), CATEGORY_TAG, "stop_mic_registration");
			case EHTTP_CMD_70_PLAY_MIC_REGISTRATION:
				return withParam(generic("audio_recording", p, null), CATEGORY_TAG, "play_mic_registration");
			case EHTTP_CMD_71_STOP_PLAYING_MIC_REGISTRATION:
				return withParam(generic("audio_recording", p, null), CATEGORY_TAG, "stop_playing_mic_registration");
			case EHTTP_CMD_72_GET_LIST_AUDIO_REGISTRATION:
				return withParam(generic("audio_recording", p, null), CATEGORY_TAG, "get_list_audio_registration");
			case EHTTP_CMD_73_GET_MIC_STATUS:
				return withParam(generic("audio_recording", p, null), CATEGORY_TAG, "get_mic_status");
			case EHTTP_CMD_74_DELETE_MIC_REGISTRATION:
				return withParam(generic("audio_recording", p, null), CATEGORY_TAG, "delete_mic_registration");
			case EHTTP_CMD_56_START_REGISTRATION:
				return LytCommandStartRegistration.createRegistrationCmd(entity(p, HttpAPICmdParam.StartRegistration.CATEGORY.getString()),
						integer(p, HttpAPICmdParam.StartRegistration.ID.getString()),
						integer(p, HttpAPICmdParam.StartRegistration.FRAME.getString()),
						integer(p, HttpAPICmdParam.StartRegistration.INTERVAL.getString()),
						integer(p, HttpAPICmdParam.StartRegistration.DURATION.getString()));
			case EHTTP_CMD_57_STOP_REGISTRATION:
				return LytCommandStopRegistration.createStopRegistrationCmd(entity(p, HttpAPICmdParam.StopRegistration.CATEGORY.getString()),
						integer(p, HttpAPICmdParam.StopRegistration.ID.getString()));
			case EHTTP_CMD_58_GET_HOURS:
				return LytCommandGetHours.createGetHoursCmd(entity(p, HttpAPICmdParam.GetHours.CATEGORY.getString()),
						integer(p, HttpAPICmdParam.GetHours.ID.getString()), p.get(HttpAPICmdParam.GetHours.DATE.getString()));
			case EHTTP_CMD_59_GET_MINUTES:
				return LytCommandGetMinutes.createGetMinutesCmd(entity(p, HttpAPICmdParam.GetMinutes.CATEGORY.getString()),
						integer(p, HttpAPICmdParam.GetMinutes.ID.getString()), p.get(HttpAPICmdParam.GetMinutes.DATE.getString()),
						p.get(HttpAPICmdParam.GetMinutes.HOUR.getString()));
			case EHTTP_CMD_60_GET_FIRST_IMAGE:
				return image("get_first_image", p, null);
			case EHTTP_CMD_61_GET_NEXT_IMAGE:
				return image("get_next_image", p, p.get(HttpAPICmdParam.GetNextImage.PREVIOUS.getString()));
			case EHTTP_CMD_62_GET_RECORDS:
				return generic("get_records", p, renames(HttpAPICmdParam.GetRecords.DATE.getString(), "date"));
			case EHTTP_CMD_63_DELETE_RECORD:
				return LytCommandDeleteRec.createDeleteCmd(p.get(HttpAPICmdParam.DeleteRecording.DIRECTORY.getString()));
			case EHTTP_CMD_EXECUTE_SCRIPT:
				return generic("execute_script", p, null);
			case EHTTP_CMD_EXECUTE_SCRIPT_LOG:
				return generic("execute_script_log", p, null);
			case EHTTP_CMD_UPLOAD_FILE:
				return generic("upload_file", p, null);
			default:
				// nessun comando del hub per questo indirizzo
				throw new LytException(HttpCmdErrors.EHttpCmdErrors.C404005_COMMAND_NOT_FOUND, httpCmd.getString());
			}
		} catch (JSONException e) {
			throw new LytException(HttpCmdErrors.EHttpCmdErrors.C400004_WRONG_PARAMETERS, e.getMessage());
		} catch (IllegalArgumentException e) {
			throw new LytException(HttpCmdErrors.EHttpCmdErrors.C400004_WRONG_PARAMETERS, e.getMessage());
		}
	}

	/**
	 * Login con i campi di LocalLogin / RemoteLogin: con lo username e' il login remoto.
	 */
	private static JSONObject login(Map<String, String> p) throws LytException {
		String password = p.get(HttpAPICmdParam.AlytLogin.PASSWORD.getString());
		String username = p.get(HttpAPICmdParam.AlytLogin.USERNAME.getString());
		if (password == null)
			throw new LytException(HttpCmdErrors.EHttpCmdErrors.C400001_MISSING_PARAMETER, HttpAPICmdParam.AlytLogin.PASSWORD.getString());
		// senza versione il comando di login usa quella della sessione
		int protocol = -1;
		String ver = p.get(HttpAPICmdParam.AlytLogin.PROTOCOL_VERSION.getString());
		if (ver != null)
			protocol = Integer.parseInt(ver.trim());
		if (username != null)
			return CentralLoginProvider.createRemoteJsonCmd(username, password, "", protocol);
		return CentralLoginProvider.createLocalJsonCmd(password, "", protocol);
	}

	/**
	 * learning_control: il sotto-comando dipende dalla famiglia della categoria
	 * (zw_*, rs_*, foscam_*, bluetooth_*, hue_*).
	 */
	private static JSONObject learning(Map<String, String> p, String action) throws JSONException {
		String category = p.get(HttpAPICmdParam.StartLearning.CATEGORY.getString());
		String prefix;
		String subCmd;
		if ("rs".equals(category) || "rs_sens".equals(category)) {
			prefix = "rs_";
			subCmd = ("start_learning".equals(action) && "rs_sens".equals(category)) ? "rs_start_learning_sens" : prefix + action;
		} else if ("ipcam_type_1".equals(category)) {
			subCmd = "foscam_" + action;
		} else if ("bluetooth".equals(category)) {
			subCmd = "bluetooth_" + action;
		} else if ("hue".equals(category)) {
			subCmd = "start_removing".equals(action) ? "hue_start_remove" : "hue_" + action;
		} else {
			subCmd = "zw_" + action;
		}
		JSONObject cmd = withParam(generic("learning_control", p, null), SUB_CMD_TAG, subCmd);
		JSONObject param = cmd.getJSONObject(PARAM_TAG);
		if (!param.has("TYPE"))
			param.put("TYPE", "NOBLUETOOTH");
		return cmd;
	}

	/**
	 * get_first_image / get_next_image: stessi campi dei comandi delle registrazioni.
	 */
	private static JSONObject image(String cmdVal, Map<String, String> p, String previous) throws JSONException {
		JSONObject jsonCmd = new JSONObject();
		JSONObject jsonParam = new JSONObject();
		jsonCmd.put(CMD_TAG, cmdVal);
		jsonParam.put("ID", p.get(HttpAPICmdParam.GetFirstImage.ID.getString()));
		jsonParam.put("TAG_DEV_TYPE", entity(p, HttpAPICmdParam.GetFirstImage.CATEGORY.getString()).type_code);
		jsonParam.put("REC_ID_TAG", integer(p, HttpAPICmdParam.GetFirstImage.RECID.getString()));
		if (previous != null)
			jsonParam.put("PREV_TAG", previous);
		jsonCmd.put(PARAM_TAG, jsonParam);
		return jsonCmd;
	}

	private static Map<String, String> getProgRenames() {
		return renames(HttpAPICmdParam.GetProg.DEVICE_TYPE.getString(), "TYPE",
				HttpAPICmdParam.GetProg.DATE.getString(), "date");
	}

	private static Map<String, String> renames(String... pairs) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i + 1 < pairs.length; i += 2)
			m.put(pairs[i], pairs[i + 1]);
		return m;
	}

	/**
	 * {CMD: cmdVal, PARAM: {campo in maiuscolo (o rinominato): valore}}; i valori JSON restano JSON.
	 */
	private static JSONObject generic(String cmdVal, Map<String, String> p, Map<String, String> renames) throws JSONException {
		JSONObject jsonCmd = new JSONObject();
		JSONObject jsonParam = new JSONObject();
		jsonCmd.put(CMD_TAG, cmdVal);
		for (Map.Entry<String, String> e : p.entrySet()) {
			String key = e.getKey();
			if (PUBLIC_CODE.equals(key) || PROTOCOL_VERSION.equals(key))
				continue;
			String tag = (renames != null && renames.containsKey(key)) ? renames.get(key) : key.toUpperCase();
			jsonParam.put(tag, value(e.getValue()));
		}
		jsonCmd.put(PARAM_TAG, jsonParam);
		return jsonCmd;
	}

	private static Object value(String v) {
		if (v != null) {
			String t = v.trim();
			try {
				if (t.startsWith("{"))
					return new JSONObject(t);
				if (t.startsWith("["))
					return new JSONArray(t);
			} catch (JSONException e) {
			}
		}
		return v;
	}

	private static JSONObject withParam(JSONObject cmd, String tag, Object value) throws JSONException {
		cmd.getJSONObject(PARAM_TAG).put(tag, value);
		return cmd;
	}

	private static ConstantValueLYT.LYT_ENTITY_TYPE entity(Map<String, String> p, String key) {
		String v = p.get(key);
		if (v == null)
			throw new IllegalArgumentException("missing " + key);
		return ConstantValueLYT.LYT_ENTITY_TYPE.valueOf(v);
	}

	private static int integer(Map<String, String> p, String key) {
		String v = p.get(key);
		if (v == null)
			throw new IllegalArgumentException("missing " + key);
		return Integer.parseInt(v.trim());
	}
}
