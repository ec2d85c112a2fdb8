/*
 * Serializes BLE connection runs behind one process-wide lock held by a protocol session id. A
 * client calls startConnection to take the lock and launch a BleConnectionDataThread for the
 * device. That thread reports back through onStateChanged and onCharacteristicRead, which set
 * controlState and append to discoveryList. Clients poll getCurrentState, which reports the state
 * and, at CONNECTING_END, the discovered characteristics; it also releases the lock when the list
 * is empty or the run failed. saveBle closes a finished run and returns to IDLE, while
 * stopConnecting by the owner, or expiry of the owner's session, aborts a run.
 */
package com.valnofen.lyt.protocol.commands.bluetooth;

import android.content.res.Resources;

import com.example.lycresourcelibaray.R;
import com.valnofen.lyt.bluetooth.BleConnectionDataThread;
import com.valnofen.lyt.objects.entities.LYT_BleDeviceObj;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.LytProtocolSession;
import com.valnofen.lyt.utilities.BluetoothCharacteristic;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BleConnectionControl implements LytProtocol.LytSessionEvents, BleConnectionInterface {
    public final static String BLE_MODULE_TAG = "BLE_MODULE";
    public final static String BLE_STATE_MACHINE_TAG = "BLE_STATE_MACHINE";
    public final static String BLE_CHANNEL_STATE_TAG = "BLE_CHANNEL_STATE";
    public final static String BLUETOOTH_CHA_LIST_TAG = "BLUETOOTH_CHA_LIST";
    public final static String ID_LIST_TAG = "ID_LIST";
    public final static String DEVICE_DISCONNECTED_TAG = "DEVICE_DISCONNECTED";
    public final static String DEVICE_CONNECTED_TAG = "DEVICE_CONNECTED";

    /**
     * Session id of the client holding the connection lock; null means free. It is cleared on
     * stop, save, owner expiry, and on ERROR or SESSION_EXPIRED reports.
     */
    private static String lockOwner = null;
    private static BleConnectionControl instance = null;
    /**
     * Current data thread; onStateChanged compares the calling thread against it, so it is
     * volatile and is replaced or nulled before any other thread's reports count.
     */
    private volatile BleConnectionDataThread t;
    private LYT_BleDeviceObj mdevice;
    EBleConnectionControlState controlState = EBleConnectionControlState.IDLE;

    /**
     * Registers for session events so an expired owner releases the lock; discoveryList starts
     * empty and is reset at each new connection start.
     */
    private BleConnectionControl() {
        lockOwner = null;
        controlState = EBleConnectionControlState.IDLE;
        LytProtocolSession.getInstance().registerForSessionEvents(this);
        discoveryList = new JSONArray();
    }

    @Override
    public void sessionExpired(String sessionId) {
        // A null id or a free lock means there is nothing to release; otherwise only the owner's
        // own expiry aborts the run.
        if (sessionId != null && lockOwner != null) {
            if (sessionId.compareTo(lockOwner) == 0) {
                abortConnection();
                lockOwner = null;
            }
        }
    }

    /**
     * Synchronized so concurrent first calls create one instance and register for session events
     * only once.
     */
    public synchronized static BleConnectionControl getInstance() {
        if (instance == null) {
            instance = new BleConnectionControl();
        }
        return instance;
    }

    public synchronized boolean startConnection(LytProtocol protocol, LYT_BleDeviceObj device) {
        boolean bRet = false;


        // The lock is free only when nobody owns it and no run is active; the current owner may
        // always restart, which replaces the device, stops the old thread and starts a new one.
        if (((lockOwner == null) && ((controlState == EBleConnectionControlState.IDLE) || (controlState == EBleConnectionControlState.ERROR)))
                || (protocol.checkSessionId(lockOwner))) {      // the current owner may start again
            lockOwner = protocol.getSessionId();
            mdevice = device;
            // A fresh list per run keeps characteristics from a previous device out of this run's
            // report.
            discoveryList = new JSONArray();
            controlState = EBleConnectionControlState.CONNECTING;

            startThread(device);

            bRet = true;
        }
        return bRet;
    }

    private void startThread(LYT_BleDeviceObj device) {
        // Once t points at the new thread, late onStateChanged calls from the stopped one are
        // dropped.
        if (t != null)
            t.stopSession();
        t = new BleConnectionDataThread(device, this);
        t.start();
    }

    public synchronized boolean stopConnecting(LytProtocol protocol) {
        boolean bRet = false;

        // Only the owner can stop; any other session gets false and the run continues.
        if (protocol.checkSessionId(lockOwner)) {
            lockOwner = null;
            abortConnection();
            bRet = true;
        }

        return bRet;
    }

    public synchronized boolean saveBle(LytProtocol protocol, JSONObject jsonObject) {
        boolean bRet = false;
        if (protocol.checkSessionId(lockOwner)) {            // only the owner can save
            if (controlState == EBleConnectionControlState.CONNECTING_END) {    // only in this state
                lockOwner = null;                      // at end we reset session
                try {
                    // A missing or non-array ID_LIST throws JSONException and yields false, but
                    // the lock is already released and the state still returns to IDLE below.
                    saveList(jsonObject.getJSONArray(ID_LIST_TAG));
                    bRet = true;
                } catch (JSONException e) {
                    // error we return false
                }
                controlState = EBleConnectionControlState.IDLE;
            }
        }
        return bRet;
    }

    public synchronized JSONObject getCurrentState(LytProtocol protocol) {
        JSONObject jsonbleconnectingModule = new JSONObject();
        JSONObject jsonBleDiscoveryStatus = new JSONObject();
        try {
            if (protocol.checkSessionId(lockOwner)) {
                jsonBleDiscoveryStatus.put(BLE_CHANNEL_STATE_TAG, controlState.getString());
            } else {
                jsonBleDiscoveryStatus.put(BLE_CHANNEL_STATE_TAG, controlState.getString());
            }
            // Characteristics are reported only once the thread signals CONNECTING_END. If the
            // list is empty, the owner's poll stops the run and resets to IDLE, though this reply
            // still says end.
            if (controlState == EBleConnectionControlState.CONNECTING_END) {
                JSONArray jarr = getDiscoveredchaList();
                jsonBleDiscoveryStatus.put(BLUETOOTH_CHA_LIST_TAG, jarr);

                if (jarr.length() == 0) {
                    stopConnecting(protocol);
                }
            }

            // The reported state was captured above, so the caller still sees error or
            // session_expired even if the stop resets it to IDLE.
            if (controlState == EBleConnectionControlState.ERROR ||
                    controlState == EBleConnectionControlState.SESSION_EXPIRED) {//stop BLE operation in error
                stopConnecting(protocol);
            }

            jsonbleconnectingModule.put(BLE_MODULE_TAG, jsonBleDiscoveryStatus);
        } catch (JSONException e) {
            // Null tells the caller the status object could not be built.
            jsonbleconnectingModule = null;
        }

        return jsonbleconnectingModule;
    }

    private JSONArray discoveryList;

    private JSONArray getDiscoveredchaList() {
        return discoveryList;
    }

    private void saveList(JSONArray jsonArray) throws JSONException {
        ArrayList<String> list = new ArrayList<>();
        if (jsonArray != null) {
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                list.add(jsonArray.get(i).toString());
            }
        }
    }

    /**
     * Resets the state and stops the data thread, whose later state changes are then ignored.
     */
    private void abortConnection() {
        controlState = EBleConnectionControlState.IDLE;
        if (t != null)
            t.stopSession();
        t = null;
    }

    /**
     * Appends without checking for duplicates, so a characteristic read twice is listed twice.
     */
    private boolean putDiscoveredCharacteristic(BluetoothCharacteristic cha) {
        discoveryList.put(cha.ToJsonObj());
        return true;
    }


    /**
     * Rebuilds BluetoothCharacteristic objects in array order from a JSON list; a non-object
     * element makes getJSONObject throw JSONException, so no partial list is returned.
     */
    public static ArrayList<BluetoothCharacteristic> getDiscoveredChaList(JSONArray discoveryList) throws IllegalArgumentException, JSONException {
        ArrayList<BluetoothCharacteristic> retV = new ArrayList<BluetoothCharacteristic>();
        for (int i = 0; i < discoveryList.length(); i++) {
            BluetoothCharacteristic b = new BluetoothCharacteristic(discoveryList.getJSONObject(i));
            retV.add(b);
        }
        return retV;
    }


    /* BleConnectionInterface implementation */
    @Override
    public void onStateChanged(final EBleConnectionControlState newstate) {
        // only the current data thread reports; a stopped one may still be finishing a step
        if (Thread.currentThread() != t)
            return;
        // ERROR and SESSION_EXPIRED free the lock at once but keep the state, so a poll can still
        // report it; with the lock free and the state ERROR, startConnection accepts a new caller.
        controlState = newstate;
        if (newstate == EBleConnectionControlState.ERROR || newstate == EBleConnectionControlState.SESSION_EXPIRED) {
            lockOwner = null;
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothCharacteristic cha) {
        putDiscoveredCharacteristic(cha);
    }

    /**
     * Each state carries a wire name written under BLE_CHANNEL_STATE; fromString maps a name back
     * to its state.
     */
    public enum EBleConnectionControlState {
        IDLE("idle"),
        CONNECTING("connecting"),
        CONNECTING_END("end"),
        BUSY("busy"),
        CONNECTED("connected"),
        GET_SERVICE("get_service"),
        ERROR("error"),
        SESSION_EXPIRED("session_expired"),
        DISCONNECTED("disconnected"),
        GET_CHARACTERISTICS("get_characteristics");

        String stateName;

        private EBleConnectionControlState(String name) {
            stateName = name;
        }

        String getString() {
            return new String(stateName);
        }

        /**
         * Localized label: CONNECTED and GET_SERVICE share one string, and IDLE falls to the
         * default start label.
         */
        public String getString(Resources res) {
            String s;
            switch (this) {
                case CONNECTING:
                    s = res.getString(R.string.connecting);
                    break;
                case CONNECTING_END:
                    s = res.getString(R.string.success);
                    break;
                case BUSY:
                    s = res.getString(R.string.busy);
                    break;
                case CONNECTED:
                case GET_SERVICE:
                    s = res.getString(R.string.connected);
                    break;
                case ERROR:
                    s = res.getString(R.string.error);
                    break;
                case SESSION_EXPIRED:
                    s = res.getString(R.string.session_expired);
                    break;
                case DISCONNECTED:
                    s = res.getString(R.string.disconnect);
                    break;
                case GET_CHARACTERISTICS:
                    s = res.getString(R.string.get_characteristhics);
                    break;
                default:
                    s = res.getString(R.string.start);
            }

            return new String(s);
        }

        /**
         * Linear scan over all states; an unknown name returns null, and a null name throws
         * NullPointerException from compareTo.
         */
        static EBleConnectionControlState fromString(String name) {
            EBleConnectionControlState rVal = null;
            for (EBleConnectionControlState e : EBleConnectionControlState.values()) {
                if (e.stateName.compareTo(name) == 0) {
                    rVal = e;
                    break;
                }
            }
            return rVal;
        }
    }
}
