package com.valnofen.lytmobile.connection;

import android.content.res.TypedArray;
import android.util.TypedValue;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.objects.entities.LYT_RuleObj;
import com.valnofen.lyt.objects.entities.LYT_ScenarioObj;
import com.valnofen.lyt.objects.entities.LYT_UserObj;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytProtocolMobile;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList;
import com.valnofen.lyt.protocolserver.LytProtocolServerMobile;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.DeviceContainer;
import com.valnofen.lytmobile.fragments.LYTMenuListFragment;
import com.valnofen.lytmobile.obj.LYTMobileImpiantiObj;
import com.valnofen.lytmobile.utilities.LYTEntityList;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationContext extends LytApplication {
	public static LYT_UserObj Currently_logged_in_user = new LYT_UserObj();
	public static LytProtocolMobile pManagerMobile;
	public static LytProtocolServerMobile pManagerServerMobile;
	public static LYTMobileImpiantiObj CurrentImpiantiObj = null;
	private static LYTEntityList<LYT_UserObj> allUsers = new LYTEntityList<LYT_UserObj>();
	private static LYTEntityList<LYT_RuleObj> allRules = new LYTEntityList<LYT_RuleObj>();
	private static LYTEntityList<LYT_ScenarioObj> allScenarios = new LYTEntityList<LYT_ScenarioObj>();
	private static LYTEntityList<LYT_EntitySuperObj> allDevices = new LYTEntityList<LYT_EntitySuperObj>();
	public static String sCentralVersion = "";
	public static String sHubCodeId = "";
	private static DeviceContainer mDevContainerAllDevices = new DeviceContainer();
	private static boolean CanCallPolling=true;

	/*** MODE CODES ***/
	public static final int ALYT_MODE				= 0;
	public static final int VODAFONE_MODE			= 1;
	public static final int GROUPAMA_MODE			= 2;
	/**
	 * THEME_MODE is a static variable to check which flavor we are running;
	 */
	public static int ThemeMode;
	protected LYTMenuListFragment menuListFragment;

	/**
	 * This method retrieve the height of the actionbar height, if in the flavors option we have set to true the action bar margin, it will return 0;
	 * @return the height of the action bar in px ( 0 if not present)
	 */
	public static int obtainActionBarHeight(){
		int actionBarHeight = 0;
    	// When the flavor disables the action bar margin, 0 is returned without reading the theme.
    	if(!FlavorsGlobalValues.MarginActionBarDisabled){
		    int[] textSizeAttr = new int[] { android.R.attr.actionBarSize };
		    TypedValue typedValue = new TypedValue();
		    TypedArray a = getAppContext().obtainStyledAttributes(typedValue.data, textSizeAttr);
		    // Returns -1 if the attribute does not resolve to a dimension.
		    actionBarHeight = a.getDimensionPixelSize(0, -1);
		    a.recycle();
    	}
    	return actionBarHeight;
	}
	
	/**
	 * Function to check if the version "a.b.c" of ALYT is sufficient to do some stuff.
	 * 
	 * @param VERSION_TO_CHECK
	 *            the minimum version as {major, medium, minor}.
	 * @return true or false.
	 */
	public static boolean checkSupport(int[] VERSION_TO_CHECK) {
		boolean bRet = false;
		try {
			String[] version_s = sCentralVersion.split("\\.");
			int[] version = new int[3];
			for (int i=0; i < 3; i++) {
				// Any string with fewer than three dot-separated parts, or a non-numeric part,
				// throws here and the catch turns it into false, so an empty sCentralVersion never
				// passes.
				version[i] = Integer.parseInt(version_s[i]);
			}
			// Example: central "1.7.10" against {1,7,6} compares 10 > 6 at the third part, giving
			// 1, so support is true; extra parts after the third are ignored.
			bRet =  (compareVersions(version, VERSION_TO_CHECK) >= 0) ? true : false;
		} catch (Exception e) { }
		return bRet;
	}
	
	/**
	 * Function to check if ALYT is compatible with hue add command
	 * @return true if the central version is at least 1.7.6
	 */
	public static boolean hueAddSupport() {
		// Same parsing as checkSupport, fixed to the minimum version 1.7.6.
		int[] HUE_ADD_VERSION = new int[] {1, 7, 6}; 
		boolean bRet = false;
		try {
			String[] version_s = sCentralVersion.split("\\.");
			int[] version = new int[3];
			for (int i=0; i < 3; i++) {
				version[i] = Integer.parseInt(version_s[i]);
			}
			bRet =  (compareVersions(version, HUE_ADD_VERSION) >= 0) ? true : false;
		} catch (Exception e) { }
		return bRet;
	}
	
	/**
	 * Function to compare two versions X.Y.Z
	 * @return 1 if version_a is newer, -1 if older, 0 if equal
	 */
	private static int compareVersions(int[] version_a, int[] version_b) throws Exception {
		int rVal = 0;
		// Parts are compared left to right and the first difference decides, so {2,0,0} is newer
		// than {1,9,9}; both arrays must hold at least three ints.
		for (int i=0; i < 3; i++) {
			if (version_a[i] > version_b[i]) {
				rVal = 1;
				break;
			}
			else if (version_a[i] < version_b[i]) {
				rVal = -1;
				break;
			}
		}
		return rVal;
	}
	
	@Override
    public void onCreate() {
            super.onCreate();
    }

	

	/**
	 * Replaces every cached list with a new empty one, so each list reloads on its next access;
	 * references callers still hold keep pointing at the old contents.
	 */
	public static void InitApp(){
		mDevContainerAllDevices = new DeviceContainer();
		CurrentImpiantiObj = null;
		allUsers = new LYTEntityList<LYT_UserObj>();
		allRules = new LYTEntityList<LYT_RuleObj>();
		allScenarios = new LYTEntityList<LYT_ScenarioObj>();
		allDevices = new LYTEntityList<LYT_EntitySuperObj>();
	}

	/**
	 * This method simply return true or false if you have to call the TypeITems for the relative itemType
	 * @param DeviceTypeID  type code of item you need to compare with
	 * @return true or false if you have to call the LytCommandGetList for the relative 
	 */
	public synchronized static boolean ifDeviceItemsInit(int DeviceTypeID){
		boolean retVal = false;
		if(DeviceTypeID== ConstantValueLYT.LYT_ENTITY_TYPE.USER.type_code)
			retVal = allUsers.getEntityIsInit();
		else if (DeviceTypeID == ConstantValueLYT.LYT_ENTITY_TYPE.SENSOR.type_code)
			retVal = false;
		else if(DeviceTypeID== ConstantValueLYT.LYT_ENTITY_TYPE.SCENARIO.type_code)
			retVal = allScenarios.getEntityIsInit();
        else if(DeviceTypeID== ConstantValueLYT.LYT_ENTITY_TYPE.RULE.type_code)
            retVal = allRules.getEntityIsInit();
		else
			retVal = allDevices.getEntityIsInit();
		return retVal;
	}

	/**
	 * This method simply return true or false if you have to call the TypeITems for the relative itemType
	 * @param whichTypeDevice  type of item you need to compare with
	 * @return true or false if you have to call the LytCommandGetList for the relative 
	 */
	public synchronized static boolean ifDeviceItemsInit(ConstantValueLYT.LYT_ENTITY_TYPE whichTypeDevice){
		return ifDeviceItemsInit(whichTypeDevice.type_code);
	}

	/**
	 * This method is ALWAYS called before use the global variable allScenarios. 
	 * This method fills the allScenarios variable if it is not initialized yet or if ForceRefresh is true.
	 * @param ForceRefresh forces the list to be reloaded
	 * @return this method return the allScenarios global variable 
	 */
	public synchronized static ArrayList<LYT_ScenarioObj> getAllscenarios(boolean ForceRefresh){

		if(ForceRefresh)
			allScenarios.setEntityIsInit(false);

		if(!allScenarios.getEntityIsInit())
		{
			allScenarios.clear();
			DeviceContainer TmpDC = pManagerMobile.getList(LytCommandGetList.EGetListCategory.CATEGORY_SCENARIO, LytCommandGetList.EGetListFilter.FILTER_ALL);
			if(TmpDC!=null){
				ArrayList<Object> allSceTmp = TmpDC.getGlobalArrayList();
				for(int i=0;i<allSceTmp.size();i++) {
					try {
						// A scenario whose JSON cannot be parsed is skipped, and the rest of the
						// list is still loaded.
						allScenarios.add(new LYT_ScenarioObj((JSONObject)allSceTmp.get(i)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// The list is marked as loaded even when the fetch returned null, so it stays empty
			// until a forced refresh.
			allScenarios.setEntityIsInit(true);
		}
		return allScenarios;
	}

	/**
	 * This method is ALWAYS called before use the global variable allUsers. 
	 * This method fills the allUsers variable if it is not initialized yet or if ForceRefresh is true.
	 * @param ForceRefresh forces the list to be reloaded
	 * @return this method return the allUsers global variable 
	 */
	public synchronized static ArrayList<LYT_UserObj> getAllusers(boolean ForceRefresh){

		if(ForceRefresh)
			allUsers.setEntityIsInit(false);

		if(!allUsers.getEntityIsInit())
		{
			try {
				allUsers.clear();
				// If getGuestList throws, the flag stays false and the next call tries again,
				// unlike the scenario and rule lists.
				allUsers.addAll(pManagerServerMobile.getGuestList(null));
				allUsers.setEntityIsInit(true);
			} catch (LytException e) {
				e.printStackTrace();
			}
		}
		return allUsers;
	}

	/**
	 * This method is ALWAYS called before use the global variable allDevices. 
	 * This method fills the allDevices variable if it is not initialized yet or if ForceRefresh is true.
	 * @param ForceRefresh forces the list to be reloaded
	 * @param eFilter selects input, output or all devices
	 * @return this method return a variable of type  LYTEntityList<LYT_EntitySuperObj> 
	 */
	public synchronized static LYTEntityList<LYT_EntitySuperObj> getAllDevices(boolean ForceRefresh, LytCommandGetList.EGetListFilter eFilter) {
		// Polling is switched off while the device list is rebuilt and switched back on at both
		// exit points of the reload below.
		if (ForceRefresh) allDevices.setEntityIsInit(false);
		if (!allDevices.getEntityIsInit()) { 
			setCanCallPolling(false);
			allDevices.clear();
			// The full list is always fetched, whatever eFilter asks for; the input and output
			// subsets are taken from this container afterwards.
			mDevContainerAllDevices = pManagerMobile.getList(
					LytCommandGetList.EGetListCategory.CATEGORY_DEVICE, LytCommandGetList.EGetListFilter.FILTER_ALL);
			// The list is marked as loaded before the null check, so a failed fetch leaves it
			// empty and it is not retried until a forced refresh or InitApp.
			allDevices.setEntityIsInit(true);
			if(mDevContainerAllDevices==null) {
				setCanCallPolling(true);
				return allDevices;
			}
			ArrayList<Object> allDevList = mDevContainerAllDevices.getGlobalArrayList();
			if(allDevList!=null){
				for (int i=0; i < allDevList.size(); i++){
					allDevices.add((LYT_EntitySuperObj)allDevList.get(i));
				}
			}
			setCanCallPolling(true);
		}
		// If the fetch returned null, mDevContainerAllDevices is null here and the empty
		// allDevices list is returned for every filter.
		if (mDevContainerAllDevices == null) return allDevices;
		switch (eFilter) {
			case FILTER_INPUT:{
				ArrayList<Object> tmpInDevList = mDevContainerAllDevices.getInputArrayList();
				// The input and output filters return new lists on every call; only the default
				// case returns the shared allDevices instance.
				LYTEntityList<LYT_EntitySuperObj> subDevices = new LYTEntityList<LYT_EntitySuperObj>();
				for (Object tmpObj : tmpInDevList) {
					subDevices.add((LYT_EntitySuperObj)tmpObj);
				}
				return subDevices;
			}
			case FILTER_OUTPUT: {
				ArrayList<Object> tmpOutDevList = mDevContainerAllDevices.getOutputArrayList();
				LYTEntityList<LYT_EntitySuperObj> outputDevices = new LYTEntityList<LYT_EntitySuperObj>();
				for (Object tmpObj : tmpOutDevList) {
					outputDevices.add((LYT_EntitySuperObj)tmpObj);
				}
				return outputDevices;
			}

			default: return allDevices;
		}
	}

	/**
	 * This method is ALWAYS called before use the global variable allRules. 
	 * This method fills the allRules variable if it is not initialized yet or if ForceRefresh is true.
	 * @param ForceRefresh forces the list to be reloaded
	 * @return this method return the allRules global variable 
	 */
	public synchronized static ArrayList<LYT_RuleObj> getAllRules(boolean ForceRefresh){

		if(ForceRefresh)
			allRules.setEntityIsInit(false);

		if(!allRules.getEntityIsInit())
		{
			allRules.clear();
			DeviceContainer TmpDC = pManagerMobile.getList(LytCommandGetList.EGetListCategory.CATEGORY_RULES, LytCommandGetList.EGetListFilter.FILTER_ALL);

			if(TmpDC!=null){
				ArrayList<Object> allRulesTmp = TmpDC.getGlobalArrayList();
				for(int i=0;i<allRulesTmp.size();i++) {
					try {
						// Rules that throw IllegalArgumentException or JSONException are skipped
						// one by one.
						allRules.add(new LYT_RuleObj((JSONObject)allRulesTmp.get(i)));
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// As with scenarios, a null fetch still marks the rule list as loaded.
			allRules.setEntityIsInit(true);
		}
		return allRules;
	}

	public LYTMenuListFragment getMenuListFragment() {
		return menuListFragment;
	}

	public void setMenuListFragment(LYTMenuListFragment menuListFragment) {
		this.menuListFragment = menuListFragment;
	}
	
	public static boolean getCanCallPolling() {
		return CanCallPolling;
	}
	
	public static void setCanCallPolling(boolean value){
		CanCallPolling=value;
	}
}
