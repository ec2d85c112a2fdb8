package com.valnofen.lyt.central.dispatcher;

import com.valnofen.lyt.objects.actions.LYT_ActionSuperObj;
import com.valnofen.lyt.utilities.LYT_Log;

/**
 * ThreadActionManager
 * ===================
 *
 * This class is the main class where there are all the fifo queue initialized and where there are the thread that
 * works inside the dispatcher
 *
 */


public class ThreadActionManager extends Thread {
    // - constant -
    private final String threadName = "timeoutThread";

    // - QueueFIFO declaration -
    private boolean RUNNING = true;
    /**
     * Kept empty and used as the "nothing to do" marker: fifoEmptyCheck returns this exact
     * instance when both real queues are empty, and callers compare by reference.
     */
    private QueueFIFO fifoDefault = new QueueFIFO(QueueFIFO.enumStatusFifo.INVALID);
    /**
     * Only ever filled, never read or trimmed, so it grows by one per successful action.
     */
    private QueueFIFO actionExecutedHistory = new QueueFIFO(QueueFIFO.enumStatusFifo.INVALID);
    private QueueFIFO fifoAction = new QueueFIFO(QueueFIFO.enumStatusFifo.VALID);
    private QueueContainer container = new QueueContainer();
    /**
     * Checked before fifoAction, so expired retries always go out ahead of new actions.
     */
    private QueueFIFO fifoRetry = new QueueFIFO(QueueFIFO.enumStatusFifo.VALID);
    private ResultListener actionListner;

    // - Thread container declaration -
    private ThreadActionShifter timeoutThread;
    private ThreadExecutor actionExecutor;

    // - Log declaration -
    private LYT_Log log;


    /**
     * Constructor
     */
    // - constructor -
    public ThreadActionManager(String threadName){
        super(threadName);
        actionListner = new ResultListener() {
            @Override
            public void verifyAction(LYT_ActionSuperObj actionResult) {
                // Actions whose attempt count has gone negative are dropped without any result
                // handling.
                if (actionResult.checkNumberOfAttempts() >= 0) {      //check it out if the number of attempts is enough; if not, no operation will be performed after an error
                    switch (actionResult.getResult()){

                        case ERROR:
                            actionResult.wasteAction();
                            break;

                        case DONE_OK:
                            actionExecutedHistory.fifoPut(actionResult);
                            actionResult.wasteAction();
                            break;

                        case DONE_FAIL:
                            actionResult.wasteAction();
                            break;

                        case TO_RETRY:
                            // Put the action in the container before starting its timer, so the
                            // action is there when the timer fires and removes it by index.
                            containerActionPut(actionResult);
                            addTimeout(actionResult.checkRetry());
                            break;

                    }

                }
            }
        };

        // - others -
        log = new LYT_Log(ThreadActionManager.class);
        // The constructor's threadName parameter hides the field, so this timeout thread takes the
        // manager's name.
        timeoutThread = new ThreadActionShifter(threadName);
        actionExecutor = new ThreadExecutor();
        timeoutThread.start();
    }



    // - add an action to the timeout thread -
    public void addTimeout(int timeout){
        ElapsedTimeoutListener lis= new ElapsedTimeoutListener() {
            @Override
            public void notify(int index) {
                // - When the time is expired, the action in the the container is restored inside the FIFO Retry -
                synchronized (ThreadActionManager.this) {
                    fifoRetry.fifoPut(container.remove(index));
                }
            }
        };
        timeoutThread.addTimeout(timeout, lis);
    }

    /** when the free thread executor is set, an actions has to be given this method **/
    public void fifoGenGet() {
        QueueFIFO fifoGeneric = new QueueFIFO(QueueFIFO.enumStatusFifo.VALID);

        // - iterate based on priority while there are some actions (fifoRetry first - fifoAction second) -
        // - When the thread executor is not free, actions will not be sent to the executor thread -
        while (fifoEmptyCheck() != fifoDefault) {
            if (actionExecutor.returnThreadExecutorStatus() == ThreadExecutor.enumThreadExecutorStatus.FREE) {
                LYT_ActionSuperObj next;
                synchronized (this) {
                    fifoGeneric = fifoEmptyCheck();
                    next = fifoGeneric.fifoGet();
                }
                // The executor runs addAction on this thread, so it is FREE again by the time the
                // next check runs.
                actionExecutor.addAction(next, actionListner);
            }
        }
    }

    /** Main ToDo Thread  **/
    @Override
    public void run() {
        super.run();
        while (RUNNING) {
            // Clears the marker queue each pass, in case anything was ever added to it.
            fifoDefault.fifoReset();
            try {
                // Polls every 100 ms; an interrupt just skips to the next pass.
                sleep(100);

                if (fifoEmptyCheck() != fifoDefault) {
                    fifoGenGet();
                }

            } catch (InterruptedException ignored) {
            }
        }
    }


    /*
     * destroy all the dispatcher
     */
    public void destroy() {
        // Not volatile, so the loop in run may not see this change on another thread.
        RUNNING = false;
    }

    //===================================METHODS USED TO PUT ACTION AT THE FIFO===============================

    /**
     * fifoActionPut
     * (for the action thread manager )
     * This method is used to put an action inside the fifo Action
     * @param actionInput action we want to put inside the fifo
     */
    public synchronized void fifoActionPut(LYT_ActionSuperObj actionInput) {
        fifoAction.fifoPut(actionInput);
    }

    /**
     * containerActionPut
     * (for the action thread manager )
     * This method is used to put an action inside the container.
     * @param actionInput action we want to put inside the container
     */
    public synchronized void containerActionPut(LYT_ActionSuperObj actionInput) {
        container.containerPut(actionInput);
    }

    /**
     * fifoRetryPut
     * (for the action thread manager )
     * This method is used to put an action inside the fifo Retry.
     * @param actionInput action we want to put inside the fifo
     */
    public synchronized void fifoRetryPut(LYT_ActionSuperObj actionInput) {
        fifoRetry.fifoPut(actionInput);
    }


    /**
     * fifoEmptyCheck
     * this method choice based on priority the action that the thread will send to the thread executor
     */
    public synchronized QueueFIFO fifoEmptyCheck() {
        // Only a fallback; it is always replaced by one of the three fields, so the return is
        // never a fresh queue.
        QueueFIFO priority = new QueueFIFO(QueueFIFO.enumStatusFifo.INVALID);
        priority.fifoReset();
        // priority case given by the fifo order
        if (!fifoRetry.isEmpty()) {
            priority = fifoRetry;
        } else if (!fifoAction.isEmpty()) {
            priority = fifoAction;
        } else {
            priority = fifoDefault;
        }
        return priority;
    }

    //========================================METHODS USED BY THE MAIN CORE  ============================


    /**
     * addAction
     * (for the main core)
     * This method is used to add action to the dispatcher
     * @param a action to be added
     */
    public void addAction(LYT_ActionSuperObj a){
        log.print("Adding an action to the dispatcher");
        fifoActionPut(a);
    }



}
