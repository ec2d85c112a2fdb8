/*
 * Controls a door lock endpoint through a ZBDoorLockCmds command, sending open, close and state
 * requests and reading back the stored door state. Each public method takes the lock, calls
 * setCommand() and only acts when the inherited command is non-null.
 */
package com.dratara.android.netcmd.zbcontrol;

import com.bralerex.devices.zb_devices.ZB_RemoteDevice;
import com.bralerex.netcommand.zb.ZBDoorLockCmds;

public class ZBDoorLockCmdControl extends ZBNetCommandControl<ZBDoorLockCmds>{

	public ZBDoorLockCmdControl(ZB_RemoteDevice _dev, byte endPoint) {
		super(_dev, endPoint, ZBDoorLockCmds.COMMAND_ID);
		
	}

	/**
	 * Requests the current state and sends it via sendNetCommandDirectly; command is dereferenced
	 * without a check, so this relies on command already being set.
	 */
	@Override
	protected void onSetCommand() {
		synchronized (this) {
			command.requestCurrentState();
			sendNetCommandDirectly();
		}
	}
	
	public void openDoor(){
		synchronized (this) {
			setCommand();
			if(null!=command){
				command.open();
				sendNetCommand();
			}
		}
	}
	
	public void closeDoor(){
		synchronized (this) {
			setCommand();
			if(null!=command){
				command.close();
				sendNetCommand();
			}
		}
	}
	
	
	public void requestDoorLockState(){
		synchronized (this) {
			setCommand();
			if(null!=command){
				command.requestCurrentState();
				sendNetCommand();
			}
		}
	}
	
	/**
	 * Returns -1 when there is no command, distinct from whatever getDoorState reports.
	 */
	public int getCurrentLockState(){
		synchronized (this) {
			setCommand();
			return null!=command?command.getDoorState():-1;
		}
	}
}
