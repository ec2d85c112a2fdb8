/*
 * Builds a fixed 15-byte outgoing frame (type 0x24, id 0x00) from an endpoint and a profile id.
 * packCommandContent returns null until setRegistNode has run, and each call then replaces the
 * array with a fresh one. parserCommandContent always returns false.
 */
package com.bralerex.serialCommand.zb;

import com.dratara.utils.ByteUtils;
import com.bralerex.devicemanager.ZB_SOFSerialFrame;

public class ZB_SREQAfRegister extends ZB_SOFSerialFrame {
    private static final byte COMMAND_TYPE = 0x24;
    private static final byte COMMAND_ID = (byte) 0x00;

    private static final int DEFAULT_SIZE = 15;

    private byte[] data;

    public ZB_SREQAfRegister() {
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
        data = new byte[DEFAULT_SIZE];
        data[offset++] = getCommandType();
        data[offset++] = getCommandId();
        // The endpoint goes at index 2, then the first two bytes of the profile id at indexes 3-4.
        data[offset++] = appEp;
        byte[] profile = ByteUtils.getBytes(appProfileId);
        data[offset++] = profile[0];
        data[offset++] = profile[1];
        // Indexes 5 to 14 hold the constants 0, 0, 0, 0, 1, 0, 0, 1, 6, 0, which fill the array
        // exactly to DEFAULT_SIZE.
        data[offset++] = 0;
        data[offset++] = 0;
        data[offset++] = 0;
        data[offset++] = 0;
        data[offset++] = 1;
        data[offset++] = 0;
        data[offset++] = 0;
        data[offset++] = 1;
        data[offset++] = 6;
        data[offset++] = 0;
    }
}
