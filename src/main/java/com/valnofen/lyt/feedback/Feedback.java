/*
 * Turns a feedback outcome into an LED animation and then tells the key-sequence handler to ignore
 * keys. One shared instance is created lazily under the class lock. feedbackAction picks the
 * matching LedActivities value, queues it on LedControl, and then sets the ignore flag.
 */
package com.valnofen.lyt.feedback;

import com.valnofen.lyt.capacitivekeys.KeySequenceHandler;
import com.valnofen.lyt.led.LedControl;

public class Feedback {

    private static Feedback feedback = null;

    public static final Feedback createInstance() {

        synchronized (Feedback.class) {

            if (feedback == null)
                feedback = new Feedback();


        }

        return feedback;
    }


    /**
     * Static synchronized also locks Feedback.class, the same monitor createInstance takes; Java
     * monitors are reentrant, so the nested lock does not block.
     */
    public static final synchronized Feedback getInstance() {

        return createInstance();
    }


    public enum FEEDBACK_TYPE {
        CORRECT_ACTIVATION,
        CORRECT_DEACTIVATION,
        INCOMPLETE_SEQUENCE,
        NO_PROG,
        ERROR
    }

    /**
     * A null type does nothing. Each of the five constants queues its own FB_ activity and sets
     * bSet, so every non-null type also makes KeySequenceHandler ignore keys; a constant reaching
     * default would do neither.
     */
    public void feedbackAction(FEEDBACK_TYPE type)
    {
        boolean bSet = false;
        if (type!=null){
            switch(type){
                case CORRECT_ACTIVATION :
                    bSet = true;
                    LedControl.getInstance().addLedActivityToFifo(new LedControl.LedAction(LedControl.LedActivities.FB_CORRECT_ACTIVATION));
                    break;
                case CORRECT_DEACTIVATION :
                    bSet = true;
                    LedControl.getInstance().addLedActivityToFifo(new LedControl.LedAction(LedControl.LedActivities.FB_CORRECT_DEACTIVATION));
                    break;
                case INCOMPLETE_SEQUENCE :
                    bSet = true;
                    LedControl.getInstance().addLedActivityToFifo(new LedControl.LedAction(LedControl.LedActivities.FB_INCOMPLETE_SEQUENCE));
                    break;
                case NO_PROG :
                    bSet = true;
                    LedControl.getInstance().addLedActivityToFifo(new LedControl.LedAction(LedControl.LedActivities.FB_NO_PROG));
                    break;
                case ERROR :
                    bSet = true;
                    LedControl.getInstance().addLedActivityToFifo(new LedControl.LedAction(LedControl.LedActivities.FB_ERROR));
                    break;
                default :
                    break;
            }

            if (bSet)
                KeySequenceHandler.getInstance().setIgnoreKeys(true);
        }
    }

}
