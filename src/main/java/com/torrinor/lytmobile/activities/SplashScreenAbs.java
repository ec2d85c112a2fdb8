/*
 * Shows a full-screen splash image that fades in over 1.5 seconds, then opens the activity a
 * subclass names and finishes itself. While the fade runs, onCreate may check the SIM card. If
 * that check fails, it deletes the stored remote impianti for the saved user, clears the saved
 * account and stops the push receiver. isSimAvailable pins the first non-empty SIM serial it sees
 * in private shared preferences and rejects any later serial that differs, so the app stays tied
 * to one card. Subclasses supply only the image resource and the activity class.
 */
package com.torrinor.lytmobile.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.torrinor.lytmobile.R;
import com.torrinor.lytmobile.push.GcmBroadcastReceiver;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.database.LYT_DatabaseMobile;
import com.valnofen.lytmobile.obj.LYT_MobileRemotAccount;
import com.valnofen.lytmobile.utilities.LYT_MobileUtilities;

public abstract class SplashScreenAbs extends Activity
{
	/**
	 * Name of the shared-preferences file that keeps the pinned serial under "sim_number" and the
	 * last seen SIM state under "actual_state".
	 */
	private final String SIM_STATE_SHARED_PREF = "com.torrinor.lytmobile.simstate";
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lyt_mobile_splashscreen);		
		
		context = getApplicationContext();
		
		ImageView bgImageView = (ImageView) findViewById(R.id.imageViewBG);
		bgImageView.setImageResource(getSplashScreenResource());
		
		try {
			Animation ani = new AlphaAnimation(0.0f, 1.0f);
			ani.setDuration(1500);
			bgImageView.startAnimation(ani);
			// The listener fires once the fade finishes, so the main activity opens about 1500 ms
			// after onCreate whether or not the SIM check below fails.
			ani.setAnimationListener(new AnimationListener() {				
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					Intent intent = new Intent();
					intent.setClass(SplashScreenAbs.this, getMainActivityClass());
					startActivity(intent);
					finish();
				}
			});   
			
		} catch(Exception ex) { }

		// The SIM check runs at once, during the fade, and does not hold back the launch of the
		// main activity.
		if(FlavorsGlobalValues.SimCheckEnabled && !isSimAvailable(context))
		{		
			// The user name must be read before LogoutCurrentRemoteUser runs, because that call
			// replaces the saved account with an empty one.
			LYT_MobileRemotAccount remoteUtility = LYT_MobileUtilities.readAccount(context);
			String Username = remoteUtility.getUserName();	
			
			LYT_DatabaseMobile dbinst = LYT_DatabaseMobile.getInstance(context);
			try
			{
				// A database failure is only printed, so the logout and the receiver stop still
				// happen.
				dbinst.deleteAllRemoteImpianti(Username);
			}
			catch (SQLiteException e)
			{
				e.printStackTrace();
			}		
			LogoutCurrentRemoteUser(context);
			GcmBroadcastReceiver.getInstance().stopReceiver(context);
		}
	}

	private boolean isSimAvailable(Context context)
	{
		boolean canUseApp = false;
		SharedPreferences mSharedPref = context.getSharedPreferences(SIM_STATE_SHARED_PREF, 0);		       
        Editor editor = mSharedPref.edit();
        
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telMgr.getSimState();
        String simSerialNumber = telMgr.getSimSerialNumber();
        Log.d("SimState", "Sim number: " + simSerialNumber);
        Log.d("SimState", "Sim number in SharedPrefs: " + mSharedPref.getString("sim_number", ""));    
        
        // Pins the serial only when none is stored yet and the current one is non-empty, so later
        // SIMs never overwrite the first one.
        if(simSerialNumber != null && mSharedPref.getString("sim_number", "").isEmpty() && !simSerialNumber.isEmpty()){
        	editor.putString("sim_number", simSerialNumber);
 	        editor.commit();	        	
        }           
        	
        // Example: with pinned serial S and current serial T this gives false without reaching the
        // switch, so actual_state is not updated. A null serial skips both this test and the
        // pinning above, so the result rests on the SIM state alone.
        if(simSerialNumber != null && (!simSerialNumber.equals(mSharedPref.getString("sim_number", "")) || simSerialNumber.isEmpty())){
        	canUseApp = false;
        	
    	} else  {
    		// Absent and network-locked cards give false, while PIN, PUK, ready and unknown give
    		// true, and each of these stores the state as actual_state. Any other state leaves
    		// canUseApp false.
    		switch (simState) 
            {
                case TelephonyManager.SIM_STATE_ABSENT:
                	editor.putInt("actual_state", simState);
      	            editor.commit();
      	            canUseApp = false;
                    Log.d("SimState", "Sim state changed: NOT AVAILABLE");
                    break;
                case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                    	editor.putInt("actual_state", simState);
        	            editor.commit();
                    	canUseApp = false;
            		    Log.d("SimState", "Sim state changed: NOT AVAILABLE");
                    break;
                case TelephonyManager.SIM_STATE_PIN_REQUIRED:
	                	editor.putInt("actual_state", simState);
    	            	editor.commit();
    	            	canUseApp = true;
    	            	Log.d("SimState", "Sim state changed: AVAILABLE");
                    break;
                case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                    	editor.putInt("actual_state", simState);
        	            editor.commit();
        	            canUseApp = true;
        	            Log.d("SimState", "Sim state changed: AVAILABLE");
                    break;
                case TelephonyManager.SIM_STATE_READY:
                    	editor.putInt("actual_state", simState);
        	            editor.commit();
        	            canUseApp = true;
        	            Log.d("SimState", "Sim state changed: AVAILABLE");
                    break;
                case TelephonyManager.SIM_STATE_UNKNOWN:
                	editor.putInt("actual_state", simState);
    	            editor.commit();
    	            canUseApp = true; 
    	            Log.d("SimState", "Sim state changed: AVAILABLE");
                default:
                    break;
            }
    	}
		return canUseApp;
	}
	
	/* Logout account */
	private void LogoutCurrentRemoteUser(Context context)
	{
		// Clears the account only when both user name and password are non-empty, so the toast
		// appears only when credentials were saved.
		LYT_MobileRemotAccount remoteUtils = LYT_MobileUtilities.readAccount(context);
		if(remoteUtils != null)
		{
			if(!remoteUtils.getUserName().isEmpty() && !remoteUtils.getPwd().isEmpty())
			{
				LYT_MobileUtilities.saveAccount(context, new LYT_MobileRemotAccount());
				Toast.makeText(context, getString(R.string.disconnected_from_alyt), Toast.LENGTH_SHORT).show();							
			}
		}		
	}

	/**
	 * Drawable that is shown and faded in as the splash background.
	 */
	protected abstract int getSplashScreenResource();
	/**
	 * Activity started when the fade ends, after which the splash finishes itself.
	 */
	protected abstract Class<?> getMainActivityClass();
	
}
