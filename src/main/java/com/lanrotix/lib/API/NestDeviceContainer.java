/*
 * Adapts a DeviceContainer for the external-module layer under the device type string "nest".
 * deviceList wraps each listed device JSON object together with a caller-supplied class name.
 */
package com.lanrotix.lib.API;

import com.valnofen.lyt.integratorobj.ExModuleDeviceContainer;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList;
import com.valnofen.lyt.utilities.DeviceContainer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NestDeviceContainer extends ExModuleDeviceContainer{

	private static final String NEST_DEVICE = "nest";
	private static final String CLASS_TAG = "CLASS";
	private static final String JSON_OBJ_TAG = "JSONOBJ";
	
	public NestDeviceContainer(DeviceContainer dc) {
		super(dc);
	}
	
	@Override
	protected String getDeviceTypeString() {
		// A new String copy of the constant is returned on each call.
		return new String(NEST_DEVICE);
	}

	/**
	 * Appends one {"CLASS": className, "JSONOBJ": device} entry per listed device, creating the
	 * array if finalJSON is null. A null container or list returns the array unchanged. Each
	 * element is cast to JSONObject, so any other element type throws ClassCastException. A
	 * JSONException returns null, discarding entries already appended.
	 */
	@Override
	protected JSONArray deviceList(LytCommandGetList.EGetListDeviceType devType, JSONArray finalJSON, String className) 
	{
		if(finalJSON == null)
			finalJSON = new JSONArray();
		
		DeviceContainer dc = this.getDc();
		if(dc != null)
		{
			ArrayList<Object> al = dc.getDeviceArrayList(devType); 
			if(al != null)
			{
				for(int i = 0; i<al.size(); i++)
				{
					
					JSONObject jsonObj = (JSONObject) al.get(i);
					try 
					{
						JSONObject entry = new JSONObject();
						entry.put(CLASS_TAG, className);
						entry.put(JSON_OBJ_TAG, jsonObj);
						finalJSON.put(entry);
					} 
					
					catch (JSONException e) 
					{
						e.printStackTrace();
						finalJSON = null;
						break;
					}
				}
			}
		}
		return finalJSON;
	}
}
