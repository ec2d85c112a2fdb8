/*
 * Handles the device-list check for the PIR family. The request frame is the shared device-list
 * frame with the PIR family written in. Device-list replies go to the sensor database check, which
 * yields OK or error; every other frame is ignored.
 */
package com.valnofen.lyt.radiosecurity.commands.checkdb;

import com.valnofen.lyt.radiosecurity.RadioSecurityIncomingFrameHandler.RBUS_CTL_MSG_TYPE;
import com.valnofen.lyt.radiosecurity.RadioSecurityIncomingFrameHandler.RSDeviceFamilies;
import com.valnofen.lyt.radiosecurity.commands.RSCmdInterface.FrameHandleResult;
import com.valnofen.lyt.radiosecurity.database.RSDatabaseSensor;

public class RSCmdCheckDBPir extends RSCmdCheckDB {
	
	private static RSCmdCheckDBPir instance = null;
	
	private RSCmdCheckDBPir() {
		
	}
	
	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public synchronized static RSCmdCheckDBPir getInstance() {
		if (instance == null) {
			instance = new RSCmdCheckDBPir();
		}
		return instance;
	}		

	@Override
	protected byte[] getCmdFrame() {
		// The parent returns a fresh array, and index 1 is the family byte.
		byte[] cmd = super.getCmdFrame();
		cmd[1] = RSDeviceFamilies.RF_PIR.getValue();
		return cmd;
	}

	@Override
	protected FrameHandleResult frameReceived(byte[] frame) {
		// The result stays "ignored" for a null frame, an unrecognised message type, or any type
		// other than a device-list reply.
		FrameHandleResult result = FrameHandleResult.frameIgnored();
		
		if (frame != null) {
			RBUS_CTL_MSG_TYPE msgtype = RBUS_CTL_MSG_TYPE.getRBUS_CTL_MSG_TYPE(frame);
			if (msgtype != null) {
				switch(msgtype) {
				case RBUS_GET_DEV_LIST:
					// checkDB's boolean alone decides between OK and error, and the frame is
					// passed on in both cases.
					if (RSDatabaseSensor.getInstance().checkDB(frame)) {
						
						result = FrameHandleResult.frameHandledOK(frame);
						
					}else {
						result = FrameHandleResult.frameHandledError(frame);
					}
					break;
				default:
					break;
				}
			}
		}
		return result;
	}

}
