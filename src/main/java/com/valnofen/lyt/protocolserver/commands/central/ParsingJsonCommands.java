/*
 * Parses a JSON request description into its resource, HTTP method, parameter map and header map,
 * all in the constructor. The getters then return those stored values. The required keys are
 * HTTP_RES, HTTP_METHOD, HTTP_PARAMS_LIST and HTTP_HEADERS_LIST, checked in that order. The first
 * missing key aborts construction with an exception naming it.
 */
package com.valnofen.lyt.protocolserver.commands.central;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParsingJsonCommands {
	// Strings related to the LYT Serving Side
	private final String HTTP_RES = "HTTP_RES";
	private final String HTTP_METHOD = "HTTP_METHOD";
	private final String HTTP_PARAMS_LIST = "HTTP_PARAMS_LIST";
	private final String HTTP_HEADERS_LIST = "HTTP_HEADERS_LIST";
	/**
	 * 	This enum lists the possible methods of HTTP
	 */
	public enum Method {
		GET, PUT, POST, DELETE, HEAD;
		/**
		 * Matches case-insensitively, so "post" gives POST. An unknown name such as "PATCH", or
		 * null, returns null instead of throwing.
		 */
		static Method lookup(String method) {
			for(Method m : Method.values()) {
				if(m.toString().equalsIgnoreCase(method)) {
					return m;
				}
			}
			return null;
		}
	};

	private JSONObject mJsonToParse=null;

	/**
	 * @param jsonToParse The JSON holding the resource, method, parameters and headers of the request
	 * @throws Exception if the JSON is null or a required field is missing
	 */
	public ParsingJsonCommands(JSONObject jsonToParse) throws Exception {
		mJsonToParse = jsonToParse;
		if(mJsonToParse == null)
			throw new Exception("Failed to parse json: json NULL");
		if(!mJsonToParse.has(HTTP_RES))
			throw new Exception("Failed to parse json: param "+HTTP_RES+" not found");
		httpRes = mJsonToParse.getString(HTTP_RES);
		if(!mJsonToParse.has(HTTP_METHOD))
			throw new Exception("Failed to parse json: param "+HTTP_METHOD+" not found");
		// An unrecognised method does not fail construction; getMethod then returns null.
		method = Method.lookup(mJsonToParse.getString(HTTP_METHOD));
		if(!mJsonToParse.has(HTTP_PARAMS_LIST))
			throw new Exception("Failed to parse json: param "+HTTP_PARAMS_LIST+" not found");
		jArrayParamsList = mJsonToParse.getJSONArray(HTTP_PARAMS_LIST);
		params = new HashMap<String, String>();
		// Each element must be a JSON object, whose keys are flattened into one map.
		// [{"a":"1"},{"b":"2","a":"3"}] gives a=3 and b=2, since later entries overwrite earlier
		// ones with the same key.
		for(int i = 0; i< jArrayParamsList.length();i++) {
			JSONObject json =  (JSONObject)jArrayParamsList.get(i);

			Iterator<?> json_keys = json.keys();
	    
			while( json_keys.hasNext() ){
			    String json_key = (String)json_keys.next();
			    // Empty keys are skipped and never reach the map.
			    if(json_key!=null && json_key.length()>=1) {
			    	params.put(json_key, json.getString(json_key));
			    }
			}
		}
		if(!mJsonToParse.has(HTTP_HEADERS_LIST))
			throw new Exception("Failed to parse json: param "+HTTP_HEADERS_LIST+" not found");
		jArrayHeaderList = mJsonToParse.getJSONArray(HTTP_HEADERS_LIST);
		headers = new HashMap<String, String>();
		// Headers are flattened the same way as parameters, with the same overwrite rule for
		// repeated keys.
		for(int i = 0; i< jArrayHeaderList.length();i++) {
			JSONObject json =  (JSONObject)jArrayHeaderList.get(i);
			Iterator<?> json_keys = json.keys();
			while( json_keys.hasNext() ){
			    String json_key = (String)json_keys.next();
			    if(json_key!=null && json_key.length()>=1) {
			    	headers.put(json_key, json.getString(json_key));
			    }
			}
		}
	}
	
	public String getHttpRes() {
		return httpRes;
	}
	
	public Method getMethod() {
		return method;
	}
	/**
	 * Returns the field itself, so the caller's changes to the map are visible through later
	 * calls.
	 */
	public Map<String, String> getHeaders() {
		return headers;
	}
	public Map<String, String> getParams() {
		return params;
	}
	private String httpRes;
	private Method method;
	private Map<String, String> headers=null;
	private Map<String, String> params=null;
	private JSONArray jArrayParamsList;
	private JSONArray jArrayHeaderList;
}
