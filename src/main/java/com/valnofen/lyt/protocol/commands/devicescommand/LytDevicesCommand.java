/*
 * Entry point for the "device_command" command: it validates the request, routes it by category to
 * the z-wave or zigbee handler and returns the JSON that handler produces. createResponseCentral
 * requires PARAM, PARAM.CATEGORY and PARAM.SUB_CMD and maps them to EDevicesCommandCategory and
 * EDevicesCommandType. It then delegates to LytSwitchDevicesCommand or LytDeviceZigbeeCommand,
 * which read VALUE and ID_DEVICE themselves. createDevicesCmdMobile builds a request in this same
 * layout, and checkSwitchResponseMobile reads RESULT from an answer. The PARAM, VALUE and
 * ID_DEVICE key names are public so that both handlers parse with the same constants.
 */
package com.valnofen.lyt.protocol.commands.devicescommand;

import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.authentication.CentralLoginProvider;
import com.valnofen.lyt.protocol.commands.LytCommand;
import com.valnofen.lyt.utilities.LYT_Log;

import org.json.JSONException;
import org.json.JSONObject;

public class LytDevicesCommand implements LytCommand
{
    final private static String CMD_VAL="device_command";

    private final static String ESITO_TAG="RESULT";
    private final static String ESITO_VAL_OK="OK";

    private final static String ESITO_VAL_ERROR="NO";
    private final static String ESITO_VAL_ERROR_ERROR_MSG_TAG="ERROR_MSG";
    private final static String ESITO_VAL_ERROR_GENERIC="Password error";
    private final static String ESITO_VAL_ERROR_UNKNOWN_CATEGORY="Unknown category";
    private final static String ESITO_VAL_ERROR_WRONG_PARAM="Wrong parameter";
    private final static String ESITO_VAL_ERROR_ERROR_LOGIN="Login has not been done";




    /**
     * Category names as they appear in PARAM.CATEGORY. NODEVICE has an empty name, so a CATEGORY
     * of "" maps to it directly; createResponseCentral also substitutes it for any name that
     * matches nothing.
     */
    public enum EDevicesCommandCategory
    {

        ZWAVE(CATEGORY_TAG_ZW),
        ZIGBEE(CATEGORY_TAG_ZB),
        NODEVICE("");

        String description;

        EDevicesCommandCategory(String str)
        {
            description=new String(str);
        }
        String getString() { return new String(description);}


        /**
         * Exact, case-sensitive lookup that returns null when nothing matches; for example
         * "Zigbee" gives null. The argument must not be null, because compareTo is called with it.
         */
        static public EDevicesCommandCategory getCategory(String str)
        {
            EDevicesCommandCategory ee=null;

            for(EDevicesCommandCategory cycle:EDevicesCommandCategory.values())
            {
                if(cycle.getString().compareTo(str)==0)
                {
                    ee=cycle;
                    break;
                }

            }

            return ee;
        }
    };

    /**
     * Sub-command names as they appear in PARAM.SUB_CMD. "switching" is the only one the handlers
     * act on, and an empty SUB_CMD maps to NOTYPE.
     */
    public enum EDevicesCommandType
    {
        SWITCHING(SUBCMD_VAL_SWITCHING),
        NOTYPE("");

        String description;

        EDevicesCommandType(String str)
        {
            description=new String(str);
        }

        String getString() { return new String(description);}


        /**
         * Uses the same exact matching as getCategory; an unknown name gives null, not NOTYPE.
         */
        static public EDevicesCommandType getType(String str)
        {
            EDevicesCommandType ee=null;

            for(EDevicesCommandType cycle:EDevicesCommandType.values())
            {
                if(cycle.getString().compareTo(str)==0)
                {
                    ee=cycle;
                    break;
                }

            }

            return ee;
        }
    };


    final private static String CATEGORY_TAG="CATEGORY";

    //defined categories
    private final static String CATEGORY_TAG_ZW="zwave";
    private final static String CATEGORY_TAG_ZB="zigbee";

    final private static String SUBCMD_TAG="SUB_CMD";

    //defined subcmd
    final private static String SUBCMD_VAL_SWITCHING="switching";

    public final static String PARAM_TAG="PARAM";
    public final static String VALUE_TAG="VALUE";
    public final static String ID_TAG="ID_DEVICE";




    @Override
    public boolean isGETAvailable()
    {
        return false;
    }

    @Override
    public boolean isPOSTAvailable()
    {
        return false;
    }

    /**
     * Exact, case-sensitive comparison with "device_command"; null gives false.
     */
    @Override
    public boolean checkCommandStringMatch(String strCmd)
    {
        boolean bRet = false;

        if (strCmd != null)
            if (strCmd.compareTo(LytDevicesCommand.CMD_VAL) == 0)
                bRet = true;

        return bRet;
    }

        /**
         * True only when the answer's RESULT is exactly "OK". "NO", any other value or a missing
         * RESULT key gives false.
         */
        public static boolean checkSwitchResponseMobile(JSONObject jsonCmdAnswer)
    {
        boolean boolRet;
        try
        {

            String strTmp=jsonCmdAnswer.getString(ESITO_TAG);
            if(strTmp.compareTo(ESITO_VAL_OK)==0)
            {
                boolRet=true;
            }
            else
                boolRet=false;
        }
        catch (JSONException e)
        {
            boolRet = false;
        }
        return boolRet;
    }


    /**
     * Each missing key throws a LytException with status 400 before any device is touched. The
     * keys are checked in the order PARAM, CATEGORY, SUB_CMD.
     */
    @Override
    public JSONObject createResponseCentral(JSONObject jsonCmd, LytProtocol protocol, LytProtocol.EProtocolVersion protocolVersion) throws LytException
    {
        JSONObject jsonParam;
        String strTmp;
        EDevicesCommandCategory eCat;
        EDevicesCommandType eType=EDevicesCommandType.NOTYPE;

        try
        {
            jsonParam=jsonCmd.getJSONObject(PARAM_TAG);

        }
        catch(JSONException e)
        {
            throw new LytException(400,"Param error: The parameter "+PARAM_TAG+" isn\ufffdt set.");
        }

        try
        {
            strTmp=jsonParam.getString(CATEGORY_TAG);
        }
        catch(JSONException e)
        {
            throw new LytException(400,"Param error: The parameter "+CATEGORY_TAG+" isn\ufffdt set.");
        }
        eCat=EDevicesCommandCategory.getCategory(strTmp);
        // an unrecognised category is answered as unknown
        if(eCat==null)
            eCat=EDevicesCommandCategory.NODEVICE;

        try
        {
            strTmp=jsonParam.getString(SUBCMD_TAG);
        }
        catch(JSONException e)
        {
            throw new LytException(400,"Param error: The parameter SUBCMD isn\ufffdt set.");
        }
        // May be null here; both handlers then give a null result, as for NOTYPE.
        eType=EDevicesCommandType.getType(strTmp);


        // eCat is never null here, so default is reached only for NODEVICE. The handler's return
        // value replaces jsonCmd, so a null from a handler becomes this method's result.
        switch(eCat)
        {
            case ZWAVE:
                jsonCmd=new LytSwitchDevicesCommand().createResponseCentral(jsonCmd,protocol,eType);
                break;
            case ZIGBEE:
                jsonCmd=new LytDeviceZigbeeCommand().createResponseCentral(jsonCmd,protocol,eType);
                break;
            // An unknown category is answered inside the request object with RESULT "NO" and
            // ERROR_MSG "Unknown category", not by an exception; only a failing put turns into a
            // LytException.
            default:
                try
                {
                    jsonCmd.put(ESITO_TAG,ESITO_VAL_ERROR);
                    jsonCmd.put(ESITO_VAL_ERROR_ERROR_MSG_TAG,ESITO_VAL_ERROR_UNKNOWN_CATEGORY);
                }
                catch (JSONException eJson)
                {
                    LYT_Log log=new LYT_Log(LytDevicesCommand.class,"-");

                    log.print(eJson.getMessage());

                    throw new LytException("errore nel commando: " +eJson.getMessage());
                }

        }
        return jsonCmd;
    }

    /**
     * The admin and user levels may run this command, and every other level is refused.
     * actualLevel must not be null, because equals is called on it.
     */
    @Override
    public boolean checkCommandLoginLevel(CentralLoginProvider.ELLoginPwdCheck actualLevel, JSONObject cmd)
    {
        boolean bRet=false;

        if(actualLevel.equals(CentralLoginProvider.ELLoginPwdCheck.LEVEL_ADMIN) ||
                actualLevel.equals(CentralLoginProvider.ELLoginPwdCheck.LEVEL_USER) )
        {
            bRet=true;
        }

        return bRet;
    }

    /**
     * Builds the request that createResponseCentral reads. For example, (ZIGBEE, SWITCHING, "on",
     * 7) gives
     * {"CMD":"device_command","PARAM":{"CATEGORY":"zigbee","SUB_CMD":"switching","VALUE":"on","ID_DEVICE":7}}.
     * eCat and eType must not be null; NODEVICE and NOTYPE write empty strings.
     */
    public static JSONObject createDevicesCmdMobile(EDevicesCommandCategory eCat, EDevicesCommandType eType, String strVal, int devID)
    {
        JSONObject jsonCmd=new JSONObject();
        JSONObject jsonParam=new JSONObject();


        try
        {
            jsonCmd.put("CMD",CMD_VAL);
            jsonParam.put(LytDevicesCommand.CATEGORY_TAG,eCat.getString());
            jsonParam.put(LytDevicesCommand.SUBCMD_TAG,eType.getString());
            jsonParam.put(LytDevicesCommand.VALUE_TAG,strVal);
            jsonParam.put(LytDevicesCommand.ID_TAG,devID);

            jsonCmd.put(LytDevicesCommand.PARAM_TAG,jsonParam);

        }
        catch(JSONException e)
        {
            // On any JSONException the error is printed and null is returned instead of a partly
            // built command.
            System.out.println("LytProtocol Exception: " + e.toString());
            jsonCmd=null;
        }



        return jsonCmd;
    }

}
