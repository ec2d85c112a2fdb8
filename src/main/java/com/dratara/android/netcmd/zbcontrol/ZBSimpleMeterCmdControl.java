/*
 * Meter control that sends instantaneous, summation and report-timing requests through the bound
 * command, and reads the values back from it. Every method binds the command first and silently
 * does nothing, or returns 0, when binding fails.
 */
package com.dratara.android.netcmd.zbcontrol;

import com.bralerex.devices.zb_devices.ZB_RemoteDevice;
import com.bralerex.netcommand.zb.ZBSimpleMeterCmds;

public class ZBSimpleMeterCmdControl extends
		ZBNetCommandControl<ZBSimpleMeterCmds> {

	public ZBSimpleMeterCmdControl(ZB_RemoteDevice parent, byte endPointId) {
		super(parent, endPointId, ZBSimpleMeterCmds.COMMAND_ID);
	}

	@Override
	protected void onSetCommand() {
		
	}

	public void requestInstantaneous() {
		synchronized (this) {
			setCommand();
			if (command != null) {
				command.requestInstantaneous();
				sendNetCommand();
			}
		}
	}

	public void requestSummationDelivered() {
		synchronized (this) {
			setCommand();
			if (command != null) {
				command.requestSummationDelivered();
				sendNetCommand();
			}
		}
	}

	public int getInstantaneous() {
		synchronized (this) {
			setCommand();
			int result=0;
			if (command != null) {
				result = command.getInstantaneous();
			}
			return result;
		}
	}
	/**
	 * Returns a long, unlike getInstantaneous, and it reads only what the command holds without
	 * sending a request.
	 */
	public long getSummationDelivered() {
		synchronized (this) {
			setCommand();
			long result=0;
			if (command != null) {
				result = command.getSummationDelivered();
			}
			return result;
		}
	}
	/**
	 * Passes all five arguments to the command unchanged, with no range checks here, and then
	 * sends it.
	 */
	public void setReportTime(int attrid,byte dataType,int interval,int min,int max){
		synchronized (this) {
			setCommand();
			if(command!=null){
				command.setReportTime(attrid, dataType, interval, min, max);
				sendNetCommand();
			}
		}
	}
	
}
