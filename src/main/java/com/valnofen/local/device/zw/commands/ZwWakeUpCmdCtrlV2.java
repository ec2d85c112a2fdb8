/*
 * Adds an interval capabilities request to the wake-up handler and parses its report into min,
 * max, default and step intervals. The class declares no constructor, so Java's implicit one calls
 * the V1 constructor and the command id stays the same. Parsing first calls V1 and handles the
 * capabilities report only when V1 returns false for the method.
 */
package com.valnofen.local.device.zw.commands;

import com.valnofen.utils.ByteUtils;

public class ZwWakeUpCmdCtrlV2 extends ZwWakeUpCmdCtrlV1 {

	private int minTimeInterval;
	private int maxTimeInterval;
	private int defaultTimeInterval;
	private int intervalStep;

	@Override
	public void create() {
		super.create();
		setVersion(2);
	}

	public void requestIntervalCapabilities() {
		this.setPacket(WAKE_UP_INTERVAL_CAPABILITIES_GET_V2);
	}

	public int getMinTimeInterval() {
		return minTimeInterval;
	}

	public int getMaxTimeInterval() {
		return maxTimeInterval;
	}

	public int getDefaultTimeInterval() {
		return defaultTimeInterval;
	}

	public int getIntervalStep() {
		return intervalStep;
	}

	@Override
	protected boolean onParserCommand(int vf, byte method, byte incomingCmd[]) {
		boolean result = true;

		if (!super.onParserCommand(vf, method, incomingCmd)) {
			switch (method) {
			case WAKE_UP_INTERVAL_CAPABILITIES_REPORT_V2:
				// Shorter data still returns true and leaves all four fields unchanged.
				if (incomingCmd == null || incomingCmd.length < 12)
					break;
				// the 3-byte fields are read backwards from the end of the report
				int index = incomingCmd.length;
				// The last three bytes go to intervalStep, then to default, max and min, each
				// passed last byte first. With exactly 12 bytes, min comes from indices 2, 1 and
				// 0, the order V1 uses for the interval.
				intervalStep = ByteUtils.getInteger(incomingCmd[--index],
						incomingCmd[--index], incomingCmd[--index]);
				defaultTimeInterval = ByteUtils.getInteger(
						incomingCmd[--index], incomingCmd[--index],
						incomingCmd[--index]);
				maxTimeInterval = ByteUtils.getInteger(incomingCmd[--index],
						incomingCmd[--index], incomingCmd[--index]);
				minTimeInterval = ByteUtils.getInteger(incomingCmd[--index],
						incomingCmd[--index], incomingCmd[--index]);
				break;

			default:
				result = false;
				break;
			}

		}

		return result;
	}

}
