package com.valnofen.lyt.protocol.eleps;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.valnofen.lyt.LytApplication;

public class TelephonyUtility extends Utility {
	
	/**
	 * These are fixed MCC/MNC pairs; only these operators pass checkMegafonSim.
	 */
	private static final int MEGAFON_MCC = 250;
	private static final int MEGAFON_MNC1 = 2;
	private static final int MEGAFON_MNC2 = 30;
	private static final int MEGAFON_MNC3 = 11;
	
	private static final int TELE2_MCC = 436;
	private static final int TELE2_MNC = 3;
	
	private static final int TELE2_MCC_NEW = 289;
	private static final int TELE2_MNC_NEW = 67;
	
	private static final int SOTEL_MCC = 222;
	private static final int SOTEL_MNC = 88;
	
	// Method for retrieving the phone number this mobile device is associated with
	public static String getPhoneNumber() {
		TelephonyManager tm = (TelephonyManager) LytApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE); 
		return tm.getLine1Number();
	}
	
	/**
	 * Compares the network operator of the ready SIM card against the accepted operators.
	 * 
	 * @return TRUE only if the operator's MCC/MNC is one of the accepted ones
	 */
	@SuppressWarnings("null")
	public static boolean checkMegafonSim(){
		boolean retV = false;
		TelephonyManager telMgr = (TelephonyManager)LytApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE); // Initialize telephony manager

		// Every state other than READY leaves the result false.
		switch (telMgr.getSimState()) { // check status of the SIM card
	    case TelephonyManager.SIM_STATE_ABSENT: // sim card absent
	    	break;
	    case TelephonyManager.SIM_STATE_NETWORK_LOCKED: // sim card network locked
	    	break;
	    case TelephonyManager.SIM_STATE_PIN_REQUIRED: // sim card PIN locked
	    	break;
	    case TelephonyManager.SIM_STATE_PUK_REQUIRED: // sim card PUK locked
	    	break;
	    case TelephonyManager.SIM_STATE_READY: // sim ready and active at the moment
	    	// The operator is empty or unreliable when the phone is not registered to a network,
	    	// so its length is checked.
	    	String networkOperator = telMgr.getNetworkOperator();
	    	// MCC is the first three digits, MNC the rest
	    	if (networkOperator != null && networkOperator.length() > 3) {
	    		int mcc = Integer.parseInt(networkOperator.substring(0, 3));
				// The MNC is parsed as an integer, so "02" and "2" are treated as equal. A
				// non-numeric operator string would throw NumberFormatException.
				int mnc = Integer.parseInt(networkOperator.substring(3));
				if(mcc == MEGAFON_MCC && (mnc == MEGAFON_MNC1 || mnc == MEGAFON_MNC2 || mnc == MEGAFON_MNC3)){ // check if Mega Fone MCM and MNC OK
					retV = true;					
				} else if(mcc == TELE2_MCC && mnc == TELE2_MNC) { // check if Tele2 MCM and MNC OK
					retV = true;
				} else if(mcc == TELE2_MCC_NEW && mnc == TELE2_MNC_NEW) { // check if Tele2 NEW MCM and MNC OK
					retV = true;
				} else if(mcc == SOTEL_MCC && mnc == SOTEL_MNC) { // check if SoTel MCM and MNC OK
					retV = true;
				}
	    	}
	        break;
	    }
		return retV;
	}
}
