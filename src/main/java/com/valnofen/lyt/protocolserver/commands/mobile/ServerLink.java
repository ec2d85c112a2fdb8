/*
 * Links or unlinks a hub on the server. The constructor fixes the hub's public code and the
 * direction, and getPostObj picks the path from that flag and sends the code as a form field.
 * checkCmd treats a RESULT of "success" as done and otherwise records ERROR_MESSAGE.
 */
package com.valnofen.lyt.protocolserver.commands.mobile;

import com.valnofen.lyt.protocolserver.commands.ServerCommand;
import com.valnofen.lyt.utilities.LYT_Log;
import com.valnofen.lyt.utilities.MyLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerLink extends ServerCommand
{
	private static final String LINK = "/server/link_hub";
	private static final String UN_LINK = "/server/unlink_hub";
	/**
	 * This field is static, so its value is shared by all instances and rewritten on every
	 * getPostObj call.
	 */
	private static String LINK_LINK;
	private LYT_Log log;
	final String POST_PUBLIC_CODE_TAG 	= "public_code";
	private String mHubcode;
	private String error_msg;
	private Boolean isLink;


	public ServerLink(String hubCode,Boolean isLink)
	{
		log = new LYT_Log(ServerLink.class);
		mHubcode = hubCode;
		this.isLink = isLink;
	}

	@Override
	public HttpPost getPostObj(String link) 
	{
		HttpPost post;

		// isLink is a Boolean, so a null flag throws NullPointerException when it is unboxed here.
		if(isLink)
			LINK_LINK = LINK;
		else
			LINK_LINK = UN_LINK;
		
		post = new HttpPost(link + LINK_LINK );
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

		nameValuePairs.add(new BasicNameValuePair(POST_PUBLIC_CODE_TAG, mHubcode));
		try 
		{
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} 
		catch (UnsupportedEncodingException e)
		{
			// An encoding failure is only logged, and the post is still returned, without a form
			// body.
			log.print("LytProtocol Exception: " + e.getMessage());
		}
		return post;
	}
	
	public boolean checkCmd(JSONObject jsonCmdAnswer)
	{
		boolean retVal = false;
		// The full reply is written to the debug log before it is parsed.
		MyLog.d("SERVER", "risposta link: "+jsonCmdAnswer.toString());
		try 
		{
			// A missing RESULT, or a failed reply without ERROR_MESSAGE, throws JSONException and
			// leaves false as the result.
			if(jsonCmdAnswer.getString("RESULT").compareTo("success")==0)
			{
				retVal = true;
			}
			else
			{
				error_msg = jsonCmdAnswer.getString("ERROR_MESSAGE");
				log.print("LytProtocol Exception: " + error_msg);
			}
		} 
		catch (JSONException e) 
		{
			System.out.println("LytProtocol Exception: " + e.toString());
		}
		
		return retVal;
	}
}
