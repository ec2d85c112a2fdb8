/*
 * Routes camera register and stop actions to local image recording or to the ZentaRix stream. It
 * marks each action done or failed from the call's boolean result and hands it back through the
 * supplied listener.
 */
package com.valnofen.lyt.foscam;

import com.valnofen.lyt.central.dispatcher.ResultListener;
import com.valnofen.lyt.flavors.LytGlobalValues;
import com.valnofen.lyt.zentarix.ZentaRixController;
import com.valnofen.lyt.objects.actions.LYT_ActionSuperObj;
import com.valnofen.lyt.objects.actions.LYT_CameraActionObj;
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.storageImageNew.RecImageController;
import com.valnofen.lyt.utilities.LYT_Log;

/**
 * Lazily created singleton that sends camera register and stop actions either to local image
 * recording or to the ZentaRix stream, depending on a global flag.
 */
public class LYT_CameraModule {

	private static LYT_CameraModule mIstance;
	/**
	 * Replaced on every feedAction call, so it holds only the most recent caller's listener.
	 */
	private ResultListener actionListner;
	private LYT_Log l = new LYT_Log(LYT_CameraModule.class);

	private LYT_CameraModule() {};

	/**
	 * synchronized keeps concurrent first calls from creating two instances.
	 */
	public static synchronized LYT_CameraModule getIstance()
	{
		if ( mIstance == null )
			mIstance = new LYT_CameraModule();
		return mIstance;
	}

	public void destroy() {

	}

	public boolean feedAction(final LYT_CameraActionObj actionToSend, ResultListener lis) {
		boolean res = false;
		actionListner = lis;
		LYT_CameraActionObj.LYT_CAM_ACTION_TYPE type = (LYT_CameraActionObj.LYT_CAM_ACTION_TYPE) actionToSend.getType();
		LYT_EntitySuperObj selectedCamera;
		int registration_time;
		int delay;
		LYT_EntitySuperObj camera;
		int idcam;
		switch(type) {
		case REGISTER: 

			if ( !LytGlobalValues.zentarix_enabled) {
				selectedCamera = actionToSend.getEntity();
				registration_time = actionToSend.getTimeRegistration();
				delay  = actionToSend.getDelayMillis();
				idcam = selectedCamera.getID();
				res = RecImageController.getInstance().startCamRegistration(selectedCamera.getLYTDeviceType(), idcam,delay,registration_time);
			}
			else {
				// The stream gets the registration time divided by 1000 with integer division, so
				// 30000 gives 30 and anything under 1000 gives 0. The local path gets the value
				// undivided.
				ZentaRixController.getInstance().startStream(actionToSend.getTimeRegistration()/1000,true);
				res=true;
			}

			break;		
		case STOP_REGISTRATION:
			if ( !LytGlobalValues.zentarix_enabled) {
				camera = actionToSend.getEntity();
				idcam = camera.getID();
				res =RecImageController.getInstance().stopCamRegistration(camera.getLYTDeviceType(), idcam);
			}
			else {
				ZentaRixController.getInstance().stopStream();
				res=true;
			}
			break;		
		// Any other action type leaves res false and is reported as DONE_FAIL.
		default:
			break;

		}

		if ( res )
			actionToSend.setResult(LYT_ActionSuperObj.ACTION_RESULT.DONE_OK, "");
		else
			actionToSend.setResult(LYT_ActionSuperObj.ACTION_RESULT.DONE_FAIL, "");
		// The listener is called on success and failure alike, so lis must not be null.
		actionListner.verifyAction(actionToSend);
		return res;
	}



}
