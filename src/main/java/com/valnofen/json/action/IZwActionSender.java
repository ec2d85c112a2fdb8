/*
 * Contract for code that passes a ZwJsonAction onward and returns a boolean result.
 */
package com.valnofen.json.action;

public interface IZwActionSender {
	public boolean sendAction(ZwJsonAction action);
}
