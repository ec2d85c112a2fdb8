/*
 * Runs one Bluetooth LE read session for a single device on its own thread. A polling state
 * machine asks BleRequestHandler to initialize and connect, then walks the discovered GATT
 * services and reads each characteristic, passing every result and each progress state to the
 * BleConnectionInterface callback. Handler callbacks and a 12-second main-looper timer move the
 * loop on by overwriting the volatile state field, while the loop sits in WAIT until they do. A
 * static volatile global state, shared with BleRefresh, keeps the loop running only while it is
 * BUSY. Disconnects and session expiries share one reconnection budget, and every exit path
 * disconnects and closes the handler.
 */
package com.valnofen.lyt.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;

import com.example.lycresourcelibaray.R;
import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.bluetooth.BleRequestHandler.EBleRequestControlState;
import com.valnofen.lyt.bluetooth.database.BluetoothDbController;
import com.valnofen.lyt.objects.entities.LYT_BleDeviceObj;
import com.valnofen.lyt.objects.entities.LYT_BluetoothObj;
import com.valnofen.lyt.protocol.commands.bluetooth.BleConnectionControl;
import com.valnofen.lyt.protocol.commands.bluetooth.BleConnectionInterface;
import com.valnofen.lyt.utilities.BluetoothCharacteristic;
import com.valnofen.lyt.utilities.MyLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BleConnectionDataThread extends Thread implements BleRequestHandlerInterface {

    private static final String TAG = "BLE_Refresh_Data_Thread";

    /* RefreshData State Data */
    public enum EBleRequestGlobalState  {

        /**
         * IDLE is the value BleRefresh's timer waits for before it starts a session, BUSY keeps
         * the session loop running, and SCAN_MODE makes a session in WAIT drop the link and
         * return.
         */
        IDLE("idle"),
        BUSY("busy"),
        SCAN_MODE("scan");

        private final String value;

        EBleRequestGlobalState(String value)
        {
            this.value = value;
        }

        String getString()
        {
            return new String(value);
        }

        /**
         * Only BUSY maps to the busy string; IDLE and SCAN_MODE both fall to the start string.
         */
        public String getString(Resources res)
        {
            String s;

            switch (this) {

                case BUSY:							s = res.getString(R.string.busy);
                    break;
                default:							s = res.getString(R.string.start);
                    break;
            }

            return new String(s);
        }

        /**
         * Matches on the stored value, not the constant name, and returns null when nothing
         * matches: "scan" gives SCAN_MODE, while "SCAN_MODE" gives null.
         */
        static EBleRequestGlobalState fromString(String name)
        {
            EBleRequestGlobalState rVal = null;

            for (EBleRequestGlobalState e : values())
            {
                if (e.value.compareTo(name) == 0)
                {
                    rVal = e;
                    break;
                }
            }

            return rVal;
        }

    }

    /**
     * Static and volatile, so one value is seen by every instance, by the timer thread in
     * BleRefresh and by the session loop; the loop keeps running only while it is BUSY.
     */
    private static volatile EBleRequestGlobalState mState;

    /* RefreshData Device Data */
    private ArrayList<LYT_BluetoothObj> mBleDevices;
    private int mDeviceID;
    private LYT_BleDeviceObj  mDevice;

    private BleConnectionInterface mCallback;

    /** Set by stopSession; the loop then ends at its next turn. */
    private volatile boolean stopped = false;

    /**
     * Only sets the flag; the loop notices it at the next check of the outer while, not in the
     * middle of a service's characteristic reads, and then tears the link down.
     */
    public void stopSession() {
        stopped = true;
    }

    /**
     * RefreshData CONSTRUCTOR
     *
     */
    public BleConnectionDataThread(LYT_BleDeviceObj  device,BleConnectionInterface  mCallback) {

        // Only stores the device and callback; the application context, the request handler and
        // the control state are set up once run starts.
        super.setName("BleRefreshData");
        this.mDeviceID = device.getID();
        this.mDevice = device;
        this.mCallback = mCallback;
    }

    private Context mCtx;
    @Override
    public void run () {

        super.run ();
        // The context is fetched here on the session thread, and both reportCharacteristic and
        // sessionExpired use it, so neither may run before run has started.
        mCtx = LytApplication.getAppContext();

        // Marking BUSY first lets the loop below start and also makes BleRefresh's ticks skip
        // starting another session.
        setRefreshDataState(EBleRequestGlobalState.BUSY);
        stateMachine();
        // the session timer ends with the session
        if (mainHandler != null)
            mainHandler.removeCallbacksAndMessages(null);
    }

    public static EBleRequestGlobalState getRefreshDataState() {

        return mState;
    }

    public static void setRefreshDataState(EBleRequestGlobalState refreshDataState) {
        mState = refreshDataState;
    }


    /**
     * Nothing is written to the database here; the read result goes to the callback, and ret
     * stays false, so the error log line is always printed.
     */
    protected void reportCharacteristic(BluetoothGattCharacteristic characteristic){
        String chName = mCtx.getString(R.string.unknown_characteristic);
        BluetoothDbController mBleControl = BluetoothDbController.getInstance();

        boolean ret = false;
        MyLog.d(TAG, "Characteristics read, trying to save in db");
        BluetoothCharacteristic bch = new BluetoothCharacteristic(ChsLib.getCharacteristicName(characteristic.getUuid().toString()),SampleGattAttributes.lookup(characteristic));
        mCallback.onCharacteristicRead(bch);
        if (ret){
            MyLog.d(TAG, "Characteristics read, save in db");
        }else{
            MyLog.d(TAG, "Characteristics read, error saving in db");
        }
    }

    private int reconnectioncount;
    private volatile EBleRequestControlState state;
    private BleRequestHandler mHandler;
    /**
     * Polls state in a loop; each case does its step and picks the next state, while WAIT does
     * nothing so that the callbacks or the session timer can move it on.
     */
    private  void stateMachine(){
        mHandler = BleRequestHandler.getInstance();
        state = EBleRequestControlState.START;
        // One budget covers both disconnects and expiries: starting at 8 with the >= 0 test allows
        // nine reconnections, 8 down to 0, and the tenth such event ends the session with an
        // error.
        reconnectioncount = 8;
        LinkedList<BluetoothGattService> gattserv = null;

        LinkedList<BluetoothGattCharacteristic> gattCharacteristics = null;
        while(mState == EBleRequestGlobalState.BUSY && !stopped) {

            switch(state) {

                /***** INIT ****/
                case START:
                    MyLog.d(TAG, "Start Session");
                    // initialize receives this object, so the handler's connection and read
                    // callbacks land in the methods at the end of this class; its return value
                    // becomes the next state.
                    state = mHandler.initialize(mDevice,this);
                    break;
                case INIT_ERROR:
                    MyLog.d(TAG, "Initi Error");
                    // Retries initialize straight away, with no delay and no count.
                    state = mHandler.initialize(mDevice,this);
                    break;
                case INIT_DONE:
                    MyLog.d(TAG, "Init Done");
                    // State goes to WAIT before connect so that a callback fired during connect is
                    // not overwritten afterwards; the session timer is re-armed on every pass
                    // here, reconnects included.
                    state = EBleRequestControlState.WAIT;
                    sessionExpired();
                    mHandler.connect();
                    break;
                case DEVICE_CONNECTED:
                    MyLog.d(TAG, "device connect");
                    state = EBleRequestControlState.WAIT;
                    // The link is up but discovery has not finished; onDiscoveredSerice is what
                    // moves the loop on from WAIT.
                    mCallback.onStateChanged(BleConnectionControl.EBleConnectionControlState.CONNECTED);
                    break;

                case DEVICE_DISCONNETTED:
                    MyLog.d(TAG, "Device Disconnected");
                    if(reconnectioncount >= 0){
                        // Tears down the old link and goes back to INIT_DONE, which reconnects
                        // with the same handler rather than initializing again.
                        mHandler.disconnect();
                        mHandler.close();
                        reconnectioncount--;
                        mCallback.onStateChanged(BleConnectionControl.EBleConnectionControlState.DISCONNECTED);
                        state = EBleRequestControlState.INIT_DONE;
                    }else{
                        state = EBleRequestControlState.REQUEST_ERROR;
                    }
                    break;
                case SESSION_EXPIRED:
                    if(reconnectioncount >= 0){
                        MyLog.d(TAG, "Session expired, trying reconnection");
                        // Unlike a disconnect, an expiry restarts from START and runs initialize
                        // again.
                        mHandler.disconnect();
                        mHandler.close();
                        state = EBleRequestControlState.START;
                        reconnectioncount--;
                    }else{
                        MyLog.d(TAG, "Session expired");
                        mCallback.onStateChanged(BleConnectionControl.EBleConnectionControlState.IDLE);
                        mCallback.onStateChanged(BleConnectionControl.EBleConnectionControlState.ERROR);
                        mHandler.disconnect();
                        mHandler.disconnect();
                        mHandler.close();
                        return;
                    }
                    break;

                /***** SERVICE DISCOVERY ******/
				case SERVICE_DISCOVERED:
					MyLog.d(TAG, "Service Discovered");
					state = EBleRequestControlState.WAIT;
                    List<BluetoothGattService> gattServices = mHandler.getSupportedGattServices();
                    // A null service list stays in WAIT until the session timer expires it.
                    if (gattServices != null) {
                        // Copies the services into a queue that READ_SERVICE drains one service
                        // per turn.
                        gattserv = new LinkedList<BluetoothGattService>(gattServices);
                        state = EBleRequestControlState.READ_SERVICE;
                    }

                    break;

                /***** CHARACTERISTICS DISCOVERY ******/

                case READ_SERVICE:
                    // gattserv is filled in SERVICE_DISCOVERED before this case is first reached;
                    // once it is empty every service has been read and the session ends as
                    // REQUEST_DONE.
                    if(!gattserv.isEmpty()) {
                        BluetoothGattService ser = gattserv.pop();
                        gattCharacteristics = new LinkedList<BluetoothGattCharacteristic>(ser.getCharacteristics());
                        state = EBleRequestControlState.READ_CHARACTERISTICS;
                        mCallback.onStateChanged(BleConnectionControl.EBleConnectionControlState.GET_SERVICE);
                        MyLog.d(TAG, "Read Service");
                    }else{
                        state = EBleRequestControlState.REQUEST_DONE;
                    }
                    break;
                case WAIT:
                    // SCAN_MODE set by another thread drops the link and ends the thread without
                    // reporting a final state to the callback.
                    if(mState == EBleRequestGlobalState.SCAN_MODE){
                        mHandler.disconnect();
                        mHandler.close();
                        return;
                    }
                    break;
                case READ_CHARACTERISTICS:
                    mCallback.onStateChanged(BleConnectionControl.EBleConnectionControlState.GET_CHARACTERISTICS);
                    // Reads every characteristic of the current service within this one turn,
                    // spaced 400 ms apart; results arrive through onCharachteristicRead.
                    while (!gattCharacteristics.isEmpty()) {

                        if(mState == EBleRequestGlobalState.SCAN_MODE){
                            state = EBleRequestControlState.REQUEST_ERROR;
                        }

                        MyLog.d(TAG, "Read Characteristics");
                        mHandler.readCharacteristic(gattCharacteristics.pop());

                        try {
                            sleep(400);
                        } catch (InterruptedException e) {
                            /*NOTHING TO DO*/
                        }

                    }
                    try {
                        // A 200 ms pause after a service's last read before the next queued
                        // service is taken.
                        sleep(200);
                    } catch (InterruptedException e) {
                        /*NOTHING TO DO*/
                    }
                    state = EBleRequestControlState.READ_SERVICE;
                    break;
                case REQUEST_DONE:
                    MyLog.d(TAG, "Request Done");
                    mHandler.disconnect();
                    mHandler.close();
                    // CONNECTING_END tells the callback that the service queue ran out.
                    mCallback.onStateChanged(BleConnectionControl.EBleConnectionControlState.CONNECTING_END);
                    return;
                case REQUEST_ERROR:
                    MyLog.d(TAG, "Request Error");
                    mCallback.onStateChanged(BleConnectionControl.EBleConnectionControlState.ERROR);
                    mHandler.disconnect();
                    mHandler.close();
                    return;

                default:
                    break;
            }
        }
        // Reached when the global state leaves BUSY outside the WAIT case, or when the session is
        // stopped; the link is still torn down.
        mHandler.disconnect();
        mHandler.close();
        return;
    }

    /**
     * Replaced each time the timer is armed; run clears its pending callbacks when the session
     * ends.
     */
    private  Handler mainHandler;
    /**
     * Fires every 12 s on the main looper. It expires the session only when it finds the loop in
     * WAIT; otherwise it re-arms itself, unless SCAN_MODE is set, which stops the chain. Arming
     * it again drops the earlier chain.
     */
    private void sessionExpired(){
        if (mainHandler != null)
            mainHandler.removeCallbacksAndMessages(null);
        // Posts to the main looper, so the expiry check runs on the main thread and changes the
        // volatile state from there.
        mainHandler = new Handler(mCtx.getMainLooper());
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(state == EBleRequestControlState.WAIT){
                    state = EBleRequestControlState.SESSION_EXPIRED;
                }else if(mState != EBleRequestGlobalState.SCAN_MODE){
                    sessionExpired();
                }
            }
        },12000);

    }


    /**
     * Lets code outside the loop set the next state; the loop acts on whichever value it reads on
     * its next turn.
     */
    public void setState(EBleRequestControlState state) {
        this.state = state;
    }

    @Override
    public void onDeviceConnected(){
        // Leaving WAIT here is what lets the loop report CONNECTED; the write comes from outside
        // the loop, hence the volatile field.
        state = EBleRequestControlState.DEVICE_CONNECTED;
    }

    @Override
    public void onDeviceDisconnected() {
        // Sends the loop to the reconnection branch, which spends one unit of the shared budget.
        state = EBleRequestControlState.DEVICE_DISCONNETTED;
    }

    @Override
    public void onConnectionError() {

    }

    @Override
    public void onDiscoveredSerice() {
        state = EBleRequestControlState.SERVICE_DISCOVERED;
    }

    @Override
    public void onCharachteristicRead(BluetoothGattCharacteristic characteristic) {
        // Each read result goes straight to reportCharacteristic, which builds a
        // BluetoothCharacteristic and forwards it to mCallback.
        reportCharacteristic(characteristic);
    }
}
