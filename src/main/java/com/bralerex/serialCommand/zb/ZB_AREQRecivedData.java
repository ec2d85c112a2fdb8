/*
 * Parses a variable-length data frame (type 0x49, id 0x80) into a source node id, an endpoint byte
 * and a payload copy. After the minimum length check, parserCommandContent reads the node id, the
 * endpoint and a payload length. It then copies that many bytes into a new array, which getResData
 * returns.
 */
package com.bralerex.serialCommand.zb;

import android.util.Log;

import com.dratara.utils.ByteUtils;
import com.bralerex.devicemanager.ZB_SOFSerialFrame;

public class ZB_AREQRecivedData extends ZB_SOFSerialFrame {
    private static final byte COMMAND_TYPE = 0x49;
    private static final byte COMMAND_ID = (byte) 0x80;

    /**
     * A buffer must be longer than this, so at least 8 bytes.
     */
    private static final int CONTENT_SIZE_MIN = 7;

    public static final int COMMAND_TYPE_ID = 18816;
    private int mNodeId;
    private byte mEp;
    private byte[] contentPack;

    protected ZB_AREQRecivedData() {
        super(COMMAND_TYPE, COMMAND_ID);
    }

    @Override
    protected byte[] packCommandContent() {
        return null;
    }

    @Override
    protected boolean parserCommandContent(byte[] buffer) {
        try {

            if (CONTENT_SIZE_MIN < buffer.length) {
                int offset = 2;
                // Java evaluates arguments left to right, so buffer[2] is passed first and
                // buffer[3] second.
                mNodeId = ByteUtils.getInteger(buffer[offset++], buffer[offset++]);

                mEp = buffer[offset++];
                // Byte 5 gives the payload length and the payload starts at index 6; for example,
                // a 10-byte buffer with length 4 copies indexes 6 to 9. A length larger than the
                // remaining bytes makes System.arraycopy throw, which is logged and returns false.
                int len = ByteUtils.getInteger(buffer[offset++]);
                contentPack = new byte[len];
                System.arraycopy(buffer, offset, contentPack, 0, len);
                return true;
            }
        } catch (Exception e) {
            Log.e("zigbee", "Parsing of command " + COMMAND_TYPE_ID + " failed: " + e.toString());
        }
        return false;
    }

    @Override
    public boolean isLocalSerialFrame() {
        return false;
    }

    @Override
    public int getSourceDeviceNodeId() {
        return mNodeId;
    }

    public byte getEndpoint() {
        return mEp;
    }

    /**
     * Returns the stored array itself, not a copy, so changes made by the caller affect this
     * frame.
     */
    public byte[] getResData() {
        return contentPack;
    }

}
