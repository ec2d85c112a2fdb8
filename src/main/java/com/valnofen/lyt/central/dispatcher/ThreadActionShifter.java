package com.valnofen.lyt.central.dispatcher;

import java.util.ArrayList;

/**
 * ThreadActionShifter
 * ===================
 *
 * this class is a thread that will be used to perfom a timeout timer
 *
 */


public class ThreadActionShifter extends Thread {

    // - ArrayList declaration -
    ArrayList<Integer> timeContainer = new ArrayList<Integer>();
    ArrayList<ElapsedTimeoutListener> listContainer = new ArrayList<ElapsedTimeoutListener>();



    /**
     * ThreadActionShifter
     * (for the main core)
     * Thread constructor
     * @param threadName name of the thread
     */
    public ThreadActionShifter(String threadName){
        super(threadName);
    }



    /** Main Thread  **/
    @Override
    public void run() {
        super.run();
        try {
            // each second: fire every expired timer, then decrease them all once
            while (true) {
                sleep(1000);

                synchronized (this) {
                    // Each shiftNotify removes one zero entry, so the loop ends once none is left.
                    while (numberTimeRetryAtZero() != 0) {
                        shiftNotify();

                    }


                    // - All elements of the array are decreased by 1
                    decreaseTimeRetry(1);
                }
            }
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * addTimeout
     * (for the action thread shifter)
     * This method is used to add a timer
     * @param time time range
     * @param lis listener
     */
    public synchronized void addTimeout(int time, ElapsedTimeoutListener lis){
        // time and lis are stored at the same index in two parallel lists, and must stay in step.
        timeContainer.add(time);
        listContainer.add(lis);
    }

    /**
     * checkTimeRetry
     * (for the action thread shifter)
     * This method is used to check the timer retry
     * @param position position of the array
     * @return boolean
     */
    public boolean checkTimeRetry(int position){
        boolean actionReady;
        if (timeContainer.get(position)==0){
            actionReady = true;
        }else{
            actionReady = false;
        }

        return actionReady;
    }

    /**
     * decreaseTimeRetry
     * (for the action thread shifter)
     * this method is used to decrease the timer
     * @param sec amount subtracted from each timer
     */
    public void decreaseTimeRetry(int sec){
        // - Decrease the time retry of all element of the action retry array -
        for(int counter = 0; counter<=timeContainer.size()-1;counter++) {
            // Example: timers [2, 0] minus 1 give [1, -1].
            timeContainer.set(counter, (timeContainer.get(counter)-sec));
        }

    }

    /**
     * numberTimeRetryAtZero
     * (for the action thread shifter)
     * this method is used to count the expired timers
     * @return int
     */
    public int numberTimeRetryAtZero(){
        int elementTimeRetryAtZero = 0;

        for(int counter = 0; counter<=timeContainer.size()-1;counter++) {
            if(timeContainer.get(counter) == 0) {
                elementTimeRetryAtZero++;
            }
        }

        return elementTimeRetryAtZero;
    }


    /**
     * returnTimeRetryLocation
     * (for the action thread shifter)
     * this method removes the first expired timer and returns its position
     * @return int
     */
    public int returnTimeRetryLocation(){
        // Returns size() when there is no zero entry; shiftNotify only calls it when
        // numberTimeRetryAtZero says one exists.
        int locationTimeRetryAtZero = timeContainer.size();

        for(int counter = 0; counter<=timeContainer.size()-1;counter++) {
            if(timeContainer.get(counter) == 0) {
                locationTimeRetryAtZero = counter;
                // Removes the time entry; shiftNotify then removes the matching listener at the
                // same index.
                timeContainer.remove(counter);
                counter = timeContainer.size()-1;
            }

        }
        return locationTimeRetryAtZero;
    }

    /** this method is used to notify to the timer the expired event via the listener **/
    private void shiftNotify(){
        int position = returnTimeRetryLocation();
        ElapsedTimeoutListener tempLis = listContainer.get(position);
        // The listener is removed before notify, so a listener that adds a new timeout does not
        // shift this index.
        listContainer.remove(position);
        tempLis.notify(position);
    }

}
