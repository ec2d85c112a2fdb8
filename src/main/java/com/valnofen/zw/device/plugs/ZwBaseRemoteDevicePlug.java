/*
 * Shared base for Z-Wave device plugs: it owns the table of command controls, routes incoming
 * device commands to them, and forwards outgoing commands and JSON actions through the parent
 * device and an action sender. The expected order is onInit, then create, then recycle. onInit
 * stores the parent and timer manager and lets the subclass register controls in onInitAll. create
 * installs the action sender, gives each control the node id and creates it, then calls onCreate.
 * An incoming command is matched by the low byte of its id, parsed by that control and passed to
 * onDealedDeviceCommand, while anything unmatched goes to onNotSupportedCommand.
 */
package com.valnofen.zw.device.plugs;

import android.util.Log;

import com.valnofen.datadealer.zw.ZwBaseDeviceCommand;
import com.valnofen.datadealer.zw.serialplugs.ZwSerailPlugApplicationCommandHandler;
import com.valnofen.device.plugadapter.ZwRemotePlugsActionAdapter;
import com.valnofen.json.action.IZwAction;
import com.valnofen.json.action.IZwActionActor;
import com.valnofen.json.action.IZwActionSender;
import com.valnofen.json.action.ZwJsonAction;
import com.valnofen.json.action.ZwJsonRemoteAction;
import com.valnofen.local.device.zw.IZwManuFactoryDevicePlugTag;
import com.valnofen.local.device.zw.IZwRemoteDevicePlug;
import com.valnofen.local.device.zw.IZwSpecificDevicePlugTag;
import com.valnofen.local.device.zw.TimeNodeManager;
import com.valnofen.local.device.zw.ZwNodeInfo;
import com.valnofen.local.device.zw.ZwRemoteDevice;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;
import com.valnofen.utils.ByteUtils;

import java.util.HashMap;

public abstract class ZwBaseRemoteDevicePlug implements IZwRemoteDevicePlug ,IZwActionActor, IZwActionSender {
    public static final int UNKNOWN_ZW_DEV = 502;
    public static final int SMART_ENERGY_SWITCH = 503;
    public static final int SMART_ENERGY_ILLUMINATOR = 504;
    public static final int THERMOSTATIC_HEAD_DONFOSS = 505;
    public static final int SCREW_IN_ON_OFF = 506;
    public static final int POWER_METER = 507;
    public static final int TEMPERATURE_HUMIDITY = 508;
    public static final int POWER_READER = 525;

    /**
     * Type codes share one range starting at 502; some are written in hex and several are derived
     * from a neighbour, so changing DOOR_WINDOW_DETECTOR, DOOR_LOCK or MICRO_SWITCH_G2 shifts
     * every code computed from it.
     */
    public static final int DOOR_WINDOW_DETECTOR = 0x0201;//513
    public static final int PLUG_IN_ON_OFF_MODULE = 0x0200;//512
    public static final int PLUG_IN_DIMMER_MODULE = 0x0202;//514
    public static final int FLOOD_DETECTOR = 0x0204;//516
    public static final int MOTION_DETECTOR = 0x0205;//517
    public static final int SMOKE_DETECTOR = 0x0206;//518
    public static final int WALL_PLUG = 0x0207;//519
    public static final int RELAY_SWITCH_FGS211 = DOOR_WINDOW_DETECTOR + 7;//520
    public static final int DIMMER_FGD211 = DOOR_WINDOW_DETECTOR + 8;//521
    public static final int ROLLER_SHUTTER_FGR221 = DOOR_WINDOW_DETECTOR + 9;//522
    public static final int THERMOSTATIC_STELLAZ = DOOR_WINDOW_DETECTOR + 10;//523
    public static final int TEMPERATURE_SENSOR = DOOR_WINDOW_DETECTOR + 11;//524

    public static final int ILLUMINATION_SENSOR = DOOR_WINDOW_DETECTOR + 2;//515
    public static final int MICRO_ILLUMINATOR_G2 = 509;
    public static final int MICRO_SWITCH_G2 = 510;
    public static final int MICRO_MOTOR_CONTROLLER = MICRO_SWITCH_G2 + 1;//511

    public static final int DOOR_LOCK = 0x020e;//526

    public static final int GENERIC_DIMMER = DOOR_LOCK + 1;//527
    public static final int GENERIC_SWITCH = GENERIC_DIMMER + 1;//528
    public static final int GENERIC_THERMOSTATIC_TESTINA = GENERIC_SWITCH + 1;//529
    public static final int GENERIC_POWER_METER = GENERIC_THERMOSTATIC_TESTINA + 1;//530
    public static final int GENERIC_POWER_READER = GENERIC_POWER_METER + 1;//531
    public static final int GENERIC_THERMOSTAT = GENERIC_POWER_READER + 1;//532
    public static final int GENERIC_MULTI_SENSOR = GENERIC_THERMOSTAT + 1;//533

    public static final int ZW_TYPE_MASK = 0x010000;

    public static final int BENEXT_ALARM_SOUND = 534;

    public static final int NIE_DOOR_WINDOWS_SENSOR = 535;
    public static final int NIE_PIR_SENSOR = 536;
    public static final int EVER_SPRING_SP103_MOTION_DETECTOR = 538;
    public static final int ZIPATO_BULB = 539;
    public static final int EVER_SPRING_SE812_INDOOR_SIREN = 540;

    public static final int FIBARO_BINARY_SENSOR = 541;
    public static final int WIDOM_BINARY_METER = 542;
    public static final int FIBARO_MULTI_SENSOR = 543;

    public static final int ZW_DEV_SPECIFIC_TYPE_UNKNOW = 0;
    /**
     * Delay used by the one-argument addTimeNode, which passes it to the timer manager unchanged.
     */
    public static final int DEFAULT_TIMER_NODE_TIME_MILLS = 1500;

    /**
     * @return int Zw specific type
     */
    @Override
    public int getSpecificType() {
        // Reads annotations on the runtime subclass, and a manufacturer tag wins over a specific
        // tag; with neither tag the result stays 0, while ZwDevNortQMeterReader, whose
        // manufacturer tag names POWER_READER, reports 525.
        int specifit = ZW_DEV_SPECIFIC_TYPE_UNKNOW;

        IZwManuFactoryDevicePlugTag mtag = getClass().getAnnotation(IZwManuFactoryDevicePlugTag.class);
        if (mtag != null) {
            specifit = mtag.specificType();
        } else {
            IZwSpecificDevicePlugTag stag = getClass().getAnnotation(IZwSpecificDevicePlugTag.class);
            if (stag != null)
                specifit = stag.specificType();
        }

        return specifit;
    }


    /**
     * Set by onInit and cleared by recycle; while it is null, every sendCommand overload returns
     * false without sending.
     */
    protected ZwRemoteDevice mParent;
    protected IZwActionSender mActionParent;
    protected TimeNodeManager mTimeManager;

    @Override
    public void create() {
        createActions();

        // create dereferences mParent, so onInit must have run first; when the node info is null,
        // no control gets a node id or is created, yet onCreate below still runs.
        ZwNodeInfo info = mParent.getDeviceInfo().getNodeInfo();
        if (info != null) {
            for (ZwBaseCmdControl ctrl : mCmdCtrls.values()) {
                ctrl.setNodeId(info.nodeId());
                ctrl.create();
            }
        }

        // Runs after the controls have their node id, so commands a subclass sends from onCreate
        // are addressed to the node.
        onCreate(mParent.isNewDevice());
    }

    protected abstract void onCreate(boolean isNewDeice);

    /**
     * add a Time node, and the time value equal DEFAULT_TIMER_NODE_TIME_MILLS
     *
     * @param node
     */
    public void addTimeNode(TimeNodeManager.TimeNode node) {
        addTimeNode(node, DEFAULT_TIMER_NODE_TIME_MILLS);
    }

    /**
     * @param node
     * @param timeMills 当时间轮询到时间点大于挂在槽位上面时间是就执行
     */
    public void addTimeNode(TimeNodeManager.TimeNode node, int timeMills) {
        // Before onInit or after recycle the manager is null, and the node is dropped without
        // notice.
        if (mTimeManager != null) {
            mTimeManager.addTimeNode(node, timeMills);
        }
    }

    @Override
    public void recycle() {
        // Once the map is cleared, lookups find nothing, so every later incoming command goes to
        // onNotSupportedCommand.
        for (ZwBaseCmdControl ctrl : mCmdCtrls.values()) {
            ctrl.recycle();
        }

        mCmdCtrls.clear();
        mParent = null;
        mTimeManager = null;

        recycleActions();
    }

    protected void addCommandControl(ZwBaseCmdControl control) {
        // Keyed by the control's own commandId, so registering a second control with the same id
        // replaces the first.
        mCmdCtrls.put(control.commandId(), control);
    }

    @Override
    public ZwBaseCmdControl findZwBaseCmdControl(int cmdId) {
        // Masking keeps only the low byte, so an id sign-extended from a byte, such as -128, is
        // looked up as 128 (0x80), and an id such as 0x132 also maps to 0x32.
        return mCmdCtrls.get(cmdId & 0xFF);
    }

    protected abstract boolean onDealedDeviceCommand(byte cmdId, byte cmdMth, ZwBaseCmdControl ctrl);

    protected abstract void onNotSupportedCommand();

    @Override
    public void onInit(ZwRemoteDevice parent, boolean isNew) {
        // Both fields are set before onInitAll so that a subclass can register its controls and
        // use the timer there.
        mTimeManager = TimeNodeManager.getTimeNodeManager();
        mParent = parent;
        onInitAll();
    }

    protected abstract void onInitAll();

    protected TimeNodeManager getTimerManager() {
        return mTimeManager;
    }

    public boolean sendCommand(ZwBaseCmdControl cmd) {
        return mParent != null ? mParent.sendDeviceCommand(cmd) : false;
    }

    protected boolean sendCommand(ZwBaseCmdControl command, boolean isDirectly) {
        // true goes to the option overload with NODE_CMD_NORMAL, and false goes to the parent's
        // one-argument sendDeviceCommand; both return false when there is no parent.
        return isDirectly ? sendCommand(ZwNodeInfo.NODE_CMD_NORMAL, command) : sendCommand(command);
    }

    public boolean sendCommand(int option, ZwBaseCmdControl cmd) {
        return mParent != null ? mParent.sendDeviceCommand(option, cmd) : false;
    }

    public ZwRemoteDevice getParent() {
        return mParent;
    }

    /**
     * Field initialisers run during construction, so this map exists before onInit even though it
     * is declared below its first use.
     */
    private HashMap<Integer, ZwBaseCmdControl> mCmdCtrls = new HashMap<>();

    @Override
    public boolean onDealingDeviceCommand(ZwBaseDeviceCommand command) {
        ZwBaseCmdControl ctr = null;
        // Only ApplicationCommand instances are parsed; any other command type leaves ctr null and
        // is counted as unsupported.
        if (command instanceof ZwSerailPlugApplicationCommandHandler.ApplicationCommand) {
            Log.d("Dexxzwave", "onDealingDeviceCommand command id: " + command.commandId());
            ctr = findZwBaseCmdControl(command.commandId());
            if (ctr != null) {
                // A control that rejects the data is treated as not matching, so the command is
                // reported as unsupported.
                if (!ctr.parserCommand(command.getCommandMethod(), ((ZwSerailPlugApplicationCommandHandler.ApplicationCommand) command).cmdData()))
                    ctr = null;
            }
        }

        if (ctr != null) {
            Log.d("Dexxzwave", "onDealingDeviceCommand gestito da sensore " + getSpecificType() );
            // The boolean from onDealedDeviceCommand is not used; this method's result depends
            // only on whether a control parsed the command.
            onDealedDeviceCommand(ByteUtils.getByte(command.commandId()), ctr.getResponseMethod(), ctr);
        } else {
            Log.d("Dexxzwave", "onDealingDeviceCommand NON gestito da sensore " + getSpecificType() );
            onNotSupportedCommand();
        }

        return ctr != null;
    }

    @Override
    public void onDeviceStateUpdateNotification(byte state) {

    }

    @Override
    public void onDeviceRemoved() {

    }

    protected void recycleActions() {
        mActionParent = null;
    }

    /**
     * 1.set IZwActionSender
     * 2.Override onDoAction method, if you want to do some action;
     */
    protected void createActions() {
        // Each plug gets the adapter returned here unless a subclass overrides createActions;
        // until then, and after recycleActions, both sendAction overloads return false.
        setZwActionSender(ZwRemotePlugsActionAdapter.getZwRemotePlugsActionAdapter());
    }


    public IZwActionSender getZwActionSender() {
        return mActionParent;
    }

    protected final boolean preDoAction(IZwAction action) {
        return false;
    }

    protected boolean onDoAction(IZwAction action) {
        return false;
    }

    protected void setZwActionSender(IZwActionSender sender) {
        mActionParent = sender;
    }

    public boolean sendAction(ZwJsonRemoteAction action) {
        boolean sended = false;
        if (mActionParent != null) {
            // The device id is taken from mParent before the action is turned into its JSON
            // object, so this path expects mParent to be set whenever mActionParent is.
            action.setDevId(mParent.getDeviceId());
            sended = mActionParent.sendAction(action.getJsonActionObj());
        }

        return sended;
    }

    @Override
    public boolean sendAction(ZwJsonAction action) {
        boolean sended = false;
        if (mActionParent != null) {
            action.setActionDevId(mParent.getDeviceId());
            sended = mActionParent.sendAction(action);
        }

        return sended;
    }

    @Override
    public boolean doAction(ZwJsonAction action) {
        String name = action.getActionName();
        // An action without a name returns false without reaching the subclass, and a named one
        // goes to onDoAction(String, ZwJsonAction), which declines with false unless overridden.
        return name != null ? onDoAction(name, action) : false;
    }

    /**
     * handle a named action
     *
     * @param name
     * @param action
     */
    protected boolean onDoAction(String name, ZwJsonAction action) {
        return false;
    }
}
