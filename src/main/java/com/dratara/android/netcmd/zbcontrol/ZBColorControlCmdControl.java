/*
 * Drives a ZBColorControlCmds command for one device endpoint: reading the color mode and hue, and
 * setting hue, saturation, CIE xy color and color temperature. Each setter follows setCommand(), a
 * null check on the inherited command, one call on the command and sendNetCommand(), all under the
 * monitor of this. The one-argument setters delegate to their timed overloads with
 * DEFAULT_MOVE_TIME, and setColorTemperature clamps its value before sending.
 */
package com.dratara.android.netcmd.zbcontrol;

import com.dratara.utils.CIExyYRGBChanger;
import com.bralerex.devices.zb_devices.ZB_RemoteDevice;
import com.bralerex.netcommand.zb.ZBColorControlCmds;

public class ZBColorControlCmdControl extends
		ZBNetCommandControl<ZBColorControlCmds> {

	/**
	 * Transition time passed by setSaturation(float), setHue(float) and setColorXY(float, float)
	 * when no time is given.
	 */
	private static final float DEFAULT_MOVE_TIME = 0.2f;

	private CIExyYRGBChanger mCIExyYRGBChanger;
	private ZBGenLevelControlCmdControl mGenLevelControlCmdControl;

	public ZBColorControlCmdControl(ZB_RemoteDevice _dev, byte endPoint) {
		super(_dev, endPoint, ZBColorControlCmds.COMMAND_ID);
	}

	@Override
	protected void onSetCommand() {

	}

	public void requestCurrentColorMode() {
		synchronized (this) {
			setCommand();
			if (null != command) {
				command.requestCurrentColorMode();
				sendNetCommand();
			}
		}
	}

	/**
	 * requestCurrentHue reads the current hue and the current saturation in one request.
	 */
	public void requestCurrentHueAndSat() {
		synchronized (this) {
			setCommand();
			if (null != command) {
				command.requestCurrentHue();
				sendNetCommand();
			}
		}
	}

	/**
	 * Delegates to the timed overload while already holding the lock; Java monitors are reentrant,
	 * so the nested synchronized block does not deadlock.
	 */
	public void setSaturation(float saturation) {
		synchronized (this) {
			setSaturation(saturation, DEFAULT_MOVE_TIME);
		}
	}

	public void setSaturation(float saturation, float time) {
		synchronized (this) {
			setCommand();
			if (null != command) {
				command.setSaturation(saturation, time);
				sendNetCommand();
			}
		}
	}

	public void setHue(float hue) {
		synchronized (this) {
			setHue(hue, DEFAULT_MOVE_TIME);
		}
	}

	public void setHue(float hue, float time) {
		synchronized (this) {
			setCommand();
			if (null != command) {
				command.setHue(hue, time);
				sendNetCommand();
			}
		}
	}

	public void setColorXY(float x, float y) {
		synchronized (this) {
			setColorXY(x, y, DEFAULT_MOVE_TIME);
		}
	}

	public void setColorXY(float x, float y, float time) {
		synchronized (this) {
			setCommand();
			if (null != command) {
				command.setColorXY(x, y, time);
				sendNetCommand();
			}
		}
	}

	/**
	 * Returns 0 when there is no command, the same as a reported hue of 0.
	 */
	public float getCurrentHue() {
		synchronized (this) {
			setCommand();
			return null != command ? command.getCurrentHue() : 0;
		}
	}

	public float getCurrentSaturation() {

		synchronized (this) {
			setCommand();
			return null != command ? command.getCurrentSaturation() : 0;
		}
	}

	/**
	 * Clamps to 0..0xfeff before sending: 70000 becomes 0xfeff (65279) and -3 becomes 0. The clamp
	 * runs only when a command exists.
	 */
	public void setColorTemperature(int rgb) {
		synchronized (this) {
			setCommand();
			if (null != command) {
				if (rgb < 0) {
					rgb = 0;
				} else if (rgb > 0xfeff) {
					rgb = 0xfeff;
				}
				command.setColorTemperature(rgb);
				sendNetCommand();
			}
		}
	}
}
