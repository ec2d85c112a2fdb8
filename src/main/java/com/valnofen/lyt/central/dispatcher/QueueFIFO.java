package com.valnofen.lyt.central.dispatcher;

import com.valnofen.lyt.objects.actions.LYT_ActionSuperObj;
import com.valnofen.lyt.utilities.LYT_Log;

import java.util.ArrayDeque;

/**
 * QueueFIFO
 * =========
 * This FIFO is a queue where actions are added at the tail and taken from the head
 */

public class QueueFIFO extends ArrayDeque<LYT_ActionSuperObj>{

    /**
     * The status is fixed at construction and never changes afterwards.
     */
    public enum enumStatusFifo{VALID, INVALID}
    private enumStatusFifo statusFifo;


    private LYT_Log l;

    public QueueFIFO(enumStatusFifo status){

        this.statusFifo = status;
        l = new LYT_Log(QueueFIFO.class);
    }


    /**
     * use this method to add an action at the queue
     * @param inputAction action to be added
     */
    public void  fifoPut(LYT_ActionSuperObj inputAction){
        l.print("Adding an action to the FIFO");
        // ArrayDeque rejects null, so a null action throws NullPointerException here.
        addLast(inputAction);
    }

    /**
     * used to take out one action form the fifo
     * @return  the first action in the fifo
     */
    public LYT_ActionSuperObj fifoGet(){
        l.print("removing an action from the FIFO");
        // Returns null on an empty queue rather than throwing; poll alone would give the same
        // result.
        return (isEmpty())? null : poll();
    }

    /**
     * fifoReset
     * Removes all the actions from the fifo
     */
    public void fifoReset(){
        // Clears the actions only; the status is kept.
        clear();
    }

    /**
     * getStatusFifo
     * use this method to understand the status of the fifo
     * @return a valid enum that correspond with the status of the fifo
     */
    public enumStatusFifo getStatusFifo() {
        return statusFifo;
    }


}
