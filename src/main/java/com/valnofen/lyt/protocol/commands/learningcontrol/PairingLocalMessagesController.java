/*
 * Singleton that announces Z-Wave pairing events as app-local broadcasts through
 * LocalBroadcastManager, with one action string per outcome.
 */
package com.valnofen.lyt.protocol.commands.learningcontrol;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.valnofen.lyt.LytApplication;

public class PairingLocalMessagesController {
public static final String ACTION_PAIR_DONE = "alyt.pair.done";
public static final String ACTION_PAIR_IDLE = "alyt.pair.idle";
public static final String ACTION_PAIR_FAILURE = "alyt.pair.fail";
public static final String ACTION_PAIR_START = "alyt.pair.start";

private static PairingLocalMessagesController sInstance;

private PairingLocalMessagesController(){

}

public synchronized static PairingLocalMessagesController getInstance(){
	if (sInstance == null){
		sInstance = new PairingLocalMessagesController();
	}

	return sInstance;

}

/**
 * IDLE, STATUS_DONE and STATUS_FAILED map to their actions; any other state still sends a
 * broadcast, with an empty action.
 */
public void sendPairResultReceiveBroadcast(ZWaveLearningControl.EZwaveStateMachine status){
	String action = "";
	switch (status){
	case IDLE: action = ACTION_PAIR_IDLE; break;
	case STATUS_DONE: action = ACTION_PAIR_DONE; break;
	case STATUS_FAILED: action = ACTION_PAIR_FAILURE; break;
	default: break;
	}

	localBMessage(action);
}


public void sendStartingPairingReceiveBroadcast(){
	localBMessage(ACTION_PAIR_START);
}

private void localBMessage( String action){
	// The instance already exists here because it can only be obtained through getInstance;
	// locking on it serialises broadcasts.
	synchronized (sInstance){
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(LytApplication.getAppContext());
		Intent it = new Intent(action);
		lbm.sendBroadcast(it);
	}
}

}
