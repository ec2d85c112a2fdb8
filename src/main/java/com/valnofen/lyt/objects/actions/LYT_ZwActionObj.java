/*
 * Turns one Z-Wave action (action type, target entity, parameter map and set-value subtype) into
 * the JSON action object that is sent to the device, and maps a JSON action back to the object
 * that built it. toZwJsonAction chooses the concrete JSON action class from the action type. For
 * SET_VALUE it also uses setvalueaction and the JSONArray stored under JARRAY_PARAM_KEY. It then
 * copies every mParam entry onto the result and attaches this object under LYT_ACTION_OBJ, which
 * is what revertToLYTzwActionObj reads back. Callers set the subtype and the JSONArray before
 * calling toZwJsonAction.
 */
package com.valnofen.lyt.objects.actions;

import android.util.Log;

import com.valnofen.json.action.ZwJsonAction;
import com.valnofen.json.action.ZwJsonActionObj;
import com.valnofen.json.action.ZwJsonRemoteAction;
import com.valnofen.json.action.ZwMotorControllerADirectionAction;
import com.valnofen.json.action.ZwMotorControllerBDirectionAction;
import com.valnofen.json.action.ZwMotorControllerStopAction;
import com.valnofen.json.action.ZwSetRGBledColorPlug;
import com.valnofen.json.action.ZwSwitchOffAction;
import com.valnofen.json.action.ZwSwitchOnAction;
import com.valnofen.json.action.ZwThermostatSetPointSetAction;
import com.valnofen.lyt.capabilities.RGBCapability;
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.objects.entities.LYT_EventObj_V2;
import com.valnofen.lyt.objects.entities.LYT_ZWDeviceObj;
import com.valnofen.lyt.zwave.database.ZWdbController;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;

public class LYT_ZwActionObj extends LYT_ActionSuperObj {
	/**
	 * Every entry here is copied onto each JSON action built. Entries stay until clearParam, so
	 * they carry over between calls.
	 */
	private HashMap<String, Object> mParam= new HashMap<String, Object>();
	public static final String LYT_ACTION_OBJ="lyt_actionObj";
	/**
	 * While this stays NOVALUE, a SET_VALUE action yields an empty remote action with no value.
	 */
	private SetValueActionType setvalueaction=SetValueActionType.NOVALUE;
	
	public static enum SetValueActionType{
		NOVALUE,
		SETVALUE_TEMPERATURE,
		SETVALUE_DIMMER,
		SET_COLOR_RGB,
		SET_LUMINANCE,
		
	}
	
	public void setSetvalueaction(SetValueActionType setvalueaction) {
		this.setvalueaction = setvalueaction;
	}
	
	public static final String JARRAY_PARAM_KEY="JARRAY_PARAM";
	
	/**
	 * The array is both read by the SET_VALUE branches and copied as an ordinary parameter onto
	 * the JSON action.
	 */
	public void setJSONArrayParam(JSONArray jarray){
		mParam.put(JARRAY_PARAM_KEY,jarray);
	}
	
	public LYT_ZwActionObj(LYT_ZWDeviceObj.LYT_ZW_ACTION_TYPE actionType, int idPadre, LYT_EntitySuperObj entity) {
		super(actionType,idPadre, entity);
	}
	

	@Override
	public LYT_EventObj_V2.TipoEvento getEventType(Object type) {
		
		// The argument must be a LYT_ZW_ACTION_TYPE or the cast throws. UP and DOWN both map to
		// MOVE_EVENT, and STOP falls to NULL_EVENT.
		switch ((LYT_ZWDeviceObj.LYT_ZW_ACTION_TYPE)type) 
		{
		case OPEN:
			return LYT_EventObj_V2.TipoEvento.ON_EVENT;
		case CLOSE:
			return LYT_EventObj_V2.TipoEvento.OFF_EVENT;
		case UP:
			return LYT_EventObj_V2.TipoEvento.MOVE_EVENT;
		case DOWN:
			return LYT_EventObj_V2.TipoEvento.MOVE_EVENT;
		case ACTIVATION:
			return LYT_EventObj_V2.TipoEvento.ACTIVATION;
		case DEACTIVATION:
			return LYT_EventObj_V2.TipoEvento.DEACTIVATION;
		case SET_VALUE:
			return LYT_EventObj_V2.TipoEvento.VALUE_SETTING;
		default:
			return LYT_EventObj_V2.TipoEvento.NULL_EVENT;
		}
	}
	
	public void clearParam(){
		mParam.clear();
	}
	
	public void addParam(String key, Object value){
		mParam.put(key, value);
	}

	/**
	 * When patchSaveState is true and an on or off action is produced for a device, the new on/off
	 * state is also written to ZWdbController.
	 */
	public ZwJsonActionObj toZwJsonAction(boolean patchSaveState) {
		ZwJsonActionObj zwJsonAct=null;
		
		switch ((LYT_ZWDeviceObj.LYT_ZW_ACTION_TYPE) actionType) {
		case UP:
			zwJsonAct= new ZwMotorControllerADirectionAction();
			((ZwMotorControllerADirectionAction)zwJsonAct).setDevId(Entity.getID());
			break;
		case DOWN:
			zwJsonAct= new ZwMotorControllerBDirectionAction();
			((ZwMotorControllerBDirectionAction)zwJsonAct).setDevId(Entity.getID());
			break;
		case STOP:
			zwJsonAct= new ZwMotorControllerStopAction();
			((ZwMotorControllerStopAction)zwJsonAct).setDevId(Entity.getID());
			break;
		case ACTIVATION: 
			// For a device, the stored copy is looked up by ID and ON is sent only when its state
			// is 0. Otherwise the method returns null before any parameters are attached. Other
			// entities always get ON.
			if(Entity instanceof LYT_ZWDeviceObj){
				LYT_ZWDeviceObj zw=ZWdbController.getInstance().getZwDevInDb(Entity.getID());
				if(zw.getState()==0){
					Log.d("testtest","DO ON");
					zwJsonAct= new ZwSwitchOnAction();
					((ZwSwitchOnAction)zwJsonAct).setDevId(Entity.getID());
					if(patchSaveState){
					ZWdbController.getInstance().set_Last_Saved_ON_OFF_state(Entity.getID(),true);
					}
				}else{
					return null;
				}	
			}else{
			zwJsonAct= new ZwSwitchOnAction();
			((ZwSwitchOnAction)zwJsonAct).setDevId(Entity.getID());
			}
			break;
		case DEACTIVATION: 
			if(Entity instanceof LYT_ZWDeviceObj){
				LYT_ZWDeviceObj zw=ZWdbController.getInstance().getZwDevInDb(Entity.getID());
				// Mirror of ACTIVATION: OFF is sent only when the stored state is nonzero, and
				// null is returned when the device is already at 0.
				if(zw.getState()!=0){
					Log.d("testtest","DO OFF");
					zwJsonAct= new ZwSwitchOffAction();
					((ZwSwitchOffAction)zwJsonAct).setDevId(Entity.getID());
					if(patchSaveState){
						ZWdbController.getInstance().set_Last_Saved_ON_OFF_state(Entity.getID(),false);
					}
				}else{
					return null;
				}	
			}else{
			zwJsonAct= new ZwSwitchOffAction();
			((ZwSwitchOffAction)zwJsonAct).setDevId(Entity.getID());
			}
			break;
		case SET_VALUE:
			// Each subtype reads the first element(s) of the parameter array. A missing array, an
			// empty array or an unreadable element is caught and replaced by an empty anonymous
			// ZwJsonRemoteAction.
			switch (setvalueaction) {
			case SETVALUE_TEMPERATURE:
				try{
					JSONArray jparam=(JSONArray)mParam.get(JARRAY_PARAM_KEY);
					if(jparam==null){
						throw new Exception();
					}
					if(jparam.length()<=0){
						throw new Exception();
					}
						ZwThermostatSetPointSetAction settemp=new ZwThermostatSetPointSetAction();
						settemp.setDevId(Entity.getID());
						// The first element is read as a double and narrowed to float, so [21.5]
						// sets 21.5.
						settemp.setvalue((float)jparam.getDouble(0));
						zwJsonAct=settemp;
						
					}catch(Exception excp){
						zwJsonAct = new ZwJsonRemoteAction(){};
					}
			break;
			case SETVALUE_DIMMER:
				try{
					JSONArray jparam=(JSONArray)mParam.get(JARRAY_PARAM_KEY);
					if(jparam==null){
						throw new Exception();
					}
					if(jparam.length()<=0){
						throw new Exception();
					}
						ZwSwitchOnAction setdimmer=new ZwSwitchOnAction();
						setdimmer.setDevId(Entity.getID());
						// A dimmer level is sent as a switch-on with a level, e.g. [50] gives
						// level 50.
						setdimmer.setLevel(jparam.getInt(0));
						zwJsonAct=setdimmer;
					}catch(Exception excp){
						zwJsonAct = new ZwJsonRemoteAction(){};
					}
			break;
			case SET_COLOR_RGB:
					try{
						JSONArray jparam=(JSONArray)mParam.get(JARRAY_PARAM_KEY);
						if(jparam==null){
							throw new Exception();
						}
						if(jparam.length()<=0){
							throw new Exception();
						}
						int[] color=RGBCapability.getRGBIntArray(jparam);
							ZwSetRGBledColorPlug setRGBLedColor=new ZwSetRGBledColorPlug();
							setRGBLedColor.setDevId(Entity.getID());
							// The first two arguments are fixed at -1, and the three colour
							// components are cast to byte, so a component of 200 becomes -56.
							setRGBLedColor.setColor((byte) -1, (byte) -1, (byte) color[0], (byte) color[1], (byte) color[2]);
							zwJsonAct=setRGBLedColor;
						}catch(Exception excp){
							zwJsonAct = new ZwJsonRemoteAction(){};
						}
				break;
			case SET_LUMINANCE:
					try{
						JSONArray jparam=(JSONArray)mParam.get(JARRAY_PARAM_KEY);
						if(jparam==null){
							throw new Exception();
						}
						if(jparam.length()<=0){
							throw new Exception();
						}
						// Luminance uses the same switch-on-with-level form as the dimmer.
						ZwSwitchOnAction setLuminance=new ZwSwitchOnAction();
							setLuminance.setDevId(Entity.getID());
							setLuminance.setLevel(jparam.getInt(0));
							zwJsonAct=setLuminance;
						}catch(Exception excp){
							zwJsonAct = new ZwJsonRemoteAction(){};
						}
			break;
			case NOVALUE:
			default:
				
				zwJsonAct = new ZwJsonRemoteAction(){};
				break;
			}
			
			break;
		// Types without a case here, such as OPEN and CLOSE, produce an empty remote action, which
		// still receives the parameters below.
		default://UNKNOWN_ACTION_TYPE
			zwJsonAct = new ZwJsonRemoteAction(){};
			break;
		}

		// Every parameter is copied, including the JSONArray under JARRAY_PARAM_KEY.
		Iterator<Map.Entry<String, Object>> iter=mParam.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Object> entry = iter.next();
			zwJsonAct.addParamerter(entry.getKey(), entry.getValue());
		}
		
		//aggiungo il i riferimento a questa classe affinchÃ¨ nella verifica di quelle future mi venga restituito
		zwJsonAct.addParamerter(LYT_ZwActionObj.LYT_ACTION_OBJ, this);
		
		return zwJsonAct;
	}

	/**
	 * This works only on actions built by toZwJsonAction, which store their source object under
	 * LYT_ACTION_OBJ. The cast fails if that parameter holds another type.
	 */
	public static 	LYT_ActionSuperObj revertToLYTzwActionObj(
			ZwJsonAction zwJsonAction) 
	{

		LYT_ZwActionObj retVal =(LYT_ZwActionObj)zwJsonAction.getParameter(LYT_ZwActionObj.LYT_ACTION_OBJ);
		return retVal;
	}

	

}
