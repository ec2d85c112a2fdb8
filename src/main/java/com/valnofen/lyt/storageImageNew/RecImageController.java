package com.valnofen.lyt.storageImageNew;

import com.valnofen.lyt.flavors.LytGlobalValues;
import com.valnofen.lyt.utilities.ConstantValueLYT;

import java.util.HashMap;

/**
 * Keeps at most one RecThread per camera key, so the same camera is never recorded twice at once.
 */
public class RecImageController implements RecThread.RecThreadExpiredCallback {
	public static final int NO_DURATION = -1;

	private static final int MIN_DELAY = 200;

	private static RecImageController instance;
	private HashMap<String, RecThread> recThreadContainer;


	private RecImageController() {
		recThreadContainer = new HashMap<String, RecThread> ();
	}
	public synchronized static RecImageController getInstance() {
		if (instance == null) {
			instance = new RecImageController();
		}
		return instance;
	}
	

	/**
	 * Only reports whether a thread is registered; a thread that has ended but not yet announced
	 * still counts.
	 */
	public boolean isCamRecording (ConstantValueLYT.LYT_ENTITY_TYPE camera, int id) {
		boolean bRet = false;
		if ((camera != null) &&
			ConstantValueLYT.LYT_ENTITY_TYPE.isCamera(camera.type_code) &&
			(id >= 0)) {
			String camId = getId (camera, id);
			synchronized (recThreadContainer) {
				RecThread rt = recThreadContainer.get(camId);
				bRet = (rt != null) ? true : false;
			}
		}
		return bRet;
	}
	
	/**
	 * Start image recording for specific camera type and identifier, with no fixed duration.
	 * 
	 * The software allows the parallel recording of many cameras, both IP and integrated.
	 * 		
	 * @param camera define which camera has to be recorded
	 * @param id if camera is an IP camera, this represents its id. Otherwise, if camera is an onboard camera,
	 * this value can be left to zero.
	 * @param delay requested delay between images recording. It must be >= RecImageController.MIN_DELAY.
	 * @return true if a new recording has been started for the camera.
	 * In order to retrieve the status of recording, the function isCamRecording() can be called for the camera you
	 * have just registered.
	 */		
	public boolean startCamRegistration(ConstantValueLYT.LYT_ENTITY_TYPE camera, int id, int delay) {
		return startCamRegistration(camera, id, delay, NO_DURATION);
	}
	
	/**
	 * Start image recording for specific camera type and identifier.
	 * 
	 * The software allows the parallel recording of many cameras, both IP and integrated.
	 * If a recording is already running for the camera, no new recording is started, but the running one is
	 * extended: a call with NO_DURATION makes a timed recording indefinite, for example:
	 * 	- recController.startCamRegistration(IPCAM, 0, LytGlobalValues.ipCamRecDelay, 5000); //5 seconds duration
	 * 	- recController.startCamRegistration(IPCAM, 0, LytGlobalValues.ipCamRecDelay); //infinite duration
	 * The software will keep recording also after the first 5 seconds are expired.
	 * 
	 * The duration parameter works as 'required duration from now on', so the same function can be called
	 * again before the running recording expires to keep it going. For example:
	 * 	- first call at 12:00 with a duration of 5 minutes. 
	 * The recording will start at 12:00 and ends 12:05 
	 * 	- second call at 12:01 with a duration of 5 minutes. 
	 * The recording already running will not be started again and will now end at 12:06 (12:01 + 5 minutes)
	 * 
	 * 
	 * @param camera define which camera has to be recorded
	 * @param id if camera is an IP camera, this represents its id. Otherwise, if camera is an onboard camera,
	 * this value can be left to zero.
	 * @param delay requested delay between images recording. It must be >= RecImageController.MIN_DELAY.
	 * @param duration duration in milliseconds of recording, or NO_DURATION
	 * @return true if a new recording has been started for the camera.
	 * In order to retrieve the status of recording, the function isCamRecording() can be called for the camera you
	 * have just registered.
	 */		
	public boolean startCamRegistration(ConstantValueLYT.LYT_ENTITY_TYPE camera, int id, int delay, int duration) {
		boolean bRet = false;
		if ((camera != null) &&
			ConstantValueLYT.LYT_ENTITY_TYPE.isCamera(camera.type_code) &&
			(id >= 0) &&
			(delay >= MIN_DELAY)) {
			// Onboard cameras always use id 0, so any id passed in maps to the same key and the
			// same thread.
			if (camera == ConstantValueLYT.LYT_ENTITY_TYPE.ONBOARD) {
				id = 0;
			}
			String camId = getId (camera, id);
			
			// The lookup and the insert happen under one lock, so two concurrent calls cannot both
			// create a thread for one camera.
			synchronized (recThreadContainer) {
				RecThread rt = recThreadContainer.get(camId);
				if (rt == null) {
					// The class is picked by name from the flavor settings; null means it could
					// not be built or started, and nothing is stored.
					rt = RecThread.getNewThread(camera, id, delay, duration, this, LytGlobalValues.recThread);
					if (rt != null) {
						recThreadContainer.put (camId, rt);
						bRet = true;
					}
				} else {
					// An existing recording is only extended and false is returned, so false does
					// not mean the camera is not recording.
					rt.extendRecordTime(duration);
				}
			}
		}
		return bRet;
	}
	
	/**
	 * Stop image recording for specific camera type and identifier (if running).
	 * 	- onBoardCam
	 * 	- ipcam id
	 * 
	 * @param camera define which camera has to be stopped
	 * @param id if camera is an IP camera, this represents its id. Otherwise, if camera is an onboard camera,
	 * this value can be left to zero.
	 * @return true if a running recording has been stopped.
	 * In order to retrieve the status of recording, the function isCamRecording() can be called for the camera you
	 * have just registered.
	 */		
	public boolean stopCamRegistration(ConstantValueLYT.LYT_ENTITY_TYPE camera, int id) {
		boolean bRet = false;
		if ((camera != null) &&
				ConstantValueLYT.LYT_ENTITY_TYPE.isCamera(camera.type_code) &&
				(id >= 0)) {
			// No onboard id normalisation here, so stopping an onboard camera needs id 0 to match
			// the stored key.
			String camId = getId (camera, id);
			synchronized (recThreadContainer) {
				RecThread rt = recThreadContainer.get(camId);
				if (rt != null) {
					// Only sets a flag; the thread stops at its next loop check, up to one delay
					// later.
					rt.stopRecording();
					recThreadContainer.remove (camId);
					bRet = true;
				}
			}
		}
		return bRet;
	}
	
	@Override
	public void announceRecThreadFinished(ConstantValueLYT.LYT_ENTITY_TYPE camera, int id) {
		if ((camera != null) &&
				ConstantValueLYT.LYT_ENTITY_TYPE.isCamera(camera.type_code) &&
				(id >= 0)) {
			String camId = getId (camera, id);
			synchronized (recThreadContainer) {
				RecThread rt = recThreadContainer.get(camId);
				// A thread announces its own end; one already stopped and replaced leaves the new
				// recording's entry in place.
				if (rt == Thread.currentThread()) {
					recThreadContainer.remove (camId);
				}
			}
		}
	}

	/**
	 * The key is the enum name followed by the id, e.g. IPCAM and 3 give "IPCAM3".
	 */
	private String getId (ConstantValueLYT.LYT_ENTITY_TYPE e, int id) {
		return new StringBuilder(String.valueOf(e.name())).append(id).toString();
	}
}
