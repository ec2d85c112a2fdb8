package com.lanrotix.lib.API;

import android.os.Parcel;
import android.os.Parcelable;

import com.valnofen.lyt.utilities.ConstantValueLYT;

import org.json.JSONObject;

/**
 * A Nest thermostat as the Nest API gives it (devices/thermostats/&lt;device_id&gt;): name,
 * online state, leaf, heating and cooling abilities, HVAC mode, ambient and target temperatures in
 * Celsius. Built from a {@link Builder}; written to and read from a Parcel in the same order.
 * (Stands in for the class of the Nest Android library, which no registry serves.)
 */
public class Thermostat extends NestEntityObj implements Parcelable {

	/**
	 * HVAC modes with the key the Nest API uses for them.
	 */
	public enum HVACMode {
		HEAT("heat"),
		COOL("cool"),
		HEAT_AND_COOL("heat-cool"),
		OFF("off");

		private final String key;

		HVACMode(String key) {
			this.key = key;
		}

		public String getKey() {
			return key;
		}

		/**
		 * The mode with that key, or null for a key that is not one of these modes.
		 */
		public static HVACMode from(String key) {
			for (HVACMode m : values()) {
				if (m.key.equals(key))
					return m;
			}
			return null;
		}
	}

	private final String deviceID;
	private final String structureID;
	private final String name;
	private final String nameLong;
	private final boolean isOnline;
	private final boolean hasLeaf;
	private final boolean canHeat;
	private final boolean canCool;
	private final HVACMode hvacMode;
	private final double ambientTemperatureC;
	private final double targetTemperatureC;
	private final double targetTemperatureLowC;
	private final double targetTemperatureHighC;

	protected Thermostat(Builder builder) {
		super(ConstantValueLYT.LYT_ENTITY_TYPE.EXTERNAL_MODULE_INPUT_OUTPUT_DEV, 0, builder.isOnline, NestDeviceType.THERMOSTAT);
		deviceID = builder.deviceID;
		structureID = builder.structureID;
		name = builder.name;
		nameLong = builder.nameLong;
		isOnline = builder.isOnline;
		hasLeaf = builder.hasLeaf;
		canHeat = builder.canHeat;
		canCool = builder.canCool;
		hvacMode = builder.hvacMode;
		ambientTemperatureC = builder.ambientTemperatureC;
		targetTemperatureC = builder.targetTemperatureC;
		targetTemperatureLowC = builder.targetTemperatureLowC;
		targetTemperatureHighC = builder.targetTemperatureHighC;
	}

	protected Thermostat(Parcel in) {
		super(ConstantValueLYT.LYT_ENTITY_TYPE.EXTERNAL_MODULE_INPUT_OUTPUT_DEV, in.readInt(), in.readInt() != 0, NestDeviceType.THERMOSTAT);
		deviceID = in.readString();
		structureID = in.readString();
		name = in.readString();
		nameLong = in.readString();
		isOnline = isReachable();
		hasLeaf = in.readInt() != 0;
		canHeat = in.readInt() != 0;
		canCool = in.readInt() != 0;
		hvacMode = HVACMode.valueOf(in.readString());
		ambientTemperatureC = in.readDouble();
		targetTemperatureC = in.readDouble();
		targetTemperatureLowC = in.readDouble();
		targetTemperatureHighC = in.readDouble();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(getID());
		dest.writeInt(isOnline ? 1 : 0);
		dest.writeString(deviceID);
		dest.writeString(structureID);
		dest.writeString(name);
		dest.writeString(nameLong);
		dest.writeInt(hasLeaf ? 1 : 0);
		dest.writeInt(canHeat ? 1 : 0);
		dest.writeInt(canCool ? 1 : 0);
		dest.writeString(hvacMode.name());
		dest.writeDouble(ambientTemperatureC);
		dest.writeDouble(targetTemperatureC);
		dest.writeDouble(targetTemperatureLowC);
		dest.writeDouble(targetTemperatureHighC);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/** The Nest id of the thermostat. */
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

	public boolean hasLeaf() {
		return hasLeaf;
	}

	public boolean canHeat() {
		return canHeat;
	}

	public boolean canCool() {
		return canCool;
	}

	public HVACMode getHVACmode() {
		return hvacMode;
	}

	public double getAmbientTemperatureC() {
		return ambientTemperatureC;
	}

	public double getTargetTemperatureC() {
		return targetTemperatureC;
	}

	public double getTargetTemperatureLowC() {
		return targetTemperatureLowC;
	}

	public double getTargetTemperatureHighC() {
		return targetTemperatureHighC;
	}

	/**
	 * Reads the fields of one thermostat object of the Nest API. A mode that is not one of
	 * {@link HVACMode} (for example "eco") is taken as OFF.
	 */
	public static class Builder {
		private String deviceID;
		private String structureID;
		private String name;
		private String nameLong;
		private boolean isOnline;
		private boolean hasLeaf;
		private boolean canHeat;
		private boolean canCool;
		private HVACMode hvacMode;
		private double ambientTemperatureC;
		private double targetTemperatureC;
		private double targetTemperatureLowC;
		private double targetTemperatureHighC;

		public Builder(JSONObject thermostat) {
			deviceID = thermostat.optString("device_id", null);
			structureID = thermostat.optString("structure_id", null);
			name = thermostat.optString("name", "");
			nameLong = thermostat.optString("name_long", name);
			isOnline = thermostat.optBoolean("is_online", false);
			hasLeaf = thermostat.optBoolean("has_leaf", false);
			canHeat = thermostat.optBoolean("can_heat", false);
			canCool = thermostat.optBoolean("can_cool", false);
			hvacMode = HVACMode.from(thermostat.optString("hvac_mode", null));
			if (hvacMode == null)
				hvacMode = HVACMode.OFF;
			ambientTemperatureC = thermostat.optDouble("ambient_temperature_c", 0);
			targetTemperatureC = thermostat.optDouble("target_temperature_c", 0);
			targetTemperatureLowC = thermostat.optDouble("target_temperature_low_c", 0);
			targetTemperatureHighC = thermostat.optDouble("target_temperature_high_c", 0);
		}
	}
}
