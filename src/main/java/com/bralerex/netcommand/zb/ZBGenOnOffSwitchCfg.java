/*
 * Reads and writes the switch type and switch actions attributes of the On/Off Switch
 * Configuration cluster. Each read response caches the first byte of its value. Writes reuse a
 * single WriteNode whose data type is fixed at 0x30 in the constructor.
 */
package com.bralerex.netcommand.zb;

public class ZBGenOnOffSwitchCfg extends ZBBaseCommand {

	public static final int COMMAND_ID = 0x07;
	//Switch配置集群属性
	public static final int ATTR_SWITCH_TYPE = 0x0000;
	public static final int ATTR_SWITCH_ACTIONS = 0x0010;
	
	public static final byte SWITCH_TYPE_TOGGLE = 0x00;
	public static final byte SWITCH_TYPE_MOMENTARY = 0x01;
	
	public static final byte SWITCH_ACTIONS_ON_OFF = 0x00;
	public static final byte SWITCH_ACTIONS_OFF_ON = 0x01;
	public static final byte SWITCH_ACTIONS_TOGGLE = 0x02;
	
	private byte mSwitchType;
	private byte mSwitchActions;
	/**
	 * Only attrId and data change from one write to the next, so the dataType set in the
	 * constructor applies to every write.
	 */
	private WriteNode mSAWNode = new WriteNode();
	
	public ZBGenOnOffSwitchCfg() {
		super(COMMAND_ID);
		mSAWNode.dataType = 0x30;
	}
	
	public void requestSwitchType() {
		readCommand(ATTR_SWITCH_TYPE);
	}
	
	public void requestSwitchActions() {
		readCommand(ATTR_SWITCH_ACTIONS);
	}

	@Override
	public void onCmdClick(int id) {

	}

	@Override
	public String getCmdName() {
		return "GenOnOffSwitch cfg";
	}

	@Override
	protected boolean parserReadRsp(int attrid, byte[] bs, int code) {
		boolean b = true;
		switch (attrid) {
		case ATTR_SWITCH_TYPE:
			// Only the first byte is kept, so bs must be non-empty for both attributes.
			mSwitchType = bs[0];
			break;
		case ATTR_SWITCH_ACTIONS:
			mSwitchActions = bs[0];
			break;
		default:
			b = false;
			break;
		}
		return b;
	}
	
	public byte getSwitchType() {
		return mSwitchType;
	}
	
	public byte getSwitchActions() {
		return mSwitchActions;
	}
	
	/**
	 * actions is expected to be one of the SWITCH_ACTIONS_ constants and is written as a one-byte
	 * value.
	 */
	public void setSwitchActions(byte actions) {
		mSAWNode.attrId = ATTR_SWITCH_ACTIONS;
		mSAWNode.data = new byte[]{actions};
		writeCommand(mSAWNode);
	}
}
