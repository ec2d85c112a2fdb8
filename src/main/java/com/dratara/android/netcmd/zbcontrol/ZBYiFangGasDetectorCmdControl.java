package com.dratara.android.netcmd.zbcontrol;

import android.util.Log;

import com.bralerex.devices.zb_devices.ZB_RemoteDevice;
import com.bralerex.netcommand.zb.ZBTemperatureCfgCmds;

// The detector reports humidity, CO2 and VOC through the temperature cluster's min, max and over-temperature attributes
public class ZBYiFangGasDetectorCmdControl extends
		ZBNetCommandControl<ZBTemperatureCfgCmds> {

	public ZBYiFangGasDetectorCmdControl(ZB_RemoteDevice parent,
			byte endPointId) {
		// Uses the same cluster id, 1026, as ZBTemperatureCfgControl.
		super(parent, endPointId, 1026);
		// Binding is tried here first. The request methods call setCommand() again while the
		// command is unbound, so an endpoint that is not ready at construction can bind later.
		setCommand();
	}

	@Override
	protected void onSetCommand() {
	}

	public void requestTemperature() {
		synchronized (this) {
			setCommand();
			if (command != null) {
				command.requestCurrentTemperature();
				sendNetCommand();
			} else {
				// This is the only method here that logs an unbound command. The others fail
				// silently.
				Log.e("zigbee", "command is null");
			}
		}
	}

	public float getTemperature() {
		synchronized (this) {
			float result = 0f;
			if (command != null) {
				result = command.getCurrentTemperature();
			}
			return result;
		}
	}

	public void requestHumi() {
		synchronized (this) {
			setCommand();
			if (command != null) {
				// The min-temperature attribute carries the humidity value.
				command.requestMinTemp();
				sendNetCommand();
			}
		}
	}

	public float getHumi() {
		synchronized (this) {
			float result=0f;
			if (command != null) {
				result = command.getMinTemp();
			}
			return result;
		}
	}

	public void requestCO2() {
		synchronized (this) {
			setCommand();
			if (command != null) {
				// The max-temperature attribute carries the CO2 value.
				command.requestMaxTemp();
				sendNetCommand();
			}
		}
	}

	public float getCO2() {
		synchronized (this) {
			float result=0f;
			if (command != null) {
				result = command.getMaxTemp();
			}
			return result;
		}
	}

	public void requestVOC() {
		synchronized (this) {
			setCommand();
			if (command != null) {
				// The over-temperature attribute carries the VOC value.
				command.requestOverTemp();
				sendNetCommand();
			}
		}
	}

	/**
	 * Returns 0 when the command is unbound. Like the other getters, it never retries binding.
	 */
	public float getVOC() {
		synchronized (this) {
			float result=0f;
			if (command != null) {
				result = command.getOverTemp();
			}
			return result;
		}
	}
}
