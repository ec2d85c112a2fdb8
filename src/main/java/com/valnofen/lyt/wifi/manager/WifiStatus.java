/*
 * Turns Android Wi-Fi broadcasts into a small set of connection states and delivers them, in
 * arrival order, to registered callbacks on one background thread. The receiver registered in the
 * private constructor maps network and supplicant events to EWifiStatusChange values and passes
 * each to addStatusToQueue. addStatusToQueue appends the value to a shared queue and interrupts
 * the dispatch thread. That thread drains the queue, calling every registered callback for each
 * entry, then sleeps until the next interrupt or for up to a minute. The single instance is built,
 * and its thread started, on the first getInstance call.
 */
package com.valnofen.lyt.wifi.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.utilities.MyLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class WifiStatus {

	protected static final String TAG="wifi_status";
	
	public enum EWifiStatusChange {
		WIFI_DISCONNECTED,
		WIFI_CONNECTING,
		WIFI_CONNECTED,
		WIFI_WRONG_PASSWORD,
		WIFI_ERROR;
	}
	
	/**
	 * Most recent status passed to addStatusToQueue and returned by getLastWifiStatus; null until
	 * the first broadcast is mapped.
	 */
	EWifiStatusChange mLastWifiStatus;
	
	/**
	 * FIFO of statuses waiting for delivery, guarded by its own monitor: the receiver appends and
	 * WifiCallbackThread removes from the front.
	 */
	private LinkedList<EWifiStatusChange> statusList= new LinkedList<>();
	/**
	 * Callbacks keyed by a caller-chosen string, so registering under an existing key replaces the
	 * earlier callback; guarded by its own monitor, which is also held during delivery.
	 */
	private HashMap<String,WifiStatusCallback> callbackMap=new HashMap<>();
	
	private static WifiStatus instance;
	private WifiCallbackThread callbackThread=new WifiCallbackThread();;
	private WifiStatusBroadcastReceiver receiver=new WifiStatusBroadcastReceiver();
	
	public interface WifiStatusCallback{
		void wifiStatusReport(EWifiStatusChange status);
	}
	private WifiStatus(){
		
		IntentFilter intentFilter = new IntentFilter();
		 
		 intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION) ;
		 intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		 
		 
		// Registering against the application context keeps the receiver bound to the process
		// rather than to any one component.
		LytApplication.getAppContext().registerReceiver(receiver,intentFilter);
		
	}
	
	/**
	 * Synchronized so concurrent first calls build one instance and start its thread once;
	 * starting the same Thread twice would throw IllegalThreadStateException.
	 */
	public synchronized static WifiStatus getInstance(){
		if (instance==null){
			instance=new WifiStatus();
			instance.callbackThread.start();

		}
		
		return instance;
	}
	
	/**
	 * A null key or callback is ignored silently; the call blocks while a status is being
	 * delivered, because delivery holds the same lock.
	 */
	public void register(String key,WifiStatusCallback c){
		if (c!=null && key!=null){
			synchronized(callbackMap){
				callbackMap.put(key, c);
			}
		}
	}
	
	public void unregister(String key){
		if (key!=null){
			synchronized(callbackMap){
				callbackMap.remove(key);
			}
		}
	}
	
	private class WifiStatusBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if(action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)){
				NetworkInfo networkInfo = intent.getParcelableExtra (WifiManager.EXTRA_NETWORK_INFO);
				
				if (networkInfo!=null){
					// Example: OBTAINING_IPADDR becomes WIFI_CONNECTING, while any state not
					// listed, such as SCANNING or IDLE, falls to default and is reported as
					// WIFI_DISCONNECTED.
					switch (networkInfo.getDetailedState()){
						case AUTHENTICATING:
						case OBTAINING_IPADDR:
						case VERIFYING_POOR_LINK:
						case CAPTIVE_PORTAL_CHECK:
							addStatusToQueue(EWifiStatusChange.WIFI_CONNECTING);
							break;
						case CONNECTED:
							addStatusToQueue(EWifiStatusChange.WIFI_CONNECTED);
							break;
						case CONNECTING:
							addStatusToQueue(EWifiStatusChange.WIFI_CONNECTING);
							break;
						case DISCONNECTED:
							addStatusToQueue(EWifiStatusChange.WIFI_DISCONNECTED);
							break;
						default:
							addStatusToQueue(EWifiStatusChange.WIFI_DISCONNECTED);
							break;
					}
				}
			}

			if(action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)){
				
				// The empty catch also absorbs the NullPointerException a switch on a missing
				// extra throws, so only ASSOCIATING, AUTHENTICATING and FOUR_WAY_HANDSHAKE yield a
				// status and all other states are ignored.
				try{
					SupplicantState supl_state = ((SupplicantState)intent.getParcelableExtra (WifiManager.EXTRA_NEW_STATE));
			
					switch(supl_state){
						case ASSOCIATING:
						case AUTHENTICATING:
						case FOUR_WAY_HANDSHAKE:
							addStatusToQueue(EWifiStatusChange.WIFI_CONNECTING);
							break;
						
						default:
							break;
					}
				} catch(Exception e){}

				// -1 means the intent has no error extra; since this runs after the state switch,
				// one intent can enqueue WIFI_CONNECTING followed by WIFI_WRONG_PASSWORD or
				// WIFI_ERROR.
				int supl_error=intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1); 
				
				if(supl_error!=-1){
					if(supl_error==WifiManager.ERROR_AUTHENTICATING) {
						addStatusToQueue(EWifiStatusChange.WIFI_WRONG_PASSWORD);

					}
					
					else{
						addStatusToQueue(EWifiStatusChange.WIFI_ERROR);
						
					}	
				}
			}
		}
		
	}
	private void addStatusToQueue(EWifiStatusChange s){
		mLastWifiStatus = s;
		if (s!=null){
			synchronized(statusList){
				statusList.add(s);
			}
			// Wakes the dispatch thread from its sleep so the entry goes out at once; if the
			// thread is busy, the pending interrupt flag makes its next sleep return immediately.
			callbackThread.interrupt();
		}
	}
	
	public EWifiStatusChange getLastWifiStatus() {
		return mLastWifiStatus;
	}
	
	private class WifiCallbackThread extends Thread implements Runnable{

		@Override
		public void run() {
			// Each pass takes at most one entry and restarts without sleeping when one was found,
			// so a burst such as CONNECTING, CONNECTING, CONNECTED is delivered as three reports
			// back to back.
			while (true){
				EWifiStatusChange s=null;
				
				synchronized(statusList){
					if (!statusList.isEmpty()){
						s=statusList.pollFirst();
					}
						
				}
				if (s!=null){
					// Callbacks run on this thread with callbackMap locked; an exception from one
					// callback is logged and the remaining callbacks still receive the status.
					synchronized(callbackMap){
						Iterator<WifiStatusCallback> it=callbackMap.values().iterator();
						
						while(it.hasNext()){
							WifiStatusCallback temp=it.next();
							if (temp!=null){
								try{
									temp.wifiStatusReport(s);
								}catch (Exception e){
									MyLog.e(TAG, e.getMessage(), e);
								}
							}
						}
						// drain the queue before going back to sleep
						continue;
					}
				}
				
				
				
				try {
					// InterruptedException is the normal wake-up signal from addStatusToQueue and
					// is swallowed; the one-minute timeout only bounds how long the thread waits.
					sleep(60000);
				} catch (InterruptedException e) {}
			}
			
		}
		
	}
}
