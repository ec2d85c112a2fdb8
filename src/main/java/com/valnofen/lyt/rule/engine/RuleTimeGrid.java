/*
 * Holds 24 slot start times for each of eight day rows (Monday to Sunday, then a special day) and
 * tells whether a rule is active at a given moment. The grid is read from a TIMEGRID JSON array,
 * or is the default where slot i starts at i:00 if that array is absent or invalid; toJson writes
 * the same shape back. isActive maps a moment to a day row and slot and reads that cell from the
 * caller's boolean calendar.
 */
package com.valnofen.lyt.rule.engine;

import com.valnofen.lyt.specialdays.database.specialDaysDbController;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RuleTimeGrid {
	
	final private static int DAYS = 8;
	final private static int HOURS = 24;
	
	final private static String TAG_TIMEGRID = "TIMEGRID";
	
	RuleTimeStamp[][] grid;
	
	private class RuleTimeStamp{
		int h;
		int m;
		/**
		 * Accepts hour 0..23 and minute 0..59 only; anything else throws, which sends the grid
		 * constructor to its default.
		 */
		RuleTimeStamp(int hour, int minute) throws Exception{
			if (hour<0 || hour>HOURS-1 || minute<0 || minute>60-1)
				throw new Exception("hour/minute out of range");
			h = hour;
			m = minute;
		}
		JSONArray toJson(){
			JSONArray rVal = new JSONArray();
			rVal.put(h);
			rVal.put(m);
			return rVal;
		}
	}
	
	public RuleTimeGrid(){
		this(null);
	}
	
	public RuleTimeGrid(JSONObject jgrid) {

		grid = new RuleTimeStamp[DAYS][HOURS];

		boolean bInit = false;
		
		// Any failure leaves bInit false: a missing key, fewer than 8 days or 24 slots, a bad
		// time, or a failed checkGrid.
		if (jgrid!=null)
		try {
			JSONArray jdayArray = jgrid.getJSONArray(TAG_TIMEGRID);
			for (int day=0; day<DAYS; ++day){
				JSONArray jday = jdayArray.getJSONArray(day);
				for (int hour=0; hour<HOURS; ++hour) {
					JSONArray jtimestamp = jday.getJSONArray(hour);
					int h = jtimestamp.getInt(0);
					int m = jtimestamp.getInt(1);
					grid[day][hour] = new RuleTimeStamp(h,m);
				}
			}
			if (!checkGrid())
				throw new Exception();
			bInit = true;
		}
		catch(Exception e) {
			bInit = false;
		}
		
		// In the default grid slot h starts at h:00 on every day, e.g. slot 14 starts at 14:00,
		// which passes checkGrid.
		if (!bInit)
			try {
				for (int hour=0; hour<HOURS; ++hour)
					for (int day=0; day<DAYS; ++day)
						grid[day][hour] = new RuleTimeStamp(hour,0);
			}
		catch(Exception e) {}
	}
	
	public JSONObject toJson(){
		JSONObject rVal = new JSONObject();
		JSONArray jdayArray = new JSONArray();
		for(int day=0; day<DAYS; ++day) {
			JSONArray jday = new JSONArray();
			for(int hour=0; hour<HOURS; ++hour) {
				jday.put(grid[day][hour].toJson());	
			}
			jdayArray.put(jday);
		}
		try {
			rVal.put(TAG_TIMEGRID, jdayArray);
		} catch (JSONException e) {
		}
		
		return rVal;
	}
	
	private boolean checkGrid(){
		boolean bRet = false;
		for (int day=0; day<DAYS; ++day)
			for (int hour=1; hour<HOURS; ++hour)
				try {
						int h1 = grid[day][hour-1].h;
						int m1 = grid[day][hour-1].m;
						int h2 = grid[day][hour].h;
						int m2 = grid[day][hour].m;
						// Rejects equal or earlier times: [8,0] followed by [8,0] or by [7,59]
						// fails, while [8,0] followed by [8,1] passes.
						if (h2<h1 || (h2==h1 && m2<=m1))
							throw new Exception();
					} catch (Exception e) {
						return bRet;
					}
		bRet = true;
		return bRet;
	}
	
	//return 1 if (h1,m1)>(h2,m2)
	//return 0 if (h1,m1)=(h2,m2)
	//return -1 if (h1,m1)<(h2,m2)
	private int timeCompare(int h1, int m1, int h2, int m2){
		int rVal = 0;
		if (h1>h2)
			rVal = 1;
		else if (h1<h2)
			rVal = -1;
		else if (m1>m2)
			rVal = 1;
		else if (m1<m2)
			rVal = -1;
		return rVal;
	}
	
	public boolean isActive(boolean[][] calendar, Calendar cal){
		boolean bRet = false;
		
		//calculate day
		boolean check_previous_day = false; 
		boolean isSpecialDay = specialDaysDbController.getInstance().check(cal);				
		int day;
		if (isSpecialDay)
			day = 7;
		else{
			day = cal.get(Calendar.DAY_OF_WEEK);
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so (day+5)%7 maps Monday 2 to
			// 0 and Sunday 1 to 6.
			day = (day+5)%7;
		}
		
		//calculate hour
		int hour;
		
		int hh,mm;
		hh = cal.get(Calendar.HOUR_OF_DAY);//hour
		mm = cal.get(Calendar.MINUTE);//min
		
		try{
			// Stops at the slot that starts at or before now and whose next slot starts after now;
			// with the default grid 14:30 stops at slot 14. If no slot matches, the loop ends with
			// hour at 23, the last slot of the day.
			for (hour=0; hour<HOURS-1; ++hour){
				int h1 = grid[day][hour].h;
				int m1 = grid[day][hour].m;
				if (hour == 0) {
					//if (hh,mm) is before the first slot of the day we have to check the previous day 
					int check = timeCompare(hh, mm, h1, m1);
					if (check < 0) {
						check_previous_day = true;
						break;
					}
				}
				int h2 = grid[day][hour + 1].h;
				int m2 = grid[day][hour + 1].m;
				if ((timeCompare(hh, mm, h1, m1) >= 0)&&(timeCompare(hh, mm, h2, m2) < 0))
					break;
			}
			
			if (check_previous_day) {
				//check bitmap of the previous day
				cal.add(Calendar.DAY_OF_MONTH, -1); //set day-1
				isSpecialDay = specialDaysDbController.getInstance().check(cal);
				if (isSpecialDay) {
					day = 7;
				} else {
					day = cal.get(Calendar.DAY_OF_WEEK);
					day = (day + 5) % 7; // 0=mon, 1=tue, 2=wed, ... 6=sun
				}
				
				hour = HOURS - 1;//last hour of the day 
			}
			
			// Any exception, such as a calendar array smaller than 8 by 24, leaves the result
			// false.
			bRet = calendar[day][hour];
		}
		catch(Exception e){}
		
		return bRet;
	}
	
}
