/*
 * Hands out 8-byte receiver nonces and remembers each one in a 50-slot table, keyed by its first
 * byte (si); an si of 0 marks a free slot. getReciverNonce returns a copy of the matching entry
 * and frees the slot, so each nonce can be fetched only once. NonceProtector counts down each live
 * entry on every onDealing run and frees it once the count is used up. initNoceHelper must run
 * first, because it creates mRandom and the table entries.
 */
package com.dratara.zwsecurity.layerhelper;

import com.dratara.utils.ByteUtils;
import com.dratara.utils.ServiceModel;

import java.security.SecureRandom;
import java.util.Random;

//nonce helper是为了现在随机数的新鲜性和有效时间而设计的，他负责sender随机数的产生和receiver随机数的产生，
//以及负责随机数的维护应该包括新鲜度和有效时间的维护
class NonceHelper {

	private static final int SENDER_NONCE_SIZE = 8;
	private static final int NONCE_LEVE_TIME = 30;
	
	
	
	private static final int NONCE_DEALING_TIME = 150;

	/**
	 * Entries stay null until resetTable fills them.
	 */
	private final NonceNode[] nonceTable = new NonceNode[50];
	private Random mRandom;
	private NonceProtector mNonceProtector = new NonceProtector();

	class NonceNode {
		
		final byte[] nonce=new byte[8];
		private byte si;
		// 使用何种随机数由外部决定,这里只是对存活周期做了规定
		// 存活时间，以NonceProtector的轮询次数计
		private int liveTime;

		NonceNode() {

		}

		NonceNode(byte[] nonce) {
			born(nonce);
		}

		private synchronized void born(byte[] nonce) {
			si=nonce[0];
			liveTime = NONCE_LEVE_TIME;
			System.arraycopy(nonce, 0, this.nonce, 0, SENDER_NONCE_SIZE);
			
		}

		void born(NonceNode node) {
			born(node.nonce);
		}

		boolean isLive() {
			return si != 0;
		}

		synchronized void reset() {
			si = 0;
			liveTime = 0;
		}

		/**
		 * With liveTime 30, thirty runs count down to 0 and the next run frees the node.
		 */
		void live() {
			if (liveTime > 0) {
				liveTime--;
			} else if (liveTime == 0 && si != 0) {
				reset();
			}
		}
		
		boolean isSi(byte si){
			return this.si==si;
		}

		@Override
		public boolean equals(Object o) {
			// Only si is compared, so two nonces with the same first byte count as equal.
			return o instanceof NonceNode&&((NonceNode) o).si == si;
		}

	}

	void initNoceHelper() {
		mRandom = new SecureRandom();
			resetTable();
			mNonceProtector.start();
		
	}

	private void resetTable() {
		int i = 0;
		for (NonceNode n : nonceTable) {
			if(n!=null){
				n.reset();
			}else{
				nonceTable[i] = new NonceNode();
			}
			i++;
		}
	}

	byte[] createNonce() {
		return getRNGData(8);
	}

	byte[] createReciverNonce() {
		NonceNode node = null;
		byte[] nonce = getRNGData(SENDER_NONCE_SIZE);
		// A first byte of 0 would read as a free slot, so it is raised to 1.
		if (nonce[0] == 0) {
			nonce[0]++;
		}
		NonceNode n = new NonceNode(nonce);
		// For example, if si 5 is live, the code tries 6, 7 and 8; if all are taken or the table
		// is full, it returns null.
		for (int i = 0; i < 4; i++) {
			if (!isInTable(n)) {
				node = n;
				break;
			}
			// si已被占用，换一个si重试
			nonce[0]++;
			n = new NonceNode(nonce);
		}
		// The table slot holds its own copy, made by born, so the caller's array is separate from
		// it.
		return node != null ? node.nonce : null;
	}
	byte[] getReciverNonce(byte si){
		if(si==0)return null;
		for(NonceNode node:nonceTable){
			if(node.isSi(si)){
				byte[] ri=node.nonce.clone();
				node.reset();
				return ri;
			}
		}
		return null;
	}
	void recycle(){
		resetTable();
		mNonceProtector.stop();
	}

	/**
	 * Returns true if the si is already present or no slot is free; otherwise it claims the first
	 * free slot and returns false.
	 */
	private boolean isInTable(NonceNode node) {
		boolean isLive = true;
		for (NonceNode n : nonceTable) {
			if (n.equals(node)) {
				return true;
			}
		}
		for (NonceNode n : nonceTable) {
			if (!n.isLive()) {
				n.born(node);
				isLive = false;
				break;
			}
		}
		return isLive;
	}

	private byte[] getRNGData(int size) {
		byte[] b = new byte[size];
		int L = size;
		int append = 0;
		// Each pass copies up to 8 bytes of one nextLong; for size 12, the first pass copies 8
		// bytes and the second copies the remaining 4.
		do {
			byte[] d = ByteUtils.getBytesFromLong(mRandom.nextLong());
			if (L > 8)
				L = 8;

			System.arraycopy(d, 0, b, append, L);
			append+=L;
			L=size-append;
		} while (L > 0);

		return b;
	}

	//定时递减各节点的存活时间
	private class NonceProtector extends ServiceModel {

		NonceProtector() {
			setDealingTime(NONCE_DEALING_TIME);
		}

		@Override
		protected void onStart() {
			
		}

		@Override
		protected void onStop() {
			
		}

		@Override
		protected void onDealing() {
			// Runs every NONCE_DEALING_TIME, as set in the constructor.
			for (NonceNode n : nonceTable) {
				n.live();
			}

		}

	}

}
