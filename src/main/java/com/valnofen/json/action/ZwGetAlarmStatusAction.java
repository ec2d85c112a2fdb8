/*
 * Remote action that carries an integer alarm type under p_type, set through setAlarmType.
 */
package com.valnofen.json.action;

public class ZwGetAlarmStatusAction extends ZwJsonRemoteAction {
	public static final String  ACTION_NAME = ZwGetAlarmStatusAction.class.getSimpleName();
	public static final String  ACTION_P_TYPE = "p_type";

    public void setAlarmType(int type){
    	addParamerter(ACTION_P_TYPE, type);
    }
}
