/*
 * Sends frames to the radio module. calculateCrc rebuilds each frame with a two-byte checksum, and
 * writeFrame passes it to cc1110Send under a lock on the singleton, reporting success only when
 * every byte is accepted.
 */
package com.valnofen.lyt.radiosecurity;

import com.valnofen.MazeDomotics.LytCc1110;

public class RadioSecurityLowLevelWrite {
	static RadioSecurityLowLevelWrite instance = null;
	
	static RadioSecurityLowLevelWrite getInstance() {
		if (instance == null) {
			instance = new RadioSecurityLowLevelWrite();
		}
		return instance;
	}
	
	boolean sendAck() {
		byte[] ackFrame = { (byte) 0xA5, 0x03, 0x01, 0x00, 0x00 };
		return 	writeFrame(ackFrame);
	}
	
	boolean writeFrame(byte[] frame) {
		boolean bRet = false;
		
		byte[] bs = calculateCrc(frame);
		if (bs != null) {
			synchronized(instance) {
				if (LytCc1110.cc1110Send(bs, bs.length) == bs.length) {
					bRet = true;
				} else {
					bRet = false;
				}
			}
		} 
		return bRet;
	}
	
	byte[] calculateCrc(byte[] frame) {
		byte[] rVal = null;
		int nByte;
		int len;

		// Copies the first frame[1] bytes, so the array must hold that many, then appends the
		// negated 16-bit sum of them big-endian. For the ack, A5 03 01 sums to 169, giving A5 03
		// 01 FF 57.
		if ((frame != null) && (frame.length >= 2)) {
			// length byte is unsigned
			if (frame[1] < 0) {
				len = frame[1] + 256;
			} else {
				len = frame[1];
			}
			rVal = new byte[len+2];
			short wCrc = (short) 0xFFFF;
			for (nByte = 0; nByte <= (len - 1); nByte++) {
				rVal[nByte] = frame[nByte];
				wCrc = (short) (wCrc - ((short)frame[nByte] & 0x00FF));
			}
			wCrc++;
			
			rVal[nByte++] = (byte) ((wCrc & 0xFF00) >> 8);
			rVal[nByte++] = (byte) (wCrc & 0xFF);
		}
		return rVal;		
	}

}
