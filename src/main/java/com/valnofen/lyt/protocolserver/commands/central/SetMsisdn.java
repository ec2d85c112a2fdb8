/*
 * Builds an HTTP POST that sends mMsisdn as the single UTF-8 form field POST_MSISDN to
 * LYT_Set_MSISDN.php under the given base link; checkAnswer reports whether the reply's RESULT is
 * "success".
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
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class SetMsisdn extends ServerCommand {
	
	String mMsisdn;
	
	private static final String POST_MSISDN = "POST_MSISDN";
	private static final String RESULT = "RESULT";
	private static final String SUCCESS = "success";
	
	private static final String SET_MSISDN_LINK = "/ServerLYT/LYT_Server/LYT_Set_MSISDN.php";
	
	public SetMsisdn (String msisdn) {
		// A null argument becomes "", so the form field is always sent.
		mMsisdn = msisdn != null ? new String (msisdn) : "";
	}

	@Override
	public HttpPost getPostObj(String link) {
		
		// The path begins with a slash, so link is joined without adding one.
		HttpPost post = new HttpPost(link + SET_MSISDN_LINK);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

		nameValuePairs.add(new BasicNameValuePair(POST_MSISDN, mMsisdn));
		
		try {
			// If the encoding is rejected, the post is returned with no body.
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
		} catch (UnsupportedEncodingException ignore) {}
		
		return post;
	}

	public boolean checkAnswer(JSONObject jresponse) {
		boolean bRet = false;
		try {
			// get returns an Object, so a RESULT that is not the string "success" gives false; a
			// missing key or null response throws and also gives false.
			bRet = jresponse.get(RESULT).equals(SUCCESS);			
		} catch (Exception ignore) {}

		return bRet;
	}

}
