/*
 * Receives Z-Wave device reports as JSON actions, writes each value to the Z-Wave database and
 * sends actions to devices. The only instance comes from getIstance, and its constructor wires
 * everything in order: it creates the plug action adapter with an inline sender, registers for
 * command results on the local Z-Wave device, starts the adapter, and removes network nodes that
 * have no database row. Each incoming action is matched by name, its device is looked up by id,
 * and its parameter goes to a typed onReceived method. All of those methods end in one of two
 * saveZWvalueInfoInDB overloads, which dispatch on the field name. The ResultListener given by the
 * latest feedAction call is shared by every later action report.
 */
package com.valnofen.lyt.zwave;

import android.content.Intent;

import com.valnofen.datadealer.zw.ZwBaseDeviceCommand;
import com.valnofen.device.plugadapter.ZwRemotePlugsActionAdapter;
import com.valnofen.json.action.IZwActionSender;
import com.valnofen.json.action.ZwAlarmSoundStatusAction;
import com.valnofen.json.action.ZwBatterySendAction;
import com.valnofen.json.action.ZwDoorWindowOpenCloseReportAction;
import com.valnofen.json.action.ZwGetDevOnOffStatusAction;
import com.valnofen.json.action.ZwGetEnergyAction;
import com.valnofen.json.action.ZwGetWattAction;
import com.valnofen.json.action.ZwHumidityValReceivedAction;
import com.valnofen.json.action.ZwJsonAction;
import com.valnofen.json.action.ZwJsonActionObj;
import com.valnofen.json.action.ZwLuminanceReceivedAction;
import com.valnofen.json.action.ZwSensorAlarmReportAction;
import com.valnofen.json.action.ZwSetRGBledColorPlug;
import com.valnofen.json.action.ZwSwitchOnAction;
import com.valnofen.json.action.ZwTemperatureValReceivedAction;
import com.valnofen.json.action.ZwThermostatSetPointSendAction;
import com.valnofen.local.device.IRemoteDevice;
import com.valnofen.local.device.zw.ZwDeviceInfo;
import com.valnofen.local.device.zw.ZwLocalDevice;
import com.valnofen.local.device.zw.ZwRemoteDevice;
import com.valnofen.lyt.Device_History.codev2.DeviceHistoryReporter;
import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.central.dispatcher.ResultListener;
import com.valnofen.lyt.event.database.Event_V2_Generator;
import com.valnofen.lyt.objects.actions.LYT_ActionSuperObj;
import com.valnofen.lyt.objects.actions.LYT_ZwActionObj;
import com.valnofen.lyt.objects.entities.LYT_ZWDeviceObj;
import com.valnofen.lyt.sensordisconnection.SensorDisconnectionHandler;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.LYT_Log;
import com.valnofen.lyt.zwave.database.ZWdbController;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Also serves as the command result listener for the local Z-Wave device, so onSendCmdResult
 * receives each command's result.
 */
public class LYT_ZwaveModule implements ZwLocalDevice.OnSendCmdResultListener {

	/**
	 * Action string of the intent built by sendNewZwInfoBroadcast; receivers must filter on this
	 * exact value.
	 */
	public final static String BROADCAST_NEW_ZW_INFO_INTENT = "com.valnofen.maze.zwInfo";
	
	/**
	 * Extra keys of that broadcast: node id (int), device type code (int), field name (String) and
	 * value (String).
	 */
	public final static String ZW_INFO_BROADCAST_CAMPO_NODE_ID = "zwNodeID";
	public final static String ZW_INFO_BROADCAST_CAMPO_DEVTYPE_ID = "zwType";
	public final static String ZW_INFO_BROADCAST_CAMPO_VALUE_CAMPO = "campo";
	public final static String ZW_INFO_BROADCAST_CAMPO_VALUE = "value";
	
	
	/**
	 * Field names that saveZWvalueInfoInDB compares with equals to pick the database call; a name
	 * outside this set goes to the broadcast.
	 */
	public final static String ZW_VALUE_CAMPO_COLOR = "Color";
	public final static String ZW_VALUE_CAMPO_HUMIDITY = "Humidity";
	public final static String ZW_VALUE_CAMPO_TEMPERATURE = "Temperature";
	public final static String ZW_VALUE_CAMPO_DIMMER_LEVEL = "Dimmer_Level";
	public final static String ZW_VALUE_CAMPO_LUMINANCE_LEVEL = "Luminance_Level";
	public final static String ZW_VALUE_CAMPO_BATTERY_LEVEL = "Battery_Level";
	public final static String ZW_VALUE_CAMPO_WATT = "Watt";
	public final static String ZW_VALUE_CAMPO_ENERGY = "Energy";
	public final static String ZW_VALUE_CAMPO_ON_OFF = "On_Off";
	
	
	/**
	 * Lazily set by getIstance and cleared by reset.
	 */
	private static LYT_ZwaveModule mIstance;
	private ZwLocalDevice mLocalDevice;
	private ZwRemotePlugsActionAdapter mZwRemotePlugsAdapter;
	/**
	 * Overwritten by every feedAction call, so only the most recent caller's listener gets
	 * verifyAction for the reports that follow.
	 */
	private ResultListener actionListner;
	
	private LYT_Log l = new LYT_Log(LYT_ZwaveModule.class);


	/**
	 * Private so that instances come only from getIstance; building a second one would register a
	 * second result listener.
	 */
	private LYT_ZwaveModule(){
		if(mZwRemotePlugsAdapter==null){
			// The sender below handles every action the adapter delivers, whether it is a reply to
			// a command or a report the device sent on its own.
			mZwRemotePlugsAdapter = ZwRemotePlugsActionAdapter.setZwRemotePlugsActionAdapter(LytApplication.getAppContext(), new IZwActionSender() {
				@Override
				public boolean sendAction(ZwJsonAction action) {
					/* ANALIZZO IL TIPO DI AZIONE RICEVUTA E COMUNICO IL RISULTATO SALVANDO IL VALORE NEL DB */

					if (action.getActionName().equals(ZwGetDevOnOffStatusAction.ACTION_NAME)) {
						String State = (String) action.getParameter("on_off_status");
						LYT_ZWDeviceObj device = ZWdbController.getInstance().getZwDevInDb(action.getDevId());
						if (device != null) {
							// An event is raised only when the reported state differs from the
							// stored one. Example: stored state 1 with "on" reported gives no
							// event, while stored state 0 with "on" does.
							boolean generate_event = false;

							//TODO CONTROLLARE SE RICEVO SEMRPE ON ED OFF, ALTRIMENTI DEVO GESTIRE ALTRI CASI, ES: SE RICEVO UN 2 -> error
							SensorDisconnectionHandler.getInstance().sensorCommunication(device, Event_V2_Generator.callerType.ZWAVE, device.getLYTDeviceType());

							// Only the exact string "on" counts as on; any other value is saved as
							// 0.
							if (State.equals("on")) {
								if (device.getState() != 1) {
									generate_event = true;
								}

								onReceivedSmartEnergySwitchState(device, 1);
							} else {
								if (device.getState() != 0) {
									generate_event = true;
								}

								onReceivedSmartEnergySwitchState(device, 0);
							}

							if(generate_event){
								Event_V2_Generator.getInstance().generateEventForDeviceEntity(Event_V2_Generator.callerType.ZWAVE, device, action);
							}

							l.print("New State: " + State);
						}
					} else if (action.getActionName().equals(ZwGetWattAction.ACTION_NAME)) {
						Float wattVal = (Float) action.getParameter("watt_value");
						LYT_ZWDeviceObj device = ZWdbController.getInstance().getZwDevInDb(action.getDevId());

						if(device != null) {
							onReceivedWattValue(device, wattVal);
							l.print("new WATT: " + wattVal);
						}
					} else if (action.getActionName().equals(ZwGetEnergyAction.ACTION_NAME)) {
						Float energyVal = (Float) action.getParameter("energy_value");
						LYT_ZWDeviceObj device = ZWdbController.getInstance().getZwDevInDb(action.getDevId());

						if(device != null) {
							onReceivedEnergyValue(device, energyVal);
							l.print("new ENERGY: " + energyVal);
						}
					} else if (action.getActionName().equals(ZwSensorAlarmReportAction.ACTION_NAME)) {

						// Any nonzero isOnAlarm counts as an alarm. Example: 8 gives true and 0
						// gives false.
						boolean alarm = false;
						if(((int)action.getParameter("isOnAlarm")) != 0)
							alarm = true;

						LYT_ZWDeviceObj device = ZWdbController.getInstance().getZwDevInDb(action.getDevId());

						if(device != null) {
							SensorDisconnectionHandler.getInstance().sensorCommunication(device, Event_V2_Generator.callerType.ZWAVE, device.getLYTDeviceType());
							Event_V2_Generator.getInstance().generateEventForDeviceEntity(Event_V2_Generator.callerType.ZWAVE, device, action);
							onReceivedMotionDetectorState(device, alarm);
							l.print("new ALARM state: " + alarm);
						}
					} else if (action.getActionName().equals(ZwAlarmSoundStatusAction.ACTION_NAME)) {

						boolean alarm = false;
						// Only 255 marks the siren as sounding; any other p_parameter, including
						// 1, is saved as off.
						if(((int)action.getParameter("p_parameter")) == 255)
							alarm = true;

						LYT_ZWDeviceObj device = ZWdbController.getInstance().getZwDevInDb(action.getDevId());

						if(device != null) {
							SensorDisconnectionHandler.getInstance().sensorCommunication(device, Event_V2_Generator.callerType.ZWAVE, device.getLYTDeviceType());
							Event_V2_Generator.getInstance().generateEventForDeviceEntity(Event_V2_Generator.callerType.ZWAVE, device, action);
							onReceivedSirenAlarmState(device, alarm);
						}
					} else if(action.getActionName().equals(ZwDoorWindowOpenCloseReportAction.ACTION_NAME)){

						boolean alarm_state = false;
						// Only 1 sets the door/window state; 0 or any other value is saved as 0.
						if(((int)action.getParameter("p_parameter")) == 1)
							alarm_state = true;

						LYT_ZWDeviceObj device = ZWdbController.getInstance().getZwDevInDb(action.getDevId());

						if(device != null) {

							Event_V2_Generator.getInstance().generateEventForDeviceEntity(Event_V2_Generator.callerType.ZWAVE, device, action);

							SensorDisconnectionHandler.getInstance().sensorCommunication(device, Event_V2_Generator.callerType.ZWAVE, device.getLYTDeviceType());
							onReceivedDoorWindowAlarmState(device, alarm_state);
						}
					} else if(action.getActionName().equals(ZwTemperatureValReceivedAction.ACTION_NAME)){

						LYT_ZWDeviceObj device = ZWdbController.getInstance().getZwDevInDb(action.getDevId());
						if(device != null) {
							SensorDisconnectionHandler.getInstance().sensorCommunication(device, Event_V2_Generator.callerType.ZWAVE, device.getLYTDeviceType());

							Float temperatureVal = (Float) action.getParameter("TEMPERATURE");
							onReceiveTemperatureValue(device, temperatureVal);
						}
					} else if(action.getActionName().equals(ZwLuminanceReceivedAction.ACTION_NAME)){

						LYT_ZWDeviceObj device = ZWdbController.getInstance().getZwDevInDb(action.getDevId());
						if(device != null) {
							SensorDisconnectionHandler.getInstance().sensorCommunication(device, Event_V2_Generator.callerType.ZWAVE, device.getLYTDeviceType());

							Float luminanceVal = (Float) action.getParameter("LUMINANCE");
							onReceivedLuminanceLevelValue(device, luminanceVal.intValue());
						}
					} else if(action.getActionName().equals(ZwHumidityValReceivedAction.ACTION_NAME)){

						LYT_ZWDeviceObj device = ZWdbController.getInstance().getZwDevInDb(action.getDevId());
						if(device != null) {
							SensorDisconnectionHandler.getInstance().sensorCommunication(device, Event_V2_Generator.callerType.ZWAVE, device.getLYTDeviceType());

							Float humidityVal = (Float) action.getParameter("HUMIDITY");
							onReceiveHumidity(device, humidityVal);
						}
					} else if(action.getActionName().equals(ZwThermostatSetPointSendAction.ACTION_NAME)){

						LYT_ZWDeviceObj device = ZWdbController.getInstance().getZwDevInDb(action.getDevId());
						if(device != null) {
							SensorDisconnectionHandler.getInstance().sensorCommunication(device, Event_V2_Generator.callerType.ZWAVE, device.getLYTDeviceType());

							Event_V2_Generator.getInstance().generateEventForDeviceEntity(Event_V2_Generator.callerType.ZWAVE, device, action);
							// The thermostat setpoint is stored in the same temperature field as
							// measured temperature readings, so the later value replaces the
							// earlier one.
							Float temperature_set = (Float) action.getParameter("p_setpoint");
							onReceiveTemperatureValue(device, temperature_set);
						}
					} else if(action.getActionName().equals(ZwBatterySendAction.ACTION_NAME)){

						LYT_ZWDeviceObj device = ZWdbController.getInstance().getZwDevInDb(action.getDevId());
						if(device != null) {
							SensorDisconnectionHandler.getInstance().sensorCommunication(device, Event_V2_Generator.callerType.ZWAVE, device.getLYTDeviceType());

							Integer battery_level = (Integer) action.getParameter("p_battery");
							onReceiveBatteryLevelValue(device, battery_level);
						}
					} else if(action.getActionName().equals(ZwSwitchOnAction.ACTION_NAME)) {

						LYT_ZWDeviceObj device = ZWdbController.getInstance().getZwDevInDb(action.getDevId());
						if(device != null) {
							SensorDisconnectionHandler.getInstance().sensorCommunication(device, Event_V2_Generator.callerType.ZWAVE, device.getLYTDeviceType());

							Event_V2_Generator.getInstance().generateEventForDeviceEntity(Event_V2_Generator.callerType.ZWAVE, device, action);

							// p_level goes to the dimmer field for these three types and to the
							// luminance field for the bulb type. Other types only get the
							// communication update and the event.
							if(device.getLYTDeviceType() == ConstantValueLYT.LYT_ENTITY_TYPE.MICRO_ILLUMINATOR_G2 ||
									device.getLYTDeviceType() == ConstantValueLYT.LYT_ENTITY_TYPE.SMART_ENERGY_ILLUMINATOR ||
									device.getLYTDeviceType() == ConstantValueLYT.LYT_ENTITY_TYPE.GENERIC_DIMMER){

								Integer dimmer_level = (Integer) action.getParameter("p_level");
								onReceivedDimmerLevelValue(device, dimmer_level);

							} else if (device.getLYTDeviceType() == ConstantValueLYT.LYT_ENTITY_TYPE.ZIPATO_BULB){

								Integer luminance_level = (Integer) action.getParameter("p_level");
								onReceivedLuminanceLevelValue(device, luminance_level);
							}
						}
					} else if(action.getActionName().equals(ZwSetRGBledColorPlug.ACTION_NAME)){

						LYT_ZWDeviceObj device = ZWdbController.getInstance().getZwDevInDb(action.getDevId());
						if(device != null) {
							SensorDisconnectionHandler.getInstance().sensorCommunication(device, Event_V2_Generator.callerType.ZWAVE, device.getLYTDeviceType());

							int[] color = null;
							// The channels are kept in r, g, b order. The int[] argument selects
							// the array overload of saveZWvalueInfoInDB.
							color = new int[]{
									(int) action.getParameter("p_r"),
									(int) action.getParameter("p_g"),
									(int) action.getParameter("p_b")
							};

							onReceivedColorValue(device, color);
						}
					}

					// Runs for every action name, including unmatched ones and ones with no device
					// row, so the listener sees every report.
					if (actionListner != null) {
						actionListner.verifyAction(LYT_ZwActionObj.revertToLYTzwActionObj(action));
					}

					// The sender reports false in every case, whatever was handled.
					return false;
				}
			}
			);


			// The listener is registered before create() so that command results arriving during
			// start-up reach onSendCmdResult.
			mLocalDevice = ZwLocalDevice.getZwLocalDevice();
			mLocalDevice.registOnSendCmdResultListener(this);

			mZwRemotePlugsAdapter.create();

			/* ZWAVE - CANCELLO DAL DEVICE DATA BASE IL DISPOSITIVO CON NODEID CHE NON ESISTONO NELLA ZWAVE DEVICE LIST */
			List<IRemoteDevice<ZwDeviceInfo, ZwBaseDeviceCommand>> devlist = mLocalDevice.findAllRemoteDevices();
			// Removes each Z-Wave node whose device id has no row in the device database.
			Iterator<IRemoteDevice<ZwDeviceInfo, ZwBaseDeviceCommand>> it = devlist.iterator();
			while (it.hasNext()){
				ZwRemoteDevice dev = (ZwRemoteDevice)it.next();
				if(ZWdbController.getInstance().getZwDevInDb(dev.getDeviceId()) == null)
					mLocalDevice.removeDevice(dev);
			}

		}
	}

	/**
	 * The Float is unboxed to float, so a null value would throw here instead of being stored.
	 */
	protected void onReceiveHumidity(LYT_ZWDeviceObj device, Float humidityVal) {
		int nodeId = device.getID();

		saveZWvalueInfoInDB(nodeId, device.getLYTDeviceType().type_code, (float)humidityVal, ZW_VALUE_CAMPO_HUMIDITY, "");
	}

	protected void onReceiveTemperatureValue(LYT_ZWDeviceObj device, Float temperatureVal) {
		int nodeId = device.getID();

		saveZWvalueInfoInDB(nodeId, device.getLYTDeviceType().type_code, (float)temperatureVal, ZW_VALUE_CAMPO_TEMPERATURE, "");
	}

	protected void onReceiveBatteryLevelValue(LYT_ZWDeviceObj device, Integer battery_level) {
		int nodeId = device.getID();

		// The int is widened to float to select the float overload, which casts it back to int for
		// storage. Example: 87 becomes 87.0f and is stored as 87.
		saveZWvalueInfoInDB(nodeId, device.getLYTDeviceType().type_code, (int)battery_level, ZW_VALUE_CAMPO_BATTERY_LEVEL, "");
	}

	protected void onReceivedDimmerLevelValue(LYT_ZWDeviceObj device, Integer dimmer_level) {
		int nodeId = device.getID();

		saveZWvalueInfoInDB(nodeId, device.getLYTDeviceType().type_code, (int)dimmer_level, ZW_VALUE_CAMPO_DIMMER_LEVEL, "");
	}

	protected void onReceivedLuminanceLevelValue(LYT_ZWDeviceObj device, Integer luminance_level) {
		int nodeId = device.getID();

		saveZWvalueInfoInDB(nodeId, device.getLYTDeviceType().type_code, (int)luminance_level, ZW_VALUE_CAMPO_LUMINANCE_LEVEL, "");
	}

	/**
	 * Color values use the array overload, which is the only path that writes color to the
	 * database.
	 */
	protected void onReceivedColorValue(LYT_ZWDeviceObj device, int[] color) {
		int nodeId = device.getID();
		saveZWvalueInfoInDB(nodeId, device.getLYTDeviceType().type_code, color, ZW_VALUE_CAMPO_COLOR, "");
	}

	/**
	 * Synchronized so concurrent first calls build exactly one instance and wire its listeners
	 * once.
	 */
	public static synchronized LYT_ZwaveModule getIstance(){
		if(mIstance==null){
			mIstance = new LYT_ZwaveModule();
		}
		return mIstance;
	}

	/**
	 * Only drops the reference and does not unregister or recycle; call destroy first, or the old
	 * instance stays registered beside the new one.
	 */
	public static synchronized void reset(){
		mIstance = null;
	}

	/**
	 * Undoes the constructor's registration and releases the adapter; the instance should not feed
	 * actions afterwards.
	 */
	public void destroy(){
		mLocalDevice.unregistOnSendCmdResultListener(this);
		mZwRemotePlugsAdapter.recycle();
	}

	/**
	 * Returns the adapter's doAction result. Results come back later through the sender above and
	 * onSendCmdResult, not through the return value.
	 */
	public boolean feedAction(ZwJsonActionObj actionToSend, ResultListener lis) {
		actionListner = lis;
		return mZwRemotePlugsAdapter.doAction(actionToSend.getJsonActionObj());
	}

	public boolean feedAction(ZwGetDevOnOffStatusAction actionToSend, ResultListener lis) {
		actionListner = lis;
		return mZwRemotePlugsAdapter.doAction(actionToSend.getJsonActionObj());
	}

	//TODO IN CASE OF MULTIPLE DELAY
	public void onReceivedSmartEnergySwitchState(LYT_ZWDeviceObj device, int state) {
		int nodeId = device.getID();

		// Only 0 and 1 are stored, as 0.0f and 1.0f; any other state is ignored.
		switch(state) {
			case 0: //OFF
				saveZWvalueInfoInDB(nodeId, device.getLYTDeviceType().type_code, (float) 0, ZW_VALUE_CAMPO_ON_OFF, "");
				break;

			case 1: //ON
				saveZWvalueInfoInDB(nodeId, device.getLYTDeviceType().type_code, (float) 1, ZW_VALUE_CAMPO_ON_OFF, "");
				break;

			default:
				break;
		}
	}
	
	/**
	 * The boolean is mapped to 1.0f or 0.0f in the shared On_Off field, so motion, siren and
	 * door/window states share one column per node.
	 */
	public void onReceivedMotionDetectorState(LYT_ZWDeviceObj device, boolean alarm){
		int nodeId = device.getID();

		if(alarm)
			saveZWvalueInfoInDB(nodeId, device.getLYTDeviceType().type_code, (float) 1, ZW_VALUE_CAMPO_ON_OFF, "");
		else
			saveZWvalueInfoInDB(nodeId, device.getLYTDeviceType().type_code, (float) 0, ZW_VALUE_CAMPO_ON_OFF, "");
	}

	public void onReceivedSirenAlarmState(LYT_ZWDeviceObj device, boolean alarm){
		int nodeId = device.getID();

		if(alarm)
			saveZWvalueInfoInDB(nodeId, device.getLYTDeviceType().type_code, (float) 1, ZW_VALUE_CAMPO_ON_OFF, "");
		else
			saveZWvalueInfoInDB(nodeId, device.getLYTDeviceType().type_code, (float) 0, ZW_VALUE_CAMPO_ON_OFF, "");
	}

	public void onReceivedDoorWindowAlarmState(LYT_ZWDeviceObj device, boolean alarm_state){
		int nodeId = device.getID();

		if(alarm_state)
			saveZWvalueInfoInDB(nodeId, device.getLYTDeviceType().type_code, (float) 1, ZW_VALUE_CAMPO_ON_OFF, "");
		else
			saveZWvalueInfoInDB(nodeId, device.getLYTDeviceType().type_code, (float) 0, ZW_VALUE_CAMPO_ON_OFF, "");
	}

	/**
	 * The database write uses the node id, while the history report uses the device's unique id.
	 */
	public void onReceivedWattValue(LYT_ZWDeviceObj device, float watt){
		int nodeId = device.getID();

		saveZWvalueInfoInDB(nodeId, device.getLYTDeviceType().type_code, watt, ZW_VALUE_CAMPO_WATT, "");
		DeviceHistoryReporter.getInstance().reportPowerValue(device.getUniqueID(),watt);
	}
	
	public void onReceivedEnergyValue(LYT_ZWDeviceObj device, float kwh){
		int nodeId = device.getID();
		
		saveZWvalueInfoInDB(nodeId, device.getLYTDeviceType().type_code, kwh, ZW_VALUE_CAMPO_ENERGY, "");
	}
	
	/* METODI CHE RICEVONO INFO IN CORSO BALLA RETE ZWAVE E LE SALVANO NEL DB */
	private void saveZWvalueInfoInDB(int nodeID, int zwDevType, int[] val, String campo, String infoStr){
		// For a non-color field the array is passed through String.valueOf, which yields the
		// array's object string and not its elements.
		ZWdbController db = ZWdbController.getInstance();
		if (campo.equals(ZW_VALUE_CAMPO_COLOR)) {
			db.saveZwColorValInDB(nodeID, zwDevType, val, "");
		} else {
			sendNewZwInfoBroadcast(nodeID, zwDevType, String.valueOf(val), campo);
		}
	}
	
	/**
	 * Dispatches on the field name to the matching database call. A field name outside the handled
	 * set is broadcast with the value formatted by String.valueOf, for example 1.0f as "1.0".
	 */
	private void saveZWvalueInfoInDB(int nodeID, int zwDevType, float val, String campo, String infoStr){
		
		ZWdbController db = ZWdbController.getInstance();
		
		if (campo.equals(ZW_VALUE_CAMPO_HUMIDITY)){
			db.saveZwHumidityValInDB(nodeID, zwDevType, val, "");
		} else if (campo.equals(ZW_VALUE_CAMPO_TEMPERATURE)){
			db.saveZwTemperatureValInDB(nodeID, zwDevType, val, "Celsius", infoStr);
		} else if (campo.equals(ZW_VALUE_CAMPO_WATT)){
			// For power meters, the stored info column picks the channel tag. Empty or containing
			// "C" gives "C", otherwise containing "P" gives "P". Any other info stores nothing;
			// "CP", for example, gives "C" because C is tested first.
			if (zwDevType == ConstantValueLYT.LYT_ENTITY_TYPE.POWER_METER.type_code) {

				String info = db.getZWInfoColumnVal("MAZE_ZWAVE_DEVICE_LIST", nodeID);
				if (info.length() == 0 || info.contains("C")) {
					db.saveZwWattValInDB(nodeID, zwDevType, val, "C");
				} else if (info.contains("P")) {
					db.saveZwWattValInDB(nodeID, zwDevType, val, "P");
				}

			} else {

				db.saveZwWattValInDB(nodeID, zwDevType, val, "");
			}
		} else if (campo.equals(ZW_VALUE_CAMPO_ON_OFF)){
			//TODO valori devono diventare enumerazione 0-1-2 e non boolean
			if(	zwDevType == ConstantValueLYT.LYT_ENTITY_TYPE.MICRO_MOTOR_CONTROLLER.type_code ||
				zwDevType == ConstantValueLYT.LYT_ENTITY_TYPE.SMART_ENERGY_ILLUMINATOR.type_code ||
				zwDevType == ConstantValueLYT.LYT_ENTITY_TYPE.DIMMER_FGD211.type_code){

				// These six types take the int overload of set_Last_Saved_ON_OFF_state, so 1.0f is
				// stored as 1; all other types go to the boolean overload below.
				db.set_Last_Saved_ON_OFF_state(nodeID, (int)val);

			} else if(	zwDevType == ConstantValueLYT.LYT_ENTITY_TYPE.MOTION_DETECTOR.type_code ||
						zwDevType == ConstantValueLYT.LYT_ENTITY_TYPE.NIE_UE_PIR.type_code ||
						zwDevType == ConstantValueLYT.LYT_ENTITY_TYPE.FIBARO_MULTI_SENSOR.type_code){

				db.set_Last_Saved_ON_OFF_state(nodeID, (int)val);

			} else {

				// Any positive value counts as on. Example: 0.5f gives true, while 0.0f or a
				// negative value gives false.
				if(val > 0.0f) {
					db.set_Last_Saved_ON_OFF_state(nodeID, true);
				} else {
					db.set_Last_Saved_ON_OFF_state(nodeID, false);
				}
			}
		} else if (campo.equals(ZW_VALUE_CAMPO_ENERGY)){
			
			// Same channel rule as for watt: empty or "C" gives "C", otherwise "P" if present,
			// else no write.
			if (zwDevType == ConstantValueLYT.LYT_ENTITY_TYPE.POWER_METER.type_code)
			{
				String info = db.getZWInfoColumnVal("MAZE_ZWAVE_DEVICE_LIST", nodeID);
				if (info.length() == 0 || info.contains("C")){
					db.saveZwEnergyValInDB(nodeID, zwDevType, val, "C");
				} else if (info.contains("P")){
					db.saveZwEnergyValInDB(nodeID, zwDevType, val, "P");
				}
			} else {
				db.saveZwEnergyValInDB(nodeID, zwDevType, val, "");
			}
		} else if (campo.equals(ZW_VALUE_CAMPO_BATTERY_LEVEL)){
			// Battery, dimmer and luminance arrive widened to float and are cast back to int,
			// which truncates. Example: 42.9f would become 42.
			db.saveZwBatteryLevelValInDB(nodeID, zwDevType, (int)val, "");
		} else if (campo.equals(ZW_VALUE_CAMPO_DIMMER_LEVEL)){
			db.saveZwDimmerLevelValInDB(nodeID, zwDevType, (int)val, "");
		} else if (campo.equals(ZW_VALUE_CAMPO_LUMINANCE_LEVEL)){
			db.saveZWLuminanceValInDB(nodeID, zwDevType, (int)val, "");		
		} else {
			// This branch writes nothing to the database; the value only reaches broadcast
			// receivers.
			sendNewZwInfoBroadcast(nodeID, zwDevType, String.valueOf(val), campo);
		}
	}


	
	/* SERVIZIO DI BROADCAST PER NUOVI DATI  */
	private void sendNewZwInfoBroadcast (int zwNodeID, int zwType, String val, String campo){
		
		// The node id and type are put in as int extras, so receivers must read them with
		// getIntExtra; the value is always a String.
		Intent zwInfo = new Intent(BROADCAST_NEW_ZW_INFO_INTENT);
		zwInfo.putExtra(ZW_INFO_BROADCAST_CAMPO_NODE_ID, zwNodeID);
		zwInfo.putExtra(ZW_INFO_BROADCAST_CAMPO_DEVTYPE_ID, zwType);
		zwInfo.putExtra(ZW_INFO_BROADCAST_CAMPO_VALUE_CAMPO, campo);
		zwInfo.putExtra(ZW_INFO_BROADCAST_CAMPO_VALUE, val);
		
		// Sent with the application context, so it does not depend on any activity being alive.
		LytApplication.getAppContext().sendBroadcast(zwInfo);
	}				

	/* RICEZIONE SEND COMMAND */
	@Override
	public void onSendCmdResult(ZwBaseDeviceCommand proto, boolean result) {
		
		// Results of commands sent without extra info are ignored.
		HashMap<String, Object> infoMap = proto.getExtrtaInfo();
		
        // An empty or null map means no LYT action object to update, so the method returns early.
        if(infoMap==null||infoMap.isEmpty()){ return; }
        
        // The original ZwJsonAction is stored under its class's simple name, and the LYT action
        // object is stored in its "lyt_actionObj" parameter.
        LYT_ZwActionObj zwActionObj = (LYT_ZwActionObj)((ZwJsonAction)infoMap.get(ZwJsonAction.class.getSimpleName())).getParameter("lyt_actionObj");
        // result ---> DONE_OK / ERROR 
        String errorDetails = "";
        LYT_ActionSuperObj.ACTION_RESULT result_type = null;

        // A true result becomes DONE_OK with empty details; false becomes ERROR with "Unreachable
        // Device".
        if(result){
        	result_type = LYT_ActionSuperObj.ACTION_RESULT.DONE_OK;
        } else {
        	result_type = LYT_ActionSuperObj.ACTION_RESULT.ERROR;
            errorDetails = "Unreachable Device";
        }
        
        // With no LYT action object attached, the result is dropped without notice.
        if(zwActionObj!=null){
        	zwActionObj.setResult(result_type, errorDetails);
        }
    
	}
	
}
