/*
 * Controls an on/off endpoint through a ZBGenOnOffCmds command: requesting and reading the current
 * state, switching on, off or toggling, and setting or reading the state report interval. Two
 * listeners, a command listener and a state listener, are kept in fields so onSetCommand can
 * attach them to the command along with an immediate state request. Most methods take the lock,
 * call setCommand() and act only when command is non-null.
 */
package com.dratara.android.netcmd.zbcontrol;

import com.bralerex.devices.zb_devices.ZB_RemoteDevice;
import com.bralerex.netcommand.zb.ZBGenOnOffCmds;

public class ZBGenOnOffControl extends ZBNetCommandControl<ZBGenOnOffCmds> {

	public ZBGenOnOffControl(ZB_RemoteDevice _dev, byte endPoint) {
		super(_dev, endPoint, ZBGenOnOffCmds.COMMAND_ID);
	}

	/**
	 * Stored state listener, attached to the command in onSetCommand when not null.
	 */
	private ZBGenOnOffCmds.ZBGenOnOffStateListener mStateListener;
	
	/**
	 * Registers mListener before the state request is sent, so the listener is in place when the
	 * request goes out; the state listener is attached after the send. command is used without a
	 * null check here.
	 */
	@Override
	protected void onSetCommand() {
		//设置监听，请求当前的开关状态
		command.setOnOffCommandListener(mListener);
		command.requestCurrentState();
		sendNetCommandDirectly();
		if(mStateListener!=null){
			command.setZBGenOnOffStateListener(mStateListener);
		}
	}
	
	/**
	 * Stored command listener, passed to the command in onSetCommand even when it is null.
	 */
	private ZBGenOnOffCmds.OnOffCommandListener mListener;
	
	public void requestCurrentState(){
		synchronized (this) {
			setCommand();
			if(null!=command){
				command.requestCurrentState();
				sendNetCommand();
			}
		}
	}

	/**
	 * Returns false when there is no command, the same as a reported off state.
	 */
	public boolean isTrunOn() {
		synchronized (this) {
			setCommand();
			return null!=command?command.isTrunOn():false;
		}
	}

	public void trunOff() {
		synchronized (this) {
			setCommand();
			if(null!=command){
				command.trunOff();
				sendNetCommand();
			}
		}
	}

	public void trunOn() {
		synchronized (this) {
			setCommand();
			if(null!=command){
				command.trunOn();
				sendNetCommand();
			}
		}
	}

	public void toggle() {
		synchronized (this) {
			setCommand();
			if(null!=command){
				command.toggle();
				sendNetCommand();
			}
		}
	}

	/**
	 * The listener is stored even when no command exists yet, so onSetCommand gives it to the
	 * command once one is set.
	 */
	public void setOnOffCommandListener(ZBGenOnOffCmds.OnOffCommandListener listener) {
		synchronized (this) {
			mListener = listener;
			setCommand();
			if(null!=command){
				command.setOnOffCommandListener(listener);
			}
		}
	}
	
	/**
	 * Always requests an interval value of 20.
	 */
	public void setStateReportInterval(){
		setCommand();
		if(null!=command){
			command.setOnOffStateReportInterval(20);
			sendNetCommand();
		}
	}
	
	/**
	 * Despite the get prefix this returns nothing: it queues getOnOffStateReportTime and sends it.
	 */
	public void getStateReportInterval(){
		setCommand();
		if(null!=command){
			command.getOnOffStateReportTime();
			sendNetCommand();
		}
	}
	/**
	 * 设置监听
	 * @param listener
	 */
	public void setOnOffStateListener(ZBGenOnOffCmds.ZBGenOnOffStateListener listener){
		// Stores the listener before setCommand, so it is kept even when no command exists yet.
		synchronized (this) {
			this.mStateListener = listener;
			setCommand();
			if(null != command){
				command.setZBGenOnOffStateListener(listener);
			}
		}
		
	}
}
