/*
 * Runs a rule's delayed device action on its own thread. The deadline is set at construction to
 * now plus the element's delay in seconds, and run checks it until it has passed. After the
 * deadline, if the rule is still active in the rule database, the action goes to the
 * external-module integrator or, for Z-Wave and ZigBee, is built from the stored device and a
 * rule-activation event and queued with the dispatcher. In either case the thread then stops,
 * reports the rule ID to its FinishListener and resets the rule's activation status.
 */
package com.valnofen.lyt.rule.engine;

import com.valnofen.lyt.event.database.Event_V2_Generator;
import com.valnofen.lyt.integratorobj.ExternalModulesIntegrator;
import com.valnofen.lyt.objects.actions.LYT_ActionSuperObj;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
import com.valnofen.lyt.objects.entities.LYT_DomoticaDevObj;
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.objects.entities.LYT_EventObj_V2;
import com.valnofen.lyt.objects.entities.LYT_RuleObj;
import com.valnofen.lyt.rule.database.RuleDBController;
import com.valnofen.lyt.simpledispatcher.Dispatcher;
import com.valnofen.lyt.utilities.RuleElement;
import com.valnofen.lyt.zigbee.database.ZBdbController;
import com.valnofen.lyt.zwave.database.ZWdbController;

import java.util.Date;

import org.json.JSONException;

public class SleeperThread extends Thread {
	FinishListener lis;
	LYT_RuleObj rule;
	RuleElement rule_device;
	Date expireddate;
	
	LYT_ActionSuperObj action;
	LYT_EntitySuperObj device = null;
	LYT_CapabilityObj rule_action = null;
	private boolean RUNNING = true;
	
	public interface FinishListener {
		void finished(int ruleId);
	} // END of finishListener interface
	
	public SleeperThread(LYT_RuleObj rule, RuleElement rule_device, FinishListener fl ) {
		super();
		super.setName("SleeperThread");
		
		this.rule = rule;
		this.rule_device = rule_device;
		// getTime is taken as seconds: a value of 30 puts the deadline 30,000 ms after
		// construction.
		expireddate = new Date(new Date().getTime()+rule_device.getTime()*1000);
		
		lis = fl;
	}
	
	public Date getExpireddate() {
		return expireddate;
	}

	/**
	 * Moves the deadline; it only delays the action if called before run has seen the old deadline
	 * pass, because a finished thread cannot be started again.
	 */
	public void updateExpireddate(Date expireddate) {
		this.expireddate = expireddate;
		RUNNING = true;
	}

	private boolean isDateExpired(){
		boolean bRet = true;
		if(expireddate!= null && expireddate.after(new Date()))
			bRet = false;
		return bRet;
	}
	
	@Override
	public void run() {
		// No Runnable was passed to super(), so Thread.run does nothing here.
		super.run();
		
		while (RUNNING){
			
			if (isDateExpired()) {
				// before we build the action, check if the rule is still active
		    	RuleDBController instance = RuleDBController.getInstance();
		    	if(instance.getRule(rule.getID()).isActive()){
		    		//proceed with action generation
		    		int id =  rule_device.getId();
		    		rule_action = rule_device.getAfterAction();
		    		// obtain the current status of the device for the first param of the action
		    		
		    		if (rule_device.getProtocolType() == LYT_DomoticaDevObj.PROTOCOL_TYPE_EXTERNAL){ 
		    			ExternalModulesIntegrator.getInstance().Action(rule_action, id,rule_action.getModuleInfo());
		    		}
					// -------------------------------
		    		else{
		    			switch(rule_device.getProtocolType()){
		        			case LYT_DomoticaDevObj.PROTOCOL_TYPE_ZW :{
		        				ZWdbController ZWinstance = ZWdbController.getInstance();
		        				device = ZWinstance.getZwDevInDb(id);
		        			}
		        			break;
		        			case LYT_DomoticaDevObj.PROTOCOL_TYPE_ZB :{
		        				ZBdbController ZBinstance = ZBdbController.getInstance();
		        				device = ZBinstance.getZbDevInDb(id);
		        			}break;
		    			}
		        		action = rule_action.toAction(device,Event_V2_Generator.getInstance().generateEventForEngines(Event_V2_Generator.callerType.RULE, rule, LYT_EventObj_V2.TipoEvento.RULE_ACTIVATION));
		        		//register the activation sending to the dispatcher
		        		Dispatcher.getIstance().addAction(action);
		    		}
		    	}
		    	// stop the thread also when the rule is no longer active
		    	RUNNING = false;
		    	
		    	// The listener gets the rule ID before the activation status is reset, including
		    	// when the rule was inactive and nothing was sent.
		    	lis.finished(rule.getID());
		    	
		    	try {
					rule.setActivationStatus(LYT_RuleObj.ACTIVATED_NEVER);
				} catch (JSONException e1) {
					e1.printStackTrace();}
			}
			else {
				try {
					// Sleeps one full delay per check, so a deadline moved by updateExpireddate is
					// only seen at the next wake-up, up to one delay late.
					Thread.sleep(rule_device.getTime()*1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

    private int CreateRuleEvent(String nome, int id){
    	// placeholder, no event is generated
		return 0;
    }
}
