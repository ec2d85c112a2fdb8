/*
 * Runs one app-wide Bluetooth device learning run for one protocol session at a time, which holds
 * a static lock keyed by its session id. startLearning restarts the adapter, runs classic
 * discovery for up to 10 s and then a BLE scan for 15 s. Both phases feed one device list that
 * keeps each address once, and when the BLE timer fires that list becomes discoveryList and the
 * state moves from SEARCHING to SEARCH_DONE. The owner polls getCurrentState for the results, and
 * saveBle stores the chosen devices in the database. stopLearning, or expiry of the owning
 * session, cancels the scans and returns to IDLE, while the static helpers build and parse the
 * JSON a client exchanges with these calls.
 */
package com.valnofen.lyt.protocol.commands.learningcontrol;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Handler;

import com.example.lycresourcelibaray.R;
import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.bluetooth.BleConnectionDataThread;
import com.valnofen.lyt.bluetooth.database.BluetoothDbController;
import com.valnofen.lyt.event.database.Event_V2_Generator;
import com.valnofen.lyt.objects.entities.LYT_BluetoothObj;
import com.valnofen.lyt.objects.entities.LYT_EventObj_V2;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.LytProtocolSession;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.MyLog;

import it.torrinor.uiusage.UiUsageBroadcastReceiver;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothLearningControl implements LytProtocol.LytSessionEvents{
	public static final String BLE_CHANNEL_STATE_TAG = "BLE_STATE_MACHINE";
	public static final String BLUETOOTH_LIST_TAG = "bluetooth_list";
	public final static String ID_LIST_TAG = "ID_LIST";
	/**
	 * Length of the classic discovery phase in milliseconds; the BLE phase that follows uses its
	 * own 15 s delay in scanble.
	 */
	private static final long SCAN_PERIOD = 10000; // 10 sec
	/**
	 * Session id of the client that owns the current run; null means any session may start or
	 * save. It is static, so the single instance shares it.
	 */
	private static String lockOwner = null;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Set once the switch from classic discovery to BLE scanning has happened, or on abort, so the
	 * timer and ACTION_DISCOVERY_FINISHED cannot both start a BLE scan; startLearning resets it.
	 */
	private boolean stopped;
	/**
	 * Devices collected by both scan phases, one entry per address; recreated on each
	 * startLearning, so it is null until the first run.
	 */
	private ArrayList<BluetoothDevice> mDeviceListDiscovered;

	private static BluetoothLearningControl instance = null;
	
	EBluetoothLearningControlState controlState = EBluetoothLearningControlState.IDLE;
	/**
	 * True while classic discovery runs; keeps scanDevice(true) from registering the receiver and
	 * starting discovery a second time.
	 */
	private boolean scanning = false;
	/**
	 * Created on the main looper in startLearning, so every timer runnable runs on the main
	 * thread; null before the first run.
	 */
	private Handler handler;	// Handler per timers
	
	/**
	 * Registers for session events so sessionExpired can release the lock when the owning client
	 * goes away.
	 */
	private BluetoothLearningControl() {
		lockOwner = null;
		controlState = EBluetoothLearningControlState.IDLE; 
		LytProtocolSession.getInstance().registerForSessionEvents(this);
		discoveryList = new ArrayList<LYT_BluetoothObj>();
	}
	
	@Override
	public void sessionExpired(String sessionId) {
		if(sessionId != null && lockOwner != null && sessionId.compareTo(lockOwner) == 0){	//only the expired session that owns the lock aborts the learning
			abortLearning();
			lockOwner = null;
		}
		
	}
	
	/**
	 * Creates the singleton lazily under the class lock; saveDiscoveredList synchronizes on this
	 * same instance.
	 */
	public static synchronized BluetoothLearningControl getInstance(){  
		if(instance == null) instance = new BluetoothLearningControl();  
		return instance;  
	}
	
	/**
	 * Starts only from IDLE or SEARCH_DONE; while SEARCHING it returns false, so a second caller
	 * cannot take over. The caller becomes lock owner even if another session left the SEARCH_DONE
	 * results. The caller is blocked for up to about 4 s while startBluetoothDiscovery sleeps
	 * during the adapter restart, and this object's monitor stays held the whole time.
	 */
	public synchronized boolean startLearning(LytProtocol protocol){
		boolean bRet = false;
		if(controlState == EBluetoothLearningControlState.IDLE || controlState == EBluetoothLearningControlState.SEARCH_DONE){
			lockOwner = protocol.getSessionId();
			controlState = EBluetoothLearningControlState.SEARCHING;
			mDeviceListDiscovered = new ArrayList<>();
			handler = new Handler(LytApplication.getAppContext().getMainLooper());
			stopped = false;
			startBluetoothDiscovery();
			bRet = true;
		}
		return bRet;
	}
	
	/**
	 * Succeeds only when the protocol's session check accepts lockOwner; the lock is released
	 * before aborting, so any session may start anew afterwards.
	 */
	public synchronized boolean stopLearning(LytProtocol protocol){
		boolean bRet = false;
    	if(protocol.checkSessionId(lockOwner)){
    		lockOwner = null;
    		abortLearning();
    		bRet = true;
    	}
    	return bRet;
	}
	
	/**
	 * If no run is owned, the caller claims the lock on the spot, so saving works without a prior
	 * startLearning. With a missing or malformed ID_LIST it returns false, but it still releases
	 * the lock and goes IDLE.
	 */
	public synchronized boolean saveBle(LytProtocol protocol, JSONObject jsonObject){
		boolean bRet = false;
		if(lockOwner == null){lockOwner = protocol.getSessionId();}
		if(protocol.checkSessionId(lockOwner)){
			lockOwner = null;
			try{
				saveList(jsonObject.getJSONArray(ID_LIST_TAG));
				bRet = true;
			}catch(JSONException e){
	        }
			controlState = EBluetoothLearningControlState.IDLE;
			//TODO rilancia ricerca??
		}
		return bRet;
	}

	/**
	 * Non-owners see idle when nothing runs and busy otherwise, never the real state or the list.
	 * The owner in SEARCH_DONE also gets the discovered list. Returns null if building the JSON
	 * fails.
	 */
	public synchronized JSONObject getCurrentState(LytProtocol protocol, LytProtocol.EProtocolVersion version){
		JSONObject jsonBleDiscoveryStatus = new JSONObject();
		try
		{	
	    	if(controlState.equals(EBluetoothLearningControlState.IDLE))
	    	{
	    		jsonBleDiscoveryStatus.put(BLE_CHANNEL_STATE_TAG, EBluetoothLearningControlState.IDLE.getString());			
	    	}else if(protocol.checkSessionId(lockOwner)){
	    		jsonBleDiscoveryStatus.put(BLE_CHANNEL_STATE_TAG, controlState.getString());
	    		if(controlState == EBluetoothLearningControlState.SEARCH_DONE){
		    		JSONArray jarr = getDiscoveredBleList(version);
		    		jsonBleDiscoveryStatus.put(BLUETOOTH_LIST_TAG, jarr);
		    		// An empty result ends the run: stopLearning releases the lock and sets IDLE,
		    		// while this reply still reports found with an empty list.
		    		if(jarr.length() == 0){
		    			stopLearning(protocol);
		    		}
		    	}
	    	}else{
	    		jsonBleDiscoveryStatus.put(BLE_CHANNEL_STATE_TAG, EBluetoothLearningControlState.BUSY.getString());
	    	}
		} 
		catch(JSONException e)
		{
			jsonBleDiscoveryStatus = null;
		}
		return jsonBleDiscoveryStatus;
	}
	

	//Stati protocollo Bluetooth
	public enum EBluetoothLearningControlState{
		IDLE("idle"),
		SEARCHING("searching"),
		/**
		 * The wire label for SEARCH_DONE is found, not the constant's name; fromString matches on
		 * these labels.
		 */
		SEARCH_DONE("found"),
		BUSY("busy");
		
		String label;
		
		EBluetoothLearningControlState(String label) {
			this.label = label;
		}
		
		/**
		 * Returns the wire label used in BLE_CHANNEL_STATE_TAG replies.
		 */
		String getString() {
			return new String(label);
    	}
		
		/**
		 * Localized text for display; BUSY has no case of its own and falls to the default busy
		 * string.
		 */
		public String getString(Resources res) {
			String s;
    		switch(this){
				case IDLE:
					s = res.getString(R.string.start);
					break;
				case SEARCHING:
					s = res.getString(R.string.search);
					break;
				case SEARCH_DONE:
					s = res.getString(R.string.success);
					break;
				default:
					s = res.getString(R.string.busy);
			}
			return new String(s);
	}
	    
	    /**
	     * Matches on the wire label and returns null when none matches; a null label throws from
	     * compareTo.
	     */
	    static EBluetoothLearningControlState fromString(String label) {
		    EBluetoothLearningControlState rVal = null;
		    for (EBluetoothLearningControlState e : EBluetoothLearningControlState.values()) {
		        if (e.label.compareTo(label)==0) {
		            rVal = e;
		            break;
		        }
		    }
		    return rVal;
	    }
	}
	
	/**
	 * Parses every ID_LIST entry first, so an entry that is not a JSON object throws before
	 * anything is stored, and a null array stores nothing. Entries with type code 0 are classified
	 * first. A description ending in BP becomes a BP monitor, otherwise an LE device becomes
	 * BLE_DEV, and any other unclassified device is not stored. Newly classified devices raise an
	 * ADDING_DEVICE event only when the database reports them as added; entries that already carry
	 * a type are stored with no event.
	 */
	private void saveList(JSONArray jsonArray)
			throws JSONException {
		ArrayList<LYT_BluetoothObj> list = new ArrayList<LYT_BluetoothObj>();
		if (jsonArray != null) {
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                list.add(new LYT_BluetoothObj(jsonArray.getJSONObject(i)));
            }
        }
		BluetoothDbController bdc = BluetoothDbController.getInstance();
		for(LYT_BluetoothObj f:list){
			if(f.getLYTDeviceType().type_code == 0){
				if(f.getDescription().endsWith("BP")){
					f.setLYTDeviceType(ConstantValueLYT.LYT_ENTITY_TYPE.BLUETOOTH_BP_MONITOR);
					if( bdc.addNewBleDeviceToDB(f.getLYTDeviceType().type_code, f.getDescription(), f.getDeviceAddress(), f.getBluetoothType()) ){
						Event_V2_Generator.getInstance().generateEventForDeviceEntity(Event_V2_Generator.callerType.BLUETOOTH, f,LYT_EventObj_V2.TipoEvento.ADDING_DEVICE);
					}
				}else if(f.getBluetoothType() == BluetoothDevice.DEVICE_TYPE_LE){//BLE
					f.setLYTDeviceType(ConstantValueLYT.LYT_ENTITY_TYPE.BLE_DEV);
					if( bdc.addNewBleDeviceToDB(f.getLYTDeviceType().type_code, f.getDescription(), f.getDeviceAddress(), f.getBluetoothType())   ){
						Event_V2_Generator.getInstance().generateEventForDeviceEntity(Event_V2_Generator.callerType.BLUETOOTH, f, LYT_EventObj_V2.TipoEvento.ADDING_DEVICE);
					}
				}
			}else{
				bdc.addNewBleDeviceToDB(f.getLYTDeviceType().type_code, f.getDescription(), f.getDeviceAddress(), f.getBluetoothType());
			}
		}
	}
	
	/**
	 * Pending timers are removed first, so no delayed runnable can start a BLE scan or publish
	 * results afterwards. The state goes to IDLE before scanDevice(false), so the
	 * saveDiscoveredList call inside it finds no SEARCHING run and leaves discoveryList unchanged.
	 */
	private void abortLearning(){		
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
        }
        stopped = true;
        controlState = EBluetoothLearningControlState.IDLE;
        scanDevice(false);
        scanble(false);
    }

	BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {//callback is done in another thread
		@Override
		public void onLeScan(final BluetoothDevice device,
				final int rssi,
				final byte[] scanRecord) {
			
			// Each address is kept once, however often the scan reports it.
			if(!arleadyexist(device)){
				mDeviceListDiscovered.add(device);
				MyLog.i("BL","Device found,  type:"+device.getType());
			}
		}
		};
	
	
	
	private void cleanDiscoveryList(){
		discoveryList.clear();
	}
	
	/**
	 * Called when the BLE timer fires or from scanDevice(false); only a run that is still
	 * SEARCHING is turned into results, so an abort never publishes. Each device becomes a
	 * LYT_BluetoothObj with type code 0, which saveList later classifies, and devices whose
	 * conversion throws are dropped. It locks the singleton, the same monitor the synchronized
	 * public methods use.
	 */
	private void saveDiscoveredList(){
		synchronized (instance) {
			if(mBluetoothAdapter.isDiscovering()){
				mBluetoothAdapter.cancelDiscovery();
			}
			if(controlState == EBluetoothLearningControlState.SEARCHING)
			{
				ArrayList<LYT_BluetoothObj> list = new ArrayList<LYT_BluetoothObj>();
				for(BluetoothDevice b: mDeviceListDiscovered){
					try {
						LYT_BluetoothObj temp = new LYT_BluetoothObj(b.getName(),b.getAddress(), 0,-1,b.getType());
						list.add(temp);
						
					} catch (IllegalArgumentException e) {
					} catch (JSONException e) {
					}						
				}
				discoveryList = list;
				controlState = EBluetoothLearningControlState.SEARCH_DONE;
			}
		}
	}
	
	/**
	 * Linear search by address; a null list, meaning no run has started yet, counts as not found.
	 */
	private boolean arleadyexist(BluetoothDevice device){
		if(mDeviceListDiscovered!=null){
			for(BluetoothDevice b: mDeviceListDiscovered){
				if(b.getAddress().equals(device.getAddress())){
					return true;
				}}
			
			return false;
		}
		else{
			return false;
			
		}
	}

	/**
	 * Clears old results, then switches BleConnectionDataThread to SCAN_MODE if it was BUSY or
	 * IDLE and waits 1 s. The adapter is disabled and re-enabled, with 1.5 s pauses, before
	 * discovery starts. With a null adapter no scan starts and the state stays SEARCHING.
	 */
	private void startBluetoothDiscovery() {
		cleanDiscoveryList();
		if(BleConnectionDataThread.getRefreshDataState() == BleConnectionDataThread.EBleRequestGlobalState.BUSY ||
		   BleConnectionDataThread.getRefreshDataState() == BleConnectionDataThread.EBleRequestGlobalState.IDLE){
			BleConnectionDataThread.setRefreshDataState(BleConnectionDataThread.EBleRequestGlobalState.SCAN_MODE);
			try {
				Thread.sleep(1000);//1 seconds
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		BluetoothManager bluetoothManager = (BluetoothManager) LytApplication.getAppContext().getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		if(mBluetoothAdapter==null){
			MyLog.d("BLE_Scan","Bluetooth Adapter is null");
		}
		else{
			// restart the adapter before scanning
			if(mBluetoothAdapter.isEnabled()){
				mBluetoothAdapter.disable();
				try {
					Thread.sleep(1500);//1,5 seconds
				} catch (InterruptedException e) {
				}
				
			}
			if(!mBluetoothAdapter.isEnabled()){
			mBluetoothAdapter.enable();
			try {
				Thread.sleep(1500);//1,5 seconds
			} catch (InterruptedException e) {
			}
			}
		
				scanDevice(true);
		}
	}
	
	/**
	 * With true, starts the LE scan and schedules its end 15 s later. At that point the scan
	 * stops, SCAN_MODE returns to IDLE if still set, and the collected list is published. With
	 * false it only stops the LE scan.
	 */
	private void scanble(boolean enable) {
		if (enable)// dalla callback che chiama il comando mi è arrivato TRUE e quindi fa partire la scansione
		{
		
		new Thread(new Runnable() {
			          @Override
			          public void run() {
			              if( !mBluetoothAdapter.startLeScan(mLeScanCallback))
	            		  {
	            		  		MyLog.d("BLE_Scan","Fail start Scan");
	            		  }
	            		  else
	            		  		{MyLog.d("BLE_Scan","Start Scan");}
			              
			          }
			      }, "BLE_Scan").run();
			
			
			
			
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
                    MyLog.d("BLE_Scan","Stop Scan");
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					if(BleConnectionDataThread.getRefreshDataState() == BleConnectionDataThread.EBleRequestGlobalState.SCAN_MODE){
						BleConnectionDataThread.setRefreshDataState(BleConnectionDataThread.EBleRequestGlobalState.IDLE);
					}
					saveDiscoveredList();
				}
			}, 15000L);
		} else {
			
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}
		
		 /**
		  * Handles both ends of classic discovery. ACTION_FOUND adds new addresses to the shared
		  * list, and an early ACTION_DISCOVERY_FINISHED switches to the BLE phase just as the
		  * SCAN_PERIOD timer would; stopped lets only the first of the two do it.
		  */
		 UiUsageBroadcastReceiver mReceiver = new UiUsageBroadcastReceiver("btLearningControl_mReceiver"){
		@Override
		public void onReceiveUiCheck(Context context, Intent intent) {
	        String action = intent.getAction();
	            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
	            	BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	            	if(!arleadyexist(device)){
					mDeviceListDiscovered.add(device);
					MyLog.i("BL","Device found,  type:"+device.getType());
	            	}
	            	
	            }
	            else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action) && !stopped) {
	    			
	    			
	    				scanning = false;
	    				MyLog.d("BLuetooth_Scan","Stop Scan");
	    				mBluetoothAdapter.cancelDiscovery();
	    				stopped=true;
	    				scanble(true);
	    				
	    			
	    			
	    			
	    		}
	    	}
	    };
	/**
	 * Registers the receiver before discovery starts, so ACTION_FOUND broadcasts from the start
	 * are caught. It then arms the SCAN_PERIOD fallback, which moves to BLE scanning if discovery
	 * has not finished by then.
	 */
	private void scanbluetooth() {	
		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
		LytApplication.getAppContext().registerReceiver(mReceiver, intentFilter);
		mBluetoothAdapter.startDiscovery();
		scanning = true;
		MyLog.d("BLUetooth_Scan","Start Scan");
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!stopped){
				scanning = false;
				MyLog.d("BLuetooth_Scan","Stop Scan");
				mBluetoothAdapter.cancelDiscovery();
				stopped=true;
				scanble(true);
				}
				
			}
		}, SCAN_PERIOD);//dopo SCAN_PERIOD ferma la scansione bluetooth classica e passa a quella BLE
	}
	
	
	/**
	 * With true, starts classic discovery unless it is already running. With false, it cancels
	 * discovery, returns SCAN_MODE to IDLE and calls saveDiscoveredList, which publishes only if
	 * the run is still SEARCHING.
	 */
	private void scanDevice(final boolean enable) {
		if (enable)// dalla callback che chiama il comando mi è arrivato TRUE e quindi fa partire la scansione
		{
				if (!scanning){
					
					scanbluetooth();
			}
			
		} 
		else {
			if(mBluetoothAdapter.isDiscovering()){
				mBluetoothAdapter.cancelDiscovery();
			}
			scanning = false;
			if(BleConnectionDataThread.getRefreshDataState() == BleConnectionDataThread.EBleRequestGlobalState.SCAN_MODE){
				BleConnectionDataThread.setRefreshDataState(BleConnectionDataThread.EBleRequestGlobalState.IDLE);
			}
			MyLog.d("Bluetooth_Scan", "Stop discovery");
			saveDiscoveredList();
		}
	}
	
	/**
	 * Results of the last finished scan, which getCurrentState returns; saveDiscoveredList
	 * replaces it whole and a new run empties it.
	 */
	private ArrayList<LYT_BluetoothObj> discoveryList;
	//return JSON come lista
	private JSONArray getDiscoveredBleList(LytProtocol.EProtocolVersion version){
		JSONArray bleList = new JSONArray(); 
		for(LYT_BluetoothObj b:discoveryList){
			bleList.put(b.ToJsonObj(version));
		}
		return bleList;
	}
	

	/**
	 * Parses the list from getCurrentState back into devices, throwing on the first entry that is
	 * not a JSON object.
	 */
	public static ArrayList<LYT_BluetoothObj> getDiscoveredBleList(JSONArray discoveryList) throws IllegalArgumentException, JSONException {
		ArrayList<LYT_BluetoothObj> retV = new ArrayList<LYT_BluetoothObj>();
		for(int i=0 ; i<discoveryList.length() ; i++){
			LYT_BluetoothObj b = new LYT_BluetoothObj(discoveryList.getJSONObject(i));
			retV.add(b);
		}
		return retV;
	}

	/**
	 * Builds the object saveBle reads, with the devices under ID_LIST serialized in the most
	 * recent protocol version.
	 */
	public static JSONObject createSaveBleList(ArrayList<LYT_BluetoothObj> list) throws JSONException {
		JSONArray bleList = new JSONArray(); 
		for(LYT_BluetoothObj b:list){
			bleList.put(b.ToJsonObj(LytProtocol.EProtocolVersion.getRecentVersion()));
		}
		JSONObject subCmd = new JSONObject();
		subCmd.put(ID_LIST_TAG, bleList);
		
		return subCmd;
	}
	
}
