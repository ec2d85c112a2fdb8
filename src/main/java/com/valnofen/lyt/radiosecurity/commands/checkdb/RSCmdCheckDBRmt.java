/*
 * Specializes the database check for remote-control devices. It reuses the base command frame with
 * the family byte set to the remote family. It then hands each device-list reply to the
 * remote-controller database's checkDB, whose boolean result picks a handled-OK or handled-error
 * outcome.
 */
package com.valnofen.lyt.radiosecurity.commands.checkdb;

import com.valnofen.lyt.radiosecurity.RadioSecurityIncomingFrameHandler;
import com.valnofen.lyt.radiosecurity.commands.RSCmdInterface;
import com.valnofen.lyt.radiosecurity.database.RSDatabaseRemoteController;

public class RSCmdCheckDBRmt extends RSCmdCheckDB {

	// Singleton
	public static synchronized RSCmdCheckDBRmt getInstance() {
		// Created lazily under the class lock, so concurrent first calls still share one instance.
		if (instance == null)
			instance = new RSCmdCheckDBRmt();
		return instance;
	}
	private static RSCmdCheckDBRmt instance;

	private RSCmdCheckDBRmt() {
	}

	@Override
	protected byte[] getCmdFrame() {
	    byte[] cmd = super.getCmdFrame();
        // byte 1 holds the device family
        cmd[1] = RadioSecurityIncomingFrameHandler.RSDeviceFamilies.RF_RMT.getValue();
	    return cmd;
	}

	@Override
	protected RSCmdInterface.FrameHandleResult frameReceived(byte[] frame) {
		// Stays ignored for a null frame, an unrecognized message type, or any type other than
		// RBUS_GET_DEV_LIST.
		RSCmdInterface.FrameHandleResult result = RSCmdInterface.FrameHandleResult.frameIgnored();
		if( frame != null ) {
			RadioSecurityIncomingFrameHandler.RBUS_CTL_MSG_TYPE msgtype = RadioSecurityIncomingFrameHandler.RBUS_CTL_MSG_TYPE.getRBUS_CTL_MSG_TYPE(frame);
			if( msgtype!=null ) {
				switch(msgtype) {
					case RBUS_GET_DEV_LIST:
						if( RSDatabaseRemoteController.getInstance().checkDB(frame) )
							result = RSCmdInterface.FrameHandleResult.frameHandledOK(frame);
						else
	                        result = RSCmdInterface.FrameHandleResult.frameHandledError(frame);
						break;
				}
			}
		}
		return result;
	}

}
