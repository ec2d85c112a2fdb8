/*
 * Keeps the wifi settings as a single row in a SQLite table, with every column stored as text. The
 * singleton constructor opens the database, which creates the table through onCreate on first use,
 * and then inserts a row of defaults if it finds none. getWifiData reads the first row into a
 * LYT_WifiDataObj, parsing the network column as JSON and mapping the flag strings to booleans.
 * setWifiData overwrites every row with new values, so the table is meant to hold just that one
 * row. Each method opens and closes the database itself.
 */
package com.valnofen.lyt.wifi.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.objects.entities.LYT_WifiDataObj;
import com.valnofen.lyt.objects.entities.LYT_WifiNetworkObj;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.utilities.LYT_Log;

import org.json.JSONException;
import org.json.JSONObject;

public class database extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "LYT_WifiDb";
	private static final int DATABASE_VERSION = 1;
	private static database mInstance;
	private LYT_Log l = new LYT_Log(database.class); 
	

	public static final String default_IP="192.168.1.154";
	public static final String default_WIFI_CONNECTION_VALID="0";
	public static final String default_MASK="25";
	public static final String default_GATEWAY="192.168.1.1";
	public static final String default_DNS1="213.140.2.43";
	public static final String default_DNS2="213.140.2.49";
	/**
	 * Stored in the network column and parsed as JSON by getWifiData, so it must stay text that
	 * org.json can parse; that parser accepts the unquoted keys and values used here.
	 */
	public static final String default_Network=" { SSID: Example_WIFI, SIGNAL_STRENGTH: -60 , PROTECTION_TYPE: 2 ,PASSWORD:your_password_here  }";
	public static final String default_USE_DHCP="1";
	public static final String default_HOTSPSOT_MODE="1";	
	
	public abstract static class WifiEntry implements BaseColumns{
		public static final String LYT_WIFI_DATA_TABLE = "wifidata";
		public static final String IP = "ip";
		public static final String MASK = "mask";
		public static final String GATEWAY = "gateway";
		public static final String DNS1 = "dns1";
		public static final String DNS2 = "dns2";
		public static final String WIFI_NETWORK = "wifiNetwork";
		public static final String USE_DHCP = "useDhcp";
		public static final String HOTSPOT_MODE = "hotSpotMode";
		public static final String WIFI_CONNECTION_VALID = "wifiConnectionValid";
		}
	
	private database() {
		super(LytApplication.getAppContext(), DATABASE_NAME, null,DATABASE_VERSION);
		// getWritableDatabase inside TableIsEmpty runs onCreate on a fresh file, so the table
		// exists before it is queried; the defaults go in only when no row is found.
		if(TableIsEmpty()){
			initDB();
		}
	}
	
	private boolean TableIsEmpty(){
		String query = "SELECT "+WifiEntry.IP+" FROM "+WifiEntry.LYT_WIFI_DATA_TABLE;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		boolean localCheck;
		// Any row at all counts as non-empty, whatever its content.
		if (cursor.moveToFirst()) 
			localCheck=false;
		else
			localCheck=true;
		cursor.close();
		db.close();
		return localCheck;
	}
	
	private void initDB() {
		ContentValues cv = new ContentValues();
		cv.put( WifiEntry.IP, default_IP);
		cv.put( WifiEntry.MASK, default_MASK);
		cv.put( WifiEntry.GATEWAY, default_GATEWAY);
		cv.put( WifiEntry.DNS1, default_DNS1);
		cv.put( WifiEntry.DNS2, default_DNS2);
		cv.put( WifiEntry.WIFI_NETWORK, default_Network);
		cv.put( WifiEntry.USE_DHCP, default_USE_DHCP);
		cv.put( WifiEntry.HOTSPOT_MODE, default_HOTSPSOT_MODE);
		cv.put( WifiEntry.WIFI_CONNECTION_VALID, default_WIFI_CONNECTION_VALID);
		SQLiteDatabase db = this.getWritableDatabase();
		db.insert(WifiEntry.LYT_WIFI_DATA_TABLE, null, cv);
		db.close();	
	}
	
	/**
	 * Synchronized so that concurrent first calls build one helper and seed the defaults only
	 * once.
	 */
	public static synchronized database getInstance() {
		if (mInstance == null) {
				mInstance = new database();
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		final String CREATE_LYT_WIFI_DATA_TABLE_STR = 
				"CREATE TABLE IF NOT EXISTS " + WifiEntry.LYT_WIFI_DATA_TABLE + " ( "+
				WifiEntry.IP + " text not null, "+
				WifiEntry.MASK + " text not null, "+	
				WifiEntry.GATEWAY + " text not null, "+
				WifiEntry.DNS1 + " text not null, "+
				WifiEntry.DNS2 + " text not null, "+
				WifiEntry.WIFI_NETWORK + " text not null, "+
				WifiEntry.USE_DHCP + " text not null,"+
				WifiEntry.HOTSPOT_MODE + " text not null,"+
				WifiEntry.WIFI_CONNECTION_VALID + " text not null)";
		
		
		db.execSQL(CREATE_LYT_WIFI_DATA_TABLE_STR);
	}
	/**
	 * With DATABASE_VERSION at 1 this is never invoked, and its empty body leaves any existing
	 * table as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int OldVersion, int NewVersion) {
	}
	
	
	public synchronized LYT_WifiDataObj getWifiData() throws JSONException{
		LYT_WifiDataObj wData=null;
		String query = "SELECT * FROM "+WifiEntry.LYT_WIFI_DATA_TABLE;
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		// Only the first row is read; on an empty table wData stays null, which callers treat as
		// having no data.
		if(cursor.moveToFirst()){
			int indexIp = cursor.getColumnIndexOrThrow(WifiEntry.IP);
			int indexMask = cursor.getColumnIndexOrThrow(WifiEntry.MASK);
			int indexGateway = cursor.getColumnIndexOrThrow(WifiEntry.GATEWAY);
			int indexDns1 = cursor.getColumnIndexOrThrow(WifiEntry.DNS1);
			int indexDns2 = cursor.getColumnIndexOrThrow(WifiEntry.DNS2);
			int indexNetwork = cursor.getColumnIndexOrThrow(WifiEntry.WIFI_NETWORK);
			int indexUseDhcp = cursor.getColumnIndexOrThrow(WifiEntry.USE_DHCP);
			int indexHotspotMode = cursor.getColumnIndexOrThrow(WifiEntry.HOTSPOT_MODE);
			int indexWifiConnectionValid = cursor.getColumnIndexOrThrow(WifiEntry.WIFI_CONNECTION_VALID);
			
			String ip = cursor.getString(indexIp);
			// The mask is stored as text such as "25" and read back as an int through SQLite's
			// type conversion.
			int mask = cursor.getInt(indexMask);
			String gateway = cursor.getString(indexGateway);
			String dns1 = cursor.getString(indexDns1);
			String dns2 = cursor.getString(indexDns2);
			// A stored network value that fails to parse throws JSONException out of this method.
			JSONObject network = new JSONObject(cursor.getString(indexNetwork));
			
			String dhcpstr = cursor.getString(indexUseDhcp);
			
			boolean use_dhcp=false;
			// Only the exact string "1" means true; "0", "true" and null all give false. The two
			// flags below follow the same rule.
			if(dhcpstr!=null)
				use_dhcp=dhcpstr.equals("1");
			
			String hotspotstr = cursor.getString(indexHotspotMode);
			boolean hotspot_mode=false;
			if(hotspotstr!=null)
				hotspot_mode=hotspotstr.equals("1");
			
			String wifivalidstr = cursor.getString(indexWifiConnectionValid);
			boolean wifi_connection_valid=false;
			if(wifivalidstr!=null)
				wifi_connection_valid=wifivalidstr.equals("1");
		
			LYT_WifiNetworkObj wifi_network = new LYT_WifiNetworkObj(network);
				  	
			wData = new LYT_WifiDataObj(ip,mask,gateway,dns1,dns2,wifi_network,use_dhcp,hotspot_mode,wifi_connection_valid);
		}
				
		this.l.print("reading Wifi data");
		cursor.close();
		db.close();
		return wData;
	}
	
	/**
	 * getWifiData() may return null on an empty table, which is reported here as a
	 * JSONException.
	 */
	public synchronized JSONObject getWifiJsonData(LytProtocol.EProtocolVersion version) throws JSONException{
		LYT_WifiDataObj data=getWifiData();
		if(data==null)
			throw new JSONException("no wifi data");
		// ToJsonObj shapes the output for the given protocol version; this method and getWifiData
		// both log the same read message.
		JSONObject wData=data.ToJsonObj(version);
		this.l.print("reading Wifi data");
		return wData;
	}
	
	/**
	 * Every column is replaced, including the validity flag, so a caller that means to change one
	 * field must pass a fully populated object, as setWifiConnectionValid does by reading first.
	 */
	public synchronized boolean setWifiData(LYT_WifiDataObj wData){
				
		ContentValues cv = new ContentValues();
		cv.put( WifiEntry.IP, wData.getIp_address());
		cv.put( WifiEntry.MASK, wData.getSubnet_mask());
		cv.put( WifiEntry.GATEWAY, wData.getGateway());
		cv.put( WifiEntry.DNS1, wData.getDns_server());
		cv.put( WifiEntry.DNS2, wData.getAlt_dns_server());
		cv.put( WifiEntry.WIFI_NETWORK, wData.getNetwork().ToJsonObj().toString());
		cv.put(WifiEntry.HOTSPOT_MODE, wData.isHotspot_mode());
		cv.put(WifiEntry.USE_DHCP, wData.isUse_dhcp());
		cv.put(WifiEntry.WIFI_CONNECTION_VALID, wData.isConnectionValid());
		
		SQLiteDatabase db = this.getWritableDatabase();		
		// A null where-clause updates every row, and r is the number of rows changed; on an empty
		// table nothing is inserted, so r is 0 and false is returned.
		int r = db.update(WifiEntry.LYT_WIFI_DATA_TABLE, cv, null,null);	
		
		db.close();
		
		return ((r>0)?true:false);
	}	
	
	
}
