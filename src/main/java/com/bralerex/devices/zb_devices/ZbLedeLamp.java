/*
 * Drives a colour lamp on endpoint 0x0B through on/off, level and colour controls. setColor
 * chooses between a white mode and an RGB mode. White mode sets the level and a colour
 * temperature. RGB mode converts to hue, saturation and value and sends each to the colour or
 * level control with 0.5 as the time argument. getRGBcolor converts the other way, from HSV to
 * three RGB bytes, without contacting the device. prepare configures only the on/off and level
 * controls through setCommand.
 */
package com.bralerex.devices.zb_devices;

import android.graphics.Color;
import android.util.Log;

import com.dratara.android.netcmd.zbcontrol.ZBColorControlCmdControl;
import com.dratara.android.netcmd.zbcontrol.ZBGenLevelControlCmdControl;
import com.dratara.android.netcmd.zbcontrol.ZBGenOnOffControl;

public class ZbLedeLamp extends ZBManuDevice{
    private static final byte EP_ID = 0x0B;
    private ZBGenOnOffControl mGenOnOffControl;
    private ZBGenLevelControlCmdControl mGenLevelControlCmdControl;
    private ZBColorControlCmdControl mColorControlCmdControl;
    
    protected ZbLedeLamp(ZB_RemoteDevice parent) {
        super(parent);
        createControls(parent);
    }
    
    private void createControls(ZB_RemoteDevice parent){
        mGenOnOffControl = new ZBGenOnOffControl(parent, EP_ID);
        mGenLevelControlCmdControl = new ZBGenLevelControlCmdControl(parent, EP_ID);
        mColorControlCmdControl = new ZBColorControlCmdControl(parent, EP_ID);
    }
    
    public ZBGenOnOffControl getGenOnOffControl(){
        return mGenOnOffControl;
    }
    
    public ZBGenLevelControlCmdControl getGenLevelControlCmdControl(){
        return mGenLevelControlCmdControl;
    }
    
    public void startDimmer(){
        mGenLevelControlCmdControl.startDimmerUp();
    }
    public void stopDimmer(){
        mGenLevelControlCmdControl.stopDimmer();
    }

   
    private void onInitControls(){
        mGenOnOffControl.setCommand();
        mGenLevelControlCmdControl.setCommand();
    }
    
    public ZBColorControlCmdControl getColorControlCmdControl() {
        return mColorControlCmdControl;
    }

    @Override
    protected void prepare(boolean isInitDevice) {
        onInitControls();
    }
    
    private static final int COLOR_BRIGHTNESS_MIN = 0;
    private static final int COLOR_BRIGHTNESS_MAX = 254;
    
    /**
     * White mode accepts 1153 to 1333 as the first argument and subtracts 1000, so the colour
     * control receives 153 to 333.
     */
    private static final int COLOR_TEMP_OFFSET = 1000;
    private static final int COLOR_TEMP_MIN = 1153;
    private static final int COLOR_TEMP_MAX = 1333;

    // A first value in the colour-temperature range selects white mode (offset colour temperature + brightness),
    // anything else is treated as an RGB triple.
    public void setColor(int colortemporbrightness, int brightness, int blue) {
        synchronized (this) {
        	// Both checks must hold. For example, setColor(1250, 200, 0) sends level 200 and
        	// temperature 250, and blue is ignored. setColor(1250, 300, 0) fails the brightness
        	// check and is sent as RGB, where the casts wrap 1250 to byte -30 (226 once masked)
        	// and 300 to 44.
        	if((colortemporbrightness >= COLOR_TEMP_MIN && colortemporbrightness <= COLOR_TEMP_MAX) && (brightness >= COLOR_BRIGHTNESS_MIN && brightness <= COLOR_BRIGHTNESS_MAX) ){
        		int mireds =  colortemporbrightness - COLOR_TEMP_OFFSET;
                int level =  brightness;
                mGenLevelControlCmdControl.setLevel(level, 0.5f);
                mColorControlCmdControl.setColorTemperature(mireds);
        	}
        	else{
        		setRGBcolor((byte)colortemporbrightness, (byte)brightness, (byte)blue);
        	}
        	
        }
    }
    
    public void setRGBcolor(byte red, byte green, byte blue){
        float[] hsv_value = new float[3];
        
        // Masking with 0x0ff undoes sign extension, so byte -1 is read as 255 rather than -1.
        android.graphics.Color.RGBToHSV(0x0ff&red,0x0ff&green, 0x0ff&blue, hsv_value);//array[0]: hue [0 to 360)
        //array[1]: saturation [0 to 1], array[2]: value [0 to 1]
        float hue_value = hsv_value[0];
        float saturation_value = hsv_value[1];
        float brightness = hsv_value[2];
        System.out.println("hsv out value is "+ hue_value+" "+saturation_value+" "+brightness);
        // Scales a value of 0 to 1 into a level of 0 to 254. Pure red (255, 0, 0) gives hue 0,
        // saturation 1 and level 254, and the int cast truncates any fraction.
        float y_value = brightness*COLOR_BRIGHTNESS_MAX;//0 to 254
        mColorControlCmdControl.setSaturation(saturation_value, 0.5f);
        mColorControlCmdControl.setHue(hue_value, 0.5f);
        mGenLevelControlCmdControl.setLevel((int) y_value, 0.5f );
   }

    public  byte[]  getRGBcolor(float hue, float saturation, float value){
        Log.v("nils hsv in value is "+hue+" "+saturation+" "+value,"nils");
       float[] hsv_value = {hue,saturation,value};
       long rgb_input = android.graphics.Color.HSVToColor(hsv_value);
       byte []rgb_array = new byte[3];
       // Shifts out the red, green and blue bytes of the packed colour. The alpha byte from
       // HSVToColor is dropped.
       rgb_array[0] = (byte) (rgb_input >> 16);
       rgb_array[1] = (byte) (rgb_input >> 8);
       rgb_array[2] = (byte) (rgb_input >> 0);
       return rgb_array ;
           }
}
