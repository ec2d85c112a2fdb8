/*
 * Base for command frames that carry a command type byte and an id byte after the frame type
 * handled by BaseSerialFrame. On receipt, setContent strips the two header bytes, and a trailing
 * checksum when checking is on. It then reports the check through afterCheckedSOF and hands the
 * payload to parserContent. A frame counts as ready to send only when packCommandContent yields
 * bytes. Equality follows getCommandTag, and a counter limits send attempts until reset.
 */
package com.bralerex.devicemanager;

import com.bralerex.dataworker.BaseSerialFrame;

/**
 * 启示队列帧类
 * 
 */
public abstract class SOFSerialFrame extends BaseSerialFrame {
    private static final int MAX_RESEND_COUNTS = 1;
    protected byte mCommandType;
    protected byte mCommandId;
    private int mPackTime;

    SOFSerialFrame(byte frameType, byte CommandType, byte CommandId) {
        super(frameType);
        mCommandType = CommandType;
        mCommandId = CommandId;
    }

    public byte getCommandType() {
        return mCommandType;
    }

    public byte getCommandId() {
        return mCommandId;
    }

    // *******************非要实现方法**************
    /**
     * 获取指令的Id
     */
    protected abstract int getCommandTag();

    /**
     * 是否是本地Asz不方面直观使用的命令
     * 
     * @return
     */
    public abstract boolean isLocalSerialFrame();

    /**
     * 解析该指令，返回成功或者失败
     * 
     * @param content
     * @return
     */
    protected abstract boolean parserContent(byte[] content);

    // *************重写基类方法***************
    @Override
    protected boolean setContent(byte[] content) {
        boolean paserResult = false;
        // isCheckSum returns false, so getSOFChecksum is short-circuited and every content takes
        // the parsing branch.
        if (isCheckSum() && getSOFChecksum(content, true) != content[content.length - 1]) {
            afterCheckedSOF(false);
        } else {
            afterCheckedSOF(true);
            // content.length - 2 减掉commandType与ID
            int parserSize = content.length - 2;
            if (isCheckSum()) {
                parserSize--;
            }
            // Example: a 6-byte content without checksum gives a 4-byte payload copied from index
            // 2, and with a checksum the last byte is dropped as well, giving 3. Content shorter
            // than the two header bytes makes the size negative, and the allocation throws
            // NegativeArraySizeException.
            byte[] parserString = new byte[parserSize];
            System.arraycopy(content, 2, parserString, 0, parserSize);
            paserResult = parserContent(parserString);
        }
        return paserResult;
    }

    private boolean isCheckSum() {
        return false;
    }

    protected void afterCheckedSOF(boolean result) {

    }

    @Override
    protected boolean isReadyToSend() {
        return packCommandContent() != null;
    }

    @Override
    protected void beforeReceiving() {
    }

    @Override
    protected void afterReceiving() {
    }

    @Override
    protected void beforeSending() {
    }

    @Override
    protected void afterSending(boolean isSuccess) {
    }

    public boolean isResponseData() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        // Two SOFSerialFrame objects are equal when they are the same object or when getCommandTag
        // matches, even if their other fields differ.
        if (!super.equals(o)) {
            if (o instanceof SOFSerialFrame) {
                if (getCommandTag() != ((SOFSerialFrame) o).getCommandTag()) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    public int getSourceDeviceNodeId() {
        return 0;
    }

    protected void setWattingResponseResult(boolean isSucceed) {
        onSetWattingResponseResult(isSucceed);
    }

    protected abstract void onSetWattingResponseResult(boolean isSucceed);

    protected boolean isWaitingResponse() {
        return false;
    }

    protected int getCommandDesc() {
        return getCommandTag();
    }

    public boolean canResent() {
        // A fresh frame returns true on the first call (1 <= 1) and false on the second (2), so
        // ZB_BaseFrameSender sends it once. reset sets the count back to 0.
        mPackTime++;
        return mPackTime <= MAX_RESEND_COUNTS;
    }

    public void reset() {
        mPackTime = 0;
    }
}
