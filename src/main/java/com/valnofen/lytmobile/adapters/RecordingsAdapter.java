/*
 * Supplies a view pager with a fixed list of fragments and gives the first two pages titles.
 * getCount and getItem read the list passed in, so page order follows list order. getPageTitle
 * uses the activity to look up localized titles.
 */
package com.valnofen.lytmobile.adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.actionbarsherlock.app.SherlockFragment;
import com.valnofen.alytuilib.R;
import com.valnofen.lytmobile.fragments.onChangePageListener;

import java.util.List;

public class RecordingsAdapter extends FragmentPagerAdapter {  
	  
    private List<SherlockFragment> listFragments;  
    private onChangePageListener    rListener;
    private Activity mActivity = null;

    public RecordingsAdapter(FragmentManager fm,  
            List<SherlockFragment> listFr, Activity activity) {  
        super(fm);  
        listFragments = listFr;  
        mActivity     = activity;
    }  
  
    @Override  
    public int getCount() {  
        return listFragments.size();  
    }  
  
    @Override  
    public Fragment getItem(int position) {  
        return listFragments.get(position);  
    }  
  
	@Override
	public CharSequence getPageTitle(int position) 
	{
		String namePage = "";
		// Position 0 is the video page and 1 the audio page. Any other index gets "Page " followed
		// by the number, for example "Page 2".
		switch (position) 
		{

			case 0 :				
					namePage = mActivity.getString(R.string.recording_video);
					break;

			case 1 : 		
					namePage = mActivity.getString(R.string.recording_audio);
					break;
			
			default :
					namePage = "Page " + position;
					break;
		}

		return namePage;
	}  
	
    /**
     * Only stores the listener.
     */
    public void     setOnChangePageListener(onChangePageListener listener)
    {
    	rListener = listener;
    }

}
