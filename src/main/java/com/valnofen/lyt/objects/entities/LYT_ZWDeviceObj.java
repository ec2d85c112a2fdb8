/*
 * Holds the last known readings of one ZW device (on/off state, power, energy, dimmer level,
 * colour, temperature, humidity, battery and similar) and converts them to and from JSON, picking
 * the fields by the device's numeric type code. The typed constructor loads readings from
 * ZWdbController through updateStatus and then builds the capability list. The JSON constructor
 * parses a message into the same fields and builds capabilities for the parsed type. ToJsonObj
 * writes those fields back under the same keys, so its output can be parsed again by the JSON
 * constructor. The nested enums map state and action words to string resources and codes, and
 * verifyState checks a state word against the status stored for a device.
 */
package com.valnofen.lyt.objects.entities;

import com.example.lycresourcelibaray.R;
import com.valnofen.lyt.event.database.Event_V2_Generator;
import com.valnofen.lyt.idunique.UIDDBController;
import com.valnofen.lyt.idunique.UIDObj;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj.ECapabilityName;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj.EValueName;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj.EValueType;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj.EValueUnit;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.LytProtocol.EProtocolVersion;
import com.valnofen.lyt.sensordisconnection.SensorDisconnectionHandler;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.ConstantValueLYT.LYT_ENTITY_TYPE;
import com.valnofen.lyt.utilities.JsonPublicTags;
import com.valnofen.lyt.utilities.LYT_Log;
import com.valnofen.lyt.utilities.LanguageUtilities;
import com.valnofen.lyt.utilities.LanguageUtilities.Languages;
import com.valnofen.lyt.utilities.MyLog;
import com.valnofen.lyt.zwave.database.ZWdbController;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * a class to define all kind of domotic devices
 *
 */
public class LYT_ZWDeviceObj extends LYT_DomoticaDevObj {
	
	/**
	 * Within this class the flag is read and written only through getChangeStateEventGeneration
	 * and setChangeStateEventGeneration.
	 */
	private boolean change_state_event;
	/**
	 * watt, watt2 and watt3, like energy to energy3, are per-slot readings; in this class the
	 * second and third slots are filled and written only on the power meter branches.
	 */
	private float 	watt;
	private float watt2;
	private float watt3;
	private float 	energy;
	private float 	energy2;
	private float 	energy3;
	/**
	 * Integer status taken from TAG_STATE in a JSON message or from the last state stored in
	 * ZWdbController.
	 */
	private int 	state;
	private float 	luminance;
    private float 	temperature;
    private float 	temperature2;
    private int mode;
    private float humidity;
    /**
     * Voltage, current, power factor and spike alarm are reached only through their accessors;
     * neither the JSON constructor nor ToJsonObj reads or writes them.
     */
    private float mVoltage;
    private float mCurrent;
    private float mPowerFactor;
    private boolean mSpikeAlarm;
    private int slot_number;
    /**
     * Three-element RGB array, filled from an "r-g-b" string by colorToRGB or from the database
     * for the colour bulb type; it stays null until one of those sets it.
     */
    private int[] color;
    /**
     * -1 means no battery reading was loaded; in this class only the thermostatic head type sets a
     * real level.
     */
    private int batteryLevel=-1;
   

    public static final String TAG_DESCRIPTION="TAG_DESCRIPTION";
    public static final String TAG_BATTERY_LEVEL="BATTERY_LEVEL";
    public static final String TAG_TEMPERATURE="TAG_TEMPERATURE";
    public static final String TAG_TEMPERATURE_2="TAG_TEMPERATURE_2";
    /**
     * The constant's string value, not its name, is the key that appears in the JSON.
     */
    public static final String 	TAG_LUMINNACE	="TAG_LUMINANCE";
    public static final String TAG_ENERGY="TAG_ENERGY";
    public static final String TAG_WATT="TAG_WATT";
    public static final String TAG_WATT_SLOT_2="TAG_WATT_SLOT_2";
    public static final String TAG_WATT_SLOT_3="TAG_WATT_SLOT_3";
    /**
     * These two keys hold the energy values of slots two and three, apart from the watt slot keys.
     */
    public static final String TAG_ENERGY_SLOT_2="TAG_ENERGY_SLOT_2";
    public static final String TAG_ENERGY_SLOT_3="TAG_ENERGY_SLOT_3";
    public static final String TAG_SLOT_NUMBER="TAG_SLOT_NUMBER";
    public static final String  TAG_REACHABLE 	="TAG_REACHABLE";
    public static final String  TAG_DEV_TYPE 	="TAG_DEV_TYPE";
    public static final String TAG_STATE="TAG_STATE";
    public static final String TAG_DIMMER="TAG_DIMMER";
    /**
     * ToJsonObj writes 1 under this key, the same value getProtocolType returns.
     */
    public static final String TAG_PROTOCOL_TYPE="TAG_PROT_TYPE";
    public static final String TAG_CHANGE_STATE_EVENT="TAG_CHANGE_STATE_EVENT";
    /**
     * Key of the nested object that holds the per-type readings in both directions.
     */
    private static final String TAG_DATA="TAG_DATA";
    public static final String TAG_COLOR="TAG_COLOR";
    public static final String	TAG_IMPULSE_CONVERSION_PARAM="TAG_IMPULSE_CONVERSION_PARAM";
    public static final String TAG_MODE="TAG_MODE";
    private int impulseConversionParameter;
    
    public static final String TAG_RANGE="TAG_RANGE";
    /**
     * TAG_VALUE and TAG_UNIT name the fields of the nested temperature and humidity objects.
     */
    public static final String TAG_VALUE="TAG_VALUE";
    public static final String TAG_UNIT="TAG_UNIT";
    public static final String TAG_TYPE="TAG_TYPE";
    public static final String TAG_COMPARISON_TYPE="TAG_COMPARISON_TYPE";
    
    public static final String TAG_OUTPUT="TAG_OUTPUT";
    public static final String TAG_INPUT="TAG_INPUT";
   
    public static final String TAG_FILTER_LIST="TAG_FILTER_LIST";
    public static final String TAG_HUMIDITY="TAG_HUMIDITY";
    
    /**
     * Written by ToJsonObj only for protocol V5 or later; the JSON constructor reads it when the
     * incoming id is negative.
     */
    public static final String TAG_UNIQUE_ID="TAG_UUID";
    
    /**
     * Set by the JSON constructor from the IS_VERSION key, falling back to V0 when the key is
     * missing.
     */
    private LytProtocol.EProtocolVersion zwVersion;
	/**
	 * Key under which the protocol version number travels; ToJsonObj writes it and the JSON
	 * constructor reads it back.
	 */
	public static String IS_VERSION="Protocol_Version";
	
	
	
	/**
	 * Stored as int; setDimmerVal truncates whatever float it receives.
	 */
	private int dimmerval;
	
	/**
	 * Logger used by the catch blocks of createCapabilities.
	 */
	private LYT_Log l = new LYT_Log(LYT_ZWDeviceObj.class);
	
		
    /**
     * The order is required: super stores the id and type first, because updateStatus reads getID
     * and getLYTDeviceType to query the database, and createCapabilities then builds the list for
     * the same type.
     */
    public LYT_ZWDeviceObj(LYT_ENTITY_TYPE type, int int_device_id,String description, boolean b_reachable){
    	super(type,int_device_id,description,b_reachable);
        updateStatus();
        createCapabilities(type);
    }
    
    /**
     * Neither updateStatus nor createCapabilities runs here, so every reading stays at its field
     * default (0, false, null, or -1 for the battery).
     */
    public LYT_ZWDeviceObj(){
    	super(ConstantValueLYT.LYT_ENTITY_TYPE.ZW_DEV);
    }
   
    /**
     * build the device from its json representation
     * @param rawObj
     * @throws JSONException if a required tag is missing
     */
    public LYT_ZWDeviceObj(JSONObject rawObj)  throws JSONException  {
        // The entity type starts as ZW_DEV and is replaced further down with the type decoded from
        // TAG_DEV_TYPE.
        super(ConstantValueLYT.LYT_ENTITY_TYPE.ZW_DEV);
        // Any missing or mistyped key in the block below lands in the outer catch, which logs it
        // and rethrows a new JSONException with the same message.
        try {
        	int devType;
            // if one of the tags can't be find here in the jobj, the "getInt" method throws a JSONEXCEPTION
        	
        	// check if in the jObj there is is Version, we don't care what number is and then
        	// the protocol version is that received into the jObject:
        	try {
        		// Only the presence of the key is tested here; when it is absent, getInt throws
        		// and the version becomes V0.
        		zwVersion =EProtocolVersion.getEnumFromInt(rawObj.getInt(IS_VERSION));
        	}catch (JSONException e) {
        		zwVersion=EProtocolVersion.V0;
        	}
        	
        	// so check the public tags referred to that version
        	JsonPublicTags.VersionedPublicTags vpt = JsonPublicTags.check(zwVersion);
        	
        	
        	
        	// Stays empty when the lookup below finds no record, and is then stored as the unique
        	// id.
        	String unique_id="";
        	
        	// A non-negative id is taken as is and its unique id is looked up; a negative id makes
        	// TAG_UNIQUE_ID mandatory and the numeric id is resolved from it. For example id 12
        	// gives setID(12) plus the stored unique id, while id -1 with a known unique id gives
        	// setID of that record's mId. If that record is not found, the id keeps the value
        	// super gave it.
        	if(rawObj.getInt(vpt.TAG_ID)>-1 ){// if ok the received id is the master Id)
        		setID(rawObj.getInt(vpt.TAG_ID));
            	UIDObj uuid=UIDDBController.getInstance().getUniqueId(rawObj.getInt(vpt.TAG_ID),1); //returns NULL IF NOT FOUND
            	if(uuid!=null)
            		unique_id=uuid.mUID;
            	
        	}
        	else{
        		unique_id=rawObj.getString(TAG_UNIQUE_ID);
        		UIDObj uuid=UIDDBController.getInstance().getDeviceFromUniqueId(unique_id);
        		if(uuid!=null)
        			setID(uuid.mId);
        	}
        	// set this device object with the right uuid (the one received OR the corresponding one associated with the Id received):
        	devType = rawObj.getInt(TAG_DEV_TYPE);
            setUniqueID(unique_id);
        	
        	setDescription(rawObj.getString(TAG_DESCRIPTION));
            
            // The type code is decoded once here and again for createCapabilities.
            setLYTDeviceType(LYT_ENTITY_TYPE.getLYTtype(devType));
           
            setReachable(rawObj.getBoolean(TAG_REACHABLE));
            // TAG_DATA must be present even for types whose branch reads nothing from it, because
            // getJSONObject throws when it is missing.
            JSONObject data = rawObj.getJSONObject(TAG_DATA);
            
            
            
            // Each branch reads a fixed set of keys from data, and all of them must be present or
            // the whole construction fails; a type code matching no branch reads nothing and keeps
            // default readings. These key sets match what ToJsonObj writes for the same type.
            if(devType == LYT_ENTITY_TYPE.SMART_ENERGY_SWITCH.type_code){
            	setWatt((float)data.getDouble(TAG_WATT));
            	setState(data.getInt(TAG_STATE));
            	setEnergy((float)data.getDouble(TAG_ENERGY));
            	
            }
            else if (devType == LYT_ENTITY_TYPE.GENERIC_SWITCH.type_code){
            	setState(data.getInt(TAG_STATE));
            }
            else if (devType == LYT_ENTITY_TYPE.MICRO_SWITCH_G2.type_code ||
            		devType == LYT_ENTITY_TYPE.PLUG_IN_ON_OFF_MODULE.type_code){
            	setState(data.getInt(TAG_STATE));
            	setEnergy((float)data.getDouble(TAG_ENERGY));
            }
            else if (devType == LYT_ENTITY_TYPE.SCREW_IN_ON_OFF.type_code){
            	setState(data.getInt(TAG_STATE));
            }
            else if (devType == LYT_ENTITY_TYPE.WALL_PLUG.type_code){
            	setEnergy((float)data.getDouble(TAG_ENERGY));
            	setWatt((float)data.getDouble(TAG_WATT));
            	setState(data.getInt(TAG_STATE));
            }
            else if (devType == LYT_ENTITY_TYPE.RELAY_SWITCH_FGS211.type_code){
            	setState(data.getInt(TAG_STATE));
            }
            else if (devType == LYT_ENTITY_TYPE.BENEXT_ALARM_SOUND.type_code ||
            		devType== LYT_ENTITY_TYPE.EVER_SPRING_SE812_INDOOR_SIREN.type_code){
            	setState(data.getInt(TAG_STATE));
            }
            else if (devType == LYT_ENTITY_TYPE.PLUG_IN_DIMMER_MODULE.type_code ||
            		devType == LYT_ENTITY_TYPE.DIMMER_FGD211.type_code){
            	setState(data.getInt(TAG_STATE));
            	// The dimmer module types keep their level in luminance, read as a double.
            	setLuminance((float)data.getDouble(TAG_LUMINNACE));
            }
            else if (devType == LYT_ENTITY_TYPE.MICRO_ILLUMINATOR_G2.type_code ||
            		devType == LYT_ENTITY_TYPE.SMART_ENERGY_ILLUMINATOR.type_code 
            		|| devType == LYT_ENTITY_TYPE.GENERIC_DIMMER.type_code){
            	setState(data.getInt(TAG_STATE));
            	// The int from getInt is widened to float and truncated back to int by
            	// setDimmerVal, so the value is unchanged.
            	setDimmerVal(data.getInt(TAG_DIMMER));
            }
            else if (devType == LYT_ENTITY_TYPE.ZIPATO_BULB.type_code) 
            {
            	setState(data.getInt(TAG_STATE));
            	setLuminance(data.getInt(TAG_LUMINNACE));
            	// The colour arrives as a dash-separated string, e.g. "255-0-128", which
            	// colorToRGB turns into {255, 0, 128}.
            	setColor(colorToRGB(data.getString(TAG_COLOR)));
            }
            else if (devType == LYT_ENTITY_TYPE.TEMPERATURE_SENSOR.type_code ){
            	setTemperature((float)data.getDouble(TAG_TEMPERATURE));
            }
          else if (devType == LYT_ENTITY_TYPE.THERMOSTATIC_HEAD_DONFOSS.type_code ){
            	setTemperature((float)data.getDouble(TAG_TEMPERATURE));
            	setBatteryLevel(data.getInt(TAG_BATTERY_LEVEL));
            }
          else if (devType ==LYT_ENTITY_TYPE.THERMOSTATIC_STELLAZ.type_code){
            	setTemperature((float)data.getDouble(TAG_TEMPERATURE));
            	setTemperature2((float)data.getDouble(TAG_TEMPERATURE_2));
            	setMode(data.getInt(TAG_MODE));
            }
            else if (devType == LYT_ENTITY_TYPE.DOOR_WINDOW_DETECTOR.type_code ||
            		devType == LYT_ENTITY_TYPE.FLOOD_DETECTOR.type_code ||
            		devType == LYT_ENTITY_TYPE.MOTION_DETECTOR.type_code ||
            		devType == LYT_ENTITY_TYPE.FIBARO_MULTI_SENSOR.type_code ||
            		devType == LYT_ENTITY_TYPE.NIE_UE_PIR.type_code ||
            		devType == LYT_ENTITY_TYPE.SMOKE_DETECTOR.type_code ||
            		devType == LYT_ENTITY_TYPE.NIE_DOOR_WINDOWS_SENSOR.type_code){
            	// State is required for all seven sensor types; temperature and luminance are also
            	// required for the multi-sensor and motion detector types.
            	setState(data.getInt(TAG_STATE));
            	
            	if(devType == LYT_ENTITY_TYPE.FIBARO_MULTI_SENSOR.type_code ||devType == LYT_ENTITY_TYPE.MOTION_DETECTOR.type_code  ){
            		setTemperature((float)data.getDouble(TAG_TEMPERATURE));
            		setLuminance((float)data.getDouble(TAG_LUMINNACE));
            	}
                 
            }
            else if (devType==LYT_ENTITY_TYPE.POWER_READER.type_code){
            	setEnergy((float)data.getDouble(TAG_ENERGY));
            	setMode(data.getInt(TAG_MODE));
            	// The power reader carries energy, a mode and an integer impulse conversion
            	// parameter.
            	setImpulseConversionParameter(data.getInt(TAG_IMPULSE_CONVERSION_PARAM));
            }
            else if (devType==LYT_ENTITY_TYPE.POWER_METER.type_code)
            {
            	setEnergy((float)data.getDouble(TAG_ENERGY));
            	setWatt((float)data.getDouble(TAG_WATT));
            	// Slot two and slot three energy and watt values are read from their own tag
            	// constants.
            	setEnergy2((float)data.getDouble(TAG_ENERGY_SLOT_2));
            	setWatt2((float)data.getDouble(TAG_WATT_SLOT_2));
            	setEnergy3((float)data.getDouble(TAG_ENERGY_SLOT_3));
            	setWatt3((float)data.getDouble(TAG_WATT_SLOT_3));
            	// The slot number arrives as an int and is stored in an int field.
            	setSlot_number(data.getInt(TAG_SLOT_NUMBER));
            }
            else if (devType==LYT_ENTITY_TYPE.DOOR_LOCK.type_code)
            {
            	setEnergy((float)data.getDouble(TAG_ENERGY));
            }
            else if (devType ==LYT_ENTITY_TYPE.TEMPERATURE_HUMIDITY.type_code){
            	// Temperature and humidity arrive as nested objects whose TAG_VALUE is read; their
            	// unit field is not read here.
            	setTemperature( (float)data.getJSONObject(TAG_TEMPERATURE).getDouble(TAG_VALUE));
            	setHumidity((float)data.getJSONObject(TAG_HUMIDITY).getDouble(TAG_VALUE));
            }
            
            //now create LYT_CapabilityObj
            createCapabilities(LYT_ENTITY_TYPE.getLYTtype(devType));
            
        } catch (JSONException e) {
        	// The new exception carries only the message text, not the original exception object.
        	MyLog.d("ZWDeviceObj","error constructing the LYT_deviceObj from jsonObj: " + e.getMessage());
            throw new JSONException(e.getMessage());
        }
    }
    
    /**
     * Returns the stored array itself, so changes a caller makes to it show up in this device.
     */
    public int[] getColor(){
    	return color;
    }
    
    public void setColor(int[] color){
    	this.color = color;
    }

    public float getWatt() {
		return watt;
	}

	public void setWatt(float watt) {
		this.watt = watt;
	}
	
	public boolean getChangeStateEventGeneration() {
		return change_state_event;
	}
	
	public void setChangeStateEventGeneration(boolean _changeStateEvent) {
		change_state_event = _changeStateEvent;
	}

	public float getWatt2() {
		return watt2;
	}

	public void setWatt2(float watt2) {
		this.watt2 = watt2;
	}
	public float getWatt3() {
		return watt3;
	}

	public void setWatt3(float watt3) {
		this.watt3 = watt3;
	}

	public float getEnergy() {
		return energy;
	}

	public void setEnergy(float energy) {
		this.energy = energy;
	}
	
	public void setVoltage(float voltage){
		mVoltage = voltage;
	}
	
	public float getVoltage(){
		return mVoltage;
	}
	
	public void setCurrent(float current){
		mCurrent = current;
	}
	
	public float getCurrent(){
		return mCurrent;
	}
	
	public void setPowerFactor(float powerFactor){
		mPowerFactor = powerFactor;
	}
	
	public float getPowerFactor(){
		return mPowerFactor;
	}
	
	public void setSpikeAlarm(boolean spikeAlarm){
		mSpikeAlarm = spikeAlarm;
	}
	
	public boolean getSpikeAlarm(){
		return mSpikeAlarm;
	}

	public float getEnergy2() {
		return energy2;
	}

	public void setEnergy2(float energy2) {
		this.energy2 = energy2;
	}
	public float getEnergy3() {
		return energy3;
	}

	public void setEnergy3(float energy3) {
		this.energy3 = energy3;
	}

	/**
	 * The int slot number is widened to float on return.
	 */
	public float getSlot_number() {
		return slot_number;
	}
	
	public void setSlot_number(int slot_number) {
		this.slot_number = slot_number;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	
	public float getLuminance() {
		return luminance;
	}
	
	public void setLuminance(float luminance) {
		this.luminance = luminance;
	}


	public float getTemperature() {
		return temperature;
	}
	
	public void setTemperature(float temperature) {
		this.temperature = temperature;
	}
	
	/**
	 * Returns -1 until a battery level has been set.
	 */
	public int getBatteryLevel(){
    	return batteryLevel;
    }
    
    public void setBatteryLevel(int level){
    	this.batteryLevel = level;
    }
    
    /**
     * The cast truncates toward zero, e.g. 45.9 becomes 45.
     */
    private void setDimmerVal(float dimmerval2) {
    	dimmerval = (int)dimmerval2;
	}

	public int getDimmerVal() {
		return dimmerval;
	}
	
	public float getTemperature2() {
		return temperature2;
	}

	public void setTemperature2(float temperature2) {
		this.temperature2 = temperature2;
	}

	public int getImpulseConversionParameter() {
		return impulseConversionParameter;
	}

	public void setImpulseConversionParameter(int impulseConversionParameter) {
		this.impulseConversionParameter = impulseConversionParameter;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
	
	public float getHumidity() {
		return humidity;
	}

	public void setHumidity(float humidity) {
		this.humidity = humidity;
	}



	/**
	 * Fixed value 1 for this class, matching the TAG_PROTOCOL_TYPE entry written by ToJsonObj.
	 */
	@Override
	public int getProtocolType() {
		return 1;
	}
	
	/**
	 * Refreshes readings from ZWdbController using getID as the node id, so the id and type must
	 * already be set. The unique id is reset each time, becoming empty when no record exists. A
	 * type that matches no branch below keeps its current readings.
	 */
	public void updateStatus(){
    	ZWdbController zdc = ZWdbController.getInstance();
    	LYT_ENTITY_TYPE type = getLYTDeviceType();
    	int nodeID =  getID();
    	
    	
     	// The same lookup with the same second argument as in the JSON constructor.
     	UIDObj uuid=UIDDBController.getInstance().getUniqueId(nodeID,1); //returns NULL IF NOT FOUND
    	if(uuid==null)
    		setUniqueID("");
    	else
    		setUniqueID(uuid.mUID);
    	
    	
    	// The first test calls getLYTDeviceType() again while the others use the local type; both
    	// give the same code. The covered types differ from the JSON constructor: the dimmer
    	// module, temperature sensor, second thermostat, power reader, power meter and door lock
    	// types match no branch here.
    	if(getLYTDeviceType().type_code == LYT_ENTITY_TYPE.SMART_ENERGY_SWITCH.type_code){
    		setWatt(zdc.getLastWatt(nodeID));
    		setState(zdc.getLastState(nodeID));
    		setEnergy(zdc.getLastEnergy(nodeID));
    	}
    	else if (type.type_code == LYT_ENTITY_TYPE.MICRO_SWITCH_G2.type_code ||
    			type.type_code == LYT_ENTITY_TYPE.PLUG_IN_ON_OFF_MODULE.type_code){
    		setEnergy(zdc.getLastEnergy(nodeID));
    		setState(zdc.getLastState(nodeID));
    	}

    	else if (type.type_code == LYT_ENTITY_TYPE.WALL_PLUG.type_code){
    		setEnergy(zdc.getLastEnergy(nodeID));
    		setWatt(zdc.getLastWatt(nodeID));
    		setState(zdc.getLastState(nodeID));
    	}
    	else if (type.type_code == LYT_ENTITY_TYPE.SCREW_IN_ON_OFF.type_code){
    		setState(zdc.getLastState(nodeID));
    	}
    	else if (type.type_code == LYT_ENTITY_TYPE.RELAY_SWITCH_FGS211.type_code){
    		setState(zdc.getLastState(nodeID));
    	}else if (type.type_code == LYT_ENTITY_TYPE.GENERIC_SWITCH.type_code){ 
    		setState(zdc.getLastState(nodeID));
    	}
    	else if (type.type_code == LYT_ENTITY_TYPE.MICRO_ILLUMINATOR_G2.type_code ||
    			type.type_code == LYT_ENTITY_TYPE.SMART_ENERGY_ILLUMINATOR.type_code
    			|| type.type_code == LYT_ENTITY_TYPE.GENERIC_DIMMER.type_code){
    		setState(zdc.getLastState(nodeID));
    		// The database dimmer level goes through setDimmerVal, which truncates it to an int.
    		setDimmerVal(zdc.getLastDimmerLevelVal(nodeID));
    	}
    	else if (type.type_code == LYT_ENTITY_TYPE.ZIPATO_BULB.type_code){
    		setState(zdc.getLastState(nodeID));
    		setLuminance(zdc.getLastLuminance(nodeID));
    		// Whatever array the database returns becomes the colour that colorToString later
    		// reads.
    		setColor(zdc.getLastColor(nodeID));
    	}
    	else if (type.type_code == LYT_ENTITY_TYPE.BENEXT_ALARM_SOUND.type_code ||
    			type.type_code == LYT_ENTITY_TYPE.EVER_SPRING_SE812_INDOOR_SIREN.type_code){ 
    		setState(zdc.getLastState(nodeID));
    	}
    	else if (type.type_code == LYT_ENTITY_TYPE.DOOR_WINDOW_DETECTOR.type_code
    			|| type.type_code == LYT_ENTITY_TYPE.NIE_DOOR_WINDOWS_SENSOR.type_code ){
    		setState(zdc.getLastState(nodeID));
    	}
    	else if (type.type_code == LYT_ENTITY_TYPE.SMOKE_DETECTOR.type_code){ 
    		setState(zdc.getLastState(nodeID));
    	}
    	else if (type.type_code == LYT_ENTITY_TYPE.FLOOD_DETECTOR.type_code){
    		setState(zdc.getLastState(nodeID));
    	}
    	else if (type.type_code == LYT_ENTITY_TYPE.FIBARO_MULTI_SENSOR.type_code ||
    			type.type_code == LYT_ENTITY_TYPE.MOTION_DETECTOR.type_code){
    		setState(zdc.getLastState(nodeID));
    		setTemperature(zdc.getLastTemperature(nodeID));
    		setLuminance(zdc.getLastLuminance(nodeID));
    	}
    	else if (type.type_code==LYT_ENTITY_TYPE.NIE_UE_PIR.type_code){ 
    		setState(zdc.getLastState(nodeID));
    	}
    	else if (type.type_code == LYT_ENTITY_TYPE.TEMPERATURE_HUMIDITY.type_code){
    		setTemperature(zdc.getLastTemperature(nodeID));
    		setHumidity(zdc.getLastHumidity(nodeID));
    	}
    	else if (type.type_code == LYT_ENTITY_TYPE.THERMOSTATIC_HEAD_DONFOSS.type_code) {
    		setTemperature(zdc.getLastTemperature(nodeID));
    		setBatteryLevel(zdc.getLastBatteryLevel(nodeID));
        }
    	
    	
    	
    	
    }
	
	/**
	 * Replaces the capability list according to type. Cases separated only by blank lines fall
	 * through to the next one with a body. In each case the capabilities are built before being
	 * added, so an IllegalArgumentException or JSONException is only logged, and the list then
	 * holds whatever was assigned before the failure.
	 */
	private void createCapabilities(LYT_ENTITY_TYPE LYTtype) {
		switch(LYTtype){
		// The eleven switch, plug, siren and bulb types share two inputs (on, off) and two outputs
		// (activation, deactivation).
		case SMART_ENERGY_SWITCH:
			
		case SMART_ENERGY_ILLUMINATOR:	
		case SCREW_IN_ON_OFF:	
		case MICRO_ILLUMINATOR_G2:
		case MICRO_SWITCH_G2:
		case PLUG_IN_ON_OFF_MODULE:
			
		case WALL_PLUG:
			
		case BENEXT_ALARM_SOUND:
		case EVER_SPRING_SE812_INDOOR_SIREN:
		case ZIPATO_BULB:
		case GENERIC_SWITCH:
			try {
				LYT_CapabilityObj LYTCap1 = new LYT_CapabilityObj("Input",ECapabilityName.SIMPLE);
				LYTCap1.setSimpleDescription(DeviceState.ON, DeviceState.ON.stateString);
				LYT_CapabilityObj LYTCap2 = new LYT_CapabilityObj("Input",ECapabilityName.SIMPLE);
				LYTCap2.setSimpleDescription(DeviceState.OFF, DeviceState.OFF.stateString);
				
				
				LYT_CapabilityObj LYTCap3 = new LYT_CapabilityObj("Output",ECapabilityName.SIMPLE);
				LYTCap3.setSimpleDescription(LYT_ZW_ACTION_TYPE.ACTIVATION, LYT_ZW_ACTION_TYPE.ACTIVATION.stateString);
				LYT_CapabilityObj LYTCap4 = new LYT_CapabilityObj("Output",ECapabilityName.SIMPLE);
				LYTCap4.setSimpleDescription(LYT_ZW_ACTION_TYPE.DEACTIVATION, LYT_ZW_ACTION_TYPE.DEACTIVATION.stateString);
				
				capabilities=new LYT_CapabilitiesList();
				capabilities.addCapability(LYTCap1);
				capabilities.addCapability(LYTCap2);
				capabilities.addCapability(LYTCap3);
				capabilities.addCapability(LYTCap4);
				
				// In this group only the two illuminator types get an integer dimmer output from 0
				// to 99 in steps of 1.
				if(LYTtype==LYT_ENTITY_TYPE.MICRO_ILLUMINATOR_G2 || LYTtype==LYT_ENTITY_TYPE.SMART_ENERGY_ILLUMINATOR){
					LYT_CapabilityObj LYTCap5 = new LYT_CapabilityObj("Output",ECapabilityName.SET_VALUE);
					LYTCap5.seteValueName(EValueName.DIMMER);
					LYTCap5.seteValueUnit(EValueUnit.VALUE);
					LYTCap5.seteValueType(EValueType.INTEGER);
					double [] range = {0.0,99.0};
					LYTCap5.setValueRange(range);
					LYTCap5.setStep(1.0);
					capabilities.addCapability(LYTCap5);
				}
				else if (LYTtype == LYT_ENTITY_TYPE.ZIPATO_BULB) {
					LYT_CapabilityObj LYTCap5 = new LYT_CapabilityObj("Output",ECapabilityName.SET_COLOR_RGB);
					LYTCap5.seteValueName(EValueName.COLOR);
					LYTCap5.seteValueUnit(EValueUnit.VALUE);
					LYTCap5.seteValueType(EValueType.INTEGER);
					double [] range = {0.0,100};
					LYTCap5.setValueRange(range);
					LYTCap5.setStep(1.0);
					LYT_CapabilityObj LYTCap6 = new LYT_CapabilityObj("Output",ECapabilityName.SET_VALUE);
					LYTCap6.seteValueName(EValueName.LUMINANCE);
					LYTCap6.seteValueUnit(EValueUnit.VALUE);
					LYTCap6.seteValueType(EValueType.INTEGER);
					double [] range1 = {0.0,100};
					LYTCap6.setValueRange(range1);
					LYTCap6.setStep(1.0);
					capabilities.addCapability(LYTCap5);
					capabilities.addCapability(LYTCap6);
				}
				
				
			} catch (IllegalArgumentException e) {
				l.print("Error during LYT_CapabilitysList creation "+e.getMessage());
			} catch (JSONException e) {
				l.print("Error during LYT_CapabilitysList creation "+e.getMessage());
			}
			
			break;
			
		// The thermostatic head has a temperature input and a set-value output, both 4 to 28 °C in
		// 0.5 steps; the output carries English, Italian and French labels taken from the action's
		// string id, and action code 6.
		case THERMOSTATIC_HEAD_DONFOSS:
			try {
				String	en,fr,it;
				int id;
				LYT_ZW_ACTION_TYPE action;
				
				LYT_CapabilityObj LYTCap1 = new LYT_CapabilityObj("Input",ECapabilityName.COMPLEX);
				LYTCap1.seteValueName(EValueName.TEMPERATURE);
				LYTCap1.seteValueUnit(EValueUnit.Celsius);
				LYTCap1.seteValueType(EValueType.DOUBLE);
				double [] range1 = {4.0,28.0};
				LYTCap1.setValueRange(range1);
				LYTCap1.setStep(0.5);
				
				action=LYT_ZW_ACTION_TYPE.SET_VALUE;
				id=action.string_id;
				en=LanguageUtilities.getLocalString(Languages.ENGLISH, id);
				it=LanguageUtilities.getLocalString(Languages.ITALIAN, id);
				fr=LanguageUtilities.getLocalString(Languages.FRENCH, id);
				
				LYT_CapabilityObj LYTCap2 = new LYT_CapabilityObj("Output",en,en,it,fr,ECapabilityName.SET_VALUE,action.action_code);
				LYTCap2.seteValueName(EValueName.TEMPERATURE);
				LYTCap2.seteValueUnit(EValueUnit.Celsius);
				LYTCap2.seteValueType(EValueType.DOUBLE);
				LYTCap2.setValueRange(range1);
				LYTCap2.setStep(0.5);
				
				
				capabilities=new LYT_CapabilitiesList();
				capabilities.addCapability(LYTCap1);
				capabilities.addCapability(LYTCap2);
				
				
			} catch (IllegalArgumentException e) {
				l.print("Error during LYT_CapabilitysList creation "+e.getMessage());
			} catch (JSONException e) {
				l.print("Error during LYT_CapabilitysList creation "+e.getMessage());
			}
			
			break;
			
		// Temperature input from -20 to 50 °C in 0.5 steps, and integer humidity input from 20 to
		// 90 percent in steps of 1.
		case TEMPERATURE_HUMIDITY:
			
		try {
			LYT_CapabilityObj LYTCap1 = new LYT_CapabilityObj("Input",ECapabilityName.COMPLEX);
			LYTCap1.seteValueName(EValueName.TEMPERATURE);
			LYTCap1.seteValueUnit(EValueUnit.Celsius);
			LYTCap1.seteValueType(EValueType.DOUBLE);
			double [] range1 = {-20.0,50.0};
			LYTCap1.setValueRange(range1);
			LYTCap1.setStep(0.5);
			
			LYT_CapabilityObj LYTCap2 = new LYT_CapabilityObj("Input",ECapabilityName.COMPLEX);
			LYTCap2.seteValueName(EValueName.HUMIDITY);
			LYTCap2.seteValueUnit(EValueUnit.PERCENTAGE);
			LYTCap2.seteValueType(EValueType.INTEGER);
			double [] range2 = {20.0,90.0};
			LYTCap2.setValueRange(range2);
			LYTCap2.setStep(1.0);
			
			capabilities=new LYT_CapabilitiesList();
			capabilities.addCapability(LYTCap1);
			capabilities.addCapability(LYTCap2);

			
		} catch (IllegalArgumentException e) {
			l.print("Error during LYT_CapabilitysList creation "+e.getMessage());
		} catch (JSONException e) {
			l.print("Error during LYT_CapabilitysList creation "+e.getMessage());
		}
		
		break;
			
			
			
		// The motor controller has three simple outputs (up, down, stop) and no inputs.
		case MICRO_MOTOR_CONTROLLER:
			try{
		       LYT_CapabilityObj LYTCap1 = new LYT_CapabilityObj("Output",ECapabilityName.SIMPLE);
		       LYTCap1.setSimpleDescription(LYT_ZW_ACTION_TYPE.UP, LYT_ZW_ACTION_TYPE.UP.stateString);
		       LYT_CapabilityObj LYTCap2 = new LYT_CapabilityObj("Output",ECapabilityName.SIMPLE);
			   LYTCap2.setSimpleDescription(LYT_ZW_ACTION_TYPE.DOWN,LYT_ZW_ACTION_TYPE.DOWN.stateString);
			   LYT_CapabilityObj LYTCap3 = new LYT_CapabilityObj("Output",ECapabilityName.SIMPLE);
			   LYTCap3.setSimpleDescription(LYT_ZW_ACTION_TYPE.STOP, LYT_ZW_ACTION_TYPE.STOP.stateString);
			 
			   capabilities=new LYT_CapabilitiesList();
			   capabilities.addCapability(LYTCap1);
			   capabilities.addCapability(LYTCap2);
			   capabilities.addCapability(LYTCap3);
			   
			}catch(IllegalArgumentException e){
				l.print("Error during LYT_CapabilitysList creation "+e.getMessage());
			}catch (JSONException e) {
				l.print("Error during LYT_CapabilitysList creation "+e.getMessage());
			}
			break;
		 // The door/window types fall through to the PIR case and share its alarm and not-in-alarm
		 // inputs.
		 case DOOR_WINDOW_DETECTOR:
		 case NIE_DOOR_WINDOWS_SENSOR:	
			
		 case NIE_UE_PIR:
			 try{
			       LYT_CapabilityObj LYTCap1 = new LYT_CapabilityObj("Input",ECapabilityName.SIMPLE);
			       LYTCap1.setSimpleDescription(DeviceState.ALARM, DeviceState.ALARM.stateString);
			       LYT_CapabilityObj LYTCap2 = new LYT_CapabilityObj("Input",ECapabilityName.SIMPLE);
			       LYTCap2.setSimpleDescription(DeviceState.NOT_IN_ALARM,DeviceState.NOT_IN_ALARM.stateString);
			       capabilities=new LYT_CapabilitiesList();
				   capabilities.addCapability(LYTCap1);
				   capabilities.addCapability(LYTCap2);
			   }catch(IllegalArgumentException e){
					l.print("Error during LYT_CapabilitysList creation "+e.getMessage());
				}catch (JSONException e) {
					l.print("Error during LYT_CapabilitysList creation "+e.getMessage());
				}
			 break;
		 // Like the alarm pair, but the active input is the flood alarm state.
		 case FLOOD_DETECTOR:
			 try{
				 
				 LYT_CapabilityObj LYTCap1 = new LYT_CapabilityObj("Input",ECapabilityName.SIMPLE);
			       LYTCap1.setSimpleDescription(DeviceState.FLOODALARM, DeviceState.FLOODALARM.stateString);
			       LYT_CapabilityObj LYTCap2 = new LYT_CapabilityObj("Input",ECapabilityName.SIMPLE);
			       LYTCap2.setSimpleDescription(DeviceState.NOT_IN_ALARM,DeviceState.NOT_IN_ALARM.stateString);
			       capabilities=new LYT_CapabilitiesList();
				   capabilities.addCapability(LYTCap1);
				   capabilities.addCapability(LYTCap2);

	           }catch(IllegalArgumentException e){
					l.print("Error during LYT_CapabilitysList creation "+e.getMessage());
				}catch (JSONException e) {
					l.print("Error during LYT_CapabilitysList creation "+e.getMessage());
				}
			 break;
			 

		 // The motion detector gets the same two inputs as the door group, without the temperature
		 // and luminance capabilities the multi-sensor case adds.
		 case MOTION_DETECTOR:
			 try{
				 
				 LYT_CapabilityObj LYTCap1 = new LYT_CapabilityObj("Input",ECapabilityName.SIMPLE);
			       LYTCap1.setSimpleDescription(DeviceState.ALARM, DeviceState.ALARM.stateString);
			       LYT_CapabilityObj LYTCap2 = new LYT_CapabilityObj("Input",ECapabilityName.SIMPLE);
			       LYTCap2.setSimpleDescription(DeviceState.NOT_IN_ALARM,DeviceState.NOT_IN_ALARM.stateString);
			       capabilities=new LYT_CapabilitiesList();
				   capabilities.addCapability(LYTCap1);
				   capabilities.addCapability(LYTCap2);
				   
				   
		        }catch(IllegalArgumentException e){
					l.print("Error during LYT_CapabilitysList creation "+e.getMessage());
				}catch (JSONException e) {
					l.print("Error during LYT_CapabilitysList creation "+e.getMessage());
				}
			 
			 break;
			 
		 // The multi-sensor adds temperature (0 to 100) and luminance (0 to 450) inputs, both
		 // doubles in steps of 1, to the alarm pair.
		 case FIBARO_MULTI_SENSOR:
			 try{
				 double[] range = {0,100};
				 
				 double[] lumRange = {0,450};
				 
				 LYT_CapabilityObj cap1 = new LYT_CapabilityObj("Input",ECapabilityName.SIMPLE);
				 cap1.setSimpleDescription(DeviceState.ALARM, DeviceState.ALARM.stateString);
				 
				 LYT_CapabilityObj cap2 = new LYT_CapabilityObj("Input",ECapabilityName.SIMPLE);
				 cap2.setSimpleDescription(DeviceState.NOT_IN_ALARM, DeviceState.NOT_IN_ALARM.stateString);
				 
				 LYT_CapabilityObj cap3 = new LYT_CapabilityObj("Input", ECapabilityName.COMPLEX);
				 cap3.seteValueName(EValueName.TEMPERATURE);
				 cap3.seteValueUnit(EValueUnit.VALUE);
				 cap3.seteValueType(EValueType.DOUBLE);
				 cap3.setValueRange(range);
				 cap3.setStep(1.0);
				 
				 LYT_CapabilityObj cap4 = new LYT_CapabilityObj("Input", ECapabilityName.COMPLEX);
				 cap4.seteValueName(EValueName.LUMINANCE);
				 cap4.seteValueUnit(EValueUnit.VALUE);
				 cap4.seteValueType(EValueType.DOUBLE);
				 cap4.setValueRange(lumRange);
				 cap4.setStep(1.0);
				 
				 capabilities=new LYT_CapabilitiesList();
				 capabilities.addCapability(cap1);
				 capabilities.addCapability(cap2);
				 capabilities.addCapability(cap3);
				 capabilities.addCapability(cap4);
		        }catch(IllegalArgumentException e){
					l.print("Error during LYT_CapabilitysList creation "+e.getMessage());
				}catch (JSONException e) {
					l.print("Error during LYT_CapabilitysList creation "+e.getMessage());
				}
			 break;
			 
		 // Like the alarm pair, but the active input is the smoke alarm state.
		 case SMOKE_DETECTOR:
			 
			 try{
				 LYT_CapabilityObj LYTCap1 = new LYT_CapabilityObj("Input",ECapabilityName.SIMPLE);
			       LYTCap1.setSimpleDescription(DeviceState.SMOKEALARM, DeviceState.SMOKEALARM.stateString);
			       LYT_CapabilityObj LYTCap2 = new LYT_CapabilityObj("Input",ECapabilityName.SIMPLE);
			       LYTCap2.setSimpleDescription(DeviceState.NOT_IN_ALARM,DeviceState.NOT_IN_ALARM.stateString);
			       capabilities=new LYT_CapabilitiesList();
				   capabilities.addCapability(LYTCap1);
				   capabilities.addCapability(LYTCap2);
				   

		        }catch(IllegalArgumentException e){
					l.print("Error during LYT_CapabilitysList creation "+e.getMessage());
				}catch (JSONException e) {
					l.print("Error during LYT_CapabilitysList creation "+e.getMessage());
				}
			 break;
		 // Every other type, including power meters and readers, gets an empty list, so ToJsonObj
		 // still has a list to serialise.
		 default:
				capabilities=new LYT_CapabilitiesList();
				break;
		}
		
	}

	/**
	 * Connected means the disconnection handler does not report this device, checked with its own
	 * type and the ZWAVE caller type.
	 */
	public boolean isConnected() {
    	return !SensorDisconnectionHandler.getInstance().isDisconnected(LYT_ENTITY_TYPE.getLYTtype(getLYTDeviceType().type_code), this, Event_V2_Generator.callerType.ZWAVE);
    }
	
	
	/**
     * make a JSON obj from this device
     * @param ver
     * @return
     */
    @Override
    public JSONObject ToJsonObj(LytProtocol.EProtocolVersion ver) 	{
    	// Builds the top-level object (protocol type, id, optional unique id, description, type,
    	// reachability, version) plus a nested data object chosen by type, then appends the
    	// capability list. It returns null when any put throws JSONException, so callers must
    	// handle a null result.
    	JSONObject zwJson;
    	JSONObject zwData;
    	JSONObject Valore;
    	JSONObject Valore1;
    	int devType; 
    	// Reachability is worked out here from the disconnection handler alone and does not
    	// consult the reachable flag set on the object.
    	boolean reachable=true; // I assume reachable true before
    	
    	
    	devType =getLYTDeviceType().type_code;
    	 
    	zwJson = new JSONObject();
        zwData = new JSONObject();
    	
    	
    	try {
    		// The id key name depends on the requested version, and the JSON constructor resolves
    		// it the same way from the version written below.
    		JsonPublicTags.VersionedPublicTags vpt = JsonPublicTags.check(ver);
    		
        	zwJson.put(TAG_PROTOCOL_TYPE, 1);
        	zwJson.put(vpt.TAG_ID, getID());
        	// Now put the unique device id along with versioned tag id if required
        	if(ver.isAtLeast(EProtocolVersion.V5))
        		zwJson.put(TAG_UNIQUE_ID, getUniqueID());
            
        	
            zwJson.put(TAG_DESCRIPTION, getDescription());
            zwJson.put(TAG_DEV_TYPE, devType);
            
            
            reachable=  SensorDisconnectionHandler.getInstance().isDisconnected(LYT_ENTITY_TYPE.getLYTtype(devType), this, Event_V2_Generator.callerType.ZWAVE)?false:reachable;
        	zwJson.put(TAG_REACHABLE, reachable);
        	// Writing the version lets the JSON constructor pick the same versioned tags when it
        	// parses this output.
        	zwJson.put(IS_VERSION, ver.getVersion());
            
            // Each branch writes the same keys the JSON constructor reads for that type, which
            // keeps a write-then-parse round trip complete.
            if(devType == LYT_ENTITY_TYPE.SMART_ENERGY_SWITCH.type_code){
            	zwData.put(TAG_WATT, getWatt());
            	zwData.put(TAG_STATE, getState());
            	zwData.put(TAG_ENERGY, getEnergy()); 
            }
            else if (devType == LYT_ENTITY_TYPE.GENERIC_SWITCH.type_code){ 
            	zwData.put(TAG_STATE, getState());
            }
            else if (devType == LYT_ENTITY_TYPE.MICRO_SWITCH_G2.type_code ||
            		devType == LYT_ENTITY_TYPE.PLUG_IN_ON_OFF_MODULE.type_code){ 
            	zwData.put(TAG_STATE, getState());
            	zwData.put(TAG_ENERGY, getEnergy()); 
            }
            else if (devType == LYT_ENTITY_TYPE.SCREW_IN_ON_OFF.type_code){
            	zwData.put(TAG_STATE, getState());
            }
            else if (devType == LYT_ENTITY_TYPE.WALL_PLUG.type_code){
            	zwData.put(TAG_ENERGY,getEnergy());
            	zwData.put(TAG_STATE, getState());
            	zwData.put(TAG_WATT, getWatt());
            }
            else if (devType == LYT_ENTITY_TYPE.RELAY_SWITCH_FGS211.type_code){
            	zwData.put(TAG_STATE, getState());
            }
            else if (devType == LYT_ENTITY_TYPE.BENEXT_ALARM_SOUND.type_code ||
            		devType== LYT_ENTITY_TYPE.EVER_SPRING_SE812_INDOOR_SIREN.type_code){
            	zwData.put(TAG_STATE, getState());
            }
            else if (devType == LYT_ENTITY_TYPE.PLUG_IN_DIMMER_MODULE.type_code ||
            		devType == LYT_ENTITY_TYPE.DIMMER_FGD211.type_code){
            	zwData.put(TAG_STATE, getState());
            	zwData.put(TAG_LUMINNACE, getLuminance());
            }
            else if (devType == LYT_ENTITY_TYPE.MICRO_ILLUMINATOR_G2.type_code||
            		devType == LYT_ENTITY_TYPE.SMART_ENERGY_ILLUMINATOR.type_code
            		|| devType == LYT_ENTITY_TYPE.GENERIC_DIMMER.type_code){
            	zwData.put(TAG_STATE, getState());
            	zwData.put(TAG_DIMMER, getDimmerVal());
            }
            else if (devType == LYT_ENTITY_TYPE.ZIPATO_BULB.type_code){ 
            	zwData.put(TAG_STATE, getState());
            	zwData.put(TAG_LUMINNACE, getLuminance());
            	// colorToString reads three entries, so the colour must be set before a bulb is
            	// serialised.
            	zwData.put(TAG_COLOR, colorToString(getColor()));
            }
            else if (devType == LYT_ENTITY_TYPE.TEMPERATURE_SENSOR.type_code ){
            	zwData.put(TAG_TEMPERATURE, getTemperature());
            }
            else if (devType == LYT_ENTITY_TYPE.THERMOSTATIC_HEAD_DONFOSS.type_code ){
            	zwData.put(TAG_TEMPERATURE, getTemperature());
            	// A battery level of -1 is written as is when no reading was loaded.
            	zwData.put(TAG_BATTERY_LEVEL, getBatteryLevel());
            }

            else if (devType ==LYT_ENTITY_TYPE.THERMOSTATIC_STELLAZ.type_code){
            	zwData.put(TAG_TEMPERATURE, getTemperature());
            	zwData.put(TAG_TEMPERATURE_2, getTemperature2());
            	zwData.put(TAG_MODE, getMode());
            }
            else if (devType == LYT_ENTITY_TYPE.DOOR_WINDOW_DETECTOR.type_code ||
            		devType == LYT_ENTITY_TYPE.FLOOD_DETECTOR.type_code ||
            		devType == LYT_ENTITY_TYPE.MOTION_DETECTOR.type_code ||
            		devType == LYT_ENTITY_TYPE.FIBARO_MULTI_SENSOR.type_code ||
            		devType == LYT_ENTITY_TYPE.NIE_UE_PIR.type_code ||
            		devType == LYT_ENTITY_TYPE.SMOKE_DETECTOR.type_code ||
            		devType == LYT_ENTITY_TYPE.NIE_DOOR_WINDOWS_SENSOR.type_code){

            	zwData.put(TAG_STATE, getState());
            	
            	if(devType == LYT_ENTITY_TYPE.FIBARO_MULTI_SENSOR.type_code ||devType == LYT_ENTITY_TYPE.MOTION_DETECTOR.type_code  ){
            		zwData.put(TAG_TEMPERATURE, getTemperature());
            		zwData.put(TAG_LUMINNACE, getLuminance());
            	}
            }
            else if(devType==LYT_ENTITY_TYPE.POWER_READER.type_code){
            	zwData.put(TAG_ENERGY, getEnergy());
            	zwData.put(TAG_MODE, getMode());
            	zwData.put(TAG_IMPULSE_CONVERSION_PARAM, getImpulseConversionParameter());
            }
            else if(devType==LYT_ENTITY_TYPE.POWER_METER.type_code)
            {
            	zwData.put(TAG_WATT, getWatt());
            	zwData.put(TAG_WATT_SLOT_2, getWatt2());
            	zwData.put(TAG_WATT_SLOT_3, getWatt3());
            	zwData.put(TAG_ENERGY, getEnergy());
            	// These puts use the energy slot keys, next to watt2 and watt3 in the output.
            	zwData.put(TAG_ENERGY_SLOT_2, getEnergy2());
            	zwData.put(TAG_ENERGY_SLOT_3, getEnergy3());
            	zwData.put(TAG_SLOT_NUMBER, getSlot_number());
            }
            else if(devType==LYT_ENTITY_TYPE.DOOR_LOCK.type_code)
            {
        	    zwData.put(TAG_ENERGY, getEnergy());
            }
            else if (devType == LYT_ENTITY_TYPE.TEMPERATURE_HUMIDITY.type_code){
            	
            	// Temperature and humidity are wrapped in objects holding the value and the unit's
            	// name, e.g. 21.5 becomes an object with TAG_VALUE 21.5 and the Celsius unit's
            	// name.
            	Valore = new JSONObject();
            	Valore.put(TAG_VALUE, getTemperature());
            	Valore.put(TAG_UNIT,EValueUnit.Celsius.name);
            	zwData.put(TAG_TEMPERATURE,Valore);
            	Valore1 = new JSONObject();
            	Valore1.put(TAG_VALUE, getHumidity());
            	Valore1.put(TAG_UNIT,EValueUnit.PERCENTAGE.name);
            	zwData.put(TAG_HUMIDITY,Valore1);
            }
            
            
            // The data object is attached even when no branch matched and it is empty.
            zwJson.put(TAG_DATA, zwData);
			zwJson.put(TAG_CAPABILITY_LIST, capabilities.ToJsonObject());
        } catch (JSONException e) {
        	// This logger is created for the instance rather than reusing the field logger.
        	LYT_Log l=new LYT_Log(this);
            l.print("error constructing the jsonObj: " + e.getMessage());
            return null;
        }
        
       
        
        return zwJson;
	}
	
    
	/**
	 * Each state pairs the word used in capability descriptions and state matching with an Android
	 * string resource id.
	 */
	public enum DeviceState{
		ACTIVITED		("activated",R.string.activated),
		ALARM			("alarm",R.string.alarm),
		CLOSED			("closed",R.string.close),
		DEACTIVATED		("deactivated",R.string.deactivated),
		NONE			("none",R.string.none),
		OFF				("off",R.string.off),
		ON				("on",R.string.on),
		OPENED			("opened",R.string.open),
		SMOKEALARM		("smoke alarm",R.string.smoke_alarm),
		FLOODALARM		("flood alarm",R.string.flood_alarm),
		NOT_IN_ALARM	("not in alarm",R.string.alarm_no);
		
		public String stateString;
		public int stateStrID;
		
		DeviceState(String stateString, int stateStrID){
			this.stateString=stateString;
			this.stateStrID=stateStrID;
		}
		
		/**
		 * Linear search on the exact word; an unknown word or null gives NONE, e.g. "smoke alarm"
		 * gives SMOKEALARM and "Smoke Alarm" gives NONE.
		 */
		public static DeviceState getEnumState(String s){
			DeviceState enum_value= NONE;
			for (DeviceState state_value: DeviceState.values()){
				if(state_value.stateString.equals(s)){
					enum_value = state_value;
					break;
				}
			}
			return enum_value;
		}
	}
	
	
	/**
	 * Each action pairs a numeric code (-1 to 7), a string resource id and a word.
	 */
	public enum LYT_ZW_ACTION_TYPE{
		NONE		(-1,R.string.none,"none"),
		OPEN		(0,R.string.open,"open"),
		CLOSE		(1,R.string.close,"close"),
		UP			(2,R.string.up,"up"),
		DOWN		(3,R.string.downward,"down"),
		ACTIVATION	(4,R.string.activated,"activation"),
		DEACTIVATION(5,R.string.deactivated,"deactivation"),
		SET_VALUE	(6,R.string.value,"value"),
		STOP		(7,R.string.stop,"stop");
		
		public final int action_code;
		public final int string_id;
		public final String stateString;
		
		LYT_ZW_ACTION_TYPE(int actionID, int stringID, String name){
			action_code= actionID;
			string_id = stringID;
			stateString = name;
		}
		
		/**
		 * Returns null when no code matches, e.g. 4 gives ACTIVATION and 9 gives null, unlike
		 * getEnumAction, which falls back to NONE.
		 */
		public static LYT_ZW_ACTION_TYPE getLYTdeviceActionType (int ActionCode) {
			
			for (LYT_ZW_ACTION_TYPE t: values()){
				if(t.action_code == ActionCode)
					return t;
			}
			return null;
		}
		
		/**
		 * Same exact-word search as DeviceState.getEnumState, falling back to NONE.
		 */
		public static LYT_ZW_ACTION_TYPE getEnumAction(String s){
			LYT_ZW_ACTION_TYPE enum_value= NONE;
			for (LYT_ZW_ACTION_TYPE state_value: LYT_ZW_ACTION_TYPE.values()){
				if(state_value.stateString.equals(s)){
					enum_value = state_value;
					break;
				}
			}
			return enum_value;
		}
	} 
	
	/**
	 * Returns false when the device is not reachable. Otherwise alarm, smoke alarm, flood alarm
	 * and on need a stored status of 1, and off and not-in-alarm need 0; any other word gives
	 * false. For example "off" with status 0 gives true, and "opened" always gives false.
	 */
	public static boolean verifyState(String state_string, int id) {
		
		boolean bRet;
		ZWdbController ZWinstance = ZWdbController.getInstance();
		int dbstatus;
		DeviceState enum_condition;
		
		bRet= false;
		
		if (ZWinstance.isDeviceReachable(id))
		{
		
		  dbstatus = ZWinstance.getStatus(id);
		  
		  //verifico condizione
		  
		  enum_condition = DeviceState.getEnumState(state_string);
		
		  // An unknown word has already become NONE, so it reaches the default case.
		  switch(enum_condition){
		  
		  	case ALARM:
		  	case SMOKEALARM:
		  	case FLOODALARM:
		  		if(dbstatus==1)
		  			bRet = true;
		  		else 
		  			bRet= false;
		  		break;
		  	case OFF:
		  		if(dbstatus==0)
		  			bRet = true;
		  		else 
		  			bRet= false;
		  		break;
		  	case ON:
		  		if(dbstatus==1)
		  			bRet = true;
		  		else 
		  			bRet= false;
		  		break;
		  	case NOT_IN_ALARM: // verify correct status
		  		if(dbstatus==0)
		  			bRet = true;
		  		else 
		  			bRet= false;
		  		break;
		  	default: bRet= false;
		  	
		  }
		}
		return bRet;
	}

	/**
	 * Splits on '-' and parses the first three parts, so "10-20-30-40" gives {10, 20, 30}. Fewer
	 * than three parts throws ArrayIndexOutOfBoundsException and a non-number throws
	 * NumberFormatException; neither is a JSONException.
	 */
	private int[] colorToRGB(String color){
		
		String[] values = color.split("-");
		int[] rgb = new int[3];
		
		rgb[0] = Integer.valueOf(values[0]);
		rgb[1] = Integer.valueOf(values[1]);
		rgb[2] = Integer.valueOf(values[2]);
		
		return rgb;
	}
	
	/**
	 * Inverse of colorToRGB: joins the first three entries with '-', e.g. {255, 0, 128} gives
	 * "255-0-128".
	 */
	private String colorToString(int[] color){	
		return color[0]+"-"+color[1]+"-"+color[2];
	}
	
}
