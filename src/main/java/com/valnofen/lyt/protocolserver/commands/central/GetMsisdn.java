/*
 * Builds a POST to the MSISDN endpoint under a caller-supplied base link, and reads the MSISDN
 * from the JSON reply only when its RESULT is "success".
 */
package com.valnofen.lyt.protocolserver.commands.central;

import com.valnofen.lyt.protocolserver.commands.ServerCommand;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public class GetMsisdn extends ServerCommand {

	private static final String SUCCESS = "success";
	private static final String RESULT = "RESULT";
	private static final String MSISDN_TAG = "MSISDN";
	private static final String GET_MSISDN_LINK = "/ServerLYT/LYT_Server/LYT_Get_MSISDN.php";


	@Override
	public HttpPost getPostObj(final String link) {
		return new HttpPost(link + GET_MSISDN_LINK);
	}
	
	/**
	 * Returns null when RESULT is not "success", and also when any exception is raised, such as
	 * for a missing key or a null reply.
	 */
	public String checkAnswer(final JSONObject jresponse) {
		String  rVal = null;
		try {
			if(jresponse.getString(RESULT).equals(SUCCESS)) {
				rVal = jresponse.getString(MSISDN_TAG);
			}
		} catch (Exception e) {
			
		}
		return rVal;
	}

}
