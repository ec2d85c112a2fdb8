/*
 * Sends one event string to the event endpoint as the POST_EVENT_OBJ form field. It then reports
 * whether the JSON reply's RESULT is exactly "success".
 */
package com.valnofen.lyt.protocolserver.commands.central;

import com.valnofen.lyt.protocolserver.commands.ServerCommand;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PostEvents extends ServerCommand {
	private String error_msg;
	public static final String link_path = "/ServerLYT/LYT_Server/LYT_Event.php";
	private final static boolean debug = true;
	private String event;
	private static final String POST_NAME_EVENTOBJ = "POST_EVENT_OBJ";
	private static final String TIMESTAMP_FIELD = "TIMESTAMP";
	private static final String DESCRIPTION_FIELD = "DESCRIPTION";
	
	/**
	 * @param e the event, sent to the server as the POST_EVENT_OBJ parameter
	 */
	public PostEvents(final String e) {
		event = e;
	}
	
	@Override
	public HttpPost getPostObj(final String link) {
		HttpPost post_obj = new HttpPost(link + link_path);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair(POST_NAME_EVENTOBJ,event));
		try {
			// No charset is passed, so HttpClient's default form charset, ISO-8859-1, is used for
			// the body.
			post_obj.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			// On an encoding failure the method returns null instead of a request, so callers must
			// check the result.
			post_obj = null;
		}
		
		return post_obj;
	}

	/**
	 * A missing RESULT is caught, printed to standard output and reported as false. A null answer
	 * throws NullPointerException, which is not caught here.
	 */
	public boolean checkCmd( final JSONObject jsonCmdAnswer) {
		boolean retVal = false;
		String strEsito;


		try {
			strEsito = jsonCmdAnswer.getString("RESULT");

			// compareTo returning zero means an exact, case-sensitive match, so "Success" counts
			// as failure.
			if (strEsito.compareTo("success") == 0) {
				retVal = true;
			}
		} catch (JSONException e) {
			System.out.println("LytProtocol Exception: " + e.toString());
		}

		return retVal;
	}
}
