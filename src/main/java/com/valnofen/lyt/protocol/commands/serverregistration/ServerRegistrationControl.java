/*
 * Drives the registration and unlinking of this device with a remote server, tracking two
 * persisted states: what the server answered (not registered, registered, not valid) and which
 * action is running (idle, registering, unlinking). A lazily created single instance restores both
 * states, the stored remote user and the device name from the local database controller. The
 * synchronized entry points start a RegistrationRunnable on the worker thread only when the action
 * state is IDLE and that thread is NEW or TERMINATED, setting the in-progress state first. The
 * runnable posts to the server or unlinks, then writes the outcome back to the fields and the
 * database, and getRegistrationStatus reports a snapshot of both states and the name.
 */
package com.valnofen.lyt.protocol.commands.serverregistration;

import android.content.res.Resources;

import com.example.lycresourcelibaray.R;
import com.valnofen.lyt.flavors.LytGlobalValues;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocolserver.LytProtocolServerCentral;
import com.valnofen.lyt.serverdata.database.ServerDatadbController;
import com.valnofen.lyt.serverdata.database.ServerListHandler;
import com.valnofen.lyt.utilities.IpUtils;
import com.valnofen.lyt.utilities.LytHosts;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gestisce l'equipaggiamento alla piattaforma remota
 */

public class ServerRegistrationControl {
	
	/**
	 * Local store for both state codes, the registration code ID, the remote user and the device
	 * name, read at construction and written by the worker.
	 */
	ServerDatadbController dbController;
	
	//////////////////////////////
	//	MEMBER
	//	actions states
	ERegistrationActionStatus 	regActionStatus;
	/**
	 * Last known server-side outcome; deregistration is only accepted while this is REGISTERED.
	 */
	ERegistrationStatus 		regStatus;
		
	String username = null;
	/**
	 * Held only in memory and never loaded from the database, so it is null until
	 * registerLytOnServer supplies it; changeLytName re-registers only when it is non-null.
	 */
	String password = null;
	String	lytName;
	String macaddress; 
	
	/**
	 * oggetto registration control singleton
	 */
	static ServerRegistrationControl istance = null;  

	/**
	 * Thread registration control 
	 */
	Thread threadRegister  	= null;
		
	/**
	 * costruttore  
	 */
	private ServerRegistrationControl(){
		// Stored codes are text and are parsed to ints; codes the enums do not know fall back to
		// IDLE and NOT_REGISTERED through their lookup methods.
		dbController = ServerDatadbController.getInstance();
		
		
		String str = dbController.GetRegCmdStatus();
		if( str == null )
			regActionStatus = ERegistrationActionStatus.IDLE;
		else
			regActionStatus = ERegistrationActionStatus.getActionStatus(Integer.valueOf(str));
		
		regStatus = ERegistrationStatus.NOT_REGISTERED;
		str = dbController.GetRegStatus();
		if( str == null )
			regStatus = ERegistrationStatus.NOT_REGISTERED;
		else
			regStatus = ERegistrationStatus.getStatus(Integer.valueOf(str));
		
		
		username = dbController.GetUserRemote();
        lytName = dbController.GetLYT_Name();
        // When no name was ever stored, registration posts this default name.
        if( lytName==null )
            lytName="LytCentralDebug";
        
        macaddress = IpUtils.getWifiMACAddress();
		
		// The thread is created but not started, so it is in state NEW and registerLytOnServer can
		// start it directly on its first call.
		threadRegister  = new Thread(new RegistrationRunnable(true),"threadRegister");
	}
	
	/**
	 * Creates the instance on the first call and returns that same instance on later calls.
	 */
	public static ServerRegistrationControl getIstance() {
		if(istance==null)
			istance = new ServerRegistrationControl();
		return istance;
	}
    
	/**
	 * Stati lato server  
	 */
	public static enum ERegistrationStatus				{ NOT_REGISTERED(0), REGISTERED(1), REGISTRATION_NOT_VALID(2);
		public int code; 
		ERegistrationStatus(int code){
			this.code = code;
		}
		/**
		 * Linear scan over the constants; an unknown code such as 5 falls back to NOT_REGISTERED.
		 */
		public static ERegistrationStatus getStatus(int code){
			for(ERegistrationStatus s : ERegistrationStatus.values())
				if(s.code == code)
					return s;
			return NOT_REGISTERED;
		};
		
		/**
		 * Maps each constant to its localized resource text and returns a new String built from
		 * it.
		 */
		public String getString(Resources res){
			String s = null;
			switch (this) {
			case NOT_REGISTERED:
				s = res.getString(R.string.not_registered);
				break;
			case REGISTERED:
				s = res.getString(R.string.registered);
				break;
			case REGISTRATION_NOT_VALID:
				s = res.getString(R.string.registration_not_valid);
				break;
			default:
				break;
			}
			return new String(s);
		}
	}
	
	public static enum ERegistrationActionStatus 	{ IDLE(0), REGISTRATION_IN_PROGRESS(1), UNLINK_IN_PROGRESS(2);
	public int code;
	ERegistrationActionStatus(int code){
		this.code= code;
	}
	
	/**
	 * An unknown code such as 7 maps to IDLE, so an unrecognized stored value lets new actions
	 * start.
	 */
	public static ERegistrationActionStatus getActionStatus(int code){
		for(ERegistrationActionStatus s : ERegistrationActionStatus.values())
			if(s.code == code)
				return s;
		return IDLE;
	};
	
	
	};
		
    /**
     * descrizione dei possibili messaggi inviati dal server alla conferma/annullamento di una richiesta di registrazione
     * a tradurre su stringhe json
     */
	enum ERegistrationServerResponse {
		SUCCESS("success"),
		ERROR("error");
		String regString;
		ERegistrationServerResponse(String s){
			this.regString = s;
		}

	    /**
	     * @param responseString stringa ricevuta dal server
	     * @return la risposta corrispondente, null se non riconosciuta
	     */
		static ERegistrationServerResponse fromString(String responseString) {
	    	if(responseString==null)
	    		return null;
	    	
	    	// Match is exact and case-sensitive: "success" maps to SUCCESS while "Success" gives
	    	// null.
	    	for(ERegistrationServerResponse eReg : ERegistrationServerResponse.values()){
	    		if(eReg.regString.compareTo(responseString) ==0)
	    			return eReg;
	    	}
	    	return null;
	    }
	}
		
	/**
	 * lavoro di registrazione laty sul server 
	 */
	class RegistrationRunnable implements Runnable{
		/**
		 * True runs the registration POST, false runs the unlink branch.
		 */
		boolean register = false;
		
		RegistrationRunnable(boolean register){
			this.register = register;
		}
		public void run() {
			try {
				// The server host is read on every run, so each attempt targets the current
				// instance; a LytException here ends the run in the catch at the bottom.
				String SERVER = ServerListHandler.getInstance().get_current_instance();
				String LYT_REGISTRATION_URI = "https://" + SERVER + "/ServerLYT/LYT_Server/LYT_Registration.php";
				String LYT_UNLINK_URI 		= "https://" + SERVER + "/ServerLYT/LYT_Server/LYT_Unlink.php";
				
				boolean errorFlag = false;
				JSONObject jsonResponse = null;
				
		        HttpClient 		httpclient;
		        HttpResponse 	response=null;
		   
		        // Create a new HttpClient and Post Header
		        httpclient = new DefaultHttpClient(); 
		        
		        if(register){
		        	
		        	HttpPost httppost = new HttpPost(LytHosts.url(LYT_REGISTRATION_URI));
		        	try {
		        		// Add your data
		        		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
		        		nameValuePairs.add(new BasicNameValuePair("POST_USERNAME", username));
		        		nameValuePairs.add(new BasicNameValuePair("POST_PASSWORD", password));
		        		nameValuePairs.add(new BasicNameValuePair("POST_LYTNAME",  lytName));
		        		nameValuePairs.add(new BasicNameValuePair("POST_MAC",  macaddress));
		        		// The four credentials and device fields are sent as a URL-encoded form
		        		// body.
		        		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		        		// Execute HTTP Post Request
		        		response = httpclient.execute(httppost);
		        		// A body that is not valid JSON is handled like a transport failure.
		        		try{
			        		// get json response
			        		jsonResponse = new JSONObject(EntityUtils.toString(response.getEntity()));
		        		}catch (Exception e) {
							errorFlag = true;
						}
		        	} catch (ClientProtocolException e) {
		        		errorFlag = true;
		        	} catch (IOException e) {
		        		errorFlag = true;
		        	}
		        	
		        	// A missing RESULT key throws JSONException, which also sets errorFlag.
		        	if(!errorFlag){
		        		try {
		        			ERegistrationServerResponse eReg = ERegistrationServerResponse.fromString(jsonResponse.getString("RESULT"));

		        			// RESULT values other than "success" or "error" give null, and then
		        			// this block writes neither state nor database.
		        			if(eReg!=null){
		        				switch (eReg) {
		        				case SUCCESS:{
		        					regStatus = ERegistrationStatus.REGISTERED;
		        					// The server-issued code is stored as the code ID alongside
		        					// the user and name, so they are restored on the next
		        					// construction.
		        					String regCode = jsonResponse.getString("REGISTRATION_CODE");
		        					

		        					// tutto ok aggiorniamo lo status
		        					regActionStatus = ERegistrationActionStatus.IDLE;
		        					
		        					// The action code is saved as text because the constructor
		        					// parses it back with Integer.valueOf.
		        					dbController.SetRegCmdStatus(""+regActionStatus.code);
		        					dbController.SetRegStatus(regStatus.code);
		        					dbController.SetCodeID(regCode);
		        					dbController.SetUserRemote(username);
		        					dbController.SetLYT_Name(lytName);
		        					

		        					break;
		        				}


		        				// Any other recognized answer, that is "error", marks the
		        				// registration as not valid and persists that.
		        				default:{
		        					regStatus = ERegistrationStatus.REGISTRATION_NOT_VALID;
		        					regActionStatus = ERegistrationActionStatus.IDLE;
		        					dbController.SetRegCmdStatus(""+regActionStatus.code);
		        					dbController.SetRegStatus(regStatus.code);
		        					break;
		        				}
		        				}
		        			}

		        		} catch (JSONException e) {
		        			errorFlag = true;
		        		}
		        	}else{
		        		errorFlag = true;
		        	}

		        	// On this path only the in-memory action state is reset; regStatus and the
		        	// stored codes keep their previous values.
		        	if(errorFlag)
		        		regActionStatus = ERegistrationActionStatus.IDLE;                
		        }else{

		        	// rikieste di deregistrazione
		        	LytProtocolServerCentral protocol = new LytProtocolServerCentral(dbController.GetCodeID());
		        	// The unlink uses the stored code ID; the local state below is cleared after
		        	// the call returns, without reading any result from it.
		        	protocol.unlink();

		        	regStatus = ERegistrationStatus.NOT_REGISTERED;
		        	regActionStatus = ERegistrationActionStatus.IDLE;
                    
		        	dbController.SetRegCmdStatus(""+regActionStatus.code);
		        	dbController.SetRegStatus(regStatus.code);
		        	// The code ID is reset to "0" only when the hub id flag is off; with it on the
		        	// stored ID is kept.
		        	if (!LytGlobalValues.hub_id_enable) {
                        dbController.SetCodeID("0");
                    }

		        	// Credentials are cleared in memory and the stored remote user is emptied as
		        	// well.
		        	username = "";
		        	password = "";
		        	dbController.SetUserRemote(username);
		        }
		          
			} catch (LytException e) 
            {
				// no server to ask (no server list yet): the registration ends, as on a failed request
				regActionStatus = ERegistrationActionStatus.IDLE;
			}
		}
	}
			
    /**
     * effettua la registrazione del BOX su remoto
     * @param user
     * @param pwd
     */
    public synchronized boolean registerLytOnServer( String user, String pwd){
    	
		boolean bRet = false;
		// A new registration is accepted only from IDLE; any action already in progress returns
		// false.
		switch (regActionStatus) 
		{
		case IDLE:
			{
				Thread.State tState = threadRegister.getState();
				switch (tState) 
				{
				case NEW:
				case TERMINATED:
				{
					// Id ok ready to go 
					if(tState == Thread.State.TERMINATED){
						// A terminated thread cannot be restarted, so a fresh one is built around
						// a registering runnable.
						threadRegister  = new Thread(new RegistrationRunnable(true),"threadRegister");
					}
					
					// Credentials are set before the thread starts so the runnable reads the new
					// values.
					this.username = user;
					this.password = pwd;
					// The in-progress state is set before starting, so any other synchronized call
					// made meanwhile sees the action as busy and returns false.
					regActionStatus = ERegistrationActionStatus.REGISTRATION_IN_PROGRESS;
					threadRegister.start();
					
					bRet = true;
					break;
				}
				default:
					break;
				}
				break;
			}
			default:
				bRet = false;
				break;
		
		}
		
		return bRet;
	};
	
	
    /**
     * Tentativo di deregistrazioe
     * @return			true  --> la deregistrazione e' stata avviata
     * 					false --> nessuna registrazione attiva o operazione gia' in corso
     */
    public synchronized boolean deregisterLytFromServer(){
    	boolean bRet = false;
		switch (regActionStatus) 
		{
		case IDLE:
			{
				// Unlinking is attempted only when the device is registered; otherwise the method
				// returns false.
				if(regStatus==ERegistrationStatus.REGISTERED){
					Thread.State tState = threadRegister.getState();
					switch (tState) 
					{
					// The thread is always rebuilt here because it must run an unlinking runnable
					// rather than the registering one created earlier.
					case NEW:
					case TERMINATED:
					{
						// Id ok ready to go 
						threadRegister  = new Thread(new RegistrationRunnable(false),"threadRegister");
						
						regActionStatus = ERegistrationActionStatus.UNLINK_IN_PROGRESS;
						threadRegister.start();
						
						bRet = true;
						break;
					}
					default:
						break;
					}
				
				}
				break;
			}
			default:
				bRet = false;
				break;
		
		}
    	
    	return bRet;
    }
    
    /**
     * Modifica del nome dell'LYT
     * @param lytName
     * 
     * 
     * @return			true  --> il nome è stato cambiato sul DB locale e su server remoto
     * 					false --> se si sta facedo un operazine un genere e il nome è lo stesso
     * 					il nome è stato cambiato nel db loale ma non autoaticamente su server
     * 					remoto
     */
    public synchronized boolean changeLytName(String lytName){
                    	
    	boolean bRet = false;
    	// Only IDLE accepts a rename; in any other action state nothing is stored and false is
    	// returned.
    	switch (regActionStatus)
		{
		case IDLE:
		{
			bRet = true;
			// The name is stored locally first; if the device is registered and a password is
			// known, registration is re-run so the server gets the new name, and true is returned
			// whether or not that re-run starts.
			this.lytName = new String(lytName);
			dbController.SetLYT_Name(lytName);
			
			if(regStatus==ERegistrationStatus.REGISTERED && password!=null){
				registerLytOnServer(username, password);
			}
			
		}
    	}
    	
    	return bRet;
    } 
	
    /**
     * Immutable-style snapshot handed to callers so they need not read the controller's fields
     * directly.
     */
    public static class ServerStatus{
    	public ERegistrationActionStatus 	controllerStatus;
    	public ERegistrationStatus 			registrationStatus;
    	public String 						lytName;
    	
    	public ServerStatus(ERegistrationActionStatus controllerStatus, ERegistrationStatus registrationStatus, String lytName) {
			this.controllerStatus 	= controllerStatus;
			this.registrationStatus = registrationStatus;
    		this.lytName = new String(lytName);
		}
    }
    
    /**
     * Synchronized so the snapshot is taken while holding the same lock the entry points use.
     */
    public synchronized ServerStatus getRegistrationStatus(){
    	
    	return new ServerStatus(regActionStatus, regStatus, lytName);
    }
  
}
