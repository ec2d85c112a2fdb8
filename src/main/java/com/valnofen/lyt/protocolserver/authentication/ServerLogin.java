/*
 * Contract for a login strategy: build the login POST for a server base URL, then judge the
 * server's JSON reply.
 */
package com.valnofen.lyt.protocolserver.authentication;

import com.valnofen.lyt.protocol.LytException;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public abstract class ServerLogin {

    public abstract HttpPost getLoginPost(String link);
    public abstract boolean checkLoginResponse(JSONObject jsonResponse) throws LytException;
}
