/*
 * Asks the central server whether firmware newer than a given version exists and keeps the answer
 * in static fields that any code can read through the static getters. The constructor stores the
 * version that getPostObj posts; checkCmd then parses the reply, overwriting that version with the
 * server's VERSION and setting the forced flag, firmware code and availability flag. A separate
 * one-shot flag, set by setFwUpdateNow and cleared by checkFwUpdateNow, asks for an immediate
 * check.
 */
package com.valnofen.lyt.protocolserver.commands.central;

import com.valnofen.lyt.protocolserver.commands.ServerCommand;
import com.valnofen.lyt.utilities.LYT_Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdate extends ServerCommand{

    private static final String CHECK_UPDATE_LINK = "/ServerLYT/LYT_Server/LYT_Check_Update.php";

    private String error_msg;

    private LYT_Log log;

    private static boolean UPDATE_AVAILABLE=false;

    /**
     * Static, so each new CheckUpdate and each successful checkCmd replaces the value that every
     * instance posts and getVersion returns.
     */
    private static String version;

    private static String FIRMWARE_CODE;

    private static boolean Forced;

    private static boolean FORCED_CHECK = false;

    private static final String POST_VERSION_TAG = "POST_VERSION";

    public static boolean isUPDATE_AVAILABLE() {
        return UPDATE_AVAILABLE;
    }

    public static String getFIRMWARE_CODE() {
        return FIRMWARE_CODE;
    }


    private static void setFIRMWARE_CODE(String fIRMWARE_CODE) {
        FIRMWARE_CODE = fIRMWARE_CODE;
    }


    @Override
    public HttpPost getPostObj(String link){
        HttpPost httpPost = new HttpPost(link + CHECK_UPDATE_LINK);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        nameValuePairs.add(new BasicNameValuePair(POST_VERSION_TAG, version));
        try
        {
            // Uses the library's default charset rather than UTF-8; if encoding fails the method
            // returns null.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        }
        catch (UnsupportedEncodingException e)
        {
            httpPost = null;

        }

        return  httpPost;
    }

    public enum EUpdateResult
    {
        UPDATE("available"),
        NO_UPDATE("not_available"),
        ERROR("db_error"),
        PARAM("param_error");

        private String str;

        private EUpdateResult(String str)
        {
            this.str = str;
        }

        public String getString()
        {
            return new String(str);
        }
    }

    public CheckUpdate(String version)
    {
        super();
        this.version = version;
        log = new LYT_Log(CheckUpdate.class);
    }


    /**
     * Returns UPDATE only when RESULT is "success" and RESULT_DESCRIPTION equals "available"; any
     * other outcome, including a description that matches another constant, returns ERROR.
     */
    public EUpdateResult checkCmd(JSONObject jsonCmdAnswer)
    {
        EUpdateResult strRet = EUpdateResult.ERROR;


        try
        {
            String strEsito = jsonCmdAnswer.getString("RESULT");
            String strDesc = jsonCmdAnswer.getString("RESULT_DESCRIPTION");

            if(strEsito.compareTo("success") == 0)
            {
                boolean aviable = false;

                for(EUpdateResult res : EUpdateResult.values())
                {
                    if (strDesc.compareTo(res.getString()) == 0)
                    {
                        if (res.getString().equals(EUpdateResult.UPDATE.getString())){
                            aviable = true;
                            strRet = res;
                        }
                        break;
                    }
                }

                // These reads come before UPDATE_AVAILABLE is written, so a missing VERSION,
                // FORCED or FW_CODE leaves the flag false, although the method still returns
                // UPDATE and any field read before the failure keeps its new value.
                setVersion(jsonCmdAnswer.getString("VERSION"));

                setForced(jsonCmdAnswer.getBoolean("FORCED"));

                setFIRMWARE_CODE(jsonCmdAnswer.getString("FW_CODE"));

                UPDATE_AVAILABLE = aviable;

            }
            else
            {
                error_msg = strDesc;
                log.print("LytProtocol Exception: " + error_msg);
                UPDATE_AVAILABLE=false;
            }


        }
        catch(JSONException e)
        {
            System.out.println("LytProtocol Exception: " + e.toString());
            UPDATE_AVAILABLE=false;
        }

        return strRet;
    }

    public static String getVersion() {
        return version;
    }

    private void setVersion(String version) {
        this.version = version;
    }

    public static boolean isForced() {
        return Forced;
    }

    private void setForced(boolean forced) {
        Forced = forced;
    }

    /**
     * controllo se require check fw forzato
     * @return true se richiesto forzatamente
     */
    public static boolean checkFwUpdateNow(){
        // Two calls after one setFwUpdateNow return true, then false.
        boolean bRet = FORCED_CHECK;
        FORCED_CHECK = false; // una volta preso lo resetto
        return bRet;
    }

    /**
     * setta la variabile di check a true in modo forzato
     */
    public static void setFwUpdateNow(){
        FORCED_CHECK = true;

    }


}
