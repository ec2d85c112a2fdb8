/*
 * Keeps a single background thread that deletes queued recordings and frees SD card space.
 * deleteSingleRecord adds a record ID to a shared list and interrupts the thread so it wakes from
 * its sleep. Each loop first empties that list, removing a record's images through PathCalculator
 * and then its database row. It then measures free space on the SD card and, below 500 MiB,
 * deletes the oldest image directory and checks again after half a second; otherwise it waits 15
 * seconds. The list is guarded by its own monitor, since callers and the thread both touch it.
 */
package com.valnofen.lyt.storageImageNew;

import android.os.Environment;
import android.os.StatFs;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.storageImage.RecordingObj;
import com.valnofen.lyt.storageImage.history.HistoryRecDBController;
import com.valnofen.lyt.utilities.MyLog;
import com.valnofen.lyt.utilities.SdCardChecker;

import it.torrinor.hardware.AlytHardware;

import java.util.ArrayList;

public class ImagesAutoDelete {
	private static ImagesAutoDelete instance;

	private ImagesAutoDeleteThread autoDeleteThread;
	private ArrayList<Integer> recordIDToDeleteList;
	
	private ImagesAutoDelete() {
		autoDeleteThread = new ImagesAutoDeleteThread();
		recordIDToDeleteList = new ArrayList<Integer>();
	}
	
	public synchronized static ImagesAutoDelete getInstance() {
		if (instance == null) {
			instance = new ImagesAutoDelete();
			// The thread is started only when the instance is first created, so one worker serves
			// every caller.
			instance.autoDeleteThread.start();
		}
		return instance;
	}
	
	public boolean deleteSingleRecord (int rec_id) {
		synchronized (recordIDToDeleteList) {
			recordIDToDeleteList.add (rec_id);
			// The interrupt breaks the worker's sleep, so its loop restarts and empties the queue
			// at once instead of after up to 15 seconds. The method returns true whatever happens
			// to the record later.
			autoDeleteThread.interrupt();
			return true;
		}
	}

	private class ImagesAutoDeleteThread extends Thread {
		
		/**
		 * Compared with free space measured in MiB, not bytes.
		 */
		private static final int MINIMUM_FREE_SD_SPACE_LEFT = 500;
		private static final int SHORT_SLEEPTIME = (1000/2);
		private static final int SLEEPTIME = (1000*15);
		
		@Override
		public void run() {
			boolean short_sleep = false;
			while (true) {
				try {
					try {
						checkRecordDeleteList();
						if (SdCardChecker.getInstance().getSdCardPresent()) {
							StatFs stat;
							if (AlytHardware.hwVersion == AlytHardware.EHardwareVersion.HUB_4G) {
								stat = new StatFs (LytApplication.getSdDirectory());
							} else {
								stat = new StatFs (Environment.getExternalStorageDirectory().getAbsolutePath());
							}
							// Both factors are widened to long before multiplying; for example
							// 4096-byte blocks times 1,000,000 blocks is 4,096,000,000, which does
							// not fit in an int.
							long bytesAvailable = ((long)stat.getBlockSize() * (long)stat.getAvailableBlocks());
				    		// Divides by 1048576 to get MiB, dropping the fraction; 524,288,000
				    		// bytes gives exactly 500, which is not below the limit.
				    		long freeSdSpace = (long) (bytesAvailable / (1024.0f*1024.0f)); 
				      
				    		if (freeSdSpace < MINIMUM_FREE_SD_SPACE_LEFT) {
				    			MyLog.d ("sddelete", "sddelete free space is only " + freeSdSpace);
				    			// While space stays low, the half-second sleep makes deletion
				    			// repeat quickly until the card is back above the limit.
				    			short_sleep = true;
				    			PathCalculator.getInstance().deleteOlderImageDir();
				    		} else {
				    			MyLog.d ("sddelete", "sddelete free space is " + freeSdSpace);
				    		}
						}
					} catch (Exception e) {
						
					}
					if (short_sleep) {
						// Reset right away, so the next cycle waits the full 15 seconds unless
						// space is still low.
						short_sleep = false;
						Thread.sleep (SHORT_SLEEPTIME);
					} else {
						Thread.sleep (SLEEPTIME);					
					}
		    	} catch (Exception e) {
		    		MyLog.d("sddelete", "sddelete thread has been interrupted");
		    	}
			}
		}

		private void checkRecordDeleteList() {
			int size = 0;
			// Reads the size and removes the head under separate locks, so IDs added meanwhile are
			// handled in the same drain. Records are processed oldest request first.
			do {
				synchronized (recordIDToDeleteList) {
					size = recordIDToDeleteList.size();
				}
				if (size != 0) {
					int id;
					synchronized (recordIDToDeleteList) {
						id = recordIDToDeleteList.remove (0);
					}
					MyLog.d("sddelete", "sddelete remove rec id " + id);
					// The record is read before its row is deleted because removeAllImages needs
					// it to locate the files.
					RecordingObj r = HistoryRecDBController.getInstance().getRecord(id);
					PathCalculator.getInstance().removeAllImages(r);
					HistoryRecDBController.getInstance().deleteRecording(id);
					try {						
						sleep (SHORT_SLEEPTIME);
					} catch (Exception e) {
			    		MyLog.d("sddelete", "sddelete thread has been interrupted 2");
					}
				}
			} while (size != 0);
		}
	}
}
