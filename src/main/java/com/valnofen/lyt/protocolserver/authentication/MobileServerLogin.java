/*
 * Logs a mobile client in with a username and password, sent as a URL-encoded form POST to the
 * login path appended to the given base URL. checkLoginResponse accepts the JSON reply only when
 * RESULT equals "success". Otherwise the server's RESULT_DESCRIPTION is logged and becomes the
 * message of a WRONG_LOGIN LytException.
 */
package com.valnofen.lyt.protocolserver.authentication;

import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytHttpConnection;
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

public class MobileServerLogin extends ServerLogin{
	private static final String LOGIN_LINK = "/server/login";
	private static final String USERNAME_TAG = "username";
	private static final String PASSWORD_TAG = "password";
	private static final String ESITO_TAG = "RESULT";
	private static final String TAG_RESULT_DESC = "RESULT_DESCRIPTION";
	private static final String ESITO_VAL_OK = "success";
	
	String username;
	String password;
	
	public MobileServerLogin(String username, String password){
		this.username = username;
		this.password = password;
	}
	
	public HttpPost getLoginPost(String link) {
		HttpPost postobj = null;
		postobj = new HttpPost(link + LOGIN_LINK);
		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair(USERNAME_TAG, username));
		nameValuePairs.add(new BasicNameValuePair(PASSWORD_TAG, password));
		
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
			if (jsonResponse.getString(ESITO_TAG).compareTo(ESITO_VAL_OK) != 0){
				
				// A failed reply without RESULT_DESCRIPTION throws JSONException here, and the
				// catch below turns it into a WRONG_LOGIN error carrying the parse message
				// instead.
				String error_msg = jsonResponse.getString(TAG_RESULT_DESC);
				MyLog.d("checkLoginResponse", "LytProtocol Exception: "+error_msg);
				throw new LytException(error_msg, LytHttpConnection.EErrorType.WRONG_LOGIN);
			}
			
		} catch (JSONException e1) {
			MyLog.d("checkLoginResponse", "LytProtocol Exception: "+e1.toString());
			throw new LytException(e1.toString(), LytHttpConnection.EErrorType.WRONG_LOGIN);
		}
		
		return true;
	}

}
