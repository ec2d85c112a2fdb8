/*
 * Requests the hub list with a POST that has no body, and checks the JSON reply for an ERROR_CODE
 * key to decide success.
 */
package com.valnofen.lyt.protocolserver.commands.mobile;

import com.valnofen.lyt.protocol.commands.login.LytCommandLogin;
import com.valnofen.lyt.protocolserver.commands.ServerCommand;
import com.valnofen.lyt.utilities.LYT_Log;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileServerCentralList extends ServerCommand
{
	public static final String link_path = "/server/hubs_list";
	  private static final String ERROR_TAG = "ERROR_CODE";
	  private static final String ERROR_MSG_TAG_STRING = "ERROR_MESSAGE";
	  /**
	   * log and error_msg are static, so all instances share them. Each constructor call replaces
	   * the logger, and getError_msg returns the last failure recorded by any instance.
	   */
	  private static LYT_Log log;
	  private static String error_msg;
	  
	  public MobileServerCentralList()
	   {
		  super();
		  log = new LYT_Log(LytCommandLogin.class);
	   }
	  
	@Override
	public HttpPost getPostObj(String link) 
	{
		return new HttpPost(link+link_path);
	}
	
	public boolean checkCmd(JSONObject jsonCmdAnswer)
	{
		boolean retVal = false;
		
		try 
		{  
			// Any reply that has an ERROR_CODE key fails, whatever its value. The text comes from
			// ERROR_MESSAGE, and if that key is missing, getString throws and false is still
			// returned.
			if(jsonCmdAnswer.has(ERROR_TAG)==true)
			{
				error_msg = jsonCmdAnswer.getString(ERROR_MSG_TAG_STRING);
				log.print("LytProtocol Exception: " + error_msg);
			}
			else
			{
				retVal = true;
			}
		} 
		catch (JSONException e) 
		{
			System.out.println("LytProtocol Exception: " + e.toString());
		}
		
		return retVal;
	}

	public static String getError_msg() 
	{
		return error_msg;
	}
	
}
