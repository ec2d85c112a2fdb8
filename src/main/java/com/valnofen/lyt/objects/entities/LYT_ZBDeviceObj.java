/*
 * Models one ZigBee device, or a LEDE bulb mapped into the same ID space, and keeps its latest
 * readings. Readings come either from the device databases, when the first constructor calls
 * updateStatus, or from a JSON object in the second constructor. ToJsonObj writes the same keys
 * back out, so the JSON constructor can read what ToJsonObj wrote. Each constructor fills its
 * fields first and then calls createCapabilities, which builds the list of inputs and outputs that
 * fits the device type. The static verifyState checks a stored on/off or alarm status against a
 * state name, and the two enums map state and action names to resource strings and action codes.
 */
package com.valnofen.lyt.objects.entities;

import static com.valnofen.lyt.utilities.ConstantValueLYT.LYT_ENTITY_TYPE.*;

import com.example.lycresourcelibaray.R;
import com.valnofen.lyt.event.database.Event_V2_Generator;
import com.valnofen.lyt.idunique.UIDDBController;
import com.valnofen.lyt.idunique.UIDObj;
import com.valnofen.lyt.lede.database.LedeDbController;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj.ECapabilityName;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj.EValueName;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj.EValueType;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj.EValueUnit;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.LytProtocol.EProtocolVersion;
import com.valnofen.lyt.sensordisconnection.SensorDisconnectionHandler;
import com.valnofen.lyt.utilities.ConstantValueLYT.LYT_ENTITY_TYPE;
import com.valnofen.lyt.utilities.JsonPublicTags;
import com.valnofen.lyt.utilities.LYT_Log;
import com.valnofen.lyt.utilities.LanguageUtilities;
import com.valnofen.lyt.utilities.MyLog;
import com.valnofen.lyt.zigbee.ZigbeeStatusListener.ZigbeeRuntimeStatusKeeper;
import com.valnofen.lyt.zigbee.database.ZBdbController;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each device type uses only some of the reading fields below. Fields that a type does not use
 * keep their Java defaults: 0, or null for color and remoteprog.
 */
public class LYT_ZBDeviceObj extends LYT_DomoticaDevObj {

    /**
     * These keys are used inside the nested TAG_DATA object. The JSON constructor reads them and
     * ToJsonObj writes them, so a name changed in one place changes it in the other as well.
     */
    public static final String TAG_LUMINNACE = "TAG_LUMINANCE";
    public static final String TAG_TEMPERATURE = "TAG_TEMPERATURE";
    public static final String TAG_HUMIDITY = "TAG_HUMIDITY";
    public static final String TAG_VOC = "VOC";
    public static final String TAG_CO2 = "CO2";
    public static final String TAG_COLOR = "TAG_COLOR";
    public static final String TAG_DIMMER = "TAG_DIMMER";
    public static final String TAG_WATT = "TAG_WATT";
    public static final String TAG_POWER_CONSUMPTION = "POWER_CONSUMPTION";
    /**
     * The power, voltage and current keys are only written, and only for YFPLUG. The JSON
     * constructor never reads them back.
     */
    public static final String TAG_RMS_VOLTAGE = "RMS_VOLTAGE";
    public static final String TAG_RMS_CURRENT = "RMS_CURRENT";
    public static final String TAG_REMOTE_PROG = "TAG_REMOTE_PROG";
    
    /**
     * These keys sit at the top level of the device JSON, next to the nested TAG_DATA object.
     */
    public static final String TAG_PROTOCOL_TYPE = "TAG_PROT_TYPE";
    public static final String TAG_DEV_TYPE = "TAG_DEV_TYPE";
    public static final String TAG_REACHABLE = "TAG_REACHABLE";
    private static final String TAG_DATA = "TAG_DATA";
    public static final String TAG_UNIQUE_ID = "TAG_UUID";
    public static final String TAG_STATE = "TAG_STATE";

    /**
     * Used by createCapabilities to report a capability list that could not be built.
     */
    private LYT_Log logger;

    private float luminance;
    private int state;
    private float temperature;
    private float humidity;
    private float mVOC;
    private float mCO2;
    /**
     * Holds three components, red, green and blue. It is filled only for the bulb types, from the
     * database, from JSON or from a LEDE object.
     */
    private int[] color;
    /**
     * Filled only for BITRON_DIMMER_902010_26 and truncated to an int by setDimmerVal.
     */
    private int dimmerval;
    /**
     * Filled only for BITRON_REMOTE_902010_23. ToJsonObj calls toJson on it for that type.
     */
    private RemoteProg remoteprog;

    // LEDE bulbs are mapped with their ID increased by this offset
    public static final int LEDE_ID_OFFSET = 10000;

    public int[] getColor(){
        return color;
    }

    public RemoteProg getRemoteProg(){
        return remoteprog;
    }

    public void setRemoteProg(RemoteProg rp){
        remoteprog = rp;
    }

    public float getLuminance() {
        return luminance;
    }

    public float getWatt() {
        return watt;
    }

    /**
     * For plugs, updateStatus fills this from the database temperature column. The JSON
     * constructor reads it from TAG_WATT, but only for BITRON_PLUG_902010_25.
     */
    private float watt;

    private void setWatt(float watt) {
        this.watt = watt;
    }

    private int networkAddress; // zigbee network address
    private long IEEEaddress;   // zigbee IEEE address

    /**
     * The JSON constructor never sets either address, so both stay 0 there. getDeviceLede passes
     * -1 for both.
     */
    public int getNetworkAddress(){
        return networkAddress;
    }
    public long getIEEEaddress(){
        return IEEEaddress;
    }

    /**
     * The super constructor must have stored the type and node ID before updateStatus runs,
     * because updateStatus reads both back to pick its database queries.
     */
    public LYT_ZBDeviceObj(LYT_ENTITY_TYPE type, int nodeID, String description, boolean reachable, int networdk_address, long IEEE_address) {
        super(type, nodeID, description, reachable);
        this.networkAddress = networdk_address;
        this.IEEEaddress = IEEE_address;
        logger = new LYT_Log(LYT_ZBDeviceObj.class);
        // The returned instance is not kept here. updateStatus fetches the same instance again.
        ZBdbController.getInstance();
        updateStatus();
        
        // Building the capabilities does not depend on the readings, so this step only needs the
        // type passed in.
        createCapabilities(type);
    }
    
    
    /**
     * Reloads the unique ID and the readings that fit this device type from the databases, keyed
     * by node ID. Types with no branch below, ZB_DEV for example, change only the unique ID.
     */
    public void updateStatus() {
    	ZBdbController zdc = ZBdbController.getInstance();
    	LYT_ENTITY_TYPE type = this.getLYTDeviceType();
    	int nodeID = this.getID();
    	
    	// The second argument 2 is the same constant that getProtocolType returns and that
    	// ToJsonObj writes under TAG_PROTOCOL_TYPE.
    	UIDObj uuid = UIDDBController.getInstance().getUniqueId(nodeID, 2);
        // A node with no unique-ID record gets an empty string rather than null.
        if (uuid==null){
            this.setUniqueID("");
        } else {
            this.setUniqueID(uuid.mUID);
        }
        
    	if(type.type_code==LED_LIGHT_BULBS.type_code ||
                type.type_code==LEDE_ZIGBEE.type_code){
            this.setState(zdc.getStatus(nodeID ));
            this.setColor(zdc.getLastColor(nodeID));
            this.setLuminance(zdc.getLastLuminance(nodeID ));
        }
        else if(type.type_code==YFPLUG.type_code ||
        		type.type_code==BITRON_PIR_902010_22.type_code ||
        		type.type_code==BITRON_MAGNETIC_902010_21.type_code ||
        		type.type_code==BITRON_MAGNETIC2_902010_21A.type_code ||
        		type.type_code==YIFANG_SH650_MAGNETIC.type_code ||
                type.type_code==YIFANG_SH665_PIR.type_code ||
				type.type_code==YIFANG_FLOOD.type_code ||
        		type.type_code==BITRON_SIREN_902010_29.type_code || 
        		type.type_code==BITRON_SMOKE_902010_24.type_code ||
        		type.type_code==BITRON_DIMMER_902010_26.type_code || 
        		type.type_code==BITRON_PLUG_902010_25.type_code){
        		// Every type in this group stores an on/off or alarm status. The dimmer and the
        		// two plugs also reuse the temperature column, for the dimmer level and the
        		// metered watts.
        		this.setState(zdc.getStatus(nodeID ));
        		// The dimmer level goes through setDimmerVal, which truncates toward zero, so a
        		// stored 127.9 becomes 127.
        		if(type.type_code==BITRON_DIMMER_902010_26.type_code)
        			setDimmerVal(zdc.getTemperature(nodeID ));
        		else if(type.type_code==BITRON_PLUG_902010_25.type_code || type.type_code==YFPLUG.type_code)
        			setWatt(zdc.getTemperature(nodeID ));// energy metering
        }
		else if(type.type_code==BITRON_TEMP_HUM_902010_27.type_code){
            this.setTemperature(zdc.getTemperature(nodeID));
            this.setHumidity(zdc.getHumidity(nodeID));
        }
        else if(type.type_code==YIFANG_AIR_QUALITY.type_code){
            this.setTemperature(zdc.getTemperature(nodeID));
            this.setHumidity(zdc.getHumidity(nodeID));
            this.setVOC(zdc.getVOC(nodeID));
            this.setCO2(zdc.getCO2(nodeID));
        }else if(type.type_code==BITRON_REMOTE_902010_23.type_code){
            // The remote's program is stored in the database and rebuilt here by
            // RemoteProg.fromJson.
            this.setRemoteProg(RemoteProg.fromJson(zdc.getProg(nodeID)));
        }
    }

    /**
     * The cast drops the fraction, so 3.7 becomes 3 and -3.7 becomes -3.
     */
    private void setDimmerVal(float val) {
        dimmerval = (int)val;
    }

    public int getDimmerVal() {
        return dimmerval;
    }

    /**
     * Parses a device in the shape that ToJsonObj writes. Any JSONException from a required key is
     * rethrown with its message only, so the caller gets a JSONException and not a half-built
     * object.
     */
    public LYT_ZBDeviceObj(JSONObject rawObj) throws JSONException {
        super(LYT_ENTITY_TYPE.ZB_DEV);

        logger = new LYT_Log(LYT_ZBDeviceObj.class);

        try {
            // If the version key is missing or not an int, the catch falls back to V0. That choice
            // then decides which ID key name vpt supplies below.
            int prot_version_no = rawObj.getInt(IS_VERSION);
            zbVersion = LytProtocol.EProtocolVersion.getEnumFromInt(prot_version_no);
        }catch (JSONException E){
            zbVersion = LytProtocol.EProtocolVersion.V0;
        }

        String unique_id = "";

        JsonPublicTags.VersionedPublicTags vpt = JsonPublicTags.check(zbVersion);

        try {
            // Throws when the versioned ID key is absent, which sends control to the unique-ID
            // fallback in the catch.
            rawObj.getInt(vpt.TAG_ID);
            this.setID(rawObj.getInt(vpt.TAG_ID));

            // This is the same unique-ID lookup that updateStatus does, with the same type
            // argument 2.
            UIDObj uuid = UIDDBController.getInstance().getUniqueId(rawObj.getInt(vpt.TAG_ID), 2);
            if (uuid == null) {
                unique_id = "";
            } else {
                unique_id = uuid.mUID;
            }
        }catch (JSONException e){
            try {
                // Without a numeric ID, the unique ID becomes required. If it is also missing, the
                // whole constructor fails.
                unique_id = rawObj.getString(TAG_UNIQUE_ID);

                // A unique ID that is already registered supplies the node ID. An unknown one is
                // kept as it is, and the ID stays whatever the super constructor left.
                UIDObj uuid = UIDDBController.getInstance().getDeviceFromUniqueId(unique_id);
                if (uuid!=null){
                    // exists already
                    unique_id = uuid.mUID;
                    this.setID(uuid.mId);
                }
            }catch (JSONException E){
                throw new JSONException(E.getMessage());
            }
        }

        try {
            // The type is read first, so a missing TAG_DEV_TYPE fails before any other field is
            // set.
            int devType = rawObj.getInt(TAG_DEV_TYPE);
            
            this.setUniqueID(unique_id);
            this.setDescription(rawObj.getString("TAG_DESCRIPTION"));
            this.setLYTDeviceType(LYT_ENTITY_TYPE.getLYTtype(devType));
            this.setReachable(rawObj.getBoolean(TAG_REACHABLE));
            // TAG_DATA must be present even for types that read nothing from it.
            JSONObject data = rawObj.getJSONObject(TAG_DATA);
	        
            if(devType==LED_LIGHT_BULBS.type_code ||
                    devType==LEDE_ZIGBEE.type_code )
            {
		        this.setState(data.getInt(TAG_STATE));
		        this.setLuminance((float) data.getDouble(TAG_LUMINNACE));
                // The color is a string such as "255-128-0", which color2RGB turns into {255, 128,
                // 0}.
                setColor(color2RGB(data.getString(TAG_COLOR)));
			}
			else if(devType==YFPLUG.type_code ||
                    devType==BITRON_PIR_902010_22.type_code ||
                    devType==BITRON_MAGNETIC_902010_21.type_code ||
                    devType==BITRON_MAGNETIC2_902010_21A.type_code ||
					devType==BITRON_SIREN_902010_29.type_code ||
                    devType==BITRON_SMOKE_902010_24.type_code ||
					devType==BITRON_DIMMER_902010_26.type_code ||
                    devType==YIFANG_SH650_MAGNETIC.type_code ||
                    devType==YIFANG_SH665_PIR.type_code ||
					devType==YIFANG_FLOOD.type_code ||

                     devType==BITRON_PLUG_902010_25.type_code){
				// Every type in this group carries TAG_STATE. Only the dimmer reads a level and
				// only BITRON_PLUG_902010_25 reads watts, so YFPLUG keeps watt at 0 here.
				this.setState(data.getInt(TAG_STATE));
                    if(devType==BITRON_DIMMER_902010_26.type_code)
                        setDimmerVal(data.getInt(TAG_DIMMER));
                    else if(devType==BITRON_PLUG_902010_25.type_code)
                        setWatt((float) data.getDouble(TAG_WATT));
			}
            else if(devType==BITRON_TEMP_HUM_902010_27.type_code){
                // Temperature and humidity are nested objects. Only their TAG_VALUE is read, and
                // the TAG_UNIT that ToJsonObj writes next to it is ignored.
                JSONObject Obj = data.getJSONObject(TAG_TEMPERATURE);
                this.setTemperature((float)Obj.getDouble(TAG_VALUE));
                JSONObject humidity_obj = data.getJSONObject(TAG_HUMIDITY);
                this.setHumidity((float) humidity_obj.getDouble(TAG_VALUE));
            }
            else if(devType==YIFANG_AIR_QUALITY.type_code){
                JSONObject Obj = data.getJSONObject(TAG_TEMPERATURE);
                this.setTemperature((float)Obj.getDouble(TAG_VALUE));
                Obj = data.getJSONObject(TAG_HUMIDITY);
                this.setHumidity((float) Obj.getDouble(TAG_VALUE));
                // VOC and CO2 are plain numbers directly inside the data object, not nested value
                // objects.
                this.setVOC((float) data.getDouble(TAG_VOC));
                this.setCO2((float) data.getDouble(TAG_CO2));
            }
            else if(devType==BITRON_REMOTE_902010_23.type_code){
            	// A missing or malformed program is not an error for the remote. The catch
            	// replaces it with new RemoteProg(4), so remoteprog is never left null for this
            	// type.
            	try{
	            	JSONObject program = rawObj.getJSONObject(TAG_DATA);
	                setRemoteProg(RemoteProg.fromJson(program.getJSONArray(TAG_REMOTE_PROG)));
            	}catch(JSONException E){
                    this.setRemoteProg(new RemoteProg(4));
            	}
            }
            // The type is resolved again from the raw code, which gives the same result as the
            // setLYTDeviceType call above.
            this.createCapabilities(LYT_ENTITY_TYPE.getLYTtype(devType));
        }
        catch (JSONException e)
        {
            // The log is written before rethrowing, so the message is kept even if the caller
            // swallows the exception.
            MyLog.d("ZBDeviceObj", "error constructing the LYT_deviceObj from jsonObj: " + e.getMessage());
            throw new JSONException(e.getMessage());
        }
    }



    /**
     * Replaces the capabilities field with a fresh list for the given type. Within each case, the
     * list is assigned only after every capability object has been built. If construction throws,
     * the error is logged and the field keeps its earlier value.
     */
    private void createCapabilities(LYT_ENTITY_TYPE typ) {
        DeviceState d;
        LYT_ZB_ACTION_TYPE a;
        String en, it, fr;
        int id;
        switch (typ){
            // Bulbs get on/off inputs with code 0, activation and deactivation outputs with action
            // codes 4 and 5, and an RGB color output with code 0. Each label is fetched in
            // English, Italian and French from the same resource ID.
            case LED_LIGHT_BULBS:
            case LEDE_ZIGBEE:
                try {
                    d = DeviceState.ON;
                    id = d.stateStrID;
                    en = LanguageUtilities.getLocalString(LanguageUtilities.Languages.ENGLISH, id);
                    it = LanguageUtilities.getLocalString(LanguageUtilities.Languages.ITALIAN, id);
                    fr = LanguageUtilities.getLocalString(LanguageUtilities.Languages.FRENCH, id);
                    LYT_CapabilityObj cap1 = new LYT_CapabilityObj("Input", d.stateString, en, it, fr, ECapabilityName.SIMPLE, 0);

                    d = DeviceState.OFF;
                    id = d.stateStrID;
                    en = LanguageUtilities.getLocalString(LanguageUtilities.Languages.ENGLISH, id);
                    it = LanguageUtilities.getLocalString(LanguageUtilities.Languages.ITALIAN, id);
                    fr = LanguageUtilities.getLocalString(LanguageUtilities.Languages.FRENCH, id);
                    LYT_CapabilityObj cap2 = new LYT_CapabilityObj("Input", d.stateString, en, it, fr, ECapabilityName.SIMPLE, 0);

                    a = LYT_ZB_ACTION_TYPE.ACTIVATION;
                    id = a.string_id;
                    en = LanguageUtilities.getLocalString(LanguageUtilities.Languages.ENGLISH, id);
                    it = LanguageUtilities.getLocalString(LanguageUtilities.Languages.ITALIAN, id);
                    fr = LanguageUtilities.getLocalString(LanguageUtilities.Languages.FRENCH, id);
                    LYT_CapabilityObj cap3  = new LYT_CapabilityObj("Output", a.stateString, en, it, fr, ECapabilityName.SIMPLE, a.action_code);

                    a = LYT_ZB_ACTION_TYPE.DEACTIVATION;
                    id = a.string_id;
                    en = LanguageUtilities.getLocalString(LanguageUtilities.Languages.ENGLISH, id);
                    it = LanguageUtilities.getLocalString(LanguageUtilities.Languages.ITALIAN, id);
                    fr = LanguageUtilities.getLocalString(LanguageUtilities.Languages.FRENCH, id);
                    LYT_CapabilityObj cap4  = new LYT_CapabilityObj("Output", a.stateString, en, it, fr, ECapabilityName.SIMPLE, a.action_code);

                    a = LYT_ZB_ACTION_TYPE.SET_RGB_COLOR;
                    id = a.string_id;
                    en = LanguageUtilities.getLocalString(LanguageUtilities.Languages.ENGLISH, id);
                    it = LanguageUtilities.getLocalString(LanguageUtilities.Languages.ITALIAN, id);
                    fr = LanguageUtilities.getLocalString(LanguageUtilities.Languages.FRENCH, id);
                    LYT_CapabilityObj cap5  = new LYT_CapabilityObj("Output", a.stateString, en, it, fr, ECapabilityName.SET_COLOR_RGB, a.action_code);

                    capabilities = new LYT_CapabilitiesList();
                    capabilities.addCapability(cap1);
                    capabilities.addCapability(cap2);
                    capabilities.addCapability(cap3);
                    capabilities.addCapability(cap4);
                    capabilities.addCapability(cap5);
                } catch (IllegalArgumentException e) {
                    logger.print("Error during LYT_CapabilitysList creation " + e.getMessage());
                } catch (JSONException e) {
                    logger.print("Error during LYT_CapabilitysList creation " + e.getMessage());
                }
                break;
            // The plugs, the dimmer and the siren share the on/off inputs and the activation and
            // deactivation outputs. Only the dimmer gets a fifth capability.
            case YFPLUG:
            case BITRON_PLUG_902010_25:
            case BITRON_DIMMER_902010_26:
            case BITRON_SIREN_902010_29:
                try {
                    d = DeviceState.ON;
                    id = d.stateStrID;
                    en = LanguageUtilities.getLocalString(LanguageUtilities.Languages.ENGLISH, id);
                    it = LanguageUtilities.getLocalString(LanguageUtilities.Languages.ITALIAN, id);
                    fr = LanguageUtilities.getLocalString(LanguageUtilities.Languages.FRENCH, id);
                    LYT_CapabilityObj cap1 = new LYT_CapabilityObj("Input", d.stateString, en, it, fr, ECapabilityName.SIMPLE, 0);

                    d = DeviceState.OFF;
                    id = d.stateStrID;
                    en = LanguageUtilities.getLocalString(LanguageUtilities.Languages.ENGLISH, id);
                    it = LanguageUtilities.getLocalString(LanguageUtilities.Languages.ITALIAN, id);
                    fr = LanguageUtilities.getLocalString(LanguageUtilities.Languages.FRENCH, id);
                    LYT_CapabilityObj cap2 = new LYT_CapabilityObj("Input", d.stateString, en, it, fr, ECapabilityName.SIMPLE, 0);

                    a = LYT_ZB_ACTION_TYPE.ACTIVATION;
                    id = a.string_id;
                    en = LanguageUtilities.getLocalString(LanguageUtilities.Languages.ENGLISH, id);
                    it = LanguageUtilities.getLocalString(LanguageUtilities.Languages.ITALIAN, id);
                    fr = LanguageUtilities.getLocalString(LanguageUtilities.Languages.FRENCH, id);
                    LYT_CapabilityObj cap3  = new LYT_CapabilityObj("Output", a.stateString, en, it, fr, ECapabilityName.SIMPLE, a.action_code);

                    a = LYT_ZB_ACTION_TYPE.DEACTIVATION;
                    id = a.string_id;
                    en = LanguageUtilities.getLocalString(LanguageUtilities.Languages.ENGLISH, id);
                    it = LanguageUtilities.getLocalString(LanguageUtilities.Languages.ITALIAN, id);
                    fr = LanguageUtilities.getLocalString(LanguageUtilities.Languages.FRENCH, id);
                    LYT_CapabilityObj cap4  = new LYT_CapabilityObj("Output", a.stateString, en, it, fr, ECapabilityName.SIMPLE, a.action_code);

                    capabilities = new LYT_CapabilitiesList();
                    capabilities.addCapability(cap1);
                    capabilities.addCapability(cap2);
                    capabilities.addCapability(cap3);
                    capabilities.addCapability(cap4);

                    // The dimmer output takes whole numbers from 1 to 255 in steps of 1. It passes
                    // the English label where the other outputs pass the action's state string.
                    if(typ==BITRON_DIMMER_902010_26){
                        a = LYT_ZB_ACTION_TYPE.SET_VALUE;
                        id = a.string_id;
                        en = LanguageUtilities.getLocalString(LanguageUtilities.Languages.ENGLISH, id);
                        it = LanguageUtilities.getLocalString(LanguageUtilities.Languages.ITALIAN, id);
                        fr = LanguageUtilities.getLocalString(LanguageUtilities.Languages.FRENCH, id);
                        LYT_CapabilityObj capdimmer  = new LYT_CapabilityObj("Output", en, en, it, fr, ECapabilityName.SET_VALUE, a.action_code);
                        capdimmer.seteValueName(EValueName.DIMMER);
                        capdimmer.seteValueUnit(EValueUnit.VALUE);
                        capdimmer.seteValueType(EValueType.INTEGER);
                        capdimmer.setValueRange(new double[]{1,255});
                        capdimmer.setStep(1);
                        capabilities.addCapability(capdimmer);
                    }

                } catch (IllegalArgumentException e) {
                    logger.print("Error during LYT_CapabilitysList creation " + e.getMessage());
                } catch (JSONException e) {
                    logger.print("Error during LYT_CapabilitysList creation " + e.getMessage());
                }
                break;
            // Temperature is a decimal from -20 to 50 °C in steps of 0.5. Humidity is a whole
            // percentage from 20 to 90.
            case BITRON_TEMP_HUM_902010_27:
                try {
                    LYT_CapabilityObj cap1 = new LYT_CapabilityObj("Input", ECapabilityName.COMPLEX);
                    cap1.seteValueName(EValueName.TEMPERATURE);
                    cap1.seteValueUnit(EValueUnit.Celsius);
                    cap1.seteValueType(EValueType.DOUBLE);
                    cap1.setValueRange(new double[]{-20,50});
                    cap1.setStep(0.5);
                    LYT_CapabilityObj cap2 = new LYT_CapabilityObj("Input", ECapabilityName.COMPLEX);
                    cap2.seteValueName(EValueName.HUMIDITY);
                    cap2.seteValueUnit(EValueUnit.PERCENTAGE);
                    cap2.seteValueType(EValueType.INTEGER);
                    cap2.setValueRange(new double[]{20,90});
                    cap2.setStep(1);
                    capabilities = new LYT_CapabilitiesList();
                    capabilities.addCapability(cap1);
                    capabilities.addCapability(cap2);
                } catch (IllegalArgumentException e) {
                    logger.print("Error during LYT_CapabilitysList creation " + e.getMessage());
                } catch (JSONException e) {
                    logger.print("Error during LYT_CapabilitysList creation " + e.getMessage());
                }
                break;
            // These sensors report only ALARM or NOT_IN_ALARM, which verifyState matches against
            // stored status 1 and 0.
            case BITRON_PIR_902010_22:
            case BITRON_MAGNETIC_902010_21:
            case BITRON_MAGNETIC2_902010_21A:
            	case YIFANG_SH650_MAGNETIC:								   // MAGNETO
		case YIFANG_SH665_PIR:              
		case YIFANG_FLOOD:
                try {
                    LYT_CapabilityObj cap1 = new LYT_CapabilityObj("Input", ECapabilityName.SIMPLE);
                    cap1.setSimpleDescription(DeviceState.ALARM, DeviceState.ALARM.stateString);
                    LYT_CapabilityObj cap2 = new LYT_CapabilityObj("Input", ECapabilityName.SIMPLE);
                    cap2.setSimpleDescription(DeviceState.NOT_IN_ALARM, DeviceState.NOT_IN_ALARM.stateString);

                    capabilities = new LYT_CapabilitiesList();
                    capabilities.addCapability(cap1);
                    capabilities.addCapability(cap2);
                } catch (IllegalArgumentException e) {
                    logger.print("Error during LYT_CapabilitysList creation " + e.getMessage());
                } catch (JSONException e) {
                    logger.print("Error during LYT_CapabilitysList creation " + e.getMessage());
                }
                break;
            // The smoke detector uses SMOKEALARM in place of ALARM. verifyState also maps that
            // state to stored status 1.
            case BITRON_SMOKE_902010_24:
                try {
                    LYT_CapabilityObj cap1 = new LYT_CapabilityObj("Input", ECapabilityName.SIMPLE);
                    cap1.setSimpleDescription(DeviceState.SMOKEALARM, DeviceState.SMOKEALARM.stateString);
                    LYT_CapabilityObj cap2 = new LYT_CapabilityObj("Input", ECapabilityName.SIMPLE);
                    cap2.setSimpleDescription(DeviceState.NOT_IN_ALARM, DeviceState.NOT_IN_ALARM.stateString);
                    
                    capabilities = new LYT_CapabilitiesList();
                    capabilities.addCapability(cap1);
                    capabilities.addCapability(cap2);
                } catch (IllegalArgumentException e) {
                    logger.print("Error during LYT_CapabilitysList creation " + e.getMessage());
                } catch (JSONException e) {
                    logger.print("Error during LYT_CapabilitysList creation " + e.getMessage());
                }
                break;
            // The ranges differ from the temperature and humidity sensor: temperature runs from -5
            // to 50 °C and humidity from 0 to 100 %. VOC and CO2 are whole ppm values from 0 to
            // 10000. This case catches any Exception, not only JSON and argument errors.
            case YIFANG_AIR_QUALITY:
                try {
                    LYT_CapabilityObj cap1 = new LYT_CapabilityObj("Input", ECapabilityName.COMPLEX);
                    cap1.seteValueName(EValueName.TEMPERATURE);
                    cap1.seteValueUnit(EValueUnit.Celsius);
                    cap1.seteValueType(EValueType.DOUBLE);
                    cap1.setValueRange(new double[]{-5,50});
                    cap1.setStep(0.5);
                    LYT_CapabilityObj cap2 = new LYT_CapabilityObj("Input", ECapabilityName.COMPLEX);
                    cap2.seteValueName(EValueName.HUMIDITY);
                    cap2.seteValueUnit(EValueUnit.PERCENTAGE);
                    cap2.seteValueType(EValueType.INTEGER);
                    cap2.setValueRange(new double[]{0,100});
                    cap2.setStep(1);
                    LYT_CapabilityObj cap3 = new LYT_CapabilityObj("Input", ECapabilityName.COMPLEX);
                    cap3.seteValueName(EValueName.POLLUTION_VOC);
                    cap3.seteValueUnit(EValueUnit.PPM);
                    cap3.seteValueType(EValueType.INTEGER);
                    cap3.setValueRange(new double[]{0,10000});
                    cap3.setStep(1);
                    LYT_CapabilityObj cap4 = new LYT_CapabilityObj("Input", ECapabilityName.COMPLEX);
                    cap4.seteValueName(EValueName.POLLUTION_CO2);
                    cap4.seteValueUnit(EValueUnit.PPM);
                    cap4.seteValueType(EValueType.INTEGER);
                    cap4.setValueRange(new double[]{0,10000});
                    cap4.setStep(1);
                    capabilities = new LYT_CapabilitiesList();
                    capabilities.addCapability(cap1);
                    capabilities.addCapability(cap2);
                    capabilities.addCapability(cap3);
                    capabilities.addCapability(cap4);
                } catch (Exception e) {
                    logger.print("Error during LYT_CapabilitysList creation " + e.getMessage());
                }

                break;
            // Types without a case here, BITRON_REMOTE_902010_23 and ZB_DEV among them, get an
            // empty list, never a null one.
            default:
                capabilities = new LYT_CapabilitiesList();
        }
    }

    /**
     * Connection state comes from the disconnection handler each time, not from the stored
     * reachable flag.
     */
    public boolean isConnected() {
        return !SensorDisconnectionHandler.getInstance().isDisconnected(LYT_ENTITY_TYPE.getLYTtype(this.getLYTDeviceType().type_code),
                                                                  this,
                                                                  Event_V2_Generator.callerType.ZIGBEE);
    }

    @Override
    public JSONObject ToJsonObj(EProtocolVersion ver) {
    	int devType = this.getLYTDeviceType().type_code;
        JSONObject zbJson = new JSONObject();
        JSONObject zbData = new JSONObject();
        try {
            JsonPublicTags.VersionedPublicTags vpt = JsonPublicTags.check(ver);

            zbJson.put(TAG_PROTOCOL_TYPE, 2);
            zbJson.put(vpt.TAG_ID, this.getID());
            
            // The unique ID is written only for V5 and later. Older readers get only the numeric
            // ID, which the JSON constructor then uses in its first branch.
            if (ver.isAtLeast(LytProtocol.EProtocolVersion.V5)){
                zbJson.put(TAG_UNIQUE_ID, this.getUniqueID());
            }
            zbJson.put(TAG_DEV_TYPE, devType);
            
            boolean discon_res = SensorDisconnectionHandler.getInstance().isDisconnected(
            		LYT_ENTITY_TYPE.getLYTtype(devType),
                    this,
                    Event_V2_Generator.callerType.ZIGBEE
            );
            // The reachable value written out is the inverse of the disconnection handler's
            // answer, so it can differ from the field set in the constructor.
            boolean reachable = true;
            if(discon_res)
            	reachable = false;
            
            zbJson.put(TAG_REACHABLE, reachable);
            zbJson.put("TAG_DESCRIPTION", this.getDescription());
            // Writing the version lets the JSON constructor pick the same tag names when it reads
            // this object back.
            zbJson.put(IS_VERSION, ver.getVersion());
            
            if(devType==LED_LIGHT_BULBS.type_code ||
                    devType==LEDE_ZIGBEE.type_code ){
	            zbData.put(TAG_STATE, this.getState());
	            zbData.put(TAG_LUMINNACE, this.getLuminance());
                zbData.put(TAG_COLOR, Color2String(getColor()));
			}
			else if(devType==YFPLUG.type_code ||
                    devType==BITRON_PIR_902010_22.type_code ||
                    devType==BITRON_SIREN_902010_29.type_code ||
                    devType==BITRON_MAGNETIC_902010_21.type_code ||
                    devType==BITRON_MAGNETIC2_902010_21A.type_code ||
                    devType==YIFANG_SH650_MAGNETIC.type_code ||
                    devType==YIFANG_SH665_PIR.type_code ||
                    devType==YIFANG_FLOOD.type_code ||

                    devType==BITRON_SMOKE_902010_24.type_code || 
                    devType==BITRON_DIMMER_902010_26.type_code ||
                    devType==BITRON_PLUG_902010_25.type_code){
	            zbData.put(TAG_STATE, this.getState());
	            if(devType==BITRON_DIMMER_902010_26.type_code)
	            	zbData.put(TAG_DIMMER, this.getDimmerVal());
                if(devType==BITRON_PLUG_902010_25.type_code)
                    zbData.put(TAG_WATT, this.getWatt());
                
                // The YFPLUG metering values are read live from ZigbeeRuntimeStatusKeeper at
                // serialization time. No field of this object caches them.
                if(devType==YFPLUG.type_code){
                    zbData.put(TAG_POWER_CONSUMPTION ,ZigbeeRuntimeStatusKeeper.getInstance().getValue(ZigbeeRuntimeStatusKeeper.StatusTypes.POWER, this.getID()));
                    zbData.put(TAG_RMS_VOLTAGE ,ZigbeeRuntimeStatusKeeper.getInstance().getValue(ZigbeeRuntimeStatusKeeper.StatusTypes.VOLTAGE, this.getID()));
                    zbData.put(TAG_RMS_CURRENT ,ZigbeeRuntimeStatusKeeper.getInstance().getValue(ZigbeeRuntimeStatusKeeper.StatusTypes.CURRENT, this.getID()));
                }
			}
            else if(devType==BITRON_TEMP_HUM_902010_27.type_code){
                // Each reading is nested with its value and the name of its unit, and the JSON
                // constructor reads back only the value.
                JSONObject Valore = new JSONObject();
                Valore.put(TAG_VALUE, this.getTemperature());
                Valore.put(TAG_UNIT, EValueUnit.Celsius.name);
                zbData.put(TAG_TEMPERATURE, Valore);
                JSONObject Valore1 = new JSONObject();
                Valore1.put(TAG_VALUE, this.getHumidity());
                Valore1.put(TAG_UNIT, EValueUnit.PERCENTAGE.name);
                zbData.put(TAG_HUMIDITY, Valore1);
            }
            else if(devType==YIFANG_AIR_QUALITY.type_code){
                JSONObject Valore = new JSONObject();
                Valore.put(TAG_VALUE, this.getTemperature());
                Valore.put(TAG_UNIT, EValueUnit.Celsius.name);
                zbData.put(TAG_TEMPERATURE, Valore);
                JSONObject Valore1 = new JSONObject();
                Valore1.put(TAG_VALUE, this.getHumidity());
                Valore1.put(TAG_UNIT, EValueUnit.PERCENTAGE.name);
                zbData.put(TAG_HUMIDITY, Valore1);
                zbData.put(TAG_VOC, this.getVOC());
                zbData.put(TAG_CO2, this.getCO2());
            }
            else if(devType==BITRON_REMOTE_902010_23.type_code){
            	zbData.put(TAG_REMOTE_PROG, remoteprog.toJson());
            }
            
            zbJson.put(TAG_DATA, zbData);
            // capabilities list
            zbJson.put("TAG_CAPABILITY_LIST", capabilities.ToJsonObject());
            return zbJson;
        } catch (JSONException e) {
            LYT_Log log = new LYT_Log(this);
            log.print("error constructing the jsonObj: " + e.getMessage());
        }
        return null;
    }

    /**
     * Joins the three components of the color field with hyphens, so {255, 128, 0} becomes
     * "255-128-0", the format that color2RGB parses.
     */
    private String Color2String(int[] color2) {
        return new StringBuilder().append(color[0]).append("-").append(color[1]).append("-").append(color[2]).toString();
	}

    /**
     * Splits on "-" and parses each part into a three-slot array. "10-20" gives {10, 20, 0}, a
     * fourth part throws ArrayIndexOutOfBoundsException, and a non-number throws
     * NumberFormatException, which the constructor's JSONException catch does not handle.
     */
    private int[] color2RGB(String string) {
        int[] retV = new int[3];
        String[] val = string.split("-");
        for(int i=0;i<val.length;i++)
            retV[i] = Integer.valueOf(val[i]);
        return retV;
    }

    @Override
    public int getProtocolType() {
        // This is the value written under TAG_PROTOCOL_TYPE and passed as the type to the
        // unique-ID lookups.
        return 2;
    }

    public void setLuminance(float f) {
        luminance = f;
    }

    public int getState() {
        return state;
    }

    public void setState(int b) {
        state = b;
    }

    public void setColor(int[] rgb) {
        color = rgb;
    }

    /**
     * Checks whether the stored status of a node matches a state name such as "on" or "alarm". An
     * unreachable ZigBee node always returns false, whatever its stored status.
     */
    public static boolean verifyState(String state, int nodeId)
    {
        // a LEDE lamp is not in the ZigBee database, which would call it unreachable
        if(!isLede(nodeId) && !ZBdbController.getInstance().isDeviceReachable(nodeId)) {
            return false;
        }
        
        // The -1 default matches no case below, so a LEDE node with no database record always
        // yields false.
        boolean bRet = false;
        int dbstatus = -1;
        if(isLede(nodeId))
        {
            // LEDE records are stored without the offset, so node 10005 is read as LEDE record 5.
            LedeDbController.LedeObj lede = LedeDbController.getInstance().getFromId(nodeId-LEDE_ID_OFFSET);
            if(lede != null)
                dbstatus = lede.getStatus()?1:0;
        }
        else
        {
            ZBdbController ZBinstance =  ZBdbController.getInstance();
            dbstatus = ZBinstance.getStatus(nodeId);
        }

        // An unknown or null name resolves to NONE, which gives false.
        DeviceState enum_condition = DeviceState.getEnumState(state);
        switch(enum_condition)
        {
            case OFF:
                if( dbstatus == 0)
                    bRet = true;
                break;
            case ON:
                if( dbstatus == 1)
                    bRet = true;
                break;
            // Both alarm kinds count as active when the stored status is 1, just as ON does.
            case ALARM:
            case SMOKEALARM:
                if( dbstatus == 1)
                    bRet = true;
                break;
            case NOT_IN_ALARM:
                if( dbstatus == 0)
                    bRet = true;
                break;
            case NONE:
            default:
                break;
        }
        return bRet;
    }

    public float getTemperature() {
        return temperature;
        }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public float getHumidity() {
        return humidity;
    }

    public void setHumidity(float humidity) {
        this.humidity = humidity;
    }

    public float getVOC() {return mVOC;}

    public void setVOC(float voc) {this.mVOC = voc;}

    public float getCO2() {
        return mCO2;
    }

    public void setCO2(float CO2) {
        this.mCO2 = CO2;
    }

    public static final String TAG_VALUE = "TAG_VALUE";
    public static final String TAG_UNIT = "TAG_UNIT";

    /**
     * This is the top-level key holding the protocol version number. It is read by the JSON
     * constructor and written by ToJsonObj.
     */
    public static String IS_VERSION = "Protocol_Version";

    /**
     * Set only by the JSON constructor, defaulting to V0 there. Objects from the other constructor
     * leave it null.
     */
    public EProtocolVersion zbVersion;
    // builds a device object for a LEDE bulb
    public static LYT_ZBDeviceObj getDeviceLede(LedeDbController.LedeObj temp) {
	    // A null LEDE object gives null back, not an exception.
	    LYT_ZBDeviceObj rVal = null;
        if(temp!=null) {
            // Adding the offset puts the node in the range that isLede recognizes, so record 5
            // becomes node 10005. The addresses are -1 because a LEDE bulb has no ZigBee
            // addresses.
            rVal = new LYT_ZBDeviceObj( LYT_ENTITY_TYPE.LED_LIGHT_BULBS,
                    temp.getId() + LEDE_ID_OFFSET,
                    temp.getDescription(),
                    true,
                    -1,
                    -1
            );
            // The constructor has already run updateStatus, which loads state and color from the
            // ZigBee database. These setters run afterwards, so the LEDE values replace them.
            rVal.setState((temp.getStatus()) ? 1 : 0);
            int[] colors = new int[3];
            // The mask keeps only the low 8 bits, so each component ends up between 0 and 255, for
            // example -1 becomes 255.
            colors[0] = temp.getR()&0xff;
            colors[1] = temp.getG()&0xff;
            colors[2] = temp.getB()&0xff;
            rVal.setColor(colors);
        }

        return rVal;
    }

    /**
     * The comparison is strict, so node 10000 (LEDE record 0) is treated as a ZigBee node.
     */
    public static boolean isLede(int nodeId) {
        return nodeId>LEDE_ID_OFFSET;
    }

    /************************************* device state structure **************************************/
    public enum DeviceState {
        /**
         * Each state has a lowercase name matched by getEnumState and a resource ID used for the
         * localized labels in createCapabilities.
         */
        NONE("none", R.string.none),
        OFF("off", R.string.off),
        ON("on", R.string.on),
        ALARM("alarm", R.string.alarm),
        SMOKEALARM("smoke alarm", R.string.smoke_alarm),
        NOT_IN_ALARM("not in alarm", R.string.alarm_no);

        public String stateString;
        public int stateStrID;
        DeviceState(String stateString, int stateStrID) {
            this.stateString = stateString;
            this.stateStrID = stateStrID;
        }
        /**
         * Matching is exact and case-sensitive. "On", an unknown name or null all return NONE.
         */
        static public DeviceState getEnumState(String str)
        {
            DeviceState default_value = NONE;
            for(DeviceState state_value : DeviceState.values())
            {
                if(state_value.stateString.equals(str)) {
                    default_value = state_value;
                    break;
                }
            }

            return default_value;
        }
    }
    
    /**
     * The action codes are the ones stored in the output capabilities. The names are the state
     * strings those capabilities carry.
     */
    public enum LYT_ZB_ACTION_TYPE{
        NONE (-1, R.string.none, "none"),
        SET_RGB_COLOR	(0, R.string.set_rgb_color, "Set RGB color"),
        ACTIVATION		(4, R.string.activated, "activation"),
        DEACTIVATION	(5, R.string.deactivated, "deactivation"),
        SET_VALUE	            (6, R.string.value, "value");
        
        public final int action_code;
        public final int string_id;
        public final String stateString;
        
        LYT_ZB_ACTION_TYPE(int actionID, int stringID, String name){
            this.action_code = actionID;
            this.string_id = stringID;
            this.stateString = name;
        }
        
        /**
         * Returns null when no code matches. A code of -1 returns NONE rather than null.
         */
        static public LYT_ZB_ACTION_TYPE getLYTdeviceActionType(int ActionCode){
		    for(LYT_ZB_ACTION_TYPE action: LYT_ZB_ACTION_TYPE.values()){
			    if(action.action_code==ActionCode){
				    return action;
			    }
		    }
        	return null;
        }
        
        /**
         * Unlike the lookup by code, an unmatched or null name returns NONE and never null.
         */
        static public LYT_ZB_ACTION_TYPE getEnumAction(String action_str)
        {
            LYT_ZB_ACTION_TYPE default_value = NONE;

            for(LYT_ZB_ACTION_TYPE action_value : LYT_ZB_ACTION_TYPE.values())
            {
                if(action_value.stateString.equals(action_str)) {
                    default_value = action_value;
                    break;
                }
            }
            return default_value;
        }
    }
}
