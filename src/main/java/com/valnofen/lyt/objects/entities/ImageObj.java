/*
 * Carries one image as raw bytes, with optional YUV bytes, a type, an id, a validity flag, a
 * duration and a capture time. ToJsonObj serialises only the id, type, data and valid flag. The
 * capture time is reset whenever setData stores new bytes.
 */
package com.valnofen.lyt.objects.entities;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * This class represents an image object
 */

public class ImageObj {

	private static final String ID = "ID";
    private static final String TYPE = "TYPE";
    private static final String DATA = "DATA";
    private static final String VALID = "VALID";
    public static final String DEFAULTNAME = "image";
	
	private String type;
	private String id;
	private byte[] data;
	private byte[] yuvData;
	private boolean valid;	
	private int duration;
	private Date captureTime;	
	/**
	 * Epoch milliseconds taken when the object is built; no method shown changes it.
	 */
	private long mRecordingTime;
		
	/**
	 * Starts with empty type and id, no data, invalid, zero duration, and capture time set to now.
	 */
	public ImageObj()
	{
		type = "";
		id = "";
		data = null;
		valid = false;
		duration = 0;
		captureTime = new Date();
		mRecordingTime = new Date().getTime();
	}
	
	public String getType() {
		return type;
	}
	
	public Date getCaptureTime() {
		return captureTime;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public byte[] getData() {
		return data;
	}
	
	/**
	 * Refreshes captureTime, so getCaptureTime reports the last data assignment rather than
	 * construction time; setYuvData does not do this.
	 */
	public void setData(byte[] data) {
		this.data = data;
		captureTime = new Date();
	}
	
	
	
	public byte[] getYuvData() {
		return yuvData;
	}

	public void setYuvData(byte[] yuvData) {
		this.yuvData = yuvData;
	}

	public boolean isValid() {
		return valid;
	}
	
	public void setValid(boolean valid) {
		this.valid = valid;
	}
	
	public int getDuration() {
		return duration;
	}
	
	public ImageObj(String type, String id, byte[] data, boolean valid, int duration) 
	{
		this.type = type;
		this.id = id;
		this.data = data;
		this.valid = valid;
		this.duration = duration;
		captureTime = new Date();
		mRecordingTime = new Date().getTime();
	}
	
	public JSONObject ToJsonObj() throws IllegalArgumentException
	{
		JSONObject datejason = new JSONObject();
		
		// A null id is replaced with "image" (the same text as DEFAULTNAME) and kept in the field
		// after the call.
		if(this.id == null)
			this.id = "image";
		
		try {
			datejason.put(ID, this.id);
			datejason.put(TYPE, this.type);
			// The byte array is passed to the JSON object as an array of numbers, not encoded.
			datejason.put(DATA, this.data == null ? null : new JSONArray(this.data));
			datejason.put(VALID,this.valid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return datejason;
	}

	
	
}
