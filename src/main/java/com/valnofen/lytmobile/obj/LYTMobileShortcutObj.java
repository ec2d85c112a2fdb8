/*
 * Wraps a device-and-actions combination as a stored shortcut, adding a database id, extra text, a
 * central identifier and an error flag. Most device calls pass straight to the owned combo object,
 * and ConfigToJSONString turns its device type code, device id and first action into a JSON
 * string.
 */
package com.valnofen.lytmobile.obj;

import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.utilities.ConstantValueLYT;

import org.json.JSONObject;

public class LYTMobileShortcutObj
{
	/**
	 * A single instance shared by every reader, built with the no-argument constructor; setters
	 * called on it change it for all holders.
	 */
	public static final LYTMobileShortcutObj SHORT_CUT_ADD_NEW = new LYTMobileShortcutObj();
	private int mDB_id = -1;
	private LYT_MobileDeviceActionComboObj mLYT_MobileDeviceActionComboObj = new LYT_MobileDeviceActionComboObj();
	private String mExtraInfo = "";
	private String mCentralIdentifier = "";
    private boolean configError = false;

    public boolean isConfigError() {
        return configError;
    }

    public void setConfigError(boolean configError) {
        this.configError = configError;
    }

    public String getCentralIdentifier() {
		return mCentralIdentifier;
	}
	public void setCentralIdentifier(String mCentralIdentifier) {
		this.mCentralIdentifier = mCentralIdentifier;
	}
	public int getDB_id() {
		return mDB_id;
	}
	public void setDB_id(int mDB_id) {
		this.mDB_id = mDB_id;
	}
	public LYT_MobileDeviceActionComboObj getLYT_MobileDeviceActionComboObj() {
		return mLYT_MobileDeviceActionComboObj;
	}
	public void setLYT_MobileDeviceActionComboObj(
			LYT_MobileDeviceActionComboObj mLYT_MobileDeviceActionComboObj) {
		this.mLYT_MobileDeviceActionComboObj = mLYT_MobileDeviceActionComboObj;
	}
	public String getExtraInfo() {
		return mExtraInfo;
	}
	public void setExtraInfo(String mExtraInfo) {
		this.mExtraInfo = mExtraInfo;
	}
	public String ConfigToJSONString()
	{
		JSONObject dataJson = new JSONObject();
		// Any exception, including a NullPointerException when no device is set, makes the method
		// print the stack trace and return null, so callers must handle a null result.
		try 
		{
			dataJson.put("devType", mLYT_MobileDeviceActionComboObj.getDeviceType().type_code);
			dataJson.put("devID", mLYT_MobileDeviceActionComboObj.getDevID());
			// The devAction key is written only when at least one action exists, and only the
			// first action is serialised, as a JSON string nested inside the outer object.
			if(mLYT_MobileDeviceActionComboObj.getFristDeviceActionObj() != null)
			{
				dataJson.put("devAction", mLYT_MobileDeviceActionComboObj.getFristDeviceActionObj().ToJsonObject().toString());
			}
		} 
		catch (final Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return dataJson.toString();
	}
	
	public String getDevDescription()
	{
		return mLYT_MobileDeviceActionComboObj.getDevDescription();
	}
	

	public LYTMobileShortcutObj()
	{
		//nothing to do
	}
	
	public ConstantValueLYT.LYT_ENTITY_TYPE getDeviceType()
	{
		return mLYT_MobileDeviceActionComboObj.getDeviceType();
	}
	
	public LYT_EntitySuperObj getDeviceObj()
	{
		return mLYT_MobileDeviceActionComboObj.getDeviceObj();
	}
	
	public void setDeviceObj(LYT_EntitySuperObj devObj)
	{
		mLYT_MobileDeviceActionComboObj.setDeviceObj(devObj);
	}
	
	public void resetConfig()
	{
		mLYT_MobileDeviceActionComboObj.reset();
	}
	
	/**
	 * Checks only that a device is set; unlike isConfigured on the combo object, it does not
	 * require any action.
	 */
	public boolean hasConfigInfo()
	{
		return (mLYT_MobileDeviceActionComboObj.getDeviceObj() != null);
	}
	
	
	
}
