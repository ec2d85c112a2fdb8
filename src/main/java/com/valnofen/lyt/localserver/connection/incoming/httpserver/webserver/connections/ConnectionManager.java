/*
 * Keeps the hub's chosen internet uplink (LAN, PPPoE or external Wi-Fi) and a phone number, saved
 * together as one JSON string in shared preferences, and holds the settings objects for LAN,
 * PPPoE, Wi-Fi and the access point. getInstance builds one instance lazily, reloading the saved
 * state or falling back to LAN with the no-SIM text, and registers it with the application as the
 * AP callback. applyInternetConfig passes raw JSON to the matching settings object and switches
 * the uplink on success. It then saves, broadcasts a Wi-Fi refresh when Wi-Fi is involved, and on
 * HUB_4G hardware drives eth0 through broadcasts and a command file. getConnectionJson reports the
 * whole state to a remote caller.
 */
package com.valnofen.lyt.localserver.connection.incoming.httpserver.webserver.connections;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.flavors.LytGlobalValues;
import com.valnofen.lyt.localserver.connection.incoming.httpserver.utils.MacFromIp;
import com.valnofen.lyt.notifications.system.SystemNotificationsController;
import com.valnofen.lyt.protocolserver.commands.central.SystemNotification;
import com.valnofen.lyt.serverdata.database.ServerDatadbController;
import com.valnofen.lyt.utilities.LYT_Utilities;
import com.valnofen.lyt.utilities.MyLog;
import com.valnofen.lyt.wifi.WifiNetworkScanner;

import it.torrinor.hardware.AlytHardware;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionManager implements WifiNetworkScanner.ApEleps {
	
	private EInternetConnection eInternet;
	private LanConnectionData mLanData;
	private PPPoeConnectionData mPPPoeData;
	private WifiConnectionData mWifiData;
	private APConnectionData mAPData;
	private String mPhoneNumber;
	
	public static final String CHECK_CONNECTION_TAG = "CHECK_CONNECTION_TAG";

	private static final String TAG = ConnectionManager.class.getSimpleName();

	private static final String PROPERTIES_FILENAME = "ConnectionManager";
	public static final String CMANAGER_SHARED_PREF = "it.takeoff.lytcentral.connection";

	private static final String PROPERTIES_FILE_KEY = "JDATA";
	private static final String TAG_INTERNET_CONNECTION = "INTERNET";
	private static final String TAG_NUMBER = "NUMBER";
	public static final String TAG_LAN = "LAN";
	public static final String TAG_PPPoE = "PPPoE";
	public static final String TAG_WIFI = "WIFI";
	private static final String TAG_AP = "AP";

	public static final String CONNECTED = "CONNECTED";
	public static final String DISCONNECTED = "DISCONNECTED";

	private static ConnectionManager instance = null;
	
	/**
	 * Uplink kinds: sprotocol is the text stored under INTERNET and sent in the protocol JSON, and
	 * fromString returns null for null or unknown text.
	 */
	public enum EInternetConnection {
		LAN("LAN"),
		PPPoE("PPPoE"),
		EXTERNAL_WIFI("WIFI");
		
		final String sprotocol;
		
		EInternetConnection( String protocol  ){
			this.sprotocol = new String( protocol );
		}
		
		static EInternetConnection fromString( String protocol ){
			EInternetConnection rVal = null;
			if( protocol != null ){
				for( EInternetConnection temp : EInternetConnection.values() ){
					if( protocol.equals( temp.sprotocol) ){
						rVal = temp;
						break;
					}
				}
			}
			return rVal;
		}
	} 
	
	/**
	 * Fallback phone number, used when none is stored or none is given to setNumber.
	 */
	private static final String NO_SIM_RUSSIAN = "Нет SIM карты";
	
	private static final String TAG_RESULT = "RESULT";
	private static final String TAG_MAC_CLIENT = "MAC_CLIENT";
	private static final String TAG_HUB_ID = "HUB_ID";
	private static final String TAG_FW_VERSION = "FW_VERSION";
	
	
	private ConnectionManager( ){
		this.mLanData = new LanConnectionData();
		this.mPPPoeData = new PPPoeConnectionData();
		this.mWifiData = new WifiConnectionData();
		this.mAPData = new APConnectionData();
		
		boolean recovered = false;
		JSONObject jdata = null;
		try{
			// Reads the string written by save(). It is null before the first save, and then
			// createDefault runs.
			String sdata = LytApplication.getAppContext().getSharedPreferences( PROPERTIES_FILENAME, 0).getString( PROPERTIES_FILE_KEY , null );
			if( sdata != null  ){
				jdata = new JSONObject( sdata );
				recovered = this.fromJson(jdata);
			}
			if( !recovered ){
				this.createDefault();
			}
		}
		catch( JSONException e ){
			if( LytGlobalValues.debug ){
				Log.d(TAG, "ConnectionManager Actual State: " + ((this.eInternet == null )? "" : this.eInternet.sprotocol ) );
			}
		}		
	}
	
	/**
	 * Restores the uplink and the number. A missing or unknown INTERNET value makes
	 * validateNotNull throw, so this returns false and the constructor applies the defaults. A
	 * missing NUMBER alone still succeeds and gets the no-SIM text.
	 */
	private boolean fromJson( JSONObject jdata ){
		
		boolean bRet = false;
		
		if( jdata != null ){
			
			try {
				this.eInternet = validateNotNull( EInternetConnection.fromString( jdata.getString( ConnectionManager.TAG_INTERNET_CONNECTION ) ) );
				
				try{
					this.mPhoneNumber = jdata.getString(  ConnectionManager.TAG_NUMBER );
				}
				catch (JSONException e) {
					this.mPhoneNumber = NO_SIM_RUSSIAN;
				}	
				
				bRet = true;
			} 
			catch (JSONException e) {} 
			catch( Exception e){}
		}
		return bRet;
	}
	
	private void createDefault(){
	
		this.eInternet = EInternetConnection.LAN;	
		this.mPhoneNumber = NO_SIM_RUSSIAN;
	}
		
	/**
	 * True when Wi-Fi is enabled in client mode or when the hotspot state read by reflection is
	 * ENABLED.
	 */
	private boolean isWifiManagerReady(){
		boolean bVal = false;
		
		WifiManager wm = (WifiManager)LytApplication.getAppContext().getSystemService(Context.WIFI_SERVICE);
		
		if( wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED  || getWifiApState().equals(WIFI_AP_STATE.WIFI_AP_STATE_ENABLED)){
			bVal = true;
			MyLog.d("flavors_log", "WifiManager ready");
		}
		return bVal;
	}
	
	public EInternetConnection geteInternet() {
		return eInternet;
	}


	public void seteInternet(EInternetConnection eInternet) {
		this.eInternet = eInternet;
	}
	
	/**
	 * It is synchronized so that concurrent first calls create one instance, and that instance is
	 * registered with LytApplication as the ApEleps listener only once.
	 */
	public static synchronized ConnectionManager getInstance(){
		if( ConnectionManager.instance == null  ){
			ConnectionManager.instance = new ConnectionManager();
			LytApplication.setInterfaceAPElepes(instance);
		}
		return ConnectionManager.instance;
	}
	
	
	<T> T validateNotNull( T value  ) throws Exception {
		if( value == null ){
			throw new Exception("null object");
		}
		return value;
	}
	
	/**
	 * Adds each interface's protocol view and RESULT OK to the toJson(true) fields. If a put
	 * throws, the remaining keys are skipped without any error being reported.
	 */
	public JSONObject getConnectionJson(String callerIp) {
		
		JSONObject rVal = this.toJson(true, callerIp);
		try {
			rVal.put( TAG_LAN, this.mLanData.toJson(true) );
			rVal.put( TAG_PPPoE, this.mPPPoeData.toJson(true) );
			rVal.put( TAG_WIFI,this.mWifiData.toJson(true) );
			rVal.put( TAG_AP ,this.mAPData.toJson(true) );
			rVal.put( TAG_RESULT , "OK" );
		} 
		catch (JSONException e)
		{}
		
		return rVal;
	}
	
	//Il parametro toProtocol serve per inserire INSIEME a TAG_INTERNET_CONNECTION anche eventuali altri paramentri.
	//callerIp mi serve per estrarre l'indirizzo MAC dell'eventuale Caller che mi ha chiesto i dati di rete.
	private JSONObject toJson(  boolean toProtocol, String callerIp ){
		// With toProtocol false, only INTERNET and NUMBER are written. That is exactly the form
		// save() stores and fromJson reads back.
		JSONObject rVal = new JSONObject();
		try {
			rVal.put(ConnectionManager.TAG_INTERNET_CONNECTION, this.eInternet.sprotocol );
			rVal.put(  ConnectionManager.TAG_NUMBER, this.mPhoneNumber );
			
			if( toProtocol ){
				rVal.put( TAG_HUB_ID, ServerDatadbController.getInstance().GetCodeID() );
				rVal.put( TAG_FW_VERSION,LYT_Utilities.getAppVersionName() + " ROM "+ Build.DISPLAY.toString());
				// The MAC comes from the caller's IP. When there is no IP or the lookup returns
				// null, the all-zero address is sent instead.
				String mac = null;
				if( callerIp != null ){
					mac = MacFromIp.getHardwareAddress(callerIp);
				}
				if(  mac == null ){
					mac = "00:00:00:00:00:00";
				}
				rVal.put( TAG_MAC_CLIENT, mac );
			}
		} catch (JSONException e) {}
			
		return rVal;
	}
	
	/**
	 * Delegates to the AP settings. Only on success does it broadcast the
	 * com.valnofen.lyt.new_wifi_data_obj action.
	 */
	public boolean applyNewAPConfig( String ssid, String channel, String encrypType, String password ){
		boolean bRet = this.mAPData.applyNewAPConfig(ssid, channel, encrypType, password);
		if( bRet ){	
			final Intent mIntent = new Intent("MyCustomIntent");
			mIntent.setAction("com.valnofen.lyt.new_wifi_data_obj");  
			LytApplication.getAppContext().sendBroadcast(mIntent);
		}
		return bRet;
	}
	
	public void apply(){
		if( AlytHardware.hwVersion.equals(AlytHardware.EHardwareVersion.HUB_4G) ){
			switch (this.eInternet) {
			case LAN:
				try {
					Intent ethcmd;
					
					if(this.mLanData.dynamic){
						ethcmd = new Intent("it.torrinor.ethernetcmd.ACTIVATE_DHCP");
					}
					else{
						ethcmd = new Intent("it.torrinor.ethernetcmd.ACTIVATE_STATIC");
						ethcmd.putExtra("LAN", this.mLanData.toJson(false).toString());
					}			
					LytApplication.getAppContext().sendBroadcast(ethcmd);
					
					 // PrintWriter creates or truncates the file. A FileNotFoundException is only
					 // logged, and the command is then not written.
					 PrintWriter out = new PrintWriter( "/sdcard/eth0cmdfile" );
					 
					if(this.mLanData.dynamic){
						out.print("startDHCPLan");
					}
					else{
						out.print("startStaticLan " +
								this.mLanData.ipAddress + " " + 
								this.mLanData.mask + " " + 
								this.mLanData.gateway + 
								" "  + this.mLanData.dns1 + " " + this.mLanData.dns2);
					}
					out.close();
				}
				catch( FileNotFoundException e ){ MyLog.d("PIPPOLOZ", e.toString()); }
				break;
				
			case EXTERNAL_WIFI:
				
				Intent ethcmd = new Intent("it.torrinor.ethernetcmd.DEACTIVATE");
				LytApplication.getAppContext().sendBroadcast(ethcmd);
				
				try{
					PrintWriter out = new PrintWriter( "/sdcard/eth0cmdfile" );
					out.print("usbGPIO");
					out.close();	
				}
				catch( FileNotFoundException e ){ MyLog.d("PIPPOLOZ", e.toString()); }
				
				break;
				
			default:
				break;
			}
		}
	}

	// ritorna vero se e solo se la configurazione è stata attivata.
	public Boolean applyInternetConfig( String port , String data ){
		
		// port selects LAN, PPPoE or WIFI. An unknown port, or data the settings object rejects,
		// leaves eInternet unchanged and returns false. Example: port "WIFI" with accepted data
		// sets EXTERNAL_WIFI, saves, and broadcasts because the new uplink is Wi-Fi.
		Boolean rBool = false;
		
		if( port != null && data != null ){
			boolean command_ok = false;
			
			// The previous uplink is kept so that the Wi-Fi broadcast also fires when switching
			// away from Wi-Fi, not only when switching to it.
			EInternetConnection oldsettings = this.eInternet;
			
			if( port.equals( TAG_LAN ) ){
				
				command_ok = this.mLanData.applyConfig(data);
				
				if( command_ok ){
					this.eInternet = EInternetConnection.LAN;
				}
			}
			else {
				if( port.equals( TAG_PPPoE ) ){
					
					command_ok = this.mPPPoeData.applyConfig(data);
					
					if( command_ok )
						this.eInternet = EInternetConnection.PPPoE;
				}
				else {
					if( port.equals( TAG_WIFI ) ){
						
						command_ok = this.mWifiData.applyConfig(data);
						
						if( command_ok )
							this.eInternet = EInternetConnection.EXTERNAL_WIFI;
					}
				}
			}
			
			if( command_ok ){
				
				this.save();
							
				if( oldsettings == EInternetConnection.EXTERNAL_WIFI || this.eInternet == EInternetConnection.EXTERNAL_WIFI ){
					final Intent mIntent = new Intent("MyCustomIntent");
					mIntent.setAction("com.valnofen.lyt.new_wifi_data_obj");  
					LytApplication.getAppContext().sendBroadcast(mIntent);
				}
				
				// 4G
				if( AlytHardware.hwVersion.equals(AlytHardware.EHardwareVersion.HUB_4G) ){
					switch (this.eInternet) {
					case LAN:
						try {
							// The DHCP/static choice for the broadcast comes from a fresh parse of
							// data, while the command file below reads mLanData. Any exception,
							// including a JSON parse error, is caught and logged below.
							JSONObject jdata = new JSONObject( data );
							LanConnectionData lanData = new LanConnectionData( );
							lanData.fromJson(jdata);
							Intent ethcmd;
							
							if(lanData.dynamic){
								ethcmd = new Intent("it.torrinor.ethernetcmd.ACTIVATE_DHCP");
							}
							else{
								ethcmd = new Intent("it.torrinor.ethernetcmd.ACTIVATE_STATIC");
								ethcmd.putExtra("LAN", data);
							}			
							LytApplication.getAppContext().sendBroadcast(ethcmd);
							
							 PrintWriter out = new PrintWriter( "/sdcard/eth0cmdfile" );
							 
							if(this.mLanData.dynamic){
								out.print("startDHCPLan");
							}
							else{
								out.print("startStaticLan " +
										this.mLanData.ipAddress + " " + 
										this.mLanData.mask + " " + 
										this.mLanData.gateway + 
										" "  + this.mLanData.dns1 + " " + this.mLanData.dns2);
							}
							out.close();
						}
						catch( Exception e ){ MyLog.d("PIPPOLOZ", e.toString()); }
						break;
						
					case EXTERNAL_WIFI:
						
						Intent ethcmd = new Intent("it.torrinor.ethernetcmd.DEACTIVATE");
						LytApplication.getAppContext().sendBroadcast(ethcmd);
						
						try{
							PrintWriter out = new PrintWriter( "/sdcard/eth0cmdfile" );
							// After a switch, the file asks for "waitEth0DOWN", whereas apply()
							// writes "usbGPIO".
							out.print("waitEth0DOWN");
							out.close();	
						}
						catch( FileNotFoundException e ){ MyLog.d("PIPPOLOZ", e.toString()); }
						
						break;
						
					default:
						break;
					}	
				}
				
				rBool = true;
			}		
		}
		
		return rBool;
	}
	
	// force Eth0
	public void goBackInAP(){
		// Forces the LAN uplink and persists it. Because the uplink is no longer external Wi-Fi,
		// startAP then allows the access point.
		this.eInternet = EInternetConnection.LAN;
		this.save();
	}
	
	/**
	 * Persists only the uplink and the number, and commit() writes synchronously. Every save posts
	 * an SNNetwork notification whose flag is true for any uplink other than external Wi-Fi.
	 */
	private void save(){
		SharedPreferences settings = LytApplication.getAppContext().getSharedPreferences( PROPERTIES_FILENAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString( PROPERTIES_FILE_KEY , this.toJson( false, null ).toString()  );
		editor.commit();
		
		// 	- infine mando System Notification
	    SystemNotificationsController.getInstance().addSystemNotification (
	    	new SystemNotification.SNNetwork(!(this.eInternet == EInternetConnection.EXTERNAL_WIFI), new JSONObject()));	
	}

	
	/**
	 * The access point may start unless the uplink is external Wi-Fi.
	 */
	public boolean startAP(){	
		boolean bRet = true;
		if( this.eInternet == EInternetConnection.EXTERNAL_WIFI ){
			bRet = false;
		}
		return bRet;
	}
	
	
	public String getAPSsid(){
		return mAPData.getSsid();
	}
	
	public String getAPPassword(){
		return mAPData.getPassword();
	}
	
	public ConnectionData.EEncryptType getAPEncryptionType(){
		return mAPData.getEncryptType();
	}
	
	public int getAPWifiChannel(){
		// Channels outside 1–11 fall back to 1. For example, a stored 13 is reported as 1.
		return (this.mAPData.channel>=1 && this.mAPData.channel<=11  )? this.mAPData.channel : 1 ;
	}

	@Override
	public void checkStartAPEleps() {
		// Callback from WifiNetworkScanner. It broadcasts the Wi-Fi data action only when startAP
		// allows the AP.
		if(ConnectionManager.getInstance().startAP()){
			final Intent mIntent = new Intent("MyCustomIntent");
			mIntent.setAction("com.valnofen.lyt.new_wifi_data_obj");  
			LytApplication.getAppContext().sendBroadcast(mIntent);
		}
	}
	
	public void setNumber( String number ){
		// A null number stores the no-SIM text. Every call saves and therefore also posts a
		// network notification.
		this.mPhoneNumber = ( number == null )? NO_SIM_RUSSIAN : number;
		save();
	}
	
	/**
	 * The ordinal order matters, because getWifiApState indexes the constants by the platform's
	 * integer state.
	 */
	private static enum WIFI_AP_STATE {
		WIFI_AP_STATE_DISABLING,
		WIFI_AP_STATE_DISABLED,
		WIFI_AP_STATE_ENABLING,
		WIFI_AP_STATE_ENABLED,
		WIFI_AP_STATE_FAILED
	}
		 
	private static WIFI_AP_STATE getWifiApState() {
		WIFI_AP_STATE state;
	   
		try{
			WifiManager wm = (WifiManager) LytApplication.getAppContext().getSystemService( Context.WIFI_SERVICE );
			// getWifiApState is not in the public SDK, so it is reached by reflection. Any
			// failure, such as a missing method or an index outside 0–4, yields FAILED. Example:
			// 13 becomes 3, which is ENABLED, and 10 becomes 0, which is DISABLING.
			Method method = wm.getClass().getMethod("getWifiApState");

			int tmp = ((Integer) method.invoke(wm)).intValue();                          

			// map values >= 10 onto the enum range
			if (tmp >= 10)
				tmp = tmp - 10;

			state = WIFI_AP_STATE.class.getEnumConstants()[tmp];
		} catch (Exception e) {
			state = WIFI_AP_STATE.WIFI_AP_STATE_FAILED;
		}

		return state;
	}
}
