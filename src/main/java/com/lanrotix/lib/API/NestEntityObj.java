/*
 * Provides the base for Nest devices on top of LYT_EntitySuperObj. It holds the JSON tag names
 * that subclasses use when serialising, a reachable flag, the device kind and the structure
 * description. It also defines an enum of the actions a Nest device accepts, each with a code and
 * a localised label.
 */
package com.lanrotix.lib.API;

import com.lanrotix.lib.R;
import com.valnofen.lyt.objects.entities.LYT_DomoticaDevObj;
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.LanguageUtilities;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Base device object for all Nest devices.
 */
public class NestEntityObj extends LYT_EntitySuperObj{

	protected static final String TAG_DATA    = "TAG_STATUS";
	protected static final String TAG_DEV_TYPE = "TAG_DEV_TYPE";
	protected final static String TAG_ID 		= "UID";
	protected final static String TAG_PROTOCOL_TYPE = "TAG_PROT_TYPE";
	
	protected static final String TAG_STATE = "TAG_STATE";
	protected static final String TAG_REACHABLE = "TAG_REACHABLE";
	
	/**
	 * This placeholder stays in place until setStructureDescription is called; subclasses write it
	 * out as the module description.
	 */
	protected String mStructure = "NESTDeviceSuperObjStructure";	// a String description about the Nest Structure this device belongs to
	/**
	 * It is set only in the constructor; the subclasses shown report isOnline under TAG_REACHABLE
	 * rather than this flag.
	 */
	private boolean reachable;
	
	
	public enum NestDeviceType {

		BASE_DEVICE(R.string.base_device),
		SMOKE_DETECTOR(R.string.smoke_detector),
		CO_DETECTOR(R.string.co_detector),
		THERMOSTAT(R.string.thermostat)
		;

		/**
		 * Holds the string resource id of the label for this device kind.
		 */
		public int type;
		
		NestDeviceType (int type) {
			this.type = type;
		}
		
	}
	private NestDeviceType tipoDisp;
	
	public NestEntityObj(ConstantValueLYT.LYT_ENTITY_TYPE type, int id, boolean reachable, NestDeviceType tipoDisp) {
		super(type);
		this.setID(id);
		this.reachable = reachable;
		this.tipoDisp = tipoDisp;
	}
	
	@Override
	public int getProtocolType() {
		return LYT_DomoticaDevObj.PROTOCOL_TYPE_EXTERNAL;
	}
	
	public boolean isReachable() {
		return this.reachable;
	}
		
	public NestDeviceType getTipoDispositivo() {
		return this.tipoDisp;
	}
	
	public void setTipoDispositivo(NestDeviceType tipo) {
		this.tipoDisp = tipo;
	}
	
	@Override
	public JSONObject ToJsonObj(LytProtocol.EProtocolVersion version) {
		return new JSONObject();
	}
	
	public String getStructureDescription( ) {
		return mStructure;
	}
	
	public void setStructureDescription(String desStr) {
		mStructure = desStr;
	}
	
	public enum LYT_NEST_ACTION_TYPE
	{
		
		NONE (-1, R.string.none, "none"),
		SET_VALUE (0, R.string.value_setting,"Set Value");
		
		public final int action_code;
		public final int string_id;
		public final String stateString;


		LYT_NEST_ACTION_TYPE(int actionID, int stringID, String stateString)
		{
			action_code = actionID;
			string_id = stringID;
			this.stateString = stateString;
		}
		
		/**
		 * Chooses English, French or Italian from the default locale's language code and looks up
		 * the given resource id in that language. Any other language returns stateString. The
		 * argument need not match this constant's string_id, though callers pass it.
		 */
		public String toStringCustom(int localeResID) {
			
			
			if (Locale.getDefault().getLanguage().equals("en"))
		    {
		    	return LanguageUtilities.getLocalString(LanguageUtilities.Languages.ENGLISH, localeResID);
		    } 
		    else if(Locale.getDefault().getLanguage().equals("fr"))
		    {
		    	return LanguageUtilities.getLocalString(LanguageUtilities.Languages.FRENCH, localeResID);
		    } 
		    else if(Locale.getDefault().getLanguage().equals("it"))
		    {
		    	return LanguageUtilities.getLocalString(LanguageUtilities.Languages.ITALIAN, localeResID);
		    }
		    
		    return stateString;
		    
		}
		
		/**
		 * Searches the constants in a linear scan: code 0 gives SET_VALUE, -1 gives NONE, and any
		 * other code gives null.
		 */
		public static LYT_NEST_ACTION_TYPE getLYTdeviceActionType(int ActionCode)
		{
			for (LYT_NEST_ACTION_TYPE action : LYT_NEST_ACTION_TYPE.values())
				if (action.action_code == ActionCode)
					return action;
			return null;
		}
		
		/**
		 * Matching against stateString is exact and case-sensitive, so "Set Value" gives SET_VALUE
		 * while "set value" or null falls back to NONE.
		 */
		public static LYT_NEST_ACTION_TYPE getEnumAction(String s)
	  	   {
	  		 LYT_NEST_ACTION_TYPE default_value = NONE;
	  		   for (LYT_NEST_ACTION_TYPE state_value : LYT_NEST_ACTION_TYPE.values())
	  		   {
	  			   if( state_value.stateString.equals(s))
	  			   {
	  				   default_value = state_value;
	  				   break;
	  			   }
	  		   }
	  		   return default_value;
	  	   }
		
	}
	
	
	
}
