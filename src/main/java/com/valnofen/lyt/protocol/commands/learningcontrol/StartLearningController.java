package com.valnofen.lyt.protocol.commands.learningcontrol;

import com.valnofen.lyt.protocol.commands.learningcontrol.ZWaveLearningControl.EZwaveStateMachine;
import com.valnofen.lyt.utilities.MyLog;

public class StartLearningController {
	
	/**
	 * Log tag used for every message from this timer.
	 */
	private static final String TAG = "pairing_timeout";
	private static LearningControllerThread thread;
	private static final int DEFAULT_TIMER = 120; //timer in seconds
	
	private static StartLearningController mInstance = null;
	
	/**
	 * The first call starts a countdown thread; later calls return the same instance while that
	 * thread is alive.
	 */
	public static synchronized StartLearningController getIstance() {
		if(mInstance == null) {
			//as the thread is created the timer start running
			mInstance = new StartLearningController();
			thread = mInstance.new LearningControllerThread();
			thread.start();
			MyLog.d(TAG, "LearningControllerThread STARTED ");
		}
		return mInstance;
	}
			
	/**
	 * Reload the running thread by set the timer value back to its default value
	 */
	public void reloadThread() {
		// Locks on this instance, which is the one the thread locks on while the countdown runs.
		synchronized (this) {
			MyLog.d(TAG, "LearningControllerThread RELOADED  ");			
			// Resets the countdown to 120 s, so every reload gives a new full pairing window.
			thread.timer = DEFAULT_TIMER;
		}		
	}
			
	private class LearningControllerThread extends Thread {
		private int timer = DEFAULT_TIMER;

		@Override
		public void run() {
			super.run();
			while(true) {
				synchronized (mInstance) {
					MyLog.d(TAG, "Timer " + String.valueOf(timer));
					timer--;
					// Ends when the countdown runs out, or as soon as the Z-Wave state leaves
					// READY and STARTING, for example when a node is found.
					if(timer <= 0 || 
							(ZWaveLearningControl.getInstance().getState() != EZwaveStateMachine.READY && 
							ZWaveLearningControl.getInstance().getState() != EZwaveStateMachine.STARTING)) {	
						// Clearing the singleton makes the next getIstance start a fresh thread
						// and timer.
						mInstance = null;
						break;
					}
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
			// Learning is stopped only on timeout with the Z-Wave side still waiting; an exit
			// caused by a state change leaves it running.
			if(ZWaveLearningControl.getInstance().getState() == EZwaveStateMachine.READY || 
					ZWaveLearningControl.getInstance().getState() == EZwaveStateMachine.STARTING) {
				ZWaveLearningControl.getInstance().stopLearning();
				MyLog.d(TAG, "Any device found");
			}
		}
	}
}
