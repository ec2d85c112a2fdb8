package com.valnofen.lyt.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.event.database.Event_V2_Generator;
import com.valnofen.lyt.localserver.connection.incoming.httpserver.webserver.connections.ConnectionData;
import com.valnofen.lyt.localserver.connection.incoming.httpserver.webserver.connections.ConnectionManager;
import com.valnofen.lyt.localserver.connection.incoming.httpserver.webserver.connections.WifiConnectionData;
import com.valnofen.lyt.objects.entities.LYT_EventObj_V2;
import com.valnofen.lyt.objects.entities.LYT_WifiDataObj;
import com.valnofen.lyt.objects.entities.LYT_WifiNetworkObj;
import com.valnofen.lyt.wifi.database.wifiDbController;

import java.util.HashMap;

/**
 * Singleton monitor that checks for internet in an endless loop on its own thread and falls back
 * from wi-fi to LAN, then to SIM.
 */
public class CheckInternetConnection {

	//time to sleep thread when internet works with wi-fi and sim is detected
	private final static long DEFAULT_SLEEP_INTERNET_WITH_SIM=300000;
	//time to sleep thread when internet works 
	private final static long DEFAULT_SLEEP_INTERNET=60000;
	//time to sleep thread, waiting for internet to return
	private final static long DEFAULT_SLEEP_NO_INTERNET=30000;
	
	//wait time after has go back in ap and before apply the new wi-fi configuration
	private final static long WAIT_TO_BACK_AP=2000;
	//wait time after has enable wi-fi or lan
	private final static long WAIT_TO_ENABLE_WIFI_OR_LAN=15000;
	//tempo di attesa prima di rifare controlli
	private final static long WAIT_CONNECTION=15000;
	
	private static final String NO_INTERNET="NO INTERNET";
	private static final String TRY_SIM="TRY WITH SIM";
	private static final String INTERNET_RETURNED="INTERNET RETURNED";
	
	//Constants used during wi-fi configuration
	private static final int TYPE_NO_PASSWD = 0x11;
    private static final int TYPE_WEP = 0x12;
    private static final int TYPE_WPA = 0x13;
	
	private static CheckInternetConnection sInstance=null;
	
	private HashMap<String, String> hashmap=new HashMap<String, String>();
	
	//numero di volte che il sistema prova a riconnettersi
	private static final int retry=5;
	
	/**
	 * Runs cycle, which never returns, after a 7 s delay, so the thread lives as long as the
	 * process.
	 */
	private Thread thread= new Thread(new Runnable()
	{
		@Override
		public void run()
		{
			try {Thread.sleep(7000);} catch (InterruptedException e) {}
			cycle();
		}
	});
	
	
	/**
	 * The thread is started only on the first call; later calls return the same running instance.
	 */
	public static synchronized CheckInternetConnection getInstance() 
	{
		if(sInstance==null)
		{
			sInstance=new CheckInternetConnection();
			sInstance.thread.start();	
		}
		return sInstance;
	}
	
	private CheckInternetConnection(){}
	
	private void cycle()
	{
        WifiManager wifi = (WifiManager)LytApplication.getAppContext().getSystemService(Context.WIFI_SERVICE);
        
		RuntimeUtils r=RuntimeUtils.getInstance();
		MyLog.d("CheckInternetConnection", "STARTED ");
        while(true)
        {
        	MyLog.d("CheckInternetConnection", "Restart ! ");
        	//controlla connessione internet
        	while(r.checkInternet())
        	{
        		//se il wi-fi è acceso ma non connesso allora rifai la configurazione
        		if(wifi.isWifiEnabled() && !isWifiConnected())
        		{
        			// Even while internet works, a wi-fi that is enabled but not marked CONNECTED
        			// is reset to AP mode and then reapplied after 5 minutes.
        			backInAP();
					try 
					{
						Thread.sleep(DEFAULT_SLEEP_INTERNET_WITH_SIM); //5 min
					} 
					catch (InterruptedException e) {} 
        			startWifi();
					try {Thread.sleep(WAIT_TO_ENABLE_WIFI_OR_LAN);} catch (InterruptedException e) {}
        			
        		}
        		else
        		{
        			//internet funziona --> aspetta N secondi
    				try {Thread.sleep(DEFAULT_SLEEP_INTERNET);} catch (InterruptedException e) {}
        		}
        	}
        	
        	//il check internet ha dato esito NEGATIVO
        	sendEvent(NO_INTERNET,"");
   				
   			// Polls up to 11 times at 30 s each, about 5.5 minutes, before treating the outage as
   			// real.
   			int j=0;
   			while(j<=10 && !r.checkInternet())
   			{
   				j++;
   				MyLog.d("CheckInternetConnection", "No internet... "+String.valueOf(j));
   				try 
   				{
					Thread.sleep(DEFAULT_SLEEP_NO_INTERNET);
				} catch (InterruptedException e) {}
   			}
   				
   			if(!r.checkInternet())
        	{
        		//internet NON funziona
        		sendEvent(NO_INTERNET,"");
        		//controlla se il wi-fi è acceso
        		//se non lo è verifica il LAN
        		//se non è connesso controlla il sim
        			
        		if(wifi.isWifiEnabled()) //controllo wifi abilitato
        		{
        			MyLog.d("CheckInternetConnection", "WIFI  enabled");
        			int i=0;
        			// Runs retry+1 attempts, i = 0..5; i<=retry after the loop means internet came
        			// back.
        			while(i<=retry) //tentativi fatti con il wi-fi
        			{
            			if(!wifi.isWifiEnabled())
            			{
            				MyLog.d("CheckInternetConnection", "!!!Wifi disabled!!!");
            				//è stato disabilitato il wi-fi
            				//controlla se il sim è disponibile
            				i=retry+1;
            				break;
            			}
        				if(!r.checkInternet()) //internet non funziona
        				{
        					//provo per retry
        					//SE ARRIVO ALL'ULTIMO TENTATIVO...
        					if(i==retry) //se ho raggiunto l'ultimo retry...
                			{
                				sendEvent(NO_INTERNET,"WIFI");
                				//controllo il sim 
                				if(!isSimDetected())
                				{
                					//sim non trovata --> riavvia il wifi e ricontolla
                					i=0;
                					MyLog.d("CheckInternetConnection", "Disconnect/reconnect wifi");
                					backInAP();
    								try {Thread.sleep(WAIT_TO_BACK_AP);} catch (InterruptedException e) {}
    		                		startWifi();
    								try {Thread.sleep(WAIT_TO_ENABLE_WIFI_OR_LAN);} catch (InterruptedException e) {}
    	                				
                					i++;
                					continue;
                				}
                			}
                			try {Thread.sleep(DEFAULT_SLEEP_NO_INTERNET);} catch (InterruptedException e) {}
        				}
        				else
        				{
        					//internet funziona
        					sendEvent(INTERNET_RETURNED,"");
        					MyLog.d("CheckInternetConnection", "Internet works with wifi");
                			try {Thread.sleep(DEFAULT_SLEEP_INTERNET);} catch (InterruptedException e) {}
        					break;
        				}
        				i++;
        			}
        				
        			// A break on the final attempt (i == retry) also returns to the internet check.
        			if(i<=retry) //esci e torna al controllo dell'internet
        			{
        				MyLog.d("CheckInternetConnection", "Exit with internet (wifi)");
        				continue;
        			}
        				
        			//tutti i tentativi con il wi-fi sono falliti tutti --> provare con sim
            		sendEvent(NO_INTERNET,"WIFI");
    				MyLog.d("CheckInternetConnection", "no internet with wifi , try with sim");
        			//controllo il sim 
    				if(isSimDetected()) //il sim è presente
    				{
    					//provare con sim --> prova per retry
    					sendEvent(TRY_SIM,"");
    					// Wi-fi is dropped to AP mode so that the mobile link gets used, and it is
    					// restored once the SIM gives internet.
    					backInAP();
						try {Thread.sleep(WAIT_TO_BACK_AP);} catch (InterruptedException e) {}
						i=0;
						while(i<=retry)
						{
							//se il sim è stato rimosso il tentativo viene solo contato
							if(isSimDetected())
							{
								if(!r.checkInternet()) //internet NON funziona
								{
									try {Thread.sleep(DEFAULT_SLEEP_NO_INTERNET);} catch (InterruptedException e) {}
								}
								else
								{
									//internet funziona
									sendEvent(INTERNET_RETURNED,"");
									try {Thread.sleep(DEFAULT_SLEEP_INTERNET_WITH_SIM);} catch (InterruptedException e) {}
				            		startWifi();
				    				try {Thread.sleep(WAIT_TO_ENABLE_WIFI_OR_LAN);} catch (InterruptedException e) {}
									break;
								}
							}
							i++;
						}
    					
						// The SIM loop has no removal break, so a removed SIM just uses up the
						// attempts and lands in the else branch.
						if(i<retry)//sono uscito prima per internet -->controllo internet
	    				{
	    					MyLog.d("CheckInternetConnection", "Internet with sim!");
							continue;
	    				}
						else //sim e wi-fi esauriti
						{
							MyLog.d("CheckInternetConnection", "No valid connection with wifi and sim");
							sendEvent(NO_INTERNET,"SIM");
							MyLog.d("CheckInternetConnection", "Reconnect wifi");
							startWifi();
    						try {Thread.sleep(WAIT_TO_ENABLE_WIFI_OR_LAN);} catch (InterruptedException e) {}
	    					continue;
						}
    				}
    				else
    				{
    					//wi-fi esaurito e sim mancante
        				MyLog.d("CheckInternetConnection", "No sim and no connection valid with wifi");
    					continue;
    				}
        		}
        		
        		//wi-fi è spento --> controllo il lan 
    			if(RuntimeUtils.getInstance().checkLanCable())
    			{
	    			int i=0;
	    			while(i<=retry) //tentativi fatti con il lan
	          		{
		    			if(!RuntimeUtils.getInstance().checkLanCable())
		    			{
		    				//LAN disabilitato
		    				i=retry;
		    				MyLog.d("CheckInternetConnection", "!!!LAN disabled!!!");
		    				break;
		    			}
		          		if(!r.checkInternet()) //internet non funziona
		        		{
		        			//provo per retry
		        			//SE ARRIVO ALL'ULTIMO TENTATIVO...
		        			if(i==retry) //se ho raggiunto l'ultimo retry...
		                	{
		                		sendEvent(NO_INTERNET,"LAN");
		                		//controllo il sim 
		                		if(!isSimDetected())
		                		{
			                		//sim non trovata --> riavvia il LAN e ricontolla
		                			i=0;
		                			MyLog.d("CheckInternetConnection", "Disconnect/reconnect lan");
		                			stopLAN();
									try {Thread.sleep(WAIT_TO_BACK_AP);} catch (InterruptedException e) {}
				    		        startLAN();
									try {Thread.sleep(WAIT_TO_ENABLE_WIFI_OR_LAN);} catch (InterruptedException e) {}
		    	                			
		                			i++;
				    		        continue;
		                		}
		                	}
		                	try {Thread.sleep(DEFAULT_SLEEP_NO_INTERNET);} catch (InterruptedException e) {}
		        		}
		        		else
		        		{
		        			//internet funziona
		        			sendEvent(INTERNET_RETURNED,"");
		        			MyLog.d("CheckInternetConnection", "Internet works with lan");
		                	try {Thread.sleep(DEFAULT_SLEEP_INTERNET);} catch (InterruptedException e) {}
		        			break;
		        		}
	          			i++;
	        		}
	          				
	          		if(i<retry) //esci e torna al controllo dell'internet
	          		{
	          			MyLog.d("CheckInternetConnection", "Exit with internet (lan)");
	          			continue;
	          		}
	          		else  //falliti i tentativi --> controllare il sim
	          		{
	          			sendEvent(NO_INTERNET,"LAN");
	          			//controllare il sim
	      	      		if(isSimDetected())
	      	      		{
	      	      			//provare con sim --> prova per retry
	          				sendEvent(TRY_SIM,"");
	          				// LAN is deactivated so the SIM link gets used; on success startLAN
	          				// is called here to reactivate it.
	          				stopLAN();
	         	    		try {Thread.sleep(WAIT_TO_BACK_AP);} catch (InterruptedException e) {}
	      	      			i=0;
	      	      			while(i<=retry)
	      	      			{
	      	      				if(isSimDetected())
	      	      				{
	      	      					if(!r.checkInternet()) //internet NON funziona
			        				{
			        					try {Thread.sleep(DEFAULT_SLEEP_NO_INTERNET);} catch (InterruptedException e) {}
			        				}
	      	      					else
		        					{
		        						//internet funziona
		        						sendEvent(INTERNET_RETURNED,"");
		        			        	try {Thread.sleep(DEFAULT_SLEEP_INTERNET_WITH_SIM);} catch (InterruptedException e) {}
		        			        	startLAN();
		        			    		try {Thread.sleep(WAIT_TO_ENABLE_WIFI_OR_LAN);} catch (InterruptedException e) {}
		        						break;
		        					}
	      	      				}
	      	      				else //il sim è stato rimosso durante il ciclo
	      	      				{
	      	      					i=retry;
	      	      					break;
	      	      				}
	      	      				i++;
	      	      			}
	      	      					
	      	      			if(i<retry)   //sono uscito prima per internet
		    	      		{
		    	      			MyLog.d("CheckInternetConnection", "(2) internet with sim");
		    					continue;
		    	      		}
		    	      		else //sim e lan esauriti
		    	      		{
		    	      			sendEvent(NO_INTERNET,"SIM");
		    	      			MyLog.d("CheckInternetConnection", "(2) No internet with  sim");
		    	      			MyLog.d("CheckInternetConnection", "Reconnect wifi");
		    		        	// Re-enables LAN after the SIM attempts fail.
		    		        	startLAN();
		    		        	try {Thread.sleep(WAIT_TO_ENABLE_WIFI_OR_LAN);} catch (InterruptedException e) {}
		    		        	continue;
		    	      		}
	      	      		}
	      	      		else //sim non presente
	      	      		{
				    		MyLog.d("CheckInternetConnection", "(2) No internet with  sim and lan");
				    		continue;
	      	      		}
	          		}
    			}
    			
    			//wi-fi spento e lan non connesso --> controlla il sim
        		if(isSimDetected())
        		{
        			MyLog.d("CheckInternetConnection", "No Wifi enabled , try with sim");
					sendEvent(TRY_SIM,"");
        			int i=0;
        			// On success internet is re-checked after 1 minute; failed attempts are 30 s
        			// apart, up to 6 of them.
        			while(i<=retry) //tentativi fatti con il sim
        			{
        				if(!isSimDetected()) //il sim è stato rimosso durante il ciclo
        				{
        					i=retry;
        					break;
        				}
        				if(!r.checkInternet()) //internet NON funziona
        				{
        					try {Thread.sleep(DEFAULT_SLEEP_NO_INTERNET);} catch (InterruptedException e) {}
        				}
        				else
        				{
        					//internet funziona
        					sendEvent(INTERNET_RETURNED,"");
                    		try {Thread.sleep(DEFAULT_SLEEP_INTERNET);} catch (InterruptedException e) {}
        					break;
        				}
        				i++;
        			}
        			if(i<retry) //esci e torna al controllo dell'internet
        			{
        				MyLog.d("CheckInternetConnection", "(2) internet with sim");
        				continue;
        			}
        			
    				sendEvent(NO_INTERNET,"SIM");
    				MyLog.d("CheckInternetConnection", "(2) No internet with  sim");
    				continue;
				}
        		
        		//nessuna connessione disponibile
        		try {Thread.sleep(60000);} catch (InterruptedException e) {}
        	}
        	else
        	{
        		//l'inernet funziona
				sendEvent(INTERNET_RETURNED,"");
        	}
        }
	}
	
	private String getKeyFromString(String event,String network){
		return event+"|"+network;
	}
	
	/**
	 * Each event and network pair is sent only once until INTERNET_RETURNED, which clears the map.
	 * For example NO INTERNET|WIFI goes out once per outage. INTERNET_RETURNED is never stored, so
	 * it is sent every time and returns false.
	 */
	private boolean sendEvent(String event,String network){
		boolean rVal=false;
		if(hashmap.get(getKeyFromString(event, network))==null){
			
			if(event.equals(INTERNET_RETURNED)){
				Event_V2_Generator.getInstance().generateInternetEvent(LYT_EventObj_V2.TipoEvento.INTERNET, event);
				hashmap.clear();
			}else{
				hashmap.put(getKeyFromString(event, network), event);
				// This compares references; it works for the "" literals passed inside this class
				// because string literals are interned.
				if(network!=""){
					Event_V2_Generator.getInstance().generateInternetEvent(LYT_EventObj_V2.TipoEvento.INTERNET, event+" with "+network);
				}else{
					Event_V2_Generator.getInstance().generateInternetEvent(LYT_EventObj_V2.TipoEvento.INTERNET, event);
				}
				rVal=true;
			}
		}
		return rVal;
	}
	
	/**
	 * Reads the state stored under CHECK_CONNECTION_TAG; anything other than "CONNECTED", or
	 * nothing at all, counts as not connected.
	 */
	private boolean isWifiConnected(){
		boolean bRet=false;
		String CMANAGER_SHARED_PREF="it.takeoff.lytcentral.connection";
		String CHECK_CONNECTION_TAG="CHECK_CONNECTION_TAG";
		SharedPreferences sharedPref = LytApplication.getAppContext().getSharedPreferences(CMANAGER_SHARED_PREF, Context.MODE_PRIVATE);
        String status=sharedPref.getString(CHECK_CONNECTION_TAG, null);
		
		if(status!=null)
		{
			if(status.equals("CONNECTED"))
				bRet=true;
		}
		return bRet;
	}
	
	/**
	 * Turns the wi-fi client off and applies the access-point configuration through
	 * ConnectionManager.
	 */
	private void backInAP()
	{
    	WifiManager wifi = (WifiManager)LytApplication.getAppContext().getSystemService(Context.WIFI_SERVICE);
    	wifi.setWifiEnabled(false);
		ConnectionManager.getInstance().goBackInAP();
		ConnectionManager.getInstance().checkStartAPEleps();
		ConnectionManager.getInstance().apply();
	}
	
	private void startLAN(){
		Intent intent=new Intent();
		intent.setAction("it.torrinor.ethernetcmd.ACTIVATE_DHCP");
		LytApplication.getAppContext().sendBroadcast(intent);
	}
	
	private void stopLAN(){
		Intent intent=new Intent();
		intent.setAction("it.torrinor.ethernetcmd.DEACTIVATE");
		LytApplication.getAppContext().sendBroadcast(intent);
	}
	
	/**
	 * Reapplies the stored network; codes 0x12 and 0x13 map to WEP and WPA, and any other code is
	 * treated as open.
	 */
	private void startWifi(){
		wifiDbController wDbController=wifiDbController.getInstance();
		LYT_WifiDataObj wData=wDbController.getWifiData();
		if(wData==null)
			return;
		LYT_WifiNetworkObj wNetwork=wData.getNetwork();
		String ssid=wNetwork.getSsid();
		String pwd=wNetwork.getPassword();
		int type = wNetwork.getWifiAdmin_code();
		ConnectionData.EEncryptType encrypt = ConnectionData.EEncryptType.NONE;
		switch(type)
		{
		case TYPE_WEP:
			encrypt = ConnectionData.EEncryptType.WEP;
	        break;
		case TYPE_WPA:
			encrypt = ConnectionData.EEncryptType.WPA;
	        break;
		case TYPE_NO_PASSWD:
			encrypt = ConnectionData.EEncryptType.NONE;
			break;
		default:
			encrypt = ConnectionData.EEncryptType.NONE;
		}
		
		ConnectionManager.getInstance().applyInternetConfig("WIFI", WifiConnectionData.getJSONWifiConnectionData(ssid, pwd, encrypt).toString());
	}
	
	private boolean isSimDetected()
	{
		boolean bRet=false;
		TelephonyManager telMgr = (TelephonyManager) LytApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        // A SIM that is present but locked or absent gives
        // false.
        if (telMgr.getSimState()==TelephonyManager.SIM_STATE_READY)
        {
        	bRet=true;
        }
		return bRet;
	}
	
}
