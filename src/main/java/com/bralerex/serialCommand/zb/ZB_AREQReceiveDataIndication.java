/*
 * Parses a frame of type 0x45, id 0x82 by walking fixed two-byte fields after two leading bytes.
 * The boolean from parserCommandContent tells whether the buffer holds at least the eight bytes
 * the reads reach.
 */
package com.bralerex.serialCommand.zb;

import android.util.Log;

import com.dratara.utils.ByteUtils;
import com.bralerex.devicemanager.ZB_SOFSerialFrame;

public class ZB_AREQReceiveDataIndication extends ZB_SOFSerialFrame {
    private static final byte COMMAND_TYPE = 0x45;
    private static final byte COMMAND_ID = (byte) 0x82;

    /**
     * 0x45 * 256 + 0x82 = 17664 + 130 = 17794, the same type and id pair that ZB_AREQNodeDesc
     * uses.
     */
    public static final int COMMAND_TYPE_ID = 17794;

    private int mNodeId;
    private int mClusterId;
    private byte[] data;

    protected ZB_AREQReceiveDataIndication() {
        super(COMMAND_TYPE, COMMAND_ID);
    }

    @Override
    protected byte[] packCommandContent() {
        return null;
    }

    @Override
    protected boolean parserCommandContent(byte[] buffer) {
        try {
            // The node id is read from indexes 2-3 and the cluster id from indexes 4-5.
            int offset = 2;

            byte[] nodeId = new byte[2];
            nodeId[0] = buffer[offset++];
            nodeId[1] = buffer[offset++];
            mNodeId = ByteUtils.getInteger(nodeId);

            byte[] clusterId = new byte[2];
            clusterId[0] = buffer[offset++];
            clusterId[1] = buffer[offset++];
            mClusterId = ByteUtils.getInteger(clusterId);

            // Bytes 6 and 7 are read as well, so a buffer of 7 bytes or fewer throws out of range
            // and the parse returns false, possibly after the node and cluster ids are already
            // set.
            byte[] dat = new byte[2];
            dat[0] = buffer[offset++];
            dat[1] = buffer[offset++];
            ByteUtils.getInteger(dat);


        } catch (Exception e) {
            Log.e("zigbee", "Parsing of command " + COMMAND_TYPE_ID + " failed: " + e.toString());
            return false;
        }
        return true;
    }

    @Override
    public boolean isLocalSerialFrame() {
        return false;
    }
}
