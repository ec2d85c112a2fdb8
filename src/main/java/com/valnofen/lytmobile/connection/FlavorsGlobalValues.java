package com.valnofen.lytmobile.connection;

/**
 * Static per-flavor switches that are read throughout the app; each flavor is expected to set them
 * before they are used.
 */
public class FlavorsGlobalValues {
	
	/**
	 * Has no initializer, so it stays 0 until the running flavor assigns a color.
	 */
	public static int DialogColor;

	/** 
	  * 1. MarginActionBarDisabled:
	  * indicates if the top of each fragment has a margin to avoid the action bar.
	  */
	public static boolean MarginActionBarDisabled = false;
	
	/** 
	  * 2. Defines if a menu item has icon or not.
	 */
	public static boolean SlidingMenuWithIcons = false; 
	
	/**
	 * 3. Defines if the user and the scenario tabs are present in the ActivityAddEditScenario.
	 */
	public static boolean IfOnlyRule = false;
	
	/**
	 * 4. This boolean is used to enable or disable the cancel registration in the CustomTitlebar. 
	 */
	public static boolean CancelRegistrationEnabled = true;
	
	/**
	 * 5. This boolean is used to enable or disable the insertion of taxcode in the registration
	 */
	public static boolean RegistrationTaxcode = false;
	
	/**
	 * 6. This boolean is used to enable or disable the insertion of location in the registration
	 */
	public static boolean RegistrationLocation = true;
	
	/**
	 * 7. This boolean is used to enable or disable the insertion of telephone number in the registration
	 */
	public static boolean RegistrationTelephone = true;
	
	/**
	 * 8. This boolean is used to enable or disable the check of the SD card.
	 */
	public static boolean ignore_check_sdcard = false;

	/**
	 * This boolean is used to enable or disable the audio with video
	 */
	public static boolean AudioRecordingEnabled = false;
	
	/**
	 * This boolean is used to enable or disable the integrated accept contract call.
	 */
	public static boolean AcceptContractEnabled = false;
	
	/**
	 * This boolean is used to enable or disable the complex password usage.
	 */
	public static boolean ComplexPasswordEnabled = false;
	
	/**
	 * This boolean is used to enable or disable the sim check during the login operations.
	 */
	public static boolean SimCheckEnabled = false;
	
	/**
	 * Placeholder text that must be replaced at startup before anything reads the package name.
	 */
	public static String PackageName = "must be setted in application context";
	
	/**
	 * A relative path; it still needs a host prepended before it can be opened.
	 */
	public static String ForgotPasswordLink = "/myaccount/EN/forgot_password.php";
}
