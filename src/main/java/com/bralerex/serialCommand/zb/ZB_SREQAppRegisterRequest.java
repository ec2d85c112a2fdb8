/*
 * Builds a 15-byte outgoing frame (type 0x26, id 0x0A) laid out like the one in ZB_SREQAfRegister:
 * type, id, endpoint, two profile-id bytes, then ten constants. packCommandContent returns null
 * until setRegistNode runs, and parserCommandContent always returns false.
 */
package com.bralerex.serialCommand.zb;

import com.dratara.utils.ByteUtils;
import com.bralerex.devicemanager.ZB_SOFSerialFrame;

public class ZB_SREQAppRegisterRequest extends ZB_SOFSerialFrame {
    private static final byte COMMAND_TYPE = 0x26;
    private static final byte COMMAND_ID = (byte) 0x0A;

    private static final int DEFAULT_SIZE = 15;

    private byte[] data;

    public ZB_SREQAppRegisterRequest() {
        super(COMMAND_TYPE, COMMAND_ID);
    }

    @Override
    protected byte[] packCommandContent() {
        return data;
    }

    @Override
    protected boolean parserCommandContent(byte[] buffer) {
        return false;
    }

    @Override
    public boolean isLocalSerialFrame() {
        return true;
    }

    public void setRegistNode(byte appEp, int appProfileId, byte deviceVersion, int[] inputCommandsList, int[] outputCommandList) {
        int offset = 0;
        // A new array is made on each call, so an array returned earlier by packCommandContent is
        // not modified.
        data = new byte[DEFAULT_SIZE];
        data[offset++] = getCommandType();
        data[offset++] = getCommandId();
        data[offset++] = appEp;
        byte[] profile = ByteUtils.getBytes(appProfileId);
        data[offset++] = profile[0];
        data[offset++] = profile[1];
        // Only indexes 5 to 7 differ from ZB_SREQAfRegister, set to 1 here instead of 0. The
        // remaining constants 0, 1, 0, 0, 1, 6, 0 fill indexes 8 to 14.
        data[offset++] = 1;
        data[offset++] = 1;
        data[offset++] = 1;
        data[offset++] = 0;
        data[offset++] = 1;
        data[offset++] = 0;
        data[offset++] = 0;
        data[offset++] = 1;
        data[offset++] = 6;
        data[offset++] = 0;
    }
}
