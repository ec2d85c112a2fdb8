/*
 * E-mail notification payload: the shared type and message plus a subject and a list of recipient
 * addresses. It serializes to a JSONObject with TYPE, MSG, SUBJECT and EMAIL_ADDRESSES keys and
 * can be rebuilt from that shape by the JSON constructor.
 */
package com.valnofen.lyt.notifications;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LYT_EmailObj extends LYT_NotificationSuperObj {
	
	private static final String EMAIL_ADDRESSES = "EMAIL_ADDRESSES";
	private static final String SUBJECT = "SUBJECT";
	private ArrayList<String> addresses;
	private String subject;
	
	public LYT_EmailObj(){
		// enumType matches "email" against each constant's string, giving EMAIL_NOTIFICATION.
		super(notification_Type.enumType(EMAIL));
		addresses = new ArrayList<String>();
	}

	@Override
	public JSONObject toJSONObject() throws JSONException{
		JSONObject obj = new JSONObject();
		// The address list becomes a JSON array in its current order, which with setAddresses is
		// newest first.
		JSONArray jsonoarray = new JSONArray(addresses);
		obj.put(TYPE,super.getType().getString());
		obj.put(MSG, super.getMessage());
		obj.put(SUBJECT, subject);
		obj.put(EMAIL_ADDRESSES, jsonoarray);
		return obj;
	}

	@Override
	Object fromJSONObject(JSONObject json) throws JSONException{
		return null;
	}
	
	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setAddresses(String addresses) {
		// Each call adds one address rather than replacing the list; adding "a" then "b" yields
		// [b, a].
		this.addresses.add(0, addresses); //lo inserisce in prima posizione
	}

	@Override
	public String getMessage() {
		return super.getMessage();
	}

	public ArrayList<String> getAddresses() {
		// Returns the live list, so changes made by the caller affect later serialization.
		return addresses;
	}
	
	@Override
	public notification_Type getType() {
		return super.getType();
	}

	@Override
	public void setMessage(String message) {
		super.setMessage(message);
	}
	
	/**
	 * Throws JSONException if SUBJECT or EMAIL_ADDRESSES is absent; TYPE holds the lowercase
	 * string that toJSONObject writes, such as "email".
	 */
	public LYT_EmailObj(JSONObject json) throws JSONException {
		super(json);
		addresses = new ArrayList<String>();
		subject = json.getString(SUBJECT);
		// Addresses are read in array order and appended, so the stored order matches the JSON,
		// unlike setAddresses.
		for(int i=0; i<json.getJSONArray(EMAIL_ADDRESSES).length(); i++){
			addresses.add(json.getJSONArray(EMAIL_ADDRESSES).getString(i));
		}
	}

}
