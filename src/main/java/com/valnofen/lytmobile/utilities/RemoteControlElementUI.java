/*
 * Mutable holder of one element's display state: an int number and position, a chosen program
 * string, and flags for whether it is an add entry and whether its remove button shows. Every
 * field has a getter and setter, so any holder of the object can change it after construction.
 */
package com.valnofen.lytmobile.utilities;

public class RemoteControlElementUI {
	private int number;
	private boolean isAdd, showRemoveButton;
	private String choosenProg;
	private int position;

	public boolean isShowRemoveButton() {
		return showRemoveButton;
	}

	public void setShowRemoveButton(boolean showRemoveButton) {
		this.showRemoveButton = showRemoveButton;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean isAdd() {
		return isAdd;
	}

	public void setAdd(boolean isAdd) {
		this.isAdd = isAdd;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getChoosenProg() {
		return choosenProg;
	}

	public void setChoosenProg(String choosenProg) {
		this.choosenProg = choosenProg;
	}

	public RemoteControlElementUI(int number, boolean isAdd,
			boolean showRemoveButton, String choose_prog, int position) {
		super();
		this.number = number;
		this.isAdd = isAdd;
		this.showRemoveButton = showRemoveButton;
		this.choosenProg = choose_prog;
		this.position = position;
	}

	/**
	 * Add-entry shortcut: isAdd starts true, the remove button hidden, and choosenProg an empty
	 * string rather than null.
	 */
	public RemoteControlElementUI(int number, int position) {
		super();
		this.number = number;
		this.isAdd = true;
		this.showRemoveButton = false;
		this.choosenProg = "";
		this.position = position;
	}
}
