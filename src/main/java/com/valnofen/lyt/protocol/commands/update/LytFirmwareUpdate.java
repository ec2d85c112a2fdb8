/*
 * Handles the firmware_update command on both sides of the link, for six categories of firmware
 * and ROM work. On the client, createFirmwareUpdateCmd builds the request JSON, and
 * createFirmwareUpdateCmdParams picks the HTTP path and method for the chosen category. Those go
 * into static fields that isGETAvailable and isPOSTAvailable report later, so the params call must
 * run for a category before those getters mean anything. On the central, createResponseCentral
 * reads PARAM.CATEGORY and runs the matching check, download start or status query. It then writes
 * RESULT, and sometimes CMD_INFO, back into the same request object. The client reads that reply
 * through the check...ResponseMobile helpers, and checkCommandLoginLevel decides per category who
 * may send the command.
 */
package com.valnofen.lyt.protocol.commands.update;

import android.util.Log;

import com.valnofen.lyt.protocol.ERecognizedHTTPCommands;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.LytProtocol.EProtocolVersion;
import com.valnofen.lyt.protocol.authentication.CentralLoginProvider.ELLoginPwdCheck;
import com.valnofen.lyt.protocol.commands.LytCommand;
import com.valnofen.lyt.protocolserver.LytProtocolServerCentral;
import com.valnofen.lyt.protocolserver.commands.central.CheckUpdate;
import com.valnofen.lyt.protocolserver.commands.central.CheckUpdateRom;
import com.valnofen.lyt.protocolserver.commands.central.DownloadFirmware;
import com.valnofen.lyt.protocolserver.commands.central.DownloadFirmware.FinishListener;
import com.valnofen.lyt.serverdata.database.ServerDatadbController;
import com.valnofen.lyt.utilities.LYT_Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * In questa classe sono definite le specifiche (ad es: comando JSON standard) e il comportamento del 
 * comando firmware_update
 * 
 */
public class LytFirmwareUpdate implements LytCommand{

	/** Stringa identificativa del comando legato nel protocollo HTTP.*/
	private static final String CMD_VAL = "firmware_update";
	
	/** Posizione della categoria dell'aggiornamento nel JSON.*/
	private static final String PARAM_JSON_CATEGORY_TAG ="CATEGORY";
	
	/**
	 * Values sent in PARAM.CATEGORY, each tied to an exact wire string; for example
	 * "getstatus_rom_update" maps to GET_STATUS_ROM_UPDATE.
	 */
	public enum LytFirmwareUpdateCategory{
		FIRMWARE_UPDATE ("firmware_update") /** L'invio comincia il download dell'aggiornamento   */, 
		GET_STATUS ("get_status") /** Ottiene lo stato del download  */,
		CHECK_FIRMWARE_UPDATE("check_firmware_update"),
		CHECK_ROM_UPDATE("check_rom_update"),
		START_ROM_UPDATE("start_rom_update"),
		GET_STATUS_ROM_UPDATE("getstatus_rom_update");

		/** Stringa identificativa della categoria. */
		String description;

		/**
		 * Costruttore della classe.
		 * 
		 * @param desc
		 *            La descrizione della categoria
		 */
		LytFirmwareUpdateCategory(final String desc) {
			description = new String(desc);
		}

		/**
		 * @return Stringa di descrizione della categoria.
		 */
		String getDescription() {
			return new String(description);
		}

		
		/**
		 * Ritorna la categoria dato la stringa che la identifica.
		 * 
		 * @param text
		 *            La stringa identificativa
		 * @return La categoria
		 */
		public static LytFirmwareUpdateCategory getCategory(final String text) {
			// Scans values() in order and compares case-sensitively, so "GET_STATUS" does not
			// match "get_status". A text that matches no description returns null, which callers
			// have to handle.
			LytFirmwareUpdateCategory found = null;
			for (LytFirmwareUpdateCategory cycle : LytFirmwareUpdateCategory.values()) {
				if (cycle.getDescription().compareTo(text) == 0) {
					found = cycle;
					break;
				}
			}

			return found;
		}
	}

	/**
	 * Key of the nested object that carries CATEGORY in both the request and the parsed command.
	 */
	private static final String PARAM_TAG = "PARAM";
	

	/** Stringa path del comando HTTP.*/
	public static String LINK = null;

	/**	Booleano che indica che il comando va usato in GET.*/
	private static boolean GET = false;
	/**	Booleano che indica che il comando va usato in POST.*/
	private static boolean POST = false;

	  /**
	   * Keys inside CMD_INFO for ROM replies; the two MB keys carry the values of DownloadUpdate's
	   * getCurrentBytes and getTotalBytes.
	   */
	  private static final String  ROM_UPDATE_STATUS_TAG = "STATUS";
	  private static final String  ROM_UPDATE_CURRENT_MB_DOWNLOADED_TAG= "CURRENT_MB_DOWNLOADED";
	  private static final String  ROM_UPDATE_TOTAL_MB_TAG= "TOTAL_MB";
	
	
	//------------------------------------------------------------------------------------------------------
	// METODI STATICI
	//------------------------------------------------------------------------------------------------------

	/**
	 * Imposta LINK, GET e POST in base alla categoria del comando.
     *
	 * @param eCategory
	 *            Categoria del comando da evadere.
	 */
	public static List<NameValuePair> createFirmwareUpdateCmdParams(LytFirmwareUpdateCategory eCategory) {

		// The list is returned empty; the effect that matters is that LINK, GET and POST are set.
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// FIRMWARE_UPDATE and START_ROM_UPDATE, which start a download, use POST; the four check
		// and status categories use GET. A category that matches no branch leaves the three fields
		// as the previous call set them.
		if(eCategory.equals(LytFirmwareUpdateCategory.FIRMWARE_UPDATE)){
			LINK = ERecognizedHTTPCommands.EHTTPCMD_17_UPDATE_FIRMWARE.getString();
			GET = false;
			POST = true;
		}else if(eCategory.equals(LytFirmwareUpdateCategory.GET_STATUS)){
			LINK = ERecognizedHTTPCommands.EHTTP_CMD_27_GET_FIRMWARE_UPDATE_STATUS.getString();
			GET = true;
			POST = false;
		}else if(eCategory.equals(LytFirmwareUpdateCategory.CHECK_FIRMWARE_UPDATE)){
			LINK = ERecognizedHTTPCommands.EHTTP_CMD_28_CHECK_FIRMWARE_UPDATE.getString();
			GET = true;
			POST = false;
		}else if(eCategory.equals(LytFirmwareUpdateCategory.CHECK_ROM_UPDATE)){
			LINK = ERecognizedHTTPCommands.EHTTP_CMD_52_CHECK_ROM_UPDATE.getString();
			GET = true;
			POST = false;
		}else if(eCategory.equals(LytFirmwareUpdateCategory.START_ROM_UPDATE)){
			LINK = ERecognizedHTTPCommands.EHTTP_CMD_53_START_ROM_UPDATE.getString();
			GET = false;
			POST = true;
		}else if(eCategory.equals(LytFirmwareUpdateCategory.GET_STATUS_ROM_UPDATE)){
			LINK = ERecognizedHTTPCommands.EHTTP_CMD_54_GET_STATUS_ROM_UPDATE.getString();
			GET = true;
			POST = false;
		}



		return params;
	}


	
	/**
	 * Metodo che permette la creazione in formato JSONObject del comando .
     *
	 * @param eCategory La categoria del comando.
	 * @return L'oggetto rappresentante il comando.
	 */
	public static JSONObject createFirmwareUpdateCmd(LytFirmwareUpdateCategory eCategory){
		// Builds {"CMD":"firmware_update","PARAM":{"CATEGORY":<description>}}; for GET_STATUS,
		// CATEGORY is "get_status". If a put fails, the method returns null instead of a partial
		// object.
		JSONObject jsonCmd = new JSONObject();
		JSONObject jsonParam = new JSONObject();
		
		try {
			jsonCmd.put("CMD", LytFirmwareUpdate.CMD_VAL);
			jsonParam.put(LytFirmwareUpdate.PARAM_JSON_CATEGORY_TAG, eCategory.description);
			jsonCmd.put(LytFirmwareUpdate.PARAM_TAG, jsonParam);
		} catch (JSONException e) {
			System.out.println("LytProtocol Exception: "+e.toString());
			jsonCmd = null;
		}
		
		return jsonCmd;
	}
	

	  /**
	   * RESULT is "OK" or "NO". On NO, ERROR_MSG holds the fixed text below; on OK, the status
	   * categories add a CMD_INFO object.
	   */
	  private static final String  ESITO_TAG = "RESULT";
	  private static final String  ESITO_VAL_OK = "OK";
	  private static final String  ESITO_VAL_OK_TAG_CMD_INFO_TAG = "CMD_INFO";
	  private static final String  ESITO_VAL_OK_TAG_STATUS = "STATUS";
	  private static final String  ESITO_VAL_ERROR = "NO";
	  private static final String  ESITO_VAL_ERROR_ERROR_MSG_TAG = "ERROR_MSG";
	  private static final String  ESITO_VAL_ERROR_ERROR_MSG_VAL = "Something's wrong";
	private LYT_Log log;
	/**
	 * Elabora il comando ricevuto e costruisce la risposta della centrale.
     *
	 * @param jsonCmd
	 *            Riferimento alla struttura JSON rappresentante il comando.
	 * @param eProtocolVersion
	 *            enum rappresentante la versione del protocollo attiva
	 * @return Il risultato del comando in esame.
	 */
	@Override
	public JSONObject createResponseCentral(final JSONObject jsonCmd, LytProtocol protocol, EProtocolVersion eProtocolVersion) throws LytException {
		// A new logger goes into the field on each call, so the catch blocks below use this call's
		// logger.
		log = new LYT_Log(LytFirmwareUpdate.class); 
		JSONObject jsonObject = null;
		
		// A missing PARAM object, or a missing CATEGORY inside it, is turned into a LytException
		// with code 400.
		try {
			jsonObject = jsonCmd.getJSONObject(LytFirmwareUpdate.PARAM_TAG);
		} catch (JSONException e) {
			throw new LytException(400, "Param error: The parameter PARAM isn\ufffdt set.");
		}

		String catVal =null;
		LytFirmwareUpdateCategory eCategory;
		
		try {
			catVal = jsonObject.getString(LytFirmwareUpdate.PARAM_JSON_CATEGORY_TAG);
			eCategory = LytFirmwareUpdateCategory.getCategory(catVal);
		} catch (JSONException e) {
			throw new LytException(400, "Param error: The parameter CATEGORY isn\ufffdt set.");
		}
		
		// res decides between OK and NO. Each category asks its own helper, and GET_STATUS always
		// succeeds.
		boolean res = false;
		if(eCategory.equals(LytFirmwareUpdateCategory.FIRMWARE_UPDATE)){
			res = downloadUpdate();
		}else if(eCategory.equals(LytFirmwareUpdateCategory.CHECK_FIRMWARE_UPDATE)){
			res = checkFirmwareUpdate();
			// setFwUpdateNow runs after the check whether or not an update was found.
			CheckUpdate.setFwUpdateNow();
		}else if(eCategory.equals(LytFirmwareUpdateCategory.GET_STATUS)){
			res = true;
		}else if(eCategory.equals(LytFirmwareUpdateCategory.CHECK_ROM_UPDATE)){
			res = checkRomUpdate();
		}
		else if(eCategory.equals(LytFirmwareUpdateCategory.START_ROM_UPDATE)){
			res = startRomUpdate();
		}
		else if(eCategory.equals(LytFirmwareUpdateCategory.GET_STATUS_ROM_UPDATE)){
			// The ROM status query fails only when DownloadUpdate's status string equals the ERROR
			// constant's name; any other status, including one still in progress, counts as
			// success.
			if (DownloadUpdate.DownloadRomStatus.ERROR.name().equals(DownloadUpdate.getInstance().getRomDownloadStatus())) {
				res = false;
			} else {
				res = true;
			}
			Log.d("RomProgress", "romUpdateInProgress: " + res);

		}

		// The reply is written into jsonCmd itself, so the caller's request object is changed and
		// then returned.
		if (res) {
			try {
				jsonCmd.put(ESITO_TAG, ESITO_VAL_OK);
			} catch (JSONException e) {
				log.print(e.getMessage());
			}

			try {
				// Sends the firmware download state name, plus PROGRESS while DOWNLOADING or
				// ERROR_MESSAGE on ERROR. Any other state sends STATE alone, and
				// checkFirmwareUpdateStatusResponseMobile reads the same layout.
				if(eCategory.equals(LytFirmwareUpdateCategory.GET_STATUS)){
					JSONObject jsonProg = new JSONObject();
					jsonProg.put("STATE", DownloadFirmware.getSTATE().name());
	    			switch (DownloadFirmware.getSTATE())
	    			{
	    				case DOWNLOADING: 
	    					jsonProg.put("PROGRESS", DownloadFirmware.getProgress());
	    					break;
	    					
	    				case ERROR:
	    					jsonProg.put("ERROR_MESSAGE", DownloadFirmware.getError_msg());
	    					break;
	    					
	    				default:

	    			}	    			
					jsonCmd.put(LytFirmwareUpdate.ESITO_VAL_OK_TAG_CMD_INFO_TAG, jsonProg);
				}else if(eCategory.equals(LytFirmwareUpdateCategory.CHECK_FIRMWARE_UPDATE)){

				}else if(eCategory.equals(LytFirmwareUpdateCategory.GET_STATUS_ROM_UPDATE)){
					// Each value is read from the DownloadUpdate singleton by its own call, so the
					// three fields can come from slightly different moments of a running download.
					JSONObject jsonProg = new JSONObject();
					jsonProg.put(ROM_UPDATE_STATUS_TAG, DownloadUpdate.getInstance().getRomDownloadStatus());
					jsonProg.put(ROM_UPDATE_CURRENT_MB_DOWNLOADED_TAG, DownloadUpdate.getInstance().getCurrentBytes());
					jsonProg.put(ROM_UPDATE_TOTAL_MB_TAG, DownloadUpdate.getInstance().getTotalBytes());
					jsonCmd.put(LytFirmwareUpdate.ESITO_VAL_OK_TAG_CMD_INFO_TAG, jsonProg);
				}
				else if(eCategory.equals(LytFirmwareUpdateCategory.START_ROM_UPDATE) ){
					JSONObject jsonProg = new JSONObject();
					jsonProg.put(ROM_UPDATE_STATUS_TAG, DownloadUpdate.getInstance().getRomDownloadStatus());
					jsonProg.put(ROM_UPDATE_CURRENT_MB_DOWNLOADED_TAG, DownloadUpdate.getInstance().getCurrentBytes());
					jsonProg.put(ROM_UPDATE_TOTAL_MB_TAG, DownloadUpdate.getInstance().getTotalBytes());
					jsonCmd.put(LytFirmwareUpdate.ESITO_VAL_OK_TAG_CMD_INFO_TAG, jsonProg);
				}
			}catch (JSONException e){
				log.print(e.getMessage());
			}
		} else {
			// Any false result, including "no update available", gives RESULT NO with the same
			// fixed ERROR_MSG, so the client cannot tell a failed step from a negative check.
			try {
				jsonCmd.put(ESITO_TAG, ESITO_VAL_ERROR);
				jsonCmd.put(ESITO_VAL_ERROR_ERROR_MSG_TAG, ESITO_VAL_ERROR_ERROR_MSG_VAL);
			} catch (JSONException e) {
				log.print(e.getMessage());
			}
		}
		return jsonCmd;
	}
	

	/**
	 * Check if the update file is ready! OTA
	 * 
	 */
	private boolean checkFirmwareUpdate(){
		// An update counts as available only when CheckUpdate reports one and it is not flagged as
		// forced.
		return CheckUpdate.isUPDATE_AVAILABLE() && !CheckUpdate.isForced();
	}

	private boolean checkRomUpdate(){
		return CheckUpdateRom.romUpdateAvailable();
	}

	private boolean startRomUpdate(){
		return CheckUpdateRom.startRomUpdate();
	}
	private boolean romUpdateInProgress(){
		return CheckUpdateRom.romUpdateInProgress();
	}
	/**
	 * Start the NEW update download.
	 * 
	 */
	private static boolean downloadUpdate(){
		// Builds a central protocol client for this device's code ID, read from the server
		// database, and starts the firmware download with a finish listener. A LytException from
		// either step leaves the result false.
		boolean bRet = false;
		try {
			LytProtocolServerCentral p = new LytProtocolServerCentral(ServerDatadbController.getInstance().GetCodeID());
			FinishListener mLis = new FinishListener(){

				@Override
				public void onDownloadFinished(boolean success) {
					if (success){
					    try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					    // forza un crash dopo un download riuscito
					    String t = null;
					    int i = t.charAt(8);
					}
				}
				
			};
			bRet = p.downloadFirmware(mLis);
		} catch (LytException e) {
			//nothing to do here
		}
		
		return bRet;
	}
	
	/**
	 * True only when RESULT is exactly "OK"; a missing RESULT is caught and also gives false.
	 */
	public static boolean checkFirmwareUpdateResponseMobile(JSONObject jsonCmdAnswer){
		boolean bRet = false;
		
		try {
			String res = jsonCmdAnswer.getString(ESITO_TAG);
			if(res.compareTo(ESITO_VAL_OK) == 0){
				bRet = true;
			}
		} catch (JSONException e) {

		}
		
		return bRet;
	}


	/**
	 * Reads STATUS directly from the given object and throws JSONException when it is absent,
	 * leaving the caller to handle it.
	 */
	public static String GetFirmwareUpdateStatusResponse(JSONObject jsonCmdAnswer) throws JSONException {
		return jsonCmdAnswer.getString(ROM_UPDATE_STATUS_TAG);
	}
	/**
	 * this method check the firmware update status reply.
	 * @param jsonCmdAnswer the reply
	 * @return a DownloadState struct. with data 
	 */
	public static DownloadState checkFirmwareUpdateStatusResponseMobile(JSONObject jsonCmdAnswer){
		// Returns null unless RESULT is "OK" and CMD_INFO with STATE is present. detail holds
		// PROGRESS while DOWNLOADING, ERROR_MESSAGE on ERROR, and null otherwise. A missing key
		// also yields null.
		DownloadState ds = null;
		
		try {
			String res = jsonCmdAnswer.getString(ESITO_TAG);

			if(res.compareTo(ESITO_VAL_OK) == 0){
				JSONObject jsonObj = jsonCmdAnswer.getJSONObject(ESITO_VAL_OK_TAG_CMD_INFO_TAG);
								
				String status = jsonObj.getString("STATE");
				String detail = null;
				if (status.equals(DownloadFirmware.DownloadFirmwareStatus.DOWNLOADING.name())) {
					detail = jsonObj.getString("PROGRESS");
				} else if (status.equals(DownloadFirmware.DownloadFirmwareStatus.ERROR.name())) {
					detail = jsonObj.getString("ERROR_MESSAGE");
				}

				ds = new DownloadState(status, detail);
			}		
				 
		} catch (JSONException e) {
			jsonCmdAnswer = new JSONObject();
		}
		
		return ds;	
	}
	/**
	 * this method check the rom update reply.
	 * @param jsonCmdAnswer the reply
	 * @return true if the reply result is OK
	 */
	public static boolean checkRomUpdateResponseMobile(JSONObject jsonCmdAnswer){
		// Same rule as checkFirmwareUpdateResponseMobile: only an exact "OK" in RESULT returns
		// true.
		boolean bRet = false;

		try {
			String res = jsonCmdAnswer.getString(ESITO_TAG);
			if(res.compareTo(ESITO_VAL_OK) == 0){
				bRet = true;
			}
		} catch (JSONException e) {

		}
		return bRet;
	}

  /**
   * this method check the rom update status reply.
   * @param jsonCmdAnswer the reply
   * @return a DownloadStateRom struct. with data
   */
  public static DownloadStateRom checkRomUpdateStatusResponseMobile(JSONObject jsonCmdAnswer){
    // Parses the ROM block written for GET_STATUS_ROM_UPDATE and START_ROM_UPDATE. IN_PROGRESS
    // fills current and total from the MB keys, and ERROR puts ERROR_MESSAGE into current. Any
    // missing key is logged and the method returns null.
    DownloadStateRom ds = null;

    try {
      String res = jsonCmdAnswer.getString(ESITO_TAG);

      if(res.compareTo(ESITO_VAL_OK) == 0){
        JSONObject jsonObj = jsonCmdAnswer.getJSONObject(ESITO_VAL_OK_TAG_CMD_INFO_TAG);
        Log.d("UpdateTask", jsonCmdAnswer.toString());
        String status = jsonObj.getString(ROM_UPDATE_STATUS_TAG);
        String current = null;
        String total = null;
        if (status.equals(DownloadUpdate.DownloadRomStatus.IN_PROGRESS.name())) {
          current = jsonObj.getString(ROM_UPDATE_CURRENT_MB_DOWNLOADED_TAG);
          total = jsonObj.getString(ROM_UPDATE_TOTAL_MB_TAG);
        } else if (status.equals(DownloadUpdate.DownloadRomStatus.ERROR.name())) {
          current = jsonObj.getString("ERROR_MESSAGE");
        }

        ds = new DownloadStateRom(status, current, total);
      }

    } catch (JSONException e) {
      Log.d("UpdateTask", e.getMessage(), e);
    }

    return ds;
  }
	
	//------------------------------------------------------------------------------------------------------
	// METODI DA INTERFACCIA
	//------------------------------------------------------------------------------------------------------
	
	@Override
	public boolean checkCommandStringMatch(String strCmd) {
		boolean bRet = false;
		
		// Exact, case-sensitive match on "firmware_update"; a null string gives false.
		if((strCmd != null)&&(strCmd.compareTo(LytFirmwareUpdate.CMD_VAL) == 0)){
			bRet = true;
		}
		
		return bRet;
	}

	/**
	 * Reports the method chosen by the last createFirmwareUpdateCmdParams call; both flags are
	 * false until one has run.
	 */
	@Override
	public boolean isGETAvailable() {
		return LytFirmwareUpdate.GET;
	}

	@Override
	public boolean isPOSTAvailable() {
		return LytFirmwareUpdate.POST;
	}

	/**
	 * Starting a firmware or ROM download needs LEVEL_ADMIN, while checks and status queries
	 * accept LEVEL_USER or LEVEL_ADMIN. A missing PARAM or CATEGORY, or an unknown category,
	 * denies access.
	 */
	@Override
	public boolean checkCommandLoginLevel(ELLoginPwdCheck actualLevel, JSONObject jsonCmd) {
		boolean bRet=false;
		
	  	LytFirmwareUpdateCategory eCategory;
	  	try{
			JSONObject jsonObject = jsonCmd.getJSONObject("PARAM");
			eCategory = LytFirmwareUpdateCategory.getCategory(jsonObject.getString("CATEGORY"));
		}catch(JSONException e){
			return false;
		}

		if(eCategory == null){
			return false;
		}
		
		switch(eCategory){
		case START_ROM_UPDATE:
		case FIRMWARE_UPDATE:
			if (actualLevel.equals(ELLoginPwdCheck.LEVEL_ADMIN)) {
				bRet = true;
			}
			break;
		case CHECK_ROM_UPDATE:
		case GET_STATUS_ROM_UPDATE:
		case GET_STATUS:
		case CHECK_FIRMWARE_UPDATE:
			if ((actualLevel.equals(ELLoginPwdCheck.LEVEL_USER)) || (actualLevel.equals(ELLoginPwdCheck.LEVEL_ADMIN)) ) {
				bRet = true;
			}
			break;
		default:
			return false;
		}
		
		return bRet;
	}
}
