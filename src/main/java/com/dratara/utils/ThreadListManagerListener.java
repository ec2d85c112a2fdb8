package com.dratara.utils;

/**
 * onHold returning false keeps the worker looping on an empty queue instead of waiting.
 */
public interface ThreadListManagerListener{
	/**
	 * 
	 *@Description 线程启动时回调
	 */
	public void onStart();
	/**
	 * 
	 *@Description 线程执行中回调
	 */
	public void onRunning();
	/**
	 * 
	 *@Description 线程执行结束回调
	 */
	public void onStop();
	/**
	 * 
	 *@Description 队列为空时回调
	 *@return true 表示挂起线程，等待新元素
	 *return false 表示不挂起，继续执行
	 */
	public boolean onHold();
}
