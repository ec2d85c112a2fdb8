/*
 * Decodes status frames from paired radio devices and passes the result to the stored device
 * objects. The device id, specific type and status byte are read from fixed offsets, and the
 * specific type picks how the status bits become alarm, tamper and temperature flags. For most
 * types it also reports traffic from the device to the disconnection handler, so that the device
 * counts as still reachable. The device objects come from the sensor, siren and remote stores, and
 * an id that is not stored is skipped.
 */
package com.valnofen.lyt.radiosecurity.devices;

import com.valnofen.lyt.event.database.Event_V2_Generator;
import com.valnofen.lyt.radiosecurity.RadioSecurityLogger;
import com.valnofen.lyt.radiosecurity.centralobjs.LYT_RSDeviceObj;
import com.valnofen.lyt.radiosecurity.database.RSDatabaseRemoteController;
import com.valnofen.lyt.radiosecurity.database.RSDatabaseSensor;
import com.valnofen.lyt.radiosecurity.database.RSDatabaseSiren;
import com.valnofen.lyt.sensordisconnection.SensorDisconnectionHandler;
import com.valnofen.lyt.utilities.ConstantValueLYT;

public class DeviceStatusFrameHandler {
	
	/**
	 * Specific type codes that select the branch below; REMOTE matches
	 * RSDeviceRemoteController.RemoteType.REMOTE.
	 */
	private static final byte SENSOR_PIR = (byte) 49;
	private static final byte MAGNETIC = (byte) 50;
	private static final byte SENSOR_SMOKE = (byte) 52;
	private static final byte SENSOR_GAS = (byte) 53;
	private static final byte REMOTE = (byte) 51;
	private static final byte CAMERA = (byte) 55;
	private static final byte MTV = (byte) 56;
	private static final byte SIREN = (byte)69;
	
	
	private static  DeviceStatusFrameHandler instance;   
	  
	private DeviceStatusFrameHandler(){

	}

	/**
	 * Lazy creation under the class lock, so concurrent first callers get the same instance.
	 */
	public static synchronized DeviceStatusFrameHandler getInstance(){
		if(instance==null)
			instance = new DeviceStatusFrameHandler();
		return instance;		
	}

	
    public void handleStatusFrame(byte[] frame) {
	    byte status = 0;
	    byte status_dev_id = 0;
	    byte specific_type = 0;
	    RadioSecurityLogger.log("status frame length: "+frame.length+" bytes");
	    // Nine bytes covers the highest index read (6); shorter frames are dropped without logging
	    // the contents.
	    if(frame.length<9){
	        return;
	    }
	    else{
	        // Byte 4 is skipped, and the values stay signed bytes, so an id of 0x80 is logged as
	        // -128.
	        status_dev_id = frame[3];
	        specific_type = frame[5];
	        status = frame[6];
	        RadioSecurityLogger.log("status id: "+status_dev_id+" type: "+specific_type+" status: "+status);
	        RSDeviceSensor s=null;
	        boolean alarm;
	        boolean alarm_tamper;
	        boolean alarm_temperature;
	        // status bits are active low: a cleared bit signals the condition
	        switch(specific_type){
	        case REMOTE:

	            boolean[] key_pressed = new boolean[4];
	            // Bits 0 to 3 map to keys 0 to 3; a status of 0x0E clears only bit 0, so only key
	            // 0 is marked pressed.
	            for(int i =0; i<4; i++){
	                key_pressed[i] = (((1 << i)&status)==0);
	            }

	            RadioSecurityLogger.log("remote "+status_dev_id+" status "+status);
	            RSDeviceRemoteController rc = RSDatabaseRemoteController.getInstance().getRemote(status_dev_id);
	            LYT_RSDeviceObj temp_dev = new LYT_RSDeviceObj(ConstantValueLYT.LYT_ENTITY_TYPE.RS_REMOTE, status_dev_id,status_dev_id+"", true);
	            // Reported before the store lookup, so traffic from an unknown remote still
	            // reaches the disconnection handler.
	            SensorDisconnectionHandler.getInstance().sensorCommunication(temp_dev, Event_V2_Generator.callerType.RS, ConstantValueLYT.LYT_ENTITY_TYPE.RS_REMOTE);
	            if(rc!=null)
	                rc.setStatus(key_pressed);
	            break;
	        case SENSOR_PIR:
	            // The PIR uses one alarm bit, 0x04; for example a status of 0xFB gives alarm true,
	            // with tamper and temperature false.
	            alarm = (status&0x04)==0;
	            alarm_tamper = (status&0x40)==0;
	            alarm_temperature = (status&0x10)==0;
	            s = RSDatabaseSensor.getInstance().getSensor(status_dev_id);
	            RadioSecurityLogger.log("pir "+status_dev_id+" status "+alarm+" tamper "+alarm_tamper);
	            // Like the remote, the PIR is reported to the disconnection handler even when
	            // getSensor returns null.
	            temp_dev = new LYT_RSDeviceObj(ConstantValueLYT.LYT_ENTITY_TYPE.RS_PIR, status_dev_id,"PIR"+status_dev_id, true);
	            SensorDisconnectionHandler.getInstance().sensorCommunication(temp_dev, Event_V2_Generator.callerType.RS, ConstantValueLYT.LYT_ENTITY_TYPE.RS_PIR);
	            if(s!=null)
	                s.setStatus(alarm, alarm_tamper, alarm_temperature);

	            break;

	        case MTV:
	            alarm_tamper = (status&0x40)==0;
	            // The alarm is raised if any of 0x04, 0x08, 0x20 or 0x80 is cleared; 0xFF gives no
	            // alarm, while 0xF7 clears 0x08 and so gives an alarm.
	            alarm = !(((status&0x04)!=0)&&
	                    ((status&0x08)!=0)&&
	                    ((status&0x20)!=0)&&
	                    ((status&0x80)!=0));

	            alarm_temperature =  (status&0x10)==0;

	            s = RSDatabaseSensor.getInstance().getSensor(status_dev_id);
	            // The MTV is only logged and reported when it is stored, unlike the PIR above.
	            if(s!=null){
	                s.setStatus(alarm, alarm_tamper, alarm_temperature);
	                RadioSecurityLogger.log("mtv "+status_dev_id+" status "+alarm+" tamper "+alarm_tamper);
	                temp_dev = new LYT_RSDeviceObj(ConstantValueLYT.LYT_ENTITY_TYPE.RS_MTV, status_dev_id,status_dev_id+"", true);
	                SensorDisconnectionHandler.getInstance().sensorCommunication(temp_dev, Event_V2_Generator.callerType.RS, ConstantValueLYT.LYT_ENTITY_TYPE.RS_MTV);
	            }
	            break;

	        case MAGNETIC:
	        case SENSOR_GAS:
	        case SENSOR_SMOKE:
	            // The alarm is raised when 0x04 or 0x08 is cleared, so a status of 0xF7 or 0xFB
	            // gives an alarm and 0xFF does not.
	            alarm = !(((status&0x04)!=0)&&((status&0x08)!=0));
	            alarm_tamper = (status&0x40)==0;
	            alarm_temperature = (status&0x10)==0;
	            s = RSDatabaseSensor.getInstance().getSensor(status_dev_id);
	            if(s!=null){
	                s.setStatus(alarm, alarm_tamper, alarm_temperature);
	                RadioSecurityLogger.log("magnetic "+status_dev_id+" status "+alarm+" tamper "+alarm_tamper);
	                temp_dev = new LYT_RSDeviceObj(ConstantValueLYT.LYT_ENTITY_TYPE.RS_MAGNET, status_dev_id,status_dev_id+"", true);
	                // The entity type reported depends on the specific type: MAGNETIC gives
	                // RS_MAGNET, SENSOR_SMOKE gives RS_SMOKE, and anything else here gives RS_GAS.
	                ConstantValueLYT.LYT_ENTITY_TYPE type = (specific_type==MAGNETIC)?ConstantValueLYT.LYT_ENTITY_TYPE.RS_MAGNET : (specific_type==SENSOR_SMOKE)? ConstantValueLYT.LYT_ENTITY_TYPE.RS_SMOKE : ConstantValueLYT.LYT_ENTITY_TYPE.RS_GAS;
	                SensorDisconnectionHandler.getInstance().sensorCommunication(temp_dev, Event_V2_Generator.callerType.RS, type);
	            }
	            break;

	        // A camera updates only the stored sensor and makes no disconnection report.
	        case CAMERA:
	            alarm = (status&0x04)==0;

	            alarm_tamper = (status&0x40)==0;
	            alarm_temperature = (status&0x10)==0;

	            s = RSDatabaseSensor.getInstance().getSensor(status_dev_id);
	            if(s!=null){
	                s.setStatus(alarm, alarm_tamper, alarm_temperature);
	            }
	            break;

	        // A siren has no alarm bit, so only tamper and temperature are decoded.
	        case SIREN:
	            alarm_tamper = (status&0x40)==0;
	            alarm_temperature = (status&0x10)==0;
	            RSDeviceSiren sir = RSDatabaseSiren.getInstance().getSiren(status_dev_id);
	            temp_dev = new LYT_RSDeviceObj(ConstantValueLYT.LYT_ENTITY_TYPE.RS_SIREN, status_dev_id, status_dev_id+"", true);
	            SensorDisconnectionHandler.getInstance().sensorCommunication(temp_dev, Event_V2_Generator.callerType.RS, ConstantValueLYT.LYT_ENTITY_TYPE.RS_SIREN);
	            // Siren setStatus takes temperature first and tamper second, which is the reverse
	            // of the sensor order.
	            if(sir!=null)
	                sir.setStatus(alarm_temperature, alarm_tamper);
	            break;
	        }
	    }
	}


}//DeviceStatusFrameHandler
