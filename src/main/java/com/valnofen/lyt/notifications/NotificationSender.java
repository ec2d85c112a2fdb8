/*
 * Shared singleton that turns a message into a NotificationObjv3 and hands it to the rule engine.
 * The byPush, byMail and bySms flags persist between calls on the one instance, so each caller
 * sets all three before each sendNotification, as the dispatchers do.
 */
package com.valnofen.lyt.notifications;

import com.valnofen.lyt.notifications.v3.NotificationObjv3;
import com.valnofen.lyt.rule.engine.RuleEngineController;

import java.util.Date;
import java.util.TimeZone;

public class NotificationSender {
	
	private static NotificationSender notificationSender = null;
	
	// Instance Data
	
	private boolean byPush;
	private boolean byMail;
	private boolean bySms;
	private String language;
	
	private String getLanguage() {
		return this.language;
	}
	
	public void setLanguage(String l) {
		this.language = l;
	}
	
	public void setByPush(boolean fP) {
		this.byPush = fP;
	}
	
	public void setByMail(boolean bM) {
		this.byMail = bM;
	}
	
	public void setBySms(boolean bS) {
		this.bySms = bS;
	}
	
	public static NotificationSender getInstance() {
		if (notificationSender == null)
		{
			notificationSender = new NotificationSender();
		}
		
		return notificationSender;
	}
	
	public void sendNotification(String message) {
		// Channel flags are captured at this moment; changing them afterwards does not affect this
		// notification.
		NotificationObjv3 push = new NotificationObjv3(byPush, byMail, bySms, message);
		push.setAttachmentList(null);
		
		// Current time as whole seconds since the epoch, in decimal text.
		String currentDateTimeString = "" + (new Date().getTime() / 1000);
        String currentTimeZone = TimeZone.getDefault().getID();
        // Passed as -1, with the default time-zone ID and the same message text.
        int currentRid = -1;
        String messageToSend = message;
        RuleEngineController.getInstance().addNotification(currentDateTimeString, currentTimeZone, currentRid, messageToSend, push);
		
	}
}
