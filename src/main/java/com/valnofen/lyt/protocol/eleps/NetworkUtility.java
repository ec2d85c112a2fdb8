package com.valnofen.lyt.protocol.eleps;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valnofen.lyt.LytApplication;

public class NetworkUtility extends Utility{

	/**
	 * Check if the hub is currently connected to the Internet
	 * 
	 * @return TRUE if connected to Internet
	 * */
	public static boolean isConnected(){
		ConnectivityManager connManager = getConnectivityManager();
		NetworkInfo info = connManager.getActiveNetworkInfo();
		// When there is no active network, getActiveNetworkInfo returns null, which counts as not
		// connected.
		return info != null && info.getState() == NetworkInfo.State.CONNECTED;
 	}
	
	/**
	 * Stores the 'internet' setting as connected; the passed state is not used.
	 *  
	 */
	
	public static boolean setConnected(boolean state){
		// This always stores true, whatever state is passed in.
		putBoolean(ElepsConstants.SETTINGS_INTERNET, true);
		return true;
	}
	
	public static ConnectivityManager getConnectivityManager(){
		return (ConnectivityManager)LytApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

}
