/*
 * Feeds queued elements one at a time to dealingElement on a single daemon worker thread.
 * addElement enqueues and calls start, which either spawns the worker or wakes it from an untimed
 * hold. The worker waits on mThreadRunnable whenever the queue is empty. mThreadState tracks the
 * worker's phase and mThreadFlag ends the loop. An optional listener is told of start, running
 * passes and stop, and decides through onHold whether the worker waits.
 */
package com.valnofen.utils;

import java.util.Queue;

public abstract class ThreadListManager<T> {	
	private static final boolean DEBUG=false;
	public static final int THREAD_STATE_STOPED = 0, THREAD_STATE_RUNNING = 1, THREAD_STATE_HOLD = 2,THREAD_STATE_ERR = 3,THREAD_STATE_STOP=4;
	public static final int THREAD_STATE_HOLD_WAIT=5;
	
	protected int mThreadState = THREAD_STATE_STOPED;
	protected Queue<T> mList;
	private boolean mThreadFlag = false;
	private long mDealingTime;
	private ThreadListManagerListener mListener;

	
	private void debug(String data){
	}
	
	public ThreadListManager(int arraySize) {
		// createQueue runs inside the constructor, before the subclass's own field initializers.
		mList = createQueue();
	}

	public void addElement(T element) {
		synchronized (mList) {
			debug("add element");
			mList.add(element);
		}
		start();
	}

	public int QueueSize(){
		return mList.size();
	}
	
	public void start() {
		synchronized (mThreadRunnable) {
			this.onStart();
		}
	}
	
	/**
	 * Must run while holding the mThreadRunnable monitor, which start provides, because notify
	 * needs it. Only an untimed HOLD or a STOPED state acts here; a timed HOLD_WAIT is not woken.
	 */
	protected void onStart(){
		if (THREAD_STATE_HOLD == this.mThreadState) {
			debug("restart");			
			mThreadState = THREAD_STATE_RUNNING;
			if(mListener!=null){
				mListener.onStart();
			}
			mThreadRunnable.notify();
		} else if (mThreadState == THREAD_STATE_STOPED) {
			debug("start");
			mThreadState = THREAD_STATE_RUNNING;
			mThreadFlag = false;
			Thread thread = new Thread(mThreadRunnable);
			thread.setDaemon(true);
			if(mListener!=null){
				mListener.onStart();
			}
			thread.start();
		}
	}
	
	protected void notifyHold(){
		if(this.mThreadState == THREAD_STATE_HOLD_WAIT){
			mThreadState=THREAD_STATE_HOLD;
			this.start();
		}
	}
	
	
	/**
	 * Called on the worker thread. A positive time waits at most that many ms in HOLD_WAIT;
	 * otherwise it waits in HOLD until notified. An interrupt marks ERR and stops the worker.
	 */
	protected void hold(long time) {
		synchronized (mThreadRunnable) {
			if (THREAD_STATE_HOLD != this.mThreadState
					&& mThreadState != THREAD_STATE_STOPED) {
				try {
					debug("hold");
					if(time>0){
						this.mThreadState = THREAD_STATE_HOLD_WAIT;
						mThreadRunnable.wait(time);
					}else{
						this.mThreadState = THREAD_STATE_HOLD;
						mThreadRunnable.wait();
					}	
				} catch (InterruptedException e) {
					debug("error");
					this.mThreadState = THREAD_STATE_ERR;
					stop();
				}
			}
		}
	}
	
	protected void hold() {
		hold(0);
	}

	public void stop() {
		synchronized (mThreadRunnable) {
			mList.clear();
			onStop();			
		}
	}
	
	/**
	 * The caller holds the mThreadRunnable monitor; a held worker is notified so it wakes, sees
	 * the flag and leaves the loop.
	 */
	protected void onStop(){
		debug(" stop");
		if(mThreadState!=THREAD_STATE_STOPED){
			mThreadFlag = true;		
			if(THREAD_STATE_HOLD == mThreadState || THREAD_STATE_HOLD_WAIT==mThreadState){
				mThreadState = THREAD_STATE_STOP;
				mThreadRunnable.notify();
			}			
		}
	}
	
	protected boolean getThreadFlag(){
		return mThreadFlag;
	}

	private void onDealElement(T data){
		dealingElement(data);
	}
	
	public void setDealingTime(long time){
		mDealingTime = time;		
	}
	
	protected void onPrepare(){
		
	}

	protected Runnable mThreadRunnable = new Runnable() {
		@Override
		public void run() {
			doRun();
		}
	};
	
	protected void doRun(){
		onPrepare();
		while (!mThreadFlag) {
			// Reset on each pass, replacing any hold or stop state left from the last wait.
			mThreadState = THREAD_STATE_RUNNING;			
			synchronized (mThreadRunnable) {
			if (mList.isEmpty() == true) {
				if(mListener!=null){
					if(mListener.onHold()){
						hold();
					}
				}else{
					hold();
				}
			}
			}
			if(mListener!=null){
				mListener.onRunning();
			}
			if (THREAD_STATE_ERR == mThreadState||mThreadFlag) {
				break;
			}
			T data = null;
			synchronized (mList) {
				if (!mList.isEmpty())
					data = mList.poll();
			}
			if (data != null) {
				long time = System.currentTimeMillis();
				onDealElement(data);
				// Pads each element's handling to at least mDealingTime ms, as ServiceModel does.
				time = mDealingTime + time - System.currentTimeMillis();						
				if(time>0){
					try {
						Thread.sleep(time);
					} catch (InterruptedException e) {						
					}
				}				
			}
		}
		if (THREAD_STATE_ERR != mThreadState) {
			debug(" closed");
			synchronized (mList) {
				mList.clear();
			}
			if(mListener!=null){
				mListener.onStop();
			}
			mThreadState = THREAD_STATE_STOPED;
		} else {
			// After an interrupt, the worker marks itself stopped and start spawns a replacement
			// thread.
			mThreadState = THREAD_STATE_STOPED;
			this.start();
		}		
	}

	protected abstract Queue<T> createQueue();

	protected abstract void dealingElement(T data);

	public int getThreadState() {
		return mThreadState;
	}
	
	public boolean isStop(){
		return mThreadState==THREAD_STATE_STOPED;
	}
	
	public void setOnThreadListManagerListener(ThreadListManagerListener listener){
		mListener = listener;
	}
	
}
