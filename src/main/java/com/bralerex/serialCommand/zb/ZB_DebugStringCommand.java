/*
 * Turns an incoming frame of type 0x48, id 0x80 into text and logs it as a warning; nothing is
 * stored or sent.
 */
package com.bralerex.serialCommand.zb;

import android.util.Log;

import com.dratara.utils.ProtocolUtils;
import com.bralerex.devicemanager.ZB_SOFSerialFrame;

public class ZB_DebugStringCommand extends ZB_SOFSerialFrame {
    private static final byte COMMAND_TYPE = 0x48;
    private static final byte COMMAND_ID = (byte) 0x80;

    public static final int COMMAND_TYPE_ID = 18560;

    protected ZB_DebugStringCommand() {
        super(COMMAND_TYPE, COMMAND_ID);
    }

    @Override
    protected byte[] packCommandContent() {
        return null;
    }

    @Override
    protected boolean parserCommandContent(byte[] buffer) {
        try {
            // The whole buffer, including its two leading bytes, is decoded with the platform
            // default charset. A null buffer throws, and the parse returns false.
            String result = new String(buffer);
            ProtocolUtils.warning("Debug String", "Debug String: " + result);
            return true;

        } catch (Exception e) {
            Log.e("zigbee", "Parsing of command " + COMMAND_TYPE_ID + " failed: " + e.toString());

        }
        return false;
    }

    @Override
    public boolean isLocalSerialFrame() {
        return true;
    }
}
