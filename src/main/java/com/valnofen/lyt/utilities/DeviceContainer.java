package com.valnofen.lyt.utilities;

import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList.EGetListDeviceType;
import com.valnofen.lyt.utilities.ConstantValueLYT.LYT_ENTITY_TYPE.RuleFilter;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumMap;

/**
 * Device lists by EGetListDeviceType, in insertion order. Every item also goes to the global list;
 * an entity object goes to the input and/or output list after the rule filter of its type
 * (FILTER_INPUT_OUTPUT to both), the same rule the hub's get list filters use.
 */
public class DeviceContainer implements Serializable {

	private static final long serialVersionUID = 1L;

	private final EnumMap<EGetListDeviceType, ArrayList<Object>> deviceLists =
			new EnumMap<EGetListDeviceType, ArrayList<Object>>(EGetListDeviceType.class);
	private final ArrayList<Object> globalList = new ArrayList<Object>();
	private final ArrayList<Object> inputList = new ArrayList<Object>();
	private final ArrayList<Object> outputList = new ArrayList<Object>();

	public void putDeviceInList(EGetListDeviceType type, Object device) {
		ArrayList<Object> list = deviceLists.get(type);
		if (list == null) {
			list = new ArrayList<Object>();
			deviceLists.put(type, list);
		}
		list.add(device);
		globalList.add(device);
		if (device instanceof LYT_EntitySuperObj && ((LYT_EntitySuperObj) device).getLYTDeviceType() != null) {
			RuleFilter filter = ((LYT_EntitySuperObj) device).getLYTDeviceType().rule_filter;
			if (filter == RuleFilter.FILTER_INPUT || filter == RuleFilter.FILTER_INPUT_OUTPUT) {
				inputList.add(device);
			}
			if (filter == RuleFilter.FILTER_OUTPUT || filter == RuleFilter.FILTER_INPUT_OUTPUT) {
				outputList.add(device);
			}
		}
	}

	/** The list of one type, or null when nothing of that type was put. */
	public ArrayList<Object> getDeviceArrayList(EGetListDeviceType type) {
		return deviceLists.get(type);
	}

	public ArrayList<Object> getGlobalArrayList() {
		return globalList;
	}

	public ArrayList<Object> getInputArrayList() {
		return inputList;
	}

	public ArrayList<Object> getOutputArrayList() {
		return outputList;
	}

	public void putSwitchDevice(JSONObject device) {
		putDeviceInList(EGetListDeviceType.TYPE_DEV_SWITCH, device);
	}

	public void putGenSwitchDevice(JSONObject device) {
		putDeviceInList(EGetListDeviceType.TYPE_DEV_GEN_SWITCH, device);
	}

	public void putDimmersDevice(JSONObject device) {
		putDeviceInList(EGetListDeviceType.TYPE_DEV_DIMMER, device);
	}

	public void putGenDimmerDevice(JSONObject device) {
		putDeviceInList(EGetListDeviceType.TYPE_DEV_GEN_DIMMER, device);
	}

	public void putTermostaticheadDevice(JSONObject device) {
		putDeviceInList(EGetListDeviceType.TYPE_DEV_TERMOSTATICHEAD, device);
	}

	public void putTempHumidityDevice(JSONObject device) {
		putDeviceInList(EGetListDeviceType.TYPE_DEV_TEMPERATURE_HUMIDITY, device);
	}

	public void putMicroMotorController(JSONObject device) {
		putDeviceInList(EGetListDeviceType.TYPE_DEV_MICRO_MOTOR_CONTROLLOR, device);
	}

	public void putMotionDetectorDevice(JSONObject device) {
		putDeviceInList(EGetListDeviceType.TYPE_DEV_MOTION_DETECTOR, device);
	}

	public void putMultisensorDevice(JSONObject device) {
		putDeviceInList(EGetListDeviceType.TYPE_DEV_MULTI_SENSOR, device);
	}

	public void putFloodDetectorDevice(JSONObject device) {
		putDeviceInList(EGetListDeviceType.TYPE_DEV_FLOOD_DETECTOR, device);
	}

	public void putMagnetDetectorDevice(JSONObject device) {
		putDeviceInList(EGetListDeviceType.TYPE_DEV_MAGNET_DETECTOR, device);
	}

	public void putSmokeDetectorDevice(JSONObject device) {
		putDeviceInList(EGetListDeviceType.TYPE_DEV_SMOKE_DETECTOR, device);
	}

	public void putBenextAlarmSoundDevice(JSONObject device) {
		putDeviceInList(EGetListDeviceType.TYPE_DEV_BENEXT_ALARM_SOUND, device);
	}

	public void putRemoteDevice(JSONObject device) {
		putDeviceInList(EGetListDeviceType.TYPE_DEV_REMOTE, device);
	}
}
