package com.valnofen.lyt.central.dispatcher;

import com.valnofen.lyt.objects.actions.LYT_ActionSuperObj;

/**
 * Dispatcher
 * ==========
 * <p/>
 * Dispatcher will follow the Singleton pattern; the purpose is to put all the action inside a queue
 * and will send them to the modules. No modules can send any actions directly to another module!
 * The action will be taken by the dispatcher ONLY!
 */

public class Dispatcher{

    /**
     * Created lazily by getIstance and kept for the life of the process; destroy stops the manager
     * thread but leaves this reference set.
     */
    private static Dispatcher mIstance;
    private ThreadActionManager dispatch;

    private Dispatcher() {
        dispatch = new ThreadActionManager("myDispatcher");
        dispatch.start();
    }

    /** Stop the dispatcher! **/
    public void destroy(){
        // Only signals the manager loop to end; the timeout thread it started is not stopped here.
        dispatch.destroy();
        // After this, addAction, addTimeout and putInContainer on this instance throw
        // NullPointerException.
        dispatch = null;
    }


    /**
     * addAction
     * (for the main core)
     * This method is used to add action to the dispatcher
     * @param a action to be added
     */
    public void addAction(LYT_ActionSuperObj a){
        dispatch.addAction(a);
    }


    /** Methods **/
    public static synchronized Dispatcher getIstance() {
        // The method is synchronized, so two first callers cannot each build a dispatcher and
        // start two manager threads.
        if (mIstance == null) {
            mIstance = new Dispatcher();
        }
        return mIstance;
    }

    public void addTimeout(int checkRetry) {
        dispatch.addTimeout(checkRetry);
    }

    public void putInContainer(LYT_ActionSuperObj actionResult){
        dispatch.containerActionPut(actionResult);
    }
}
