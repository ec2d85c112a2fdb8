/*
 * Each control wraps one command object that belongs to one endpoint of a remote device, located
 * by an endpoint id and a command class id. The command is bound lazily by setCommand: it resolves
 * the endpoint first and then the command, and caches both. If either is missing, it asks the
 * device or endpoint to refresh and returns, so a later call can bind. Parse callbacks from the
 * command go first to the subclass hooks and then to an optional outside listener. Subclasses fill
 * the bound command and then call sendNetCommand.
 */
package com.dratara.android.netcmd.zbcontrol;

import android.util.Log;

import com.bralerex.devices.zb_devices.ZBEndpoint;
import com.bralerex.devices.zb_devices.ZB_RemoteDevice;
import com.bralerex.netcommand.zb.ZBBaseCommand;
import com.bralerex.netcommand.zb.ZBBaseCommand.ZBCommandListener;

//ZB设备命令的抽象类
public abstract class ZBNetCommandControl<T extends ZBBaseCommand> {
	protected ZBEndpoint endPoint;
	/**
	 * Listener attached to every bound command; it runs the subclass hook before forwarding, and
	 * it drops deviceId for the hooks.
	 */
	private ZBCommandListener listener = new ZBCommandListener() {

		@Override
		public void parseredSpecific(ZBBaseCommand command, byte cmdMetod,
				byte[] cmdContent, boolean isSucceed, int deviceId) {
			onParseredSpecific(command, cmdMetod, cmdContent, isSucceed);
			if(mListener!=null){
				mListener.parseredSpecific(command, cmdMetod, cmdContent, isSucceed,deviceId);
			}
		}

		@Override
		public void parseredGeneric(ZBBaseCommand command, int cmdMethod,
				boolean isSucceed, int deviceId) {
			onParseredGeneric(command, cmdMethod, isSucceed);
			if(mListener!=null){
				mListener.parseredGeneric(command, cmdMethod, isSucceed,deviceId);
			}
		}
	};
	/**
	 * Stays null until setOnZBCommandListener is called, and then callbacks reach only the hooks.
	 */
	private ZBCommandListener mListener;
	

	protected ZB_RemoteDevice mParent;
	protected T command;
	private byte endPointId;
	private int cmdclsId;

	public ZBNetCommandControl(ZB_RemoteDevice parent, byte endPointId,
			int cmdclsId) {
		mParent = parent;
		this.cmdclsId = cmdclsId;
		this.endPointId = endPointId;
	}

	/**
	 * Once bound, later calls do nothing, because endPoint and command are never reset here. For
	 * example, a first call with no endpoint only asks the parent to refresh and leaves command
	 * null, while a later call can resolve the endpoint and bind.
	 */
	public void setCommand() {
		if (endPoint == null) {
			endPoint = mParent.getEndpoint(endPointId);
		}
		if (endPoint != null) {
			if (command == null) {
				// The cast to T relies on cmdclsId naming the subclass's command type.
				command = (T)endPoint.getNetCommand(cmdclsId);
				if (command != null) {
					// Happens only on first binding, so the listener and onSetCommand run once per
					// control.
					command.setOnZBCommandListener(listener );
					onSetCommand();
				} else {
					// Asks the endpoint for its command list, so a later setCommand can find the
					// command.
					endPoint.requestCommands();
				}
			}
		} else {
			Log.v("zigbee", "setCommand");
			mParent.refreshEndpointCommand(endPointId);
		}
	}
	
	public void setOnZBCommandListener(ZBCommandListener listener) {
		mListener = listener;
	}

	/**
	 * Called right after the command is bound and the listener attached, so command is non-null
	 * inside it.
	 */
	protected abstract void onSetCommand();

	protected void onParseredSpecific(ZBBaseCommand command, byte cmdMetod,
			byte[] cmdContent,boolean isSucceed) {
	}

	protected void onParseredGeneric(ZBBaseCommand command, int cmdMethod,boolean isSucceed) {
	}

	protected void sendNetCommand() {
		if (command != null) {
			// endPoint is non-null here, because command is only assigned after the endpoint
			// resolves.
			endPoint.sendNwtCommand(command);

		}
	}
	protected void sendNetCommandDirectly() {
		if (command != null) {
			endPoint.sendNwtCommandDirectly(command);

		}
	}

}
