/*
 * Polls plant sensors over Bluetooth LE and stores their readings. A checker thread wakes every 30
 * seconds and queues an alert-values command for each stored sensor not heard from in the last
 * hour, keyed by MAC in a map guarded by mMutex. A single worker thread takes that map and, for
 * each MAC, runs a polled GATT state machine that connects, reads the data and battery
 * characteristics, writes the command, optionally downloads history records, and disconnects. GATT
 * callbacks arrive on another thread and advance the shared mActionStatus, which the worker loop
 * watches. Successful sessions are saved to the database and sent to the history reporter, while
 * scan reports of unknown MACs go to registered listeners.
 */
package com.valnofen.lyt.iplant;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.valnofen.lyt.Device_History.codev2.DeviceHistoryReporter;
import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.ble.AlytBleController;
import com.valnofen.lyt.idunique.UIDDBController;
import com.valnofen.lyt.idunique.UIDObj;
import com.valnofen.lyt.iplant.database.IPlantDbController;
import com.valnofen.lyt.utilities.MyLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * Singleton that owns the command queue and the scan-report listeners; constructing it also starts
 * the worker singleton, so getInstance must be called before any queued command can be sent.
 */
public class IPlantController_v2 implements AlytBleController.BleDeviceReporter {
    private static final String TAG = "BleDebug_IPlantControllerThread";
    private static IPlantController_v2 sInstance;
    /**
     * Guards every access to mIPlantCmdMap made by the checker thread and the worker thread.
     */
    static Object mMutex = new Object();

    /**
     * Pending commands per MAC address; each value is the list of byte arrays to send, of which
     * the worker writes only the first. The worker replaces the whole map instead of clearing it,
     * so this field must be read under the lock each time.
     */
    HashMap<String, ArrayList<byte[]>> mIPlantCmdMap = new HashMap<>();

    private IPlantController_v2() {
        // The worker thread calls IPlantController_v2.getInstance, which is synchronized on the
        // class lock already held by the caller building this object, so the worker waits until
        // sInstance is assigned and cannot build a second instance.
        IPlantControllerThread_v2.getInstance();
        // Registers this object with the BLE controller under the name string below, so scan
        // results arrive in reportBleDevice.
        AlytBleController.getInstance().registerForDevice("MCLH-09", this);
    }

    /**
     * Handles a scan result: a MAC absent from the database is offered to each registered
     * listener, while a known MAC only logs the values already stored for it.
     */
    @Override
    public void reportBleDevice(String name, String mac, byte[] scanRecord) {
        if (IPlantDbController.getInstance().getFromMac(mac) == null) {
            MyLog.d(TAG, name + " new device, reporting...");
            // Iterating under the list lock keeps a concurrent registration from changing the list
            // mid-loop; each listener's exception is caught and logged so the others still run,
            // and its return value is ignored.
            synchronized (mIPlantFoundCallbackList) {
                for (IPlantFound_v2 temp : mIPlantFoundCallbackList) {
                    try {
                        temp.reportIPlantNameAndMac(name, mac);
                    } catch (Exception e) {
                        MyLog.e("BleDebug", "exception: " + e.getMessage());
                    }
                }
            }
        } else {
            IPlantDbController.IPlantObj p = IPlantDbController.getInstance().getFromMac(mac);
            MyLog.d("BleDebug", "temperature: " + p.getTemperature());
            MyLog.d("BleDebug", "humidity: " + p.getHumidity());
            MyLog.d("BleDebug", "light: " + p.getLuminance());
            MyLog.d("BleDebug", "battery: " + p.getBattery());
        }
    }

    /**
     * Checker loop, started once by getInstance: every 30 seconds it compares each stored device's
     * last communication time with now minus 3,600,000 ms. A device last heard from 61 minutes ago
     * is queued; one heard from 59 minutes ago is not.
     */
    private Thread mCheckLastCommunication = new Thread(new Runnable() {
        @Override
        public void run() {
            while (true) {
                long one_hour_ago = (new Date()).getTime() - (1000 * 60 * 60);

                synchronized (mMutex) {
                    MyLog.d(TAG, "check lista iplant");
                    ArrayList<IPlantDbController.IPlantObj> list = IPlantDbController.getInstance().getAll();

                    // put replaces any entry already queued for the same MAC, so a device never
                    // has two pending entries; it is queued again on later passes as long as its
                    // stored time stays more than an hour old.
                    for (IPlantDbController.IPlantObj temp : list) {
                        if (one_hour_ago > temp.getLastCommunication()){
                            MyLog.d(TAG, "comanda! " + temp.getMac());

                            ArrayList<byte[]> cmdWriteList = new ArrayList<byte[]>();

                            // The command list holds a single entry, the stored alert-values
                            // bytes, which the worker writes to the alert characteristic.
                            cmdWriteList.add(temp.getAlertValuesCmdBytes());

                            mIPlantCmdMap.put(temp.getMac(), cmdWriteList);
                        }
                    }
                }

                // Interruptions are ignored, so the loop never ends.
                try {
                    Thread.sleep(30000);
                } catch (Exception e) {
                }
            }
        }
    });

    /**
     * Lazily creates the singleton and starts the checker thread once; because the method is
     * synchronized, concurrent first calls cannot create two instances.
     */
    public static synchronized IPlantController_v2 getInstance() {
        if (sInstance == null) {
            sInstance = new IPlantController_v2();
            sInstance.mCheckLastCommunication.start();
        }
        return sInstance;
    }

    /**
     * Listener for devices seen by the scanner but not in the database; the int result is not used
     * here.
     */
    public interface IPlantFound_v2 {
        int reportIPlantNameAndMac(String name, String mac);
    }

    /**
     * Listeners are called in registration order; the same object registered twice is called
     * twice.
     */
    private ArrayList<IPlantFound_v2> mIPlantFoundCallbackList = new ArrayList<>();

    /**
     * Null listeners are ignored. The add happens under the same lock that reportBleDevice holds
     * while iterating.
     */
    public void registerForIPlantFoundCallback(IPlantFound_v2 ipf) {
        if (ipf != null) {
            synchronized (mIPlantFoundCallbackList) {
                mIPlantFoundCallbackList.add(ipf);
            }
        }
    }

    /**
     * Worker singleton with one thread that runs one GATT session at a time. The session fields
     * below (characteristics, status, readings, history) are shared between that thread and the
     * GATT callback thread, and they are reset at the START of each session.
     */
    static class IPlantControllerThread_v2 {
        private static IPlantControllerThread_v2 sInstance;

        /**
         * Characteristics of this service are looked up by the UUIDs below after discovery.
         */
        static final UUID SERVICE_PLANT_ID = UUID.fromString("c44cb600-eac7-11e3-acb8-0002a5d5c51b");
        /**
         * UUID_ALLDATA and CHARA_WRITE_HISTORY hold the same UUID, so the data read, the history
         * request write and the history notifications all use one characteristic of the plant
         * service.
         */
        public static final UUID UUID_ALLDATA = UUID.fromString("55482920-eacb-11e3-918a-0002a5d5c51b");
        static final UUID CHARA_WRITE_ALERT = UUID.fromString("1944fb40-2731-11e4-af4c-0002a5d5c51b");
        static final UUID CHARA_WRITE_HISTORY = UUID.fromString("55482920-eacb-11e3-918a-0002a5d5c51b");

        /**
         * Bluetooth SIG Battery Service and its Battery Level characteristic, read once per
         * session.
         */
        static final UUID SERVICE_BATTERY_ID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
        static final UUID CHARA_READ_BATTERY = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

        /**
         * Standard Bluetooth SIG Client Characteristic Configuration descriptor.
         */
        static final UUID DESCRIPTOR_CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

        /**
         * Set in onServicesDiscovered. mRCharAlldata is also cleared at START and after an
         * exception.
         */
        BluetoothGattCharacteristic mRCharAlldata;
        BluetoothGattCharacteristic mWCharAlert;
        BluetoothGattCharacteristic mWCharHistory;

        BluetoothGattCharacteristic mRCharBattery;

        /**
         * The action states START, READ_ALL_DATA, READ_BATTERY, WRITE_ALERT_VALUES, ASK_HISTORY
         * and WRITE_DONE are left by the worker as soon as it issues its request. The other states
         * are left only when a GATT callback or a timeout changes mActionStatus, except
         * DISCONNECTED, which ends the session.
         */
        enum EGattConnectionStatus {
            START,
            CONNECTING,
            WAITING_SERVICE_DISCOVER,
            READ_ALL_DATA,
            WAIT_READ_ALL_DATA,
            READ_BATTERY,
            WAIT_READ_BATTERY,
            WRITE_ALERT_VALUES,
            WAIT_WRITE_ALERT_VALUES,
            ASK_HISTORY,
            WAIT_ASK_HISTORY_COUNT,
            WAIT_ASK_HISTORY,
            WRITE_DONE,
            DISCONNECTING,
            DISCONNECTED,
        }

        /**
         * Written by both the worker thread and the GATT callbacks; the worker polls it every 250
         * ms and measures timeouts from its last change.
         */
        EGattConnectionStatus mActionStatus;

        /**
         * History records gathered from notifications in the current session. It stays null when
         * the device sends none and is passed to the database as is.
         */
        ArrayList<IPlantDbController.IPlantObj.IPlantObjHistoryRecord> mHistoryList;

        // calibration tables: raw sensor values mapped to physical values, interpolated linearly
        private Double temp;
        /**
         * Physical values paired index by index with the raw readings in temp_value. Both run in
         * descending order, which the segment search in getTempValue relies on.
         */
        private Double[] temp_array = {68.8,49.8,24.3,6.4,1.0,-5.5,-20.5,-41.0};
        private int[] temp_value = {1035,909,668,424,368,273,159,0};
        private int temp_i,temp_v_diff;
        private Double temp_diff;

        /**
         * Moisture calibration pair, also descending; getMoisValue also limits its result to
         * 0..60.
         */
        private Double mois;
        private Double[] mois_array = {60.0,58.0,54.0,22.0,2.0,0.0};
        private int[] mois_value = {1254,1249,1202,1104,944,900};
        private int mois_i,mois_v_diff;
        private Double mois_diff;

        /**
         * Light calibration pair, descending; eleven points give ten segments.
         */
        private Double light;
        private Double[] light_array = {175300.0,45400.0,32100.0,20300.0,14760.0,7600.0,1200.0,444.0,29.0,17.0,0.0};
        private int[] light_value = {911,764,741,706,645,545,196,117,24,17,0};
        private int light_i, light_v_diff;
        private Double light_diff;

        /**
         * Callbacks run on a Binder thread, not the worker thread. They store results and move
         * mActionStatus, and onServicesDiscovered issues the descriptor write; every other GATT
         * request is issued by the worker loop once it sees the new state.
         */
        private BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {
            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                MyLog.d(TAG, "onCharacteristicChanged");

                byte[] data = characteristic.getValue();

                // The first notification after the history request carries the record count. A
                // count of zero, or a packet too short to hold it, ends the session without
                // history.
                if (mActionStatus == EGattConnectionStatus.WAIT_ASK_HISTORY_COUNT) {
                    int historyCount = getHistoryCount(data);

                    if (historyCount > 0) {
                        mActionStatus = EGattConnectionStatus.WAIT_ASK_HISTORY;
                    } else {
                        mActionStatus = EGattConnectionStatus.WRITE_DONE;
                    }
                } else if (mActionStatus == EGattConnectionStatus.WAIT_ASK_HISTORY) {
                    //qui mi trovo i dati di storico
                    IPlantDbController.IPlantObj.IPlantObjHistoryRecord hr = parseHistoryRecord(data);
                    // Each later notification is one record; an all-zero packet, or one that fails
                    // to parse, marks the end and moves the state to WRITE_DONE.
                    if (hr != null) {
                        if (mHistoryList == null) {
                            mHistoryList = new ArrayList();
                        }

                        mHistoryList.add(hr);
                    } else {
                        mActionStatus = EGattConnectionStatus.WRITE_DONE;
                    }
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                MyLog.d(TAG, "onCharacteristicRead");

                if (status == BluetoothGatt.GATT_SUCCESS) {
                    byte[] data = characteristic.getValue();

                    if (data != null && data.length > 0) {
                        MyLog.d(TAG, "dati ricevuti!");
                        parseData(data);
                    }
                }

                // The state advances even when the read failed or returned no data, so the session
                // continues with that reading left at zero from START.
                if (mActionStatus == EGattConnectionStatus.WAIT_READ_ALL_DATA) {
                    mActionStatus = EGattConnectionStatus.READ_BATTERY;
                } else if (mActionStatus == EGattConnectionStatus.WAIT_READ_BATTERY) {
                    mActionStatus = EGattConnectionStatus.WRITE_ALERT_VALUES;
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                MyLog.d(TAG, "onCharacteristicWrite");

                // The write status is not checked. The completion of the history-request write
                // arrives in WAIT_ASK_HISTORY_COUNT and is ignored here, because that state waits
                // for a notification instead.
                if (mActionStatus == EGattConnectionStatus.WAIT_WRITE_ALERT_VALUES) {
                    //qui controllo se deve fare la richiesta storico
                    if (canAskHistory()) {
                        mActionStatus = EGattConnectionStatus.ASK_HISTORY;
                    } else {
                        mActionStatus = EGattConnectionStatus.WRITE_DONE;
                    }
                }
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                MyLog.d(TAG, "onConnectionStateChange " + newState);
                // The status argument is ignored. A disconnect at any stage leads the worker to
                // DISCONNECTED and ends the session, which returns false unless WRITE_DONE was
                // already reached.
                if (newState == BluetoothProfile.STATE_CONNECTED) {

                    mActionStatus = EGattConnectionStatus.WAITING_SERVICE_DISCOVER;

                    // Discovery results come back in onServicesDiscovered.
                    gatt.discoverServices();

                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    mActionStatus = EGattConnectionStatus.DISCONNECTED;
                }
            }

            @Override
            public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                MyLog.d(TAG, "onDescriptorRead");
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                MyLog.d(TAG, "onDescriptorWrite");
                // The notification descriptor write finished, so the reads can begin.
                if (mActionStatus == EGattConnectionStatus.WAITING_SERVICE_DISCOVER) {
                    mActionStatus = EGattConnectionStatus.READ_ALL_DATA;
                }
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                MyLog.d(TAG, "onReadRemoteRssi");
            }

            @Override
            public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
                MyLog.d(TAG, "onReliableWriteCompleted");
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                // Caches the characteristics and enables notifications on the history
                // characteristic by writing ENABLE_NOTIFICATION_VALUE to its client configuration
                // descriptor. This must happen before the history request, because the count and
                // the records arrive only as characteristic changes.
                MyLog.d(TAG, "onServicesDiscovered");

                BluetoothGattService mBluetoothGattService = null;
                boolean descriptorPending = false;

                mBluetoothGattService = gatt.getService(SERVICE_PLANT_ID);

                if (mBluetoothGattService != null) {
                    mRCharAlldata = mBluetoothGattService.getCharacteristic(UUID_ALLDATA);

                    mWCharAlert = mBluetoothGattService.getCharacteristic(CHARA_WRITE_ALERT);

                    mWCharHistory = mBluetoothGattService.getCharacteristic(CHARA_WRITE_HISTORY);
                    gatt.setCharacteristicNotification(mWCharHistory, true);
                    BluetoothGattDescriptor cccd = mWCharHistory.getDescriptor(DESCRIPTOR_CLIENT_CONFIG);
                    if (cccd != null) {
                        cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        // writeDescriptor returns false when the request could not be queued; no
                        // onDescriptorWrite follows then, and the state is advanced below instead.
                        descriptorPending = gatt.writeDescriptor(cccd);
                    }
                }

                mBluetoothGattService = gatt.getService(SERVICE_BATTERY_ID);

                if (mBluetoothGattService != null) {
                    mRCharBattery = mBluetoothGattService.getCharacteristic(CHARA_READ_BATTERY);
                }

                // The state advances even when a service was not found. The null characteristic
                // then causes an exception in the loop, which closes the connection. When a
                // descriptor write is pending, onDescriptorWrite advances the state instead.
                if (!descriptorPending) {
                    mActionStatus = EGattConnectionStatus.READ_ALL_DATA;
                }
            }
        };

        /**
         * Results of the current session, reset at START and read by the worker thread after
         * performIPlantAction returns true.
         */
        private String mReadAllData;
        private int mReadBattery;
        double mReadTemperature;
        double mReadHumidity;
        double mReadLight;

        /**
         * Every 500 ms the worker takes the whole pending map under mMutex and installs a fresh
         * one. The checker can then keep queuing while the taken commands run without the lock,
         * and each MAC gets one full session.
         */
        private Thread mIPlantThread = new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, ArrayList<byte[]>> cmdMap = null;

                while (true) {
                    synchronized (mMutex) {
                        if (IPlantController_v2.getInstance().mIPlantCmdMap.size() > 0) {
                            cmdMap = IPlantController_v2.getInstance().mIPlantCmdMap;
                            IPlantController_v2.getInstance().mIPlantCmdMap = new HashMap<String, ArrayList<byte[]>>();
                        }
                    }

                    if (cmdMap != null) {
                        MyLog.d(TAG, "Commands for iPlant devices found");
                        Iterator it = cmdMap.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<String, ArrayList<byte[]>> pair = (Map.Entry) it.next();
                            // Sessions run one after another. The result fields are read right
                            // after each session returns, before the next session resets them at
                            // START.
                            boolean sent = performIPlantAction(pair.getKey(), pair.getValue());
                            if (sent) {
                                try {
                                    // On success the readings and history are stored under the
                                    // device's database id, the device is marked found, and the
                                    // same values go to the history reporter under the unique id
                                    // returned for that id. Any exception in this block is
                                    // dropped, for example when getFromMac returns null for a MAC
                                    // no longer in the database.
                                    int id = IPlantDbController.getInstance().getFromMac(pair.getKey()).getId();
                                    IPlantDbController.getInstance().updateIPlantValues(
                                            id,
                                            mReadTemperature,
                                            mReadHumidity,
                                            mReadLight,
                                            mReadBattery,
                                            mHistoryList);

                                    IPlantDbController.getInstance().getFromMac(pair.getKey()).found();

                                    UIDObj UID = UIDDBController.getInstance().getUniqueId(
                                            id,
                                            5);

                                    DeviceHistoryReporter.getInstance().reportTemperatureValue(UID.mUID, (float) mReadTemperature);
                                    DeviceHistoryReporter.getInstance().reportHumidityValue(UID.mUID, (float) mReadHumidity);
                                    DeviceHistoryReporter.getInstance().reportLightValue(UID.mUID, (float) mReadLight);
                                    DeviceHistoryReporter.getInstance().reportBatteryLevelValue(UID.mUID, mReadBattery);
                                } catch (Exception e) {

                                }
                            }
                            // Each entry is removed whether or not its session succeeded, so a
                            // failed device waits until the checker queues it again.
                            it.remove(); // avoids a ConcurrentModificationException
                        }
                        cmdMap = null;
                    }

                    waitfor(500);
                }
            }
        });

        /**
         * Lazily creates the worker and starts its thread once; the IPlantController_v2
         * constructor calls this.
         */
        public static synchronized IPlantControllerThread_v2 getInstance() {
            if (sInstance == null) {
                sInstance = new IPlantControllerThread_v2();

                sInstance.mIPlantThread.start();
            }
            return sInstance;
        }

        /**
         * Runs one GATT session for address and returns true once WRITE_DONE is reached. The loop
         * compares mActionStatus with the last status it saw: a change resets the per-state clock,
         * and an unchanged state times out after 60 s. In the two history-waiting states the limit
         * is 5 s, and that timeout goes to WRITE_DONE so the readings are still kept. A 90 s limit
         * from the start applies to the whole session. A null address or command list returns
         * false without connecting.
         */
        final boolean performIPlantAction(
                final String address,
                ArrayList<byte[]> ipCmd) {
            boolean bRet = false;
            BluetoothGatt mBluetoothGatt = null;
            boolean exit = false;

            if (ipCmd != null && address != null) {
                try {
                    EGattConnectionStatus lastStatus = EGattConnectionStatus.START;
                    mActionStatus = lastStatus;

                    long starttime = System.currentTimeMillis();
                    long statuschangetime = starttime;

                    while (!exit) {
                        boolean timeout = false;
                        if (lastStatus == mActionStatus) {
                            long timewait = 60000;
                            if (lastStatus == EGattConnectionStatus.WAIT_ASK_HISTORY || lastStatus == EGattConnectionStatus.WAIT_ASK_HISTORY_COUNT) {
                                timewait = 5000;
                            }
                            if (System.currentTimeMillis() - statuschangetime > timewait) {
                                if (lastStatus == EGattConnectionStatus.WAIT_ASK_HISTORY || lastStatus == EGattConnectionStatus.WAIT_ASK_HISTORY_COUNT) {
                                    mActionStatus = EGattConnectionStatus.WRITE_DONE;
                                    MyLog.d(TAG, "TIMEOUT HISTORY, EXITING...");
                                } else {
                                    timeout = true;
                                    MyLog.d(TAG, "TIMEOUT NO CHANGE STATE");
                                }
                            }
                        } else {
                            MyLog.d(TAG, "status: " + mActionStatus.toString() + " " + address);
                            lastStatus = mActionStatus;
                            statuschangetime = System.currentTimeMillis();
                        }

                        // Example: a session stuck in WAIT_READ_BATTERY hits the 60 s state
                        // timeout only if it entered that state within the first 30 s; otherwise
                        // the 90 s global limit ends it first.
                        if (System.currentTimeMillis() - starttime > 90000) {
                            timeout = true;
                            MyLog.d(TAG, "TIMEOUT GLOBAL");
                        }
                        // A timeout closes the connection directly instead of waiting for
                        // DISCONNECTED. bRet keeps its value, so a timeout after WRITE_DONE still
                        // returns true.
                        if (timeout) {
                            if (mBluetoothGatt != null) {
                                mBluetoothGatt.disconnect();
                                mBluetoothGatt.close();
                                waitfor(250);
                            }
                            exit = true;
                            break;
                        }

                        switch (mActionStatus) {
                            case START: {
                                // START clears the previous session's results so stale values are
                                // not stored when a read fails. connectGatt with autoConnect false
                                // attempts a direct connection, and its callbacks drive the rest
                                // of the session.
                                mRCharAlldata = null;
                                mReadAllData = null;
                                mReadBattery = 0;
                                mReadTemperature = 0;
                                mReadHumidity = 0;
                                mReadLight = 0;

                                mHistoryList = null;

                                mActionStatus = EGattConnectionStatus.CONNECTING;

                                BluetoothDevice mDevice = AlytBleController.getInstance().getRemoteDevice(address);

                                mBluetoothGatt = mDevice.connectGatt(LytApplication.getAppContext(), false, mBluetoothGattCallback);
                            }
                            continue;
                            case CONNECTING: {
                                // Each waiting state only sleeps 250 ms; the loop head then checks
                                // for a state change or a timeout.
                                waitfor(250);
                            }
                            continue;
                            case WAITING_SERVICE_DISCOVER: {
                                waitfor(250);
                            }
                            continue;
                            case READ_ALL_DATA: {
                                mActionStatus = EGattConnectionStatus.WAIT_READ_ALL_DATA;
                                mBluetoothGatt.readCharacteristic(mRCharAlldata);
                            }
                            continue;
                            case WAIT_READ_ALL_DATA: {
                                waitfor(250);
                            }
                            continue;
                            case READ_BATTERY: {
                                mActionStatus = EGattConnectionStatus.WAIT_READ_BATTERY;
                                mBluetoothGatt.readCharacteristic(mRCharBattery);
                            }
                            continue;
                            case WAIT_READ_BATTERY: {
                                waitfor(250);
                            }
                            continue;
                            case WRITE_ALERT_VALUES: {
                                // Only the first command in the list is written; an empty list
                                // throws, and the catch ends the session.
                                mActionStatus = EGattConnectionStatus.WAIT_WRITE_ALERT_VALUES;

                                mWCharAlert.setValue(ipCmd.get(0));

                                mWCharAlert.getValue();
                                mWCharAlert.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

                                mBluetoothGatt.writeCharacteristic(mWCharAlert);
                            }
                            continue;
                            case WAIT_WRITE_ALERT_VALUES: {
                                waitfor(250);
                            }
                            continue;
                            case ASK_HISTORY: {
                                // The state is set before the write is issued, so a count
                                // notification arriving at once on the callback thread already
                                // finds WAIT_ASK_HISTORY_COUNT.
                                mActionStatus = EGattConnectionStatus.WAIT_ASK_HISTORY_COUNT;

                                // The request carries the current local date and time from
                                // askHistoryData.
                                mWCharHistory.setValue(askHistoryData());
                                mWCharHistory.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

                                mBluetoothGatt.writeCharacteristic(mWCharHistory);
                            }
                            continue;
                            case WAIT_ASK_HISTORY_COUNT: {
                                waitfor(250);
                            }
                            continue;
                            case WAIT_ASK_HISTORY: {
                                waitfor(250);
                            }
                            continue;
                            case WRITE_DONE: {

                                // Success is recorded here, before disconnecting, so the readings
                                // count even if the disconnect callback never arrives.
                                bRet = true;
                                mActionStatus = EGattConnectionStatus.DISCONNECTING;
                                mBluetoothGatt.disconnect();
                            }
                            continue;
                            case DISCONNECTING: {
                                waitfor(250);
                            }
                            continue;
                            case DISCONNECTED: {
                                exit = true;

                                mBluetoothGatt.close();
                                mBluetoothGatt = null;
                                // Pause after closing, before the worker starts the next session.
                                waitfor(500);
                            }
                            continue;
                        }
                    }
                } catch (Exception e) {
                    // Any exception, such as a null characteristic or a null device, disconnects
                    // and closes the GATT client. bRet keeps its value, which is false unless
                    // WRITE_DONE was reached.
                    MyLog.d(TAG, e.toString());
                    if (mBluetoothGatt != null) {
                        mBluetoothGatt.disconnect();
                        mBluetoothGatt.close();
                    }

                    mRCharAlldata = null;
                    waitfor(500);
                }
            } else {
                bRet = false;
            }

            return bRet;
        }

        /**
         * Sleeps for milli ms; an interrupt only cuts the sleep short and is otherwise ignored.
         */
        final void waitfor(final long milli) {
            try {
                Thread.sleep(milli);
            } catch (InterruptedException e) {
            }
        }

        /**
         * Decodes three raw readings as unsigned 16-bit little-endian values at bytes 0-1
         * (temperature), 4-5 (moisture) and 6-7 (light). It converts them through the calibration
         * tables into mReadTemperature, mReadHumidity and mReadLight and returns a text summary.
         * Bytes 2-3 are not read, and fewer than 8 bytes throw.
         */
        private String parseAllValue(byte[] value) {
            DecimalFormat f = new DecimalFormat("##.00");
            MyLog.i(TAG, "parse ALL data. Size: " + value.length);
            String dataString = "ERR";

            //TEMPERATURE
            int byte1 = value[0];
            // Adding 256 to a negative byte gives its unsigned value. Example: bytes 0xF4 and 0x01
            // give 244 + (1 << 8) = 500, which getTempValue turns into about 11.98.
            if (byte1 < 0) {byte1 += 256;}
            int byte2 = value[1];
            if (byte2 < 0) {byte2 += 256;}
            int TEMPERATURE = byte1 + (byte2 << 8);
            byte1 = value[4];
            if (byte1 < 0) {byte1 += 256;}
            byte2 = value[5];
            if (byte2 < 0) {byte2 += 256;}
            int MOISTURE = byte1 + (byte2 << 8);
            byte1 = value[6];
            if (byte1 < 0) {byte1 += 256;}
            byte2 = value[7];
            if (byte2 < 0) {byte2 += 256;}
            int LIGHT = byte1 + (byte2 << 8);

            mReadTemperature = getTempValue(TEMPERATURE);
            mReadHumidity = getMoisValue(MOISTURE);
            mReadLight = getLightValue(LIGHT);

            // Temperature is printed in full, while moisture and light are truncated to whole
            // numbers.
            dataString = "Temp: " + temp
                    + "  Mois: " + mois.intValue()
                    + "  Light: " + light.intValue();

            MyLog.d(TAG,
                    "" + (TEMPERATURE)
                    + " / "
                    + f.format(temp)
                    + "  "
                    + (MOISTURE)
                    + " / "
                    + mois.intValue()
                    + "  "
                    + (LIGHT)
                    + " / "
                    + light.intValue());

            return dataString;
        }

        private int parseBatteryValue(byte[] value) {
            // Returns the first byte of the battery characteristic as a signed Java byte.
            return value[0];
        }

        /**
         * Parses one history notification: bytes 0 to 3 are year, month, day and hour, byte 4 is
         * skipped, and the bytes from index 5 on use the all-data layout, so a record needs at
         * least 13 bytes. An all-zero or empty packet returns null as the end marker, and any
         * exception, such as one from a short packet, also returns null.
         */
        final IPlantDbController.IPlantObj.IPlantObjHistoryRecord parseHistoryRecord(final byte[] data) {
            IPlantDbController.IPlantObj.IPlantObjHistoryRecord rVal = null;

            try {
                boolean last = true;
                for (int i = 0; i < data.length; i++)
                    if (data[i] != 0) {
                        last = false;
                        break;
                    }

                if (!last) {
                    int year = data[0] & 0xFF;
                    int month = data[1] & 0xFF;
                    int day = data[2] & 0xFF;
                    int hour = data[3] & 0xFF;
                    byte[] measurement = new byte[data.length - 5];
                    System.arraycopy(data, 5, measurement, 0, data.length - 5);

                    // parseAllValue overwrites the current readings, which are restored below.
                    double t = mReadTemperature, h = mReadHumidity, l = mReadLight;
                    parseAllValue(measurement);

                    rVal = new IPlantDbController.IPlantObj.IPlantObjHistoryRecord(
                            year,
                            month,
                            day,
                            hour,
                            mReadTemperature,
                            mReadHumidity,
                            mReadLight);
                    mReadTemperature = t;
                    mReadHumidity = h;
                    mReadLight = l;
                }
            } catch (Exception e) {
            }

            return rVal;
        }

        /**
         * Reads bytes 1 and 2 as an unsigned big-endian count; for example, 0x01 and 0x2C give 256
         * + 44 = 300. A packet shorter than 3 bytes gives 0.
         */
        final int getHistoryCount(final byte[] data) {
            int rVal = 0;

            try {
                rVal = (data[1] & 0xFF) << 8 | (data[2] & 0xFF);
            } catch (Exception e) {
            }

            return rVal;
        }

        /**
         * Allows the history request only when the phone's calendar year is at least the fixed
         * year below. A clock reading an earlier year skips history and goes straight to
         * WRITE_DONE.
         */
        final boolean canAskHistory() {
            boolean rVal = false;

            Calendar calendar = Calendar.getInstance();
            int y = calendar.get(Calendar.YEAR);
            if (y >= 2016) {
                rVal = true;
            }

            return rVal;
        }

        /**
         * Builds the five-byte history request from the local clock: the last two digits of the
         * year, the month from 1 to 12 (Calendar.MONTH counts from 0), the day, the hour from 0 to
         * 23, and the minute.
         */
        private byte[] askHistoryData() {
            Calendar calendar = Calendar.getInstance();
            String year = String.valueOf(calendar.get(Calendar.YEAR));
            year = year.substring(2);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);


            MyLog.d("BLE", year + " " + month + " " + day + " " + hour + " " + minute);
            byte[] nowTime = {(byte) Integer.parseInt(year), (byte) month, (byte) day, (byte) hour, (byte) minute};

            return nowTime;
        }

        /**
         * Routes a successful read by the state the worker set before requesting it; data read in
         * any other state is dropped.
         */
        final void parseData(final byte[] data) {
            if (mActionStatus == EGattConnectionStatus.WAIT_READ_ALL_DATA) {
                mReadAllData = parseAllValue(data);
                MyLog.d(TAG, "DATA: " + mReadAllData);
            } else if (mActionStatus == EGattConnectionStatus.WAIT_READ_BATTERY) {
                mReadBattery = parseBatteryValue(data);
                MyLog.d(TAG, "BATTERY: " + mReadBattery);
            }
        }

        /**
         * Linear interpolation over the calibration table: the index stops at the first segment
         * whose lower raw bound does not exceed the input. Inputs above or below the table
         * extrapolate from the first segment or the one at index 6. Example: 500 lies between 668
         * and 424 (index 2), giving 17.9 / 244 * (500 - 424) + 6.4 ≈ 11.98.
         */
        private double getTempValue(double temp_v_input) {
            temp_i = 0;
            if (temp_v_input>temp_value[0]) {temp_i = 0;}
            else if (temp_v_input<temp_value[6]) {temp_i = 6;}
            else {while (temp_v_input<temp_value[temp_i+1]) { temp_i++; } }
            temp_diff = temp_array[temp_i]-temp_array[temp_i+1];
            temp_v_diff = temp_value[temp_i]-temp_value[temp_i+1];
            temp = (temp_diff/temp_v_diff)*(temp_v_input-temp_value[temp_i+1])+temp_array[temp_i+1];
            return temp;
        }

        /**
         * Same interpolation over the moisture table, with index 4 as the last segment, then
         * clamped to 0..60. Example: 1150 lies between 1202 and 1104 (index 2), giving 32 / 98 *
         * 46 + 22 ≈ 37.02; any input above 1254 extrapolates past 60 and is cut to 60.
         */
        private double getMoisValue(double mois_v_input) {
            mois_i = 0;
            if (mois_v_input>mois_value[0]) {mois_i = 0;}
            else if (mois_v_input<mois_value[4]) {mois_i = 4;}
            else {while (mois_v_input<mois_value[mois_i+1]) { mois_i++; } }
            mois_diff = mois_array[mois_i]-mois_array[mois_i+1];
            mois_v_diff = mois_value[mois_i]-mois_value[mois_i+1];
            mois = (mois_diff/mois_v_diff)*(mois_v_input-mois_value[mois_i+1])+mois_array[mois_i+1];
            if (mois>60){mois=60.0;}
            if (mois<0){mois=0.0;}
            return mois;
        }

        /**
         * Same interpolation over the eleven light points, with index 9 as the last segment and no
         * clamping. Example: 600 lies between 645 and 545 (index 4), giving 7160 / 100 * 55 + 7600
         * = 11538.
         */
        private double getLightValue(double light_v_input) {
            light_i = 0;
            if (light_v_input>light_value[0]) {light_i = 0;}
            else if (light_v_input<light_value[9]) {light_i = 9;}
            else {while (light_v_input<light_value[light_i+1]) { light_i++; } }
            light_diff = light_array[light_i]-light_array[light_i+1];
            light_v_diff = light_value[light_i]-light_value[light_i+1];
            light = (light_diff/light_v_diff)*(light_v_input-light_value[light_i+1])+light_array[light_i+1];
            return light;
        }
    }
}
