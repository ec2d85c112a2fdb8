package com.valnofen.lyt.password;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Client side of the rolling-IV message cipher. It encrypts outgoing messages and request
 * parameters, decrypts replies, and can reset the IV.
 */
public interface CryptClientInterface {
	public String clientEncrypt(JSONObject message);
	public JSONObject clientDecrypt(String base64EncodedString);
	public void resetIV();
    public List<BasicNameValuePair> manipulateBasicNameValuePair(List<BasicNameValuePair> nameValuePairs);
}
