/*
 * Handles the send_ir command: it turns a device type, brand, codeset and key name, all carried as
 * strings, into enum values, looks up the matching infrared code and transmits it. On the client
 * side, builders produce the request either as a JSON object with a nested PARAM object or as HTTP
 * name-value pairs, and checkSendIrResponseMobile reads back the RESULT value. On the central
 * side, createResponseCentral parses PARAM and picks the code enum from the device type. It then
 * calls one private send helper and writes RESULT into the same JSON object it received. The
 * nested enums are fixed lookup tables, and each send creates its own IrService.
 */
package com.valnofen.lyt.protocol.commands.irsend;

import com.valnofen.lyt.infraRed.IrDataStorange;
import com.valnofen.lyt.infraRed.IrService;
import com.valnofen.lyt.protocol.ERecognizedHTTPCommands;
import com.valnofen.lyt.protocol.HttpAPICmdParam;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.authentication.CentralLoginProvider;
import com.valnofen.lyt.protocol.commands.LytCommand;
import com.valnofen.lyt.utilities.LYT_Log;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only POST is offered for this command, as isGETAvailable and isPOSTAvailable report below.
 */
public class LytCommandSendIR implements LytCommand{

	// String const
	private static final String CMD_VAL = "send_ir";
	
	/**
	 * Key of the nested object that holds the device type, brand, codeset and key name;
	 * createResponseCentral rejects a request without it with HTTP 400.
	 */
	private static final String PARAM_TAG = "PARAM";
	private static final String PARAM_JSON_DEVICE_TYPE_TAG = "TYPE";
	private static final String PARAM_JSON_BRAND_TAG = "BRAND";
	private static final String PARAM_JSON_CODESET_TAG = "CODESET";
	/**
	 * Device type values are matched exactly and case-sensitively with compareTo, so for example
	 * "TV" is not recognised.
	 */
	private static final String PARAM_JSON_DEVICE_TYPE_TV = "tv";
	private static final String PARAM_JSON_DEVICE_AIR_CONDITION = "aircondition";
	private static final String PARAM_JSON_DEVICE_DECODER = "decoder";
	/**
	 * Brand values travel in this mixed case; a client sending "LG" instead of "Lg" gets a null
	 * brand on the central side.
	 */
	private static final String PARAM_JSON_BRAND_LG = "Lg";
	private static final String PARAM_JSON_BRAND_SAMSUNG = "Samsung";
	private static final String PARAM_JSON_BRAND_SHARP = "Sharp";
	private static final String PARAM_JSON_BRAND_PHILIPS = "Philips";
	private static final String PARAM_JSON_BRAND_SONY = "Sony";
	private static final String PARAM_JSON_BRAND_PANASONIC = "Panasonic";
	private static final String PARAM_JSON_BRAND_DELONGHI = "Delonghi";
	private static final String PARAM_JSON_BRAND_DAIKIN = "Daikin";
	private static final String PARAM_JSON_BRAND_ROKU= "Roku";
	/**
	 * Codeset names map to CODESET_1..CODESET_4, whose numbers run 0 to 3.
	 */
	private static final String PARAM_JSON_CODESET_1 = "Codeset1";
	private static final String PARAM_JSON_CODESET_2 = "Codeset2";
	private static final String PARAM_JSON_CODESET_3 = "Codeset3";
	private static final String PARAM_JSON_CODESET_4 = "Codeset4";
	
	/**
	 * One key serves all three device kinds, and its value is interpreted according to TYPE:
	 * "select" is read as a TV code for "tv" and as a decoder code for "decoder".
	 */
	private static final String PARAM_JSON_CODE_TAG = "IRCODE";
	private static final String PARAM_JSON_CODE_TEMPPLUS="tempplus";
	private static final String PARAM_JSON_CODE_TEMPMINUS="tempminus";
	private static final String PARAM_JSON_CODE_ONOFF="onoff";
	private static final String PARAM_JSON_CODE_VOLPLUS="volplus";
	private static final String PARAM_JSON_CODE_VOLMINUS="volminus";
	private static final String PARAM_JSON_CODE_INFO="info";
	private static final String PARAM_JSON_CODE_MENU="menu";
	private static final String PARAM_JSON_CODE_INPUT="input";
	private static final String PARAM_JSON_CODE_FORWARD="forward";
	private static final String PARAM_JSON_CODE_REWIND="rewind";
	private static final String PARAM_JSON_CODE_PLAY="play";
	private static final String PARAM_JSON_CODE_DRY="dry";
	private static final String PARAM_JSON_CODE_HOME="home";
	private static final String PARAM_JSON_CODE_SELECT="select";
	private static final String PARAM_JSON_CODE_MODE="mode";
	private static final String PARAM_JSON_CODE_COOL="cool";
	private static final String PARAM_JSON_CODE_SWING="swing";
	private static final String PARAM_JSON_CODE_FAN="fan";
	private static final String PARAM_JSON_CODE_FAN_SPEED="fan_speed";
	private static final String PARAM_JSON_CODE_POWER="power";
	private static final String PARAM_JSON_CODE_POWER_LONG="power_long";
	private static final String PARAM_JSON_CODE_POWER_SUSTAIN="power_sustain";
	private static final String PARAM_JSON_CODE_SLEEP="sleep";
	private static final String PARAM_JSON_CODE_TWO="two";
	private static final String PARAM_JSON_CODE_THREE="three";
	private static final String PARAM_JSON_CODE_FIVE="five";
	private static final String PARAM_JSON_CODE_SIX="six";
	private static final String PARAM_JSON_CODE_EIGHT="eight";
	private static final String PARAM_JSON_CODE_NINE="nine";
	private static final String PARAM_JSON_CODE_ONE="one";
	private static final String PARAM_JSON_CODE_FOUR="four";
	private static final String PARAM_JSON_CODE_SEVEN="seven";
	private static final String PARAM_JSON_CODE_ZERO= "zero";
	private static final String PARAM_JSON_CODE_ARROWUP="arrowup";
	private static final String PARAM_JSON_CODE_ARROWLEFT="arrowleft";
	private static final String PARAM_JSON_CODE_ARROWDOWN="arrowdown";
	private static final String PARAM_JSON_CODE_ARROWRIGHT="arrowright";
	private static final String PARAM_JSON_CODE_EXIT="exit";
	private static final String PARAM_JSON_CODE_CHPLUS="chplus";
	private static final String PARAM_JSON_CODE_CHMINUS="chminus";

	
	// ESITO (RESULT)
	private static final String ESITO_TAG = "RESULT";
	// - errore
	private static final String ESITO_VAL_ERROR = "NO";
	/**
	 * Written at the top level of the response next to RESULT, only when no infrared code is found
	 * for the request.
	 */
	private static final String ESITO_VAL_ERROR_ERROR_MSG_TAG = "ERROR_MSG";
	private static final String ESITO_VAL_ERROR_ERROR_MSG_VAL = "Something's wrong";
	// - ok
	private static final String ESITO_VAL_OK = "OK";
	private static final String ESITO_VAL_OK_TAG_CMD_INFO_TAG = "CMD_INFO";

	
	/**
	 * Maps the TYPE string to the device kind that selects which code enum createResponseCentral
	 * parses.
	 */
	public static enum ESendIrDeviceType {
		DEVICE_TYPE_TV(PARAM_JSON_DEVICE_TYPE_TV),
		DEVICE_TYPE_AIR_CONDITION(PARAM_JSON_DEVICE_AIR_CONDITION),
		DEVICE_TYPE_DECODER(PARAM_JSON_DEVICE_DECODER),;
		
		private String str;
		
		/**
		 * Copies the string so that getString can hand out a fresh instance each time; lookups
		 * compare content with compareTo, never identity.
		 */
		ESendIrDeviceType(String str) {
			this.str = new String(str);
		}
		
		public String getString(){
			return new String(this.str);
		}
		
		/**
		 * Scans the constants in declaration order. It returns null for a null input or an unknown
		 * string, and it never throws.
		 */
		public static ESendIrDeviceType getSendIrDeviceTypeFromString(String str){
			ESendIrDeviceType rVal = null;
			if (str!=null){
				for (ESendIrDeviceType ie : ESendIrDeviceType.values()){
					if (ie.getString().compareTo(str)==0){
						rVal  = ie;
						break;
					}
				}
			}
			return rVal;
		}
	}

	/**
	 * Each brand carries a group number that several brands share, so the number alone does not
	 * identify a brand.
	 */
	public static enum ESendIrBrand {
		BRAND_LG(0,PARAM_JSON_BRAND_LG),
		BRAND_SAMSUNG(0,PARAM_JSON_BRAND_SAMSUNG),
		BRAND_SHARP(1,PARAM_JSON_BRAND_SHARP),
		BRAND_PHILIPS(1,PARAM_JSON_BRAND_PHILIPS),
		BRAND_SONY(1,PARAM_JSON_BRAND_SONY),
		BRAND_PANASONIC(1,PARAM_JSON_BRAND_PANASONIC),
		BRAND_DELONGHI(2,PARAM_JSON_BRAND_DELONGHI),
		BRAND_DAIKIN(2,PARAM_JSON_BRAND_DAIKIN),
		BRAND_ROKU(3,PARAM_JSON_BRAND_ROKU),
	    ;
		
		private String str;
		private int number;
		
		/**
		 * The number comes first and the wire string second; the other enums in this class use the
		 * same argument order.
		 */
		ESendIrBrand(int number,String str) {
			this.str = new String(str);
			this.number=number;
		}
		
		public String getString(){
			return new String(this.str);
		}
		
		public int getNumber(){
			return this.number;
		}
		
		/**
		 * Exact, case-sensitive match on the wire string. It returns null on a null input or no
		 * match.
		 */
		public static ESendIrBrand getSendIrBrandFromString(String str){
			ESendIrBrand rVal = null;
			if (str!=null){
				for (ESendIrBrand ie : ESendIrBrand.values()){
					if (ie.getString().compareTo(str)==0){
						rVal  = ie;
						break;
					}
				}
			}
			return rVal;
		}
		
		/**
		 * Returns the first brand in declaration order with that number. For example, 0 gives
		 * BRAND_LG, so BRAND_SAMSUNG can never be reached by number; 1 gives BRAND_SHARP, 2 gives
		 * BRAND_DELONGHI, 3 gives BRAND_ROKU, and a negative number or 4 gives null.
		 */
		public static ESendIrBrand getSendIrBrandFromInt(int n){
			ESendIrBrand rVal = null;
			if (n>=0){
				for (ESendIrBrand ie : ESendIrBrand.values()){
					if (ie.getNumber()==n){
						rVal  = ie;
						break;
					}
				}
			}
			return rVal;
		}
	}
	
	
	
	
	/**
	 * Codeset numbers equal the declaration positions 0 to 3, so getSendIrCodeSetFromInt(2) yields
	 * CODESET_3.
	 */
	public static enum ESendIrCodeSet {
		CODESET_1(0,PARAM_JSON_CODESET_1),
		CODESET_2(1,PARAM_JSON_CODESET_2),
		CODESET_3(2,PARAM_JSON_CODESET_3),
		CODESET_4(3,PARAM_JSON_CODESET_4),
		;
		
		private int number;
		private String str;
		
		ESendIrCodeSet(int num,String str) {
			this.number=num; 
			this.str = new String(str);
		}
		public int getNumber(){
			return this.number;
		}
		public String getString(){
			return new String(this.str);
		}
		
		public static ESendIrCodeSet getSendIrCodeSetFromString(String str){
			ESendIrCodeSet rVal = null;
			if (str!=null){
				for (ESendIrCodeSet ie : ESendIrCodeSet.values()){
					if (ie.getString().compareTo(str)==0){
						rVal = ie;
						break;
					}
				}
			}
			return rVal;
		}
		
		/**
		 * Negative numbers are rejected before the scan, and numbers above 3 fall through to null.
		 */
		public static ESendIrCodeSet getSendIrCodeSetFromInt(int n){
			ESendIrCodeSet rVal = null;
			if (n>=0){
				for (ESendIrCodeSet ie : ESendIrCodeSet.values()){
					if (ie.getNumber()==n){
						rVal = ie;
						break;
					}
				}
			}
			return rVal;
		}
	}

	
	/**
	 * TV key numbers run from 0 to 24 but skip 22, so getSendIrTvCodesFromInt(22) returns null.
	 */
	public static enum ESendIrTvCodes {
		CODE_TV_ONOFF(0,PARAM_JSON_CODE_ONOFF),
		CODE_TV_VOLUP(1,PARAM_JSON_CODE_VOLPLUS),
		CODE_TV_VOLDOWN(2,PARAM_JSON_CODE_VOLMINUS),
		CODE_TV_CHUP(3,PARAM_JSON_CODE_CHPLUS),
		CODE_TV_CHDOWN(4,PARAM_JSON_CODE_CHMINUS),
		CODE_TV_SELECT(5,PARAM_JSON_CODE_SELECT),
		CODE_TV_ARROWUP(6,PARAM_JSON_CODE_ARROWUP),
		CODE_TV_ARROWDOWN(7,PARAM_JSON_CODE_ARROWDOWN),
		CODE_TV_ARROWLEFT(8,PARAM_JSON_CODE_ARROWLEFT),
		CODE_TV_ARROWRIGHT(9,PARAM_JSON_CODE_ARROWRIGHT),
		CODE_TV_MENU(10,PARAM_JSON_CODE_MENU),
		CODE_TV_EXIT(11,PARAM_JSON_CODE_EXIT),
		CODE_TV_ONE(12,PARAM_JSON_CODE_ONE),
		CODE_TV_TWO(13,PARAM_JSON_CODE_TWO),
		CODE_TV_THREE(14,PARAM_JSON_CODE_THREE),
		CODE_TV_FOUR(15,PARAM_JSON_CODE_FOUR),
		CODE_TV_FIVE(16,PARAM_JSON_CODE_FIVE),
		CODE_TV_SIX(17,PARAM_JSON_CODE_SIX),
		CODE_TV_SEVEN(18,PARAM_JSON_CODE_SEVEN),
		CODE_TV_EIGHT(19,PARAM_JSON_CODE_EIGHT),
		CODE_TV_NINE(20,PARAM_JSON_CODE_NINE),
		CODE_TV_ZERO(21,PARAM_JSON_CODE_ZERO),
		CODE_TV_INPUT(23,PARAM_JSON_CODE_INPUT),
		CODE_TV_INFO(24,PARAM_JSON_CODE_INFO),
		;
		
		
		private String str;
		private int number;
		
		ESendIrTvCodes(int n, String str) {
			this.str = new String(str);
			this.number=n;
		}
		
		public String getString(){
			return new String(this.str);
		}
		public int getNumber(){
			return this.number;
		}
		
		/**
		 * An exact match on the IRCODE string such as "volplus" gives CODE_TV_VOLUP; an unknown
		 * name yields null rather than an exception.
		 */
		public static ESendIrTvCodes getSendIrTvCodesFromString(String str){
			ESendIrTvCodes rVal = null;
			if (str!=null){
				for (ESendIrTvCodes ie : ESendIrTvCodes.values()){
					if (ie.getString().compareTo(str)==0){
						rVal=ie;
							break;
					}
				}
			}
			return rVal;
		}
		
		/**
		 * Linear search by number that stops at the first match; negative input returns null
		 * without scanning.
		 */
		public static ESendIrTvCodes getSendIrTvCodesFromInt(int n){
			ESendIrTvCodes rVal = null;
			if (n>=0){
				for (ESendIrTvCodes ie : ESendIrTvCodes.values()){
					if (ie.getNumber()==n){
						rVal = ie;
							break;
					}
				}
			}
			return rVal;
		}
		
	}
	
	
	
	//AIR CODE 
	public static enum ESendIrAirCodes {
		/**
		 * Air conditioner numbers run 0 to 11 without gaps and overlap the TV numbers, so a number
		 * only identifies a key together with its device type.
		 */
		CODE_AIR_POWER(0,PARAM_JSON_CODE_POWER),
		CODE_AIR_COOL(1,PARAM_JSON_CODE_COOL),
		CODE_AIR_FAN(2,PARAM_JSON_CODE_FAN),
		CODE_AIR_SWING(3,PARAM_JSON_CODE_SWING),
		CODE_AIR_FAN_SPEED(4,PARAM_JSON_CODE_FAN_SPEED),
		CODE_AIR_POWER_LONG(5,PARAM_JSON_CODE_POWER_LONG),
		CODE_AIR_POWER_SUSTAIN(6,PARAM_JSON_CODE_POWER_SUSTAIN),
		CODE_AIR_SLEEP(7,PARAM_JSON_CODE_SLEEP),
		CODE_AIR_TEMPPLUS(8,PARAM_JSON_CODE_TEMPPLUS),
		CODE_AIR_TEMPMINUS(9,PARAM_JSON_CODE_TEMPMINUS),
		CODE_AIR_DRY(10,PARAM_JSON_CODE_DRY),
		CODE_AIR_MODE(11,PARAM_JSON_CODE_MODE),
		
		;
		private int number;
		private String str;
		ESendIrAirCodes(int n, String str) {
			this.str = new String(str);
			this.number=n;
		}
		
		public String getString(){
			return new String(this.str);
		}
		public int getNumber(){
			return this.number;
		}
		
		/**
		 * Same exact-match rule as the other enums: "TempPlus" does not match "tempplus" and
		 * yields null.
		 */
		public static ESendIrAirCodes getSendIrAirCodesFromString(String str){
			ESendIrAirCodes rVal = null;
			if (str!=null){
				for (ESendIrAirCodes ie : ESendIrAirCodes.values()){
					if (ie.getString().compareTo(str)==0){
						rVal = ie;
							break;
					}
				}
			}
			return rVal;
		}
		
		public static ESendIrAirCodes getSendIrAirCodesFromInt(int n){
			ESendIrAirCodes rVal = null;
			if (n>=0){
				for (ESendIrAirCodes ie : ESendIrAirCodes.values()){
					if (ie.getNumber()==n){
						rVal = ie;
							break;
					}
				}
			}
			return rVal;
		}
	}
	
	
	//DECODER CODE
	public static enum ESendIrDecoderCodes {
		/**
		 * Decoder keys reuse the TV numbers 5 to 11 for the same strings, for example 5 with
		 * "select", and continue with 25 to 28 after the last TV number, 24.
		 */
		CODE_DECODER_ENTER(5,PARAM_JSON_CODE_SELECT),
		CODE_DECODER_ARROWUP(6,PARAM_JSON_CODE_ARROWUP),
		CODE_DECODER_ARROWDOWN(7,PARAM_JSON_CODE_ARROWDOWN),
		CODE_DECODER_ARROWLEFT(8,PARAM_JSON_CODE_ARROWLEFT),
		CODE_DECODER_ARROWRIGHT(9,PARAM_JSON_CODE_ARROWRIGHT),
		CODE_DECODER_MENU(10,PARAM_JSON_CODE_MENU),
		CODE_DECODER_EXIT(11,PARAM_JSON_CODE_EXIT),
		CODE_DECODER_PLAY(25,PARAM_JSON_CODE_PLAY),
		CODE_DECODER_FORWARD(26,PARAM_JSON_CODE_FORWARD),
		CODE_DECODER_REWIND(27,PARAM_JSON_CODE_REWIND),
		CODE_DECODER_HOME(28,PARAM_JSON_CODE_HOME),
		;
		
		private String str;
		private int number;
		
		ESendIrDecoderCodes(int n,String str) {
			this.str = new String(str);
			this.number=n;
		}
		
		public String getString(){
			return new String(this.str);
		}
		public int getNumber(){
			return this.number;
		}
		
		public static ESendIrDecoderCodes getSendIrDecoderCodesFromString(String str){
			ESendIrDecoderCodes rVal = null;
			if (str!=null){
				for (ESendIrDecoderCodes ie : ESendIrDecoderCodes.values()){
					if (ie.getString().compareTo(str)==0){
						rVal = ie;
							break;
					}
				}
			}
			return rVal;
		}
		
		/**
		 * getSendIrDecoderCodesFromInt(12) returns null, because the decoder numbers jump from 11
		 * to 25.
		 */
		public static ESendIrDecoderCodes getSendIrDecoderCodesFromInt(int n){
			ESendIrDecoderCodes rVal = null;
			if (n>=0){
				for (ESendIrDecoderCodes ie : ESendIrDecoderCodes.values()){
					if (ie.getNumber()==n){
						rVal = ie;
							break;
					}
				}
			}
			return rVal;
		}
	}
	
	
	// ------------------- link
	// ----------------------------------------------------------
	public static String LINK = ERecognizedHTTPCommands.EHTTP_CMD_35_SEND_IR.getString();

	// -----------------------------------------------------------
	// methods --------------------------------- STATIC utilities to create the
	// command(s)
	
	public static JSONObject createSendIrCmdMobile(ESendIrDeviceType eDeviceType,ESendIrBrand eBrand, ESendIrCodeSet eCodeset,ESendIrTvCodes eTvCode) 
	{
		// The builder does not check that the device type suits the code enum. For example,
		// DEVICE_TYPE_AIR_CONDITION with CODE_TV_VOLUP gives TYPE "aircondition" and IRCODE
		// "volplus", which the central side cannot parse as an air code, so no RESULT comes back.
		JSONObject jsonCmd = new JSONObject();
		JSONObject jsonParam = new JSONObject();
		try {
			// Produces {"CMD":"send_ir","PARAM":{"TYPE":..,"BRAND":..,"IRCODE":..,"CODESET":..}},
			// the shape createResponseCentral expects.
			jsonCmd.put("CMD", CMD_VAL);
			jsonParam.put(PARAM_JSON_DEVICE_TYPE_TAG,eDeviceType.getString());
			jsonParam.put(PARAM_JSON_BRAND_TAG, eBrand.getString());
	        jsonParam.put(PARAM_JSON_CODE_TAG, eTvCode.getString());
	        jsonParam.put(PARAM_JSON_CODESET_TAG, eCodeset.getString());
			jsonCmd.put(PARAM_TAG,jsonParam);
			
		} catch (JSONException e) {
			// On a JSON failure the error is printed and null is returned, so callers must test
			// for null before sending.
			System.out.println("LytProtocol Exception: " + e.toString());
			jsonCmd = null;
		}
		return jsonCmd;
	}
	
	/**
	 * Air conditioner overload: same layout as the TV version, with IRCODE taken from the air
	 * enum.
	 */
	public static JSONObject createSendIrCmdMobile(ESendIrDeviceType eDeviceType,ESendIrBrand eBrand, ESendIrCodeSet eCodeset,ESendIrAirCodes eAirCode) 
	{
		JSONObject jsonCmd = new JSONObject();
		JSONObject jsonParam = new JSONObject();
		try {
			jsonCmd.put("CMD", CMD_VAL);
			jsonParam.put(PARAM_JSON_DEVICE_TYPE_TAG,eDeviceType.getString());
			jsonParam.put(PARAM_JSON_BRAND_TAG, eBrand.getString());
	        jsonParam.put(PARAM_JSON_CODE_TAG, eAirCode.getString());
	        jsonParam.put(PARAM_JSON_CODESET_TAG, eCodeset.getString());
			jsonCmd.put(PARAM_TAG,jsonParam);
		} catch (JSONException e) {
			System.out.println("LytProtocol Exception: " + e.toString());
			jsonCmd = null;
		}
		return jsonCmd;
	}
	
	/**
	 * Decoder overload; it differs from the other two only in the enum that supplies IRCODE.
	 */
	public static JSONObject createSendIrCmdMobile(ESendIrDeviceType eDeviceType,ESendIrBrand eBrand, ESendIrCodeSet eCodeset,ESendIrDecoderCodes eDecoderCode) 
	{
		JSONObject jsonCmd = new JSONObject();
		JSONObject jsonParam = new JSONObject();
		try {
			jsonCmd.put("CMD", CMD_VAL);
			jsonParam.put(PARAM_JSON_DEVICE_TYPE_TAG,eDeviceType.getString());
			jsonParam.put(PARAM_JSON_BRAND_TAG, eBrand.getString());
	        jsonParam.put(PARAM_JSON_CODE_TAG, eDecoderCode.getString());
	        jsonParam.put(PARAM_JSON_CODESET_TAG, eCodeset.getString());
			jsonCmd.put(PARAM_TAG,jsonParam);
		} catch (JSONException e) {
			System.out.println("LytProtocol Exception: " + e.toString());
			jsonCmd = null;
		}
		return jsonCmd;
	}
	
	
	/**
	 * Builds the form-style parameters in the order device type, brand, code, codeset. The key
	 * names come from HttpAPICmdParam.SendIr rather than from the JSON tags used above.
	 */
	public static List<NameValuePair> createSendIrCmdParams(ESendIrDeviceType eDeviceType,ESendIrBrand eBrand, ESendIrCodeSet eCodeset,ESendIrTvCodes eTvCode) 
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(HttpAPICmdParam.SendIr.DEVICETYPE.getString(),eDeviceType.getString()));
		params.add(new BasicNameValuePair(HttpAPICmdParam.SendIr.BRAND.getString(),eBrand.getString()));
		params.add(new BasicNameValuePair(HttpAPICmdParam.SendIr.IRCODE.getString(),eTvCode.getString()));
		params.add(new BasicNameValuePair(HttpAPICmdParam.SendIr.CODESET.getString(),eCodeset.getString()));
		return params;
	}
	
	/**
	 * Air conditioner variant; the enum arguments are dereferenced directly, so passing null
	 * throws a NullPointerException.
	 */
	public static List<NameValuePair> createSendIrCmdParams(ESendIrDeviceType eDeviceType,ESendIrBrand eBrand, ESendIrCodeSet eCodeset,ESendIrAirCodes eAirCode) 
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(HttpAPICmdParam.SendIr.DEVICETYPE.getString(),eDeviceType.getString()));
		params.add(new BasicNameValuePair(HttpAPICmdParam.SendIr.BRAND.getString(),eBrand.getString()));
		params.add(new BasicNameValuePair(HttpAPICmdParam.SendIr.IRCODE.getString(),eAirCode.getString()));
		params.add(new BasicNameValuePair(HttpAPICmdParam.SendIr.CODESET.getString(),eCodeset.getString()));
		return params;
	}
	
	/**
	 * Decoder variant with the same key order and the same non-null arguments required.
	 */
	public static List<NameValuePair> createSendIrCmdParams(ESendIrDeviceType eDeviceType,ESendIrBrand eBrand, ESendIrCodeSet eCodeset,ESendIrDecoderCodes eDecodercode) 
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(HttpAPICmdParam.SendIr.DEVICETYPE.getString(),eDeviceType.getString()));
		params.add(new BasicNameValuePair(HttpAPICmdParam.SendIr.BRAND.getString(),eBrand.getString()));
		params.add(new BasicNameValuePair(HttpAPICmdParam.SendIr.IRCODE.getString(),eDecodercode.getString()));
		params.add(new BasicNameValuePair(HttpAPICmdParam.SendIr.CODESET.getString(),eCodeset.getString()));
		return params;
	}
	
	
	@Override
	public boolean checkCommandStringMatch(String strCmd) {
		// Dispatch test: only an exact, case-sensitive "send_ir" returns true, and a null string
		// returns false.
		boolean bRet = false;
		if (strCmd != null) {
			if (strCmd.compareTo(CMD_VAL) == 0) 
			bRet = true;
		}
		return bRet;
	}

	@Override
	public boolean checkCommandLoginLevel(CentralLoginProvider.ELLoginPwdCheck actualLevel, JSONObject cmd) {
		// The cmd argument is not consulted; permission depends only on the caller's login level.
		boolean bRet = false;

		// Only LEVEL_ADMIN and LEVEL_USER may send infrared codes, and every other level gets
		// false.
		if (actualLevel.equals(CentralLoginProvider.ELLoginPwdCheck.LEVEL_ADMIN)
				|| actualLevel.equals(CentralLoginProvider.ELLoginPwdCheck.LEVEL_USER)) {
			// admin e user level hanno pieno permesso
			bRet = true;
		}
		return bRet;
	}
	
	@Override
	public JSONObject createResponseCentral(JSONObject jsonCmd,
			LytProtocol protocol, LytProtocol.EProtocolVersion protocolVersion)
			throws LytException {
		
     
		// Each required field is read in its own try block, so a missing field yields a specific
		// HTTP 400 message naming it.
		JSONObject jsonParam;
		try {
			// Fails with 400 when PARAM is absent or is not a JSON object.
			jsonParam = jsonCmd.getJSONObject(PARAM_TAG);
		} catch (JSONException e){throw new LytException(HttpURLConnection.HTTP_BAD_REQUEST,"provide the PARAM tag");}
		
		ESendIrDeviceType edevice;
		try {
			// A missing TYPE key throws 400, but a present, unknown value only leaves edevice
			// null. The checks below then skip every branch, and the request is returned without
			// RESULT.
			edevice = ESendIrDeviceType.getSendIrDeviceTypeFromString(jsonParam.getString(PARAM_JSON_DEVICE_TYPE_TAG));
		} catch (JSONException e){throw new LytException(HttpURLConnection.HTTP_BAD_REQUEST,"provide the Device Type");}
	
		ESendIrBrand Brand;
		try {
			Brand = ESendIrBrand.getSendIrBrandFromString(jsonParam.getString(PARAM_JSON_BRAND_TAG));
		} catch (JSONException e){throw new LytException(HttpURLConnection.HTTP_BAD_REQUEST,"provide the Brand");}
		
		ESendIrCodeSet codeset;
		try {
			// The codeset is parsed before the device branches because all three send helpers need
			// it; an unknown name leaves it null.
			codeset = ESendIrCodeSet.getSendIrCodeSetFromString(jsonParam.getString(PARAM_JSON_CODESET_TAG));
		} catch (JSONException e){throw new LytException(HttpURLConnection.HTTP_BAD_REQUEST,"provide the CodeSet");}
		
		// The branches are exclusive in practice, since edevice equals at most one constant.
		// IRCODE is read only inside the matching branch, so a missing IRCODE with an unknown TYPE
		// raises no error.
		if (ESendIrDeviceType.DEVICE_TYPE_TV.equals(edevice)){
			ESendIrTvCodes tvcode;
			try {
				tvcode = ESendIrTvCodes.getSendIrTvCodesFromString(jsonParam.getString(PARAM_JSON_CODE_TAG));
			} catch (JSONException e){throw new LytException(HttpURLConnection.HTTP_BAD_REQUEST,"provide the TV CODE");}
			
			// If any lookup came back null, nothing is sent and jsonCmd is returned with no
			// RESULT, so checkSendIrResponseMobile reports false. For example, BRAND "LG" gives a
			// null brand and lands here.
			if(edevice!=null && Brand!=null && tvcode!=null && codeset!=null){
				try {
					// Trace: TYPE "tv", BRAND "Lg", CODESET "Codeset1", IRCODE "volplus" resolve
					// to DEVICE_TYPE_TV, BRAND_LG, CODESET_1 and CODE_TV_VOLUP. If storage holds a
					// code, RESULT becomes "OK"; otherwise it becomes "NO" with ERROR_MSG.
					if(sendIrTV(Brand, codeset, tvcode,codeset)){
						jsonCmd.put(ESITO_TAG,ESITO_VAL_OK);
					}
					else{
						jsonCmd.put(ESITO_TAG,ESITO_VAL_ERROR);
						jsonCmd.put(ESITO_VAL_ERROR_ERROR_MSG_TAG,ESITO_VAL_ERROR_ERROR_MSG_VAL);
					}
				}
				catch (JSONException e) {
					// A failure to write the result into jsonCmd is logged and rethrown as a
					// LytException without an HTTP status.
					LYT_Log log = new LYT_Log(LytCommandSendIR.class);
					log.print(e.getMessage());

					throw new LytException("errore nel commando: "
							+ e.getMessage());
				}
			}
		}
		// Air conditioner branch; it mirrors the TV branch, except that IRCODE is parsed with
		// ESendIrAirCodes.
		if (ESendIrDeviceType.DEVICE_TYPE_AIR_CONDITION.equals(edevice)){
			ESendIrAirCodes aircode;
			try {
				aircode = ESendIrAirCodes.getSendIrAirCodesFromString(jsonParam.getString(PARAM_JSON_CODE_TAG));
			} catch (JSONException e){throw new LytException(HttpURLConnection.HTTP_BAD_REQUEST,"provide the AIR CODE");}

			if(edevice!=null && Brand!=null && aircode!=null && codeset!=null){
				try {
					if(sendIrAir(Brand, codeset, aircode,codeset)){
						jsonCmd.put(ESITO_TAG,ESITO_VAL_OK);
					}
					else{
						jsonCmd.put(ESITO_TAG,ESITO_VAL_ERROR);
						jsonCmd.put(ESITO_VAL_ERROR_ERROR_MSG_TAG,ESITO_VAL_ERROR_ERROR_MSG_VAL);
					}
				}
				catch (JSONException e) {
					LYT_Log log = new LYT_Log(LytCommandSendIR.class);
					log.print(e.getMessage());

					throw new LytException("errore nel commando: "
							+ e.getMessage());
				}
			}
		}

		// Decoder branch; here the helper takes only brand, codeset and code.
		if (ESendIrDeviceType.DEVICE_TYPE_DECODER.equals(edevice)){
			ESendIrDecoderCodes decoderCode;
			try {
				decoderCode = ESendIrDecoderCodes.getSendIrDecoderCodesFromString(jsonParam.getString(PARAM_JSON_CODE_TAG));
			} catch (JSONException e){throw new LytException(HttpURLConnection.HTTP_BAD_REQUEST,"provide the DECODER CODE");}

			if(edevice!=null && Brand!=null && decoderCode!=null && codeset!=null){
				try {
					if(sendIrDecoder(Brand, codeset, decoderCode)){
						jsonCmd.put(ESITO_TAG,ESITO_VAL_OK);
					}
					else{
						jsonCmd.put(ESITO_TAG,ESITO_VAL_ERROR);
						jsonCmd.put(ESITO_VAL_ERROR_ERROR_MSG_TAG,ESITO_VAL_ERROR_ERROR_MSG_VAL);
					}
				}
				catch (JSONException e) {
					LYT_Log log = new LYT_Log(LytCommandSendIR.class);
					log.print(e.getMessage());

					throw new LytException("errore nel commando: "
							+ e.getMessage());
				}
			}
		}
		// The reply is the request object itself, with RESULT and possibly ERROR_MSG added; CMD
		// and PARAM are left in place.
		return jsonCmd;
	}

	/**
	 * Returns true once IrDataStorange yields a code for brand, key and codeset, and a null lookup
	 * returns false. The outcome of sendCommand is not inspected.
	 */
	private boolean sendIrDecoder(ESendIrBrand brand, ESendIrCodeSet codeset, ESendIrDecoderCodes decoderCode) {
		boolean codeFound=false;
		// A fresh IrService is created for each send, so no sender state carries over between
		// requests.
		String code = IrDataStorange.getcode(brand, decoderCode, codeset);
		if(code!=null){
		IrService service=new IrService();
		service.sendCommand(code);
		 codeFound=true;	
		}
		return codeFound;
	}

	/**
	 * The storage lookup uses the last parameter, codset; createResponseCentral passes the same
	 * codeset in both positions.
	 */
	private boolean sendIrTV(ESendIrBrand brand, ESendIrCodeSet codeset, ESendIrTvCodes tvcode, ESendIrCodeSet codset) {
		boolean codeFound=false;
		// The return value means only "code found and handed to IrService", not confirmed
		// transmission.
		String code = IrDataStorange.getcode(brand, tvcode ,codset);
		if(code!=null){
			IrService service=new IrService();
			service.sendCommand(code);
			 codeFound=true;	
			}
		return codeFound;
	}
	
	/**
	 * Same pattern for air conditioners: look up the code with codset, send it if present, and
	 * report whether it was found.
	 */
	private boolean sendIrAir(ESendIrBrand brand, ESendIrCodeSet codeset, ESendIrAirCodes aircode, ESendIrCodeSet codset){
		boolean codeFound=false;
		String code=IrDataStorange.getcode(brand, aircode, codset);
		if(code!=null){
			IrService service=new IrService();
			service.sendCommand(code);
			 codeFound=true;	
			}
		return codeFound;
	}

	/**
	 * Client-side check: true only when RESULT is exactly "OK". A missing RESULT counts as an
	 * error and yields false, as does "NO".
	 */
	public static boolean checkSendIrResponseMobile(JSONObject jsonCmdAnswer){
		boolean bRet = false;
		try {
			if (jsonCmdAnswer.getString(ESITO_TAG).compareTo(ESITO_VAL_OK)==0){
				bRet = true;
			}
		} catch (JSONException e) {
			//consideriamo un errore
		}
		return bRet;
	}

	
	// ----------------- HTTP
	// ---------------------------------------------
	// if yes the associated command is echanged with GET else with POST
	@Override
	public boolean isGETAvailable() 
	{
		// Returning false here and true below makes this command travel only by POST.
		return false;
	}

	@Override
	public boolean isPOSTAvailable() 
	{
		return true;
	}
}
