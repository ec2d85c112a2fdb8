/*
 * Carries out the zigbee "switching" sub-command and writes its outcome into the request JSON.
 * createResponseCentral reads VALUE and ID_DEVICE from the PARAM object, turns VALUE into an
 * ESwitchType and passes both to createSwitchResponse. createSwitchResponse calls doSwitch and
 * puts RESULT, plus ERROR_MSG on failure, into the same jsonCmd object it returns. doSwitch
 * resolves the id through the zigbee database to a network address, finds the live remote device
 * for that address, and sends an on/off or warning command chosen by the device's manufacturer
 * class. No state is kept between calls; the database and device lookups go through shared
 * singletons.
 */
package com.valnofen.lyt.protocol.commands.devicescommand;

import com.bralerex.devicemanager.LocalDevice;
import com.bralerex.devices.zb_devices.ZBManuDevice;
import com.bralerex.devices.zb_devices.ZB_RemoteDevice;
import com.bralerex.devices.zb_devices.ZbBitronhome90201025;
import com.bralerex.devices.zb_devices.ZbBitronhome90201026;
import com.bralerex.devices.zb_devices.ZbBitronhome90201029;
import com.bralerex.devices.zb_devices.ZbMdPhilipsHue;
import com.bralerex.devices.zb_devices.ZbRicisung7AB9_plug;
import com.bralerex.devices.zb_devices.ZbYifangSH320;
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.objects.entities.LYT_ZBDeviceObj;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.simpledispatcher.Dispatcher;
import com.valnofen.lyt.zigbee.database.ZBdbController;

import org.json.JSONException;
import org.json.JSONObject;

public class LytDeviceZigbeeCommand
{
    /**
     * Reply keys and values. RESULT is "OK" on success, or "NO" with an ERROR_MSG.
     * createSwitchResponse writes the generic message when doSwitch fails and the wrong-parameter
     * message when the type or id is missing.
     */
    private final static String ESITO_TAG="RESULT";
    private final static String ESITO_VAL_OK="OK";

    private final static String ESITO_VAL_ERROR="NO";
    private final static String ESITO_VAL_ERROR_ERROR_MSG_TAG="ERROR_MSG";
    private final static String ESITO_VAL_ERROR_GENERIC="Password error";
    private final static String ESITO_VAL_ERROR_WRONG_PARAM="Wrong parameter";
    private final static String ESITO_VAL_ERROR_ERROR_LOGIN="Login has not been done";




    private final static String VALUE_TAG_VAL_ON="on";
    private final static String VALUE_TAG_VAL_OFF="off";
    /**
     * Maps the request's VALUE string to a switch action; "on" and "off" are the only accepted
     * values.
     */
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
         * Exact, case-sensitive match on the value string. "on" gives SWITCH_ON, while "ON", an
         * unknown word or null give null, which createSwitchResponse reports as a wrong parameter.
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

    /**
     * Adds the outcome to jsonCmd itself and returns that same object. devID -1 is the value
     * createResponseCentral leaves when ID_DEVICE could not be read, so a null type or an id of -1
     * is answered with the wrong-parameter message without any device lookup.
     */
    public JSONObject createSwitchResponse(JSONObject jsonCmd, LytProtocol protocol, LytDeviceZigbeeCommand.ESwitchType eType,int devID)
    {
        try
        {
            if(eType!=null && devID!=-1 )
            {
                // A false from doSwitch means the id is unknown, the device is not found on the
                // network or its type has no branch; all three get the generic error message.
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

        // A JSONException from put is swallowed, so the object can come back with RESULT set but
        // no ERROR_MSG, or unchanged.
        return jsonCmd;
    }


    /**
     * Returns true only when the id is in the zigbee database, a live remote device is found and
     * its type matches one of the branches below; otherwise nothing is sent and false is returned.
     */
    private boolean doSwitch(ESwitchType eType,int zigbeeDeviceID)
    {
        boolean esito;
        ZBdbController controller=ZBdbController.getInstance();
        Dispatcher.getIstance();

        // The id is the database key, not the network address; a missing row returns false before
        // any device lookup.
        LYT_EntitySuperObj entity=controller.getZbDevInDb(zigbeeDeviceID);
        if(entity!=null)
        {
            // The cast requires the database entry to be a LYT_ZBDeviceObj. Its network address is
            // the key LocalDevice uses to find the remote device.
            ZB_RemoteDevice device = LocalDevice.getInstance().findZBRemoteDevice(((LYT_ZBDeviceObj)entity).getNetworkAddress());
            if(device!=null)
            {


                // Behaviour is chosen by the manufacturer-specific class. The first instanceof
                // that matches wins, so the order of these checks matters if one class extends
                // another.
                ZBManuDevice mDev = device.getZBManuDevice();
                if(mDev instanceof ZbMdPhilipsHue)
                {
                    ZbMdPhilipsHue hue = (ZbMdPhilipsHue)mDev;
                    // Any type other than SWITCH_ON is treated as off. After each on/off command,
                    // requestCurrentState asks the device to report its current state.
                    if(eType.getString().equals(ESwitchType.SWITCH_ON.str))
                    {
                        hue.getGenOnOffControl().trunOn();
                        hue.getGenOnOffControl().requestCurrentState();

                    }
                    else
                    {
                        hue.getGenOnOffControl().trunOff();
                        hue.getGenOnOffControl().requestCurrentState();
                    }
                }
                else
                if(mDev instanceof ZbYifangSH320)
                {
                    ZbYifangSH320 yfplug = (ZbYifangSH320)mDev;
                    if(eType.getString().equals(ESwitchType.SWITCH_ON.str))
                    {
                        yfplug.getGenOnOffControl().trunOn();
                        yfplug.getGenOnOffControl().requestCurrentState();

                    }
                    else
                    {
                        yfplug.getGenOnOffControl().trunOff();
                        yfplug.getGenOnOffControl().requestCurrentState();
                    }
                }
                else
                if(mDev instanceof ZbRicisung7AB9_plug)
                {
                    ZbRicisung7AB9_plug rcplug = (ZbRicisung7AB9_plug)mDev;
                    if(eType.getString().equals(ESwitchType.SWITCH_ON.str))
                    {
                        rcplug.getGenOnOffControl().trunOn();
                        rcplug.getGenOnOffControl().requestCurrentState();

                    }
                    else
                    {
                        rcplug.getGenOnOffControl().trunOff();
                        rcplug.getGenOnOffControl().requestCurrentState();
                    }
                }
                else
                if(mDev instanceof ZbBitronhome90201025)
                {
                    ZbBitronhome90201025 bhplug = (ZbBitronhome90201025)mDev;
                    if(eType.getString().equals(ESwitchType.SWITCH_ON.str))
                    {
                        bhplug.getGenOnOffControl().trunOn();
                        bhplug.getGenOnOffControl().requestCurrentState();

                    }
                    else
                    {
                        bhplug.getGenOnOffControl().trunOff();
                        bhplug.getGenOnOffControl().requestCurrentState();
                    }
                }
                else
                if(mDev instanceof ZbBitronhome90201026)
                {
                    ZbBitronhome90201026 bhdimmer = (ZbBitronhome90201026)mDev;
                    if(eType.getString().equals(ESwitchType.SWITCH_ON.str))
                    {
                        bhdimmer.getGenOnOffControl().trunOn();
                        bhdimmer.getGenOnOffControl().requestCurrentState();

                    }
                    else
                    {
                        bhdimmer.getGenOnOffControl().trunOff();
                        bhdimmer.getGenOnOffControl().requestCurrentState();
                    }
                }
                else
                if(mDev instanceof ZbBitronhome90201029)
                {
                    // This type is driven through its warning calls rather than an on/off control:
                    // on starts a warning, off stops it, and no state request follows.
                    ZbBitronhome90201029 bhsiren = (ZbBitronhome90201029)mDev;
                    if(eType.getString().equals(ESwitchType.SWITCH_ON.str))
                    {


                        bhsiren.startWarning();
                    }
                    else
                    {
                        bhsiren.stopWarning();
                    }

                }
                else
                    device=null;

            }

            // device doubles as the success flag: the branch for unsupported types clears it, so a
            // device that was not found and a device of unsupported type both end here as false.
            esito=device!=null;
        }
        else
            esito=false;

        return esito;
    }

    public JSONObject createResponseCentral(JSONObject jsonCmd, LytProtocol protocol, LytDevicesCommand.EDevicesCommandType eType)
    {
        JSONObject object=null;
        JSONObject jsonParam;

        LytDeviceZigbeeCommand.ESwitchType eSType=null;
        int devID=-1;

        try
        {

            // A missing or unreadable key stops parsing at that point and leaves eSType null or
            // devID -1, which createSwitchResponse answers as a wrong parameter. For example,
            // VALUE "on" with no ID_DEVICE keeps SWITCH_ON but leaves devID at -1.
            jsonParam=jsonCmd.getJSONObject(LytDevicesCommand.PARAM_TAG);

            eSType=LytDeviceZigbeeCommand.ESwitchType.getSwitchTypeE(jsonParam.getString(LytDevicesCommand.VALUE_TAG));
            // ID_DEVICE is read as a string and parsed, so "12" gives 12. A non-numeric string
            // raises NumberFormatException, which passes out of this method because only
            // JSONException is caught here.
            devID=Integer.valueOf(jsonParam.getString(LytDevicesCommand.ID_TAG));

        }
        catch(JSONException e){}

        // eType comes from getType and can be null when SUB_CMD is unknown; a null type, like
        // NOTYPE which matches no case, gives a null result.
        if(eType!=null)
        switch(eType)
        {
            case SWITCHING:
                object=createSwitchResponse(jsonCmd,protocol,eSType,devID);
                break;

        }
        // A null return means no sub-command ran; LytDevicesCommand passes it on as its own
        // result.
        return object;
    }
}
