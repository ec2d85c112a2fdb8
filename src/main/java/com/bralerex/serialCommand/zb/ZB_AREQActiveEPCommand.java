/*
 * Parses the active-endpoint reply frame (type 0x45, ID 0x85) from the serial link into a success
 * flag, a network address and an endpoint list; it packs no content.
 */
package com.bralerex.serialCommand.zb;

import android.util.Log;

import com.dratara.utils.ByteUtils;
import com.bralerex.devicemanager.ZB_SOFSerialFrame;

/**
 * 请求节点激活终端查询，命令类型:0x45，命令ID:0x85，因此命令类型ID为:0x4585
 */
public class ZB_AREQActiveEPCommand extends ZB_SOFSerialFrame {
	private static final byte COMMAND_TYPE = 0x45;	//命令类型
	private static final byte COMMAND_ID = (byte)0x85;	//命令ID
	private static final int CONTENT_SIZE_MIN = 6;	//最小数据字节长度
	
	/**
	 * Masking with 0xFF stops the negative byte 0x85 from sign-extending. Unmasked, (byte)0x85
	 * widens to 0xFFFFFF85 and the OR would bury the type; masked, the result is 0x4500 | 0x85 =
	 * 0x4585.
	 */
	public static final int COMMAND_TYPE_ID = 
			(COMMAND_TYPE&0x00FF) << 8
			| (COMMAND_ID&0x00FF);
	
	private boolean mStatus;
	private int mDeviceNodeId;
	private int mNwtAddr;
	private byte[] mEPs;
	
	protected ZB_AREQActiveEPCommand() {
			super(COMMAND_TYPE, COMMAND_ID);
	}

	/**
	 * Layout: node ID at 2–3, status at 4, network address at 5–6, endpoint count at 7 and
	 * endpoints from 8. Only content longer than 6 bytes with status 0 succeeds, and the node ID
	 * is read in every case. Any index error is caught and reported as failure, but fields set
	 * before it stay set.
	 */
	@Override
	protected boolean parserCommandContent(byte[] content) {
		mStatus = false;
		try{
			if(content.length > CONTENT_SIZE_MIN){	//有附加数据	
				//索引5开始
				mStatus = (content[4] == 0);	//0为Success
				if(mStatus){//get nwt address parsing
					mNwtAddr = ByteUtils.getInteger(content[5], content[6]);
					int n = ByteUtils.getInteger(content[7]);
					mEPs = new byte[n];
					System.arraycopy(content, 8, mEPs, 0, n);
				}
			}else if(content.length == CONTENT_SIZE_MIN){//没有附加数据
				mStatus = false;
			}

			mDeviceNodeId = ByteUtils.getInteger(content[2], content[3]);
		}catch( Exception e ){
			Log.e("zigbee", "Parsing of command " + COMMAND_TYPE_ID + " failed: " + e.toString());
			mStatus = false;
		}

		return mStatus;
	}

	public boolean isSucceed(){
		return mStatus;
	}
	
	public int getNwtAddr() {
		return mNwtAddr;
	}

	public byte[] getEPList(){
		return mEPs;
	}
	
	@Override
	protected byte[] packCommandContent() {
		return null;
	}

	@Override
	protected void onSetWattingResponseResult(boolean isSucceed) {
	}

	@Override
	public boolean isLocalSerialFrame() {
		return false;
	}

	@Override
	public int getSourceDeviceNodeId() {
		return mDeviceNodeId;
	}
}
