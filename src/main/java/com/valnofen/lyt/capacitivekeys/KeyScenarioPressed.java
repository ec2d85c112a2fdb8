/*
 * Turns a press on one of four capacitive keys into the scenario action programmed for that key.
 * keyAction maps the key to an index from 0 to 3 and reads the remote programming of the keys'
 * on-board device entry. A scenario action activates, deactivates or toggles the scenario, and an
 * unprogrammed key gives no-programming feedback. setScenarioState loads the scenario and may
 * speak a localized message. It then sets the status, generates a parent event and runs activation
 * or deactivation with that event id. Last, it gives feedback and saves the scenario back to the
 * database.
 */
package com.valnofen.lyt.capacitivekeys;

import com.example.lycresourcelibaray.R;
import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.capacitivekeys.database.DatabaseOnBoardDevices;
import com.valnofen.lyt.capacitivekeys.database.OnBoardDevicedbController;
import com.valnofen.lyt.event.database.Event_V2_Generator;
import com.valnofen.lyt.feedback.Feedback;
import com.valnofen.lyt.objects.entities.LYT_DomoticaDevObj;
import com.valnofen.lyt.objects.entities.LYT_EventObj_V2;
import com.valnofen.lyt.objects.entities.LYT_OnBoardDeviceObj;
import com.valnofen.lyt.objects.entities.LYT_ScenarioObj;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.commands.setstate.LytCommandSetState;
import com.valnofen.lyt.scenario.database.ScenarioDBController;
import com.valnofen.lyt.sound.AudioPlayer;
import com.valnofen.lyt.utilities.LanguageUtilities;
import com.valnofen.lyt.utilities.MyLog;

import java.util.Locale;

import org.json.JSONException;

/**
 * @brief class responsible of defining an action to associate to the pressed key
 */
public class KeyScenarioPressed {

    /**
     * constructor
     */
    public KeyScenarioPressed() {

    }

    /**
     * define the action needed to perform accordingly with the pressed key
     *
     * @param key the pressed key
     */
    public void keyAction(KeySequenceHandler.ECapacitiveKeys key) {
        // Keys are numbered left to right, from outer left 0 to outer right 3; any other key gets
        // -1, which is still passed to getAction.
        int keypressed;
        // Programming comes from the keys' record in the on-board device database; if it or its
        // remote programming is missing, the press does nothing.
        LYT_OnBoardDeviceObj remote = OnBoardDevicedbController.getInstance().getOBDInDb(DatabaseOnBoardDevices.KEYS_ID);
        switch (key) {
            case ECKEY_OUTER_RIGHT:
                keypressed = 3;
                break;
            case ECKEY_INNER_RIGHT:
                keypressed = 2;
                break;
            case ECKEY_INNER_LEFT:
                keypressed = 1;
                break;
            case ECKEY_OUTER_LEFT:
                keypressed = 0;
                break;
            default:
                keypressed = -1;
        }
        if (remote != null) {
            LYT_DomoticaDevObj.RemoteProg rp = remote.getRemoteProg();
            if (rp != null) {
                LYT_DomoticaDevObj.RemoteProg.KeyAction ka = rp.getAction(keypressed);
                // Action types other than KA_SCENARIO and KA_NONE have no case here, so they do
                // nothing.
                switch (ka.getType()) {
                    case KA_SCENARIO: {
                        // Any exception in this branch, including a failed cast to
                        // KeyActionScenario, is caught and ignored.
                        try {
                            LYT_DomoticaDevObj.RemoteProg.KeyActionScenario kas =
                                    (LYT_DomoticaDevObj.RemoteProg.KeyActionScenario) ka;
                            int sid = kas.getScenarioId();
                            LYT_DomoticaDevObj.RemoteProg.KeyActionScenario.KASInnerAction innerAction = kas.getScenarioAction();
                            switch (innerAction) {
                                case ACTIVATE:
                                    setScenarioState(sid, LytCommandSetState.ESetState.ACTIVATION);
                                    break;

                                case DEACTIVATE:
                                    setScenarioState(sid, LytCommandSetState.ESetState.DEACTIVATION);
                                    break;

                                // The current state is read from the scenario database; an unknown
                                // id does nothing.
                                case TOGGLE:
                                    // ottenere lo stato e fare un set dello stato opposto
                                    LYT_ScenarioObj scenario = ScenarioDBController.getInstance().getScenario(sid);
                                    if (scenario != null) {
                                        if (scenario.isActivated()) {
                                            setScenarioState(sid, LytCommandSetState.ESetState.DEACTIVATION);
                                        } else {
                                            setScenarioState(sid, LytCommandSetState.ESetState.ACTIVATION);
                                        }
                                    }
                                    break;

                            }
                        } catch (Exception e) {

                        }
                        break;
                    }
                    case KA_NONE:
                        Feedback.getInstance().feedbackAction(Feedback.FEEDBACK_TYPE.NO_PROG);
                        break;
                }


            }
        }
    }

    /**
     * @param id the scenario id
     * @param eState the state to set
     */
    private boolean setScenarioState(int id, LytCommandSetState.ESetState eState) {
        // Returns the result of modifyScenario, or false when no scenario has this id.
        boolean bRet = false;
        ScenarioDBController scenarioDb = ScenarioDBController.getInstance();
        LYT_ScenarioObj temp = scenarioDb.getScenario(id);
        if (temp != null) {
            try {
                int id_evento_padre;
                switch (eState) {
                    case ACTIVATION:
                        MyLog.d("sound", "activ, feedback=" + temp.isActivationSoundFeedback() + "  locale=" + temp.getLocaleSound());
                        // The message is spoken only when the scenario enables sound feedback, in
                        // the language given by its locale string.
                        if (temp.isActivationSoundFeedback()) {
                            String loc = temp.getLocaleSound();
                            Locale clientLocale = new Locale(loc);
                            String toFormat = LanguageUtilities.getLocalString(clientLocale, R.string.scenario_activation);
                            // The localized template is formatted with the scenario description as
                            // its argument.
                            String feedbackText = String.format(toFormat, temp.getDescription());
                            // playAsync runs before the state changes, so the spoken message comes
                            // before activation.
                            AudioPlayer.getInstance(LytApplication.getAppContext()).playAsync(0, 50, feedbackText, clientLocale);

                        }
                        // The status is set before the event is generated and before
                        // activateScenario gets that event's id.
                        temp.setActivationStatus(LYT_ScenarioObj.ACTIVATED);
                        // The id returned here is the parent event id handed to activateScenario.
                        id_evento_padre = Event_V2_Generator.getInstance().generateEventForEngines(Event_V2_Generator.callerType.SCENARIO, temp, LYT_EventObj_V2.TipoEvento.ACTIVATION);
                        temp.activateScenario(id_evento_padre);
                        Feedback.getInstance().feedbackAction(Feedback.FEEDBACK_TYPE.CORRECT_ACTIVATION);
                        break;
                    case DEACTIVATION:
                        MyLog.d("sound", "deactiv, feedback=" + temp.isActivationSoundFeedback() + "  locale=" + temp.getLocaleSound());

                        // Deactivation also checks the activation sound feedback flag; only the
                        // message string differs, using scenario_deactivation.
                        if (temp.isActivationSoundFeedback()) {
                            String loc = temp.getLocaleSound();
                            Locale clientLocale = new Locale(loc);
                            String toFormat = LanguageUtilities.getLocalString(clientLocale, R.string.scenario_deactivation);
                            String feedbackText = String.format(toFormat, temp.getDescription());
                            AudioPlayer.getInstance(LytApplication.getAppContext()).playAsync(0, 50, feedbackText, clientLocale);
                        }

                        temp.setActivationStatus(LYT_ScenarioObj.DEACTIVETED);
                        id_evento_padre = Event_V2_Generator.getInstance().generateEventForEngines(Event_V2_Generator.callerType.SCENARIO, temp, LYT_EventObj_V2.TipoEvento.DEACTIVATION);
                        temp.deactivateScenario(id_evento_padre);
                        Feedback.getInstance().feedbackAction(Feedback.FEEDBACK_TYPE.CORRECT_DEACTIVATION);
                        break;
                }
            } catch (JSONException e) {
            }
            // The scenario is saved even if a JSONException cut the switch short, serialized with
            // the most recent protocol version.
            bRet = scenarioDb.modifyScenario(temp.ToJsonObj(LytProtocol.EProtocolVersion.getRecentVersion()));
        }
        return bRet;
    }

}
