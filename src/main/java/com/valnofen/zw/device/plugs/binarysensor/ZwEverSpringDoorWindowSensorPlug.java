/*
 * Adds door and window handling to the routing binary sensor plug. It registers configuration,
 * basic and association controls and maps the alarm-clean-delay action to one configuration write.
 * A basic set arriving from the device becomes an open/close report action. Every other action and
 * command goes to the parent, so the battery and wake-up handling still applies.
 */
package com.valnofen.zw.device.plugs.binarysensor;

import android.util.Log;

import com.valnofen.json.action.ZwDoorWindowOpenCloseReportAction;
import com.valnofen.json.action.ZwJsonAction;
import com.valnofen.json.action.ZwSetAlarmCleanDelayAction;
import com.valnofen.local.device.zw.IZwManuFactoryDevicePlugTag;
import com.valnofen.local.device.zw.commands.ZwAssociationCmdCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;
import com.valnofen.local.device.zw.commands.ZwBasicCmdCtrl;
import com.valnofen.local.device.zw.commands.ZwConfigurationCmdCtrlV1;

import java.util.List;

@IZwManuFactoryDevicePlugTag(manufactoryId = 0x60, productId = 0x01, productType = 0x02, specificType = 513)
public class ZwEverSpringDoorWindowSensorPlug extends
		ZwDevRoutingBinarySensorPlug {

	private ZwBasicCmdCtrl mZwBasicCmdCtrl = new ZwBasicCmdCtrl();//APP 层,BASIC_SET,BASIC_GET. BASIC_REPORT，开启/关闭
	private ZwConfigurationCmdCtrlV1 mConfigurationCmdCtrlV1 = new ZwConfigurationCmdCtrlV1();
	private ZwAssociationCmdCmdCtrlV1 mZwAssociationCmdCmdCtrlV1 = new ZwAssociationCmdCmdCtrlV1();

	//设备性能
	@Override
	protected void onInitAll() {
		// The parent's wake-up and battery controls are registered before the three controls added
		// here.
		super.onInitAll();
		addCommandControl(mConfigurationCmdCtrlV1);
		addCommandControl(mZwBasicCmdCtrl);
		addCommandControl(mZwAssociationCmdCmdCtrlV1);
	}

	/**
	 * Overrides the parent's empty onCreate with another empty body, so nothing is sent on
	 * creation.
	 */
	@Override
	protected void onCreate(boolean isNewDevice) {
	}

	@Override
	protected boolean onDoAction(String name, ZwJsonAction action) {//发送命令
		boolean ret = true;
		if (ZwSetAlarmCleanDelayAction.ACTION_NAME.equals(name)) {
            Log.v("set alarm clean", "set alarm clean");
			
			// p_parameter is cast to a byte, so only its low 8 bits are written; for example, 300
			// (0x12C) becomes 44 (0x2C).
			int max_set_interval_time = (Integer) action.getParameter("p_parameter");
			// Writes configuration parameter number 0x02 with that value and sends it directly.
			mConfigurationCmdCtrlV1.setConfigurationCmd((byte)0x02, (byte)max_set_interval_time);
            ret = sendCommand(mConfigurationCmdCtrlV1, true);
            
		} 
		else {
			ret = super.onDoAction(name, action);
		}
		return ret;
	}

	@Override
	protected boolean onDealedDeviceCommand(byte cmdId, byte cmdMth, ZwBaseCmdControl ctrl) {//设备是否报警等状态
		boolean isDone = false;
		switch (cmdId) {
		case ZwBasicCmdCtrl.COMMAND_ID:
			if (cmdMth == ZwBasicCmdCtrl.BASIC_SET) {
                int door_alarm = mZwBasicCmdCtrl.getSetValue();
                Log.v("door alarm " + door_alarm, "door alarm");
				
                ZwDoorWindowOpenCloseReportAction action = new ZwDoorWindowOpenCloseReportAction();
                // Zero reports status 0 and any nonzero set value reports status 1; for example, a
                // value of 99 gives status 1.
                if (door_alarm == 0)
                {
                    action.setStatus(0);
                }
                else
                {
                    action.setStatus(1);
                }
                sendAction(action);

				isDone = true;
			}
		default:
			break;
		}

		// Reports that were not matched above, such as battery or wake-up, are handled by the
		// routing plug.
		if(!isDone){
			isDone = super.onDealedDeviceCommand(cmdId, cmdMth, ctrl);
		}
		
		return isDone;
	}

	@Override
	public List<String> getPlugActionList() {
		// Returns the parent's list unchanged.
		List<String> retList = super.getPlugActionList();
		return retList;
	}
}
