/*
 * Collects every rule from the RuleDBController singleton and serializes each one into the
 * container under TYPE_RULE, using the protocol version fixed at construction.
 */
package com.valnofen.lyt.protocol.commands.getlist;

import com.valnofen.lyt.objects.entities.LYT_RuleObj;
import com.valnofen.lyt.protocol.LytProtocol.EProtocolVersion;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList.EGetListDeviceType;
import com.valnofen.lyt.protocol.interfaces.RuleInterface;
import com.valnofen.lyt.rule.database.RuleDBController;
import com.valnofen.lyt.utilities.DeviceContainer;

import java.util.ArrayList;
import java.util.List;

public class RuleGetList implements RuleInterface {

	/**
	 * Created once per instance and never cleared, so calling getRuleList twice on the same object
	 * adds the rules a second time.
	 */
	private DeviceContainer container = new DeviceContainer();
	private EProtocolVersion version;

	public RuleGetList(EProtocolVersion version)
	{
		this.version = version;
	}
	
	private void putListInContainer(List<LYT_RuleObj> list)
	{
		for (LYT_RuleObj rule : list) 
		{
			container.putDeviceInList(EGetListDeviceType.TYPE_RULE,
					rule.ToJsonObj(version));
		}
	}
	
	@Override
	public DeviceContainer getRuleList() 
	{
		RuleDBController rdc = RuleDBController.getInstance();
		ArrayList<LYT_RuleObj> rules = rdc.getRules();
		// An empty rule list skips serialization and returns the container as it is.
		if(!rules.isEmpty() && rules.size() != 0)
		{
			putListInContainer(rules);
		}
		
		return container;
	}

}
