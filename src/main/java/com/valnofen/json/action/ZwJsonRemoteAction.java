/*
 * Base for actions aimed at another device; setDevId writes dev_id, which reads as 0 until it is
 * set.
 */
package com.valnofen.json.action;

public abstract class ZwJsonRemoteAction extends ZwJsonActionObj {
	public ZwJsonRemoteAction(){
		super();
	}
	
	public boolean setDevId(int devId){
		return action.setActionDevId(devId);
	}	
}
