/*
 * Holds the maximum number of rules, devices and scenarios along with their current counts, and
 * answers whether another of each may be created. Callers must push the counts through updateNum*
 * because nothing here counts by itself. A maximum of -1 means no limit, and toJSON exports all
 * six values.
 */
package com.valnofen.lyt.limits;

import com.valnofen.lyt.utilities.LYT_Log;

import org.json.JSONException;
import org.json.JSONObject;

public class limits
{
	public static final String TAG_MAX_RULES = "TAG_MAX_RULES";
	public static final String TAG_MAX_DEVICES = "TAG_MAX_DEVICES";
	public static final String TAG_MAX_SCENARIOS = "TAG_MAX_SCENARIOS";
	public static final String TAG_ACTUAL_RULES = "TAG_ACTUAL_RULES";
	public static final String TAG_ACTUAL_DEVICES = "TAG_ACTUAL_DEVICES";
	public static final String TAG_ACTUAL_SCENARIOS= "TAG_ACTUAL_SCENARIOS";
	/**
	 * -1 marks a limit as unlimited. The three maxima start at this value.
	 */
	private int MAX = -1;
	private int maxRulesAvaible = MAX;
	private int maxDevicesAvaible = MAX;
	private int maxScenariosAvaible = MAX;
	private int numRules = 0;
	private int numDevices = 0;
	private int numScenarios = 0;
	private static limits myInstance = null;

	public limits()
	{
	}

	/**
	 * Lazily creates one shared instance. The constructor is public, so separate instances can
	 * also exist.
	 */
	public static limits getInstance()
	{
		if ( myInstance == null )
			myInstance = new limits();
		return (myInstance);
	}

	public synchronized int getMaxRules()
	{
		return (maxRulesAvaible);
	}

	public synchronized int getMaxDevices()
	{
		return (maxDevicesAvaible);
	}

	public synchronized int getMaxScenarios()
	{
		return (maxScenariosAvaible);
	}

	public synchronized void setMaxRules(int max)
	{
		this.maxRulesAvaible = max;
	}

	/**
	 * Throws JSONException when TAG_MAX_RULES is absent or not an int, and the current limit then
	 * stays as it was.
	 */
	public synchronized void setMaxRules(JSONObject jObj) throws JSONException
	{
		this.maxRulesAvaible = jObj.getInt(TAG_MAX_RULES);
	}

	public synchronized void setMaxDevices(int max)
	{
		this.maxDevicesAvaible = max;
	}

	public synchronized void setMaxDevices(JSONObject jObj) throws JSONException
	{
		this.maxDevicesAvaible = jObj.getInt(TAG_MAX_DEVICES);
	}

	public synchronized void setMaxScenarios(int max)
	{
		this.maxScenariosAvaible = max;
	}

	public synchronized void setMaxScenarios(JSONObject jObj) throws JSONException
	{
		this.maxScenariosAvaible = jObj.getInt(TAG_MAX_SCENARIOS);
	}

	public synchronized void updateNumRules(int num)
	{
		this.numRules = num;
	}

	public synchronized void updateNumDevices(int num)
	{
		this.numDevices = num;
	}

	public synchronized void updateNumScenarios(int num)
	{
		this.numScenarios = num;
	}

	/**
	 * With maxRulesAvaible 10, a numRules of 9 gives true and 10 gives false. With -1 the answer
	 * is always true. Any other negative maximum gives false for a non-negative count.
	 */
	public synchronized boolean canNewRule()
	{
		if ( this.maxRulesAvaible == MAX )
			return (true);
		if ( this.numRules < this.maxRulesAvaible )
			return (true);
		else
			return (false);
	}

	/**
	 * Same rule as canNewRule, applied to the device limit and count.
	 */
	public synchronized boolean canNewDevice()
	{
		if ( this.maxDevicesAvaible == MAX )
			return (true);
		if ( this.numDevices < this.maxDevicesAvaible )
			return (true);
		else
			return (false);
	}

	/**
	 * Same rule again, for scenarios.
	 */
	public synchronized boolean canNewScenario()
	{
		if ( this.maxScenariosAvaible == MAX )
			return (true);
		if ( this.numScenarios < this.maxScenariosAvaible )
			return (true);
		else
			return (false);
	}

	public JSONObject toJSON()
	{
		JSONObject jObj = new JSONObject();
		// Returns null after logging the error message when any put fails, so callers must handle
		// null.
		try
		{
			jObj.put(TAG_MAX_RULES, this.maxRulesAvaible);
			jObj.put(TAG_MAX_DEVICES, this.maxDevicesAvaible);
			jObj.put(TAG_MAX_SCENARIOS, this.maxScenariosAvaible);
			jObj.put(TAG_ACTUAL_RULES, this.numRules);
			jObj.put(TAG_ACTUAL_DEVICES, this.numDevices);
			jObj.put(TAG_ACTUAL_SCENARIOS, this.numScenarios);
		}
		catch (JSONException e)
		{
			LYT_Log tmp = new LYT_Log(this);
			tmp.print("error constructing the jsonObj: " + e.getMessage());
			jObj = null;
		}

		return jObj;
	}

	private static final int SECTOR = -1;
}
