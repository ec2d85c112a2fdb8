/*
 * Represents one remote Z-Wave node owned by a ZwLocalDevice parent, and hands its incoming
 * commands to a plug chosen from the node's manufacturer or specific-type data. initDevice records
 * the parent and the new flag, and create then runs createDevice. For a new node, createDevice
 * assigns a return route, sends a wake-up interval and an association, then picks and initialises
 * the plug. For a new node with the security flag, initDevice and create skip that work until
 * initSecurityDevice runs it. While the manufacturer data is unknown, a repeating time node keeps
 * requesting it until a report arrives through dealingDeviceCommand.
 */
package com.valnofen.local.device.zw;

import android.util.Log;

import com.valnofen.datadealer.zw.ZwBaseDeviceCommand;
import com.valnofen.datadealer.zw.serialplugs.ZwSerailPlugApplicationCommandHandler;
import com.valnofen.datadealer.zw.serialplugs.ZwSerialPlugApplicationUpdate;
import com.valnofen.datadealer.zw.serialplugs.ZwSerialPlugSendData;
import com.valnofen.local.device.BaseRemoteDevice;
import com.valnofen.local.device.IDeviceManager;
import com.valnofen.local.device.zw.commands.ZwAssociationCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;
import com.valnofen.local.device.zw.commands.ZwWakeUpCmdCtrlV1;
import com.valnofen.local.device.zw.data.ZwSqlDevInfoNode;
import com.valnofen.objects.ZwCmdValueStringMap;
import com.valnofen.objects.ZwUtils;
import com.valnofen.utils.ByteUtils;

import java.util.ArrayList;
import java.util.List;

public class ZwRemoteDevice extends
        BaseRemoteDevice<ZwDeviceInfo, ZwBaseDeviceCommand> {

    private ZwLocalDevice mParent;

    private IZwRemoteDevicePlug mManuZwPlug;

    private IZwRemoteDevicePlug mSpecificesPlug;

    private boolean isNewDevice;

    /**
     * In milliseconds, as addTimeNode takes them, this gives 50 TimeNodeManager steps per request
     * cycle.
     */
    private static final int DEFAULT_REQUEST_MANUID_TIME = 5000;

    /**
     * 60*60*12 = 43200, passed unchanged as the wake-up command's interval.
     */
    private static final int DEFAULT_WAKE_UP_TIME = 60 * 60 * 12;

    /**
     * When the parent returns no plug for this data, any earlier manufacturer plug is kept.
     */
    protected boolean onCheckManuPlug(byte[] manuInfo) {
        boolean isAssigned = false;
        IZwRemoteDevicePlug manuPlug = mParent.createZwPlugByManuInfos(manuInfo);
        if (manuPlug != null) {
            mManuZwPlug = manuPlug;
            isAssigned = true;
        }
        return isAssigned;
    }

    protected void onInitDevice(boolean isNew) {
    }

    protected void onInitZwRemoteDevicePlug() {
        IZwRemoteDevicePlug plug = getRemoteDevicePlug();
        if (plug != null) {
            plug.onInit(this, isNewDevice);
            plug.create();
        }
    }

    public boolean isNewDevice() {
        return isNewDevice;
    }

    protected int onCheckSpecifices(byte[] specifics) {
        int specificType = ZwDeviceInfo.DEV_SPECIFIC_TYPE_UNKNOWN;
        IZwRemoteDevicePlug spePlug = mParent.createZwPlugBySpecifics(specifics);
        if (spePlug != null) {
            mSpecificesPlug = spePlug;
            specificType = mSpecificesPlug.getSpecificType();
        }
        return specificType;
    }

    /**
     * The manufacturer plug wins. The specific-type plug is used only while no manufacturer plug
     * is set, and null means neither exists.
     */
    public IZwRemoteDevicePlug getRemoteDevicePlug() {
        return mManuZwPlug == null ? mSpecificesPlug : mManuZwPlug;
    }

    /**
     * Runs only for a new node, and each configuration command is sent only when the node lists
     * that class.
     */
    protected void onCreate() {
        if (isNewDevice) {
            ZwNodeInfo nodeInfo = getDeviceInfo().getNodeInfo();
            if (nodeInfo != null) {
                if (nodeInfo.hasWakeUpCmd()) {
                    setWakeupInterVal(nodeInfo);
                }
                if (nodeInfo.hasAssociationCmd()) {
                    setAssociation(nodeInfo);
                }
            }
        }
    }

    protected void onDeviceStatusUpdate(byte status) {
        if (getRemoteDevicePlug() != null)
            getRemoteDevicePlug().onDeviceStateUpdateNotification(status);
    }

    private void setWakeupInterVal(ZwNodeInfo info) {
        ProtocolUtils.DEBUG("ZwRemoteDevice", "setWakeupInterVal");
        ZwWakeUpCmdCtrlV1 ctrl = new ZwWakeUpCmdCtrlV1();
        ctrl.setNodeId(info.nodeId());
        ctrl.setWakeUpInterval(DEFAULT_WAKE_UP_TIME);
        sendDeviceCommand(ZwNodeInfo.NODE_CMD_NORMAL, ctrl);
    }

    /**
     * Registers ZW_LOCAL_DEVICE_NODE_ID in group ZW_LOCAL_ASSOCIATION_GROUP_ID. A node with the
     * security flag gets this command with the security option.
     */
    private void setAssociation(ZwNodeInfo info) {
        ZwAssociationCmdCtrlV1 ctrl = new ZwAssociationCmdCtrlV1();
        ctrl.setNodeId(info.nodeId());
        ctrl.setAssociation(ZwUtils.ZW_LOCAL_ASSOCIATION_GROUP_ID, ZwUtils.ZW_LOCAL_DEVICE_NODE_ID);
        if (info.hasSecurityCmd())
            sendDeviceCommand(ZwNodeInfo.NODE_CMD_SECURITY, ctrl);
        else
            sendDeviceCommand(ZwNodeInfo.NODE_CMD_NORMAL, ctrl);
    }

    /**
     * Both plugs are recycled and cleared, so getRemoteDevicePlug returns null afterwards.
     */
    protected void onRecycle() {
        if (mManuZwPlug != null) {
            mManuZwPlug.recycle();
            mManuZwPlug = null;
        }
        if (mSpecificesPlug != null) {
            mSpecificesPlug.recycle();
            mSpecificesPlug = null;
        }
    }

    protected boolean onDealingDeviceCommand(ZwBaseDeviceCommand command) {
        IZwRemoteDevicePlug plug = getRemoteDevicePlug();
        return plug != null ? plug.onDealingDeviceCommand(command) : false;
    }

    ZwRemoteDevice(ZwDeviceInfo dInfo) {
        setDeviceInfo(dInfo);
    }

    public ZwRemoteDevice(ZwSqlDevInfoNode devInfo) {
        ZwDeviceInfo dInfo = new ZwDeviceInfo();
        dInfo.setDevInfo(devInfo);
        setDeviceInfo(dInfo);
    }

    public void requestDeviceManuInfo() {
        ZwNodeInfo info = getDeviceInfo().getNodeInfo();
        if (info != null)
            requestDeviceManuInfo(info);
    }

    private void requestDeviceManuInfo(ZwNodeInfo info) {
        ZwSerialPlugSendData.SendDataCommand command = new ZwSerialPlugSendData.SendDataCommand(
                ZwUtils.ZW_COMMAND_CLASS_MANUFACTURER_SPECIFIC);
        // The request is addressed to this node's id and is always sent with the normal option.
        command.setContent(info.nodeId(), ByteUtils.getInteger(ZwUtils.ZW_MANUFACTURER_SPECIFIC_GET));
        sendDeviceCommand(ZwNodeInfo.NODE_CMD_NORMAL, command);
    }

    /**
     * Known manufacturer data picks a plug and stores that plug's specific type on the device.
     * Missing data on a node that supports the class starts the request loop. With neither,
     * nothing happens.
     */
    private void checkManuPlug() {
        final ZwNodeInfo info = getDeviceInfo().getNodeInfo();
        if (info != null) {
            byte[] manuInfo = info.getManuInfo();
            Log.v("manuInfo "+manuInfo,"Alex's manufacture Log");
            if (manuInfo != null) {
                Log.v("manuInfo !=null","Alex's manufacture Log");
                if (onCheckManuPlug(manuInfo)) {
                    Log.v("return onCheckManuPlug !=null","Alex's manufacture Log");
                    getDeviceInfo()
                            .setSpecificType(getRemoteDevicePlug()
                                    .getSpecificType());
                    getDeviceInfo().store();
                }
            } else if (info.hasManuSpecificCmd()) {
            	Log.v("info.hasManuSpecificCmd  ","Alex's manufacture Log");
                final TimeNodeManager manager = TimeNodeManager
                        .getTimeNodeManager();
                // keep requesting the manufacturer info until the node has answered
                manager.addTimeNode(new TimeNodeManager.TimeNode() {

                    // The manager removes the node before calling this, so re-adding it here
                    // starts a fresh countdown. The loop ends once the info is set or recycle
                    // clears mParent.
                    @Override
                    protected void beDead() {
                        ZwNodeInfo info = getDeviceInfo().getNodeInfo();
                        if (mParent != null && info.getManuInfo() == null) {
                            manager.addTimeNode(this, DEFAULT_REQUEST_MANUID_TIME);
                        }
                    }

                    // addTimeNode calls this at once, so the first request goes out immediately
                    // and each later one follows a re-add in beDead.
                    @Override
                    protected void beBorn() {
                        ZwNodeInfo info = getDeviceInfo().getNodeInfo();
                        if (mParent != null)
                            requestDeviceManuInfo(info);
                        
                    }
                }, DEFAULT_REQUEST_MANUID_TIME);
            }
        }
    }

    /**
     * Runs only while no manufacturer plug is set. With no matching plug the type is
     * DEV_SPECIFIC_TYPE_UNKNOWN, and the record is written only when the type differs from the
     * stored one.
     */
    private void checkSpecifics() {
        if (mManuZwPlug == null) {
        	
           	Log.v("checkSpecifics ","Alex's manufacture Log");

        	ZwNodeInfo info = getDeviceInfo().getNodeInfo();
            if (info != null && info.getSpecifics() != null) {
                int type = onCheckSpecifices(info.getSpecifics());
                if (getDeviceInfo().getSpecificType() != type) {
                    getDeviceInfo().setSpecificType(type);
                    getDeviceInfo().store();
                }
            }
        }
    }

    protected void preDealingDeviceCommand(ZwBaseDeviceCommand command) {
        switch (command.commandId()) {
        case ZwUtils.ZW_COMMAND_CLASS_MANUFACTURER_SPECIFIC:
            // Storing the report's payload as manufacturer info also stops the request loop in
            // checkManuPlug. The plug is then picked and initialised.
            if (command.getCommandMethod() == ZwUtils.ZW_MANUFACTURER_SPECIFIC_REPORT) {
                ZwNodeInfo info = getDeviceInfo().getNodeInfo();
                if (info != null) {
                    info.setManuInfo(((ZwSerailPlugApplicationCommandHandler.ApplicationCommand) command).cmdData());
                    info.store();
                    checkManuPlug();
                    onInitZwRemoteDevicePlug();
                }
            }
            break;
        }
    }

    @Override
    public boolean dealingDeviceCommand(ZwBaseDeviceCommand command) {
        boolean isDealed = true;
        // Application commands are pre-checked and then passed to the plug, which returns its
        // verdict, or false when there is no plug. Status updates go to the plug and count as
        // handled even without one. Any other serial id returns false.
        switch (command.serialCmdId()) {
        case ZwSerailPlugApplicationCommandHandler.SERIAL_ID:
            preDealingDeviceCommand(command);
            isDealed = onDealingDeviceCommand(command);
            break;
        case ZwSerialPlugApplicationUpdate.SERIAL_ID:
            onDeviceStatusUpdate(((ZwSerialPlugApplicationUpdate.ApplicationUpdateCommand) command)
                    .getStatus());
            break;
        default:
            isDealed = false;
            break;
        }
        return isDealed;
    }

    public int getDeviceId() {
        return getDeviceInfo().deviceId();
    }

    public int getNodeId() {
        return getDeviceInfo().getNodeId();
    }

    @Override
    public boolean sendDeviceCommand(int option, ZwBaseDeviceCommand command) {
        return mParent.sendDeviceCommand(option, command);
    }

    public ZwBaseCmdControl findZwBaseCmdControl(int cmdId) {
        return getRemoteDevicePlug() != null ? getRemoteDevicePlug()
                .findZwBaseCmdControl(cmdId) : null;
    }

    /**
     * The order matters: configuration is sent before this pass picks a plug, and checkManuPlug
     * runs before checkSpecifics so the latter can see whether a manufacturer plug was found. The
     * chosen plug is initialised last.
     */
    private void createDevice() {
        if (isNewDevice) {
            ZwNodeInfo info = getDeviceInfo().getNodeInfo();
            if (info != null) {
                mParent.assignReturnRoute(ByteUtils.getByte(info.nodeId()),
                        ZwUtils.ZW_LOCAL_DEVICE_NODE_ID);
            }
        }
		Log.v("start","Alex's manufacture Log");
        onCreate();
        checkManuPlug();
        checkSpecifics();
        onInitZwRemoteDevicePlug();
    }

    @Override
    public void create() {
        if (isNewDevice) {
            ZwNodeInfo info = getDeviceInfo().getNodeInfo();
            if (info == null || !info.hasSecurityCmd()) {
                createDevice();
            }
        } else {
            createDevice();
        }
    }

    public ZwLocalDevice getParent() {
        return mParent;
    }

    @Override
    public void recycle() {
        onRecycle();
        // A null parent also keeps the manufacturer request loop from sending or rescheduling.
        mParent = null;
    }

    void onDeviceRemoved() {
        IZwRemoteDevicePlug plug = getRemoteDevicePlug();
        if (plug != null) {
            plug.onDeviceRemoved();
        }
    }

    @Override
    public void initDevice(IDeviceManager<ZwDeviceInfo, ZwBaseDeviceCommand, ?> manager, boolean isNew) {
        this.mParent = (ZwLocalDevice) manager;
        this.isNewDevice = isNew;
        if (isNew) {
            ZwNodeInfo info = getDeviceInfo().getNodeInfo();
            if (info == null || !info.hasSecurityCmd()) {
                initRemoteDevice(isNew);
            }
        } else {
            initRemoteDevice(isNew);
        }
    }

    private void initRemoteDevice(boolean isNew) {
        onInitDevice(isNew);
    }

    /**
     * Runs the deferred init and createDevice together, only for a new node that has the security
     * flag.
     */
    public void initSecurityDevice() {
        ZwNodeInfo info = getDeviceInfo().getNodeInfo();
        if (isNewDevice && info != null && info.hasSecurityCmd()) {
            initRemoteDevice(isNewDevice);
            createDevice();
        }

    }

    @Override
    public boolean sendDeviceCommand(ZwBaseDeviceCommand command) {
        // Starts from the node's flag value. For a secure node, the security flag is removed when
        // the command's class is in the node's list and is not the security class itself. So 6
        // (wake-up plus security) becomes 2, and the command goes without the security option.
        // Subtracting is exact here because hasSecurityCmd has confirmed that bit 4 is set.
        int type = ZwNodeInfo.NODE_CMD_NORMAL;
        ZwNodeInfo info = getDeviceInfo().getNodeInfo();
        if (info != null) {
            type = info.getNodeCmdType();
            if (info.hasSecurityCmd()) {
                byte[] cmds = info.getCmdclses();
                boolean hasCommand = false;
                // Only the low byte of the command id is compared with the listed classes.
                byte cmdId = (byte) command.commandId();
                for (byte cmd : cmds) {
                    if (cmd == cmdId) {
                        if (cmd != ZwUtils.ZW_COMMAND_CLASS_SECURITY)
                            hasCommand = true;
                        break;
                    }
                }
                if (hasCommand)
                    type -= ZwNodeInfo.NODE_CMD_SECURITY;
            }
        }
        return sendDeviceCommand(type, command);
    }
    
    
    
    public List<String> getCmdClsString(){
    	List<String> ll = new ArrayList<String>();
    	ZwNodeInfo info = getDeviceInfo().getNodeInfo();
        byte[] cmdcss = info.getCmdclses();
        for(int i=0 ; i < cmdcss.length ; i++){
        	// Masking with 0xFF prints byte 0x86 as "86", not the sign-extended "ffffff86".
        	String t =  "CommandValue 0x"+ Integer.toHexString(cmdcss[i] & 0xFF) +" : " + ZwCmdValueStringMap.getString(cmdcss[i]); 
        	ll.add(t);
        }
		return ll;
    }
}
