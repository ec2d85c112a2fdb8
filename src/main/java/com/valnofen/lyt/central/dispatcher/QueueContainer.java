package com.valnofen.lyt.central.dispatcher;

import com.valnofen.lyt.objects.actions.LYT_ActionSuperObj;

import java.util.ArrayList;

/**
 * QueueContainer
 * ==============
 *
 * This class is used to put into the container
 * the actions that have to be re-sent (if some error occurred) to the modules once the timer is expired
 */


public class QueueContainer extends ArrayList<LYT_ActionSuperObj>{

    /**
     * Holds the last value returned by readyContainerGet, so it stays shared between calls.
     */
    LYT_ActionSuperObj outputRetry;

    void containerPut(LYT_ActionSuperObj inputRetry){
        add(inputRetry);
    }

    LYT_ActionSuperObj readyContainerGet(){

        boolean found = false;

        if (!isEmpty()) {
            // Scans in insertion order, so the oldest ready action is taken first.
            for (int counter = 0; counter<=size()-1 ; counter++){
                if (get(counter).actionReadyToRetry() == true){
                    found = true;
                    outputRetry = remove(counter);
                    // Forces the loop to end after the first removal; the removal shifted later
                    // indexes anyway.
                    counter = size()-1;

                }
            }


            if(found == false) {
                // Never returns null: with nothing ready, or an empty container, a default action
                // comes back instead.
                outputRetry = LYT_ActionSuperObj.defaultAction();
            }

        }else{
            outputRetry = LYT_ActionSuperObj.defaultAction();
        }

        // - if there is something, return an action
        return outputRetry;
    }

    /**
     * Removes all the actions from the container
     */
    void ContainerReset(){
        clear();
    }

}
