/*
 * Turns a send into a blocking request. The sending thread is recorded, the frame goes out, and
 * the thread waits on itself until parserDataFrame sees the reply or the timeout passes. waitKey 1
 * means armed with no reply yet, and 0 means the sender is waiting or the reply has come.
 */
package com.valnofen.datadealer.zw.serialplugs;

import com.valnofen.datadealer.zw.ZwBaseDeviceCommand;
import com.valnofen.local.device.zw.ProtocolUtils;
import com.valnofen.objects.ZwUtils;

public abstract class ZwBaseWaiterSerialCmdPlug extends ZwBaseSerialCmdPlug {
	private boolean isSucceed;
	private Thread thread;
	private static final long DefaultWaittingTime = 3000;
	public static final byte TRANSMIT_COMPLETE_OK = 0x00;
	public static final byte TRANSMIT_COMPLETE_NO_ACK = 0x01;// 指定的节点没有响应ACK
		
	private Integer waitKey = 0;

	protected void setWattingKey(){
		ProtocolUtils.DEBUG("ZwBaseWaiterSerialCmdPlug", "setWattingKey");
		waitKey = 1;
		isSucceed = false;
		thread = Thread.currentThread();
	}	

	protected boolean watting(){
		return watting(DefaultWaittingTime);
	}

	@Override
	public ZwBaseDeviceCommand parserDataFrame(int type, byte[] content) {
		if (ZwUtils.COMMAND_HEAD_TYPE_RES == content[0]) {
			// response frame: a zero return value means the request was rejected
			if (content[2] == ZwUtils.SERIAL_COMMAND_RETVAL_FALSE) {
				stopWaitting(false);
			}
		} else if (content[0] == ZwUtils.COMMAND_HEAD_TYPE_REQ) {
			// A callback request succeeds only when its status byte at index 3 is
			// TRANSMIT_COMPLETE_OK.
			stopWaitting((content[3]) == TRANSMIT_COMPLETE_OK);
		}
		return null;
	}

	@Override
	public boolean sendZwDeviceCommand(ZwBaseDeviceCommand cmd) {
		// Armed before sending, so a reply that arrives before watting() still records its result.
		setWattingKey();
		return (super.sendZwDeviceCommand(cmd))?watting():false;
	}

	protected boolean watting(long mliss) {
		synchronized (thread) {
			// If the reply came first, waitKey is already 0 and the wait is skipped.
			if (mliss>0 && 1 == (waitKey.intValue())) {
				ProtocolUtils.DEBUG("ZwBaseWaiterSerialCmdPlug", "watting");
				try {
					waitKey = 0;
					thread.wait(mliss);
					waitKey = 1;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		thread = null;
		// Stays false after a timeout, since setWattingKey reset it.
		return isSucceed;
	}

	protected void stopWaitting(boolean isSucceed) {
		ProtocolUtils.DEBUG("ZwBaseWaiterSerialCmdPlug", "stopWaitting");
		if (thread != null) {
			synchronized (thread) {
				this.isSucceed = isSucceed;
				// Only a sender that is already waiting is notified, and setting 0 afterwards
				// makes a later watting() return at once.
				if (waitKey == 0) {
					thread.notify();
				}
				waitKey = 0;
			}
		}
	}
}
