/*
 * Contract for a layer that the local device initializes and then offers incoming application
 * commands, returning whether the layer handled each one.
 */
package com.valnofen.local.device.zw.cmdlayer;

import com.valnofen.datadealer.zw.serialplugs.ZwSerailPlugApplicationCommandHandler;
import com.valnofen.local.device.zw.ZwLocalDevice;
import com.valnofen.objects.IObject;

public interface IZwDealingLayer extends IObject{
	
	public void initLayer(ZwLocalDevice parent);
	
	public boolean dealedCommand(byte commandHeadId,byte mth, ZwSerailPlugApplicationCommandHandler.ApplicationCommand command);

}
