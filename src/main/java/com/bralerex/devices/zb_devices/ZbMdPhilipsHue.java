/*
 * Drives a colour lamp on endpoint 0x0B through on/off, level and colour controls, taking colour
 * as RGB. setColor narrows each int to a byte and converts the result with the platform RGB-to-HSV
 * routine. Hue and saturation go to the colour control, and value, scaled to 0 to 254, goes to the
 * level control. getRGBcolor converts HSV back to three RGB bytes without contacting the device.
 * prepare configures only the on/off and level controls.
 */
package com.bralerex.devices.zb_devices;

import android.graphics.Color;
import android.util.Log;

import com.dratara.android.netcmd.zbcontrol.ZBColorControlCmdControl;
import com.dratara.android.netcmd.zbcontrol.ZBGenLevelControlCmdControl;
import com.dratara.android.netcmd.zbcontrol.ZBGenOnOffControl;
import com.dratara.utils.CIExyYRGBChanger;

public class ZbMdPhilipsHue extends ZBManuDevice{
    private static final byte EP_ID = 0x0B;
    private ZBGenOnOffControl mGenOnOffControl;
    private ZBGenLevelControlCmdControl mGenLevelControlCmdControl;
    private ZBColorControlCmdControl mColorControlCmdControl;
    private CIExyYRGBChanger mCIExyYRGBChanger;
    private static final float DEFAULT_DIMMER_TIME = 0.2f;
    
    protected ZbMdPhilipsHue(ZB_RemoteDevice parent) {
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

    /**
     * Each int is cast to byte, keeping its low eight bits, so 256 is sent like 0 and 300 like 44.
     * Calls through setColor are serialized on this object.
     */
    public void setColor(int red, int green, int blue) {
        synchronized (this) {
            setRGBcolor((byte)red, (byte)green, (byte)blue);
        }
    }
    
    public void setRGBcolor(byte red, byte green, byte blue){
         float[] hsv_value = new float[3];
         
         android.graphics.Color.RGBToHSV(0x0ff&red,0x0ff&green, 0x0ff&blue, hsv_value);
        float hue_value = hsv_value[0];
        float saturation_value = hsv_value[1];
        float brightness = hsv_value[2];
        Log.v("nils hsv out value is "+ hue_value+" "+saturation_value+" "+brightness, "nils");
        // Uses the overloads without a time argument and sends hue before saturation.
        mColorControlCmdControl.setHue(hue_value);
        mColorControlCmdControl.setSaturation(saturation_value);      
        // A value of 0 to 1 becomes a float level of 0 to 254 for the float setLevel overload; for
        // example, 0.5 gives 127.
        float y_value = brightness*254;
        mGenLevelControlCmdControl.setLevel( y_value);
    }
    
    public  byte[] getRGBcolor(float hue, float saturation, float value){
        Log.v("nils hsv in value is "+hue+" "+saturation+" "+value,"nils");
       float[] hsv_value = {hue,saturation,value};
       long rgb_input = android.graphics.Color.HSVToColor(hsv_value);
       byte []rgb_array = new byte[3];
       // Alpha from HSVToColor is discarded; only the low 24 bits become the red, green and blue
       // bytes.
       rgb_array[0] = (byte) (rgb_input >> 16);
       rgb_array[1] = (byte) (rgb_input >> 8);
       rgb_array[2] = (byte) (rgb_input >> 0);
       return rgb_array ;
           }
}
