/*
 * Adds one configuration control to the routing binary sensor plug and answers the
 * configuration-get action by requesting a single parameter from the device. All other actions and
 * reports, and the action list, come from the parent, including its battery and wake-up handling.
 */
package com.valnofen.zw.device.plugs.binarysensor;

import com.valnofen.json.action.ZwConfigurationGetAction;
import com.valnofen.json.action.ZwJsonAction;
import com.valnofen.local.device.zw.IZwManuFactoryDevicePlugTag;
import com.valnofen.local.device.zw.commands.ZwConfigurationCmdCtrlV1;

import java.util.HashMap;
import java.util.List;

@IZwManuFactoryDevicePlugTag(manufactoryId = 0x60, productId = 0x02, productType = 0x01, specificType = 517)
public class ZwEverSpringMotionDetectorPlug extends ZwDevRoutingBinarySensorPlug {

    private ZwConfigurationCmdCtrlV1 mConfigurationCmdCtrlV1 = new ZwConfigurationCmdCtrlV1();

	@Override
	protected void onInitAll() {
		super.onInitAll();
		// Registered after the parent's controls, so the wake-up and battery controls are still
		// present.
		addCommandControl(mConfigurationCmdCtrlV1);
	}

	@Override
	protected boolean onDoAction(String name, ZwJsonAction action) {
		boolean ret = true;

		HashMap<String, Object> OriginalZwJsonActionMap = new HashMap<String, Object>();
		OriginalZwJsonActionMap.put(ZwJsonAction.class.getSimpleName(), action);

		if (ZwConfigurationGetAction.ACTION_NAME.equals(name)) {
			// The parameter number is cut to a byte before the request, so 256 would request
			// parameter 0.
			int parameter = (Integer)action.getParameter("p_parameter");
			mConfigurationCmdCtrlV1.requestConfigurationCmd((byte)parameter);
			// Sent directly; the result of sendCommand becomes the return value.
			ret = sendCommand(mConfigurationCmdCtrlV1, true);
		}
		else {
			// Battery, wake-up and other actions are handled further up the chain.
			ret = super.onDoAction(name, action);
		}
		return ret;
	}

	@Override
	public List<String> getPlugActionList() {
		List<String> retList = super.getPlugActionList();
		return retList;
	}
}
