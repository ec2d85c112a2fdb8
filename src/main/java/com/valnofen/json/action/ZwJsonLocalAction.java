/*
 * Base for actions aimed at the local device. The constructor writes dev_id 0, and getDevId always
 * returns 0, whatever the stored JSON holds.
 */
package com.valnofen.json.action;

public abstract class ZwJsonLocalAction extends ZwJsonActionObj {

	public ZwJsonLocalAction(){
		super();
		action.setActionDevId(IZwAction.DEV_ID_LOCAL);
	}
	
	@Override
	public int getDevId() {
		return 0;
	}
}
