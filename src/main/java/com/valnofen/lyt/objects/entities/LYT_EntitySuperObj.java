package com.valnofen.lyt.objects.entities;

import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.MyLog;

import org.json.JSONObject;

/** class LYT_EntitySuperObj
 * 
 * This is the super class for all entities (devices, recognition, etc.) Each entity listed in the array will require
 * a specific class that will be subclass of this one with their own parameters; however for identification purposes
 * all classes have an internal identifier (number) and a description (string)
 * */

public abstract class LYT_EntitySuperObj   {
			
	protected static final String TAG_CAPABILITY_LIST="TAG_CAPABILITY_LIST";
	protected LYT_CapabilitiesList capabilities;	//capabilities of the entity

    protected String mDescription="LYTDeviceSuperObjDescription";
    protected int mID=-1;
    protected String mUnique_ID = "";
    public boolean objectChanged = false;

    protected ConstantValueLYT.LYT_ENTITY_TYPE mLYTDeviceType;

		
	public LYT_EntitySuperObj (ConstantValueLYT.LYT_ENTITY_TYPE type)
	{
		mLYTDeviceType= type;
	}

	/**
	 * @return the mLYTDeviceType
	 */
	public ConstantValueLYT.LYT_ENTITY_TYPE getLYTDeviceType() {
		return mLYTDeviceType;
	}
	/**
	 * @param mLYTDeviceType the mLYTDeviceType to set
	 */
	public void setLYTDeviceType(ConstantValueLYT.LYT_ENTITY_TYPE mLYTDeviceType) {
		this.mLYTDeviceType = mLYTDeviceType;
	}
	
	public String getDescription() {
		return mDescription;
	}
	public void setDescription(String desStr) {
        // Only a description change raises objectChanged; setID, setUniqueID and the type setter
        // leave it untouched.
        this.objectChanged=true;
		this.mDescription = desStr;
	}
	
	public int getID() {
		return mID;
	}	
	
	public int setID(int ID) {
		this.mID=ID;
        return ID;
	}	
	
	public String getUniqueID() {
        return mUnique_ID;
    }
    
    public String setUniqueID(String UNIQUE_ID){
    	this.mUnique_ID=UNIQUE_ID;
    	return UNIQUE_ID;

    }
	
	public LYT_CapabilitiesList getCapabilities() {
		
		return capabilities;
	}
	
	public boolean verifyCapability(LYT_CapabilityObj capability){
		
		boolean result = false;
		// An entity with no capabilities list matches nothing instead of throwing.
		if(this.capabilities != null){
			
			LYT_CapabilityObj[] myCapabilitiesArray = this.capabilities.getCapabilitiesArray();
			
			for(LYT_CapabilityObj cap: myCapabilitiesArray){
				if(capability.equals(cap)){
					result = true;
					break;
				}
			}
		
		} 
		
		return result;
		
	}
	
	public abstract JSONObject ToJsonObj(LytProtocol.EProtocolVersion vers);

	/**
	 * A value of -1 means no protocol; subclasses override this to return one of the
	 * PROTOCOL_TYPE_ constants.
	 */
	public int getProtocolType()
	{
		return -1;
	}



	/**
	 * Versions V3 and later serialize as requested, and any older version is serialized as V2. A
	 * null version returns null without serializing.
	 */
	public JSONObject ToJsonObjRetroCompatibilityVersion(LytProtocol.EProtocolVersion version)
	{
		JSONObject rVal=null;

		if (version!=null)
		{
			if (version.isAtLeast(LytProtocol.EProtocolVersion.V3))
			{
				rVal=ToJsonObj(version);
			}
			else
			{
				MyLog.d("protocol", "protocol retro");
				rVal=ToJsonObj(LytProtocol.EProtocolVersion.V2);
			}
		}
		return rVal;
	}


}
