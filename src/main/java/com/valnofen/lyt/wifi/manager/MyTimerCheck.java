package com.valnofen.lyt.wifi.manager;

/**
 * Repeats doTimerCheckWork() on its own thread every period until exit() is called; after the
 * given number of checks it calls doTimeOutWork() instead. Subclasses tell through
 * apConfigDone() when the waited configuration is over.
 */
public abstract class MyTimerCheck {

	private int mCount = 0;
	private int mTimes = 1;
	private int mPeriod = 1000;
	private volatile boolean mExit = false;

	public abstract void doTimerCheckWork();

	public abstract void doTimeOutWork();

	public abstract boolean apConfigDone();

	/**
	 * @param times number of checks before the time-out
	 * @param periodMs milliseconds between two checks
	 */
	public void start(int times, int periodMs) {
		mTimes = times;
		mPeriod = periodMs;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!mExit) {
					mCount++;
					if (mCount <= mTimes) {
						doTimerCheckWork();
						try {
							Thread.sleep(mPeriod);
						} catch (InterruptedException e) {
							exit();
						}
					} else {
						doTimeOutWork();
					}
				}
			}
		}, "MyTimerCheck");
		t.start();
	}

	public void exit() {
		mExit = true;
	}
}
