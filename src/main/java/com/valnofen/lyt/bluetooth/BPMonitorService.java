/*
 * Connects to one remote Bluetooth device over RFCOMM, reads the packets it sends and stores
 * finished readings in the local database. The thread's run initializes the adapter, connects,
 * starts a DataThread and sends a turn-on command. That reader polls the socket, feeds each packet
 * to parseData, and ends when disconnect sets isStop and closes the streams. connect must succeed
 * before turnOn or turnOff, since the DataThread constructor is what sets the shared streams that
 * write uses. A global refresh-data state is set to SCAN_MODE while this runs and reset to IDLE
 * when the reader stops.
 */
package com.valnofen.lyt.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.widget.Toast;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.bluetooth.database.BluetoothDbController;
import com.valnofen.lyt.serverdata.database.ServerDatadbController;
import com.valnofen.lyt.utilities.MyLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Runs on its own thread: build it with the device address and a record id, then call start(),
 * which runs the whole session.
 */
public class BPMonitorService extends Thread {
	public static final String EXTRA_DATA = "mData";
	public static final String EXTRA_STATE = "mState";
	public static final String ACTION_NAME = "com.dratara.bpmonitor";
	public static final String DEV_ADDRESS = "devAddress";
	public static final UUID UUID_DEVICE = UUID.fromString("");

	public static final String STATE_RESP_RESULT_PRESSURE = "result_pressure";
	public static final String STATE_RESP_RESULT = "result";
	public static final String STATE_RESP_RESULT_ERROR = "result_error";
	public static final String STATE_RESP_TURN_ON_READY = "turn_device_on_ready";
	public static final String STATE_RESP_TURN_OFF_READY = "turn_device_off_ready";
	public static final String STATE_RESP_START_MEASURE = "start_measure";
	private final String TAG = "Alfy";

	/**
	 * Loop condition for DataThread; only disconnect sets it.
	 */
	private boolean  isStop = false;
	/**
	 * Set by disconnect so the 80-second timeout from sessionExpired does not disconnect a second
	 * time.
	 */
	private boolean disconnected=false;
	private Context context;
	private String destDeviceAddress;
	private BluetoothDevice remoteDevice;
	private DataThread dataThread;
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Stored with each result row saved in parseData.
	 */
	private int id;
	private Handler handler;
	/**
	 * Last parsed state and packet bytes, written by parseData on the reader thread.
	 */
	String currentState;
	byte[] mData;
	/**
	 * Assigned in the DataThread constructor, then closed and nulled by disconnect.
	 */
	InputStream inputStream;
	private Context mCtx;

	OutputStream outputStream;
	private BluetoothSocket bluetoothSocket;

	public BPMonitorService(String device,int id)
	{
		this.destDeviceAddress = device;
		this.id=id;
		super.setName("BPMonitor");
	}

	@Override
	public void run() {
		super.run();
		mCtx = LytApplication.getAppContext();
		//put the refresh data scan mode on.
		if(BleConnectionDataThread.getRefreshDataState()==BleConnectionDataThread.EBleRequestGlobalState.BUSY||
		   BleConnectionDataThread.getRefreshDataState()==BleConnectionDataThread.EBleRequestGlobalState.IDLE)
			BleConnectionDataThread.setRefreshDataState(BleConnectionDataThread.EBleRequestGlobalState.SCAN_MODE);

		// Must run before connect, which reads bluetoothAdapter.
		initBluetooth();
		MyLog.d(TAG, "service onbind");
		// turnOn is only tried after a successful connect, because write needs the output stream
		// set up there.
		if(connect(destDeviceAddress)){
			if (turnOn()) {
			}
		}
	}

	/**
	 * 初始化蓝牙操作
	 */
	private void initBluetooth() {
		// Only warns and logs; initialization carries on either way.
		if (!mCtx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
			Toast.makeText(mCtx, "no bluetooth feature", Toast.LENGTH_LONG).show();
			MyLog.e(TAG, "no bluetooth feature");
		}

		// Initializes a Bluetooth adapter through BluetoothManager.
		final BluetoothManager bluetoothManager =
				(BluetoothManager) mCtx.getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();

		// Checks if Bluetooth is supported on the device.
		if (bluetoothAdapter == null) {
			Toast.makeText(context, "can't get the local bluetooth adapter", Toast.LENGTH_LONG).show();
			MyLog.e(TAG, "can't get the local bluetooth adapter");
		}
	}
	/**
	 * 连接蓝牙设备
	 */
	public boolean connect(String address)
	{
		boolean flag = false;
		remoteDevice = bluetoothAdapter.getRemoteDevice(address);
		try {
			// connect blocks until the link is up; any IOException makes this return false with no
			// reader thread started.
			bluetoothSocket = remoteDevice
					.createRfcommSocketToServiceRecord(UUID_DEVICE);
			bluetoothSocket.connect();
			// Created after the socket connects so its constructor can take the socket's streams.
			dataThread = new DataThread();
			dataThread.start();
			flag = true;
		} catch (IOException e) {

		}
		return flag;
	}

	/**
	 * 开启设备
	 */
	public boolean turnOn()
	{
		MyLog.d(TAG,"turn on the device.");
		// The timeout is scheduled before writing, so it runs even when the write fails.
		this.sessionExpired();
		return write(new byte[]{});
	}

	/**
	 * 关闭设备
	 */
	public void turnOff()
	{
		MyLog.d(TAG,"turn off the device.");
		write(new byte[]{});
	}

	/**
	 * 发送指令
	 */
	private boolean write(byte[] value)
	{
		boolean flag = false;
		try {
			MyLog.d(TAG, "write values:"+bytesToHex(value));
			outputStream.write(value);
			flag = true;
		} catch (IOException e) {
			MyLog.e(TAG,"write values error");
		}
		return flag;
	}

	/**
	 * Uses byte 2 as the packet type; a type of 0xFC reads bytes 0 to 7, so shorter arrays would
	 * throw. The reader always passes its 16-byte buffer.
	 */
	public  void parseData(byte[] values)
	{
		MyLog.d(TAG,"parseData");
		MyLog.d(TAG,"values[2]:"+values[2]);
		switch (values[2])
		{
			case 0x06:
				MyLog.d(TAG,"case 0x06");
				MyLog.d(TAG,"");
				currentState = STATE_RESP_START_MEASURE;
				mData = new byte[]{values[0],values[1],values[2],values[3],values[4]};
				break;
			case 0x07:
				MyLog.d(TAG,"case 0x07");
				MyLog.d(TAG,"");
				currentState = STATE_RESP_TURN_OFF_READY;
				mData = new byte[]{values[0],values[1],values[2],values[3],values[4]};
				break;
			case 0x00:
				MyLog.d(TAG,"case 0x00");
				if(values[0] == 0xA5){
					MyLog.d(TAG,"");
					currentState = STATE_RESP_TURN_ON_READY;
					mData = new byte[]{values[0]};
				}
				break;
			case (byte) 0xFD:
				MyLog.d(TAG,"");
				MyLog.d(TAG,"");
				currentState = STATE_RESP_RESULT_ERROR;
				mData = new byte[]{values[0],values[1],values[2],values[3],values[4],values[5]};
                disconnect();
				break;
			case (byte) 0xFC:
				MyLog.d("Alfy_result","");
				MyLog.d("Alfy_result","\ufffd\u0638\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd ");
				currentState = STATE_RESP_RESULT;
				mData = new byte[]{values[0],values[1],values[2],values[3],values[4],values[5],values[6],values[7]};
				// Bytes are masked to unsigned, so 0x8C prints as 140, not -116, giving e.g. "max:
				// 140 min: 90 pulse: 72".
				String resultData = "max: "+(mData[3]&0xff)+" min: "+(mData[4]&0xff)+" pulse: "+(mData[5]&0xff);


				ServerDatadbController userdb=ServerDatadbController.getInstance();
				BluetoothDbController mdb=BluetoothDbController.getInstance();
				// With no remote user (null or empty), the row is saved under "admin".
				String user=userdb.GetUserRemote();
				if(user==null||user.isEmpty())
					mdb.addNewBPDataToDB(id, resultData,"admin");
				else
					mdb.addNewBPDataToDB(id, resultData, user);
				// Ends the session once the result is stored, which stops the reader loop.
				disconnect();
				break;
			case (byte) 0xFB:
				MyLog.d("Alfy_result_pressure","");
				MyLog.d("Alfy_result_pressure","");
				currentState = STATE_RESP_RESULT_PRESSURE;
				mData = new byte[]{values[0],values[1],values[2],values[3],values[4],values[5],values[6]};
				break;
			default:
				MyLog.d(TAG,"case default");
				MyLog.d(TAG,"");
				// Keeps a reference to the reader's buffer, not a copy, so the next read
				// overwrites it.
				mData = values;
				currentState = STATE_RESP_RESULT_ERROR;
		}

		MyLog.d(TAG,"values[0]:"+values[0]);
		MyLog.d(TAG,"");
		int head = 0xA5;
		MyLog.d(TAG,"values[0]&0xff:"+(values[0]&0xff));
		// Applied after the switch, so a first byte of 0xA5 overrides whatever state the switch
		// chose; the mask is needed because 0xA5 as a signed byte is -91.
		if ((values[0]&0xff) == head){
			MyLog.d(TAG,"");
			currentState = STATE_RESP_TURN_ON_READY;
			mData = new byte[]{values[0]};
		}

		MyLog.d(TAG,bytesToHex(mData));


	}

	/**
	 * 读取蓝牙设备数据的线程
	 */
	class DataThread extends Thread {
		/**
		 * Runs on the thread that calls connect; if getting the streams fails, both stay null.
		 */
		public DataThread() {
			super.setName("BPMonitorService-DataThread");
			try {
				inputStream = bluetoothSocket.getInputStream();
				outputStream = bluetoothSocket.getOutputStream();
			} catch (IOException e) {
				e.printStackTrace();
				MyLog.e(TAG, "get input and output error");
			}
		}

		@Override
		public void run() {
			super.run();
			// One buffer, reused for every read.
			byte[] buffer = new byte[16];
			try {
				// Polls available() in a loop instead of blocking in read.
				while (!isStop) {
					if (inputStream.available() > 0)
					{
						MyLog.d(TAG,"thread :" + this.getName());
						// bytes past the ones read are cleared, so no earlier packet is parsed again
						Arrays.fill(buffer, inputStream.read(buffer), buffer.length, (byte) 0);
						MyLog.d(TAG, "receive data :" + bytesToHex(buffer));
						parseData(buffer);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// also when a disconnect closed the stream under the read
				if(BleConnectionDataThread.getRefreshDataState()== BleConnectionDataThread.EBleRequestGlobalState.SCAN_MODE)
					BleConnectionDataThread.setRefreshDataState(BleConnectionDataThread.EBleRequestGlobalState.IDLE);
			}
		}
	}

	/**
	 * 断开连接
	 */
	public void disconnect() {
		MyLog.d(TAG, "service onUnbind");
        // Set before the try, so the timeout skips its call even if closing throws.
        disconnected=true;
		try {
			// Set before closing so the reader loop stops; a read on the closed stream throws into
			// its catch.
			isStop = true;
			inputStream.close();
			outputStream.close();
			inputStream = null;
			outputStream = null;
			bluetoothSocket.close();
			bluetoothSocket = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将字节转换为16进制
	 */
	public String bytesToHex(byte[] array)
	{
		// Null or empty input gives an empty string.
		if(array==null || array.length==0)
			return "";
		StringBuffer sb = new StringBuffer();
		int intVal;
		for (byte b : array) {
			// Masking gives 0 to 255: byte -1 becomes 255, shown as "ff "; 10 gets a leading zero
			// as "0a ".
			intVal=b&0xff;
			sb.append("");
			if(intVal<=15)
				sb.append("0");
			sb.append(Integer.toHexString(intVal)).append(" ");
		}
		return sb.toString();
	}


	private void sessionExpired() {
		// Posts to the main looper 80000 ms (80 seconds) after turnOn and disconnects if the
		// session is still open then.
		handler = new Handler(mCtx.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (disconnected==false) {
					disconnect();
				}
			}
		}, 80000L);
	}
}
