/*
 * Collects every scenario from the ScenarioDBController singleton and serializes each one under
 * TYPE_SCENARIO, using the protocol version given at construction.
 */
package com.valnofen.lyt.protocol.commands.getlist;

import com.valnofen.lyt.objects.entities.LYT_ScenarioObj;
import com.valnofen.lyt.protocol.LytProtocol.EProtocolVersion;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList.EGetListDeviceType;
import com.valnofen.lyt.protocol.interfaces.ScenarioInterface;
import com.valnofen.lyt.scenario.database.ScenarioDBController;
import com.valnofen.lyt.utilities.DeviceContainer;

import java.util.ArrayList;
import java.util.List;

public class ScenarioGetList implements ScenarioInterface {

	/**
	 * Filled by each getScenarioList call and never reset, so repeated calls on one instance add
	 * the same scenarios again.
	 */
	private DeviceContainer container = new DeviceContainer();
	private EProtocolVersion version;
	
	public ScenarioGetList(EProtocolVersion version)
	{
		this.version = version;
	}
	
	private void putListInContainer(List<LYT_ScenarioObj> list)
	{
		for (LYT_ScenarioObj scenario : list) 
		{
			container.putDeviceInList(EGetListDeviceType.TYPE_SCENARIO, scenario.ToJsonObj(version));
		}
	}
	
	@Override
	public DeviceContainer getScenarioList() {
		
		ScenarioDBController sdc = ScenarioDBController.getInstance();
		ArrayList<LYT_ScenarioObj> scenarios = sdc.getScenaries();
		
		// A null or empty scenario list returns the container untouched instead of reaching the
		// loop.
		if(scenarios != null && scenarios.size() != 0)
		{
			putListInContainer(scenarios);
		}
		
		return container;
	}

}
