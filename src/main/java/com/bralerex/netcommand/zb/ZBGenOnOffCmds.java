/*
 * Controls an On/Off cluster. It stages off, on and toggle commands or a read of the on-off
 * attribute, and onCmdClick sends what it staged through ep. The last known state is kept in
 * isTrunOn, which read responses and successful default responses update. Two optional listeners
 * get notified: mListener for on, off and toggle commands that arrive from the device, and
 * mStateListener for raw state bytes from read responses and reports. The class can also
 * configure, and read back, the reporting interval of the on-off attribute.
 */
package com.bralerex.netcommand.zb;

import com.bralerex.devices.zb_devices.ZBEndpoint;

public class ZBGenOnOffCmds extends ZBBaseCommand {

	public static final int ATTRIBUTE_ON_OFF = 0x0000;
	public static final int COMMAND_ID = 0x0006;
	public static final byte COMMAND_OFF = 0x00;
	public static final byte COMMAND_ON = 0x01;
	public static final byte COMMAND_TOGGLE = 0x02;

	/**
	 * These menu ids are separate from the wire codes: CMD_ON is 2 and CMD_OFF is 1, while
	 * COMMAND_ON is 0x01 and COMMAND_OFF is 0x00, so the two sets must not be mixed.
	 */
	private static final int CMD_STATE = 0;
	private static final int CMD_ON = 2;
	private static final int CMD_OFF = 1;
	private static final int CMD_TOGGLE = 3;
	private OnOffCommandListener mListener;
	private boolean isTrunOn;
	
	public ZBGenOnOffCmds() {
		super(COMMAND_ID);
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
	
	public void requestCurrentState() {

		readCommand(ATTRIBUTE_ON_OFF);
	}
	
	@Override
	protected boolean parserReadRsp(int attrid, byte[] bs, int code) {
		// Any non-zero first byte counts as on, and bs must hold at least one byte. The listener
		// receives that raw byte.
		isTrunOn = bs[0]==COMMAND_OFF ? false:true;
		if (mStateListener !=null)
		{
			mStateListener.showState(bs[0]);
		}
		return true;
	}

	/**
	 * Unlike parserReadRsp, this leaves isTrunOn unchanged and only forwards the first byte to the
	 * state listener.
	 */
	protected boolean parserReport(int attrid, byte[] bs) {
		if (mStateListener !=null)
		{
			mStateListener.showState(bs[0]);
		}
		return true;
	}
		
	public boolean isTrunOn() {
		return isTrunOn;
	}

	@Override
	protected boolean parserSpecificCommand(byte commandid , byte[] bs , int code) {
		// Cases 0, 1 and 2 match COMMAND_OFF, COMMAND_ON and COMMAND_TOGGLE. bs is not read, and
		// any other id returns false.
		switch (commandid) {
		case 0:{
			if (mListener !=null)
			mListener.onTrunOff(ep);
			break;
		}
		case 1:{
			if (mListener !=null)
			mListener.onTrunOn(ep);
			break;
		}
		case 2:{
			if (mListener !=null)
			mListener.onToggle(ep);
			break;
		}
		default: {
			return false;
		}
		}
		return true;
	}
	
	@Override
	protected void parserDefaultRsp(byte[] bs, int code) {
	// bs[0] is the acknowledged command and bs[1] its status; state changes only when the status
	// is 0. A toggle flips the cached state: if isTrunOn is false, {0x02, 0x00} makes it true, so
	// the cache stays right only if it was right before.
	switch (bs[0]) {
	case COMMAND_OFF:
		if (bs[1]==0) isTrunOn = false;
		break;
	case COMMAND_ON:
		if (bs[1]==0) isTrunOn = true;
		break;
	case COMMAND_TOGGLE:
		if (bs[1]==0) isTrunOn = !isTrunOn;
		break;
	default:
		break;
	}
	super.parserDefaultRsp(bs, code);
	}
	
	@Override
	public void onCmdClick(int id) {
		if (ep == null)
			return;
		switch (id) {
		case CMD_STATE: {
			requestCurrentState();
			ep.sendNwtCommand(this);
			break;
		}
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
		return "On Off Cluster";
	}
	
	public interface OnOffCommandListener{
		void onTrunOn(ZBEndpoint ep);
		void onTrunOff(ZBEndpoint ep);
		void onToggle(ZBEndpoint ep);
	}
	
	public void setOnOffCommandListener(OnOffCommandListener l){
		this.mListener = l;
	}
	
	/**
	 * Reporting is set with a minimum interval of 0 and a maximum of the given seconds, for the
	 * on-off attribute with data type 0x10. No reportable change is set.
	 */
	public void setOnOffStateReportInterval(int seconds){
		
		ConfigureNode node = new ConfigureNode();
		node.direction = false;
		node.attrId = ATTRIBUTE_ON_OFF;
		node.dataType = 0x10;
		node.minInterval = 0;
		node.maxInterval = seconds;
		configueReportCommand(0, false, true, node);
	}
	
	/**
	 * Stages a read of the on-off attribute's reporting configuration and returns nothing itself.
	 */
	public void getOnOffStateReportTime() {
		
		
		ConfigureNode node = new ConfigureNode();
		node.direction = false;
		node.attrId = ATTRIBUTE_ON_OFF;
		readReportConfigurationCommand(0, false, true, node);
	}

	public interface ZBGenOnOffStateListener {
			void showState(byte value);
	}
	private ZBGenOnOffStateListener mStateListener;
	public void setZBGenOnOffStateListener(ZBGenOnOffStateListener lis)
	{
		mStateListener = lis;
	}
}
