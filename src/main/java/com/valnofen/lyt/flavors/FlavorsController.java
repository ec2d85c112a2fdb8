/*
 * Fills the static fields of LytGlobalValues with one fixed set of values when start is called,
 * and other code then reads these fields as feature switches. Only the fields assigned here
 * change. The rest keep their declared initial values, such as debug false and
 * wifi_configuration_enable true.
 */
package com.valnofen.lyt.flavors;

import android.content.Context;

import com.valnofen.lyt.protocol.commands.add.LytCommandAdd;
import com.valnofen.lyt.protocol.commands.capabilitycommand.LytZWCapabilityCommand;
import com.valnofen.lyt.protocol.commands.learningcontrol.LytCommandLearningControl;
import com.valnofen.lyt.storageImageNew.RecThread;

public class FlavorsController {

    private static void initFunctions() {

        LytGlobalValues.type_of_conversion = LytGlobalValues.EnumTimeConversionType.DEFAULT.toString();
        LytGlobalValues.default_language = LytGlobalValues.EnumDefaultLanguage.DEFAULT.toString();
        LytGlobalValues.lytZwCapabilityCmd = new LytZWCapabilityCommand();
        // Stores the class name as a string rather than a class reference.
        LytGlobalValues.recThread = RecThread.class.getCanonicalName();
        LytGlobalValues.horizontal_scalability_enable = false;
        LytGlobalValues.set_timezone = false;
        LytGlobalValues.basic_notification = true;
        LytGlobalValues.get_learning_status = LytCommandLearningControl.ELearningControlCategory.ZWAVE;
        LytGlobalValues.webserver_enabled = false;
        LytGlobalValues.internet_enable = true;
        LytGlobalValues.led_two_enabled = true;
        LytGlobalValues.lytCommandAdd = new LytCommandAdd();
        LytGlobalValues.only_if_rule_enabled = false;
        LytGlobalValues.default_server = LytGlobalValues.EDefaultServer.ALYT;
        LytGlobalValues.rabbit = false;
        LytGlobalValues.single_audio_notification = false;
        LytGlobalValues.zentarix_enabled = false;
        LytGlobalValues.send_charging_notification = false;
        LytGlobalValues.capacitive_keys_enable = true;
        LytGlobalValues.all_led_enable = true;
        LytGlobalValues.blink_capacitive_keys = false;
        LytGlobalValues.video_content_analysis_enable = true;
        LytGlobalValues.microphone_enable = false;

        LytGlobalValues.wifi_reconnection_enable = false;

        // This check reads rabbit after it is assigned above, so it must stay below that
        // assignment.
        if (LytGlobalValues.rabbit) {
            LytGlobalValues.launchDeviceHistory = true;
        }

    }


    /**
     * The Context argument is not used: start only runs initFunctions, and each call resets the
     * same fields to these values.
     */
    public static void start(Context ctx) {
        initFunctions();
    }
}
