/*
 * Strategy that BaseDevice picks by device type. It routes all of that device's frame sends, busy
 * checks and release through one implementation.
 */
package com.bralerex.devicemanager;

import com.bralerex.dataworker.BaseSerialFrame;

/**
 * 发送指令方式
 * 
 */
public interface ISendMethod {

	public final static int NOTIFY_TYPE_WAKEUP = 1;

	void sendCommand(SOFSerialFrame serialFrame);

	/**
	 * 回收该类，以释放内存
	 */
	void recycle();

	/**
	 * 发送串口指令
	 * 
	 * @param serialFrame
	 */
	void sendSerialFrameDirectly(BaseSerialFrame serialFrame);

	boolean isSendingFrame();

}
