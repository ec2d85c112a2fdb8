/*
 * Handles a door-lock device matched by its manufacturer tag. The constructor builds an
 * association control and a door-lock control, and onInitAll registers both. For a newly added
 * device with a known node id, onCreate points the device's local association group at the local
 * node and sends that command. No reports or actions are handled: onDealedDeviceCommand returns
 * false for every command.
 */
package com.valnofen.zw.device.plugs;

import com.valnofen.local.device.zw.IZwManuFactoryDevicePlugTag;
import com.valnofen.local.device.zw.commands.ZwAssociationCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;
import com.valnofen.local.device.zw.commands.ZwDoorLockCmdCtrlV1;
import com.valnofen.objects.ZwUtils;

import java.util.List;

@IZwManuFactoryDevicePlugTag(manufactoryId = 0x0109, productType = 0x2006, productId = 0x621, specificType = 0x0001_0040)
public class ZwPlugDoorLockPlug extends ZwBaseRemoteDevicePlug{

	private ZwDoorLockCmdCtrlV1 mDoorLockCmdCtrlV1;
	private ZwAssociationCmdCtrlV1 mAssociationCmdCtrlV1;
	public ZwPlugDoorLockPlug() {
		super();
		// Both controls are built in the constructor, so they exist before onInitAll registers
		// them and before onCreate uses the association control.
		mDoorLockCmdCtrlV1 = new ZwDoorLockCmdCtrlV1();
		mAssociationCmdCtrlV1 = new ZwAssociationCmdCtrlV1();
	}
	
	@Override
	protected void onInitAll() {
		addCommandControl(mAssociationCmdCtrlV1);
		addCommandControl(mDoorLockCmdCtrlV1);
	}

	@Override
	protected void onCreate(boolean isNewDevice) {
		if (isNewDevice) {
			int nodeId = this.mParent.getDeviceInfo().getNodeId();
			// The association is skipped when the parent's device info reports node id -1, and
			// also whenever the device is not new.
			if ((-1 != nodeId)) {
				mAssociationCmdCtrlV1.setAssociation(ZwUtils.ZW_LOCAL_ASSOCIATION_GROUP_ID, ZwUtils.ZW_LOCAL_DEVICE_NODE_ID);
				sendCommand(mAssociationCmdCtrlV1);
			}
		}
	}

	@Override
	protected boolean onDealedDeviceCommand(byte classId, byte commandId,
			ZwBaseCmdControl cmdControl) {
		return false;
	}

	@Override
	public List<String> getPlugActionList() {
		return null;
	}

	@Override
	public void onWakeupNotification() {
		
	}

	@Override
	protected void onNotSupportedCommand() {
		
	}

}
