/*
 * Turns key presses on Zigbee remotes into scenario state changes. One shared instance hands out a
 * KeyListener per remote id. On each press, the listener reloads that remote's stored key
 * programming and looks up the action for the key. For scenario actions it activates, deactivates
 * or toggles the scenario through setScenarioState, which raises an engine event and writes the
 * scenario back to the database.
 */
package com.valnofen.lyt.zigbee;

import com.bralerex.devices.zb_devices.ZbBitronhome90201023;
import com.valnofen.lyt.event.database.Event_V2_Generator;
import com.valnofen.lyt.objects.entities.LYT_DomoticaDevObj;
import com.valnofen.lyt.objects.entities.LYT_EventObj_V2;
import com.valnofen.lyt.objects.entities.LYT_ScenarioObj;
import com.valnofen.lyt.objects.entities.LYT_ZBDeviceObj;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.commands.setstate.LytCommandSetState;
import com.valnofen.lyt.scenario.database.ScenarioDBController;
import com.valnofen.lyt.utilities.MyLog;
import com.valnofen.lyt.zigbee.database.ZBdbController;

import java.util.ArrayList;

import org.json.JSONException;

public class ZigbeeRemoteKeyListener {
	private static ZigbeeRemoteKeyListener instance=null;
	/**
	 * Each addListener call appends a new listener without checking ids, so one remote id can be
	 * registered twice, and nothing is ever removed.
	 */
	private ArrayList<KeyListener> klList=new ArrayList<KeyListener>();
	private ZigbeeRemoteKeyListener(){}
	
	/**
	 * Creation happens under the class lock, so concurrent first calls all receive the same
	 * instance.
	 */
	public static synchronized ZigbeeRemoteKeyListener getInstance(){
		if(instance==null)
			instance=new ZigbeeRemoteKeyListener();
		return instance;
	}

	public synchronized KeyListener addListener(int id){
		KeyListener rVal=new KeyListener(id);
		klList.add(rVal);
		return rVal;
	}
	
	/**
	 * Returns false when no scenario has this id. Otherwise it returns whatever modifyScenario
	 * reports for the save.
	 */
	private boolean setScenarioState(int id, LytCommandSetState.ESetState eState) {
		boolean bRet=false;
		ScenarioDBController sdc=ScenarioDBController.getInstance();
		LYT_ScenarioObj temp=sdc.getScenario(id);
		if(temp!=null){
	        try {
	        	int id_evento_padre;
	    		Event_V2_Generator gen=Event_V2_Generator.getInstance();
				switch(eState)
				{
					case ACTIVATION:
						temp.setActivationStatus(LYT_ScenarioObj.ACTIVATED);
						// The id of the generated event is passed to activateScenario, linking the
						// activation to that event.
						id_evento_padre = gen.generateEventForEngines(Event_V2_Generator.callerType.SCENARIO, temp, LYT_EventObj_V2.TipoEvento.ACTIVATION);
						temp.activateScenario(id_evento_padre);
						break;
					case DEACTIVATION:
						temp.setActivationStatus(LYT_ScenarioObj.DEACTIVETED);
						id_evento_padre = gen.generateEventForEngines(Event_V2_Generator.callerType.SCENARIO, temp, LYT_EventObj_V2.TipoEvento.DEACTIVATION);
						temp.deactivateScenario(id_evento_padre);
						break;
				}
			} catch (JSONException e) {	
			}
	        // The scenario is saved as JSON in the most recent protocol version.
	        bRet=sdc.modifyScenario(temp.ToJsonObj(LytProtocol.EProtocolVersion.getRecentVersion()));
		}
		return bRet;
	}
	
	public class KeyListener implements ZbBitronhome90201023.RemoteKeyListener{
		int id;

		KeyListener(int id){
			this.id=id;
		}
		@Override
		public void keyPressed(int keypressed) {
			MyLog.d("Quill", "Dex key"+keypressed+" remoteid:"+id);
			// The remote is reloaded on every press, so changes to its programming take effect
			// without registering a new listener.
			LYT_ZBDeviceObj remote = ZBdbController.getInstance().getZbDevInDb(id);
			if(remote!=null){
				LYT_DomoticaDevObj.RemoteProg rp=remote.getRemoteProg();
				if(rp!=null){
					LYT_DomoticaDevObj.RemoteProg.KeyAction ka=rp.getAction(keypressed);
					// A key with no programmed action gets a KA_NONE action, which is ignored.
					switch(ka.getType()){
						case KA_SCENARIO:
							// Any exception here, including a failed cast, is caught so that it
							// does not reach the caller of keyPressed.
							try{
								//Abbiamo azione scenario
								LYT_DomoticaDevObj.RemoteProg.KeyActionScenario kas=(LYT_DomoticaDevObj.RemoteProg.KeyActionScenario)ka;
								int sid=kas.getScenarioId();
								LYT_DomoticaDevObj.RemoteProg.KeyActionScenario.KASInnerAction kasia=kas.getScenarioAction();
								switch(kasia){
									case ACTIVATE:
										setScenarioState(sid, LytCommandSetState.ESetState.ACTIVATION);
										break;
									case DEACTIVATE:
										setScenarioState(sid, LytCommandSetState.ESetState.DEACTIVATION);
										break;
									case TOGGLE:
										// Toggle reads the current state first, and a missing
										// scenario leaves everything unchanged.
										LYT_ScenarioObj scenario = ScenarioDBController.getInstance().getScenario(sid);
										if(scenario!=null){
											if(scenario.isActivated())
												setScenarioState(sid, LytCommandSetState.ESetState.DEACTIVATION);
											else
												setScenarioState(sid, LytCommandSetState.ESetState.ACTIVATION);
										}
										break;
								}
								
							}
							catch(Exception e){
								
							}
							break;
					}				
				}	
			}
		}		
	}
}
