/*
 * Holds the column values of one APN entry and converts it to and from a JSONObject whose keys are
 * the string forms of the ApnRom422 column identifiers. fromJSON needs the name and apn keys to
 * build the object through the constructor. It then walks every other EApnTableColumnsRom422
 * column, reads an int or a string by the column's type, and passes it through the two setValue
 * overloads to the setters. toJson goes the other way and leaves out fields that are still unset
 * (null or -1). The nested types convert between stored codes or strings and typed values.
 */
package com.torrinor.apnlib422;

import org.json.JSONException;
import org.json.JSONObject;

import com.torrinor.apnlib422.ApnRom422.EApnTableColumnsRom422;

public class ApnObj {
	/**
	 * Both arguments are required: if either is null, a plain Exception is thrown and no partial
	 * object is built. fromJSON relies on this, treating a null result as a missing name or apn.
	 */
	public ApnObj(String apnname, String apn) throws Exception{
		if(apnname != null && apn !=null){
			this.name = new String(apnname);
			this.apn = new String(apn);
		}else{
			throw new Exception("Both apnname and apn must be defined");
		}
	}	
	
	/**
	 * Returns null when jApn is null or lacks the name or apn key, because getString throws, the
	 * exception is swallowed and result stays null. All other columns are optional: a missing or
	 * wrongly typed key is skipped silently and the field keeps its default.
	 */
	public static ApnObj fromJSON(JSONObject jApn){
		ApnObj result = null;
		if(jApn != null){
			try {
				String apnname = jApn.getString(""+ApnRom422.EApnTableColumnsRom422.COLUMN_01_NAME.column);
				String apn = jApn.getString(""+ApnRom422.EApnTableColumnsRom422.COLUMN_05_APN.column);
				result = new ApnObj(apnname, apn);
			} catch (Exception e) {
				
			}
			
			if(result != null){
				for(EApnTableColumnsRom422 temp : EApnTableColumnsRom422.values()){
					// Name and apn are skipped because the constructor has already set them.
					if(temp != EApnTableColumnsRom422.COLUMN_01_NAME &&
							temp != EApnTableColumnsRom422.COLUMN_05_APN){
						// The column's declared type decides whether its key is read as an int or
						// as a string. Columns of any other type are not read at all.
						switch(temp.type){
							case INTEGER:
							case INTEGER_BOOLEAN:
							case UNKNOWN_INT_ONE:
								try {
									// getInt throws JSONException when the key is absent or its
									// value can't be converted; the empty catch just leaves that
									// field unset.
									int val = jApn.getInt(""+temp.column);
									setValue(result, temp, val);
								} catch (JSONException e) {
								}
								break;
							case NULL:
							case TEXT:
								try {
									String str = jApn.getString(""+temp.column);
									setValue(result, temp, str);
								} catch (JSONException e) {
								}
								break;
							default:
								break;						
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * String overload: routes a text column to its setter, converting type and protocol strings on
	 * the way. Int columns such as COLUMN_00_ID fall to default here and are ignored.
	 */
	private static void setValue(ApnObj apn, EApnTableColumnsRom422 temp,
			String val) {
		if(temp != null && apn != null){
			switch(temp){
			case COLUMN_01_NAME:
				apn.setName(val);
				break;
			case COLUMN_02_NUMERIC:
				apn.setNumeric(val);
				break;
			case COLUMN_03_MCC:
				apn.setMcc(val);
				break;
			case COLUMN_04_MNC:
				apn.setMnc(val);
				break;
			case COLUMN_05_APN:
				apn.setApn(val);
				break;
			case COLUMN_06_USER:
				apn.setUser(val);
				break;
			case COLUMN_07_SERVER:
				apn.setServer(val);
				break;
			case COLUMN_08_PASSWORD:
				apn.setPassword(val);
				break;
			case COLUMN_09_PROXY:
				apn.setProxy(val);
				break;
			case COLUMN_10_PORT:
				apn.setPort(val);
				break;
			case COLUMN_11_MMSPROXY:
				apn.setMmsproxy(val);
				break;
			case COLUMN_12_MMSPORT:
				apn.setMmsport(val);
				break;
			case COLUMN_13_MMSC:
				apn.setMmsc(val);
				break;
			case COLUMN_15_TYPE:
				// APNType.fromString sets a flag for each type word it finds, e.g. "default,supl"
				// gives isdefault and issupl.
				apn.setType(APNType.fromString(val));
				break;
			case COLUMN_19_PROTOCOL:
				// The match is exact and case-sensitive, so "IP" gives IPV4 but "ip" gives null.
				// The field then stays null and toJson leaves the protocol out.
				apn.setProtocol(EAPNPROTOCOL.fromString(val));
				break;
			case COLUMN_20_ROAMINGPROTOCOL:
				apn.setRoaming_protocol(EAPNPROTOCOL.fromString(val));
				break;			
			case COLUMN_18_CSDNUM:
				apn.setCsdnum(val);
				break;
			case COLUMN_21_OMACPID:
				apn.setOmacpid(val);
				break;
			case COLUMN_22_NAPID:
				apn.setNapid(val);
				break;
			case COLUMN_23_PROXYID:
				apn.setProxyid(val);
				break;
			case COLUMN_26_SPN:
				apn.setSpn(val);
				break;
			case COLUMN_27_IMSI:
				apn.setImsi(val);
				break;
			case COLUMN_28_PNN:
				apn.setPnn(val);
				break;
			default:
				break;
			}
		}
		
	}

	/**
	 * Int overload: routes integer columns to their setters and converts auth type and bearer
	 * codes to enums. Text columns are ignored here.
	 */
	private static void setValue(ApnObj apn, EApnTableColumnsRom422 temp,
			int val) {
		if(temp != null && apn != null){
			switch(temp){
			case COLUMN_00_ID:
				apn.setId(val);
				break;
			case COLUMN_14_AUTHTYPE:
				// An unrecognised code, e.g. 5, yields null, so the auth type is later left out of
				// the JSON.
				apn.setAuthtype(EAUTHTYPE.fromValue(val));
				break;
			case COLUMN_25_BEARER:
				// Only the codes 0, 13 and 14 are recognised; e.g. 1 yields null and the bearer is
				// omitted on output.
				apn.setBearer(EBEARER.fromValue(val));
				break;
			case COLUMN_16_CURRENT:
				apn.setCurrent(val);
				break;
			case COLUMN_24_CARRIER_ENABLED:
				apn.setCarrier_enabled(val);
				break;
			case COLUMN_17_SOURCETYPE:
				apn.setSourcetype(val);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * -1 marks an int field as unset and toJson leaves such fields out, so a real -1 read from
	 * JSON is not written back.
	 */
	int id = -1; //From COLUMN_00_ID
	String name; //From COLUMN_01_NAME
	String numeric; //From COLUMN_02_NUMERIC
	String mcc; //From COLUMN_03_MCC
	String mnc; //From COLUMN_04_MNC
	String apn; //From COLUMN_05_APN
	String user; //From COLUMN_06_USER
	String server; //From COLUMN_07_SERVER
	String password; //From COLUMN_08_PASSWORD
	String proxy; //From COLUMN_09_PROXY
	String port; //From COLUMN_10_PORT
	String mmsproxy; //From COLUMN_11_MMSPROXY
	String mmsport; //From COLUMN_12_MMSPORT
	String mmsc; //From COLUMN_13_MMSC
	EAUTHTYPE authtype; //From COLUMN_14_AUTHTYPE
	APNType type; //From COLUMN_15_TYPE
	int current = -1; //From COLUMN_16_CURRENT
	int sourcetype = -1; //From COLUMN_17_SOURCETYPE
	String csdnum; //From COLUMN_18_CSDNUM
	EAPNPROTOCOL protocol; //From COLUMN_19_PROTOCOL
	EAPNPROTOCOL roaming_protocol; //From COLUMN_20_ROAMINGPROTOCOL
	String omacpid; //From COLUMN_21_OMACPID
	String napid; //From COLUMN_22_NAPID
	String proxyid; //From COLUMN_23_PROXYID
	int carrier_enabled = -1; //From COLUMN_24_CARRIER_ENABLED
	EBEARER bearer; //From COLUMN_25_BEARER
	String spn; //From COLUMN_26_SPN
	String imsi; //From COLUMN_27_IMSI
	String pnn; //From COLUMN_28_PNN
	
	/**
	 * Converts object to JSON format
	 * @return		JSONObject representing this object
	 */
	public JSONObject toJson(){
		// Writes only the fields that are set, trimming most strings. If a put throws
		// JSONException, the rest are skipped, but the keys already added stay and that partial
		// object is returned.
		JSONObject result = new JSONObject();
		try{
			if(id != -1) result.put(""+EApnTableColumnsRom422.COLUMN_00_ID.getColumn(), id);
			// A null or whitespace-only name is left out.
			if(name != null && !name.trim().isEmpty()) result.put(""+EApnTableColumnsRom422.COLUMN_01_NAME.getColumn(), name.trim());
			if(mcc != null && mnc != null){
				// Numeric is rebuilt from the trimmed mcc and mnc and stored back in the field,
				// replacing any value from setNumeric; e.g. " 310" and "260 " give "310260". If
				// either part is null, numeric is not written even when it was set.
				numeric = mcc.trim()+mnc.trim();
				result.put(""+EApnTableColumnsRom422.COLUMN_02_NUMERIC.getColumn(), numeric);
			}
			if(mcc != null) result.put(""+EApnTableColumnsRom422.COLUMN_03_MCC.getColumn(), mcc.trim());
			if(mnc != null) result.put(""+EApnTableColumnsRom422.COLUMN_04_MNC.getColumn(), mnc.trim());
			// Apn is written without a null check, matching the constructor's requirement.
			result.put(""+EApnTableColumnsRom422.COLUMN_05_APN.getColumn(), apn.trim());
			if(user != null) result.put(""+EApnTableColumnsRom422.COLUMN_06_USER.getColumn(), user.trim());
			if(server != null) result.put(""+EApnTableColumnsRom422.COLUMN_07_SERVER.getColumn(), server.trim());
			if(password != null) result.put(""+EApnTableColumnsRom422.COLUMN_08_PASSWORD.getColumn(), password.trim());
			if(proxy != null) result.put(""+EApnTableColumnsRom422.COLUMN_09_PROXY.getColumn(), proxy.trim());
			if(port != null) result.put(""+EApnTableColumnsRom422.COLUMN_10_PORT.getColumn(), port.trim());
			if(mmsproxy != null) result.put(""+EApnTableColumnsRom422.COLUMN_11_MMSPROXY.getColumn(), mmsproxy.trim());
			if(mmsport != null) result.put(""+EApnTableColumnsRom422.COLUMN_12_MMSPORT.getColumn(), mmsport.trim());
			// Mmsc, and csdnum below, are written untrimmed, unlike the other string fields.
			if(mmsc != null) result.put(""+EApnTableColumnsRom422.COLUMN_13_MMSC.getColumn(), mmsc);
			// Enums are written as their codes, the same form that EAUTHTYPE.fromValue and
			// EAPNPROTOCOL.fromString accept when read back.
			if(authtype != null) result.put(""+EApnTableColumnsRom422.COLUMN_14_AUTHTYPE.getColumn(), authtype.value);
			// The type is written as the comma-joined list built by APNType.toString.
			if(type != null) result.put(""+EApnTableColumnsRom422.COLUMN_15_TYPE.getColumn(), type.toString());
			if(current != -1) result.put(""+EApnTableColumnsRom422.COLUMN_16_CURRENT.getColumn(), current);
			if(sourcetype != -1) result.put(""+EApnTableColumnsRom422.COLUMN_17_SOURCETYPE.getColumn(), sourcetype);
			if(csdnum != null) result.put(""+EApnTableColumnsRom422.COLUMN_18_CSDNUM.getColumn(), csdnum);
			if(protocol != null) result.put(""+EApnTableColumnsRom422.COLUMN_19_PROTOCOL.getColumn(), protocol.value);
			if(roaming_protocol != null) result.put(""+EApnTableColumnsRom422.COLUMN_20_ROAMINGPROTOCOL.getColumn(), roaming_protocol.value);
			if(omacpid != null) result.put(""+EApnTableColumnsRom422.COLUMN_21_OMACPID.getColumn(), omacpid.trim());
			if(napid != null) result.put(""+EApnTableColumnsRom422.COLUMN_22_NAPID.getColumn(), napid.trim());
			if(proxyid != null) result.put(""+EApnTableColumnsRom422.COLUMN_23_PROXYID.getColumn(), proxyid.trim());
			if(carrier_enabled != -1) result.put(""+EApnTableColumnsRom422.COLUMN_24_CARRIER_ENABLED.getColumn(), carrier_enabled);
			if(bearer != null) result.put(""+EApnTableColumnsRom422.COLUMN_25_BEARER.getColumn(), bearer.value);
			if(spn != null) result.put(""+EApnTableColumnsRom422.COLUMN_26_SPN.getColumn(), spn.trim());
			if(imsi != null) result.put(""+EApnTableColumnsRom422.COLUMN_27_IMSI.getColumn(), imsi.trim());
			if(pnn != null) result.put(""+EApnTableColumnsRom422.COLUMN_28_PNN.getColumn(), pnn.trim());
		}catch (JSONException e){
			
		}
		return result;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	public void setAuthtype(EAUTHTYPE authtype) {
		this.authtype = authtype;
	}
	public void setBearer(EBEARER bearer) {
		this.bearer = bearer;
	}
	public void setCurrent(int current) {
		this.current = current;
	}
	public void setCarrier_enabled(int carrier_enabled) {
		this.carrier_enabled = carrier_enabled;
	}

	public String getName() {
		// Returns a new String copy of name rather than the stored reference.
		return new String(this.name);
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
	public void setType(APNType type) {
		this.type = type;
	}
	public void setProtocol(EAPNPROTOCOL protocol) {
		this.protocol = protocol;
	}
	public void setRoaming_protocol(EAPNPROTOCOL roaming_protocol) {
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
	 * Four flags, one per APN service kind; its text form is a comma-separated list of EAPNTYPE
	 * values.
	 */
	public static class APNType{
		boolean isdefault;
		boolean ismms;
		boolean issupl;
		boolean iswap;
		public APNType(boolean isdefault, boolean ismms, boolean issupl, boolean iswap) {
			this.isdefault = isdefault;
			this.ismms = ismms;
			this.issupl = issupl;
			this.iswap = iswap;
		}
		@Override
		public String toString(){
			String result = new String();
			boolean first = true;
			if(this.isdefault){
				if(first) first = false;
				else result += ",";
				result += EAPNTYPE.DEFAULT.value;
			}
			if(this.ismms){
				if(first) first = false;
				else result += ",";
				result += EAPNTYPE.MMS.value;
			}
			if(this.issupl){
				if(first) first = false;
				else result += ",";
				result += EAPNTYPE.SUPL.value;
			}	
			if(this.iswap){
				if(first) first = false;
				else result += ",";
				result += EAPNTYPE.WAP.value;
			}
			return result;
			
		}
		/**
		 * Each flag is a substring test, so order, separators and extra text don't matter:
		 * "wap,default" sets isdefault and iswap. Null leaves all four flags false.
		 */
		public static APNType fromString(String sapntype){
			boolean isdefault = false;
			boolean ismms = false;
			boolean issupl = false;
			boolean iswap = false;
			if(sapntype != null){
				isdefault = sapntype.contains(EAPNTYPE.DEFAULT.value);
				ismms = sapntype.contains(EAPNTYPE.MMS.value);
				issupl = sapntype.contains(EAPNTYPE.SUPL.value);
				iswap = sapntype.contains(EAPNTYPE.WAP.value);
			}
			return new APNType(isdefault, ismms, issupl, iswap);
		}
		enum EAPNTYPE{
			DEFAULT("default"),
			MMS("mms"),
			SUPL("supl"),
			WAP("wap");
			
			final String value;
			private EAPNTYPE(String value){
				this.value = value;
			}
		}
	}
	/**
	 * The string codes differ from the constant names: IPV4 is stored and matched as "IP".
	 */
	public enum EAPNPROTOCOL{
		IPV4("IP"),
		IPV6("IPV6"),
		IPV4V6("IPV4V6");
		
		final String value;
		private EAPNPROTOCOL(String value){
			this.value = value;
		}
		
		public static EAPNPROTOCOL fromString(String sproto){
			EAPNPROTOCOL result = null;
			if(sproto != null) for(EAPNPROTOCOL temp : EAPNPROTOCOL.values()){
				if(temp.value.equals(sproto)){
					result = temp;
					break;
				}
			}
			return result;
		}
	}
	public enum EAUTHTYPE{
		NONE(0),
		PAP(1),
		CHAP(2),
		PAPCHAP(3);
		
		final int value;
		private EAUTHTYPE(int value){
			this.value = value;
		}
		/**
		 * Linear search over the constants; returns null when no code matches, and
		 * EBEARER.fromValue below works the same way.
		 */
		public static EAUTHTYPE fromValue(int value){
			EAUTHTYPE result = null;
			for(EAUTHTYPE temp : EAUTHTYPE.values()){
				if(temp.value == value){
					result = temp;
					break;
				}
			}
			return result;
		}
	}
	public enum EBEARER{
		UNSPECIFIED(0),
		LTE(14),
		eHRPD(13);
		
		final int value;
		private EBEARER(int value){
			this.value = value;
		}
		public static EBEARER fromValue(int value){
			EBEARER result = null;
			for(EBEARER temp : EBEARER.values()){
				if(temp.value == value){
					result = temp;
					break;
				}
			}
			return result;
		}
	}

}
