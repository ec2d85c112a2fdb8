/*
 * Drives the IAS zone cluster (0x0500) of a remote endpoint. It queues attribute reads for zone
 * state, type and status, decodes read replies in parserReadRsp and decodes unsolicited commands
 * in parserSpecificCommand. A status-attribute reply and a zone status change notification both
 * store zoneStatus and then call alarm, which splits the bits into flags and passes them to the
 * registered listener. An enroll request is answered at once with an enroll response sent through
 * ep, the endpoint held by the base class. Report configuration and the CIE address write reuse
 * the base class's configure, read and write helpers.
 */
package com.bralerex.netcommand.zb;

import com.dratara.utils.ByteUtils;
import com.bralerex.devicemanager.LocalDevice;

public class ZBZoneIASCmds extends ZBBaseCommand {
    public static final int COMMAND_ID = 0x0500;					//命令ID

	public static final int IAS_CIE_ADDRESS = 0x0010;	//设置绑定地址

	public final static byte CMD_ZONE_STATUS_CHANGE_NOTIFICATION = 0x00;
	/**
	 * Shares the value 0x00 with the status change notification. It is only used outgoing, in
	 * zoneEnrollRequest, while an incoming 0x00 is parsed as a status change.
	 */
	public final static byte CMD_ZONE_ENROLL_RSP = 0x00;
	public final static byte CMD_ZONE_ENROLL_REQUEST = 0x01;

	public static final int ATTRIBUTE_ZONE_STATE = 0x0000;
    public static final int ATTRIBUTE_ZONE_TYPE = 0x0001;
    public static final int ATTRIBUTE_ZONE_STATUS = 0x0002;
    
    //交流电错误
    private static final int AC_MASK = 0x80;
    //故障
    private static final int TROUBLE_MASK = 0x40;
    //恢复报告
    private static final int RESTORE_REPORTS_MASK = 0x20;
    //常规报告
    private static final int SUPERVISION_REPORTS_MASK = 0x10;
    //电池错误
    private static final int BATTERY_MASK = 0x08;
    //窜改
    private static final int TAMPER_MASK = 0x04;
    //报警1
    private static final int ALRAM1_MASK = 0x01;
    //报警2
    private static final int ALRAM2_MASK = 0x02; 
 
    //其他错误
    private static final int OTHER_MASK = 0xFF00; 
    
	private ZBZoneIASListener mListener;
	
    /**
     * Attribute ID of the last read response handled. It is set even when the ID is not one of the
     * three known attributes.
     */
    private int mRequestType;
    private int mZoneType;
    private int mZoneState;
    private int zoneStatus;
    private int extendedStatus;
    private boolean isPeriodic;
    private boolean isReset;
    /**
     * Taken from bytes 2–3 of an enroll request. getZoneId returns it, and its low byte becomes
     * the assigned zone ID in the reply.
     */
    private int mZoneManuCode;

	/**
	 * 移动侦测命令构造
	 */
	public ZBZoneIASCmds(){
		super(COMMAND_ID);
        addItem("zone state", ATTRIBUTE_ZONE_STATE);
        addItem("zone status", ATTRIBUTE_ZONE_STATUS);
        addItem("zone type", ATTRIBUTE_ZONE_TYPE);
	}
	
	public void requestZoneState() {
		readCommand(ATTRIBUTE_ZONE_STATE);
	}
	
	public void requestZoneType() {
		readCommand(ATTRIBUTE_ZONE_TYPE);
	}
	
	public void requestZoneStatus() {
		readCommand(ATTRIBUTE_ZONE_STATUS);
	}
	
	public void requestAll() {
		readCommand(ATTRIBUTE_ZONE_STATE, ATTRIBUTE_ZONE_TYPE, ATTRIBUTE_ZONE_STATUS);
	}
	
	public int getRequestType() {
		return mRequestType;
	}
	
	public int getZoneState() {
		return mZoneState;
	}
	
	public int getZoneType() {
		return mZoneType;
	}
	
	/**
	 * Returns false for an unknown attribute and leaves every stored value unchanged except
	 * mRequestType. Only the status attribute triggers listener callbacks, and the frame status is
	 * passed to alarm as its channel argument.
	 */
	@Override
	protected boolean parserReadRsp(int attrID, byte[] value, int status) {
		mRequestType = attrID;
		switch (attrID) {
		case ATTRIBUTE_ZONE_STATE:
			mZoneState = ByteUtils.getInteger(value);
			break;
		case ATTRIBUTE_ZONE_TYPE:
			mZoneType = ByteUtils.getInteger(value);
			break;	
		case ATTRIBUTE_ZONE_STATUS:
			zoneStatus = ByteUtils.getInteger(value);
			alarm(status);
			break;
		default:
			return false;
		}
		return true;
	}

    /**
     * True only when every bit of mask is set; with the single-bit masks above this is a plain bit
     * test.
     */
    private boolean isMask(int value, int mask) {
        return (value & mask) == mask;
    } 
    
    public boolean isPeriodic() {
		return isPeriodic;
	}
    
    public boolean isReset() {
		return isReset;
	}
    
    /**
     * Runs after zoneStatus is updated, and refreshes the periodic and reset flags even when no
     * listener is set. The alarm and tamper callbacks fire on every call with a true or false
     * flag, while the battery, trouble, AC and high-byte callbacks fire only when their bits are
     * set. Example: status 0x0021 reports reset=true with alarm 1 raised and alarm 2 cleared, and
     * nothing else.
     */
    private void alarm(int channel) {
    	int value = zoneStatus;
    	isPeriodic = isMask(value, SUPERVISION_REPORTS_MASK);
    	isReset = isMask(value, RESTORE_REPORTS_MASK);
    	if (mListener != null) {
            mListener.alarmed1(isReset, isMask(value, ALRAM1_MASK), channel);
            mListener.alarmed2(isReset, isMask(value, ALRAM2_MASK), channel);
            mListener.tampered(isMask(value, TAMPER_MASK), channel);
            if (isMask(value, BATTERY_MASK)) {
                mListener.lowBattery(channel);
            } 
            if (isMask(value, TROUBLE_MASK)) {
                mListener.trouble(channel);
            } 
            if (isMask(value, AC_MASK)) {
                mListener.acFault(channel);
            } 
            
            if ((value & OTHER_MASK) != 0) {
            	mListener.other((value & OTHER_MASK), channel);
            }
        }
    }

	/**
	 * 设置侦测回调
	 * @param listener
	 */
	public void setZBZoneIASListener(ZBZoneIASListener listener){
		mListener = listener;
	}

	public interface ZBZoneIASListener{
		void alarmed1(boolean reset, boolean isAlarmed, int channel);
	    void alarmed2(boolean reset, boolean isAlarmed, int channel);
    	void tampered(boolean isAlarmed, int channel);
    	void lowBattery(int channel);
    	void trouble(int channel);
    	void acFault(int channel);
    	void other(int status, int channel);
	}

	public int getZoneStatus() {
		return zoneStatus;
	}

	public int getExtendedStatus() {
		return extendedStatus;
	}

	public int getZoneId() {
		return mZoneManuCode;
	}

	/**
	 * The notification reads bytes 0–2 (status in 0–1, extended status in 2) and the enroll
	 * request reads bytes 0–3. No catch here handles a shorter array, and unknown IDs fall through
	 * to the base class.
	 */
	@Override
	protected boolean parserSpecificCommand(byte commandID, byte[] content, int status) {
		boolean isOK = true;
		switch (commandID) {
		case CMD_ZONE_STATUS_CHANGE_NOTIFICATION:
			zoneStatus = ByteUtils.getInteger(content[0], content[1]);
			extendedStatus = ByteUtils.getInteger(content[2]);
			alarm(status);
			break;
		case CMD_ZONE_ENROLL_REQUEST:
			mZoneType = ByteUtils.getInteger(content[0], content[1]);
			mZoneManuCode = ByteUtils.getInteger(content[2], content[3]);
			zoneEnrollRequest(mZoneManuCode);
			break;
		default:
			isOK = super.parserSpecificCommand(commandID, content, status);
			break;
		}
		return isOK;
	}

	/**
	 * Replies with response code 0 and the low byte of the code as the zone ID, so 0x1234 assigns
	 * 0x34. ep is dereferenced without a null check.
	 */
	private void zoneEnrollRequest(int zoneManufacturerCode){
		byte enrollResponseCode = 0, assignZoneId = (byte)zoneManufacturerCode;
		setSpecificCommand(CMD_ZONE_ENROLL_RSP, enrollResponseCode, assignZoneId);
		ep.sendNwtCommand(this);
	}

	/**
	 * Each of the three attribute IDs queues a single read and sends it at once; other IDs, or a
	 * null endpoint, do nothing.
	 */
	@Override
	public void onCmdClick(int id) {
		if(ep == null){
			return;
		}
		
		switch(id) {
		case ATTRIBUTE_ZONE_STATE:
		case ATTRIBUTE_ZONE_TYPE:
		case ATTRIBUTE_ZONE_STATUS:
			readCommand(id);
			ep.sendNwtCommand(this);
			break;
		}
	}

	@Override
	public String getCmdName() {
		return "Zone IAS Cluster";
	}

	/**
	 * The two timeout methods use direction true and the two report-time methods use false. All
	 * four read ep's parent manufacturer code, so ep must be set first.
	 */
	public void setStatusTimeout(int outTime) {
		ConfigureNode node = new ConfigureNode();
		node.direction = true;//上报方向
		node.attrId = ATTRIBUTE_ZONE_STATUS;
		node.timeOut = outTime;
		configueReportCommand(ep.getParent().getManuCode(), false, false, node);
	}

	public void getStatusTimeout() {
		ConfigureNode node = new ConfigureNode();
		node.direction = true;//上报方向
		node.attrId = ATTRIBUTE_ZONE_STATUS;

		readReportConfigurationCommand(ep.getParent().getManuCode(), false, false, node);
	}
	
	/**
	 * reportTime is clamped into [min, max] and used as the maximum interval. With min 10 and max
	 * 300, an input of 5 gives 10 and 600 gives 300; min is passed unchanged as the minimum
	 * interval.
	 */
	public void setStatusReportTime(int reportTime, int min, int max) {
		if (reportTime <= min) {
			reportTime = min;
		} else if (reportTime >= max) {
			reportTime = max;
		}
		ConfigureNode node = new ConfigureNode();
		node.direction = false;//上报方向
		node.attrId = ATTRIBUTE_ZONE_STATUS;
		node.dataType = 0x19;
		node.minInterval = min;
		node.maxInterval = reportTime;
		configueReportCommand(ep.getParent().getManuCode(), false, false, node);
	}

	public void getStatusReportTime() {
		ConfigureNode node = new ConfigureNode();
		node.direction = false;//上报方向
		node.attrId = ATTRIBUTE_ZONE_STATUS;

		readReportConfigurationCommand(ep.getParent().getManuCode(), false, false, node);
	}

	/**
	 * Writes this device's own IEEE address into attribute 0x0010 with data type 0xF0. The address
	 * comes from the LocalDevice singleton and is converted to bytes; the write is only queued and
	 * nothing is sent here.
	 */
	public void setIasCieAddress(){
		ZBBaseCommand.WriteNode node = new ZBBaseCommand.WriteNode();
		node.attrId = IAS_CIE_ADDRESS;
		node.dataType = (byte) 0xF0;	//IEEE地址类型

		LocalDevice mLocalDevice = LocalDevice.getInstance();
		node.data = ByteUtils.getBytesFromLong(mLocalDevice.getZBIeeeAddr());

		writeCommand(node);
	}

	public void getIasCieAddress(){
		readCommand(IAS_CIE_ADDRESS);
	}
}
