/*
 * Decodes unsolicited application-update requests that report a node's status, id, three specific
 * bytes and command classes. A single ApplicationUpdateCommand is refilled by each frame and a
 * clone is returned. Its packToDataFrame gives null, so it is only received, and sending it
 * through sendZwDeviceCommand returns false.
 */
package com.valnofen.datadealer.zw.serialplugs;

import com.valnofen.connect.DataFrame;
import com.valnofen.datadealer.zw.IZwSerialCmdPlugTag;
import com.valnofen.datadealer.zw.ZwBaseDeviceCommand;
import com.valnofen.objects.ZwUtils;
import com.valnofen.utils.ByteUtils;

@IZwSerialCmdPlugTag(name="ZwSerialPlugApplicationUpdate")
public class ZwSerialPlugApplicationUpdate extends ZwBaseSerialCmdPlug{
	public static final byte SERIAL_ID = 0x49;

	private ApplicationUpdateCommand mApplicationUpdateCommand = new ApplicationUpdateCommand();

	@Override
	public byte serialCommandId() {
		return SERIAL_ID;
	}
	
	@Override
	public ZwBaseDeviceCommand parserDataFrame(int type, byte[] content) {
		int index, len;
		if (content[0] == ZwUtils.COMMAND_HEAD_TYPE_REQ) {
			index = ZwUtils.SERIAL_COMMAND_HEAD_SIZE;
			mApplicationUpdateCommand.status = content[index++];
			mApplicationUpdateCommand.nodeId = content[index++];
			len = ByteUtils.getInteger(content[index++]);
			// A length byte larger than the bytes left gives null.
			if (len > content.length - index) {
				return null;
			}
			// The layout matches the add-node callbacks: len 5 gives three specific bytes and two
			// command classes, and below 3 the previous values are kept.
			if (len >= 3) {
				len -= 3;
				System.arraycopy(content, index, mApplicationUpdateCommand.specific, 0,
						3);
				index += 3;
				if (len > 0) {
					mApplicationUpdateCommand.cmdClses = new byte[len];
					System.arraycopy(content, index, mApplicationUpdateCommand.cmdClses,
							0, len);
				} else {
					mApplicationUpdateCommand.cmdClses = null;
				}
			}
			// Cloned so the next update does not overwrite the caller's object.
			return (ZwBaseDeviceCommand) mApplicationUpdateCommand.clone();
		}
		return null;
	}

	public static class ApplicationUpdateCommand extends ZwRemoteDeviceCommand {
		public static final int COMMADN_ID = SERIAL_ID;

		private byte status;
		private byte nodeId;
		private byte[] specific = new byte[3];
		private byte[] cmdClses;// 业务命令列表

		private ApplicationUpdateCommand(){
			// Remote commands get no head id from their base, so it is set here.
			setCommandHeadId(SERIAL_ID);
		}
		
		public byte getStatus() {
			return status;
		}

		public byte[] getSpecific() {
			return specific;
		}

		public byte[] getCmdClses() {
			return cmdClses;
		}

		@Override
		public byte serialCmdId() {
			return (byte) COMMADN_ID;
		}
		
		@Override
		public String toString() {
			return super.toString()+ " status:"+status+" nodeId:"+nodeId;
		}

		@Override
		public int nodId() {
			return ByteUtils.getInteger(nodeId);
		}

		@Override
		public DataFrame packToDataFrame() {
			return null;
		}
	}
}
