/*
 * Remote action that carries a colour as five byte parameters: red, green and blue plus warm-white
 * and cold-white levels.
 */
package com.valnofen.json.action;

public class ZwSetRGBledColorPlug extends ZwJsonRemoteAction {
	public static final String  ACTION_NAME             = ZwSetRGBledColorPlug.class.getSimpleName();	
	
	public static final String  ACTION_P_R             = "p_r";
	public static final String  ACTION_P_G             = "p_g";
	public static final String  ACTION_P_B             = "p_b";
	public static final String  ACTION_P_WARM_WHITE    = "p_warm";
	public static final String  ACTION_P_COLD_WHITE    = "p_cold";

    /**
     * Warm and cold come first in the argument list, before r, g and b. Because the arguments are
     * signed bytes, a level above 127 is stored as a negative number; for example, (byte)200 is
     * stored as -56.
     */
    public void setColor(byte warmWhite,byte coldWhite,byte r, byte g, byte b){
    	addParamerter(ACTION_P_R, r);
    	addParamerter(ACTION_P_G, g);
    	addParamerter(ACTION_P_B, b);
    	addParamerter(ACTION_P_WARM_WHITE, warmWhite);
    	addParamerter(ACTION_P_COLD_WHITE, coldWhite);
    }
}
