/*
 * Records one camera on its own thread. It polls LiveManager for an image every delay milliseconds
 * and saves each valid image through PathCalculator, creating a record on the first image and
 * adding later images to that record ID. getNewThread builds the instance by reflection from a
 * class name, so any subclass with the same five-argument constructor can be used. Before each
 * frame, shallRecordRun ends the loop on a stop command, when the stop time has passed, or after
 * 20 seconds with no valid image, and then calls the callback. stopRecording and extendRecordTime
 * change these fields from other threads under the object's monitor.
 */
package com.valnofen.lyt.storageImageNew;

import com.valnofen.lyt.foscam.streaming.LiveManager;
import com.valnofen.lyt.notifications.attachment.NotificationAttachmentHandler;
import com.valnofen.lyt.notifications.v3.NotificationObjv3;
import com.valnofen.lyt.objects.entities.ImageObj;
import com.valnofen.lyt.rule.engine.RuleEngineController;
import com.valnofen.lyt.utilities.ConstantValueLYT;

import java.util.Date;

public class RecThread extends Thread {

	// STATIC CONSTANTS
	protected static final int NO_VALID_IMAGE_TOUT = 20000;
	protected static final int DEFAULT_DELAY = 200;
	
	// MEMBERS
	protected ConstantValueLYT.LYT_ENTITY_TYPE camera;
	protected int id;
	protected int delay;
	/**
	 * Remains -1 until run sets it, and it is ignored while duration is NO_DURATION.
	 */
	protected long stoptime = -1;
	protected long duration;

	protected long original_start_time;
	protected RecThreadExpiredCallback announce;
	protected boolean stop_cmd_received;
	protected boolean image_valid_received;
	

	public RecThread() {
		
	}

	/**
	 * An invalid argument throws here, and getNewThread turns that into a null result.
	 */
	protected RecThread(ConstantValueLYT.LYT_ENTITY_TYPE camera, int id, int delay, int duration, RecThreadExpiredCallback announce) throws Exception {
		if ((camera == null) ||
			!ConstantValueLYT.LYT_ENTITY_TYPE.isCamera(camera.type_code) ||
			(id < 0) ||
			(delay <= 0)) {
			throw new Exception();
		}
		this.camera = camera;
		this.id = (camera == ConstantValueLYT.LYT_ENTITY_TYPE.ONBOARD) ? 0 : id;
		this.delay = DEFAULT_DELAY;
		this.duration = duration;
		this.announce = announce;
	}
	
	public static RecThread getNewThread(ConstantValueLYT.LYT_ENTITY_TYPE camera, int id, int delay, int duration, RecThreadExpiredCallback announce, String className) {
		RecThread rVal = null;
		// These types must match the constructor exactly, with primitive int.class for the three
		// int parameters.
		Class cArg[] = {ConstantValueLYT.LYT_ENTITY_TYPE.class, int.class, int.class, int.class, RecThreadExpiredCallback.class};
		try {
			rVal = (RecThread) Class.forName(className)
					 		 .getDeclaredConstructor (cArg)
					 		 .newInstance (camera, id, delay, duration, announce);
			// Any failure in lookup, construction or start yields null, so the caller stores no
			// entry for the camera.
			rVal.start();
		} catch (Exception e) {
			rVal = null;
		}
		return rVal;
	}
	
	public void run() {
		long recId = -1;
		// Fixed once; the 20-second no-image timeout is always measured from here.
		original_start_time = System.currentTimeMillis();
		if (duration != RecImageController.NO_DURATION) {
			stoptime = original_start_time + duration;
		} 
		while (shallRecordRun()) {
			ImageObj img = LiveManager.getIstance().getImage(camera, id);
			if (img.isValid()) {
				imageValidReceived();
				// -1 means no record exists yet, so the first valid image creates one and its ID
				// is reused afterwards.
				if (recId == -1) {
					recId = PathCalculator.getInstance().saveFile(camera, id, img.getData(), new Date(), PathCalculator.RecordDbAction.createNewRec());
				} else {
					PathCalculator.getInstance().saveFile(camera, id, img.getData(), new Date(), PathCalculator.RecordDbAction.updateRec(recId));
				}
			} else {
				// Until the first valid image, a timed stop is pushed forward on every empty
				// frame, so the duration counts from the first valid image. For example, with
				// duration 5000 and the last empty frame at 3 s, the recording stops at about 8 s.
				if (!image_valid_received) {
					if (duration != RecImageController.NO_DURATION) {
						stoptime = System.currentTimeMillis() + duration;
					}
				}
			}
			try {
				Thread.sleep(delay);			
			} catch (Exception e) {
				
			}
		}
	}
	
	public synchronized void stopRecording() {
		stop_cmd_received = true;
	}

	/**
	 * Only a timed recording can change. NO_DURATION makes it indefinite for good. Otherwise the
	 * stop time only moves later: with 2000 ms left, a new duration of 5000 moves the stop to now
	 * plus 5000, while 1000 is ignored.
	 */
	public synchronized void extendRecordTime(long newduration) {
		if (duration != RecImageController.NO_DURATION) {
			if (newduration == RecImageController.NO_DURATION) {
				duration = newduration;
			} else {
				long newstoptime = System.currentTimeMillis() + newduration;
				if (stoptime < newstoptime) {
					duration = newduration;
					stoptime = newstoptime;
				}
			}
		}
	}
	
	/**
	 * The callback runs each time this returns false. run leaves its loop on the first false, so
	 * the callback fires once per recording.
	 */
	protected synchronized boolean shallRecordRun() {
		boolean bRet;
		long now = System.currentTimeMillis();
		
		bRet = (duration == RecImageController.NO_DURATION) ? true : (now < stoptime) ? true : false;
		bRet = (bRet && !stop_cmd_received) ? true : false;
		if (!image_valid_received) {
			// For example, with no valid image by start plus 20000 ms, the recording stops and a
			// timeout notification is queued, even if a timed or indefinite duration would still
			// allow it to run.
			if ((original_start_time + NO_VALID_IMAGE_TOUT) < now) {
				bRet = false;
				createRegistrationToutNotification();
			}
		}
		if ((bRet == false) && (announce != null)) {
			announce.announceRecThreadFinished(camera, id);
		}
		return bRet;
	}
	
	private void imageValidReceived () {
		image_valid_received = true;
	}
	
	/**
	 * Builds a notification with a fixed text naming the camera and id, with no attachments, and
	 * hands it to the rule engine.
	 */
	private void createRegistrationToutNotification() {
		String custom = "Timeout cercando di ottenere immagini dalla "+camera.name() + id;
		NotificationObjv3 push = new NotificationObjv3(true, true, false, custom);
		
		push.setAttachmentList(null);
		
		NotificationAttachmentHandler.log("notification only push before images");
		RuleEngineController.getInstance().addNotification(-1, "ALYT", push);
	}	

	
	/**
	 * Implemented by the owner of the thread, which removes its entry for the camera when told.
	 */
	protected interface RecThreadExpiredCallback {
		public void announceRecThreadFinished (ConstantValueLYT.LYT_ENTITY_TYPE camera, int id);
	}
}
