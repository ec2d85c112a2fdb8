/*
 * Runs submitted actions on a single background worker thread, handing each one to the Z-Wave,
 * rule or camera module, or running Zigbee actions directly against Zigbee or Lede device drivers.
 * Callers reach the one shared instance through getIstance() and enqueue work with addAction().
 * The worker wakes once a second, drains the whole FIFO in arrival order, and picks the target by
 * the action's runtime class. Z-Wave and Zigbee actions also produce a device event before they
 * run. The result of each action is only checked for logging, and the listener passed to the
 * modules ignores what it is given.
 */
package com.valnofen.lyt.simpledispatcher;

import com.bralerex.devicemanager.LocalDevice;
import com.bralerex.devices.zb_devices.ZBManuDevice;
import com.bralerex.devices.zb_devices.ZB_RemoteDevice;
import com.bralerex.devices.zb_devices.ZbBitronhome90201025;
import com.bralerex.devices.zb_devices.ZbBitronhome90201026;
import com.bralerex.devices.zb_devices.ZbBitronhome90201029;
import com.bralerex.devices.zb_devices.ZbLedeLamp;
import com.bralerex.devices.zb_devices.ZbMdPhilipsHue;
import com.bralerex.devices.zb_devices.ZbRicisung7AB9_plug;
import com.bralerex.devices.zb_devices.ZbYifangSH320;
import com.valnofen.json.action.ZwJsonActionObj;
import com.valnofen.lyt.central.dispatcher.ResultListener;
import com.valnofen.lyt.event.database.Event_V2_Generator;
import com.valnofen.lyt.foscam.LYT_CameraModule;
import com.valnofen.lyt.lede.LedeController;
import com.valnofen.lyt.lede.database.LedeDbController;
import com.valnofen.lyt.objects.actions.LYT_ActionSuperObj;
import com.valnofen.lyt.objects.actions.LYT_CameraActionObj;
import com.valnofen.lyt.objects.actions.LYT_RuleActionObj;
import com.valnofen.lyt.objects.actions.LYT_ZbActionObj;
import com.valnofen.lyt.objects.actions.LYT_ZwActionObj;
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.objects.entities.LYT_ZBDeviceObj;
import com.valnofen.lyt.objects.entities.LYT_ZWDeviceObj;
import com.valnofen.lyt.rule.LYT_RuleModule;
import com.valnofen.lyt.utilities.LYT_Log;
import com.valnofen.lyt.zigbee.database.ZBdbController;
import com.valnofen.lyt.zwave.LYT_ZwaveModule;
import com.valnofen.lyt.zwave.database.ZWdbController;

import java.util.ArrayDeque;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Lazily created singleton; creating it also starts the worker thread, so nothing is processed
 * until getIstance() has been called at least once.
 */
public class Dispatcher {
    /**
     * Held for the life of the process once created; destroy() does not clear it.
     */
    private static Dispatcher mIstance;

    /**
     * Owns the queue and the loop; the Thread below runs it, so both fields must be built before
     * the constructor starts the thread.
     */
    private DispatchRunnable runnable = new DispatchRunnable();
    private Thread dispatch = new Thread(runnable, "dispatch");

    /**
     * Private so the only way in is getIstance(), which keeps to a single worker thread and a
     * single queue.
     */
    private Dispatcher(){
        dispatch.start();
    }

    /**
     * Stops the loop only after the worker wakes from its current sleep and finishes draining the
     * queue; queued actions are still run, but the references here are cleared at once.
     */
    public void destroy(){
        runnable.destroy();
        runnable = null;
        dispatch = null;
    }

    /**
     * Null actions are dropped here, so the worker never takes a null from the queue; the queue
     * itself is guarded separately by the runnable's own lock.
     */
    public synchronized void addAction(LYT_ActionSuperObj action){
        if(action != null)
            runnable.addAction(action);
    }

    /**
     * Synchronized so that two first callers cannot each build an instance and start two worker
     * threads.
     */
    public static synchronized Dispatcher getIstance(){
        if(mIstance == null)
            mIstance = new Dispatcher();
        return mIstance;
    }

    static class DispatchRunnable implements Runnable{
        /**
         * Static, so clearing it stops the loop of every DispatchRunnable, not just this one.
         */
        private static volatile boolean ALIVE = true;
        /**
         * Filled by addAction on caller threads and emptied by the worker; every access goes
         * through a block synchronized on this runnable.
         */
        private ArrayDeque<LYT_ActionSuperObj> fifo = new ArrayDeque<>();
        private LYT_Log log = new LYT_Log(this);

        public DispatchRunnable() {
        }

        /**
         * Passed to every module and to the Zigbee executor; verifyAction does nothing, so
         * completion reports from the modules are discarded.
         */
        private ResultListener listener = new ResultListener() {
            @Override
            public void verifyAction(LYT_ActionSuperObj action) {
                //results of the executed actions are not checked
            }
        };

        /**
         * Polls instead of blocking: an action added just after a wake-up waits up to about one
         * second before it runs.
         */
        public void run() {
            while(ALIVE){
                try {
                    // An interrupt only ends the sleep early; the loop goes on, so interrupting
                    // the thread does not stop it.
                    Thread.sleep(1000);
                } catch (InterruptedException ignored) {}

                if(hasActions()) {
                    // The check and the removal take the lock separately; this works because this
                    // thread is the only one that removes items, so a non-empty queue cannot be
                    // emptied between the two calls.
                    while (hasActions()) {
                        LYT_ActionSuperObj action = nextAction();
                        boolean res = false;
                        if(action instanceof LYT_ZwActionObj){
                            log.print("Dispatcher is sending an action to the ZWModule");
                            // A null conversion skips the event and the module call, leaving res
                            // false.
                            ZwJsonActionObj act = ((LYT_ZwActionObj) action).toZwJsonAction(true);

                            if(act != null) {
                                LYT_ZWDeviceObj device = ZWdbController.getInstance().getZwDevInDb(act.getDevId());
                                // The event is generated before the module gets the action, so it
                                // records the request, not its outcome.
                                Event_V2_Generator.getInstance().generateEventForDeviceEntity(Event_V2_Generator.callerType.ZWAVE, device, action);
                                res = LYT_ZwaveModule.getIstance().feedAction(act, listener);
                            }
                        }
                        else if(action instanceof LYT_ZbActionObj){
                            // Looked up by the entity's raw ID, before any Lede offset is removed.
                            LYT_ZBDeviceObj device = ZBdbController.getInstance().getZbDevInDb(action.getEntity().getID());
                            Event_V2_Generator.getInstance().generateEventForDeviceEntity(Event_V2_Generator.callerType.ZIGBEE,  device, action);

                            //we do the action here
                            res = demoZBExecuteAction((LYT_ZbActionObj) action, listener);
                        }
                        else if(action instanceof LYT_RuleActionObj){
                            log.print("Dispatcher is sending an action to the Rule Module");
                            res = LYT_RuleModule.getIstance().feedAction((LYT_RuleActionObj)action, listener);
                        }
                        else if(action instanceof LYT_CameraActionObj){
                            log.print("Dispatcher is sending an action to the Camera Module");
                            res = LYT_CameraModule.getIstance().feedAction((LYT_CameraActionObj)action, listener);
                        }
                        // res only decides whether a line is logged; a failed action is neither
                        // retried nor reported.
                        if(res){
                            log.print("Dispatcher is sending an action to the Camera Module");
                        }
                    }
                }
            }
        }

        //temporary function to test zb action by this entry point
        private boolean demoZBExecuteAction(LYT_ZbActionObj action, ResultListener listener){
            // Stays false unless a known device type got a command it supports; an unknown type, a
            // missing device or bad parameters all return false.
            boolean bRet = false;

            LYT_EntitySuperObj Entity = action.getEntity();
            if(Entity != null && Entity instanceof LYT_ZBDeviceObj){
                int zigbeeid = Entity.getID();
                int devID = zigbeeid;
                // Lede entities carry an ID shifted by LEDE_ID_OFFSET; an ID equal to the offset
                // plus 5, for example, is looked up as row 5 in the Lede database.
                if(LYT_ZBDeviceObj.isLede(devID)){
                    //we need to convert the id inside the db
                    devID = devID - LYT_ZBDeviceObj.LEDE_ID_OFFSET;
                    // With no matching Lede row nothing is sent and the result stays false.
                    if(LedeDbController.getInstance().getFromId(devID) != null){
                        LYT_ZBDeviceObj.LYT_ZB_ACTION_TYPE act = (LYT_ZBDeviceObj.LYT_ZB_ACTION_TYPE) action.getType();
                        if(act == LYT_ZBDeviceObj.LYT_ZB_ACTION_TYPE.SET_RGB_COLOR){
                            try {
                                // Expects at least three integers for red, green and blue; a
                                // shorter array throws JSONException, which is swallowed, so no
                                // colour is set and false is returned.
                                JSONArray ja = action.getActionParams();
                                LedeController.getInstance().ledeSetRgb(devID, ja.getInt(0), ja.getInt(1), ja.getInt(2));
                                bRet = true;
                            } catch (JSONException e) {}
                        }
                        else if(act == LYT_ZBDeviceObj.LYT_ZB_ACTION_TYPE.ACTIVATION){
                            LedeController.getInstance().ledeOn(devID);

                            bRet = true;
                        }
                        else if(act == LYT_ZBDeviceObj.LYT_ZB_ACTION_TYPE.DEACTIVATION){
                            LedeController.getInstance().ledeOff(devID);

                            bRet = true;
                        }

                    }
                }
                else {
                    // Other Zigbee devices are found by their network address, not by the entity
                    // ID; if the local device has no such remote device, false is returned.
                    int network_address = ((LYT_ZBDeviceObj) Entity).getNetworkAddress();
                    ZB_RemoteDevice device = LocalDevice.getInstance().findZBRemoteDevice(network_address);
                    if (device != null) {
                        ZBManuDevice mDev = device.getZBManuDevice();
                        if (mDev instanceof ZbMdPhilipsHue) {
                            ZbMdPhilipsHue hue = (ZbMdPhilipsHue) mDev;
                            LYT_ZBDeviceObj.LYT_ZB_ACTION_TYPE act = (LYT_ZBDeviceObj.LYT_ZB_ACTION_TYPE) action.getType();
                            if (act == LYT_ZBDeviceObj.LYT_ZB_ACTION_TYPE.SET_RGB_COLOR) {
                                JSONArray ja = action.getActionParams();
                                try {
                                    // The lamp is switched on before the parameters are read, so
                                    // it may end up on even when reading the colour fails.
                                    if (!hue.getGenOnOffControl().isTrunOn()) {
                                        hue.getGenOnOffControl().trunOn();
                                    }

                                    hue.setColor(ja.getInt(0), ja.getInt(1), ja.getInt(2));
                                    // The colour is saved under the original entity ID, after it
                                    // has been sent to the lamp.
                                    ZBdbController.getInstance().setColor(zigbeeid, new int[]{ja.getInt(0), ja.getInt(1), ja.getInt(2)});

                                    // Asks the lamp for its on/off state after the command, so the
                                    // stored state follows the lamp itself and not only what was
                                    // sent.
                                    hue.getGenOnOffControl().requestCurrentState();

                                    bRet = true;
                                } catch (JSONException e) {
                                }
                            } else if (act == LYT_ZBDeviceObj.LYT_ZB_ACTION_TYPE.ACTIVATION) {
                                //trunOn device
                                hue.getGenOnOffControl().trunOn();
                                hue.getGenOnOffControl().requestCurrentState();
                                bRet = true;
                            }
                            else if(act == LYT_ZBDeviceObj.LYT_ZB_ACTION_TYPE.DEACTIVATION){
                                hue.getGenOnOffControl().trunOff();
                                hue.getGenOnOffControl().requestCurrentState();
                                bRet = true;
                            }

                        }
                        else if(mDev instanceof ZbLedeLamp){
                            ZbLedeLamp ledeLamp = (ZbLedeLamp) mDev;
                            LYT_ZBDeviceObj.LYT_ZB_ACTION_TYPE act = (LYT_ZBDeviceObj.LYT_ZB_ACTION_TYPE) action.getType();
                            if (act == LYT_ZBDeviceObj.LYT_ZB_ACTION_TYPE.SET_RGB_COLOR){
                                try {
                                    JSONArray ja = action.getActionParams();
                                    if (!ledeLamp.getGenOnOffControl().isTrunOn()) {
                                        ledeLamp.getGenOnOffControl().trunOn();
                                    }
                                    ledeLamp.setColor(ja.getInt(0), ja.getInt(1), ja.getInt(2));
                                    // Here the colour and the on state are saved under devID,
                                    // which on this path still equals the entity ID, because only
                                    // the Lede branch above subtracts the offset.
                                    ZBdbController.getInstance().setColor(devID, new int[]{ja.getInt(0), ja.getInt(1), ja.getInt(2)});

                                    ZBdbController.getInstance().set_Last_Saved_ON_OFF_state(devID, true);

                                    //have to sleep to make the driver arrive to the bulb
                                    try {
                                        // Gives the colour and on commands 100 ms to reach the
                                        // bulb before the state request is sent; an interrupt just
                                        // shortens the wait.
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {}

                                    ledeLamp.getGenOnOffControl().requestCurrentState();
                                } catch (JSONException e) {}
                            }
                            else if (act == LYT_ZBDeviceObj.LYT_ZB_ACTION_TYPE.ACTIVATION) {
                                // Reuses the colour saved by an earlier SET_RGB_COLOR; with none,
                                // or fewer than three parts, the lamp is only switched on.
                                int[] color = ZBdbController.getInstance().getLastColor(devID);
                                if(color == null || color.length < 3) {
                                    //just turn on the lamp
                                    ledeLamp.getGenOnOffControl().trunOn();
                                }
                                else{
                                    //there's a saved color for star trunon
                                    if (!ledeLamp.getGenOnOffControl().isTrunOn()) {
                                        ledeLamp.getGenOnOffControl().trunOn();
                                    }
                                    ledeLamp.setColor(color[0], color[1], color[2]);
                                }
                                // The on state is saved whether or not a colour was restored, so a
                                // later read of the stored state sees the lamp as on.
                                ZBdbController.getInstance().set_Last_Saved_ON_OFF_state(devID, true);

                                //have to sleep to make the cmd go to the lamp
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {}

                                ledeLamp.getGenOnOffControl().requestCurrentState();
                            }
                            else if(act == LYT_ZBDeviceObj.LYT_ZB_ACTION_TYPE.DEACTIVATION){
                                ledeLamp.getGenOnOffControl().trunOff();
                                // The off state is saved before the lamp confirms it;
                                // requestCurrentState below asks it for the real state.
                                ZBdbController.getInstance().set_Last_Saved_ON_OFF_state(devID, false);
                                //have to sleep to make the cmd go to the lamp
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {}

                                ledeLamp.getGenOnOffControl().requestCurrentState();
                            }
                        }
                        else if(mDev instanceof ZbYifangSH320){
                            ZbYifangSH320 yfplug = (ZbYifangSH320) mDev;
                            LYT_ZBDeviceObj.LYT_ZB_ACTION_TYPE act = (LYT_ZBDeviceObj.LYT_ZB_ACTION_TYPE) action.getType();
                            // These plug types only know on and off; any other action type leaves
                            // the result false.
                            if (act == LYT_ZBDeviceObj.LYT_ZB_ACTION_TYPE.ACTIVATION) {
                                yfplug.getGenOnOffControl().trunOn();
                                yfplug.getGenOnOffControl().requestCurrentState();
                                bRet = true;
                            }
                            else if(act == LYT_ZBDeviceObj.LYT_ZB_ACTION_TYPE.DEACTIVATION){
                                yfplug.getGenOnOffControl().trunOff();
                                yfplug.getGenOnOffControl().requestCurrentState();
                                bRet = true;
                            }
                        }
                        else if(mDev instanceof ZbRicisung7AB9_plug) {
                            ZbRicisung7AB9_plug rcplug = (ZbRicisung7AB9_plug) mDev;
                            LYT_ZBDeviceObj.LYT_ZB_ACTION_TYPE act = (LYT_ZBDeviceObj.LYT_ZB_ACTION_TYPE) action.getType();
                            if (act == LYT_ZBDeviceObj.LYT_ZB_ACTION_TYPE.ACTIVATION) {
                                rcplug.getGenOnOffControl().trunOn();
                                rcplug.getGenOnOffControl().requestCurrentState();
                                bRet = true;
                            }
                            else if(act == LYT_ZBDeviceObj.LYT_ZB_ACTION_TYPE.DEACTIVATION){
                                rcplug.getGenOnOffControl().trunOff();
                                rcplug.getGenOnOffControl().requestCurrentState();
                                bRet = true;
                            }
                        }
                        else if(mDev instanceof ZbBitronhome90201025){
                            ZbBitronhome90201025 bhplug = (ZbBitronhome90201025) mDev;
                            LYT_ZBDeviceObj.LYT_ZB_ACTION_TYPE act = (LYT_ZBDeviceObj.LYT_ZB_ACTION_TYPE) action.getType();
                            if (act == LYT_ZBDeviceObj.LYT_ZB_ACTION_TYPE.ACTIVATION) {
                                bhplug.getGenOnOffControl().trunOn();
                                bhplug.getGenOnOffControl().requestCurrentState();
                                bRet = true;
                            }
                            else if(act == LYT_ZBDeviceObj.LYT_ZB_ACTION_TYPE.DEACTIVATION){
                                bhplug.getGenOnOffControl().trunOff();
                                bhplug.getGenOnOffControl().requestCurrentState();
                                bRet = true;
                            }
                        }
                        else if(mDev instanceof ZbBitronhome90201026){
                            ZbBitronhome90201026 bhdimmer = (ZbBitronhome90201026) mDev;
                            LYT_ZBDeviceObj.LYT_ZB_ACTION_TYPE act = (LYT_ZBDeviceObj.LYT_ZB_ACTION_TYPE) action.getType();
                            if (act == LYT_ZBDeviceObj.LYT_ZB_ACTION_TYPE.ACTIVATION) {
                                bhdimmer.getGenOnOffControl().trunOn();
                                bhdimmer.getGenOnOffControl().requestCurrentState();
                                bRet = true;
                            }
                            else if(act == LYT_ZBDeviceObj.LYT_ZB_ACTION_TYPE.DEACTIVATION){
                                bhdimmer.getGenOnOffControl().trunOff();
                                bhdimmer.getGenOnOffControl().requestCurrentState();
                                bRet = true;
                            }
                            else if(act == LYT_ZBDeviceObj.LYT_ZB_ACTION_TYPE.SET_VALUE) {
                                //è un setLevel
                                try {
                                    // The first parameter is read as a double and truncated, so
                                    // 42.9 sets level 42; any exception, such as a missing
                                    // parameter, is swallowed and false is returned.
                                    bhdimmer.setLevel((int)action.getActionParams().getDouble(0));
                                    bRet = true;
                                }
                                catch (Exception e){}
                            }
                        }
                        else if(mDev instanceof ZbBitronhome90201029){
                            ZbBitronhome90201029 bhsiren = (ZbBitronhome90201029) mDev;
                            LYT_ZBDeviceObj.LYT_ZB_ACTION_TYPE act = (LYT_ZBDeviceObj.LYT_ZB_ACTION_TYPE) action.getType();
                            if (act == LYT_ZBDeviceObj.LYT_ZB_ACTION_TYPE.ACTIVATION) {
                                // Unlike the other devices, no state request follows the start or
                                // stop of the warning.
                                bhsiren.startWarning();
                                bRet = true;
                            }
                            else if(act == LYT_ZBDeviceObj.LYT_ZB_ACTION_TYPE.DEACTIVATION){
                                bhsiren.stopWarning();
                                bRet = true;
                            }
                        }
                    }
                }
            }

            return bRet;
        }

        public void destroy(){
            // Only ends the loop; the queue is not cleared and the thread is not interrupted, so
            // it stops after its current sleep and drain.
            ALIVE = false;
        }

        private synchronized boolean hasActions(){
            return !fifo.isEmpty();
        }

        private synchronized LYT_ActionSuperObj nextAction(){
            // Called only after hasActions() returned true on this same thread, so removeFirst
            // does not meet an empty queue.
            return fifo.removeFirst();
        }

        public void addAction(LYT_ActionSuperObj action){
            // Logged before the lock is taken, so the log line can show up before the action is
            // actually in the queue.
            log.print("New action added to the Dispatcher");
            synchronized (this) {
                // Appending at the tail while the worker removes from the head keeps actions in
                // first-in, first-out order.
                fifo.addLast(action);
            }
        }
    }
}
