/*
 * Drives a ZCL Door Lock cluster (0x0101): open and close set cluster-specific commands 0x01 and
 * 0x00, and requestCurrentState reads the lock state attribute 0x0000. Both read responses and
 * attribute reports feed parserReadRsp, which caches the state for getDoorState.
 */
package com.bralerex.netcommand.zb;

import com.dratara.utils.ByteUtils;

public class ZBDoorLockCmds extends ZBBaseCommand {
    public static final int COMMAND_ID = 0x0101;
    public static final int LOCK_STATE_ATTR = 0x0000;

    public static final byte CMD_CLOSE = 0x00;
    public static final byte CMD_OPEN = 0x01;

    /**
     * Compare getDoorState against this value; the state stays 0 until a reply or report arrives.
     */
    public static final int STATE_CLOSED = 0x01;
    private int mLockState;

    public ZBDoorLockCmds(){
        super(COMMAND_ID);
    }
    @Override
    public void onCmdClick(int cmd) {

    }
    public void open(){
        setSpecificCommand(CMD_OPEN);
    }
    public void close(){
        setSpecificCommand(CMD_CLOSE);
    }

    public void requestCurrentState(){
        readCommand(LOCK_STATE_ATTR);
    }


    @Override
    protected boolean parserReadRsp(int attrId, byte[] data, int deviceId) {
        // Only the lock state attribute counts as handled; any other ID returns false.
        boolean handled = false;
        switch (attrId){
            case LOCK_STATE_ATTR:
                mLockState = ByteUtils.getInteger(data);
                handled = true;
                break;
        }

        return handled;
    }

    @Override
    protected boolean parserReport(int attrId, byte[] data, int deviceId) {
        return parserReadRsp(attrId,data,deviceId);
    }

    @Override
    protected void parserDefaultRsp(byte[] data, int deviceId) {

        super.parserDefaultRsp(data, deviceId);
    }
    public int getDoorState(){
        return mLockState;
    }
    @Override
    public String getCmdName() {
        return "Door Lock Cmd";
    }
}
