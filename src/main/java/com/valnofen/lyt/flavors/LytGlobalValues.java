/*
 * Holds the application's feature switches and build options as public static fields, which any
 * code can read and write directly, with no getters or synchronization. FlavorsController assigns
 * most of them at startup. Fields it does not touch keep the Java default (false or null) unless
 * an initializer is given here. Four nested enums pair a string description with an integer code,
 * and two of them can also turn a string back into a constant, with a fallback.
 */
package com.valnofen.lyt.flavors;

import com.valnofen.lyt.protocol.commands.add.LytCommandAdd;
import com.valnofen.lyt.protocol.commands.capabilitycommand.LytZWCapabilityCommand;
import com.valnofen.lyt.protocol.commands.learningcontrol.LytCommandLearningControl;

public class LytGlobalValues {

    public static final String LOG_TAG = "flavors_log";

    /**
     * Plain int constants rather than an enum, so any int is accepted where one is expected; only
     * these three values are defined here.
     */
    public static final int TYPE_THREAD = 0;
    public static final int TYPE_CLASS = 1;
    public static final int TYPE_VARIABLE = 2;

    public static String hardware_version;

    // option to choise the capacitive keys and the led(s) to work
    public static boolean capacitive_keys_enable;
    public static boolean all_led_enable;
    public static boolean blink_capacitive_keys;

    // option enable video content analisys
    public static boolean video_content_analysis_enable;

    public static final String NAME_CONFIG_FILE = "Config";

    public static final String NAME_TAG_HARDWARE = "hardware";
    public static final String NAME_TAG_TEST_MODE = "test_mode";
    public static final String NAME_TAG_DEBUG_MODE = "debug_mode";
    public static final String NAME_TAG_ACTIVE_CLIENT = "ActiveClients";

    /**
     * Holds the literal "NOT SET" until some code overwrites it.
     */
    public static String Customer = "NOT SET";

    public static boolean HWTEST = false;
    public static boolean debug = false;                       /* enable/disable debug mode */
    public static boolean eleps_timezone_id = false;
    public static LytCommandLearningControl.ELearningControlCategory get_learning_status;  /* learning category used for the learning status */
    public static boolean webserver_enabled;                    /* enable/disable the webserver */
    public static boolean internet_enable;                      /* enable/disable the Wi-Fi connection */

    // build, default and configuration atributes
    public static String default_language;               /* language by default */
    public static String default_hub_name;               /* hub name by default */
    public static String default_hub_password;           /* hub password by default */
    public static EDefaultServer default_server;             /* the default server central to use */
    public static String recThread;
    public static boolean launchDeviceHistory;
    /**
     * One of the few switches with an initializer: it stays true unless code writes false, and
     * FlavorsController also writes true.
     */
    public static boolean led_two_enabled = true;           /* TRUE enables the second led */
    public static boolean only_if_rule_enabled;
    public static boolean hub_id_enable;
    public static String type_of_conversion;             /* time conversion type */
    public static boolean horizontal_scalability_enable;
    public static boolean rabbit;                       /* TRUE sends the events through the Rabbit server, FALSE through the central server */
    public static boolean live_cam_in_greyscale;
    public static boolean microphone_enable; /* enable the microphone detection */

    /**
     * Each constant has a distinct lower-case description, which the parser below matches exactly.
     */
    public static enum EDefaultPolling {

        DEFAULT("default_polling", 0),
        RUSSIAN("russian_polling", 1);

        private String stringValue;
        private int intValue;
        private EDefaultPolling(String toString, int value) {
            stringValue = toString;
            intValue = value;
        }

        @Override
        public String toString() {
            return stringValue;
        }

        public int getValue() {
            return intValue;
        }

        /**
         * Returns a new String with the same characters, so callers get an equal but distinct
         * object; the parser compares by content, so this makes no difference there.
         */
        String getDescription() {
            return new String(stringValue);
        }

        /**
         * Scans values() in order with a case-sensitive content match and returns DEFAULT when
         * nothing matches. For example, "russian_polling" gives RUSSIAN, while "RUSSIAN" gives
         * DEFAULT. A null str makes compareTo throw NullPointerException.
         */
        public static EDefaultPolling getDefaultPollingFromString(String str){
            EDefaultPolling ee = DEFAULT;
            for(EDefaultPolling cycle : values()) {
                if (cycle.getDescription().compareTo(str) == 0) {
                    ee = cycle;
                    break;
                }
            }
            return ee;
        }
    }

    public static enum EDefaultServer {

        ALYT("alyt", 0),
        GROUPAMA("groupama", 1),
        EDISON("edison", 2),
        TMOBILE("tmobile", 3),
        EON("eon", 4);

        private String stringValue;
        private int intValue;
        private EDefaultServer(String toString, int value) {
            stringValue = toString;
            intValue = value;
        }

        @Override
        public String toString() {
            return stringValue;
        }

        public int getValue() {
            return intValue;
        }

        String getDescription() {
            return new String(stringValue);
        }

        /**
         * Same scheme with ALYT as the fallback: "eon" gives EON, while "EON" or any unknown text
         * gives ALYT. Because toString returns the description, passing s.toString() returns s for
         * every constant.
         */
        public static EDefaultServer getDefaultServerFromString(String str){
            EDefaultServer ee = ALYT;
            for(EDefaultServer cycle : values()) {
                if (cycle.getDescription().compareTo(str) == 0) {
                    ee = cycle;
                    break;
                }
            }
            return ee;
        }

    }


    /**
     * Has no parser, unlike the two enums above; FlavorsController stores DEFAULT.toString(), the
     * string "default", in default_language.
     */
    public static enum EnumDefaultLanguage {

        DEFAULT("default", 0),
        RUSSIAN("russian", 1);

        private String stringValue;
        private int intValue;
        private EnumDefaultLanguage(String toString, int value) {
            stringValue = toString;
            intValue = value;
        }

        @Override
        public String toString() {
            return stringValue;
        }

        public int getValue() {
            return intValue;
        }
    }


    /**
     * FlavorsController stores DEFAULT.toString(), "time_default", in type_of_conversion as a
     * plain string.
     */
    public static enum EnumTimeConversionType {

        DEFAULT("time_default", 0),
        UTC("time_utc", 1);

        private String stringValue;
        private int intValue;
        private EnumTimeConversionType(String toString, int value) {
            stringValue = toString;
            intValue = value;
        }

        @Override
        public String toString() {
            return stringValue;
        }

        public int getValue() {
            return intValue;
        }
    }


    /* single audio notification label*/
    public static boolean single_audio_notification;
    public static boolean zentarix_enabled;
    public static boolean send_charging_notification;
    public static boolean basic_notification;

    public static boolean set_timezone;
    /**
     * Holds a command instance, not a class; it is null until FlavorsController assigns a new
     * LytZWCapabilityCommand, and lytCommandAdd below works the same way.
     */
    public static LytZWCapabilityCommand lytZwCapabilityCmd;


    public static boolean wifi_reconnection_enable; /* reconnect the WiFi connection */
    /**
     * Initialized to true and not assigned by FlavorsController, so it stays true unless other
     * code changes it.
     */
    public static boolean wifi_configuration_enable = true; /* enable the wifi configuration */

    public static LytCommandAdd lytCommandAdd;

}
