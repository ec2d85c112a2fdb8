/*
 * Holds one APN record as plain fields and converts it between three shapes: a JSON object keyed
 * by the string form of EApnTableColumnsRom422 column values, a list of label/value rows for
 * display, and an ApnObj. fromJSON reads every column through the lenient getInt and getString
 * helpers, so a missing key becomes -1 or an empty string instead of an error. toJson writes back
 * only the fields that are set, turning the auth, protocol and bearer enums into their stored
 * codes. getWrappedElement chains toJson into ApnObj.fromJSON, and each display row is a MyHashMap
 * tagged with the column it shows.
 */
package com.valnofen.lyt.protocol;

import android.content.Context;

import com.torrinor.apnlib422.ApnObj;
import com.torrinor.apnlib422.ApnObj.APNType;
import com.torrinor.apnlib422.ApnObj.EAPNPROTOCOL;
import com.torrinor.apnlib422.ApnObj.EAUTHTYPE;
import com.torrinor.apnlib422.ApnObj.EBEARER;
import com.torrinor.apnlib422.ApnRom422;
import com.torrinor.apnlib422.ApnRom422.EApnTableColumnsRom422;
import com.example.lycresourcelibaray.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class APNMappedObj{
	
	/**
	 * Keys of every row map built by getDetailsList: NAME holds the localized label, VALUE the
	 * text shown for the field.
	 */
	public static final String NAME 	= "NAME";
	public static final String VALUE	= "VALUE";
	
	/**
	 * Integer codes that toJson writes to the auth type column for NONE, PAP, CHAP and PAPCHAP
	 * respectively.
	 */
	private static final int AUTH_NONE      = 0 ;
	private static final int AUTH_PAP       = 1 ;
	private static final int AUTH_CHAP      = 2 ;
	private static final int AUTH_PAPCHAP   = 3 ;
	
	/**
	 * Integer codes that toJson writes to the bearer column; an EBEARER constant outside the three
	 * handled cases is written as -1.
	 */
	private static final int BEARER_UNSPECIFIED = 0;
	private static final int BEARER_LTE = 14;
	private static final int BEARER_EHRPD = 13;

	/**
	 * Strings that toJson writes to the protocol and roaming protocol columns; any value other
	 * than IPV6 or IPV4V6 is written as IP.
	 */
	private static final String PROTOCOL_IPv4 = "IP";
	private static final String PROTOCOL_IPv6 = "IPV6";
	private static final String PROTOCOL_IPv4IPv6 = "IPV4V6";
	
     /**
      * -1 marks an unset int field: toJson omits id, current, carrier_enabled and sourcetype while
      * they hold -1, and getInt returns -1 for a missing key, so an absent column stays absent
      * across a fromJSON/toJson round trip.
      */
     int id							  = -1;
     String name;
     /**
      * Overwritten by toJson with mcc plus mnc whenever both are non-null, so a value set through
      * setNumeric does not survive serialization in that case.
      */
     String numeric;
     String mcc;
     String mnc;
     String apn;
     String user;
     String server;
     String password;
     String proxy;
     String port;
     String mmsproxy;
     String mmsport;
     String mmsc;
     /**
      * Enum fields stay null until set; null makes toJson skip the column and getDetailsList show
      * the not_set text.
      */
     ApnObj.EAUTHTYPE authtype;
     ApnObj.APNType type;
     int current                       = -1;
     int carrier_enabled               = -1;
     ApnObj.EAPNPROTOCOL protocol;
     ApnObj.EAPNPROTOCOL roaming_protocol;
     ApnObj.EBEARER bearer;
     int sourcetype                    = -1;
     String csdnum ;
     String omacpid;
     String napid;
     String proxyid;
     String spn;
     String imsi;
     String pnn;
     
     /**
      * Sets only name and apn; every other String field stays null until a setter or fromJSON
      * fills it.
      */
     public APNMappedObj(String name, String apn) {
    	 this.name =  name;
    	 this.apn = apn;
     }

     
     public ArrayList<HashMap<String, String>> getDetailsList(Context ctx) {
    	 ArrayList<HashMap<String, String>> detailsList = new  ArrayList<HashMap<String, String>>();

    MyHashMap<String, String> nameHashMap = new MyHashMap<String, String>();
   	 nameHashMap.put(NAME, ctx.getString(R.string.apn_name));
   	 nameHashMap.put(VALUE, (name.isEmpty() ? ctx.getString(R.string.not_set) : name));
   	 nameHashMap.setFunction(EApnTableColumnsRom422.COLUMN_01_NAME);
   	 detailsList.add(nameHashMap);
   	 
   	MyHashMap<String, String> apnHashMap = new MyHashMap<String, String>();
   	 apnHashMap.put(NAME, ctx.getString(R.string.apn_apn));
   	 apnHashMap.put(VALUE, (apn.isEmpty() ? ctx.getString(R.string.not_set) : apn));
   	apnHashMap.setFunction(EApnTableColumnsRom422.COLUMN_05_APN);
   	 detailsList.add(apnHashMap);
   	 
   	MyHashMap<String, String> proxyhashMap = new MyHashMap<String, String>();
   	 proxyhashMap.put(NAME, ctx.getString(R.string.apn_proxy));
   	 proxyhashMap.put(VALUE, (proxy.isEmpty() ? ctx.getString(R.string.not_set) : proxy));
   	proxyhashMap.setFunction(EApnTableColumnsRom422.COLUMN_09_PROXY);
   	 detailsList.add(proxyhashMap);
   	 
   	MyHashMap<String, String> porthashMap = new MyHashMap<String, String>();
   	 porthashMap.put(NAME, ctx.getString(R.string.apn_port));
   	 porthashMap.put(VALUE, (port.isEmpty() ? ctx.getString(R.string.not_set) : port));
   	porthashMap.setFunction(EApnTableColumnsRom422.COLUMN_10_PORT);
   	 detailsList.add(porthashMap);
   	 
   	MyHashMap<String, String> userhashMap = new MyHashMap<String, String>();
   	 userhashMap.put(NAME, ctx.getString(R.string.apn_user));
   	 userhashMap.put(VALUE, (user.isEmpty() ? ctx.getString(R.string.not_set) : user));
   	userhashMap.setFunction(EApnTableColumnsRom422.COLUMN_06_USER);
   	 detailsList.add(userhashMap);
   	 
   	MyHashMap<String, String> pwhashMap = new MyHashMap<String, String>();
   	pwhashMap.put(NAME, ctx.getString(R.string.apn_password));
   	pwhashMap.put(VALUE, (password.isEmpty() ? ctx.getString(R.string.not_set) : password));
   	pwhashMap.setFunction(EApnTableColumnsRom422.COLUMN_08_PASSWORD);
   	 detailsList.add(pwhashMap);
   	 
   	MyHashMap<String, String> serverhashMap = new MyHashMap<String, String>();
   	serverhashMap.put(NAME, ctx.getString(R.string.apn_server));
   	serverhashMap.put(VALUE, (server.isEmpty() ? ctx.getString(R.string.not_set) : server));
   	serverhashMap.setFunction(EApnTableColumnsRom422.COLUMN_07_SERVER);
   	 detailsList.add(serverhashMap);
   	 
   	MyHashMap<String, String> mmschashMap = new MyHashMap<String, String>();
   	mmschashMap.put(NAME, ctx.getString(R.string.apn_mmsc));
   	mmschashMap.put(VALUE, (mmsc.isEmpty() ? ctx.getString(R.string.not_set) : mmsc));
   	mmschashMap.setFunction(EApnTableColumnsRom422.COLUMN_13_MMSC);
   	 detailsList.add(mmschashMap);
   	 
   	MyHashMap<String, String> mmsproxyhashMap = new MyHashMap<String, String>();
   	mmsproxyhashMap.put(NAME, ctx.getString(R.string.apn_mmsproxy));
   	mmsproxyhashMap.put(VALUE, (mmsproxy.isEmpty() ? ctx.getString(R.string.not_set) : mmsproxy));
   	mmsproxyhashMap.setFunction(EApnTableColumnsRom422.COLUMN_11_MMSPROXY);
   	 detailsList.add(mmsproxyhashMap);
   	 
   	MyHashMap<String, String> mmsporthashMap = new MyHashMap<String, String>();
   	mmsporthashMap.put(NAME, ctx.getString(R.string.apn_mmsport));
   	mmsporthashMap.put(VALUE, (mmsport.isEmpty() ? ctx.getString(R.string.not_set) : mmsport));
   	mmsporthashMap.setFunction(EApnTableColumnsRom422.COLUMN_12_MMSPORT);
   	 detailsList.add(mmsporthashMap);
   	 
   	MyHashMap<String, String> mcchashMap = new MyHashMap<String, String>();
   	mcchashMap.put(NAME, ctx.getString(R.string.apn_mcc));
   	mcchashMap.put(VALUE, (mcc.isEmpty() ? ctx.getString(R.string.not_set) : mcc));
   	mcchashMap.setFunction(EApnTableColumnsRom422.COLUMN_03_MCC);
   	 detailsList.add(mcchashMap);
   	 
   	MyHashMap<String, String> mnchashMap = new MyHashMap<String, String>();
   	mnchashMap.put(NAME, ctx.getString(R.string.apn_mnc));
   	mnchashMap.put(VALUE, (mnc.isEmpty() ? ctx.getString(R.string.not_set) : mnc));
   	mnchashMap.setFunction(EApnTableColumnsRom422.COLUMN_04_MNC);
   	 detailsList.add(mnchashMap);
   	
   	// Enum rows use fixed English text rather than resources; a null enum shows not_set, and any
   	// auth type other than PAP, CHAP or PAPCHAP is shown as NONE.
   	MyHashMap<String, String> authtypehashMap = new MyHashMap<String, String>();
   	authtypehashMap.put(NAME, ctx.getString(R.string.apn_auth_type));
   	authtypehashMap.setFunction(EApnTableColumnsRom422.COLUMN_14_AUTHTYPE);
   	 if (authtype != null) {
   		 switch (authtype) {
			case PAP:
				authtypehashMap.put(VALUE, "PAP");
				break;
			case CHAP:
				authtypehashMap.put(VALUE, "CHAP");
				break;
			case PAPCHAP:
				authtypehashMap.put(VALUE, "PAPCHAP");
				break;
			default:
				authtypehashMap.put(VALUE, "NONE");
				break;
			}
   	 } else {
   		authtypehashMap.put(VALUE, ctx.getString(R.string.not_set));
   	 }
   	 detailsList.add(authtypehashMap);
   	 
   	// The variable is reassigned to a fresh map before each remaining row, so rows already added
   	// to the list are not altered. Any protocol other than IPV6 or IPV4V6 is shown as IPv4.
   	authtypehashMap = new MyHashMap<String, String>();
   	authtypehashMap.put(NAME, ctx.getString(R.string.apn_protocol));
   	authtypehashMap.setFunction(EApnTableColumnsRom422.COLUMN_19_PROTOCOL);
   	 if (protocol != null) {
   		 switch (protocol) {
			case IPV6:
				authtypehashMap.put(VALUE, "IPv6");
				break;
			case IPV4V6:
				authtypehashMap.put(VALUE, "IPv4/IPv6");
				break;
			default:
				authtypehashMap.put(VALUE, "IPv4");
				break;
			}
   	 } else {
   		authtypehashMap.put(VALUE, ctx.getString(R.string.not_set));
   	 }
    	 detailsList.add(authtypehashMap);
   	 
   	// Same mapping as the protocol row, applied to the roaming protocol.
   	authtypehashMap = new MyHashMap<String, String>();
   	authtypehashMap.put(NAME, ctx.getString(R.string.apn_roaming_protocol));
   	authtypehashMap.setFunction(EApnTableColumnsRom422.COLUMN_20_ROAMINGPROTOCOL);
   	 if (roaming_protocol != null) {
   		 switch (roaming_protocol) {
			case IPV6:
				authtypehashMap.put(VALUE, "IPv6");
				break;
			case IPV4V6:
				authtypehashMap.put(VALUE, "IPv4/IPv6");
				break;
			default:
				authtypehashMap.put(VALUE, "IPv4");
				break;
			}
   	 } else {
   		authtypehashMap.put(VALUE, ctx.getString(R.string.not_set));
   	 }
    	 detailsList.add(authtypehashMap);
   	 
   	// The switch reads the bearer through getBearer, which returns the same field checked for null
   	// here; anything other than LTE or eHRPD is shown as UNSPECIFIED.
   	authtypehashMap = new MyHashMap<String, String>();
   	authtypehashMap.put(NAME, ctx.getString(R.string.apn_bearer));
   	authtypehashMap.setFunction(EApnTableColumnsRom422.COLUMN_25_BEARER);
   	 if (bearer != null) {
   		 switch (getBearer()) {
			case LTE:
				authtypehashMap.put(VALUE, "LTE");
				break;
			case eHRPD:
				authtypehashMap.put(VALUE, "eHRPD");
				break;
			default:
				authtypehashMap.put(VALUE, "UNSPECIFIED");
				break;
			}
   	 } else {
   		authtypehashMap.put(VALUE, ctx.getString(R.string.not_set));
   	 }
    	 detailsList.add(authtypehashMap);
   	 return detailsList;
     }
     
     /**
      * Returns null for a null input; otherwise each column is read by key and a missing or
      * unreadable value becomes -1 for ints or an empty string for strings. Name and apn go
      * through the constructor, the rest through setters. Auth type, type, protocols and bearer
      * are passed through the ApnObj enums' fromValue and fromString even when the key is absent,
      * so what those defaults decode to is decided by those methods.
      */
     public static APNMappedObj fromJSON(JSONObject japn) {
    	 APNMappedObj rVal = null;
    	if (japn != null) {
    		// Keys are the column values turned into strings by concatenation with an empty
    		// string, matching the keys toJson writes.
    		String name = getString(""+EApnTableColumnsRom422.COLUMN_01_NAME.getColumn(), japn);
    		String apn = getString(""+EApnTableColumnsRom422.COLUMN_05_APN.getColumn(), japn);
    		rVal = new APNMappedObj(name, apn);
    		rVal.setId(getInt(""+EApnTableColumnsRom422.COLUMN_00_ID.getColumn(), japn));
    		rVal.setNumeric(getString(""+EApnTableColumnsRom422.COLUMN_02_NUMERIC.getColumn(), japn));
    		rVal.setMcc(getString(""+EApnTableColumnsRom422.COLUMN_03_MCC.getColumn(), japn));
    		rVal.setMnc(getString(""+EApnTableColumnsRom422.COLUMN_04_MNC.getColumn(), japn));
    		rVal.setUser(getString(""+EApnTableColumnsRom422.COLUMN_06_USER.getColumn(), japn));
    		rVal.setServer(getString(""+EApnTableColumnsRom422.COLUMN_07_SERVER.getColumn(), japn));
    		rVal.setPassword(getString(""+EApnTableColumnsRom422.COLUMN_08_PASSWORD.getColumn(), japn));
    		rVal.setProxy(getString(""+EApnTableColumnsRom422.COLUMN_09_PROXY.getColumn(), japn));
    		rVal.setPort(getString(""+EApnTableColumnsRom422.COLUMN_10_PORT.getColumn(), japn));
    		rVal.setMmsproxy(getString(""+EApnTableColumnsRom422.COLUMN_11_MMSPROXY.getColumn(), japn));
    		rVal.setMmsport(getString(""+EApnTableColumnsRom422.COLUMN_12_MMSPORT.getColumn(), japn));
    		rVal.setMmsc(getString(""+EApnTableColumnsRom422.COLUMN_13_MMSC.getColumn(), japn));
    		rVal.setAuthtype(EAUTHTYPE.fromValue(getInt(""+EApnTableColumnsRom422.COLUMN_14_AUTHTYPE.getColumn(),japn)));

    		rVal.setType(APNType.fromString(getString(""+EApnTableColumnsRom422.COLUMN_15_TYPE.getColumn(), japn)));
    		rVal.setCurrent(getInt(""+EApnTableColumnsRom422.COLUMN_16_CURRENT.getColumn(), japn));
    		rVal.setSourcetype(getInt(""+EApnTableColumnsRom422.COLUMN_17_SOURCETYPE.getColumn(), japn));
    		rVal.setCsdnum(getString(""+EApnTableColumnsRom422.COLUMN_18_CSDNUM.getColumn(), japn));
    		rVal.setProtocol(EAPNPROTOCOL.fromString(getString(""+EApnTableColumnsRom422.COLUMN_19_PROTOCOL.getColumn(), japn)));
    		rVal.setRoaming_protocol(EAPNPROTOCOL.fromString(getString(""+EApnTableColumnsRom422.COLUMN_20_ROAMINGPROTOCOL.getColumn(), japn)));
    		rVal.setOmacpid(getString(""+EApnTableColumnsRom422.COLUMN_21_OMACPID.getColumn(), japn));
    		rVal.setNapid(getString(""+EApnTableColumnsRom422.COLUMN_22_NAPID.getColumn(), japn));
    		rVal.setProxyid(getString(""+EApnTableColumnsRom422.COLUMN_23_PROXYID.getColumn(), japn));
    		rVal.setCarrier_enabled(getInt(""+EApnTableColumnsRom422.COLUMN_24_CARRIER_ENABLED.getColumn(), japn));
    		rVal.setBearer(EBEARER.fromValue(getInt(""+EApnTableColumnsRom422.COLUMN_25_BEARER.getColumn(), japn)));
    		rVal.setSpn(getString(""+EApnTableColumnsRom422.COLUMN_26_SPN.getColumn(), japn));
    		rVal.setImsi(getString(""+EApnTableColumnsRom422.COLUMN_27_IMSI.getColumn(), japn));
    		rVal.setPnn(getString(""+EApnTableColumnsRom422.COLUMN_28_PNN.getColumn(), japn));
    	}
    	 return rVal;
     }

      /**
       * Returns the key's int value, or -1 when getInt throws, which covers both a missing key and
       * a value that cannot be read as an int.
       */
      private static int getInt(String key, JSONObject jobj) {
         int val = -1;
         try {
             val =jobj.getInt(key);
         } catch (JSONException e) {
            	 //this is ok as well, it will return -1;
         }
         return val;
     }

     /**
      * Returns the key's string value, or an empty string when getString throws because the key is
      * missing.
      */
     private static String getString(String key, JSONObject jobj) {
         String val = "";
         try {
             val =jobj.getString(key);
         } catch (JSONException e) {
         }
         return val;
     }

     
     /**
      * Writes only set fields: ints other than -1 and non-null Strings and enums. Most Strings are
      * trimmed; mmsc and csdnum are written as stored. A JSONException ends the filling early and
      * the partly filled object is still returned.
      */
     public JSONObject toJson() {
			JSONObject rVal = new JSONObject();
			try {
				if (id != -1)	 				rVal.put(""+EApnTableColumnsRom422.COLUMN_00_ID.getColumn(), id);
				// Name is skipped when null or only whitespace, unlike the other Strings, which
				// are written even when empty.
				if(name != null && !name.trim().isEmpty())	 			rVal.put(""+EApnTableColumnsRom422.COLUMN_01_NAME.getColumn(), name.trim());
				// numeric is derived here and stored back on the field, e.g. mcc " 262" and mnc
				// "01 " give "26201".
				if(mcc != null && mnc != null) {
					numeric =""+mcc.trim()+mnc.trim();
					rVal.put(""+EApnTableColumnsRom422.COLUMN_02_NUMERIC.getColumn(), numeric);
				}
				if(mcc != null)	 	rVal.put(""+EApnTableColumnsRom422.COLUMN_03_MCC.getColumn(), mcc.trim());
				if(mnc != null)	 	rVal.put(""+EApnTableColumnsRom422.COLUMN_04_MNC.getColumn(), mnc.trim());
				// apn is written without a null check, so it is expected to be non-null at this
				// point.
				rVal.put(""+EApnTableColumnsRom422.COLUMN_05_APN.getColumn(), apn.trim());
				if(user != null)	 rVal.put(""+EApnTableColumnsRom422.COLUMN_06_USER.getColumn(), user.trim());
				if(server != null)	 rVal.put(""+EApnTableColumnsRom422.COLUMN_07_SERVER.getColumn(), server.trim());
				if(password != null)	 rVal.put(""+EApnTableColumnsRom422.COLUMN_08_PASSWORD.getColumn(), password.trim());
				if(proxy != null)	 rVal.put(""+EApnTableColumnsRom422.COLUMN_09_PROXY.getColumn(), proxy.trim());
				if(port != null)	 rVal.put(""+EApnTableColumnsRom422.COLUMN_10_PORT.getColumn(), port.trim());
				if(mmsproxy != null) rVal.put(""+EApnTableColumnsRom422.COLUMN_11_MMSPROXY.getColumn(), mmsproxy.trim());
				if(mmsport != null)	 rVal.put(""+EApnTableColumnsRom422.COLUMN_12_MMSPORT.getColumn(), mmsport.trim());
				if(mmsc != null)	 rVal.put(""+EApnTableColumnsRom422.COLUMN_13_MMSC.getColumn(), mmsc);
				// value starts at -1, so an EAUTHTYPE constant outside the four cases is written
				// as -1.
				if (authtype != null) {
					int value = -1;
					switch (authtype) {
					case NONE:
						value = AUTH_NONE;
						break;
					case PAP:
						value = AUTH_PAP;
						break;
					case CHAP:
						value = AUTH_CHAP;
						break;
					case PAPCHAP:
						value = AUTH_PAPCHAP;
						break;
					}
				rVal.put(""+EApnTableColumnsRom422.COLUMN_14_AUTHTYPE.getColumn(), value);
			}
			if (type != null)	  {
				// Written through toString; fromJSON reads it back with APNType.fromString.
				rVal.put(""+EApnTableColumnsRom422.COLUMN_15_TYPE.getColumn(), type.toString());
			}
			if (current != -1)	 			rVal.put(""+EApnTableColumnsRom422.COLUMN_16_CURRENT.getColumn(), current);
			if (sourcetype != -1)	 		rVal.put(""+EApnTableColumnsRom422.COLUMN_17_SOURCETYPE.getColumn(), sourcetype);
			if (csdnum != null)	 			rVal.put(""+EApnTableColumnsRom422.COLUMN_18_CSDNUM.getColumn(), csdnum);
			if (protocol != null) {
				// The initial IP is replaced in every branch; the default case covers every
				// constant other than IPV6 and IPV4V6.
				String value = PROTOCOL_IPv4;
				switch (protocol) {
				case IPV6:
					value = PROTOCOL_IPv6;
					break;
				case IPV4V6:
					value = PROTOCOL_IPv4IPv6;
					break;
				default:
					value = PROTOCOL_IPv4;
					break;
				}
				rVal.put(""+EApnTableColumnsRom422.COLUMN_19_PROTOCOL.getColumn(), value);
			}
			if (roaming_protocol != null) {
				String value = PROTOCOL_IPv4;
				switch (roaming_protocol) {
				case IPV6:
					value = PROTOCOL_IPv6;
					break;
				case IPV4V6:
					value = PROTOCOL_IPv4IPv6;
					break;
				default:
					value = PROTOCOL_IPv4;
					break;
				}
				rVal.put(""+EApnTableColumnsRom422.COLUMN_20_ROAMINGPROTOCOL.getColumn(), value);
			}
			if (omacpid != null) rVal.put(""+EApnTableColumnsRom422.COLUMN_21_OMACPID.getColumn(), omacpid.trim());
			if (napid != null) rVal.put(""+EApnTableColumnsRom422.COLUMN_22_NAPID.getColumn(), napid.trim());
			if (proxyid != null) rVal.put(""+EApnTableColumnsRom422.COLUMN_23_PROXYID.getColumn(), proxyid.trim());
			if (carrier_enabled != -1) rVal.put(""+EApnTableColumnsRom422.COLUMN_24_CARRIER_ENABLED.getColumn(), carrier_enabled);
			if (bearer != null) {
				// value starts at -1 and only LTE, UNSPECIFIED and eHRPD replace it with their
				// BEARER codes.
				int value = -1;
				switch (bearer) {
				case LTE:
					value = BEARER_LTE;
					break;
				case UNSPECIFIED:
					value = BEARER_UNSPECIFIED;
					break;
				case eHRPD:
					value = BEARER_EHRPD;
					break;
				}
				rVal.put(""+EApnTableColumnsRom422.COLUMN_25_BEARER.getColumn(), value);
			}
			if (spn != null) rVal.put(""+EApnTableColumnsRom422.COLUMN_26_SPN.getColumn(), spn.trim());
			if (imsi != null) rVal.put(""+EApnTableColumnsRom422.COLUMN_27_IMSI.getColumn(), imsi.trim());
			if (pnn != null) rVal.put(""+EApnTableColumnsRom422.COLUMN_28_PNN.getColumn(), pnn.trim());
			} catch (JSONException e) {
				// nothing to do here
			}
			return rVal;
     }

     /**
      * Wrap this element into an ApnObj
      */
     public ApnObj getWrappedElement() throws Exception {
         // Round-trips through toJson, so only fields that toJson writes reach the ApnObj, and
         // numeric is recomputed from mcc and mnc as a side effect. Any exception from
         // ApnObj.fromJSON reaches the caller.
         return ApnObj.fromJSON(toJson());
     }
	
	/**
	 * Getters return fields as stored: ints are -1 while unset, and Strings may be null, empty or
	 * untrimmed.
	 */
	public int getId() {
		return id;
	}

	public ApnObj.EAUTHTYPE getAuthtype() {
		return authtype;
	}

	public ApnObj.EBEARER getBearer() {
		return bearer;
	}

	public int getCurrent() {
		return current;
	}

	public int getCarrier_enabled() {
		return carrier_enabled;
	}

	public String getName() {
		return name;
	}

	public String getNumeric() {
		return numeric;
	}

	public String getMcc() {
		return mcc;
	}

	public String getMnc() {
		return mnc;
	}

	public String getApn() {
		return apn;
	}

	public String getUser() {
		return user;
	}

	public String getServer() {
		return server;
	}

	public String getPassword() {
		return password;
	}

	public String getProxy() {
		return proxy;
	}

	public String getPort() {
		return port;
	}

	public String getMmsproxy() {
		return mmsproxy;
	}

	public String getMmsport() {
		return mmsport;
	}

	public String getMmsc() {
		return mmsc;
	}

	public ApnObj.APNType getType() {
		return type;
	}

	public ApnObj.EAPNPROTOCOL getProtocol() {
		return protocol;
	}

	public ApnObj.EAPNPROTOCOL getRoaming_protocol() {
		return roaming_protocol;
	}

	public int getSourcetype() {
		return sourcetype;
	}

	public String getCsdnum() {
		return csdnum;
	}

	public String getOmacpid() {
		return omacpid;
	}

	public String getNapid() {
		return napid;
	}

	public String getProxyid() {
		return proxyid;
	}

	public String getSpn() {
		return spn;
	}

	public String getImsi() {
		return imsi;
	}

	public String getPnn() {
		return pnn;
	}

	
	
	
	/**
	 * Setters store values as given; trimming happens only in toJson, and no validation happens at
	 * all.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public void setAuthtype(ApnObj.EAUTHTYPE authtype) {
		this.authtype = authtype;
	}

	public void setBearer(ApnObj.EBEARER bearer) {
		this.bearer = bearer;
	}

	public void setCurrent(int current) {
		this.current = current;
	}

	public void setCarrier_enabled(int carrier_enabled) {
		this.carrier_enabled = carrier_enabled;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNumeric(String numeric) {
		this.numeric = numeric;
	}

	public void setMcc(String mcc) {
		this.mcc = mcc;
	}

	public void setMnc(String mnc) {
		this.mnc = mnc;
	}

	public void setApn(String apn) {
		this.apn = apn;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setProxy(String proxy) {
		this.proxy = proxy;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public void setMmsproxy(String mmsproxy) {
		this.mmsproxy = mmsproxy;
	}

	public void setMmsport(String mmsport) {
		this.mmsport = mmsport;
	}

	public void setMmsc(String mmsc) {
		this.mmsc = mmsc;
	}

	public void setType(ApnObj.APNType type) {
		this.type = type;
	}

	public void setProtocol(ApnObj.EAPNPROTOCOL protocol) {
		this.protocol = protocol;
	}

	public void setRoaming_protocol(ApnObj.EAPNPROTOCOL roaming_protocol) {
		this.roaming_protocol = roaming_protocol;
	}

	public void setSourcetype(int sourcetype) {
		this.sourcetype = sourcetype;
	}

	public void setCsdnum(String csdnum) {
		this.csdnum = csdnum;
	}

	public void setOmacpid(String omacpid) {
		this.omacpid = omacpid;
	}

	public void setNapid(String napid) {
		this.napid = napid;
	}

	public void setProxyid(String proxyid) {
		this.proxyid = proxyid;
	}

	public void setSpn(String spn) {
		this.spn = spn;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public void setPnn(String pnn) {
		this.pnn = pnn;
	}



	/**
	 * HashMap that also records which table column a display row stands for, set by getDetailsList
	 * through setFunction, so a consumer of the list can tell which field each row shows.
	 */
	public static class MyHashMap<T, U> extends HashMap<T, U> {
		
		/**
		 * Null until setFunction is called.
		 */
		private ApnRom422.EApnTableColumnsRom422 column = null;

		public void setFunction(EApnTableColumnsRom422 en) {
			column = en;
		}
		
		public EApnTableColumnsRom422 getFunction() {
			return column;
		}
	} 
}
