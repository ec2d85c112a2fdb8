/*
 * Holds one attachment as three strings (type, id, data) and converts it to and from JSON maps
 * keyed TYPE, ID and DATA. Two output forms exist, one for each JSON library imported, and only
 * the org.json.simple form has a constructor that reads it back.
 */
package com.valnofen.lyt.notifications.v3;

import org.json.JSONException;
import org.json.simple.JSONObject;

public class LYT_AttachmentObj
{
	public static final String TYPE_TAG = "TYPE";
	
	public static final String ID_TAG = "ID";
	
	public static final String DATA_TAG = "DATA";

	private String type;
	
	private String id;
	
	private String data;
	
	public enum EAttachmentType
	{
		IMAGE("image/jpeg");
		
		String type=null;
		
		EAttachmentType(String type)
		{
			this.type= type;
		}
		
		public String type()
		{
			return this.type;
		}
			
		/**
		 * Matches the exact, case-sensitive MIME string and returns null when nothing matches; for
		 * example "image/jpeg" gives IMAGE and "image/png" gives null.
		 */
		public static EAttachmentType getType(String type)
		{
			EAttachmentType ee=null;
			
			for(EAttachmentType cycle: EAttachmentType.values())
			{
				if(cycle.type().equals(type))
				{
					ee=cycle;
					break;
				}
			}
			
			return ee;
		}
	}
	
	public JSONObject toJSONObject() throws JSONException
	{
		JSONObject obj= new JSONObject();
		
		obj.put(TYPE_TAG, this.type);
		
		obj.put(ID_TAG, this.id);
		
		obj.put(DATA_TAG, this.data);
		
		return obj;
	}
	
	public org.json.JSONObject toNormalJSONObject() throws JSONException
	{
		org.json.JSONObject obj= new org.json.JSONObject();
		
		obj.put(TYPE_TAG, this.type);
		
		obj.put(ID_TAG, this.id);
		
		obj.put(DATA_TAG, this.data);
		
		return obj;
	}
	
	/**
	 * attachmentType must be non-null, because its MIME string is read here; only that string is
	 * kept, not the enum.
	 */
	public LYT_AttachmentObj(String id, EAttachmentType attachmentType, String data)
	{
		this.id= id;
		
		this.data= data;
		
		this.type= attachmentType.type();
	}
	
	/**
	 * A missing key leaves its field null, and a non-string value makes the cast throw
	 * ClassCastException.
	 */
	public LYT_AttachmentObj(JSONObject jsonObject) throws JSONException
	{
		this.type= (String) jsonObject.get(TYPE_TAG);
		
		this.id= (String) jsonObject.get(ID_TAG);
		
		this.data= (String) jsonObject.get(DATA_TAG);
	}
}
