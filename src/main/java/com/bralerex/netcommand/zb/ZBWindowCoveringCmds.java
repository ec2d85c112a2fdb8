/*
 * Drives a window covering on cluster 0x0102. trunUp, trunDown and stopAction set the up, down or
 * stop specific command. requestCurrentPosition queues a read of attribute 0x08, whose decoded
 * value parserReadRsp stores for getCurrentPosition. No items are registered.
 */
package com.bralerex.netcommand.zb;

import com.dratara.utils.ByteUtils;

public class ZBWindowCoveringCmds extends ZBBaseCommand{
    public static final int COMMAND_ID = 0x0102;
    public static final byte CURRENT_POSITION_AATR = 0x08;
    public static final byte CMD_UP = 0x00;
    public static final byte CMD_DOWN = 0X01;
    public static final byte CMD_STOP = 0x02;
    private int mCurPos;
    public ZBWindowCoveringCmds(){
        super(COMMAND_ID);
    }

    public void trunUp(){
        setSpecificCommand(CMD_UP);
    }

    public void trunDown(){
        setSpecificCommand(CMD_DOWN);
    }
    public int getCurrentPosition(){
        return mCurPos;
    }
    public void stopAction(){
        setSpecificCommand(CMD_STOP);
    }
    public void requestCurrentPosition(){
        readCommand(CURRENT_POSITION_AATR);
    }
    @Override
    public void onCmdClick(int cmdId) {

    }

    /**
     * The whole payload goes through ByteUtils.getInteger; other attribute ids leave mCurPos
     * unchanged.
     */
    @Override
    protected boolean parserReadRsp(int InfoId, byte[] data,int datatype) {
        switch (InfoId){
            case CURRENT_POSITION_AATR:
                mCurPos = ByteUtils.getInteger(data);
                break;
        }
        return true;
    }

    @Override
    public String getCmdName() {
        return "Window Covering Cmd ";
    }
}
