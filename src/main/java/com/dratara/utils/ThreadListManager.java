/*
 * A queue consumer with a single worker thread. Subclasses supply the queue and the per-element
 * handler. addElement enqueues an element, then either starts a worker or wakes one that is
 * holding. doRun polls elements and handles each inline, or hands it to a fixed pool when more
 * than one thread is requested. It waits on mThreadRunnable whenever the queue is empty. stop sets
 * a flag, drops pending elements and wakes a holding worker; when the loop exits, the pool is shut
 * down and the listener is told.
 */
package com.dratara.utils;

import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ThreadListManager<T> {

	// 运行中
	public static final int THREAD_STATE_RUNNING = 1;
	// 已停止
	public static final int THREAD_STATE_STOPED = 0;
	// 挂起
	public static final int THREAD_STATE_HOLD = 2;
	// 出错
	public static final int THREAD_STATE_ERR = 3;
	// 已停止，等待销毁
	public static final int THREAD_STATE_STOP = 4;
	//等待
	public static final int THREAD_STATE_HOLD_WAIT = 5;



	private ExecutorService mThreadPool;
	// 数据队列
	private Queue<T> mList;
	// 数据队列线程状态
	protected int mThreadState = THREAD_STATE_STOPED;
	// 停止标记
	private boolean mThreadFlag = false;

	private ThreadListManagerListener mListener;
	private int mThreadSize = 1;
	private static final boolean DEBUG = false;
	private int sleep_time;

	/**
	 * Besides being the worker's body, this object is the monitor for every state change, hold and
	 * wake-up.
	 */
	protected Runnable mThreadRunnable = new Runnable() {

		@Override
		public void run() {
			doRun();
		}
	};

	/**
	 * 必须由子类实现队列
	 * 该方法由构造方法调用
	 */
	protected abstract Queue<T> createQueue();

	private void debug(String message) {
	}

	/**
	 * 
	 * @param size
	 *            执行队列的线程数
	 */
	public ThreadListManager(int size) {
		// With size 1 or less no pool is created and elements run on the worker thread itself;
		// every use of mThreadPool is guarded by mThreadSize > 1.
		mThreadSize = size;
		if (mThreadSize > 1) {

			mThreadPool = Executors.newFixedThreadPool(mThreadSize);
		}
		// Runs during the superclass constructor, so subclass field initializers have not run yet
		// when createQueue executes.
		mList = createQueue();
	}

	public void addElement(T e) {
		synchronized (mList) {
			debug("add element");
			mList.add(e);

		}
		// If the worker is already running, start changes nothing; a held worker is woken and a
		// stopped one is launched.
		start();

	}

	public void start() {
		synchronized (mThreadRunnable) {
			onStart();
		}
	}

	protected void onStart() {

		// Only an untimed hold (HOLD) is woken here; HOLD_WAIT, STOP, ERR and RUNNING are left as
		// they are.
		if (THREAD_STATE_HOLD == mThreadState) {
			debug("restart");
			mThreadState = THREAD_STATE_RUNNING;
			if (null != mListener) {
				mListener.onStart();
			}
			mThreadRunnable.notifyAll();

		} else if (mThreadState == THREAD_STATE_STOPED) {

			debug("start");
			mThreadState = THREAD_STATE_RUNNING;
			mThreadFlag = false;
			// The previous doRun exit shut the pool down, so it is rebuilt before a new worker
			// starts.
			if (mThreadSize > 1 && mThreadPool.isShutdown()) {
				mThreadPool = Executors.newFixedThreadPool(mThreadSize);
			}
			Thread thread = new Thread(mThreadRunnable);
			if (null != mListener) {
				mListener.onStart();
			}
			thread.start();

		}
	}
	protected void notifyHold(){
		// Turns a timed wait into HOLD so that start wakes it early.
		if(mThreadState==THREAD_STATE_HOLD_WAIT){
			mThreadState=THREAD_STATE_HOLD;
			start();
		}
	}

	protected void hold(long millis) {
		synchronized (mThreadRunnable) {
			if (THREAD_STATE_HOLD != mThreadState
					&& mThreadState != THREAD_STATE_STOPED) {

				try {
					debug("hold");
					// A positive value is the sleep_time pause after an element; 0 waits until
					// start or stop notifies.
					if(millis>0){

						mThreadState = THREAD_STATE_HOLD_WAIT;
						mThreadRunnable.wait(millis);

					}else{
						mThreadState = THREAD_STATE_HOLD;
						mThreadRunnable.wait();
					}
					
				} catch (InterruptedException e) {
					debug("error");
					// ERR makes doRun leave its loop and launch a fresh worker.
					mThreadState = THREAD_STATE_ERR;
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
			// Pending elements are discarded, not processed.
			mList.clear();
			onStop();
		}

	}

	protected void onStop() {
		debug(" stop");
		if (mThreadState != THREAD_STATE_STOPED) {
			mThreadFlag = true;
			// A running worker only sees the flag at its next check; a holding one must be set to
			// STOP and notified to get out of wait.
			if (THREAD_STATE_HOLD == mThreadState
					|| THREAD_STATE_HOLD_WAIT== mThreadState) {
				mThreadState = THREAD_STATE_STOP;
				mThreadRunnable.notifyAll();
			}

		}
	}
	protected boolean getThreadFlag(){
		return mThreadFlag;
	}

	private void onDealElement(T e) {

		dealingElement(e);
	}
	protected abstract void dealingElement(T e);
	
	protected void setSleepTime(int millis){
		sleep_time=millis;
	}

	protected void onPrepare(){}

	protected void doRun() {
		onPrepare();
		while (!mThreadFlag) {

			mThreadState = THREAD_STATE_RUNNING;

			synchronized (mThreadRunnable) {
			// The check and the wait share the monitor with start, so an element added after the
			// check still triggers a notify once hold is waiting.
			if (mList.isEmpty()) {

				if (null != mListener) {
					// If onHold returns false, the loop spins without waiting.
					if (mListener.onHold()) {
						hold();
					}
					
				} else {
					hold();
				}
			}
			}

			if (null != mListener) {
				mListener.onRunning();
			}

			if (THREAD_STATE_ERR == mThreadState || mThreadFlag) {
				// 当外部进行线程状态修改时跳出循环
				// 线程被终止
				break;
			}
			T e = null;
			synchronized (mList) {
				if (!mList.isEmpty()) {
					e = mList.poll();
				}
			}
			if (e != null) {

				debug("add new thread to pool");
				// In pool mode the loop does not wait for the handler; the sleep_time pause then
				// blocks only the pool thread.
				if (mThreadSize > 1) {
					final T ee = e;
					mThreadPool.execute(new Runnable() {

						@Override
						public void run() {
							onDealElement(ee);
							
							if (sleep_time>0){
								
								hold(sleep_time);
								
								mThreadState = THREAD_STATE_RUNNING;
							}
							
						}
					});
				} else {
					debug("run single thread");
					onDealElement(e);
					if (sleep_time>0){
						hold(sleep_time);
						mThreadState = THREAD_STATE_RUNNING;
					}

				}
			}
		}
		// 清空队列
		// 关闭线程池
		if (THREAD_STATE_ERR != mThreadState) {
			// Normal exit: discard leftovers, shut the pool, notify the listener, then mark the
			// manager stopped.
			debug(" closed");
			synchronized (mList) {
				mList.clear();
			}
			if (null != mThreadPool) {
				mThreadPool.shutdown();
			}
			if (null != mListener) {
				mListener.onStop();
			}
			mThreadState = THREAD_STATE_STOPED;
		} else {
			// The state must be STOPED before start, or onStart would ignore the call.
			mThreadState = THREAD_STATE_STOPED;
			// 再次尝试启动线程
			start();
		}
	}

	public int getThreadState() {
		return mThreadState;
	}

	public boolean isStop() {
		return mThreadState == THREAD_STATE_STOPED;
	}

	public void setOnThreadListManagerListener(ThreadListManagerListener l) {
		mListener = l;
	}

}
