/*
 * A thread that captures up to a set number of valid frames from one camera through LiveManager,
 * spaced by a delay derived from the camera action's recording time. It stops when it has enough
 * frames, at a timeout, on interrupt, or at once if no SD card is present. The owning group starts
 * it, polls hasFinished, and afterwards reads getImageList.
 */
package com.valnofen.lyt.notifications.attachment;

import com.valnofen.lyt.foscam.streaming.LiveManager;
import com.valnofen.lyt.objects.entities.ImageObj;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.SdCardChecker;

import java.util.ArrayList;
import java.util.Date;

public class AttachmentWorkerThread extends Thread {


	/**
	 * Milliseconds to wait before asking again after an invalid frame.
	 */
	private static final int SLEEP_IF_NOT_VALID = 200;
	
	/**
	 * Set only at the end of run, however the capture ended, including after an exception.
	 */
	boolean finished = false;
	
	final ConstantValueLYT.LYT_ENTITY_TYPE camType;
	final int camId;
	final String camName;
	final int tOut, frameDelay, frameNumber;
	
	ArrayList <ImageObj> imgList;
	
	AttachmentWorkerThread(ConstantValueLYT.LYT_ENTITY_TYPE camtype, int id, String camname, int registration_time, int frame_number, int maximum_timespan, int timeout)
	{
		this.camType = camtype;
		this.camId = id;
		this.camName = (camname != null? new String(camname) : new String ("unknown_camera_name") ); 
		// The timeout arrives in seconds and is kept in milliseconds, so 60 becomes 60000.
		this.tOut = timeout*1000;
		NotificationAttachmentHandler.log("registration_time :"+registration_time);
		NotificationAttachmentHandler.log("maximum_timespan :"+maximum_timespan);
		// The capture span is registration_time capped at maximum_timespan seconds, split evenly
		// over the frames with integer division. With a 10 s cap and 5 frames, 30000 gives 10000/5
		// = 2000 ms and 4000 gives 800 ms.
		this.frameDelay = (registration_time > maximum_timespan*1000 ? maximum_timespan*1000 : registration_time) / frame_number;
		this.frameNumber = frame_number;
		this.imgList = new ArrayList<ImageObj>();
		NotificationAttachmentHandler.log("tout : "+this.tOut);
		NotificationAttachmentHandler.log("frameDelay : "+this.frameDelay);
		NotificationAttachmentHandler.log("frameNumber : "+this.frameNumber);
	}
	
	public void run()
	{
		try 
		{
			if(SdCardChecker.getInstance().getSdCardPresent())
			{
				NotificationAttachmentHandler.log("AttachmentWorkerThread started");
				// The deadline is wall-clock time, so the loop may end with fewer frames than
				// frameNumber.
				long stop_time = new Date().getTime()+tOut;
				while (
						!interrupted() &&
						imgList.size() < this.frameNumber &&
						( new Date().getTime() <= stop_time )
					  )
				{
					ImageObj img;
					int camId = 0;
					// The onboard camera is always requested with id 0; other types use the stored
					// id.
					if (camType.equals(ConstantValueLYT.LYT_ENTITY_TYPE.ONBOARD))
						camId = 0;
					else
						camId = this.camId;
					img = LiveManager.getIstance().getImage(camType, camId);
					if (img.isValid())
					{
						imgList.add(img);
						NotificationAttachmentHandler.log("AttachmentWorkerThread frame gotten");
						if (imgList.size() < this.frameNumber) // in case I have enough frames, I still need to copy the img. but I don't need to 
															   // sleep anymore
							try{Thread.sleep(frameDelay);}catch(Exception e1){}
					}
					else
					{
						NotificationAttachmentHandler.log("AttachmentWorkerThread invalid frame");
						// Invalid frames are not counted; the loop retries every 200 ms until the
						// deadline.
						try{Thread.sleep(SLEEP_IF_NOT_VALID);}catch(Exception e1){}
					}
				}
			}
			else
			{
				  NotificationAttachmentHandler.log("AttachmentWorkerThread NO SD CARD, abort");
			}
		} 
		catch (Exception e) 
		{
			NotificationAttachmentHandler.log("AttachmentWorkerThread exception: "+e.toString());
		}
		this.finished = true;
		NotificationAttachmentHandler.log("AttachmentWorkerThread finished");
		
	}
	
	boolean hasFinished ()
	{
		return this.finished;
	}

	/**
	 * Returns the list object itself, which run keeps filling until hasFinished is true.
	 */
	public ArrayList <ImageObj> getImageList ()
	{
		return this.imgList;
	}
}
