/*
 * Runs one background thread that polls the cc1110 driver for received bytes and assembles them
 * into frames with a byte-by-byte state machine. A frame starts with 0xA5, its next byte gives a
 * length, and the bytes after that are collected into the shared IncomingFrame until the count
 * runs out. Frames whose checksum matches go to RadioSecurityIncomingFrameHandler; the others are
 * only logged. start and stop switch the thread on and off through the static status flag, which
 * run sets back to STOP when it exits.
 */
package com.valnofen.lyt.radiosecurity;

import com.valnofen.MazeDomotics.LytCc1110;

import java.util.ArrayList;

class RadioSecurityLowLevelReadRunnable implements Runnable {
	private static RadioSecurityLowLevelReadRunnable instance = null;
	enum RadioReadThreadStatus { STOP, RUNNING };
	private static RadioReadThreadStatus status = RadioReadThreadStatus.STOP;
	private static Thread readThread;
	
	private RadioSecurityLowLevelReadRunnable() {
		setStatus(RadioReadThreadStatus.STOP);
	}
	
	static 	RadioSecurityLowLevelReadRunnable getInstance() {
		if (instance == null) {
			instance = new RadioSecurityLowLevelReadRunnable();
		}
		return instance;
	}
	
	/**
	 * Returns false without starting anything if a read thread is already running.
	 */
	synchronized boolean start() {
		boolean bRet = false;
		
		if (getStatus() == RadioReadThreadStatus.STOP) {
			setStatus(RadioReadThreadStatus.RUNNING);
			readThread = new Thread(this, "RadioSecurityLowLevelReadRunnable - readThread");
			readThread.start();
			bRet = true;
		}
		return bRet;
	}
	
	/**
	 * Interrupts the thread and polls every 10 ms until run has set STOP, so on return no read is
	 * in progress; interrupts of this wait are ignored.
	 */
	synchronized boolean stop() {
		boolean bRet = false;
		
		if (getStatus() == RadioReadThreadStatus.RUNNING) {
			readThread.interrupt();
			while(getStatus() != RadioReadThreadStatus.STOP) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
			}
			bRet = true;
		}
		return bRet;
	}

	@Override
	public void run() {
		int i;
		int readbytes;
		
		byte[] buf = new byte[256];
		
		// Exits only when interrupted; an interrupt that lands during the sleep below is
		// restored on the thread, so the loop exits on its next check.
		while (!Thread.currentThread().isInterrupted()) {
			readbytes = LytCc1110.cc1110Read(buf, 1);
			
			for (i = 0; i < readbytes; i++) {
				byteReceived(buf[i]);
			}
			
			// Sleeps only when the read returned no bytes, so a busy link is drained without
			// delay.
			if (readbytes == 0) {
				try {
					Thread.sleep(25);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
		setStatus(RadioReadThreadStatus.STOP);
	}

	private enum ReceiveStatus { URSM_WAIT_START_BYTE, URSM_WAIT_LENGHT, URSM_WAIT_DATA } 
	private ReceiveStatus receiveStatus = ReceiveStatus.URSM_WAIT_START_BYTE;
	/**
	 * Bytes still to collect in URSM_WAIT_DATA. Parser state is not reset by stop or start, so a
	 * partial frame continues with the next bytes received.
	 */
	private int expectedBytes = 0;
	
	RadioReadThreadStatus getStatus() {
		synchronized (status) {
			return status;
		}
	}

	private void setStatus(RadioReadThreadStatus status) {
		synchronized (status) {
			RadioSecurityLowLevelReadRunnable.status = status;
		}
	}

	void byteReceived(byte data) {
		switch (receiveStatus) {
		case URSM_WAIT_START_BYTE:
			if (data == (byte)0xA5) {
				IncomingFrame.getInstance().initFrame();
				IncomingFrame.getInstance().addByte(data);
				receiveStatus = ReceiveStatus.URSM_WAIT_LENGHT;
			}
			break;
		// After length byte L the frame takes L+2 more bytes, the last two being the checksum: L =
		// 0x03 means five more bytes, seven in all.
		case URSM_WAIT_LENGHT:
			IncomingFrame.getInstance().addByte(data);
			// length byte is unsigned
			expectedBytes = (data & 0xFF) + 2;
			receiveStatus = ReceiveStatus.URSM_WAIT_DATA;
			break;
		case URSM_WAIT_DATA:
			IncomingFrame.getInstance().addByte(data);
			expectedBytes--;
			if (expectedBytes == 0) {
				if (IncomingFrame.getInstance().isCrcOk()) {
					RadioSecurityIncomingFrameHandler.getInstance().addFrame(IncomingFrame.getInstance().getFrameBytes());
				} else {
					RadioSecurityLogger.log("frame received, WRONG CRC ", IncomingFrame.getInstance().getFrameBytes());
				}
				IncomingFrame.getInstance().initFrame();
				receiveStatus = ReceiveStatus.URSM_WAIT_START_BYTE;
			}
			break;
		default:
			break;
		}
	}
	private static class IncomingFrame {
		static IncomingFrame instance;
		ArrayList<Byte> frame;
		
		IncomingFrame() {
			frame = new ArrayList<Byte>();
		}
		
		static IncomingFrame getInstance() {
			if (instance == null) {
				instance = new IncomingFrame();
			}
			return instance;
		}
		
		void initFrame() {
			frame = new ArrayList<Byte>();
		}
		
		void addByte(byte b) {
			frame.add(Byte.valueOf(b));
		}
		
		/**
		 * Sums every byte but the last two as unsigned values in a short and reads the last two as
		 * a big-endian short; they match when the two add to zero. For example, bytes A5 01 sum to
		 * 166, so the checksum must be FF 5A (-166).
		 */
		boolean isCrcOk() {
			boolean bRet = false;
			short crc_calc = 0;
			int i;
			
			for (i = 0; i < (frame.size()-2); i++) {
				crc_calc += (frame.get(i) & 0x00FF);
			}
			short crc = (short) (((frame.get(i) & 0x00FF) << 8) | (short)(frame.get(i+1) & 0x00FF));
			
			if (crc + crc_calc == 0) {
				bRet = true;
			}
		
			return bRet;
		}

		byte[] getFrameBytes() {
			byte rVal[] = new byte[frame.size()];
			for (int i = 0; i < frame.size(); i++) {
				rVal[i] = frame.get(i);
			}
			return rVal;
		}
	}	
}
