/*
 * Decodes a 20-byte response frame (type 0x45, id 0x82) into the fields exposed by the getters.
 * parserCommandContent accepts only a buffer of exactly CONTENT_SIZE bytes whose status byte is 0.
 * It walks a single offset through the frame, reading two-byte fields through ByteUtils.getInteger
 * and single bytes directly. getSourceDeviceNodeId reports the node id taken from the frame, and
 * the other getters return what the last successful parse stored.
 */
package com.bralerex.serialCommand.zb;

import android.util.Log;

import com.dratara.utils.ByteUtils;
import com.bralerex.devicemanager.ZB_SOFSerialFrame;

public class ZB_AREQNodeDesc extends ZB_SOFSerialFrame {
    private static final byte COMMAND_TYPE = 0x45;
    private static final byte COMMAND_ID = (byte) 0x82;

    /**
     * Total bytes the parse expects: two leading bytes, then 18 bytes of node id, status and
     * descriptor fields ending at index 19.
     */
    private static final int CONTENT_SIZE = 20;

    public static final int COMMAND_TYPE_ID = 17794;

    private int mNodeId;
    private int mNwkAddr;
    private byte mLtCdaUda;
    private byte mAPSFAndFB;
    private byte mMacCap;
    private int mManuCode;
    private int mMaxBufferSize;
    private int mMaxTransferSize;
    private int mServerMask;
    private int mMaxOutTransferSize;
    private int mDescriptorCapabilities;

    protected ZB_AREQNodeDesc() {
        super(COMMAND_TYPE, COMMAND_ID);
    }

    @Override
    protected byte[] packCommandContent() {
        return null;
    }

    @Override
    protected boolean parserCommandContent(byte[] buffer) {
        try {

            // Any other length, longer ones included, falls through to return false without
            // reading anything.
            if (CONTENT_SIZE == buffer.length) {
                // Reading starts at index 2, after the two positions that the request classes in
                // this package fill with the command type and id.
                int offset = 2;

                byte[] nodeId = new byte[2];
                nodeId[0] = buffer[offset++];
                nodeId[1] = buffer[offset++];
                mNodeId = ByteUtils.getInteger(nodeId);

                // Byte 4 is the status; a non-zero status returns false but leaves mNodeId already
                // updated from bytes 2 and 3.
                if (0 == buffer[offset++]) {
                    byte[] nwkAddr = new byte[2];
                    nwkAddr[0] = buffer[offset++];
                    nwkAddr[1] = buffer[offset++];
                    mNwkAddr = ByteUtils.getInteger(nwkAddr);

                    // Bytes 7, 8 and 9 are stored raw, then the two-byte value at indexes 10 and
                    // 11 follows.
                    mLtCdaUda = buffer[offset++];
                    mAPSFAndFB = buffer[offset++];
                    mMacCap = buffer[offset++];

                    byte[] manuCode = new byte[2];
                    manuCode[0] = buffer[offset++];
                    manuCode[1] = buffer[offset++];
                    mManuCode = ByteUtils.getInteger(manuCode);

                    // Byte 12 is a one-byte field; the next three two-byte fields occupy indexes
                    // 13-14, 15-16 and 17-18.
                    mMaxBufferSize = ByteUtils.getInteger(buffer[offset++]);

                    byte[] maxTransfer = new byte[2];
                    maxTransfer[0] = buffer[offset++];
                    maxTransfer[1] = buffer[offset++];
                    mMaxTransferSize = ByteUtils.getInteger(maxTransfer);

                    byte[] serverMask = new byte[2];
                    serverMask[0] = buffer[offset++];
                    serverMask[1] = buffer[offset++];
                    mServerMask = ByteUtils.getInteger(serverMask);

                    byte[] maxOutTransfer = new byte[2];
                    maxOutTransfer[0] = buffer[offset++];
                    maxOutTransfer[1] = buffer[offset++];
                    mMaxOutTransferSize = ByteUtils.getInteger(maxOutTransfer);

                    // Index 19 is the last byte of a 20-byte buffer; a plain byte-to-int widening
                    // keeps the sign, so this value lies between -128 and 127.
                    mDescriptorCapabilities = buffer[offset++];
                    return true;
                }
            }
        } catch (Exception e) {
            // Reached only on an unexpected exception, for example from a null buffer, since the
            // exact length check keeps every index in range.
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

    public int getNwkAddr() {
        return mNwkAddr;
    }

    public byte getLtCdaUda() {
        return mLtCdaUda;
    }

    public byte getAPSFAndFB() {
        return mAPSFAndFB;
    }

    public byte getMacCap() {
        return mMacCap;
    }

    public int getManuCode() {
        return mManuCode;
    }

    public int getMaxBufferSize() {
        return mMaxBufferSize;
    }

    public int getMaxTransferSize() {
        return mMaxTransferSize;
    }

    public int getServerMask() {
        return mServerMask;
    }

    public int getMaxOutTransferSize() {
        return mMaxOutTransferSize;
    }

    public int getDescriptorCapabilities() {
        return mDescriptorCapabilities;
    }
}
