/*
 * Unpacks a multi-command encapsulation frame into its inner commands. Each inner command is
 * tagged with the sender's node id and passed to the parent device, as if it had arrived on its
 * own. initLayer must run before any frame arrives, because every inner command goes to mParent;
 * recycle drops that reference.
 */
package com.valnofen.local.device.zw.cmdlayer;

import android.util.Log;

import com.valnofen.datadealer.zw.serialplugs.ZwSerailPlugApplicationCommandHandler;
import com.valnofen.local.device.zw.ZwLocalDevice;
import com.valnofen.local.device.zw.commands.ZwMultiCommandCtrl;
import com.valnofen.utils.ByteUtils;

public class ZwMultiCmdLayer implements IZwDealingLayer{
	
	protected ZwLocalDevice mParent;

	@Override
	public void create() {
	}

	@Override
	public void recycle() {
		mParent = null;
	}

	@Override
	public void initLayer(ZwLocalDevice parent) {
		mParent = parent;
	}

	@Override
	public boolean dealedCommand(byte commandHeadId, byte mth,
			ZwSerailPlugApplicationCommandHandler.ApplicationCommand command) {
		boolean isDealed = false;
		Log.v("command received " + " cmdId " + Integer.toHexString(commandHeadId) + " cmdId " + Integer.toHexString(mth), "command received ");
		// Multi command class (0x8F), encapsulation method (0x01)
	    if(ZwMultiCommandCtrl.COMMAND_ID == commandHeadId && ZwMultiCommandCtrl.MULTI_CMD_ENCAP == mth){
	    	isDealed = true;
	    	byte[] commandData = command.cmdData();
	    	// Frame layout: a count byte, then for each command a length byte that covers head id,
	    	// method and data, so the data length is that byte minus 2. Example: 02 03 20 01 FF 02
	    	// 25 02 gives head 0x20, method 0x01, data FF, then head 0x25, method 0x02 with no
	    	// data.
	    	int index = 0;
	    	int cmdNum = ByteUtils.getInteger(commandData[index++]);
	    	for (int i = 0; i < cmdNum; i++) {
	    		MultiCmd mcmd = new MultiCmd();
	    		int cmdLen = ByteUtils.getInteger(commandData[index++]) - 2;
	    		mcmd.setCommandHeadId(commandData[index++]);
				mcmd.setCommandHeadMth(commandData[index++]);
				// A length byte of 2 or less leaves the inner command without data and does not
				// move the index.
				if (cmdLen > 0) {
					byte[] cmdBuf = new byte[cmdLen];
					System.arraycopy(commandData, index, cmdBuf, 0,cmdLen);
					mcmd.setCommandData(cmdBuf);
					index = index + cmdLen;
				}
				
				mcmd.setNodId(command.nodId());
				Log.v("multi command  " + mcmd.toString(), "Multi command ");
				mParent.onReceivedDeviceCommand(mcmd);
			}
	    }
		return isDealed;
	}

	
	/**
	 * The overrides add no behaviour; redeclaring the protected setters in this nested class lets
	 * ZwMultiCmdLayer call them.
	 */
	private class MultiCmd extends ZwSerailPlugApplicationCommandHandler.ApplicationCommand{
		
		private void setCommandData(byte[] data){
			this.cmdData = data;
		}
		
		@Override
		protected void setCommandHeadId(int commandHeadId) {
			super.setCommandHeadId(commandHeadId);
		}

		@Override
		protected void setCommandHeadMth(int commandHeadMth) {
			super.setCommandHeadMth(commandHeadMth);
		}
	}
	
}
