/*
 * Collects the camera worker threads started for one rule and, once all of them report finished,
 * turns their frames into one notification carrying image attachments. Workers are added with
 * addWorker before start launches them. finished polls each worker. createNotification then builds
 * the notification from the rule's own, attaches every frame and hands it to the rule engine. All
 * methods synchronize on the group, so the handler's polling thread and the thread adding workers
 * see a consistent list.
 */
package com.valnofen.lyt.notifications.attachment;

import android.util.Base64;

import com.valnofen.lyt.notifications.v3.LYT_AttachmentObj;
import com.valnofen.lyt.notifications.v3.NotificationObjv3;
import com.valnofen.lyt.objects.entities.ImageObj;
import com.valnofen.lyt.objects.entities.LYT_RuleObj;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.rule.engine.RuleEngineController;
import com.valnofen.lyt.utilities.SdCardChecker;

import java.util.ArrayList;

public class AttachmentWGroup {

	/**
	 * Guards start so the workers are launched at most once, since calling Thread.start twice on
	 * the same thread throws.
	 */
	boolean started = false;
	
	LYT_RuleObj mRule;
	
	ArrayList<AttachmentWorkerThread> awtList;
	
	
	AttachmentWGroup(LYT_RuleObj rule)
	{
		mRule = rule;
		awtList = new ArrayList<AttachmentWorkerThread>();
	}
	
	synchronized void addWorker (AttachmentWorkerThread awt)
	{
		awtList.add(awt);
	}
	
	/**
	 * Only the first call launches the workers added so far; later calls do nothing.
	 */
	synchronized void start()
	{
		if (!started)
		{
			started = true;
			for (AttachmentWorkerThread temp : awtList)
			{
				temp.start();
			}
		}
	}
	
	/**
	 * Stops at the first unfinished worker; with an empty list the loop is skipped and the result
	 * is true.
	 */
	synchronized boolean finished()
	{
		boolean bRet = true;
		
		for (AttachmentWorkerThread temp : awtList)
		{
			if (!temp.hasFinished())
			{
				bRet = false;
				break;
			}
		}
		
		return bRet;
	}
	
	synchronized void createNotification()
	{
		try
		{
    		ArrayList<LYT_AttachmentObj> attachment_list = new ArrayList<LYT_AttachmentObj>();
    		for (AttachmentWorkerThread temp : awtList)
    		{
    			if (temp != null)
    			{
    				ArrayList<ImageObj> imglist = temp.getImageList();
    	    		if (imglist != null)
    	    		{
    	    			for (ImageObj imgtemp : imglist)
    	    			{
    	    				// The frame's raw bytes become Base64 text with default flags so they
    	    				// can be carried as attachment content.
    	    				String currentImageString = Base64.encodeToString(imgtemp.getData(), Base64.DEFAULT);
    	    				String timestring = NotificationAttachmentHandler.getInstance().formatDate(imgtemp.getCaptureTime());
    	    				
    	    				// The file name is camera name, underscore, formatted capture time and
    	    				// ".jpg"; with no capture time it becomes
    	    				// "<camName>_unknown_time.jpg".
    	    				LYT_AttachmentObj tmpAttachmentObj = new LYT_AttachmentObj(temp.camName+"_"+timestring+".jpg", LYT_AttachmentObj.EAttachmentType.IMAGE, currentImageString);
    	    				if (tmpAttachmentObj != null)
    	    				{
    	    					attachment_list.add(tmpAttachmentObj);
    	    					NotificationAttachmentHandler.log("image attachment");
    	    				}
    	    			}
    	    		}
    			}
    			
    		}
    		
    		NotificationObjv3 notification;
    		// The notification sent is parsed from a JSON round trip of the rule's notification at
    		// the most recent protocol version, and the changes below are made on that parsed
    		// object.
    		notification = NotificationObjv3.fromJSon(mRule.getnotificationv3().toJson(LytProtocol.EProtocolVersion.getRecentVersion()));
    		notification.setAttachmentList(attachment_list);
    		if (!SdCardChecker.getInstance().getSdCardPresent())
    	      notification.setSDCardProblems(true);
    		
    		// Push and SMS are turned off because checkNotificationAttachments already sent those
    		// channels, without images, when the group was queued.
    		notification.setByPush(false);
    		notification.setBySMS(false);
    		String rulename = mRule.getName();
    		NotificationAttachmentHandler.log("notification with images");
    		RuleEngineController.getInstance().addNotification(mRule.getID(),rulename,notification);
		}
		catch (Exception e)
		{
			// A failure is only logged; the handler still removes the group afterwards, so nothing
			// is retried.
			NotificationAttachmentHandler.log("Exception : "+e.toString());
		}
	}
}
