/*
 * Collects problems found while checking a device program and renders them as one JSON report.
 * Each generate method appends an entry with a level, a problem tag and an array of integer
 * parameters to a shared list and raises the overall level. toJson then wraps that list with the
 * overall level, or returns null while nothing has been recorded.
 */
package com.valnofen.lyt.protocol.commands;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceProgError {


	//error levels ( see ESaveProgForced )
	private static final int OK=0;
	private static final int WARNING=1;
	private static final int ERROR=2;

	//constant for json
	private static final String TAG_GLOBAL_ERROR_LEVEL="GLOBAL_LEVEL";
	private static final String VALUE_LEVEL_WARNING="WARNING";
	private static final String VALUE_LEVEL_ERROR="ERROR";


	//constants for error list
	private static final String TAG_PROBLEMS_LIST="PROBLEM_LIST";

	private static final String TAG_ERROR_LEVEL="ERROR_LEVEL";
	private static final String TAG_PROBLEM_TYPE="PROBLEM_TYPE";
	private static final String TAG_PROBLEM_PARAMS="PROBLEM_PARAMS";
	
	
	
	/**
	 * Only ever rises, because setErrorLevel keeps the higher value; both generate methods push it
	 * to ERROR.
	 */
	private int error_level;
	JSONObject jError;
	JSONArray jErrorList;
	
	public DeviceProgError()
	{
		this.error_level=OK;
		jError=new JSONObject();
		jErrorList=new JSONArray();
	}

	//set the current error level to the higher error level
	private void setErrorLevel(int level)
	{
		if (this.error_level<level)
			this.error_level=level;
	}

	/**
	 * Returns null when no problem was recorded, and also when a put throws, since the exception
	 * is caught and rVal stays null. On success the same jError instance is returned and its keys
	 * are overwritten on each call.
	 */
	public JSONObject toJson()
	{
		JSONObject rVal=null;
		if (error_level>OK)
		{
			switch (error_level)
			{
				case WARNING:
					try {
						jError.put(TAG_GLOBAL_ERROR_LEVEL, VALUE_LEVEL_WARNING);
						jError.put(TAG_PROBLEMS_LIST, jErrorList);
						rVal=jError;
					} catch (JSONException e) {
					}
					break;

				case ERROR:
					try {
						jError.put(TAG_GLOBAL_ERROR_LEVEL, VALUE_LEVEL_ERROR);
						jError.put(TAG_PROBLEMS_LIST, jErrorList);
						rVal=jError;
					} catch (JSONException e) {
					}
					break;
			}
		}


		return rVal;
	}
	
	public enum ESaveProgForced
	{
	    EFORCE_NO("no"),
	    EFORCE_ON_WARNING("on_warning"),
	    EFORCE_ON_ERROR("on_error");
	    
	    String name;
	    
	    ESaveProgForced(String value)
	    {
		name=value;
	    }
	    
	    public String getString()
	    {
		return new String(name);
	    }
	    
	    /**
	     * Returns the constant whose string equals value exactly, so the match is case-sensitive;
	     * "on_error" gives EFORCE_ON_ERROR, while null or an unknown string such as "ON_ERROR"
	     * gives null.
	     */
	    public static ESaveProgForced getForced(String value)
	    {
		ESaveProgForced rVal = null;
		if (value!=null)
		{
		    for (ESaveProgForced ie : ESaveProgForced.values()) 
		    {
			if (ie.getString().equals(value))
			{
				rVal = ie;
			    break;
			}
			}
		}
		
		return rVal;
	    }
	}




	/**
	 * Each constant carries the tag written under PROBLEM_TYPE in a problem entry.
	 */
	enum EProgErrors
	{
		EDUPLICATEIFDEVICE("duplicate_if"),
		EDUPLICATETHENDEVICE("duplicate_then"),
		EACTIVERULEUSESDEVICE("active_rule_uses_device");

		String errorTag;

		EProgErrors(String tag)
		{
			errorTag=tag;

		}
	}


	/**
	 * Example: ifpart=true, id=5, type=3 appends
	 * {"ERROR_LEVEL":"ERROR","PROBLEM_TYPE":"duplicate_if","PROBLEM_PARAMS":[5,3]}, while
	 * ifpart=false would use "duplicate_then".
	 */
	public void generateErrorDuplicateDevice(boolean ifpart,int id,int type)
	{
		// The level is raised before the entry is built, so it stays at ERROR even if building the
		// entry throws and nothing is appended.
		setErrorLevel(ERROR);
		JSONObject j=new JSONObject();
		JSONArray parms=new JSONArray();

		try {
			j.put(TAG_ERROR_LEVEL,VALUE_LEVEL_ERROR);
			j.put(TAG_PROBLEM_TYPE,
					ifpart?EProgErrors.EDUPLICATEIFDEVICE.errorTag:EProgErrors.EDUPLICATETHENDEVICE.errorTag);
			parms.put(id);
			parms.put(type);
			j.put(TAG_PROBLEM_PARAMS, parms);

			jErrorList.put(j);
		} catch (JSONException e) {
		}

	}

	public void generateErrorActiveRuleUsesDevice(int ruleid,int deviceid,int devicetype)
	{
		setErrorLevel(ERROR);

		JSONObject j=new JSONObject();
		JSONArray parms=new JSONArray();

		try {
			j.put(TAG_ERROR_LEVEL,VALUE_LEVEL_ERROR);
			j.put(TAG_PROBLEM_TYPE,EProgErrors.EACTIVERULEUSESDEVICE.errorTag);
			// The parameter order is fixed as rule id, device id, device type, so a reader of the
			// report has to decode them by position.
			parms.put(ruleid);
			parms.put(deviceid);
			parms.put(devicetype);
			j.put(TAG_PROBLEM_PARAMS, parms);
			jErrorList.put(j);
		} catch (JSONException e) {
		}



	}

}
