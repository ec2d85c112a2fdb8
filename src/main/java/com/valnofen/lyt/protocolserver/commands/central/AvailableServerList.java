/*
 * Fetches the list of server URLs from the central server. getPostObj builds a POST with no body
 * to the list script, and fromJSONArray_to_Array turns the JSON reply into plain URL strings.
 */
package com.valnofen.lyt.protocolserver.commands.central;

import com.valnofen.lyt.protocolserver.commands.ServerCommand;
import com.valnofen.lyt.utilities.LYT_Log;

import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AvailableServerList extends ServerCommand{
	private static final String SERVER_LIST_LINK = "/ServerLYT/LYT_Server/LYT_Servers_List.php";
	ArrayList<String> ServersList;
	private LYT_Log l = new LYT_Log(AvailableServerList.class);

	@Override
	public HttpPost getPostObj(String link) {
		HttpPost postobj = null;
		postobj = new HttpPost(link + SERVER_LIST_LINK);
		return postobj;
	}
	
	/**
	 * Returns null for a null reply, a RESULT other than "success", or a missing RESULT or
	 * SERVERS_LIST. An entry without a URL is skipped, so [{"URL":"a"},{}] gives ["a"].
	 */
	public ArrayList<String> fromJSONArray_to_Array(JSONObject jsonResponse){
		ArrayList<String> rVal = null;
		if(jsonResponse!=null){
			try {
				if (jsonResponse.get("RESULT").equals("success")){
					JSONArray servers = new JSONArray();
					servers = jsonResponse.getJSONArray("SERVERS_LIST");
					rVal = new ArrayList<String>();
					for(int id_url = 0; id_url < servers.length(); id_url++) {
					    try {
							rVal.add(servers.getJSONObject(id_url).getString("URL"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}			
				}	
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return rVal;
	}

}
