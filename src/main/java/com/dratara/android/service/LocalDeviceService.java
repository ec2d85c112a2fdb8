/*
 * Runs the LocalDevice singleton inside an Android service. onCreate registers this service as its
 * local device, ZigBee remote device and frame flow listener, installs a
 * DeviceStoreSharedPreferences store and connects; onDestroy disconnects and unregisters. A start
 * intent carrying COMMAND_RESET reloads the device state from the data store. Subclasses extend it
 * through onInitDevice, onResetService and onDestoryDevice and by overriding the listener
 * callbacks, all of which do nothing here.
 */
package com.dratara.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bralerex.dataworker.BaseSerialFrame;
import com.bralerex.devicemanager.LocalDevice;
import com.bralerex.devicemanager.LocalDeviceListener;
import com.bralerex.devicemanager.RemoteDevice;
import com.bralerex.devices.zb_devices.ZBEndpoint;
import com.bralerex.devices.zb_devices.ZB_RemoteDevice;
import com.bralerex.netcommand.zb.ZBBaseCommand;
import com.valnofen.lyt.protocol.commands.learningcontrol.ZWaveLearningControl;
import com.valnofen.zigbeedemo.ZigbeeLocalMessagesController;
import com.valnofen.zigbeedemo.ZigbeeSharedPrefs;

public class LocalDeviceService extends Service implements
LocalDeviceListener, ZB_RemoteDevice.ZBRemoteDeviceListener,LocalDevice.OnFrameFlowListener
{
  /**
   * Extra key read by onStartCommand: an int value of COMMAND_RESET triggers resetService, while a
   * missing extra reads as -1 and does nothing.
   */
  public static final String COMMAND_EXTRAL= "command";
  public static final int COMMAND_RESET = 1;
  private LocalDevice mLocalDevice; 

  @Override
  public IBinder onBind(Intent intent)
  {
    // Binding yields no interface; clients control the service through start intents.
    return null;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    
    // onInitDevice runs after the data store is installed, and connectDevice below runs on every
    // onCreate.
    if(mLocalDevice == null)
    {
      // The contexts are set before LocalDevice powers up the chip, whose start reads them.
      ZigbeeSharedPrefs.setContext(this);
      ZigbeeLocalMessagesController.getInstance().setContext(this);
      mLocalDevice = LocalDevice.getInstance();
      mLocalDevice.regiestLocalDeviceListener(this); 
      // The learning control stores the devices that join.
      mLocalDevice.regiestLocalDeviceListener(ZWaveLearningControl.getInstance());
      mLocalDevice.setOnAllZBRemoteDeviceListener(this);
      mLocalDevice.setOnFrameFlowListener(this);
      mLocalDevice.setDeviceDataStore(new DeviceStoreSharedPreferences(this));
      onInitDevice();
    }
    mLocalDevice.connectDevice();
    
    
  }
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
	  // the intent is null when the system restarts the service
	  if(intent != null && intent.getIntExtra(COMMAND_EXTRAL, -1) == COMMAND_RESET){
		  resetService();
	  }
	  // The return value of the super implementation decides how the system restarts the service.
	  return super.onStartCommand(intent, flags, startId);
  }
  private void resetService(){
	  // State is reloaded into the device before the subclass hook runs.
	  mLocalDevice.restoreLocalDeviceFromDataStore();
	  onResetService();
  }
  /**
   * Hook called after a reset; empty by default.
   */
  protected void onResetService(){
	  
  }
  protected void onInitDevice()
  {
    
  }

  protected void  onDestoryDevice()
  {
    
  }
  @Override
  public void onDestroy()
  {
    if(mLocalDevice != null)
    {
      // Disconnecting comes before the subclass hook and before the listeners are removed, so
      // callbacks raised during the disconnect call still reach this service.
      mLocalDevice.disconnectDevice();
      onDestoryDevice();

      mLocalDevice.removeLocalDeviceListener(this);
      mLocalDevice.setOnAllZBRemoteDeviceListener(null);
      mLocalDevice.setOnFrameFlowListener(null);
      // Clearing the field makes a repeated onDestroy skip this block.
      mLocalDevice = null;
    }
    super.onDestroy();
  }

  /**
   * This and the callbacks below do nothing here; subclasses override the ones they need.
   */
  @Override
  public void onConnected()
  {}

  @Override
  public void onBindStart(ZBEndpoint ep, int localEpId)
  {}

  @Override
  public void onBindStop(ZBEndpoint ep, int localEpId, boolean result)
  {}

  @Override
  public void onReceivedData(ZBEndpoint ep, ZBBaseCommand commandData, int localEpId)
  {}

  @Override
  public void startConnect()
  {
  }

  @Override
  public void connecting()
  {
  }

  @Override
  public void connectSucceed()
  {
  }

  @Override
  public void connectFailed()
  {
  }

  @Override
  public void startDisconnect()
  {
  }

  @Override
  public void disconnecting()
  {
  }

  @Override
  public void disconnectSucceed()
  {
  }

  @Override
  public void disconnectFailed()
  {
  }

  @Override
  public void addingDevice(int step)
  {
  }

  @Override
  public void deviceAdded(RemoteDevice device)
  {
  }

  @Override
  public void removingDevice(int removeStep)
  {
  }

  @Override
  public void deviceRemoved(RemoteDevice device)
  {
  }

  @Override
  public void onError()
  {
  }

  @Override
  public void onDeviceManuTypeSet(RemoteDevice device,
      int deviceType, boolean isReady)
  {
  }

  @Override
  public void onLocalDeviceConnected(int deviceType, boolean isConnected)
  {
  }

  @Override
  public void onEndpointAdded(ZBEndpoint ep)
  {
  }

  @Override
  public void onFrameSended(BaseSerialFrame frame)
  {
  }

  @Override
  public void onFrameReceived(BaseSerialFrame frame)
  {
  }

  @Override
  public void accessingDevice(int step) {
 
  }

}
