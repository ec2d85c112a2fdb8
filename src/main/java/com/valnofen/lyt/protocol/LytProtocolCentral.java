/*
 * Contract for the side that answers JSON commands: it handles commands and builds protocol
 * headers, in one variant also given an HTTP cookie. It also reports whether a client is
 * connected, and finds and ends sessions.
 */
package com.valnofen.lyt.protocol;

import org.json.JSONObject;

public interface LytProtocolCentral {

	public JSONObject receiveLytCommand(JSONObject jobject) throws LytException;

	public boolean isConnectedToClient() ;
	
	public JSONObject lytProtocolHeaderCentral(JSONObject jobject)  throws LytException ;
	public JSONObject lytProtocolHeaderCentral_for_Http(JSONObject jobject, String cookie) throws LytException ;
	
	public String getSessionId(JSONObject jobject);
	public void endSession(String sessionId);
	
}
