/*
 * Builds a form-encoded POST that adds, searches for or deletes a guest. The server path is chosen
 * from the operation given at construction, and the public code and username are sent as the two
 * form fields.
 */
package com.valnofen.lyt.protocolserver.commands.mobile;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class MobileGuestOperation extends MobileGuest 
{
	public static final String link_search_guest_path	= "/server/search_guest";
	public static final String link_delete_guest_path	= "/server/delete_guest";
	public static final String link_add_guest_path		= "/server/add_guest";
	
	private static final String POST_PUBLIC_CODE_TAG 	= "public_code";
	private static final String POST_USERNAME_TAG 		= "username";
	
	private String public_code;
	private String username;
	private EGuestOperation operation;
	
	public MobileGuestOperation(String public_code,String username,EGuestOperation operation)
	{
		this.public_code = public_code;
		this.username = username;
		this.operation = operation;
	}
	
	public enum EGuestOperation
	{
		ADD, SEARCH, DELETE;
	};
	
	@Override
	public HttpPost getPostObj(String link) 
	{
		HttpPost post;
		String link_path = "";
		// Each of the three operations has its own case, so the empty default path survives only
		// if nothing matches. A null operation makes the switch throw NullPointerException.
		switch (operation) 
		{
			case ADD:
			{
				link_path = link_add_guest_path;
			}
			break;

			case SEARCH:
			{
				link_path = link_search_guest_path;
				
			}
			break;
			
			case DELETE:
			{
				link_path = link_delete_guest_path;
			}
			break;
		}
		
		post = new HttpPost(link + link_path );
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

	    nameValuePairs.add(new BasicNameValuePair(POST_PUBLIC_CODE_TAG, public_code));
	    nameValuePairs.add(new BasicNameValuePair(POST_USERNAME_TAG, username));
	    try 
	    {
	        post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	    } 
	    catch (UnsupportedEncodingException e)
	    {
	    	// If the form can't be encoded, null is returned instead of a request without a body,
	    	// so callers must check for null.
	    	post = null;
	    }
	    return post;
	}
}
