/*
 * Holds the delay settings of a rule input: an activation timestamp, a period and two flags (state
 * and execute). They are mirrored in a JSONObject that ToJsonObj returns directly. Every setter
 * updates its field and then the matching JSON key, so the two stay in step. A missing timestamp
 * is stored as JSONObject.NULL, and a set one as the text of Timestamp.toString. The JSON
 * constructor parses that text back with Timestamp.valueOf and then rebuilds the mirror from the
 * fields.
 */
package com.valnofen.lyt.objects.entities;

import com.valnofen.lyt.utilities.MyLog;

import java.sql.Timestamp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains the informations about the delay of the rule input.
 * We will have this attributes in this class:
 * -DELAY_TIME --- the time of the activation of the delay
 * -DELAY_PERIOD --- the value of the delay
 * -DELAY_STATE --- if the delay is active or not
 * 
 *
 */
public class LYT_RuleInputDelay {

	public static final String INPUTDELAY_TIME = "TAG_INPUTDELAY_TIME";
	public static final String INPUTDELAY_PERIOD = "TAG_INPUTDELAY_PERIOD";
	public static final String INPUTDELAY_STATE = "TAG_INPUTDELAY_STATE";
	public static final String INPUTDELAY_EXECUTE = "TAG_INPUTDELAY_EXECUTE";
	
	/**
	 * Null until a time is set; serialized as JSONObject.NULL while null.
	 */
	private Timestamp inputDelay_time;		
	private long inputDelay_period;
	private boolean inputDelay_state;				
	private boolean inputDelay_execute;
	
	/**
	 * Kept in step by every setter and handed out as-is by ToJsonObj.
	 */
	private JSONObject inputDelay;
	
	
	/**
	 * simple constructor
	 * @param inputDelay_period
	 * @param inputDelay_state
	 */
	public LYT_RuleInputDelay(long inputDelay_period, boolean inputDelay_state) {
		// Starts with no activation time and execute set to false.
		this.inputDelay_time = null;
		this.inputDelay_period = inputDelay_period;
		this.inputDelay_state = inputDelay_state;
		this.inputDelay_execute = false;
		
		this.inputDelay = new JSONObject();
		try {
			this.inputDelay.put(INPUTDELAY_TIME, JSONObject.NULL);
			this.inputDelay.put(INPUTDELAY_PERIOD, this.inputDelay_period);
			this.inputDelay.put(INPUTDELAY_STATE, this.inputDelay_state);
			this.inputDelay.put(INPUTDELAY_EXECUTE, this.inputDelay_execute);
			
		} catch (JSONException e) {
			MyLog.e("LYT_RuleInputDelay", "error constructing the LYT_RuleInputDelay : " + e.getMessage());	
			return;
		}
	}
    /**
	 * simple constructor
	 * @param rawObj
	 */
	public LYT_RuleInputDelay(JSONObject rawObj) {
		
		try {
			// get throws when the key is absent. The catch below then skips the remaining reads,
			// which leaves period 0 and both flags false. Both the JSONObject.NULL sentinel and a
			// Java null count as no time.
			if (rawObj.get(INPUTDELAY_TIME) == JSONObject.NULL || rawObj.get(INPUTDELAY_TIME) == null)
				this.inputDelay_time = null;
			else
				this.inputDelay_time = Timestamp.valueOf(rawObj.getString(INPUTDELAY_TIME));
			
			this.inputDelay_period = rawObj.getLong(INPUTDELAY_PERIOD);
			this.inputDelay_state = rawObj.getBoolean(INPUTDELAY_STATE);
			this.inputDelay_execute = rawObj.getBoolean(INPUTDELAY_EXECUTE);
						
		} catch (JSONException e) {
			MyLog.e("LYT_RuleInputDelay", "error constructing the LYT_RuleInputDelay from jsonobj : " + e.getMessage());	
		}
		
		// The mirror is rebuilt from the fields rather than copied from rawObj. Extra keys are
		// dropped, and keys that failed to parse appear with defaults; for example, a missing
		// period is written back as 0.
		this.inputDelay = new JSONObject();
		
		try {
			if (this.inputDelay_time == null)
				this.inputDelay.put(INPUTDELAY_TIME, JSONObject.NULL);
			else
				this.inputDelay.put(INPUTDELAY_TIME, this.inputDelay_time.toString());
			
			this.inputDelay.put(INPUTDELAY_PERIOD, this.inputDelay_period);
			this.inputDelay.put(INPUTDELAY_STATE, this.inputDelay_state);
			this.inputDelay.put(INPUTDELAY_EXECUTE, this.inputDelay_execute);
			
		} catch (JSONException e) {
			MyLog.e("LYT_RuleInputDelay", "error constructing the LYT_RuleInputDelay from jsonobj : " + e.getMessage());
		}
	}
	
	/**
	 * this method is used to get the jsonobject of the delay
	 * @return
	 */
	public JSONObject ToJsonObj(){
		// Returns the internal object, so edits made by the caller change the JSON without
		// changing the fields.
		return this.inputDelay;
	}
	
	public Timestamp getInputDelay_time() {
		return inputDelay_time;
	}

	/**
	 * A null time is written as JSONObject.NULL, and any other time as its toString text.
	 */
	public void setInputDelay_time(Timestamp inputDelay_time) {
		this.inputDelay_time = inputDelay_time;
		try {
			if (inputDelay_time == null)
				this.inputDelay.put(INPUTDELAY_TIME, JSONObject.NULL);
			else
				this.inputDelay.put(INPUTDELAY_TIME, this.inputDelay_time.toString());
		} catch (JSONException e) {
			MyLog.e("LYT_RuleInputDelay", "error when setting the LYT_RuleInputDelay time : " + e.getMessage());
		}
	}

	public long getInputDelay_period() {
		return inputDelay_period;
	}

	public void setInputDelay_period(long inputDelay_period) {
		this.inputDelay_period = inputDelay_period;
		try {
			this.inputDelay.put(INPUTDELAY_PERIOD, this.inputDelay_period);
		} catch (JSONException e) {
			MyLog.e("LYT_RuleInputDelay", "error when setting the LYT_RuleInputDelay period : " + e.getMessage());
		}
	}

	public boolean isInputDelay() {
		return inputDelay_state;
	}

	public void setInputDelay_state(boolean inputDelay_state) {
		this.inputDelay_state = inputDelay_state;
		try {
			this.inputDelay.put(INPUTDELAY_STATE, this.inputDelay_state);
		} catch (JSONException e) {
			MyLog.e("LYT_RuleInputDelay", "error when setting the LYT_RuleInputDelay state : " + e.getMessage());
		}
	}
	
	public boolean isInputDelay_execute() {
		return inputDelay_execute;
	}
	
	public void setInputDelay_execute(boolean inputDelay_execute) {
		this.inputDelay_execute = inputDelay_execute;
		try {
			this.inputDelay.put(INPUTDELAY_EXECUTE, this.inputDelay_execute);
		} catch (JSONException e) {
			MyLog.e("LYT_RuleInputDelay", "error when setting the LYT_RuleInputDelay execute : " + e.getMessage());
		}
	}
	
	
}
