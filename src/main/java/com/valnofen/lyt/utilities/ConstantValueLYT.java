/*
 * Holds app-wide constants and a catalogue of entity and device types keyed by numeric type code.
 * Each LYT_ENTITY_TYPE constant bundles its code with a string resource, an icon resource, a
 * RuleFilter category and, for some, the object class that represents it. Callers resolve a stored
 * code with getLYTtype, which falls back to NONE, and then read those fields or the capability
 * flags. The static predicates classify raw codes by numeric band rather than by constant, so they
 * depend on each code staying inside its band. getValueRange sits outside the enum and returns a
 * three-number array per type, and the only mutable shared state is the ConnectionByServer flag
 * and each constant's cls field.
 */
package com.valnofen.lyt.utilities;

import android.content.Context;

import com.example.lycresourcelibaray.R;
import com.valnofen.lyt.objects.LYT_AlytHubObj;
import com.valnofen.lyt.objects.entities.LYT_BT_IPlantObj;
import com.valnofen.lyt.objects.entities.LYT_BleDeviceObj;
import com.valnofen.lyt.objects.entities.LYT_BluetoothObj;
import com.valnofen.lyt.objects.entities.LYT_DLinkObj;
import com.valnofen.lyt.objects.entities.LYT_DomoticaDevObj;
import com.valnofen.lyt.objects.entities.LYT_DropcamObj;
import com.valnofen.lyt.objects.entities.LYT_EventObj_V2;
import com.valnofen.lyt.objects.entities.LYT_FoscamObj;
import com.valnofen.lyt.objects.entities.LYT_ModuleObj;
import com.valnofen.lyt.objects.entities.LYT_OnBoardCamObj;
import com.valnofen.lyt.objects.entities.LYT_RemoteControlObj;
import com.valnofen.lyt.objects.entities.LYT_RuleObj;
import com.valnofen.lyt.objects.entities.LYT_ScenarioObj;
import com.valnofen.lyt.objects.entities.LYT_UserObj;
import com.valnofen.lyt.objects.entities.LYT_WifiDataObj;
import com.valnofen.lyt.objects.entities.LYT_ZBDeviceObj;
import com.valnofen.lyt.objects.entities.LYT_ZWDeviceObj;
import com.valnofen.lyt.radiosecurity.centralobjs.LYT_RSDeviceObj;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every member is static, so callers reach them through the class name.
 */
public class ConstantValueLYT {

    public final static String IP_SERVER    = "203.0.113.10";

public final static String      GENERIC_CMD_LINK    = "/generic_cmd.php";

    public static final int server_port_central = 6000;
    public static final int server_port_mobile = 6001;


    /**
     * Public, static and not final, so any code can change it at runtime and every reader in the
     * process sees the same value; it starts as false.
     */
    public static boolean ConnectionByServer = false;
    /**
     * A static final boolean is a compile-time constant, so classes that read it get the value
     * inlined; changing it needs every reader recompiled, and branches guarded by it are fixed at
     * build time.
     */
    public static final boolean DEBUG_MODE = true;


    /**
     * Android delivers a broadcast to a receiver only when the action string matches its filter
     * exactly, so sender and receiver must both use this same constant.
     */
    public static final String wifiBroascastAction = "com.valnofen.lyt.new_wifi_data_obj";
    /**
     * Unlike the action above, this one has no package prefix.
     */
    public static final String languageBroadcastAction = "change_language";



    /**
     * The single Unicode character DEGREE CELSIUS, not a degree sign followed by a letter, so it
     * shows as one glyph where the font supports it.
     */
    public static final String TemperatureCsymbol = "\u2103";
    /**
     * The matching single Unicode character DEGREE FAHRENHEIT.
     */
    public static final String TemperatureFsymbol = "\u2109";


    /**
     * Declaration order matters: values() follows it, getLYTtype returns the first match in that
     * order, and getAllUIType picks entries by position. Declaration order is not numeric order;
     * code 542 is declared before 503, and 9998 comes last, after 10002. Codes fall in bands: 0 to
     * 10 configuration items, 400s cameras, 500s Z-Wave, 1000s Zigbee, 1500s Bluetooth and BLE,
     * 1700 IR, 2000s RS, 3000, then 9998 to 10002. NONE at -1 is the lookup fallback.
     */
    public enum LYT_ENTITY_TYPE
    {
        //Configuration ITEMS

        NONE(-1, R.string.none, R.drawable.unknown_dev, RuleFilter.NO_FILTER, null),
        /**
         * Sits at position 1 in values(), so it is the first element getAllUIType returns.
         */
        ALL_DEVICE(0, R.string.device, R.drawable.unknown_dev, RuleFilter.NO_FILTER, null),
        USER(1, R.string.user, R.drawable.unknown_dev, RuleFilter.FILTER_OUTPUT, LYT_UserObj.class),
        SCENARIO(2, R.string.scenario, R.drawable.unknown_dev, RuleFilter.FILTER_OUTPUT, LYT_ScenarioObj.class),
        EVENTS(3, R.string.event_type, R.drawable.unknown_dev, RuleFilter.FILTER_OUTPUT, LYT_EventObj_V2.class),
        RULE(4, R.string.rule, R.drawable.unknown_dev, RuleFilter.NO_FILTER, LYT_RuleObj.class),
        WIFI_DATA(5, R.string.wifi_settings, R.drawable.unknown_dev, RuleFilter.NO_FILTER, LYT_WifiDataObj.class),
        /**
         * Shares its class with MODULES, so cls alone cannot tell the two types apart; type_code
         * and rule_filter differ.
         */
        REMOTE_CONTROLS(6, R.string.remote_control, R.drawable.unknown_dev, RuleFilter.NO_FILTER, LYT_ModuleObj.class),
        MODULES(7, R.string.modules, R.drawable.unknown_dev, RuleFilter.FILTER_INPUT, LYT_ModuleObj.class),
        SENSOR(8, R.string.sensors, R.drawable.unknown_dev, RuleFilter.NO_FILTER, null),
        NVR_DVR(9, R.string.nvr_dvr, R.drawable.unknown_dev, RuleFilter.NO_FILTER, null),
        ALYT_HUB(10, R.string.alyt_hub, R.drawable.unknown_dev, RuleFilter.FILTER_OUTPUT, LYT_AlytHubObj.class),

        // Ip Camera Device

        FOSCAM(400, R.string.ip_camera, R.drawable.cam_white, RuleFilter.FILTER_OUTPUT, LYT_FoscamObj.class),
        /**
         * The only camera constant with FILTER_INPUT_OUTPUT, and the only camera listed in
         * hasAlarmStatus.
         */
        ONBOARD(401, R.string.onboard_camera, R.drawable.cam_white, RuleFilter.FILTER_INPUT_OUTPUT, LYT_OnBoardCamObj.class),
        DLINK(402, R.string.ip_camera, R.drawable.cam_white, RuleFilter.NO_FILTER, LYT_DLinkObj.class),
        DROPCAM(403, R.string.ip_camera, R.drawable.cam_white, RuleFilter.NO_FILTER, LYT_DropcamObj.class),

        // Domotic and ZWave Device

        DOMOTICA(500, R.string.domotic, R.drawable.unknown_dev, RuleFilter.NO_FILTER, LYT_DomoticaDevObj.class),

        ZW_DEV(501, R.string.zwave, R.drawable.unknown_dev, RuleFilter.NO_FILTER, LYT_ZWDeviceObj.class),
        UNKNOWN_ZW_DEV(502, R.string.unknown_dev, R.drawable.unknown_dev, RuleFilter.NO_FILTER, null),
        /**
         * Code 542 lies inside the 501 to 999 band, so isZWaveDevice accepts it even though it is
         * declared ahead of 503.
         */
        WIDOM_ENERGY_DRIVER_SWITCH(542, R.string.smart_energy_switch, R.drawable.generic_switch_x, RuleFilter.FILTER_INPUT_OUTPUT, null),

        SMART_ENERGY_SWITCH(503, R.string.smart_energy_switch, R.drawable.generic_switch_x, RuleFilter.FILTER_INPUT_OUTPUT, null),     //smart energy module is input/output?????
        SMART_ENERGY_ILLUMINATOR(504, R.string.smart_energy_illuminator, R.drawable.generic_dimmer, RuleFilter.FILTER_INPUT_OUTPUT, null),         //smart energy module is input/output???
        THERMOSTATIC_HEAD_DONFOSS(505, R.string.thermostatic_head, R.drawable.temperature_sensor, RuleFilter.FILTER_INPUT_OUTPUT,     null),
        SCREW_IN_ON_OFF(506, R.string.screw_in_on_off, R.drawable.generic_switch_x, RuleFilter.FILTER_INPUT_OUTPUT, null),
        POWER_METER(507, R.string.power_meter, R.drawable.unknown_dev, RuleFilter.FILTER_INPUT,  null),
        TEMPERATURE_HUMIDITY(508, R.string.temperature_humidity, R.drawable.temp_humidity_white, RuleFilter.FILTER_INPUT,   null),
        MICRO_ILLUMINATOR_G2(509, R.string.micro_illuminator_g2, R.drawable.generic_dimmer, RuleFilter.FILTER_INPUT_OUTPUT, null),
        MICRO_SWITCH_G2(510, R.string.micro_switch_g2, R.drawable.generic_switch_x, RuleFilter.FILTER_INPUT_OUTPUT, null),          //micro switch is input/output?????
        MICRO_MOTOR_CONTROLLER(511, R.string.micro_motor_controller, R.drawable.roller_shutter,RuleFilter.FILTER_OUTPUT,     null),       // microMotorContr e' output????????????
        PLUG_IN_ON_OFF_MODULE(512, R.string.plug_in_on_off_switch,R.drawable.generic_switch_x, RuleFilter.FILTER_INPUT_OUTPUT, null),
        DOOR_WINDOW_DETECTOR(513, R.string.door_window_detector, R.drawable.door_window_detector_x,RuleFilter.FILTER_INPUT,null),
        /**
         * Declared out of numeric order, and it shares string and icon with DOOR_WINDOW_DETECTOR,
         * so UI text alone does not distinguish the two.
         */
        NIE_DOOR_WINDOWS_SENSOR(535, R.string.door_window_detector, R.drawable.door_window_detector_x,RuleFilter.FILTER_INPUT,null),


        PLUG_IN_DIMMER_MODULE(514, R.string.dimmer, R.drawable.generic_dimmer, RuleFilter.FILTER_INPUT_OUTPUT, null),
                                                                                 //plug - in dimmer is intput / output ?????
        ILLUMINATION_SENSOR(515, R.string.illumination_sensor, R.drawable.unknown_dev, RuleFilter.FILTER_INPUT, null),
        FLOOD_DETECTOR(516, R.string.flood_detector, R.drawable.flood_detector_x, RuleFilter.FILTER_INPUT, null),
        MOTION_DETECTOR(517, R.string.motion_detector, R.drawable.motion_detector_x, RuleFilter.FILTER_INPUT, null),
        FIBARO_MULTI_SENSOR(543, R.string.multisensor, R.drawable.motion_detector_x, RuleFilter.FILTER_INPUT, null),
        SMOKE_DETECTOR(518, R.string.smoke_detector, R.drawable.smoke_detector_x, RuleFilter.FILTER_INPUT, null),
        WALL_PLUG(519, R.string.wall_plug, R.drawable.generic_switch_x, RuleFilter.FILTER_INPUT_OUTPUT, null),
        RELAY_SWITCH_FGS211(520, R.string.relay_switch_fgs211, R.drawable.generic_switch_x, RuleFilter.FILTER_INPUT_OUTPUT, null),
        DIMMER_FGD211(521, R.string.dimmer_fgd211, R.drawable.generic_dimmer, RuleFilter.FILTER_INPUT_OUTPUT, null),
        ROLLER_SHUTTER_FGR221(522, R.string.roller_shutter_fgr221, R.drawable.generic_switch_x, RuleFilter.FILTER_OUTPUT, null),
        THERMOSTATIC_STELLAZ(523, R.string.thermostatic_head, R.drawable.unknown_dev, RuleFilter.FILTER_INPUT_OUTPUT, null),
        TEMPERATURE_SENSOR(524, R.string.temperature_sensor, R.drawable.unknown_dev, RuleFilter.FILTER_INPUT, null),
        POWER_READER(525, R.string.power_reader, R.drawable.unknown_dev, RuleFilter.FILTER_INPUT, null),
        DOOR_LOCK(526, R.string.door_lock, R.drawable.unknown_dev, RuleFilter.FILTER_INPUT, null),
        BENEXT_ALARM_SOUND(534, R.string.siren, R.drawable.siren_x, RuleFilter.FILTER_INPUT_OUTPUT, null),
        NIE_UE_PIR(536, R.string.motion_detector, R.drawable.motion_detector_x, RuleFilter.FILTER_INPUT, null),
        EVER_SPRING_SE812_INDOOR_SIREN(540, R.string.siren, R.drawable.siren_x, RuleFilter.FILTER_INPUT_OUTPUT, null),
        ZIPATO_BULB(539,R.string.led_light_bulbs, R.drawable.generic_dimmer, RuleFilter.FILTER_INPUT_OUTPUT,null),

        GENERIC_DIMMER(527, R.string.smart_energy_illuminator,R.drawable.generic_dimmer, RuleFilter.FILTER_INPUT_OUTPUT,  null),
        GENERIC_SWITCH(528, R.string.smart_energy_switch,R.drawable.generic_switch_x, RuleFilter.FILTER_INPUT_OUTPUT,  null),           //smart energy module is input/output?????
        GENERIC_THERMOSTATIC_TESTINA(529, R.string.testina_termostatica, R.drawable.unknown_dev, RuleFilter.FILTER_INPUT_OUTPUT,  null),
        GENERIC_POWER_METER(530, R.string.power_meter, R.drawable.unknown_dev, RuleFilter.FILTER_INPUT,  null),
        GENERIC_POWER_READER(531, R.string.power_reader, R.drawable.unknown_dev, RuleFilter.FILTER_INPUT,  null),
        GENERIC_THERMOSTAT(532, R.string.testina_termostatica, R.drawable.unknown_dev, RuleFilter.FILTER_INPUT_OUTPUT,  null),

        // Zigbee devices
        ZB_DEV(1000, R.string.zigbee, R.drawable.unknown_dev, RuleFilter.NO_FILTER, LYT_ZBDeviceObj.class),
        /**
         * 1001 is the lowest code isZBDevice accepts; ZB_DEV at 1000 falls outside its strict
         * lower bound.
         */
        UNKNOWN_ZB_DEV(1001, R.string.unknown_dev, R.drawable.unknown_dev, RuleFilter.NO_FILTER, null),

        LED_LIGHT_BULBS(1002, R.string.led_light_bulbs, R.drawable.generic_dimmer, RuleFilter.FILTER_INPUT_OUTPUT, null),
        YFPLUG(1003, R.string.smart_energy_switch, R.drawable.generic_switch_x, RuleFilter.FILTER_INPUT_OUTPUT, null),  //smart energy module is input/output ?????
        BITRON_TEMP_HUM_902010_27(1004, R.string.temperature_humidity, R.drawable.temp_humidity_white, RuleFilter.FILTER_INPUT, null),
        BITRON_PLUG_902010_25(1005, R.string.smart_energy_switch, R.drawable.generic_switch_x, RuleFilter.FILTER_INPUT_OUTPUT, null),
        BITRON_PIR_902010_22(1006, R.string.motion_detector, R.drawable.motion_detector_x, RuleFilter.FILTER_INPUT, null),
        BITRON_SMOKE_902010_24(1007, R.string.smoke_detector, R.drawable.smoke_detector_x, RuleFilter.FILTER_INPUT, null),
        BITRON_DIMMER_902010_26(1008, R.string.dimmer, R.drawable.generic_dimmer, RuleFilter.FILTER_INPUT_OUTPUT, null),
                                                                                    //  plug - in dimmer is intput/output?????
        BITRON_SIREN_902010_29(1009, R.string.siren, R.drawable.siren_x, RuleFilter.FILTER_INPUT_OUTPUT, null),
        BITRON_REMOTE_902010_23(1010, R.string.remote, R.drawable.remote_control, RuleFilter.NO_FILTER,  null),
        BITRON_MAGNETIC_902010_21(1011, R.string.door_window_detector, R.drawable.door_window_detector_x, RuleFilter.FILTER_INPUT, null),
        BITRON_MAGNETIC2_902010_21A(1012,  R.string.door_window_detector, R.drawable.door_window_detector_x, RuleFilter.FILTER_INPUT, null),
        YIFANG_SH650_MAGNETIC(1013,  R.string.door_window_detector, R.drawable.door_window_detector_x, RuleFilter.FILTER_INPUT, null),
        YIFANG_SH665_PIR(1014,  R.string.motion_detector, R.drawable.motion_detector_x, RuleFilter.FILTER_INPUT, null),
        YIFANG_FLOOD(1015,  R.string.flood_detector, R.drawable.flood_detector_x, RuleFilter.FILTER_INPUT, null),
        YIFANG_AIR_QUALITY(1016,  R.string.air_quality, R.drawable.smoke_detector_x, RuleFilter.FILTER_INPUT, null),


        LEDE_ZIGBEE(1030,  R.string.led_light_bulbs, R.drawable.generic_dimmer, RuleFilter.FILTER_INPUT_OUTPUT, null),

        //BLE : bluetooth low energy
        BLE_DEV(1500, R.string.ble, R.drawable.unknown_dev, RuleFilter.FILTER_INPUT, LYT_BleDeviceObj.class),

        //Bluetooth
        BLUETOOTH_DEV(1501,R.string.bluetooth, R.drawable.unknown_dev, RuleFilter.FILTER_INPUT, LYT_BluetoothObj.class),
        /**
         * Same class and same string resource as BLUETOOTH_DEV, so only type_code separates them.
         */
        BLUETOOTH_BP_MONITOR(1502, R.string.bluetooth, R.drawable.unknown_dev, RuleFilter.FILTER_INPUT, LYT_BluetoothObj.class),
        BT_IPLANT(1503, R.string.bluetooth, R.drawable.unknown_dev, RuleFilter.FILTER_INPUT, LYT_BT_IPlantObj.class),


        //ir remote control ==> actually an output device
        IR_REMOTE_CONTROL(1700, R.string.ir_remote_control, R.drawable.remote_control,RuleFilter.FILTER_OUTPUT, LYT_RemoteControlObj.class),

        /**
         * The RS codes 2000 to 2007 are at or above 1500, so isBleDevice returns true for them as
         * well.
         */
        RS_DEV(2000,  R.string.rs_device, R.drawable.unknown_dev, RuleFilter.NO_FILTER, LYT_RSDeviceObj.class),
        RS_PIR(2001,  R.string.motion_detector, R.drawable.motion_detector_x, RuleFilter.FILTER_INPUT,  null),
        RS_MAGNET(2002, R.string.door_window_detector, R.drawable.door_window_detector_x, RuleFilter.FILTER_INPUT,  null),
        RS_REMOTE(2003, R.string.remote, R.drawable.remote_control, RuleFilter.NO_FILTER,  null),
        RS_SIREN(2004,  R.string.siren, R.drawable.siren_x, RuleFilter.FILTER_INPUT_OUTPUT,  null),
        RS_MTV(2005, R.string.door_window_detector, R.drawable.door_window_detector_x, RuleFilter.FILTER_INPUT, null),
        RS_GAS(2006, R.string.smoke_detector, R.drawable.smoke_detector_x, RuleFilter.FILTER_INPUT, null),
        RS_SMOKE(2007, R.string.smoke_detector, R.drawable.smoke_detector_x, RuleFilter.FILTER_INPUT, null),


        MICROPHONE(3000,  R.string.microphone, R.drawable.microphone, RuleFilter.NO_FILTER, null),


        // external modules
        EXTERNAL_MODULE_DEV(9999,  R.string.unknown_dev, R.drawable.unknown_dev, RuleFilter.NO_FILTER, null),
        /**
         * The three external variants differ only in code and rule_filter; string and icon are
         * shared.
         */
        EXTERNAL_MODULE_INPUT_DEV(10000,  R.string.unknown_dev, R.drawable.unknown_dev, RuleFilter.FILTER_INPUT, null),
        EXTERNAL_MODULE_OUTPUT_DEV(10001, R.string.unknown_dev, R.drawable.unknown_dev, RuleFilter.FILTER_OUTPUT, null),
        EXTERNAL_MODULE_INPUT_OUTPUT_DEV(10002,  R.string.unknown_dev, R.drawable.unknown_dev, RuleFilter.FILTER_INPUT_OUTPUT, null),


        // capacitive keys
        CAPACITIVE_KEYS(9998, R.string.keys, R.drawable.remote_control, RuleFilter.NO_FILTER, null);

        /**
         * type_code is the numeric key matched by getLYTtype and the band predicates; string_id
         * and devIconID are Android resource IDs that need a Context or Resources to resolve.
         */
        public final int type_code, string_id, devIconID;
        /**
         * Public and not final, so it can be reassigned at runtime and, because enum constants are
         * process-wide singletons, the change is seen everywhere; it is null for many types, so
         * check before use.
         */
        public Class<?> cls;
        public final RuleFilter rule_filter;

        /**
         * Four categories; each entity constant carries exactly one. Nested in the enum, so
         * outside code refers to it as LYT_ENTITY_TYPE.RuleFilter.
         */
        public enum RuleFilter {
            FILTER_INPUT_OUTPUT, FILTER_INPUT, FILTER_OUTPUT, NO_FILTER
        }

        /**
         * Enum constructors are implicitly private. Arguments arrive as code, string resource,
         * icon resource, filter, class; the fields are independent, so the assignment order below
         * has no effect.
         */
        LYT_ENTITY_TYPE(int value, int string_id, int deviconID, RuleFilter ruleFilter, Class<?> cls) {
            type_code = value;
            this.string_id = string_id;
            this.cls = cls;
            rule_filter = ruleFilter;
            devIconID = deviconID;
        }

        /**
         * Linear scan of values() on each call. For example 517 returns MOTION_DETECTOR, while 999
         * matches no constant and returns NONE, so the result is never null.
         */
        public static LYT_ENTITY_TYPE getLYTtype(int type_code)
        {
            LYT_ENTITY_TYPE mLYT_DEVICE_TYPE = NONE;
            // The break keeps the first match in declaration order should two constants ever share
            // a code.
            for (LYT_ENTITY_TYPE value : LYT_ENTITY_TYPE.values()) if (value.type_code == type_code)
            {
                mLYT_DEVICE_TYPE = value;
                break;
            }
            return mLYT_DEVICE_TYPE;
        }


        /**
         * Builds a new mutable ArrayList on each call from positions 1 to 4 of values(), which in
         * the current declaration order are ALL_DEVICE, USER, SCENARIO and EVENTS.
         */
        public static List<LYT_ENTITY_TYPE> getAllUIType() {

            // USER, SCENARIO, EVENTS and RULE
            List<LYT_ENTITY_TYPE> AllUIType = new ArrayList<>();

            // Index-based, so inserting or reordering constants near the top of the enum changes
            // which types are returned without any error.
            for (int i = 1; i < 5; i++) AllUIType.add(LYT_ENTITY_TYPE.values()[i]);

            return AllUIType;
        }

        /**
         * An unknown code resolves to NONE, so this returns NONE's string instead of failing; ctx
         * must be non-null because getString is called on it.
         */
        public static String getLYTtypeDescription(Context ctx, int type_code) {
            LYT_ENTITY_TYPE mLYT_DEVICE_TYPE = getLYTtype(type_code);

            String mDescription = ctx.getString(mLYT_DEVICE_TYPE.string_id);

            return mDescription;
        }

        public static List<LYT_ENTITY_TYPE> getAllType()
        {
            // values() returns a fresh array, so the list is fixed-size: add and remove throw
            // UnsupportedOperationException, and set changes only this copy, never the enum.
            return Arrays.asList(LYT_ENTITY_TYPE.values());
        }

        /**
         * True for 501 to 999 inclusive. For example 542 gives true, 500 (DOMOTICA) gives false,
         * and 1000 gives false.
         */
        public static boolean isZWaveDevice(int type_code)
        {
            if (type_code >= LYT_ENTITY_TYPE.ZW_DEV.type_code && type_code < LYT_ENTITY_TYPE.ZB_DEV.type_code)
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        /**
         * True for 1001 to 1499; the lower bound is strict, so 1000 gives false while 1030 gives
         * true.
         */
        public static boolean isZBDevice(int type_code)
        {
            if (type_code> LYT_ENTITY_TYPE.ZB_DEV.type_code && type_code < LYT_ENTITY_TYPE.BLE_DEV.type_code)
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        /**
         * No upper bound: 1500 and every higher code return true, including IR at 1700, the RS
         * codes, 3000 and 9998 to 10002.
         */
        public static boolean isBleDevice(int type_code)
        {
            if (type_code >= LYT_ENTITY_TYPE.BLE_DEV.type_code)
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        /**
         * Strictly above 501, so ZW_DEV itself, DOMOTICA at 500, the cameras at 400 to 403, the
         * configuration items and NONE at -1 all give false, while 502 gives true.
         */
        public static boolean isDevice(int devType)
        {
            boolean bRet = false;
            if (devType > LYT_ENTITY_TYPE.ZW_DEV.type_code)
            {
                bRet = true;
            }

            return bRet;
        }

        /**
         * Compares against four explicit codes, 400 to 403, not a band; a new camera code is
         * reported only once it is added to this condition.
         */
        public static boolean isCamera(int type)
        {
            boolean bRet = false;
            if (type == FOSCAM.type_code || type == ONBOARD.type_code
                    || type == DLINK.type_code || type == DROPCAM.type_code)
            {
                bRet = true;
            }
            return bRet;
        }

        /**
         * Checks membership by identity against a fixed list, so any constant not listed returns
         * false, even one sharing text with a listed type; RS_GAS and RS_SMOKE share the smoke
         * string with SMOKE_DETECTOR but give false. The flags are independent: RS_SIREN is in
         * both this list and the on/off list.
         */
        public boolean hasAlarmStatus()
        {
            if (this == BENEXT_ALARM_SOUND
                    || this == FLOOD_DETECTOR
                    || this == BITRON_SIREN_902010_29
                    || this == RS_MAGNET
                    || this == RS_MTV
                    || this == RS_PIR
                    || this == RS_SIREN
                    || this == EVER_SPRING_SE812_INDOOR_SIREN
                    || this == NIE_UE_PIR
                    || this == MOTION_DETECTOR
                    || this == FIBARO_MULTI_SENSOR
                    || this == SMOKE_DETECTOR
                    || this == BITRON_SMOKE_902010_24
                    || this == BITRON_MAGNETIC_902010_21
                    || this == BITRON_MAGNETIC2_902010_21A
                    || this == YIFANG_SH650_MAGNETIC
                    || this == YIFANG_SH665_PIR
                    || this == YIFANG_FLOOD
                    || this == DOOR_WINDOW_DETECTOR
                    || this == NIE_DOOR_WINDOWS_SENSOR
                    || this == BITRON_PIR_902010_22
                    || this == ONBOARD)
                {
                return true;
                            }
            return false;

        }

        /**
         * Same identity scheme. It overlaps hasDimmerStatus for MICRO_ILLUMINATOR_G2 and two other
         * constants, so callers that branch on both must choose which check runs first.
         */
        public boolean hasOnOffStatus()
        {
            if (this == GENERIC_SWITCH
                    || this == SMART_ENERGY_SWITCH
                    || this == RS_SIREN
                    || this == GENERIC_SWITCH
                    || this == MICRO_SWITCH_G2
                    || this == RELAY_SWITCH_FGS211
                    || this == MICRO_ILLUMINATOR_G2
                    || this == ZIPATO_BULB
                    || this == PLUG_IN_ON_OFF_MODULE
                    || this == SCREW_IN_ON_OFF
                    || this == BITRON_DIMMER_902010_26
                    || this == BITRON_SIREN_902010_29
                    || this == WALL_PLUG
                    || this == LED_LIGHT_BULBS
                    || this == LEDE_ZIGBEE
                    || this == YFPLUG
                    || this == BITRON_PLUG_902010_25
                    || this == EVER_SPRING_SE812_INDOOR_SIREN)
                       {
                return true;
                            }
            return false;

        }

        /**
         * DIMMER_FGD211, GENERIC_DIMMER and PLUG_IN_DIMMER_MODULE are dimmers here but give false
         * from hasOnOffStatus.
         */
        public boolean hasDimmerStatus()
        {
            if (this == GENERIC_DIMMER
                    || this == SMART_ENERGY_ILLUMINATOR
                    || this == BITRON_DIMMER_902010_26
                    || this == DIMMER_FGD211
                    || this == MICRO_ILLUMINATOR_G2
                    || this == ZIPATO_BULB
                    || this == PLUG_IN_DIMMER_MODULE
                    || this == GENERIC_DIMMER)
            {
                return true;
            }
            return false;

        }

        /**
         * Covers sensors as well as switchable types, for example TEMPERATURE_HUMIDITY, while
         * DOOR_WINDOW_DETECTOR and MOTION_DETECTOR give false.
         */
        public boolean hasParamInfo()
        {
            if (this == SMART_ENERGY_ILLUMINATOR
                    || this == SMART_ENERGY_SWITCH
                    || this == BITRON_SIREN_902010_29
                    || this == GENERIC_SWITCH
                    || this == MICRO_ILLUMINATOR_G2
                    || this == ZIPATO_BULB
                    || this == MICRO_SWITCH_G2
                    || this == PLUG_IN_ON_OFF_MODULE
                    || this == BITRON_SMOKE_902010_24
                    || this == BITRON_DIMMER_902010_26
                    || this == WALL_PLUG
                    || this == LED_LIGHT_BULBS
                    || this == LEDE_ZIGBEE
                    || this == YFPLUG
                    || this == BITRON_PLUG_902010_25
                    || this == BITRON_MAGNETIC_902010_21
                    || this == BITRON_MAGNETIC2_902010_21A
                    || this == YIFANG_SH650_MAGNETIC
                    || this == YIFANG_SH665_PIR
                    || this == YIFANG_FLOOD
                    || this == TEMPERATURE_HUMIDITY
                    || this == THERMOSTATIC_HEAD_DONFOSS
                    || this == BITRON_TEMP_HUM_902010_27
                    || this == YIFANG_AIR_QUALITY
                    || this == BITRON_PIR_902010_22
                    )
            {
                return true;
            }
            return false;

        }

        /**
         * An overload taking a Context, not an override; plain toString() still returns the
         * constant name. Several constants resolve to the same text, such as codes 400, 402 and
         * 403 all giving the ip_camera string.
         */
        public String toString(Context ctx) {
            return ctx.getString(this.string_id);
        }
    }

    /**
     * Allocates a new three-element array on each call, so callers may modify it. Java
     * zero-initialises arrays, so every type except the code-505 thermostatic head, including null
     * and the thermostat constants at 523, 529 and 532, gets 0, 0, 0.
     */
    public static float[] getValueRange(LYT_ENTITY_TYPE devType)
    {
        float[] retVal = new float[3];
        // The constant is on the left of ==, so a null devType compares false and yields the
        // all-zero array instead of throwing.
        if (LYT_ENTITY_TYPE.THERMOSTATIC_HEAD_DONFOSS == devType) {
            retVal[0] = 8;
            retVal[1] = 66;
            retVal[2] = 0.5f;
        }

        // For code 505 the array is 8, 66, 0.5 in index order 0, 1, 2.
        return retVal;
    }

}
