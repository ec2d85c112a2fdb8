/*
 * Turns Zigbee read responses and electrical measurement reports into stored device state, events,
 * history entries and in-memory readings. onReceivedReadRspData picks a branch by the concrete
 * manufacturer device class of the endpoint's parent, finds the database record by network
 * address, tells the disconnection handler that the device communicated, and then acts only on the
 * cluster the command carries. Power, voltage and current values reach report, reportRmsVoltage
 * and reportRmsCurrent once the singleton constructor has registered itself with ZBElectrinicCmds.
 * Their latest values go into the nested ZigbeeRuntimeStatusKeeper, keyed by measurement type and
 * device id. In every branch that looks up a record, an address with no record stores nothing.
 */
package com.valnofen.lyt.zigbee;

import com.bralerex.devices.zb_devices.ZBEndpoint;
import com.bralerex.devices.zb_devices.ZBManuDevice;
import com.bralerex.devices.zb_devices.ZB_RemoteDevice;
import com.bralerex.devices.zb_devices.ZbBitronhome90201021;
import com.bralerex.devices.zb_devices.ZbBitronhome90201021A;
import com.bralerex.devices.zb_devices.ZbBitronhome90201022;
import com.bralerex.devices.zb_devices.ZbBitronhome90201023;
import com.bralerex.devices.zb_devices.ZbBitronhome90201025;
import com.bralerex.devices.zb_devices.ZbBitronhome90201026;
import com.bralerex.devices.zb_devices.ZbBitronhome90201027;
import com.bralerex.devices.zb_devices.ZbBitronhome90201029;
import com.bralerex.devices.zb_devices.ZbLedeLamp;
import com.bralerex.devices.zb_devices.ZbMdPhilipsHue;
import com.bralerex.devices.zb_devices.ZbRicisung7AB9_plug;
import com.bralerex.devices.zb_devices.ZbYifangSH320;
import com.bralerex.netcommand.zb.ZBBaseCommand;
import com.bralerex.netcommand.zb.ZBElectrinicCmds;
import com.bralerex.netcommand.zb.ZBGenOnOffCmds;
import com.bralerex.netcommand.zb.ZBRelativeHumidityCmds;
import com.bralerex.netcommand.zb.ZBTemperatureCfgCmds;
import com.valnofen.lyt.Device_History.codev2.DeviceHistoryReporter;
import com.valnofen.lyt.event.database.Event_V2_Generator;
import com.valnofen.lyt.idunique.UIDDBController;
import com.valnofen.lyt.idunique.UIDObj;
import com.valnofen.lyt.objects.entities.LYT_EventObj_V2;
import com.valnofen.lyt.objects.entities.LYT_ZBDeviceObj;
import com.valnofen.lyt.sensordisconnection.SensorDisconnectionHandler;
import com.valnofen.lyt.utilities.MyLog;
import com.valnofen.lyt.zigbee.database.ZBdbController;

import java.util.HashMap;

/*Class Responsible for capturing zigbee status messages.*/
public class ZigbeeStatusListener implements ZB_RemoteDevice.ZBRemoteDeviceReadRspListener, ZBElectrinicCmds.PowerReportInterface{
	/**
	 * Single shared listener, created lazily by getInstance and never replaced afterwards.
	 */
	private static ZigbeeStatusListener instance = null;
	/**
	 * Date pattern for SimpleDateFormat-style formatting: day-month-year, 24-hour time, then the
	 * zone name and the numeric offset in parentheses.
	 */
	public static final String DATEFORMAT = "dd-MM-yyyy HH:mm:ss z'('Z')'";
	
	/**
	 * Registers this object as the power reporter, so the report callbacks below reach this
	 * listener only after getInstance has been called once.
	 */
	private ZigbeeStatusListener(){
		ZBElectrinicCmds.setPowerReporter(this);
	}

	/**
	 * The first call builds the instance and so performs the power-reporter registration; later
	 * calls return the same object.
	 */
	public static ZigbeeStatusListener getInstance() {
		if (instance == null) {
			instance = new ZigbeeStatusListener();
		}
		return instance;
	}
	
	/** Handles read responses; on/off state is read from cluster id 6. */
	@Override
	public void onReceivedReadRspData(ZBEndpoint ep, ZBBaseCommand command,int netaddr) {
		// The manufacturer device object on the endpoint's parent node chooses the branch; a class
		// matching none of the branches below is ignored without any lookup or logging.
		ZBManuDevice mDev = ep.getParent().getZBManuDevice();
		// On/off flow: an event fires only when the reported state differs from the stored status.
		// For example, stored status 1 with the device reported off gives OFF_EVENT, while stored
		// 1 with the device reported on gives no event; the last saved state is written in both
		// cases.
		if(mDev instanceof ZbMdPhilipsHue){
			ZbMdPhilipsHue hue = (ZbMdPhilipsHue)mDev;
			int network_address = ep.getParent().getDeviceNodeId();
			// Returns null for an address with no stored device, and then the whole branch does
			// nothing.
			LYT_ZBDeviceObj zbDev = ZBdbController.getInstance().getZbDevInDbFromNetworkAddress(network_address);
			if(zbDev != null){
				int zigbeeid = zbDev.getID();
				// Marks the device as alive before the cluster check, so a response from any
				// cluster counts as communication.
				SensorDisconnectionHandler.getInstance().sensorCommunication(zbDev, Event_V2_Generator.callerType.ZIGBEE, zbDev.getLYTDeviceType());
				// Only On/Off cluster responses change the on/off state; responses from other
				// clusters serve only as communication.
				if (command.getCurrentClusterId() == ZBGenOnOffCmds.COMMAND_ID){
					boolean isDevOn = hue.getGenOnOffControl().isTrunOn();
					// Any stored status other than 1 counts as off, so 0 and any other value
					// compare the same way.
					if (isDevOn != (ZBdbController.getInstance().getStatus(zigbeeid)==1)){
						if (isDevOn){
							Event_V2_Generator.getInstance().generateEventForDeviceEntity(Event_V2_Generator.callerType.ZIGBEE, zbDev, LYT_EventObj_V2.TipoEvento.ON_EVENT);
						}else{
							Event_V2_Generator.getInstance()
							.generateEventForDeviceEntity(Event_V2_Generator.callerType.ZIGBEE, zbDev, LYT_EventObj_V2.TipoEvento.OFF_EVENT);
						}
					}
					// Saved even when no event fired, so the last known state always follows the
					// latest response.
					ZBdbController.getInstance().set_Last_Saved_ON_OFF_state(zigbeeid,isDevOn);
				}
			}	
		}else if(mDev instanceof ZbLedeLamp){
			ZbLedeLamp lede = (ZbLedeLamp)mDev;
			int network_address = ep.getParent().getDeviceNodeId();
			LYT_ZBDeviceObj zbDev = ZBdbController.getInstance().getZbDevInDbFromNetworkAddress(network_address);
			if(zbDev != null){
				int zigbeeid = zbDev.getID();
				SensorDisconnectionHandler.getInstance().sensorCommunication(zbDev, Event_V2_Generator.callerType.ZIGBEE, zbDev.getLYTDeviceType());
				if (command.getCurrentClusterId() == ZBGenOnOffCmds.COMMAND_ID){
					boolean isDevOn = lede.getGenOnOffControl().isTrunOn();
					if (isDevOn != (ZBdbController.getInstance().getStatus(zigbeeid)==1)){
						if (isDevOn){
							Event_V2_Generator.getInstance()
							.generateEventForDeviceEntity(Event_V2_Generator.callerType.ZIGBEE, zbDev, LYT_EventObj_V2.TipoEvento.ON_EVENT);
						}else{
							Event_V2_Generator.getInstance()
							.generateEventForDeviceEntity(Event_V2_Generator.callerType.ZIGBEE, zbDev, LYT_EventObj_V2.TipoEvento.OFF_EVENT);
						}
					}
					ZBdbController.getInstance().set_Last_Saved_ON_OFF_state(zigbeeid,isDevOn);
				}
			}	
		}else if (mDev instanceof ZbRicisung7AB9_plug) {
			ZbRicisung7AB9_plug riciplug =(ZbRicisung7AB9_plug) mDev;
			int network_address = ep.getParent().getDeviceNodeId();
			LYT_ZBDeviceObj zbDev = ZBdbController.getInstance().getZbDevInDbFromNetworkAddress(network_address);
			if(zbDev != null){
				int zigbeeid = zbDev.getID();
				SensorDisconnectionHandler.getInstance().sensorCommunication(zbDev, Event_V2_Generator.callerType.ZIGBEE, zbDev.getLYTDeviceType());
				if (command.getCurrentClusterId() == ZBGenOnOffCmds.COMMAND_ID){
					boolean isDevOn = riciplug.getGenOnOffControl().isTrunOn();
					ZBdbController.getInstance().set_Last_Saved_ON_OFF_state(zigbeeid,isDevOn);
				}
				
			}
		}else if (mDev instanceof ZbYifangSH320) {
			ZbYifangSH320 yfplug =(ZbYifangSH320) mDev;
			int network_address = ep.getParent().getDeviceNodeId();
			LYT_ZBDeviceObj zbDev = ZBdbController.getInstance().getZbDevInDbFromNetworkAddress(network_address);
			if(zbDev != null){
				int zigbeeid = zbDev.getID();
				SensorDisconnectionHandler.getInstance().sensorCommunication(zbDev, Event_V2_Generator.callerType.ZIGBEE, zbDev.getLYTDeviceType());
				if (command.getCurrentClusterId() == ZBGenOnOffCmds.COMMAND_ID){
					boolean isDevOn = yfplug.getGenOnOffControl().isTrunOn();
					ZBdbController.getInstance().set_Last_Saved_ON_OFF_state(zigbeeid,isDevOn);
				}
			}
			
		}else if (mDev instanceof ZbRicisung7AB9_plug) {
			ZbRicisung7AB9_plug riciplug =(ZbRicisung7AB9_plug) mDev;
			int network_address = ep.getParent().getDeviceNodeId();
			LYT_ZBDeviceObj zbDev = ZBdbController.getInstance().getZbDevInDbFromNetworkAddress(network_address);
			if(zbDev != null){
				int zigbeeid = zbDev.getID();
				SensorDisconnectionHandler.getInstance().sensorCommunication(zbDev, Event_V2_Generator.callerType.ZIGBEE, zbDev.getLYTDeviceType());
				if (command.getCurrentClusterId() == ZBGenOnOffCmds.COMMAND_ID){
					boolean isDevOn = riciplug.getGenOnOffControl().isTrunOn();
					if (isDevOn != (ZBdbController.getInstance().getStatus(zigbeeid)==1)){
						if (isDevOn){
							Event_V2_Generator.getInstance()
							.generateEventForDeviceEntity(Event_V2_Generator.callerType.ZIGBEE, zbDev, LYT_EventObj_V2.TipoEvento.ON_EVENT);
						}else{
							Event_V2_Generator.getInstance()
							.generateEventForDeviceEntity(Event_V2_Generator.callerType.ZIGBEE, zbDev, LYT_EventObj_V2.TipoEvento.OFF_EVENT);
						}
					}
					ZBdbController.getInstance().set_Last_Saved_ON_OFF_state(zigbeeid,isDevOn);
				}
			}
		}else if(mDev instanceof ZbBitronhome90201025){
			ZbBitronhome90201025 bhplug = (ZbBitronhome90201025)mDev;
			int network_address = ep.getParent().getDeviceNodeId();
			LYT_ZBDeviceObj zbDev = ZBdbController.getInstance().getZbDevInDbFromNetworkAddress(network_address);
			if(zbDev != null){
				int zigbeeid = zbDev.getID();
				SensorDisconnectionHandler.getInstance().sensorCommunication(zbDev, Event_V2_Generator.callerType.ZIGBEE, zbDev.getLYTDeviceType());
				if (command.getCurrentClusterId() == ZBGenOnOffCmds.COMMAND_ID){
					boolean isDevOn = bhplug.getGenOnOffControl().isTrunOn();
					if (isDevOn != (ZBdbController.getInstance().getStatus(zigbeeid)==1)){
						if (isDevOn){
							Event_V2_Generator.getInstance()
							.generateEventForDeviceEntity(Event_V2_Generator.callerType.ZIGBEE, zbDev, LYT_EventObj_V2.TipoEvento.ON_EVENT);
						}else{
							Event_V2_Generator.getInstance()
							.generateEventForDeviceEntity(Event_V2_Generator.callerType.ZIGBEE, zbDev, LYT_EventObj_V2.TipoEvento.OFF_EVENT);
						}
					}
					ZBdbController.getInstance().set_Last_Saved_ON_OFF_state(zigbeeid,isDevOn);
				}
			}	
		}else if(mDev instanceof ZbBitronhome90201026){
			ZbBitronhome90201026 bhdimmer = (ZbBitronhome90201026)mDev;
			int network_address = ep.getParent().getDeviceNodeId();
			LYT_ZBDeviceObj zbDev = ZBdbController.getInstance().getZbDevInDbFromNetworkAddress(network_address);
			if(zbDev != null){
				int zigbeeid = zbDev.getID();
				SensorDisconnectionHandler.getInstance().sensorCommunication(zbDev, Event_V2_Generator.callerType.ZIGBEE, zbDev.getLYTDeviceType());
				if (command.getCurrentClusterId() == ZBGenOnOffCmds.COMMAND_ID){
					boolean isDevOn = bhdimmer.getGenOnOffControl().isTrunOn();
					if (isDevOn != (ZBdbController.getInstance().getStatus(zigbeeid)==1)){
						if (isDevOn){
							Event_V2_Generator.getInstance()
							.generateEventForDeviceEntity(Event_V2_Generator.callerType.ZIGBEE, zbDev, LYT_EventObj_V2.TipoEvento.ON_EVENT);
						}else{
							Event_V2_Generator.getInstance()
							.generateEventForDeviceEntity(Event_V2_Generator.callerType.ZIGBEE, zbDev, LYT_EventObj_V2.TipoEvento.OFF_EVENT);
						}
					}
					ZBdbController.getInstance().set_Last_Saved_ON_OFF_state(zigbeeid,isDevOn);
				}
			}	
		}else if (mDev instanceof ZbBitronhome90201027) {//URMET temperature & humidity sensor
			ZbBitronhome90201027 urmetTempHumidity = (ZbBitronhome90201027)mDev;
			int network_address = ep.getParent().getDeviceNodeId();
			LYT_ZBDeviceObj zbDev = ZBdbController.getInstance().getZbDevInDbFromNetworkAddress(network_address);
			if(zbDev != null){
				int zigbeeid =zbDev.getID();
				SensorDisconnectionHandler.getInstance().sensorCommunication(zbDev, Event_V2_Generator.callerType.ZIGBEE, zbDev.getLYTDeviceType());
				if(command.getCurrentClusterId() == ZBRelativeHumidityCmds.COMMAND_ID){//humidity cluster id
					float hum = urmetTempHumidity.getHumidityVal();
					onHumidityReceive(zigbeeid,hum);
				}else if(command.getCurrentClusterId() == ZBTemperatureCfgCmds.COMMAND_ID){//temperature cluster id
					float temp = urmetTempHumidity.getTemperatureVal();
					onTempValueReceive(zigbeeid,temp);
				}
				// Runs for every response from this sensor that has a record, including clusters
				// that are neither humidity nor temperature, so each one produces a VALUE_SETTING
				// event.
				Event_V2_Generator.getInstance()
				.generateEventForDeviceEntity(Event_V2_Generator.callerType.ZIGBEE, zbDev, LYT_EventObj_V2.TipoEvento.VALUE_SETTING);
			}
		}else if(mDev instanceof ZbBitronhome90201029){
			ZbBitronhome90201029 bitronhome = (ZbBitronhome90201029)mDev;
			int network_address = ep.getParent().getDeviceNodeId();
			LYT_ZBDeviceObj zbDev = ZBdbController.getInstance().getZbDevInDbFromNetworkAddress(network_address);
			if(zbDev!=null)/*keep alive is received here no value changes will be handeled here*/
				SensorDisconnectionHandler.getInstance().sensorCommunication(zbDev, Event_V2_Generator.callerType.ZIGBEE, zbDev.getLYTDeviceType());
		}else if(mDev instanceof ZbBitronhome90201022){
			MyLog.v("Marlo","Dex pir sent somthing");
		}
		else if(mDev instanceof ZbBitronhome90201023){
			MyLog.v("Marlo","Dex remote sent somthing");
		}
		else if(mDev instanceof ZbBitronhome90201021){
			MyLog.v("Marlo","Dex magnet sent something");
		}
		else if(mDev instanceof ZbBitronhome90201021A){
			MyLog.v("Marlo","Dex magnet/21A sent something");
		}
		}
	/**
	 * Stores the reading with unit "C", then looks up the device's unique id record and reports
	 * the value to device history under its mUID.
	 */
	void onTempValueReceive(int nodeId,float val){
		ZBdbController.getInstance().setTemperature(nodeId, val, "C");
		UIDObj UID = UIDDBController.getInstance().getUniqueId(nodeId, 2);
		DeviceHistoryReporter.getInstance().reportTemperatureValue(UID.mUID, val);
	}
	/**
	 * Same store-then-history sequence as the temperature helper, but for relative humidity, with
	 * no unit argument.
	 */
	void onHumidityReceive(int nodeId,float val){
		ZBdbController.getInstance().setHumidity(nodeId, val);
		UIDObj UID = UIDDBController.getInstance().getUniqueId(nodeId, 2);
		DeviceHistoryReporter.getInstance().reportHumidityValue(UID.mUID, val);
	}
	/**
	 * Stores the watt value through the same setter used for temperature, tagged with unit "W",
	 * then reports it to history as power.
	 */
	void onInstantWattReceive(int nodeId,float val){
		ZBdbController.getInstance().setTemperature(nodeId, val, "W");
		UIDObj UID = UIDDBController.getInstance().getUniqueId(nodeId, 2);
		DeviceHistoryReporter.getInstance().reportPowerValue(UID.mUID, val);
	}
	@Override
	public void report(int network_address ,float watt) {
		LYT_ZBDeviceObj zbDev = ZBdbController.getInstance().getZbDevInDbFromNetworkAddress(network_address);
		if(zbDev !=null){
			int zigbeeid =zbDev.getID();
			SensorDisconnectionHandler.getInstance().sensorCommunication(zbDev, Event_V2_Generator.callerType.ZIGBEE, zbDev.getLYTDeviceType());
			onInstantWattReceive(zigbeeid, watt);
			ZigbeeRuntimeStatusKeeper.getInstance().setValue(ZigbeeRuntimeStatusKeeper.StatusTypes.POWER, zigbeeid, watt);
		}
	}

	@Override
	public void reportRmsVoltage(int network_address ,float rms_voltage) {
		LYT_ZBDeviceObj zbDev = ZBdbController.getInstance().getZbDevInDbFromNetworkAddress(network_address);
		if(zbDev !=null){
			int zigbeeid =zbDev.getID();
			SensorDisconnectionHandler.getInstance().sensorCommunication(zbDev, Event_V2_Generator.callerType.ZIGBEE, zbDev.getLYTDeviceType());
			ZigbeeRuntimeStatusKeeper.getInstance().setValue(ZigbeeRuntimeStatusKeeper.StatusTypes.VOLTAGE, zigbeeid, rms_voltage);
		}
	}

	@Override
	public void reportRmsCurrent(int network_address ,float rms_current) {
		LYT_ZBDeviceObj zbDev = ZBdbController.getInstance().getZbDevInDbFromNetworkAddress(network_address);
		if(zbDev !=null){
			int zigbeeid =zbDev.getID();
			SensorDisconnectionHandler.getInstance().sensorCommunication(zbDev, Event_V2_Generator.callerType.ZIGBEE, zbDev.getLYTDeviceType());
			ZigbeeRuntimeStatusKeeper.getInstance().setValue(ZigbeeRuntimeStatusKeeper.StatusTypes.CURRENT, zigbeeid, rms_current);
		}
	}
	
	/**************Runtime Status Keeper*************************/
	public static class ZigbeeRuntimeStatusKeeper{
		/**
		 * Returned by getValue when nothing has been stored for the requested type and device.
		 */
		public static final float NOVALUE=-100;
		private HashMap<String,Float> statusMap ;
		private static ZigbeeRuntimeStatusKeeper instance;
		private ZigbeeRuntimeStatusKeeper(){
			statusMap = new HashMap<>();
		}
		/**
		 * Synchronized so that concurrent first calls cannot create two keepers holding separate
		 * maps.
		 */
		public static synchronized ZigbeeRuntimeStatusKeeper getInstance(){
			if(instance==null){
				instance = new ZigbeeRuntimeStatusKeeper();
			}
			return instance;
		}
		
		/**
		 * The key is the type name followed by the id, e.g. VOLTAGE with device 7 gives
		 * "VOLTAGE7". Constant names contain no digits, so keys for different ids cannot collide.
		 * A null type is silently ignored.
		 */
		public synchronized void setValue(StatusTypes t,int device_id,float value){
			if (t!=null)
				statusMap.put(t.name()+device_id, value);
		}
		
		/**
		 * Never returns null: when the type is null or no value has been stored, the result is
		 * NOVALUE.
		 */
		public synchronized Float getValue(StatusTypes t,int device_id){
			Float rVal = null;
			if (t!=null){
				rVal = statusMap.get(t.name()+device_id);
			}
			return rVal != null?rVal:ZigbeeRuntimeStatusKeeper.NOVALUE;
		}
		/**
		 * The constant names form the key prefix, so renaming one makes earlier stored values
		 * unreachable under the new name.
		 */
		public static enum StatusTypes{
			VOLTAGE,
			CURRENT,
			POWER;
		}
	}
}
