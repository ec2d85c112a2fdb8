package com.valnofen.local.device.zw.commands;

import com.valnofen.utils.ByteUtils;

/**
 * Association Command Class V2
 * 
 */
public class ZwAssociationCmdCmdCtrlV2 extends ZwAssociationCmdCmdCtrlV1 {

	private int specificGroup;

	@Override
	public void create() {
		super.create();
		// Here the version is set after super.create(), unlike the alarm V2 control.
		setVersion(ASSOCIATION_VERSION_V2);
	}

	public int getSpecificGroup() {
		return this.specificGroup;
	}

	public void requestSpecificGoup() {
		setPacket(ASSOCIATION_SPECIFIC_GROUP_GET_V2);
	}

	@Override
	protected boolean onParserCommand(int version, byte method, byte[] data) {
		// V1 reports are handled by the parent; only the specific group report is parsed here.
		if (super.onParserCommand(version, method, data)) {
			return true;
		} else if (ASSOCIATION_SPECIFIC_GROUP_REPORT_V2 == method) {
			// The whole payload goes to ByteUtils.getInteger.
			specificGroup = ByteUtils.getInteger(data);
			return true;
		}
		// Returns false only when neither the parent nor this method parsed the report.
		return false;
	}
}
