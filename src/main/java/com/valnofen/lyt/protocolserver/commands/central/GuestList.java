/*
 * Fetches the guest list by posting a bodiless request to the guest-list endpoint, then decodes
 * the reply. On "success", the GUEST_LIST field holds the array as text, which is parsed and
 * mapped to GuestUser objects. GuestUser converts between a username and single-key JSON objects,
 * for both org.json and json-simple types.
 */
package com.valnofen.lyt.protocolserver.commands.central;

import com.valnofen.lyt.protocolserver.commands.ServerCommand;

import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuestList extends ServerCommand   {
	
	public static class GuestUser {
		String username;
		
		public String getUsername() {
			return username;
		}
		static final String TAG_USERNAME = "USERNAME"; 
		public GuestUser(String username) {
			this.username = username; 
		}

		/**
		 * Returns null for a null object. A missing USERNAME gives a GuestUser with a null name,
		 * and a non-string value throws ClassCastException.
		 */
		public static GuestUser fromSimpleJSON(org.json.simple.JSONObject juser) {
			GuestUser rVal = null;
			if(juser!=null) {
				rVal = new GuestUser((String)juser.get(TAG_USERNAME));
			}
			return rVal;
		}

		/**
		 * Unlike the json-simple variant, a missing USERNAME returns null, because getString
		 * throws and the exception is caught.
		 */
		public static GuestUser fromJSON(org.json.JSONObject juser) {
			GuestUser rVal = null;
			if(juser!=null) {
				try {
					rVal = new GuestUser(juser.getString(TAG_USERNAME));
				} catch (JSONException e) {
					
				}
			}
			return rVal;
		}
		
		/**
		 * A null array gives null and an empty array gives an empty list. A non-object element
		 * throws ClassCastException, which aborts the whole conversion.
		 */
		public static ArrayList<GuestUser> fromSimpleJSONArray(org.json.simple.JSONArray jusers) {
			ArrayList<GuestUser> rVal = null;
			if(jusers!=null) {
				rVal = new ArrayList<GuestList.GuestUser>();
				for(int i = 0; i < jusers.size(); i++ ) {
					org.json.simple.JSONObject u = (org.json.simple.JSONObject)jusers.get(i);
					rVal.add(new GuestUser((String)u.get(TAG_USERNAME)));
				}
				return rVal;
			}
			return rVal;
		}
		
		/**
		 * Elements that are not objects or lack USERNAME are skipped, so [{"USERNAME":"ann"},{}]
		 * yields one guest. A null array returns null.
		 */
		public static ArrayList<GuestUser> fromJSONArray(org.json.JSONArray jusers) {
			ArrayList<GuestUser> rVal = null;
			if(jusers!=null) {
				rVal = new ArrayList<GuestList.GuestUser>();
				for(int i = 0; i < jusers.length(); i++ ) {
					try {
						org.json.JSONObject u = jusers.getJSONObject(i);
						rVal.add(new GuestUser(u.getString(TAG_USERNAME)));
					} catch (JSONException e) {
						
					}
					
				}
				return rVal;
			}
			return rVal;
		}

		/**
		 * A null username is written as an empty string, so the USERNAME key is always present in
		 * the result.
		 */
		public JSONObject toJson() {
			JSONObject rVal = new JSONObject();
			if(username != null) {
				try {
					rVal.put(TAG_USERNAME, username);
				} catch (JSONException e) {
				}
			} else {
				try {
					rVal.put(TAG_USERNAME, "");
				} catch (JSONException e) {
				}
			}
			return rVal;
		}
	}

	private static final String GUEST_LIST_LINK = "/ServerLYT/LYT_Server/LYT_Guest_List.php";

	private static final String TAG_RESULT_VAL_SUCCESS = "success";
	private static final String TAG_RESULT = "RESULT";
	private static final String TAG_GUEST_LIST = "GUEST_LIST";

	public GuestList() {
	}

	@Override
	public HttpPost getPostObj(String link) {
		HttpPost post = new HttpPost(link + GUEST_LIST_LINK);

		return post;
	}

	/**
	 * Returns null for a null answer, a non-success RESULT or any JSON error. An empty array gives
	 * an empty list.
	 */
	public ArrayList<GuestUser> checkCmd(org.json.JSONObject answer) {
		ArrayList<GuestUser> rVal = null;
		if(answer != null) {
			try {
				String res = answer.getString(TAG_RESULT);
				if(res != null) {
					if(res.equals(TAG_RESULT_VAL_SUCCESS)) {
						// The list arrives as text inside a string field and is parsed a second
						// time into a JSONArray.
						String guestlist = answer.getString(TAG_GUEST_LIST);
						if(guestlist != null) {
							org.json.JSONArray jusers = new org.json.JSONArray(guestlist);
							rVal = GuestUser.fromJSONArray(jusers);
						}
					}
				}
			} catch (JSONException e) {
			}
		}
		return rVal;
	}
}
