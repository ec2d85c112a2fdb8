/*
 * Parses an incoming frame of command type 0x45, id 0xB4 into a node id and a success flag, and
 * builds no outgoing content. parserCommandContent fills the fields that getNodeId and isSucceed
 * then return, so those getters mean something only after a parse.
 */
package com.bralerex.serialCommand.zb;

import android.util.Log;

import com.dratara.utils.ByteUtils;
import com.bralerex.devicemanager.ZB_SOFSerialFrame;

public class ZB_AREQMgmtLeaveCommand extends ZB_SOFSerialFrame {
    private static final byte COMMAND_TYPE = 0x45;
    private static final byte COMMAND_ID = (byte) 0xb4;

    /**
     * Equals (COMMAND_TYPE << 8) | COMMAND_ID: 0x45 * 256 + 0xB4 = 17664 + 180 = 17844.
     */
    public static final int COMMAND_TYPE_ID = 17844;

    protected ZB_AREQMgmtLeaveCommand() {
        super(COMMAND_TYPE, COMMAND_ID);
    }

    @Override
    protected byte[] packCommandContent() {
        return null;
    }

    private int nodeId;
    private boolean isSucceed;

    @Override
    protected boolean parserCommandContent(byte[] buffer) {
        try {
            // There is no length check: the node id comes from bytes 2 and 3 and the status from
            // byte 4. A buffer under 5 bytes throws, is logged and returns false, though nodeId
            // may already be set by then.
            int offset = 2;

            byte[] mNodeId = new byte[2];
            mNodeId[0] = buffer[offset++];
            mNodeId[1] = buffer[offset++];
            nodeId = ByteUtils.getInteger(mNodeId);

            // A status byte of 0 means success; any other value leaves isSucceed false.
            isSucceed = (0 == buffer[offset++]);
        } catch (Exception e) {
            Log.e("zigbee", "Parsing of command " + COMMAND_TYPE_ID + " failed: " + e.toString());
            return false;
        }
        return true;
    }

    public int getNodeId() {
        return nodeId;
    }

    public boolean isSucceed() {
        return isSucceed;
    }

    @Override
    public boolean isLocalSerialFrame() {
        return true;
    }
}
