/*
 * Models a Bluetooth plant sensor holding temperature, humidity, luminance, battery level and a
 * JSON object of warning levels. The constructor stores the readings, looks up a unique id and
 * builds the three input capability descriptors. ToJsonObj writes header fields and a nested
 * TAG_DATA object with the readings, plus the capability list. Reachability, in both isConnected
 * and the JSON, comes from SensorDisconnectionHandler.
 */
package com.valnofen.lyt.objects.entities;

import com.valnofen.lyt.event.database.Event_V2_Generator;
import com.valnofen.lyt.idunique.UIDDBController;
import com.valnofen.lyt.idunique.UIDObj;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.sensordisconnection.SensorDisconnectionHandler;
import com.valnofen.lyt.utilities.ConstantValueLYT;

import org.json.JSONException;
import org.json.JSONObject;

public class LYT_BT_IPlantObj extends LYT_DomoticaDevObj{

	private double temperature;
	private double humidity;
	private double luminance; // 0,6000
	private int batteryLevel;
	/**
	 * Stored as passed in, with no copy, and written unchanged under TAG_WARNING_LEVELS.
	 */
	private JSONObject mWarningLevels;
	public static final String TAG_DEV_TYPE				= "TAG_DEV_TYPE";
	public final static String TAG_UNIQUE_ID			= "TAG_UUID";
	public static final String TAG_UID					= "UID";
	
	private static final String TAG_TEMPERATURE			= "TAG_TEMPERATURE";
	private static final String TAG_HUMIDITY			= "TAG_HUMIDITY";
	private static final String TAG_LUMINANCE			= "TAG_LUMINANCE";
	private static final String TAG_BATTERY_LEVEL		= "BATTERY_LEVEL";
	public static final String TAG_WARNING_LEVELS		= "WARNING_LEVELS";
	private static final String TAG_REACHABLE			= "TAG_REACHABLE";
	
	private static final String TAG_DATA				= "TAG_DATA";
	
	private static final String TAG_PROTOCOL_TYPE		= "TAG_PROT_TYPE";
	private final static String TAG_PROTOCOL_VERSION	= "Protocol_Version";
	/**
	 * Defaults to the most recent protocol version; ToJsonObj instead uses the version passed to
	 * it.
	 */
	private LytProtocol.EProtocolVersion mProtocolVersion		= LytProtocol.EProtocolVersion.getRecentVersion();

	public LYT_BT_IPlantObj(int id,String desc,double temp,double hum,double lum,int batt, JSONObject wlevels)
	{
		super(ConstantValueLYT.LYT_ENTITY_TYPE.BT_IPLANT);
		mDescription = desc;
		this.temperature = temp;
		this.humidity = hum;
		this.luminance = lum;
		this.batteryLevel = batt;
		this.mWarningLevels = wlevels;
		this.setID(id);

		// Looks up the unique id with type code 5, the same number getProtocolType returns and
		// ToJsonObj writes as TAG_PROTOCOL_TYPE. A missing record gives an empty unique id.
		UIDObj uuid = UIDDBController.getInstance().getUniqueId(id, 5);
		if (uuid == null) this.setUniqueID("");
		else					this.setUniqueID(uuid.mUID);

		// Must run before ToJsonObj, which calls capabilities.ToJsonObject.
		createCapabilities();
	}

	/**
	 * Defines three inputs: temperature in Celsius as a double in -10..70 with step 0.5, humidity
	 * as a percentage integer in 0..100 with step 1, and luminance as an integer in 0..6000 with
	 * step 1. The list is assigned only after all three are configured. If any setter throws, the
	 * exception is swallowed and capabilities keeps its previous value.
	 */
	private void createCapabilities(){
		try{
			LYT_CapabilityObj cap1,cap2,cap3;
			cap1 = new LYT_CapabilityObj("Input", LYT_CapabilityObj.ECapabilityName.COMPLEX);
			cap1.seteValueName(LYT_CapabilityObj.EValueName.TEMPERATURE);
			cap1.seteValueUnit(LYT_CapabilityObj.EValueUnit.Celsius);
			cap1.seteValueType(LYT_CapabilityObj.EValueType.DOUBLE);

			double[] range = new double[2];
			range[0] = -10;
			range[1] = 70;
			cap1.setValueRange(range);
			cap1.setStep(0.5);

			cap2 = new LYT_CapabilityObj("Input", LYT_CapabilityObj.ECapabilityName.COMPLEX);
			cap2.seteValueName(LYT_CapabilityObj.EValueName.HUMIDITY);
			cap2.seteValueUnit(LYT_CapabilityObj.EValueUnit.PERCENTAGE);
			cap2.seteValueType(LYT_CapabilityObj.EValueType.INTEGER);
			range = new double[2];
			range[0] = 0;
			range[1] = 100;
			cap2.setValueRange(range);
			cap2.setStep(1);


			cap3 = new LYT_CapabilityObj("Input", LYT_CapabilityObj.ECapabilityName.COMPLEX);
			cap3.seteValueName(LYT_CapabilityObj.EValueName.LUMINANCE);
			cap3.seteValueUnit(LYT_CapabilityObj.EValueUnit.VALUE);
			cap3.seteValueType(LYT_CapabilityObj.EValueType.INTEGER);
			range = new double[2];
			range[0] = 0;
			range[1] = 6000;
			cap3.setValueRange(range);
			cap3.setStep(1);

			capabilities = new LYT_CapabilitiesList();
			capabilities.addCapability(cap1);
			capabilities.addCapability(cap2);
			capabilities.addCapability(cap3);

		}catch(IllegalArgumentException | JSONException e) {}
	}

	/**
	 * Converts the device type code back to an entity type before asking the handler; ToJsonObj
	 * passes BT_IPLANT directly.
	 */
	public boolean isConnected(){
		return !SensorDisconnectionHandler.getInstance().isDisconnected(ConstantValueLYT.LYT_ENTITY_TYPE.getLYTtype(this.getLYTDeviceType().type_code), this, Event_V2_Generator.callerType.BLUETOOTH);
	}

	private double getTemperature() {
		return temperature;
	}

	/**
	 * These setters take a float, which is widened to double on storage.
	 */
	private void setTemperature(float t) {
		this.temperature = t;
	}

	private double getHumidity() {
		return humidity;
	}

	private void setHumidity(float hum) {
		this.humidity = hum;
	}

	private double getLuminance() {
		return luminance;
	}

	private void setLuminance(float l) {
		this.luminance = l;
	}

	private int getBatteryLevel() {
		return batteryLevel;
	}

	private JSONObject getWarningLevels() {
		return mWarningLevels;
	}

	@Override
	public int getProtocolType()
	{
		return 5;
	}

	/**
	 * The unique id is added only from protocol V5 on. Any JSONException makes the method return
	 * null, so callers must handle a null result.
	 */
	@Override
	public JSONObject ToJsonObj(LytProtocol.EProtocolVersion ver) {

		JSONObject temp_humidity	= new JSONObject();
		JSONObject temp_data		= new JSONObject();

		try {
			temp_humidity.put(TAG_PROTOCOL_TYPE, 5);
			temp_humidity.put(TAG_UID,this.getID());

			if(ver.isAtLeast(LytProtocol.EProtocolVersion.V5))
				temp_humidity.put(TAG_UNIQUE_ID, this.getUniqueID());

			temp_humidity.put("TAG_DESCRIPTION",this.getDescription());
			temp_humidity.put(TAG_DEV_TYPE,ConstantValueLYT.LYT_ENTITY_TYPE.BT_IPLANT.type_code);
			// True unless the disconnection handler reports this sensor as disconnected over
			// Bluetooth.
			temp_humidity.put(TAG_REACHABLE, !SensorDisconnectionHandler.getInstance().isDisconnected(ConstantValueLYT.LYT_ENTITY_TYPE.BT_IPLANT, this, Event_V2_Generator.callerType.BLUETOOTH));
			temp_humidity.put(TAG_PROTOCOL_VERSION, ver.getVersion());


			temp_data.put(TAG_TEMPERATURE, this.getTemperature());
			temp_data.put(TAG_HUMIDITY, this.getHumidity());
			temp_data.put(TAG_LUMINANCE, this.getLuminance());
			temp_data.put(TAG_BATTERY_LEVEL, this.getBatteryLevel());
			temp_data.put(TAG_WARNING_LEVELS, this.getWarningLevels());

			temp_humidity.put(TAG_DATA, temp_data);
			temp_humidity.put("TAG_CAPABILITY_LIST", capabilities.ToJsonObject());

		} catch (JSONException e) {

			temp_humidity = null;
		}

		return temp_humidity;
	}

}
