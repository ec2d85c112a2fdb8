/*
 * Background service that, once a minute, starts a new BleRefreshDataThread whenever the shared
 * refresh state is IDLE.
 */
package com.valnofen.lyt.bluetooh;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.valnofen.lyt.bluetooh.BleRefreshDataThread.EBleRequestGlobalState;
import com.valnofen.lyt.utilities.LYT_Log;

import java.util.Timer;
import java.util.TimerTask;

public class BleRefresh extends Service {
	private BleRefreshDataThread bLEThread ;
	private Timer timeTicker;
 	
 	LYT_Log log ;

	@Override
	public void onCreate() {
		// Reset to IDLE so that the first tick can start a thread.
		BleRefreshDataThread.setRefreshDataState(EBleRequestGlobalState.IDLE);

		timeTicker = new Timer ( "Ticker" );

		
		TimerTask tick = new TimerTask ()  {
			public void run ( )  {
				if(BleRefreshDataThread.getRefreshDataState() == EBleRequestGlobalState.IDLE){
					bLEThread 	= new BleRefreshDataThread();
					log 		= new LYT_Log(BleRefresh.class);
					log.print("starting the Ble Refresh Data service");
					bLEThread.start();
				}
			}
		};
		// The first tick comes after 1 s, then one every 60 s. A tick that finds any other state,
		// such as SCAN_MODE set by BPMonitorService, does nothing.
		timeTicker.scheduleAtFixedRate ( tick, 1 * 1000L, 60000L );
		
		
	}
	@Override
	public void onDestroy() {
		// the logger is only created once the first tick has run
		if (log != null)
			log.print("stopping Ble Refresh Data service");
		// Stops further ticks; a thread that has already started keeps running.
		timeTicker.cancel();
		bLEThread = null;
	}
 	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
 	
}
