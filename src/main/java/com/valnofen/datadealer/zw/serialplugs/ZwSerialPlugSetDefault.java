/*
 * Declares the serial command with id 0x42, which sends a frame with no arguments and expects no
 * parsed reply. parserDataFrame returns null for any input, and the nested command always returns
 * one fixed frame built from type 1 and the bytes 0x00 and the command id.
 */
package com.valnofen.datadealer.zw.serialplugs;

import com.valnofen.connect.DataFrame;
import com.valnofen.datadealer.zw.IZwSerialCmdPlugTag;
import com.valnofen.datadealer.zw.ZwBaseDeviceCommand;

@IZwSerialCmdPlugTag(name = "ZwSerialPlugSetDefault")
public class ZwSerialPlugSetDefault extends ZwBaseSerialCmdPlug {
	public static final byte SERIAL_ID = (byte) 0x42;
	
	@Override
	public byte serialCommandId() {
		return SERIAL_ID;
	}
	
	@Override
	public ZwBaseDeviceCommand parserDataFrame(int type, byte[] command) {
		return null;
	}

	public static class SendDefaultCommand extends
			ZwLocalDeviceSerialCommand {
		/**
		 * Built once per command object, so every packToDataFrame call returns this same instance.
		 */
		private DataFrame frame = new DataFrame(1, new byte[] { 0x00, SERIAL_ID });

		@Override
		public byte serialCmdId() {
			return SERIAL_ID;
		}

		@Override
		public DataFrame packToDataFrame() {
			return frame;
		}
	}
}
