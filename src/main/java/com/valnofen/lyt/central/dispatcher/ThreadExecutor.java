package com.valnofen.lyt.central.dispatcher;

import com.valnofen.lyt.objects.actions.LYT_ActionSuperObj;
import com.valnofen.lyt.objects.actions.LYT_ZwActionObj;
import com.valnofen.lyt.utilities.LYT_Log;
import com.valnofen.lyt.zwave.LYT_ZwaveModule;

/**
 * ThreadExecutor
 * ==============
 *
 * This class will manage the action thread executors by assigning each actions to them
 *
 */


public class ThreadExecutor extends Thread {

    // - attributes -
    LYT_Log l = new LYT_Log(ThreadExecutor.class);

    public enum enumThreadExecutorStatus {
        BUSY, FREE
    }




    /**
     * Written without a lock and read through a synchronized getter, so another thread may not see
     * a new value.
     */
    private enumThreadExecutorStatus ThreadExecutorStatus;

    // - define each thread for managing one type of action -
    GenericThreadActionExecutor threadZwave = new GenericThreadActionExecutor("threadZwave");
    GenericThreadActionExecutor threadDevice2 = new GenericThreadActionExecutor("threadDevice2");
    GenericThreadActionExecutor threadNumTel = new GenericThreadActionExecutor("threadNumTel");
    GenericThreadActionExecutor threadSensor = new GenericThreadActionExecutor("threadSensor");
    GenericThreadActionExecutor threadSensorLight = new GenericThreadActionExecutor("threadSensorLight");
    GenericThreadActionExecutor threadSensorTemperature = new GenericThreadActionExecutor("threadSensorTemperature");
    GenericThreadActionExecutor threadSiren = new GenericThreadActionExecutor("threadSiren");


    // - constructor -
    public ThreadExecutor() {
        super.setName("ThreadExecutor");
        keepFreeThreadExecutorStatus();
    }

    /**
     * addAction
     * (for the action thread executor )
     * This method is used to add action to the thread executor
     * @param lis listener object
     * @param ActionIn action put in the input parameter of the dispatcher
     */
    public void addAction(LYT_ActionSuperObj ActionIn, ResultListener lis) {
        // BUSY only lasts while this call runs on the caller's thread.
        keepBusyThreadExecutorStatus();

        // Only Z-Wave actions are sent anywhere; other types just lose an attempt.
        if (ActionIn instanceof LYT_ZwActionObj) {
            l.print("send Action to Zwave Module");
            sendActionToZwaveModule((LYT_ZwActionObj) ActionIn, lis);
        }

        // Runs after the send, so the listener has already seen the old attempt count.
        ActionIn.reduceNumberOfAttempts();

        keepFreeThreadExecutorStatus();
    }

    /**
     * keepBusyThreadExecutorStatus
     * (for the action thread executor )
     * Marks the executor as busy
     */
    private void keepBusyThreadExecutorStatus() {
        ThreadExecutorStatus = enumThreadExecutorStatus.BUSY;
    }

    /**
     * keepFreeThreadExecutorStatus
     * (for the action thread executor )
     * Marks the executor as free
     */
    private void keepFreeThreadExecutorStatus() {
        ThreadExecutorStatus = enumThreadExecutorStatus.FREE;
    }

    // - synchronize and lock the enum when return the thread executor status -

    /**
     * returnThreadExecutorStatus
     * (for the action thread executor )
     * @return the current status of the executor
     */
    public synchronized enumThreadExecutorStatus returnThreadExecutorStatus() {
        return ThreadExecutorStatus;
    }

    /**
     * sendActionToZwaveModule
     * (for the action thread executor )
     * Sends the action, as JSON, to the Z-Wave module
     */
    private void sendActionToZwaveModule(LYT_ZwActionObj actionToSend, ResultListener lis) {
        // The second argument true is passed through unchanged to toZwJsonAction.
        LYT_ZwaveModule.getIstance().feedAction(actionToSend.toZwJsonAction(true), lis);
    }


}
