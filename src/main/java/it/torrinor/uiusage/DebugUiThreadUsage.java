/*
 * Times named sections of code and reports slow ones. entry starts a timer for a name, creating
 * its record on first use, and exit stops it, adding the elapsed time to the use count, the total
 * and the maximum; each new maximum is logged through DebugMessages. A watcher thread started by
 * getInstance wakes every two seconds, sorts the records by maximum time, prints them to logcat on
 * every fifth wake-up (about every ten seconds) and logs any section that has been open for over a
 * second. mUsageMap guards the map, and each record also locks itself.
 */
package it.torrinor.uiusage;

import android.util.Log;

import it.torrinor.messages.DebugMessages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class DebugUiThreadUsage {
	private static final boolean DEBUG_MODE = true;
	
	private static DebugUiThreadUsage sInstance;
	
	private HashMap<String, UiUsage> mUsageMap = new HashMap<String, UiUsage>();
	
	private Thread mThread = new Thread(new Runnable() {
		@Override
		public void run() {
			int cycle = 0; 
			while (true) {
				try {
					Thread.sleep(2000);
				} 
				catch (InterruptedException e) {
				}
				
				synchronized (mUsageMap) {
					ArrayList<UiUsage> al = new ArrayList<UiUsage>(mUsageMap.values());
					// Sorts in descending order of mMaxTime, so the slowest section is listed
					// first.
					Collections.sort(al,new Comparator<UiUsage>() {
	
						@Override
						public int compare(UiUsage u1, UiUsage u2) {
							if (u1.mMaxTime > u2.mMaxTime) {
								return -1;
							}
							else if (u1.mMaxTime < u2.mMaxTime) {
								return 1;
							}
							
							return 0;
						}
					});
					
					cycle++;		
					if (DEBUG_MODE && cycle % 5 == 0) {
						Log.d("DebugUiThreadUsage", "********* "+(new Date().getTime())+" **********");
						for (UiUsage usage : al) {
							Log.d("DebugUiThreadUsage",usage.toString());
						}
						Log.d("DebugUiThreadUsage", "*******************");
					}
					
					for (UiUsage usage : al) {
						// A start time of 0 means the section is not running; one started 1500 ms
						// ago gives openTime 1500, above 1000, so it is logged again on every
						// two-second pass until it exits.
						long openTime = usage.mTimeStart == 0 ? 0 : System.currentTimeMillis() - usage.mTimeStart;
						if (openTime > 1000) {
							DebugMessages.getInstance().addMessage(("TASK IS TAKING TOO LONG\n" + usage.toString()));
						}
					}	
				}
			}
		}
	});
	
	private DebugUiThreadUsage() {}
	
	public static synchronized DebugUiThreadUsage getInstance() {
		if (sInstance == null) {
			sInstance = new DebugUiThreadUsage();
			sInstance.mThread.start();
		}
		
		return sInstance;
	}
	
	public void entry(String caller_name) {
		if (caller_name != null) {
			synchronized (mUsageMap) {
				UiUsage u = mUsageMap.get(caller_name);
				if (u == null) {
					u = new UiUsage(caller_name);
					mUsageMap.put(caller_name, u);
				}
				
				u.start();	
			}
		}
	}
	
	public void exit(String caller_name) {
		if (caller_name != null) {
			synchronized (mUsageMap) {
				UiUsage u = mUsageMap.get(caller_name);
				if (u != null) {
					u.end();	
				}
			}
		}
	}
	
	private class UiUsage {
		private String mName;
		private double mCumulativeTime;
		private long mTimesUsed;
		private long mMaxTime;
		private long mTimeStart;
		
		UiUsage(String name) {
			this.mName = name;
			this.mCumulativeTime = 0.0;
			this.mTimesUsed = 0L;
			this.mMaxTime = 0L;
			this.mTimeStart = 0L;
		}
		
		void start() {
			synchronized (this) {
				// A second entry while the section is still running keeps the first start time, so
				// nested or overlapping calls count as one use.
				if (mTimeStart == 0) {
					this.mTimeStart = System.currentTimeMillis();	
				}
			}
		}
		
		void end() {
			synchronized (this) {
				// An exit without a matching entry, or a second exit, changes nothing.
				if (this.mTimeStart != 0) {
					long elapsed = (System.currentTimeMillis() - this.mTimeStart);
					// The message is built before the fields are updated, so it shows the previous
					// maximum, and in_use shows the elapsed time of the current run.
					if (elapsed > this.mMaxTime) {
						DebugMessages.getInstance().addMessage("UI: New maximum time\n" + this.toString());
					}
					this.mMaxTime = this.mMaxTime > elapsed ? this.mMaxTime : elapsed; 
					this.mCumulativeTime += elapsed; 
					this.mTimeStart = 0;
					this.mTimesUsed++;
				}	
			}
		}
		
		@Override
		public String toString() {
			// meantime divides the total by the use count; for example, a total of 300 over 4 uses
			// gives 75, and with no uses 0.0/0 is NaN, which the int cast turns into 0.
			synchronized(this) {
				return new StringBuilder(mName)
				.append(" | globaltime:").append(this.mCumulativeTime)
				.append(" | used:").append(this.mTimesUsed).append(" | meantime:").append((int)(this.mCumulativeTime/this.mTimesUsed))
				.append(" | maxtime:").append(this.mMaxTime)
				.append(" | in_use: ").append(this.mTimeStart != 0 ? System.currentTimeMillis() - this.mTimeStart : 0)
				.toString();
			}
		}
	}
}
