/*
 * Singleton command that asks the radio module to learn a remote controller into the first free
 * remote slot; the reply is handled by the shared learning base.
 */
package com.valnofen.lyt.radiosecurity.commands.learning;

import com.valnofen.lyt.radiosecurity.RadioSecurityIncomingFrameHandler;
import com.valnofen.lyt.radiosecurity.database.RSDatabaseRemoteController;

public class RSCmdAddDeviceRmt extends RSCmdAddDevice
{
	private static RSCmdAddDeviceRmt instance = null;
	private RSCmdAddDeviceRmt()
	{
		// only singleton here !
	}
	public static synchronized RSCmdAddDeviceRmt getInstance()
	{
		if (instance == null)
			instance = new RSCmdAddDeviceRmt();
		return instance;
	}
	
	@Override
	protected byte[] getCmdFrame()
	{
		byte[] cmd = super.getCmdFrame();
		cmd[1] = RadioSecurityIncomingFrameHandler.RSWorkType.LEARN_RMT.getByteValue();
		// The slot index is queried on every build, so it follows the remote database's current
		// contents.
		cmd[2] = RSDatabaseRemoteController.getInstance().getFirstFreePlace();
		return cmd;
	}



}
