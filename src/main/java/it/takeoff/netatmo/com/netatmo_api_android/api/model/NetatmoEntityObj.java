/*
 * Defines the base LYT entity for Netatmo devices, which holds a reachability flag, a device-type
 * enum and an editable structure description, and always reports the external protocol type. It
 * also declares the action-type enum that other Netatmo classes use when they describe
 * capabilities. That enum can be looked up by numeric code or by name, and it can render localized
 * labels.
 */
package it.takeoff.netatmo.com.netatmo_api_android.api.model;

import com.valnofen.lyt.objects.entities.LYT_DomoticaDevObj;
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.protocol.LytProtocol.EProtocolVersion;
import com.valnofen.lyt.utilities.ConstantValueLYT.LYT_ENTITY_TYPE;
import com.valnofen.lyt.utilities.LanguageUtilities;
import com.valnofen.lyt.utilities.LanguageUtilities.Languages;

import it.takeoff.netatmolibrary.R;

import java.util.Locale;

import org.json.JSONObject;

public class NetatmoEntityObj extends LYT_EntitySuperObj {

	

	//PRIVATE member
	private boolean reachable;
	private NetatmoDeviceType tipoDisp;
	
	/**
	 * Default text returned by getStructureDescription until setStructureDescription replaces it.
	 */
	protected String mStructure="NETATMODeviceSuperObjStructure";
     
	
	public NetatmoEntityObj(LYT_ENTITY_TYPE type){
		super(type);
	}
	
	/**
	 * The ID goes through the inherited setter, while reachability and device type are stored here
	 * directly.
	 */
	public NetatmoEntityObj(LYT_ENTITY_TYPE type, int id, boolean reachable, NetatmoDeviceType tipoDisp) {
		
		super(type);
		this.setID(id);
		this.reachable=reachable;
		this.tipoDisp=tipoDisp;	
		
	}
   
	

    
    
   
    
    /**
     * Each constant carries an Android string resource id in type, not a numeric device code.
     */
    public enum NetatmoDeviceType{
    	THERMOSTAT(R.string.thermostat);
    	
    	public int type;
    	
    	NetatmoDeviceType(int type){
    		this.type=type;
    	}
    	
    }

    /**
     * Each action has a numeric code, a string resource id and a plain name, and the two static
     * lookups below match on the code and on the name.
     */
    public enum LYT_NETATMO_ACTION_TYPE {

		NONE(-1, R.string.none,"none"),
		SET_VALUE(6,R.string.value_setting,"Set Value");
		

		final public int action_code; 
		final public int string_id;
		final public String stateString;
		

		 LYT_NETATMO_ACTION_TYPE(int actionID, int stringID, String name) {
			action_code = actionID;
			string_id=stringID;
			stateString=name;
		}

    	
		/**
		 * Localizes only when the default locale language is "en", "fr" or "it", using the
		 * resource passed in. Any other language returns the enum's plain name, so on a German
		 * locale SET_VALUE yields "Set Value".
		 */
		public String toStringCustom(int stringID){
			String rVal=stateString;
			
			if(Locale.getDefault().getLanguage().equals("en")){
				rVal=LanguageUtilities.getLocalString(Languages.ENGLISH	, stringID);
			}else if(Locale.getDefault().getLanguage().equals("fr")){
				rVal=LanguageUtilities.getLocalString(Languages.FRENCH	, stringID);
			}else if(Locale.getDefault().getLanguage().equals("it")){
				rVal=LanguageUtilities.getLocalString(Languages.ITALIAN	, stringID);
			}
			
			return rVal;
		}
		
		
		/**
		 * Linear scan that returns the first constant whose code matches, or null if none matches.
		 * For example, 6 gives SET_VALUE and 0 gives null.
		 */
		public static LYT_NETATMO_ACTION_TYPE getLYTdeviceActionType(int ActionCode){
			LYT_NETATMO_ACTION_TYPE rVal=null;
			LYT_NETATMO_ACTION_TYPE[] types=values();
			for(LYT_NETATMO_ACTION_TYPE action : types){
				if(action.action_code==ActionCode){
					rVal=action;
					break;
				}
			}
			return rVal;
		}
		
		/**
		 * Falls back to NONE instead of null. The match is exact and case-sensitive, so "set
		 * value" or a null argument also gives NONE.
		 */
		public static LYT_NETATMO_ACTION_TYPE getEnumAction(String s) {
		    LYT_NETATMO_ACTION_TYPE default_value = LYT_NETATMO_ACTION_TYPE.NONE;

		    for (LYT_NETATMO_ACTION_TYPE state_value : LYT_NETATMO_ACTION_TYPE.values()) {
		        if (state_value.stateString.equals(s))  {
		            default_value = state_value;
		            break;
		        }
		    }    
		    return default_value;
		}
	}


	@Override
	public int getProtocolType() {
		return LYT_DomoticaDevObj.PROTOCOL_TYPE_EXTERNAL;
	}



	public boolean isReachable() {
		return reachable;
	}


	public NetatmoDeviceType getTipoDispositivo() {
		return tipoDisp;
	}

	public void setTipoDispositivo(NetatmoDeviceType tipo) {
		tipoDisp=tipo;
	}	

	/**
	 * Returns an empty object whatever the protocol version.
	 */
	@Override
	public JSONObject ToJsonObj(EProtocolVersion ver) {
		return new JSONObject();
	}
	public String getStructureDescription(){
		return mStructure;
	}
	
	public void setStructureDescription(String desStr){
		mStructure=desStr;
	}
	
	
}
