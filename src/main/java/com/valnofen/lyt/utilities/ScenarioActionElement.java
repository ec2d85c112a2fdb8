/*
 * Holds one action step of a scenario: its position, target device id and type, protocol type,
 * description and two capability objects, posAction and negAction. Both constructors set every
 * field. The six-argument form leaves negAction null, so code reading getNegAction must handle
 * null. The accessors below store and return values without any checks.
 */
package com.valnofen.lyt.utilities;

import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;

public class ScenarioActionElement {

	private int position;
	private int devId;
	private int devType;
	private String description;
	/**
	 * posAction and negAction are kept exactly as given; the class neither relates nor validates
	 * them.
	 */
	private LYT_CapabilityObj posAction;
	private LYT_CapabilityObj negAction;
	private int protocolType;

	
	public int getProtocolType() {
		return protocolType;
	}
	public void setProtocolType(int protocolType) {
		this.protocolType = protocolType;
	}
	public ScenarioActionElement(int position, int devId, int devType, int protocolType, LYT_CapabilityObj posAction, LYT_CapabilityObj negAction, String description){
		
		this.position = position;
		this.description = description;
		this.devId = devId;
		this.devType = devType;
		this.protocolType = protocolType;
		this.posAction = posAction;
		this.negAction = negAction;

	
	}
	
	/**
	 * For steps with no negative action, negAction is set to null explicitly.
	 */
	public ScenarioActionElement(int position, int devId, int devType, int protocolType, LYT_CapabilityObj posAction, String description){
		this.position = position;
		this.description = description;
		this.devId = devId;
		this.devType = devType;
		this.protocolType = protocolType;
		this.posAction = posAction;
		this.negAction = null;

	}
	
	///////////// S / G /////////////////////////////////
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getDevId() {
		return devId;
	}

	public void setDevId(int dev_id) {
		this.devId = dev_id;
	}
	
	
	public int getDevType() {
		return devType;
	}

	public void setDevType(int dev_type) {
		this.devType = dev_type;
	}
	
	
	public LYT_CapabilityObj getPosAction() {
		return posAction;
	}
	public void setPosAction(LYT_CapabilityObj posAction) {
		this.posAction = posAction;
	}
	public LYT_CapabilityObj getNegAction() {
		return negAction;
	}
	public void setNegAction(LYT_CapabilityObj negAction) {
		this.negAction = negAction;
	}
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
}
