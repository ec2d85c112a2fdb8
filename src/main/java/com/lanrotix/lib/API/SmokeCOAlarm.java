package com.lanrotix.lib.API;

import android.os.Parcel;
import android.os.Parcelable;

import com.valnofen.lyt.utilities.ConstantValueLYT;

import org.json.JSONObject;

/**
 * A Nest smoke and CO alarm as the Nest API gives it (devices/smoke_co_alarms/&lt;device_id&gt;):
 * name, online state and the two alarm states ("ok", "warning", "emergency"). Built from a
 * {@link Builder}; written to and read from a Parcel in the same order.
 * (Stands in for the class of the Nest Android library, which no registry serves.)
 */
public class SmokeCOAlarm extends NestEntityObj implements Parcelable {

	private final String deviceID;
	private final String structureID;
	private final String nameLong;
	private final boolean isOnline;
	private final String coAlarmState;
	private final String smokeAlarmState;

	protected SmokeCOAlarm(Builder builder) {
		super(ConstantValueLYT.LYT_ENTITY_TYPE.EXTERNAL_MODULE_INPUT_DEV, 0, builder.isOnline, NestDeviceType.BASE_DEVICE);
		deviceID = builder.deviceID;
		structureID = builder.structureID;
		nameLong = builder.nameLong;
		isOnline = builder.isOnline;
		coAlarmState = builder.coAlarmState;
		smokeAlarmState = builder.smokeAlarmState;
	}

	protected SmokeCOAlarm(Parcel in) {
		super(ConstantValueLYT.LYT_ENTITY_TYPE.EXTERNAL_MODULE_INPUT_DEV, in.readInt(), in.readInt() != 0, NestDeviceType.BASE_DEVICE);
		deviceID = in.readString();
		structureID = in.readString();
		nameLong = in.readString();
		isOnline = isReachable();
		coAlarmState = in.readString();
		smokeAlarmState = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(getID());
		dest.writeInt(isOnline ? 1 : 0);
		dest.writeString(deviceID);
		dest.writeString(structureID);
		dest.writeString(nameLong);
		dest.writeString(coAlarmState);
		dest.writeString(smokeAlarmState);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/** The Nest id of the alarm. */
	public String getDeviceID() {
		return deviceID;
	}

	public String getStructureID() {
		return structureID;
	}

	public String getNameLong() {
		return nameLong;
	}

	public boolean isOnline() {
		return isOnline;
	}

	public String getCOAlarmState() {
		return coAlarmState;
	}

	public String getSmokeAlarmState() {
		return smokeAlarmState;
	}

	/**
	 * Reads the fields of one smoke_co_alarms object of the Nest API.
	 */
	public static class Builder {
		private String deviceID;
		private String structureID;
		private String nameLong;
		private boolean isOnline;
		private String coAlarmState;
		private String smokeAlarmState;

		public Builder(JSONObject alarm) {
			deviceID = alarm.optString("device_id", null);
			structureID = alarm.optString("structure_id", null);
			nameLong = alarm.optString("name_long", alarm.optString("name", ""));
			isOnline = alarm.optBoolean("is_online", false);
			coAlarmState = alarm.optString("co_alarm_state", "ok");
			smokeAlarmState = alarm.optString("smoke_alarm_state", "ok");
		}
	}
}
