/*
 * Singleton that formats the current time and parses strings back into Calendars using one pattern
 * in the default locale. utcSDF is fixed to UTC. gmtSDF keeps the device's default time zone.
 */
package com.valnofen.lyt.utilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SystemDate {

	private static final String DATEFORMAT = "dd-MM-yyyy HH:mm:ss z(Z)";

	private static SystemDate instance;
	private final SimpleDateFormat utcSDF = new SimpleDateFormat(DATEFORMAT, Locale.getDefault());
	private final SimpleDateFormat gmtSDF;

	private SystemDate() {
		utcSDF.setTimeZone(TimeZone.getTimeZone("UTC"));
		gmtSDF = new SimpleDateFormat(DATEFORMAT, Locale.getDefault());
	}

	public static synchronized  SystemDate getInstance() {
		if (instance == null) {
			instance = new SystemDate();
		}
		return instance;
	}

	public String getTimeAndDateGMT() {
		return gmtSDF.format(new Date());
	}

	public String getTimeAndDateUTC() {
		return utcSDF.format(new Date());
	}

	/**
	 * On a parse failure the exception is swallowed and the returned Calendar holds the current
	 * time, so bad input looks like now.
	 */
	public Calendar getCalendarUTC(String s) {
		Calendar rVal = Calendar.getInstance();
		try {
			rVal.setTime(utcSDF.parse(s));
		} catch(Exception e) {
		}
		return rVal;
	}

	public Calendar getCalendarGMT(String s) {
		Calendar rVal = Calendar.getInstance();
		try {
			rVal.setTime(gmtSDF.parse(s));
		} catch(Exception e) {
		}
		return rVal;
	}
}
