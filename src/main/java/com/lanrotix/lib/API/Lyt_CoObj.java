/*
 * Wraps a smoke/CO alarm as a CO-detector input device for an external module. Each constructor
 * sets the device type, builds one three-state "Input" capability and tags the entity as a CO
 * detector. ToJsonObj then turns the CO state, identity, reachability, module info and that
 * capability list into one JSON object.
 */
package com.lanrotix.lib.API;

import android.os.Parcel;

import com.lanrotix.codelab.demo.NestController;
import com.valnofen.lyt.capabilities.ColorStateCapability;
import com.valnofen.lyt.integratorobj.LYT_ExternalModuleDevice;
import com.valnofen.lyt.objects.entities.LYT_CapabilitiesList;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
import com.valnofen.lyt.utilities.ConstantValueLYT;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Lyt_CoObj extends Lyt_SmokeCoAlarmObj {
    public Lyt_CoObj(SmokeCOAlarm.Builder builder, int id) {
        super(builder);
        setLYTDeviceType(ConstantValueLYT.LYT_ENTITY_TYPE.EXTERNAL_MODULE_INPUT_DEV);
        // The list is built per instance and is later written out by ToJsonObj under
        // TAG_CAPABILITY_LIST.
        this.capabilities = createCapabilities();
        setTipoDispositivo(NestEntityObj.NestDeviceType.CO_DETECTOR);
        // The id comes from the caller; toCoObj passes the source alarm's getID(), so the CO view
        // keeps the same UID.
        setID(id);
    }

    public Lyt_CoObj(Parcel in) {
        super(in);
        setLYTDeviceType(ConstantValueLYT.LYT_ENTITY_TYPE.EXTERNAL_MODULE_INPUT_DEV);
        this.capabilities = createCapabilities();
        setTipoDispositivo(NestEntityObj.NestDeviceType.CO_DETECTOR);
    }

    /**
     * Builds a list meant to hold a single capability. If a setter throws JSONException, the trace
     * is printed and the list is still returned, possibly without the capability, so callers never
     * see the exception.
     */
    LYT_CapabilitiesList createCapabilities() {
        //Initialize a list of capabilities to be returned
        LYT_CapabilitiesList rVal = new LYT_CapabilitiesList();
        try {
            //Represents the CO alarm state as an "Input"
            LYT_CapabilityObj cap2 = new LYT_CapabilityObj("Input", LYT_CapabilityObj.ECapabilityName.THREE_STATE);
            cap2.seteValueName(LYT_CapabilityObj.EValueName.CO);
            cap2.seteValueType(LYT_CapabilityObj.EValueType.STRING);
            // The allowed values come from the shared color-state array rather than a list defined
            // in this class.
            cap2.setPossibleValues(ColorStateCapability.getCSJsonArray());
            cap2.setModuleInfo(NestController.getModuleName());
            rVal.addCapability(cap2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rVal;
    }

    @Override
    public JSONObject ToJsonObj() {
        JSONObject rVal = new JSONObject();
        int intDevType = this.getLYTDeviceType().type_code;
        JSONArray jStatus = new JSONArray();
        JSONObject s = new JSONObject();
        try {
            // TAG_STATUS becomes a one-element array whose object maps the CO value name to the
            // current CO alarm state.
            s.put(LYT_CapabilityObj.EValueName.CO.name, this.getCOAlarmState());

            jStatus.put(s);

            rVal.put("UID", getID());
            rVal.put("TAG_DESCRIPTION", this.getNameLong());
            rVal.put("TAG_DEV_TYPE", intDevType);
            rVal.put("TAG_REACHABLE", isOnline());
            rVal.put("TAG_PROT_TYPE", getProtocolType());

            LYT_ExternalModuleDevice.setStandardIcon(rVal, LYT_ExternalModuleDevice.EStandardIcon.NEST);
            LYT_ExternalModuleDevice.setModuleInfo(rVal, "NEST_MODULE");
            LYT_ExternalModuleDevice.setModuleDescription(rVal, this.getStructureDescription());
            rVal.put("TAG_STATUS", jStatus);
            rVal.put("TAG_CAPABILITY_LIST", this.capabilities.ToJsonObject());

        } catch (JSONException e) {
            // Any JSON failure discards the partly built object, so callers must handle a null
            // return.
            rVal = null;
        }
        return rVal;
    }
}
