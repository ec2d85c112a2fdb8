/*
 * Base class for a module's device container that wraps another DeviceContainer, which subclasses
 * reach through getDc. deviceListEM is the public entry point: it passes the device type and JSON
 * list to the subclass's deviceList, together with the type string that subclass supplies.
 */
package com.valnofen.lyt.integratorobj;

import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList;
import com.valnofen.lyt.utilities.DeviceContainer;

import org.json.JSONArray;

public abstract class ExModuleDeviceContainer extends DeviceContainer {
	private static final long serialVersionUID = 1373535118033783872L;
	private DeviceContainer myDc;

	public JSONArray deviceListEM(LytCommandGetList.EGetListDeviceType devType, JSONArray jsonDevList) {
		return deviceList(devType, jsonDevList, getDeviceTypeString());
	}

	protected abstract JSONArray deviceList(LytCommandGetList.EGetListDeviceType devType, JSONArray jsonDevList, String deviceTypeString);

	protected abstract String getDeviceTypeString();

	protected DeviceContainer getDc() {
		return myDc;
	}

	protected ExModuleDeviceContainer(DeviceContainer dc) {
		myDc = dc;
	}
}
