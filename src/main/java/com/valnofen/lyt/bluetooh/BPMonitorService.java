/*
 * Runs one classic Bluetooth (RFCOMM) session with a blood-pressure monitor at a given address and
 * stores a finished reading. run sets the shared BleRefreshDataThread state to SCAN_MODE, opens
 * the socket, starts DataThread to read replies and sends the turn-on command, which also arms an
 * 80-second timeout. DataThread hands each received chunk to parseData, which picks a response
 * state from the third byte and, for a result packet, saves the pressure and pulse values and
 * disconnects. disconnect sets isStop, which ends the reader loop. The reader's finally block then
 * moves the shared state from SCAN_MODE back to IDLE.
 */
package com.valnofen.lyt.bluetooh;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.widget.Toast;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.bluetooh.database.BluetoothDbController;
import com.valnofen.lyt.serverdata.database.ServerDatadbController;
import com.valnofen.lyt.utilities.MyLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

public class BPMonitorService extends Thread {
	private Context context;
	public final static UUID UUID_DEVICE = UUID.fromString(""); 
    private final String TAG = "Alfy"; 
    
    Handler hl ;
    String currentState ;
    public static final String ACTION_NAME = "com.dratara.bpmonitor";
	public static final String STATE_RESP_START_MEASURE = "start_measure";
	public static final String STATE_RESP_TURN_ON_READY = "turn_device_on_ready";
	public static final String STATE_RESP_TURN_OFF_READY = "turn_device_off_ready";
	public static final String STATE_RESP_RESULT_PRESSURE = "result_pressure";
	public static final String STATE_RESP_RESULT_ERROR = "result_error";
	public static final String STATE_RESP_RESULT = "result";
    public static final String DEV_ADDRESS = "devAddress";
	public static final String EXTRA_DATA = "mData";
	public static final String EXTRA_STATE = "mState";

	private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothDevice remoteDevice;
    private BluetoothSocket bluetoothSocket;        

    InputStream inputStream;
    OutputStream outputStream; 
    
    /**
     * Set by disconnect; the reader loop checks it on each pass.
     */
    private boolean isStop  = false ;
    /**
     * Lets the timeout posted by sessionExpired skip a disconnect that has already happened.
     */
    private boolean disconnected = false;
    
    byte[] mData;
    private DataThread dataThread ;
    private String destDeviceAddress ;    
    private Context mCtx;
    private int id;
    
	/**
	 * Only stores the address and the id saved with each reading; Bluetooth work starts when the
	 * thread runs.
	 */
	public  BPMonitorService(String dev_address, int Id ) {
		destDeviceAddress = dev_address;
		id = Id;
		setName("BPMonitor");
	}
	
    public void run() {  
        super.run();  
       mCtx = LytApplication.getAppContext();

    	// BUSY or IDLE becomes SCAN_MODE. BleRefresh starts a refresh only from IDLE, so refreshes
    	// wait until the reader thread resets the state.
    	if(BleRefreshDataThread.getRefreshDataState() == BleRefreshDataThread.EBleRequestGlobalState.BUSY || BleRefreshDataThread.getRefreshDataState() == BleRefreshDataThread.EBleRequestGlobalState.IDLE)
    		BleRefreshDataThread.setRefreshDataState(BleRefreshDataThread.EBleRequestGlobalState.SCAN_MODE);

        initBluetooth(); 
        MyLog.d(TAG, "service onbind");
        
        
        // turnOn is tried only after a successful connect, because write needs the output stream
        // that the DataThread constructor fetches.
        if (connect(destDeviceAddress)) {            
        	//** start communication 
        	if (turnOn()) {
        	}
        	
        }
    }  
      
    /**
     * Problems found here are only shown in a toast and logged; run still goes on to connect.
     */
    private void initBluetooth() {        
        if (!mCtx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {  
            Toast.makeText(mCtx,"no bluetooth feature",Toast.LENGTH_LONG).show();  
            MyLog.e(TAG, "no bluetooth feature");
        }
        //** Initializes Bluetooth adapter.
        bluetoothManager = (BluetoothManager) mCtx.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
       
        if (bluetoothAdapter == null) {  
            Toast.makeText(context, "can't get the local bluetooth adapter", Toast.LENGTH_LONG).show();  
            MyLog.e(TAG, "can't get the local bluetooth adapter");
        }        
    }
    public boolean connect(String deviceAddress) {
           remoteDevice = bluetoothAdapter.getRemoteDevice(deviceAddress); // to get the current device  
                try {  
                	// connect blocks until the link is up or throws IOException. On IOException,
                	// false is returned and no reader thread starts.
                	bluetoothSocket = remoteDevice.createRfcommSocketToServiceRecord(UUID_DEVICE);
                    bluetoothSocket.connect(); // ensure the connection has been established
                    // Created only after the socket is connected, because its constructor takes
                    // both streams from bluetoothSocket.
                    dataThread = new DataThread() ;
                    dataThread.start();
                    return true ;
                } catch (IOException e) {  
                	return false ;
                } 

    }
    public boolean turnOn() {
    	MyLog.d(TAG, "turn on the device.");
    	 byte[] send_data = {  
    	 };
    	 // The timeout is armed before the write, so it runs even if the write fails.
    	 sessionExpired();
    	 
		return write(send_data) ;
		
    }
      
    public void turnOff(){  
        MyLog.d(TAG, "turn off the device.");
        byte[] send_data = {           
	   	 } ;
        write(send_data);
    }
    
    /**
     * Reports IOException as false instead of throwing, so callers can test the result.
     */
    private boolean write(byte[] values){  
        try { 
        	MyLog.d(TAG, "write values:"+bytesToHex(values));
            outputStream.write(values);  
            return true ;
        } catch (IOException e) {  
            MyLog.e(TAG, "write values error");
        	return false ;
        }
    }
    
    class DataThread extends Thread {            
        public DataThread() {  
                setName("BPMonitorService-DataThread");
            try {          
                    inputStream = bluetoothSocket.getInputStream(); // get input and  
                    outputStream = bluetoothSocket.getOutputStream(); // outputstream          
            } catch (IOException e) {  
                e.printStackTrace();
                MyLog.e(TAG, "get input and output error");
            }  
        }  
        public void run() {  
            super.run();  
            // Each read fills at most 16 bytes; parseData reads up to index 7, which fits in this
            // buffer.
            byte[] buffer = new byte[16];
            try {  
                    // Besides isStop, closing the stream makes a pending read throw, which also
                    // leaves the loop.
                    while(!isStop){  
                        	if(inputStream.available()>0){  
                                MyLog.d(TAG, "thread :"+getName());
                                // bytes past the ones read are cleared, so no earlier packet is parsed again
                                Arrays.fill(buffer, inputStream.read(buffer), buffer.length, (byte) 0);
                                MyLog.d(TAG, "receive data :"+ bytesToHex(buffer));
                                parseData(buffer);
                        	} 
                    }
                }catch(Exception e){  
                        e.printStackTrace();  
                }finally{
                    // also when a disconnect closed the stream under the read
                    if(BleRefreshDataThread.getRefreshDataState() == BleRefreshDataThread.EBleRequestGlobalState.SCAN_MODE)
                		   BleRefreshDataThread.setRefreshDataState(BleRefreshDataThread.EBleRequestGlobalState.IDLE);                    
                }
        }  
    }  
    /**
     * values is the reader's 16-byte buffer. The command byte at index 2 is compared as a signed
     * Java byte, so cases -3, -5 and -4 match 0xFD, 0xFB and 0xFC.
     */
    public void parseData(byte[] values ){
    	MyLog.d(TAG, "parseData"); 
    	MyLog.d(TAG, "values[2]:"+values[2]);
    	 
    	 switch(values[2]){
       	 case 0x00: MyLog.d(TAG, "case 0x00");
       	 			if(values[0]==165){
       	 				
       	 				MyLog.d(TAG, "");
       	 				currentState = BPMonitorService.STATE_RESP_TURN_ON_READY  ;
       	 				mData = new byte[]{values[0]} ;
      	 			} 
       	 		break;       	 	
  		 case 0x06: MyLog.d(TAG, "case 0x06");
	       	 		MyLog.d(TAG,"");
	      	 		currentState = BPMonitorService.STATE_RESP_START_MEASURE  ;
	      	 		//0X06 PRESSURE_BYTE1 PRESSURE_BYTE2 PULSE_BYTE CHECKSUM
	      	 		mData = new byte[]{values[0],values[1],values[2],values[3],values[4] } ;
  		 	break; 
  		case 0x07: MyLog.d(TAG, "case 0x07");
 	 				MyLog.d(TAG,"");
 	 				currentState = BPMonitorService.STATE_RESP_TURN_OFF_READY  ;
 	 				//0X07 PRESSURE_BYTE1 PRESSURE_BYTE2 PULSE_BYTE CHECKSUM
 	 				mData = new byte[]{values[0],values[1],values[2],values[3],values[4] } ;
  		 	break;
  		case -3: MyLog.d(TAG,"");
 	 			MyLog.d(TAG,"");
 	 			currentState = BPMonitorService.STATE_RESP_RESULT_ERROR  ;
 	 			mData = new byte[]{values[0],values[1],values[2],values[3],values[4], values[5]  } ;
 	 			disconnect();
  		 break;
  		 
  		case -5: MyLog.d("Alfy_result_pressure","");
	 			MyLog.d("Alfy_result_pressure","");
	 			currentState = BPMonitorService.STATE_RESP_RESULT_PRESSURE  ;
	 			//**SPHYGMOMANOMETER_STATUS_H SPHYGMOMANOMETER_STATUS_L SYS_PRESSURE DIA_PRESSURE START_PRESSURE END_PRESSURE CHECKSUM
	 			mData = new byte[]{values[0],values[1],values[2],values[3],values[4],values[5], values[6]} ;
		 break;
  		case -4: 	MyLog.d("Alfy_result","");
     	 			MyLog.d("Alfy_result","\ufffd\u0638\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd ");
     	 			currentState = BPMonitorService.STATE_RESP_RESULT  ;
     	 			mData = new byte[]{values[0],values[1],values[2],values[3],values[4],values[5], values[6], values[7]} ;    
     	 			
     	 			// Bytes are masked with 0xFF so they read as 0 to 255: a byte of -126 gives
     	 			// 130, and the text looks like "max: 130 min: 85 pulse: 72".
     	 			String BpData = "max: " +(mData[3]&0xFF)+ " min: "+(mData[4]&0xFF) + " pulse: "+(mData[5]&0xFF);
     	 			ServerDatadbController userdb = ServerDatadbController.getInstance();
     	 			BluetoothDbController mdb = BluetoothDbController.getInstance();
     	 			
     	 			// The reading is saved under the remote user name when one is set, otherwise
     	 			// under "admin".
     	 			String user = userdb.GetUserRemote(); 
     	 			if(user != null && !user.isEmpty()){
     	 				mdb.addNewBPDataToDB(id, BpData,user );
     	 			}else{
     	 				mdb.addNewBPDataToDB(id, BpData, "admin");
     	 			}     	 			
     	 			// A result ends the session, and the reader loop stops with it.
     	 			disconnect();
     	 			
	    break;
  		default: MyLog.d(TAG, "case default");
  				MyLog.d(TAG,"");
  				// An unknown command byte keeps the whole buffer and is reported as an error
  				// state.
  				mData = values;
  				currentState = BPMonitorService.STATE_RESP_RESULT_ERROR  ;
  		break;
    	 }
	   	 MyLog.d(TAG, "values[0]:"+values[0]);
	   	 MyLog.d(TAG,"");
	   	 MyLog.d(TAG, "values[0]&0xff:"+(values[0]&0xff));
	   	 	// Checked after the switch, so a first byte of 0xA5 (165 unsigned) overrides whatever
	   	 	// state the switch chose.
	   	 	if((values[0]&0xff)==165){
	   	 		MyLog.d(TAG,"");
	   	 		currentState = BPMonitorService.STATE_RESP_TURN_ON_READY  ;
					 mData = new byte[]{values[0]} ;
				}
	   	 MyLog.d(TAG,bytesToHex(mData));
    }
    
    /**
     * disconnected is set first so the pending timeout skips a second close. isStop is set before
     * the streams close so the reader loop exits.
     */
    public  void disconnect() {
    	MyLog.d(TAG, "service onUnbind");
    	
    	disconnected = true;
    	
		try {
			isStop = true;
			inputStream.close();
			outputStream.close();
			inputStream = null;
			outputStream = null;
	        bluetoothSocket.close(); // close the socket
	        bluetoothSocket = null;
	        
		} catch (IOException e) {
			e.printStackTrace();
		} 
		
	}
    /** 
     * 方法:bytesToHex(byte[] bytes) 
     * 描述:将数组转换成16进制字符串 
     * @param byteArr 
    * @return HexString 
     */  
     public  String bytesToHex(byte[] byteArr){  
         // Null or empty input gives an empty string.
         if (byteArr == null || byteArr.length == 0){  
        	 return "";  
         }  
           
         StringBuffer sb = new StringBuffer();  
           
         int temp ;  
           
         for(byte b : byteArr){  
             temp = b & 0xff ; //Integer.toHexString的参数b是整型,否则如果为负数,会转换成8位16进制数  
             sb.append("") ;  
             // Values up to 0xF get a leading zero, so each byte prints as two hex digits plus a
             // space; for example {5, -1} gives "05 ff ".
             if(temp <= 0xF){  
                 sb.append("0") ;  
             }  
             sb.append(Integer.toHexString(temp) + " ") ;  
         }  
           
         return sb  .toString();  
     }  
     private void sessionExpired() {
    	 // The handler is bound to the main looper, so the timeout runs on the main thread 80000
    	 // ms (80 s) after turnOn.
    	 hl = new Handler(mCtx.getMainLooper());
    	 
  		hl.postDelayed(new Runnable() {
  			
  			@Override
  			public void run() {
  			
  				if(!disconnected){
  				disconnect();
  				
  				}
  				
  			}
  		}, 80000);
  	}
}
