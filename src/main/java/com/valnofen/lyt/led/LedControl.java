/*
 * Serializes LED feedback on the hub through a singleton that owns a queue and one worker thread.
 * Callers post LedAction requests with addLedActivityToFifo, and the worker polls the queue every
 * 50 ms and plays each request to completion. Depending on LytGlobalValues.blink_capacitive_keys,
 * it drives either the RGB leds through LytRGBLed or the capacitive-key light through
 * LytCapacitiveKeys. The queue methods synchronize on the instance because the ArrayDeque is
 * shared between callers and the worker. When the platform or hardware check fails, the worker
 * only discards queued requests, and close ends the worker through the volatile stopped flag.
 */
package com.valnofen.lyt.led;

import android.os.Build;

import com.torrinor.jni.JNI;
import com.valnofen.lyt.capacitivekeys.KeySequenceHandler;
import com.valnofen.lyt.flavors.LytGlobalValues;
import com.valnofen.lyt.utilities.MyLog;

import it.torrinor.hardware.AlytHardware;

import java.util.ArrayDeque;

/**
 * LedControl is a class to control LED and capacitive keys behavior on 3G HUB
 * You can add new events providing a LedAction object to addLedActivityToFifo() method.
 *
 */
public class LedControl {

	/**
	 * Each value is a case in ledControlCycle; CAPACITIVEKEY1 to 5 differ only in the key number
	 * when blink_capacitive_keys is off, and the FB_ values also re-enable key handling in
	 * KeySequenceHandler.
	 */
	public enum LedActivities {STARTUP , IDLE , NOTIFICATION , CAPACITIVEKEY1 , CAPACITIVEKEY2, CAPACITIVEKEY3 , CAPACITIVEKEY4, CAPACITIVEKEY5 , EXTERNALREQUEST, FB_CORRECT_ACTIVATION, FB_CORRECT_DEACTIVATION, FB_INCOMPLETE_SEQUENCE, FB_NO_PROG, FB_ERROR};
	
	private static LedControl instance = null;
	private ArrayDeque<LedAction> ledActivitiesFifo;
	int fd;
	
	/**
	 * True once either the capacitive keys or the RGB leds opened; while false, the worker retries
	 * the RGB open on every pass, about every 50 ms.
	 */
	private boolean openLedSuccess;
	/**
	 * Read by the worker on each loop pass; it is volatile so that a close from another thread is
	 * seen, and the loop then exits after the action it is playing.
	 */
	private volatile boolean stopped;
	private Thread ledControlThread = null;
	
	/** constructor
	 * initializes the fifo and starts the led control thread
	 */
	private LedControl(){
		
		// Real leds are driven only from Ice Cream Sandwich up, and only on the 3G hub or when
		// all_led_enable is set; otherwise the else branch starts a worker that touches no led.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)&& ((AlytHardware.hwVersion == AlytHardware.EHardwareVersion.HUB_3G) || (LytGlobalValues.all_led_enable == true))) 
		{
			if (LytGlobalValues.blink_capacitive_keys)
			{
				if(LytCapacitiveKeys.openCapacitiveKeys() == LytCapacitiveKeys.OPEN_LED_FILE_SUCESS){
					openLedSuccess = true;
					// This runs on the thread calling getInstance, so that synchronized call
					// blocks for 5 cycles of 2 × 100 ms, about 1 s.
					blinkCapacitiveKeys(5,100);      // PUBLIC METHOD
					MyLog.v("LED","capacitive keys OK");				
				}
				else
					MyLog.v("LED","capacitive keys NOT OK");
			}
			else
			{
				MyLog.v("LED","trying to open leds");
				if(LytRGBLed.openLed() == LytRGBLed.OPEN_LED_FILE_SUCESS)
				{	
					openLedSuccess = true;
					LytRGBLed.initLed();
					MyLog.v("LED","leds OK");
				}
				else
					MyLog.v("LED","led NOT OK");
			}			
			ledActivitiesFifo = new ArrayDeque<LedAction>(); 
			// The worker is started only after the queue exists, because it polls the queue
			// immediately.
			ledControlThread = new Thread(new Runnable() {
				public void run() {
					ledControlCycle();
				}
			},"ledControlThread");
			ledControlThread.start();
		}
		else{	
			ledActivitiesFifo = new ArrayDeque<LedAction>(); 
			ledControlThread = new Thread(new Runnable() {
				public void run() {
					debug_on_tablet_led_fake_cycle();
				}
			},"ledControlThread");
			ledControlThread.start();
		}
	}
	
	/** get singleton instance
	 * 
	 * @return		{@link LedControl}		singleton class
	 */
	public synchronized static LedControl getInstance(){
		// Creation is lazy and happens under the class lock, so concurrent first calls build only
		// one instance and one worker.
		if(instance==null){
			MyLog.e("Dex","Dexx NEW INSTANCE LED CONTROL");
			instance = new LedControl();
		}
		return instance;
	}
	
	/**
	 * Closes the leds and stops the thread of the current instance, then drops the singleton.
	 */
	public synchronized static void reset(){
		if(instance != null) instance.close();
		instance = null;
	}
	
	/**
	 * Stops the control thread and clears openLedSuccess, so the leds are not reopened.
	 */
	public synchronized void close(){
		// The worker checks this flag only between actions, so a running blink finishes before the
		// thread ends.
		stopped = true;
		openLedSuccess = false;
		LytRGBLed.closeLed();
		instance = null;
	}
	
	/** add a new activity in the fifo manager
	 * 
	 * @param		activity	{@link LedAction}	new activity
	 */
	public synchronized void addLedActivityToFifo(LedAction activity){
		// Returns at once; the action plays later on the worker, after every action queued before
		// it, so a 4 s notification delays whatever follows it.
		ledActivitiesFifo.add(activity);
	}
	
	/** get the first activity in the fifo
	 * this method is thread safe and is responsible to remove the activity from the fifo
	 * 
	 * @return		{@link LedAction}	the first activity of the fifo
	 */
	private synchronized LedAction getLedActivityFromFifo(){
		// poll returns null on an empty queue, which the worker treats as an idle pass.
		return ledActivitiesFifo.poll();
	}
	
	private void debug_on_tablet_led_fake_cycle(){
		// drains the fifo without touching any led
		while(!stopped){ 
		
			// Only an empty queue causes the 2 s sleep; queued actions are removed back to back
			// and dropped.
			if(getLedActivityFromFifo()==null) sleep(2000);
		}
	}
	
	/** thread cycle
	 * it runs an infinite cycle
	 * each iteration shows the next activity of the fifo, if any, and then sleeps
	 */
	private void ledControlCycle(){

		
		int idle_counter = 0;
		int blinking_led_cycles = 3;
	
		while(!stopped){
			if(openLedSuccess == false && !stopped){
				MyLog.v("LED","trying to open leds");
				// In capacitive-key mode this path runs only when the keys failed to open, and it
				// then tries the RGB leds instead.
				if(LytRGBLed.openLed() == LytRGBLed.OPEN_LED_FILE_SUCESS)
				{	
					openLedSuccess = true;
					LytRGBLed.initLed();
					MyLog.v("LED","leds OK");
				}
				else
					MyLog.v("LED","led NOT OK");
			}
			
			LedAction activity = getLedActivityFromFifo();
			if(activity != null){
				// Any action resets the idle count, so the stand-by step needs 20 empty passes in
				// a row.
				idle_counter = 0;
				switch(activity.action){
				case STARTUP:
					if (LytGlobalValues.blink_capacitive_keys)
						showStartupCapKeys();
					else
						showStartupLed();					
					break;
				case IDLE:
					showIdleLed(); 
					break;
				case NOTIFICATION:
					showNotificationLed();
					break;
				case CAPACITIVEKEY1: 
					// Each key press rearms blinking_led_cycles to 3, and the idle branch counts
					// it back down.
					blinking_led_cycles = 3;
					if (LytGlobalValues.blink_capacitive_keys)
						blinkCapacitiveKeys(1,200);
					else { // debug
						showCapacitiveKeyLed(1);
					}
					
					break;
				case CAPACITIVEKEY2: 
					blinking_led_cycles = 3;
					if (LytGlobalValues.blink_capacitive_keys)
						blinkCapacitiveKeys(1,200);
					else { // debug
						showCapacitiveKeyLed(2);
					}
					break;
				case CAPACITIVEKEY3: 
					blinking_led_cycles = 3;
					if (LytGlobalValues.blink_capacitive_keys)
						blinkCapacitiveKeys(1,200);
					else { // debug
						showCapacitiveKeyLed(3);
					}
					break;
				case CAPACITIVEKEY4:
					blinking_led_cycles = 3;
					if (LytGlobalValues.blink_capacitive_keys)
						blinkCapacitiveKeys(1,200);
					else { // debug
						showCapacitiveKeyLed(4);
					}
					break;
				case CAPACITIVEKEY5: 
					blinking_led_cycles = 3;
					if (LytGlobalValues.blink_capacitive_keys)
						blinkCapacitiveKeys(1,200);
					else { // debug
						showCapacitiveKeyLed(5);
					}
					break;
				case EXTERNALREQUEST:
					// Requests built with invalid parameters keep whichled and second_tenths at 0,
					// so this check rejects them and nothing lights.
					if(activity.checkExternalRequestParams())activateLeds(activity);
					break;
				case FB_CORRECT_ACTIVATION://blink_capacitive_keys
					if (LytGlobalValues.blink_capacitive_keys)
						blinkCapacitiveKeys(2, 500);
					else
						blinkColor(Color.GREEN);
					// Key handling is re-enabled only after the feedback above has finished, since
					// the blink calls sleep on this thread.
					KeySequenceHandler.getInstance().setIgnoreKeys(false);
					break;
				case FB_CORRECT_DEACTIVATION://blink_capacitive_keys
					if (LytGlobalValues.blink_capacitive_keys)
						blinkCapacitiveKeys(3, 500);
					else
						fixedColor(Color.GREEN);
					KeySequenceHandler.getInstance().setIgnoreKeys(false);
					break;
				case FB_INCOMPLETE_SEQUENCE://blink_capacitive_keys
					if (LytGlobalValues.blink_capacitive_keys)
						blinkCapacitiveKeys(5, 300);
					else
						blinkColor(Color.L_BLUE);
					KeySequenceHandler.getInstance().setIgnoreKeys(false);
					break;
				case FB_NO_PROG:
					blinkColor(Color.RED);
					KeySequenceHandler.getInstance().setIgnoreKeys(false);
					break;
				case FB_ERROR: 
					blinkColor(Color.RED);
					KeySequenceHandler.getInstance().setIgnoreKeys(false);
					break;
				default:		
					break;
				}
			}
			else if(++idle_counter == 20){ //stand-by aspect
				// 20 empty passes of at least 50 ms each take about 1 s, so blinking_led_cycles
				// falls from 3 to 0 after about 3 idle seconds.
				idle_counter = 0;
				if (blinking_led_cycles>0)
				{
					blinking_led_cycles --;
				}
			}
			// This pause between passes also sets how long a newly queued action can wait before
			// it is picked up.
			sleep(50);
		}
	}
	
	private void activateLeds(LedAction activity){
		// The shifts take bits 17–23, 9–15 and 1–7 of rgb, the top seven bits of each byte of a
		// 0xRRGGBB value; for 0xFF8000, r = 127, g = 64 and b = 0.
		byte r = (byte)((activity.rgb>>17)&0x7F);
		byte g = (byte)((activity.rgb>>9)&0x7F);
		byte b = (byte)((activity.rgb>>1)&0x7F);
		for(int i=0;i<4;i++){
			// Bit i of whichled selects led i; with whichled 5 (binary 0101), leds 0 and 2 take
			// the color and leds 1 and 3 are switched off.
			if((activity.whichled&1<<i)!=0)LytRGBLed.setLedColor((byte)i,r,g,b);
			else LytRGBLed.setLedColor((byte)i,(byte)0,(byte)0,(byte)0);
		}
		// second_tenths is in tenths of a second, so the checked maximum of 50 holds the leds for
		// 5000 ms before they all go off.
		sleep(activity.second_tenths*100);
		LytRGBLed.setAllLedColor(0, 0, 0);
	}
	
	private void showStartupLed(){
		LytRGBLed.setAllLedColor(120, 0, 0);
		sleep(2000);
		LytRGBLed.setAllLedColor(0, 0, 0);
	}
	private void showStartupCapKeys(){
		int count;
		for(count = 0; count < 5; count++)
		{
			// Uses the descriptor opened in LytCapacitiveKeys.
			LytCapacitiveKeys.capacitiveKeysOnoff(0xa0|0x1);
			sleep(100);
			LytCapacitiveKeys.capacitiveKeysOnoff(0xa0);
			sleep(100);
		}
	}
	
	/**
	 * 20 cycles of bright and dim red, 200 ms each, pulse for 4 s.
	 */
	private void showNotificationLed(){
		for(int i=0;i<20;i++){
			LytRGBLed.setAllLedColor(120, 0, 0);
			sleep(100);
			LytRGBLed.setAllLedColor(10, 0, 0);
			sleep(100);
		}
		LytRGBLed.setAllLedColor(0, 0, 0);	
	}
	
	private void showIdleLed(){
		LytRGBLed.setAllLedColor(0, 0, 120);
		sleep(2000);
		LytRGBLed.setAllLedColor(0, 0, 0);	
	}
	
	private void showCapacitiveKeyLed(int keyNumber){
		int r=0,g=0,b=0;
		// Keys 1 to 5 map to red, green, blue, red+blue and green+blue; any other number leaves
		// every component at 0, so the leds stay dark for 200 ms.
		switch(keyNumber){
		case 1: 
			r = 120;
			break;
		case 2: 
			g = 120;
			break;
		case 3: 
			b = 120;
			break;
		case 4: 
			r = 120;
			b = 120;
			break;
		case 5:
			g = 120;
			b = 120;
			break;
		}
		LytRGBLed.setAllLedColor(r, g, b);
		sleep(200);
		LytRGBLed.setAllLedColor(0, 0, 0);
	}
	/**
	 * Seven 100 ms steps of dim mixes at level 20, with the last mix shown twice, then all off:
	 * about 700 ms in all.
	 */
	private void blinkAlive(){

		LytRGBLed.setAllLedColor(20, 0, 0);
		sleep(100);
		LytRGBLed.setAllLedColor(0, 20, 0);
		sleep(100);
		LytRGBLed.setAllLedColor(0, 0, 20);
		sleep(100);
		LytRGBLed.setAllLedColor(20, 20, 0);
		sleep(100);
		LytRGBLed.setAllLedColor(20, 0, 20);
		sleep(100);
		LytRGBLed.setAllLedColor(0, 20, 20);
		sleep(100);
		LytRGBLed.setAllLedColor(0, 20, 20);
		sleep(100);
		LytRGBLed.setAllLedColor(0, 0, 0);
	}
	
	private void sleep(int milli){
		// An interrupt is logged and swallowed, so interrupting the worker only cuts one pause
		// short; stopping it needs the stopped flag.
		try{Thread.sleep(milli);}catch(InterruptedException e){e.printStackTrace();}
	}
	
	// PUBLIC METHODS
	public void blinkColor(Color color){
		byte r=0,g=0,b=0;
		// A null color skips the switch and blinks with every component at 0, giving three dark
		// seconds.
		if(color != null)switch(color){
		case BLUE: r=0;g=0;b=120;break;
		case L_BLUE: r=0;g=120;b=120;break;
		case GREEN: r=0;g=120;b=0;break;
		case YELLOW: r=120;g=120;b=0;break;
		case RED: r=120;g=0;b=0;break;
		case PINK: r=120;g=0;b=120;break;
		case WHITE: r=120;g=120;b=120;break;
		}
		// blink uses a fixed 500 ms on and 500 ms off, so three cycles take 3 s.
		blink(3,r,g,b);
	}
	
	public void blinkCapacitiveKeys(int cycles,int mills)
	{
		int count;
		for(count = 0; count < cycles; count++)
		{
			// Alternates 0xa0 with bit 0 set and 0xa0 alone, pausing mills after each write, so a
			// cycle lasts 2 × mills; (2, 500) takes 2 s.
			LytCapacitiveKeys.capacitiveKeysOnoff(0xa0|0x1);
			sleep(mills);
			LytCapacitiveKeys.capacitiveKeysOnoff(0xa0);
			sleep(mills);
		}	
	}
	
	
	public void blink(int cycles,int r , int g , int b){
		for(int i=0;i<cycles;i++){
			LytRGBLed.setAllLedColor(r, g, b);
			sleep(500);
			LytRGBLed.setAllLedColor(0, 0, 0);
			sleep(500);
		}	
	}
	
	/**
	 * Uses the same color table as blinkColor, but the color stays for one 2 s stretch before the
	 * leds go off.
	 */
	public void fixedColor(Color color){
		byte r=0,g=0,b=0;
		if(color != null)switch(color){
		case BLUE: r=0;g=0;b=120;break;
		case L_BLUE: r=0;g=120;b=120;break;
		case GREEN: r=0;g=120;b=0;break;
		case YELLOW: r=120;g=120;b=0;break;
		case RED: r=120;g=0;b=0;break;
		case PINK: r=120;g=0;b=120;break;
		case WHITE: r=120;g=120;b=120;break;
		}
		LytRGBLed.setAllLedColor(r, g, b);
		sleep(2000);
		LytRGBLed.setAllLedColor(0, 0, 0);	
	}
	public enum Color{BLUE,L_BLUE,GREEN,YELLOW,RED,PINK,WHITE};
	////////////////////////////////////////////////////////////////////////////////////
	
	/** a single led activity request
	 * external requests also carry the leds to light, the duration and the color
	 *
	 */
	public static class LedAction {
		LedActivities action;
		int whichled;
		int second_tenths; //Deciseconds
		int rgb;
		static final int ALL_LEDS = 5;
		static final int MAX_DURATION = 50;
		
		public LedAction(LedActivities activity){
			action = activity;
		}
		
		/**
		 * Re-checks the stored fields when the worker dispatches the request.
		 */
		boolean checkExternalRequestParams(){
			return checkExternalRequestParams(whichled,second_tenths);
		}
		
		static boolean checkExternalRequestParams(int whichled,int second_tenths){
			boolean bRet = true;
			// At least one of the low four bits must select a led, so a mask of 16 alone fails;
			// the duration must be 1 to 50 tenths.
			bRet &= (whichled & 15) != 0;
			bRet &= second_tenths > 0 && second_tenths <= MAX_DURATION;
			return bRet;
		}
		
		/**
		 * On invalid input the request is still returned, with whichled, second_tenths and rgb
		 * left at 0.
		 */
		public static LedAction ExternalRequest(int whichled,int second_tenths,int rgb){
			LedAction rVal = new LedAction(LedActivities.EXTERNALREQUEST);
			boolean bVal = checkExternalRequestParams(whichled, second_tenths);
			if(bVal){
				rVal.whichled = whichled;
				rVal.second_tenths = second_tenths;
				rVal.rgb = rgb;
			}
			return rVal;
		}

	}
}
