/*
 * Queues event objects in memory and delivers them in arrival order from one background thread,
 * which the first getInstance call starts. Callers append with addEvent. The thread peeks at the
 * head and tries to deliver it, and only on success removes it and reports it to
 * EventController_V2. A failing event therefore holds back the ones behind it and is retried every
 * three seconds. LytGlobalValues.rabbit chooses whether delivery goes through HttpEventSender or
 * through a lazily built central-server connection.
 */
package com.valnofen.lyt.event.database;

import com.valnofen.lyt.connection.outgoing.HttpEventSender;
import com.valnofen.lyt.flavors.LytGlobalValues;
import com.valnofen.lyt.objects.entities.LYT_EventObj_V2;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocolserver.LytProtocolServerCentral;
import com.valnofen.lyt.serverdata.database.ServerDatadbController;
import com.valnofen.lyt.utilities.MyLog;

import java.util.ArrayList;

public class EventSender {

    /**
     * Created lazily by getInstance, and that same call starts the sender thread once.
     */
    private static EventSender controller = null;
    EventSenderThread tr = new EventSenderThread();

    /**
     * FIFO shared between callers and the sender thread; every access locks on the list itself.
     */
    private ArrayList <LYT_EventObj_V2> eventSendList = new ArrayList<LYT_EventObj_V2>();

    private EventSender() {

    }

    public final static EventSender getInstance() {

        if (controller == null) {
            controller = new EventSender();
            controller.tr.start();
        }
        return controller;
    }

    /**
     * Null is dropped, because peekEvent uses null to mean the queue is empty.
     */
    public void addEvent(LYT_EventObj_V2 event) {
        if(event != null){
            synchronized (eventSendList) {
                eventSendList.add(event);
            }
        }
    }

    /**
     * Returns the head without removing it, or null when the queue is empty, so an event whose
     * send fails stays in place for the next attempt.
     */
    private LYT_EventObj_V2 peekEvent() {
        LYT_EventObj_V2 rVal = null;
        synchronized (eventSendList) {
            if (eventSendList.size() > 0) {
                rVal = eventSendList.get(0);
            }
            return rVal;
        }
    }

    /**
     * Only the sender thread calls this, and addEvent only appends, so the element removed here is
     * the one that was just peeked and sent.
     */
    private LYT_EventObj_V2 removeEvent() {
        LYT_EventObj_V2 rVal = null;
        synchronized (eventSendList) {
            if (eventSendList.size() > 0) {
                rVal = eventSendList.remove(0);
            }
            return rVal;
        }
    }

    private class EventSenderThread extends Thread {

        LytProtocolServerCentral sc;

        @Override
        public void run() {

            // Loops forever: an empty queue or a failed send waits 3 s, any exception waits 20 s,
            // and then it tries again; interrupts during these waits are swallowed.
            while (true) {

                try {

                    LYT_EventObj_V2 event_to_send = peekEvent();

                    if (event_to_send == null) {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException iex) {
                    }
                } else {
                        MyLog.d("EVENTS", "Sending event...");
                        if (send_event(event_to_send)) {
                            MyLog.d("EVENTS", "SENT");
                            // Removal comes only after send_event returns true, so an event leaves
                            // the queue only once delivery has reported success.
                            removeEvent();
                            EventController_V2.getInstance().setEventSent(event_to_send);
                        } else {
                            MyLog.d("EVENTS", "NOT SENT");
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException iex) {
                            }
                        }
                    }

                } catch (Exception ex) {
                    try {
                        Thread.sleep(20000);
                    } catch (InterruptedException iex) {}
                }

            }

        }


        /**
         * Returns true only when the chosen path reports delivery. On the central path the
         * connection is built only when none exists and the code ID is not "0"; if the constructor
         * throws LytException, sc stays null and the send counts as failed.
         */
        private boolean send_event(LYT_EventObj_V2 event_to_save) {
            boolean retv;
            if (LytGlobalValues.rabbit) {
                retv = HttpEventSender.getInstance().rabbitSendEvent(event_to_save);
            } else {
                retv = false;
                String centralCodeID = ServerDatadbController.getInstance().GetCodeID();
                if ((sc == null) && !(centralCodeID.equals("0"))) {
                    try {
                        sc = new LytProtocolServerCentral(centralCodeID, null);
                    } catch (LytException exp) {
                        sc = null;
                    }
                }


                if (sc != null) {
                    retv = sc.post_event(event_to_save.ToJsonObj(LytProtocol.EProtocolVersion.getRecentVersion()).toString());
                }

                // Dropping the connection after any failure forces a rebuild, with a freshly read
                // code ID, on the next attempt.
                if (!retv) {
                    sc = null;
                }
            }

            return retv;
        }

    }

}
