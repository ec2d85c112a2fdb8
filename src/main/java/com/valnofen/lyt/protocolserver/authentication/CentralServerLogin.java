/*
 * Logs a hub into the central server with its registration code. getLoginPost builds a URL-encoded
 * form POST to the login script under the given base URL. checkLoginResponse accepts only a reply
 * whose RESULT is exactly "success"; any other RESULT, or a missing one, becomes a WRONG_LOGIN
 * LytException.
 */
package com.valnofen.lyt.protocolserver.authentication;

import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytHttpConnection;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CentralServerLogin extends ServerLogin{
	private static final String LOGIN_LINK = "/ServerLYT/LYT_Server/LYT_Login.php";
	final String POSTVAR_REGCODE = "POST_REGCODE";
	
	/**
	 * Sent as the value of the single POST_REGCODE form field.
	 */
	String centralId;
	
	public CentralServerLogin(String centralId){
		this.centralId = centralId;
	}
	
	@Override
	public HttpPost getLoginPost(String link) {
		HttpPost postobj = null;
		postobj = new HttpPost(link + LOGIN_LINK);
		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair(POSTVAR_REGCODE, centralId));
		
		try {
			// If the form cannot be encoded, null is returned in place of the POST, so callers
			// must test for it.
			postobj.setEntity( new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			postobj = null;
		}
		
		return postobj;
	}

	@Override
	public boolean checkLoginResponse(JSONObject jsonResponse) throws LytException {
		try {
			if (jsonResponse.getString("RESULT").compareTo("success") != 0) {
				throw new LytException("Wrong Login", LytHttpConnection.EErrorType.WRONG_LOGIN);
			}
		} catch (JSONException e1) {
			throw new LytException(e1.toString(), LytHttpConnection.EErrorType.WRONG_LOGIN);
		}	
		
		return true;
	}

}
