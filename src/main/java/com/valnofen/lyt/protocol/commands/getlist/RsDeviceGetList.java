/*
 * Builds the list of radio-security devices from the RSDatabase singleton. It keeps only devices
 * whose type's rule filter matches the requested direction, and sorts each kept device into a
 * DeviceContainer category by its type code. getDeviceList starts a new container on every call,
 * and putDeviceInContainer writes into that field, so the helper only works inside getDeviceList.
 */
package com.valnofen.lyt.protocol.commands.getlist;

import com.valnofen.lyt.protocol.LytProtocol.EProtocolVersion;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList.EGetListFilter;
import com.valnofen.lyt.protocol.interfaces.DeviceList;
import com.valnofen.lyt.radiosecurity.centralobjs.LYT_RSDeviceObj;
import com.valnofen.lyt.radiosecurity.database.RSDatabase;
import com.valnofen.lyt.utilities.ConstantValueLYT.LYT_ENTITY_TYPE;
import com.valnofen.lyt.utilities.DeviceContainer;

import java.util.ArrayList;

public class RsDeviceGetList implements DeviceList
{
	private DeviceContainer myDeviceContainer;
	
	@Override
	public DeviceContainer getDeviceList(EGetListFilter eFilter)
	{
		// A new container per call means devices from an earlier request never carry over into the
		// next one.
		myDeviceContainer = new DeviceContainer();
		ArrayList<LYT_RSDeviceObj> dev = RSDatabase.getInstance().getAllRsDevices();
		
		for (LYT_RSDeviceObj lyt_RSDeviceObj : dev) 
		{
			// Enum compareTo returns 0 only for the same constant. Input and output requests both
			// admit FILTER_INPUT_OUTPUT devices, so such a device appears in either list. A filter
			// that is none of the three adds nothing.
			if (eFilter.compareTo(EGetListFilter.FILTER_INPUT) == 0)
			{
				if (lyt_RSDeviceObj.getLYTDeviceType().rule_filter == LYT_ENTITY_TYPE.RuleFilter.FILTER_INPUT ||
						lyt_RSDeviceObj.getLYTDeviceType().rule_filter == LYT_ENTITY_TYPE.RuleFilter.FILTER_INPUT_OUTPUT)
				{
					putDeviceInContainer(lyt_RSDeviceObj);
				}
			}
			else if (eFilter.compareTo(EGetListFilter.FILTER_OUTPUT) == 0)
			{
				if (lyt_RSDeviceObj.getLYTDeviceType().rule_filter == LYT_ENTITY_TYPE.RuleFilter.FILTER_OUTPUT ||
						lyt_RSDeviceObj.getLYTDeviceType().rule_filter == LYT_ENTITY_TYPE.RuleFilter.FILTER_INPUT_OUTPUT)
				{
					putDeviceInContainer(lyt_RSDeviceObj);
				}
			}
			else if (eFilter.compareTo(EGetListFilter.FILTER_ALL) == 0)
			{
				putDeviceInContainer(lyt_RSDeviceObj);
			}
		}
		return myDeviceContainer;
	}
	
	/**
	 * Routes a device by its type code. PIR and remote go to motion detectors, magnet and MTV to
	 * magnet detectors, siren to alarm sound, and smoke and gas to smoke detectors. Any other type
	 * code is dropped without error. Serialization always uses the most recent protocol version,
	 * not one chosen by the caller.
	 */
	private void putDeviceInContainer(LYT_RSDeviceObj rsobj)
	{
		final int rsDevType = rsobj.getLYTDeviceType().type_code;
		if (rsDevType == LYT_ENTITY_TYPE.RS_PIR.type_code)
		{
			myDeviceContainer.putMotionDetectorDevice(rsobj.ToJsonObj(EProtocolVersion.getRecentVersion()));
		}
		else if (rsDevType == LYT_ENTITY_TYPE.RS_MAGNET.type_code || rsDevType == LYT_ENTITY_TYPE.RS_MTV.type_code) 
		{
			myDeviceContainer.putMagnetDetectorDevice(rsobj.ToJsonObj(EProtocolVersion.getRecentVersion()));
		}
		else if (rsDevType == LYT_ENTITY_TYPE.RS_REMOTE.type_code)
		{
			myDeviceContainer.putMotionDetectorDevice(rsobj.ToJsonObj(EProtocolVersion.getRecentVersion()));
		}
		else if (rsDevType == LYT_ENTITY_TYPE.RS_SIREN.type_code)
		{
			myDeviceContainer.putBenextAlarmSoundDevice(rsobj.ToJsonObj(EProtocolVersion.getRecentVersion()));
		}
		else if (rsDevType == LYT_ENTITY_TYPE.RS_SMOKE.type_code || rsDevType == LYT_ENTITY_TYPE.RS_GAS.type_code)
		{
			myDeviceContainer.putSmokeDetectorDevice(rsobj.ToJsonObj(EProtocolVersion.getRecentVersion()));
		}
	}
}
