/*
 * Contract for a layer that, once initialized with the local device, takes outgoing commands and
 * reports whether it sent them.
 */
package com.valnofen.local.device.zw.cmdlayer;

import com.valnofen.local.device.zw.ZwLocalDevice;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;
import com.valnofen.objects.IObject;

public interface IZwSendingLayer extends IObject{
	
	public void initLayer(ZwLocalDevice parent);
	
	public boolean sendCommand(ZwBaseCmdControl cmd);

}
