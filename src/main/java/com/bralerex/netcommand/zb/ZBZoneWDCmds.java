/*
 * Builds commands for the warning device cluster (0x0502): a read of the maximum-duration
 * attribute, a start/stop warning command and a squawk command. The warning and squawk commands
 * each pack mode, strobe and level into one byte by bit shifts, and the constants above are the
 * values those shifts take. Only onCmdClick sends anything; the two setters just stage the command
 * in the base class.
 */
package com.bralerex.netcommand.zb;

import android.util.Log;

import com.dratara.utils.ByteUtils;

/**
 * 安全模块WD启动/停止告警、报警
 */

public class ZBZoneWDCmds extends ZBBaseCommand {
    public static final int COMMAND_ID = 0x0502;					//命令ID

	public final static byte CMD_WARNING = 0x00;
	public final static byte CMD_SQUAWK = 0x01;
	
	public final static byte STROBE_NO = 0x00;  //LED不闪烁
	public final static byte STROBE = 0x01;   //LED闪烁

	public final static byte WARNING_MODE_STOP = 0x00;       //停止警报
	public final static byte WARNING_MODE_BURGLAR = 0x01;    //激活警报（盗窃警报）
	public final static byte WARNING_MODE_FIRE = 0x02;       //激活警报（火警）
	public final static byte WARNING_MODE_EMERGENCY = 0x03;  //激活警报（紧急警报）
    public final static byte WARNING_MODE_ARM = 0x04;        //布防
    public final static byte WARNING_MODE_DISARM = 0x05;     //撤防
    public final static byte WARNING_MODE_HOMEARM = 0x06;    //在家撤防
    public final static byte WARNING_MODE_ENABLESIREN = 0x07;    //启用从喇叭
    public final static byte WARNING_MODE_DISABLESIREN = 0x08;    //关闭从喇叭
	
	
	public final static byte SQUAWK_MODE_ARMED = 0x00;       //布防 
	public final static byte SQUAWK_MODE_DISARMED = 0x01;    //撤防
	
	public final static byte SQUAWK_LEVEL_LOW = 0x00;
	public final static byte SQUAWK_LEVEL_MEDIUM = 0x01;
	public final static byte SQUAWK_LEVEL_HIGH = 0x02;
	public final static byte SQUAWK_LEVEL_VERY_HIGH = 0x03;
	
	public static final int ATTR_MAXDURATION = 0x0000;
    
	public ZBZoneWDCmds(){
		super(COMMAND_ID);
		addItem("MaxDuration", ATTR_MAXDURATION);
	}

	@Override
	public void onCmdClick(int id) {
		if(ep == null){
			return;
		}
		
		switch(id) {
		case ATTR_MAXDURATION:
			readCommand(id);
			ep.sendNwtCommand(this);
			break;
		}
	}

	@Override
	public String getCmdName() {
		return "Zone WD Cluster";
	}

	/**
	 * Bits 4–7 carry the mode, bit 2 the strobe, and bit 0 is set for any non-stop mode. Burglar
	 * with strobe gives 0x10|0x04|0x01 = 0x15, and stop without strobe gives 0x00. Only the first
	 * two bytes that ByteUtils.getBytes returns for duration are sent.
	 */
	public void setWarningCommand(byte mode,byte strobe, int duration){
		byte info = (byte)((byte)(mode << 4) | (byte)(strobe << 2));

		if (mode != 0)
		{
			info |= 0x01;
		}
		byte[] durations = ByteUtils.getBytes(duration);
		
		byte[] data = new byte[3];
		data[0] = info;		
		data[1] = durations[0];
		data[2] = durations[1];
		Log.v("zigbee", "startWarn: " + ByteUtils.getHexString(data));
		setSpecificCommand(CMD_WARNING, data);
	}
	
	public void setSquawkCommand(byte mode,byte strobe, byte squawkLevel){
		// Bits 4–7 carry the mode, bit 3 the strobe and bits 0–1 the level, so disarmed with
		// strobe at high gives 0x10|0x08|0x02 = 0x1A. The level must stay within 0–3 or it
		// overlaps the strobe bit.
		byte info = (byte)((byte)(mode << 4) | (byte)(strobe << 3) | squawkLevel);

		byte[] data = new byte[1];
		data[0] = info;		
		
		Log.v("zigbee", "setSquawk: " + data[0]);
		
		setCommandInfo(0, (byte) 0,true,false,false,CMD_SQUAWK, data);
	}

}
