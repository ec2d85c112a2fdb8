package com.valnofen.zigbeedemo;

import android.util.Log;

import com.valnofen.lyt.capacitivekeys.KeyScenarioPressed;
import com.valnofen.lyt.capacitivekeys.KeySequenceHandler;
import com.valnofen.lyt.capacitivekeys.KeySequenceHandler.ECapacitiveKeys;
import com.valnofen.lyt.flavors.LytGlobalValues;

import it.torrinor.hardware.AlytHardware;

/**
 * Reads the hub's capacitive keys through AlytJni on its own thread and hands every key pressed to
 * KeySequenceHandler; a completed scenario sequence (a key, then DOWN) runs, through
 * KeyScenarioPressed, the action programmed for that key.
 */
public class CapacitorKeyReader implements Runnable {
	private String tag = "capacitivekeys";

	/**
	 * usrpowerFlag of readCapacitorKey: the keys stay powered while they are read.
	 */
	static final int KEY_POWER_ON = 1;

	/**
	 * Pause between two reads, in ms.
	 */
	static final int POLL_TIME = 50;

	private static CapacitorKeyReader singInstance;

	private volatile boolean isRunning;

	/**
	 * readCapacitorKey fills it with one byte per key pressed and returns how many it wrote.
	 */
	private byte[] frame = new byte[16];

	private KeyScenarioPressed keyScenarioPressed = new KeyScenarioPressed();

	/**
	 * Starts the reading thread when the capacitive keys are enabled; AlytJni has its native library
	 * only on HUB_3G and HUB_4G, so on any other version nothing starts.
	 */
	public static synchronized void start() {
		if (singInstance != null || !LytGlobalValues.capacitive_keys_enable) {
			return;
		}
		switch (AlytHardware.hwVersion) {
		case HUB_3G:
		case HUB_4G:
			singInstance = new CapacitorKeyReader();
			singInstance.isRunning = true;
			new Thread(singInstance, "CapacitorKeyReader").start();
			break;
		default:
			break;
		}
	}

	/**
	 * The thread ends after its current read and closes the keys.
	 */
	public static synchronized void stop() {
		if (singInstance != null) {
			singInstance.isRunning = false;
			singInstance = null;
		}
	}

	@Override
	public void run() {
		AlytJni.openCapacitorKey();
		while (isRunning) {
			int len = AlytJni.readCapacitorKey(KEY_POWER_ON, frame, frame.length);
			for (int i = 0; i < len && i < frame.length; i++) {
				keyPressed(ECapacitiveKeys.getKeyPressed(frame[i]));
			}
			msleep(POLL_TIME);
		}
		AlytJni.closeCapacitorKey();
	}

	/**
	 * The sequences ACTIVATE_SCENARIO_ONE..FOUR are the keys 0..3 of KeyScenarioPressed (outer
	 * left, inner left, inner right, outer right), each confirmed by DOWN.
	 */
	private void keyPressed(ECapacitiveKeys key) {
		Log.d(tag, "key " + key);
		KeySequenceHandler.KeySequence sequence = KeySequenceHandler.getInstance().keyPressed(key);
		if (sequence != null) {
			Log.d(tag, "sequence " + sequence);
			// the next key starts a new sequence
			KeySequenceHandler.getInstance().resetSequence();
			switch (sequence) {
			case ACTIVATE_SCENARIO_ONE:
				keyScenarioPressed.keyAction(ECapacitiveKeys.ECKEY_OUTER_LEFT);
				break;
			case ACTIVATE_SCENARIO_TWO:
				keyScenarioPressed.keyAction(ECapacitiveKeys.ECKEY_INNER_LEFT);
				break;
			case ACTIVATE_SCENARIO_THREE:
				keyScenarioPressed.keyAction(ECapacitiveKeys.ECKEY_INNER_RIGHT);
				break;
			case ACTIVATE_SCENARIO_FOUR:
				keyScenarioPressed.keyAction(ECapacitiveKeys.ECKEY_OUTER_RIGHT);
				break;
			default:
				break;
			}
		}
	}

	private void msleep(int time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
