/*
 * Builds the remote-mode login POST: username, the connection's LytId as public code, password and
 * protocol version as UTF-8 form fields, with no encryption step.
 */
package com.valnofen.lyt.protocol.authentication;

import com.valnofen.lyt.protocol.HttpAPICmdParam;
import com.valnofen.lyt.protocol.LytProtocol;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class RemoteLogin extends CentralLoginProvider {
	private static final String POST_LYTCODE = "POST_PUBLICCODE";

	String username;
	private String remotePassword = " ";
	/**
	 * Hides the base POST_PARAM; set to "POST_CMD" in the constructor and handed to LytProtocol
	 * before each request in place of the base "alyt_cmd".
	 */
	protected final String POST_PARAM;
	private LytProtocol.EProtocolVersion version_prot;
	
	public RemoteLogin(String userName, String passw, LytProtocol.EProtocolVersion version){
		super();
		this.POST_PARAM = "POST_CMD";
		this.username = userName;
		this.remotePassword = passw;
		
		this.version_prot = version;
	}
	
	
	@Override
	public HttpPost getLoginPost(String baseUrl, LytProtocol lytprotocol) {
		
		lytprotocol.setPOST_PARAM(POST_PARAM);
		
		HttpPost post = new HttpPost(baseUrl+CentralLoginProvider.LOGIN_LINK);
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair(HttpAPICmdParam.AlytLogin.USERNAME.getString(), this.username));
		// The public code is read from the connection when the post is built, so whatever LytId
		// the connection holds at that moment is sent.
		nameValuePairs.add(new BasicNameValuePair(HttpAPICmdParam.AlytLogin.PUBLIC_CODE.getString(), lytprotocol.getHttpConnection().getLytId()));
		nameValuePairs.add(new BasicNameValuePair(HttpAPICmdParam.AlytLogin.PASSWORD.getString(), this.remotePassword));
		nameValuePairs.add(new BasicNameValuePair(HttpAPICmdParam.AlytLogin.PROTOCOL_VERSION.getString(), this.version_prot.getVersion()+""));
		
		try {
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// Returns null rather than a POST if the UTF-8 entity cannot be built.
			post = null;
		}
	    
	    return post;
	}

}
