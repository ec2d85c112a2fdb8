/*
 * Sends frames through the GPSMCUService singleton, fetched when the object is built.
 * onSendCommand is the hook that subclasses override to redirect command frames, and sendCommand
 * drops its boolean result. After recycle the service reference is gone, so no further sends may
 * be made. This sender never reports itself busy.
 */
package com.bralerex.devicemanager;

import com.bralerex.dataworker.BaseSerialFrame;
import com.bralerex.dataworker.GPSMCUService;

class DefaultSendMethod implements ISendMethod {

	protected GPSMCUService mService;

	public DefaultSendMethod() {
		if (mService == null) {
			mService = GPSMCUService.getInstance();
		}
	}

	@Override
	public void sendCommand(SOFSerialFrame serialFrame) {
		onSendCommand(serialFrame);
	}

	protected boolean onSendCommand(SOFSerialFrame serialframe) {
		return mService.sendSerialCommandFrame(serialframe);
	}

	@Override
	public void recycle() {
		mService = null;
	}

	@Override
	public void sendSerialFrameDirectly(BaseSerialFrame serialFrame) {
		mService.sendSerialCommandFrame(serialFrame);
	}

	@Override
	public boolean isSendingFrame() {
		return false;
	}
}
