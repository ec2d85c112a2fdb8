/*
 * Parses a 7-byte version response into five single-byte fields and a dotted release string. It
 * reports the outcome through the inherited success flag and receivedRsp. The getters return
 * whatever the last parse stored, which is zero or null before any parse.
 */
package com.bralerex.serialCommand.zb;

import android.util.Log;

import com.dratara.utils.ByteUtils;
import com.bralerex.devicemanager.ZB_RESSerialFrame;

public class ZB_SRSPGetVersionCommand extends ZB_RESSerialFrame {
    /**
     * Equals 0x6102 (97 × 256 + 2), the type byte high and the id low.
     */
    public static final int COMMAND_TYPE_ID = 24834;

    private static final byte COMMAND_TYPE = 0X61;
    private static final byte COMMAND_ID = 0X02;
    private static final int COMMAND_CONTENT_SIZE = 7;
    ZB_SRSPGetVersionCommand() {
        super(COMMAND_TYPE,COMMAND_ID);
    }
    private byte mTransportVersion;
    private byte mProduct;
    private byte mMajorRelease;
    private byte mMinorRelease;

    public byte getTransportVersion() {
        return mTransportVersion;
    }

    public byte getProduct() {
        return mProduct;
    }

    public byte getMajorRelease() {
        return mMajorRelease;
    }

    public byte getMinorRelease() {
        return mMinorRelease;
    }

    public byte getMaintRelease() {
        return mMaintRelease;
    }

    public String getRelease() {
        return mRelease;
    }

    private byte mMaintRelease;
    private String mRelease;
    @Override
    protected boolean parserCommandContent(byte[] rspContent) {
        // Resetting the flag first means any early exit below is reported as a failure.
        isSucceed = false;
        try {
            // Any other length, such as 6 or 8 bytes, stores nothing, so the fields keep their
            // earlier values and the parse fails. Bytes 0 and 1 are not read.
            if (rspContent.length == COMMAND_CONTENT_SIZE) {
                mTransportVersion = rspContent[2];
                mProduct = rspContent[3];
                mMajorRelease = rspContent[4];
                mMinorRelease = rspContent[5];
                mMaintRelease = rspContent[6];
                // The three release bytes, each converted by ByteUtils.getInteger, are joined with
                // dots in major.minor.maint order.
                mRelease = ByteUtils.getInteger(mMajorRelease) + "." + ByteUtils.getInteger(mMinorRelease) + "." + ByteUtils.getInteger(mMaintRelease);
                isSucceed = true;
            }
        } catch (Exception e) {
            // A null array or a conversion error lands here, so the exception is logged and the
            // method returns false instead of throwing.
            Log.e("zigbee", "Parsing of command " + COMMAND_TYPE_ID + " failed: " + e.toString());
        }
        // This runs after the try on every path, so the response is reported whether the parse
        // succeeded or not.
        receivedRsp(isSucceed);
        return isSucceed;
    }
}
