/*
 * Keeps a process-wide registry of external modules, each stored under a ModuleInfo, and sends
 * requests to them by module name. linkModule fills the map. The other methods either collect
 * device containers from all modules or scan the keys for a name and hand the call to that
 * module's interface. A null or unmatched name gives false or null.
 */
package com.valnofen.lyt.integratorobj;

import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ExternalModulesIntegrator {	
	private static ExternalModulesIntegrator instance = null;
	/**
	 * ModuleInfo does not override equals or hashCode, so keys compare by identity. Linking a
	 * second ModuleInfo with the same name adds a separate entry rather than replacing the first.
	 */
	private HashMap<ModuleInfo, StandardExModulesInterface> externalModuleMap;	
	
	public static class ModuleInfo {
		String name;
		int code;
		
		public ModuleInfo(String name, int code) {
			super();
			this.name = name;
			this.code = code;
		}

		public String getName() {
			return name;
		}

		public int getCode() {
			return code;
		}
	}
	
	public static synchronized ExternalModulesIntegrator getInstance() {
		if(instance==null) {
			instance = new ExternalModulesIntegrator();
		}
		return instance;
	}
	
	private ExternalModulesIntegrator() {	
		externalModuleMap = new HashMap<ModuleInfo, StandardExModulesInterface>();
	}
	
	public synchronized void linkModule(ModuleInfo mInfo, StandardExModulesInterface emi) {
		externalModuleMap.put(mInfo, emi);
	}
	
	public synchronized ArrayList<ExModuleDeviceContainer> getExternalDeviceContainerList(LytCommandGetList.EGetListFilter eFilter){
		ArrayList<ExModuleDeviceContainer> rVal = new ArrayList<ExModuleDeviceContainer>();

		for(StandardExModulesInterface temp: externalModuleMap.values()) {
			// Modules that return null are left out, so the list can be shorter than the number of
			// modules, or empty.
			ExModuleDeviceContainer mdc = temp.getModuleDeviceList(eFilter);
			if(mdc!=null)
				rVal.add(mdc);
		}

		return rVal;
	}
	
	public synchronized boolean Action(LYT_CapabilityObj capability, int devID, String moduleName){
		boolean rVal = false;
		if (moduleName != null) {
			for (ModuleInfo temp : externalModuleMap.keySet()) {
				// Stops at the first name match. HashMap iteration order is unspecified, so when
				// several entries share a name, which one runs is not fixed.
				if (temp.getName().equals(moduleName)) {
					rVal = externalModuleMap.get(temp).doAction(capability, devID);
					break;
				}
			}
		}
		return rVal;
	}
        
        public boolean verifyState(LYT_CapabilityObj capability, int devID, String moduleName){
		boolean rVal = false;
		if (moduleName != null) {
			for (ModuleInfo temp : externalModuleMap.keySet()) {
				if (temp.getName().equals(moduleName)) {
					// There is no break here: every matching entry is called and the last one
					// visited decides the result. setProg and getProg scan the same way.
					rVal = externalModuleMap.get(temp).verifyState(capability, devID);
				}
			}
		}
		return rVal;
	}
        
        public boolean setProg(String moduleName, JSONObject jObj){
            boolean rVal = false;
            if (moduleName != null) {
			for (ModuleInfo temp : externalModuleMap.keySet()) {
				if (temp.getName().equals(moduleName)) {
                                    rVal = externalModuleMap.get(temp).setProg(moduleName, jObj);
				}
			}
		}
            return rVal;
        }

        public StandardExModulesInterface getProg(String moduleName){
            StandardExModulesInterface rVal = null;
            if (moduleName != null) {
			for (ModuleInfo temp : externalModuleMap.keySet()) {
				if (temp.getName().equals(moduleName)) {
                                    rVal = externalModuleMap.get(temp).getProg(moduleName);
				}
			}
		}
            return rVal;
        }
}
