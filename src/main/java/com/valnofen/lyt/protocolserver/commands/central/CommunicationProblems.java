/*
 * Asks the server for the polling timeout to use while communication is failing, and converts the
 * answer from seconds to milliseconds.
 */
package com.valnofen.lyt.protocolserver.commands.central;

import android.util.Log;

import com.valnofen.lyt.protocolserver.commands.ServerCommand;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public class CommunicationProblems extends ServerCommand{

	private static final String GET_COMMUNICATION_PROBLEMS_LINK = "/ServerLYT/LYT_Server/LYT_Network_Problems.php";
	
	private static final String RESULT = "RESULT";
	private static final String SUCCESS = "success";
	private static final String COMMUNICATION_TIMEOUT_TAG = "COMMUNICATION_TIMEOUT";
	
	@Override
	public HttpPost getPostObj(String link) {
		return new HttpPost(link+GET_COMMUNICATION_PROBLEMS_LINK);
	}
	
	/**
	 * Example: RESULT "success" with COMMUNICATION_TIMEOUT 30 gives 30000; any other RESULT, a
	 * missing key or any exception gives 0.
	 */
	public int checkResponse(JSONObject jresponse) {
		int rVal = 0;
		try {
			String esito=jresponse.getString(RESULT);
			if(esito.equals(SUCCESS)){
				int timeout=jresponse.getInt(COMMUNICATION_TIMEOUT_TAG);
				
				rVal=timeout*1000;//milliseconds
				Log.d("TOUT_POLLING", "communication problems, response: "+rVal);
			}
		} catch (Exception e) {}
		return rVal;
	}
	
}
