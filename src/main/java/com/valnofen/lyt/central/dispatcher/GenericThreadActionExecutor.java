package com.valnofen.lyt.central.dispatcher;

import com.valnofen.lyt.objects.actions.LYT_ActionSuperObj;

/**
 * GenericThreadActionExecutor
 * ===========================
 *
 * This thread will be used to execute one type of action.
 *
 */


public class GenericThreadActionExecutor extends Thread {

    // - GenericThreadActionExecutor Constructor
    public GenericThreadActionExecutor(String name) {
        // The thread is only named; addAction runs on the caller's thread, and start is never
        // called here.
        super.setName(name);
    }



    /**
     * addAction
     * (for the action thread executor )
     * This method is used to add action to the thread executor
     * @param lis listener object
     * @param ActionOut action put in the input parameter of the dispatcher
     */
    public void addAction(LYT_ActionSuperObj ActionOut, ResultListener lis) {
        // - when the action is done OK -
        ActionOut.setResult(LYT_ActionSuperObj.ACTION_RESULT.DONE_OK, null);
        // - when the action is done, return it to the dispatcher thread -
        lis.verifyAction(ActionOut);
    }

}
