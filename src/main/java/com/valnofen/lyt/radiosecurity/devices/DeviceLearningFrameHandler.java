/*
 * Turns pairing frames from the radio into stored devices. A frame that is too short or has 0xff
 * as its device id is dropped, and so is one whose specific type maps to no family. Otherwise the
 * three address bytes are copied out and the frame is routed by family to the sensor, siren or
 * remote store, each under a description built from the device id. Only a sensor that the sensor
 * store accepts is reported to the registered pairing callback, so sirens and remotes are stored
 * without notice.
 */
package com.valnofen.lyt.radiosecurity.devices;

import com.valnofen.local.device.IDeviceManager;
import com.valnofen.lyt.radiosecurity.RadioSecurityIncomingFrameHandler;
import com.valnofen.lyt.radiosecurity.RadioSecurityLogger;
import com.valnofen.lyt.radiosecurity.database.RSDatabaseRemoteController;
import com.valnofen.lyt.radiosecurity.database.RSDatabaseSensor;
import com.valnofen.lyt.radiosecurity.database.RSDatabaseSiren;

/**
 * Class that handle frame received from devices when pairing
 *
 */
public class DeviceLearningFrameHandler {
	/**
	 * Singleton design pattern
	 */
	private  static DeviceLearningFrameHandler instance;
	private RSDevicePairingCallback callback;

	private DeviceLearningFrameHandler(){
		
	}

	/**
	 * Lazy creation under the class lock means concurrent first callers all get the same instance,
	 * and therefore share one callback.
	 */
	public static synchronized DeviceLearningFrameHandler getInstance(){
		if(instance==null)
			instance = new DeviceLearningFrameHandler();
		return instance;		
	}

	/**
	 * Replaces any earlier callback, and null is allowed because the sensor path checks for it;
	 * only one listener is kept at a time.
	 */
	public void setPairingCallback(RSDevicePairingCallback cb){
		this.callback  = cb;
	}

	public void handleLearningFrame(byte[] frame) {
		RadioSecurityLogger.log("frame length "+frame.length);

		// frame layout: mac at bytes 3..5, device id at byte 6, specific type at byte 7
		if((frame.length<10)||(frame[6]==(byte)0xff)){
			return;
		}
		else{
			byte status_dev_id = frame[6];
			byte specific_type = frame[7];
			RadioSecurityIncomingFrameHandler.RSDeviceFamilies family  = RadioSecurityIncomingFrameHandler.RSDeviceFamilies.fromSpecificType(specific_type);
			RadioSecurityLogger.log("device family: "+family);
			if(family==null)
				return;
			// RSDevice.MAC_LENGTH is 3, so the address is frame[3], frame[4] and frame[5].
			byte[] mac = new byte[RSDevice.MAC_LENGTH];
			for(int i=0; i<RSDevice.MAC_LENGTH;i++){
				mac[i] = frame[i+3];
			}
			switch(family){
			case RF_PIR:
				RadioSecurityLogger.log("new sensor paired: id "+status_dev_id);
				// The description joins the sensor type name and the id, for example id 4 gives
				// the type name followed by "_4".
				boolean bRet = RSDatabaseSensor.getInstance().addSensor(status_dev_id, specific_type, mac, RSDeviceSensor.SensorType.fromByteValue(specific_type).name()+"_"+status_dev_id);
				// The callback only fires when addSensor returns true; a failed store leaves
				// listeners unaware.
				if(bRet){
					if(this.callback!=null){
						callback.RSSensorPaired(status_dev_id);
					}
				}
				break;
			case RF_SIR:
				RadioSecurityLogger.log("new siren paired: id "+status_dev_id);
				// Unlike the sensor branch, the store result is ignored and no callback follows;
				// id 7 is stored as "Siren_7".
				RSDatabaseSiren.getInstance().addSiren(status_dev_id, specific_type, mac, "Siren_"+status_dev_id);
				break;

			case RF_RMT:
				RadioSecurityLogger.log("new remote paired: id "+status_dev_id);
				RSDatabaseRemoteController.getInstance().addRmt(status_dev_id, specific_type, mac, "Keyfob_"+status_dev_id);
				break;

			default:
				RadioSecurityLogger.log("learn_dev default, ERROR");
				break;
			}

		}
	}

	/**
	 * Receives the id of a newly stored sensor only; the id byte widens to int with its sign, so
	 * 0x90 arrives as -112.
	 */
	public interface RSDevicePairingCallback{
		public void RSSensorPaired(int id);
	}


	/**
	 * Extends the device manager listener with add and remove events keyed by a single device id
	 * byte.
	 */
	public interface OnRsDeviceManagerListener extends IDeviceManager.OnDeviceManagerListener{
		void onAdding(byte id);
		void onRemoving(byte id);
	}


}
