/*
 * Builds an HTTP POST with no body to ALYT_Unlink.php under the given link; checkCmd turns the
 * JSON reply into true only when RESULT is "success".
 */
package com.valnofen.lyt.protocolserver.commands.central;

import com.valnofen.lyt.protocolserver.commands.ServerCommand;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class Unlink extends ServerCommand {		
	
	/**
	 * Unlike the other commands, this path has no leading slash, so link must end with the
	 * separator itself.
	 */
	private static final String UNLINK_LINK = "ALYT_Unlink.php";
	
	private static final String TAG_RESULT = "RESULT";
	
	private static final String TAG_RESULT_VAL_SUCCESS = "success";
	private static final String TAG_RESULT_VAL_ERROR = "error";

	@Override
	public HttpPost getPostObj(String link) {
		HttpPost post = new HttpPost(link + UNLINK_LINK);
		//Unlink has no nameValuePairs.
		return post;
	}
	

	public boolean checkCmd(JSONObject answer) {
		boolean bRet = false;
		
		// A null answer, a missing RESULT key or any value other than "success" leaves the result
		// false.
		if (answer != null)
		{

			try {

				String res = answer.getString(TAG_RESULT);
				if (res != null)
				{
					if (res.equals(TAG_RESULT_VAL_SUCCESS))
					{
						bRet = true;
					}

					if (res.equals(TAG_RESULT_VAL_ERROR))
					{
						bRet = false;						
					}
				}

			} catch (JSONException e) {}
		}
		return bRet;
	}
}
