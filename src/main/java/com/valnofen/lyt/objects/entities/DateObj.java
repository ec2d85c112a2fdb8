/*
 * Holds a named calendar date as separate day, month and year numbers. It is built from a JSON
 * object (with range checks), from plain numbers, or from a name plus numbers. It converts back to
 * JSON, to display strings and to a compact file line. Dates order and compare by year, then
 * month, then day, ignoring the name. It can also give the first or last second of the day as Unix
 * seconds in the device's default time zone.
 */
package com.valnofen.lyt.objects.entities;

import com.valnofen.lyt.utilities.MyLog;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DateObj implements Comparable<DateObj>{

	/**
	 * Keys read by the JSON constructor and written by ToJsonObj. DEFAULTNAME is used by ToJsonObj
	 * when no name was set.
	 */
	public static final String NAME	= "TAG_NAME";
	public static final String DAY		= "TAG_DAY";
	public static final String MONTH	= "TAG_MONTH";
	public static final String YEAR	= "TAG_YEAR";
	public static final String DEFAULTNAME = "SpecialDay";
	
	/**
	 * May be null when built from numbers only; toString, toFileLine and ToJsonObj each handle the
	 * null case.
	 */
	String dayName;
	int iday;
	int imonth;
	int iyear;
	
	public int getDay() {
		return iday;
	}

	public void setDay(int day) {
		this.iday = day;
	}

	public  int getMonth() {
		return imonth;
	}

	public void setMonth(int month) {
		this.imonth = month;
	}

	public int getYear() {
		return iyear;
	}

	public void setYear(int year) {
		this.iyear = year;
	}
	
	/**
	 * All four values are range-checked before any field is assigned: day 1..31, month 1..12, year
	 * above 0. A day that does not exist in its month, such as 31/2, still passes. A missing key
	 * makes these checks throw JSONException before the try block is reached.
	 */
	public DateObj(JSONObject jasondate) throws JSONException, IllegalArgumentException
	{
		// Checking...
		
		if (jasondate.getString(NAME) == null)
			throw new IllegalArgumentException("Error during date's creation: the name is null!");
		
		if (jasondate.getInt(DAY) <= 0 || jasondate.getInt(DAY) > 31)
			throw new IllegalArgumentException("Error during date's creation: the day is wrong!");
		
		if (jasondate.getInt(MONTH) <= 0 || jasondate.getInt(MONTH) > 12)
			throw new IllegalArgumentException("Error during date's creation: the month is wrong!");
		
		if (jasondate.getInt(YEAR) <= 0)
			throw new IllegalArgumentException("Error during date's creation: the year is wrong!");
		
		try{
			dayName = jasondate.getString(NAME);
			iday	= jasondate.getInt(DAY);
			imonth	= jasondate.getInt(MONTH);
			iyear	= jasondate.getInt(YEAR);
		}catch(JSONException ex)
		{
			MyLog.e("DateObj", "Problemi nell'ottenimento di uno dei parametri dal JSON!");
			throw new JSONException("Problemi nell'ottenimento di uno dei parametri dal JSON!");
		}
	}
	
	/**
	 * Performs no range checks; out-of-range values are rejected only later, by ToJsonObj.
	 */
	public DateObj(int d,int m,int y)
	{
		this.iday		= d;
		this.imonth 	= m;
		this.iyear  	= y;
	}
	
	public DateObj(String name,int d,int m,int y)
	{
		this(d,m,y);
		this.dayName	= name;
	}
	
	public String toString()
	{
		if(dayName != null)
			return dayName+" ("+iday+"/"+imonth+"/"+iyear+")";
		else
			return iday+"/"+imonth+"/"+iyear;
	}
	
	/**
	 * The day and month are zero-padded to two digits and the year is appended unpadded, with the
	 * name directly after it and no separator. For example, 5/3/2021 named X gives "05032021X".
	 */
	public String toFileLine()
	{
		String line = "";
		
		if(iday < 10)
			line+="0";
		
		line+=iday;
		
		if(imonth < 10)
			line+="0";
		
		line+=imonth+""+iyear;
		
		if(dayName != null)
			line+=dayName;
		
		return line;
	}

	/**
	 * i starts at 1 ("after"). It is lowered to -1 on the first smaller field, checked in year,
	 * month, day order, or to 0 when all three fields match. For example, 2020 against 2021 gives
	 * -1, and 3/5/2021 against 3/4/2021 gives 1.
	 */
	@Override
	public int compareTo(DateObj d) {
		int i = 1;
		
		if(iyear <= d.iyear)
		{
			if(iyear < d.iyear)
				i = -1;
			
			else
			{
				if(imonth <= d.imonth)
				{
					if(imonth < d.imonth)
						i = -1;
					
					else
						if(iday <= d.iday)
						{
							if(iday < d.iday)
								i = -1;
							else
								i = 0;
						}
				}
			}
		}
		
		return i;
	}

	/**
	 * Only day, month and year are compared, so two dates with different names are equal, matching
	 * compareTo returning 0.
	 */
	@Override
	public boolean equals(Object o)
	{
		boolean b = false;
		DateObj d = (DateObj) o;
		
		b=d.iyear==this.iyear;
		b=b&&(d.imonth==this.imonth);
		b=b&&(d.iday==this.iday);
		
		return b;
	}

	public void setName(String newName) {
		dayName = newName;		
	}
	            
	public String getName()
	{
		return dayName;
	}

	/**
	 * Same format as toString without the name, for example 5/3/2021.
	 */
	public String toDateString() {
		return this.iday+"/"+this.imonth+"/"+this.iyear;
	}

	
	/**
	 * Costruisce un jason object a partire dalle informazioni contenute nella singola data della rules.
	 * 
	 * @throws IllegalArgumentException 
	 */
	public JSONObject ToJsonObj() throws IllegalArgumentException
	{
		JSONObject datejason = new JSONObject();
		
		// The default name is written into the field itself, so after this call getName returns
		// DEFAULTNAME instead of null.
		if(dayName == null)
			dayName = DEFAULTNAME;
		
		if(iday <= 0 || iday > 31 || imonth <= 0 || imonth > 12 || iyear <= 0)
		{
			MyLog.e("DateObj", "Error during jason creation: name is null or date not valid!");
			throw new IllegalArgumentException();
		}
		
		try {
			datejason.put(NAME, dayName);
			datejason.put(DAY, iday);
			datejason.put(MONTH,imonth);
			datejason.put(YEAR, iyear);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return datejason;
	}

	/**
	 * Returns seconds at 00:00:00 when start_of_day is true, otherwise at 23:59:59, in the default
	 * time zone, or -1 if building the time throws. The month is reduced by 1 because Calendar
	 * months count from 0. set leaves the current milliseconds in place, but integer division by
	 * 1000 drops them.
	 */
	public long getUnixTimeSeconds(boolean start_of_day)
	{
		long rVal = -1;
		int H = start_of_day ? 0 : 23;
		int m = start_of_day ? 0 : 59;
		int s = start_of_day ? 0 : 59;
		try{
			Calendar c = Calendar.getInstance(TimeZone.getDefault());
			c.set(this.iyear, this.imonth-1, this.iday, H, m, s);
			rVal = c.getTimeInMillis()/1000;
		}catch(Exception ex){}

		return rVal;

	}
	
}
