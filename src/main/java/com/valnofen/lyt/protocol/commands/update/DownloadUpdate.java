/*
 * Runs a ROM update download as a process-wide singleton and reports its progress.
 * startDownloadRom lets only the first call through. start then marks the status IN_PROGRESS and
 * deletes any old progress file. Next, a worker thread asks the central server for the update,
 * writes the update file and sets mStart. An AsyncTask polls once a second, reading byte counts
 * from a JSON progress file on whichever sdcard holds it. When the downloaded bytes reach the
 * total, it marks DONE, broadcasts completion, waits 15 seconds and broadcasts a reboot. The
 * threads share the static flags mExit and mStart and the status string.
 */
package com.valnofen.lyt.protocol.commands.update;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.ProgressBar;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytHttpConnection;
import com.valnofen.lyt.protocolserver.LytProtocolServerCentral;
import com.valnofen.lyt.protocolserver.commands.central.CheckUpdateRom;
import com.valnofen.lyt.serverdata.database.ServerDatadbController;
import com.valnofen.lyt.utilities.LYT_Utilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadUpdate {

	/**
	 * Poll interval of the progress loop, in milliseconds.
	 */
	public static final int DEFAULT_SLEEP = 1000;
	/**
	 * Bytes per megabyte (1048576), used to turn byte counts into MB values.
	 */
	private static final int bytes = 1024 * 1024; 
	private static final int old_bytes = 10000;
	public static final String TAG_ERROR_MESSAGE = "ERROR_MESSAGE";
	
	/**
	 * Set only by findPath, and it keeps the last card directory where the progress file was
	 * found.
	 */
	private static String PATH;
	private static final String FILE_NAME = ".start_alyt_fota_download.txt";
	private static final String FIRST_PATH = "/storage/sdcard0/";
    private static final String SECOND_PATH = "/storage/sdcard1/";
    private static final String TAG = "UpdateTask";
    
	private static DownloadUpdate sInstance;
	/**
	 * mExit ends the poll loop; it is set on any error and after completion. mStart turns on
	 * progress reading once the update file has been written.
	 */
	private static boolean		  mExit = false;
	private static boolean		  mStart = false;

	private static String		  romDownloadStatus="IDLE";
	
	private UpdateTask				mUpdateTask;
	private ProgressBar			mProgressBar;
	private Long mTotalBytesFile = (long) 5000;
	private Long mCurrentBytesFile = (long) 0;
	private double mTotalMb = 0;
	private double mCurrentMb = 0;

	private double mTotalBytes = 0;
	private double mCurrentBytes = 0;
	
	/**
	 * Nothing in this class resets it, so after the first start every later call on this instance
	 * is refused.
	 */
	private boolean				  mRomDownloadStarted = false;

	public static DownloadUpdate getInstance() {
		if ( sInstance == null )
			sInstance = new DownloadUpdate();
		return sInstance;
	}

	public String getRomDownloadStatus() {
		// Locks on the shared instance that getInstance creates; a null status reads as "IDLE".
		synchronized(sInstance)
		{
			return romDownloadStatus==null?"IDLE":romDownloadStatus;
		}
	}
	
	public double getCurrentBytes()
	{
		synchronized(sInstance)
		{
			return mCurrentBytes;
		}
	}
	
	public double getTotalBytes()
	{
		synchronized(sInstance)
		{
			return mTotalBytes;
		}
	}

	/**
	 * Returns true when this call began the download and false when one had already started; the
	 * check and the flag change share one lock, so two callers cannot both get true.
	 */
	public boolean startDownloadRom() {
		synchronized(sInstance)
		{
			boolean bRet = true;
			if (mRomDownloadStarted == false)
			{
				mRomDownloadStarted = true;
				start();
			}
			else
			{
				bRet = false;
			}
			return bRet;
		}
	}
	
	
	private void start () {
		// The status is set before any thread starts, so a caller sees IN_PROGRESS at once. The
		// stale progress file is deleted first so the poller cannot read an old run's finished
		// counts and end straight away.
		romDownloadStatus=DownloadRomStatus.IN_PROGRESS.getDescription();
		replaceOldFotaFile();

		Thread t1 = new Thread(new Runnable() {
			public void run() 
			{
				LytProtocolServerCentral sc=null;
				try {
					String centralCodeID;
					centralCodeID = ServerDatadbController.getInstance().GetCodeID();
					// On any HTTP error the status becomes ERROR and mExit stops the poller.
					LytHttpConnection.HttpConnectionErrorListener l = new LytHttpConnection.HttpConnectionErrorListener()
					{
						public void OnHttpConnectionErrorListener(LytHttpConnection.EErrorType ee)
						{
							mExit = true;
							romDownloadStatus = DownloadRomStatus.ERROR.getDescription();
							Log.d(TAG, ee.toString());
						}
					};					
					sc = new LytProtocolServerCentral(centralCodeID, l);

				} catch (LytException e) {
					romDownloadStatus = DownloadRomStatus.ERROR.getDescription();
					Log.d(TAG,DownloadRomStatus.ERROR.getDescription());
					mExit = true;
				}

				Intent intent;
				try {
					// Sends the app version name and Build.DISPLAY to the server. Only a
					// successful write of the update file sets mStart and lets the poller begin
					// reading progress.
					CheckUpdateRom.UpdateRomStatus urs = sc.checkRomUpdate(LYT_Utilities.getAppVersionName(LytApplication.getAppContext()), Build.DISPLAY);
					boolean bRet = urs.writeRomUpdateFile();
					if (bRet)
					{
						intent = new Intent();
						intent.setAction("android.intent.action.AdupsFota.ShowCompleted");
						LytApplication.getAppContext().sendBroadcast(intent);
						mStart = true;
					}
					else
					{
						romDownloadStatus = DownloadRomStatus.ERROR.getDescription();
						Log.d(TAG,DownloadRomStatus.ERROR.getDescription());
						mExit = true;
					}
				} catch (Exception e) {
					romDownloadStatus = DownloadRomStatus.ERROR.getDescription();
					Log.d(TAG,DownloadRomStatus.ERROR.getDescription());
					mExit = true;
				}
			}
		});
		t1.start();
		
		// The poll task runs alongside the worker thread; its onPreExecute clears mExit when
		// execute is called.
		mUpdateTask = new UpdateTask();
		mUpdateTask.execute();
	}

	private void replaceOldFotaFile() {

        Log.d(TAG, "replaceOldFotaFile");
        findPath();
        
		File file = new File(PATH + FILE_NAME);

		if (file.exists()) {
			
			Boolean res = file.delete();
			Log.d(TAG, "Esito replaceOldFotaFile: " + res);
			file = new File(PATH, FILE_NAME);
		}

	}
    
	/**
	 * Prefers sdcard0 over sdcard1. If the file is on neither card, PATH keeps its previous value.
	 */
	private void findPath()
    {
		Log.d(TAG, "findPath");
        File file1 = new File("/storage/sdcard0/.start_alyt_fota_download.txt");
        File file2 = new File("/storage/sdcard1/.start_alyt_fota_download.txt");
        if (file1.exists())
        {
            PATH = "/storage/sdcard0/";
            Log.d(TAG, "Path = "+PATH);
        } else
        if (file2.exists())
        {
            PATH = "/storage/sdcard1/";
            Log.d(TAG, "Path = "+PATH);
        }
    }
	
	private class UpdateTask extends AsyncTask<Void, Integer, Boolean> {

		private static final String TAG = "UpdateTask";


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mExit = false;
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// Each pass sleeps one second. Until mStart is set the loop only waits, and any
			// exception inside a pass is swallowed so polling goes on.
			while (!mExit) {
				if(mStart){
					Log.d(TAG,String.valueOf(mCurrentBytes));
					
					try{
						// mTotalMb > 0 stops the initial 0 >= 0 from counting as done. Because the
						// total is rounded to one decimal, a total of 40000 bytes (0.038 MB, which
						// becomes 0.0) never meets this test.
						if(mCurrentBytes >= mTotalBytes && mTotalMb > 0){
							romDownloadStatus = DownloadRomStatus.DONE.getDescription();
							Intent intent = new Intent();
							intent.setAction("android.intent.action.AdupsFota.ShowCompleted");
							LytApplication.getAppContext().sendBroadcast(intent);
							
							Log.d(TAG, "DownloadRomStatus.DONE");
							Log.d(TAG, "Sleeping for 15 sec.");
							// The loop waits 15 seconds after the completion broadcast before it
							// asks for a reboot.
							Thread.sleep(15000);
							Intent intent2 = new Intent();
							intent2.setAction("alyt.webapi.reboot");
							LytApplication.getActivityContext().sendBroadcast(intent2);
							
							Log.d(TAG, "reboot");
							mExit = true;
						}

						// The read comes after the check, so completion is detected on the pass
						// after the file first shows a finished download.
						readNewDataFromFile();
					}
					catch(Exception e)
					{
						
					}
				}
				
				try {
					Thread.sleep(DEFAULT_SLEEP);
				} catch (InterruptedException e) {
				}
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			mProgressBar.setProgress(values[0]);
		}

		/**
		 * Rereads the whole file on each call and joins its lines without separators. When the
		 * file is missing or empty, the counters keep their old values. Bad JSON or non-numeric
		 * counts throw, and the caller's catch absorbs the error.
		 */
		private void readNewDataFromFile() throws JSONException {

			findPath();
			String path = PATH + FILE_NAME;
			Log.v(TAG, "FILE directory: " + path);

			String content = "";

			File file = new File(path);

			if (!file.isDirectory()) {

				InputStream instream;
				try {
					instream = new FileInputStream(file);

					if (instream != null) {

						InputStreamReader inputreader = new InputStreamReader(
								instream);
						BufferedReader buffreader = new BufferedReader(
								inputreader);
						String line = "";

						while ((line = buffreader.readLine()) != null) {
							content += line;
						}

						instream.close();

					}
				} catch (FileNotFoundException e) {
					Log.d(TAG, "The File doesn't exist.");
				} catch (IOException e) {
					Log.e(TAG, "TestFile" + e.getMessage(), e);
				}
			}

			Log.v(TAG, "read result is " + content);

			if (!content.isEmpty()) {

				
				// The file must hold bytes_downloaded and total_bytes as digit text that
				// Long.valueOf can parse.
				JSONObject data = new JSONObject(content);
				String bytes_downloaded = data.getString("bytes_downloaded");
				mCurrentBytesFile = Long.valueOf(bytes_downloaded);
                

				// The '.' separator is forced so that Double.parseDouble can read the formatted
				// text in any locale.
				DecimalFormat decim = new DecimalFormat("0.0");
				DecimalFormatSymbols dfs=new DecimalFormatSymbols();
				dfs.setDecimalSeparator('.');
				decim.setDecimalFormatSymbols(dfs);

				mCurrentBytes = mCurrentBytesFile.doubleValue();
				// Example: 5767168 bytes / 1048576 = 5.5, formatted as "5.5" and parsed back as
				// 5.5.
				mCurrentMb=mCurrentBytes/bytes;
				mCurrentMb = Double.parseDouble(decim.format(mCurrentMb));

				String total_bytes = data.getString("total_bytes");
				mTotalBytesFile = Long.valueOf(total_bytes);
				
				mTotalBytes = mTotalBytesFile.doubleValue();
				mTotalMb=mTotalBytes/bytes;
				mTotalMb = Double.parseDouble(decim.format(mTotalMb));

			}

		}

	}

	/**
	 * Download states; each description text equals its constant's name.
	 */
	public enum DownloadRomStatus {
		IDLE	("IDLE"),
		IN_PROGRESS ("IN_PROGRESS"),
		ERROR ("ERROR"),
		DONE ("DONE");
		
		String description;

		DownloadRomStatus(String text) {
			description = new String(text);
		}

		String getDescription() { return new String(description); }
		
		/**
		 * Finds the state whose description matches the text exactly and with case, e.g. "DONE"
		 * gives DONE and "done" gives null.
		 */
		public static DownloadRomStatus getStatus(String text) {

			DownloadRomStatus ee=null;
			for (DownloadRomStatus cycle:DownloadRomStatus.values())
			{
				if(cycle.getDescription().compareTo(text)==0)
				{
					ee=cycle;
					break;
				}
			}
			return ee;
		}
	}
}
