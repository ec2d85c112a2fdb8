package com.valnofen.lyt.central.dispatcher;

import com.valnofen.lyt.objects.actions.LYT_ActionSuperObj;

/**
 * ResultListener
 * ==============
 *
 * this class is used to understand when an action execute by a thread is done and so it can be sent back to the dispatcher
 * Important: this interface is different by the one present in ElapsedTimeoutListener.
 */

public interface ResultListener {
    /**
     * Called once per executed action, with its result already set.
     */
    void verifyAction(LYT_ActionSuperObj actionResult);
}
