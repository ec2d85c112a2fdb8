/*
 * Immutable record pairing a device id and category with its UID, storing a null UID as an empty
 * string.
 */
package com.valnofen.lyt.idunique;

public class UIDObj {
	public final String mUID;
	public final int mCategory;
	public final int mId;
	
	protected UIDObj(int dev_id,int dev_category,String uid){
		mId = dev_id;
		mCategory = dev_category;
		mUID = uid != null ? new String(uid) : new String("");
	}
}
