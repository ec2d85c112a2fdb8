/*
 * Singleton command that asks the radio module to learn a siren into the first free siren slot,
 * reusing the base frame and its acknowledgement handling.
 */
package com.valnofen.lyt.radiosecurity.commands.learning;

import com.valnofen.lyt.radiosecurity.RadioSecurityIncomingFrameHandler;
import com.valnofen.lyt.radiosecurity.database.RSDatabaseSiren;

public class RSCmdAddDeviceSir extends RSCmdAddDevice
{
	private static RSCmdAddDeviceSir instance = null;
	private RSCmdAddDeviceSir()
	{
		// only singleton here !
	}
	public static synchronized RSCmdAddDeviceSir getInstance()
	{
		if (instance == null)
			instance = new RSCmdAddDeviceSir();
		return instance;
	}
	
	@Override
	protected byte[] getCmdFrame()
	{
		// Index 1 takes the learning type and index 2 the target slot; the other bytes stay zero.
		byte[] cmd = super.getCmdFrame();
		cmd[1] = RadioSecurityIncomingFrameHandler.RSWorkType.LEARN_SIR.getByteValue();
		cmd[2] = RSDatabaseSiren.getInstance().getFirstFreePlace();
		return cmd;
	}




}
