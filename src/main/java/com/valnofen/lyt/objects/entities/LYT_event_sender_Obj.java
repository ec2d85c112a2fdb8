/*
 * Holds, as one shared instance, the settings that decide for each kind of event whether it is
 * sent to the server and with what reporting interval, plus an on/off switch per source module.
 * When the class is first loaded, the instance reads a JSON file from the app's private files
 * directory and copies its values over the field defaults. If the file is not found, it writes the
 * current defaults out as JSON instead. modify() is the path for new settings: it writes the given
 * JSON to the same file, then applies it to the fields. The individual setters change only the
 * in-memory value and write nothing to the file.
 */
package com.valnofen.lyt.objects.entities;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.utilities.MyLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields mirror the JSON layout. Each event tag names a nested object that holds a
 * SEND_TO_SERVER boolean and a REPORTING_INTERVAL int, and each module tag is a top-level boolean.
 */
public class LYT_event_sender_Obj {

	/**
	 * Name of the settings file in the app's files directory. The delete, write and read paths all
	 * resolve it through the application context, so they always touch the same file.
	 */
	private static final String EVENT_SENDER_CONFIGURATION_FILE_NAME = "event_sender_programmation.txt";
	/**
	 * Created eagerly when the class is initialized, which runs the constructor and its file read
	 * at that moment. The TAG_ strings declared below are compile-time constants, so they are
	 * already usable even though they appear after this line.
	 */
	private static final LYT_event_sender_Obj controller = new LYT_event_sender_Obj();
	
	
	/**
	 * Keys inside each per-event object. SEND_TO_SERVER maps to the matching boolean field and
	 * REPORTING_INTERVAL to the matching int field.
	 */
	private static final String TAG_SEND_TO_SERVER = "SEND_TO_SERVER";
	private static final String TAG_REPORTING_INTERVAL = "REPORTING_INTERVAL";
	
	/**
	 * Top-level keys, one per event kind, each naming a nested object. Some JSON names differ from
	 * the field names: for example, SERVER_LOGIN_EVENT feeds login_server_event, and
	 * INTERNET_EVENT feeds internet_event and internet_reporting_interval.
	 */
	private static final String TAG_ACTIVATION_EVENT = "ACTIVATION_EVENT";
	private static final String TAG_ALARM_EVENT = "ALARM_EVENT";
	private static final String TAG_ADD_DEVICE_EVENT = "ADD_DEVICE_EVENT";
	private static final String TAG_CHANGE_PROG_EVENT = "CHANGE_PROG_EVENT";
	private static final String TAG_DEACTIVATION_EVENT = "DEACTIVATION_EVENT";
	private static final String TAG_IDLE_EVENT = "IDLE_EVENT";
	private static final String TAG_LOCAL_LOGIN_EVENT = "LOCAL_LOGIN_EVENT";
	private static final String TAG_LOCAL_LOGOUT_EVENT = "LOCAL_LOGOUT_EVENT";
	private static final String TAG_LOGIN_FAIL_EVENT = "LOGIN_FAIL_EVENT";
	private static final String TAG_LOGOUT_FAIL_EVENT = "LOGOUT_FAIL_EVENT";
	private static final String TAG_MOVE_EVENT = "MOVE_EVENT";
	private static final String TAG_OFF_EVENT = "OFF_EVENT";
	private static final String TAG_ON_EVENT = "ON_EVENT";
	private static final String TAG_REACHABLE_EVENT = "REACHABLE_EVENT";
	private static final String TAG_REMOVE_DEVICE_EVENT = "REMOVE_DEVICE_EVENT";
	private static final String TAG_RULE_ACTIVATION_EVENT = "RULE_ACTIVATION_EVENT";
	private static final String TAG_SERVER_LOGIN_EVENT = "SERVER_LOGIN_EVENT";
	private static final String TAG_SERVER_LOGOUT_EVENT = "SERVER_LOGOUT_EVENT";
	private static final String TAG_START_LIVE_EVENT = "START_LIVE_EVENT";
	private static final String TAG_STOP_LIVE_EVENT = "STOP_LIVE_EVENT";
	private static final String TAG_STREAMING_EVENT = "STREAMING_EVENT";
	private static final String TAG_UNREACHABLE_EVENT = "UNREACHABLE_EVENT";
	private static final String TAG_DEVICE_REPORT_EVENT = "DEVICE_REPORT_EVENT";
	private static final String TAG_VALUE_SETTINGS_EVENT = "VALUE_SETTINGS_EVENT";
	private static final String TAG_DEBUG_EVENT = "DEBUG_EVENT";
	private static final String TAG_INTERNET = "INTERNET_EVENT";
	private static final String TAG_CAMERA_REGISTER = "CAM_REGISTER_EVENT";
	private static final String TAG_STOP_CAMERA_REGISTER = "CAM_STOP_REGISTER_EVENT";
	private static final String TAG_ADD_PROG_EVENT = "ADD_PROG_EVENT";
	
	/**
	 * Top-level boolean keys for the module switches. They are read with getBoolean directly on
	 * the root object, not from a nested object.
	 */
	private static final String TAG_ZW_MODULE = "ZW_MODULE";
	private static final String TAG_ZB_MODULE = "ZB_MODULE";
	private static final String TAG_BT_MODULE = "BT_MODULE";
	private static final String TAG_ONBOARD_MODULE = "ONBOARD_MODULE";
	private static final String TAG_SCENARIO_MODULE = "SCENARIO_MODULE";
	private static final String TAG_RULES_MODULE = "RULES_MODULE";
	private static final String TAG_CAM_MODULE = "CAM_MODULE";
	
	
	
	/**
	 * These defaults hold until a file is applied. They stay in place for the entry where applying
	 * stops and for every entry after it. If no file exists yet, toJson writes these values out.
	 */
	private boolean on_event = true;
	private boolean activation_event = true;
	private boolean off_event = true;
	private boolean deactivation_event = true;
	private boolean value_setting_event = false;
	private boolean device_report_event = false;
	private boolean move_event = false;
	private boolean local_login_event = false;
	private boolean local_logout_event = false;
	private boolean login_server_event = false;
	private boolean logout_server_event = false;
	private boolean login_fail_event = false;
	private boolean logout_fail_event = false;
	private boolean alarm_event = true;
	private boolean rule_activation_event = true;
	private boolean add_device_event = true;
	private boolean remove_device_event = true;
	private boolean start_live_event = false;
	private boolean stop_live_event = false;
	private boolean streaming_event = false;
	private boolean change_prog_event = false;
	private boolean idle_event = true;
	private boolean reachable_event = true;
	private boolean unreachable_event = true;
	private boolean debug_event = false;
	private boolean add_prog = false;
	private boolean internet_event = true;
	private boolean camera_register = false;
	private boolean stop_camera_register = false;


	/**
	 * One interval per event flag above. Every event that is on by default starts at 5, except
	 * idle, reachable, unreachable and internet, which are on but start at 0. Neither the setters
	 * nor the converter range-check the value, so any int, including a negative one, is stored.
	 */
	private int on_event_interval = 5;
	private int activation_event_interval = 5;
	private int off_event_interval = 5;
	private int deactivation_event_interval = 5;
	private int value_setting_event_interval = 0;
	private int device_report_event_interval = 0;
	private int move_event_interval = 0;
	private int local_login_event_interval = 0;
	private int local_logout_event_interval = 0;
	private int login_server_event_interval = 0;
	private int logout_server_event_interval = 0;
	private int login_fail_event_interval = 0;
	private int logout_fail_event_interval = 0;
	private int alarm_event_interval = 5;
	private int rule_activation_event_interval = 5;
	private int remove_device_event_interval = 5;
	private int add_device_event_interval = 5;
	private int start_live_event_interval = 0;
	private int stop_live_event_interval = 0;
	private int streaming_event_interval = 0;
	private int change_prog_event_interval = 0;
	private int idle_event_interval = 0;
	private int reachable_event_interval = 0;
	private int unreachable_event_interval = 0;
	private int debug_event_interval = 0;
    private int add_prog_interval = 0;
    private int internet_reporting_interval = 0;
    private int camera_register_interval =0;
    private int stop_camera_register_interval = 0;

    /**
     * Switches read through the sendEventFrom methods. Nothing in this class assigns rs_device
     * after initialization; it has no setter and no JSON key here.
     */
    private boolean zwave_device = true;
    private boolean zigbee_device = true;
    private boolean rs_device = true;
    private boolean bluetooth_device = false;
    private boolean onboard_module = false;
    private boolean scenario = false;
    private boolean rules = true;
    private boolean camera_module = false;

	
	
	/**
	 * Private, so getInstance is the only way in; it runs once, during class initialization. Field
	 * initializers have already run by then, so if readFromFile has to create the file, toJson
	 * serializes the defaults. It relies on LytApplication.getAppContext() returning a usable
	 * context at that point.
	 */
	private LYT_event_sender_Obj()
	{
		
		try {
			// If the text does not parse as a JSON object, the catch below leaves every field at
			// its initializer value.
			JSONObject new_json = new JSONObject(readFromFile());
			// jsonToObjectConverter catches its own JSONException, so a parsed object that lacks
			// some keys still applies the entries that come before the first missing one.
			jsonToObjectConverter(new_json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the instance built at class load. The file is not read again afterwards, so later
	 * changes reach the fields only through modify or the setters.
	 */
	public static LYT_event_sender_Obj getInstance()
	{
		return controller;
	}
	
	
	/**
	 * Persists and applies a new settings object, then returns the shared instance so calls can be
	 * chained; a null argument changes nothing. The JSON is written to the file as given, before
	 * it is applied. So the file holds the whole object even when applying stops early at a
	 * missing key, and the constructor applies that same file on the next load.
	 */
	public LYT_event_sender_Obj  modify(JSONObject new_prog)
	{
		if(new_prog !=null )
		{
			// Runs first: the old file is deleted and new_prog.toString() is written in its place.
			// A write failure is only passed to MyLog.e and does not stop the apply step below.
			save_new_event_sender_prog(new_prog);
			// Applies key by key in the fixed order of jsonToObjectConverter. A misspelled key
			// leaves that entry and all later ones unchanged in memory, even though the file
			// already holds the new text.
			jsonToObjectConverter(new_prog);
		}
		
		return controller;
	}
	
	/**
	 * Interval of the DEVICE_REPORT_EVENT entry, default 0. As with every setter here, the new
	 * value lives only in memory until a later modify call writes a file.
	 */
	public int getReportDeviceReportInterval()
	{
		return device_report_event_interval;
	}
	
	public void setReportDeviceReportInterval(int value)
	{
		this.device_report_event_interval=value;
	}
	
	/**
	 * Interval of the DEBUG_EVENT entry, default 0; the matching debug_event flag starts false.
	 */
	public int getDebugEventReportInterval()
	{
		return debug_event_interval;
	}
	
	public void setDebugEventReportInterval(int value)
	{
		this.debug_event_interval=value;
	}
	
	/**
	 * Interval of the UNREACHABLE_EVENT entry. It starts at 0 even though unreachable_event starts
	 * true.
	 */
	public int getUnreachableEventReportInterval()
	{
		return unreachable_event_interval;
	}
	
	public void setUnreachableEventReportInterval(int value)
	{
		this.unreachable_event_interval=value;
	}
	
	/**
	 * Interval of the REACHABLE_EVENT entry. It starts at 0 while reachable_event starts true.
	 */
	public int getReachableEventReportInterval()
	{
		return reachable_event_interval;
	}
	
	public void setReachableEventReportInterval(int value)
	{
		this.reachable_event_interval=value;
	}
	
	
	/**
	 * Interval of the IDLE_EVENT entry, default 0. This is the first interval the converter sets
	 * after deactivation, so a missing IDLE_EVENT object stops the pass right here.
	 */
	public int getIdleEventReportInterval()
	{
		return idle_event_interval;
	}
	
	public void setIdleEventReportInterval(int value)
	{
		this.idle_event_interval=value;
	}
	
	/**
	 * Interval of the CHANGE_PROG_EVENT entry. ADD_PROG_EVENT has its own separate pair of fields,
	 * so setting one never touches the other.
	 */
	public int getChangeProgEventReportInterval()
	{
		return change_prog_event_interval;
	}
	
	public void setChangeProgEventReportInterval(int value)
	{
		this.change_prog_event_interval=value;
	}
	
	/**
	 * Interval of the STREAMING_EVENT entry, default 0.
	 */
	public int getStreamingEventReportInterval()
	{
		return streaming_event_interval;
	}
	
	public void setStreamingEventReportInterval(int value)
	{
		this.streaming_event_interval=value;
	}
	
	/**
	 * Interval of the STOP_LIVE_EVENT entry. Start-live and stop-live keep separate values, both
	 * defaulting to 0.
	 */
	public int getStopLiveEventReportInterval()
	{
		return stop_live_event_interval;
	}
	public void setStopLiveEventReportInterval(int value)
	{
		this.stop_live_event_interval=value;
	}
	
	/**
	 * Interval of the START_LIVE_EVENT entry, default 0.
	 */
	public int getStartLiveEventReportInterval()
	{
		return start_live_event_interval;
	}
	public void setStartLiveEventReportInterval(int value)
	{
		this.start_live_event_interval=value;
	}
	
	/**
	 * Interval of the ADD_DEVICE_EVENT entry, default 5.
	 */
	public int getAddDeviceEventReportInterval()
	{
		return add_device_event_interval;
	}
	public void setAddDeviceEventReportInterval(int value)
	{
		this.add_device_event_interval=value;
	}
	/**
	 * Backed by internet_reporting_interval, the REPORTING_INTERVAL of the INTERNET_EVENT entry.
	 * The converter reads this entry just before the module switches, so a missing INTERNET_EVENT
	 * object stops the pass before any switch is applied.
	 */
	public int getInternetEventReportInterval()
	{
		return internet_reporting_interval;
	}
	public void setInternetEventReportInterval(int value)
	{
		this.internet_reporting_interval=value;
	}
	
	/**
	 * Interval of the REMOVE_DEVICE_EVENT entry, default 5.
	 */
	public int getRemoveDeviceEventReportInterval()
	{
		return remove_device_event_interval;
	}
	public void setRemoveDeviceEventReportInterval(int value)
	{
		this.remove_device_event_interval=value;
	}
	
	/**
	 * Interval of the RULE_ACTIVATION_EVENT entry, default 5.
	 */
	public int getRuleActivationEventReportInterval()
	{
		return rule_activation_event_interval;
	}
	public void setRuleActivationEventReportInterval(int value)
	{
		this.rule_activation_event_interval=value;
	}
	
	/**
	 * Interval of the ALARM_EVENT entry, default 5.
	 */
	public int getAlarmEventReportInterval()
	{
		return alarm_event_interval;
	}
	public void setAlarmEventReportInterval(int value)
	{
		this.alarm_event_interval=value;
	}
	
	/**
	 * Interval of the LOGOUT_FAIL_EVENT entry, default 0.
	 */
	public int getLogoutFailEventReportInterval()
	{
		return logout_fail_event_interval;
	}
	
	public void setLogoutFailEventReportInterval(int value)
	{
		this.logout_fail_event_interval=value;
	}
	
	
	/**
	 * Interval of the LOGIN_FAIL_EVENT entry, default 0.
	 */
	public int getLoginFailEventReportInterval()
	{
		return login_fail_event_interval;
	}
	public void setLoginFailEventReportInterval(int value)
	{
		this.login_fail_event_interval=value;
	}
	
	/**
	 * Uses logout_server_event_interval, which corresponds to the SERVER_LOGOUT_EVENT key; the
	 * word order differs between the field and the key.
	 */
	public int getLogoutServerEventReportInterval()
	{
		return logout_server_event_interval;
	}
	public void setLogoutServerEventReportInterval(int value)
	{
		this.logout_server_event_interval=value;
	}
	
	/**
	 * Uses login_server_event_interval, which corresponds to the SERVER_LOGIN_EVENT key.
	 */
	public int getLoginServerEventReportInterval()
	{
		return login_server_event_interval;
	}
	public void setLoginServerEventReportInterval(int value)
	{
		this.login_server_event_interval=value;
	}
	
	/**
	 * Interval of the LOCAL_LOGOUT_EVENT entry, default 0.
	 */
	public int getLocalLogoutEventReportInterval()
	{
		return local_logout_event_interval;
	}
	public void setLocalLogoutEventReportInterval(int value)
	{
		this.local_logout_event_interval=value;
	}
	
	/**
	 * Interval of the LOCAL_LOGIN_EVENT entry, default 0.
	 */
	public int getLocalLoginEventReportInterval()
	{
		return local_login_event_interval;
	}
	public void setLocalLoginEventReportInterval(int value)
	{
		this.local_login_event_interval=value;
	}

    /**
     * Uses add_prog_interval, the REPORTING_INTERVAL of the ADD_PROG_EVENT entry.
     */
    public int getAddProgEventReportInterval()
    {
        return add_prog_interval;
    }
    public void setAddProgEventReportInterval(int value)
    {
        this.add_prog_interval=value;
    }
	
	/**
	 * Interval of the MOVE_EVENT entry, default 0.
	 */
	public int getMoveEventReportInterval()
	{
		return move_event_interval;
	}
	public void setMoveEventReportInterval(int value)
	{
		this.move_event_interval=value;
	}
	
	/**
	 * Interval of the VALUE_SETTINGS_EVENT entry; the key is plural while the method and field
	 * names are singular.
	 */
	public int getValueSettingEventReportInterval()
	{
		return value_setting_event_interval;
	}
	public void setValueSettingEventReportInterval(int value)
	{
		this.value_setting_event_interval=value;
	}
	
	/**
	 * Interval of the DEACTIVATION_EVENT entry, default 5.
	 */
	public int getDeactivationEventReportInterval()
	{
		return deactivation_event_interval;
	}
	public void setDeactivationEventReportInterval(int value)
	{
		this.deactivation_event_interval=value;
	}
	
	/**
	 * Interval of the OFF_EVENT entry. These accessors spell OFF in capitals, while the flag
	 * accessors use sendOffEvent and setOffEvent for the same entry.
	 */
	public int getOFFEventReportInterval()
	{
		return off_event_interval;
	}
	public void setOFFEventReportInterval(int value)
	{
		this.off_event_interval=value;
	}
	
	
	/**
	 * Interval of the ACTIVATION_EVENT entry, default 5.
	 */
	public int getActivationEventReportInterval()
	{
		return activation_event_interval;
	}
	public void setActivationEventReportInterval(int value)
	{
		this.activation_event_interval=value;
	}
	
	
	
	/**
	 * Interval of the ON_EVENT entry, default 5; the flag accessors are sendOnEvent and
	 * setOnEvent.
	 */
	public int getONEventReportInterval()
	{
		return on_event_interval;
	}
	public void setONEventReportInterval(int value)
	{
		this.on_event_interval=value;
	}
	

    /**
     * Switch stored under CAM_MODULE, default false. It is the last key the converter reads, so
     * any earlier failure leaves it unchanged.
     */
    public boolean sendEventFromCamera()
    {

        return camera_module;
    }

    public void setEventFromCamera(boolean value)
    {
        this.camera_module=value;
    }


    /**
     * Switch stored under RULES_MODULE. Among the module switches it starts true, as do
     * zwave_device, zigbee_device and rs_device.
     */
    public boolean sendEventFromRules()
    {

        return rules;
    }

    public void setEventFromRules(boolean value)
    {
        this.rules=value;
    }

    /**
     * Switch stored under SCENARIO_MODULE, default false.
     */
    public boolean sendEventFromScenario()
    {

        return scenario;
    }

    public void setEventFromScenario(boolean value)
    {
        this.scenario=value;
    }
	
	/**
	 * Switch stored under ONBOARD_MODULE, default false.
	 */
	public boolean sendEventFromOnboard()
	{
		return onboard_module;
	}
	
	public void setEventFromOnboard(boolean value)
	{
		this.onboard_module=value;
	}
	
	/**
	 * Switch stored under BT_MODULE, default false.
	 */
	public boolean sendEventFromBTooth()
	{
		return bluetooth_device;
	}
	
	public void setEventFromBTooth(boolean value)
	{
		this.bluetooth_device=value;
	}
	
	/**
	 * Switch stored under ZB_MODULE, default true.
	 */
	public boolean sendEventFromZBModule()
	{
		return zigbee_device;
	}
	
	public void setEventFromZBModule(boolean value)
	{
		this.zigbee_device=value;
	}

    /**
     * No setter and no JSON key feed rs_device, so this returns its initializer value, true.
     */
    public boolean sendEventFromRS()
    {
        return rs_device;
    }

	
	/**
	 * Switch stored under ZW_MODULE, default true.
	 */
	public boolean sendEventFromZWModule()
	{
		return zwave_device;
	}
	
	public void setEventFromZWModule(boolean value)
	{
		this.zwave_device=value;
	}
	
	/**
	 * SEND_TO_SERVER of the DEVICE_REPORT_EVENT entry, default false.
	 */
	public boolean sendDeviceReportEvent()
	{
		return device_report_event;
	}
	
	public void setDeviceReportEvent(boolean value)
	{
		this.device_report_event =value;
	}

    /**
     * The camera-register accessors follow their own naming, setsend and get_send. They map to the
     * CAM_REGISTER_EVENT and CAM_STOP_REGISTER_EVENT entries, and both intervals start at 0.
     */
    public void setsendCameraRegEvent_interval(int interval)
    {
        camera_register_interval = interval;
    }

    public void setsendStopCameraRegEvent_interval(int interval)
    {
        stop_camera_register_interval = interval;
    }

    public int get_sendCameraRegEvent_interval()
    {
        return camera_register_interval;
    }

    public int get_sendStopCameraRegEvent_interval()
    {
        return stop_camera_register_interval;
    }

    /**
     * SEND_TO_SERVER of CAM_REGISTER_EVENT. The converter sets this after the interval, unlike the
     * earlier events.
     */
    public void setsendCameraRegEvent (boolean value)
    {
        this.camera_register=value;
    }

    public void setsendStopCameraRegEvent (boolean value)
    {
        this.stop_camera_register=value;
    }
	
	/**
	 * Reports camera_register, default false.
	 */
	public boolean sendCameraRegEvent ()
	{
        return camera_register;
	}

    /**
     * Reports stop_camera_register, default false, read from CAM_STOP_REGISTER_EVENT.
     */
    public boolean sendStopCameraRegEvent ()
    {
        return stop_camera_register;
    }
	
	/**
	 * SEND_TO_SERVER of the DEBUG_EVENT entry, default false.
	 */
	public boolean sendDebugEvent()
	{
		return debug_event;
	}
	
	public void setDebugEvent(boolean value)
	{
		this.debug_event =value;
	}
	
	/**
	 * SEND_TO_SERVER of the INTERNET_EVENT entry, default true.
	 */
	public boolean sendInternetEvent()
	{
		return internet_event;
	}
	
	public void setInternetEvent(boolean value)
	{
		this.internet_event =value;
	}
	
	/**
	 * SEND_TO_SERVER of the UNREACHABLE_EVENT entry, default true.
	 */
	public boolean sendUnreachableEvent()
	{
		return unreachable_event;
	}
	
	public void setUnreachableEvent(boolean value)
	{
		this.unreachable_event =value;
	}
	
	
	public boolean sendReachableEvent()
	{
		return reachable_event;
	}
	
	public void setReachableEvent(boolean value)
	{
		this.reachable_event =value;
	}
	
	/**
	 * SEND_TO_SERVER of the IDLE_EVENT entry, default true.
	 */
	public boolean sendIdleEvent()
	{
		return idle_event;
	}
	
	public void setIdleEvent(boolean value)
	{
		this.idle_event =value;
	}
	
	
	/**
	 * SEND_TO_SERVER of the CHANGE_PROG_EVENT entry, default false.
	 */
	public boolean sendChangeProgEvent()
	{
		return change_prog_event;
	}
	
	public void setChangeProgEvent(boolean value)
	{
		this.change_prog_event =value;
	}
	
	
	public boolean sendStreamingEvent()
	{
		return streaming_event;
	}
	
	public void setStreamingEvent(boolean value)
	{
		this.streaming_event =value;
	}
	
	public boolean sendStopLiveEvent()
	{
		return stop_live_event;
	}
	
	public void setStopLiveEvent(boolean value)
	{
		this.stop_live_event =value;
	}
	
	public boolean sendStartLiveEvent()
	{
		return start_live_event;
	}
	
	public void setStartLiveEvent(boolean value)
	{
		this.start_live_event =value;
	}
	
	/**
	 * SEND_TO_SERVER of the REMOVE_DEVICE_EVENT entry, default true.
	 */
	public boolean sendRemoveDeviceEvent()
	{
		return remove_device_event;
	}
	
	public void setRemoveDeviceEvent(boolean value)
	{
		this.remove_device_event =value;
	}
	
	
	public boolean sendAddDeviceEvent()
	{
		return add_device_event;
	}
	
	public void setAddDeviceEvent(boolean value)
	{
		this.add_device_event =value;
	}
	
	public boolean sendRuleActivationEvent()
	{
		return rule_activation_event;
	}
	
	public void setRuleActivationEvent(boolean value)
	{
		this.rule_activation_event =value;
	}
	
	/**
	 * SEND_TO_SERVER of the ALARM_EVENT entry, default true.
	 */
	public boolean sendAlarmEvent()
	{
		return alarm_event;
	}
	
	public void setAlarmEvent(boolean value)
	{
		this.alarm_event=value;
	}
	
	public boolean sendLoginFailEvent()
	{
		return login_fail_event;
	}
	
	public void setLoginFailEvent(boolean value)
	{
		this.login_fail_event=value;
	}
	
	public boolean sendLogoutFailEvent()
	{
		return logout_fail_event;
	}
	
	public void setLogoutFailEvent(boolean value)
	{
		this.logout_fail_event=value;
	}
	
	
	/**
	 * Reports logout_server_event, the flag of the SERVER_LOGOUT_EVENT entry.
	 */
	public boolean sendServerLogoutEvent()
	{
		return logout_server_event;
	}
	
	public void setServerLogoutEvent(boolean value)
	{
		this.logout_server_event=value;
	}
	
	public boolean sendServerLoginEvent()
	{
		return login_server_event;
	}
	
	public void setServerLoginEvent(boolean value)
	{
		this.login_server_event=value;
	}
	
	public boolean sendLocalLogoutEvent()
	{
		return local_logout_event;
	}
	
	public void setLocalLogoutEvent(boolean value)
	{
		this.local_logout_event=value;
	}
	
	
	/**
	 * SEND_TO_SERVER of the ON_EVENT entry, default true.
	 */
	public boolean sendOnEvent()
	{
		return on_event;
	}
	
	public void setOnEvent(boolean value)
	{
		this.on_event=value;
	}
	
	public boolean sendOffEvent()
	{
		return off_event;
	}
	
	public void setOffEvent(boolean value)
	{
		this.off_event=value;
	}
	
	
	public boolean sendActivationEvent()
	{
		return activation_event;
	}
	
	public void setActivationEvent(boolean value)
	{
		this.activation_event=value;
	}
	
	public boolean sendDeactivationEvent()
	{
		return deactivation_event;
	}
	
	public void setDeactivationEvent(boolean value)
	{

		this.deactivation_event =value;
	}
	
	
	/**
	 * SEND_TO_SERVER of the VALUE_SETTINGS_EVENT entry, default false.
	 */
	public boolean sendValueSettingEvent()
	{
		return value_setting_event;
	}
	
	public void setValueSettingEvent(boolean value)
	{
		this.value_setting_event=value;
	}
	
	public boolean sendMoveEvent()
	{
		return move_event;
	}
	
	public void setMoveEvent(boolean value)
	{
		this.move_event=value;
	}

    /**
     * SEND_TO_SERVER of the ADD_PROG_EVENT entry, default false.
     */
    public boolean sendAddProgEvent()
    {
        return add_prog;
    }

    public void setAddProgEvent(boolean value)
    {
        this.add_prog=value;
    }
	
	
	
	/**
	 * SEND_TO_SERVER of the LOCAL_LOGIN_EVENT entry, default false.
	 */
	public boolean sendLocalLoginEvent()
	{
		return local_login_event;
	}
	
	public void setLocalLoginEvent(boolean value)
	{
		this.local_login_event=value;
	}
	
	/**
	 * Replaces the settings file with new_prog as JSON text. modify calls it with caller-supplied
	 * settings, and readFromFile calls it with toJson() when the file is not found.
	 */
	private boolean save_new_event_sender_prog(JSONObject new_prog)
	{
		boolean success = false;
		// Looks the file up by name in the app's files directory and removes it if present, so the
		// write below starts from no file.
		File file = LytApplication.getAppContext().getFileStreamPath(EVENT_SENDER_CONFIGURATION_FILE_NAME);

		 if(file.exists()){
			 file.delete();
		 }
		 

		try {
			// Mode 0 is Context.MODE_PRIVATE: the file is created if absent and is private to this
			// app.
			FileOutputStream f = LytApplication.getAppContext().openFileOutput(EVENT_SENDER_CONFIGURATION_FILE_NAME, 0);
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(f);
			// JSONObject.toString() produces compact text with no line breaks, so readFromFile
			// joining lines without separators returns it unchanged.
			outputStreamWriter.write(new_prog.toString());  
			// Closing the writer flushes its buffered characters to the file and closes the
			// underlying stream.
			outputStreamWriter.close();
		 }
		 catch (IOException e) 
		 {
			 // The failure is passed to MyLog.e and swallowed, so the caller continues and modify
			 // still applies the JSON in memory.
			 MyLog.e("Exception", "File write failed: " + e.toString());
		 } 
		
		
		
		return success;
	}
	
	/**
	 * Returns the settings file's text, or ret's initial value when the file cannot be read. On a
	 * missing file it writes toJson() of the current fields, which during construction are the
	 * initializer defaults, so later loads find a file.
	 */
	private String readFromFile() {

		   String ret = "";

		   try {
			 // openFileInput throws FileNotFoundException when the file is absent, which sends
			 // control to the catch that creates it.
			 InputStream inputStream = LytApplication.getAppContext().openFileInput(EVENT_SENDER_CONFIGURATION_FILE_NAME);

			 if ( inputStream != null ) {
			  InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			  BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			  String receiveString = "";
			  StringBuilder stringBuilder = new StringBuilder();

			  // Appends every line with no separator in between, so any line breaks in the file
			  // are dropped from the returned text.
			  while ( (receiveString = bufferedReader.readLine()) != null ) {
			   stringBuilder.append(receiveString);
			  }

			  // Closes the underlying stream once the last line has been read.
			  inputStream.close();
			  ret = stringBuilder.toString();
			 }
			 else
			 {
				 //create file
				 save_new_event_sender_prog(toJson());
				 
			 }
			}
			catch (FileNotFoundException e) {
				// Missing file: the error is logged, then the file is created from the current
				// fields. ret is still returned unchanged, so the content just written is not
				// parsed during this call.
				MyLog.e("login activity", "File not found: " + e.toString());
				save_new_event_sender_prog(toJson());
			} catch (IOException e) {
				// Any other read error is only logged; the file is left in place and ret is
				// returned unchanged.
				MyLog.e("login activity", "Can not read file: " + e.toString());
			}

			return ret;
		}
	
	/**
	 * Copies each event entry and module switch from the JSON into the fields in a fixed order,
	 * through the public setters. Every lookup uses a throwing getter, so the first missing key or
	 * wrong-typed value raises a JSONException, which the single catch swallows. Entries already
	 * applied stay applied, and all later ones keep their previous values. For example, an object
	 * lacking IDLE_EVENT applies device report, activation, add device, alarm, add prog, change
	 * prog and deactivation, then stops.
	 */
	private void jsonToObjectConverter(JSONObject new_json)
	{
		// Each event does its own getJSONObject lookup twice; if only REPORTING_INTERVAL is
		// missing, the flag has already been set and the interval keeps its old value.
		try {
			//get device report event 
			setDeviceReportEvent(new_json.getJSONObject(TAG_DEVICE_REPORT_EVENT).getBoolean(TAG_SEND_TO_SERVER));
			setReportDeviceReportInterval(new_json.getJSONObject(TAG_DEVICE_REPORT_EVENT).getInt(TAG_REPORTING_INTERVAL));
			
			//activation event
			setActivationEvent(new_json.getJSONObject(TAG_ACTIVATION_EVENT).getBoolean(TAG_SEND_TO_SERVER));
			setActivationEventReportInterval(new_json.getJSONObject(TAG_ACTIVATION_EVENT).getInt(TAG_REPORTING_INTERVAL));
			
			//add device event 
			setAddDeviceEvent(new_json.getJSONObject(TAG_ADD_DEVICE_EVENT).getBoolean(TAG_SEND_TO_SERVER));
			setAddDeviceEventReportInterval(new_json.getJSONObject(TAG_ADD_DEVICE_EVENT).getInt(TAG_REPORTING_INTERVAL));
			
			//alarm event
			setAlarmEvent(new_json.getJSONObject(TAG_ALARM_EVENT).getBoolean(TAG_SEND_TO_SERVER));
			setAlarmEventReportInterval(new_json.getJSONObject(TAG_ALARM_EVENT).getInt(TAG_REPORTING_INTERVAL));

            //add prog  event
            setAddProgEvent(new_json.getJSONObject(TAG_ADD_PROG_EVENT).getBoolean(TAG_SEND_TO_SERVER));
            setAddProgEventReportInterval(new_json.getJSONObject(TAG_ADD_PROG_EVENT).getInt(TAG_REPORTING_INTERVAL));

			
			//change prog event
			setChangeProgEvent(new_json.getJSONObject(TAG_CHANGE_PROG_EVENT).getBoolean(TAG_SEND_TO_SERVER));
			setChangeProgEventReportInterval(new_json.getJSONObject(TAG_CHANGE_PROG_EVENT).getInt(TAG_REPORTING_INTERVAL));
			
			//deactivation event
			setDeactivationEvent(new_json.getJSONObject(TAG_DEACTIVATION_EVENT).getBoolean(TAG_SEND_TO_SERVER));
			setDeactivationEventReportInterval(new_json.getJSONObject(TAG_DEACTIVATION_EVENT).getInt(TAG_REPORTING_INTERVAL));
			
			//IDLE event 
			setIdleEvent(new_json.getJSONObject(TAG_IDLE_EVENT).getBoolean(TAG_SEND_TO_SERVER));
			setIdleEventReportInterval(new_json.getJSONObject(TAG_IDLE_EVENT).getInt(TAG_REPORTING_INTERVAL));
			
			//LocalLoginevent 
			setLocalLoginEvent(new_json.getJSONObject(TAG_LOCAL_LOGIN_EVENT).getBoolean(TAG_SEND_TO_SERVER));
			setLocalLoginEventReportInterval(new_json.getJSONObject(TAG_LOCAL_LOGIN_EVENT).getInt(TAG_REPORTING_INTERVAL));

			
			
			//localLogoutEvent
			setLocalLogoutEvent(new_json.getJSONObject(TAG_LOCAL_LOGOUT_EVENT).getBoolean(TAG_SEND_TO_SERVER));
			setLocalLogoutEventReportInterval(new_json.getJSONObject(TAG_LOCAL_LOGOUT_EVENT).getInt(TAG_REPORTING_INTERVAL));

			
			
			//login fail event
			setLoginFailEvent(new_json.getJSONObject(TAG_LOGIN_FAIL_EVENT).getBoolean(TAG_SEND_TO_SERVER));
			setLoginFailEventReportInterval(new_json.getJSONObject(TAG_LOGIN_FAIL_EVENT).getInt(TAG_REPORTING_INTERVAL));
			
			//logout fail event 
			setLogoutFailEvent(new_json.getJSONObject(TAG_LOGOUT_FAIL_EVENT).getBoolean(TAG_SEND_TO_SERVER));
			setLogoutFailEventReportInterval(new_json.getJSONObject(TAG_LOGOUT_FAIL_EVENT).getInt(TAG_REPORTING_INTERVAL));
			
			//move event
			setMoveEvent(new_json.getJSONObject(TAG_MOVE_EVENT).getBoolean(TAG_SEND_TO_SERVER));
			setMoveEventReportInterval(new_json.getJSONObject(TAG_MOVE_EVENT).getInt(TAG_REPORTING_INTERVAL));
			
			//OFF event 
			setOffEvent(new_json.getJSONObject(TAG_OFF_EVENT).getBoolean(TAG_SEND_TO_SERVER));
			setOFFEventReportInterval(new_json.getJSONObject(TAG_OFF_EVENT).getInt(TAG_REPORTING_INTERVAL));
			
			//on event 
			setOnEvent(new_json.getJSONObject(TAG_ON_EVENT).getBoolean(TAG_SEND_TO_SERVER));
			setONEventReportInterval(new_json.getJSONObject(TAG_ON_EVENT).getInt(TAG_REPORTING_INTERVAL));
			
			//Reachable event
			setReachableEvent(new_json.getJSONObject(TAG_REACHABLE_EVENT).getBoolean(TAG_SEND_TO_SERVER));
			setReachableEventReportInterval(new_json.getJSONObject(TAG_REACHABLE_EVENT).getInt(TAG_REPORTING_INTERVAL));
			
			//Remove device event 
			setRemoveDeviceEvent(new_json.getJSONObject(TAG_REMOVE_DEVICE_EVENT).getBoolean(TAG_SEND_TO_SERVER));
			setRemoveDeviceEventReportInterval(new_json.getJSONObject(TAG_REMOVE_DEVICE_EVENT).getInt(TAG_REPORTING_INTERVAL));
			
			//rule activation event
			setRuleActivationEvent(new_json.getJSONObject(TAG_RULE_ACTIVATION_EVENT).getBoolean(TAG_SEND_TO_SERVER));
			setRuleActivationEventReportInterval(new_json.getJSONObject(TAG_RULE_ACTIVATION_EVENT).getInt(TAG_REPORTING_INTERVAL));
			
			//serverloginevent
			setServerLoginEvent(new_json.getJSONObject(TAG_SERVER_LOGIN_EVENT).getBoolean(TAG_SEND_TO_SERVER));
			setLoginServerEventReportInterval(new_json.getJSONObject(TAG_SERVER_LOGIN_EVENT).getInt(TAG_REPORTING_INTERVAL));
			
			//Server logout event
			setServerLogoutEvent(new_json.getJSONObject(TAG_SERVER_LOGOUT_EVENT).getBoolean(TAG_SEND_TO_SERVER));
			setLogoutServerEventReportInterval(new_json.getJSONObject(TAG_SERVER_LOGOUT_EVENT).getInt(TAG_REPORTING_INTERVAL));
			
			//START_LIVE_EVENT
			setStartLiveEvent(new_json.getJSONObject(TAG_START_LIVE_EVENT).getBoolean(TAG_SEND_TO_SERVER));
			setStartLiveEventReportInterval(new_json.getJSONObject(TAG_START_LIVE_EVENT).getInt(TAG_REPORTING_INTERVAL));
			
			//STOP_LIVE_EVENT
			setStopLiveEvent(new_json.getJSONObject(TAG_STOP_LIVE_EVENT).getBoolean(TAG_SEND_TO_SERVER));
			setStopLiveEventReportInterval(new_json.getJSONObject(TAG_STOP_LIVE_EVENT).getInt(TAG_REPORTING_INTERVAL));
			
			//STREAMING_EVENT
			setStreamingEvent(new_json.getJSONObject(TAG_STREAMING_EVENT).getBoolean(TAG_SEND_TO_SERVER));
			setStreamingEventReportInterval(new_json.getJSONObject(TAG_STREAMING_EVENT).getInt(TAG_REPORTING_INTERVAL));
			
			//UNREACHABLE_EVENT
			setUnreachableEvent(new_json.getJSONObject(TAG_UNREACHABLE_EVENT).getBoolean(TAG_SEND_TO_SERVER));
			setUnreachableEventReportInterval(new_json.getJSONObject(TAG_UNREACHABLE_EVENT).getInt(TAG_REPORTING_INTERVAL));
			
			//VALUE_SETTINGS_EVENT
			setValueSettingEvent(new_json.getJSONObject(TAG_VALUE_SETTINGS_EVENT).getBoolean(TAG_SEND_TO_SERVER));
			setValueSettingEventReportInterval(new_json.getJSONObject(TAG_VALUE_SETTINGS_EVENT).getInt(TAG_REPORTING_INTERVAL));
			
			//DEBUG_EVENT
			setDebugEvent(new_json.getJSONObject(TAG_DEBUG_EVENT).getBoolean(TAG_SEND_TO_SERVER));
			setDebugEventReportInterval(new_json.getJSONObject(TAG_DEBUG_EVENT).getInt(TAG_REPORTING_INTERVAL));

            //CAM_REGISTER_EVENT
            setsendCameraRegEvent_interval(new_json.getJSONObject(TAG_CAMERA_REGISTER).getInt(TAG_REPORTING_INTERVAL));
            // For the camera-register, camera-stop-register and internet entries the interval is
            // set before the flag. An entry lacking SEND_TO_SERVER therefore still updates its
            // interval, the reverse of the earlier events.
            setsendCameraRegEvent(new_json.getJSONObject(TAG_CAMERA_REGISTER).getBoolean(TAG_SEND_TO_SERVER));

            //CAM_STOP_REGISTER_EVENT
            setsendStopCameraRegEvent_interval(new_json.getJSONObject(TAG_STOP_CAMERA_REGISTER).getInt(TAG_REPORTING_INTERVAL));
            setsendStopCameraRegEvent(new_json.getJSONObject(TAG_STOP_CAMERA_REGISTER).getBoolean(TAG_SEND_TO_SERVER));
			
			//INTERNET_EVENT
			setInternetEventReportInterval(new_json.getJSONObject(TAG_INTERNET).getInt(TAG_REPORTING_INTERVAL));
			setInternetEvent(new_json.getJSONObject(TAG_INTERNET).getBoolean(TAG_SEND_TO_SERVER));
			
			//DEVICE MODULE SETTINGS
			setEventFromBTooth(new_json.getBoolean(TAG_BT_MODULE));
			setEventFromOnboard(new_json.getBoolean(TAG_ONBOARD_MODULE));
			setEventFromRules(new_json.getBoolean(TAG_RULES_MODULE));
			setEventFromScenario(new_json.getBoolean(TAG_SCENARIO_MODULE));
			setEventFromZBModule(new_json.getBoolean(TAG_ZB_MODULE));
			setEventFromZWModule(new_json.getBoolean(TAG_ZW_MODULE));
            setEventFromCamera(new_json.getBoolean(TAG_CAM_MODULE));
		
			
			
		} catch (JSONException e) {
			// Only the stack trace is printed; callers get no signal that the pass stopped early.
			e.printStackTrace();
		}
	
	}

	
	/**
	 * Builds a new JSONObject from the current field values through the public getters, using the
	 * same key names the converter reads. Module switches become top-level booleans, and each
	 * event becomes a nested object holding REPORTING_INTERVAL and SEND_TO_SERVER. Within this
	 * class, only readFromFile calls it, when the settings file is not found.
	 */
	private JSONObject toJson() 
	{
		JSONObject new_obj = new JSONObject();
		
		// The module switches are written first as plain booleans on the root object, with no
		// nested object.
		try {
			
			
			//device modules 
			new_obj.put(TAG_ZW_MODULE,sendEventFromZWModule());
			new_obj.put(TAG_ZB_MODULE,sendEventFromZBModule());
			new_obj.put(TAG_BT_MODULE,sendEventFromBTooth());
			new_obj.put(TAG_ONBOARD_MODULE,sendEventFromOnboard());
			new_obj.put(TAG_SCENARIO_MODULE,sendEventFromScenario());
			new_obj.put(TAG_RULES_MODULE,sendEventFromRules());
            new_obj.put(TAG_CAM_MODULE,sendEventFromCamera());

            //cam register event
            JSONObject cam_register_json = new JSONObject();
            // Each camera entry puts its interval before its flag. The order of puts inside a
            // JSONObject does not affect lookups by key.
            cam_register_json.put(TAG_REPORTING_INTERVAL,get_sendCameraRegEvent_interval());
            cam_register_json.put(TAG_SEND_TO_SERVER,sendCameraRegEvent());
            new_obj.put(TAG_CAMERA_REGISTER, cam_register_json);

            //cam_stop_register
            JSONObject cam_stop_register_json = new JSONObject();
            cam_stop_register_json.put(TAG_REPORTING_INTERVAL,get_sendStopCameraRegEvent_interval());
            cam_stop_register_json.put(TAG_SEND_TO_SERVER,sendStopCameraRegEvent());
            new_obj.put(TAG_STOP_CAMERA_REGISTER, cam_stop_register_json);




			//on event
			JSONObject on_event_json = new JSONObject();
			// Each event object is built fresh and then attached under its tag, and the same two
			// inner keys repeat for every event below.
			on_event_json.put(TAG_REPORTING_INTERVAL,getONEventReportInterval());
			on_event_json.put(TAG_SEND_TO_SERVER,sendOnEvent());
			new_obj.put(TAG_ON_EVENT,on_event_json);
			
			//activation event
			JSONObject activation_event_json = new JSONObject();
			activation_event_json.put(TAG_REPORTING_INTERVAL,getActivationEventReportInterval());
			activation_event_json.put(TAG_SEND_TO_SERVER,sendActivationEvent());
			new_obj.put(TAG_ACTIVATION_EVENT,activation_event_json);
			
			
			//off_event 
			JSONObject off_event_json = new JSONObject();
			off_event_json.put(TAG_REPORTING_INTERVAL,getOFFEventReportInterval());
			off_event_json.put(TAG_SEND_TO_SERVER,sendOffEvent());
			new_obj.put(TAG_OFF_EVENT,off_event_json);
			
			
			//deactivation event
			JSONObject deactivation_event_json = new JSONObject();
			deactivation_event_json.put(TAG_REPORTING_INTERVAL,getDeactivationEventReportInterval());
			deactivation_event_json.put(TAG_SEND_TO_SERVER,sendDeactivationEvent());
			new_obj.put(TAG_DEACTIVATION_EVENT,deactivation_event_json);
			
			//value setting event
			JSONObject value_settings_event_json = new JSONObject();
			value_settings_event_json.put(TAG_REPORTING_INTERVAL,getValueSettingEventReportInterval());
			value_settings_event_json.put(TAG_SEND_TO_SERVER,sendValueSettingEvent());
			new_obj.put(TAG_VALUE_SETTINGS_EVENT,value_settings_event_json);
			
			//move event
			JSONObject move_event_json = new JSONObject();
			move_event_json.put(TAG_REPORTING_INTERVAL,getMoveEventReportInterval());
			move_event_json.put(TAG_SEND_TO_SERVER,sendMoveEvent());
			new_obj.put(TAG_MOVE_EVENT,move_event_json);
			
			//device report event
			JSONObject device_report_event_json = new JSONObject();
			// The device report entry takes its values from device_report_event_interval and
			// device_report_event.
			device_report_event_json.put(TAG_REPORTING_INTERVAL,getReportDeviceReportInterval());
			device_report_event_json.put(TAG_SEND_TO_SERVER,sendDeviceReportEvent());
			new_obj.put(TAG_DEVICE_REPORT_EVENT,device_report_event_json);

            //ADD PROG event
            JSONObject add_prog_event_json = new JSONObject();
            // The ADD_PROG_EVENT entry takes its values from add_prog_interval and add_prog.
            add_prog_event_json.put(TAG_REPORTING_INTERVAL,getAddProgEventReportInterval());
            add_prog_event_json.put(TAG_SEND_TO_SERVER,sendAddProgEvent());
            new_obj.put(TAG_ADD_PROG_EVENT,add_prog_event_json);
			
			
			//local login event
			JSONObject local_login_event_json = new JSONObject();
			local_login_event_json.put(TAG_REPORTING_INTERVAL,getLocalLoginEventReportInterval());
			local_login_event_json.put(TAG_SEND_TO_SERVER,sendLocalLoginEvent());
			new_obj.put(TAG_LOCAL_LOGIN_EVENT,local_login_event_json);
			
			//local logout event
			JSONObject local_logout_event_json = new JSONObject();
			local_logout_event_json.put(TAG_REPORTING_INTERVAL,getLocalLogoutEventReportInterval());
			local_logout_event_json.put(TAG_SEND_TO_SERVER,sendLocalLogoutEvent());
			new_obj.put(TAG_LOCAL_LOGOUT_EVENT,local_logout_event_json);
			
			
			//server logout
			JSONObject server_logout_event_json = new JSONObject();
			// The server logout entry takes its values from the logout_server fields, but its key
			// is SERVER_LOGOUT_EVENT.
			server_logout_event_json.put(TAG_REPORTING_INTERVAL,getLogoutServerEventReportInterval());
			server_logout_event_json.put(TAG_SEND_TO_SERVER,sendServerLogoutEvent());
			new_obj.put(TAG_SERVER_LOGOUT_EVENT,server_logout_event_json);
			
			//server login event
			JSONObject server_login_event_json = new JSONObject();
			// The server login entry takes its values from the login_server fields, but its key is
			// SERVER_LOGIN_EVENT.
			server_login_event_json.put(TAG_REPORTING_INTERVAL,getLoginServerEventReportInterval());
			server_login_event_json.put(TAG_SEND_TO_SERVER,sendServerLoginEvent());
			new_obj.put(TAG_SERVER_LOGIN_EVENT,server_login_event_json);
			
			
			//login fail event
			JSONObject login_fail_event_json = new JSONObject();
			login_fail_event_json.put(TAG_REPORTING_INTERVAL,getLoginFailEventReportInterval());
			login_fail_event_json.put(TAG_SEND_TO_SERVER,sendLoginFailEvent());
			new_obj.put(TAG_LOGIN_FAIL_EVENT,login_fail_event_json);
			
			
			//logout fail event
			JSONObject logout_fail_event_json = new JSONObject();
			logout_fail_event_json.put(TAG_REPORTING_INTERVAL,getLogoutFailEventReportInterval());
			logout_fail_event_json.put(TAG_SEND_TO_SERVER,sendLogoutFailEvent());
			new_obj.put(TAG_LOGOUT_FAIL_EVENT,logout_fail_event_json);
			
			
			//alarm event
			JSONObject alarm_event_json = new JSONObject();
			alarm_event_json.put(TAG_REPORTING_INTERVAL,getAlarmEventReportInterval());
			alarm_event_json.put(TAG_SEND_TO_SERVER,sendAlarmEvent());
			new_obj.put(TAG_ALARM_EVENT,alarm_event_json);
			

			
			//RULE_ACTIVATION_EVENT event
			JSONObject rule_activation_event_json = new JSONObject();
			rule_activation_event_json.put(TAG_REPORTING_INTERVAL,getRuleActivationEventReportInterval());
			rule_activation_event_json.put(TAG_SEND_TO_SERVER,sendRuleActivationEvent());
			new_obj.put(TAG_RULE_ACTIVATION_EVENT,rule_activation_event_json);
		
			//ADD DEVICE EVENT 
			JSONObject add_device_event_json = new JSONObject();
			add_device_event_json.put(TAG_REPORTING_INTERVAL,getAddDeviceEventReportInterval());
			add_device_event_json.put(TAG_SEND_TO_SERVER,sendAddDeviceEvent());
			new_obj.put(TAG_ADD_DEVICE_EVENT,add_device_event_json);
		
			
			//REMOVE DEVICE EVENT 
			JSONObject remove_device_event_json = new JSONObject();
			remove_device_event_json.put(TAG_REPORTING_INTERVAL,getRemoveDeviceEventReportInterval());
			remove_device_event_json.put(TAG_SEND_TO_SERVER,sendRemoveDeviceEvent());
			new_obj.put(TAG_REMOVE_DEVICE_EVENT,remove_device_event_json);
			
			
			//begin live event 
			JSONObject start_live_event_json = new JSONObject();
			// The start-live and stop-live entries each get their own object and values, both
			// defaulting to off with interval 0.
			start_live_event_json.put(TAG_REPORTING_INTERVAL,getStartLiveEventReportInterval());
			start_live_event_json.put(TAG_SEND_TO_SERVER,sendStartLiveEvent());
			new_obj.put(TAG_START_LIVE_EVENT,start_live_event_json);
			
			//stop live event 
			JSONObject stop_live_event_json = new JSONObject();
			stop_live_event_json.put(TAG_REPORTING_INTERVAL,getStopLiveEventReportInterval());
			stop_live_event_json.put(TAG_SEND_TO_SERVER,sendStopLiveEvent());
			new_obj.put(TAG_STOP_LIVE_EVENT,stop_live_event_json);
			
			//streaming event  
			JSONObject streaming_event_json = new JSONObject();
			streaming_event_json.put(TAG_REPORTING_INTERVAL,getStreamingEventReportInterval());
			streaming_event_json.put(TAG_SEND_TO_SERVER,sendStreamingEvent());
			new_obj.put(TAG_STREAMING_EVENT,streaming_event_json);
			
			//change prog event 
			JSONObject change_prog_event_json = new JSONObject();
			change_prog_event_json.put(TAG_REPORTING_INTERVAL,getChangeProgEventReportInterval());
			change_prog_event_json.put(TAG_SEND_TO_SERVER,sendChangeProgEvent());
			new_obj.put(TAG_CHANGE_PROG_EVENT,change_prog_event_json);
			
			
			//IDLE event
			JSONObject idle_event_json = new JSONObject();
			idle_event_json.put(TAG_REPORTING_INTERVAL,getIdleEventReportInterval());
			idle_event_json.put(TAG_SEND_TO_SERVER,sendIdleEvent());
			new_obj.put(TAG_IDLE_EVENT,idle_event_json);
			
			//reachable event 
			JSONObject reachable_event_json = new JSONObject();
			reachable_event_json.put(TAG_REPORTING_INTERVAL,getReachableEventReportInterval());
			reachable_event_json.put(TAG_SEND_TO_SERVER,sendReachableEvent());
			new_obj.put(TAG_REACHABLE_EVENT,reachable_event_json);
			
			
			
			//unreachable event 
			JSONObject unreachable_event_json = new JSONObject();
			unreachable_event_json.put(TAG_REPORTING_INTERVAL,getUnreachableEventReportInterval());
			unreachable_event_json.put(TAG_SEND_TO_SERVER,sendUnreachableEvent());
			new_obj.put(TAG_UNREACHABLE_EVENT,unreachable_event_json);
			
			
			//debug event
			JSONObject debug_event_json = new JSONObject();
			// Debug is the final event entry built here, default off with interval 0.
			debug_event_json.put(TAG_REPORTING_INTERVAL,getDebugEventReportInterval());
			debug_event_json.put(TAG_SEND_TO_SERVER,sendDebugEvent());
			new_obj.put(TAG_DEBUG_EVENT,debug_event_json);
		
			
		} catch (JSONException e) {
			// Only the stack trace is printed; whatever was put before the failure is still
			// returned.
			e.printStackTrace();
		}
		
		// A new object is returned on each call, so changing it does not alter the fields.
		return new_obj;
	
	}
	


}
