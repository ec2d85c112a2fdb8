package com.valnofen.lyt.protocol.commands.bluetooth;

import com.valnofen.lyt.bluetooth.BPMonitorService;
import com.valnofen.lyt.bluetooth.database.BluetoothDbController;
import com.valnofen.lyt.objects.entities.DateObj;
import com.valnofen.lyt.objects.entities.LYT_BluetoothObj;
import com.valnofen.lyt.protocol.ERecognizedHTTPCommands;
import com.valnofen.lyt.protocol.HttpAPICmdParam;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.authentication.CentralLoginProvider;
import com.valnofen.lyt.protocol.commands.LytCommand;
import com.valnofen.lyt.utilities.LYT_Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * E' il comando relativo alla gestione del bluetooth:
 * DEVICE_CONNECT: call, in modalita' pairing, dell'apposota activity per la gestione dell'associamento con il dispositivo che si vuole configurare
 * DEVICE_TURNON: call dell'operazione di turnon del dispositivo passato nel BLUETOOTHOBJ che si vuole configurare
 * DEVICE_DELETE_DATA_UNTIL: call dell'operazione di cancellazione dei dati inerenti al dispositivo passato nel BLUETOOTHOBJ che si vuole configurare, fino a FILTER.date
 * DEVICE_DELETE_ALL_DATA: call dell'operazione di cancellazione di tutti dei dati inerenti al dispositivo passato nel BLUETOOTHOBJ che si vuole configurare
 * 
 * FORMATO JSON USATO DAL MOBILE VERSO IL CENTRALE:<br>
				{<br>
					"CMD":"connect_bluetooth",<br>
						"PARAM":<br>
						{<br>
							"COMMAND_TYPE":"device_connect"/"device_turnon"/"device_delete_until"/"device_delete_all",<br>
							"BLUETOOTHOBJ":XXXXXXXXX<br>
							"FILTER"<br>
								"date" : "2013-06-15T13:45:30+02:00",<br>
						}<br>
				}<br>
 * 
 */
public class BluetoothCommand implements LytCommand {

		//variabile log
		private LYT_Log log;
		
		//custom command
		private static final String CMD_VAL = "connect_bluetooth";
		//command parameters
		private static final String PARAM_TAG = "PARAM"; 
		/**
		 * Under PARAM the command type is read from COMMAND_TYPE and matched against the lowercase
		 * strings of EBluetoothCommandType, such as "device_turnon".
		 */
		private static final String PARAM_JSON_COMMAND_TYPE = "COMMAND_TYPE";
		/**
		 * BLUETOOTHOBJ must be a nested JSON object, because the central reads it with
		 * getJSONObject and a plain string is rejected with 400.
		 */
		private static final String PARAM_JSON_DEVICE_OBJ = "BLUETOOTHOBJ";
		/**
		 * The builders put FILTER and date as sibling keys inside PARAM, not as an object nested
		 * under FILTER.
		 */
		private static final String PARAM_JSON_FILTER_TAG = "FILTER";
		private static final String PARAM_JSON_FILTER_VAL_DATE = "date";
		//diferent operation to do on the bt device
		private static final String PARAM_JSON_DEVICE_CONNECT = "device_connect"; //call, in modalita' pairing, dell'apposota activity per la gestione dell'associamento con il dispositivo
		/**
		 * The central acts only on device_turnon and device_delete_all; connect and delete_until
		 * are parsed but answered with RESULT "NO".
		 */
		private static final String PARAM_JSON_DEVICE_TURNON = "device_turnon";   //call dell'operazione di turnon del dispositivo passato nel BLUETOOTHOBJ
		private static final String PARAM_JSON_DEVICE_DELETE_UNTIL = "device_delete_until";  //call dell'operazione di cancellazione dei dati inerenti al dispositivo 
		private static final String PARAM_JSON_DEVICE_DELETE = "device_delete_all";  //call dell'operazione di cancellazione di tutti i dati inerenti al dispositivo
		//tag esito
		private static final String ESITO_TAG = "RESULT";
		//value esito OK
		private static final String ESITO_VAL_OK = "OK";
		//value esito ERROR
		private static final String ESITO_VAL_ERROR = "NO";
		//value esito ERROR ERROR MSG
		private static final String ESITO_VAL_ERROR_ERROR_MSG_TAG = "ERROR_MSG";
		/**
		 * E' il comando HTTP URL da usare per il comando bluetooth.
		 */
		public static String LINK = ERecognizedHTTPCommands.EHTTP_CMD_47_COMMAND_BLUETOOTH.getString();

		@Override
		public boolean checkCommandStringMatch( String strCmd ){
			
			// The match is exact and case-sensitive, and null never matches.
			boolean bRet = false;
			
			if( strCmd != null ){
								
				//check to see if the command is the same
				if( strCmd.compareTo( CMD_VAL ) == 0 ){
					
					bRet = true;
				}
			}
			
			return bRet;
		}
		
		@Override
		public boolean checkCommandLoginLevel(CentralLoginProvider.ELLoginPwdCheck actualLevel, JSONObject cmd) {

			/*
				CENTRAL:
			 
				This operation is allowed only for the role "LEVEL_ADMIN","LEVEL_USER"
			*/
			boolean bRet = false;

			// Any level other than admin or user is refused; a null actualLevel throws
			// NullPointerException here.
			if( actualLevel.equals( CentralLoginProvider.ELLoginPwdCheck.LEVEL_ADMIN ) || actualLevel.equals( CentralLoginProvider.ELLoginPwdCheck.LEVEL_USER ) ){
			
				bRet = true;
			}
					
			return bRet;
		}
		
		/**************/
		/*JSON FORMAT -> FROM MOBILE***********************/
		/**************/
		
		/**
		 * crea il comando json da inviare verso il Centrale per effettuare l'operazione indicata da commandType sul dispositivo
		 * @param deviceObj
		 * @param commandType
		 * @return
		 */
		public static JSONObject createBluetoothConnectCmdMobile( JSONObject deviceObj, EBluetoothCommandType commandType  ){
						
			JSONObject jsonCmd   = new JSONObject();
			JSONObject jsonParam = new JSONObject();
			try 
			{
				//add the specific LYTcommand
				jsonCmd.put( "CMD", CMD_VAL );
				//add param
				jsonParam.put( PARAM_JSON_DEVICE_OBJ, deviceObj );
				// the lowercase protocol string, e.g. "device_turnon", that the central matches
				jsonParam.put( PARAM_JSON_COMMAND_TYPE, commandType.getString() );
				//add param
				jsonCmd.put( PARAM_TAG, jsonParam );
					
			}catch ( JSONException e )
			{
				//log it
				System.out.println( "LytProtocol Exception: " + e.toString() );
				// On a JSON error the caller gets null instead of an exception.
				jsonCmd = null;
			}
			
			return jsonCmd;
		}
 						
		/**
		 * crea il comando json da inviare verso il Cnetrale per effettuare l'operazione di turnon/delete di tutti i value fino al timestamp specificato associati al dispositivo
		 * @param deviceObj
		 * @param commandType
		 * @param eFilter
		 * @param date
		 * @return
		 */
		public static JSONObject createBluetoothConnectCmdMobile( JSONObject deviceObj, EBluetoothCommandType commandType, EBluetoothCommandFilter eFilter, DateObj date  ){
			
			JSONObject jsonCmd   = new JSONObject();
			JSONObject jsonParam = new JSONObject();
			try 
			{
				//add the specific LYTcommand
				jsonCmd.put( "CMD", CMD_VAL );
				//add param
				jsonParam.put( PARAM_JSON_DEVICE_OBJ, deviceObj );
				// the lowercase protocol string, as in the overload above
				jsonParam.put( PARAM_JSON_COMMAND_TYPE, commandType.getString() );
				//add filter
				jsonParam.put( PARAM_JSON_FILTER_TAG, eFilter.toString() );
				//add value
				jsonParam.put( PARAM_JSON_FILTER_VAL_DATE, date.toString() );
				//add param
				jsonCmd.put( PARAM_TAG, jsonParam );
					
			}catch ( JSONException e )
			{
				//log it
				System.out.println( "LytProtocol Exception: " + e.toString() );
				// On a JSON error the caller gets null instead of an exception.
				jsonCmd = null;
			}
			
			return jsonCmd;
		
		}
		 
		/**************/
		/*NAMEVALUE FORMAT -> FROM MOBILE***********************/
		/**************/
		
		/**
		 * crea il comando da inviare verso il Centrale per effettuare l'operazione indicata da commandType sul dispositivo passato come parametro
		 * @param deviceObj
		 * @param commandType
		 * @return
		 */
		public static List<NameValuePair> createBluetoothConnectCmdParams( JSONObject deviceObj, EBluetoothCommandType commandType  ){
			
			List <NameValuePair> params = new ArrayList<NameValuePair>();		
			//add params
			params.add( new BasicNameValuePair(  
											HttpAPICmdParam.BluetoothCommand.BLUETOOTHOBJ.getString(),
											deviceObj.toString() ) );
			// As in the JSON builders, these name-value params use getString(), the lowercase
			// protocol value.
			params.add( new BasicNameValuePair(  
					HttpAPICmdParam.BluetoothCommand.COMMAND_TYPE.getString(),
					commandType.getString() ) );
			
			return params;
		}
		
		/**
		 * crea il comando da inviare verso il Cnetrale per effettuare l'operazione di turnon/delete di tutti i value fino al timestamp specificato associati al dispositivo
		 * @param deviceObj
		 * @param commandType
		 * @param eFilter
		 * @param date
		 * @return
		 */
		public static List<NameValuePair> createBluetoothConnectCmdParams( JSONObject deviceObj, EBluetoothCommandType commandType, EBluetoothCommandFilter eFilter, DateObj date ){
			
			List <NameValuePair> params = new ArrayList<NameValuePair>();		
			//add params
			params.add( new BasicNameValuePair(  
											HttpAPICmdParam.BluetoothCommand.BLUETOOTHOBJ.getString(),
											deviceObj.toString() ) );
			params.add( new BasicNameValuePair(  
											HttpAPICmdParam.BluetoothCommand.COMMAND_TYPE.getString(),
											commandType.getString() ) );
			
			// The date goes in as DateObj.toString(), so its wire format depends on that method.
			params.add( new BasicNameValuePair(  
			HttpAPICmdParam.BluetoothCommand.DATE.getString(),
			date.toString() ) );
			
			params.add( new BasicNameValuePair(  
			HttpAPICmdParam.BluetoothCommand.FILTER.getString(),
			eFilter.getString() ) );
			
			return params;
		}
		
		/**
		 * crea la risposta(jsonCmdAnswer) al comando inviato precedentemente dal Mobile
		 */
		@Override
		public JSONObject createResponseCentral( JSONObject jsonCmd, 
												 LytProtocol protoco, 
												 LytProtocol.EProtocolVersion protocolVersion ) throws LytException {

			//log
			this.log = new LYT_Log( BluetoothCommand.class );
			
			/*
			 * get needed value
			 */
			//get the parameter section
			JSONObject jsonParam; 
			try{
				// Each required field is checked in turn and a missing one becomes a 400 error
				// with its own message.
				jsonParam = jsonCmd.getJSONObject(PARAM_TAG);
				
			}catch ( JSONException e )
			{
				throw new LytException( 400, "provide the "+PARAM_TAG+" tag" );
			}
			
			
			//get the command type
			EBluetoothCommandType etype;
			try{
				
				// An unknown COMMAND_TYPE string gives null and does not raise 400; it ends in the
				// generic "NO" answer below.
				etype = EBluetoothCommandType.getBluetoothCommandTypeFromString( jsonParam.getString(PARAM_JSON_COMMAND_TYPE)  );
				
			}catch ( JSONException e )
			{
				throw new LytException( 400, "provide the command Type" );
			}
			
			
			//get the device obj
			LYT_BluetoothObj obj;
			try{
				
				// obj is never null after a constructor call, so the obj != null tests below only
				// guard the type.
				obj = new LYT_BluetoothObj( jsonParam.getJSONObject(PARAM_JSON_DEVICE_OBJ)  ); 
				
			}catch ( JSONException e )
			{
				throw new LytException( 400, "provide the BluetoothObj" );
			}
			
			
			/*
			 * do the job
			 */
			try {							
				//check the command
				if( obj != null && (
						etype == EBluetoothCommandType.DEVICE_TURNON ) ){
					
					//execute the command
					if( turnOn(obj, etype) ){
						
						// The result is written into the request object itself, which is returned
						// as the answer.
						jsonCmd.put( ESITO_TAG, ESITO_VAL_OK );
					}
					else{
						
						//error
						jsonCmd.put( ESITO_TAG, ESITO_VAL_ERROR );
						jsonCmd.put( ESITO_VAL_ERROR_ERROR_MSG_TAG, "Something's wrong" ); //TODO: usare costante del protocollo
					}
				}
				else if (  obj != null && (
						etype == EBluetoothCommandType.DEVICE_DELETE_ALL_DATA ) ){
					
					//execute the command
					if( deleteAll(obj) ){
						
						jsonCmd.put( ESITO_TAG, ESITO_VAL_OK );
					}
					else{
						
						//error
						jsonCmd.put( ESITO_TAG, ESITO_VAL_ERROR );
						jsonCmd.put( ESITO_VAL_ERROR_ERROR_MSG_TAG, "Something's wrong" ); //TODO: usare costante del protocollo
					}
				}
				else{
					
					//error
					jsonCmd.put( ESITO_TAG, ESITO_VAL_ERROR );
					jsonCmd.put( ESITO_VAL_ERROR_ERROR_MSG_TAG, "Something's wrong" );//TODO: usare costante del protocollo
				}
				
			} catch (JSONException e){
				
				LYT_Log log =new LYT_Log(BluetoothCommand.class);
				log.print(e.getMessage());
				// JSON errors while writing the answer are logged and rethrown without a status
				// code.
				throw new LytException("errore nel commando: "+e.getMessage());
			}
			
			return jsonCmd;
		}	
	
		/**
		 * cancella i valori associati al dispositivo
		 * @param obj
		 * @return
		 */
		private boolean deleteAll(LYT_BluetoothObj obj) {
			
			BluetoothDbController mdb=BluetoothDbController.getInstance();
			
			// Deletion is keyed on the device ID held in the object sent by the mobile, not on its
			// address.
			return mdb.deleteAllBPMonitor(obj.getID());
		}

		/**
		 * turn on del dispositivo
		 * @param obj
		 * @param t
		 * @return
		 */
		private boolean turnOn(LYT_BluetoothObj obj,EBluetoothCommandType t) {
			/*TODO gestire return per corretta comunicazione al mobile*/
			String macAddress;
			int deviceID;
			boolean bRet = false;
			if(t==EBluetoothCommandType.DEVICE_TURNON)
			{
				macAddress=obj.getDeviceAddress();
				deviceID=obj.getID();
				// run() is called directly, so the monitor work runs on the calling request thread
				// and turnOn returns true whenever the type matches.
				BPMonitorService mservice=new BPMonitorService(macAddress,deviceID);
				mservice.run();
				bRet =true;
			}
			return bRet;
		}

		@Override
		public boolean isGETAvailable() {
			
			return false;
		}

		@Override
		public boolean isPOSTAvailable() {

			return true;
		}	

		/*check response*/
		
		/**
		 * check response from central
		 * @param jsonCmdAnswer
		 * @return
		 */
		public static boolean checkBluetoothConnectResponseMobile( JSONObject jsonCmdAnswer ){

			boolean bRet = false;			

			try{
				
				// A missing RESULT tag counts as failure, not as an exception.
				if( jsonCmdAnswer.getString( ESITO_TAG ).compareTo( ESITO_VAL_OK ) == 0 ){
					
					bRet = true;
				}

			}catch ( JSONException e){
				
				//do nothing
			}		


			return bRet;
		}	
		
		/**
		 * tipi dei comandi possibili
		 */
		public enum EBluetoothCommandType{
			
			DEVICE_CONNECT ( PARAM_JSON_DEVICE_CONNECT ), //call, in modalita' pairing, dell'apposota activity per la gestione dell'associamento con il dispositivo che si vuole configurare
				DEVICE_TURNON      ( PARAM_JSON_DEVICE_TURNON ), //call dell'operazione di turnon del dispositivo passato nel BLUETOOTHOBJ che si vuole configurare
				DEVICE_DELETE_DATA_UNTIL    ( PARAM_JSON_DEVICE_DELETE_UNTIL ), //call dell'operazione di cancellazione dei dati inerenti al dispositivo passato nel BLUETOOTHOBJ che si vuole configurare, fino a FILTER.date
				DEVICE_DELETE_ALL_DATA ( PARAM_JSON_DEVICE_DELETE ); //call dell'operazione di cancellazione di tutti dei dati inerenti al dispositivo passato nel BLUETOOTHOBJ che si vuole configurare

			private String str;
			private EBluetoothCommandType( String str ){
				
				// Each constant keeps its own copy of the protocol string.
				this.str = new String( str );
			}
			public String getString(){

				return new String( str );
			}
			//TODO: controllare che funzioni
			public static EBluetoothCommandType getBluetoothCommandTypeFromString( String str )
			{		
				EBluetoothCommandType rVal = null;			

				//search for the method type
				if( str != null )
				{			
					for( EBluetoothCommandType ie : EBluetoothCommandType.values() )
					{			
						// Lookup is exact and case-sensitive; no match or null input gives null.
						if( ie.getString().compareTo( str ) == 0 )
						{			
							rVal = ie;
							break;
						}
					}		
				}

				return rVal;
			}
		}

			/**
			 * filtri possibili da applicare al comando
			 */
			public enum EBluetoothCommandFilter{
				
				FILTER_DATE    ( PARAM_JSON_FILTER_VAL_DATE );

				private String str;
				private EBluetoothCommandFilter( String str ){
					
					this.str = new String( str );
				}
				public String getString(){

					return new String( str );
				}
				//TODO: usare questa funzione per controllare il valore della variabile all'arrivo del comando dal mobile
				public static EBluetoothCommandFilter getBluetoothCommandFilterFromString( String str )
				{		
					EBluetoothCommandFilter rVal = null;			

					//search for the method type
					if( str != null )
					{			
						for( EBluetoothCommandFilter ie : EBluetoothCommandFilter.values() )
						{			
							// Exact match only; an unknown or null filter string gives null.
							if( ie.getString().compareTo( str ) == 0 )
							{			
								rVal = ie;
								break;
							}
						}		
					}

					return rVal;
				}
			}

}
