/*
 * Exposes a dimmable device on endpoint 1 through an on/off control and a level control, both
 * configured by setCommand in prepare. No onEndpointAdded override exists here, so that setup runs
 * only from prepare. Every dimming method forwards straight to the level control. Calling through
 * this class therefore acts the same as calling through getGenLevelControlCmdControl.
 */
package com.bralerex.devices.zb_devices;

import com.dratara.android.netcmd.zbcontrol.ZBGenLevelControlCmdControl;
import com.dratara.android.netcmd.zbcontrol.ZBGenOnOffControl;

public class ZbBitronhome90201026 extends ZBManuDevice{
    private static final byte EP_ID = 0x01;
    private ZBGenOnOffControl mGenOnOffControl;
    private ZBGenLevelControlCmdControl mGenLevelControlCmdControl;
    
    protected ZbBitronhome90201026(ZB_RemoteDevice parent) {
        super(parent);
        onCreateControls(parent);
    }
    
    private void onCreateControls(ZB_RemoteDevice parent){
        mGenOnOffControl = new ZBGenOnOffControl(parent, EP_ID);
        mGenLevelControlCmdControl = new ZBGenLevelControlCmdControl(parent, EP_ID);
    }

    @Override
    protected void prepare(boolean isInitDevice) {
        onInitControl();
    }
    
    private void onInitControl(){
        mGenOnOffControl.setCommand();
        mGenLevelControlCmdControl.setCommand();
    }
    
    public ZBGenOnOffControl getGenOnOffControl(){
        return mGenOnOffControl;
    }
    
    public ZBGenLevelControlCmdControl getGenLevelControlCmdControl(){
        return mGenLevelControlCmdControl;
    }
    
    /**
     * There are three setLevel overloads: an int level, an int level with a float second argument,
     * and a single float. Java picks the float one for an argument such as 0.5f and the int one
     * for 128.
     */
    public void setLevel(int level){
        mGenLevelControlCmdControl.setLevel(level);
    }
    public void requestCurrentLevel(){
        mGenLevelControlCmdControl.requestCurrentLevel();
    }
    
    /**
     * Returns the level the control holds. requestCurrentLevel asks the device to refresh it, and
     * nothing here waits between the two.
     */
    public int getCurrentLevel(){
        return mGenLevelControlCmdControl.getCurrentLevel();
    }
    
    public void startDimmer(){
        mGenLevelControlCmdControl.startDimmerUp();
    }
    public void stopDimmer(){
        mGenLevelControlCmdControl.stopDimmer();
    }
    
    public void setLevel(int level,float second){
        mGenLevelControlCmdControl.setLevel(level ,second);
    }
    public void setLevel(float brightness){
        mGenLevelControlCmdControl.setLevel(brightness);
    }

}
