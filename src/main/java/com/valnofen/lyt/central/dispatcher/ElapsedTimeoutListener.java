package com.valnofen.lyt.central.dispatcher;

/**
 * ElapsedTimeoutListener
 * ======================
 *
 * This class is used to understand when a timeout of an action is elapsed, a notify function will be launch
 */


public interface ElapsedTimeoutListener {
    /**
     * index is the listener's position in the shifter's lists when it fired.
     */
    public void notify(int index);
}
