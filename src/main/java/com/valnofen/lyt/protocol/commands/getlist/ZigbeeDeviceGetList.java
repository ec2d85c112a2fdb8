/*
 * Builds a device list from two stores: Zigbee devices from the ZBdbController singleton, then
 * entries from the LedeDbController singleton converted to Zigbee device objects. Both passes
 * apply the same direction filter to each device type's rule filter. Each kept device goes to
 * putTheDeviceInNyContainer, which sorts it into a container category by type code and serializes
 * it with the version given at construction. All results land in one shared container field that
 * is never reset.
 */
package com.valnofen.lyt.protocol.commands.getlist;

import com.valnofen.lyt.lede.database.LedeDbController;
import com.valnofen.lyt.lede.database.LedeDbController.LedeObj;
import com.valnofen.lyt.objects.entities.LYT_ZBDeviceObj;
import com.valnofen.lyt.protocol.LytProtocol.EProtocolVersion;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList.EGetListFilter;
import com.valnofen.lyt.protocol.interfaces.DeviceList;
import com.valnofen.lyt.utilities.ConstantValueLYT.LYT_ENTITY_TYPE;
import com.valnofen.lyt.utilities.DeviceContainer;
import com.valnofen.lyt.zigbee.database.ZBdbController;

import java.util.ArrayList;

public class ZigbeeDeviceGetList implements DeviceList
{

	/**
	 * Created once per instance. getDeviceList and addLedeList only append to it, so reusing an
	 * instance for a second request repeats the earlier devices.
	 */
	private DeviceContainer myDeviceContainer = new DeviceContainer();
	private EProtocolVersion version;
	
	public ZigbeeDeviceGetList(EProtocolVersion version)
	{
		this.version = version;
	}
	
	@Override
	public DeviceContainer getDeviceList(EGetListFilter eFilter) 
	{
		ZBdbController zb = ZBdbController.getInstance();
		ArrayList<LYT_ZBDeviceObj> dev = zb.getAllZbDevInDb();
		
		for (int i = 0; i < dev.size(); i++) 
		{
			
		}
		
		for(LYT_ZBDeviceObj lyt_ZBDeviceObj : dev)
		{
			// A compareTo result of 0 means the same enum constant. With FILTER_INPUT, a device
			// whose rule filter is FILTER_INPUT or FILTER_INPUT_OUTPUT is kept and a FILTER_OUTPUT
			// device is skipped. FILTER_OUTPUT works the other way round, and FILTER_ALL keeps
			// every device.
			if (eFilter.compareTo(EGetListFilter.FILTER_INPUT) == 0)
			{
				if (lyt_ZBDeviceObj.getLYTDeviceType().rule_filter == LYT_ENTITY_TYPE.RuleFilter.FILTER_INPUT ||
						lyt_ZBDeviceObj.getLYTDeviceType().rule_filter == LYT_ENTITY_TYPE.RuleFilter.FILTER_INPUT_OUTPUT)
				{
					putTheDeviceInNyContainer(lyt_ZBDeviceObj);
				}
			}
			else if (eFilter.compareTo(EGetListFilter.FILTER_OUTPUT) == 0)
			{
				if (lyt_ZBDeviceObj.getLYTDeviceType().rule_filter == LYT_ENTITY_TYPE.RuleFilter.FILTER_OUTPUT ||
						lyt_ZBDeviceObj.getLYTDeviceType().rule_filter == LYT_ENTITY_TYPE.RuleFilter.FILTER_INPUT_OUTPUT)
				{
					putTheDeviceInNyContainer(lyt_ZBDeviceObj);
				}
			}
			else if (eFilter.compareTo(EGetListFilter.FILTER_ALL) == 0)
			{
				putTheDeviceInNyContainer(lyt_ZBDeviceObj);
			}
		}
		
		// Lede devices are processed after the Zigbee database devices, using the same filter and
		// the same container.
		addLedeList(eFilter);
		
		return myDeviceContainer;
	}
	
	/**
	 * Converts every Lede record into a Zigbee device object first, then filters and stores those
	 * objects exactly as getDeviceList does for database devices.
	 */
	private void addLedeList(EGetListFilter eFilter)
	{
		LedeDbController leDbC = LedeDbController.getInstance();
		ArrayList<LedeObj> ledelist = leDbC.getAll();
		
		ArrayList<LYT_ZBDeviceObj> zblist = new ArrayList<LYT_ZBDeviceObj>();
		
		for (LedeObj temp : ledelist)
		{
			zblist.add(LYT_ZBDeviceObj.getDeviceLede(temp));
		}
		
		for(LYT_ZBDeviceObj lyt_ZBDeviceObj : zblist)
		{
			if (eFilter.compareTo(EGetListFilter.FILTER_INPUT) == 0)
			{
				if (lyt_ZBDeviceObj.getLYTDeviceType().rule_filter == LYT_ENTITY_TYPE.RuleFilter.FILTER_INPUT ||
						lyt_ZBDeviceObj.getLYTDeviceType().rule_filter == LYT_ENTITY_TYPE.RuleFilter.FILTER_INPUT_OUTPUT)
				{
					putTheDeviceInNyContainer(lyt_ZBDeviceObj);
				}
			}
			else if (eFilter.compareTo(EGetListFilter.FILTER_OUTPUT) == 0)
			{
				if (lyt_ZBDeviceObj.getLYTDeviceType().rule_filter == LYT_ENTITY_TYPE.RuleFilter.FILTER_OUTPUT ||
						lyt_ZBDeviceObj.getLYTDeviceType().rule_filter == LYT_ENTITY_TYPE.RuleFilter.FILTER_INPUT_OUTPUT)
				{
					putTheDeviceInNyContainer(lyt_ZBDeviceObj);
				}
			}
			else if (eFilter.compareTo(EGetListFilter.FILTER_ALL) == 0)
			{
				putTheDeviceInNyContainer(lyt_ZBDeviceObj);
			}
		}
		
	}
	
	/**
	 * Maps type codes to container categories. LED bulbs and Lede go to dimmers, and the plug and
	 * Bitron dimmer and plug types to generic switches. Temperature-humidity and air quality go to
	 * temperature-humidity, and Bitron PIR and remote to motion detectors. Bitron smoke goes to
	 * smoke detectors and Bitron siren to alarm sound. The magnetic, SH665 PIR and flood types go
	 * to magnet detectors. A type code outside these is not stored.
	 */
	private void putTheDeviceInNyContainer(LYT_ZBDeviceObj lyt_ZBDeviceObj) 
	{
		final int zbDevType = lyt_ZBDeviceObj.getLYTDeviceType().type_code;
		
		if (zbDevType == LYT_ENTITY_TYPE.LED_LIGHT_BULBS.type_code || zbDevType == LYT_ENTITY_TYPE.LEDE_ZIGBEE.type_code)
		{
			myDeviceContainer.putDimmersDevice(lyt_ZBDeviceObj.ToJsonObj(version));
		}
		else if(zbDevType == LYT_ENTITY_TYPE.YFPLUG.type_code || 
				zbDevType == LYT_ENTITY_TYPE.BITRON_DIMMER_902010_26.type_code ||
				zbDevType == LYT_ENTITY_TYPE.BITRON_PLUG_902010_25.type_code)
		{
			myDeviceContainer.putGenSwitchDevice(lyt_ZBDeviceObj.ToJsonObj(version));
		}
		else if (zbDevType == LYT_ENTITY_TYPE.BITRON_TEMP_HUM_902010_27.type_code ||
				zbDevType == LYT_ENTITY_TYPE.YIFANG_AIR_QUALITY.type_code)
		{
			myDeviceContainer.putTempHumidityDevice(lyt_ZBDeviceObj.ToJsonObj(version));
		}
		else if(zbDevType == LYT_ENTITY_TYPE.BITRON_PIR_902010_22.type_code ||
				zbDevType == LYT_ENTITY_TYPE.BITRON_REMOTE_902010_23.type_code)
		{
			myDeviceContainer.putMotionDetectorDevice(lyt_ZBDeviceObj.ToJsonObj(version));
		}
		else if (zbDevType == LYT_ENTITY_TYPE.BITRON_SMOKE_902010_24.type_code) 
		{
			myDeviceContainer.putSmokeDetectorDevice(lyt_ZBDeviceObj.ToJsonObj(version));
		}
		else if (zbDevType == LYT_ENTITY_TYPE.BITRON_SIREN_902010_29.type_code)
		{
			myDeviceContainer.putBenextAlarmSoundDevice(lyt_ZBDeviceObj.ToJsonObj(version));
		}
		else if (zbDevType == LYT_ENTITY_TYPE.BITRON_MAGNETIC_902010_21.type_code ||
				zbDevType == LYT_ENTITY_TYPE.YIFANG_SH650_MAGNETIC.type_code ||
				zbDevType == LYT_ENTITY_TYPE.YIFANG_SH665_PIR.type_code ||
				zbDevType == LYT_ENTITY_TYPE.YIFANG_FLOOD.type_code ||
				zbDevType == LYT_ENTITY_TYPE.BITRON_MAGNETIC2_902010_21A.type_code)
		{
			myDeviceContainer.putMagnetDetectorDevice(lyt_ZBDeviceObj.ToJsonObj(version));
		}
	}

}
