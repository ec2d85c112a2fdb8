/*
 * Declares operations to start and stop device learning and report its current state.
 */
package com.valnofen.lyt.protocol.commands.learningcontrol;

public interface DeviceLearningControl {
	public boolean startLearning();
	public boolean stopLearning();
	public String getCurrentState();//Json come Stringa
}
