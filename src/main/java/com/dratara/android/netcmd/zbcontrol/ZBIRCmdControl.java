/*
 * Drives an IR endpoint through a ZBIRCmds command: opening a learning window and sending IR data
 * split into frames. The class is also a ZBCommandListener; the onParseredSpecific hook forwards
 * to parseredSpecific, which reacts only to IR_LEARN_RSP by passing the learned package's
 * dataFrame to ProtocolUtils.DEBUG_BYTE_HEX.
 */
package com.dratara.android.netcmd.zbcontrol;

import com.dratara.utils.ProtocolUtils;
import com.bralerex.devices.zb_devices.ZB_RemoteDevice;
import com.bralerex.netcommand.zb.ZBBaseCommand;
import com.bralerex.netcommand.zb.ZBIRCmds;

/**
 * IR control on cluster 22; learned IR frames are logged from the base class's parse hook, so
 * an external listener is still told.
 */
public class ZBIRCmdControl extends ZBNetCommandControl<ZBIRCmds> implements
		ZBBaseCommand.ZBCommandListener {

	public ZBIRCmdControl(ZB_RemoteDevice _dev, byte endPoint) {
		super(_dev, endPoint, ZBIRCmds.COMMAND_ID);
	}

	@Override
	protected void onSetCommand() {
	}

	/**
	 * Forwards to the listener method with device id 0, since the hook supplies no source device.
	 */
	@Override
	protected void onParseredSpecific(ZBBaseCommand cmd, byte cmdId, byte[] cmdContent, boolean isSucceed) {
		parseredSpecific(cmd, cmdId, cmdContent, isSucceed, 0);
	}



	/**
	 * Passes timeMills unchanged to allowLearnIrModel.
	 */
	public void allowLearnModel(int timeMills) {
		synchronized (this) {
			setCommand();
			if (null != command) {
				command.allowLearnIrModel(timeMills);
				sendNetCommand();
			}
		}
	}

	/**
	 * A null irData or null command sends nothing, and an empty array skips the loop entirely. The
	 * lock is held for the whole transfer, including every sleep.
	 */
	public void sendDataToIr( byte... irData) {
		synchronized (this) {
			setCommand();
			if (null != irData && (null != command)) {
				int sendNmb = 0;
				int frameNmb=0;
				try {
					// send the data in frames, pausing between them
					while(sendNmb < irData.length){
						// packIrData returns a count that advances sendNmb; the loop ends once the
						// counts reach irData.length. For example, if each call packed 40 bytes,
						// 100 bytes would go out as frames 0, 1 and 2.
						sendNmb+=command.packIrData(1, irData, sendNmb, frameNmb++);
						sendNetCommand();
						// Waits 30 ms after each frame, including the last.
						Thread.sleep(30);
					}
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}


	@Override
	public void parseredGeneric(ZBBaseCommand command, int attrId,
			boolean isSucceed, int deviceId) {

	}

	/**
	 * Reads the learned package from this control's command field, not from the cmd argument.
	 */
	@Override
	public void parseredSpecific(ZBBaseCommand cmd, byte cmdId,
			byte[] cmdContent, boolean isSucceed, int deviceId) {
		
		if(ZBIRCmds.IR_LEARN_RSP==cmdId){
			ProtocolUtils.DEBUG_BYTE_HEX("ZBIRCmdControl", " get Data:", command.getLearnIRPckage().dataFrame);
		}
	}

}
