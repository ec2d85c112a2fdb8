/*
 * Remote action that reports one integer colour value under the single-letter key p.
 */
package com.valnofen.json.action;

public class ZwRGBledColorReportAction extends ZwJsonRemoteAction {
	public static final String ACTION_NAME = ZwRGBledColorReportAction.class.getSimpleName();	
	public static final String ACTION_P    = "p";
	
	public void setValue(int value){
		addParamerter(ACTION_P,value);
	}
}
