package com.valnofen.lyt.event.database;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.objects.entities.LYT_EventObj_V2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Process-wide singleton; every public method except the complex-filter query is synchronized on
 * it, so database calls through it run one at a time.
 */
public class EventController_V2 {
	private static Event_V2_Database db;
	private static final EventController_V2 controller=new EventController_V2();
	
	/**
	 * Deletes the database file by name without touching the instance, so the db reference taken
	 * in the constructor stays as it was.
	 */
	public static void initData(){
		LytApplication.getAppContext().deleteDatabase("LYT_EventDb_V2");
		
	}
	
	public synchronized void deleteAllData(){
		db.deleteAllData();
	}
	
	

	public static EventController_V2 getInstance(){
		return controller;
	}
	
	 /**
	  * Runs once, when the class loads the static controller, so db is set before getInstance
	  * returns.
	  */
	 private EventController_V2(){
		db=Event_V2_Database.getInstance();
	}
	 
	 //save the event into the database
	 public synchronized int saveEvent(LYT_EventObj_V2 event_to_save){
		 // Returns -1 when the insert reports -1 or throws; the exception is swallowed, and the
		 // event's id is set only on success.
		 int id_event_in_db=-1;
		 try{
			 id_event_in_db=db.addEvent(event_to_save);
			 if(id_event_in_db!=-1)
				 event_to_save.setIdEvento(id_event_in_db);
				 
		 }catch (Exception e) {
		}
		return id_event_in_db;
		 
	 }
	 //provide the events still to be sent
	 public synchronized   List<LYT_EventObj_V2> get_event_to_send(){
		 return db.getEventToSend();
		 
	 }
	 public synchronized boolean setEventSent(LYT_EventObj_V2 event_to_save){
		 return db.setLikeSent(event_to_save);
		 
	 }
	 
	 public synchronized boolean setEventSendingPostponed(LYT_EventObj_V2 event_to_save){
		 return db.setLikePostPoned(event_to_save);
	 }
	//update field event_result of an event
	 public synchronized int UpdateEventResultField(int id,String EventResultNewValue){
		 return db.updateResultEvent(id, EventResultNewValue);
	 }
	 
	 //return to the caller all the events stored in local database
	 public synchronized List<LYT_EventObj_V2> GetAllEvents(){
		 return db.getAllEvent();
	 }
	 
	 public synchronized List<LYT_EventObj_V2> lastNEvent(int N) {
		 return db.getLastNEvent(N);		 
	 }
	//return to the caller all the events stored in local database of a certain type
	 public synchronized List<LYT_EventObj_V2> EventsWithType(int eventTypeFilter){
		 return db.getSomeEventsWithType(eventTypeFilter);
	 }	 
	 
	 public synchronized List<LYT_EventObj_V2> EventsWithTypeAndIdDevice(int eventTypeFilter,int idDevice){
		 return db.getSomeEventsWithTypeAndIdDevice(eventTypeFilter,idDevice);
	 }
	 //return to the caller all the events stored in local database of a certain device type
	 public synchronized List<LYT_EventObj_V2> EventsWithTypeDevice(int typeDevice){
		 return db.getSomeEventsWithTypeDevice(typeDevice);
	 }
	 
	//return to the caller all the events stored in local database of a certain result
	 public synchronized List<LYT_EventObj_V2> EventsWithResult(String resultEventFilter){
		 return db.getSomeEventsWithResult(resultEventFilter);
	 }
	
	 public synchronized List<LYT_EventObj_V2> EventsWithDate(String dataEventFilter){
		 return db.getSomeEventsWithDate(dataEventFilter);
	 }
	 
	 public synchronized  List<LYT_EventObj_V2> EventsWithMacroCategory(int categoria){
		 return db.getSomeEventsWithMacro( categoria);
	 }
	 
	 public synchronized List<LYT_EventObj_V2> EventsPostponed(){
		 return db.getPostPonedEvents();
	 }
	 public synchronized ArrayList<LYT_EventObj_V2>EventsWith2Dates(String date1,String date2){
		 return db.getSomeEventsWith2Dates(date1, date2);
	 }
	 
	 public synchronized List<LYT_EventObj_V2> GetAllEventsAfter(Date date_after){
		 return db.getEventsAfter(date_after);
	 }
	 
	 /**
	  * The value is taken as epoch milliseconds, as java.util.Date expects.
	  */
	 public synchronized List<LYT_EventObj_V2> GetAllEventsAfter(long millis){
		 return db.getEventsAfter(new Date(millis));
	 }
	 
	 
	 /**
	  * Not synchronized, unlike the other queries, so it can overlap with writes made through this
	  * controller.
	  */
	 public List<LYT_EventObj_V2> EventsWithComplexFilter(EventFilter_V2 filter)
	 {
		 return db. getEventWithComplexFilter(filter);
	 }
	 

}
