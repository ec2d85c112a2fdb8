/*
 * Holds one scenario step as the UI edits it: a target entity known by type and id, its display
 * name, a positive action and an optional negative action, plus list position, protocol type and a
 * selection flag. Instances are built from explicit values or copied from a ScenarioActionElement.
 * getObj resolves the stored type and id to an entity from the application's device or rule lists,
 * and setObj copies an entity's description, id and type back in.
 */
package com.valnofen.lytmobile.scenarios;

import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.objects.entities.LYT_RuleObj;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList.EGetListFilter;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.ConstantValueLYT.LYT_ENTITY_TYPE;
import com.valnofen.lyt.utilities.ScenarioActionElement;
import com.valnofen.lytmobile.connection.ApplicationContext;
import com.valnofen.lytmobile.utilities.LYTEntityList;

import java.util.ArrayList;

public class ScenarioElementUI {

	/**
	 * Protocol type code, taken from the constructor argument or the element; this class only
	 * stores and returns it.
	 */
	private int ProtType;
	private int position;
	private String choosenDev;

	private LYT_CapabilityObj choosenNegAction;
	private LYT_CapabilityObj choosenPosAction;
	/**
	 * Set true by the constructors and setChoosenNegAction when a negative action is given, but
	 * setShowNegAction can change it on its own, so it need not match whether choosenNegAction is
	 * null.
	 */
	private boolean showNegAction;
	private LYT_ENTITY_TYPE devType;
	private boolean selected;
	private int devId;

	public String getChoosenDev() {
		return choosenDev;
	}

	public void setChoosenDev(String choosenDev) {
		this.choosenDev = choosenDev;
	}

	public LYT_CapabilityObj getChoosenPosAction() {
		return choosenPosAction;
	}

	public void setChoosenPosAction(LYT_CapabilityObj choosenPosAction) {
		this.choosenPosAction = choosenPosAction;
	}

	public LYT_CapabilityObj getChoosenNegAction() {
		return choosenNegAction;
	}

	public void setChoosenNegAction(LYT_CapabilityObj choosenNegAction) {
		this.choosenNegAction = choosenNegAction;
		// Passing null leaves the flag as it was instead of clearing it; hiding the negative
		// action takes setShowNegAction(false).
		if (choosenNegAction != null)
			this.showNegAction = true;
	}

	public boolean isShowNegAction() {
		return showNegAction;
	}

	public void setShowNegAction(boolean showNegAction) {
		this.showNegAction = showNegAction;
	}


	/**
	 * Single-action form: the negative action starts null and hidden.
	 */
	public ScenarioElementUI(int position, int id, LYT_ENTITY_TYPE devType, String choosenDev, LYT_CapabilityObj choosenPosAction, int ProtType) {
		this.position = position;
		this.choosenDev = choosenDev;
		this.choosenNegAction = null;
		this.choosenPosAction = choosenPosAction;
		showNegAction = false;
		this.devType = devType;
		this.devId = id;
		this.setProtType(ProtType);
	}

	public ScenarioElementUI(int position, int id, LYT_ENTITY_TYPE devType, String choosenDev, LYT_CapabilityObj choosenPosAction, LYT_CapabilityObj choosenNegAction, int ProtType) {
		this.position = position;
		this.choosenDev = choosenDev;
		this.choosenNegAction = choosenNegAction;
		this.choosenPosAction = choosenPosAction;
		showNegAction = choosenNegAction != null;
		this.devType = devType;
		this.devId = id;
		this.setProtType(ProtType);
	}

	public ScenarioElementUI(ScenarioActionElement elt) {
		this.position = elt.getPosition();
		this.choosenDev = elt.getDescription();
		this.choosenNegAction = elt.getNegAction();
		this.choosenPosAction = elt.getPosAction();
		showNegAction = choosenNegAction != null;
		// The element holds the type as a raw code, converted here to the enum that getObj matches
		// against.
		this.devType = ConstantValueLYT.LYT_ENTITY_TYPE.getLYTtype(elt.getDevType());
		this.devId = elt.getDevId();
		this.setProtType(elt.getProtocolType());
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public LYT_ENTITY_TYPE getDevType() {
		return devType;
	}

	public void setDevType(LYT_ENTITY_TYPE devType) {
		this.devType = devType;
	}


	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getDevId() {
		return devId;
	}

	public void setDevId(int devId) {
		this.devId = devId;
	}

	public LYT_EntitySuperObj getObj() {
		LYT_EntitySuperObj obj = null;
		// devType must be non-null here. Devices and cameras are searched in one list, and a match
		// needs both the entity type and the id to be equal.
		if (LYT_ENTITY_TYPE.isDevice(devType.type_code) || LYT_ENTITY_TYPE.isCamera(devType.type_code)) {
			// The list is fetched on every call. The first match wins, and null is returned when
			// nothing matches.
			LYTEntityList<LYT_EntitySuperObj> devs = ApplicationContext.getAllDevices(false, EGetListFilter.FILTER_ALL);
			for (LYT_EntitySuperObj dev : devs) {
				if (dev.getLYTDeviceType().equals(devType) && dev.getID()==devId) {
					obj = dev;
					break;
				}
			}
			return obj;
		}
		switch (devType) {
		case RULE:
			ArrayList<LYT_RuleObj> rules = ApplicationContext.getAllRules(false);
			// There is no break, so if several rules share the id, the last one is kept. Other
			// types fall to default and return null.
			for (LYT_RuleObj rule : rules) {
				if (rule.getID()==devId) {
					obj = rule;
				}
			}
			
			break;

		default:
			break;
		}

		
		return obj;
	}

	public void setObj(LYT_EntitySuperObj obj) {
		// obj must be non-null. Position, actions and protocol type stay unchanged, so a caller
		// switching targets may also need to reset the actions.
		choosenDev = obj.getDescription();
		devId = obj.getID();
		devType = obj.getLYTDeviceType();
	}

	public int getProtType() {
		return ProtType;
	}

	public void setProtType(int protType) {
		ProtType = protType;
	}
}
