/*
 * Keeps up to 255 nonces in a table indexed by each nonce's first byte, each living for a set time
 * under TimeNodeManager. createNonce hands out the nonce of the first free or expired slot.
 * setNoce puts a slot, chosen by id, back on the timer. getReciverNonce returns a live nonce and
 * takes it off the timer. create must run before use, since it fetches the manager and the random
 * source.
 */
package com.valnofen.local.device.zw.cmdlayer.security;

import com.valnofen.local.device.zw.TimeNodeManager;
import com.valnofen.objects.IObject;
import com.valnofen.utils.ByteUtils;

import java.security.SecureRandom;
import java.util.Random;

/**
 * This class helps to hold Nonce datas.
 * When security node executes getNonce commands or sets an nonce, the data
 * will be cached in this class.
 *
 */
/*package*/ class NonceHelper implements IObject {

	private static final int Nonce_Living_Time = 10000;
	
	private TimeNodeManager mNodeManager;
	private NonceNode[] mNodesTable;
	
	private static final int NONCE_SIZE = 8;
	
	/** 0x00 is invalid */
	private static final int Table_Size = 256;
	
	private Random mRandom;
	
	NonceHelper(){
		mNodesTable = new NonceNode[Table_Size];
	}
	
	@Override
	public void create(){
		if(mNodeManager==null){
			mNodeManager = TimeNodeManager.getTimeNodeManager();
			mRandom = new SecureRandom();
		}
	}
	
	/**
	 * Fills width bytes from successive 8-byte longs, copying from the last long only what is
	 * still needed; for NONCE_SIZE a single long suffices.
	 */
	private byte[] getRNGData(int width){
		byte[] RNG = new byte[width];
        int copyCount = width;
        int beginIndex = 0;
        byte[] temp;
        do{
	      	temp = ByteUtils.getBytesFromLong(mRandom.nextLong());
	      	if(copyCount>NONCE_SIZE){
	      		copyCount = NONCE_SIZE;
	      	}
	      	System.arraycopy(temp, 0, RNG, beginIndex, copyCount);
	      	beginIndex += copyCount;
	      	copyCount = width-beginIndex;
        }while(copyCount>0);
        return RNG;
	}
	
	
	/**
	 * This function is added to support nonce report command.
	 * @param si
	 */
	void setNoce(byte si){
		int index = ByteUtils.getInteger(si);
		if(mNodesTable[index] == null){
			mNodesTable[index] = new NonceNode(index);
		}
		mNodeManager.addTimeNode(mNodesTable[index], Nonce_Living_Time);
	}
	
	byte[] createNonce(int livingTime){
		// Slot 0 is skipped, so a nonce's first byte, its slot id, is never zero. Returns null
		// when all 255 slots are live.
		for(int i=1;i<Table_Size;i++){
			if(mNodesTable[i] == null){
				mNodesTable[i] = new NonceNode(i);
				mNodeManager.addTimeNode(mNodesTable[i], livingTime);
				return mNodesTable[i].nonce;
			}else if(!mNodesTable[i].isLive){
				mNodeManager.addTimeNode(mNodesTable[i], livingTime);
				return mNodesTable[i].nonce;
			}
		}
		return null;
	}
	
	byte[] getReciverNonce(byte si){
		
		NonceNode node = mNodesTable[ByteUtils.getInteger(si)];
		if(node==null){
			return null;
		}
		
		if(node.isLive){
			// used once: taken off the timer, so the slot is born again with a fresh nonce
			mNodeManager.removeTimeNode(node);
			return node.nonce;
		}else{
			return null;
		}
	}
	
	class NonceNode extends TimeNodeManager.TimeNode{
		private byte[] nonce;//[0:7] 
		private byte si;
		private boolean isLive;
		
		NonceNode(int si){
			super();
			this.si = ByteUtils.getByte(si);
		}

		/**
		 * beBorn and beDead are TimeNode callbacks. Each rebirth draws fresh random bytes, then
		 * overwrites byte 0 with the slot id so that getReciverNonce can find the nonce by that
		 * byte.
		 */
		@Override
		protected void beBorn() {
			isLive = true;
			nonce = getRNGData(NONCE_SIZE);
			nonce[0] = si;
		}

		@Override
		protected void beDead() {
			isLive = false;
		}
	}
	
	
	@Override
	public void recycle() {
		mNodeManager=null;
	}
}
