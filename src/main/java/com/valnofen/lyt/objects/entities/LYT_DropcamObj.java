/*
 * Represents a Dropcam camera entity with account credentials, a camera uid, a recording flag and
 * a protocol version, and builds an image URL from the uid. check(version) picks the JSON key
 * names for a protocol version. The JSON constructor and ToJsonObj both go through check, so data
 * written under one version is read back with that version's keys. The JSON constructor reads the
 * version first and only then the fields that depend on it. checkLogicalJSON serializes the object
 * with its stored version and checks the result for a valid ID and credentials.
 */
package com.valnofen.lyt.objects.entities;

import com.example.lycresourcelibaray.R;
import com.valnofen.lyt.objects.actions.LYT_CameraActionObj;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.LYT_Log;
import com.valnofen.lyt.utilities.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class LYT_DropcamObj extends LYT_EntitySuperObj implements LYT_CameraObj {

	
    /**
     * Stays empty for the no-argument constructor, which never builds the URL.
     */
    private String dUrl="";
    private String dUsername="";
    private String dPassword="";
    private String dUid="";

	public static final String TAG_REC="TAG_REC";

    public static final String TAG_DEV_TYPE="TAG_DEV_TYPE";
    public static final String TAG_ID="ID";

	/**
	 * This key is the same in every version, so it can be read before the version-dependent keys
	 * are known.
	 */
	public static final String IS_VERSION="Protocol_Version";

	/**
	 * Created only when the JSON constructor fails.
	 */
	private LYT_Log l;
	
  
    private boolean recording = false; //indicates if dropcam is recording or not


	/**
	 * Set to the most recent version by the first two constructors; the JSON constructor takes it
	 * from IS_VERSION or falls back to V0.
	 */
	private LytProtocol.EProtocolVersion dVersion;

    public LYT_DropcamObj() {
   	
    	super(ConstantValueLYT.LYT_ENTITY_TYPE.DROPCAM);
		this.mDescription="";
    	this.dVersion=LytProtocol.EProtocolVersion.getRecentVersion();


    }
    
    /**
     * Arguments run username, password, database id, name, uid; an exception from
     * createCapabilities is ignored here.
     */
    public LYT_DropcamObj(String dUsername, String dPassword, int idDB, String DropcamName, String dUid) {
    	
    	super(ConstantValueLYT.LYT_ENTITY_TYPE.DROPCAM);
        this.dUsername = dUsername;
        this.dPassword = dPassword;
         this.dUid = dUid;
        // The image URL is built from dUid here and in the JSON constructor; setdUid leaves dUrl
        // unchanged.
        this.dUrl="https://nexusapi.dropcam.com/get_image?width=800&uuid="+ getdUid();
        this.mID=idDB;
        this.mDescription = DropcamName;

        this.dVersion=LytProtocol.EProtocolVersion.getRecentVersion();
        try {
			createCapabilities();
		} catch (IllegalArgumentException | JSONException e) {
			 
		}       
    }

    public LYT_DropcamObj (JSONObject j)
    {
        super (ConstantValueLYT.LYT_ENTITY_TYPE.DROPCAM);

		try {
			dVersion= LytProtocol.EProtocolVersion.getEnumFromInt(j.getInt(IS_VERSION));
		} catch (JSONException e) {
			// A missing or non-integer version key selects V0, and with it the older
			// DROPCAM_-prefixed key names.
			dVersion= LytProtocol.EProtocolVersion.V0;
		}

		try {

			// For V1 or later the keys read are NAME, USERNAME, PASSWORD and CODE; older versions
			// use DROPCAM_NAME, DROPCAM_USERNAME, DROPCAM_PASSWORD and TAG_UID.
			VersionedDropcamTags vdt=check(dVersion);

			// All reads share one try block, so the first missing key stops the rest. A missing
			// USERNAME leaves every later field at its default and capabilities never created; a
			// missing TAG_REC leaves only recording false.
			this.dUsername = j.getString(vdt.TAG_DROPCAM_USERNAME);
			this.dPassword = j.getString(vdt.TAG_DROPCAM_PASSWORD);
            this.mID= j.getInt(TAG_ID);
            this.dUid= j.getString(vdt.TAG_UID);
            this.dUrl="https://nexusapi.dropcam.com/get_image?width=800&uuid="+ getdUid();
			this.mDescription = j.getString(vdt.TAG_DROPCAM_NAME);

			createCapabilities();

			// Read last, so it is set only when every earlier key was present.
			recording = j.getBoolean(TAG_REC);

		} catch (JSONException e) {
             l = new LYT_Log(this);
             l.print("error constructing the LYT_DROPCAM from jsonObj: "+ e.getMessage());
		} 

    }
    

    
    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public String getdUid() {
        return dUid;
    }

    public void setdUid(String dUid) {
        this.dUid = dUid;
    }

	
	/**
	 * These alias the base mID and mDescription. setDropcamName writes mDescription directly, so
	 * unlike setDescription it does not set objectChanged.
	 */
	public int getIDdropcam() {
		return mID;
	}
	public void setIDdropcam(int iDropcam) {
		this.mID = iDropcam;
	}
	public String getDropcamName() {
		return mDescription;
	}
	public void setDropcamName(String DropcamName) {
		this.mDescription = DropcamName;
		
	}

    public String getdUrl() {
        return dUrl;
    }

    public void setdUrl(String dUrl) {
        this.dUrl = dUrl;
    }
    
    public String getdUsername() {
        return dUsername;
    }

    public void setdUsername(String dUsername) {
        this.dUsername = dUsername;
    }

    public String getdPassword() {
        return dPassword;
    }

    public void setdPassword(String dPassword) {
        this.dPassword = dPassword;
    }

	public LytProtocol.EProtocolVersion getVersion()
	{
		return dVersion;
	}


	public void setVersion(LytProtocol.EProtocolVersion ver)
	{
		dVersion=ver;
	}


    public static class VersionedDropcamTags
    {
        public String		TAG_DROPCAM_NAME;
        public String		TAG_DROPCAM_USERNAME;
        public String		TAG_DROPCAM_PASSWORD;
		public String		TAG_UID;

    }



    /**
     * Null is treated as V0, and any version at or above V1 gets the short key names.
     */
    public VersionedDropcamTags check (LytProtocol.EProtocolVersion version)
    {
        VersionedDropcamTags rVal=new VersionedDropcamTags();

        if (version==null) version=LytProtocol.EProtocolVersion.V0;

        if (version.isAtLeast(LytProtocol.EProtocolVersion.V1))
        {
            rVal.TAG_DROPCAM_NAME="NAME";
            rVal.TAG_DROPCAM_USERNAME="USERNAME";
            rVal.TAG_DROPCAM_PASSWORD="PASSWORD";
            rVal.TAG_UID="CODE";
        }
        else
        {
            rVal.TAG_DROPCAM_NAME="DROPCAM_NAME";
            rVal.TAG_DROPCAM_USERNAME="DROPCAM_USERNAME";
            rVal.TAG_DROPCAM_PASSWORD="DROPCAM_PASSWORD";
            rVal.TAG_UID="TAG_UID";
        }

        return rVal;
    }


	/**
	 * TAG_ID, TAG_DEV_TYPE, TAG_REC and IS_VERSION keep fixed names; only the name, credential and
	 * uid keys depend on ver. A JSONException makes the method return null.
	 */
	@Override
	public JSONObject ToJsonObj(LytProtocol.EProtocolVersion ver)
	{
		JSONObject dropcam = new JSONObject();
		VersionedDropcamTags vdt=check(ver);

		try {
			dropcam.put(TAG_ID, getID());  
	        dropcam.put(vdt.TAG_DROPCAM_NAME, getDropcamName());
	        dropcam.put(vdt.TAG_DROPCAM_PASSWORD, getdPassword());
	        dropcam.put(vdt.TAG_DROPCAM_USERNAME, getdUsername()); 
	        dropcam.put(TAG_DEV_TYPE, mLYTDeviceType.type_code);
	        // Requires capabilities to have been created by a constructor.
	        dropcam.put(TAG_CAPABILITY_LIST, this.capabilities.ToJsonObject());
			dropcam.put(vdt.TAG_UID, dUid);
			dropcam.put(TAG_REC, isRecording());
			dropcam.put(IS_VERSION,ver.getVersion());

        }catch(JSONException e){
			LYT_Log log = new LYT_Log(this);
			log.print("error constructing the jsonObj: "+ e.getMessage());
			dropcam= null;
		}
		return dropcam;
	}

    /**
     * Returns false for a negative ID, which includes the default of -1 on a new no-argument
     * object. It then logs the first missing field in the order name, password, username, and
     * returns true only when all three are present. org.json drops a key put with a null value, so
     * a null password shows up here as missing.
     */
    public boolean checkLogicalJSON(){


    	boolean result=false;

    	JSONObject dropcam=this.ToJsonObj(dVersion);

		VersionedDropcamTags vdt=check(dVersion);

		try {

			if (dropcam.getInt(TAG_ID) < 0){
			
			MyLog.e("FoscamObj - Logical Error","The ID don't have to be negative!");
	
			return result;
			}
				
		} catch (JSONException e) {
			MyLog.e("RuleObj","Error during rule's creation: it's impossible to get the ID!");
			return result;
		}
		
		if(dropcam.isNull(vdt.TAG_DROPCAM_NAME)){
			MyLog.e("FoscamObj - Logical Error","The DROPCAM Name is missing");
		}
		else if(dropcam.isNull(vdt.TAG_DROPCAM_PASSWORD)){
			MyLog.e("FoscamObj - Logical Error","The DROPCAM Password is missing");
		}
        else if(dropcam.isNull(vdt.TAG_DROPCAM_USERNAME)){
            MyLog.e("FoscamObj - Logical Error","The Foscam UserName is missing");
        } 
		else{
			result = true;
		}

    	return result;
    	
    }
	
	
	private void createCapabilities() throws IllegalArgumentException, JSONException{
		
		LYT_CapabilityObj cap1 = new LYT_CapabilityObj("Protocol",LYT_CapabilityObj.ECapabilityName.SIMPLE);
		cap1.setSimpleDescription(LYT_DROPCAM_ACTION_TYPE.START_LIVE.string_id ,  LYT_DROPCAM_ACTION_TYPE.START_LIVE.action_code,
    			  LYT_DROPCAM_ACTION_TYPE.START_LIVE.stateString);
		LYT_CapabilityObj cap2 = new LYT_CapabilityObj("Protocol",LYT_CapabilityObj.ECapabilityName.SIMPLE);
		cap2.setSimpleDescription(LYT_DROPCAM_ACTION_TYPE.STOP_LIVE.string_id ,  LYT_DROPCAM_ACTION_TYPE.STOP_LIVE.action_code, 
				LYT_DROPCAM_ACTION_TYPE.STOP_LIVE.stateString);
		LYT_CapabilityObj cap3 = new LYT_CapabilityObj("Protocol",LYT_CapabilityObj.ECapabilityName.SIMPLE);
		cap3.setSimpleDescription(LYT_DROPCAM_ACTION_TYPE.STREAMING.string_id ,  LYT_DROPCAM_ACTION_TYPE.STREAMING.action_code, 
				LYT_DROPCAM_ACTION_TYPE.STREAMING.stateString);
		
		// Register capability for a duration in milliseconds from 2000 to 120000 in steps of 1000,
		// that is 2 s to 120 s, or 119 allowed values.
		LYT_CapabilityObj cap4 = new LYT_CapabilityObj("Output",LYT_CapabilityObj.ECapabilityName.REGISTER);
		LYT_CapabilityObj cap5 = new LYT_CapabilityObj("Output",LYT_CapabilityObj.ECapabilityName.SIMPLE);
		cap5.setSimpleDescription(LYT_CameraActionObj.LYT_CAM_ACTION_TYPE.STOP_REGISTRATION.string_id, 
	    		LYT_CameraActionObj.LYT_CAM_ACTION_TYPE.STOP_REGISTRATION.action_code,
	    		LYT_CameraActionObj.LYT_CAM_ACTION_TYPE.STOP_REGISTRATION.stateString);
		cap4.seteValueName(LYT_CapabilityObj.EValueName.DURATION_TIME);
	    cap4.seteValueUnit(LYT_CapabilityObj.EValueUnit.MILISECOND);
	    cap4.seteValueType(LYT_CapabilityObj.EValueType.TIME);
	    
	    double set[] = {2000,120000};
	    cap4.setValueRange(set);
	    cap4.setStep(1000);
	
		
		// cap3 (streaming), cap4 (registration) and cap5 (stop registration) are registered, so
		// verifyCapability matches only these three.
		capabilities = new LYT_CapabilitiesList();
		capabilities.addCapability(cap3);
		capabilities.addCapability(cap4);
		capabilities.addCapability(cap5);
	
	}
	
	/**
	 * Unlike the base version this skips the null check, so it needs createCapabilities to have
	 * completed.
	 */
	@Override
	public boolean verifyCapability(LYT_CapabilityObj capability){
		
		boolean result = false;
		LYT_CapabilityObj[] myCapabilitiesArray = this.capabilities.getCapabilitiesArray();
		
		for(LYT_CapabilityObj cap: myCapabilitiesArray){
			if(capability.equals(cap)){
				result = true;
				break;
			}
		}	
		
		return result;
		
	}
	
	 public enum LYT_DROPCAM_ACTION_TYPE{
			
		    /**
		     * NONE uses -1, and the real actions use codes 0 to 2.
		     */
		    NONE ( -1 , R.string.none, "none"),  //NONE STSTE LIKE UNKNOW
	    	 START_LIVE ( 0 , R.string.start_live, "start live"),
	    	 STOP_LIVE ( 1 , R.string.stop_live, "stop live"),
	    	 STREAMING (2 , R.string.streaming , "streaming");

			 public final int action_code;
			 public final int string_id;
			 public final String stateString;
	  

		 
		 
		 	LYT_DROPCAM_ACTION_TYPE(int actionID,int stringId, String name)
		    {
		      this.action_code= actionID;
		      this.string_id=stringId;
		      this.stateString=name;
		    }
		 	
		 	 /**
		 	  * Returns null for an unknown code such as 5, whereas getEnumAction falls back to
		 	  * NONE.
		 	  */
		 	 public static LYT_DROPCAM_ACTION_TYPE getLYTdeviceActionType ( int ActionCode)   {
		 	        for (LYT_DROPCAM_ACTION_TYPE action : LYT_DROPCAM_ACTION_TYPE.values()) {
		 	            if (action.action_code == ActionCode) return action;
		 	        }
		 	        return null;
		 	    }	
	
		 	 /**
		 	  * Exact, case-sensitive match on stateString; a null or unknown string returns NONE.
		 	  */
		 	 public static LYT_DROPCAM_ACTION_TYPE getEnumAction(String s)
		        {
		            //default value
		    		LYT_DROPCAM_ACTION_TYPE default_value = NONE;

		            for (LYT_DROPCAM_ACTION_TYPE state_value : values())
		            {
		                if (state_value.stateString.equals(s))
		                {
		                    default_value = state_value;
		                    break;
		                }                    
		            }

		            return default_value;
		        }
		    
	 }
	
	
	
}
