/*
 * Holds fixed hardware settings (the 4G hub external storage path and a radio-frequency flag) and
 * a public static hwVersion, which stays null until something assigns it, plus an enum that maps a
 * description text to a hub version.
 */
package it.torrinor.hardware;

public class AlytHardware {
	
	public static final boolean USE_EMULATED_SDCARD_4G = false;
	public static final String EXTERNAL_SDCARD_PATH_4G_HUB = "/storage/sdcard1";
	
	// define if use 868 MHz or 200Mhz frequency settings for CC1110 chip
	public static final boolean cc1110_use_868_200Mhz_frequency_settings = true;
	
	public static enum EHardwareVersion {
		HUB_3G("3G"),
		HUB_4G("4G");
		
		String description;
		
		EHardwareVersion(String desc) {
			this.description = new String(desc);
		}
		
		String getDescription() {
			return new String(this.description);
		}
		
		/**
		 * Compares value with each description using compareTo, so "4G" gives HUB_4G, and any
		 * unmatched text falls back to HUB_3G; a null value throws NullPointerException from
		 * compareTo.
		 */
		public static EHardwareVersion getHardwareVersion(String value) {
			EHardwareVersion rVal = EHardwareVersion.HUB_3G;
			for (EHardwareVersion cycle : EHardwareVersion.values()) {
				if (cycle.getDescription().compareTo(value) == 0) {
					rVal = cycle;
					break;
				}
			}
			return rVal;
		}
	};
	public static EHardwareVersion hwVersion;
}
