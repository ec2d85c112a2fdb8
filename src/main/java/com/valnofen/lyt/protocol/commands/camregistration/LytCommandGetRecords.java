/*
 * Handles the get_records command, which returns stored recordings, and builds the matching
 * requests on the client side. On the central side, the public createResponseCentral reads PARAM
 * and turns its FILTER string into an EGetRecordsFilter. It checks and splits the date text with
 * checkDate, then hands the filter and dates to the private createResponseCentral, which asks
 * HistoryRecDBController for the records and writes them as a JSON array. On the client side,
 * createGetRecordsCmd or createRegParams build a request with the same keys, and
 * checkResponseMobile turns the answer back into RecordingObj instances. The static LINK is shared
 * by all callers and is set by each createRegParams call.
 */
package com.valnofen.lyt.protocol.commands.camregistration;

import com.valnofen.lyt.protocol.ERecognizedHTTPCommands;
import com.valnofen.lyt.protocol.HttpAPICmdParam;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.authentication.CentralLoginProvider;
import com.valnofen.lyt.protocol.commands.LytCommand;
import com.valnofen.lyt.storageImage.RecordingObj;
import com.valnofen.lyt.storageImage.history.HistoryRecDBController;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LytCommandGetRecords implements LytCommand {
	/**
	 * Filter kinds a request can ask for; each constant holds the exact text that travels in the
	 * FILTER field.
	 */
	public enum EGetRecordsFilter {
		FILTER_ALL("all"),
		FILTER_DATE("date"),
		FILTER_TWO_DATES("2 dates");
		
		private String str;
	
		EGetRecordsFilter(String str) {
			this.str=str;
		}
		
		public String getString() {
			return new String(this.str);
		}
		
		/**
		 * Matches by exact, case-sensitive comparison against each constant's text, so "2 dates"
		 * gives FILTER_TWO_DATES while "ALL" or null gives null, which the central side treats as
		 * no filter.
		 */
		public static EGetRecordsFilter getFilter(String str) {
			EGetRecordsFilter en = null;
			
			if (str != null)
				for (EGetRecordsFilter ei :  EGetRecordsFilter.values())
					if (str.compareTo(ei.getString()) == 0) {
						en=ei;
						break;
					}
			
			return en;
		}
	}

	/**
	 * Command name that checkCommandStringMatch compares against and that the create methods write
	 * under CMD.
	 */
	private static final String CMD_VAL = "get_records";

    private final static String CAPABILITY_TAG = "CAPABILITY";
    private static final String PARAM_TAG = "PARAM";
    private static final String PARAM_JSON_FILTER_TAG = "FILTER";
    private static final String PARAM_JSON_FILTER_VAL_ALL = "all";
    /**
     * Besides naming a filter value, this string is also the PARAM key that carries the date text,
     * both when a request is built and when it is read.
     */
    private static final String PARAM_JSON_FILTER_VAL_DATE = "date";
    private static final String PARAM_JSON_FILTER_VAL_TWO_DATES = "2 dates";
    
    
    /**
     * Response keys: RESULT holds OK on success and RECORDS holds the array, while on failure the
     * message goes under the ERROR key itself rather than under RESULT.
     */
    private static final String ESITO_TAG = "RESULT";
    private static final String ESITO_RECORDS = "RECORDS";
    private static final String ESITO_OK = "OK";
    private static final String ESITO_ERRORE = "ERROR";
    
    /**
     * Static and shared: each createRegParams call sets it to LINK_SET_PROG, the string of the
     * get-records HTTP command.
     */
    public static String LINK = null;
    public static String LINK_SET_PROG = ERecognizedHTTPCommands.EHTTP_CMD_62_GET_RECORDS.getString();
    
    public boolean checkCommandStringMatch(String strCmd){
        boolean bRet = false;

        if(strCmd!=null){
            if(strCmd.compareTo(CMD_VAL)==0){
                bRet = true;
            }
        }
        return bRet;
    }
    
    /**
     * Only admin and user levels may run this command; the command JSON is not looked at.
     */
    public boolean checkCommandLoginLevel(CentralLoginProvider.ELLoginPwdCheck actualLevel, JSONObject cmd){
        boolean bRet = false;
        
        if((actualLevel.equals(CentralLoginProvider.ELLoginPwdCheck.LEVEL_ADMIN)) || (actualLevel.equals(CentralLoginProvider.ELLoginPwdCheck.LEVEL_USER))) {
            bRet = true;
        }
        return bRet;
    }

    /**
     * Served only over GET, since isPOSTAvailable returns false.
     */
    @Override
    public boolean isGETAvailable(){
        return true;
    }
    
    @Override
    public boolean isPOSTAvailable(){
        return false;
    }

    /**
     * Picks the database query by filter: all records for FILTER_ALL or a null filter, one date
     * for FILTER_DATE, and a range of two dates for FILTER_TWO_DATES. It writes into and returns
     * the same jsoncmd it was given.
     */
    private JSONObject createResponseCentral(JSONObject jsoncmd, EGetRecordsFilter eFilter, String date1, String date2) throws JSONException{
		ArrayList<RecordingObj> records;
		
		if (eFilter != null)
			switch (eFilter) {
			case FILTER_ALL :
				records = HistoryRecDBController.getInstance().getRecords();
				break;
				
			case FILTER_DATE :
				records = HistoryRecDBController.getInstance().getRecords(date1);
				break;

			case FILTER_TWO_DATES :
				records = HistoryRecDBController.getInstance().getRecords(date1, date2);
				break;

			default:
				records = HistoryRecDBController.getInstance().getRecords();
				break;
			}
		else
			records = HistoryRecDBController.getInstance().getRecords();
		
    	// A null list is the only failure case; an empty list still answers OK with an empty
    	// RECORDS array.
    	if (records != null) {
    		//SUCCESSO
            jsoncmd.put(ESITO_TAG, ESITO_OK);
            JSONArray jar = new JSONArray();
            for (int i = 0; i < records.size(); i++) {
                // Index i keeps the JSON array in the same order as the list from the database.
                jar.put(i, records.get(i).toJSONObject());
            }
            jsoncmd.put(ESITO_RECORDS, jar);
    	}
    	else {
    		//FALLIMENTO
            jsoncmd.put(ESITO_ERRORE, "null records");
    	}

        return jsoncmd;
    }
    


    /**
     * Returns the decoded records, which can be an empty list, or null when RESULT is missing, is
     * not OK, or RECORDS can't be parsed. A failure answer from the central side carries no RESULT
     * key, so it also yields null here.
     */
    public static ArrayList<RecordingObj> checkResponseMobile(JSONObject jsonCmdAnswer){
        ArrayList<RecordingObj> records = new ArrayList<RecordingObj>();
        String esitoVal;
        
        try {
            esitoVal = jsonCmdAnswer.getString(ESITO_TAG);
        } catch (JSONException ex) {
            return null;
        }
        if(esitoVal.compareTo(ESITO_OK)==0){
            try {
            	JSONArray jRec = jsonCmdAnswer.getJSONArray(ESITO_RECORDS);
            	for (int i=0; i< jRec.length(); i++) {
            		RecordingObj rec = new RecordingObj(jRec.getJSONObject(i));
            		records.add(rec);
            	}
                return records;
            } catch (JSONException ex) { 
            }
        }
        else{
            return null;
        }
        
        return null;
    }
    
    /**
     * Builds the request the central side reads: CMD set to get_records and PARAM holding FILTER,
     * plus the date text for any filter other than FILTER_ALL. For FILTER_TWO_DATES, date must
     * hold both dates joined by '/', because the central side splits on that character. Returns
     * null if a JSONException occurs.
     */
    public static JSONObject createGetRecordsCmd(EGetRecordsFilter filter, String date){
        JSONObject jsonCmd = new JSONObject();
        JSONObject jsonParam = new JSONObject();
        try {
            jsonCmd.put("CMD",CMD_VAL);

            jsonParam.put(PARAM_JSON_FILTER_TAG, filter.getString());
            
            if (filter != EGetRecordsFilter.FILTER_ALL)
                jsonParam.put(PARAM_JSON_FILTER_VAL_DATE, date);
                
            jsonCmd.put(PARAM_TAG,jsonParam);
        } catch (JSONException e) {
            System.out.println("LytProtocol Exception: "+e.toString());
            jsonCmd = null;
        }
        return jsonCmd;
    }
        
    /**
     * Form parameters for the HTTP form of the same request; the date is sent only when the filter
     * is not FILTER_ALL, and protocol_version is always 2.
     */
    public static List<NameValuePair> createRegParams(EGetRecordsFilter filter, String date){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        
        params.add(new BasicNameValuePair(HttpAPICmdParam.GetRecords.FILTER.getString(), filter.getString()));
            
        if (filter != EGetRecordsFilter.FILTER_ALL)
            params.add(new BasicNameValuePair(HttpAPICmdParam.GetRecords.DATE.getString(), date));
        
		params.add(new BasicNameValuePair("protocol_version", "2"));
        
        LINK = LINK_SET_PROG;
        return params;
    }
    
    
    /**
     * Sends an empty PARAM; on the central side the missing FILTER leaves the filter null, so all
     * records are returned.
     */
    public static JSONObject createGetRecordsCmd(){
        JSONObject jsonCmd = new JSONObject();
        JSONObject jsonParam = new JSONObject();
        
        try {
            jsonCmd.put("CMD",CMD_VAL);
            jsonCmd.put(PARAM_TAG,jsonParam);
        } catch (JSONException e) {
            System.out.println("LytProtocol Exception: "+e.toString());
            jsonCmd = null;
        }
        return jsonCmd;
    }
        
    /**
     * Parameter list carrying only protocol_version, with no filter or date.
     */
    public static List<NameValuePair> createRegParams(){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("protocol_version", "2"));
        
        LINK = LINK_SET_PROG;
        return params;
    }

	@Override
	public JSONObject createResponseCentral(JSONObject jsonCmd,
			LytProtocol protocol, LytProtocol.EProtocolVersion protocolVersion)
			throws LytException {
        // Fresh response object; the request JSON is only read, never changed.
        JSONObject jsoncmd = new JSONObject();
        EGetRecordsFilter eFilter = null;
        String date1=null, date2=null;
        JSONObject jsonParam ;
        
	       try {
				jsonParam = jsonCmd.getJSONObject(PARAM_TAG);
	        } catch (JSONException ex){
	        	// A request without a PARAM object is refused with code 400 before anything else
	        	// is read.
	        	throw new LytException(400, "Param error: The parameter PARAM isn't set.");
	        }
		
		
	        //controllo PARAM - FILTER
	       try {
	    	   // A missing FILTER key throws a JSONException, which is ignored here, and an
	    	   // unknown value gives null. Either way eFilter stays null and the else branch
	    	   // returns every record.
	    	   eFilter = EGetRecordsFilter.getFilter(jsonParam.getString(PARAM_JSON_FILTER_TAG));
	        }catch (JSONException ex) {
	        }
	        
	        if (eFilter != null) {
	            if (eFilter != EGetRecordsFilter.FILTER_ALL) {
		            try {
		            	// If the date key is missing, the catch below ignores it and the query
		            	// runs with null dates.
		            	String date= jsonParam.getString(PARAM_JSON_FILTER_VAL_DATE);

	                    // The LytException with code 403 is not a JSONException, so it passes the
	                    // catch below and reaches the caller.
	                    if(!checkDate(date, eFilter))
	                        throw new LytException(403, "Wrong parameters : ERROR in date");
	                    else{
	                    	// Once checkDate has passed, the part count matches the filter: one
	                    	// part for FILTER_DATE fills only date1, and two parts for
	                    	// FILTER_TWO_DATES fill date1 and date2.
	                    	String[] dates = date.split("/");
	                    	if(dates.length > 1){
	                    		date1 = dates[0];
	                    		date2 = dates[1];
	                    	}
	                    	else{
	                    		date1 = dates[0];
	                    	}
	                    }
			        }catch (JSONException ex) {
			        }
	            }
		            
	            try{
	            	jsoncmd = createResponseCentral(jsoncmd, eFilter, date1, date2);
	            }catch (JSONException ex) {
	            }
	        }
	            
	        else 
	        	try {
	        		jsoncmd = createResponseCentral(jsoncmd, eFilter, null, null);
	            }catch (JSONException ex) {
	            }
		
		
		return jsoncmd;
	}

	/**
	 * True when the '/'-separated text has the shape the filter expects: one yyyy-mm-dd value for
	 * FILTER_DATE or two for FILTER_TWO_DATES. Each value needs a four-character year, a two-digit
	 * month from 00 to 12 and a two-digit day from 01 to 31, so a month of 13 or a one-digit day
	 * gives false. One part with FILTER_TWO_DATES, or two parts with FILTER_DATE, also gives
	 * false.
	 */
	private boolean checkDate(String date, EGetRecordsFilter eFilter) {
        boolean valid = false;
        String[] dates = date.split("/");

        // NESSUN CAMPO
        if( dates.length == 0 )
            return valid;
        //UN CAMPO
        if( dates.length == 1 ){
            // NON CORRISPONDE TIPO
            if( eFilter != EGetRecordsFilter.FILTER_DATE )
                return valid;
            // NON E' IN FORMATO aaaa-mm-dd
            String[] splitter = dates[0].split("-");
            if( splitter.length != 3 || splitter[0].length() != 4 || splitter[1].length() != 2 || Integer.valueOf(splitter[1]) > 12 || Integer.valueOf(splitter[1]) < 0 || splitter[2].length() != 2 || Integer.valueOf(splitter[2]) > 31 || Integer.valueOf(splitter[2]) < 1)
                return valid;
        }
        // DUE CAMPI
        if( dates.length == 2 ) {
            if( eFilter != EGetRecordsFilter.FILTER_TWO_DATES )
                return valid;
            String[] splitter = dates[0].split("-");
            if( splitter.length != 3 || splitter[0].length() != 4 || splitter[1].length() != 2 || Integer.valueOf(splitter[1]) > 12 || Integer.valueOf(splitter[1]) < 0 || splitter[2].length() != 2 || Integer.valueOf(splitter[2]) > 31 || Integer.valueOf(splitter[2]) < 1)
                return valid;
            splitter = dates[1].split("-");
            if( splitter.length != 3 || splitter[0].length() != 4 || splitter[1].length() != 2 || Integer.valueOf(splitter[1]) > 12 || Integer.valueOf(splitter[1]) < 0 || splitter[2].length() != 2 || Integer.valueOf(splitter[2]) > 31 || Integer.valueOf(splitter[2]) < 1)
                return valid;
        }

        valid = true;

        return valid;
    }
}
