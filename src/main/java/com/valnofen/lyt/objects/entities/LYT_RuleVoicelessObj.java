/*
 * Keeps a voiceless rule's start time, period and state as typed fields alongside a JSONObject
 * under the TAG_VOICELESS_* keys. Both constructors set the fields and then build the JSON from
 * them. Each setter updates its field and then overwrites the matching key, so the two stay in
 * step. JSON errors are only logged.
 */
package com.valnofen.lyt.objects.entities;

import com.valnofen.lyt.utilities.MyLog;

import java.sql.Timestamp;

import org.json.JSONException;
import org.json.JSONObject;

public class LYT_RuleVoicelessObj {
	
	private Timestamp voiceless_time;
	private long voiceless_period;
	private boolean voiceless_state;
	private JSONObject voiceless;
	
	public final static String VOICELESS_TIME = "TAG_VOICELESS_TIME";
	public final static String VOICELESS_PERIOD = "TAG_VOICELESS_PERIOD";
	public final static String VOICELESS_STATE = "TAG_VOICELESS_STATE";
	
	
	public LYT_RuleVoicelessObj(long voiceless_period ,boolean voiceless_state) {
		// Starts at construction time; Timestamp.toString writes it in the yyyy-mm-dd
		// hh:mm:ss.fffffffff form that Timestamp.valueOf in the JSON constructor reads back.
		this.voiceless_time = new Timestamp(System.currentTimeMillis());
		this.voiceless_period = voiceless_period;
		this.voiceless_state = voiceless_state;
		voiceless = new JSONObject();
		try {
			this.voiceless.put(VOICELESS_TIME, this.voiceless_time.toString());
			this.voiceless.put(VOICELESS_PERIOD,this.voiceless_period);
			this.voiceless.put(VOICELESS_STATE, this.voiceless_state);
		} catch (JSONException e) {
			MyLog.e("LYT_VoicelessObj", "error constructing the LYT_VoicelessObj : "+e.getMessage() );
		}
	}
	
	public LYT_RuleVoicelessObj(JSONObject rawObj) {
		
		// One try covers the three reads, so the first missing or wrongly typed key leaves that
		// field and the ones after it at their defaults (null, 0, false).
		try {
			this.voiceless_time = Timestamp.valueOf(rawObj.getString(VOICELESS_TIME));
			this.voiceless_period = rawObj.getLong(VOICELESS_PERIOD);
			this.voiceless_state = rawObj.getBoolean(VOICELESS_STATE);
		} catch (JSONException e2) {
			MyLog.e("LYT_VoicelessObj", "error constructing the LYT_VoicelessObj from jsonobj : "+e2.getMessage() );
		}
		
		// Built from the fields, not taken from rawObj, so only the three known keys survive.
		voiceless = new JSONObject();
		try {
			this.voiceless.put(VOICELESS_TIME, this.voiceless_time.toString());
			this.voiceless.put(VOICELESS_PERIOD,this.voiceless_period);
			this.voiceless.put(VOICELESS_STATE, this.voiceless_state);
		} catch (JSONException e) {
			MyLog.e("LYT_VoicelessObj", "error constructing the LYT_VoicelessObj from jsonobj : "+e.getMessage() );
		}
	}
	
	/**
	 * Hands out the internal JSONObject itself, so it reflects later setter calls, and edits made
	 * to it bypass the fields.
	 */
	public JSONObject ToJsonObj(){
		return this.voiceless;
	}

	public Timestamp getVoiceless_time() {
		return voiceless_time;
	}

	/**
	 * put replaces the existing TAG_VOICELESS_TIME value rather than adding a second entry, and
	 * the same holds for the other setters.
	 */
	public void setVoiceless_time(Timestamp vocieless_time) {
		this.voiceless_time = vocieless_time;
		
		try {
			this.voiceless.put(VOICELESS_TIME, this.voiceless_time.toString());
		} catch (JSONException e) {
			MyLog.e("LYT_VoicelessObj", "error when setting the LYT_VoicelessObj time : "+e.getMessage() );
		}
	}

	public long getVoiceless_period() {
		return voiceless_period;
	}

	public void setVoiceless_period(long voiceless_period) {
		this.voiceless_period = voiceless_period;
		try {
			this.voiceless.put(VOICELESS_PERIOD, this.voiceless_period);
		} catch (JSONException e) {
			MyLog.e("LYT_VoicelessObj", "error when setting the LYT_VoicelessObj period: "+e.getMessage() );
		}
	}

	public boolean isVoiceless_state() {
		return voiceless_state;
	}

	public void setVoiceless_state(boolean voiceless_state) {
		this.voiceless_state = voiceless_state;
		try {
			this.voiceless.put(VOICELESS_STATE, this.voiceless_state);
		} catch (JSONException e) {
			MyLog.e("LYT_VoicelessObj", "error when setting the LYT_VoicelessObj state: "+e.getMessage() );
		}
	}

}
