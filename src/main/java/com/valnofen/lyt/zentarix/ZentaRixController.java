package com.valnofen.lyt.zentarix;

import android.content.Context;
import android.content.SharedPreferences;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.utilities.MyLog;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that turns requested streaming windows into start/stop calls, driven by a one-second
 * polling thread.
 */
public class ZentaRixController 
{
	/**
	 * TAG AUTHENTICATION ZENTARIX (USER)
	 */
	private static final String UIN_TAG						= "UIN";
	/**
	 * TAG AUTHENTICATION ZENTARIX (PASSWORD)
	 */
	private static final String PASSWORD_TAG				= "PASSWORD";
	/**
	 * TAG PER LETTURA SE VIDEO IL DISPOSITIVO È DISPONIBILE VIA ZENTARIX
	 */
	private static final String ZENTARIX_SERVER_STATUS_TAG 	= "ZENTARIX_SERVER_ONLINE";
	/**
	 * TAG PER NUMERO DI SECONDI DI STREAMING RIMANENTI (ZENTARIX)
	 */
	private static final String STREAMING_REMAINING_TIME_TAG 	= "STREAMING_REMAINING_TIME";
	/**
	 * shared preference file name
	 */
	private static final String ZENTARIX_PREFS_FILE 			= "zentarix_credentials";
	
	private static final String ZENTARIX_UIN 				= "zentarix_uin";
	
	private static final String ZENTARIX_PASSWORD			= "zentarix_password";
	
	/**
	 * DURATA DEFAULT PER LA DURATA IN BACKGROUND DELLO STREAMING
	 */
	private static final int DEFAULT_STREAM_DURATION 		= 120; //in secondi

	/**
	 * Thread per permettere gestione chiamate pulite e asincrone verso l'esterno
	 */
	private Thread mZentaRixControllerThread;
	/**
	 * Parametro interfaccia riferimento al dispositivo (ZENTARIX)
	 */
	private ZentaRixControlInterface mControl;
	/**
	 * Tempo di fine streaming (ZENTARIX)
	 */
	private long mEndStream 				= 0;
	/**
	 * Credenziali
	 */
	private long mUIN;
	private String mPassword;
	/**
	 * Istanza controller Zentarix 
	 */
	private static ZentaRixController sInstance	= null;
	/**
	 * Stato motion richiesto
	 */
	private boolean mMotion;
	
	public interface ZentaRixControlInterface
	{		
		public boolean getZentaRixStatus();
		
		public void startStreaming(boolean motion);
		
		public void stopStreaming();
		
		public void setupAccountInfo(long uin, String password);
	}
	
	private ZentaRixController(ZentaRixControlInterface ctrl)
	{
		// Poll loop: pushes credential changes, compares the stream deadline with the service's
		// online state, and starts or stops only on a mismatch or a motion change while streaming.
		mZentaRixControllerThread			= new Thread(new Runnable() 
		{

			public void run() 
			{
				boolean lastmotion			= false;
				boolean streamOn;
				boolean online;
				long last_uin;
				String last_password;

				// sInstance is already assigned when getInstance starts this thread, so the lock
				// object is not null.
				synchronized (sInstance)
				{
					last_uin				= mUIN;
					last_password			= mPassword;
					mControl.setupAccountInfo(mUIN, mPassword);
				}

				while (true)
				{
					synchronized (sInstance)
					{
						// Passwords compare by reference, so any new String from setupAccountInfo
						// counts as a change, even with equal text.
						if ((last_uin != mUIN) || (last_password != mPassword))
						{
							last_uin		= mUIN;
							last_password	= mPassword;
		
							mControl.setupAccountInfo(mUIN, mPassword);
						}
					}
	
					synchronized(mZentaRixControllerThread)
					{
                        //verifico lo stato
						streamOn			= mEndStream > new Date().getTime();
					}
					
					//prendo il nuovo stato dal server
					online					= mControl.getZentaRixStatus();
					MyLog.d("ZENTARIX_CHECK ", "online: " + online);
					//check situazione e cambiamenti di stato
					if ((streamOn ^ online) || (streamOn && (mMotion ^ lastmotion)))
					{
						if (streamOn)
						{
							lastmotion		= mMotion;
							
							mControl.startStreaming(lastmotion);
						}
						else
						{
							mControl.stopStreaming();
						}
					}
					
					try
					{
						Thread.sleep(1000);
					} 
					catch (InterruptedException e) {}
				}
			}
		}, "ZentaRixController thread");
		mControl				= ctrl;
		
		//read last set of ids from preferences if available
    	Context appContext 		= LytApplication.getAppContext();
        SharedPreferences settings = appContext.getSharedPreferences(ZENTARIX_PREFS_FILE, Context.MODE_PRIVATE);
        // -1 marks a uin that has never been stored.
        mUIN 					= settings.getLong(ZENTARIX_UIN, -1l);
        mPassword 				= settings.getString(ZENTARIX_PASSWORD, "");
	}
	
	public static synchronized ZentaRixController getInstance()
	{
		if (sInstance == null)
		{
			sInstance 			= new ZentaRixController(ZentaRixControl.getInstance());
        	sInstance.mZentaRixControllerThread.start();			
		}
    	
		return sInstance;
	}

	/**
	 * usa una durata di default per la durata del filmato
	 */
	public void startStream(boolean motion)
	{
		// Locking here too is fine: the lock is reentrant and the overload takes the same monitor.
		synchronized(mZentaRixControllerThread) {
			startStream(DEFAULT_STREAM_DURATION, motion);
		}
	}
	
	/**
	 * Extends the deadline and never shortens it: with 60s left, a 30s request keeps the 60s.
	 * Motion is updated anyway.
	 */
	public void startStream(int seconds, boolean motion)
	{
		synchronized(mZentaRixControllerThread)
		{
				if (!mControl.getZentaRixStatus()) {
					// aggiunge 15 secondi se il server non è online
					seconds += 15;
				}
				
				mMotion				= motion;
				
				// seconds*1000 is int arithmetic and overflows past about 2,147,483 seconds.
				long endtime		= new Date().getTime() + (seconds *1000);
				
				if (endtime > mEndStream)
					mEndStream		= endtime;
		}
	}

	
	public void stopStream()
	{
		synchronized(mZentaRixControllerThread)
		{
			// Zero is always in the past, so the next poll stops an online stream.
			mEndStream				= 0;		
		}
	}

	public void setupAccountInfo(long uin, String password)
	{
		synchronized (sInstance)
		{
			mUIN					= uin;
			// Null becomes "" so the stored preference and the poll comparison never see null.
			mPassword				= (password == null) ? "" : password;
			
			//store in shared preferences
	    	Context appContext 							= LytApplication.getAppContext();
	    	SharedPreferences settings 					= appContext.getSharedPreferences(ZENTARIX_PREFS_FILE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor				= settings.edit();
			editor.putLong(ZENTARIX_UIN, mUIN);
			editor.putString(ZENTARIX_PASSWORD, mPassword);
	        // Commit the edits!
	        editor.commit();				
			
			mControl.setupAccountInfo(mUIN, mPassword);
		}
	}
	
    public JSONObject getStatus()
    {
        JSONObject rVal 					= new JSONObject();
        try
        {
        	rVal.put(UIN_TAG, mUIN);
        	rVal.put(PASSWORD_TAG, mPassword);
            // Milliseconds, despite the constant's description in seconds; clamped to 0 once the
            // stream has ended.
            long remaining_time 			= mEndStream - new Date().getTime();
            if (remaining_time <= 0)
            {
                remaining_time 				= 0;
            }

            rVal.put(STREAMING_REMAINING_TIME_TAG, remaining_time);
	        rVal.put(ZENTARIX_SERVER_STATUS_TAG, mControl.getZentaRixStatus());
        }
        catch (JSONException e){}
        return rVal;
    }	
}
