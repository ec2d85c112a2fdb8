/*
 * Holds criteria for querying stored events: a period in Unix seconds, a device id with protocol
 * type, event type codes, a row limit and an offset. Each constructor fills one kind of criterion.
 * The JSON constructor can fill several, and invalid input makes the constructors throw
 * JSONException. getWhere turns the criteria into an SQL clause suffix with WHERE, ORDER BY id
 * DESC, LIMIT and an optional OFFSET. The limit never exceeds MAX_EVENTS_AT_ONCE.
 */
package com.valnofen.lyt.event.database;

import com.valnofen.lyt.objects.entities.DateObj;
import com.valnofen.lyt.objects.entities.LYT_EventObj_V2;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventFilter_V2 {
	private static final String TAG_PERIOD="period";
	private static final String TAG_DEVICE="device";
	private static final String TAG_EVENT_TYPE_LIST="event_type_list";
	private static final String TAG_LAST_N="last_n";
	private static final String TAG_OFFSET="offset";
	private static final int MAX_EVENTS_AT_ONCE=200;
	/**
	 * -1 marks an unset bound. getWhere adds the period clause only when both bounds are set.
	 */
	private long mPeriodStart=-1;
	private long mPeriodEnd=-1;
	private ArrayList<Integer> mEventType=new ArrayList<Integer>();
	private int mProtType=-1;
	private int mIdDevice=-1;
	private int mLastN=MAX_EVENTS_AT_ONCE;
	private int mOffset=0;
	/**
	 * Zero or negative means the maximum. For example, 0 gives 200, 50 stays 50 and 500 is capped
	 * to 200.
	 */
	public EventFilter_V2(int eventNumber){
		if(eventNumber<=0)
			eventNumber=MAX_EVENTS_AT_ONCE;
		mLastN=eventNumber<MAX_EVENTS_AT_ONCE?eventNumber:MAX_EVENTS_AT_ONCE;
	}
	
	
	public EventFilter_V2(DateObj date1)throws JSONException{
		// Both bounds come from the same DateObj. A null date leaves both at -1, which
		// checkDatesValidity rejects, so the constructor throws.
		mPeriodStart =date1==null?-1:date1.getUnixTimeSeconds(true);
		mPeriodEnd =date1!=null?date1.getUnixTimeSeconds(false):-1;
		if(!(checkDatesValidity()))
			throw new JSONException("date filter error");
		
	}
	
	public EventFilter_V2(DateObj date1, DateObj date2) throws JSONException{
		// A missing end defaults to now in seconds. A missing start becomes 0, which
		// checkDatesValidity rejects, so the constructor throws.
		mPeriodStart =date1==null?0:date1.getUnixTimeSeconds(true);
		mPeriodEnd =date2==null?new Date().getTime()/1000:date2.getUnixTimeSeconds(false);
		if(!checkDatesValidity())
			throw new JSONException("date filter error");
	}	
	
	public EventFilter_V2(LYT_EventObj_V2.MacroCategoria macroCategoria) throws JSONException{
		if(macroCategoria==null)
			throw new JSONException("null category");
		// Each macro category expands to a fixed set of event type codes, which getWhere joins
		// with OR.
		switch (macroCategoria) {
		case MACRO_ADD:
			mEventType.add(LYT_EventObj_V2.TipoEvento.ADDING_DEVICE.GetCode());
			break;
		case MACRO_REMOVE:
			mEventType.add(LYT_EventObj_V2.TipoEvento.REMOVING_DEVICE.GetCode());
			break;
		case MACRO_FAIL:
			mEventType.add(LYT_EventObj_V2.TipoEvento.LOGIN_ERROR.GetCode());
			mEventType.add(LYT_EventObj_V2.TipoEvento.LOGOUT_ERROR.GetCode());
			mEventType.add(LYT_EventObj_V2.TipoEvento.NULL_EVENT.GetCode());
			break;
		case MACRO_LOG:
			mEventType.add(LYT_EventObj_V2.TipoEvento.LOGIN_LOCAL.GetCode());
			mEventType.add(LYT_EventObj_V2.TipoEvento.LOGIN_SERVER.GetCode());
			mEventType.add(LYT_EventObj_V2.TipoEvento.LOGOUT_LOCAL.GetCode());
			mEventType.add(LYT_EventObj_V2.TipoEvento.LOGOUT_SERVER.GetCode());


			break;
		case MACRO_ALARM:
			mEventType.add(LYT_EventObj_V2.TipoEvento.ALLARME.GetCode());
			mEventType.add(LYT_EventObj_V2.TipoEvento.NOT_REACHABLE.GetCode());
			break;
		case MACRO_IDLE:
			mEventType.add(LYT_EventObj_V2.TipoEvento.DEVICE_REPORT.GetCode());
			mEventType.add(LYT_EventObj_V2.TipoEvento.OFF_EVENT.GetCode());
			mEventType.add(LYT_EventObj_V2.TipoEvento.ON_EVENT.GetCode());
			mEventType.add(LYT_EventObj_V2.TipoEvento.START_LIVE.GetCode());
			mEventType.add(LYT_EventObj_V2.TipoEvento.STOP_LIVE.GetCode());
			mEventType.add(LYT_EventObj_V2.TipoEvento.ACTIVATION.GetCode());
			mEventType.add(LYT_EventObj_V2.TipoEvento.DEACTIVATION.GetCode());
			mEventType.add(LYT_EventObj_V2.TipoEvento.VALUE_SETTING.GetCode());
			mEventType.add(LYT_EventObj_V2.TipoEvento.MOVE_EVENT.GetCode());
			mEventType.add(LYT_EventObj_V2.TipoEvento.RIPOSO.GetCode());
			mEventType.add(LYT_EventObj_V2.TipoEvento.INTERNET.GetCode());
			mEventType.add(LYT_EventObj_V2.TipoEvento.REACHABLE.GetCode());
			break;
		case MACRO_EDIT:
			mEventType.add(LYT_EventObj_V2.TipoEvento.ADD_PROG.GetCode());
			mEventType.add(LYT_EventObj_V2.TipoEvento.CHANGE_PROG.GetCode());
			break;
		case MACRO_RULE_EXECUTION:
			mEventType.add(LYT_EventObj_V2.TipoEvento.RULE_ACTIVATION.GetCode());
			break;
		case MACRO_DEBUG:
			mEventType.add(LYT_EventObj_V2.TipoEvento.DEBUG.GetCode());
			break;
		// Reached only by a category with no case above, which is rejected like a null one.
		default:
			throw new JSONException("null category");
		}		
	}
	
	
	public EventFilter_V2(JSONObject jsonToCheck)throws JSONException {
		if(jsonToCheck==null)
			throw new JSONException("Json is null");
		// Each key is optional. If a key is present but malformed, the inner JSONException is
		// caught and replaced by a key-specific message, so the first bad key decides the error.
		if(jsonToCheck.has(TAG_PERIOD)) {
			boolean period_filter_ok=false;
			try{
				JSONArray ArrayOfPeriod = jsonToCheck.getJSONArray(TAG_PERIOD);
				// The period must be exactly [start, end]: both bounds above 0 and end not before
				// start.
				if(ArrayOfPeriod.length()==2) {
					mPeriodStart = ArrayOfPeriod.getLong(0);
					mPeriodEnd= ArrayOfPeriod.getLong(1);
					if(checkDatesValidity())
						period_filter_ok=true;
				}
			}catch (JSONException e) {
				
			}
			if(!period_filter_ok)
				throw new JSONException("Period error");
		}
		
		if(jsonToCheck.has(TAG_DEVICE)) {
			boolean device_filter_ok=false;
			try{
				JSONArray ArrayOfIdDevice = jsonToCheck.getJSONArray(TAG_DEVICE);
				// The array must be exactly [idDevice, protocolType], and the device clause needs
				// both values.
				if(ArrayOfIdDevice.length()==2) {
					mIdDevice=ArrayOfIdDevice.getInt(0);
					mProtType=ArrayOfIdDevice.getInt(1);
					device_filter_ok=true;
				}
			}catch (JSONException e) {
				
			}
			if(!device_filter_ok)
				throw new JSONException("Id device error");
		}
		
		if(jsonToCheck.has(TAG_EVENT_TYPE_LIST)) {
			boolean event_type_filter_ok=false;
			try{
				JSONArray ArrayOfEventType = jsonToCheck.getJSONArray(TAG_EVENT_TYPE_LIST);
				// An empty list is rejected. The codes are appended to any already in mEventType.
				if(ArrayOfEventType.length()>0) {
					for(int i=0; i<ArrayOfEventType.length(); i++)
						mEventType.add(ArrayOfEventType.getInt(i));
					event_type_filter_ok=true;
				}
			}catch (JSONException e) {
				
			}
			if(!event_type_filter_ok)
				throw new JSONException("Event type error");
			}
		
		if(jsonToCheck.has(TAG_LAST_N)) {
			// getInt throws if the value is missing or not numeric. Values of 0 or less are
			// rejected, and larger values are capped, so 500 becomes 200.
			int n=jsonToCheck.getInt(TAG_LAST_N);			
			if(n<=0)
				throw new JSONException("Last_n error");
			mLastN=(n<MAX_EVENTS_AT_ONCE)?n:MAX_EVENTS_AT_ONCE;
		}
		if(jsonToCheck.has(TAG_OFFSET)) {
			// Negative offsets are rejected. An offset of 0 adds no OFFSET clause.
			mOffset=jsonToCheck.getInt(TAG_OFFSET);			
			if(mOffset<0)
				throw new JSONException("Offset error");

		}
	}

	public String getWhere(){
		 ArrayList<String> arrayElements=new ArrayList<String>();
		int indexElements=0;
		 if(mPeriodStart!=-1  && mPeriodEnd!=-1){
			// Bounds are written as quoted literals. For example, 1000 and 2000 give "UnixTime >=
			// '1000' AND UnixTime <= '2000'".
			String qpart="UnixTime >= '"+mPeriodStart+"' AND UnixTime <= '"+mPeriodEnd+"'";
			arrayElements.add(indexElements,qpart);
			indexElements++;
		 }
		 if(mIdDevice!=-1 &&  mProtType!=-1){
			 String qpart="IdDispositivo = "+mIdDevice+" AND deviceProtocolType = "+mProtType;
			 arrayElements.add(indexElements, qpart);
			 indexElements++;
		 }
		if(!mEventType.isEmpty()){
			String qpart=new String();
			for(int i=0;i<mEventType.size();i++){
				// Codes [3,7] give "tipoEvento = 3 OR tipoEvento = 7". The parentheses added below
				// keep this OR from mixing with the AND between clauses.
				qpart+=(i==0?"":" OR ")+"tipoEvento = "+mEventType.get(i);		
			}
			arrayElements.add(indexElements, qpart);
			indexElements++;
		}
		 
		String where=new String();		
		// With the period above, codes [3,7], limit 50 and offset 0, the result is " WHERE
		// (UnixTime >= '1000' AND UnixTime <= '2000') AND (tipoEvento = 3 OR tipoEvento = 7)
		// ORDER BY id DESC  LIMIT 50". With no criteria, only the ORDER BY and LIMIT parts remain.
		for(int i=0;i<arrayElements.size();i++){
			where+=i==0?" WHERE (":" AND (";
			where+=arrayElements.get(i)+") ";
		}
		where+=" ORDER BY id DESC ";
		where+=" LIMIT "+mLastN;
		where+=mOffset!=0?" OFFSET "+mOffset : "";
		return (where);
	}
	
	/**
	 * Both bounds must be positive, so 0 and the -1 marker fail, and an equal start and end pass.
	 */
	private boolean checkDatesValidity(){
		return mPeriodEnd>0 && mPeriodStart>0 && mPeriodEnd>=mPeriodStart;
	}
}
