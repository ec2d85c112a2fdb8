package com.valnofen.lyt.password;

import org.json.JSONObject;

/**
 * Hub side of the cipher: decrypts client messages and encrypts replies.
 */
public interface CryptHubInterface {
	public String hubEncrypt(JSONObject message);
	public JSONObject hubDecrypt(String base64EncodedString);

}
