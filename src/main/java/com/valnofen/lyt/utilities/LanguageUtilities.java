package com.valnofen.lyt.utilities;

import android.content.Context;
import android.content.res.Configuration;

import com.valnofen.lyt.LytApplication;

import java.util.Locale;

/**
 * Reads a string resource in a given language, whatever the locale of the device.
 */
public class LanguageUtilities {

	public enum Languages {
		ENGLISH, ITALIAN, FRENCH, DEFAULT
	}

	/**
	 * The string resId in the language lang; DEFAULT reads it in the locale of the application.
	 */
	public static String getLocalString(Languages lang, int resId) {
		switch (lang) {
		case ENGLISH:
			return getLocalString(Locale.ENGLISH, resId);
		case ITALIAN:
			return getLocalString(Locale.ITALIAN, resId);
		case FRENCH:
			return getLocalString(Locale.FRENCH, resId);
		default:
			return LytApplication.getAppContext().getString(resId);
		}
	}

	/**
	 * The string resId in the language of locale (the resources of that locale, or the default
	 * ones when the language has none).
	 */
	public static String getLocalString(Locale locale, int resId) {
		Context context = LytApplication.getAppContext();
		Configuration conf = new Configuration(context.getResources().getConfiguration());
		conf.setLocale(locale);
		return context.createConfigurationContext(conf).getString(resId);
	}
}
