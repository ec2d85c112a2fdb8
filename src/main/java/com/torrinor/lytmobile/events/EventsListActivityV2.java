/*
 * Hosts the event list as four swipeable pages kept in step with four action-bar tabs, and loads
 * the events each page shows. A page asks for its data through getList, which stores the page as
 * the result listener, picks a filter (macro category, entity type, date range or none) and starts
 * a background task. GetEvents fetches into the shared eventList field, drops hidden events,
 * updates the subtitle with a count and hands the list back to the stored page. The filter fields
 * (filtro, macro, type, from, to) must be set before the task starts, because doInBackground reads
 * them.
 */
package com.torrinor.lytmobile.events;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.torrinor.lytmobile.R;
import com.torrinor.lytmobile.activities.LYTBasicActivityWithSlidingMenu;
import com.valnofen.lyt.objects.entities.DateObj;
import com.valnofen.lyt.objects.entities.LYT_EventObj_V2;
import com.valnofen.lyt.objects.entities.LYT_EventObj_V2.MacroCategoria;
import com.valnofen.lyt.utilities.ConstantValueLYT.LYT_ENTITY_TYPE;
import com.valnofen.lytmobile.adapters.EventAdapter;
import com.valnofen.lytmobile.connection.ApplicationContext;
import com.valnofen.lytmobile.fragments.EventFragment;
import com.valnofen.lytmobile.fragments.onChangePageListener;
import com.valnofen.lytmobile.fragments.onGetEventsFinishListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

public class EventsListActivityV2 extends LYTBasicActivityWithSlidingMenu implements onChangePageListener{

	private Context thisActivityCtx;
	private EventAdapter mEventsAdapter;
	private ViewPager mViewPager;

	ArrayList<String> fragmentTitle = new ArrayList<String>();
	private static final int FILTER_MENU = 0;
	
	private DateObj from;
	private DateObj to;

	/**
	 * Filter mode read by GetEvents: 1 macro category, 2 date range, 3 entity type, 4 all events;
	 * any other value fetches nothing.
	 */
	private int filtro;
	
	private ActionBar actionBar;
	
	private LYT_EventObj_V2.MacroCategoria macro;
	private LYT_ENTITY_TYPE type;
	
	/**
	 * Page that receives GetEvents results and the Filter menu refresh; it stays null until
	 * getList is first called.
	 */
	private onGetEventsFinishListener fragment;
	
	List<LYT_EventObj_V2.MacroCategoria> listMacro;
	List<LYT_ENTITY_TYPE> listType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.eventviewpager);
		mViewPager = (ViewPager)findViewById(R.id.viewpager);
		
		thisActivityCtx = this;
		
		setSubtitle(R.string.events);
		
		
		actionBar = getActionBar(); 
		// Tab selection moves the pager, and the page-change listener below selects the tab, so
		// both stay in step in either direction.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	
        ActionBar.TabListener tabListener = new ActionBar.TabListener() {

        	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            	
        		mViewPager.setCurrentItem(tab.getPosition());
             	
            }

            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
             }

            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
            }
        };
        
        // The loop runs five times but case 4 has no branch, so exactly four tabs are added,
        // matching the four fragments from thisGetListFragments.
        for (int i=0; i< 5; i++){
	        switch (i){
	        case 0: 
	        	actionBar.addTab(actionBar.newTab().setText(getString(R.string.all)).setTabListener(tabListener));
	        	break;
	        case 1: 
	        	actionBar.addTab(actionBar.newTab().setText("macro").setTabListener(tabListener));
	        	break;
	        case 2: 
	        	actionBar.addTab(actionBar.newTab().setText(getString(R.string.entities)).setTabListener(tabListener));
	        	break;        
	        case 3: 
	        	actionBar.addTab(actionBar.newTab().setText(getString(R.string.date)).setTabListener(tabListener));
	        	break;        
	        
	        }
        }
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                actionBar.setSelectedNavigationItem(position);
            }
        });
        
        List <Fragment> list = thisGetListFragments();
        
		this.mEventsAdapter = new EventAdapter(getSupportFragmentManager(), list, this);		
		this.mEventsAdapter.setOnChangePageListener(this);
		
		mViewPager.setAdapter(mEventsAdapter);
		
		getSlidingMenu().setTouchModeAbove(0);
	    int actionBarHeight = ApplicationContext.obtainActionBarHeight();
		
	    // Top padding is twice the value from obtainActionBarHeight.
	    mViewPager.setPadding(0, actionBarHeight*2, 0, 0);
			   
	}
	
	/**
	 * Returns the pages in tab order: All, Macro, Type, Date. The name passed to each
	 * EventFragment is the type string that getNameList and getList later compare against; only
	 * the last three get this activity as page-change listener.
	 */
	private List<Fragment> thisGetListFragments(){
				EventFragment fragment = new EventFragment("All", this);
				
		        listMacro = MacroCategoria.getAllMacro();
				listType = LYT_ENTITY_TYPE.getAllUIType();
				
		        EventFragment fragmentMacro = new EventFragment("Macro", this);
		        fragmentMacro.setOnChangePageListener(this);
		        EventFragment fragmentType = new EventFragment("Type", this);
		        fragmentType.setOnChangePageListener(this);
		        EventFragment fragmentPeriod = new EventFragment("Date", this);
		        fragmentPeriod.setOnChangePageListener(this);

				List<Fragment> listFrangment = new ArrayList<Fragment>();
				listFrangment.add(fragment);
				listFrangment.add(fragmentMacro);
				listFrangment.add(fragmentType);
				listFrangment.add(fragmentPeriod);
				return listFrangment;
	}
	
	/**
	 * Left empty without calling super, so nothing is written into the bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	} 
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return super.onContextItemSelected(item);
		
	}
	
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu){ 
    	
    	//   AGGIUNTA DINAMICA DEL MENU OPZIONALE
	    	
            menu.add(0, FILTER_MENU, 0, "Filter").setIcon(R.drawable.ic_refresh).setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
            

            return super.onCreateOptionsMenu(menu);
    }	
	
	@Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
    {
		boolean returnValue = false;
		
        switch (item.getItemId())
        {
        	case FILTER_MENU:
        		
        		// Relies on fragment having been set by an earlier getList call; before that it is
        		// null.
        		this.fragment.refresh();
        		
        		returnValue = true;
        	break;

        }
        if ( !returnValue ) returnValue = super.onOptionsItemSelected(item);
        
        return returnValue;
    }
	

	/**
	 * Months arrive zero-based and are shifted by one for DateObj, so mesefrom 0 becomes month 1.
	 */
	public void onDateFilterSet(int annofrom,int mesefrom,int giornofrom,int annoto,int meseto,int giornoto){
		
		this.filtro = 2;
		this.from = new DateObj(giornofrom, mesefrom + 1, annofrom);
		this.to = new DateObj( giornoto, meseto + 1, annoto);
		new GetEvents().execute();


	}
	/**
	 * Loads every event without filtering; the result only updates the subtitle and is not passed
	 * to any page.
	 */
	public void onDateFilterNoSet(){
		
		 DateFilterNoSetTask dateFilterNoSetTask = new DateFilterNoSetTask();
		
		 dateFilterNoSetTask.execute();
		

	}
	/**
	 * Fetches events for a single day; like onDateFilterNoSet, it only sorts the list and updates
	 * the subtitle.
	 */
	public void onOneDateFilterSet(int fromyear, int fromMonthOfYear,int fromdayOfMonth){
		
		 DateObj from = new DateObj(fromdayOfMonth, (( fromMonthOfYear) + 1), fromyear);
		 OneDateFilterSetTask oneDateFilterSetTask = new OneDateFilterSetTask(from);
		
		 oneDateFilterSetTask.execute();
	}
	public void onMacroFilterSet(MacroCategoria m){
		
		this.macro = m;
		this.filtro = 1;
		
		new GetEvents().execute();
		
	}	
	
	public void onTypeFilterSet(LYT_ENTITY_TYPE t){
		
		this.type = t;
		this.filtro = 3;
		
		new GetEvents().execute();
	}
	@Override
	public void onPause() {
		
		super.onPause();
	}
	private ArrayList<LYT_EventObj_V2> eventList;
@Override
public ArrayList<String> getNameList(String type){
	ArrayList<String> list = new ArrayList<String>();
	if(type.equals("Macro")){
		for (MacroCategoria m: listMacro)
			list.add(m.toString(this));
		
		
	}else {
		if (type.equals("Type")){
			for (LYT_ENTITY_TYPE m: listType)
				list.add(m.toString(this));
		}else {
			if (type.equals("Date")){
				list.add(getString(R.string.research_fromdate));
				list.add(getString(R.string.research_todate));

			}
		}
	}
	return list;
}

@Override
public ArrayList<LYT_EventObj_V2> getList(CharSequence string, String type,  onGetEventsFinishListener fr){
	// Sets the result listener and resets eventList to a new empty list; the filter methods start
	// tasks that run later, so the list returned here is that empty list and the real events
	// arrive through getEventsFinish.
	this.fragment = fr;

	this.eventList = new ArrayList<LYT_EventObj_V2>();
	if(type.equals("Macro")){
		for (MacroCategoria m: listMacro){
			// The text is matched against each localized name; with no match, no task is started
			// and the page gets no callback.
			if(string.equals(m.toString(this)))
				{
				onMacroFilterSet(m);
				}
		}
		
	}else {
		if (type.equals("Type")){
			for (LYT_ENTITY_TYPE m: listType){
				if(string.equals(m.toString(this)))
					{
					onTypeFilterSet(m);

					}
			}
		}else {
			if (type.equals("Date")){
				String[] date= new String[2];
				// Expects "day/month/year*day/month/year". More than two parts overflow the
				// two-slot array, and fewer leave date[1] null, which throws in the tokenizer
				// below.
				StringTokenizer Tok = new StringTokenizer((String) string, "*");
				int i=0;
				while (Tok.hasMoreElements()) {
					date[i]=(String)Tok.nextElement();
					i++;

				}
				
				int[] data1 = new int[3];
				Tok = new StringTokenizer(date[0], "/");
				i=0;
				while (Tok.hasMoreElements()) {
					// A non-numeric part throws NumberFormatException, and more than three parts
					// overflow the array.
					data1[i]= Integer.parseInt((String) Tok.nextElement());
					i++;

				}
				int[] data2 = new int[3];
				Tok = new StringTokenizer(date[1], "/");
				i=0;
				while (Tok.hasMoreElements()) {
					data2[i]= Integer.parseInt((String) Tok.nextElement());
					i++;

				}
				// Parts are given in reverse, so "5/2/2013*9/2/2013" becomes DateObj(5, 3, 2013)
				// to DateObj(9, 3, 2013) after the month shift.
				onDateFilterSet(data1[2], data1[1], data1[0], data2[2],data2[1], data2[0]);
			}else {
				if (type.equals("All")){
					this.filtro = 4;
					new GetEvents().execute();
				}
			
			}
		}

	}

	return this.eventList;

	
}	

	//GET FILTERED EVENTS
	
	private class GetEvents extends AsyncTask< Void, String, Void>{

		@Override
		protected void onPreExecute() {
			
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			
			// Reads the filter fields set just before execute; a newer request that changes them
			// while this runs changes what this task fetches.
			switch(filtro){
			
			case 1: 
					eventList = ApplicationContext.pManagerMobile.GetEventsWithMacroCategory(macro);
					break;
			case 2:
					eventList = ApplicationContext.pManagerMobile.GetEventsWith2Dates(from, to);
					break;
			case 3:
				
					eventList = ApplicationContext.pManagerMobile.GetEventsWithTypeDevice(type);
					break;
			case 4: eventList = ApplicationContext.pManagerMobile.getEventList( 0 );
					break;
					
			}
			
			
			/*
			 *	Escludo gli eventi di tipo 100, nascosti all'utente
			 */
			if ( eventList != null ){
				
				// The decrement after removal re-checks the same index, so with types [100, 100,
				// 5] both hidden entries go and 5 stays.
				for ( int index = 0; index < eventList.size(); index++ ){
					
					if ( eventList.get( index ).getTipo() == 100 )
						eventList.remove(index--);
				}
			}
			return null;

		}
		@Override
		protected void onPostExecute(Void result) {
			// Skips all UI work once the activity is finishing, so a late result is dropped.
			if ( !isFinishing() ){
			
				
								
				if ( eventList == null ){
	
					// A null result closes the activity, and the stored page is still called below
					// with null.
					finish();
					
				} else {
					
										
					// The count is added only for a non-empty list, for example "(3)" after three
					// events.
					if ( eventList.size() == 0 )	setSubtitle( R.string.events );
					else 							setSubtitle( getString( R.string.events ) + " (" + eventList.size() + ")" );
				
				}
					
				if (fragment!=null){
					
					fragment.getEventsFinish(eventList);
				}
			}
		}
		@Override
		protected void onCancelled() {
		}
		
	}


/**
 * Holds one date and loads events for that day in the background.
 */
private class OneDateFilterSetTask extends AsyncTask< Void, Void, Void > {
	
	private DateObj date;
	
	OneDateFilterSetTask (DateObj from ){
		
		date = from;
		
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		
		eventList = ApplicationContext.pManagerMobile.GetEventsWithDate( date );

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		
		// Sorts by the element type's natural order; the hidden type-100 events are not removed on
		// this path.
		if ( eventList != null ) Collections.sort( eventList );

		if ( eventList == null || eventList.size() == 0 )	setSubtitle( R.string.events );
		else 							setSubtitle( getString( R.string.events ) + " (" + eventList.size() + ")" );

	}
}


/**
 * Loads all events with page argument 0, the same call GetEvents makes for filtro 4.
 */
private class DateFilterNoSetTask extends AsyncTask< Void, Void, Void >{
	
	@Override
	protected Void doInBackground(Void... params) {
		
		eventList = ApplicationContext.pManagerMobile.getEventList( 0 );
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		
		// Unlike GetEvents, a null list here leaves the activity open and only resets the
		// subtitle.
		if ( eventList != null ) Collections.sort( eventList );

		if ( eventList == null || eventList.size() == 0 )	setSubtitle( R.string.events );
		else 							setSubtitle( getString( R.string.events ) + " (" + eventList.size() + ")" );		
		
	}
}


}
