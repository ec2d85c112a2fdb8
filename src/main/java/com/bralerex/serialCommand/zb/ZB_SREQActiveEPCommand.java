/*
 * Builds a six-byte outgoing request (type 0x25, id 0x05) that holds a destination address and a
 * second address. setCommandContent must run before packing; until then packCommandContent returns
 * six zero bytes, because a new Java byte array starts zeroed. The destination address also
 * becomes the node id that getSourceDeviceNodeId returns, and isWaitingResponse reports that a
 * reply is expected.
 */
package com.bralerex.serialCommand.zb;

import com.dratara.utils.ByteUtils;
import com.bralerex.devicemanager.ZB_SOFSerialFrame;

public class ZB_SREQActiveEPCommand extends ZB_SOFSerialFrame {
    private static final byte COMMAND_TYPE = 0x25;
    private static final byte COMMAND_ID = (byte) 0x05;

    public static final int COMMAND_TYPE_ID = 9477;

    private byte[] datas = new byte[6];
    private int mNodeId;

    public ZB_SREQActiveEPCommand() {
        super(COMMAND_TYPE, COMMAND_ID);
    }

    @Override
    protected byte[] packCommandContent() {
        return datas;
    }

    @Override
    protected boolean parserCommandContent(byte[] buffer) {
        // Any reply buffer is accepted without being read.
        return true;
    }

    @Override
    public boolean isLocalSerialFrame() {
        return false;
    }

    /**
     * Only the first two elements of each ByteUtils.getBytes result are written. The type and id
     * go to indexes 0-1, the destination to 2-3 and the second address to 4-5. Calling this again
     * overwrites the same array.
     */
    public void setCommandContent(int dstAddr, int nwkAddrOfInterest) {
        byte[] dstAddrs = ByteUtils.getBytes(dstAddr);
        byte[] nwkAddrOfInterests = ByteUtils.getBytes(nwkAddrOfInterest);

        mNodeId = dstAddr;

        datas[0] = getCommandType();
        datas[1] = getCommandId();
        datas[2] = dstAddrs[0];
        datas[3] = dstAddrs[1];
        datas[4] = nwkAddrOfInterests[0];
        datas[5] = nwkAddrOfInterests[1];
    }

    @Override
    public int getSourceDeviceNodeId() {
        return mNodeId;
    }

    @Override
    protected boolean isWaitingResponse() {
        return true;
    }
}
