/*
 * Singleton listener for ZigBee remote-device events that treats incoming data only as a sign of
 * life. Each received command is traced from its endpoint's parent node id to the stored device
 * record. That record is then reported to SensorDisconnectionHandler as a live ZigBee sensor.
 * Connection, binding and endpoint events are ignored.
 */
package com.valnofen.lyt.zigbee;

import com.bralerex.devices.zb_devices.ZBEndpoint;
import com.bralerex.devices.zb_devices.ZB_RemoteDevice;
import com.bralerex.netcommand.zb.ZBBaseCommand;
import com.valnofen.lyt.event.database.Event_V2_Generator;
import com.valnofen.lyt.objects.entities.LYT_ZBDeviceObj;
import com.valnofen.lyt.sensordisconnection.SensorDisconnectionHandler;
import com.valnofen.lyt.utilities.MyLog;
import com.valnofen.lyt.zigbee.database.ZBdbController;

public class ReportCommandListener implements ZB_RemoteDevice.ZBRemoteDeviceListener {

	private static ReportCommandListener instance;
	
	private ReportCommandListener() {}
	
	public synchronized static ReportCommandListener getInstance(){
		if (instance==null){
			instance=new ReportCommandListener();
		}
		
		return instance;
	}
	
	@Override
	public void onConnected() {}

	@Override
	public void onBindStart(ZBEndpoint ep, int cluster_id) {}

	@Override
	public void onBindStop(ZBEndpoint ep, int cluster_id, boolean isSucceed) {}

	@Override
	public void onReceivedData(ZBEndpoint ep, ZBBaseCommand cmd,int deviceId) {

		// The lookup uses the node id of the device owning the endpoint, not deviceId; the command
		// content is never inspected, and data from an address with no stored device is dropped
		// without a log line.
		int network_address=ep.getParent().getDeviceNodeId();		
		
		LYT_ZBDeviceObj zbDev=ZBdbController.getInstance().getZbDevInDbFromNetworkAddress(network_address);
		
		if(zbDev!=null){
			int zigbeeid = zbDev.getID();
			MyLog.d("zigbee", "Dexx zigbee report: sensor id "+zigbeeid+" - network id "+deviceId +" is alive");
			SensorDisconnectionHandler.getInstance().sensorCommunication(zbDev, Event_V2_Generator.callerType.ZIGBEE, zbDev.getLYTDeviceType());
		}
		
		
	}

	@Override
	public void onEndpointAdded(ZBEndpoint ep) {}

}
