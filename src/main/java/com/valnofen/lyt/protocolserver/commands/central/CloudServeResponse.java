/*
 * Pairs a JSON reply from the server with an integer error code; both are set once in the
 * constructor and are only read afterward.
 */
package com.valnofen.lyt.protocolserver.commands.central;

import org.json.JSONObject;

public class CloudServeResponse {

	private JSONObject jsonObj;
	private int codeError;

	public CloudServeResponse(JSONObject jsonObj, int codeError) {
		super();
		this.jsonObj = jsonObj;
		this.codeError = codeError;
	}

	public JSONObject getJsonObj() {
		return jsonObj;
	}

	public int getCodeError() {
		return codeError;
	}


}
