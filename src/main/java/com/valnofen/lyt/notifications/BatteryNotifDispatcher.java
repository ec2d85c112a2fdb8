/*
 * Decides when to send an e-mail notification for low battery, based on the charge level and
 * whether AC power is connected. Callers push the current state through the setters and then call
 * evaluateEvent, which reads the warning thresholds from app resources. Sends go through the
 * shared NotificationSender with mail as the only channel. Flags and a running delta between calls
 * make each kind of alert go out once per episode.
 */
package com.valnofen.lyt.notifications;

import com.example.lycresourcelibaray.R;
import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.utilities.MyLog;

public class BatteryNotifDispatcher {
	
	/**
	 * Singleton holder; getInstance seeds the first previous level only when it creates this
	 * instance.
	 */
	private static BatteryNotifDispatcher batteryNotifier = null;
	
	// Instance Data
	private int batteryLevel;

	/**
	 * Both charge flags start true, so until setIsAcCharged(false) is called, a low level takes
	 * the in-charge branch, not the unplugged alert.
	 */
	private boolean isAcCharged = true;
	private boolean isUsbCharged = true;
	private boolean isSent = false;
	private boolean isLowBatterySent=false;

	/**
	 * Static and rewritten at the end of every evaluateEvent, so each diff is taken against the
	 * level from the previous call.
	 */
	private static int previousLowLevel = 0;

    private float currentLowLevel;
	private String message;
	private String lowBatteryMessage;
    /**
     * Running net change while low and on AC, kept at zero or below: both diff branches add diff,
     * then any positive total is clamped to 0.
     */
    private float deltaBatteryLevel=(float) 0;

    int i=0;
	
	/**
	 * The argument matters only on the first call; later calls ignore currentBattery and return
	 * the existing instance.
	 */
	public static BatteryNotifDispatcher getInstance(int currentBattery) {
		if (batteryNotifier == null)
		{
			batteryNotifier = new BatteryNotifDispatcher();
		    previousLowLevel=currentBattery;
		    //Inizialmente setto il livello di batteria uguale a quello corrente
		}
		
		return batteryNotifier;
	}
	
	public void setIsAcCharged(boolean b) {
		this.isAcCharged = b;
	}

	public void setIsUsbCharged(boolean b) {
		this.isUsbCharged = b;
	}

	public void setBatteryLevel(int l) {
		this.batteryLevel = l;
	}
	
	public void setMessage(String s) {
		this.message = s;
	}
	
	private static final long LIMIT_BATTERY_PERCENTAGE = 20; 

	
	@SuppressWarnings("unused")
	private boolean isDeltaValueWarnig()
	{
		boolean valid=true;
		
		return valid;
	}
	
	/**
	 * batteryLevel and the charge flags must be set before calling this; one call handles one
	 * reading and always ends by storing it as the previous level.
	 */
	public void evaluateEvent() {
		
		MyLog.i("CSP", "\n\nCURRENT LEVEL: " + batteryLevel);
        MyLog.i("CSP", "PREVIOUS LEVEL: " + previousLowLevel);

			// Strictly below the threshold and unplugged; a level equal to the threshold while
			// unplugged falls to the final else and resets all flags.
			if (batteryLevel < LytApplication.getAppContext().getResources().getInteger(R.integer.low_battery_warning_level) && !isAcCharged) {
				if (!isSent) {
					
					MyLog.i("CSP", "Invio BAttery NOT AC  - Battery value: " + batteryLevel + "%");
					
					//send real notification
					NotificationSender.getInstance().setByMail(true);
					NotificationSender.getInstance().setByPush(false);
					NotificationSender.getInstance().setBySms(false);
					
					message = LytApplication.getAppContext().getResources().getString(R.string.low_level_battery);
					NotificationSender.getInstance().sendNotification(message);
										
					isSent = true;

					
				} else {
					MyLog.i("CSP", "Non invio Battery NOT AC - Battery value: " + batteryLevel + "%");
				}
			} else if (batteryLevel <=  LytApplication.getAppContext().getResources().getInteger(R.integer.low_battery_warning_level) && isAcCharged) {
				// reset is sent per notifica base quando il livello di batteria sale
				isSent = false;
				
				// Example: previous 15, current 12 gives diff -3, so the delta goes from 0 to -3;
				// a later rise of 1 gives -2, and a rise of 5 would give +3, which is clamped to
				// 0.
				int diff = batteryLevel - previousLowLevel;
				MyLog.i("CSP", "Valore di DIFF: " + diff);
				if (diff<0)
				{
					deltaBatteryLevel = deltaBatteryLevel + (float)diff;
				}
				else
				{
					deltaBatteryLevel = deltaBatteryLevel-(float)(diff*(-1));
				}

			    if(deltaBatteryLevel>0)
						deltaBatteryLevel=(float)0;

				// The alert is checked only on a falling reading, once the accumulated drop
				// reaches the resource delta; isLowBatterySent then blocks repeats until a
				// non-falling reading clears it.
				if (diff<0)
				{
					if (deltaBatteryLevel <= LytApplication.getAppContext().getResources().getInteger(R.integer.battery_percentage_delta) && !isLowBatterySent)
					{
						isLowBatterySent=true;
						MyLog.i("CSP", "INVIO LOW BATTERY");
						
						NotificationSender.getInstance().setByMail(true);
						NotificationSender.getInstance().setByPush(false);
						NotificationSender.getInstance().setBySms(false);
						
						lowBatteryMessage = LytApplication.getAppContext().getResources().getString(R.string.low_level_battery_incharge)+" - Battery value: " + batteryLevel + "%";
						NotificationSender.getInstance().sendNotification(lowBatteryMessage);
						
					}
					else{
						MyLog.i("CSP", "NON INVIO LOW BATTERY");
					}
					
					
				}
				else
				{
					// A flat or rising reading re-arms the in-charge alert but keeps the
					// accumulated delta.
					isLowBatterySent=false;
				}
				
					
			} else {
				// reset deltaBatteryLevel
				deltaBatteryLevel = (float) 0;
				// Above the threshold, both alerts are re-armed and the accumulated drop is
				// discarded.
				isLowBatterySent=false;
				isSent = false;
			}
			previousLowLevel = batteryLevel;
		
		MyLog.i("CSP", "PREVIOUS DELTA: " + deltaBatteryLevel);

	}
	
}
