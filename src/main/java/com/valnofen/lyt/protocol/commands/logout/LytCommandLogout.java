package com.valnofen.lyt.protocol.commands.logout;

import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.authentication.CentralLoginProvider;
import com.valnofen.lyt.protocol.commands.LytCommand;
import com.valnofen.lyt.utilities.LYT_Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe incaricata di creare e interpretare il comando di logout
 * {@code "CMD": }{@value #CMD_VAL}
 * 
 * Esempio:
 * 
 * {"CMD": "logout"}
 * 
 * La risposta restituira l'esito dell'operazione, 
 * possibile errore, oppure il comando eseguito a buon fine
 * 
 * {@code
 * { 
 *   "CMD": "logout",
 *   "RESULT": "OK"
 * }
 * }
 * 
 * Se si presenta un errore, il comando di risposta sara come di seguito:
 * {@code
 * { 
 *   "CMD": "logout",
 *   "RESULT": "NO"
 * }
 * }
 */
public class LytCommandLogout implements LytCommand{
	
	/**
	 * valore della chiave del tag JSON contenente il comando
	 */
	private static final String CMD_VAL = "logout";

	/**
	 * chiave del tag JSON contenente l'esito della logout
	 */
	private static final String ESITO_TAG = "RESULT";
	/**
	 * valore della chiave del tag JSON contenente l'esito positivo della logout
	 */
	private static final String ESITO_VAL_OK = "OK";
	/**
	 * valore della chiave del tag JSON contenente l'esito negativo della logout
	 */
	private static final String ESITO_VAL_ERROR = "NO";
	
	/**
	 * valore della chiave del tag JSON contenente la stringa relativa all'errore
	 */
	private static final String ESITO_VAL_ERROR_ERROR_MSG_TAG = "ERROR_MSG";
	
	private LYT_Log log = new LYT_Log(LytCommandLogout.class);
		
	@Override
	public boolean checkCommandStringMatch(String strCmd) {
		
		// A null string or anything other than exactly "logout" (case-sensitive) returns false.
		boolean bRet = false;
		
		// controllo sul comando
		if(strCmd != null) {
			// in caso di match restituisco true
			if(strCmd.compareTo(CMD_VAL) == 0)
				bRet = true;
		}
		
		// restituisco se il controllo ha avuto successo
		return bRet;
		
	}

	@Override
	public boolean checkCommandLoginLevel(
			CentralLoginProvider.ELLoginPwdCheck actualLevel, JSONObject cmd) {		
		// Logout is accepted at every login level, so the command is never refused for lack of
		// authentication.
		return true;
	}
	
	/**
	 * metodo statico che consente di creare un comando riguardante
	 * l'operazione di logout
	 * 
	 *  {@code "CMD": }{@value #CMD_VAL}
	 * 
	 * @return l'oggetto JSON riempito; null in caso di errore
	 * 
	 * 
	 */
	public static JSONObject createLogoutCmdMobile() {
		
		JSONObject jsonCmd = new JSONObject();
		
		try {
			// al comando aggiungo il comando di logout
			jsonCmd.put("CMD", CMD_VAL);
		} catch (JSONException e) {
			System.out.println("LytProtocol Exception: "+e.toString());
			// On failure the method returns null instead of throwing, so callers must check for
			// null before sending.
			jsonCmd = null;
		}
					
		return jsonCmd;
	}
	
	/**
	 * metodo che consente di creare la risposta del server centrale al comando 
	 * di logout
	 * 
	 *  {@code "CMD": }{@value #CMD_VAL}
	 * 
	 * @param jsonCmd oggetto JSON contenete la chiave del comando
	 * @param protocol protocollo da utilizzare
	 * @param protocolVersion versione dell'interprete del protocollo
	 * 
	 * @return l'oggetto JSON riempito con l'esito
	 * 
	 * @throws LytException errore nella creazione dei dati JSON
	 * 
	 */
	@Override
	public JSONObject createResponseCentral(JSONObject jsonCmd, LytProtocol protocol, LytProtocol.EProtocolVersion protocolVersion) throws LytException {
		// The request object is filled in and returned as the response, so "CMD" stays "logout". A
		// false from removeSession yields "NO", and no ERROR_MSG is written here.
		try {
			
			// rimozione sessione
			if(protocol.removeSession())
				// inserisco il tag per l'esito ok
				jsonCmd.put(ESITO_TAG, ESITO_VAL_OK);
			else
				// inserisco il tag per l'esito negativo
				jsonCmd.put(ESITO_TAG, ESITO_VAL_ERROR);

			// restituisco l'oggetto ottenuto
			return jsonCmd;
			
		} catch (JSONException e) {
			System.out.println("LytProtocol Exception: "+e.toString());
			// The JSON error is rethrown as LytException, so callers only handle the protocol's
			// own exception type.
			throw new LytException("errore nel commando: "+e.getMessage());
		}
		
	}
	
	/**
	 * metodo che consente di controllare il risultato del comando di logout
	 * inviata dalla centrale rispetto all'applicazione 
	 * 
	 * @param jsonCmdAnswer comando esteso contenente la risposta della centrale
	 * 
	 * @return true in caso di successo; false altrimenti
	 * 
	 * 
	 */
	public static Boolean checkLogoutResponseMobile(JSONObject jsonCmdAnswer) {
		
		Boolean retVal = false;
		
		try {
			
			// verifico se l'esito e' positivo
			if(jsonCmdAnswer.getString(ESITO_TAG).compareTo(ESITO_VAL_OK) == 0) {
				retVal = true;
			}
			
		} catch (JSONException e) {
			System.out.println("LytProtocol Exception: "+e.toString());
		}
					
		return retVal;
	}

	@Override
	public boolean isPOSTAvailable() {
		// The logout command is accepted only over POST, never over GET.
		return true;
	}

	@Override
	public boolean isGETAvailable() {
		return false;
	}

}
