/*
 * Runs onDealing again and again on a new background thread between start and stop. onStart runs
 * on the caller's thread before the worker starts, and onStop runs on the worker after the loop
 * ends. isStop asks the loop to end, while isServerStop becomes true only after onStop returns, so
 * start does nothing until the previous run has finished. setDealingTime sets a minimum period for
 * each round.
 */
package com.dratara.utils;

/**
 * 一个后台运行的抽象服务线程.
 */
abstract public class ServiceModel {

    /**
     * 是否运行结束.
     */
    private boolean isServerStop = true;
    /**
     * 是否运行停止.
     */
    private boolean isStop = true;

    private int mDealingTime = 0;

    private Runnable mReciver = new Runnable() {

        @Override
        public void run() {
            try {
                while (!isStop) {
                    if (mDealingTime > 0) {
                        long nStartTime = System.currentTimeMillis();
                        onDealing();
                        // Sleeps for the rest of the period: with mDealingTime 1000 and a round
                        // that took 300 ms, it waits 700 ms, and a round longer than the period
                        // starts the next one at once.
                        long nWaitTime = mDealingTime  + nStartTime - System.currentTimeMillis();
                        if (nWaitTime > 0) {
                            Thread.sleep(nWaitTime);
                        }
                    } else {
                        // With a period of 0 or less, onDealing is called back to back with no
                        // pause.
                        onDealing();
                    }

                }
            } catch (InterruptedException e) {
            } finally {
                // onStop runs even when onDealing throws or the sleep is interrupted, and the flag
                // is then cleared so start can run again.
                onStop();
                isServerStop = true;
            }
        }
    };

    public void start() {
        if (isServerStop) {
            isServerStop = false;
            isStop = false;
            onStart();
            new Thread(mReciver).start();
        }
    }

    public void stop() {
        if (!isServerStop) {
            // This only asks the loop to end: the current round and any sleep finish first, and
            // the loop checks the flag before the next round.
            isStop = true;
        }
    }

    /**
     * 設置時間處理間隔
     * 
     * @param nMils
     *            間隔毫秒數.
     */
    public void setDealingTime(int nMils) {
        mDealingTime = nMils;
    }

    abstract protected void onStart();

    abstract protected void onDealing();

    abstract protected void onStop();

    public void recycle() {
    }
}
