/*
 * Queues on, off and colour command lists for Bluetooth LE bulbs, keyed by MAC address, and
 * delivers them over GATT. ledeOn, ledeOff and ledeSetRgb look the bulb up by id. They skip the
 * bulb when its stored state already matches, unless it is flagged disconnected; otherwise, under
 * mMutex, they store the list in mLedeCmdMap and update the database. One worker thread, started
 * with the LedeControllerThread singleton, drains that map and calls performLedeAction, a polling
 * state machine that the GATT callback advances by changing shared fields. reportBleDevice marks
 * known bulbs found and passes unknown ones to the registered LedeFound listeners.
 */
package com.valnofen.lyt.lede;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.ble.AlytBleController;
import com.valnofen.lyt.event.database.Event_V2_Generator.callerType;
import com.valnofen.lyt.lede.database.LedeDbController;
import com.valnofen.lyt.lede.database.LedeDbController.LedeObj;
import com.valnofen.lyt.objects.entities.LYT_ZBDeviceObj;
import com.valnofen.lyt.sensordisconnection.SensorDisconnectionHandler;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.MyLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

public class LedeController implements AlytBleController.BleDeviceReporter{
	public interface LedeFound {
		void reportLedeNameAndMac(String name, String mac);
	}
	
	private static final String TAG="BleDebug_LedeControllerThread";
	
	private static LedeController instance = null;
	
	private ArrayList<LedeFound> mLedeFoundCallbackList = new ArrayList<LedeFound> ();
	
	
	/**
	 * A later put for the same MAC replaces an unsent list, so only the latest request per bulb is
	 * delivered.
	 */
	HashMap<String, ArrayList<byte[]>> mLedeCmdMap = new HashMap<String, ArrayList<byte[]>>();
	
	/**
	 * Holds GATT state shared between the worker thread running performLedeAction and the
	 * Bluetooth callback thread, which writes actionStatus, writeChar and readChar.
	 */
	static class LedeControllerThread {
		private static LedeControllerThread instance = null;
		
		private Thread mLedeThread = new Thread(new LedeCommandSender(this));
		
		private BluetoothGattCallback mBluetoothGattCallback;
		
		/**
		 * onServicesDiscovered resolves writeChar and readChar from these; commands are written
		 * only through writeChar.
		 */
		static final UUID SERVICE_ID = UUID.fromString("0000FFF0-0000-1000-8000-00805F9B34FB");
		static final UUID WRITE_CHARACTER_ID = UUID.fromString("0000FFF1-0000-1000-8000-00805F9B34FB");
		static final UUID READ_CHARACTER_ID = UUID.fromString("0000FFF2-0000-1000-8000-00805F9B34FB");
		BluetoothGattCharacteristic writeChar, readChar;
		
		
		enum EGattConnectionStatus {
			START,
			CONNECTING,
			WAITING_SERVICE_DISCOVER,
			PERFORM_ACTION,
			WAIT_WRITE,
			WRITE_DONE,
			DISCONNECTING,
			DISCONNECTED
		};
		
		/**
		 * The polling loop detects progress by comparing this with its own last-seen value.
		 */
		EGattConnectionStatus actionStatus;
		
		private LedeControllerThread() {
			mBluetoothGattCallback = new BluetoothGattCallback() {
				@Override
				public void onCharacteristicChanged(BluetoothGatt gatt,
						BluetoothGattCharacteristic characteristic) {
					MyLog.d(TAG, "onCharacteristicChanged");
				}
				
				@Override
				public void onCharacteristicRead(BluetoothGatt gatt,
						BluetoothGattCharacteristic characteristic, int status) {
					MyLog.d(TAG, "onCharacteristicRead");
				}

				@Override
				public void onCharacteristicWrite(BluetoothGatt gatt,
						BluetoothGattCharacteristic characteristic, int status) {
					MyLog.d(TAG, "onCharacteristicWrite");
					// Returning to PERFORM_ACTION makes the loop send the next command in the
					// list.
					actionStatus = EGattConnectionStatus.PERFORM_ACTION;
				}
				
				@Override
				public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
					MyLog.d(TAG, "onConnectionStateChange "  +newState);
					if(newState==BluetoothProfile.STATE_CONNECTED){
						actionStatus=EGattConnectionStatus.WAITING_SERVICE_DISCOVER;
						// The state change also restarts the 5 s stall timer in the loop.
						gatt.discoverServices();
					}else if(newState==BluetoothProfile.STATE_DISCONNECTED){
						actionStatus=EGattConnectionStatus.DISCONNECTED;
					}
				}

				@Override
				public void onDescriptorRead(BluetoothGatt gatt,
						BluetoothGattDescriptor descriptor, int status) {
					MyLog.d(TAG, "onDescriptorRead");
					
				}

				@Override
				public void onDescriptorWrite(BluetoothGatt gatt,
						BluetoothGattDescriptor descriptor, int status) {
					MyLog.d(TAG, "onDescriptorWrite");
				}

				@Override
				public void onReadRemoteRssi(BluetoothGatt gatt, int rssi,
						int status) {
					MyLog.d(TAG, "onReadRemoteRssi");
				}

				@Override
				public void onReliableWriteCompleted(BluetoothGatt gatt,
						int status) {
					MyLog.d(TAG, "onReliableWriteCompleted");
				}

				@Override
				public void onServicesDiscovered(BluetoothGatt gatt, int status) {
					MyLog.d(TAG, "onServicesDiscovered");
					BluetoothGattService bluetoothGattService = gatt.getService(SERVICE_ID);
					if(bluetoothGattService!=null) {
						readChar = bluetoothGattService.getCharacteristic(READ_CHARACTER_ID);
						writeChar = bluetoothGattService.getCharacteristic(WRITE_CHARACTER_ID);
					}
					
					// Set even when the service is missing; the loop then finds writeChar null and
					// disconnects without success.
					actionStatus=EGattConnectionStatus.PERFORM_ACTION;
				}
			};
		}
		
		public synchronized static LedeControllerThread getInstance()
		{               
		    if(instance == null)
		    {
		    	instance = new LedeControllerThread();
		    	// The synchronized getInstance guarantees the worker thread is started only once.
		    	instance.mLedeThread.start();
		    }
		    return instance;
		}
		
		// Connects to the bulb, writes every command in order and disconnects;
		// gives up if the state does not change for 5 s or after 30 s overall.
		final boolean performLedeAction(String macAddress, ArrayList<byte[]> mCommand) {
			boolean bRet = false;
			boolean exit = false;
			boolean timeout = false;
			BluetoothGatt mBluetoothGatt=null;
			if((mCommand==null)||(macAddress==null)) {
				bRet = false;
			}else {
				try {
					EGattConnectionStatus lastActionStatus = EGattConnectionStatus.START;
					// lastActionStatus starts equal to actionStatus, so the stall timer begins
					// counting from starttime.
					actionStatus=lastActionStatus;
					long starttime=System.currentTimeMillis();
					long statuschangetime=starttime;
					int n_command=0;
					while(!exit) {
						MyLog.d(TAG, "status: "+actionStatus.toString());
						timeout=false;
						if(lastActionStatus == actionStatus) {
							// Example: if the state is still WAIT_WRITE 5001 ms after it was last
							// seen to change, the attempt is abandoned.
							if((System.currentTimeMillis()-statuschangetime)>5000) {
								timeout=true;
								MyLog.d(TAG, "TIMEOUT NO CHANGE STATE");
							}
						}else {
							lastActionStatus = actionStatus;
							statuschangetime=System.currentTimeMillis();
						}
						// This cap applies even while states keep changing; the method then
						// returns bRet as it stands, which is true if WRITE_DONE was already
						// reached.
						if((System.currentTimeMillis()-starttime)>(30*1000)) {
							timeout=true;
							MyLog.d(TAG, "TIMEOUT GLOBAL");
						}
						if(timeout) {
							if(mBluetoothGatt!=null) {
								mBluetoothGatt.disconnect();
								mBluetoothGatt.close();
								waitfor(250);
							}
							break;
						}
							
						switch(actionStatus) {
							case START:{
								writeChar=null;
								readChar=null;
								actionStatus=EGattConnectionStatus.CONNECTING;
								BluetoothDevice mBluetoothDevice = AlytBleController.getInstance().getRemoteDevice(macAddress);
								mBluetoothGatt = mBluetoothDevice.connectGatt(LytApplication.getAppContext(), false, mBluetoothGattCallback);
								break;
							}
							case CONNECTING: {
								waitfor(250);
								break;
								}
							case WAITING_SERVICE_DISCOVER: {
								waitfor(250);
								break;
							}
							case PERFORM_ACTION: {
								// writeChar is null when the service or characteristic was not
								// found, so the bulb is disconnected and bRet stays false.
								if(writeChar==null) {
									actionStatus = EGattConnectionStatus.DISCONNECTING;
									mBluetoothGatt.disconnect();
									break;
								}
								// Example: for the three-command list from ledeSetRgb, visits
								// write indexes 0, 1 and 2, each followed by a wait for
								// onCharacteristicWrite; the fourth visit moves to WRITE_DONE.
								if(mCommand.size()>n_command) {
									byte[] cmd = mCommand.get(n_command++);
									writeChar.setValue(cmd);
									MyLog.d(TAG, "send data:"+Arrays.toString(cmd));
									// The status is set before the write, so a fast callback that
									// sets PERFORM_ACTION is not overwritten by WAIT_WRITE.
									actionStatus=EGattConnectionStatus.WAIT_WRITE;
									mBluetoothGatt.writeCharacteristic(writeChar);
								}else {
									actionStatus=EGattConnectionStatus.WRITE_DONE;
								}
								break;
							}
							case WAIT_WRITE: {
								waitfor(250);
								break;
							}
							case WRITE_DONE: {
								// Success is counted once every write has been acknowledged,
								// before the disconnect completes.
								bRet = true;
								actionStatus=EGattConnectionStatus.DISCONNECTING;
								mBluetoothGatt.disconnect();								
								break;
							}
							case DISCONNECTING: {
								waitfor(250);
								break;
							}
							case DISCONNECTED: {
								exit = true;
								// Releases the GATT client; the pause spaces out connections to
								// successive bulbs.
								mBluetoothGatt.close();
								mBluetoothGatt=null;		
								waitfor(500);								
								break;
							}
						}
						
					}
				}catch(Exception e) {
					// Any exception ends the attempt; the method returns bRet as set so far.
					MyLog.d(TAG, e.toString());
					if(mBluetoothGatt!=null) {
						mBluetoothGatt.disconnect();
						mBluetoothGatt.close();
					}
					writeChar=null;
					readChar=null;					
					waitfor(500);
				}
			}
			return bRet;
		}
		
		/**
		 * An interrupt is swallowed, so the sleep may end early.
		 */
		final void waitfor(long milli) {
			try {
				Thread.sleep(milli);
			} catch (InterruptedException e) {
			}
		}

	}
	
	/**
	 * Guards mLedeCmdMap between the lede methods and LedeCommandSender, and keeps each map update
	 * together with its database write.
	 */
	static Object mMutex = new Object();

	private LedeController() {
		// Creating the controller also starts the command worker thread.
		LedeControllerThread.getInstance();
	}
	
	public synchronized static LedeController getInstance()
	{               
	    if(instance == null)
	    {
	    	instance = new LedeController();
	    }
	    return instance;
	}

	@Override
	public void reportBleDevice(String name, String macAddress, byte[] data) {
		LedeObj mLede = LedeDbController.getInstance().getFromMac(macAddress);
		// No database record means the bulb has not been added yet, so it is announced rather than
		// marked found.
		if(mLede==null) {
			MyLog.d(TAG, name+" new device, reporting...");
			synchronized (mLedeFoundCallbackList) {
				for(LedeFound temp:mLedeFoundCallbackList){
					// Exceptions from one listener are swallowed so the remaining listeners are
					// still called.
					try{
						temp.reportLedeNameAndMac(name,macAddress);
					}catch(Exception e){}
				}
			}
		}else {
			mLede.found();
		}
	}
	
	public void registerForLedeFoundCallback(LedeFound lf) {
		if(lf!=null){
			synchronized (mLedeFoundCallbackList) {
				mLedeFoundCallbackList.add(lf);
			}
		}
	}
	
	/**
	 * The same list instance is queued for every bulb, so these lists must not be modified.
	 */
	private static ArrayList<byte[]> cmdLedeOn = new ArrayList<byte[]>();
	private static ArrayList<byte[]> cmdLedeOff = new ArrayList<byte[]>();
	
	static {
		cmdLedeOn.add(LEDECommand.getOnOrOff(true));
		cmdLedeOff.add(LEDECommand.getOnOrOff(false));
	}
	
	public void ledeOn(int id) {
		LedeObj mBle = LedeDbController.getInstance().getFromId(id);
		if(mBle!=null) {
			// Example: a bulb stored as on is skipped, unless it is flagged disconnected, in which
			// case the command is sent again.
			if(!mBle.getStatus() ||
					SensorDisconnectionHandler.getInstance().isDisconnected(
						ConstantValueLYT.LYT_ENTITY_TYPE.LED_LIGHT_BULBS, 
						LYT_ZBDeviceObj.getDeviceLede(mBle), 
						callerType.ZIGBEE)) {
				synchronized (mMutex) {
					mLedeCmdMap.put(mBle.getMac(), cmdLedeOn);
					// The stored status changes when the command is queued, not when it is
					// delivered.
					LedeDbController.getInstance().setStatusOnOff(id, true);
				}
			}
		}
	}
	
	
	public void ledeOff(int id) {
		LedeObj mBle = LedeDbController.getInstance().getFromId(id);
		if(mBle!=null) {
			if(mBle.getStatus() ||
					SensorDisconnectionHandler.getInstance().isDisconnected(
							ConstantValueLYT.LYT_ENTITY_TYPE.LED_LIGHT_BULBS, 
							LYT_ZBDeviceObj.getDeviceLede(mBle), 
							callerType.ZIGBEE)) {
				synchronized (mMutex) {
					mLedeCmdMap.put(mBle.getMac(), cmdLedeOff);
					LedeDbController.getInstance().setStatusOnOff(id, false);
				}
			}
		}
	}
	
	public void ledeSetRgb(int id, int r, int g, int b) {
		LedeObj mBle = LedeDbController.getInstance().getFromId(id);
		if(mBle!=null) {
			boolean needsupdate=false;
			// Compared as bytes, so r=255 becomes -1 and matches a stored byte of -1.
			if(mBle.getR()!=(byte)r || 
					mBle.getG()!=(byte)g||
					mBle.getB()!=(byte)b||
					!mBle.getStatus() || 
					SensorDisconnectionHandler.getInstance().isDisconnected(
							ConstantValueLYT.LYT_ENTITY_TYPE.LED_LIGHT_BULBS, 
							LYT_ZBDeviceObj.getDeviceLede(mBle), 
							callerType.ZIGBEE)) {
				needsupdate=true;
			}
			if(needsupdate) {
				// A new list per call, sent in order: power on, brightness, then colour.
				ArrayList<byte[]> cmdRGB = new ArrayList<byte[]>();
				cmdRGB.add(LEDECommand.getOnOrOff(true));
				cmdRGB.add(LEDECommand.getBright(11));
				cmdRGB.add(LEDECommand.getRgb((byte)r, (byte)g, (byte)b));
				synchronized (mMutex) {
					mLedeCmdMap.put(mBle.getMac(), cmdRGB);				
					LedeDbController.getInstance().setStatusRGB(id, (byte)r, (byte)g, (byte)b);
				}
			}
		}
	}
}
