/*
 * A singleton background thread that, for rules whose notification goes by email, captures camera
 * snapshots and sends them as attachments. checkNotificationAttachments walks the rule's THEN
 * devices and creates one AttachmentWorkerThread for each camera whose action is a camera action,
 * up to four. It groups them in an AttachmentWGroup, queues and starts the group, and at once
 * sends a push/SMS copy without attachments. run polls the queue every three seconds; for each
 * group whose workers are all done it sends the notification with images and drops the group. The
 * group list is shared by callers and the polling thread and is guarded by synchronizing on it.
 */
package com.valnofen.lyt.notifications.attachment;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.dlink.database.DLinkDBController;
import com.valnofen.lyt.dropcam.database.DropcamDBController;
import com.valnofen.lyt.foscam.database.FoscamDBController;
import com.valnofen.lyt.notifications.v3.NotificationObjv3;
import com.valnofen.lyt.objects.actions.LYT_ActionSuperObj;
import com.valnofen.lyt.objects.actions.LYT_CameraActionObj;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.objects.entities.LYT_RuleObj;
import com.valnofen.lyt.onboardcam.database.OnboardCamDBController;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.rule.engine.RuleEngineController;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.MyLog;
import com.valnofen.lyt.utilities.RuleElement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public class NotificationAttachmentHandler extends Thread {

	private static NotificationAttachmentHandler instance = null;

	private static final int FRAMES_NUMBER = 5;
	private static final int MAXIMUM_TIMESPAN = 10; //seconds
	private static final int TIMEOUT = 60;  //seconds
	/**
	 * Milliseconds between passes of run over the group list.
	 */
	private static final int SLEEPTIME = 3000;
	/**
	 * Cap on cameras given a worker per rule; further THEN devices are skipped.
	 */
	private static final int MAX_CAMERA_NOTIFICATION_NUMBER = 4;
	
	/**
	 * Rule element type codes matched in the switch to choose which camera database to query.
	 */
	static final int DROPCAMTYPE = 403;
	static final int DLINKTYPE = 402;
	static final int ONBOARDTYPE = 401;
	static final int FOSCAMTYPE = 400;

	private ArrayList <AttachmentWGroup> awgList = new ArrayList<AttachmentWGroup> ();
	
	private SimpleDateFormat NotificationAttachmentDateFormatter;
	
	private NotificationAttachmentHandler ()
	{	
		// Pattern of day-month-year, time and zone in the device locale, used in attachment file
		// names.
		NotificationAttachmentDateFormatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss z", Locale.getDefault());
	}

	/**
	 * Creates the instance and starts its polling thread on the first call; being synchronized,
	 * concurrent first calls cannot create two.
	 */
	public static synchronized NotificationAttachmentHandler getInstance ()
	{
		if (instance == null)
		{
			instance = new NotificationAttachmentHandler ();
			instance.start();
		}
		return instance;
	}
	public static void log(String s)
	{
		if (s != null)
			MyLog.d("attach_notify", s);
	}
	
	/**
	 * Returns true only when at least one camera worker was queued. It returns false for no
	 * notification, email off, or no device yielding a camera action. An exception while scanning
	 * is swallowed, keeping any group built so far.
	 */
	public boolean checkNotificationAttachments (LYT_RuleObj rule) 
	{
		boolean bRet = false;
		AttachmentWGroup awgroup = null;
		
		NotificationObjv3 n = rule.getnotificationv3();
		if (n!= null)
		{
			try
			{
				if (n.isByEmail())
				{
					int camera_found_for_notification = 0;
					int ThenNum = rule.getThenNum();
					
					for (int i = 0 ; i < ThenNum ; ++i)
					{
						RuleElement rule_device = rule.getThenDevice(i);
						int id = rule_device.getId();
						LYT_EntitySuperObj device = null;
						boolean valid=false;
						
						ConstantValueLYT.LYT_ENTITY_TYPE camtype = null;

						switch (rule_device.getType())
						{
						    case NotificationAttachmentHandler.FOSCAMTYPE:
						    	device = FoscamDBController.getInstance().getFoscam(id);
							  	if (device != null)
								  	valid=true;
							  	else
								  	valid=false;
								camtype = ConstantValueLYT.LYT_ENTITY_TYPE.FOSCAM;
								break;
						            	    
						    case NotificationAttachmentHandler.ONBOARDTYPE:
						    	try
						    	{
							    	// An exception from the onboard lookup leaves valid false, so
							    	// the element is skipped.
							    	device = OnboardCamDBController.getInstance().getOnboard();
							    	camtype = ConstantValueLYT.LYT_ENTITY_TYPE.ONBOARD;
								  	valid=true;
						    	}
						    	catch (Exception e)
						    	{
						    		
						    	}
				    	        break;
						    	         
						    case NotificationAttachmentHandler.DLINKTYPE:
						    	device = DLinkDBController.getInstance().getDlink(id);
						    	if (device != null)
								  	valid=true;
							  	else
								  	valid=false;
						    	camtype = ConstantValueLYT.LYT_ENTITY_TYPE.DLINK;
				    	        break;
						    
						    case NotificationAttachmentHandler.DROPCAMTYPE:
						    	device = DropcamDBController.getInstance().getDropcam(id);
						    	if (device != null)
								  	valid=true;
							  	else
								  	valid=false;
						    	camtype = ConstantValueLYT.LYT_ENTITY_TYPE.DROPCAM;
				    	        break;
						       
						    default:
						    {
						    	valid=false;
						    }
						}
						
						if (valid)
						{
							{
			    				// Capability i pairs with THEN device i; only actions that become
			    				// camera actions supply a registration time and a worker.
			    				LYT_CapabilityObj rule_action = rule.getThenAction(LytApplication.getAppContext(), i);
			    				if (rule_action != null)
			    				{
				    				LYT_ActionSuperObj action = rule_action.toAction(device, -1);
					  				if ((action != null) && (action instanceof LYT_CameraActionObj))
					  				{
					  					int registration_time = ((LYT_CameraActionObj)action).getTimeRegistration(); 
					  								
					  					// registration_time is passed as is; the worker caps it at
					  					// MAXIMUM_TIMESPAN seconds and divides it by
					  					// FRAMES_NUMBER.
					  					AttachmentWorkerThread awt = new AttachmentWorkerThread(camtype, id, device.getDescription(), registration_time, FRAMES_NUMBER, MAXIMUM_TIMESPAN, TIMEOUT);
					  					// The group is created only for the first usable camera,
					  					// so a rule without one queues nothing.
					  					if (awgroup == null)
					  						awgroup = new AttachmentWGroup(rule);
					  					awgroup.addWorker(awt);
					  					 // The counter grows only when a worker is added; reaching
					  					 // four ends the THEN loop.
					  					 if(++camera_found_for_notification>=MAX_CAMERA_NOTIFICATION_NUMBER)
					  				        break;
					  				}
			    				}
							}
						}	
					}
				}
			}
			catch (Exception e)
			{
				
			}
		}
		
		if (awgroup != null)
		{
			this.addGroup(awgroup);
			bRet = true;
			// Push and SMS go out now so capture does not delay them. This copy has email off and
			// the later image notification has push and SMS off, so no channel is sent twice.
			if ( n.isByPush() || n.isBySMS() ) // send notification without picture
			{
				try
				{
					NotificationObjv3 push = NotificationObjv3.fromJSon(n.toJson(LytProtocol.EProtocolVersion.getRecentVersion()));
	  		    push.setByEmail(false);
	  		    push.setAttachmentList(null);
	  		    String rulename = rule.getName();
	  		    NotificationAttachmentHandler.log("notification only push before images");
	  		    RuleEngineController.getInstance().addNotification(rule.getID(),rulename,push);
				}
				catch (Exception e)
				{
					
				}
			}
		}

		return bRet;
	}
	
	public String formatDate (Date d)
	{
		String rVal = "unknown_time";
		
		if (d != null)
			rVal = this.NotificationAttachmentDateFormatter.format(d);

		return rVal;
	}
	
	/**
	 * Adding and starting under the list lock means run cannot see the group until its workers
	 * have been launched.
	 */
	private void addGroup (AttachmentWGroup awgroup)
	{
		synchronized (this.awgList)
		{
			if (awgroup != null)
			{
				this.awgList.add(awgroup);
				log("AttachmentWorkerThread added");
				awgroup.start();
			}
		}
	}
	
	public void run()
	{
		// Loops forever. A group leaves the list only after createNotification, whether that
		// succeeded or not, and Iterator.remove allows removal during the traversal.
		while (true)
		{
			synchronized (this.awgList)
			{
				Iterator<AttachmentWGroup> it = this.awgList.iterator();
				while (it.hasNext())
				{
					AttachmentWGroup awg = it.next();
					if (awg.finished())
					{
						awg.createNotification();
						it.remove();
						log("AttachmentWorkerThread removed");
					}
				}
			}
			
			// The sleep is outside the lock, so addGroup is not blocked while waiting.
			try{Thread.sleep(SLEEPTIME);}catch(Exception e){}
		}
	}

}
