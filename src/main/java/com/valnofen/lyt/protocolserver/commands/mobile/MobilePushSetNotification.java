/*
 * Registers a device's push token with the server. The request carries the token and device type
 * as form fields, and checkCmd reports OK only when the JSON reply's RESULT is "success".
 */
package com.valnofen.lyt.protocolserver.commands.mobile;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MobilePushSetNotification 
{
	public static final String link_path = "/server/set_notification_id";
	private static final String POST_TOKEN_TAG = "token";
	private static final String POST_DEVICE_TYPE_TAG = "device_type";
	private static final String POST_DEVICE_ID_TAG = "device_id";
	
	private String deviceType;
	private String token;
	private String error_msg;
	
	public MobilePushSetNotification(String deviceType, String token)
	{
		this.deviceType = deviceType;
		this.token = token;
	}
	
	public HttpPost getPostObj(String link)
	{
		// Only the token and device type are sent. A null return means the form couldn't be
		// encoded.
		HttpPost post = new HttpPost(link + link_path);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);

		nameValuePairs.add(new BasicNameValuePair(MobilePushSetNotification.POST_TOKEN_TAG, token));
		nameValuePairs.add(new BasicNameValuePair(MobilePushSetNotification.POST_DEVICE_TYPE_TAG,deviceType));
		try 
		{
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		}
		catch (UnsupportedEncodingException e) 
		{
			post = null;
		}

		return post;
	}
	
	/**
	 * Holds a single constant whose string is "ok". getString hands back a fresh copy of that
	 * string.
	 */
	public enum ESetNotificationResult
	{
		OK ("ok");

		private String str; 
		
		ESetNotificationResult(String str)
		{
			this.str = str; 
		}
		
		public String getString()
		{
			return new String(str);
		}
	};
	
	public ESetNotificationResult checkCmd(JSONObject jsonCmdAnswer)
	{
		// Stays null unless RESULT equals "success". A missing RESULT throws JSONException, which
		// is printed, and null is returned.
		ESetNotificationResult retVal = null;
		String strDesc = null;
		
		try 
		{
			if(jsonCmdAnswer.getString("RESULT").compareTo("success")==0)
			{
				// On success the first constant is compared by string with OK. Since OK is the
				// only constant, OK is what gets returned.
				ESetNotificationResult [] results = ESetNotificationResult.values();
				if(results.length != 0)
				{
					ESetNotificationResult res = results[0];
					if(res.getString().equals(ESetNotificationResult.OK.getString()))
					{
						retVal = res;
					}
				}
			}
			else
			{
				error_msg = strDesc; 
			}
		} 
		catch (JSONException e) 
		{
			System.out.println("LytProtocol Exception: " + e.toString());
		}
		
		return retVal;
	}
}
