package com.valnofen.lyt.objects.entities;

import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.utilities.ConstantValueLYT;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * LYT generic class for a user.
 * 
 */

public class LYT_UserObj extends LYT_EntitySuperObj {

	private String username = "";
	
	/**
	 * Every user starts as non-admin unless setAdmin(true) is called.
	 */
	public boolean isAdmin = false;

	public LYT_UserObj(){
		//the type is also set at the superObj
		super(ConstantValueLYT.LYT_ENTITY_TYPE.USER);
	}
	
	/**
	 * A missing USERNAME is ignored, leaving the name empty rather than failing.
	 */
	public LYT_UserObj(JSONObject data) {
		this();
		try {
			username = data.getString("USERNAME");
		} catch (JSONException e) {
			//nothing, username already initialized
		}
	}

	public boolean isAdmin() {
		return isAdmin;
	}

	public void setAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
	}
	
	public String getUsername(){
		return username;
	}

	@Override
	public String getDescription() {
		return username;
	}
	
	@Override
	public JSONObject ToJsonObj(LytProtocol.EProtocolVersion ver) {
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject();
			jsonObj.put("USERNAME", username);
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObj = null;
		}
		return jsonObj;	
	}
}
