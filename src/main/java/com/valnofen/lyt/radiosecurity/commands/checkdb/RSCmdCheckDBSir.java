/*
 * Follows the same flow as the remote variant, but for sirens. The base command frame gets the
 * siren family byte, and a device-list reply is checked by the siren database, whose boolean
 * result selects a handled-OK or handled-error outcome.
 */
package com.valnofen.lyt.radiosecurity.commands.checkdb;

import com.valnofen.lyt.radiosecurity.RadioSecurityIncomingFrameHandler;
import com.valnofen.lyt.radiosecurity.commands.RSCmdInterface;
import com.valnofen.lyt.radiosecurity.database.RSDatabaseSiren;

public class RSCmdCheckDBSir extends RSCmdCheckDB {

	// Singleton
	public static synchronized RSCmdCheckDBSir getInstance() {
		// Built on first request under the class lock, so every caller receives the same command
		// object.
		if (instance == null)
			instance = new RSCmdCheckDBSir();
		return instance;
	}
	private static RSCmdCheckDBSir instance;

	private RSCmdCheckDBSir() {
	}

	@Override
	protected byte[] getCmdFrame() {
	    byte[] cmd = super.getCmdFrame();
        // byte 1 holds the device family
        cmd[1] = RadioSecurityIncomingFrameHandler.RSDeviceFamilies.RF_SIR.getValue();
	    return cmd;
	}

	@Override
	protected RSCmdInterface.FrameHandleResult frameReceived(byte[] frame) {
		RSCmdInterface.FrameHandleResult result = RSCmdInterface.FrameHandleResult.frameIgnored();
		if( frame != null ) {
			RadioSecurityIncomingFrameHandler.RBUS_CTL_MSG_TYPE msgtype = RadioSecurityIncomingFrameHandler.RBUS_CTL_MSG_TYPE.getRBUS_CTL_MSG_TYPE(frame);
			if( msgtype!=null ) {
				switch(msgtype) {
					case RBUS_GET_DEV_LIST:
						// Other message types skip this case, so the ignored result set above is
						// returned unchanged.
						if( RSDatabaseSiren.getInstance().checkDB(frame) )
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
