/*
 * Sends IR data in chunks, opens IR learning for a number of seconds, answers learned-IR frames,
 * and parses the device's replies. Each outgoing frame has a five-byte header (callback id, total
 * data length in two bytes, chunk length, and a caller-supplied value) followed by at most 74 data
 * bytes. Send and allow-learn replies fill cbId, isSucceed and seqNum, while learn frames produce
 * a LearnIRPackage.
 */
package com.bralerex.netcommand.zb;

import com.dratara.utils.ByteUtils;

public class ZBIRCmds extends ZBBaseCommand {

	public static final int COMMAND_ID = 0x16;
	
	public static final byte  ALLOW_LEARN_IR = 0x01;
	public static final byte  IR_LEARN = 0x02;
	public static final byte  SEND_IR_DATA = 0x00;
	
	public static final byte  SEND_IR_DATA_RSP = 0x00;
	public static final byte  ALLOW_LEARN_IR_RSP = 0x01;
	public static final byte  IR_LEARN_RSP = 0x02;
	
	/**
	 * A chunk carries at most 74 data bytes behind the five-byte header, so a frame is at most 79
	 * bytes.
	 */
	private static final int MAX_FRAME_SIZE = 74;
	private static final int FRAME_HEAD_SIZE = 5;
	
	private boolean isSucceed;
	private byte cbId;
	private byte seqNum;
	private LearnIRPackage pckage;
	
	
	public ZBIRCmds(){
		super(COMMAND_ID);
	}
	
	
	public byte getCbId() {
		return cbId;
	}
	
	public boolean isSucceed(){
		return isSucceed;
	}

	@Override
	public byte getSeqNum(){
		return seqNum;
	}
	
	public LearnIRPackage getLearnIRPckage(){
		return pckage;
	}
	
	/**
	 * Returns the chunk length so the caller can advance offSet and call again. With 200 data
	 * bytes, offset 0 sends 74 bytes and offset 148 sends 52.
	 */
	public int packIrData(int cbId , byte[] data ,int offSet , int wellKnownSize){
		
		int len = data.length - offSet;
		if (len > MAX_FRAME_SIZE){
			len = MAX_FRAME_SIZE;
		}
		
		byte[] command = new byte[len + FRAME_HEAD_SIZE];
		command[0] = ByteUtils.getByte(cbId);
		byte[] bsLen = ByteUtils.getBytes(data.length);
		// The header carries the full data length, not the chunk's. At offset 148 of 200, bytes 1
		// and 2 encode 200, byte 3 holds 52, and the frame is 57 bytes long.
		command[1] = bsLen[0];
		command[2] = bsLen[1];
		command[3] = ByteUtils.getByte(len);
		command[4] = ByteUtils.getByte(wellKnownSize);
		System.arraycopy(data, offSet, command, 5, len);
		setSpecificCommand(SEND_IR_DATA, command);
		return len;
	}
	
	public void allowLearnIrModel(int second){
		// The learning window in seconds is sent as two bytes.
		byte[] bs = ByteUtils.getBytes(second);
		setSpecificCommand(ALLOW_LEARN_IR, bs[0], bs[1]);
	}

	public void sendLearnIRRsp(byte cbid , byte status , byte seqNumber){
		// Echoes the callback id, status and sequence number back under the IR_LEARN command.
		setSpecificCommand(IR_LEARN, cbid, status ,seqNumber);
	}
	
	@Override
	protected boolean parserSpecificCommand(byte commandid, byte[] bs, int code) {
		switch (commandid) {
		case SEND_IR_DATA_RSP:
			cbId = bs[0];
			isSucceed = bs[1] == 0;
			seqNum = bs[2];
			break;
		case ALLOW_LEARN_IR_RSP:
			cbId = bs[0];
			isSucceed = bs[1] == 0;
			break;
		case IR_LEARN_RSP: {
			// A learn frame needs at least its five-byte header, and anything shorter is rejected.
			if (bs == null || bs.length < FRAME_HEAD_SIZE) {
				return false;
			}
			byte cbid = bs[0];
			int pcklen = ByteUtils.getInteger(bs[1], bs[2]);
			int signalLen = ByteUtils.getInteger(bs[3]);
			// This local variable shadows the seqNum field, so learn frames leave getSeqNum
			// unchanged.
			int seqNum = ByteUtils.getInteger(bs[4]);
			// The declared signal length must fit the bytes after the header: with bs of 15 bytes,
			// 10 is accepted and 11 is rejected.
			if (signalLen < 0 || signalLen > bs.length - FRAME_HEAD_SIZE) {
				return false;
			}
			byte[] sigl = new byte[signalLen];
			System.arraycopy(bs, FRAME_HEAD_SIZE, sigl, 0, signalLen);
			pckage = new LearnIRPackage(cbid, pcklen, signalLen, seqNum, sigl);
			break;
		}
		}
		
		return true;
	}
	
	@Override
	public void onCmdClick(int id) {
		
	}

	@Override
	public String getCmdName() {
		return "IR cmd";
	}
	
	
	/**
	 * Holds one parsed learn frame. dataFrame is the signal copied out of the payload, starting
	 * after the header.
	 */
	public static class LearnIRPackage{
		public final byte cbId;
		public final int pckgLen;
		public final int siglLen;
		public final int seqNumber;
		public final byte[] dataFrame;
		public LearnIRPackage(byte cbId,int pckgLen,int siglLen ,int seqNumber,byte[] data){
			this.cbId = cbId;
			this.pckgLen = pckgLen;
			this.siglLen = siglLen;
			this.seqNumber = seqNumber;
			this.dataFrame = data;
		}
	}
	
}
