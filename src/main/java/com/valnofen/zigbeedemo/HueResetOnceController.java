package com.valnofen.zigbeedemo;

/**
 * Touchlink that stops at the first light link lamp found: it is reset once, and the scan ends.
 */
public class HueResetOnceController extends HueResetController {

	private static HueResetOnceController sInstance;

	public static synchronized HueResetOnceController getInstance() {
		if (sInstance == null)
			sInstance = new HueResetOnceController();
		return sInstance;
	}

	private HueResetOnceController() {
	}

	public void start(LytZigbeeHelper.OnScanListener listener) {
		start(listener, 0, true);
	}
}
