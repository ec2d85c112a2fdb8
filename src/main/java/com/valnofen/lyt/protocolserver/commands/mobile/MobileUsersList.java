/*
 * Builds a POST asking the server for the users list, sending a single filter field. Reading the
 * reply is inherited from MobileGuest.checkCmd.
 */
package com.valnofen.lyt.protocolserver.commands.mobile;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class MobileUsersList extends MobileGuest
{
	private static final String DEFAULT_FILTER = "all";
	private static final String linkPath = "/server/users_list";
	private static final String POST_FILTER_TAG = "filter";
	private String filter;
	
	public MobileUsersList(String filter)
	{
		// A null or empty filter falls back to "all", so the request always carries a non-empty
		// filter.
		this.filter = DEFAULT_FILTER;
		if(filter != null && !filter.isEmpty())
		{
			this.filter = filter;
		}
	}
	
	@Override
	public HttpPost getPostObj(String link) 
	{
		HttpPost post=null;
		try
		{
			post = new HttpPost(link + linkPath );
			
			List<NameValuePair> values = new ArrayList<NameValuePair>();
		    values.add(new BasicNameValuePair(POST_FILTER_TAG, filter));
		    post.setEntity(new UrlEncodedFormEntity(values));
		}
		catch(Exception e)
		{
			// Any exception while building the request, including an invalid link, yields null
			// instead of a partial post.
			post = null;
		}
	    
		return post;
	}
}
