package com.valnofen.lyt.protocol.eleps;

import android.provider.Settings;

import com.valnofen.lyt.LytApplication;

/**
 * Keeps the screen brightness in the system setting and a copy of the requested level in the
 * shared settings file.
 */
public class BrightnessUtility extends Utility {
	
	/**
     * Method that sets the value of the screen brightness setting
     * and then saves that value to the settings file.
     *
     * @param   brightness  The value of the desired brightness level of the screen to be set
     *
     * @return	Returns TRUE if setting the brightness was successful
     */
    public static boolean setBrightness(int brightness) {
    	// The 0-100 level is scaled to the system's 0-255 range with integer math, multiplying
    	// first: 50 gives 50*255/100 = 127. Values above 100 are not clamped.
    	Settings.System.putInt(LytApplication.getAppContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness * ElepsConstants.BRIGHTNESS_MAX_LEVEL / 100);
    	// The unscaled 0-100 value is what gets saved, not the 0-255 system value.
    	saveBrightnessLevel(brightness);
    	return true;
    }

    /**
     * Saves the brightness level to the settings file.
     *
     * @param value The value of the brightness level to be saved to the file
     */
    private static void saveBrightnessLevel(int value) {
    	putInt(ElepsConstants.SETTINGS_BRIGHTNESS, value);
    }

    /**
     * Method which retrieves the saved value of the brightness level which was stored in the settings file.
     * If non-existing it returns the maximum brightness level.
     *
     * @return the saved brightness level
     */
    public static int getBrightnessLevel(){
    	// The default is BRIGHTNESS_MAX_LEVEL (255), which is on the system scale, while saved
    	// values are on the 0-100 scale.
    	return getSettings().getInt(ElepsConstants.SETTINGS_BRIGHTNESS, ElepsConstants.BRIGHTNESS_MAX_LEVEL);
    }
}
