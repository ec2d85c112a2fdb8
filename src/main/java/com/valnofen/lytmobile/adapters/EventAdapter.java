/*
 * Feeds a ViewPager with a fragment list supplied by the caller. The page count follows the size
 * of that list. Each page title is resolved from a string resource chosen by position.
 * FragmentPagerAdapter keeps created fragments attached in the FragmentManager, so getItem is only
 * asked for pages that have not been created yet.
 */
package com.valnofen.lytmobile.adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valnofen.alytuilib.R;
import com.valnofen.lytmobile.fragments.onChangePageListener;

import java.util.List;

public class EventAdapter extends FragmentPagerAdapter{
	
	private static int NUM_ITEMS = 3;
	private List<Fragment> listFragments;
	private Activity mActivity;
	private onChangePageListener evListener;

	/**
	 * The activity is kept only to resolve title strings.
	 */
	public EventAdapter(FragmentManager fragmentManager,List<Fragment> listFr, Activity activity) {
    	super(fragmentManager);
    	this.listFragments=listFr;
    	mActivity=activity;
    }
	
    // Returns total number of pages
    @Override
    public int getCount() {
        return listFragments.size();
    }
 
    // Returns the fragment to display for that page
    @Override
    public Fragment getItem(int position) {
    	return listFragments.get(position);
    }
 
    // Returns the page title for the top indicator
    @Override
    public CharSequence getPageTitle(int position) {
    	String title="";
    	// Positions 0 to 3 map to fixed string resources. Any other position falls back to "Page "
    	// plus its number, so position 5 gives "Page 5". Titles are looked up on each call, so
    	// they follow the current locale.
    	switch (position) {
        case 0:
            title=mActivity.getString(R.string.all);

        	break;
        case 1:
            title=mActivity.getString(R.string.macrocategories);
        	break;
       case 2: 
           title=mActivity.getString(R.string.entities);
    	   break;
       case 3:
          title=mActivity.getString(R.string.date);
       	  break;
       default :
    	   title= "Page " + position;
    	   break;
    }
    	
        return title;
    }
    
    public void setOnChangePageListener(onChangePageListener list){
    	this.evListener=list;
    }
}
