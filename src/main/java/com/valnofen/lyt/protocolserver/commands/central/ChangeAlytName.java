/*
 * Builds the request that renames the device on the central server and reads the server's verdict:
 * the new name is posted as the POST_LYTNAME form field, UTF-8 encoded, and checkAnswer reports
 * whether RESULT came back as "success".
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

public  class ChangeAlytName extends ServerCommand {

    private static final String UPDATE_NAME_LINK = "/ServerLYT/LYT_Server/LYT_Update_Name.php";
    private static final String POST_LYTNAME = "POST_LYTNAME";
    private static final String RESULT = "RESULT";
    private static final String SUCCESS = "success";

    private String newAlytName;


    public  ChangeAlytName(String newName){
        // A null name is sent as the literal text "null", so the form field is never missing.
        if(newName!=null)
            newAlytName = new String(newName);
        else
            newAlytName="null";
    }

    @Override
    public HttpPost getPostObj(String link){

        HttpPost httpPost = new HttpPost(link + UPDATE_NAME_LINK);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        nameValuePairs.add(new BasicNameValuePair(POST_LYTNAME, newAlytName));
        try
        {
            // If encoding fails the post is still returned, only without a body.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {

        }

        return  httpPost;
    }

    /**
     * True only when RESULT equals "success" exactly; a missing RESULT throws JSONException to the
     * caller.
     */
    public boolean checkAnswer(JSONObject jObj) throws JSONException{

        boolean bRet = false;
        String resp = jObj.getString(RESULT);
        if(resp.equals(SUCCESS))
            bRet = true;
        return bRet;

    }
}
