/*
 * Controls a level (dimming) endpoint through a ZBGenLevelControlCmds command: reading the current
 * level, moving to a level, and starting or stopping a continuous move. Public methods take the
 * lock, call setCommand(), and act only when the inherited command is non-null, ending with
 * sendNetCommand(). onSetCommand instead queues a current-level request and sends it directly.
 */
package com.dratara.android.netcmd.zbcontrol;

import com.bralerex.devices.zb_devices.ZB_RemoteDevice;
import com.bralerex.netcommand.zb.ZBGenLevelControlCmds;

public class ZBGenLevelControlCmdControl extends
		ZBNetCommandControl<ZBGenLevelControlCmds> {

	public ZBGenLevelControlCmdControl(ZB_RemoteDevice _dev, byte endPoint) {
		super(_dev, endPoint, ZBGenLevelControlCmds.COMMAND_ID);
	}

	/**
	 * Dereferences command without a null check, so it needs command set before it runs.
	 */
	@Override
	protected void onSetCommand() {
		synchronized (this) {
			command.requestCurrentLevel();
			sendNetCommandDirectly();
		}
	}

	public void requestCurrentLevel(){
		synchronized (this) {
			setCommand();
			if(null!=command){
				command.requestCurrentLevel();
				sendNetCommand();
			}
		}
	}
	
	/**
	 * Returns 0 when there is no command.
	 */
	public int getCurrentLevel(){
		synchronized (this) {
			setCommand();
			return null!=command?command.getCurrentLevel():0;
		}
	}
	
	/**
	 * Truncates the float toward zero and uses transition time 1: setLevel(99.7f) sends
	 * moveToLevel(99, 1). The nested setLevel call re-enters the same monitor.
	 */
	public void setLevel(float brightness){
		synchronized (this) {
			setLevel((int)brightness, 1);
		}
	}
	
	public void setLevel(int level, float transitionTime){
		synchronized (this) {
			setCommand();
			if(null!=command){
				command.moveToLevel(level, transitionTime);
				sendNetCommand();
			}
		}
	}
	
	/**
	 * Starts a move with the fixed arguments (byte)0 and (byte)0x25; stopDimmer ends it with
	 * stopMoveOrStepWithOnOff.
	 */
	public void startDimmerUp(){
		synchronized (this) {
			setCommand();
			if(null!=command){
				command.startMoveWithOnOff((byte)0, (byte)0x25);
				sendNetCommand();
			}
		}
	}
	
	public void stopDimmer(){
		synchronized (this) {
			setCommand();
			if(null!=command){
				command.stopMoveOrStepWithOnOff();
				sendNetCommand();
			}
		}
	}
}
