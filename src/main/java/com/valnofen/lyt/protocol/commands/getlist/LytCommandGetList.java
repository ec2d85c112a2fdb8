/*
 * Implements the get_list command for both ends of the protocol. On the requesting side, static
 * builders produce the command either as a JSON object (CMD plus a PARAM object) or as HTTP
 * name-value pairs, and checkGetListResponseMobile turns a reply back into a DeviceContainer. On
 * the central side, createResponseCentral reads PARAM, picks a category and a simple or complex
 * filter, and gathers JSON lists from the per-source list helpers, the event store or the external
 * module integrator. It then writes RESULT with CMD_INFO or ERROR_MSG into the request object
 * itself. The string constants are shared by both directions, so a value changed on one side must
 * match the other.
 */
package com.valnofen.lyt.protocol.commands.getlist;

import com.valnofen.lyt.event.database.EventFilter_V2;
import com.valnofen.lyt.integratorobj.ExModuleDeviceContainer;
import com.valnofen.lyt.integratorobj.ExternalModulesIntegrator;
import com.valnofen.lyt.integratorobj.LYT_ExternalModuleDevice;
import com.valnofen.lyt.objects.DateFormatter;
import com.valnofen.lyt.objects.entities.DateObj;
import com.valnofen.lyt.objects.entities.LYT_BluetoothObj;
import com.valnofen.lyt.objects.entities.LYT_DLinkObj;
import com.valnofen.lyt.objects.entities.LYT_DropcamObj;
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.objects.entities.LYT_EventObj_V2.MacroCategoria;
import com.valnofen.lyt.objects.entities.LYT_FoscamObj;
import com.valnofen.lyt.objects.entities.LYT_OnBoardCamObj;
import com.valnofen.lyt.objects.entities.LYT_OnBoardDeviceObj;
import com.valnofen.lyt.objects.entities.LYT_OnBoardMicrophoneObj;
import com.valnofen.lyt.objects.entities.LYT_RemoteControlObj;
import com.valnofen.lyt.objects.entities.LYT_ZBDeviceObj;
import com.valnofen.lyt.objects.entities.LYT_ZWDeviceObj;
import com.valnofen.lyt.onboardcam.database.OnboardCamDBController;
import com.valnofen.lyt.protocol.ERecognizedHTTPCommands;
import com.valnofen.lyt.protocol.HttpAPICmdParam;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.LytProtocol.EProtocolVersion;
import com.valnofen.lyt.protocol.authentication.CentralLoginProvider.ELLoginPwdCheck;
import com.valnofen.lyt.protocol.commands.LytCommand;
import com.valnofen.lyt.protocol.interfaces.DeviceList;
import com.valnofen.lyt.radiosecurity.centralobjs.LYT_RSDeviceObj;
import com.valnofen.lyt.storageImageNew.RecImageController;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.ConstantValueLYT.LYT_ENTITY_TYPE;
import com.valnofen.lyt.utilities.DeviceContainer;
import com.valnofen.lyt.utilities.LYT_Log;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Command handler registered for the get_list request; it holds no instance state, so every call
 * works only from its arguments and the singletons it queries.
 */
public class LytCommandGetList implements LytCommand {
    static final String strFake = "FAKE_DESCRIPTION";
    /**
     * Route string of the HTTP command, taken from ERecognizedHTTPCommands at class load; public
     * and non-final, so other code reads it as the command's link.
     */
    public static String LINK = ERecognizedHTTPCommands.EHTTPCMD_02_GET_LIST.getString();
    /**
     * Exact command name: checkCommandStringMatch accepts only this string, and every JSON builder
     * writes it under the CMD key.
     */
    private static final String CMD_VAL = "get_list";
    /**
     * Group labels written under LIST_TYPE in each reply element and parsed back by
     * EGetListDeviceType.getType; a label changed here must stay identical on central and
     * requesting side or that group is skipped on parsing.
     */
    private static final String LIST_DEVICE_TYPE_CONTACT_USER_VAL = "contact_user";
    private static final String LIST_DEVICE_TYPE_DLINK = "dlink";
    private static final String LIST_DEVICE_TYPE_DROPCAM = "dropcam";
    private static final String LIST_DEVICE_TYPE_BPDATA = "bluetooth_BPdata";
    private static final String LIST_DEVICE_TYPE_BENEXT_ALARM_SOUND_VAL = "siren_sensor";
    private static final String LIST_DEVICE_TYPE_SMOKE_DETECTOR_VAL = "smoke_detector";
    private static final String LIST_DEVICE_TYPE_FLOOD_DETECTOR_VAL = "flood_detector";
    private static final String LIST_DEVICE_TYPE_MAGNET_DETECTOR_VAL = "magnet_detector";
    private static final String LIST_DEVICE_TYPE_MULTI_SENSOR_VAL = "multi_sensor";
    private static final String LIST_DEVICE_TYPE_MOTION_DETECTOR_VAL = "motion_detector";
    private static final String LIST_DEVICE_TYPE_TEMP_HUMIDITY_VAL = "temperature_humidity";
    private static final String LIST_DEVICE_TYPE_TERMOSTATICHEAD_VAL = "termostatichead";
    private static final String LIST_DEVICE_TYPE_DIMMER_VAL = "dimmer";
    private static final String LIST_DEVICE_TYPE_GEN_DIMMER_VAL = "generic_dimmer";
    private static final String LIST_DEVICE_TYPE_SWITCH_VAL = "switch";
    private static final String LIST_DEVICE_TYPE_GEN_SWITCH_VAL = "generic_switch";
    private static final String LIST_DEVICE_TYPE_BLUETOOTH = "bluetooth";
    private static final String LIST_DEVICE_TYPE_MICRO_MOTOR_CONTROLLER_VAL = "micro_motor_controller";
    private static final String LIST_DEVICE_TYPE_NOTIFICATION_VAL = "notification";
    private static final String LIST_DEVICE_TYPE_RULE_VAL = "rule";
    private static final String LIST_DEVICE_TYPE_USER_VAL = "user";
    private static final String LIST_DEVICE_TYPE_EVENT_VAL = "event";
    private static final String LIST_DEVICE_TYPE_SCENARIO_VAL = "scenario";
    private static final String LIST_DEVICE_TYPE_WIFI_NETWORK_VAL = "wifi_network";
    private static final String LIST_DEVICE_TYPE_IR_REMOTE_CONTROL = "ir_remote_control";
    /**
     * Shares its text with CLASS_VAL_FOSCAM, so "ipcam_type_1" names both the list group and the
     * per-device class tag.
     */
    private static final String LIST_DEVICE_TYPE_FOSCAM_VAL = "ipcam_type_1";
    private static final String LIST_DEVICE_TYPE_ONBOARD_CAM_VAL = "onboard_cam";
    private static final String LIST_DEVICE_TYPE_ONBOARD_MIC_VAL = "onboard_mic";
    private static final String LIST_DEVICE_TYPE_REMOTE_VAL = "remote";

    /**
     * Key of the nested parameter object in a JSON command; createResponseCentral rejects a
     * command without it with code 400.
     */
    private static final String PARAM_TAG = "PARAM";

    /**
     * Each device in a reply list is wrapped as {CLASS: source tag, JSONOBJ: device data};
     * getObjectFromJsonDevice uses the CLASS value to choose which entity class to build.
     */
    private static final String CLASS_TAG = "CLASS";
    private static final String CLASS_VAL_ZWAVE = "zwave";
    private static final String CLASS_VAL_ZIGBEE = "zigbee";
    private static final String CLASS_VAL_RS = "radiosecurity";
    private static final String CLASS_VAL_FOSCAM = "ipcam_type_1";
    private static final String CLASS_VAL_ONBOARD_CAM = "onboard_cam";
    private static final String CLASS_VAL_ONBOARD_MIC = "onboard_mic";
    private static final String CLASS_VAL_OBD = "remote";

    /**
     * These class tags are assigned by deviceList, either from its explicit deviceType argument or
     * from its switch on the list type.
     */
    private static final String CLASS_VAL_BLE = "ble";
    private static final String CLASS_VAL_IRRC = "irrc";
    private static final String CLASS_VAL_DLINK = "dlink";
    private static final String CLASS_VAL_DROPCAM = "dropcam";

    /**
     * Key under which deviceList stores the device's own JSON, and which checkVisibility and
     * checklist read TAG_ID or UID from.
     */
    private static final String JSON_OBJ_TAG = "JSONOBJ";

    /**
     * Key of the group label in each reply element; DEVICE_LIST_TAG holds that group's array of
     * entries.
     */
    private static final String LIST_DEVICE_TYPE_TAG = "LIST_TYPE";

    private static final String DEVICE_LIST_TAG = "LIST";

    /**
     * Category key inside PARAM; its values are matched by EGetListCategory.getCategory.
     */
    private static final String PARAM_JSON_CATEGORY_TAG = "CATEGORY";
    private static final String PARAM_JSON_CATEGORY_VAL_DEVICE = "device";
    private static final String PARAM_JSON_CATEGORY_VAL_USER = "user";
    private static final String PARAM_JSON_CATEGORY_VAL_CONTACT_USER = "contact_user";
    private static final String PARAM_JSON_CATEGORY_VAL_SCENARIO = "scenario";
    private static final String PARAM_JSON_CATEGORY_VAL_WIFI = "wifi";
    private static final String PARAM_JSON_CATEGORY_VAL_RULE = "rule";
    private static final String PARAM_JSON_CATEGORY_VAL_NOTIFICATIONS = "notifications";
    private static final String PARAM_JSON_CATEGORY_VAL_EVENT = "event";

    /**
     * A command carries either FILTER (a simple filter name) or COMPLEX_FILTER (a JSON object for
     * EventFilter_V2); createResponseCentral looks for COMPLEX_FILTER first.
     */
    private static final String PARAM_JSON_FILTER_TAG = "FILTER";
    private static final String PARAM_JSON_COMPLEX_FILTER_TAG = "COMPLEX_FILTER";
    private static final String PARAM_JSON_FILTER_VAL_ALL = "all";
    private static final String PARAM_JSON_FILTER_VAL_INPUT = "input";
    private static final String PARAM_JSON_FILTER_VAL_OUTPUT = "output";
    private static final String PARAM_JSON_FILTER_VAL_LAST_N = "last_n";
    /**
     * The values "date", "entity" and "macro_category" also serve as PARAM keys: builders store
     * the date text, entity code and macro number under the same string as the filter name.
     */
    private static final String PARAM_JSON_FILTER_VAL_AFTER_TIMESTAMP = "after_timestamp";
    private static final String PARAM_JSON_FILTER_VAL_DATE = "date";
    private static final String PARAM_JSON_FILTER_VAL_TWO_DATES = "2 dates";
    private static final String PARAM_JSON_FILTER_VAL_DEVICE_TYPE = "entity";
    private static final String PARAM_JSON_FILTER_VAL_MACRO_CATEGORY = "macro_category";

    /**
     * EVENT_NUMBER is read only for the last_n filter; TIMESTAMP is read only for notifications
     * with the after_timestamp filter.
     */
    private static final String PARAM_JSON_EVENT_NUMBER_TAG = "EVENT_NUMBER";
    private static final String PARAM_JSON_TIMESTAMP_TAG = "TIMESTAMP";

    /**
     * Category names for the CATEGORY parameter; the lookup compares exact, case-sensitive
     * strings.
     */
    public enum EGetListCategory {
        CATEGORY_DEVICE(PARAM_JSON_CATEGORY_VAL_DEVICE), CATEGORY_USER(PARAM_JSON_CATEGORY_VAL_USER),
        CATEGORY_SCENARIO(PARAM_JSON_CATEGORY_VAL_SCENARIO), CATEGORY_WIFI_NETWORKS(PARAM_JSON_CATEGORY_VAL_WIFI),
        CATEGORY_RULES(PARAM_JSON_CATEGORY_VAL_RULE), CATEGORY_EVENTS(PARAM_JSON_CATEGORY_VAL_EVENT),
        CATEGORY_NOTIFICATIONS(PARAM_JSON_CATEGORY_VAL_NOTIFICATIONS),
        CATEGORY_CONTACT_USER(PARAM_JSON_CATEGORY_VAL_CONTACT_USER);

        private String str;

        EGetListCategory(String str) {
            this.str = str;
        }

        public String getString() {
            // Returns a fresh String copy, so callers cannot compare it by reference with the
            // constant.
            return new String(this.str);
        }

        /**
         * Linear search over values(); returns null for a null or unrecognised name rather than
         * throwing, so callers must handle null. For example "Device" does not match "device".
         */
        public static EGetListCategory getCategory(String str) {
            EGetListCategory en = null;
            if (str != null) {
                for (EGetListCategory ei : EGetListCategory.values()) {
                    if (str.compareTo(ei.getString()) == 0) {
                        en = ei;
                        break;
                    }
                }
            }
            return en;
        }
    }

    /**
     * Filter names for the FILTER parameter; note FILTER_TWO_DATES uses the text "2 dates" with a
     * space.
     */
    public enum EGetListFilter {
        FILTER_ALL(PARAM_JSON_FILTER_VAL_ALL), FILTER_INPUT(PARAM_JSON_FILTER_VAL_INPUT),
        FILTER_OUTPUT(PARAM_JSON_FILTER_VAL_OUTPUT), FILTER_LAST_N(PARAM_JSON_FILTER_VAL_LAST_N),
        FILTER_AFTER_TIMESTAMP(PARAM_JSON_FILTER_VAL_AFTER_TIMESTAMP), FILTER_DATE(PARAM_JSON_FILTER_VAL_DATE),
        FILTER_TWO_DATES(PARAM_JSON_FILTER_VAL_TWO_DATES), FILTER_DEVICE_TYPE(PARAM_JSON_FILTER_VAL_DEVICE_TYPE),
        FILTER_MACRO_CATEGORY(PARAM_JSON_FILTER_VAL_MACRO_CATEGORY);

        private String str;

        EGetListFilter(String str) {
            this.str = str;
        }

        public String getString() {
            return new String(this.str);
        }

        /**
         * Same lookup rule as getCategory: exact match or null.
         */
        public static EGetListFilter getFilter(String str) {
            EGetListFilter en = null;
            if (str != null) {
                for (EGetListFilter ei : EGetListFilter.values()) {
                    if (str.compareTo(ei.getString()) == 0) {
                        en = ei;
                        break;
                    }
                }
            }
            return en;
        }
    }

    /**
     * Reply envelope keys: RESULT is "OK" with the list under CMD_INFO, or "NO" with ERROR_MSG.
     */
    private static final String ESITO_TAG = "RESULT";
    private static final String ESITO_VAL_OK = "OK";
    private static final String ESITO_VAL_ERROR = "NO";
    private static final String ESITO_VAL_OK_TAG_CMD_INFO_TAG = "CMD_INFO";
    private static final String ESITO_VAL_ERROR_ERROR_MSG_TAG = "ERROR_MSG";
    private static final String ESITO_VAL_ERROR_ERROR_LOGIN = "Login has not been done";
    private static final String ESITO_VAL_ERROR_ERROR_MSG_VAL = "Something's wrong";

    /**
     * True only for exactly "get_list"; null or any other case or spacing gives false.
     */
    @Override
    public boolean checkCommandStringMatch(String strCmd) {
        boolean bRet = false;
        if ((strCmd != null) && (strCmd.compareTo(CMD_VAL) == 0)) {
            bRet = true;
        }
        return bRet;
    }

    /**
     * List group types; the same values label both device groups (switch, dimmer and so on) and
     * non-device groups (event, user, rule and so on), and jsonToObjectList and deviceList branch
     * on which kind they are.
     */
    public enum EGetListDeviceType {
        TYPE_DEV_SWITCH(LIST_DEVICE_TYPE_SWITCH_VAL), TYPE_DEV_GEN_SWITCH(LIST_DEVICE_TYPE_GEN_SWITCH_VAL),
        TYPE_DEV_DIMMER(LIST_DEVICE_TYPE_DIMMER_VAL), TYPE_DEV_GEN_DIMMER(LIST_DEVICE_TYPE_GEN_DIMMER_VAL),
        TYPE_DEV_TERMOSTATICHEAD(LIST_DEVICE_TYPE_TERMOSTATICHEAD_VAL),
        TYPE_DEV_TEMPERATURE_HUMIDITY(LIST_DEVICE_TYPE_TEMP_HUMIDITY_VAL),
        TYPE_DEV_MOTION_DETECTOR(LIST_DEVICE_TYPE_MOTION_DETECTOR_VAL),
        TYPE_DEV_MULTI_SENSOR(LIST_DEVICE_TYPE_MULTI_SENSOR_VAL), TYPE_EVENT(LIST_DEVICE_TYPE_EVENT_VAL),
        TYPE_SCENARIO(LIST_DEVICE_TYPE_SCENARIO_VAL), TYPE_USER(LIST_DEVICE_TYPE_USER_VAL),
        TYPE_WIFI_NETWORK(LIST_DEVICE_TYPE_WIFI_NETWORK_VAL), TYPE_RULE(LIST_DEVICE_TYPE_RULE_VAL),
        TYPE_NOTIFICATION(LIST_DEVICE_TYPE_NOTIFICATION_VAL),
        TYPE_DEV_MAGNET_DETECTOR(LIST_DEVICE_TYPE_MAGNET_DETECTOR_VAL),
        TYPE_DEV_FLOOD_DETECTOR(LIST_DEVICE_TYPE_FLOOD_DETECTOR_VAL),
        TYPE_DEV_BENEXT_ALARM_SOUND(LIST_DEVICE_TYPE_BENEXT_ALARM_SOUND_VAL),
        TYPE_DEV_SMOKE_DETECTOR(LIST_DEVICE_TYPE_SMOKE_DETECTOR_VAL),
        TYPE_DEV_CONTACT_USER(LIST_DEVICE_TYPE_CONTACT_USER_VAL), TYPE_DEV_FOSCAM(LIST_DEVICE_TYPE_FOSCAM_VAL),
        TYPE_DEV_ONBOARD_CAM(LIST_DEVICE_TYPE_ONBOARD_CAM_VAL), TYPE_DEV_ONBOARD_MIC(LIST_DEVICE_TYPE_ONBOARD_MIC_VAL),
        TYPE_DEV_DLINK(LIST_DEVICE_TYPE_DLINK), TYPE_DEV_MICRO_MOTOR_CONTROLLOR(LIST_DEVICE_TYPE_MICRO_MOTOR_CONTROLLER_VAL),
        TYPE_DEV_BLUETOOTH(LIST_DEVICE_TYPE_BLUETOOTH),
        TYPE_DEV_IR_REMOTE_CONTROL(LIST_DEVICE_TYPE_IR_REMOTE_CONTROL),
        TYPE_DEV_BPDATA(LIST_DEVICE_TYPE_BPDATA),
        TYPE_DEV_DROPCAM(LIST_DEVICE_TYPE_DROPCAM),
        TYPE_DEV_REMOTE(LIST_DEVICE_TYPE_REMOTE_VAL);


        private String str;

        EGetListDeviceType(String str) {
            this.str = str;
        }

        public String getString() {
            return new String(this.str);
        }

        /**
         * Package-private lookup used by jsonToObjectList; returns null for unknown labels, which
         * makes that group be skipped.
         */
        static EGetListDeviceType getType(String str) {
            EGetListDeviceType en = null;
            if (str != null) {
                for (EGetListDeviceType ei : EGetListDeviceType.values()) {
                    if (str.compareTo(ei.getString()) == 0) {
                        en = ei;
                        break;
                    }
                }
            }
            return en;
        }
    }

    /**
     * Builds {CMD:"get_list", PARAM:{CATEGORY, FILTER}}; returns null if the JSON library throws,
     * so callers must check for null before sending.
     */
    public static JSONObject createGetListCmdMobile(EGetListCategory eCategory, EGetListFilter eFilter) {
        JSONObject jsonCmd = new JSONObject();
        JSONObject jsonParam = new JSONObject();

        try {
            jsonCmd.put("CMD", CMD_VAL);
            jsonParam.put(PARAM_JSON_CATEGORY_TAG, eCategory.getString());
            jsonParam.put(PARAM_JSON_FILTER_TAG, eFilter.getString());

            jsonCmd.put(PARAM_TAG, jsonParam);
        } catch (JSONException e) {
            // Failure is only printed to standard output; the null return is the caller's signal.
            System.out.println("LytProtocol Exception: " + e.toString());
            jsonCmd = null;
        }

        return jsonCmd;
    }

    /**
     * HTTP form of the same command: one pair for category and one for filter, keyed by
     * HttpAPICmdParam.GetList names; the other Param builders start from this list and append to
     * it.
     */
    public static List<NameValuePair> createGetListCmdParam(EGetListCategory eCategory, EGetListFilter eFilter) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair(HttpAPICmdParam.GetList.CATEGORY.getString(), eCategory.getString()));
        nameValuePairs.add(new BasicNameValuePair(HttpAPICmdParam.GetList.FILTER.getString(), eFilter.getString()));

        return nameValuePairs;
    }

    /**
     * Always uses FILTER_AFTER_TIMESTAMP and stores the date as text from DateFormatter;
     * createResponseCentral reads it back with DateFormatter.getDateFromString, so both sides must
     * use the same format.
     */
    public static JSONObject createGetListAfterTimestampCmdMobile(EGetListCategory eCategory, Date d) {
        JSONObject jsonCmd = new JSONObject();
        JSONObject jsonParam = new JSONObject();
        try {
            jsonCmd.put("CMD", CMD_VAL);
            jsonParam.put(PARAM_JSON_CATEGORY_TAG, eCategory.getString());
            jsonParam.put(PARAM_JSON_FILTER_TAG, EGetListFilter.FILTER_AFTER_TIMESTAMP.getString());
            jsonParam.put(PARAM_JSON_TIMESTAMP_TAG, DateFormatter.getStringFromDate(d));
            jsonCmd.put(PARAM_TAG, jsonParam);
        } catch (JSONException e) {
            System.out.println("LytProtocol Exception: " + e.toString());
            jsonCmd = null;
        }

        return jsonCmd;
    }

    /**
     * Reuses createGetListCmdParam with the after_timestamp filter, then appends the formatted
     * TIMESTAMP pair.
     */
    public static List<NameValuePair> createGetListCmdParamAfterTimestamp(EGetListCategory eCategory, Date d) {
        List<NameValuePair> nameValuePairs = createGetListCmdParam(eCategory, EGetListFilter.FILTER_AFTER_TIMESTAMP);

        nameValuePairs.add(new BasicNameValuePair(HttpAPICmdParam.GetList.TIMESTAMP.getString(), DateFormatter.getStringFromDate(d)));

        return nameValuePairs;
    }

    /**
     * Appends the date as text under the DATE key; date must not be null since toString is called
     * on it.
     */
    public static List<NameValuePair> createGetEventListCmdWithDateParam(EGetListCategory eCategory,
                                                                         EGetListFilter eFilter, DateObj date) {
        List<NameValuePair> nameValuePairs = createGetListCmdParam(eCategory, eFilter);

        nameValuePairs.add(new BasicNameValuePair(HttpAPICmdParam.GetList.DATE.getString(), date.toString()));

        return nameValuePairs;
    }

    /**
     * The date goes under the key "date", the same key createResponseCentral reads; the caller's
     * filter is passed as given, so it should be the date filter for the server to use the value.
     */
    public static JSONObject createGetEventListCmdWithDateMobile(EGetListCategory eCategory, EGetListFilter eFilter, DateObj date) {
        JSONObject jsonCmd = new JSONObject();
        JSONObject jsonParam = new JSONObject();
        try {
            jsonCmd.put("CMD", CMD_VAL);
            jsonParam.put(PARAM_JSON_CATEGORY_TAG, eCategory.getString());
            jsonParam.put(PARAM_JSON_FILTER_TAG, eFilter.getString());
            jsonParam.put(PARAM_JSON_FILTER_VAL_DATE, date.toString());
            jsonCmd.put(PARAM_TAG, jsonParam);
        } catch (JSONException e) {
            System.out.println("LytProtocol Exception: " + e.toString());
            jsonCmd = null;
        }
        return jsonCmd;
    }

    /**
     * Joins both dates with "-" into one DATE value; the central parser splits on "-" first and
     * then on "/" in each half, so the text from DateObj.toString must fit that shape.
     */
    public static List<NameValuePair> createGetEventListCmdWith2DatesParam(EGetListCategory eCategory,
                                                                           EGetListFilter eFilter, DateObj date1, DateObj date2) {
        List<NameValuePair> nameValuePairs = createGetListCmdParam(eCategory, eFilter);

        nameValuePairs.add(new BasicNameValuePair(HttpAPICmdParam.GetList.DATE.getString(), date1.toString() + "-"
                + date2.toString()));

        return nameValuePairs;
    }

    /**
     * JSON counterpart of the two-date builder: "first-second" stored under the key "date".
     */
    public static JSONObject createGetEventListCmdWith2DatesMobile(EGetListCategory eCategory, EGetListFilter eFilter,
                                                                   DateObj date1, DateObj date2) {
        JSONObject jsonCmd = new JSONObject();
        JSONObject jsonParam = new JSONObject();
        try {
            jsonCmd.put("CMD", CMD_VAL);
            jsonParam.put(PARAM_JSON_CATEGORY_TAG, eCategory.getString());
            jsonParam.put(PARAM_JSON_FILTER_TAG, eFilter.getString());
            jsonParam.put(PARAM_JSON_FILTER_VAL_DATE, date1.toString() + "-" + date2.toString());
            jsonCmd.put(PARAM_TAG, jsonParam);
        } catch (JSONException e) {
            System.out.println("LytProtocol Exception: " + e.toString());
            jsonCmd = null;
        }

        return jsonCmd;
    }

    /**
     * Sends the entity type's numeric type_code as text under the ENTITY key.
     */
    public static List<NameValuePair> createGetEventListCmdWithEntityParam(EGetListCategory eCategory,
                                                                           EGetListFilter eFilter, ConstantValueLYT.LYT_ENTITY_TYPE type) {
        List<NameValuePair> nameValuePairs = createGetListCmdParam(eCategory, eFilter);

        nameValuePairs.add(new BasicNameValuePair(HttpAPICmdParam.GetList.ENTITY.getString(), type.type_code + ""));

        return nameValuePairs;
    }

    /**
     * Stores type_code under the key "entity"; createResponseCentral reads it with getInt.
     */
    public static JSONObject createGetEventListCmdWithEntityMobile(EGetListCategory eCategory, EGetListFilter eFilter,
                                                                    ConstantValueLYT.LYT_ENTITY_TYPE type) {
        JSONObject jsonCmd = new JSONObject();
        JSONObject jsonParam = new JSONObject();
        try {
            jsonCmd.put("CMD", CMD_VAL);
            jsonParam.put(PARAM_JSON_CATEGORY_TAG, eCategory.getString());
            jsonParam.put(PARAM_JSON_FILTER_TAG, eFilter.getString());
            jsonParam.put(PARAM_JSON_FILTER_VAL_DEVICE_TYPE, type.type_code);
            jsonCmd.put(PARAM_TAG, jsonParam);
        } catch (JSONException e) {
            System.out.println("LytProtocol Exception: " + e.toString());
            jsonCmd = null;
        }
        return jsonCmd;
    }

    /**
     * Sends the macro category number as text under the MACRO_CATEGORY key.
     */
    public static List<NameValuePair> createGetEventListCmdWithMacroCategoryParam(EGetListCategory eCategory,
                                                                                  EGetListFilter eFilter, MacroCategoria macCat) {
        List<NameValuePair> nameValuePairs = createGetListCmdParam(eCategory, eFilter);

        nameValuePairs.add(new BasicNameValuePair(HttpAPICmdParam.GetList.MACRO_CATEGORY.getString(), macCat.macroNum
                + ""));

        return nameValuePairs;
    }

    /**
     * Stores macroNum under "macro_category"; the central side maps it back with
     * MacroCategoria.getMacro.
     */
    public static JSONObject createGetEventListCmdWithMacroCategoryMobile(EGetListCategory eCategory,
                                                                          EGetListFilter eFilter, MacroCategoria macCat) {
        JSONObject jsonCmd = new JSONObject();
        JSONObject jsonParam = new JSONObject();
        try {
            jsonCmd.put("CMD", CMD_VAL);
            jsonParam.put(PARAM_JSON_CATEGORY_TAG, eCategory.getString());
            jsonParam.put(PARAM_JSON_FILTER_TAG, eFilter.getString());
            jsonParam.put(PARAM_JSON_FILTER_VAL_MACRO_CATEGORY, macCat.macroNum);
            jsonCmd.put(PARAM_TAG, jsonParam);
        } catch (JSONException e) {
            System.out.println("LytProtocol Exception: " + e.toString());
            jsonCmd = null;
        }
        return jsonCmd;
    }

    /**
     * Builds a command with COMPLEX_FILTER instead of FILTER; on the central side its presence
     * sends the request straight to the EventFilter_V2 path, whatever else PARAM holds.
     */
    public static JSONObject createGetEventComplexListCmd(EGetListCategory eCategory, JSONObject jsonComplexFilter) {
        JSONObject jsonCmd = new JSONObject();
        JSONObject jsonParam = new JSONObject();
        try {
            jsonCmd.put("CMD", CMD_VAL);
            jsonParam.put(PARAM_JSON_CATEGORY_TAG, eCategory.getString());
            jsonParam.put(PARAM_JSON_COMPLEX_FILTER_TAG, jsonComplexFilter);
            jsonCmd.put(PARAM_TAG, jsonParam);
        } catch (JSONException e) {
            System.out.println("LytProtocol Exception: " + e.toString());
            jsonCmd = null;
        }

        return jsonCmd;
    }

    /**
     * EVENT_NUMBER is added only for FILTER_LAST_N; for any other filter eventNumber is dropped,
     * for example FILTER_ALL with 50 yields just CATEGORY and FILTER.
     */
    public static JSONObject createGetListEventCmdMobile(EGetListCategory eCategory, EGetListFilter eFilter,
                                                         int eventNumber) {
        JSONObject jsonCmd = new JSONObject();
        JSONObject jsonParam = new JSONObject();

        try {
            jsonCmd.put("CMD", CMD_VAL);
            jsonParam.put(PARAM_JSON_CATEGORY_TAG, eCategory.getString());
            jsonParam.put(PARAM_JSON_FILTER_TAG, eFilter.getString());

            if (eFilter.equals(EGetListFilter.FILTER_LAST_N)) {
                jsonParam.put(PARAM_JSON_EVENT_NUMBER_TAG, eventNumber);
            }

            jsonCmd.put(PARAM_TAG, jsonParam);
        } catch (JSONException e) {
            System.out.println("LytProtocol Exception: " + e.toString());
            jsonCmd = null;
        }

        return jsonCmd;
    }

    /**
     * HTTP counterpart of createGetListEventCmdMobile with the same last_n-only rule for the event
     * number.
     */
    public static List<NameValuePair> createGetListEventCmdParam(EGetListCategory eCategory, EGetListFilter eFilter,
                                                                 int eventNumber) {
        List<NameValuePair> nameValuePairs = createGetListCmdParam(eCategory, eFilter);

        if (eFilter.equals(EGetListFilter.FILTER_LAST_N)) {
            nameValuePairs.add(new BasicNameValuePair(HttpAPICmdParam.GetList.EVENT_NUMBER.getString(), eventNumber
                    + ""));
        }

        return nameValuePairs;
    }

    /**
     * Central-side handler: parses PARAM, chooses one list source, and writes the outcome into
     * jsonCmd, returning that same object. Missing PARAM, category, filter, event number or a
     * malformed timestamp raise LytException with code 400; any other failure that leaves the list
     * null yields RESULT "NO" with a generic message.
     */
    @Override
    public JSONObject createResponseCentral(JSONObject jsonCmd, LytProtocol protocol,
                                            EProtocolVersion protocolVersion) throws LytException {
        JSONObject jsonParam;
        EGetListCategory eCategory;
        EGetListFilter eFilter = null;
        JSONObject jsonComplexFilter = null;
        DateObj date1 = null;
        DateObj date2 = null;
        MacroCategoria macroCategoria = null;
        JSONArray jsonList = null;

        try {
            // getJSONObject throws when PARAM is absent or not an object, which is turned into the
            // 400 error.
            jsonParam = jsonCmd.getJSONObject(PARAM_TAG);
        } catch (JSONException e) {
            throw new LytException(400, "provide the PARAM tag");
        }
        try {
            // A present but unknown category string yields null here rather than an exception.
            eCategory = EGetListCategory.getCategory(jsonParam.getString(PARAM_JSON_CATEGORY_TAG));
        } catch (JSONException e) {
            throw new LytException(400, "provide the category");
        }

        try {
            // isNull is true both when COMPLEX_FILTER is absent and when it is JSON null; only
            // then is the plain FILTER required.
            if (jsonParam.isNull(PARAM_JSON_COMPLEX_FILTER_TAG)) {
                eFilter = EGetListFilter.getFilter(jsonParam.getString(PARAM_JSON_FILTER_TAG));
            } else {
                jsonComplexFilter = jsonParam.getJSONObject(PARAM_JSON_COMPLEX_FILTER_TAG);
            }
        } catch (JSONException e) {
            throw new LytException(400, "provide the FILTER or COMPLEX FILTER tag");
        }
        try {
            // The date key is optional: if it is missing, the JSONException is swallowed and date1
            // and date2 stay null.
            String date = jsonParam.getString(PARAM_JSON_FILTER_VAL_DATE);
            String[] d1;
            // "d/m/y-d/m/y" gives two dates, otherwise a single "d/m/y" date
            try {
                // For input without "-", dates has one element, so dates[1] throws and the catch
                // below reparses the whole string as one date; for "a/b/c-x/y/z" both halves are
                // parsed.
                String[] dates = date.split("-");
                d1 = dates[0].split("/");
                String[] d2 = dates[1].split("/");
                date2 = new DateObj(Integer.valueOf(d2[0]), Integer.valueOf(d2[1]), Integer.valueOf(d2[2]));
            } catch (Exception e) {
                d1 = date.split("/");
            }
            // date1 is built from the first three "/"-separated fields in order, as day, month,
            // year per the comment above.
            date1 = new DateObj(Integer.valueOf(d1[0]), Integer.valueOf(d1[1]), Integer.valueOf(d1[2]));
        } catch (JSONException e) {

        }
        try {
            int type = jsonParam.getInt(PARAM_JSON_FILTER_VAL_DEVICE_TYPE);
            LYT_ENTITY_TYPE.getLYTtype(type);
        } catch (JSONException e) {

        }
        // Optional macro category: a missing key leaves macroCategoria null.
        try {
            int macro = jsonParam.getInt(PARAM_JSON_FILTER_VAL_MACRO_CATEGORY);
            macroCategoria = MacroCategoria.getMacro(macro);
        } catch (JSONException e) {

        }
        // A complex filter takes precedence over every simple filter; a JSONException while
        // building EventFilter_V2 is printed and leaves jsonList null, giving a "NO" reply.
        if (jsonComplexFilter != null) {
            try {
                EventFilter_V2 eventFilter_V2 = new EventFilter_V2(jsonComplexFilter);
                jsonList = getEventComplexList(eventFilter_V2, protocolVersion);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (eFilter != null) {

            // The filter branches are tested in a fixed order; only filters not matched here (all,
            // input, output, after_timestamp) reach the category-based lookup below.
            if (eFilter.equals(EGetListFilter.FILTER_LAST_N)) {
                int eventNumber;

                try {
                    // Required only for last_n; for example EVENT_NUMBER 20 leads to an
                    // EventFilter_V2 built from 20.
                    eventNumber = jsonParam.getInt(PARAM_JSON_EVENT_NUMBER_TAG);
                } catch (JSONException e) {
                    throw new LytException(400, "provide the event number");
                }

                jsonList = getEventList(eventNumber, protocolVersion);

            } else if (eFilter.equals(EGetListFilter.FILTER_DATE)) {
                // Uses date1 as parsed above; with no date key it passes null on to
                // EventFilter_V2.
                jsonList = getEventList(date1, protocolVersion);
            } else if (eFilter.equals(EGetListFilter.FILTER_TWO_DATES)) {
                // Uses both parsed dates; when only one date was supplied, date2 is null.
                jsonList = getEventList(date1, date2, protocolVersion);
            } else if (eFilter.equals(EGetListFilter.FILTER_DEVICE_TYPE)) {
                jsonList = null;
            } else if (eFilter.equals(EGetListFilter.FILTER_MACRO_CATEGORY)) {
                // macroCategoria is whatever MacroCategoria.getMacro returned, or null when the
                // key was missing.
                jsonList = getEventList(macroCategoria, protocolVersion);
            } else {
                // after_timestamp is handled specially only for notifications; for other
                // categories it falls through to getObjList as a normal filter.
                if (eCategory.equals(EGetListCategory.CATEGORY_NOTIFICATIONS)
                        && eFilter.equals(EGetListFilter.FILTER_AFTER_TIMESTAMP)) {
                    try {
                        // The timestamp must be present and parse with DateFormatter; both failure
                        // kinds give the same 400 message.
                        jsonList = getNotificationList(DateFormatter.getDateFromString(jsonParam
                                .getString(PARAM_JSON_TIMESTAMP_TAG)));
                    } catch (JSONException e) {
                        throw new LytException(400,
                                "provide the timetsamp in format " + DateFormatter.getFormatString());
                    } catch (ParseException e) {
                        throw new LytException(400,
                                "provide the timetsamp in format " + DateFormatter.getFormatString());
                    }
                } else {
                    // getObjList returns null when category or filter is null, which ends in a
                    // "NO" reply.
                    jsonList = getObjList(eCategory, eFilter, protocolVersion);
                }
            }

        }

        try {
            // The reply is written into the incoming command object, so CMD and PARAM remain
            // alongside RESULT and CMD_INFO or ERROR_MSG.
            if (jsonList != null) {
                jsonCmd.put(ESITO_TAG, ESITO_VAL_OK);
                jsonCmd.put(ESITO_VAL_OK_TAG_CMD_INFO_TAG, jsonList);
            } else {
                jsonCmd.put(ESITO_TAG, ESITO_VAL_ERROR);
                jsonCmd.put(ESITO_VAL_ERROR_ERROR_MSG_TAG, ESITO_VAL_ERROR_ERROR_MSG_VAL);
            }
        } catch (JSONException e) {
            // Only a failure while writing the reply itself reaches here; it is logged and
            // rethrown as LytException.
            LYT_Log log = new LYT_Log(LytCommandGetList.class);
            log.print(e.getMessage());
            throw new LytException("errore nel commando: " + e.getMessage());
        }

        return jsonCmd;
    }

    /**
     * Requesting-side parse of a reply: returns a filled DeviceContainer only when RESULT is
     * exactly "OK" and CMD_INFO is an array; in any other case, including a missing RESULT, it
     * returns null.
     */
    public static DeviceContainer checkGetListResponseMobile(JSONObject jsonCmdAnswer) {
        DeviceContainer dc = null;
        try {
            if (jsonCmdAnswer.getString(ESITO_TAG).compareTo(ESITO_VAL_OK) == 0) {
                dc = jsonToObjectList(jsonCmdAnswer.getJSONArray(ESITO_VAL_OK_TAG_CMD_INFO_TAG));
            }
        } catch (JSONException e) {

        }

        return dc;
    }

    /**
     * Walks each reply group, reads its LIST_TYPE, and puts every entry into dc under that type.
     * Device groups are converted to entity objects, other groups are stored as raw JSONObjects. A
     * JSONException stops only the current group, keeping the entries already added from it.
     */
    private static DeviceContainer jsonToObjectList(JSONArray jsonList) {
        DeviceContainer dc = new DeviceContainer();
        EGetListDeviceType eDevType;
        JSONObject jsonObj;
        JSONArray jsonDevList;
        if (jsonList != null) {
            for (int j = 0; j < jsonList.length(); j++) {
                try {
                    jsonObj = jsonList.getJSONObject(j);
                    // An unknown or missing label yields null (or an exception), and that group is
                    // skipped.
                    eDevType = EGetListDeviceType.getType(jsonObj.getString(LIST_DEVICE_TYPE_TAG));
                    if (eDevType != null) {
                        switch (eDevType) {
                            case TYPE_DEV_SWITCH:
                            case TYPE_DEV_GEN_SWITCH:
                            case TYPE_DEV_DIMMER:
                            case TYPE_DEV_GEN_DIMMER:
                            case TYPE_DEV_TERMOSTATICHEAD:
                            case TYPE_DEV_TEMPERATURE_HUMIDITY:
                            case TYPE_DEV_MOTION_DETECTOR:
                            case TYPE_DEV_MULTI_SENSOR:
                            case TYPE_DEV_MAGNET_DETECTOR:
                            case TYPE_DEV_FLOOD_DETECTOR:
                            case TYPE_DEV_BENEXT_ALARM_SOUND:
                            case TYPE_DEV_SMOKE_DETECTOR:
                            case TYPE_DEV_FOSCAM:
                            case TYPE_DEV_ONBOARD_CAM:
                            case TYPE_DEV_ONBOARD_MIC:
                            case TYPE_DEV_DLINK:
                            case TYPE_DEV_MICRO_MOTOR_CONTROLLOR:
                            case TYPE_DEV_BLUETOOTH:
                            case TYPE_DEV_IR_REMOTE_CONTROL:
                            case TYPE_DEV_DROPCAM:
                            case TYPE_DEV_REMOTE:

                                // Each device entry is the {CLASS, JSONOBJ} wrapper;
                                // getObjectFromJsonDevice may return null for a malformed entry,
                                // and that null is still stored.
                                jsonDevList = jsonObj.getJSONArray(DEVICE_LIST_TAG);
                                for (int i = 0; i < jsonDevList.length(); i++) {
                                    dc.putDeviceInList(eDevType, getObjectFromJsonDevice(jsonDevList.getJSONObject(i)));
                                }

                                break;
                            case TYPE_EVENT:
                            case TYPE_SCENARIO:
                            case TYPE_USER:
                            case TYPE_WIFI_NETWORK:
                            case TYPE_RULE:
                            case TYPE_NOTIFICATION:
                            case TYPE_DEV_CONTACT_USER:
                                // Non-device groups carry plain objects, such as events or users,
                                // without a CLASS wrapper, so they are stored as-is.
                                jsonDevList = jsonObj.getJSONArray(DEVICE_LIST_TAG);
                                for (int i = 0; i < jsonDevList.length(); i++) {
                                    // Reusing jsonObj does not affect the outer loop, because the
                                    // outer loop reloads it from jsonList on each pass.
                                    jsonObj = jsonDevList.getJSONObject(i);
                                    dc.putDeviceInList(eDevType, jsonObj);
                                }

                                break;
                            default:
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return dc;
    }

    /**
     * Chooses the entity class from the CLASS tag and builds it from the JSONOBJ payload. Any
     * unmatched tag is treated as an external module device. Returns null if CLASS or JSONOBJ is
     * missing or a constructor throws JSONException.
     */
    private static LYT_EntitySuperObj getObjectFromJsonDevice(JSONObject jsonDevice) {
        LYT_EntitySuperObj devObj = null;
        try {
            String strDev = jsonDevice.getString(CLASS_TAG);
            // Tags are compared exactly; "ipcam_type_1", "onboard_cam", "onboard_mic" and "remote"
            // here are the same strings as the matching list-type labels.
            if (strDev.compareTo(CLASS_VAL_ZWAVE) == 0) {

                devObj = new LYT_ZWDeviceObj(jsonDevice.getJSONObject(JSON_OBJ_TAG));
            } else if (strDev.compareTo(CLASS_VAL_ZIGBEE) == 0) {

                devObj = new LYT_ZBDeviceObj(jsonDevice.getJSONObject(JSON_OBJ_TAG));
            } else if (strDev.compareTo(CLASS_VAL_FOSCAM) == 0) {

                devObj = new LYT_FoscamObj(jsonDevice.getJSONObject(JSON_OBJ_TAG));
            } else if (strDev.compareTo(CLASS_VAL_ONBOARD_CAM) == 0) {

                devObj = new LYT_OnBoardCamObj(jsonDevice.getJSONObject(JSON_OBJ_TAG));
            } else if (strDev.compareTo(CLASS_VAL_ONBOARD_MIC) == 0) {

                devObj = new LYT_OnBoardMicrophoneObj(jsonDevice.getJSONObject(JSON_OBJ_TAG));
            } else if (strDev.compareTo(CLASS_VAL_DLINK) == 0) {

                devObj = new LYT_DLinkObj(jsonDevice.getJSONObject(JSON_OBJ_TAG));
            } else if (strDev.compareTo(CLASS_VAL_BLE) == 0) {

                devObj = new LYT_BluetoothObj(jsonDevice.getJSONObject(JSON_OBJ_TAG));
            } else if (strDev.compareTo(CLASS_VAL_IRRC) == 0) {

                devObj = new LYT_RemoteControlObj(jsonDevice.getJSONObject(JSON_OBJ_TAG));
            } else if (strDev.compareTo(CLASS_VAL_DROPCAM) == 0) {

                devObj = new LYT_DropcamObj(jsonDevice.getJSONObject(JSON_OBJ_TAG));
            } else if (strDev.compareTo(CLASS_VAL_RS) == 0) {

                devObj = new LYT_RSDeviceObj(jsonDevice.getJSONObject(JSON_OBJ_TAG));
            } else if (strDev.compareTo(CLASS_VAL_OBD) == 0) {

                devObj = new LYT_OnBoardDeviceObj(jsonDevice.getJSONObject(JSON_OBJ_TAG));
            } else {
                // Fallback for tags not listed above, so external module devices can use their own
                // CLASS strings.
                devObj = new LYT_ExternalModuleDevice(jsonDevice.getJSONObject(JSON_OBJ_TAG));
            }
        } catch (JSONException e) {

        }
        return devObj;
    }

    /**
     * Guards getList against a null category or filter, either of which yields null and hence a
     * "NO" reply.
     */
    private static JSONArray getObjList(EGetListCategory eCategory, EGetListFilter eFilter, EProtocolVersion version) {
        JSONArray jsonList = null;

        if (eCategory != null && eFilter != null) {
            jsonList = getList(eCategory, eFilter, version);
        }

        return jsonList;
    }

    /**
     * Convenience form that appends to a fresh array and lets the switch in the full overload
     * choose the CLASS tag.
     */
    private static JSONArray deviceList(DeviceContainer dc, EGetListDeviceType devType) {
        return deviceList(dc, devType, null, null);
    }

    /**
     * Fresh array with an explicit CLASS tag, bypassing the switch.
     */
    private static JSONArray deviceList(DeviceContainer dc, EGetListDeviceType devType, String deviceType) {
        return deviceList(dc, devType, null, deviceType);
    }

    /**
     * Converts the JSONObjects stored in dc under devType and appends them to jsonDevList. With
     * deviceType given, each is wrapped with that CLASS. Otherwise the switch picks a tag, or
     * passes non-device objects through unwrapped. Returns the same array it appended to, so calls
     * can be chained to merge sources. Returns null on a JSONException, stopping at that element.
     */
    private static JSONArray deviceList(DeviceContainer dc, EGetListDeviceType devType, JSONArray jsonDevList,
                                        String deviceType) {
        // A null jsonDevList starts a new list; a non-null one is extended in place, which is how
        // getList accumulates several sources into one group.
        if (jsonDevList == null) {
            jsonDevList = new JSONArray();
        }
        // A type absent from the container gives null, and the method then returns the input array
        // unchanged, or empty if a new one was created.
        ArrayList<Object> al = dc.getDeviceArrayList(devType);
        if (al != null) {

            for (int i = 0; i < al.size(); i++) {
                try {
                    // The cast relies on every item in the container being a JSONObject; other
                    // item types would throw ClassCastException, which the catch here does not
                    // handle.
                    JSONObject jsonObj = (JSONObject) al.get(i);
                    JSONObject jsonObj2 = new JSONObject();
                    if (deviceType != null) {
                        jsonObj2.put(CLASS_TAG, deviceType);
                        jsonObj2.put(JSON_OBJ_TAG, jsonObj);
                    } else {
                        // Without an explicit tag, most Z-Wave-style device types, including
                        // TYPE_DEV_REMOTE, are tagged "zwave"; camera, link and radio types get
                        // their own tag.
                        switch (devType) {
                            case TYPE_DEV_SWITCH:
                            case TYPE_DEV_GEN_SWITCH:
                            case TYPE_DEV_DIMMER:
                            case TYPE_DEV_TERMOSTATICHEAD:
                            case TYPE_DEV_TEMPERATURE_HUMIDITY:
                            case TYPE_DEV_MOTION_DETECTOR:
                            case TYPE_DEV_MULTI_SENSOR:
                            case TYPE_DEV_MAGNET_DETECTOR:
                            case TYPE_DEV_FLOOD_DETECTOR:
                            case TYPE_DEV_BENEXT_ALARM_SOUND:
                            case TYPE_DEV_SMOKE_DETECTOR:
                            case TYPE_DEV_MICRO_MOTOR_CONTROLLOR:
                            case TYPE_DEV_REMOTE:
                                jsonObj2.put(CLASS_TAG, CLASS_VAL_ZWAVE);
                                jsonObj2.put(JSON_OBJ_TAG, jsonObj);
                                break;
                            case TYPE_EVENT:
                            case TYPE_SCENARIO:
                            case TYPE_USER:
                            case TYPE_WIFI_NETWORK:
                            case TYPE_RULE:
                            case TYPE_NOTIFICATION:
                            case TYPE_DEV_CONTACT_USER:
                                // Non-device entries are appended directly, with no CLASS or
                                // JSONOBJ wrapper, matching how jsonToObjectList reads them back.
                                jsonObj2 = jsonObj;
                                break;
                            case TYPE_DEV_FOSCAM:
                                jsonObj2.put(CLASS_TAG, CLASS_VAL_FOSCAM);
                                jsonObj2.put(JSON_OBJ_TAG, jsonObj);
                                break;
                            case TYPE_DEV_ONBOARD_CAM:
                                jsonObj2.put(CLASS_TAG, CLASS_VAL_ONBOARD_CAM);
                                jsonObj2.put(JSON_OBJ_TAG, jsonObj);
                                break;
                            case TYPE_DEV_DLINK:
                                jsonObj2.put(CLASS_TAG, CLASS_VAL_DLINK);
                                jsonObj2.put(JSON_OBJ_TAG, jsonObj);
                                break;
                            case TYPE_DEV_BLUETOOTH:
                                jsonObj2.put(CLASS_TAG, CLASS_VAL_BLE);
                                jsonObj2.put(JSON_OBJ_TAG, jsonObj);
                                break;
                            case TYPE_DEV_IR_REMOTE_CONTROL:
                                jsonObj2.put(CLASS_TAG, CLASS_VAL_IRRC);
                                jsonObj2.put(JSON_OBJ_TAG, jsonObj);
                                break;
                            case TYPE_DEV_DROPCAM:
                                jsonObj2.put(CLASS_TAG, CLASS_VAL_DROPCAM);
                                jsonObj2.put(JSON_OBJ_TAG, jsonObj);
                                break;
                            default:
                                break;
                        }
                    }
                    jsonDevList.put(jsonObj2);
                } catch (JSONException e) {
                    e.printStackTrace();
                    jsonDevList = null;
                    break;
                }
            }
        }
        return jsonDevList;
    }

    /**
     * Builds the reply array for one category. For devices it queries each source once, then emits
     * one group per device type, merging sources in a fixed order. Any JSONException while
     * building the device groups discards the whole list as null. Notifications return an empty
     * array here.
     */
    private static JSONArray getList(EGetListCategory eCategory, EGetListFilter eFilter, EProtocolVersion version) {
        JSONArray jsonList = new JSONArray();

        switch (eCategory) {
            case CATEGORY_DEVICE: {
                // Each source is queried with the same filter, so input or output filtering
                // applies to Z-Wave, Zigbee, on-board, radio-security and BLE containers alike.
                DeviceList devList = new ZwaveDeviceGetList(version);
                DeviceContainer dc = devList.getDeviceList(eFilter);

                DeviceList devList2 = new ZigbeeDeviceGetList(version);
                DeviceContainer dc2 = devList2.getDeviceList(eFilter);

                DeviceList devList3 = new OnBoardDeviceGetList(version);
                DeviceContainer dconboard = devList3.getDeviceList(eFilter);

                DeviceList devList4 = new RsDeviceGetList();
                DeviceContainer dcradiosecurity = devList4.getDeviceList(eFilter);

                DeviceList devList5 = new BleDeviceList(version);
                DeviceContainer bleDc = devList5.getDeviceList(eFilter);

                // External module containers are fetched once and each is handed every group's
                // array below; since deviceListEM's return value is ignored, any contribution from
                // them has to be made to that array.
                ArrayList<ExModuleDeviceContainer> externalDeviceContainer = ExternalModulesIntegrator.getInstance()
                        .getExternalDeviceContainerList(eFilter);

                JSONObject jsonObj = new JSONObject();
                JSONArray templist = null;
                try {

                    jsonObj.put(LIST_DEVICE_TYPE_TAG, LIST_DEVICE_TYPE_SWITCH_VAL);
                    // Z-Wave entries come first, then Zigbee is appended to the same templist; the
                    // order of calls sets the order of devices in the reply.
                    templist = deviceList(dc, EGetListDeviceType.TYPE_DEV_SWITCH, null, CLASS_VAL_ZWAVE);
                    templist = deviceList(dc2, EGetListDeviceType.TYPE_DEV_SWITCH, templist, CLASS_VAL_ZIGBEE);
                    for (ExModuleDeviceContainer mdc : externalDeviceContainer) {
                        mdc.deviceListEM(EGetListDeviceType.TYPE_DEV_SWITCH, templist);
                    }
                    jsonObj.put(DEVICE_LIST_TAG, templist);
                    jsonList.put(jsonObj);

                    JSONObject jsonObj1 = new JSONObject();
                    jsonObj1.put(LIST_DEVICE_TYPE_TAG, LIST_DEVICE_TYPE_GEN_SWITCH_VAL);
                    templist = deviceList(dc, EGetListDeviceType.TYPE_DEV_GEN_SWITCH, null, CLASS_VAL_ZWAVE);
                    templist = deviceList(dc2, EGetListDeviceType.TYPE_DEV_GEN_SWITCH, templist, CLASS_VAL_ZIGBEE);
                    for (ExModuleDeviceContainer mdc : externalDeviceContainer) {
                        mdc.deviceListEM(EGetListDeviceType.TYPE_DEV_GEN_SWITCH, templist);
                    }
                    jsonObj1.put(DEVICE_LIST_TAG, templist);
                    jsonList.put(jsonObj1);

                    JSONObject jsonObj2 = new JSONObject();
                    jsonObj2.put(LIST_DEVICE_TYPE_TAG, LIST_DEVICE_TYPE_DIMMER_VAL);
                    templist = deviceList(dc, EGetListDeviceType.TYPE_DEV_DIMMER, null, CLASS_VAL_ZWAVE);
                    templist = deviceList(dc2, EGetListDeviceType.TYPE_DEV_DIMMER, templist, CLASS_VAL_ZIGBEE);
                    for (ExModuleDeviceContainer mdc : externalDeviceContainer) {
                        mdc.deviceListEM(EGetListDeviceType.TYPE_DEV_DIMMER, templist);
                    }
                    jsonObj2.put(DEVICE_LIST_TAG, templist);
                    jsonList.put(jsonObj2);

                    JSONObject jsonObj3 = new JSONObject();
                    jsonObj3.put(LIST_DEVICE_TYPE_TAG, LIST_DEVICE_TYPE_GEN_DIMMER_VAL);
                    templist = deviceList(dc, EGetListDeviceType.TYPE_DEV_GEN_DIMMER, null, CLASS_VAL_ZWAVE);
                    templist = deviceList(dc2, EGetListDeviceType.TYPE_DEV_GEN_DIMMER, templist, CLASS_VAL_ZIGBEE);
                    for (ExModuleDeviceContainer mdc : externalDeviceContainer) {
                        mdc.deviceListEM(EGetListDeviceType.TYPE_DEV_GEN_DIMMER, templist);
                    }
                    jsonObj3.put(DEVICE_LIST_TAG, templist);
                    jsonList.put(jsonObj3);

                    JSONObject jsonObj4 = new JSONObject();
                    jsonObj4.put(LIST_DEVICE_TYPE_TAG, LIST_DEVICE_TYPE_MOTION_DETECTOR_VAL);
                    // Here the Z-Wave part uses the switch default, which also tags it "zwave";
                    // radio-security devices are then appended with tag "radiosecurity".
                    templist = deviceList(dc, EGetListDeviceType.TYPE_DEV_MOTION_DETECTOR);
                    templist = deviceList(dc2, EGetListDeviceType.TYPE_DEV_MOTION_DETECTOR, templist, CLASS_VAL_ZIGBEE);
                    templist = deviceList(dcradiosecurity, EGetListDeviceType.TYPE_DEV_MOTION_DETECTOR, templist,
                            CLASS_VAL_RS);
                    for (ExModuleDeviceContainer mdc : externalDeviceContainer) {
                        mdc.deviceListEM(EGetListDeviceType.TYPE_DEV_MOTION_DETECTOR, templist);
                    }
                    jsonObj4.put(DEVICE_LIST_TAG, templist);
                    jsonList.put(jsonObj4);

                    JSONObject jsonObj5 = new JSONObject();
                    // The multi-sensor group is included only for protocol V8 or later; older
                    // clients get one group fewer, 19 device groups instead of 20.
                    if (version.isAtLeast(EProtocolVersion.V8)) {
                        jsonObj5.put(LIST_DEVICE_TYPE_TAG, LIST_DEVICE_TYPE_MULTI_SENSOR_VAL);
                        templist = deviceList(dc, EGetListDeviceType.TYPE_DEV_MULTI_SENSOR);
                        templist = deviceList(dc2, EGetListDeviceType.TYPE_DEV_MULTI_SENSOR, templist, CLASS_VAL_ZIGBEE);
                        templist = deviceList(dcradiosecurity, EGetListDeviceType.TYPE_DEV_MULTI_SENSOR, templist,
                                CLASS_VAL_RS);
                        for (ExModuleDeviceContainer mdc : externalDeviceContainer) {
                            mdc.deviceListEM(EGetListDeviceType.TYPE_DEV_MULTI_SENSOR, templist);
                        }
                        jsonObj5.put(DEVICE_LIST_TAG, templist);
                        jsonList.put(jsonObj5);
                    }

                    JSONObject jsonObj6 = new JSONObject();
                    jsonObj6.put(LIST_DEVICE_TYPE_TAG, LIST_DEVICE_TYPE_MAGNET_DETECTOR_VAL);
                    templist = deviceList(dc, EGetListDeviceType.TYPE_DEV_MAGNET_DETECTOR);
                    templist = deviceList(dc2, EGetListDeviceType.TYPE_DEV_MAGNET_DETECTOR, templist, CLASS_VAL_ZIGBEE);
                    templist = deviceList(dcradiosecurity, EGetListDeviceType.TYPE_DEV_MAGNET_DETECTOR, templist,
                            CLASS_VAL_RS);
                    for (ExModuleDeviceContainer mdc : externalDeviceContainer) {
                        mdc.deviceListEM(EGetListDeviceType.TYPE_DEV_MAGNET_DETECTOR, templist);
                    }
                    jsonObj6.put(DEVICE_LIST_TAG, templist);
                    jsonList.put(jsonObj6);

                    JSONObject jsonObj7 = new JSONObject();
                    jsonObj7.put(LIST_DEVICE_TYPE_TAG, LIST_DEVICE_TYPE_FLOOD_DETECTOR_VAL);
                    templist = deviceList(dc, EGetListDeviceType.TYPE_DEV_FLOOD_DETECTOR);
                    templist = deviceList(dc2, EGetListDeviceType.TYPE_DEV_FLOOD_DETECTOR, templist, CLASS_VAL_ZIGBEE);
                    for (ExModuleDeviceContainer mdc : externalDeviceContainer) {
                        mdc.deviceListEM(EGetListDeviceType.TYPE_DEV_FLOOD_DETECTOR, templist);
                    }
                    jsonObj7.put(DEVICE_LIST_TAG, templist);
                    jsonList.put(jsonObj7);

                    JSONObject jsonObj8 = new JSONObject();
                    jsonObj8.put(LIST_DEVICE_TYPE_TAG, LIST_DEVICE_TYPE_SMOKE_DETECTOR_VAL);
                    templist = deviceList(dc, EGetListDeviceType.TYPE_DEV_SMOKE_DETECTOR);
                    templist = deviceList(dc2, EGetListDeviceType.TYPE_DEV_SMOKE_DETECTOR, templist, CLASS_VAL_ZIGBEE);
                    templist = deviceList(dcradiosecurity, EGetListDeviceType.TYPE_DEV_SMOKE_DETECTOR, templist,
                            CLASS_VAL_RS);
                    for (ExModuleDeviceContainer mdc : externalDeviceContainer) {
                        mdc.deviceListEM(EGetListDeviceType.TYPE_DEV_SMOKE_DETECTOR, templist);
                    }
                    jsonObj8.put(DEVICE_LIST_TAG, templist);
                    jsonList.put(jsonObj8);

                    JSONObject jsonObj9 = new JSONObject();
                    jsonObj9.put(LIST_DEVICE_TYPE_TAG, LIST_DEVICE_TYPE_BENEXT_ALARM_SOUND_VAL);
                    templist = deviceList(dc, EGetListDeviceType.TYPE_DEV_BENEXT_ALARM_SOUND);
                    templist = deviceList(dc2, EGetListDeviceType.TYPE_DEV_BENEXT_ALARM_SOUND, templist, CLASS_VAL_ZIGBEE);
                    for (ExModuleDeviceContainer mdc : externalDeviceContainer) {
                        mdc.deviceListEM(EGetListDeviceType.TYPE_DEV_BENEXT_ALARM_SOUND, templist);
                    }
                    jsonObj9.put(DEVICE_LIST_TAG, templist);
                    jsonList.put(jsonObj9);

                    JSONObject jsonObj10 = new JSONObject();
                    jsonObj10.put(LIST_DEVICE_TYPE_TAG, LIST_DEVICE_TYPE_TERMOSTATICHEAD_VAL);
                    templist = deviceList(dc, EGetListDeviceType.TYPE_DEV_TERMOSTATICHEAD);
                    for (ExModuleDeviceContainer mdc : externalDeviceContainer) {
                        mdc.deviceListEM(EGetListDeviceType.TYPE_DEV_TERMOSTATICHEAD, templist);
                    }
                    // Only the thermostatic-head group is deduplicated, and only after external
                    // modules have added their entries, so a device reported by two sources
                    // appears once.
                    templist = checkVisibility(templist);
                    jsonObj10.put(DEVICE_LIST_TAG, templist);
                    jsonList.put(jsonObj10);

                    JSONObject jsonObj11 = new JSONObject();
                    jsonObj11.put(LIST_DEVICE_TYPE_TAG, LIST_DEVICE_TYPE_MICRO_MOTOR_CONTROLLER_VAL);
                    templist = deviceList(dc, EGetListDeviceType.TYPE_DEV_MICRO_MOTOR_CONTROLLOR);
                    for (ExModuleDeviceContainer mdc : externalDeviceContainer) {
                        mdc.deviceListEM(EGetListDeviceType.TYPE_DEV_MICRO_MOTOR_CONTROLLOR, templist);
                    }
                    jsonObj11.put(DEVICE_LIST_TAG, templist);
                    jsonList.put(jsonObj11);

                    JSONObject jsonObj12 = new JSONObject();
                    jsonObj12.put(LIST_DEVICE_TYPE_TAG, LIST_DEVICE_TYPE_REMOTE_VAL);
                    // The "remote" group comes only from the on-board source, tagged "remote",
                    // which getObjectFromJsonDevice maps to LYT_OnBoardDeviceObj.
                    templist = deviceList(dconboard, EGetListDeviceType.TYPE_DEV_REMOTE, null, CLASS_VAL_OBD);
                    for (ExModuleDeviceContainer mdc : externalDeviceContainer) {
                        mdc.deviceListEM(EGetListDeviceType.TYPE_DEV_REMOTE, templist);
                    }
                    jsonObj12.put(DEVICE_LIST_TAG, templist);
                    jsonList.put(jsonObj12);

                    JSONObject jsonObj13 = new JSONObject();
                    jsonObj13.put(LIST_DEVICE_TYPE_TAG, LIST_DEVICE_TYPE_TEMP_HUMIDITY_VAL);
                    templist = deviceList(dc, EGetListDeviceType.TYPE_DEV_TEMPERATURE_HUMIDITY);
                    templist = deviceList(dc2, EGetListDeviceType.TYPE_DEV_TEMPERATURE_HUMIDITY, templist, CLASS_VAL_ZIGBEE);
                    // Temperature and humidity merges three sources: Z-Wave, Zigbee and the BLE
                    // device container.
                    templist = deviceList(bleDc, EGetListDeviceType.TYPE_DEV_TEMPERATURE_HUMIDITY, templist, CLASS_VAL_BLE);
                    for (ExModuleDeviceContainer mdc : externalDeviceContainer) {
                        mdc.deviceListEM(EGetListDeviceType.TYPE_DEV_TEMPERATURE_HUMIDITY, templist);
                    }
                    jsonObj13.put(DEVICE_LIST_TAG, templist);
                    jsonList.put(jsonObj13);

                    // The camera, Bluetooth, IR, D-Link and Dropcam sources take no filter
                    // argument, so their groups are the same whatever filter was requested.
                    FoscamGetList foscamlisttmp = new FoscamGetList(version);
                    DeviceContainer foscam_dc = foscamlisttmp.getFoscamList();

                    JSONObject jsonObj14 = new JSONObject();
                    jsonObj14.put(LIST_DEVICE_TYPE_TAG, LIST_DEVICE_TYPE_FOSCAM_VAL);
                    templist = deviceList(foscam_dc, EGetListDeviceType.TYPE_DEV_FOSCAM);
                    for (ExModuleDeviceContainer mdc : externalDeviceContainer) {
                        mdc.deviceListEM(EGetListDeviceType.TYPE_DEV_FOSCAM, templist);
                    }
                    jsonObj14.put(DEVICE_LIST_TAG, templist);
                    jsonList.put(jsonObj14);

                    BluetoothGetList lebltmp = new BluetoothGetList(version);
                    DeviceContainer ble_dc = lebltmp.getBluetoothList();

                    JSONObject jsonObj15 = new JSONObject();
                    jsonObj15.put(LIST_DEVICE_TYPE_TAG, LIST_DEVICE_TYPE_BLUETOOTH);
                    templist = deviceList(ble_dc, EGetListDeviceType.TYPE_DEV_BLUETOOTH);
                    for (ExModuleDeviceContainer mdc : externalDeviceContainer) {
                        mdc.deviceListEM(EGetListDeviceType.TYPE_DEV_BLUETOOTH, templist);
                    }
                    jsonObj15.put(DEVICE_LIST_TAG, templist);
                    jsonList.put(jsonObj15);

                    IrRemoteControlGetLIst rclisttmp = new IrRemoteControlGetLIst(version);
                    DeviceContainer rc_dc = rclisttmp.getIrRemoteControlList();

                    JSONObject jsonObj16 = new JSONObject();
                    jsonObj16.put(LIST_DEVICE_TYPE_TAG, LIST_DEVICE_TYPE_IR_REMOTE_CONTROL);
                    templist = deviceList(rc_dc, EGetListDeviceType.TYPE_DEV_IR_REMOTE_CONTROL);
                    for (ExModuleDeviceContainer mdc : externalDeviceContainer) {
                        mdc.deviceListEM(EGetListDeviceType.TYPE_DEV_IR_REMOTE_CONTROL, templist);
                    }
                    jsonObj16.put(DEVICE_LIST_TAG, templist);
                    jsonList.put(jsonObj16);

                    DeviceContainer dlink = new DLinkGetList(version).getDLinkList();

                    JSONObject jsonObj17 = new JSONObject();
                    jsonObj17.put(LIST_DEVICE_TYPE_TAG, LIST_DEVICE_TYPE_DLINK);
                    templist = deviceList(dlink, EGetListDeviceType.TYPE_DEV_DLINK);
                    for (ExModuleDeviceContainer mdc : externalDeviceContainer) {
                        mdc.deviceListEM(EGetListDeviceType.TYPE_DEV_DLINK, templist);
                    }
                    jsonObj17.put(DEVICE_LIST_TAG, templist);
                    jsonList.put(jsonObj17);

                    DeviceContainer dropcam = new DropcamGetList(version).getDropcamList();

                    JSONObject jsonObj18 = new JSONObject();
                    jsonObj18.put(LIST_DEVICE_TYPE_TAG, LIST_DEVICE_TYPE_DROPCAM);
                    templist = deviceList(dropcam, EGetListDeviceType.TYPE_DEV_DROPCAM);
                    for (ExModuleDeviceContainer mdc : externalDeviceContainer) {
                        mdc.deviceListEM(EGetListDeviceType.TYPE_DEV_DROPCAM, templist);
                    }
                    jsonObj18.put(DEVICE_LIST_TAG, templist);
                    jsonList.put(jsonObj18);

                    // The on-board camera group is built from a container of its own, holding at
                    // most one entry.
                    DeviceContainer container = new DeviceContainer();
                    try {
                        LYT_OnBoardCamObj ob = OnboardCamDBController.getInstance().getOnboard();
                        // The recording flag is refreshed from RecImageController before
                        // serialising, so the reply reflects the current recording state.
                        if (RecImageController.getInstance().isCamRecording(LYT_ENTITY_TYPE.ONBOARD, 0)) {
                            ob.setRecording(true);
                        } else {
                            ob.setRecording(false);
                        }
                        // If getOnboard or the recording check throws IllegalArgumentException,
                        // nothing is added and an empty onboard_cam group is still emitted.
                        container.putDeviceInList(EGetListDeviceType.TYPE_DEV_ONBOARD_CAM, ob.ToJsonObj(version));

                    } catch (IllegalArgumentException ex) {

                    }

                    JSONObject jsonObj19 = new JSONObject();
                    jsonObj19.put(LIST_DEVICE_TYPE_TAG, LIST_DEVICE_TYPE_ONBOARD_CAM_VAL);
                    jsonObj19.put(DEVICE_LIST_TAG,
                            deviceList(container, EGetListDeviceType.TYPE_DEV_ONBOARD_CAM));
                    jsonList.put(jsonObj19);

                } catch (JSONException e) {
                    e.printStackTrace();
                    jsonList = null;
                }
                break;
            }
            // Each non-device category yields a one-element array: a single group with its label
            // and the raw entries from the matching list helper.
            case CATEGORY_USER:
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put(LIST_DEVICE_TYPE_TAG, LIST_DEVICE_TYPE_USER_VAL);
                    jsonObj.put(
                            DEVICE_LIST_TAG,
                            deviceList(new GuestUsersGetList()
                                    .getGuestUsersList(), EGetListDeviceType.TYPE_USER));

                    jsonList.put(jsonObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                    jsonList = null;
                }
                break;
            case CATEGORY_SCENARIO:
                JSONObject jsonObj2 = new JSONObject();
                try {
                    jsonObj2.put(LIST_DEVICE_TYPE_TAG, LIST_DEVICE_TYPE_SCENARIO_VAL);
                    jsonObj2.put(
                            DEVICE_LIST_TAG,
                            deviceList(new ScenarioGetList(version)
                                    .getScenarioList(), EGetListDeviceType.TYPE_SCENARIO));

                    jsonList.put(jsonObj2);
                } catch (JSONException e) {
                    e.printStackTrace();
                    jsonList = null;
                }
                break;
            case CATEGORY_WIFI_NETWORKS:
                JSONObject jsonObj3 = new JSONObject();
                try {
                    jsonObj3.put(LIST_DEVICE_TYPE_TAG, LIST_DEVICE_TYPE_WIFI_NETWORK_VAL);
                    jsonObj3.put(DEVICE_LIST_TAG,
                            deviceList(new WifiGetList().getWifiList(), EGetListDeviceType.TYPE_WIFI_NETWORK));

                    jsonList.put(jsonObj3);
                } catch (JSONException e) {
                    e.printStackTrace();
                    jsonList = null;
                }
                break;
            case CATEGORY_RULES:
                JSONObject jsonObj4 = new JSONObject();
                try {
                    jsonObj4.put(LIST_DEVICE_TYPE_TAG, LIST_DEVICE_TYPE_RULE_VAL);
                    jsonObj4.put(DEVICE_LIST_TAG,
                            deviceList(new RuleGetList(version).getRuleList(), EGetListDeviceType.TYPE_RULE));

                    jsonList.put(jsonObj4);
                } catch (JSONException e) {
                    e.printStackTrace();
                    jsonList = null;
                }
                break;
            case CATEGORY_EVENTS:
                // The events category here passes 0 as the event number to the same path used by
                // the last_n filter.
                jsonList = getEventList(0, version);
                break;
            case CATEGORY_CONTACT_USER:
                JSONObject jsonObj5 = new JSONObject();
                try {
                    jsonObj5.put(LIST_DEVICE_TYPE_TAG, LIST_DEVICE_TYPE_CONTACT_USER_VAL);
                    jsonObj5.put(
                            DEVICE_LIST_TAG,
                            deviceList(new ContactUserGetList(version).getContactUserList(),
                                    EGetListDeviceType.TYPE_DEV_CONTACT_USER));

                    jsonList.put(jsonObj5);
                } catch (JSONException e) {
                    e.printStackTrace();
                    jsonList = null;
                }
                break;
            // Leaves jsonList as an empty array; notifications are served through the
            // after_timestamp branch of createResponseCentral, and any other filter gets an OK
            // reply with no groups.
            case CATEGORY_NOTIFICATIONS:
                break;
        }

        return jsonList;
    }

    private JSONArray getEventListAfter(Date date_after, EProtocolVersion version) {
        JSONObject jsonObj = new JSONObject();
        JSONArray jsonList = new JSONArray();

        try {
            jsonObj.put(LIST_DEVICE_TYPE_TAG, LIST_DEVICE_TYPE_EVENT_VAL);
            EventGetList egl = new EventGetList(version);
            DeviceContainer events = egl.getEventListAfter(date_after);

            jsonObj.put(DEVICE_LIST_TAG, deviceList(events, EGetListDeviceType.TYPE_EVENT));

            jsonList.put(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonList = null;
        }

        return jsonList;
    }

    /**
     * Wraps events selected by an EventFilter_V2 built from the count into one "event" group;
     * returns null if the JSON cannot be written. The other getEventList overloads follow the same
     * shape with a different filter constructor.
     */
    private static JSONArray getEventList(int eventNumber, EProtocolVersion version) {
        JSONObject jsonObj = new JSONObject();
        JSONArray jsonList = new JSONArray();

        try {
            EventFilter_V2 cf = new EventFilter_V2(eventNumber);
            EventGetList egl = new EventGetList(version);
            DeviceContainer events = egl.getEventComplexList(cf);

            jsonObj.put(LIST_DEVICE_TYPE_TAG, LIST_DEVICE_TYPE_EVENT_VAL);

            jsonObj.put(DEVICE_LIST_TAG, deviceList(events, EGetListDeviceType.TYPE_EVENT));

            jsonList.put(jsonObj);

        } catch (JSONException e) {
            e.printStackTrace();
            jsonList = null;
        }

        return jsonList;
    }

    /**
     * Selects events by macro category; macroCategoria may be null when the request omitted the
     * key, and it is passed to EventFilter_V2 as is.
     */
    private JSONArray getEventList(MacroCategoria macroCategoria, EProtocolVersion version) {
        JSONObject jsonObj = new JSONObject();
        JSONArray jsonList = new JSONArray();

        try {
            EventFilter_V2 cf = new EventFilter_V2(macroCategoria);
            EventGetList egl = new EventGetList(version);
            DeviceContainer events = egl.getEventComplexList(cf);

            jsonObj.put(LIST_DEVICE_TYPE_TAG, LIST_DEVICE_TYPE_EVENT_VAL);
            jsonObj.put(DEVICE_LIST_TAG, deviceList(events, EGetListDeviceType.TYPE_EVENT));

            jsonList.put(jsonObj);

        } catch (JSONException e) {
            e.printStackTrace();
            jsonList = null;
        }

        return jsonList;
    }

    /**
     * Selects events by a pair of dates parsed from "first-second" in createResponseCentral.
     */
    private JSONArray getEventList(DateObj date1, DateObj date2, EProtocolVersion version) {
        JSONObject jsonObj = new JSONObject();
        JSONArray jsonList = new JSONArray();

        try {
            EventFilter_V2 cf = new EventFilter_V2(date1, date2);
            EventGetList egl = new EventGetList(version);
            DeviceContainer events = egl.getEventComplexList(cf);

            jsonObj.put(LIST_DEVICE_TYPE_TAG, LIST_DEVICE_TYPE_EVENT_VAL);
            jsonObj.put(DEVICE_LIST_TAG, deviceList(events, EGetListDeviceType.TYPE_EVENT));

            jsonList.put(jsonObj);

        } catch (JSONException e) {
            e.printStackTrace();
            jsonList = null;
        }

        return jsonList;
    }

    /**
     * Selects events by the single date parsed from the request.
     */
    private JSONArray getEventList(DateObj date1, EProtocolVersion version) {
        JSONObject jsonObj = new JSONObject();
        JSONArray jsonList = new JSONArray();

        try {
            EventFilter_V2 cf = new EventFilter_V2(date1);
            EventGetList egl = new EventGetList(version);
            DeviceContainer events = egl.getEventComplexList(cf);

            jsonObj.put(LIST_DEVICE_TYPE_TAG, LIST_DEVICE_TYPE_EVENT_VAL);
            jsonObj.put(DEVICE_LIST_TAG, deviceList(events, EGetListDeviceType.TYPE_EVENT));

            jsonList.put(jsonObj);

        } catch (JSONException e) {
            e.printStackTrace();
            jsonList = null;
        }

        return jsonList;
    }

    /**
     * Used for COMPLEX_FILTER requests: the filter object is built by the caller from the request
     * JSON and passed to EventGetList unchanged.
     */
    private JSONArray getEventComplexList(EventFilter_V2 ef, EProtocolVersion version) {
        JSONObject jsonObj = new JSONObject();
        JSONArray jsonList = new JSONArray();

        try {
            jsonObj.put(LIST_DEVICE_TYPE_TAG, LIST_DEVICE_TYPE_EVENT_VAL);
            EventGetList egl = new EventGetList(version);
            DeviceContainer events = egl.getEventComplexList(ef);

            jsonObj.put(DEVICE_LIST_TAG, deviceList(events, EGetListDeviceType.TYPE_EVENT));

            jsonList.put(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonList = null;
        }

        return jsonList;
    }

    /**
     * Builds one "notification" group from notifications after date d.
     */
    private static JSONArray getNotificationList(Date d) {
        JSONObject jsonObj = new JSONObject();
        JSONArray jsonList = new JSONArray();
        DeviceContainer notifications = null;

        try {
            jsonObj.put(LIST_DEVICE_TYPE_TAG, LIST_DEVICE_TYPE_NOTIFICATION_VAL);
            // With a null d no query is made and notifications stays null when passed to
            // deviceList.
            if (d != null) {

                notifications = new NotificationGetList().getNotificationList(d);
            }
            jsonObj.put(DEVICE_LIST_TAG, deviceList(notifications, EGetListDeviceType.TYPE_NOTIFICATION));

            jsonList.put(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonList = null;
        }

        return jsonList;
    }

    private static JSONArray fakeUserList() {
        JSONObject jsonUser;
        JSONArray jsonUserList = new JSONArray();

        try {
            for (int i = 0; i < 10; i++) {
                jsonUser = new JSONObject();
                jsonUser.put(strFake, "utonto n. " + i);
                jsonUserList.put(jsonUser);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            jsonUserList = null;
        }

        return jsonUserList;
    }

    private static JSONArray fakeScenarioList() {
        JSONObject jsonScenario;
        JSONArray jsonScenarioList = new JSONArray();

        try {
            for (int i = 0; i < 10; i++) {
                jsonScenario = new JSONObject();
                jsonScenario.put(strFake, "scenariozzo n. " + i);
                jsonScenarioList.put(jsonScenario);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            jsonScenarioList = null;
        }

        return jsonScenarioList;
    }

    /**
     * Grants the command to admin and user login levels only; the command content is not
     * inspected.
     */
    @Override
    public boolean checkCommandLoginLevel(ELLoginPwdCheck actualLevel, JSONObject cmd) {
        boolean bRet = false;
        if (actualLevel.equals(ELLoginPwdCheck.LEVEL_ADMIN) || actualLevel.equals(ELLoginPwdCheck.LEVEL_USER)) {
            bRet = true;
        }
        return bRet;
    }

    /**
     * Reports GET as supported and POST as not; together the two flags tell callers which HTTP
     * method carries this command.
     */
    @Override
    public boolean isGETAvailable() {
        return true;
    }

    @Override
    public boolean isPOSTAvailable() {
        return false;
    }

    // Keeps only the first entry for each TAG_ID (or UID) found in the list
    public static JSONArray checkVisibility(JSONArray list) {
        // Entries are compared against those already kept, giving quadratic cost in the list
        // length.
        JSONArray new_list = new JSONArray();
        JSONObject jsonObj;
        JSONObject jsonObj2;
        int id;
        for (int k = 0; k < list.length(); k++) {
            try {
                jsonObj = (JSONObject) list.get(k);


                jsonObj2 = jsonObj.getJSONObject(JSON_OBJ_TAG);

                // An entry with neither TAG_ID nor UID gets -1, so all such entries count as one
                // id and only the first of them is kept; for example ids [5, 5, none, 7, none]
                // keep the first 5, the first none and 7.
                id = -1;
                if (jsonObj2.has("TAG_ID")) {
                    id = jsonObj2.getInt("TAG_ID");
                } else if (jsonObj2.has("UID")) {
                    id = jsonObj2.getInt("UID");
                }

                // TAG_ID and UID share one id space here: an entry with TAG_ID 7 and a later one
                // with UID 7 count as duplicates.
                if (!checklist(new_list, id)) {
                    new_list.put(jsonObj);

                }

            } catch (JSONException e) {
                // An entry whose JSONOBJ or id cannot be read throws before put, so it is dropped
                // from the result.
                e.printStackTrace();
            }

        }
        return new_list;
    }

    /**
     * Returns true when some entry in list has id tagId, using the same TAG_ID-then-UID rule as
     * checkVisibility. Entries that cannot be read are skipped, not matched.
     */
    public static boolean checklist(JSONArray list, int tagId) {
        JSONObject jsonObj;
        JSONObject jsonObj2;
        int id;
        for (int i = 0; i < list.length(); i++) {
            try {
                jsonObj = (JSONObject) list.get(i);


                jsonObj2 = jsonObj.getJSONObject(JSON_OBJ_TAG);

                // Mirrors checkVisibility's id rule, so a search for -1 matches any entry with
                // neither key.
                id = -1;
                if (jsonObj2.has("TAG_ID")) {
                    id = jsonObj2.getInt("TAG_ID");
                } else if (jsonObj2.has("UID")) {
                    id = jsonObj2.getInt("UID");
                }


                if (id == tagId) {
                    return true;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return false;
    }
}
