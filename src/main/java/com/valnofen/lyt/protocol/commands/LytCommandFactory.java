/*
 * Maps each command name received by the protocol layer to a handler that builds its response. One
 * factory is created lazily and shared, its constructor registers one handler object per name, and
 * lookups return that same object every time, so a handler is reused across all requests for its
 * name. The table is only filled during construction and is not changed afterwards by the code
 * shown. A name that was never registered yields null, and callers have to handle that case.
 */
package com.valnofen.lyt.protocol.commands;

import com.valnofen.lyt.flavors.LytGlobalValues;
import com.valnofen.lyt.protocol.commands.audiorecording.LytAudioRecordingCommand;
import com.valnofen.lyt.protocol.commands.bluetooth.BluetoothCommand;
import com.valnofen.lyt.protocol.commands.cameracommand.LytCameraCommand;
import com.valnofen.lyt.protocol.commands.camregistration.LytCommandDeleteRec;
import com.valnofen.lyt.protocol.commands.camregistration.LytCommandGetFirstImage;
import com.valnofen.lyt.protocol.commands.camregistration.LytCommandGetHours;
import com.valnofen.lyt.protocol.commands.camregistration.LytCommandGetMinutes;
import com.valnofen.lyt.protocol.commands.camregistration.LytCommandGetNextImage;
import com.valnofen.lyt.protocol.commands.camregistration.LytCommandGetRecords;
import com.valnofen.lyt.protocol.commands.camregistration.LytCommandStartRegistration;
import com.valnofen.lyt.protocol.commands.camregistration.LytCommandStopRegistration;
import com.valnofen.lyt.protocol.commands.capabilitycommand.LytCapabilityCmdList;
import com.valnofen.lyt.protocol.commands.capabilitycommand.LytCapabilityCommand;
import com.valnofen.lyt.protocol.commands.changepassword.LytCommandChangePassword;
import com.valnofen.lyt.protocol.commands.datetime.LytCommandDateTime;
import com.valnofen.lyt.protocol.commands.delete.LytCommandDelete;
import com.valnofen.lyt.protocol.commands.devicescommand.LytDevicesCommand;
import com.valnofen.lyt.protocol.commands.eleps.ElepsCommandBrightness;
import com.valnofen.lyt.protocol.commands.eleps.ElepsCommandFindCity;
import com.valnofen.lyt.protocol.commands.eleps.ElepsCommandFirstSetup;
import com.valnofen.lyt.protocol.commands.eleps.ElepsCommandGetAlarm;
import com.valnofen.lyt.protocol.commands.eleps.ElepsCommandGetWidgets;
import com.valnofen.lyt.protocol.commands.eleps.ElepsCommandSetAlarm;
import com.valnofen.lyt.protocol.commands.eleps.ElepsCommandSetCity;
import com.valnofen.lyt.protocol.commands.eleps.ElepsCommandSetWidget;
import com.valnofen.lyt.protocol.commands.eleps.ElepsCommandWeatherRefresh;
import com.valnofen.lyt.protocol.commands.executescript.ExecuteScriptCmd;
import com.valnofen.lyt.protocol.commands.executescript.ExecuteScriptLogCmd;
import com.valnofen.lyt.protocol.commands.executescript.UploadFileCmd;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList;
import com.valnofen.lyt.protocol.commands.getprog.LytCommandGetProg;
import com.valnofen.lyt.protocol.commands.irsend.LytCommandSendIR;
import com.valnofen.lyt.protocol.commands.irsend.LytSaveRemoteControl;
import com.valnofen.lyt.protocol.commands.zentarix.LytCommandZentarix;
import com.valnofen.lyt.protocol.commands.learningcontrol.LytCommandLearningControl;
import com.valnofen.lyt.protocol.commands.login.LytCommandLogin;
import com.valnofen.lyt.protocol.commands.logout.LytCommandLogout;
import com.valnofen.lyt.protocol.commands.serverregistration.LytCommandServerRegistration;
import com.valnofen.lyt.protocol.commands.setprog.LytCommandSetProg;
import com.valnofen.lyt.protocol.commands.setstate.LytCommandSetState;
import com.valnofen.lyt.protocol.commands.update.LytFirmwareUpdate;

import java.util.HashMap;

public class LytCommandFactory {
	
	/**
	 * Set by the first getInstance call and kept, so every caller shares the same handlers.
	 */
	private static LytCommandFactory inst = null;
	/**
	 * Keys are exact, case-sensitive command names such as "get_prog"; each name maps to a single
	 * handler.
	 */
	private HashMap<String, LytCommand> CommandMap = new HashMap<String, LytCommand>();
	
	public static synchronized LytCommandFactory getInstance()
	{
		// Being synchronized, two first calls racing each other cannot build two factories; later
		// calls return the stored instance.
		return null != inst ? inst : (inst = new LytCommandFactory());
	}
	
	/**
	 * If a name were put twice, the later put would replace the earlier handler. Every name here
	 * is distinct, so each registration remains reachable.
	 */
	private LytCommandFactory()
	{
		CommandMap.put("login", new LytCommandLogin());
		CommandMap.put("get_list", new LytCommandGetList());
		CommandMap.put("change_password", new LytCommandChangePassword());
		CommandMap.put("set_prog", new LytCommandSetProg());
		CommandMap.put("get_prog", new LytCommandGetProg());
		CommandMap.put("learning_control", new LytCommandLearningControl());
		CommandMap.put("server_registration", new LytCommandServerRegistration());
		CommandMap.put("device_command", new LytDevicesCommand());
		CommandMap.put("remove", new LytCommandDelete());
		// This handler is not constructed here; it is the object held in a static field of
		// LytGlobalValues when the factory is built. If that field were still null at that moment,
		// the map would store null and "add_prog" would look the same as an unknown name.
		CommandMap.put("add_prog", LytGlobalValues.lytCommandAdd);
		CommandMap.put("logout", new LytCommandLogout());
		CommandMap.put("set_state", new LytCommandSetState());
		CommandMap.put("camera_command", new LytCameraCommand());
		CommandMap.put("capability_command", new LytCapabilityCommand());
		CommandMap.put("date_time", new LytCommandDateTime());
		CommandMap.put("firmware_update", new LytFirmwareUpdate());
		CommandMap.put("send_ir", new LytCommandSendIR());
		CommandMap.put("connect_bluetooth", new BluetoothCommand());
		CommandMap.put("start_registration", new LytCommandStartRegistration());
		CommandMap.put("stop_registration", new LytCommandStopRegistration());
		CommandMap.put("get_hours", new LytCommandGetHours());
		CommandMap.put("get_minutes", new LytCommandGetMinutes());
		CommandMap.put("get_first_image", new LytCommandGetFirstImage());
		CommandMap.put("get_next_image", new LytCommandGetNextImage());
		CommandMap.put("get_records", new LytCommandGetRecords());
		CommandMap.put("delete_record", new LytCommandDeleteRec());
		CommandMap.put("save_remote_control", new LytSaveRemoteControl());
		CommandMap.put("capability_cmd_list", new LytCapabilityCmdList());
		CommandMap.put("audio_recording", new LytAudioRecordingCommand());
		CommandMap.put("execute_script", new ExecuteScriptCmd());
		CommandMap.put("execute_script_log", new ExecuteScriptLogCmd());
		CommandMap.put("upload_file", new UploadFileCmd());
		
		// These handlers are grouped together, but their keys are not uniformly prefixed:
		// "first_setup", "get_alarm" and "set_alarm" carry no "eleps_" prefix, so lookups must use
		// the names exactly as written here.
		CommandMap.put("eleps_brightness", new ElepsCommandBrightness());
		CommandMap.put("eleps_find_city", new ElepsCommandFindCity());
		CommandMap.put("first_setup", new ElepsCommandFirstSetup());
		CommandMap.put("get_alarm", new ElepsCommandGetAlarm());
		CommandMap.put("eleps_get_widgets", new ElepsCommandGetWidgets());
		CommandMap.put("set_alarm", new ElepsCommandSetAlarm());
		CommandMap.put("eleps_set_city", new ElepsCommandSetCity());
		CommandMap.put("eleps_set_widget", new ElepsCommandSetWidget());
		CommandMap.put("eleps_weather_refresh", new ElepsCommandWeatherRefresh());
		
		CommandMap.put("zentarix", new LytCommandZentarix());
		// The fully qualified names here reach classes in the bluetooth and status packages that
		// the import list does not cover.
		CommandMap.put("ble_connection_control", new com.valnofen.lyt.protocol.commands.bluetooth.BleConnectioncontrolCommand());
		CommandMap.put("network_status", new com.valnofen.lyt.protocol.commands.status.LytCommandNetworkStatus());
	}
	
	public LytCommand getLytCommand( String cmdStr )
	{
		// Returns the shared handler for cmdStr. An unregistered name, a difference in case such
		// as "Login", or a null argument returns null, because HashMap.get returns null for a
		// missing key.
		return CommandMap.get(cmdStr);
	}
	

}
