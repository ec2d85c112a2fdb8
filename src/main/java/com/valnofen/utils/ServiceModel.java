/*
 * Runs onDealing repeatedly on a new thread between start and stop. onStart is called before the
 * thread starts, and onStop runs on that thread as it exits. isServerStop blocks a second start
 * while a loop is running.
 */
package com.valnofen.utils;

public abstract class ServiceModel{
	
	private boolean isServerStop=true,isStop=true;
	private int mDealingTime = 0;
	
	protected Runnable mService = new Runnable(){

		@Override
		public void run() {
			try{
				while(!isStop){
					if(mDealingTime>0){
						long time = System.currentTimeMillis();
						onDealing();
						// With mDealingTime 100 and a pass taking 30 ms, the wait is 70 ms.
						time = mDealingTime + time - System.currentTimeMillis();						
						if(time>0){
							synchronized (mService){
								mService.wait(time);
							}
						}
					}else{
						onDealing();
					}
				}		
			}catch(InterruptedException ex){
				
			}finally{
				onStop();
				isServerStop=true;
			}
		}};
		
		public void start(){
			if(isServerStop){
				isServerStop=false;
				isStop=false;
				onStart();
				new Thread(mService).start();
			}
		}
		
		protected abstract void onDealing();
		protected abstract void onStart();
		protected abstract void onStop();
		/**
		 * Only raises the flag; the loop ends after its current pass or wait.
		 */
		public void stop(){
			if(!isServerStop){
				isStop = true;
			}
		}
		
		public void setDealingTime(int timeMills){
			mDealingTime = timeMills;
		}
		
		public void recycle(){
			stop();			
		}
		
	
}
