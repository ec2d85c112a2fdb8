/*
 * Offers on, off and toggle control through cluster 0x21, using command codes 0x20 to 0x22.
 * onCmdClick stages the command and sends it through ep, and read responses set isTrunOn from the
 * first payload byte.
 */
package com.bralerex.netcommand.zb;

public class ZBGreenPowerCmds extends ZBBaseCommand {

	public static final int CLUSTER_ID = 0x21;
	public static final byte COMMAND_OFF = 0x20;
	public static final byte COMMAND_ON = 0x21;
	public static final byte COMMAND_TOGGLE = 0x22;
	
	private static final int CMD_STATE = 0;
	private static final int CMD_ON = 2;
	private static final int CMD_OFF = 1;
	private static final int CMD_TOGGLE = 3;
	private boolean isTrunOn;
	
	public ZBGreenPowerCmds() {
		super(CLUSTER_ID);
		addItem("switch state", CMD_STATE);
		addItem("trun on", CMD_ON);
		addItem("trun off", CMD_OFF);
		addItem("toggle", CMD_TOGGLE);
	}
	
	public void trunOn() {
		setSpecificCommand(COMMAND_ON);
	}
	
	public void trunOff() {
		setSpecificCommand(COMMAND_OFF);
	}
	
	public void toggle() {
		setSpecificCommand(COMMAND_TOGGLE);
	}
	
	@Override
	protected boolean parserReadRsp(int attrid, byte[] bs, int code) {
		// Any non-zero first byte means on, and bs must hold at least one byte.
		isTrunOn = bs[0]==0 ? false:true;
		return true;
	}
	
	public boolean isTrunOn() {
		return isTrunOn;
	}
	
	@Override
	public void onCmdClick(int id) {
		if (ep == null)
			return;
		switch (id) {
		case CMD_ON: {
			trunOn();
			ep.sendNwtCommand(this);
			break;
		}
		case CMD_OFF: {
			trunOff();
			ep.sendNwtCommand(this);
			break;
		}
		case CMD_TOGGLE: {
			toggle();
			ep.sendNwtCommand(this);
			break;
		}

		}
	}

	@Override
	public String getCmdName() {
		return "Green Power Cluster";
	}
}
