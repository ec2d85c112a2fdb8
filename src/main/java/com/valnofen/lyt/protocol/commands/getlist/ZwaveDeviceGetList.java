/*
 * Builds a DeviceContainer of the Z-Wave devices read from the database, keeping those that pass
 * the caller's input/output filter and sorting each into a category bucket by its entity type
 * code. getDeviceList creates a fresh container on each call and stores it in a field, and
 * putTheDeviceInNyContainer writes into that field, so the helper only works during a
 * getDeviceList call. Every device is turned into JSON with the protocol version given at
 * construction.
 */
package com.valnofen.lyt.protocol.commands.getlist;

import com.valnofen.lyt.objects.entities.LYT_ZWDeviceObj;
import com.valnofen.lyt.protocol.LytProtocol.EProtocolVersion;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList.EGetListFilter;
import com.valnofen.lyt.protocol.interfaces.DeviceList;
import com.valnofen.lyt.utilities.ConstantValueLYT.LYT_ENTITY_TYPE;
import com.valnofen.lyt.utilities.DeviceContainer;
import com.valnofen.lyt.zwave.database.ZWdbController;

import java.util.ArrayList;

/**
 *
 * Reply with the Z-Wave devices stored in the DB, filtered by their rule filter
 *
 */
public class ZwaveDeviceGetList implements DeviceList
{
    /**
     * Replaced at the start of each getDeviceList call; the helper writes into whichever container
     * the latest call created.
     */
    private DeviceContainer myDeviceContainer;
    /**
     * Fixed for the life of the instance; passed to every ToJsonObj call and also decides how
     * multisensors are reported.
     */
    private EProtocolVersion version;

    public ZwaveDeviceGetList(EProtocolVersion version) {
        this.version=version;
    }

    @Override
    public DeviceContainer getDeviceList(EGetListFilter eFilter)
    {
        // A new container per call, so devices from an earlier call never carry over into this
        // reply.
        myDeviceContainer=new DeviceContainer();

        ArrayList<LYT_ZWDeviceObj> dev = ZWdbController.getInstance().getAllZwDevInDb();
        for(LYT_ZWDeviceObj lyt_ZWDeviceObj :dev)
        {
            // compareTo returning 0 on enum constants means the same constant, so this acts as an
            // equality test; a filter other than the three handled here adds nothing and yields an
            // empty container.
            if(eFilter.compareTo(EGetListFilter.FILTER_INPUT)==0)
            {
                // Devices marked FILTER_INPUT_OUTPUT pass both the input and the output filter, so
                // such a device appears in either list.
                if(lyt_ZWDeviceObj.getLYTDeviceType().rule_filter== LYT_ENTITY_TYPE.RuleFilter.FILTER_INPUT
                   || lyt_ZWDeviceObj.getLYTDeviceType().rule_filter== LYT_ENTITY_TYPE.RuleFilter.FILTER_INPUT_OUTPUT)
                {
                    putTheDeviceInNyContainer(lyt_ZWDeviceObj);
                }
            }
            else if(eFilter.compareTo(EGetListFilter.FILTER_OUTPUT)==0)
            {
                if(lyt_ZWDeviceObj.getLYTDeviceType().rule_filter==LYT_ENTITY_TYPE.RuleFilter.FILTER_OUTPUT
                        || lyt_ZWDeviceObj.getLYTDeviceType().rule_filter==LYT_ENTITY_TYPE.RuleFilter.FILTER_INPUT_OUTPUT)
                {
                    putTheDeviceInNyContainer(lyt_ZWDeviceObj);
                }
            }
            else if(eFilter.compareTo(EGetListFilter.FILTER_ALL)==0)
            {
                // FILTER_ALL skips the rule filter check, so every stored device reaches the type
                // dispatch.
                putTheDeviceInNyContainer(lyt_ZWDeviceObj);
            }
        }
        return myDeviceContainer;
    }

    /**
     * A type code that matches no branch is dropped silently: the device passed the filter but
     * does not appear in the container.
     */
    private void putTheDeviceInNyContainer(LYT_ZWDeviceObj lyt_ZWDeviceObj)
    {

        int zwDevType=lyt_ZWDeviceObj.getLYTDeviceType().type_code;
        // Several device models share the plain switch bucket; each still gets its own JSON
        // object.
        if(zwDevType==LYT_ENTITY_TYPE.SMART_ENERGY_SWITCH.type_code
                ||zwDevType== LYT_ENTITY_TYPE.MICRO_SWITCH_G2.type_code
                ||zwDevType==LYT_ENTITY_TYPE.PLUG_IN_ON_OFF_MODULE.type_code
                ||zwDevType==LYT_ENTITY_TYPE.WALL_PLUG.type_code
                || zwDevType == LYT_ENTITY_TYPE.RELAY_SWITCH_FGS211.type_code
                || zwDevType == LYT_ENTITY_TYPE.SCREW_IN_ON_OFF.type_code)
        {
            myDeviceContainer.putSwitchDevice(lyt_ZWDeviceObj.ToJsonObj(version));
        }
        else if(zwDevType==LYT_ENTITY_TYPE.GENERIC_SWITCH.type_code)
        {
            myDeviceContainer.putGenSwitchDevice(lyt_ZWDeviceObj.ToJsonObj(version));
        }
        else if(zwDevType==LYT_ENTITY_TYPE.SMART_ENERGY_ILLUMINATOR.type_code
                ||zwDevType==LYT_ENTITY_TYPE.PLUG_IN_DIMMER_MODULE.type_code
                || zwDevType == LYT_ENTITY_TYPE.DIMMER_FGD211.type_code
                || zwDevType == LYT_ENTITY_TYPE.MICRO_ILLUMINATOR_G2.type_code
                || zwDevType == LYT_ENTITY_TYPE.ZIPATO_BULB.type_code)
        {
            myDeviceContainer.putDimmersDevice(lyt_ZWDeviceObj.ToJsonObj(version));
        }
        else if(zwDevType==LYT_ENTITY_TYPE.GENERIC_DIMMER.type_code)
        {
            myDeviceContainer.putGenDimmerDevice(lyt_ZWDeviceObj.ToJsonObj(version));
        }
        else if(zwDevType==LYT_ENTITY_TYPE.TEMPERATURE_SENSOR.type_code
                ||zwDevType==LYT_ENTITY_TYPE.THERMOSTATIC_HEAD_DONFOSS.type_code
                ||zwDevType==LYT_ENTITY_TYPE.GENERIC_THERMOSTATIC_TESTINA.type_code
                || zwDevType == LYT_ENTITY_TYPE.THERMOSTATIC_STELLAZ.type_code
                || zwDevType == LYT_ENTITY_TYPE.GENERIC_THERMOSTAT.type_code)
        {
            // Temperature sensors and the thermostat and thermostatic head types all land in the
            // same bucket.
            myDeviceContainer.putTermostaticheadDevice(lyt_ZWDeviceObj.ToJsonObj(version));
        }
        else if(zwDevType==LYT_ENTITY_TYPE.TEMPERATURE_HUMIDITY.type_code)
        {
            myDeviceContainer.putTempHumidityDevice(lyt_ZWDeviceObj.ToJsonObj(version));
        }
        else if(zwDevType==LYT_ENTITY_TYPE.MICRO_MOTOR_CONTROLLER.type_code)
        {
            myDeviceContainer.putMicroMotorController(lyt_ZWDeviceObj.ToJsonObj(version));
        }
        else if(zwDevType==LYT_ENTITY_TYPE.MOTION_DETECTOR.type_code)
        {
            myDeviceContainer.putMotionDetectorDevice(lyt_ZWDeviceObj.ToJsonObj(version));
        }
        else if(zwDevType==LYT_ENTITY_TYPE.FIBARO_MULTI_SENSOR.type_code)
        {
            // From V8 on the multisensor gets its own bucket; older versions receive it in the
            // motion detector bucket instead.
            if (version.isAtLeast(EProtocolVersion.V8))
                myDeviceContainer.putMultisensorDevice(lyt_ZWDeviceObj.ToJsonObj(version));
            else
            {
                // older protocol versions report the multisensor as a motion detector
                lyt_ZWDeviceObj.setLYTDeviceType(LYT_ENTITY_TYPE.MOTION_DETECTOR);
                // The type is swapped only so the JSON carries the motion detector type; if
                // ToJsonObj throws, the restore on the next line is skipped and the object keeps
                // the wrong type.
                myDeviceContainer.putMotionDetectorDevice(lyt_ZWDeviceObj.ToJsonObj(version));
                // Restores the real type so later readers of this device object still see a
                // multisensor.
                lyt_ZWDeviceObj.setLYTDeviceType(LYT_ENTITY_TYPE.FIBARO_MULTI_SENSOR);
            }
        }
        else if(zwDevType==LYT_ENTITY_TYPE.NIE_UE_PIR.type_code)
        {
            // This model goes with motion detectors at every protocol version, unlike the
            // multisensor.
            myDeviceContainer.putMotionDetectorDevice(lyt_ZWDeviceObj.ToJsonObj(version));
        }
        else if(zwDevType==LYT_ENTITY_TYPE.FLOOD_DETECTOR.type_code)
        {
            myDeviceContainer.putFloodDetectorDevice(lyt_ZWDeviceObj.ToJsonObj(version));
        }
        else if(zwDevType==LYT_ENTITY_TYPE.DOOR_WINDOW_DETECTOR.type_code
                || zwDevType == LYT_ENTITY_TYPE.NIE_DOOR_WINDOWS_SENSOR.type_code)
        {
            myDeviceContainer.putMagnetDetectorDevice(lyt_ZWDeviceObj.ToJsonObj(version));
        }
        else if(zwDevType==LYT_ENTITY_TYPE.SMOKE_DETECTOR.type_code)
        {
            myDeviceContainer.putSmokeDetectorDevice(lyt_ZWDeviceObj.ToJsonObj(version));
        }
        else if(zwDevType==LYT_ENTITY_TYPE.BENEXT_ALARM_SOUND.type_code
                || zwDevType == LYT_ENTITY_TYPE.EVER_SPRING_SE812_INDOOR_SIREN.type_code)
        {
            // Both siren models share the alarm sound bucket.
            myDeviceContainer.putBenextAlarmSoundDevice(lyt_ZWDeviceObj.ToJsonObj(version));
        }

    }

}
