/*
 * Contract for code that carries out a ZwJsonAction and returns a boolean result.
 */
package com.valnofen.json.action;

public interface IZwActionActor {
	public boolean doAction(ZwJsonAction action);
}
