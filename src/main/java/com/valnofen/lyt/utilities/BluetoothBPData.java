/*
 * Holds one reading record (a data string, a timestamp, node and record ids, and a user) and keeps
 * a JSON copy of it. Either constructor fills the fields and then builds that copy under the
 * TAG_BPM_* keys. One constructor takes the values directly; the other reads them back from a JSON
 * object with the same keys, so a record can round-trip through JSON. Errors from the JSON calls
 * are only logged, never thrown.
 */
package com.valnofen.lyt.utilities;

import java.sql.Timestamp;

import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothBPData {
	private String data;
	private Timestamp timestamp;
	private int nodeid;
	private int id;
	private String user;
	
	/**
	 * These keys are used both when writing the JSON copy and when reading one back, so a change
	 * here must stay the same on both sides.
	 */
	public static final String TAG_BPM_DATA="BPM_DATA";
	public static final String TAG_BPM_TIMESTAMP="BPM_TIMESTAMP";
	public static final String TAG_BPM_NODEID="BPM_NODEID";
	public static final String TAG_BPM_ID="BPM_ID";
	public static final String TAG_BPM_USER="BPM_USER";
	
	JSONObject bpData;
	
	public BluetoothBPData(int id,int nodeid,String data,Timestamp timestamp,String user)
	{
		this.data=data;
		this.timestamp=timestamp;
		this.nodeid=nodeid;
		this.id=id;
		this.user=user;
		bpData=new JSONObject();
		try
		{
			bpData.put(TAG_BPM_DATA, this.data);
			bpData.put(TAG_BPM_TIMESTAMP, this.timestamp.toString());
			bpData.put(TAG_BPM_NODEID, this.nodeid);
			bpData.put(TAG_BPM_ID, this.id);
			bpData.put(TAG_BPM_USER, this.user);
		}
		catch(JSONException e)
		{
			MyLog.d(TAG_BPM_DATA, "error constructing the BluetoothBPData : "+e.getMessage());
		}
	}
	
	/**
	 * If a key is missing, the catch leaves the rest of the fields at their defaults, and a
	 * missing timestamp is then left out of the JSON copy.
	 */
	public BluetoothBPData(JSONObject rawObj)
	{
		try
		{
			this.data=rawObj.getString(TAG_BPM_DATA);
			// The string must be in the timestamp format that Timestamp.toString writes in the
			// other constructor, or Timestamp.valueOf rejects it.
			this.timestamp=Timestamp.valueOf(rawObj.getString(TAG_BPM_TIMESTAMP));
			this.nodeid=rawObj.getInt(TAG_BPM_NODEID);
			this.id=rawObj.getInt(TAG_BPM_ID);
			this.user=rawObj.getString(TAG_BPM_USER);
		}
		catch(JSONException e)
		{
			MyLog.d(TAG_BPM_DATA, "error constructing the BluetoothBPData from jsonObj: "+e.getMessage());
		}
		bpData=new JSONObject();
		try
		{
			bpData.put(TAG_BPM_DATA, this.data);
			bpData.put(TAG_BPM_TIMESTAMP, this.timestamp == null ? null : this.timestamp.toString());
			bpData.put(TAG_BPM_NODEID, this.nodeid);
			bpData.put(TAG_BPM_ID, this.id);
			bpData.put(TAG_BPM_USER, this.user);
		}
		catch(JSONException e)
		{
			MyLog.d(TAG_BPM_DATA, "error constructing the BluetoothBPData from jsonObj: "+e.getMessage());
		}
	}
	
	/**
	 * Returns the object built in the constructor, not a fresh one.
	 */
	public JSONObject ToJsonObj(){return bpData;}
	public String getData() {return data;}
	public Timestamp getTimestamp() {return timestamp;}
	public int getNodeid() {return nodeid;}
	public int getId() {return id;}
	public String getUser() {return user;}
	public void setUser(String user) {this.user = user;}
	
	@Override
	public String toString() {
		return "["+"data=" + data + ", timestamp="
				+ timestamp +", User="+user+"]";
	}
	
}
