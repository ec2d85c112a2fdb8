/*
 * Sends a notification described by an LYT_EmailObj. The constructor copies the message, subject,
 * address list and type string. getPostObj turns these into form fields for the notifier endpoint,
 * and checkAnswer reduces the JSON reply to a boolean. The constructor must run with a non-null
 * object before getPostObj, which reads the copied fields.
 */
package com.valnofen.lyt.protocolserver.commands.central;

import com.valnofen.lyt.notifications.LYT_EmailObj;
import com.valnofen.lyt.protocolserver.commands.ServerCommand;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class Notifier extends ServerCommand {

	private static final String EMAIL = "email";
	private static final String PUSH = "PUSH";
	private static final String POPUP = "POPUP";
	private static final String SUCCESS = "success";
	private static final String RESULT = "RESULT";
	private static final String RESULT_DESCRIPTION = "RESULT_DESCRIPTION";
	private static final String POST_MESSAGE = "POST_MESSAGE";
	private static final String POST_SUBJECT = "POST_SUBJECT";
	private static final String POST_ADDRESSES = "POST_ADDRESSES";
	private static final String POST_TYPE = "POST_TYPE";
	private static final String NOTIFIER_LINK = "/ServerLYT/LYT_Server/LYT_Notifier.php";

	private String message;
	private String subject;
	private ArrayList<String> addresses;
	private String type;

	/**
	 * The type is kept as the string from getType().getString(), and getPostObj compares it
	 * against "email".
	 */
	public Notifier(final LYT_EmailObj emailObj) {
		message = emailObj.getMessage();
		subject = emailObj.getSubject();
		addresses = emailObj.getAddresses();
		type = emailObj.getType().getString();
	}

	@Override
	public HttpPost getPostObj(final String link) {
		HttpPost post = new HttpPost(link + NOTIFIER_LINK);

		// For any type other than "email", the request is returned with no body.
		if(type.equals(EMAIL)){
			// Capacity is the three fixed fields plus one per address.
			final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3+addresses.size());
			nameValuePairs.add(new BasicNameValuePair(POST_TYPE, EMAIL));
			nameValuePairs.add(new BasicNameValuePair(POST_MESSAGE, message));
			nameValuePairs.add(new BasicNameValuePair(POST_SUBJECT, subject));
			for(int i=0; i<addresses.size(); i++){
				// Addresses get indexed keys, so two addresses give POST_ADDRESSES[0] and
				// POST_ADDRESSES[1], which PHP form parsing collects into an array.
				nameValuePairs.add(new BasicNameValuePair(POST_ADDRESSES+"["+i+"]",addresses.get(i)));
			}
			try {
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			} catch (final UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return post;
	}

	/**
	 * Returns true on "success" and false when an error reply carries a RESULT_DESCRIPTION. A
	 * missing RESULT or description makes getString throw a JSONException, which propagates to the
	 * caller.
	 */
	public boolean checkAnswer(final JSONObject jObj) throws JSONException {
		boolean tf;
		if(jObj.getString(RESULT).equals(SUCCESS)) {
			tf = true;
		} else {
			final String error = jObj.getString(RESULT_DESCRIPTION);
			if(error!=null){
				tf = false;
			} else {
				throw new JSONException((String) null);
			}
		}
		return tf;
	}

}
