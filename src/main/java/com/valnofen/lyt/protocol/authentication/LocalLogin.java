/*
 * Builds the local-mode login POST for CentralLoginProvider.doLogin: protocol version, plain
 * password and public code "0" as UTF-8 form fields, passed through the crypt client when
 * CryptAlgorithm is active.
 */
package com.valnofen.lyt.protocol.authentication;

import com.valnofen.lyt.password.CryptAlgorithm;
import com.valnofen.lyt.password.CryptClientInterface;
import com.valnofen.lyt.password.Encryption;
import com.valnofen.lyt.protocol.HttpAPICmdParam;
import com.valnofen.lyt.protocol.LytProtocol;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class LocalLogin extends CentralLoginProvider {
	
	private String localPassword;
	private CryptClientInterface crypter = null;
	/**
	 * Holds the version given to the constructor and sent in the form; it hides the base field of
	 * the same name, which checkLoginResponse fills from the reply.
	 */
	private LytProtocol.EProtocolVersion version_prot;

	public LocalLogin(String passw, LytProtocol.EProtocolVersion version){
		super();
		this.localPassword = passw;
		this.version_prot = version;
		// The crypt client is keyed from Encryption.encrypt of the password; if that algorithm is
		// unavailable, crypter stays null.
		if(CryptAlgorithm.isActive()){
			try {
				this.crypter = CryptAlgorithm.getClientInterface(Encryption.encrypt(this.localPassword));
			} catch (NoSuchAlgorithmException e) {
				this.crypter = null;
			}
		}
	}
	
	public CryptClientInterface getCryptClientInterface(){
		return this.crypter;
	}
	
	@Override
	public HttpPost getLoginPost(String baseUrl, LytProtocol lytProt) {
		
		lytProt.setPOST_PARAM(POST_PARAM);
		
		HttpPost post = new HttpPost(baseUrl+CentralLoginProvider.LOGIN_LINK);
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(2);
		
		
		nameValuePairs.add(new BasicNameValuePair(HttpAPICmdParam.AlytLogin.PROTOCOL_VERSION.getString(), this.version_prot.getVersion()+""));
		nameValuePairs.add(new BasicNameValuePair(HttpAPICmdParam.AlytLogin.PASSWORD.getString(), this.localPassword));
		nameValuePairs.add(new BasicNameValuePair(HttpAPICmdParam.AlytLogin.PUBLIC_CODE.getString(), "0"));
		
		if(CryptAlgorithm.isActive()){
			// The IV is reset before each request, and the returned list replaces the plain pairs,
			// so the encoded entity carries the crypter's output.
			this.crypter.resetIV();
			nameValuePairs = this.crypter.manipulateBasicNameValuePair(nameValuePairs);
		}
		
		try {
			// Returns null instead of a POST if UTF-8 is unsupported.
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			post = null;
		}    
		return post;
	}
	

}
