package com.valnofen.lyt.rule.engine;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Process-wide singleton that keeps, per rule id, the UTC time its last notification was allowed.
 */
public class NotificationLimiter {
	 private static final NotificationLimiter generator = new NotificationLimiter();
	 private HashMap<Integer, String> sent_notification = new HashMap<Integer, String>(); //Array di notifiche inviate
	 private static final int REPORT_INTERVAL = -1; //in seconds
	 
	 private NotificationLimiter() {
			
	 }

	 public static NotificationLimiter getInstance() {
		 return generator;
	 }
		 
	 /**
	  * Returns true when a notification for rule_id may go out now, and records the current time
	  * as its last send. Any parse or other failure is printed and yields false.
	  */
	 public boolean sendNotification(int rule_id){
		 Boolean retv = false;
		 try{	 	 			  
			 String data = sent_notification.get(rule_id);
					
			 if (data != null){
				 // a notification has been sent before: check interval elapsed time
				 SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss z'('Z')'");
				 Date hashmap_date = formatter.parse(data);
				 Date current_date = new Date();
					   			    			 
				 // Elapsed whole seconds since the stored send time; the stored string carries its
				 // zone and offset, so parsing without setting a zone still gives the right
				 // instant.
				 long interval = (current_date.getTime()-hashmap_date.getTime())/1000;
					   			    			 
				 // REPORT_INTERVAL is -1, so any non-negative elapsed time passes and every call
				 // is allowed.
				 if (interval >= REPORT_INTERVAL){
				    // interval elapsed: send new notification and store date-time	
					 sent_notification.put(rule_id,getTimeAndDate());
					 retv = true;
				 }
			
			 }else{
				 // notification never sent before: store date-time and send
				 sent_notification.put(rule_id,getTimeAndDate());
				 retv = true;
			 }				

		 }catch (Exception e){
			 e.printStackTrace();
		 } //end catch
		
		 return retv;
		
	 } //end sendNotification()
	 
	 /**
	  * Current time formatted in UTC, in the same pattern sendNotification parses back.
	  */
	 private String getTimeAndDate(){
			
		SimpleDateFormat lv_formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss z'('Z')'");
		
	    lv_formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		String formatUTC = lv_formatter.format(new Date( ));
		
		return formatUTC;
	} //end getTimeAndDate()
	 
} //end class NotificationLimiter
