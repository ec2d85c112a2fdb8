/*
 * Parses a five-byte response frame (type 0x45, id 0xB6) into a two-byte source value and a
 * success flag. parserCommandContent fills the fields that getPermitSrc and isSucceed later
 * return.
 */
package com.bralerex.serialCommand.zb;

import android.util.Log;

import com.dratara.utils.ByteUtils;
import com.bralerex.devicemanager.ZB_SOFSerialFrame;

public class ZB_AREQPermitJoiningCommand extends ZB_SOFSerialFrame {
    private static final byte COMMAND_TYPE = 0x45;
    private static final byte COMMAND_ID = (byte) 0xb6;

    /**
     * Two leading bytes, then the two-byte source at indexes 2-3 and the status at index 4.
     */
    private static final int COMMAND_CONTENT_SIZE = 5;

    public static final int COMMAND_TYPE_ID = 17846;

    private int mPermitSrc;
    private boolean isSucceed;

    protected ZB_AREQPermitJoiningCommand() {
        super(COMMAND_TYPE, COMMAND_ID);
    }

    @Override
    protected byte[] packCommandContent() {
        return null;
    }

    @Override
    protected boolean parserCommandContent(byte[] buffer) {
        try {
            // A buffer of 4 or 6 bytes returns false with both fields unchanged; exactly 5 bytes
            // cannot index out of range.
            if (COMMAND_CONTENT_SIZE == buffer.length) {
                int offset = 2;
                byte[] permitSrc = new byte[2];
                permitSrc[0] = buffer[offset++];
                permitSrc[1] = buffer[offset++];
                mPermitSrc = ByteUtils.getInteger(permitSrc);
                // Status 0 sets isSucceed true. Parsing still returns true for a non-zero status,
                // so callers must check isSucceed separately.
                isSucceed = (0 == buffer[offset++]);
                return true;
            }
        } catch (Exception e) {
            Log.e("zigbee", "Parsing of command " + COMMAND_TYPE_ID + " failed: " + e.toString());
        }
        return false;
    }

    @Override
    public boolean isLocalSerialFrame() {
        return true;
    }

    public int getPermitSrc() {
        return mPermitSrc;
    }

    public boolean isSucceed() {
        return isSucceed;
    }
}
