/*
 * Runs a pairing procedure on a background thread: it puts the Zigbee device into add mode, scans
 * for a Hue bulb through HueResetOnceController, then waits for the bulb to pair. Progress is held
 * in one status enum that moves from SCANNING_FOR_RESET to WAIT_PAIRING, then to FOUND or
 * NOT_FOUND, and back to IDLE. startPairingHue launches the thread when no run is active. Scan
 * callbacks and huePaired advance the status, and getCurrentState reports it as JSON, resetting to
 * IDLE once it has reported a result. Status changes lock on sInstance, so getInstance must be
 * called before any other method.
 */
package com.valnofen.lyt.hue;

import android.util.Log;

import com.bralerex.devicemanager.LocalDevice;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.zigbeedemo.HueResetOnceController;
import com.valnofen.zigbeedemo.LytZigbeeHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class HuePairingController {
	private static final String HUE_CHANNEL_STATE_TAG = "HUE_STATE_MACHINE";
	private static final String HUE_SCAN_PERCENTAGE_TAG = "SCANNING_PERCENTAGE";
	private static final String HUE_REMOVED_TAG = "HUE_REMOVED";
	private static final String IDLE = "idle";
	private static final String REMOVING = "removing";
	private static final String REMOVE_DONE = "remove_done";

	public enum EHuePairingStatus {
		IDLE, SCANNING_FOR_RESET, WAIT_PAIRING, FOUND, NOT_FOUND;

		/**
		 * Only the two waiting states count as active. This check decides whether a new run may
		 * start and whether scan callbacks may change the status.
		 */
		private boolean isActive() {
			boolean bRet;

			switch (this) {
			case SCANNING_FOR_RESET:
			case WAIT_PAIRING:
				bRet = true;
				break;
			default:
				bRet = false;
				break;
			}

			return bRet;
		}
	}

	private class HuePairingThread extends Thread implements LytZigbeeHelper.OnScanListener {

		/**
		 * Counted in one-second sleeps, so each phase waits about 30 s at most and a full run
		 * takes about 60 s.
		 */
		private final static long HUE_PAIRING_TOUT = 30; // 30 sec

		public HuePairingThread() {
			super();
		}

		public void run() {

			try {
				startPairing();

				mStatus = EHuePairingStatus.SCANNING_FOR_RESET;
				if (scanForHue()) {
					switchStatus(EHuePairingStatus.WAIT_PAIRING);

					// The loop ends early once huePaired moves the status to FOUND.
					for (int wait = 0; wait < HUE_PAIRING_TOUT
							&& mStatus == EHuePairingStatus.WAIT_PAIRING; ++wait) {
						logger("WAIT PAIRING...");
						mySleep(1);
					}

					// The check and the switch run under one lock, so a huePaired call that
					// arrives at the timeout cannot fall between them.
					synchronized (sInstance) {
						if (mStatus == EHuePairingStatus.WAIT_PAIRING)
							switchStatus(EHuePairingStatus.NOT_FOUND);
					}
				} else
					switchStatus(EHuePairingStatus.NOT_FOUND);

				logger("STOP PAIRING");
				
				// Add mode is stopped for every outcome that reaches this line, whether or not a
				// bulb was found.
				LocalDevice.getInstance().stopAddZBDevice();
			} catch (Exception e) {
				// The exception is logged and the thread ends without changing the status itself.
				logger("ECCEZIONE " + e.toString());
			}
		}

		private boolean scanForHue() {
			logger("SCAN FOR HUE");
			HueResetOnceController.getInstance().start(this);

			for (int wait = 0; wait < HUE_PAIRING_TOUT
					&& mStatus == EHuePairingStatus.SCANNING_FOR_RESET; ++wait) {
				logger("WAITING SCAN...");
				mySleep(1);
			}

			// True only when callback status 5 moved the status to WAIT_PAIRING within the
			// timeout; a timeout or status 8 gives false.
			return mStatus == EHuePairingStatus.WAIT_PAIRING;
		}

		private void startPairing() {
			logger("START PAIRING");
			LocalDevice.getInstance().startAddZBDevice();
		}

		private void mySleep(long sec) {
			try {
				Thread.sleep(sec * 1000);
			} catch (InterruptedException e) {
			}
		}

		@Override
		public void onReceivedScanResult(int status, int currentChannel) {
			// status codes: 1 scan started, 2 scanning a channel, 5 hue found, 8 hue not found
			switch (status) {
			case 1:
				logger("start scan");
				break;
			case 2:
				logger("scan channel " + currentChannel);
				break;
			case 5:
				synchronized (sInstance) {
					logger("HUE HAS BEEN FOUND");

					// Results that arrive after the run has left its active states are ignored.
					if (mStatus.isActive())
						mStatus = EHuePairingStatus.WAIT_PAIRING;
					// This break, although inside the synchronized block, leaves the switch.
					break;
				}
			case 8:
				synchronized (sInstance) {
					if (mStatus.isActive()) {
						logger("NO HUE FOUND");
						mStatus = EHuePairingStatus.NOT_FOUND;
					}
					break;
				}
			}
		}
	}

	private static HuePairingController sInstance;
	private HuePairingThread mPairingThread;
	private EHuePairingStatus mStatus;

	private HuePairingController() {
		mStatus = EHuePairingStatus.IDLE;
	}

	private static void logger(String txt) {
		Log.d("HuePairingController", txt);
	}

	public static synchronized HuePairingController getInstance() {

		if (sInstance == null) {
			logger("NEW INSTANCE");
			sInstance = new HuePairingController();
		}

		return sInstance;
	}

	/**
	 * Returns true even when a run is already active and no new thread is started.
	 */
	public boolean startPairingHue() {
		synchronized (sInstance) {
			if (!mStatus.isActive() && !devicePairingActive()) {
				logger("START PAIRING HUE");
				mStatus = EHuePairingStatus.SCANNING_FOR_RESET;
				mPairingThread = new HuePairingThread();
				mPairingThread.start();
			}

			return true;
		}
	}

	public EHuePairingStatus getStatus() {
		return mStatus;
	}

	/**
	 * The id argument is not used; the call only moves WAIT_PAIRING to FOUND.
	 */
	public void huePaired(long hueBRALEREXShortID) {
		synchronized (sInstance) {
			if (mStatus == EHuePairingStatus.WAIT_PAIRING)
				switchStatus(EHuePairingStatus.FOUND);
		}
	}

	private void switchStatus(EHuePairingStatus newStatus) {
		synchronized (sInstance) {
			logger("NEW STATUS " + newStatus);
			mStatus = newStatus;
		}
	}

	/**
	 * Always false, so only the status decides whether a run may start.
	 */
	private boolean devicePairingActive() {
		return false;
	}

	/**
	 * IDLE maps to idle. The waiting states map to removing, with a percentage of 33 or 66. FOUND
	 * and NOT_FOUND map to remove_done, with HUE_REMOVED set to true or false, and the status then
	 * resets to IDLE, so a result is reported only once. zigbeeManager is not used, and a
	 * JSONException makes the method return null.
	 */
	public JSONObject getCurrentState(LytProtocol zigbeeManager) {
		JSONObject jsonHueStatus = null;
		String aChannelState = null;

		synchronized (sInstance) {
			try {
				jsonHueStatus = new JSONObject();

				if (mStatus == EHuePairingStatus.IDLE)
					aChannelState = IDLE;
				else if (mStatus == EHuePairingStatus.SCANNING_FOR_RESET
						|| mStatus == EHuePairingStatus.WAIT_PAIRING)
					aChannelState = REMOVING;
				else
					aChannelState = REMOVE_DONE;

				jsonHueStatus.put(HUE_CHANNEL_STATE_TAG, aChannelState);

				if (mStatus == EHuePairingStatus.FOUND) {
					jsonHueStatus.put(HUE_REMOVED_TAG, true);
					switchStatus(EHuePairingStatus.IDLE);
				} else if (mStatus == EHuePairingStatus.NOT_FOUND) {
					jsonHueStatus.put(HUE_REMOVED_TAG, false);
					switchStatus(EHuePairingStatus.IDLE);
				} else if (mStatus == EHuePairingStatus.SCANNING_FOR_RESET) {
					jsonHueStatus.put(HUE_SCAN_PERCENTAGE_TAG, 33);
				} else if (mStatus == EHuePairingStatus.WAIT_PAIRING) {
					jsonHueStatus.put(HUE_SCAN_PERCENTAGE_TAG, 66);
				}

			} catch (JSONException e) {
				jsonHueStatus = null;
			}
		}

		return jsonHueStatus;
	}
}
