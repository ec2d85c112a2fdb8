package com.torrinor.lytmobile.lytsetting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.protocol.APNMappedObj;
import com.valnofen.lytmobile.connection.ApplicationContext;

/**
 * Looper thread that asks the hub for its mobile network state and changes it, so that the calls
 * do not run on the UI thread. Messages to getHandler(): 1 get the status, 2 run the set
 * operations listed in "MOBILE_SET_OPERATIONS" (each the key of its new boolean value), 255 shut
 * down. Each request is answered to msg.replyTo: 1 with the status bundle, ERROR if the hub did not
 * answer or refused.
 */
public class APNController extends Thread {

	public static final int GET_STATUS = 1;
	public static final int SET_STATUS = 2;
	public static final int SHUTDOWN = 255;
	public static final int ERROR = 0;

	private static APNController instance;
	private Handler threadHandler;

	/**
	 * The running controller, or a new one once the last was shut down.
	 */
	public static synchronized APNController getInstance() {
		if (instance == null) {
			instance = new APNController();
			instance.start();
		}
		return instance;
	}

	@Override
	public void run() {
		synchronized (this) {
			Looper.prepare();
			threadHandler = new APNHandler();
			notify();
		}
		Looper.loop();
	}

	/**
	 * Waits until the thread has its looper.
	 */
	public synchronized Handler getHandler() {
		try {
			while (threadHandler == null)
				wait();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return threadHandler;
	}

	private class APNHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_STATUS:
				reply(msg, getStatus());
				break;
			case SET_STATUS:
				boolean ok = true;
				Bundle data = msg.getData();
				for (String task : data.getStringArray("MOBILE_SET_OPERATIONS")) {
					if (task.equals("MOBILE_NETWORK_ON"))
						ok &= ApplicationContext.pManagerMobile.setDataMobile(data.getBoolean(task));
					else if (task.equals("MOBILE_ROAMING_ON"))
						ok &= ApplicationContext.pManagerMobile.setRoaming(data.getBoolean(task));
				}
				reply(msg, ok ? getStatus() : null);
				break;
			case SHUTDOWN:
				synchronized (APNController.class) {
					if (instance == APNController.this)
						instance = null;
				}
				Looper.myLooper().quit();
				break;
			}
		}

		/**
		 * The status as the hub gives it now, null if it does not answer.
		 */
		private Bundle getStatus() {
			LytApplication.DataNetwork.DataNetworkData prog = ApplicationContext.pManagerMobile.getDataMobileProg();
			if (prog == null)
				return null;
			Bundle status = new Bundle();
			status.putBoolean("MOBILE_SIM_DETECTED", prog.isSimDetected());
			status.putBoolean("MOBILE_NETWORK_ON", prog.isDataActive());
			status.putBoolean("MOBILE_ROAMING_ON", prog.isRoamingActive());
			APNMappedObj apn = prog.getDefaultAPN();
			status.putString("APN_NAME", apn != null ? apn.getName() : "");
			status.putString("APN_APN", apn != null ? apn.getApn() : "");
			return status;
		}

		private void reply(Message request, Bundle status) {
			if (request.replyTo == null)
				return;
			Message answer = Message.obtain(null, status != null ? GET_STATUS : ERROR);
			answer.setData(status);
			try {
				request.replyTo.send(answer);
			} catch (RemoteException e) {
				Log.e(APNController.class.getSimpleName(), "reply not delivered", e);
			}
		}
	}
}
