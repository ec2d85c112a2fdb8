package com.valnofen.lytmobile.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Patterns;

import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.objects.entities.LYT_RuleObj;
import com.valnofen.lyt.objects.entities.LYT_ScenarioObj;
import com.valnofen.lyt.objects.entities.LYT_UserObj;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList.EGetListFilter;
import com.valnofen.lyt.utilities.ConstantValueLYT.LYT_ENTITY_TYPE;
import com.valnofen.lyt.utilities.LYT_Utilities;
import com.valnofen.lytmobile.connection.ApplicationContext;
import com.valnofen.lytmobile.obj.LYT_MobileRemotAccount;

import java.util.ArrayList;
import java.util.regex.Matcher;

public class LYT_MobileUtilities extends LYT_Utilities {

	/**
	 * This values it is true if we have the SdCard
	 */
	public static boolean isSdCardPresent = false;
	
	/**
	 * This method check if one Async task is running
	 * @param task
	 * @return it return true if the asynctask is running
	 */
	public static boolean isAsyncTaskRunning(AsyncTask<?, ?, ?> task) {
		// A null task counts as not running; PENDING and FINISHED also return false.
		if (task != null) {
			if (task.getStatus() == AsyncTask.Status.RUNNING) {
				return true;
			}
		}
		return false;
	}
	
	/** This method check if 2 objects it is the same Entity */
	public static boolean ReferenceToSameEntity(LYT_EntitySuperObj obj1, LYT_EntitySuperObj obj2) {
		// Two objects are the same entity only when both ID and device type match, since IDs alone
		// can repeat across types. Both arguments must be non-null.
		if(obj1.getID()==obj2.getID() && obj1.getLYTDeviceType() == obj2.getLYTDeviceType())
			return true;
		else
			return false;
	}
	
	/**
	 * It checks if the IP string has valid IP pattern 
	 * @param ipStr
	 * @return true is the IP pattern matches
	 */
	public static boolean isIPAddress(String ipStr) {
		// Uses the platform IP_ADDRESS pattern; the whole string must match, and a null argument
		// throws.
		Matcher matcher = Patterns.IP_ADDRESS.matcher(ipStr);
		return matcher.matches();
	}
	
	/**
	 * This method make ArrayList of tutti device of a type from ApplicationContext
	 * @param whichTypeDevice
	 * @param foreceRefresh
	 * @param eFilter
	 * @return the entities of the requested type
	 */
	public static synchronized ArrayList<LYT_EntitySuperObj> getDeviceAllItems(LYT_ENTITY_TYPE whichTypeDevice, boolean foreceRefresh, EGetListFilter eFilter) {
		// Always returns a new list, empty when nothing matches, so callers never get null from
		// this method.
		ArrayList<LYT_EntitySuperObj> retVal = new ArrayList<LYT_EntitySuperObj>();
		if(whichTypeDevice == LYT_ENTITY_TYPE.ALL_DEVICE) {
			// ALL_DEVICE takes every device with no type filter; eFilter is used only on the
			// device paths.
			ArrayList<LYT_EntitySuperObj> alldevices =  ApplicationContext.getAllDevices(foreceRefresh, eFilter);
			retVal.addAll(alldevices);			
		}
		else if(whichTypeDevice == LYT_ENTITY_TYPE.USER) {
			// Users, scenarios and rules come from their own lists, and foreceRefresh is passed
			// through unchanged.
			ArrayList<LYT_UserObj> allusers =  ApplicationContext.getAllusers(foreceRefresh);
			retVal.addAll(allusers);			
		}
		else if(whichTypeDevice == LYT_ENTITY_TYPE.SCENARIO) {
			ArrayList<LYT_ScenarioObj> allsec =  ApplicationContext.getAllscenarios(foreceRefresh);
			retVal.addAll(allsec);			
		}
		else if(whichTypeDevice == LYT_ENTITY_TYPE.RULE) {
			ArrayList<LYT_RuleObj> allrules =  ApplicationContext.getAllRules(foreceRefresh);
			retVal.addAll(allrules);			
		}
		else {
			//make the list
			ArrayList<LYT_EntitySuperObj> alldevices =  ApplicationContext.getAllDevices(foreceRefresh, eFilter);
			// Only this branch checks for null; the earlier branches pass their list straight to
			// addAll.
			if(alldevices!=null) {
				for (LYT_EntitySuperObj devObj : alldevices) {
					if(devObj.getLYTDeviceType() == whichTypeDevice)
						retVal.add(devObj);
				}							
			}				
		}			
		return retVal;	
	}
	
	/*
	 * ACCOUNT MOBILE PREFERENCE
	 * create and read the shared preference for mobile  account
	 */
	/** This method store the account that the users inserted
	 * @param ctx It is the Context of the View that the user controls
	 * @param accountInfo
	 * @return true if the account was written
	 */
	public static boolean saveAccount(Context ctx, LYT_MobileRemotAccount accountInfo) {
		// The file is MODE_PRIVATE; the username and password are written together and saved by a
		// synchronous commit.
		SharedPreferences prefs = ctx.getSharedPreferences(ConstantValueLYTMobile.LYT_MOBILE_ACCOUNT_SHEARED_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor  editor = prefs.edit();
		editor.putString(ConstantValueLYTMobile.USERNAME, accountInfo.getUserName());
		editor.putString(ConstantValueLYTMobile.PASSWORD, accountInfo.getPwd());
	    return editor.commit();
	}
	
	/** This method return the account that the users inserted
	 * @param ctx ctx It is the Context of the View that the user controls
	 * @return the account that the user inserted
	 */
	public static LYT_MobileRemotAccount readAccount(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(ConstantValueLYTMobile.LYT_MOBILE_ACCOUNT_SHEARED_PREFS_NAME, Context.MODE_PRIVATE);
		// Missing values come back as empty strings, so an account is always returned.
		String username = prefs.getString(ConstantValueLYTMobile.USERNAME, "");
		String pwd = prefs.getString(ConstantValueLYTMobile.PASSWORD, "");
		return new LYT_MobileRemotAccount(username, pwd); 
	}
	
	/**
	 * return the val VersionName of the App
	 * @param ctx
	 * @return the version name, or an empty string if not found
	 */
	public static String getAppVersionName(Context ctx) {
		// If the package lookup fails the empty string is returned.
		String strVersionName = "";
		try {
			PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			strVersionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return strVersionName;
	}
	
	/**
	 * Inits the isSdCardPresent
	 */
	public static void loadIsSdCardPresent() {
		// Needs ApplicationContext.pManagerMobile to be set; otherwise this call throws.
		isSdCardPresent =  ApplicationContext.pManagerMobile.isSdCardPresent();
	}	

	/**
	 * This method return a list of the device that shows in the main view (Tab)
	 * @return the ArrayList<LYT_ENTITY_TYPE> 
	 */
	
	public static ArrayList<LYT_ENTITY_TYPE> getLYTMobileReducedDeviceTypeList() {
		// Order is USER, SCENARIO, ALL_DEVICE and is used as the tab order of the main view.
		ArrayList<LYT_ENTITY_TYPE> retVal = new ArrayList<LYT_ENTITY_TYPE>(); 
		
		retVal.add(LYT_ENTITY_TYPE.USER);
		retVal.add(LYT_ENTITY_TYPE.SCENARIO);
		retVal.add(LYT_ENTITY_TYPE.ALL_DEVICE);

		return retVal;
	}	

	/**
	 * The colour of the three components as "#rrggbb", e.g. 255, 0, 16 gives "#ff0010".
	 */
	public static String ColorString(int r, int g, int b) {
		return String.format("#%02x%02x%02x", r, g, b);
	}

	/**
	 * The red, green and blue components of a colour string ("#rrggbb" or a colour name).
	 */
	public static int[] getRGB(String color) {
		int c = Color.parseColor(color);
		return new int[] { Color.red(c), Color.green(c), Color.blue(c) };
	}

	/**
	 * The colour of a {red, green, blue} array, opaque.
	 */
	public static int colorInt(int[] rgb) {
		return Color.rgb(rgb[0], rgb[1], rgb[2]);
	}
}
