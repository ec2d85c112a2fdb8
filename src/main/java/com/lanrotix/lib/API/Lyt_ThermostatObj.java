/*
 * Presents a thermostat as an external-module input/output device with four capabilities: measured
 * temperature, HVAC mode, energy saving, and a per-mode list of target-temperature settings.
 * getNValuesCapabilityList builds the per-mode list and filters it by canHeat and canCool.
 * createCapabilities passes this to it, while the static createCapListCapability passes null to
 * get every mode. Constructors build capabilities only after the superclass constructor has run,
 * so those two checks are made on the initialised superclass. ToJsonObj reports current readings
 * in the same order as the capabilities.
 */
package com.lanrotix.lib.API;

import android.os.Parcel;

import com.lanrotix.codelab.demo.NestController;
import com.valnofen.lyt.capabilities.MeasureElement;
import com.valnofen.lyt.capabilities.NValuesCapability;
import com.valnofen.lyt.integratorobj.LYT_ExternalModuleDevice;
import com.valnofen.lyt.objects.entities.LYT_CapabilitiesList;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
import com.valnofen.lyt.utilities.ConstantValueLYT;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Lyt_ThermostatObj extends Thermostat{

    public Lyt_ThermostatObj(Thermostat.Builder builder)
    {
    	super(builder);
    	this.setLYTDeviceType(ConstantValueLYT.LYT_ENTITY_TYPE.EXTERNAL_MODULE_INPUT_OUTPUT_DEV);
		// This must follow super(builder), because createCapabilities queries canHeat and canCool
		// on this object.
		this.capabilities = createCapabilities();
		this.setTipoDispositivo(NestDeviceType.THERMOSTAT);
	}
	
	public Lyt_ThermostatObj(Parcel in) 
	{
		super(in);
		this.setLYTDeviceType(ConstantValueLYT.LYT_ENTITY_TYPE.EXTERNAL_MODULE_INPUT_OUTPUT_DEV);
		this.capabilities = createCapabilities();
		this.setTipoDispositivo(NestDeviceType.THERMOSTAT);
	}
	
    //SET FOR THE THREE MODE CAPABILITY
    private static JSONArray getJSONArray()
    {
    	// These are the mode strings for the three-state mode capability; off is not among them,
    	// although the per-mode list below does include OFF.
    	JSONArray values = new JSONArray();
    	values.put("heat-cool");
    	values.put("heat");
    	values.put("cool");
    	return values;
    }
    
    // ENERGY SAVING
    private static JSONArray getBoolJSONArray()
    {
    	// The values are the strings "true" and "false", while the capability declares a BOOLEAN
    	// value type.
    	JSONArray values = new JSONArray();
    	values.put("true");
    	values.put("false");
    	return values;
    }
    
    /**
     * Builds one category object per HVAC mode, each wrapping an NValuesCapability of measure
     * elements. With t null every mode is included. Otherwise HEAT needs canHeat, COOL needs
     * canCool, HEAT_AND_COOL needs both, and OFF is always added. A heat-only thermostat therefore
     * yields [HEAT, OFF]. An IllegalArgumentException or JSONException is swallowed, returning
     * whatever categories were added before it.
     */
    private static JSONArray getNValuesCapabilityList(Thermostat t)
    {
    	JSONArray capabilities = new JSONArray();
    	
    	try{
    		//ONLY HEAT
	    	double[] range = new double[2];
	    	// Heat-only and cool-only modes each offer a single target between 9 and 32 °C in
	    	// steps of 1.
	    	range[0] = 9;
	    	range[1] = 32;
	    	MeasureElement me1 = new MeasureElement(LYT_CapabilityObj.EValueName.TARGET_TEMPERATURE.name,
	    			LYT_CapabilityObj.EValueUnit.Celsius.name, 
	    			LYT_CapabilityObj.EValueType.DOUBLE.name(),
	    			range, 
	    			1, 
	    			"Target Temperature");
	    	JSONArray NValues = new JSONArray();
	    	NValues.put(me1.toJSONObj());
	    	NValuesCapability cap1 = new NValuesCapability(NValues);
	    	
	    	//ONLY COOL
	    	range = new double[2];
	    	range[0] = 9;
	    	range[1] = 32;
	    	me1 = new MeasureElement(LYT_CapabilityObj.EValueName.TARGET_TEMPERATURE.name,
	    			LYT_CapabilityObj.EValueUnit.Celsius.name, 
	    			LYT_CapabilityObj.EValueType.DOUBLE.name(),
	    			range, 
	    			1, 
	    			"Target Temperature");
	    	JSONArray NValues1 = new JSONArray();
	    	NValues1.put(me1.toJSONObj());
	    	NValuesCapability cap2 = new NValuesCapability(NValues1);
	    	
	    	//HEAT_AND_COOL 
	    	range = new double[2];
	    	range[0] = 9;
	    	// In heat-cool mode the low target tops out at 31 and the high target starts at 11,
	    	// unlike the 9–32 range of the single-target modes.
	    	range[1] = 31;
	    	me1 = new MeasureElement(LYT_CapabilityObj.EValueName.TARGET_LOW_TEMPERATURE.name,
	    			LYT_CapabilityObj.EValueUnit.Celsius.name, 
	    			LYT_CapabilityObj.EValueType.DOUBLE.name(),
	    			range, 
	    			1, 
	    			"Target Low Temperature");
	    	JSONArray NValues2 = new JSONArray();
	    	NValues2.put(me1.toJSONObj());
	    	range = new double[2];
	    	range[0] = 11;
	    	range[1] = 32;
	    	MeasureElement me2 = new MeasureElement(LYT_CapabilityObj.EValueName.TARGET_HIGH_TEMPERATURE.name,
	    			LYT_CapabilityObj.EValueUnit.Celsius.name, 
	    			LYT_CapabilityObj.EValueType.DOUBLE.name(),
	    			range, 
	    			1, 
	    			"Target High Temperature");
	    	NValues2.put(me2.toJSONObj());
	    	NValuesCapability cap3 = new NValuesCapability(NValues2);
	    	
	    	// The null test comes first, so the canHeat and canCool calls are never made on a null
	    	// thermostat when createCapListCapability passes null.
	    	if(t == null || t.canHeat())
	    		capabilities.put(LYT_CapabilityObj.getCategoryObj(cap1, Thermostat.HVACMode.HEAT.getKey()));
	    	if(t == null || t.canCool())
	    		capabilities.put(LYT_CapabilityObj.getCategoryObj(cap2, Thermostat.HVACMode.COOL.getKey()));
	    	if(t == null || (t.canHeat() && t.canCool()))
	    		capabilities.put(LYT_CapabilityObj.getCategoryObj(cap3, Thermostat.HVACMode.HEAT_AND_COOL.getKey()));
	    	
	    	
	    	//OFF 
	    	NValuesCapability cap4 = new NValuesCapability(null);
	    	// OFF carries an NValuesCapability built from null, so it has no settable values, and
	    	// it is added whatever the device can do.
	    	capabilities.put(LYT_CapabilityObj.getCategoryObj(cap4, Thermostat.HVACMode.OFF.getKey()));
    	}
    	catch(IllegalArgumentException | JSONException e) {}
    	
    	return capabilities;
    }
    
	/**
	 * Capabilities are added in a fixed order: measured temperature, mode, energy saving, then the
	 * modes list. All additions come after every capability is configured, so an exception
	 * swallowed here returns an empty list.
	 */
	LYT_CapabilitiesList createCapabilities()
	{
		LYT_CapabilitiesList rVal = new LYT_CapabilitiesList();
		
		try {
			
			// Current Measure Temperature
			
			LYT_CapabilityObj cap1 = new LYT_CapabilityObj(
					"Input", 
					LYT_CapabilityObj.ECapabilityName.COMPLEX);
			cap1.seteValueName(LYT_CapabilityObj.EValueName.TEMPERATURE);
			cap1.seteValueType(LYT_CapabilityObj.EValueType.DOUBLE);
			cap1.seteValueUnit(LYT_CapabilityObj.EValueUnit.Celsius);
			double[] range = new double[2];
			// A fixed range of -20 to 60 °C with a step of 0.5 is declared for the measured
			// temperature.
			range[0] = -20d;
			range[1] = 60d;
			// range just for use, maybe it variates dynamically
			cap1.setValueRange(range);
			cap1.setStep(0.5);
			cap1.setModuleInfo(NestController.getModuleName());
			
			// Mode Set
			
			LYT_CapabilityObj cap2 = new LYT_CapabilityObj(
					"Input", 
					LYT_CapabilityObj.ECapabilityName.THREE_STATE);
			cap2.seteValueName(LYT_CapabilityObj.EValueName.MODE);
			cap2.seteValueType(LYT_CapabilityObj.EValueType.STRING);
			cap2.setPossibleValues(getJSONArray());
			cap2.setModuleInfo(NestController.getModuleName());
			
			// Saving Energy
			
			LYT_CapabilityObj cap3 = new LYT_CapabilityObj(
					"Input", 
					LYT_CapabilityObj.ECapabilityName.BOOLEAN_STATE);
			cap3.seteValueName(LYT_CapabilityObj.EValueName.SAVING_ENERGY);
			cap3.seteValueType(LYT_CapabilityObj.EValueType.BOOLEAN);
			cap3.setPossibleValues(getBoolJSONArray());
			cap3.setModuleInfo(NestController.getModuleName());
			
			//Mode & TAGET TEMP

			LYT_CapabilityObj cap4 = new LYT_CapabilityObj(
					"Output", 
					LYT_CapabilityObj.ECapabilityName.CAPABILITY_LIST);
			cap4.seteValueName(LYT_CapabilityObj.EValueName.MODES);
			cap4.seteValueType(LYT_CapabilityObj.EValueType.LIST);
			// Passing this filters the mode categories by the device's own heat and cool
			// abilities.
			cap4.setCapabilityListValues(getNValuesCapabilityList(this));
			cap4.setModuleInfo(NestController.getModuleName());
			// The action is SET_VALUE, and its label is localised through toStringCustom using the
			// constant's own string resource id.
			cap4.setSimpleDescription(LYT_NEST_ACTION_TYPE.SET_VALUE.string_id,
			    			LYT_NEST_ACTION_TYPE.SET_VALUE.action_code, 
			    			LYT_NEST_ACTION_TYPE.SET_VALUE.toStringCustom(LYT_NEST_ACTION_TYPE.SET_VALUE.string_id));
			
		    rVal.addCapability(cap1);	    
			rVal.addCapability(cap2);
			rVal.addCapability(cap3);
			rVal.addCapability(cap4);

		} 
		catch (IllegalArgumentException | JSONException e){}

		return rVal;
	}

	/**
	 * Fills TAG_STATUS with four single-key objects: the ambient temperature as a string, the mode
	 * key, energy saving taken from hasLeaf, and a combined "mode:temperature" entry. A
	 * JSONException at any point makes the method return null.
	 */
	public JSONObject ToJsonObj()
    {
        JSONObject rVal = new JSONObject();
        int intDevType = getLYTDeviceType().type_code;
        JSONArray jStatus = new JSONArray();
        JSONObject  s = new JSONObject();
         try 
         {	
	        s.put(LYT_CapabilityObj.EValueName.TEMPERATURE.name, String.valueOf(getAmbientTemperatureC()));
	        jStatus.put(s);
	        // A fresh object is created after each put, so every status entry stays a separate
	        // single-key object.
	        s = new JSONObject();
	        
	        String mode = getHVACmode().getKey();
	        s.put(LYT_CapabilityObj.EValueName.MODE.name, mode);
	        jStatus.put(s);
	        s = new JSONObject();
	        
	        //request current energy saving
	        s.put(LYT_CapabilityObj.EValueName.SAVING_ENERGY.name, this.hasLeaf());
	        jStatus.put(s);
	        s = new JSONObject();
	        
	        //request current modes and temp
	        String temp;
	        // In HEAT_AND_COOL mode the entry joins the low and high targets with a hyphen, giving
	        // mode:low-high. Every other mode, OFF included, gives mode:target using the single
	        // target temperature.
	        if( mode.equals(Thermostat.HVACMode.HEAT_AND_COOL.getKey())) {
	            temp = getTargetTemperatureLowC() +"-"+ getTargetTemperatureHighC();
	        }
	        else{
	            temp = getTargetTemperatureC()+"";
	        }
	        s.put(LYT_CapabilityObj.EValueName.MODES.name, mode + ":" + temp );
	        
	        jStatus.put(s);
	        
	        rVal.put(NestEntityObj.TAG_ID, getID());
			rVal.put("TAG_DESCRIPTION", this.getNameLong());
			rVal.put(NestEntityObj.TAG_DEV_TYPE, intDevType);
			rVal.put(NestEntityObj.TAG_REACHABLE, this.isOnline());
			rVal.put(NestEntityObj.TAG_PROTOCOL_TYPE, this.getProtocolType());
			LYT_ExternalModuleDevice.setStandardIcon(rVal, LYT_ExternalModuleDevice.EStandardIcon.NEST);
			LYT_ExternalModuleDevice.setModuleInfo(rVal, "NEST_MODULE");
			LYT_ExternalModuleDevice.setModuleDescription(rVal, this.getStructureDescription());

			rVal.put(NestEntityObj.TAG_DATA, jStatus);
			rVal.put("TAG_CAPABILITY_LIST", capabilities.ToJsonObject());
			
		    rVal.put(NestEntityObj.TAG_DEV_TYPE, getLYTDeviceType().type_code);
                    
         } 
         
         
         catch (JSONException e) 
         {
         	// On failure the partly built object is dropped and null is returned.
         	return null;
         }
         
        return rVal;
    }
	
	/**
	 * Builds a modes capability that is not tied to any instance, passing null so that all four
	 * mode categories are present. The result stays null if the constructor throws. A failure
	 * after construction returns the capability only partly configured.
	 */
	public static LYT_CapabilityObj createCapListCapability()
	{
		LYT_CapabilityObj cap = null;
		try {
		
			cap = new LYT_CapabilityObj("Output", LYT_CapabilityObj.ECapabilityName.CAPABILITY_LIST);
			cap.seteValueName(LYT_CapabilityObj.EValueName.MODES);
			cap.seteValueType(LYT_CapabilityObj.EValueType.LIST);
			cap.setCapabilityListValues(getNValuesCapabilityList(null));
			cap.setModuleInfo(NestController.getModuleName());
			cap.setSimpleDescription(LYT_NEST_ACTION_TYPE.SET_VALUE.string_id,
	    			LYT_NEST_ACTION_TYPE.SET_VALUE.action_code, 
	    			LYT_NEST_ACTION_TYPE.SET_VALUE.toStringCustom(LYT_NEST_ACTION_TYPE.SET_VALUE.string_id));
		}
		catch (IllegalArgumentException | JSONException e){}
		return cap;
	}

}
