/*
 * Holds a delay rule's start time, period and on/off state twice: as typed fields and as a
 * JSONObject mirror under the TAG_OUTPUTDELAY_* keys. Both constructors fill the fields first and
 * then build the mirror from them. Each setter writes its field and then puts the same value into
 * the mirror, so ToJsonObj can return the mirror without rebuilding it. JSON errors are logged and
 * not rethrown.
 */
package com.valnofen.lyt.objects.entities;

import com.valnofen.lyt.utilities.MyLog;

import java.sql.Timestamp;

import org.json.JSONException;
import org.json.JSONObject;

public class LYT_RuleOutputDelayObj {
	
	private Timestamp outputDelay_time;
	private long outputDelay_period;
	private boolean outputDelay_state;
	private JSONObject outputDelay;
	
	public final static String OUTPUTDELAY_TIME = "TAG_OUTPUTDELAY_TIME";
	public final static String OUTPUTDELAY_PERIOD = "TAG_OUTPUTDELAY_PERIOD";
	public final static String OUTPUTDELAY_STATE = "TAG_OUTPUTDELAY_STATE";	
	
	public LYT_RuleOutputDelayObj(long outputdelay_period ,boolean outputdelay_state) {
		// The start time is the moment of construction; its toString form (yyyy-mm-dd
		// hh:mm:ss.fffffffff) is what the JSON constructor parses back with Timestamp.valueOf.
		this.outputDelay_time = new Timestamp(System.currentTimeMillis());
		this.outputDelay_period = outputdelay_period;
		this.outputDelay_state = outputdelay_state;
		outputDelay = new JSONObject();
		try {
			this.outputDelay.put(OUTPUTDELAY_TIME, this.outputDelay_time.toString());
			this.outputDelay.put(OUTPUTDELAY_PERIOD,this.outputDelay_period);
			this.outputDelay.put(OUTPUTDELAY_STATE, this.outputDelay_state);
		} catch (JSONException e) {
			MyLog.e("LYT_RuleOutputDelayObj", "error constructing the LYT_RuleOutputDelayObj : "+e.getMessage() );
		}
	
	}

	public LYT_RuleOutputDelayObj(JSONObject rawObj) {
		
		// All three reads share one try, so a missing or mistyped key stops the rest: if
		// TAG_OUTPUTDELAY_PERIOD is absent, the period stays 0 and the state stays false.
		try {
			this.outputDelay_time = Timestamp.valueOf(rawObj.getString(OUTPUTDELAY_TIME));
			this.outputDelay_period = rawObj.getLong(OUTPUTDELAY_PERIOD);
			this.outputDelay_state = rawObj.getBoolean(OUTPUTDELAY_STATE);
		} catch (JSONException e2) {
			MyLog.e("LYT_RuleOutputDelayObj", "error constructing the LYT_RuleOutputDelayObj from jsonobj : "+e2.getMessage() );
		}
		
		// The mirror is rebuilt from the parsed fields instead of reusing rawObj, so any keys
		// beyond the three tags are dropped.
		outputDelay = new JSONObject();
		try {
			this.outputDelay.put(OUTPUTDELAY_TIME, this.outputDelay_time.toString());
			this.outputDelay.put(OUTPUTDELAY_PERIOD,this.outputDelay_period);
			this.outputDelay.put(OUTPUTDELAY_STATE, this.outputDelay_state);
		} catch (JSONException e) {
			MyLog.e("LYT_RuleOutputDelayObj", "error constructing the LYT_RuleOutputDelayObj from jsonobj : "+e.getMessage() );
		}
		
		
	}
	
	/**
	 * Returns the mirror instance itself, not a copy, so later setter calls show up in it, and a
	 * caller's edits change the output without touching the fields.
	 */
	public JSONObject ToJsonObj(){
		return this.outputDelay;
	}

	public Timestamp getOutputDelay_time() {
		return outputDelay_time;
	}

	public void setOutputDelay_time(Timestamp outputDelay_time) {
		this.outputDelay_time = outputDelay_time;
		
		try {
			this.outputDelay.put(OUTPUTDELAY_TIME, this.outputDelay_time.toString());
		} catch (JSONException e) {
			MyLog.e("LYT_RuleOutputDelayObj", "error when setting the LYT_RuleOutputDelayObj time : "+e.getMessage() );
		}
	}

	public long getOutputDelay_period() {
		return outputDelay_period;
	}

	public void setOutputDelay_period(long outputDelay_period) {
		this.outputDelay_period = outputDelay_period;
		try {
			this.outputDelay.put(OUTPUTDELAY_PERIOD, this.outputDelay_period);
		} catch (JSONException e) {
			MyLog.e("LYT_RuleOutputDelayObj", "error when setting the LYT_RuleOutputDelayObj period : "+e.getMessage() );
		}
	}

	public boolean isOutputDelay_state() {
		return outputDelay_state;
	}

	public void setOutputDelay_state(boolean outputDelay_state) {
		this.outputDelay_state = outputDelay_state;
		try {
			this.outputDelay.put(OUTPUTDELAY_STATE, this.outputDelay_state);
		} catch (JSONException e) {
			MyLog.e("LYT_RuleOutputDelayObj", "error when setting the LYT_RuleOutputDelayObj state : "+e.getMessage() );
		}
	}
	

}
