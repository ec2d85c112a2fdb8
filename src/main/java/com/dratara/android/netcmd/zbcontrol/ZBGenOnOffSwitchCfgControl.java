/*
 * Reads and writes an on/off switch configuration through a ZBGenOnOffSwitchCfg command: switch
 * type and switch actions. Request and set methods follow setCommand(), a null check and
 * sendNetCommand(); getters return the command's stored byte or -1 with no command. Three wrappers
 * pass fixed action bytes to setSwitchAction.
 */
package com.dratara.android.netcmd.zbcontrol;

import com.bralerex.devices.zb_devices.ZB_RemoteDevice;
import com.bralerex.netcommand.zb.ZBGenOnOffSwitchCfg;

public class ZBGenOnOffSwitchCfgControl extends
		ZBNetCommandControl<ZBGenOnOffSwitchCfg> {

	public ZBGenOnOffSwitchCfgControl(ZB_RemoteDevice _dev, byte endPoint, int cmdclsId) {
		super(_dev, endPoint, ZBGenOnOffSwitchCfg.COMMAND_ID);
	}

	@Override
	protected void onSetCommand() {
		
	}
	
	public void requestSwitchType() {
		synchronized (this) {
			setCommand();
			if (null != command) {
				command.requestSwitchType();
				sendNetCommand();
			}
		}
	}
	
	public void requestSwitchAction() {
		synchronized (this) {
			setCommand();
			if (null != command) {
				command.requestSwitchActions();
				sendNetCommand();
			}
		}
	}
	
	/**
	 * Returns -1 when there is no command.
	 */
	public byte getSwitchType() {
		synchronized (this) {
			setCommand();
			return null != command ? command.getSwitchType() : -1;
		}
	}
	
	public byte getSwitchAction() {
		synchronized (this) {
			setCommand();
			return null != command ? command.getSwitchActions() : -1;
		}
	}
	
	/**
	 * Sends the given byte unchanged as the switch action; no range check is made.
	 */
	public void setSwitchAction(byte type){
		synchronized (this) {
			setCommand();
			if(null!=command){
				command.setSwitchActions(type);
				sendNetCommand();
			}
		}
	}
	
	/**
	 * The three wrappers pass 0, 0x01 and 0x02 respectively; the nested call re-enters the same
	 * monitor.
	 */
	public void setSwitchActionOnToOff(){
		synchronized (this) {
			setSwitchAction((byte)0);
		}
	}
	
	public void setSwitchActionOffToOn(){
		synchronized (this) {
			setSwitchAction((byte)0x01);
		}
	}
	
	public void setSwitchActionToggle(){
		synchronized (this) {
			setSwitchAction((byte)0x02);
		}
	}
}
