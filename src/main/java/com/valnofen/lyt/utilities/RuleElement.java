/*
 * Holds one element of a rule: position, id, protocol type, type, description and capability
 * objects whose role depends on isThen. When isThen is true, the element carries an action, a time
 * and an after-action. When it is false, it carries a state instead. The guarded getters and
 * setters enforce this. getState returns null for a then-element, and getAction and getAfterAction
 * return null otherwise. The setters return false when they refuse a value.
 */
package com.valnofen.lyt.utilities;

import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;

public class RuleElement{

	private int position;
	private int id;
	private int time;
	private int protocol_type;
	private int type;
	private String description;
	private LYT_CapabilityObj state = null;
	private LYT_CapabilityObj action = null;
	private LYT_CapabilityObj afteraction = null;
	private boolean isThen;

	
	/**
	 * isThen is left false, so this element accepts a state and rejects actions.
	 */
	public RuleElement(int position, int id, int protocol_type, int type, String description){
		
		this.position = position;
		this.id = id;
		this.protocol_type = protocol_type;
		this.type = type;
		this.description = description;

		
	}
	
	/**
	 * The single action argument is stored as action when isThen is true and as state otherwise.
	 * For a non-then element, time and afterAction are ignored, so time stays 0 and afteraction
	 * stays null.
	 */
	public RuleElement(int position, int id, int protocol_type, int type, String description, LYT_CapabilityObj action, boolean isThen, int time, LYT_CapabilityObj afterAction){
		
		this.position = position;
		this.id = id;
		this.protocol_type = protocol_type;
		this.type = type;
		this.description = description;
		this.isThen = isThen;
		if(isThen == true){
			this.action = action;
			this.time=time;
			this.afteraction=afterAction;
		}else{
			this.state = action;
		}
	}
	/**
	 * Position stays 0 and isThen stays false, so the element takes a state rather than an action.
	 */
	public RuleElement( int id, int protocol_type, int type, String description){
		
		this.id = id;
		this.protocol_type = protocol_type;
		this.type = type;
		this.description = description;

	}

	
	///////////// S / G /////////////////////////////////
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public int getTime() {
		return time;
	}

	public void setTime(int t) {
		this.time = t;
	}
	
	public int getProtocolType() {
		return protocol_type;
	}

	public void setProtocolType(int protocol_type) {
		this.protocol_type = protocol_type;
	}
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public LYT_CapabilityObj getState() {
		if(this.isThen == true)	return null;
			else return state;
	}

	public boolean setState(LYT_CapabilityObj state) {
		if(this.isThen == false){
			this.state = state;
			return true;
		}
		return false;
	}
	
	public LYT_CapabilityObj getAction() {
		if(this.isThen == true)	return action;
		return null;
	}
	public LYT_CapabilityObj getAfterAction() {
		if(this.isThen == true)	return afteraction;
		return null;
	}
	
	public boolean setAction(LYT_CapabilityObj action) {
		if(this.isThen == true){
			this.action = action;
			return true;
		}return false;
		
	}
	public boolean setAfterAction(LYT_CapabilityObj afteraction) {
		if(this.isThen == true){
			this.afteraction = afteraction;
			return true;
		}return false;
		
	}
	
	public boolean isThen() {
		return this.isThen;
	}

	/**
	 * Changing the mode does not clear stored objects. An action set while isThen was true becomes
	 * hidden after setThen(false) and reappears after setThen(true).
	 */
	public void setThen(boolean isThen) {
		this.isThen = isThen;
	}
	
	/**
	 * Returns true for every element without inspecting any field.
	 */
	public boolean check() {
		return true;
	}
}
