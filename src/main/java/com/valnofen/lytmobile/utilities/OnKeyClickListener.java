/*
 * Callbacks reporting an element click by value and a removal by position.
 */
package com.valnofen.lytmobile.utilities;

public interface OnKeyClickListener {
	public void OnRemoteControlEltClick(int newElement);
	public void OnRemoveClick(int position);
}
