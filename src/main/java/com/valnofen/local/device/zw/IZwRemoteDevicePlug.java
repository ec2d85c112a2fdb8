/*
 * Plugin contract for a ZWave remote device: it is set up through onInit from a ZwRemoteDevice,
 * takes device commands, byte state-update notifications and wakeup notifications, hands out a
 * ZwBaseCmdControl for a given ccId, reports its specific type and action labels, and is told when
 * its device is removed.
 */
package com.valnofen.local.device.zw;

import com.valnofen.datadealer.zw.ZwBaseDeviceCommand;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;
import com.valnofen.objects.IObject;

import java.util.List;

public interface IZwRemoteDevicePlug extends IObject {

	/**
	 * 返回此插件关联的产品规格类型，此插件针对此规格类型的设备进行支持。对应于宏定义SpecificType。
	 */
	public int getSpecificType();

	/**
	 * 根据关联的设备的CC列表更新设备插件。
	 * 
	 * @param dev
	 *            必须ZwRemoteDeivce对应的Specific Device所拥有的CC类对象。
	 */
	public void onInit(ZwRemoteDevice dev, boolean isSerialInit);

	/**
	 * 返回要显示的标签字符串，这些字符串使用户可以根据需要自定义显示的信息，这些文字的排列顺序和数量会被记录在数据库中。
	 */
	public List<String> getPlugActionList();

	public ZwBaseCmdControl findZwBaseCmdControl(int ccId);

	public boolean onDealingDeviceCommand(ZwBaseDeviceCommand data);

	public void onDeviceStateUpdateNotification(byte notifyCmd);

	public void onWakeupNotification();

	/**
	 * 当对应的设备被协议栈删除的时候，该方法被协议栈调用。
	 */
	public void onDeviceRemoved();

}
