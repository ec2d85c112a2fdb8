/*
 * Tracks whether each sensor is still reachable by keeping, per device, a deadline in milliseconds
 * after which it counts as disconnected. Each call to sensorCommunication pushes the deadline
 * forward by a timeout (15 minutes, or 3 hours for BT_IPLANT). A background thread polls every
 * Z-Wave and Zigbee device once a minute through isDisconnected. The first poll after a deadline
 * passes sets the deadline to 0 and raises a NOT_REACHABLE event and a NO_SIGNAL notification; the
 * next communication from that device raises REACHABLE and CONNECTED. The map is saved as JSON to
 * a main file and a backup by a second thread, and is restored from them at construction.
 */
package com.valnofen.lyt.sensordisconnection;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.event.database.Event_V2_Generator;
import com.valnofen.lyt.notifications.system.SystemNotificationsController;
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.objects.entities.LYT_EventObj_V2;
import com.valnofen.lyt.objects.entities.LYT_ZBDeviceObj;
import com.valnofen.lyt.objects.entities.LYT_ZWDeviceObj;
import com.valnofen.lyt.protocolserver.commands.central.SystemNotification;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.LYT_Utilities;
import com.valnofen.lyt.zigbee.database.ZBdbController;
import com.valnofen.lyt.zwave.database.ZWdbController;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SensorDisconnectionHandler {

    private static SensorDisconnectionHandler instance = null;

    private static final String DB_FILE = "SensorDisconnectionSave";
    private static final String DB_FILE_BACKUP = "SensorDisconnectionSave_backup";
    /**
     * Keyed by generateIdString, so a device with type code 3 and id 7 is stored under "3,7"; a
     * deadline of 0 means the disconnection has already been reported.
     */
    private HashMap<String, SDHtype> communicationMap;

    private SensorDisconnectionHandler() {
        communicationMap = restoreFromFile();
    }

    /**
     * The instance is assigned before the two threads start, so when they call getInstance
     * themselves they get this object rather than building another.
     */
    public static synchronized SensorDisconnectionHandler getInstance() {
        if (instance == null) {
            instance = new SensorDisconnectionHandler();
            saveThread.getInstance();
            checkStatus.getInstance();
        }
        return instance;
    }

    /**
     * A device seen for the first time only gets a deadline and raises no REACHABLE event. A known
     * device whose deadline is 0, meaning it was reported as unreachable, raises REACHABLE and
     * CONNECTED before its deadline is renewed. Every call flags a save.
     */
    public synchronized void sensorCommunication(LYT_EntitySuperObj dev, Event_V2_Generator.callerType temp_caller,
                                                 ConstantValueLYT.LYT_ENTITY_TYPE etype) {
        String tempid = generateIdString(etype, dev.getID());
        SDHtype temp = communicationMap.get(tempid);
        if (temp == null) {
            temp = new SDHtype(etype);
            communicationMap.put(tempid, temp);
        } else {
            //Qui dovrei andare a mandare un evento di device reachable
            if (temp.mTimeOfDisconnection == 0) {
                Event_V2_Generator.getInstance().generateEventForDeviceEntity(temp_caller,
                        dev, LYT_EventObj_V2.TipoEvento.REACHABLE);
                SystemNotificationsController.getInstance().addSystemNotification(new SystemNotification.SNSensorState(
                        dev.getUniqueID(), SystemNotification.SNSensorState.SNSensorStateReason.CONNECTED));
            }
            temp.updateTime();
        }
        saveThread.getInstance().saveNewValues();
    }


    /**
     * Returns true for a device with no entry, so a device that has never communicated counts as
     * disconnected, and this path raises no event for it.
     */
    public synchronized boolean isDisconnected(ConstantValueLYT.LYT_ENTITY_TYPE sensor_type,
                                               LYT_EntitySuperObj dev, Event_V2_Generator.callerType temp_caller) {
        boolean bRet = true;

        String tempid = generateIdString(sensor_type, dev.getID());
        SDHtype temp = communicationMap.get(tempid);

        if (temp != null) {
            bRet = temp.isDisconnected(dev, temp_caller);
        }
        return bRet;
    }

    private String generateIdString(ConstantValueLYT.LYT_ENTITY_TYPE sensor_type, int sensor_id) {
        return sensor_type.type_code + "," + sensor_id;
    }

    /**
     * The same bytes go to both files, so the backup always mirrors the last main write and
     * restoreFromFile can fall back to it.
     */
    private synchronized void saveToFile() {
        try {
            byte[] buf = toJson().toString(2).getBytes();
            LYT_Utilities.writeBufferToFile(buf, DB_FILE);
            LYT_Utilities.writeBufferToFile(buf, DB_FILE_BACKUP);
        } catch (JSONException e) {

        }
    }

    /**
     * Each entry becomes its own single-key object, for example
     * [{"3,7":{"TYPE":3,"TIME_DISCONNECTION":...}}], which is the shape that restore expects. An
     * entry that fails to serialize is left out.
     */
    private synchronized JSONArray toJson(){
        JSONArray rVal = new JSONArray();
        Iterator<Map.Entry<String, SDHtype>> it = communicationMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, SDHtype> pair = it.next();
            try {
                rVal.put( new JSONObject().put(pair.getKey(), pair.getValue().toJson()) );
            } catch (JSONException e) {

            }
        }
        return rVal;
    }

    /**
     * The backup is read when the main file is missing or restore returns null for it. If both
     * fail, an empty map is returned, so every device is treated as new.
     */
    private HashMap<String, SDHtype> restoreFromFile(){
        HashMap<String, SDHtype> rVal = null;
        FileInputStream fis = null;
        boolean tryBackup = false;

        try {
            fis = LytApplication.getAppContext().openFileInput(DB_FILE);
            rVal = restore(fis);
            if (rVal == null)
                tryBackup = true;
        } catch (FileNotFoundException e) {
            tryBackup = true;
        }

        if (tryBackup) {
            rVal = null;
            try {
                fis = LytApplication.getAppContext().openFileInput(DB_FILE_BACKUP);
                rVal = restore(fis);
            } catch (FileNotFoundException e) {

            }
        }

        if (rVal != null) {
            try {
                fis.close();
            } catch (IOException e) {

            }
        } else
            rVal = new HashMap<>();

        return rVal;
    }

    /**
     * Reads the whole stream in 1024-byte chunks before parsing it. A malformed element is skipped
     * on its own, but a failure to read or parse the array returns null, which makes
     * restoreFromFile try the backup. Restored deadlines, including 0, are kept unchanged.
     */
    private HashMap<String, SDHtype> restore(FileInputStream fis){
        HashMap<String, SDHtype> rVal;
        StringBuffer fileContent = new StringBuffer("");

        byte[] buffer = new byte[1024];

        try {
            int n = 0;
            while ((n = fis.read(buffer)) != -1) {
                fileContent.append(new String(buffer, 0, n));
            }

            JSONArray jsensors = new JSONArray(fileContent.toString());
            rVal = new HashMap<>();
            for ( int i = 0; i < jsensors.length(); i++) {
                try {
                    JSONObject j = jsensors.getJSONObject(i);
                    // Only the first key is read, because toJson writes exactly one key per
                    // element.
                    String key = j.keys().next();
                    JSONObject jsdh = j.getJSONObject(key);
                    SDHtype sdh = new SDHtype(ConstantValueLYT.LYT_ENTITY_TYPE.getLYTtype(jsdh.getInt(SDHtype.TYPE_TAG)),
                            jsdh.getLong(SDHtype.TIME_DISCONNECTION_TAG));
                    rVal.put(key, sdh);
                } catch (Exception e) {

                }
            }

        } catch (Exception e) {
            rVal = null;
        }

        return rVal;
    }



    private static class SDHtype {

        /**
         * 1000 * 60 * 15 = 900000 ms, which is 15 minutes; IPLANT_TOUT works out to 10800000 ms,
         * which is 3 hours.
         */
        private static final long DEFAULT_TOUT = 1000L * 60 * 15;
        private static final long IPLANT_TOUT = 1000L * 60 * 60 * 3;

        static final String TYPE_TAG = "TYPE";
        static final String TIME_DISCONNECTION_TAG = "TIME_DISCONNECTION";

        ConstantValueLYT.LYT_ENTITY_TYPE mEType;

        long mTimeOfDisconnection;

        SDHtype(ConstantValueLYT.LYT_ENTITY_TYPE etype) {
            mEType = etype;
            updateTime();
        }

        SDHtype(ConstantValueLYT.LYT_ENTITY_TYPE etype, long timeOfDisconnection) {
            mEType = etype;
            mTimeOfDisconnection = timeOfDisconnection;
        }

        /**
         * Sets an absolute deadline rather than a last-seen time, so isDisconnected only compares
         * it with the current time.
         */
        void updateTime() {
            mTimeOfDisconnection = new Date().getTime() + getTout(mEType);
        }

        /**
         * With the default timeout, a device last heard at time T has deadline T + 900000; a poll
         * at T + 16 minutes returns true and fires the events once. Later polls still return true,
         * because 0 is below any current time, but the zero check stops the events from repeating.
         */
        boolean isDisconnected(LYT_EntitySuperObj dev, Event_V2_Generator.callerType temp_caller) {
            boolean rVal = mTimeOfDisconnection < new Date().getTime() ? true : false;

            if ( rVal == true && mTimeOfDisconnection != 0 ) {
                mTimeOfDisconnection = 0;
                Event_V2_Generator.getInstance().generateEventForDeviceEntity(temp_caller, dev, LYT_EventObj_V2.TipoEvento.NOT_REACHABLE);
                SystemNotificationsController.getInstance().addSystemNotification(new SystemNotification.SNSensorState(
                        dev.getUniqueID(), SystemNotification.SNSensorState.SNSensorStateReason.NO_SIGNAL));
            }

            return rVal;
        }

        private JSONObject toJson() {
            JSONObject rVal = new JSONObject();

            try {
                rVal.put(TYPE_TAG, mEType.type_code);
                rVal.put(TIME_DISCONNECTION_TAG, mTimeOfDisconnection);
            } catch (JSONException e) {

            }

            return rVal;
        }

        /**
         * A null type falls back to the 15-minute default.
         */
        private long getTout(ConstantValueLYT.LYT_ENTITY_TYPE et) {
            long rVal = DEFAULT_TOUT;

            if (et != null) {
                switch (et) {
                    case BT_IPLANT:
                        rVal = IPLANT_TOUT;
                        break;

                        default:break;
                }
            }

            return rVal;
        }
    }

    /**
     * Calls to saveNewValues between cycles only set a flag, so many updates lead to at most one
     * write per 30-second cycle.
     */
    private static class saveThread extends Thread {

        private static final int CYCLE_TIME = 1000 * 30;

        private static saveThread instance;
        private boolean save;

        saveThread() {
            save = false;
        }

        public static synchronized saveThread getInstance() {
            if (instance == null) {
                instance = new saveThread();
                instance.start();
            }

            return instance;
        }

        public void run () {
            while (!this.interrupted()) {
                // The flag is cleared before saving, so a change flagged during the write is saved
                // on the next cycle.
                if (save == true) {
                    save = false;
                    SensorDisconnectionHandler.getInstance().saveToFile();
                }

                try {
                    Thread.sleep(CYCLE_TIME);
                } catch (InterruptedException e) {}
            }
        }

        void saveNewValues() {
            save = true;
        }
    }

    /**
     * The constructor starts the thread itself, so getInstance only has to create the object.
     */
    private static class checkStatus extends Thread {

        private static final int SLEEP_FOR_REACHABILITY = 1000 * 60; //1 minuti

        private static checkStatus instance;

        checkStatus() {
            start();
        }

        public static synchronized checkStatus getInstance() {
            if (instance == null) {
                instance = new checkStatus();
            }


            return instance;
        }

        /**
         * Runs without end; each cycle checks every Z-Wave and Zigbee device, which raises the
         * NOT_REACHABLE events, and then sleeps for a minute.
         */
        public void run() {
            while (true) {
                // The Z-Wave devices are copied into a new list before they are iterated.
                ArrayList<LYT_ZWDeviceObj> array_zw = new ArrayList<LYT_ZWDeviceObj>(ZWdbController.getInstance().getAllZwDevInDb());
                for (LYT_ZWDeviceObj temp_element : array_zw) {
                    SensorDisconnectionHandler.getInstance().isDisconnected(temp_element.getLYTDeviceType(),
                            temp_element, Event_V2_Generator.callerType.ZWAVE);
                }

                ArrayList<LYT_ZBDeviceObj> zblist = ZBdbController.getInstance().getAllZbDevInDb();
                for (LYT_ZBDeviceObj temp_element : zblist) {
                    SensorDisconnectionHandler.getInstance().isDisconnected(temp_element.getLYTDeviceType(),
                            temp_element, Event_V2_Generator.callerType.ZIGBEE);
                }

                try {
                    Thread.sleep(SLEEP_FOR_REACHABILITY);
                } catch (InterruptedException e) {

                }
            }
        }
    }


}
