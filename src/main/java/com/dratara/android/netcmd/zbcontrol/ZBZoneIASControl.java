/*
 * Zone control that sends requests and attribute writes or reads through the bound command, and
 * exposes the zone status, type and state flags it holds. It also keeps its own listener, so that
 * one set before the command exists is attached once binding succeeds.
 */
package com.dratara.android.netcmd.zbcontrol;

import com.bralerex.devices.zb_devices.ZB_RemoteDevice;
import com.bralerex.netcommand.zb.ZBZoneIASCmds;

public class ZBZoneIASControl extends ZBNetCommandControl<ZBZoneIASCmds> {
	public final int attrId=2;
	public final byte dataType=0x19;
	/**
	 * This is separate from the base class's private listener; it is handed straight to the
	 * command rather than going through the forwarding listener.
	 */
	private ZBZoneIASCmds.ZBZoneIASListener mListener;

	public ZBZoneIASControl(ZB_RemoteDevice parent, byte endPointId) {
		super(parent, endPointId, ZBZoneIASCmds.COMMAND_ID);
	}

	/**
	 * The lock is reentrant, so taking it again here works when setCommand runs inside a public
	 * method's synchronized block.
	 */
	@Override
	protected void onSetCommand() {
		synchronized (this) {
			if (mListener != null) {
				command.setZBZoneIASListener(mListener);
			}
		}
	}

	

	public void requestAll() {
		synchronized (this) {
			setCommand();
			if (command != null) {
				command.requestAll();
				sendNetCommand();
			}
		}
	}

	public void requestZoneState() {
		synchronized (this) {
			setCommand();
			if (command != null) {
				command.requestZoneState();
				sendNetCommand();
			}
		}
	}

	public void requestStatus() {
		synchronized (this) {
			setCommand();
			if (command != null) {
				command.requestZoneStatus();
				sendNetCommand();
			}
		}
	}

	/**
	 * The listener is stored before binding, so that if command is still null, onSetCommand
	 * attaches it when binding later succeeds.
	 */
	public void setZBZoneIASListener(ZBZoneIASCmds.ZBZoneIASListener l) {
		synchronized (this) {
			mListener = l;
			setCommand();
			if (command != null) {
				command.setZBZoneIASListener(l);
			}
		}
	}

	public boolean isPeriodic() {
		synchronized (this) {
			setCommand();
			boolean result = false;
			if (command != null) {
				result = command.isPeriodic();
			}
			return result;
		}
	}

	public boolean isReset() {
		synchronized (this) {
			setCommand();
			boolean result = false;
			if (command != null) {
				result = command.isReset();
			}
			return result;
		}
	}

	/**
	 * Each getter binds the command first and returns 0, or false, while no command is bound.
	 */
	public int getIASZoneStaus() {
		synchronized (this) {
			setCommand();
			int result = 0;
			if (command != null) {
				result = command.getZoneStatus();
			}
			return result;
		}
	}

	public int getIASZoneType() {
		synchronized (this) {
			setCommand();
			int result = 0;
			if (command != null) {
				result = command.getZoneType();
			}
			return result;
		}
	}

	public int getIASZoneState() {
		synchronized (this) {
			setCommand();
			int result = 0;
			if (command != null) {
				result = command.getZoneState();
			}
			return result;
		}
	}
	
	public void setReportTime(int interval,int minInterval, int maxInterval) {
		synchronized (this) {
			setCommand();
			if (command != null) {
				command.setStatusReportTime(interval, minInterval, maxInterval);
				sendNetCommand();
			}
		}
	}
	/**
	 * This returns nothing: it only prepares a read request on the command and sends it.
	 * getIASCIEAddress and getTimeout follow the same pattern.
	 */
	public void getReportTime() {
		synchronized (this) {
			setCommand();
			if (command != null) {
				command.getStatusReportTime();
				sendNetCommand();
			}
		}
	}
	
	/**
	 * Takes no argument, so the address written comes from the command object itself.
	 */
	public void setIASCIEAddress() {
		synchronized (this) {
			setCommand();
			if (command != null) {
				command.setIasCieAddress();
				sendNetCommand();
			}
		}
	}
	public void getIASCIEAddress() {
		synchronized (this) {
			setCommand();
			if (command != null) {
				command.getIasCieAddress();
				sendNetCommand();
			}
		}
	}
	
	public void setTimeout(int timeOut) {
		synchronized (this) {
			setCommand();
			if (command != null) {
				command.setStatusTimeout(timeOut);
				sendNetCommand();
			}
		}
	}
	public void getTimeout() {
		synchronized (this) {
			setCommand();
			if (command != null) {
				command.getStatusTimeout();
				sendNetCommand();
			}
		}
	}
	

}
