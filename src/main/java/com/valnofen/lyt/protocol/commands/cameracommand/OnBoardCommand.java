package com.valnofen.lyt.protocol.commands.cameracommand;

import android.annotation.SuppressLint;
import android.util.Base64;

import com.valnofen.lyt.foscam.streaming.LiveManager;
import com.valnofen.lyt.objects.entities.ImageObj;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
import com.valnofen.lyt.objects.entities.LYT_OnBoardCamObj;
import com.valnofen.lyt.onboardcam.database.OnboardCamDBController;
import com.valnofen.lyt.utilities.ConstantValueLYT;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Image Request () Command, fields added to the answer:
	{
		"RESULT": "OK",
		"TAG_IMG": "immagine in base64",  
		"VIDEO_ANALYSIS":
			{"0 --> VCA not enabled",
			 "1 --> VCA enabled, alarm not active",
			 "2 --> alarm is active"},
	
	"ANALYSIS TYPE": :
			{"0 --> VCA not enabled or alarm not active",
			 "1 --> alarm active, motionDetection1 is active",
			 "2 --> alarm active, MotionDetection2 is active",
			 "3 --> alarm active, MotionDetection3 is active"},
	"VALID": true
	}
 *
 */
public class OnBoardCommand  {
	//tag esito
	private static final String ESITO_TAG = "RESULT"; 
	//value esito OK
	private static final String ESITO_VAL_OK = "OK";
	//value esito ERROR
	private static final String ESITO_VAL_ERROR   = "NO";
	//value esito ERROR ERROR MSG
	private static final String ESITO_VAL_ERROR_ERROR_MSG_TAG = "ERROR_MSG";
	
	/**
	 * Image Request () Command
	 */
	public static final String IMG_TAG="TAG_IMG";
	static final String VALID_TAG="VALID";
	public static final String VCA_TAG="VIDEO_ANALYSIS";
	public static final String ANALYSIS_TAG="ANALYSIS TYPE";
	
	@SuppressLint("NewApi")
	public JSONObject createResponseCentral( JSONObject jsonCmd, LYT_CapabilityObj cap, int cameraID ) throws JSONException {
		
		// Zero is Base64.DEFAULT, which wraps lines; only WRAPPER "false" switches to NO_WRAP.
		int code=0;
		String wrapper;
		//verifico se è chiesta un immagine wrappata o no
		if(jsonCmd.getJSONObject("PARAM").has("WRAPPER"))
			wrapper=jsonCmd.getJSONObject("PARAM").getString("WRAPPER");
		else
			wrapper="";
		
		// Any WRAPPER value other than the exact string "false" keeps wrapped output.
		if(wrapper.equals("false"))
			code=Base64.NO_WRAP;
		
		//callout alla db per avere lo stato delle motions
		LYT_OnBoardCamObj onBoard;
		OnboardCamDBController  mOnboardCamController = OnboardCamDBController.getInstance();
		// The onboard state is read before the image, so a null onBoard throws here even if an
		// image is available.
		onBoard=mOnboardCamController.getOnboard();
		
		//				Alarm
		Boolean ALARM=onBoard.getAlarm();
		//				true se una delle motion detection è attiva
		Boolean VIDEO_ANALYSIS=onBoard.ismotion1Active()||onBoard.ismotion2Active()||onBoard.isMotion3Active();
		// TODO ricevere l'immagine dall'oggetto responsabile della sua ricezione
		ImageObj img = LiveManager.getIstance().getImage(ConstantValueLYT.LYT_ENTITY_TYPE.ONBOARD, 0);
		
		// The onboard camera is always read with ID 0, whatever cameraID is passed in.
		if( img != null ){
			//ok
			jsonCmd.put( ESITO_TAG, ESITO_VAL_OK );
			String base64 = Base64.encodeToString(img.getData(), code);
			jsonCmd.put( IMG_TAG, base64 );		
			jsonCmd.put( VALID_TAG, img.isValid() );	
			//"VIDEO_ANALYSIS":  indica se la motionDetections sono attive ed eventualmente in stato di alarm
			int vca=0;
			//"ANALYSIS TYPE": indica quale motion è attiva quando c'è un alarm
			int vca_type=0;
			
			// With no motion active both codes stay 0 even if an alarm is set.
			if(VIDEO_ANALYSIS)
			{
				if(ALARM)
				{
					// In alarm the lowest active motion wins, e.g. motions 2 and 3 active give
					// ANALYSIS TYPE 2.
					vca=2;
					if(onBoard.ismotion1Active())
						vca_type=1;
					else if(onBoard.ismotion2Active())
						vca_type=2;
					else if(onBoard.isMotion3Active())
						vca_type=3;
				}
				else
				{
					vca=1;
					vca_type=0;
				}
			}
			// The two codes are sent only on success; an error answer carries neither.
			jsonCmd.put(VCA_TAG, vca);
			jsonCmd.put(ANALYSIS_TAG, vca_type);
		}
		else{
			
			//error
			jsonCmd.put( ESITO_TAG, ESITO_VAL_ERROR );
			jsonCmd.put( ESITO_VAL_ERROR_ERROR_MSG_TAG, ESITO_VAL_ERROR_ERROR_MSG_TAG );//TODO: usare costante del protocollo
		}
			
		return jsonCmd;
	}

}
