/*
 * A started service that polls once a minute whether a new refresh session may begin. onCreate
 * resets the shared global state to IDLE and schedules a Timer tick, first after 1 s and then
 * every 60 s; a tick that finds IDLE logs and starts the stored session thread, whose run sets
 * BUSY so later ticks skip. onDestroy cancels the timer.
 */
package com.valnofen.lyt.bluetooth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.valnofen.lyt.utilities.LYT_Log;

import java.util.Timer;
import java.util.TimerTask;

public class BleRefresh extends Service {

    LYT_Log log;
    private BleConnectionDataThread bLEThread;
    private Timer timeTicker;

    @Override
    public void onCreate() {

        BleConnectionDataThread.setRefreshDataState(BleConnectionDataThread.EBleRequestGlobalState.IDLE);

        timeTicker = new Timer("Ticker");

        TimerTask tick = new TimerTask() {
            @Override
            public void run() {

                if (BleConnectionDataThread.getRefreshDataState() == BleConnectionDataThread.EBleRequestGlobalState.IDLE){
                    log = new LYT_Log(BleRefresh.class);
                    log.print("starting the Ble Refresh Data service");
                    bLEThread.start();
                }
            }
        };

        // scheduleAtFixedRate runs the ticks on the Timer's own background thread, not on the main
        // thread.
        timeTicker.scheduleAtFixedRate(tick,1000,60000); // interval of one minute

    }

    @Override
    public void onDestroy() {
        // the logger is only created once the first tick has run
        if (log != null) {
            log.print("stopping Ble Refresh Data service");
        }
        if (timeTicker != null) {
            timeTicker.cancel();
        }
        // Clearing the field does not stop a running thread.
        bLEThread = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
