/*
 * Sends the stored Mtv programming frame to the PIR sensor family and treats an ACK reply as
 * success. The command is a five-byte header (config-list message type, PIR family, PIR sensor
 * type, two zero bytes), then the frame taken from the sensor database, then a two-byte trailer. A
 * single lazily created instance is shared by all callers.
 */
package com.valnofen.lyt.radiosecurity.commands;

import com.valnofen.lyt.radiosecurity.RadioSecurityIncomingFrameHandler;
import com.valnofen.lyt.radiosecurity.database.RSDatabaseSensor;
import com.valnofen.lyt.radiosecurity.devices.RSDeviceSensor;
import com.valnofen.lyt.utilities.LYT_Utilities;

public class RSCmdSendMtvProg extends RSCmd {

	private static RSCmdSendMtvProg instance = null;
	
	private RSCmdSendMtvProg() {
		super();
	}

	/**
	 * This method is synchronized, so concurrent first calls still create only one instance.
	 */
	public synchronized static RSCmdSendMtvProg getInstance() {
		if (instance==null)
			instance = new RSCmdSendMtvProg();
		return instance;
	}

	@Override
	protected byte[] getCmdFrame() {
		byte cmd[] = {
				RadioSecurityIncomingFrameHandler.RBUS_CTL_MSG_TYPE.SET_CONFIG_LIST.getByteValue(),
				RadioSecurityIncomingFrameHandler.RSDeviceFamilies.RF_PIR.getValue(),
				RSDeviceSensor.SensorType.PIR.getByteValue(),
				0x00,
				0x00,
				// followed by the prog frame itself
		};
		// The prog frame is fetched each time the command is built, so the frame sent matches the
		// database at that moment.
		cmd = LYT_Utilities.concatenateByteArrays(cmd, RSDatabaseSensor.getInstance().getMtvProgFrame());
		// followed by the crc
		byte crc[] = new byte[2];
		cmd = LYT_Utilities.concatenateByteArrays(cmd, crc);
		return cmd;
	}

	@Override
	protected FrameHandleResult frameReceived(byte[] frame) {
		// Null frames and every type other than RF_ACK, NACK included, leave the result as
		// ignored.
		FrameHandleResult r = FrameHandleResult.frameIgnored();
		if (frame != null) {
			RadioSecurityIncomingFrameHandler.RBUS_CTL_MSG_TYPE type = RadioSecurityIncomingFrameHandler.RBUS_CTL_MSG_TYPE.getRBUS_CTL_MSG_TYPE(frame);
			if (type != null)
				switch (type) {
					case RF_ACK:
						r = FrameHandleResult.frameHandledOK(frame);
						break;
					default:
						break;
				}
		}
		return r;
	}
}
