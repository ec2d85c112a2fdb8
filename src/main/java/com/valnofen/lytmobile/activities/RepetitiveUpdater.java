/*
 * Runnable for the plus and minus long-press: each run steps the temperature once and reposts a
 * new instance after REPEAT_DELAY while autoIncrement or autoDecrement stays set; increment wins
 * if both are set.
 */
package com.valnofen.lytmobile.activities;

class RepetitiveUpdater implements Runnable {

    final NetatmoThermostatDialogActivity activity;

    RepetitiveUpdater(NetatmoThermostatDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if( activity.autoIncrement ){
            activity.incrementTemp();
            activity.repeatUpdateHandler.postDelayed(new RepetitiveUpdater(activity), activity.REPEAT_DELAY);
        } else if( activity.autoDecrement ){
            activity.decrementTemp();
            activity.repeatUpdateHandler.postDelayed(new RepetitiveUpdater(activity), activity.REPEAT_DELAY);
        }

    }
}
