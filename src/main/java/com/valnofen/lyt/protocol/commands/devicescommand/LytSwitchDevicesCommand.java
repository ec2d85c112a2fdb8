/*
 * Carries out the z-wave "switching" sub-command by queuing an activation or deactivation action,
 * and writes the outcome into the request JSON. createResponseCentral reads VALUE and ID_DEVICE
 * from PARAM. createSwitchResponse checks them and calls doSwitch, then puts RESULT, plus
 * ERROR_MSG on failure, into the same jsonCmd that is returned. doSwitch only looks the id up in
 * the z-wave database and passes an action to the shared Dispatcher, so RESULT "OK" means the
 * action was handed over, not that the device has changed state.
 */
package com.valnofen.lyt.protocol.commands.devicescommand;

import com.valnofen.lyt.objects.actions.LYT_ZwActionObj;
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.objects.entities.LYT_ZWDeviceObj;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.simpledispatcher.Dispatcher;
import com.valnofen.lyt.zwave.database.ZWdbController;

import org.json.JSONException;
import org.json.JSONObject;

public class LytSwitchDevicesCommand
{
    private final static String ESITO_TAG="RESULT";
    private final static String ESITO_VAL_OK="OK";

    private final static String ESITO_VAL_ERROR="NO";
    private final static String ESITO_VAL_ERROR_ERROR_MSG_TAG="ERROR_MSG";
    private final static String ESITO_VAL_ERROR_GENERIC="Password error";
    private final static String ESITO_VAL_ERROR_WRONG_PARAM="Wrong parameter";
    private final static String ESITO_VAL_ERROR_ERROR_LOGIN="Login has not been done";



    public enum ESwitchType
    {
        SWITCH_ON(VALUE_TAG_VAL_ON),
        SWITCH_OFF(VALUE_TAG_VAL_OFF);

        private String str;
        ESwitchType(String str)
        {
            this.str=str;
        }
        public String getString() {return new String(str);}

        /**
         * Exact, case-sensitive match; null or an unknown value such as "ON" gives null.
         */
        static ESwitchType getSwitchTypeE(String str)
        {
            ESwitchType en=null;

            if(str!=null)
            {
                for(ESwitchType ei:values())
                {
                    if(str.compareTo(ei.getString())==0)
                    {
                        en=ei;
                        break;
                    }
                }
            }

            return en;
        }
    }

    private final static String VALUE_TAG_VAL_ON="on";
    private final static String VALUE_TAG_VAL_OFF="off";

    /**
     * A null type or the -1 id left by createResponseCentral gives RESULT "NO" with the
     * wrong-parameter message. A false from doSwitch, meaning the id is not in the database, gives
     * the generic error message.
     */
    public JSONObject createSwitchResponse(JSONObject jsonCmd, LytProtocol protocol, LytSwitchDevicesCommand.ESwitchType eType,int devID)
    {
        try
        {
            if(eType!=null && devID!=-1 )
            {
                if(doSwitch(eType,devID))
                    jsonCmd.put(ESITO_TAG,ESITO_VAL_OK);
                else
                {
                    jsonCmd.put(ESITO_TAG,ESITO_VAL_ERROR);
                    jsonCmd.put(ESITO_VAL_ERROR_ERROR_MSG_TAG,ESITO_VAL_ERROR_GENERIC);
                }
            }
            else
            {
                jsonCmd.put(ESITO_TAG,ESITO_VAL_ERROR);
                jsonCmd.put(ESITO_VAL_ERROR_ERROR_MSG_TAG,ESITO_VAL_ERROR_WRONG_PARAM);
            }


        }
        catch(JSONException e)
        {

        }

        return jsonCmd;
    }


    private boolean doSwitch(ESwitchType eType,int zwaveDeviceID)
    {
        boolean esito;
        ZWdbController controller=ZWdbController.getInstance();
        Dispatcher d=Dispatcher.getIstance();

        // A missing database entry returns false and queues nothing.
        LYT_EntitySuperObj entity=controller.getZwDevInDb(zwaveDeviceID);
        if(entity!=null)
        {
            // SWITCH_ON queues ACTIVATION and every other type queues DEACTIVATION. The action
            // carries the database entity itself.
            if(eType.getString().equals(ESwitchType.SWITCH_ON.str))
            {
                LYT_ZwActionObj a=new LYT_ZwActionObj(LYT_ZWDeviceObj.LYT_ZW_ACTION_TYPE.ACTIVATION,-1,entity);
                d.addAction(a);
            }
            else
            {
                LYT_ZwActionObj a=new LYT_ZwActionObj(LYT_ZWDeviceObj.LYT_ZW_ACTION_TYPE.DEACTIVATION,-1,entity);
                d.addAction(a);
            }




            // Success is reported as soon as addAction returns, with no reply from the device.
            esito=true;
        }
        else
            esito=false;

        return esito;
    }

    public JSONObject createResponseCentral(JSONObject jsonCmd, LytProtocol protocol, LytDevicesCommand.EDevicesCommandType eType)
    {
        JSONObject object=null;
        JSONObject jsonParam;

        LytSwitchDevicesCommand.ESwitchType eSType=null;
        int devID=-1;

        try
        {
            // A missing key stops parsing and leaves eSType null or devID -1, so the request is
            // answered as a wrong parameter. An ID_DEVICE of "5" parses to 5.
            jsonParam=jsonCmd.getJSONObject(LytDevicesCommand.PARAM_TAG);

            eSType=LytSwitchDevicesCommand.ESwitchType.getSwitchTypeE(jsonParam.getString(LytDevicesCommand.VALUE_TAG));
            devID=Integer.valueOf(jsonParam.getString(LytDevicesCommand.ID_TAG));
        }
        catch(JSONException e){}

        // A null eType, like NOTYPE, leaves the result null.
        if(eType!=null)
        switch(eType)
        {
            case SWITCHING:
                object=createSwitchResponse(jsonCmd,protocol,eSType,devID);
                break;

        }
        return object;
    }
}
