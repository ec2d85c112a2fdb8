/*
 * Wraps a smoke alarm, built from a SmokeCOAlarm builder or restored from a Parcel, as an
 * external-module input device with a single three-state smoke capability. ToJsonObj then
 * serialises its alarm state, identity and that capability list into one JSON object. Both
 * constructors set the device type, capabilities and device kind after the superclass constructor
 * has run. Only the builder constructor calls setID; the Parcel constructor assigns no id itself.
 */
package com.lanrotix.lib.API;

import android.os.Parcel;

import com.lanrotix.codelab.demo.NestController;
import com.valnofen.lyt.capabilities.ColorStateCapability;
import com.valnofen.lyt.integratorobj.LYT_ExternalModuleDevice;
import com.valnofen.lyt.objects.entities.LYT_CapabilitiesList;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
import com.valnofen.lyt.utilities.ConstantValueLYT;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Lyt_SmokeObj extends Lyt_SmokeCoAlarmObj{

	
	public Lyt_SmokeObj(SmokeCOAlarm.Builder builder, int id)
	{
		super(builder);
		this.setLYTDeviceType(ConstantValueLYT.LYT_ENTITY_TYPE.EXTERNAL_MODULE_INPUT_DEV);
		// The list is rebuilt per instance and stored in the capabilities field, which ToJsonObj
		// reads when serialising.
		this.capabilities = createCapabilities();
		this.setTipoDispositivo(NestDeviceType.SMOKE_DETECTOR);
		this.setID(id);
	}
	
	public Lyt_SmokeObj(Parcel in) 
	{
		super(in);
		this.setLYTDeviceType(ConstantValueLYT.LYT_ENTITY_TYPE.EXTERNAL_MODULE_INPUT_DEV);
		this.capabilities = createCapabilities();
		this.setTipoDispositivo(NestDeviceType.SMOKE_DETECTOR);
	}
	
	/**
	 * The only addCapability call is the last step, so a JSONException thrown while configuring
	 * cap1 leaves the returned list empty rather than half-filled.
	 */
	LYT_CapabilitiesList createCapabilities()
	{
		LYT_CapabilitiesList rVal = new LYT_CapabilitiesList();
		
		try {
			
			// State of Alarm in Smoke 
			
			LYT_CapabilityObj cap1 = new LYT_CapabilityObj(
					"Input", 
					LYT_CapabilityObj.ECapabilityName.THREE_STATE);
			cap1.seteValueName(LYT_CapabilityObj.EValueName.SMOKE);
			cap1.seteValueType(LYT_CapabilityObj.EValueType.STRING);
			// The allowed values come from ColorStateCapability's shared array, not from a
			// smoke-specific list.
			cap1.setPossibleValues(ColorStateCapability.getCSJsonArray());
			cap1.setModuleInfo(NestController.getModuleName());
		
			rVal.addCapability(cap1);

		} 
		
		catch (JSONException e) 
		{
			e.printStackTrace();
		}

		return rVal;
	}

	@Override
	public JSONObject ToJsonObj()
	{
		JSONObject rVal = new JSONObject();
		int intDevType = getLYTDeviceType().type_code;
		JSONArray jStatus = new JSONArray();
		JSONObject s = new JSONObject();
		try 
		{	
			// TAG_STATUS carries one object, keyed by the SMOKE value name, holding the current
			// alarm state.
			s.put(LYT_CapabilityObj.EValueName.SMOKE.name, this.getSmokeAlarmState());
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
			
				
	    } 
		
		catch (JSONException e)
		{
	    	// Any JSONException discards the partly built object, so callers must handle a null
	    	// result.
	    	return null;
	    }
		return rVal;	
	}


}
