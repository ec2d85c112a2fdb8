/*
 * Sends one e-mail when a 3G-to-Wi-Fi switch flag is set, using the shared NotificationSender with
 * mail as its only channel.
 */
package com.valnofen.lyt.notifications;

import com.example.lycresourcelibaray.R;
import com.valnofen.lyt.LytApplication;

public class WiFiNotifDispatcher {
	
	private static WiFiNotifDispatcher wifiNotifier = null;
	
	// Instance Data
	private boolean is3GToWiFi = false;
	private boolean isWiFiTo3G = false;
	/**
	 * Set true after the first send; no code in this class clears it, so an instance sends at most
	 * once.
	 */
	private boolean isSent = false;
	
	private String message;
	
	public static WiFiNotifDispatcher getInstance() {
		if (wifiNotifier == null)
		{
			wifiNotifier = new WiFiNotifDispatcher();
		
		}
		
		return wifiNotifier;
	}
	
	private void setIs3GToWiFi(boolean b) {
		this.is3GToWiFi = b;
	}
	
	private void setIsWiFiTo3G(boolean b) {
		this.isWiFiTo3G = b;
	}
	
	public void setMessage(String s){
		this.message = s;
	}
	
	public void evaluateEvent() {
		// Only is3GToWiFi is checked here; isWiFiTo3G plays no part in this decision.
		if (this.is3GToWiFi && !isSent) {
			
			NotificationSender.getInstance().setByMail(true);
			NotificationSender.getInstance().setByPush(false);
			NotificationSender.getInstance().setBySms(false);
			
			message = LytApplication.getAppContext().getResources().getString(R.string.wifi_switch_to_3G);
			NotificationSender.getInstance().sendNotification(message);
			
			isSent = true;
		}

	}
	
}
