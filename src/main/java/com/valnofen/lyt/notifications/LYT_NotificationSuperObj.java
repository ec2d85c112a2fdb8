/*
 * Shared base for notification payloads, holding a message and a channel type. The nested enum
 * links each channel constant to a lowercase wire string ("email", "push", "popup") used in JSON,
 * and subclasses provide JSON conversion.
 */
package com.valnofen.lyt.notifications;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LYT_NotificationSuperObj {
	public enum notification_Type {
		EMAIL_NOTIFICATION(EMAIL),
		PUSH_NOTIFICATION(PUSH),
		POPUP_NOTIFICATION(POPUP);

		private String str;
		private notification_Type(String s){
			str = s;
		}
		public String getString(){
			return new String(str);
		}

		/**
		 * Case-sensitive exact match on the lowercase string; a null or unmatched input returns
		 * null.
		 */
		public static notification_Type enumType(String string) {
			notification_Type nt = null;
			if(string == null){
				return nt;
			}

			if(string!=null){
				for (notification_Type nty : notification_Type.values()){
					if(string.compareTo(nty.getString()) == 0){
						nt = nty;
						break;
					}
				}
			}
			return nt;
		}
	}

	protected static final String MSG = "MSG";
	protected static final String TYPE = "TYPE";

	private notification_Type type;
	private String message;

	protected static final String EMAIL = "email";
	protected static final String PUSH = "push";
	protected static final String POPUP = "popup";

	/**
	 * valueOf matches constant names such as EMAIL_NOTIFICATION, not the lowercase strings; a
	 * missing TYPE key gives null, while an unknown name makes valueOf throw
	 * IllegalArgumentException.
	 */
	protected static notification_Type getType(JSONObject json) {
		notification_Type type = null;
		try {
			type = notification_Type.valueOf(json.getString(TYPE));
		} catch (JSONException e) {
			// nothing to do here
		}
		return type;
	}

	protected LYT_NotificationSuperObj(notification_Type notype){
		setType(notype);
	}

	protected LYT_NotificationSuperObj(JSONObject json) throws JSONException{
		// Throws JSONException when TYPE or MSG is absent; an unrecognised TYPE string leaves type
		// null.
		type = notification_Type.enumType(json.getString(TYPE));
		message = json.getString(MSG);
	}

	protected void setMessage(String m){
		message = m;
	}

	protected String getMessage(){
		return message;
	}

	protected notification_Type getType() {
		return type;
	}

	protected void setType(notification_Type type){
		this.type = type;
	}

	abstract Object fromJSONObject(JSONObject obj) throws JSONException;
	abstract JSONObject toJSONObject() throws JSONException;

}
