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

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * 
 * This class is used for scheduling and execute actions on devices becouse of a timed rule 
 * activation. It is a singletone class that have a different thread (TimedActionThread) 
 * with its list of RuleTimedAction, that are checking when the device action has to be executed.
 *
 *  about thread running:
 *  the action list is checked every 500 millis; expired actions are executed and removed.
 */
public class RulesTimedActionController {
	
	private static RulesTimedActionController instance;
	
	/**
	 * Guarded by its own monitor; both the polling thread and addTimedAction lock it.
	 */
	private ArrayList<RuleTimedAction> actionList = new ArrayList<RuleTimedAction>();
	private TimedActionThread threadCode = new TimedActionThread();
	private class TimedActionThread extends Thread{
		public TimedActionThread(){super.setName("TimeActionThread");}

        @Override
        public void run() {
            // An interrupt during sleep is swallowed, which clears the flag, so this loop keeps
            // running after such an interrupt.
            while(!this.isInterrupted()) {
            	try {Thread.sleep(500);} // it will check the list every 500 millis
				catch (InterruptedException e) {}
            	
            	synchronized (actionList) { // synchronize the list before iterate it
            		
                	Date now = new Date();
                	final int action_number =  actionList.size(); 
                	
                	if(action_number > 0){
                			                		
                		// Marks expired entries during iteration, because removing inside the
                		// for-each would throw ConcurrentModificationException.
                		boolean[] removeArray = new boolean[action_number];
                		
                		int    index  = 0;
                		for(RuleTimedAction temp: actionList){
                			if(temp.isExpired(now)){
                    			 // execute
                            	try{executeAction(temp);}
                            	catch(Exception e){}
                            	//remove
                            	removeArray[index] = true;
                			}
                			index++;
                		} //end for all TAC objects 
                		                		
                		/*
                		 * WARNING!!
                		 * --------------------------------------------------------------------
                		 * items in the list are shifted during remove operation causing a serial number for them that cannot be reached increasing the index value..
                		 * this is the reason why a decremental for has to be fixed
                		 */
                		for(index=action_number;index>0;index--){
                			if(removeArray[index-1])actionList.remove(index-1);
                		}
                	}                	
            	}                
            } 
        }
	}
	 
	public static synchronized RulesTimedActionController getInstance() {
		if(instance == null) {
			instance = new RulesTimedActionController();
			instance.threadCode.start();
		}
        return instance;
    }
	
	//private istance creator
	private RulesTimedActionController(){}
	
	/**
	 * Adds a delayed action, or restarts the delay of a matching pending one. Returns false on
	 * null inputs or device type -1.
	 */
	public boolean addTimedAction(LYT_RuleObj rule, RuleElement rule_device){
		boolean bRet = false;
		if (rule_device!=null){
			if(!(rule == null || rule_device == null || rule_device.getType() == -1)){
				synchronized (actionList) {
					RuleTimedAction action = inList(rule, rule_device);	
					if (action==null){	
						RuleTimedAction action1 = new RuleTimedAction(rule, rule_device);
						actionList.add(action1); //add the new element
					}else
						action.updateTime(); //if the element is in the list just reset the remain time
					bRet = true;
				}
			}
		}
		return bRet;
	}
	
	/**
	 * Finds a pending entry with the same rule id, protocol, device id and action id, plus the
	 * same module info for protocol 3. Returns null when no entry matches. The caller must hold
	 * the actionList lock.
	 */
	private RuleTimedAction inList(LYT_RuleObj rule, RuleElement rule_device){
		RuleTimedAction rVal = null;
		boolean found;
		
		for (RuleTimedAction temp : actionList){
			
			/**
			 * #1) check RULE ID
			 */
			if(found = true && (temp.rule.getID() == rule.getID()))
					found = true;
			else found = false;
			
			/**
			 * #2) check PROTOCOL TYPE
			 */
			if(found && temp.rule_device.getProtocolType() == rule_device.getProtocolType())
					found = true;
			else found = false;
			
			/**
			 * #3) check LEAF ID
			 */
			if(found && (temp.rule_device.getId() == rule_device.getId()))
					found = true;
			else found = false;

			/**
			 * #4) check ACTION ID
			 */
			if(found && (temp.rule_device.getAfterAction().getActionID() == rule_device.getAfterAction().getActionID()))
					found = true;
			else found = false;
						
			/**
			 * #5) check [for external module] the ACTION MODULE ID
			 */
			if(found && ((temp.rule_device.getProtocolType() != LYT_DomoticaDevObj.PROTOCOL_TYPE_EXTERNAL) || (temp.rule_device.getProtocolType() == LYT_DomoticaDevObj.PROTOCOL_TYPE_EXTERNAL && temp.rule_device.getAfterAction().getModuleInfo() == rule_device.getAfterAction().getModuleInfo())))
					found = true;
			else found = false;
			
			/**
			 * [A]check if the search was FOUND 
			 */
			if(found){
				rVal = temp;
				break;
			}
			//else continue the search
			
		} //end for
		
		
		return rVal;
	}
	
	/**
	 * Runs the action only if the rule is still active. Protocol 3 goes to the external module
	 * integrator; 1 and 2 look up the device and dispatch. Other types, or an unknown device, do
	 * nothing.
	 */
	private void executeAction(RuleTimedAction temp){

    	RuleElement rule_device =temp.rule_device;	
    	// before we build the action, check if the rule is still active
    	RuleDBController instance = RuleDBController.getInstance();
    	if(instance.getRule(temp.rule.getID()).isActive()){
    		//proceed with action generation
    		int id =  rule_device.getId();
    		LYT_CapabilityObj rule_action = rule_device.getAfterAction();
    		// obtain the current status of the device for the first param of the action
    		LYT_EntitySuperObj device = null;
    		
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
    			if(device!=null){
    				LYT_ActionSuperObj action = rule_action.toAction(device,Event_V2_Generator.getInstance().generateEventForEngines(Event_V2_Generator.callerType.RULE, temp.rule, LYT_EventObj_V2.TipoEvento.RULE_ACTIVATION));
    				//register the activation sending to the dispatcher
    				Dispatcher.getIstance().addAction(action);
    			}
    		}
    	}
	}
	
    private int CreateRuleEvent(String nome, int id){
    	// placeholder, no event is generated
		return 0;
    }

    /*
     * RuleTimedAction: private class with information ios the action in the list
     */
	private class RuleTimedAction{
		
		LYT_RuleObj rule;
		RuleElement rule_device;
		Date expireddate;
		
		RuleTimedAction(LYT_RuleObj rule, RuleElement rule_device){
			this.rule = rule;
			this.rule_device = rule_device;
			// Expiry is now plus getTime() seconds, e.g. 30 gives 30000 ms from now. The multiply
			// is int, so very large values overflow.
			expireddate = new Date(new Date().getTime()+rule_device.getTime()*1000);
		}
		
		void updateTime(){
			expireddate = new Date(new Date().getTime()+rule_device.getTime()*1000);
		}
		
		/**
		 * A null expiry counts as already expired.
		 */
		boolean isExpired(Date now){
			boolean bRet = true;
			if(expireddate!= null && expireddate.after(now))
				bRet = false;
			return bRet;
		}
		
	}

}
