/*
 * Runs one step of a held plus or minus button and reposts a new instance every REPEAT_DELAY
 * milliseconds while the fragment's autoIncrement or autoDecrement flag stays set; clearing both
 * flags ends the chain.
 */
package com.valnofen.lytmobile.fragments;

// repeats the temperature step while a +/- button is held down
class RepetitiveUpdater implements Runnable {
    
	final NetatmoThermostatDialogFragmentV3 fragment;
	
	RepetitiveUpdater(NetatmoThermostatDialogFragmentV3 fragment) {
		this.fragment = fragment;
	}

    @Override
    public void run() {
        if( fragment.autoIncrement ){
        	fragment.incrementTemp();
        	fragment.repeatUpdateHandler.postDelayed(new RepetitiveUpdater(fragment), fragment.REPEAT_DELAY );
        }
        else if( fragment.autoDecrement ){
        	fragment.decrementTemp();
        	fragment.repeatUpdateHandler.postDelayed( new RepetitiveUpdater(fragment), fragment.REPEAT_DELAY );
        }
    }
}
