/*
 * Remote action that carries one integer alarm-sound status under p_parameter; its JSON name is
 * this class's simple name, set by the base constructor.
 */
package com.valnofen.json.action;

public class ZwAlarmSoundStatusAction extends ZwJsonRemoteAction {
	public static final String  ACTION_NAME                   = ZwAlarmSoundStatusAction.class.getSimpleName();
	public static final String  ACTION_P_PARAMETER            = "p_parameter";
	
	
	/**
	 * Several of these constants share a number. 0 is used by DEVICE_STATUS_OK,
	 * DEVICE_PRESS_AND_SEND_OFF and DEVICE_SOUND_OFF_BY_HAND, and 0xFF (255) by the other three,
	 * so a stored value alone cannot tell which of them was meant.
	 */
	public static final int  DEVICE_STATUS_OK                 = 0;
	public static final int  DEVICE_UNPLUGGED_AND_POWER_OFFLINE   = 0xFF;
	public static final int  DEVICE_PRESS_AND_SEND_ON         = 0xFF;
	public static final int  DEVICE_PRESS_AND_SEND_OFF        = 0;	
	public static final int  DEVICE_SOUND_OFF_BY_HAND         = 0;	
	public static final int  DEVICE_UNPLUGGED                 = 0xFF;
	
	
    public void setStatus(int value){
    	addParamerter(ACTION_P_PARAMETER, value);
    }
}
