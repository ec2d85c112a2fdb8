/*
 * Runs one round of polling against the central server: getPostObj posts the replies held in
 * responseList, form-encoded, to the polling script with the command id in the query, and checkCmd
 * turns the server's JSON answer into a new list of client-code/reply pairs. Each CMD_LIST entry
 * goes either through the central protocol (encoding V0) or through the static HTTPServeInterface
 * given to setServInterface (V1), so that interface must be set before a V1 answer arrives.
 * checkCmd can also force a server-list refresh, and it throws LytException when the server
 * reports the hub as unlinked.
 */
package com.valnofen.lyt.protocolserver.commands.central;

import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.LytProtocolCentral;
import com.valnofen.lyt.protocol.commands.login.LytCommandLogin;
import com.valnofen.lyt.protocolserver.LytProtocolServerCentral;
import com.valnofen.lyt.protocolserver.commands.ServerCommand;
import com.valnofen.lyt.serverdata.database.ServerListHandler;
import com.valnofen.lyt.utilities.LYT_Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CentralServerPolling extends ServerCommand
{
    private static final String POLLING_LINK = "/ServerLYT/LYT_Server/LYT_Connection.php";
    /**
     * Shared by all instances and null until setServInterface is called; while it is null, serve
     * throws inside the V1 branch and every V1 command gets the 400 fallback reply.
     */
    private static HTTPServeInterface servInterf;

    private LYT_Log l = new LYT_Log(CentralServerPolling.class);

    public static void setServInterface(HTTPServeInterface x){servInterf = x;}

    @Override
    public HttpPost getPostObj(String link){
        // The command id rides in the query string: for id 7 the address ends in
        // "LYT_Connection.php?COM_ID=7". The body holds the pending replies only when a list was
        // given.
        HttpPost httpPost = new HttpPost(link + POLLING_LINK+"?COM_ID="+mComId);
        if(responseList!=null) {
            try {
                httpPost.setEntity(new UrlEncodedFormEntity(responseList, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // A null return means no request could be built, while a null list instead yields
                // a post with no body.
                httpPost = null;
            }
        }

        return  httpPost;
    }

    /**
     * Reply pairs sent as the form body: each name is a client code, each value that client's JSON
     * reply.
     */
    List<NameValuePair> responseList;

    private int mComId;



    public CentralServerPolling(List<NameValuePair> list,int com_id)
    {
        super();
        responseList = list;
        mComId = com_id;
    }

    /**
     * Handles every entry the way the V0 branch of checkCmd does, without the encode version, the
     * server-list flag or the unlinked check. It returns null for null input, a missing or
     * non-success RESULT or a missing CMD_LIST, and otherwise a list, empty when CMD_LIST is
     * empty.
     */
    private List<NameValuePair> checkCmdOrig(JSONObject jsonServerProtocol)
    {
        List<NameValuePair> responseList = null;

        if(jsonServerProtocol != null)
        {
            try
            {
                if("success".compareTo(jsonServerProtocol.getString("RESULT")) == 0)
                {
                    if(jsonServerProtocol.has("CMD_LIST"))
                    {
                        JSONArray jArray = jsonServerProtocol.getJSONArray("CMD_LIST");
                        LytProtocolCentral protocol = LytProtocol.getProtocolCentral();
                        responseList = new ArrayList<NameValuePair>(jArray.length());

                        for(int i = 0; i < jArray.length(); i++)
                        {
                            JSONObject jsonServerCmd = (JSONObject)jArray.get(i);

                            String clientId = jsonServerCmd.getString("CLIENT_CODE");
                            String clientCmd = jsonServerCmd.getString("CLIENT_CMD");

                            // A CLIENT_CMD holding the text "null" is skipped and gets no reply
                            // pair.
                            if(!clientCmd.equals("null"))
                            {
                                try
                                {
                                    JSONObject jsonCmd = new JSONObject(clientCmd);
                                    // The user name goes into shared static state before the
                                    // command runs, so the command sees this entry's user; a
                                    // missing CLIENT_USER throws JSONException and ends in the 400
                                    // reply below.
                                    LytCommandLogin.setServerUserName(jsonServerCmd.getString("CLIENT_USER"));
                                    JSONObject jsonresponse = protocol.receiveLytCommand(jsonCmd);
                                    responseList.add(new BasicNameValuePair(clientId, jsonresponse.toString()));
                                }
                                catch (LytException e)
                                {
                                    JSONObject jsonerror=new JSONObject();
                                    try {
                                        // If the exception carries no HTTP error, this lookup
                                        // throws and the reply falls back to 400.
                                        jsonerror.put("HTTP_CODE", e.getHttpError().getStatuscode());
                                    } catch (Exception e1) {
                                        jsonerror.put("HTTP_CODE", HttpStatus.SC_BAD_REQUEST);
                                    }
                                    responseList.add(new BasicNameValuePair(clientId, jsonerror.toString()));
                                    l.print("ERROR: "+ e.getMessage());
                                }
                                catch (JSONException e)
                                {
                                    // a command that is no JSON gets a 400, and the batch's other replies stay
                                    responseList.add(new BasicNameValuePair(clientId, new JSONObject().put("HTTP_CODE", HttpStatus.SC_BAD_REQUEST).toString()));
                                }
                            }

                        }
                    }

                }
            }
            catch(JSONException e)
            {
                // An entry without CLIENT_CODE or CLIENT_CMD throws away every reply built so far
                // and the method returns null.
                responseList = null;
            }
        }
        return responseList;
    }

    /**
     * Returns null for null input, a missing RESULT, a non-success RESULT, a success without
     * CMD_LIST or an entry lacking CLIENT_CODE or CLIENT_CMD, and otherwise a list, empty when
     * CMD_LIST is empty. A failed RESULT whose RESULT_DESCRIPTION is "unlinked" throws
     * LytException instead, because only JSONException is caught below.
     */
    public List<NameValuePair> checkCmd(JSONObject jsonServerProtocol) throws LytException
    {
        List<NameValuePair> responseList = null;

        if(jsonServerProtocol != null)
        {
            try
            {
                // This sits in its own try, so a missing or non-boolean SERVERLIST_UPDATE, or any
                // failure of the refresh, never stops the command handling that follows; the
                // forced flag is set before check_status is called.
                if (jsonServerProtocol.getBoolean("SERVERLIST_UPDATE")) {
                    ServerListHandler.getInstance().setForcedUpdate(true);
                    ServersListDownloader.getInstance().check_status(false);
                }
            }
            catch(Exception e)
            {

            }
            try
            {
                if("success".compareTo(jsonServerProtocol.getString("RESULT")) == 0)
                {
                    if(jsonServerProtocol.has("CMD_LIST"))
                    {
                        LytProtocolServerCentral.EncodeVersion encodeVersion;
                        // Answers without COMMAND_ENCODE_VERSION are handled as V0.
                        if(jsonServerProtocol.has("COMMAND_ENCODE_VERSION"))
                            encodeVersion = LytProtocolServerCentral.EncodeVersion.lookup(jsonServerProtocol.getString("COMMAND_ENCODE_VERSION"));
                        else
                            encodeVersion = LytProtocolServerCentral.EncodeVersion.V0;

                        JSONArray jArray = jsonServerProtocol.getJSONArray("CMD_LIST");
                        LytProtocolCentral protocol = LytProtocol.getProtocolCentral();
                        JSONObject jsonCmd;
                        responseList = new ArrayList<NameValuePair>(jArray.length());


                        for(int i = 0; i < jArray.length(); i++)
                        {
                            JSONObject jsonServerCmd = (JSONObject)jArray.get(i);

                            String clientId = jsonServerCmd.getString("CLIENT_CODE");
                            String clientCmd = jsonServerCmd.getString("CLIENT_CMD");

                            // Each entry adds at most one pair, so the list can be shorter than
                            // CMD_LIST: "null" commands, and in V1 commands that fail to parse,
                            // add nothing.
                            switch (encodeVersion)
                            {
                                case V0:
                                    if(!clientCmd.equals("null"))
                                    {
                                        try
                                        {
                                            jsonCmd = new JSONObject(clientCmd);
                                            // As in checkCmdOrig, the shared user name must be set
                                            // before receiveLytCommand, and a missing CLIENT_USER
                                            // ends in the 400 reply below.
                                            LytCommandLogin.setServerUserName(jsonServerCmd.getString("CLIENT_USER"));
                                            JSONObject jsonresponse = protocol.receiveLytCommand(jsonCmd);
                                            responseList.add(new BasicNameValuePair(clientId, jsonresponse.toString()));
                                        }
                                        catch (LytException e)
                                        {
                                            JSONObject jsonerror=new JSONObject();
                                            try {
                                                jsonerror.put("HTTP_CODE", e.getHttpError().getStatuscode());
                                            } catch (Exception e1) {
                                                jsonerror.put("HTTP_CODE", HttpStatus.SC_BAD_REQUEST);
                                            }
                                            responseList.add(new BasicNameValuePair(clientId, jsonerror.toString()));
                                            l.print("case V0 ERROR: "+ e.getMessage());
                                        }
                                        catch (JSONException e)
                                        {
                                            // a command that is no JSON gets a 400, and the batch's other replies stay
                                            responseList.add(new BasicNameValuePair(clientId, new JSONObject().put("HTTP_CODE", HttpStatus.SC_BAD_REQUEST).toString()));
                                        }
                                    }
                                    break;

                                case V1:
                                    // Like V0, V1 skips a CLIENT_CMD holding the text "null", so
                                    // that entry gets no reply pair.
                                    if(clientCmd.equals("null"))
                                        break;
                                    ParsingJsonCommands customParser = null;
                                    // If the command is no JSON or fails to parse, it gets no reply pair at all.
                                    try{ customParser = new ParsingJsonCommands(new JSONObject(clientCmd));}catch(Exception exc1){}

                                    CloudServeResponse cloudResponse = null;
                                    if(customParser!=null)
                                    {
                                        try {
                                            // If serve throws, cloudResponse is still null, so the
                                            // getCodeError lookup below throws too and the reply
                                            // becomes 400; only a failure after serve has
                                            // returned, such as in getJsonObj, uses the response's
                                            // own code.
                                            cloudResponse = servInterf.serve(customParser);
                                            JSONObject jsonresponse = cloudResponse.getJsonObj();
                                            responseList.add(new BasicNameValuePair(clientId, jsonresponse.toString()));
                                        } catch (Exception exc2) {
                                            JSONObject jsonerror = new JSONObject();
                                            try {
                                                jsonerror.put("HTTP_CODE", cloudResponse.getCodeError());
                                            } catch (Exception e1) {
                                                jsonerror.put("HTTP_CODE", HttpStatus.SC_BAD_REQUEST);
                                            }
                                            responseList.add(new BasicNameValuePair(clientId, jsonerror.toString()));
                                            l.print("case V1 ERROR: " + exc2.getMessage());
                                        }
                                    }
                                    break;
                            }
                        }
                    }
                }
                else
                {
                    // Only this description becomes an exception that leaves the method; any other
                    // failure description returns null.
                    if("unlinked".equals(jsonServerProtocol.getString("RESULT_DESCRIPTION")))
                        throw new LytException("hub is not lnked anymore");
                }

            }
            catch(JSONException e)
            {
                // An entry without CLIENT_CODE or CLIENT_CMD throws away every pair built so far,
                // as in checkCmdOrig.
                responseList = null;
            }

        }
        return responseList;
    }
}
