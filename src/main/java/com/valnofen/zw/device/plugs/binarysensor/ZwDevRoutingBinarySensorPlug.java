/*
 * Extends the no-specific binary sensor plug with wake-up and battery command controls. onInitAll
 * registers both controls. onDoAction turns battery and wake-up actions from the core into device
 * requests. onDealedDeviceCommand turns the device's battery and wake-up interval reports back
 * into send actions. onWakeupNotification asks for both values each time the node reports that it
 * is awake. The subclasses shown chain to these overrides through super, so each layer handles
 * only its own action names and command ids and passes the rest up.
 */
package com.valnofen.zw.device.plugs.binarysensor;

import android.util.Log;

import com.valnofen.json.action.ZwBatteryGetAction;
import com.valnofen.json.action.ZwBatterySendAction;
import com.valnofen.json.action.ZwJsonAction;
import com.valnofen.json.action.ZwWakeUpIntervalGetAction;
import com.valnofen.json.action.ZwWakeUpIntervalSendAction;
import com.valnofen.json.action.ZwWakeUpIntervalSetAction;
import com.valnofen.local.device.zw.IZwSpecificDevicePlugTag;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;
import com.valnofen.local.device.zw.commands.ZwBatteryCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwWakeUpCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwWakeUpCmdCtrlV2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Matched by device class values in the tag, unlike the manufacturer-tagged subclasses below.
 */
@IZwSpecificDevicePlugTag(basic = 0x00, generic = 1, specific = 0x00, specificType = 0)
public class ZwDevRoutingBinarySensorPlug extends
		ZwDevBinarySensorNoSpecificPlug {
	
	protected ZwWakeUpCmdCtrlV2 mWakeUpCmdCtrlV2 = new ZwWakeUpCmdCtrlV2();//从设备唤醒功能(在电池供电节点中使用很常见，否则设备一直被唤醒，就无法进入休眠省电状态)
	protected ZwBatteryCmdCtrlV1 mZwBatteryCmdCtrlV1 = new ZwBatteryCmdCtrlV1();//设备电池信息检测

	/*
	 * 初始化函数配置整个设备支持的命令功能列表，可扩充此函数
	 * @see com.valnofen.zw.device.plugs.binarysensor.ZwDevBinarySensorNoSpecificPlug#onInitAll()
	 */
	@Override
	protected void onInitAll() {
		// Calls super first so the parent's command controls stay registered; this class only
		// appends to that list.
		super.onInitAll();
		addCommandControl(mWakeUpCmdCtrlV2);
		addCommandControl(mZwBatteryCmdCtrlV1);
	}

	//发送唤醒间隔请求命令
	public boolean RequestWakeUpInterval(boolean sendDirectly) {
		// Loads the request into the shared control and then sends that same control, so these two
		// steps must stay in this order.
		mWakeUpCmdCtrlV2.requestWakeUpInterval();
		return sendCommand(mWakeUpCmdCtrlV2, sendDirectly);
	}
	
	//发送电池信息请求命令
	public boolean RequestBatteryStatus(boolean sendDirectly) {
		mZwBatteryCmdCtrlV1.requestBatteryStatus();
		return sendCommand(mZwBatteryCmdCtrlV1, sendDirectly);
	}

	/**
	 * Empty, so no commands are sent when the device is created.
	 */
	@Override
	protected void onCreate(boolean isNewDevice) {
		
	}

	/*
	 * 当插件从核心程序接收到动作后，执行此应用功能。
	 * 动作name标识表明是，SwitchOnAction， SwitchOffAction，等。
	 */
	@Override
	protected boolean onDoAction(String name, ZwJsonAction action) {
		boolean ret = true;

		// The original action is stored under the key "ZwJsonAction" and attached to a control as
		// extra info, so the outgoing request carries the action that caused it.
		HashMap<String, Object> OriginalZwJsonActionMap = new HashMap<String, Object>();
		OriginalZwJsonActionMap.put(ZwJsonAction.class.getSimpleName(), action);

		if (ZwBatteryGetAction.ACTION_NAME.equals(name)) 
        {
			mZwBatteryCmdCtrlV1.setExtraInfo(OriginalZwJsonActionMap);
			mZwBatteryCmdCtrlV1.requestBatteryStatus();
            ret = sendCommand(mZwBatteryCmdCtrlV1);
        }
        else if (ZwWakeUpIntervalGetAction.ACTION_NAME.equals(name))
        {
            Log.v("request wake up interval", "Thermostat");
            mWakeUpCmdCtrlV2.setExtraInfo(OriginalZwJsonActionMap);
            mWakeUpCmdCtrlV2.requestWakeUpInterval();
            ret = sendCommand(mWakeUpCmdCtrlV2);
        }
        else if (ZwWakeUpIntervalSetAction.ACTION_NAME.equals(name))
        {
            mWakeUpCmdCtrlV2.setExtraInfo(OriginalZwJsonActionMap);
			// p_seconds must be an Integer: a missing value unboxes to a NullPointerException and
			// any other type throws ClassCastException.
			int time = (Integer)action.getParameter("p_seconds");
            mWakeUpCmdCtrlV2.setWakeUpInterval(time);
            // Set and read-back share one control, so the interval is loaded before the first send
            // and replaced by the request before the second.
            sendCommand(mWakeUpCmdCtrlV2);
            // 设置后再读回唤醒间隔
            mWakeUpCmdCtrlV2.requestWakeUpInterval();
            sendCommand(mWakeUpCmdCtrlV2);
        }else {
			// Action names not handled here go to the parent.
			ret = super.onDoAction(name, action);
		}
		return ret;
	}

	@Override
	protected boolean onDealedDeviceCommand(byte cmdId, byte cmdMth, ZwBaseCmdControl ctrl) {//处理电池和唤醒间隔上报
		boolean isDone = false;
		// Only battery reports and wake-up interval reports are handled here; anything that leaves
		// isDone false is passed to the parent at the end.
		switch (cmdId) {
		case ZwBatteryCmdCtrlV1.COMMAND_ID:
			if (cmdMth == ZwBatteryCmdCtrlV1.BATTERY_REPORT) {
				int batteryStatus = mZwBatteryCmdCtrlV1.getBatteryStatus();
                Log.v("battery " + batteryStatus, "everspring motion detector ");
				
                ZwBatterySendAction action = new ZwBatterySendAction();
                action.setValue(batteryStatus);
                sendAction(action);

				isDone = true;
			}
		// The command id and report method are matched against the V1 constants, while the
		// interval is read from the V2 control registered in onInitAll.
		case ZwWakeUpCmdCtrlV1.COMMAND_ID:
			if (cmdMth == ZwWakeUpCmdCtrlV1.WAKE_UP_INTERVAL_REPORT) {
				int wakeUpinterval = mWakeUpCmdCtrlV2.getTimeInterval();
                Log.v("wakeUpinterval " + wakeUpinterval, "everspring motion detector ");
				
                ZwWakeUpIntervalSendAction action = new ZwWakeUpIntervalSendAction();
                action.setTime(wakeUpinterval);
                sendAction(action);
				
				isDone = true;
			}
			
		default:
			break;
		}

		if(!isDone){
			isDone = super.onDealedDeviceCommand(cmdId, cmdMth, ctrl);
		}
		
		return isDone;
	}

	@Override
	public List<String> getPlugActionList() {
		// Builds a new list with three fixed names on every call and does not include the parent's
		// list; the subclasses that call super receive this list.
		List<String> retList = new ArrayList<String>();
		retList.add("GET_BATTERY");
		retList.add("SET_GET_WAKEUP_TIME");
		retList.add("GET_ALARM_STATUS");
		return retList;
	}
	
	@Override
	public void onWakeupNotification() {
		// Logs the parent's device id, then sends the battery request before the interval request,
		// both with sendDirectly true.
		Log.i("ttt","devID: " + this.getParent().getDeviceId() + " wakes up");
		RequestBatteryStatus(true);
		RequestWakeUpInterval(true);
	}
}
