package com.valnofen.lyt.zentarix;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;

import com.zentarix.server.CameraTools.CameraProfileInfo;
import com.zentarix.server.nogui.IOnStoppedListener;
import com.zentarix.server.nogui.IRemoteControl;
import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.utilities.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton that binds to the remote streaming service and tracks its lifecycle in
 * status; state fields are not synchronized.
 */
public class ZentaRixControl implements ZentaRixController.ZentaRixControlInterface {
		
	private final static String TAG = "ZENTARIX";
	
	public enum ZentaRixStatus {
		 STOPPED, BINDING, STARTING, ONLINE, STOPPING, ERROR
	}
	
	static private ZentaRixControl instance = null;
	 
	private Context main_context = null;
	
	private IRemoteControl mRemoteControl = null;
	
	private ZentaRixStatus status = ZentaRixStatus.STOPPED;
	
	private boolean mMotion;
	
	private static final String SHARED_PREFERENCES = "zentarix";
	
		
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			MyLog.d(TAG, "Connected: " + className);
			
			// Settings are pushed only here, after the binder arrives, so values stored while
			// unbound take effect on the next bind.
			mRemoteControl = IRemoteControl.Stub.asInterface(service);
			setStatus(ZentaRixStatus.STARTING);
					
	    	SharedPreferences pref = main_context.getSharedPreferences(SHARED_PREFERENCES,Context.MODE_PRIVATE);
		    try {
		    	// Profile 8 is hardcoded; the stored CameraProfile value is never read back.
		    	mRemoteControl.setCameraProfile(8);
		    	mRemoteControl.setMotionDetectorEnabled(mMotion);
		    	mRemoteControl.setMotionDetectorSensetivity(pref.getInt("MotionDetectorSensetivity", 2));
		    	mRemoteControl.setFramesCaptureMethod(pref.getInt("FramesCaptureMethod", 0));
	;
		    	mRemoteControl.setFrameRate(pref.getInt("FrameRate", 0));
		    	// With no stored credentials the uin is 0 and the password is "NONE".
		    	mRemoteControl.setCredentials(pref.getLong("uin", 0), pref.getString("password", "NONE"));
		    	MyLog.d(TAG, "uin=" + pref.getLong("uin", 0));
		    	mRemoteControl.start();			
			} catch (RemoteException e) {
				MyLog.e(TAG, e.toString());
				setStatus(ZentaRixStatus.ERROR);
			}
		};

		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			MyLog.d(TAG, "Disconnected: " + className);
			setStatus(ZentaRixStatus.STOPPED);
		}
	};
	
	public static synchronized ZentaRixControl getInstance() {
		if (instance == null) {
			instance = new ZentaRixControl();
		}
		return instance;
	}
	
	public void start() {
		// A start during STOPPING rebinds at once without waiting for onStopped.
		if ((status == ZentaRixStatus.STOPPED) || (status == ZentaRixStatus.STOPPING)) {
			if (main_context == null) {
				setStatus(ZentaRixStatus.ERROR);
			} else {
				Intent intent = new Intent();
				intent.setAction("com.zentarix.server.nogui.IRemoteControl");
				// The implicit intent names only an action, so binding depends on a service that
				// answers it.
				main_context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
				setStatus(ZentaRixStatus.BINDING);
			}
		}
	}
	
	public void stop() {
		if ((status == ZentaRixStatus.STOPPING) || (status == ZentaRixStatus.STOPPED)) return;
		
		if ((main_context != null) && (mRemoteControl != null)) {
			try {
				setStatus(ZentaRixStatus.STOPPING);
				// STOPPED is set asynchronously by the callback; the service is unbound right
				// after the call without waiting for it.
				mRemoteControl.stop(new IOnStoppedListener.Stub() {
					
					@Override
					public void onStopped() {
						MyLog.d(TAG, "STAPIZZA");
						
						setStatus(ZentaRixStatus.STOPPED);
					}
				});
				main_context.unbindService(mConnection);
			} catch (RemoteException e) {
				setStatus(ZentaRixStatus.ERROR);
				MyLog.e(TAG, e.toString());
			}
		} else {
			setStatus(ZentaRixStatus.STOPPED);
		}
	}
	
	/**
	 * Polling method that also advances the state: STARTING becomes ONLINE without checking
	 * isOnline, and ONLINE falls back to STARTING when the service reports offline. Any remote
	 * failure drops the binder and resets to STOPPED.
	 */
	public ZentaRixStatus getStatus() {
		try {
			if (mRemoteControl != null) {
				if ((status == ZentaRixStatus.STARTING) || 
						((status == ZentaRixStatus.BINDING) && mRemoteControl.isOnline())) {
					setStatus(ZentaRixStatus.ONLINE);
	            } else if ((status == ZentaRixStatus.ONLINE) && !mRemoteControl.isOnline()) {
	                setStatus(ZentaRixStatus.STARTING);
	            }
				MyLog.d(TAG, "real status online?? " + mRemoteControl.isOnline());
			}
		} catch (Exception e) {
			mRemoteControl = null;
			setStatus(ZentaRixStatus.STOPPED);
			MyLog.e(TAG, e.toString());
		}
		
		return status;
	}
	
	/**
	 * Only keys present in parms are written; a wrong type stops the remaining keys, but those
	 * already put are still committed.
	 */
	public void storeParameters(JSONObject parms) {
		if (main_context == null) {
			setStatus(ZentaRixStatus.ERROR);
		} else {
			SharedPreferences.Editor spe = main_context.getSharedPreferences(SHARED_PREFERENCES,Context.MODE_PRIVATE).edit();
			
			try {
				if (parms.has("CameraProfile")) spe.putInt("CameraProfile", parms.getInt("CameraProfile"));
				if(parms.has("MotionDetectorEnabled")) spe.putBoolean("MotionDetectorEnabled", parms.getBoolean("MotionDetectorEnabled"));
				if(parms.has("MotionDetectorSensetivity")) spe.putInt("MotionDetectorSensetivity", parms.getInt("MotionDetectorSensetivity"));
				if(parms.has("FramesCaptureMethod")) spe.putInt("FramesCaptureMethod", parms.getInt("FramesCaptureMethod"));
				if(parms.has("FrameRate")) spe.putInt("FrameRate", parms.getInt("FrameRate"));
				if(parms.has("uin")) spe.putLong("uin", parms.getLong("uin"));
				if(parms.has("password")) spe.putString("password", parms.getString("password"));
			} catch (JSONException e) {
				MyLog.e(TAG, e.toString());
			}
			spe.commit();
		}
	}

	private ZentaRixControl() {
		main_context = LytApplication.getAppContext();
		status = ZentaRixStatus.STOPPED;
	}
	
	private void setStatus(ZentaRixStatus st) {
		status = st;
		MyLog.d(TAG, status.toString());
	}

	@Override
	public boolean getZentaRixStatus() {
		boolean bRet = false;
		// aggiorna lo status
		getStatus();
		
		try {
			if (mRemoteControl != null) {
				bRet = mRemoteControl.isOnline();
			}
		} catch (Exception e) {
			mRemoteControl = null;
			setStatus(ZentaRixStatus.STOPPED);
			MyLog.e(TAG, e.toString());
		}
		
		return bRet;
	}

	@Override
	public void startStreaming(boolean motion) {
		setMotion(motion);
		start();
	}

	@Override
	public void stopStreaming() {
		setMotion(false);
		stop();
	}

	@Override
	public void setupAccountInfo(long uin, String password) {
		stop();
		SharedPreferences.Editor spe = main_context.getSharedPreferences(SHARED_PREFERENCES,Context.MODE_PRIVATE).edit();
		spe.putLong("uin", uin);
		spe.putString("password", password);
		spe.commit();
		
		try {
			mRemoteControl.setCredentials(uin, password);
			int index = 0;
			for(CameraProfileInfo temp : mRemoteControl.cameraProfiles()){
				MyLog.d(TAG,"----------------------------");
				MyLog.d(TAG,"index " + index++);
				MyLog.d(TAG,"real index " + temp.index());
				MyLog.d(TAG,"name " + temp.name());
				MyLog.d(TAG,"width " + temp.width());
				MyLog.d(TAG,"height " + temp.height());
				MyLog.d(TAG,"bitrate " + temp.bitrate());
				MyLog.d(TAG,"fps " + temp.fps());
				MyLog.d(TAG,"isEnabled " + temp.isEnabled());
				MyLog.d(TAG,"isSuitable " + temp.isSuitable());
				MyLog.d(TAG,"describeContents " + temp.describeContents());
			}
			MyLog.d(TAG,"----------------------------");
			mRemoteControl.setCameraProfile(8);
		} catch (Exception e) {
			MyLog.e(TAG, e.toString());
		}
	}
	
	/**
	 * mMotion changes only when the remote call succeeds, so a failed call is retried on the next
	 * request with a different value.
	 */
	private void setMotion(boolean motion) {
		//aggiorna solo se necessario
		MyLog.d(TAG, "motion set to " + motion);
		if(motion != mMotion) {
			try {
				MyLog.d(TAG, "motion setting motion...");
				mRemoteControl.setMotionDetectorEnabled(motion);
				mMotion = motion;
				MyLog.d(TAG, "motion Motion SET!");
			} catch(Exception e) {
				//do nothing
			}
		} else {
			MyLog.d(TAG, "motion don't set motion again.");
		}
	}
}
