/*
 * Queues ZB_SOFSerialFrame objects in a lazily created, process-wide instance and sends them
 * through GPSMCUService from dealingElement. For each frame it records the current frame and sends
 * within the frame's attempt limit. It can then block until a response arrives through
 * receivedResponse or RES_HOLD_TIME runs out. The wait flag lives in WattingNode and is read and
 * written under the mThreadRunnable lock on both the sending and the response path.
 */
package com.bralerex.devicemanager;

import com.dratara.utils.PriorQueue;
import com.dratara.utils.ThreadListManager;
import com.bralerex.dataworker.GPSMCUService;

import java.util.Queue;

/**
 * 启示队列的发送类
 * 
 */
class ZB_BaseFrameSender extends ThreadListManager<ZB_SOFSerialFrame> {

    private static final int DEALING_SLEEP_TIME = 15;
    private static final int FAILED_SLEEP_TIME = 150;
    private static final int RES_HOLD_TIME = 3000;

    private final static int THREAD_SIZE = 1;
    private Queue<ZB_SOFSerialFrame> mFrames;
    private static ZB_BaseFrameSender mSender;
    private GPSMCUService mRealSender;
    private boolean isResponseSetted;

    private WattingNode mResNode = new WattingNode(RES_HOLD_TIME);

    private ZB_SOFSerialFrame mCurrentFrame;

    static synchronized void setSerialSOFFrameSendingService() {
        if (mSender == null) {
            mSender = new ZB_BaseFrameSender();
        }
    }

    /**
     * The unsynchronized check only skips the lock; setSerialSOFFrameSendingService checks again
     * under the class lock before creating the instance.
     */
    static ZB_BaseFrameSender getInstance() {
        if (mSender == null) {
            setSerialSOFFrameSendingService();
        }
        return mSender;
    }

    ZB_BaseFrameSender() {
        super(THREAD_SIZE);
        setSleepTime(DEALING_SLEEP_TIME);
    }

    public ZB_SOFSerialFrame getCurrentSendingFrame() {
        return mCurrentFrame;
    }

    @Override
    public void stop() {
        super.stop();
        mRealSender = null;
        // Clearing mSender makes the next getInstance build a fresh sender.
        mSender = null;
    }

    @Override
    public void addElement(ZB_SOFSerialFrame element) {
        // Frames are dropped without notice while GPSMCUService.getInstance returns null, and the
        // lookup is retried on each add.
        if (mRealSender == null) {
            mRealSender = GPSMCUService.getInstance();
        }
        if (mRealSender != null) {
            super.addElement(element);
        }
    }

    private boolean isSendSucceed;

    @Override
    protected void dealingElement(ZB_SOFSerialFrame element) {
        mCurrentFrame = element;
        // Resetting per frame means only a setWaitResponse call made after this line, for example
        // from within beforeSending, makes this frame wait for a response.
        isResponseSetted = false;
        if (mCurrentFrame.isReadyToSend()) {
            mCurrentFrame.beforeSending();
            // 发送失败时在允许的次数内重发
            while (mCurrentFrame.canResent()) {
                isSendSucceed = true;
                if (isResponseSetted) {
                    // The wait is armed before sending so that a response arriving during
                    // sendSerialCommandFrame is not ignored, since received only acts while
                    // waiting.
                    mResNode.setwaiting();
                }
                if (!mRealSender.sendSerialCommandFrame(element)) {
                    isSendSucceed = false;
                }
                if (isResponseSetted && isSendSucceed) {
                    // A failure response or no response leaves the flag set, so this attempt
                    // counts as failed and is followed by the 150 ms pause.
                    isSendSucceed = mResNode.waiting();
                    mResNode.reset();
                }
                if (isSendSucceed) {
                    break;
                } else {
                    try {
                        Thread.sleep(FAILED_SLEEP_TIME);
                    } catch (InterruptedException e) {

                    }
                }
            }
            mCurrentFrame.afterSending(isSendSucceed);
        }
        // Clearing the current frame ends the busy period reported by isDealingFrame.
        mCurrentFrame = null;
    }

    public boolean isDealingFrame() {
        return mCurrentFrame != null;
    }

    void resendCurrentFrame() {

    }

    @Override
    protected Queue<ZB_SOFSerialFrame> createQueue() {
        mFrames = new PriorQueue<ZB_SOFSerialFrame>();
        return mFrames;
    }

    void setWaitResponse() {
        isResponseSetted = true;
    }

    void receivedResponse(boolean isSucceed) {
        mResNode.received(isSucceed);
    }

    private class WattingNode {
        private boolean isWatting;
        private int waitingTime;

        WattingNode(int wattingTime) {
            waitingTime = wattingTime;
        }

        void reset() {
            isWatting = false;
        }

        void setwaiting() {
            isWatting = true;
        }

        boolean waiting() {
            boolean isWaitSuccess = true;
            synchronized (mThreadRunnable) {
                if (isWatting) {
                    hold(waitingTime);
                    mThreadState = 1;
                }
                if (isWatting) {
                    isWaitSuccess = false;
                }
                return isWaitSuccess;
            }
        }

        void received(boolean isSucceed) {
            synchronized (mThreadRunnable) {
                if (isWatting) {
                    // A success response clears the wait; a failure response leaves isWatting
                    // true, so waiting returns false.
                    isWatting = isSucceed == false;
                    mThreadState = 2;
                    start();
                }
            }
        }
    }

}
