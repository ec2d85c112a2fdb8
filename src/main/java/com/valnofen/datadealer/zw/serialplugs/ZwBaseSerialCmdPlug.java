/*
 * Base for serial command plugs: a plug is bound to its ZwDataFramePlug by initSerialCommandPlug
 * and unbound by recycle, and each outgoing command is packed into a DataFrame and handed to that
 * parent. Local-device commands take their head id from their serial id, and remote-device
 * commands carry a node id.
 */
package com.valnofen.datadealer.zw.serialplugs;

import com.valnofen.connect.DataFrame;
import com.valnofen.datadealer.zw.IZwSerialCommandPlug;
import com.valnofen.datadealer.zw.ZwBaseDeviceCommand;
import com.valnofen.datadealer.zw.ZwDataFramePlug;
import com.valnofen.utils.ByteUtils;

public abstract class ZwBaseSerialCmdPlug implements IZwSerialCommandPlug {
	private ZwDataFramePlug parent;

	@Override
	public void create() {

	}

	@Override
	public void recycle() {
		parent = null;
	}

	
	protected boolean sendZwDataFrame(DataFrame df){
		// Returns false without sending when no parent is bound, as before initSerialCommandPlug
		// or after recycle.
		return (parent!=null)?parent.sendDataFrameDirectly(df):false;
	}
	
	@Override
	public void initSerialCommandPlug(ZwDataFramePlug dataPlug) {
		parent = dataPlug;
	}	
	
	@Override
	public boolean sendZwDeviceCommand(ZwBaseDeviceCommand cmd) {
		DataFrame df = cmd.packToDataFrame();
		// Commands whose packToDataFrame gives null, such as receive-only ones, make this return
		// false.
		return (df!=null)?sendZwDataFrame(df):false;
	}	

	public abstract static class ZwLocalDeviceSerialCommand extends ZwBaseDeviceCommand{
		protected ZwLocalDeviceSerialCommand(){
			super(DEVICE_COMMAND_TYPE_LOCAL_DEVICE);
			// serialCmdId() runs during construction, before subclass fields are set, so it must
			// return a constant.
			setCommandHeadId(ByteUtils.getInteger(serialCmdId()));
		}
	}
	
	public abstract static class ZwRemoteDeviceCommand extends ZwBaseDeviceCommand{
		protected ZwRemoteDeviceCommand(){
			super(DEVICE_COMMAND_TYPE_REMOTE_DEVICE);
		}
		
		public abstract int nodId();
	}		
}
