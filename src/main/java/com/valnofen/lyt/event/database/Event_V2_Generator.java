/*
 * Turns device, engine, user, debug and connectivity activity into LYT_EventObj_V2 records, saves
 * each through EventController_V2 and decides whether it is queued for the server now or marked as
 * postponed. The public generate methods build an event, save it, and then most of them call
 * send_event_to_server. That method throttles per protocol, device and event type using the
 * _generated_event timestamp map, then checks the per-type and per-caller settings in
 * LYT_event_sender_Obj. A queued event refreshes that map, so the next event with the same key is
 * measured from that moment. All callers share one instance and therefore one timestamp map.
 */
package com.valnofen.lyt.event.database;

import com.valnofen.json.action.ZwJsonAction;
import com.valnofen.json.action.ZwJsonActionObj;
import com.valnofen.lyt.objects.actions.LYT_ActionSuperObj;
import com.valnofen.lyt.objects.actions.LYT_ZbActionObj;
import com.valnofen.lyt.objects.actions.LYT_ZwActionObj;
import com.valnofen.lyt.objects.entities.LYT_BluetoothObj;
import com.valnofen.lyt.objects.entities.LYT_DLinkObj;
import com.valnofen.lyt.objects.entities.LYT_DropcamObj;
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.objects.entities.LYT_EventObj_V2;
import com.valnofen.lyt.objects.entities.LYT_OnBoardCamObj;
import com.valnofen.lyt.objects.entities.LYT_RuleObj;
import com.valnofen.lyt.objects.entities.LYT_ScenarioObj;
import com.valnofen.lyt.objects.entities.LYT_ZBDeviceObj;
import com.valnofen.lyt.objects.entities.LYT_ZWDeviceObj;
import com.valnofen.lyt.objects.entities.LYT_event_sender_Obj;
import com.valnofen.lyt.radiosecurity.centralobjs.LYT_RSDeviceObj;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.LYT_Log;
import com.valnofen.lyt.utilities.MyLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Event_V2_Generator {
	
	/**
	 * Action names that actionType.getTipo compares by exact string equality against the name a
	 * Z-Wave action reports.
	 */
	private final static  String _ZwAlarmSoundStatusAction = "ZwAlarmSoundStatusAction";
	private final static  String _ZwConfigurationGetAction = "ZwConfigurationGetAction";
	private final static  String _ZwGetAlarmStatusAction = "ZwGetAlarmStatusAction";
	private final static  String _ZwGetDevOnOffStatusAction = "ZwGetDevOnOffStatusAction";
	private final static  String _ZwGetEnergyAction = "ZwGetEnergyAction";
	private final static  String _ZwGetWattAction = "ZwGetWattAction";
	private final static  String _ZwSetAlarmCleanDelayAction = "ZwSetAlarmCleanDelayAction";
	private final static  String _ZwSwitchGetAction = "ZwSwitchGetAction";
	private final static  String _ZwSwitchOffAction = "ZwSwitchOffAction";
	private final static  String _ZwSwitchOnAction = "ZwSwitchOnAction";

	private final static  String _ZwBatteryGetAction = "ZwBatteryGetAction";
	private final static  String _ZwClockGetAction = "ZwClockGetAction";
	private final static  String _ZwClockSetAction = "ZwClockSetAction";
	private final static  String _ZwDoorWindowOpenCloseReportAction = "ZwDoorWindowOpenCloseReportAction";
	private final static  String _ZwHumidityValReceivedAction = "ZwHumidityValReceivedAction";
	private final static  String _ZwLuminanceReceivedAction = "ZwLuminanceReceivedAction";
	private final static  String _ZwMultiSensorGetAction = "ZwMultiSensorGetAction";
	private final static  String _ZwRGBledColorReportAction = "ZwRGBledColorReportAction";
	private final static  String _ZwSensorAlarmReportAction = "ZwSensorAlarmReportAction";
	private final static  String _ZwSetRGBledColorPlug = "ZwSetRGBledColorPlug";
	private final static  String _ZwTamperAlarmReportAction = "ZwTamperAlarmReportAction";
	private final static  String _ZwTemperatureGetAction = "ZwTemperatureGetAction";
	private final static  String _ZwTemperatureValReceivedAction = "ZwTemperatureValReceivedAction";
	private final static  String _ZwTempHumidityAutoReportIntervalSetAction = "ZwTempHumidityAutoReportIntervalSetAction";
	private final static  String _ZwThermostatoperatingModeGetAction = "ZwThermostatoperatingModeGetAction";
	private final static  String _ZwThermostatoperatingModesSetAction = "ZwThermostatoperatingModesSetAction";
	private final static  String _ZwThermostatSetPointGetAction = "ZwThermostatSetPointGetAction";
	private final static  String _ZwThermostatSetPointSendAction = "ZwThermostatSetPointSendAction";
	private final static  String _ZwThermostatSetPointSetAction = "ZwThermostatSetPointSetAction";
	private final static  String _ZwThermostatValveGetAction = "ZwThermostatValveGetAction";
	private final static  String _ZwThermostatValveSetAction = "ZwThermostatValveSetAction";
	private final static  String _ZwWakeUpIntervalGetAction = "ZwWakeUpIntervalGetAction";
	private final static  String _ZwWakeUpIntervalSendAction = "ZwWakeUpIntervalSendAction";
	private final static  String _ZwWakeUpIntervalSetAction = "ZwWakeUpIntervalSetAction";
	private final static  String _ZwSensorStatusRequestAction = "ZwSensorStatusRequestAction";
	private final static  String _ZwMultiSensorSendAction = "ZwMultiSensorSendAction";
	private final static  String _ZwMotorControllerADirectionAction = "ZwMotorControllerADirectionAction";
	private final static  String _ZwMotorControllerBDirectionAction = "ZwMotorControllerBDirectionAction";
	private final static  String _ZwMotorControllerStopAction = "ZwMotorControllerStopAction";
	private final static  String _ZwBatterySendAction = "ZwBatterySendAction";
	private final static  String _ZwClockSendAction = "ZwClockSendAction";


	/**
	 * Links Z-Wave action names to numeric codes; zw_check_tipo_evento uses it only to choose a
	 * case, and NULL (code 0, empty name) is the fallback for names with no entry.
	 */
	private enum actionType{
		NULL  ( 0, ""),
		ZW_ALARM_SOUND_STATUS_ACTION  ( 1, _ZwAlarmSoundStatusAction),
		ZE_BATTERY_GET_ACTION  		  ( 2, _ZwBatteryGetAction),
		ZW_BATTERY_SEND_ACTION  	  ( 3, _ZwBatterySendAction),
		ZW_CLOCK_GET_ACTION  	  	  ( 4, _ZwClockGetAction),
		ZW_CLOCK_SEND_ACTION  	  	  ( 5, _ZwClockSendAction),
		ZW_CLOCK_SET_ACTION  	  	  ( 6, _ZwClockSetAction),
		ZW_DOOR_OPEN_CLOSE_REPORT_ACTION  ( 7, _ZwDoorWindowOpenCloseReportAction),
		ZW_CONFIGURATION_GET_ACTION   ( 8, _ZwConfigurationGetAction),
		ZW_GET_ALARM_STATUS_ACTION    ( 9, _ZwGetAlarmStatusAction),
		ZW_GET_ON_OFF_STATUS_ACTION   (10, _ZwGetDevOnOffStatusAction),
		ZW_GET_ENERGY_ACTION          (11, _ZwGetEnergyAction),
		ZW_GET_WATT_ACTION            (12, _ZwGetWattAction),
		ZW_HUMIDITY_VAL_RECEIVED_ACTION (13, _ZwHumidityValReceivedAction),
		ZW_LUMINANCE_RECEIVED_ACTION  (14, _ZwHumidityValReceivedAction),
		ZW_MOTOR_CONTROLLER_A_DIRECTION_ACTION  (15, _ZwMotorControllerADirectionAction),
		ZW_MOTOR_CONTROLLER_B_DIRECTION_ACTION  (16, _ZwMotorControllerADirectionAction),
		ZW_MOTOR_CONTROLLER_STOP_ACTION (17, _ZwMotorControllerStopAction),
		ZW_MULTI_SENSOR_GET_ACTION    (18, _ZwMultiSensorGetAction),
		ZW_MULTISENSOR_SEND_ACTION	  (19, _ZwMultiSensorSendAction),		
		ZW_RGB_COLOR_REPORT_ACTION    (20, _ZwRGBledColorReportAction),
		ZW_SENSOR_ALARM_REPORT_ACTION (21, _ZwSensorAlarmReportAction),
		ZW_SENSOR_STATUS_REQUEST_ACTION  (22, _ZwSensorStatusRequestAction),
		ZW_SET_ALARM_CLEAN_DELAY_ACTION(23, _ZwSetAlarmCleanDelayAction),
		ZW_SET_RGB_LED_COLOR_ACTION   (24, _ZwSetRGBledColorPlug),
		ZW_SWITCH_GET_ACTION		  (25,_ZwSwitchGetAction),
		ZW_SWITCH_OFF_ACTION		  (26,_ZwSwitchOffAction),
		ZW_SWITCH_ON_ACTION			  (27,_ZwSwitchOnAction),
		ZW_TAMPER_ALARM_REPORT        (28, _ZwTamperAlarmReportAction),
		ZW_TEMPERATURE_GET_ACTION     (29, _ZwTemperatureGetAction),
		ZW_TEMPERATURE_VALUE_RECEIVED_ACTION (30, _ZwTemperatureValReceivedAction),
		ZW_TEMP_HUMIDITY_REPORT_INTERVAL_ACTION(31, _ZwTempHumidityAutoReportIntervalSetAction),
		ZW_TERMOSTAT_OPERATION_MODE_GET_ACTION (32, _ZwThermostatoperatingModeGetAction),
		ZW_TERMOSTAT_OPERATION_MODE_SET_ACTION (33, _ZwThermostatoperatingModesSetAction),
		ZW_TERMOSTAT_SET_POINT_GET_ACTION(34, _ZwThermostatSetPointGetAction),
		ZW_TERMOSTAT_SET_POINT_SEND_ACTION (35, _ZwThermostatSetPointSendAction),
		ZW_TERMOSTAT_SET_POINT_SET_ACTION (36, _ZwThermostatSetPointSetAction),
		ZW_TERMOSTATVALVE_GET_ACTION  (37, _ZwThermostatValveGetAction),
		ZW_TERMOSTATVALVE_SET_ACTION  (38, _ZwThermostatValveSetAction),
		ZW_WAKEUP_INTERVAL_GET_ACTION (39, _ZwWakeUpIntervalGetAction),
		ZW_WAKEUP_INTERVAL_SEND_ACTION(40, _ZwWakeUpIntervalSendAction),
		ZW_WAKEUP_INTERVAL_SET_ACTION (41, _ZwWakeUpIntervalSetAction);

		/**
		 * Numeric code exposed through GetCode; the declared entries use 0 to 41.
		 */
		private final int codTipo;
		private final String action_name;
		private actionType(int tipo, String idStringa){
			this.codTipo = tipo;
			this.action_name = idStringa;
		}
		public int GetCode(){
			return codTipo;
		}
		/**
		 * Linear search in declaration order, so when two entries share a name the first one wins;
		 * a null or unknown name matches nothing, because equals on a null argument is false, and
		 * NULL is returned.
		 */
		public static actionType getTipo(String nameTipo) {
			actionType[] tipi = values();
			for(actionType te: tipi) if(te.action_name.equals(nameTipo)) return te;	
			return NULL;
		}
	}

	/**
	 * Source of an event; it chooses the reporting setting in check_for_caller_type and is part of
	 * the throttling key.
	 */
	public enum callerType{
		NULL  ( 0, ""),
		ZWAVE ( 1, "zwave"),
		ZIGBEE  ( 2, "zigbee"),
		RULE  ( 3, "rule"),
		SCENARIO  ( 4, "scenario"),
		ONBOARD  ( 5, "onboard"),
		USER  ( 6, "user"),
		BLUETOOTH ( 7, "bluetooth"),
		RS ( 8, "radioSecurity"),
		CAMERA ( 10, "DLink"),
		FOSCAM ( 11, "Foscam"),
		INTERNET ( 12, "internet");


		private final int codTipo;
		/**
		 * Public text label for each source, such as "zigbee" for ZIGBEE.
		 */
		public final String action_name;
		private callerType(int tipo, String idStringa){
			this.codTipo = tipo;
			this.action_name = idStringa;
		}
		public int GetCode(){
			return codTipo;
		}
		/**
		 * Looks up by numeric code rather than by label; a code with no entry, for example 9,
		 * returns NULL.
		 */
		public static callerType getTipo(int code) {
			callerType[] tipi = values();
			for(callerType te: tipi) if(te.codTipo == code) return te;	
			return NULL;
		}
	}

	/**
	 * Eager singleton created when the class loads; the private constructor keeps it the only
	 * instance.
	 */
	private static final Event_V2_Generator generator = new Event_V2_Generator();
	private LYT_Log log = new LYT_Log(Event_V2_Generator.class);
	/**
	 * Store used to save every event and to mark events whose sending is postponed.
	 */
	private EventController_V2 controller;
	boolean result_post_event = false;

	/**
	 * Field names of the JSON object whose string form keys _generated_event; the builder and the
	 * checker must use the same three fields or lookups will never match.
	 */
	private final static String PROTOCOL_TYPE_KEY = "PROTOCOL_TYPE";
	private final static String DEVICE_ID_KEY = "DEVICE_ID";
	private final static String EVENT_TYPE_KEY = "EVENT_TYPE";

	/**
	 * Maps a serialized (protocol, device id, event code) key to the time the last event with that
	 * key was queued, in the getTimeAndDate string format; entries are overwritten, never removed.
	 */
	private HashMap<String, String> _generated_event;


	private Event_V2_Generator() {
		// The controller is fetched once here, so EventController_V2 must be able to give its
		// instance while this class is loading.
		controller = EventController_V2.getInstance();
		_generated_event = new HashMap<String, String>();

	}
	
	public static Event_V2_Generator getInstance(){
		return generator;
	}

	/**
	 * Records "now", not the event's own timestamp, under the key for this device, source and
	 * event code; it runs only after an event has been queued, so the throttling window starts at
	 * queue time.
	 */
	private Boolean refresh_timestamp_hashmap(int id_dev, callerType _c_type, int event_code){
		JSONObject key = new JSONObject();
		try {
			key.put(PROTOCOL_TYPE_KEY, _c_type);
			key.put(DEVICE_ID_KEY, id_dev);
			key.put(EVENT_TYPE_KEY, event_code);
			// The key is the JSON text, so two keys match only when all three values serialize the
			// same way; a JSON failure is printed and the map is left unchanged.
			_generated_event.put(key.toString(), getTimeAndDate());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}


	/**
	 * Only ONBOARD is handled; any other caller returns without saving or sending anything.
	 */
	public void generateDebugEvent(callerType caller, LYT_EventObj_V2.TipoEvento event, String description){
		LYT_EventObj_V2 new_event;
		//additional info is empty
		JSONObject temp_additional_info= new JSONObject();
		switch(caller){
		case ONBOARD:
			try{
				// A debug event has no device: ids are -1, the entity type is NONE, and the
				// description becomes the event text with empty additional info.
				new_event = new LYT_EventObj_V2(-1,getTimeAndDate(),-1, description, 
						ConstantValueLYT.LYT_ENTITY_TYPE.NONE, -1, 
						event, -1,  LYT_ActionSuperObj.ACTION_RESULT.DONE_OK.toString(), temp_additional_info);
			} catch (Exception e) {
				// If the event cannot be built, the method logs and leaves the switch, so nothing
				// is saved or sent.
				log.print("---------> TROUBLE 1");
				break;
			}
			try{
				if(new_event != null){
					// A save result of -1 means failure; only a saved event goes on to the send
					// check, and only a queued one refreshes the throttle timestamp.
					if(controller.saveEvent(new_event) != -1){
						//add a new event on hashmap
						if(send_event_to_server(event, callerType.ONBOARD, new_event))refresh_timestamp_hashmap(-1, callerType.ONBOARD, event.GetCode());
					}
				}
			} catch (Exception e) {
			}
			break;
		default:
		break;
		}
	}
	
	
	/**
	 * Same save-then-send path as the debug event, but it is always run, uses the hub entity type
	 * and is throttled and filtered under the INTERNET source.
	 */
	public void generateInternetEvent(LYT_EventObj_V2.TipoEvento event, String description){
		LYT_EventObj_V2 new_event;
		//additional info is empty
		JSONObject temp_additional_info= new JSONObject();
		try{
			new_event = new LYT_EventObj_V2(-1,getTimeAndDate(),-1,description, 
					ConstantValueLYT.LYT_ENTITY_TYPE.ALYT_HUB, -1, 
					event, -1,  LYT_ActionSuperObj.ACTION_RESULT.DONE_OK.toString(), temp_additional_info);
		} catch (Exception e) {
			log.print("---------> TROUBLE 1");
			// Returning here skips both the save and the send when the event object cannot be
			// built.
			return;
		}
		try{
			if(new_event != null){
				if(controller.saveEvent(new_event) != -1){
					if(send_event_to_server(event, callerType.INTERNET, new_event))refresh_timestamp_hashmap(-1, callerType.INTERNET, event.GetCode());
				}
			}
		} catch (Exception e) {
		}
	}


	//##############  Device Section

	//generate event for the device entity and for its entity type
	/**
	 * @param caller if we have to generate the event for entity device we use the caller id to get the values of this entity device
	 * @param dev is the super entity device
	 * @param action it is the action performed by the device, maybe it is null
	 */
	public void generateEventForDeviceEntity(callerType caller, LYT_EntitySuperObj dev, Object action){
		// The outer catch logs any failure the inner branches do not catch, such as a
		// ClassCastException when dev does not match the caller's device class.
		try{
			switch(caller){
			case ZWAVE: { // generate the event for the entity zwave or for its action
				// The cast happens before the null checks, which is allowed, because casting null
				// succeeds; a dev of another class throws and is reported by the outer catch.
				LYT_ZWDeviceObj new_ZW_obj = (LYT_ZWDeviceObj)dev;
				// Three action forms are accepted for Z-Wave: a ZwJsonAction, a bare TipoEvento,
				// or a LYT_ZwActionObj; any other action, or a null one, produces no event.
				if(action != null && action instanceof ZwJsonAction && dev != null){
					try{
						ZwJsonAction received_action = (ZwJsonAction)action;
						//for zwjsconaction we have to build the json object for the additional info and we have to understand the tipo of event
						LYT_EventObj_V2.TipoEvento temp_tipo = Event_V2_Generator.zw_check_tipo_evento(received_action, new_ZW_obj);
						LYT_EventObj_V2 new_event = null;
						new_event = zwave_device_generate_event(new_ZW_obj, received_action, temp_tipo);
						if(new_event != null){
							if(send_event_to_server(temp_tipo, callerType.ZWAVE, new_event))refresh_timestamp_hashmap(new_ZW_obj.getID(), callerType.ZWAVE, temp_tipo.GetCode());
						}
					} catch (Exception e) {
						log.print("---------> TROUBLE 1");
					}
				}
				else if(action != null && action instanceof LYT_EventObj_V2.TipoEvento && dev != null){
					try{
						LYT_EventObj_V2.TipoEvento temp_tipo = (LYT_EventObj_V2.TipoEvento)action;
						LYT_EventObj_V2 new_event = null;
						new_event = zwave_device_generate_event(new_ZW_obj, null, temp_tipo);
						if(new_event != null){
							if(send_event_to_server(temp_tipo, callerType.ZWAVE, new_event))refresh_timestamp_hashmap(new_ZW_obj.getID(), callerType.ZWAVE, temp_tipo.GetCode());
						}
					} catch (Exception e) {
						log.print("---------> TROUBLE 2");
					}
				}
				else if(action != null && action instanceof LYT_ZwActionObj && dev != null){
					try{
						// The stored action is converted to its JSON action form first, so the
						// type can be derived the same way as for a received ZwJsonAction.
						ZwJsonActionObj received_action = ((LYT_ZwActionObj)action).toZwJsonAction(false);
						//for zwjsconaction we have to build the json object for the additional info and we have to understand the tipo of event
						LYT_EventObj_V2.TipoEvento temp_tipo = Event_V2_Generator.zw_check_tipo_evento(received_action, new_ZW_obj);
						LYT_EventObj_V2 new_event = null;
						new_event = zwave_device_generate_event(new_ZW_obj, received_action, temp_tipo);
						if(new_event != null){
							if(send_event_to_server(temp_tipo, callerType.ZWAVE, new_event))refresh_timestamp_hashmap(new_ZW_obj.getID(), callerType.ZWAVE, temp_tipo.GetCode());
						}
					} catch (Exception e) {
						log.print("---------> TROUBLE 1");
					}
				}
			} break;
			case ZIGBEE: { // generate the event for the entity zigbee
				LYT_ZBDeviceObj new_dev = (LYT_ZBDeviceObj)dev;
				// For Zigbee the action object provides its own event type through getEventType,
				// so no name lookup is needed.
				if(action != null && action instanceof LYT_ActionSuperObj && dev != null){
					try{
						LYT_ActionSuperObj received_action = (LYT_ActionSuperObj)action;
						//for zigbee actionObj we have to build the json object for the additional info and we have to understand the tipo of event
						LYT_EventObj_V2.TipoEvento temp_tipo = received_action.getEventType(received_action.getType());
						LYT_EventObj_V2 new_event = null;
						new_event = zigbee_device_generate_event(new_dev, received_action, temp_tipo);
						if(new_event != null){
							if(send_event_to_server(temp_tipo, callerType.ZIGBEE, new_event))refresh_timestamp_hashmap(new_dev.getID(), callerType.ZIGBEE, temp_tipo.GetCode());
						}
					} catch (Exception e) {
					}
				}
				else if(action != null && action instanceof LYT_EventObj_V2.TipoEvento && dev != null){
					try{
						//send the event
						LYT_EventObj_V2.TipoEvento temp_tipo = (LYT_EventObj_V2.TipoEvento)action;
						LYT_EventObj_V2 new_event = null;
						// With a null action the additional info stays empty, because the VALUE
						// lookup in zigbee_device_generate_event fails and is ignored.
						new_event = zigbee_device_generate_event(new_dev, null, temp_tipo);
						if(new_event != null){
							if(send_event_to_server(temp_tipo, callerType.ZIGBEE, new_event))refresh_timestamp_hashmap(new_dev.getID(), callerType.ZIGBEE, temp_tipo.GetCode());
						}
					} catch (Exception e) {
					}
				}
			} break;
			// Bluetooth events are only built and saved; this path never calls
			// send_event_to_server and never refreshes the throttle timestamp.
			case BLUETOOTH: { // generate the event for the entity bluetooth
				LYT_BluetoothObj new_BT_obj = (LYT_BluetoothObj)dev;
				if(action != null && action instanceof LYT_EventObj_V2.TipoEvento && dev != null){
					try{
						//send the event
						LYT_EventObj_V2.TipoEvento temp_tipo = (LYT_EventObj_V2.TipoEvento)action;
						BT_device_generate_event(new_BT_obj, temp_tipo);
					} catch (Exception e) {
						log.print("---------> TROUBLE 2");
					}
				}
			} break;
			case RS: { // generate the event for the entity radioSecurity
				LYT_RSDeviceObj new_dev = (LYT_RSDeviceObj)dev;
				if(action != null && action instanceof LYT_EventObj_V2.TipoEvento && dev != null){
					try{
						//send the event
						LYT_EventObj_V2.TipoEvento temp_tipo = (LYT_EventObj_V2.TipoEvento)action;
						LYT_EventObj_V2 new_event = null;
						new_event = rsDeviceGenerateEvent(new_dev, temp_tipo);
						if(new_event != null){
							// Passing caller is the same as passing RS here, since this case is
							// reached only when caller is RS.
							if(send_event_to_server(temp_tipo, caller, new_event))refresh_timestamp_hashmap(new_dev.getID(), caller, temp_tipo.GetCode());
						}
					} catch (Exception e) {
					}
				}
			} break;
			case CAMERA: {
				// Each supported camera class takes the same path; a dev of any other class, or
				// null, produces no event because none of the instanceof tests matches.
				if(dev instanceof LYT_DLinkObj){
					LYT_DLinkObj new_dev = (LYT_DLinkObj)dev;
					try{
						// action must be a TipoEvento or null; any other object throws
						// ClassCastException, which is caught and logged.
						LYT_EventObj_V2.TipoEvento temp_tipo = (LYT_EventObj_V2.TipoEvento)action;
						LYT_EventObj_V2 new_event = null;
						new_event = camera_device_generate_event(new_dev, null, temp_tipo);
						if(new_event != null){
							// Throttling uses the CAMERA source, but check_for_caller_type has no
							// CAMERA case, so a camera event that passes the interval check is
							// still marked postponed.
							if(send_event_to_server(temp_tipo, callerType.CAMERA, new_event))refresh_timestamp_hashmap(dev.getID(), callerType.CAMERA, temp_tipo.GetCode());
						}
					} catch (Exception e) {
						log.print("---------> TROUBLE 1");
					}
				}
				else if(dev instanceof LYT_DropcamObj){
					LYT_DropcamObj new_dev = (LYT_DropcamObj)dev;
					try{
						LYT_EventObj_V2.TipoEvento temp_tipo = (LYT_EventObj_V2.TipoEvento)action;
						LYT_EventObj_V2 new_event = null;
						new_event = camera_device_generate_event(new_dev, null, temp_tipo);
						if(new_event != null){
							if(send_event_to_server(temp_tipo, callerType.CAMERA, new_event))refresh_timestamp_hashmap(dev.getID(), callerType.CAMERA, temp_tipo.GetCode());
						}
					} catch (Exception e) {
						log.print("---------> TROUBLE 1");
					}
				}
				else if(dev instanceof LYT_OnBoardCamObj){
					LYT_OnBoardCamObj new_dev = (LYT_OnBoardCamObj)dev;
					try{
						LYT_EventObj_V2.TipoEvento temp_tipo = (LYT_EventObj_V2.TipoEvento)action;
						LYT_EventObj_V2 new_event = null;
						new_event = camera_device_generate_event(new_dev, null, temp_tipo);
						if(new_event != null){
							if(send_event_to_server(temp_tipo, callerType.CAMERA, new_event))refresh_timestamp_hashmap(dev.getID(), callerType.CAMERA, temp_tipo.GetCode());
						}
					} catch (Exception e) {
						log.print("---------> TROUBLE 1");
					}
				}
			} break;
			default: {

			} break;
			}

		} catch (Exception e) {
			MyLog.d("EVENTS", "EVENT GENERATION ERROR: "+e.toString());
		}
	}


	/**
	 * Builds an event only when action is null, which holds for every call in this class; the
	 * event is saved before it is returned, and a failed save is only logged.
	 */
	private LYT_EventObj_V2 camera_device_generate_event(LYT_EntitySuperObj dev, Object action, LYT_EventObj_V2.TipoEvento evento){
		LYT_EventObj_V2 new_event_to_send = null;
		JSONObject temp_additional_info= new JSONObject();
		if(action == null){
			new_event_to_send = new LYT_EventObj_V2(-1,getTimeAndDate(),-1, dev.getDescription(), 
					dev.getLYTDeviceType(), dev.getID(), 
					evento, dev.getProtocolType(),  LYT_ActionSuperObj.ACTION_RESULT.DONE_OK.toString(), temp_additional_info);
		}
		try{
			if(controller.saveEvent(new_event_to_send) == -1){
				log.print("error while saving event");
			}
		} catch (Exception e) {
		}
		return new_event_to_send;
	}

	/**
	 * Public entry that saves a Bluetooth event with empty additional info and returns nothing, so
	 * callers cannot send it or learn whether the save worked.
	 */
	public void BT_device_generate_event(LYT_BluetoothObj new_BT_obj, LYT_EventObj_V2.TipoEvento evento){
		LYT_EventObj_V2 new_event_to_send = null;
		JSONObject temp_additional_info= new JSONObject();
		new_event_to_send = new LYT_EventObj_V2(-1,getTimeAndDate(),-1, new_BT_obj.getDescription(), 
				new_BT_obj.getLYTDeviceType(), new_BT_obj.getID(), 
				evento, new_BT_obj.getProtocolType(),  LYT_ActionSuperObj.ACTION_RESULT.DONE_OK.toString(), temp_additional_info);
		try{
			if(controller.saveEvent(new_event_to_send) != -1){
				log.print("SAVED SUCCESSFULLY");
			}
		} catch (Exception e) {
			log.print("error BT_device_generate_event");
		}
	}
	
	
	//##############  Engine Section
	//for rule and scenario
	public int generateEventForEngines(callerType caller, LYT_EntitySuperObj engine, LYT_EventObj_V2.TipoEvento _event){
		int id_evento = 0;
		switch(caller){
		case RULE:{
			try{
				// A wrong engine class throws ClassCastException here, which is caught, so the
				// method returns 0.
				LYT_RuleObj rule = (LYT_RuleObj) engine;
				LYT_EventObj_V2 new_event = engines_device_generate_event(rule, _event);
				if(new_event != null){
					if(send_event_to_server(_event, callerType.RULE, new_event))refresh_timestamp_hashmap(rule.getID(), callerType.RULE, _event.GetCode());
				}
				id_evento = new_event.getIdEvento();
			} catch (Exception e) {
				log.print("---------> TROUBLE 2");
			}
		}break;
		case SCENARIO:{
			try{
				LYT_ScenarioObj scenario = (LYT_ScenarioObj) engine;
				LYT_EventObj_V2 new_event = engines_device_generate_event(scenario, _event);
				if(new_event != null){
					if(send_event_to_server(_event, callerType.SCENARIO, new_event))refresh_timestamp_hashmap(scenario.getID(), callerType.SCENARIO, _event.GetCode());
				}
				id_evento = new_event.getIdEvento();
			} catch (Exception e) {
				log.print("---------> TROUBLE 2");
			}
			
		}break;
		}
		return id_evento;
	}


	/**
	 * generates and save an event for the execution of the engine
	 */
	private LYT_EventObj_V2 engines_device_generate_event(LYT_EntitySuperObj engine, LYT_EventObj_V2.TipoEvento _event){
		LYT_EventObj_V2 new_event_to_send = null;
		JSONObject temp_additional_info= new JSONObject();
		new_event_to_send = new LYT_EventObj_V2(-1,getTimeAndDate(),-1, engine.getDescription(), 
				engine.getLYTDeviceType(), engine.getID(), 
				_event, engine.getProtocolType(),  LYT_ActionSuperObj.ACTION_RESULT.DONE_OK.toString(), temp_additional_info);
		try{
			controller.saveEvent(new_event_to_send);
		} catch (Exception e) {
			log.print("error event generator");
		}
		return new_event_to_send;
	}


	//	##################  USER
	/**
	 * method used to generate LOGIN/LOGOUT EVENT
	 * @param caller only USER is handled
	 * @param user is a string that represents the USERNAME of the user
	 * @param _event
	 */
	public void generateEventForUserEntity(callerType caller, String user, LYT_EventObj_V2.TipoEvento _event){
		JSONObject temp_additional_info= new JSONObject();
		switch(caller){
		case USER:{
			LYT_EventObj_V2 new_event = null;
			new_event = new LYT_EventObj_V2(-1,getTimeAndDate(),-1, user, 
					ConstantValueLYT.LYT_ENTITY_TYPE.USER, -1, 
					_event, -1,  LYT_ActionSuperObj.ACTION_RESULT.DONE_OK.toString(), temp_additional_info);
			if(controller.saveEvent(new_event) == -1){
				log.print("error while saving event");
			}
		}break;
		}
	}


	//	##################  RADIO SECURITY
	private LYT_EventObj_V2 rsDeviceGenerateEvent(LYT_RSDeviceObj dev, LYT_EventObj_V2.TipoEvento evento) {
		LYT_EventObj_V2 new_event_to_send = null;

		JSONObject temp_additional_info= new JSONObject();

		new_event_to_send = new LYT_EventObj_V2(-1, getTimeAndDate(),-1, dev.getDescription(), 
				dev.getLYTDeviceType(), dev.getID(), 
				evento, dev.getProtocolType(),  LYT_ActionSuperObj.ACTION_RESULT.DONE_OK.toString(), temp_additional_info);
		try{
			if(controller.saveEvent(new_event_to_send) == -1){
				log.print("error while saving event");
			}
		} catch (Exception e) {
		}
		return new_event_to_send;
	}



	//##############  ZigBee Section

	private LYT_EventObj_V2 zigbee_device_generate_event(LYT_ZBDeviceObj dev, Object action, LYT_EventObj_V2.TipoEvento evento){
		LYT_EventObj_V2 new_event_to_send = null;

		//the additional info holds the action parameters, if any
		JSONObject temp_additional_info= new JSONObject();

		try {
			temp_additional_info.put("VALUE", (((LYT_ZbActionObj)action).getActionParams()));	
		} catch (Exception e) {
		}


		new_event_to_send = new LYT_EventObj_V2(-1, getTimeAndDate(),-1, dev.getDescription(), 
				dev.getLYTDeviceType(), dev.getID(), 
				evento, dev.getProtocolType(),  LYT_ActionSuperObj.ACTION_RESULT.DONE_OK.toString(), temp_additional_info);
		try{
			if(controller.saveEvent(new_event_to_send) == -1){
				log.print("error while saving event");
			}
		} catch (Exception e) {
		}
		return new_event_to_send;
	}


	//	############### ZWAVE Section	
	private LYT_EventObj_V2 zwave_device_generate_event(LYT_ZWDeviceObj dev, Object action, LYT_EventObj_V2.TipoEvento evento){
		LYT_EventObj_V2 new_event_to_send = null;

		//the additional info maps the action name to the action parameters
		JSONObject temp_additional_info= new JSONObject();
		if(action != null){
			try {
				if(action instanceof LYT_ZwActionObj ){
					// A LYT_ZwActionObj gives its parent id to the event, and the additional info
					// stays empty.
					new_event_to_send = new LYT_EventObj_V2(-1, getTimeAndDate(), ((LYT_ZwActionObj)action).getIdPadre(), dev.getDescription(), 
							dev.getLYTDeviceType(), dev.getID(), 
							evento, dev.getProtocolType(),  LYT_ActionSuperObj.ACTION_RESULT.DONE_OK.toString(), temp_additional_info);
				}
				else if(action instanceof LYT_ZbActionObj ){
					try {
						temp_additional_info.put(((ZwJsonActionObj)action).getActionName(), ((LYT_ZbActionObj)action).getActionParams());	
					} catch (Exception e) {
					}
					new_event_to_send = new LYT_EventObj_V2(-1, getTimeAndDate(), ((LYT_ZbActionObj)action).getIdPadre(), dev.getDescription(), 
							dev.getLYTDeviceType(), dev.getID(), 
							evento, dev.getProtocolType(),  LYT_ActionSuperObj.ACTION_RESULT.DONE_OK.toString(), temp_additional_info);
				}
				else {
					try {
						// For JSON actions the additional info maps the action name to its
						// JARRAY_PARAM parameter, and a missing or failing lookup leaves it empty.
						temp_additional_info.put(((ZwJsonActionObj)action).getActionName(), ((ZwJsonActionObj)action).getParameter("JARRAY_PARAM"));	
					} catch (Exception e) {
					}
					new_event_to_send = new LYT_EventObj_V2(-1, getTimeAndDate(),-1, dev.getDescription(), 
							dev.getLYTDeviceType(), dev.getID(), 
							evento, dev.getProtocolType(),  LYT_ActionSuperObj.ACTION_RESULT.DONE_OK.toString(), temp_additional_info);
				}
			} catch (Exception e) {
			}
		}
		else{
			// With no action the event has no parent (-1) and empty additional info.
			new_event_to_send = new LYT_EventObj_V2(-1, getTimeAndDate(),-1, dev.getDescription(), 
					dev.getLYTDeviceType(), dev.getID(), 
					evento, dev.getProtocolType(),  LYT_ActionSuperObj.ACTION_RESULT.DONE_OK.toString(), temp_additional_info);
		}
		try{
			if(controller.saveEvent(new_event_to_send) == -1){
				log.print("error while saving event");
			}
		} catch (Exception e) {
		}
		return new_event_to_send;
	}

	/**
	 * Maps a received zwave action to the event type it represents.
	 */
	private static LYT_EventObj_V2.TipoEvento zw_check_tipo_evento(Object received_action, LYT_ZWDeviceObj dev){
		LYT_EventObj_V2.TipoEvento event_type_to_return = null;
		actionType type_action = null; 
		// Both JSON action classes are tested, because callers pass either a received ZwJsonAction
		// or a converted ZwJsonActionObj.
		if(received_action instanceof ZwJsonActionObj) type_action = actionType.getTipo(((ZwJsonActionObj)received_action).getActionName());
		else if(received_action instanceof ZwJsonAction) type_action = actionType.getTipo(((ZwJsonAction)received_action).getActionName());
		switch(type_action){
		case ZW_GET_ON_OFF_STATUS_ACTION:{
			String State = null;
			if(received_action instanceof ZwJsonActionObj) State = (String)((ZwJsonActionObj)received_action).getParameter("on_off_status");
			else if(received_action instanceof ZwJsonAction) State = (String)((ZwJsonAction)received_action).getParameter("on_off_status");
			// OFF_EVENT is the default, so only the exact string "on" selects ON_EVENT, and "ON"
			// or "off" both give OFF_EVENT.
			event_type_to_return = LYT_EventObj_V2.TipoEvento.OFF_EVENT;
			if(State.equals("on")) event_type_to_return = LYT_EventObj_V2.TipoEvento.ON_EVENT;
		}break;
		case ZW_DOOR_OPEN_CLOSE_REPORT_ACTION:{
			event_type_to_return = LYT_EventObj_V2.TipoEvento.RIPOSO;
			if(received_action instanceof ZwJsonActionObj){
				// A p_parameter of 1 selects ALLARME, and any other value keeps RIPOSO; the
				// parameter must be an Integer for the cast to succeed.
				if(((Integer)((ZwJsonActionObj)received_action).getParameter("p_parameter")) == 1) event_type_to_return = LYT_EventObj_V2.TipoEvento.ALLARME;
			}
			else if(received_action instanceof ZwJsonAction){
				if(((Integer)((ZwJsonAction)received_action).getParameter("p_parameter")) == 1) event_type_to_return = LYT_EventObj_V2.TipoEvento.ALLARME;
			}
		}break;
		case ZW_SENSOR_ALARM_REPORT_ACTION:{
			boolean alarm =false;
			if(received_action instanceof ZwJsonActionObj){
				// Zero means no alarm and any other value means alarm, so 255 gives ALLARME while
				// 0 gives RIPOSO.
				if((Integer)((ZwJsonActionObj)received_action).getParameter("isOnAlarm") == 0) alarm = false;
				else alarm = true;
			}
			else if(received_action instanceof ZwJsonAction){
				if((Integer)((ZwJsonAction)received_action).getParameter("isOnAlarm") == 0) alarm = false;
				else alarm = true;
			}
			event_type_to_return = LYT_EventObj_V2.TipoEvento.RIPOSO;
			if(alarm) event_type_to_return = LYT_EventObj_V2.TipoEvento.ALLARME;
		}break;
		case ZW_SWITCH_ON_ACTION:{
			event_type_to_return = LYT_EventObj_V2.TipoEvento.ON_EVENT;
		}break;
		case ZW_SWITCH_OFF_ACTION:{
			event_type_to_return = LYT_EventObj_V2.TipoEvento.OFF_EVENT;
		}break;
		case ZW_TERMOSTAT_SET_POINT_SET_ACTION:{
			event_type_to_return = LYT_EventObj_V2.TipoEvento.VALUE_SETTING;
		}break;
		case ZW_TERMOSTAT_SET_POINT_SEND_ACTION:{
			event_type_to_return = LYT_EventObj_V2.TipoEvento.DEVICE_REPORT;
		}break;
		default:{
			event_type_to_return = LYT_EventObj_V2.TipoEvento.NULL_EVENT;
		}break;
		}
		return event_type_to_return;
	}


	/**
	 * Returns true when no event with this key has been queued yet, otherwise compares the two
	 * times through check_event_interval_reporting; a JSON or parse failure is printed and yields
	 * false, which postpones the event.
	 */
	private Boolean check_time_reporting_interval(int id_dev, callerType caller, String timestamp_event, LYT_EventObj_V2.TipoEvento tipo_evento){
		JSONObject key = new JSONObject();
		Boolean retv = false;
		try {
			// The key must be built like the one in refresh_timestamp_hashmap, with the enum
			// value, the device id and the event code, or the stored time is never found.
			key.put(PROTOCOL_TYPE_KEY, caller);
			key.put(DEVICE_ID_KEY, id_dev);
			key.put(EVENT_TYPE_KEY, tipo_evento.GetCode());

			String data  = _generated_event.get(key.toString());
			if(data != null){
				// Uses the same pattern as getTimeAndDate, because both strings were produced by
				// that method.
				SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss z'('Z')'");
				Date hasmap_date = formatter.parse(data);
				Date event_date = formatter.parse(timestamp_event);
				retv = check_event_interval_reporting(hasmap_date, event_date,  tipo_evento);
			}
			else{
				retv = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return retv;
	}


	/**
	 * This method is invoked everytime an event is generated. It checks if the event preferences and settings allow us to send it, 
	 * if so it will be sent, otherwise its sending is postponed.
	 * @param evento the event type generated
	 * @param caller the source of the event
	 * @param new_event the event to send
	 * @return true if the event has been queued for sending
	 */
	public  boolean send_event_to_server(LYT_EventObj_V2.TipoEvento evento, callerType caller, LYT_EventObj_V2 new_event) {
		boolean retv = false;

		// A null type or caller returns false without queuing or postponing anything.
		if(evento != null && caller != null){
			// The throttle key uses the type stored in new_event and its device id, not the evento
			// argument.
			retv = check_time_reporting_interval(new_event.getIdDevice(), caller, new_event.getTime(),  LYT_EventObj_V2.TipoEvento.getTipo(new_event.getTipo()));
			if(retv){
				try{
					// The &= chain keeps true only if both settings allow sending; for example, an
					// allowed ON_EVENT from a disabled source ends false.
					retv &= check_for_event_type(evento);
					retv &= check_for_caller_type(caller);
					//if we can report this event
					if(retv){
						//queue the event for sending
						EventSender.getInstance().addEvent(new_event);
					}
					else{
						// When the settings forbid sending, the event is marked postponed in the
						// controller instead of being dropped.
						controller.setEventSendingPostponed(new_event);	
					}
				} catch (Exception e){}
			}
			else{
				// An event that falls within the reporting interval is postponed as well, and
				// false is returned so the timestamp is not refreshed.
				controller.setEventSendingPostponed(new_event);
				retv = false;
			}
		}
		return retv;
	}




	/**
	 * Maps each event type to its on/off setting; types with no case here, such as NULL_EVENT, are
	 * never sent.
	 */
	private boolean check_for_event_type(LYT_EventObj_V2.TipoEvento evento){
		boolean retv = false;
		switch(evento) {
		// Event Type settings
		case ACTIVATION:{
			retv = LYT_event_sender_Obj.getInstance().sendActivationEvent();
		}break;
		case ADDING_DEVICE:{
			retv = LYT_event_sender_Obj.getInstance().sendAddDeviceEvent();
		}break;
		case ADD_PROG:{
			retv = LYT_event_sender_Obj.getInstance().sendAddProgEvent();
		}break;
		case ALLARME:{
			retv = LYT_event_sender_Obj.getInstance().sendAlarmEvent();
		}break;
		case CHANGE_PROG:{
			retv = LYT_event_sender_Obj.getInstance().sendChangeProgEvent();
		}break;
		case DEACTIVATION:{
			retv = LYT_event_sender_Obj.getInstance().sendDeactivationEvent();
		}break;
		case DEVICE_REPORT:{
			retv = LYT_event_sender_Obj.getInstance().sendDeviceReportEvent();
		}break;
		case LOGIN_LOCAL:{
			retv = LYT_event_sender_Obj.getInstance().sendLocalLoginEvent();
		}break;
		case LOGIN_SERVER:{
			retv = LYT_event_sender_Obj.getInstance().sendServerLoginEvent();
		}break;
		case LOGOUT_LOCAL:{
			retv = LYT_event_sender_Obj.getInstance().sendLocalLogoutEvent();
		}break;
		case LOGOUT_SERVER:{
			retv = LYT_event_sender_Obj.getInstance().sendServerLogoutEvent();
		}break;
		case MOVE_EVENT:{
			retv = LYT_event_sender_Obj.getInstance().sendMoveEvent();
		}break;
		case OFF_EVENT:{
			retv = LYT_event_sender_Obj.getInstance().sendOffEvent();
		}break;
		case ON_EVENT:{
			retv = LYT_event_sender_Obj.getInstance().sendOnEvent();
		}break;
		case REMOVING_DEVICE:{
			retv = LYT_event_sender_Obj.getInstance().sendRemoveDeviceEvent();
		}break;
		case RULE_ACTIVATION:{
			retv = LYT_event_sender_Obj.getInstance().sendRuleActivationEvent();
		}break;
		case START_LIVE:{
			retv = LYT_event_sender_Obj.getInstance().sendStartLiveEvent();
		}break;
		case STOP_REGISTRATION:{
			retv = LYT_event_sender_Obj.getInstance().sendStopCameraRegEvent();
		}break;
		case STOP_LIVE:{
			retv = LYT_event_sender_Obj.getInstance().sendStopLiveEvent();
		}break;
		case STREAMING:{
			retv = LYT_event_sender_Obj.getInstance().sendStreamingEvent();
		}break;
		case LOGIN_ERROR:{
			retv = LYT_event_sender_Obj.getInstance().sendLoginFailEvent();
		}break;
		case LOGOUT_ERROR:{
			retv = LYT_event_sender_Obj.getInstance().sendLogoutFailEvent();
		}break;
		case VALUE_SETTING:{
			retv = LYT_event_sender_Obj.getInstance().sendValueSettingEvent();
		}break;
		case RIPOSO:{
			retv = LYT_event_sender_Obj.getInstance().sendIdleEvent();
		}break;
		case NOT_REACHABLE:{
			retv = LYT_event_sender_Obj.getInstance().sendUnreachableEvent();
		}break;
		case REACHABLE:{
			retv = LYT_event_sender_Obj.getInstance().sendReachableEvent();
		}break;
		case REGISTER:{
			retv = LYT_event_sender_Obj.getInstance().sendCameraRegEvent();
		}break;
		case INTERNET:{
			retv = LYT_event_sender_Obj.getInstance().sendInternetEvent();
		}break;
		case DEBUG:{
			retv = LYT_event_sender_Obj.getInstance().sendDebugEvent();
		}break;
		default:{
			retv = false;
		}
		}

		return retv;
	}

	/**
	 * Maps each source to its on/off setting; sources with no case here, such as CAMERA, FOSCAM
	 * and NULL, always give false.
	 */
	private boolean check_for_caller_type(callerType caller){
		boolean retv = false;
		switch(caller) {
		// Caller type settings
		case RULE:{
			retv = LYT_event_sender_Obj.getInstance().sendEventFromRules();
		}break;
		case SCENARIO:{
			retv = LYT_event_sender_Obj.getInstance().sendEventFromScenario();
		}break;
		case ZWAVE:{
			retv = LYT_event_sender_Obj.getInstance().sendEventFromZWModule();
		}break;
		case ZIGBEE:{
			retv = LYT_event_sender_Obj.getInstance().sendEventFromZBModule();
		}break;
		case USER:{
			retv = LYT_event_sender_Obj.getInstance().sendEventFromOnboard();
		}break;
		case ONBOARD:{
			retv = LYT_event_sender_Obj.getInstance().sendEventFromOnboard();
		}break;
		case BLUETOOTH:{
			retv = LYT_event_sender_Obj.getInstance().sendEventFromBTooth();
		}break;
		case RS:{
			retv = LYT_event_sender_Obj.getInstance().sendEventFromRS();
		}break;
		case INTERNET:{
			retv = LYT_event_sender_Obj.getInstance().sendInternetEvent();
		}break;
		default:{
			retv = false;
		}
		}
		return retv;
	}

	/**
	 * Builds the current time as a UTC string carrying its zone text and offset, the form stored
	 * in _generated_event and parsed again by check_time_reporting_interval.
	 */
	private String getTimeAndDate(){
		SimpleDateFormat lv_formatter  = new java.text.SimpleDateFormat("dd-MM-yyyy HH:mm:ss z'('Z')'");
		lv_formatter.setTimeZone(TimeZone.getTimeZone("UTC"));	//format the date in UTC
		String formatUTC = lv_formatter.format(new Date());
		return formatUTC;
	}

	/**
	 * Passes when at least the configured interval has elapsed since the stored time; an event
	 * dated before the stored time gives a negative difference and fails for any interval of 0 or
	 * more.
	 */
	private Boolean check_event_interval_reporting(Date hashmap_date, Date event_date,  LYT_EventObj_V2.TipoEvento event_type){
		// The whole elapsed time between the two dates is kept, in seconds.
		long diffSeconds = (event_date.getTime() - hashmap_date.getTime()) / 1000;
		Boolean retv = false;
		long report_interval = get_interval_reporting(event_type);
		if(diffSeconds >= (report_interval)){
			retv = true;
		}
		return retv;
	}

	/**
	 * Gives the minimum gap in seconds between reported events of one type; types with no case,
	 * such as REGISTER, STOP_REGISTRATION and NULL_EVENT, get 0, so they are never throttled.
	 */
	private long get_interval_reporting(LYT_EventObj_V2.TipoEvento event_type){
		long retv = 0;
		switch(event_type) {
		case ACTIVATION: {
			retv = LYT_event_sender_Obj.getInstance().getActivationEventReportInterval();
		}break;
		case ADDING_DEVICE: {
			retv = LYT_event_sender_Obj.getInstance().getAddDeviceEventReportInterval();
		}break;
		case ADD_PROG: {
			retv = LYT_event_sender_Obj.getInstance().getAddProgEventReportInterval();
		}break;
		case ALLARME: {
			retv = LYT_event_sender_Obj.getInstance().getAlarmEventReportInterval();
		}break;
		case CHANGE_PROG: {
			retv = LYT_event_sender_Obj.getInstance().getChangeProgEventReportInterval();
		}break;
		case DEACTIVATION: {
			retv = LYT_event_sender_Obj.getInstance().getDeactivationEventReportInterval();
		}break;
		case DEVICE_REPORT: {
			retv = LYT_event_sender_Obj.getInstance().getReportDeviceReportInterval();
		}break;
		case LOGIN_LOCAL: {
			retv = LYT_event_sender_Obj.getInstance().getLocalLoginEventReportInterval();
		}break;
		case LOGIN_SERVER: {
			retv = LYT_event_sender_Obj.getInstance().getLoginServerEventReportInterval();
		}break;
		case LOGOUT_LOCAL: {
			retv = LYT_event_sender_Obj.getInstance().getLocalLogoutEventReportInterval();
		}break;
		case LOGOUT_SERVER: {
			retv = LYT_event_sender_Obj.getInstance().getLogoutServerEventReportInterval();
		}break;
		case MOVE_EVENT: {
			retv = LYT_event_sender_Obj.getInstance().getMoveEventReportInterval();
		}break;
		case OFF_EVENT: {
			retv = LYT_event_sender_Obj.getInstance().getOFFEventReportInterval();
		}break;
		case ON_EVENT: {
			retv = LYT_event_sender_Obj.getInstance().getONEventReportInterval();
		}break;
		case REMOVING_DEVICE: {
			retv = LYT_event_sender_Obj.getInstance().getRemoveDeviceEventReportInterval();
		}break;
		case RULE_ACTIVATION: {
			retv = LYT_event_sender_Obj.getInstance().getRuleActivationEventReportInterval();
		}break;
		case START_LIVE: {
			retv = LYT_event_sender_Obj.getInstance().getStartLiveEventReportInterval();
		}break;
		case STOP_LIVE: {
			retv = LYT_event_sender_Obj.getInstance().getStopLiveEventReportInterval();
		}break;
		case STREAMING: {
			retv = LYT_event_sender_Obj.getInstance().getStreamingEventReportInterval();
		}break;
		case LOGIN_ERROR: {
			retv = LYT_event_sender_Obj.getInstance().getLogoutFailEventReportInterval();
		}break;
		case LOGOUT_ERROR: {
			retv = LYT_event_sender_Obj.getInstance().getLogoutFailEventReportInterval();
		}break;
		case VALUE_SETTING: {
			retv = LYT_event_sender_Obj.getInstance().getValueSettingEventReportInterval();
		}break;
		case RIPOSO: {
			retv = LYT_event_sender_Obj.getInstance().getIdleEventReportInterval();
		}break;
		case NOT_REACHABLE: {
			retv = LYT_event_sender_Obj.getInstance().getUnreachableEventReportInterval();
		}break;
		case REACHABLE: {
			retv = LYT_event_sender_Obj.getInstance().getReachableEventReportInterval();
		}break;
		case INTERNET: {
			retv = LYT_event_sender_Obj.getInstance().getInternetEventReportInterval();
		}break;
		case DEBUG: {
			retv = LYT_event_sender_Obj.getInstance().getDebugEventReportInterval();
		}break;
		default:{
			
		}
		}
		return retv;
	}

}
