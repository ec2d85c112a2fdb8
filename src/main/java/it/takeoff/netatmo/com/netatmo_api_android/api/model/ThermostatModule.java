/*
 * Models a Netatmo thermostat as an LYT external input/output module. The constructor builds a
 * capability list once: measured temperature, target temperature, mode, a per-mode list of
 * settable values, and default values. Setters fill in the readings and mode, and ToJsonObj turns
 * them into a status array plus device metadata. That method reads visibility from DeviceDB and
 * overwrites the entity description on each call. SetPointMode keeps per-mode temperatures in
 * static fields, so they are shared by every thermostat.
 */
package it.takeoff.netatmo.com.netatmo_api_android.api.model;

import android.util.Log;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.capabilities.DefaultValuesCapability;
import com.valnofen.lyt.capabilities.MeasureElement;
import com.valnofen.lyt.capabilities.NValuesCapability;
import com.valnofen.lyt.integratorobj.LYT_ExternalModuleDevice;
import com.valnofen.lyt.integratorobj.LYT_ExternalModuleDevice.EStandardIcon;
import com.valnofen.lyt.objects.entities.LYT_CapabilitiesList;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj.ECapabilityName;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj.EValueName;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj.EValueType;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj.EValueUnit;
import com.valnofen.lyt.objects.entities.LYT_DomoticaDevObj;
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.protocol.LytProtocol.EProtocolVersion;
import com.valnofen.lyt.utilities.ConstantValueLYT.LYT_ENTITY_TYPE;
import com.valnofen.lyt.utilities.JsonPublicTags;
import com.valnofen.lyt.utilities.JsonPublicTags.VersionedPublicTags;

import it.takeoff.netatmo.devices.DeviceDB;
import it.takeoff.netatmo.devices.NetatmoManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThermostatModule extends LYT_EntitySuperObj {
	

	private String name;
	private String dbid;
	private String id;
	private String devId;
	private String type;
	private int arrayId;
	private int measureTime;
	private float temp;
	private float setPointTemp;
	/**
	 * ToJsonObj calls equals on this value, so it must stay non-null. It starts as off.
	 */
	private SetPointMode setPointMode=SetPointMode.off;
	/**
	 * When still null in manual, max or program mode, ToJsonObj writes the string "null" as the
	 * duration.
	 */
	private String setPointEnd=null;
	private boolean visibility;
	private int battery;
	private HashMap<String, String> defaultVlaues;

	private ArrayList<Zone> zones;
	private ArrayList<Timetable> timetables;
	
	private String zoneName;

	/**
	 * Sent as the module description in ToJsonObj.
	 */
	protected String mStructure="NETATMO";
	
	protected static final String TAG_ID ="ID";
	protected static final String TAG_DEV_TYPE ="TAG_DEV_TYPE";
	protected static final String TAG_PROTOCOL_TYPE ="TAG_PROT_TYPE";
	protected static final String TAG_REACHABLE ="TAG_REACHABLE";
	protected static final String TAG_VISIBLE ="TAG_VISIBLE";
	protected static final String TAG_DATA ="TAG_STATUS";
	protected static final String TAG_STATE ="TAG_STATE";

	

	protected static final String TAG_BATTERY_LEVEL ="BATTERY_LEVEL";
	 
    
	/**
	 * After super(en_type), the device type is set to EXTERNAL_MODULE_INPUT_OUTPUT_DEV whatever
	 * en_type was, and capabilities are built once here.
	 */
	public ThermostatModule(LYT_ENTITY_TYPE en_type, String name, String id, String type) {
	
		
		super(en_type);
		
		this.name = name;
		this.id = id;
		this.type = type;
		
		setLYTDeviceType(LYT_ENTITY_TYPE.EXTERNAL_MODULE_INPUT_OUTPUT_DEV);
		capabilities=createCapabilities();
	}

	/**
	 * All addCapability calls come after every capability is configured. If an
	 * IllegalArgumentException or JSONException is thrown while configuring, the list comes back
	 * empty. If one is thrown while adding, the list comes back partly filled. The added order is
	 * temperature, target temperature, mode, mode list, then default values.
	 */
	LYT_CapabilitiesList createCapabilities(){
		LYT_CapabilitiesList rVal=new LYT_CapabilitiesList();
		try{
			LYT_CapabilityObj cap1=new LYT_CapabilityObj("Input", ECapabilityName.COMPLEX);
			cap1.seteValueName(EValueName.TEMPERATURE);
			cap1.seteValueType(EValueType.DOUBLE);
			cap1.seteValueUnit(EValueUnit.Celsius);
			// Measured temperature is accepted from -20 to 60 °C in 0.1 steps.
			double[] range={-20,60};
			cap1.setValueRange(range );
			cap1.setStep(0.1);
			cap1.setModuleInfo(NetatmoManager.getModuleName());

			LYT_CapabilityObj cap2=new LYT_CapabilityObj("Input", ECapabilityName.COMPLEX);
			cap2.seteValueName(EValueName.TARGET_TEMPERATURE);
			cap2.seteValueType(EValueType.DOUBLE);
			cap2.seteValueUnit(EValueUnit.Celsius);
			// Target temperature is limited to 5–30 °C in 0.5 steps, matching the range in
			// getNValuesCapabilityList.
			double[] range1={5,30};
			cap2.setValueRange(range1);
			cap2.setStep(0.5);
			cap2.setModuleInfo(NetatmoManager.getModuleName());

			LYT_CapabilityObj cap3=new LYT_CapabilityObj("Input", ECapabilityName.THREE_STATE);
			cap3.seteValueName(EValueName.MODE);
			cap3.seteValueType(EValueType.STRING);
			// Possible values are the raw enum names, so frost guard appears here as "hg".
			cap3.setPossibleValues(getJSONArray());
			cap3.setModuleInfo(NetatmoManager.getModuleName());
	
			
			LYT_CapabilityObj cap5=new LYT_CapabilityObj("Input", ECapabilityName.COMPLEX);
			cap5.seteValueName(EValueName.DURATION_TIME);
			cap5.seteValueType(EValueType.DOUBLE);
			cap5.seteValueUnit(EValueUnit.MILISECOND);
			double[] range2={5,1000};
			cap5.setValueRange(range2);
			cap5.setStep(1);
			cap5.setModuleInfo(NetatmoManager.getModuleName());
			
			LYT_CapabilityObj cap4=new LYT_CapabilityObj("Output", ECapabilityName.CAPABILITY_LIST);
			cap4.seteValueName(EValueName.MODES);
			cap4.seteValueType(EValueType.LIST);
			cap4.setCapabilityListValues(getNValuesCapabilityList());
			cap4.setModuleInfo(NetatmoManager.getModuleName());
			
			// The description uses SET_VALUE's resource id, its action code 6 and its label
			// localized through toStringCustom.
			cap4.setSimpleDescription(NetatmoEntityObj.LYT_NETATMO_ACTION_TYPE.SET_VALUE.string_id, NetatmoEntityObj.LYT_NETATMO_ACTION_TYPE.SET_VALUE.action_code , NetatmoEntityObj.LYT_NETATMO_ACTION_TYPE.SET_VALUE.toStringCustom(NetatmoEntityObj.LYT_NETATMO_ACTION_TYPE.SET_VALUE.string_id));

			
			LYT_CapabilityObj cap6=new LYT_CapabilityObj("Protocol", ECapabilityName.DEFAULT_VALUES);
			cap6.setModuleInfo(DefaultValuesCapability.getInfo());
			
			rVal.addCapability(cap1);
			rVal.addCapability(cap2);
			rVal.addCapability(cap3);
			rVal.addCapability(cap4);
			rVal.addCapability(cap6);
			
		}catch(IllegalArgumentException ex){
			
		} catch (JSONException e) {
		}
		
		
		return rVal;
	}
	
	/**
	 * Builds one category per mode, and every category uses the same value set: a target
	 * temperature of 5–30 °C in 0.5 steps and a duration of 5–720 minutes in 5-minute steps. The
	 * categories are in the order program, away, hg, off, max, manual. The hg category is labelled
	 * "frost guard", and the rest use the enum name. Exceptions are swallowed, so the array may
	 * come back partly filled or empty.
	 */
	private static JSONArray getNValuesCapabilityList(){
		JSONArray capabilities=new JSONArray();

		try {
			
			double[] range1={5,30};
			MeasureElement me1=new MeasureElement( LYT_CapabilityObj.EValueName.TARGET_TEMPERATURE.name, 
												   LYT_CapabilityObj.EValueUnit.Celsius.name,
					                               LYT_CapabilityObj.EValueType.DOUBLE.name(),
					                               range1,
					                               0.5,
					                               "Target Temperature");
			
			double[] range2={5,720};
			MeasureElement me2=new MeasureElement( LYT_CapabilityObj.EValueName.DURATION_TIME.name,
												   "minutes",
												   LYT_CapabilityObj.EValueType.DOUBLE.name(),
					                               range2,
					                               5,
					                               "Duration");
			
			JSONArray NValues1=new JSONArray();
			NValues1=new JSONArray();
			JSONArray NValues2=new JSONArray();
			NValues1.put(me1.toJSONObj());
			NValues1.put(me2.toJSONObj());
			NValues2.put(me2.toJSONObj());

			NValuesCapability cap1=new NValuesCapability(NValues1);
			NValuesCapability cap2=new NValuesCapability(NValues2);
			capabilities.put(LYT_CapabilityObj.getCategoryObj(cap1,String.valueOf(SetPointMode.program)));
			capabilities.put(LYT_CapabilityObj.getCategoryObj(cap1,String.valueOf(SetPointMode.away)));
			capabilities.put(LYT_CapabilityObj.getCategoryObj(cap1,SetPointMode.getName(SetPointMode.hg)));
			capabilities.put(LYT_CapabilityObj.getCategoryObj(cap1,String.valueOf(SetPointMode.off)));
			capabilities.put(LYT_CapabilityObj.getCategoryObj(cap1,String.valueOf(SetPointMode.max)));
			capabilities.put(LYT_CapabilityObj.getCategoryObj(cap1,String.valueOf(SetPointMode.manual)));
			
		} catch (IllegalArgumentException ex){
			
		} catch (JSONException e) {
		}
		
		return capabilities;
	}

  /**
   * Builds the status array in this order: temperature, the zone name (program mode only), target
   * temperature, duration (manual, max or program only), mode string, battery, and default values.
   * It then adds ID, description, type, reachability, visibility, protocol, icon, module info,
   * battery, status, capabilities and version, and returns null if a JSONException is thrown.
   */
  @Override
  public JSONObject ToJsonObj(EProtocolVersion ver) {
	 
	JSONObject rVal=new JSONObject();
	try{
		
		VersionedPublicTags vpt=JsonPublicTags.check(ver);
		
		JSONArray jStatus = new JSONArray();
		
		JSONObject s = new JSONObject();
		// Numbers are written as strings, so a temperature of 21.5f becomes "21.5".
		s.put(EValueName.TEMPERATURE.name, String.valueOf(getTemp()));
		jStatus.put(s);
		
		if (getSetPointMode().equals(SetPointMode.program)) {
			JSONObject s1 = new JSONObject();
			s1.put(EValueName.MODE.name, getZoneName());
			// a null zone name leaves the object empty
			if (!s1.toString().equals("{}"))
				jStatus.put(s1);
		}
		
		JSONObject s1 = new JSONObject();
		s1.put(EValueName.TARGET_TEMPERATURE.name, String.valueOf(getSetPointTemp()));
		jStatus.put(s1);
		
		// Duration is sent only for modes that can carry an end time. Away, hg and off leave it
		// out.
		if((getSetPointMode().equals(SetPointMode.manual)|| getSetPointMode().equals(SetPointMode.max)
						|| getSetPointMode().equals(SetPointMode.program))){

			JSONObject s2 = new JSONObject();
			s2.put(EValueName.DURATION_TIME.name, String.valueOf(getSetPointEnd()));
			jStatus.put(s2);
		}
		
		JSONObject s2 = new JSONObject();
		// Combines the mode label with the current setpoint. For example, hg at 7.0 gives "frost
		// guard:7.0" and manual at 21.5 gives "manual:21.5".
		s2.put(EValueName.MODES.name, SetPointMode.getName(getSetPointMode())+":"+ String.valueOf(getSetPointTemp()));
		jStatus.put(s2);

		JSONObject s3 = new JSONObject();
		s3.put(TAG_BATTERY_LEVEL, getBattery());
		jStatus.put(s3);
		
		// s3 is reused to hold the default-values object that is built from the map.
		s3=DefaultValuesCapability.getJsonArrayFromDefaultValues(getDefaultValues());
		jStatus.put(s3); 
				

		// The reported ID is arrayId, not the string id.
		rVal.put(vpt.TAG_ID, getArrayId());
		rVal.put("TAG_DESCRIPTION", getName());
		rVal.put(TAG_DEV_TYPE, getLYTDeviceType().type_code);
		// Reachability is always sent as true.
		rVal.put(TAG_REACHABLE, true);	
		
		// Visibility comes from the database on every call, not from the visibility field. The
		// finally block closes the database even if the fetch throws.
		DeviceDB db=new DeviceDB(LytApplication.getAppContext());
		db.open();
		boolean v;
		try {
			v=db.fetchThermostatVisibility(this);
		} finally {
			db.close();
		}
		rVal.put(TAG_VISIBLE, v);
		Log.d("NETATMO", "putting visibility "+v);
		rVal.put(TAG_PROTOCOL_TYPE, getProtocolType());

		LYT_ExternalModuleDevice.setStandardIcon(rVal,EStandardIcon.THERMOSTAT );
		LYT_ExternalModuleDevice.setModuleInfo(rVal,NetatmoManager.getModuleName());
		// A side effect of serializing: the description becomes "Thermostat " plus arrayId, so
		// arrayId 2 gives "Thermostat 2".
		setDescription("Thermostat " + getArrayId());
		LYT_ExternalModuleDevice.setModuleDescription(rVal,getStructureDescription());


		// Battery level appears both at the top level and inside the status array.
		rVal.put(TAG_BATTERY_LEVEL, getBattery());
		rVal.put(TAG_DATA, jStatus);

		// Capabilities are the ones built in the constructor, not rebuilt per call.
		rVal.put("TAG_CAPABILITY_LIST", capabilities.ToJsonObject());
		rVal.put("version", ver.getVersion());
		
		
	}catch(JSONException ex){
		rVal=null;
	}
	
		return rVal;
  }

	
public String getName() {
	return name;
}

public void setName(String name) {
	this.name = name;
}

public String getDbId() {
	return dbid;
}

public void setDbId(String id) {
	this.dbid = id;
}

public String getId() {
	return id;
}

public void setId(String id) {
	this.id = id;
}

public String getDevId() {
	return devId;
}

public void setDevId(String devId) {
	this.devId = devId;
}

public int getArrayId() {
	return arrayId;
}

public void setArrayId(int id) {
	this.arrayId = id;
}

public String getType() {
	return type;
}

public void setType(String type) {
	this.type = type;
}

public int getMeasureTime() {
	return measureTime;
}

public void setMeasureTime(int t) {
	this.measureTime = t;
}

public float getTemp() {
	return temp;
}

public void setTemp(float t) {
	this.temp = t;
}

public SetPointMode getSetPointMode() {
	return setPointMode;
}

public void setSetPointMode(SetPointMode s) {
	this.setPointMode = s;
}

public float getSetPointTemp() {
	return setPointTemp;
}

public void setSetPointTemp(float s) {
	this.setPointTemp = s;
}

public String getSetPointEnd() {
	return setPointEnd;
}

public void setSetPointEnd(String setPE) {
	this.setPointEnd = setPE;
}

public boolean getVisibility() {
	return visibility;
}

public void setVisibility(boolean v) {
	this.visibility = v;
}

public int getBattery() {
	return battery;
}

public void setBattery(int b) {
	this.battery = b;
}

public ArrayList<Zone> getZones() {
	return zones;
}

public void setZones(ArrayList<Zone> zones){
	this.zones = zones;
}

public ArrayList<Timetable> getTimetables() {
	return timetables;
}

public void setTimetables(ArrayList<Timetable> timetables){
	this.timetables = timetables;
}

public String getStructureDescription(){
	return mStructure;
}

public void setStructureDescription(String desStr){
	mStructure=desStr;
}

/**
 * Lists the enum names in declaration order: program, away, hg, manual, off, max.
 */
private static JSONArray getJSONArray(){
    JSONArray values=new JSONArray();
    SetPointMode[] s = SetPointMode.values();
    for(int i=0; i<SetPointMode.values().length; i++){
        values.put(String.valueOf(s[i]));
    }
    return values;
}

/**
 * The temperatures are static, so setting one mode's value affects every ThermostatModule. Off
 * starts at 0, max at 35, and away, hg and program at 0.0 until set.
 */
public enum SetPointMode {
	program, away, hg, manual, off, max;
	
	private static double awayTemp;
	private static double hgTemp;
	private static double programTemp;
	private static double offTemp = 0;
	private static double maxTemp = 35;
	
	public static String getName(SetPointMode s){
		return (s==hg)? "frost guard": String.valueOf(s);
	}
	
	public static double getTemp(SetPointMode s){
		// Manual has no stored temperature and returns -1. For example, getTemp(max) gives 35
		// until changed.
		return (s==hg)? hgTemp : ((s==off)? offTemp : ((s==away)? awayTemp : ((s==max)? maxTemp : ((s==program)? programTemp : -1))));
	}
	
	/**
	 * Calls for manual are ignored, since no field matches that mode.
	 */
	public static void setTemp(SetPointMode s, double t){
		if(s==hg) hgTemp = t;
		if(s==off) offTemp = t;
		if(s==away) awayTemp = t;
		if(s==max) maxTemp = t;
		if(s==program) programTemp = t;
	}
}

@Override
public int getProtocolType() {
	return LYT_DomoticaDevObj.PROTOCOL_TYPE_EXTERNAL;
}

	public String getZoneName() {
		return zoneName;
	}
	
	public void setZoneName(String zoneName) {
		this.zoneName = zoneName;
	}

	public HashMap<String, String> getDefaultValues() {
		return defaultVlaues;
	}
	
	public void setDefaultVlaues(HashMap<String, String> defaultVlaues) {
		this.defaultVlaues = defaultVlaues;
	}


	/**
	 * Builds the same mode-list capability as cap4 in createCapabilities. It returns null if the
	 * constructor throws, or a partly configured object if a later setter throws.
	 */
	public static LYT_CapabilityObj createCapListCapability(){
		LYT_CapabilityObj cap=null;
		try{
			cap=new LYT_CapabilityObj("Output", ECapabilityName.CAPABILITY_LIST);
			cap.seteValueName(EValueName.MODES);
			cap.seteValueType(EValueType.LIST);
			cap.setCapabilityListValues(getNValuesCapabilityList());
			cap.setModuleInfo(NetatmoManager.getModuleName());
			cap.setSimpleDescription(NetatmoEntityObj.LYT_NETATMO_ACTION_TYPE.SET_VALUE.string_id, NetatmoEntityObj.LYT_NETATMO_ACTION_TYPE.SET_VALUE.action_code, NetatmoEntityObj.LYT_NETATMO_ACTION_TYPE.SET_VALUE.toStringCustom(NetatmoEntityObj.LYT_NETATMO_ACTION_TYPE.SET_VALUE.string_id));
		}catch(IllegalArgumentException ex){

		} catch (JSONException ex) {

		}
		return cap;
	}
	

}
