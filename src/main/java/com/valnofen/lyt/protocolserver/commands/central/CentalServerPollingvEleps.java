/*
 * Runs one poll cycle against the central server for a hub. getPostObj sends the replies of the
 * previous cycle, keyed by client code, with the COM_ID in the query. checkCmd reads the server's
 * answer and may force a server list refresh. It then runs each queued client command either
 * through the central LytProtocol handler (encode version V0) or through the static
 * HTTPServeInterface (V1), gathering replies in the list shape the constructor takes.
 * getNextCommunicationTimeoutInMilliseconds derives the wait before the next poll from the same
 * answer.
 */
package com.valnofen.lyt.protocolserver.commands.central;

import android.util.Log;

import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.LytProtocolCentral;
import com.valnofen.lyt.protocol.commands.login.LytCommandLogin;
import com.valnofen.lyt.protocolserver.LytProtocolServerCentral;
import com.valnofen.lyt.protocolserver.commands.ServerCommand;
import com.valnofen.lyt.serverdata.database.ServerListHandler;
import com.valnofen.lyt.utilities.LYT_Log;
import com.valnofen.lyt.utilities.MyLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CentalServerPollingvEleps extends ServerCommand {
	private static final String POLLING_LINK = "/ServerLYT/LYT_Server/LYT_Connection.php";
	
	private static final String COMMUNICATION_TIMEOUT_TAG = "COMMUNICATION_TIMEOUT";
	
	/**
	 * These are bounds, in seconds, for the poll interval the server may request; 30 s is used
	 * when the server sends none.
	 */
	private static final int MINIMUM_POLLING_TOUT = 1;
	private static final int MAXIMUM_POLLING_TOUT = 60;
	private static final int DEFAULT_POLLING_TOUT = 30;
	
	/**
	 * Holds the replies gathered from the previous poll, keyed by client code; when it is null the
	 * POST carries no body.
	 */
	List<NameValuePair> responseList;
	int mComId;
	
	private LYT_Log l = new LYT_Log(CentralServerPolling.class);
	
	/**
	 * Shared by all instances and must be set through setServInterface before a V1 command list is
	 * handled; otherwise each V1 command gets a 400 reply.
	 */
	private static HTTPServeInterface servInterface;

	public static void setServInterface(HTTPServeInterface servInterface) {
		CentalServerPollingvEleps.servInterface = servInterface;
	}
	
	@Override
	public HttpPost getPostObj(String link) {
		HttpPost postobj = null;
		// With com_id 7 the URL ends in LYT_Connection.php?COM_ID=7; the replies travel in the
		// body, not in the query.
		postobj = new HttpPost(link + POLLING_LINK+"?COM_ID="+mComId);
		if (responseList != null){
			try {
				// An encoding failure yields null in place of the POST.
				postobj.setEntity( new UrlEncodedFormEntity(responseList, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				postobj = null;
			}
		}	
		return postobj;
	}
	
	public CentalServerPollingvEleps(List<NameValuePair> responseList, int com_id){
		this.responseList = responseList;
		this.mComId = com_id;
	}
	
	/**
	 * Handles the reply like the V0 branch of checkCmd without reading COMMAND_ENCODE_VERSION, so
	 * every command goes to the central protocol.
	 */
	private List<NameValuePair> checkCmdOrig(JSONObject jsonServerProtocol) throws LytException{
		List<NameValuePair> responseList = null;
		if (jsonServerProtocol != null){

			try {
				// getBoolean throws when SERVERLIST_UPDATE is absent, and the catch ignores that,
				// so a missing flag just skips the forced server list refresh.
				if (jsonServerProtocol.getBoolean("SERVERLIST_UPDATE")==true)
				{
					ServerListHandler.getInstance().setForcedUpdate(true);
					ServersListDownloader.getInstance().check_status(false);
				}
				
			} catch (Exception e1) {  //  let's suppose the parameter is not present...
				
			}

			try {
				if ("success".compareTo(jsonServerProtocol.getString("RESULT")) == 0){
					if (jsonServerProtocol.has("CMD_LIST")){
						JSONArray jArray = jsonServerProtocol.getJSONArray("CMD_LIST");
						
                        LytProtocolCentral protocol = LytProtocol.getProtocolCentral();
						
						responseList = new ArrayList<NameValuePair>(jArray.length());
						for (int i=0; i<jArray.length(); i++){
							JSONObject jsonServerCmd = (JSONObject) jArray.get(i);
							String clientId = jsonServerCmd.getString("CLIENT_CODE");
							
							String clientCmd = jsonServerCmd.getString("CLIENT_CMD");
							if (clientCmd.equals("null") == false){
					            try {
								JSONObject jsonCmd = new JSONObject(clientCmd);
								LytCommandLogin.setServerUserName(jsonServerCmd.getString("CLIENT_USER"));
								
					                JSONObject jsonresponse = protocol.receiveLytCommand(jsonCmd);
					                responseList.add(new BasicNameValuePair(clientId, jsonresponse.toString()));
					            } catch (LytException e) {
					            	JSONObject jsonerror = new JSONObject();
					            	try{
					            		jsonerror.put("HTTP_CODE", e.getHttpError().getStatuscode());
					            	}catch(Exception ex){
					            		jsonerror.put("HTTP_CODE", HttpStatus.SC_BAD_REQUEST);
					            	}
					            	responseList.add(new BasicNameValuePair(clientId, jsonerror.toString()));
					            	l.print("ERROR: "+e.getMessage());
					            } catch (JSONException e) {
					            	// a command that is no JSON gets a 400, and the batch's other replies stay
					            	responseList.add(new BasicNameValuePair(clientId, new JSONObject().put("HTTP_CODE", HttpStatus.SC_BAD_REQUEST).toString()));
					            }
							}	
						}
					}	
				}
				else if ("unlinked".equals(jsonServerProtocol.getString("RESULT_DESCRIPTION")) || "unbilled".equals(jsonServerProtocol.getString("RESULT_DESCRIPTION"))){	
						throw new LytException("hub is not lnked anymore");
				}
			} catch (JSONException e) {
				responseList = null;
			}	
		}
		return responseList;
	}

	/**
	 * Handles one poll reply and returns the replies to post back, keyed by CLIENT_CODE. It
	 * returns null for a null reply, a non-success RESULT with any other or no description, a
	 * success without CMD_LIST, or a JSONException outside the per-command handlers, which drops
	 * replies already gathered. An empty CMD_LIST gives an empty list. A description of "unlinked"
	 * or "unbilled" throws LytException instead.
	 */
	public List<NameValuePair> checkCmd(JSONObject jsonServerProtocol) throws LytException{
		List<NameValuePair> responseList = null;
		if (jsonServerProtocol != null){
			
			try {
				if (jsonServerProtocol.getBoolean("SERVERLIST_UPDATE")==true)
				{
					ServerListHandler.getInstance().setForcedUpdate(true);
					ServersListDownloader.getInstance().check_status(false);
				}

			} catch (Exception e1) {  //  let's suppose the parameter is not present...
				
			}
			
			try {
				if ("success".compareTo(jsonServerProtocol.getString("RESULT")) == 0){
					if (jsonServerProtocol.has("CMD_LIST")){
						
						LytProtocolServerCentral.EncodeVersion encodeVersion;
						// Without COMMAND_ENCODE_VERSION the commands are taken as V0; the version
						// is read once and applies to the whole batch.
						if (jsonServerProtocol.has("COMMAND_ENCODE_VERSION")){
							encodeVersion = LytProtocolServerCentral.EncodeVersion.lookup(jsonServerProtocol.getString("COMMAND_ENCODE_VERSION"));
						}else{
							encodeVersion = LytProtocolServerCentral.EncodeVersion.V0;
						}
						
						JSONArray jArray = jsonServerProtocol.getJSONArray("CMD_LIST");
						
                        LytProtocolCentral protocol = LytProtocol.getProtocolCentral();
						
						responseList = new ArrayList<NameValuePair>(jArray.length());
						for (int i=0; i<jArray.length(); i++){
							JSONObject jsonServerCmd = (JSONObject)jArray.get(i);
							// A missing CLIENT_CODE or CLIENT_CMD throws past the per-command
							// handlers to the outer catch, so the whole batch returns null.
							String clientId = jsonServerCmd.getString("CLIENT_CODE");
							String clientCmd = jsonServerCmd.getString("CLIENT_CMD");
							
							switch (encodeVersion) {
								case V0:
									// The text "null" in CLIENT_CMD means the client has nothing
									// pending, and no reply is added for it.
									if (clientCmd.equals("null") == false){
								        try {
										JSONObject jsonCmd = new JSONObject(clientCmd);
										// CLIENT_USER is handed to LytCommandLogin before the
										// command runs; a missing CLIENT_USER lands in the
										// JSONException handler and yields a 400 reply.
										LytCommandLogin.setServerUserName(jsonServerCmd.getString("CLIENT_USER"));
								                    JSONObject jsonresponse = protocol.receiveLytCommand(jsonCmd);
								                    responseList.add(new BasicNameValuePair(clientId, jsonresponse.toString()));
								            } catch (LytException e) {
								                    JSONObject jsonerror = new JSONObject();
								                    try{
								                            // The exception's own HTTP status is sent when it
								                            // can be read; if reading it throws, 400 is sent
								                            // instead.
								                            jsonerror.put("HTTP_CODE", e.getHttpError().getStatuscode());
								                    }catch(Exception ex){
								                            jsonerror.put("HTTP_CODE", HttpStatus.SC_BAD_REQUEST);
								                    }
								                    responseList.add(new BasicNameValuePair(clientId, jsonerror.toString()));
								                    l.print("case V0 ERROR: "+e.getMessage());
								            } catch (JSONException e) {
								                    // a command that is no JSON gets a 400, and the batch's other replies stay
								                    responseList.add(new BasicNameValuePair(clientId, new JSONObject().put("HTTP_CODE", HttpStatus.SC_BAD_REQUEST).toString()));
								            }
									}	
									break;
								case V1:
									// Like V0, the text "null" means no command, so no reply is added.
									if (clientCmd.equals("null"))
										break;
									ParsingJsonCommands customParser = null;
									try {
										// Failures of both the JSON parse and ParsingJsonCommands
										// are swallowed, which leaves customParser null.
										JSONObject jsonObj = new JSONObject(clientCmd);
										customParser = new ParsingJsonCommands(jsonObj);
									} catch (Exception ex) {
									}
									
									CloudServeResponse cloudResponse = null;
									// A command that is no JSON, or that the parser rejects, gets
									// no reply at all.
									if (customParser != null){
						           		 try {
						           			 // If serve throws, cloudResponse is still null, so
						           			 // getCodeError also throws and the reply falls back
						           			 // to 400. The code from getCodeError is used only
						           			 // when serve returns and a later step throws.
						           			 cloudResponse = servInterface.serve(customParser);
						           			 JSONObject jsonresponse = cloudResponse.getJsonObj();
						           			 responseList.add(new BasicNameValuePair(clientId, jsonresponse.toString()));
						           			
						           		 } catch (Exception exc){
						           			 JSONObject jsonerror = new JSONObject();
						           			 try{
						           				jsonerror.put("HTTP_CODE", cloudResponse.getCodeError());
						           			 }catch(Exception ex){
						           				jsonerror.put("HTTP_CODE", HttpStatus.SC_BAD_REQUEST); 
						           			 }
						           			 responseList.add(new BasicNameValuePair(clientId, jsonerror.toString()));
						           			 l.print("case V1 ERROR: "+exc.getMessage());
						           		 }
									}
									
									break;
								// Any other encode version adds no reply for its commands.
								default:
									break;
							}
						}
					}
				}
				else if ("unlinked".equals(jsonServerProtocol.getString("RESULT_DESCRIPTION")) || "unbilled".equals(jsonServerProtocol.getString("RESULT_DESCRIPTION"))){	
						// Only an unlinked or unbilled hub reaches the caller as an exception;
						// other failures come back as null.
						throw new LytException("hub is not lnked anymore");
				}
			} catch (JSONException e) {
				responseList = null;
			}	
		}
		if(responseList == null){
			// A null result is logged with the whole server reply, under a tag that includes the
			// current time.
			MyLog.d("debugdev"+new Date().getTime(),"NULL CHECK PER COMANDO "+jsonServerProtocol);
		}
		return responseList;
	}
	
	/**
	 * This default, 30000 ms, applies before any server reply has set a timeout.
	 */
	public static int getDefaultCommunicationTimeoutInMilliseconds(){
		return DEFAULT_POLLING_TOUT * 1000;
	}
	
	/**
	 * Reads COMMUNICATION_TIMEOUT in seconds, clamps it to 1..60 and returns milliseconds: 0 gives
	 * 1000, 90 gives 60000 and 45 gives 45000. A null reply or a missing or non-numeric value
	 * keeps the default of 30000.
	 */
	public int getNextCommunicationTimeoutInMilliseconds(JSONObject jsonServerProtocol){
		
		int rVal = DEFAULT_POLLING_TOUT;
		
		if (jsonServerProtocol != null){
			
			try {
				
				rVal = jsonServerProtocol.getInt(COMMUNICATION_TIMEOUT_TAG);
				
				if (rVal < MINIMUM_POLLING_TOUT)
					rVal = MINIMUM_POLLING_TOUT;
				else if (rVal > MAXIMUM_POLLING_TOUT)
					rVal = MAXIMUM_POLLING_TOUT;
				
				Log.d("TOUT_POLLING", "polling, next tout response: "+rVal);
			
			} catch (Exception e) {
				;
			}
			
		}
		
		return rVal * 1000;
	}
}
