/*
 * Timestamped text entry for the notification history. It can be built from a description with the
 * current time truncated to whole seconds, or from JSON with DESCRIPTION and TIMESTAMP keys, and
 * written back with ToJsonObj; DateFormatter converts the date both ways.
 */
package com.valnofen.lyt.notifications;

import com.valnofen.lyt.objects.DateFormatter;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LYT_NotificationObj {

	String description;
	Date d;
	
	private static final String JSON_DESCRIPTION_TAG = "DESCRIPTION";
	private static final String JSON_TIMESTAMP_TAG = "TIMESTAMP";
	
	public LYT_NotificationObj(String s) {
		description = new String(s);
		
		Date dd = new Date();
		long milliseconds = dd.getTime();
		
		// to make sure that we are not working with data with seconds representation
		// we set 0 milliseconds so we have XX:XX:XX.000
		milliseconds = milliseconds - milliseconds % 1000;
		
		d = new Date(milliseconds);
	}
	
	public LYT_NotificationObj(JSONObject s) {
		// Defaults used when the JSON is null: empty text and the epoch date.
		description = new String("");
		
		d = new Date(0);
		
		if (s != null) {
			try {
				description = s.getString(JSON_DESCRIPTION_TAG);
				
				
				d = DateFormatter.getDateFromString(s.getString(JSON_TIMESTAMP_TAG));
				
			} catch (JSONException | ParseException e) {
				// Any missing key or unparsable date resets both fields, even when the description
				// was already read.
				description = "";
				d = new Date(0);
			}
		}
	}
	
	public JSONObject ToJsonObj(){
		JSONObject j = new JSONObject();
		try {
			j.put(JSON_DESCRIPTION_TAG, description);
			j.put(JSON_TIMESTAMP_TAG,DateFormatter.getStringFromDate(d));
			
		} catch (JSONException e) {
			//nothing to do here
		}
		
		return j;
	}
	
	/**
	 * Strictly later only; an equal date or a null argument gives false.
	 */
	public boolean afterDate(Date toCompare) {
		if (toCompare != null) {
			return d.after(toCompare);
		}
		else {
			return false;
		}
	}
	
	public Date getDate() {
		return d;
	}
	
	public String getDescription() {
		// Returns a copy, so callers cannot share the stored string instance.
		return new String(description);
	}
}
