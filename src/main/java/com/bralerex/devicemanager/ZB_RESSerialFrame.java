/*
 * Response frame for a queued ZB command. packCommandContent returns null, which
 * SOFSerialFrame.isReadyToSend treats as not ready, so the frame is not transmitted. When its
 * content is parsed it passes success or failure to the shared ZB_BaseFrameSender, ending that
 * sender's wait.
 */
package com.bralerex.devicemanager;

/**
 * ZB的响应类
 * 
 *
 */
public abstract class ZB_RESSerialFrame extends ZB_SOFSerialFrame
{

    protected boolean isSucceed;

    protected ZB_RESSerialFrame(byte CommandType, byte CommandId)
    {
        super(CommandType, CommandId);
    }

    @Override
    protected final boolean isWaitingResponse()
    {
        return false;
    }
    
    protected final void receivedRsp(boolean isSucceed){
        ZB_BaseFrameSender.getInstance().receivedResponse(isSucceed);
    }

    @Override
    protected final byte[] packCommandContent()
    {
        return null;
    }
    
    private static final int COMMAND_CONTENT_SIZE = 3;

    @Override
    final public boolean isLocalSerialFrame()
    {
        return true;
    }

    @Override
    protected boolean parserCommandContent(byte[] content)
    {
        isSucceed = false;
        // Success needs exactly three bytes with the third byte 0. {x, y, 0} succeeds, while {x,
        // y, 5} or a two-byte content fails, and either result is forwarded.
        if (content.length == COMMAND_CONTENT_SIZE)
        {
            // 第三个字节为0表示成功
            isSucceed = content[2] == 0;
        }
        receivedRsp(isSucceed);
        return isSucceed;
    }
    
    public boolean isSucceed(){
        return isSucceed;
    }

}
