/*
 * Queues timestamped log lines in memory, and a background thread appends them to a log file every
 * half second; getTail reads back the end of that file. A lazily created singleton fixes whether
 * logging is active when it is constructed, and getInstance starts the flusher thread only in that
 * case. addMessage and checkWriteToFile share the queue under the singleton's monitor, while
 * getTail and checkWriteToFile share the file under mFileLock.
 */
package it.torrinor.messages;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class DebugMessages {
	public final boolean DEBUGMESSAGES_ACTIVE;
	private final static String LOGFILEPATH = "/sdcard/reboot_log";
	private final static String ACTIVATIONFILEPATH = "/storage/sdcard1/activatelog"; 
	private static DebugMessages sInstance;
	private Object mFileLock = new Object();
	/**
	 * Any exception, including an interrupt during sleep, leaves the loop and ends the thread for
	 * good, so no further flushes happen.
	 */
	private Thread mThread = new Thread(new Runnable() {
		@Override
		public void run() {
			if (DEBUGMESSAGES_ACTIVE) {
				try {
					while (true) {
						Thread.sleep(500);
						checkWriteToFile();
					}
				}
				catch (Exception e) {
				}
			}
		}
	});
	private ArrayList<String> mMessageList = new ArrayList<String>();
	
	private static final int MAX_QUEUE_SIZE = 250;
	private static final int MAXLOG = 200 * 1024; // 200 kbyte
	
	private DebugMessages() {
		boolean debmsg_ON = true;
		
		try {
			File check = new File(ACTIVATIONFILEPATH);
			if ((check != null) && (check.exists()) && (!check.isDirectory())) {
				debmsg_ON = true;
			}
		}
		catch (Exception e) {
		}
		
		DEBUGMESSAGES_ACTIVE = debmsg_ON;
	}
	
	public static synchronized DebugMessages getInstance() {
		if (sInstance == null) {
			sInstance = new DebugMessages();
			if (sInstance.DEBUGMESSAGES_ACTIVE) {
				sInstance.mThread.start();	
			}
		}
		
		return sInstance;
	}
	
	public void addMessage(String msg) {
		if (DEBUGMESSAGES_ACTIVE && msg != null) {
			// Locks the same monitor that checkWriteToFile holds while it swaps the list;
			// sInstance is always set here because an instance can only come from getInstance.
			synchronized (sInstance) {
				// At 250 queued entries one "LOST SOME MESSAGES" marker is added, making 251;
				// after that, messages are dropped silently until the next flush empties the
				// queue.
				if (mMessageList.size() < MAX_QUEUE_SIZE) {
					mMessageList.add(new StringBuilder(String.valueOf(System.currentTimeMillis())).append(" ").append(msg).toString());	
				}
				else if (mMessageList.size() == MAX_QUEUE_SIZE) {
					mMessageList.add("LOST SOME MESSAGES");
				}
			}
		}
	}
	
	public String getTail(int nchars) {
		String rVal = null;
		long tstart = System.currentTimeMillis();
		
		// Caps the request at MAXLOG, 204800 bytes, which bounds the buffer allocated below.
		if (nchars > MAXLOG) {
			nchars = MAXLOG;
		}
		
		if (DEBUGMESSAGES_ACTIVE && nchars > 0) {
			synchronized (mFileLock) {
				File logfile = new File(LOGFILEPATH);
				try {
					RandomAccessFile rafile = new RandomAccessFile(logfile, "r");
					long size = logfile.length();
					// nchars counts bytes, not characters: for a 1000-byte file, 300 seeks to 700
					// and reads 300 bytes, while 2000 reads all 1000; a multi-byte UTF-8 character
					// may be cut at the start.
					if (nchars < size) {
						rafile.seek(size - nchars);	
					}
					else {
						nchars = (int)size;	
					}
					
					byte[] rbuf = new byte[nchars];
					rafile.read(rbuf);
					rafile.close();
					rVal = new String(rbuf,"UTF-8");
				}
				catch (Exception e) {
				}
			}
		}
		
		// Inactive logging, nchars of zero or less, or any read failure all return "ERROR" with
		// the elapsed time appended.
		if (rVal == null) {
			rVal = "ERROR";	
		}
		
		return new StringBuilder(rVal).append("\nTime_elapsed:").append((System.currentTimeMillis() - tstart)).toString();
	}
	
	private void checkWriteToFile() {
		if (DEBUGMESSAGES_ACTIVE) {
			ArrayList<String> messages = null;
			synchronized (sInstance) {
				if (mMessageList.size() > 0) {
					// Swaps in a fresh list under the lock, so the slow file write below runs
					// without blocking addMessage.
					messages = mMessageList;
					mMessageList = new ArrayList<String>();	
				}
			}
			if (messages != null && messages.size() > 0) {
				File logfile = new File(LOGFILEPATH);
				synchronized (mFileLock) {
					try {
						// Opens the log in append mode, so each flush adds to the existing file.
						FileWriter fw = new FileWriter(logfile, true);
						for (String temp : messages) {
							if (temp != null) {
								fw.append(new StringBuilder(temp).append("\n").toString());	
							}
						}
						fw.close();
					}
					catch (IOException e) {
					}
				}
			}
		}
	}
}
