/*
 * Decodes a frame of type 0x45, id 0x84 into a node id and a status flag. On success it also reads
 * an address, an endpoint, a profile, a device id, a version and two cluster lists.
 * parserCommandContent returns the status flag and stores the node id even when the status is
 * non-zero. It clears the flag on any exception, so isScucced agrees with the parse result.
 */
package com.bralerex.serialCommand.zb;

import android.util.Log;

import com.dratara.utils.ByteUtils;
import com.bralerex.devicemanager.ZB_SOFSerialFrame;

public class ZB_AREQSimpleDesc extends ZB_SOFSerialFrame {
    private static final byte COMMAND_TYPE = 0x45;
    private static final byte COMMAND_ID = (byte) 0x84;

    /**
     * A buffer must exceed this length, so at least 7 bytes, which covers the node id and status
     * but not the fields read on success.
     */
    private static final int CONTENT_SIZE_MIN = 6;

    public static final int COMMAND_TYPE_ID = 17796;

    private int mNodeId;
    private int mNwkAddr;
    private boolean isSucceed;
    private byte mEp;
    private int mProfileId;
    private int mDeviceId;
    private byte mDeviceVersion;
    private byte[] mInClusterList;
    private byte[] mOutClusterList;

    protected ZB_AREQSimpleDesc() {
        super(COMMAND_TYPE, COMMAND_ID);
    }

    @Override
    protected byte[] packCommandContent() {
        return null;
    }

    @Override
    protected boolean parserCommandContent(byte[] buffer) {
        try {
            if (buffer.length > CONTENT_SIZE_MIN) {
                int offset = 2;
                mNodeId = ByteUtils.getInteger(buffer[offset++], buffer[offset++]);

                // Byte 4 is the status, and 0 means success.
                isSucceed = (0 == buffer[offset++]);

                if (isSucceed) {
                    mNwkAddr = ByteUtils.getInteger(buffer[offset++], buffer[offset++]);
                    // Index 7 is skipped, so the endpoint is at 8, the profile at 9-10, the device
                    // id at 11-12 and the version at 13.
                    offset++; //length
                    mEp = buffer[offset++];
                    mProfileId = ByteUtils.getInteger(buffer[offset++], buffer[offset++]);
                    mDeviceId = ByteUtils.getInteger(buffer[offset++], buffer[offset++]);
                    mDeviceVersion = buffer[offset++];

                    // Byte 14 counts input clusters and is doubled into a byte count because each
                    // cluster id takes two bytes; for example, a count of 3 copies 6 bytes from
                    // indexes 15 to 20.
                    int inLen = (ByteUtils.getInteger(buffer[offset++]) << 1);
                    // With a count of 0 neither list is read, and both arrays keep whatever they
                    // held before, which is null on a fresh instance.
                    if (inLen > 0) {
                        mInClusterList = new byte[inLen];
                        System.arraycopy(buffer, offset, mInClusterList, 0, inLen);
                        offset += inLen;
                        // The output count is read only if bytes remain after the input list; with
                        // 2 input clusters it sits at index 19 and its list starts at index 20.
                        if (offset < buffer.length) {
                            inLen = (ByteUtils.getInteger(buffer[offset++]) << 1);
                            mOutClusterList = new byte[inLen];
                            System.arraycopy(buffer, offset, mOutClusterList, 0, inLen);
                        }
                    }
                }
                // A non-zero status returns false here with mNodeId already set.
                return isSucceed;
            }
        } catch (Exception e) {
            Log.e("zigbee", "Parsing of command " + COMMAND_TYPE_ID + " failed: " + e.toString());
            // Keeps isScucced consistent with the false return, for example when a success status
            // arrives in a buffer too short for the fields after it.
            isSucceed = false;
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

    public int getNwtAddr() {
        return mNwkAddr;
    }

    public boolean isScucced() {
        return isSucceed;
    }

    public byte getEndpointId() {
        return mEp;
    }

    public int getProfileId() {
        return mProfileId;
    }

    public int getDeviceId() {
        return mDeviceId;
    }

    public byte getDeviceVersion() {
        return mDeviceVersion;
    }

    public byte[] getInputClusters() {
        return mInClusterList;
    }

    public byte[] getOutputClusters() {
        return mOutClusterList;
    }
}
