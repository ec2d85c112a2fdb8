/*
 * Handles a capability command for a Z-Wave device: it looks the device up, turns the capability
 * into an action and hands it to the Dispatcher. It then generates an event and marks the JSON
 * request with RESULT OK; an unknown id gets NO with a "Device not found" message. No
 * disconnection check is made before dispatch.
 */
package com.valnofen.lyt.protocol.commands.capabilitycommand;

import com.valnofen.lyt.event.database.Event_V2_Generator;
import com.valnofen.lyt.event.database.Event_V2_Generator.callerType;
import com.valnofen.lyt.objects.actions.LYT_ActionSuperObj;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.objects.entities.LYT_ZWDeviceObj;
import com.valnofen.lyt.simpledispatcher.Dispatcher;
import com.valnofen.lyt.zwave.database.ZWdbController;

import org.json.JSONException;
import org.json.JSONObject;

public class LytZWCapabilityCommand {

	protected static final String ESITO_TAG="RESULT";
	
	protected static final String ESITO_VAL_OK="OK";
	protected static final String ESITO_VAL_ERROR="NO";
	protected static final String ESITO_VAL_ERROR_ERROR_MSG_TAG="ERROR_MSG";
	protected static final String ESITO_VAL_ERROR_GENERIC="Device not found";
	protected static final String ESITO_VAL_ERROR_DISCONNECTED="Device is unreachable";
	
	
	public JSONObject createResponseCentral(JSONObject jsonCmd,LYT_CapabilityObj cap,int devID) throws JSONException{
		
	   
		LYT_EntitySuperObj Entity=ZWdbController.getInstance().getZwDevInDb(devID);
		// Casting null succeeds, so the null check below still handles an unknown id. An entity of
		// another type would throw ClassCastException here.
		LYT_ZWDeviceObj device=(LYT_ZWDeviceObj)Entity;
		
		if(Entity!=null)
		{
			LYT_ActionSuperObj action=cap.toAction(Entity, -1);
			// OK is set right after addAction without checking any outcome, and the event reuses
			// this same action object.
			Dispatcher.getIstance().addAction(action);
			jsonCmd.put(ESITO_TAG, ESITO_VAL_OK);
			Event_V2_Generator.getInstance().generateEventForDeviceEntity(callerType.ZWAVE, device, action);
		}
		else
		{
			jsonCmd.put(ESITO_TAG, ESITO_VAL_ERROR);
			jsonCmd.put(ESITO_VAL_ERROR_ERROR_MSG_TAG, ESITO_VAL_ERROR_GENERIC);
		}
		
		return jsonCmd;
	}	
}
