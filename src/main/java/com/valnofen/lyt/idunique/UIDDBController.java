/*
 * Keeps a cached copy of the unique-ID table in two maps, both filled once from UIDDatabase when
 * the singleton is built. One map is keyed by the generated UID string and the other by a
 * "category|id" key. Adding writes the row to the database first and then puts the new object in
 * both maps. Removing deletes from the database first and touches the maps only if a row was
 * deleted. Map reads and writes lock on the singleton instance, and the remaining helpers
 * translate numeric category codes into the get-prog and set-prog command enums or from short
 * strings.
 */
package com.valnofen.lyt.idunique;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.protocol.commands.getprog.LytCommandGetProg;
import com.valnofen.lyt.protocol.commands.setprog.LytCommandSetProg;
import com.valnofen.lyt.utilities.MyLog;

import java.util.ArrayList;
import java.util.HashMap;

public class UIDDBController {

	private static UIDDBController sInstance;
	/**
	 * Keyed by UID and holding the same objects as mIdTypeIdMap, so every add and remove must
	 * change both maps together.
	 */
	private HashMap<String, UIDObj> mUniqueIdMap = new HashMap<String, UIDObj>();
	private HashMap<String, UIDObj> mIdTypeIdMap = new HashMap<String, UIDObj>();
	private UIDDatabase mUIDDb;

	/**
	 * Null entries from the database are skipped. If two rows share a category and id, the later
	 * one read overwrites the earlier one in mIdTypeIdMap.
	 */
	private UIDDBController() {
		mUIDDb = mUIDDb.getInstance();
		ArrayList<UIDObj> devs = mUIDDb.getAllUniqueId();
		if (!devs.isEmpty()) {
			for (UIDObj temp : devs) {
				if (temp != null) {
					mUniqueIdMap.put(temp.mUID, temp);
					mIdTypeIdMap.put(getKeyFromCategoryId(temp), temp);
				}
			}
		}

	}

	public static final synchronized UIDDBController getInstance() {
		if (null == sInstance)
			sInstance = new UIDDBController();
		return sInstance;
	}
	
	/**
	 * Builds the composite key, so category 2 with id 17 gives "2|17". The overload below takes
	 * (category, id) in that order, and both must produce the same format or lookups miss.
	 */
	private String getKeyFromCategoryId(UIDObj uid)
	{
		return uid.mCategory + "|" + uid.mId;
	}
	private String getKeyFromCategoryId(int cat, int id)
	{
		return cat + "|" + id;
	}
	
	/**
	 * Only the database file is removed; the maps of an instance that is already built keep their
	 * entries.
	 */
	public static synchronized void initData(){
		LytApplication.getAppContext().deleteDatabase(UIDDatabase.DB_NAME);
	}
	/**
	 * Returns "" when the id and category pair is already cached, otherwise the UID returned by
	 * the database layer. The UID map is passed down so that a new UUID is drawn again until it is
	 * not already a key.
	 */
	public String addNewDeviceUniqueIdToDB(int entity_id, int category){
		String rVal = "";
		synchronized (sInstance) {
			boolean new_device = true;
			if (!mUniqueIdMap.isEmpty()) {
				UIDObj checkDev = getUniqueId(entity_id, category);
				if(checkDev != null) {
					new_device = false;
					MyLog.d("unique_id","DEVICE ID:  "+String.valueOf(entity_id)+"  CATEGORY: "+String.valueOf(category)+"  ALREADY ADDED");
				}
			}
			if(new_device){
				rVal = mUIDDb.saveNewUniqueIdToDB(entity_id, category, mUniqueIdMap);
				UIDObj UniqueObj = new UIDObj(entity_id,category,rVal);
				mUniqueIdMap.put(rVal, UniqueObj);
				mIdTypeIdMap.put(getKeyFromCategoryId(UniqueObj),UniqueObj);
				MyLog.d("unique_id", (("DEVICE ID:  "+String.valueOf(entity_id)+"  CATEGORY: "+String.valueOf(category)+"  ADDED ? " + (rVal!=""?true:false)) != null ? "true" : "false"  ));
			}
		}
		return rVal;
	}
	
	public UIDObj getDeviceFromUniqueId(String unique_id){
		synchronized (sInstance) {
			UIDObj rVal = mUniqueIdMap.get(unique_id);
			return rVal;
		}
	}

	public UIDObj getUniqueId(int id, int category){
		synchronized (sInstance) {
			UIDObj rVal = mIdTypeIdMap.get(getKeyFromCategoryId(category,id));
			return rVal;
		}
	}
	
	/**
	 * Codes 1, 2, 5 and 10 map to the matching enum value; any other code yields null.
	 */
	public LytCommandGetProg.EGetProgCategory get_EGetProgCategory(int category){
		LytCommandGetProg.EGetProgCategory rVal = null;
		switch(category){
			case 2:
				rVal = LytCommandGetProg.EGetProgCategory.CATEGORY_ZB_DEVICE;
				break;
			case 1:
				rVal = LytCommandGetProg.EGetProgCategory.CATEGORY_ZW_DEVICE;
				break;
			case 5:
				rVal = LytCommandGetProg.EGetProgCategory.CATEGORY_BLUETOOTH_DEVICE;
				break;
			case 10:
				rVal = LytCommandGetProg.EGetProgCategory.CATEGORY_RADIOSECURITY;
				break;
		}
		return rVal;
	}
	
	/**
	 * Reverses the numeric codes for "zwave", "zigbee" and "ble" only. Null or any other string
	 * gives -1, and code 10 has no string form.
	 */
	public int get_categoryFromString(String category){
		int rVal = -1;
		if(category != null){
			if(category.equals("zwave"))
				rVal = 1;
			else if(category.equals("zigbee"))
				rVal = 2;
			else if(category.equals("ble"))
				rVal = 5;
		}
		return rVal;
	}
	
	/**
	 * Uses the same code set as get_EGetProgCategory, but for the set-prog enum; any other code
	 * yields null.
	 */
	public LytCommandSetProg.ESetProgCategory get_ESetProgCategory(int category){
		LytCommandSetProg.ESetProgCategory rVal = null;
		switch(category){
			case 2:
				rVal = LytCommandSetProg.ESetProgCategory.CATEGORY_ZB_DEVICES;
				break;
			case 1:
				rVal = LytCommandSetProg.ESetProgCategory.CATEGORY_ZW_DEVICES;
				break;
			case 5:
				rVal = LytCommandSetProg.ESetProgCategory.CATEGORY_BLE_DEVICE;
				break;
			case 10:
				rVal = LytCommandSetProg.ESetProgCategory.CATEGORY_RS_DEVICE;
				break;
		}
		return rVal;
	}

    /**
     * With an empty cache the database is not touched and false is returned. The maps change only
     * after the database reports a deleted row.
     */
    public boolean removeUniqueId(int EntityId, int category){
        synchronized (sInstance) {
            boolean status = false;
            if (!mUniqueIdMap.isEmpty()) {
                status = mUIDDb.removeUniqueIdFromDB(EntityId, category);
                if(status){
                    UIDObj uuidObj = getUniqueId(EntityId, category);
                    if(uuidObj != null){
                        mUniqueIdMap.remove(uuidObj.mUID);
                        mIdTypeIdMap.remove(getKeyFromCategoryId(category, EntityId));}
                }
            }
            MyLog.d("unique_id", ("DEVICE ID:  " + String.valueOf(EntityId) + "  CATEGORY: " + String.valueOf(category) + "  REMOVED ? " + String.valueOf(status)));
            return status;
        }
    }
}
