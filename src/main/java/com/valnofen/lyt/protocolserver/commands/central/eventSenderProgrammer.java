/*
 * Builds the POST for the event-sender check and reads its JSON reply. It hands back the nested
 * "JSON_Prog" object only when the reply reports success.
 */
package com.valnofen.lyt.protocolserver.commands.central;

import com.valnofen.lyt.protocolserver.commands.ServerCommand;
import com.valnofen.lyt.utilities.LYT_Log;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class eventSenderProgrammer extends ServerCommand
{
	private static final String EVENT_SENDER_CHECKER_LINK = "/ServerLYT/LYT_Server/LYT_EventSenderChecker.php";
	private LYT_Log log = new LYT_Log(eventSenderProgrammer.class);
	   
	public eventSenderProgrammer()
	{
		super();
	}
	
	@Override
	public HttpPost getPostObj(String link) 
	{
		HttpPost post;
		post = new HttpPost(link+EVENT_SENDER_CHECKER_LINK);
		return post;
	}
	
	// returns the "JSON_Prog" object on success, otherwise null
	public JSONObject checkJson(JSONObject jsonResponse)
	{
		JSONObject new_prog = null;
		if(jsonResponse != null)
		{
			try
			{
				// get returns an Object, and equals compares it with the string, so a non-string
				// RESULT counts as failure. A missing RESULT or JSON_Prog throws JSONException,
				// which is printed, and the method returns null.
				if(jsonResponse.get("RESULT").equals("success"))
				{
					new_prog = jsonResponse.getJSONObject("JSON_Prog");
				}
			}
			catch(JSONException e)
			{
				e.printStackTrace();
				new_prog = null;
			}                           
		}
		return new_prog;
	}
}
