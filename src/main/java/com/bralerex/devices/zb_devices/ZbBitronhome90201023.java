/*
 * Turns button presses on a remote into integer key codes for a registered RemoteKeyListener. The
 * constructor builds on/off and level controls for endpoint 1 on the parent device. prepare
 * registers an anonymous device listener with the parent, and that listener sorts each received
 * command by its type and method before calling keyPressed. Level-control commands become keys 0
 * and 3, on/off commands become keys 1 and 2, and any other command is only logged.
 */
package com.bralerex.devices.zb_devices;

import android.util.Log;

import com.dratara.android.netcmd.zbcontrol.ZBGenLevelControlCmdControl;
import com.dratara.android.netcmd.zbcontrol.ZBGenOnOffControl;
import com.bralerex.netcommand.zb.ZBBaseCommand;
import com.bralerex.netcommand.zb.ZBGenLevelControlCmds;
import com.bralerex.netcommand.zb.ZBGenOnOffCmds;

public class ZbBitronhome90201023 extends ZBManuDevice{
    private static final byte EP_ID = 0x01;
    private ZBGenOnOffControl mGenOnOffControl;
    private ZBGenLevelControlCmdControl mGenLevelControlCmdControl;
    /**
     * Taken from the runtime class, so a subclass would log under its own simple name.
     */
    private final String tag =getClass().getSimpleName();

    protected ZbBitronhome90201023(ZB_RemoteDevice parent) {
        super(parent);
        createControls(parent);
    }  
      
    private void createControls(ZB_RemoteDevice parent){
        mGenOnOffControl = new ZBGenOnOffControl(parent, EP_ID);
        mGenLevelControlCmdControl = new ZBGenLevelControlCmdControl(parent, EP_ID);
    }
    
    private void addListener(){
        registZBRemoteDeviceListener(mDeviceListener);
    }
   
    private void onInitControls(){
        mGenOnOffControl.setCommand();
        mGenLevelControlCmdControl.setCommand();
    }
    
    /**
     * The listener is created with the instance, before the constructor body runs, but it only
     * receives data once prepare has passed it to registZBRemoteDeviceListener. Its four callbacks
     * other than onReceivedData do nothing.
     */
    private ZB_RemoteDevice.ZBRemoteDeviceListener mDeviceListener = new ZB_RemoteDevice.ZBRemoteDeviceListener() {
        
        @Override
        public void onReceivedData(ZBEndpoint ep, ZBBaseCommand command, int deviceId) {
            byte[] op = null;
            if(command.getSpecificCmdContent() !=null){
                op = command.getSpecificCmdContent();
            }
            // -1 matches no case below, so a level command whose specific content is null or
            // shorter than two bytes is ignored. The second byte, not the first, picks the
            // direction.
            byte method = -1;
            if(op != null && op.length>=2){
                method = op[1];
            }  
            // Each key code equals the dot count in the log text minus one: level up 0, on 1, off
            // 2, level down 3. Each dispatch is skipped while no key listener is set.
            if(command instanceof ZBGenLevelControlCmds ){
                switch(method){
                case 0x00: //levelup
                    Log.e(tag, "level up_(1 dot) id:"+deviceId);
                    if (mkeylistener != null)
                        mkeylistener.keyPressed(0);
                    break;
                case 0x01: //levelDown
                    Log.e(tag, "level down_(4 dots) id:"+deviceId);
                    if (mkeylistener != null)
                        mkeylistener.keyPressed(3);
                    break;
                }
            }else if(command instanceof ZBGenOnOffCmds){
                // On/off commands take their method from getCurrentMethod rather than from the
                // content bytes. Methods other than 0 and 1 fall through silently.
                switch(command.getCurrentMethod()){
                    case 0x00:
                        Log.e(tag, "off_(3 dots) id:"+deviceId);
                        if (mkeylistener != null)
                            mkeylistener.keyPressed(2);
                        break;
                    case 0x01:
                        Log.e(tag, "on_(2 dots) id:"+deviceId);
                        if (mkeylistener != null)
                            mkeylistener.keyPressed(1);
                        break;
                }   
            }       
            else
                Log.e("Ivo", "cmd:"+command);
        }
         
        @Override
        public void onEndpointAdded(ZBEndpoint ep) {
            
        }
         
        @Override
        public void onConnected() {
            
        }
         
        @Override
        public void onBindStop(ZBEndpoint ep, int clusterId, boolean isSucceed) {
            
        }
         
        @Override
        public void onBindStart(ZBEndpoint ep, int clusterId) {
            
        }
    };
    
    @Override
    protected void prepare(boolean isInitDevice) {
        addListener();
    }
    
    /**
     * Replaces any earlier listener. Passing null stops key delivery, since every dispatch checks
     * for null first.
     */
    public void setRemoteKeyListener(RemoteKeyListener listener){
        mkeylistener = listener;
    }
       
    RemoteKeyListener mkeylistener;
    
    public interface RemoteKeyListener{
        public void keyPressed(int key);
    }
}
