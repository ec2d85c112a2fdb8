package com.valnofen.local.device.zw.commands;

import com.valnofen.utils.ByteUtils;

public class ZwAssociationCmdCtrlV2 extends ZwAssociationCmdCtrlV1
{
	private int specificGroup;

	@Override
	public void create()
	{
		// Version is set before super.create() so anything the parent sets up during create
		// already sees version 2.
		setVersion(2);
		super.create();
	}

	/**
	 * Before use the function, pls use requestSpecificGoup first.
	 * 
	 * @return The specific group id in current.
	 */
	public int getSpecificGroup()
	{
		return specificGroup;
	}

	public void requestSpecificGoup()
	{
		setPacket(ZwAssociationCmdCmdCtrlV1.ASSOCIATION_SPECIFIC_GROUP_GET_V2);
	}

	@Override
	protected boolean onParserCommand(int version, byte method, byte[] data)
	{
		// 12: specific group report
		if (!super.onParserCommand(version, method, data) && ZwAssociationCmdCmdCtrlV1.ASSOCIATION_SPECIFIC_GROUP_REPORT_V2 == method)
		{
			specificGroup = ByteUtils.getInteger(data);
		}
		// Always returns false, even after storing the specific group report.
		return false;
	}
}
