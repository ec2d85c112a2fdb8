/*
 * Holds an action as two JSON objects: a top-level one for the device id and name, and a separate
 * one for parameters. Each setter writes into one of them and returns false if the JSON library
 * throws. The parameters object is attached under action_params only when toString or
 * getJsonObject runs. parserActionJsonObj replaces both objects with those from an incoming
 * action.
 */
package com.valnofen.json.action;

import org.json.JSONException;
import org.json.JSONObject;

public class ZwJsonAction implements IZwAction {
	public static final String ACTION_DEV_ID        = "dev_id";
	public static final String ACTION_NAME          = "action_name";
	public static final String ACTION_PARAMETERS    = "action_params";
	
	/**
	 * Top-level object. getJsonObject returns this same instance, so a caller that changes the
	 * returned object changes this action.
	 */
	protected JSONObject       mAction              = new JSONObject();
	/**
	 * Parameter store, kept apart from mAction until it is serialised.
	 */
	protected JSONObject       mParameters          = new JSONObject();

	public ZwJsonAction(){
	}
	
	/**
	 * Installs fresh objects instead of clearing the old ones, so an object returned earlier by
	 * getJsonObject keeps its old contents.
	 */
	public void resetAction(){
		mAction     = new JSONObject();
		mParameters = new JSONObject();
	}
	
	public boolean setActionDevId(int devId){
		boolean rVal = false;
		
		try {
			mAction.put(ACTION_DEV_ID, devId);
			rVal = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return rVal;
	}
	
	public boolean setActionName(String actionName){
		boolean rVal = false;
		
		try {
			mAction.put(ACTION_NAME, actionName);
			rVal = true;			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return rVal;
	}
	
	/**
	 * A later call with the same name replaces the earlier value, because JSONObject.put
	 * overwrites keys.
	 */
	public boolean addParameter(String n,Object value){
		boolean rVal = false;
		
		try {
		    mParameters.put(n, value);
		    rVal = true;	
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return rVal;
	}
	
	/**
	 * Always returns true. The incoming object becomes mAction itself, not a copy, and its
	 * action_params child becomes mParameters; optJSONObject yields null when that key is absent
	 * or is not an object.
	 */
	public boolean parserActionJsonObj(JSONObject action){
		mAction         = action;
		mParameters     = action.optJSONObject(ACTION_PARAMETERS);
	    return true;
	}

	@Override
	public int getDevId() {
		// optInt yields 0 when dev_id is missing, which equals DEV_ID_LOCAL, so an unset id reads
		// as local.
		return mAction.optInt(ACTION_DEV_ID);
	}

	@Override
	public String getActionName() {
		// optString returns a default instead of throwing when no name has been set.
		return mAction.optString(ACTION_NAME);
	}
	
	@Override
	public Object getParameter(String name){
		// opt returns null for a parameter name that is not present.
		return mParameters.opt(name);
	}
	
	public String toString(){
        String rVal = null;
		try {
			// Attaching the parameters at serialisation time means parameters added at any point
			// before this call appear in the output; each call re-puts the same key.
			mAction.put(ACTION_PARAMETERS, mParameters);
			rVal = mAction.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return rVal;
	}
	
	public JSONObject getJsonObject(){
		JSONObject rVal = null;
		try {
			// Returns mAction itself with the parameters attached, not a copy.
			mAction.put(ACTION_PARAMETERS, mParameters);
			rVal = mAction;
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return rVal;
    }	
}
