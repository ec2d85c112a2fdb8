/*
 * Fills the home shortcut strip with at most eight shortcuts. setDateSource caps the list and
 * appends the shared SHORT_CUT_ADD_NEW sentinel when there is room. getView draws the sentinel as
 * an "ADD" tile with no info line. A real shortcut shows an error label, nothing, or a scenario's
 * name with its activation state in green or red.
 */
package com.valnofen.lytmobile.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnofen.alytuilib.R;
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.objects.entities.LYT_ScenarioObj;
import com.valnofen.lytmobile.obj.LYTMobileShortcutObj;

import java.util.ArrayList;

@SuppressLint("WrongViewCast")
public class HomeShorcutViewAdapter extends BaseAdapter{
	
	static class ViewHolder {
		RelativeLayout bg;
        TextView name;
        TextView info;
        ImageView icon;
    }
	
	private final static int SHORTCUT_MAX_NUM = 8;
	
	private LayoutInflater mVi;
	private ArrayList<LYTMobileShortcutObj> mItems = new ArrayList<LYTMobileShortcutObj>(); 
	
	public HomeShorcutViewAdapter(ArrayList<LYTMobileShortcutObj> items, Context ctx) {
		super();
		setDateSource(items);
		mVi = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Example: 5 shortcuts give 6 entries ending with the add tile, and 10 give the first 8 with
	 * no add tile. Null keeps the previous list.
	 */
	public void setDateSource(ArrayList<LYTMobileShortcutObj> items){
		if(items != null){
			// synchronize the update with the adapter
			synchronized (mItems) {
				mItems = new ArrayList<LYTMobileShortcutObj>();
				if(items.size() < SHORTCUT_MAX_NUM) {
					mItems.addAll(items);
					mItems.add(LYTMobileShortcutObj.SHORT_CUT_ADD_NEW);
				}
			    else {
			    	// addAll copies the references out of the subList view, so the adapter no
			    	// longer depends on the caller's list.
			    	mItems.addAll(items.subList(0, SHORTCUT_MAX_NUM));
			    }
			}
		}
	}
	
	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public LYTMobileShortcutObj getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	public boolean IsAddNewObj(int position){
		// Only the sentinel instance itself matches, because the test is reference equality.
		return (getItem(position) == LYTMobileShortcutObj.SHORT_CUT_ADD_NEW);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LYTMobileShortcutObj theLYTMobileShortcutObj = getItem(position);
		LYT_EntitySuperObj theDevObj = theLYTMobileShortcutObj.getDeviceObj(); 
		
		View view = convertView;
		ViewHolder holder;
		
	    if (view == null) {			     
	        view = mVi.inflate(R.layout.lyt_home_shortcut_item, parent, false);
	        
	        holder = new ViewHolder();
	        holder.name = (TextView)view.findViewById(R.id.name);
	        holder.info = (TextView)view.findViewById(R.id.info);
	        holder.bg = (RelativeLayout) view.findViewById(R.id.bg);
	        holder.icon = (ImageView)view.findViewById(R.id.icon);
	        
	        view.setTag(holder);
	    }
	    else
	    	holder = (ViewHolder) view.getTag();
	    
	    if(IsAddNewObj(position)){
	    	holder.bg.setBackgroundResource(R.color.trans_grey);
	    	holder.icon.setImageBitmap(null);
	    	holder.icon.setBackgroundResource(R.drawable.add);
	    	holder.name.setText("ADD");
	    	// The info line is hidden for the add tile, so the non-add branch must make it visible
	    	// again on a recycled view.
	    	holder.info.setVisibility(View.GONE);
	    }
	    else{
	    	holder.bg.setBackgroundResource(R.color.trans_grey);
	    	// Clears the add drawable that a recycled add tile left as the icon background, so
	    	// only the logo image shows.
	    	holder.icon.setBackgroundResource(0);
	    	holder.icon.setImageResource(R.drawable.lyt_logo);
	    	holder.info.setVisibility(View.VISIBLE);
	    	holder.info.setTextColor(Color.WHITE);
	    	// The error case comes first, then missing config info, then the scenario check. A
	    	// shortcut whose device object is null or not a scenario ends with empty texts.
	    	if(theLYTMobileShortcutObj.isConfigError()){
	    		holder.name.setText(R.string.error);
	    		holder.info.setText(null);
	    	}
	    	else if(!theLYTMobileShortcutObj.hasConfigInfo()){
	    		holder.name.setText(null);
		        holder.info.setText(null);
	    	}
	    	else if(theDevObj instanceof LYT_ScenarioObj){
				LYT_ScenarioObj tmpLYT_ScenarioObj = (LYT_ScenarioObj)theDevObj;
				// Each state resets the icon background as well as the image, so the icon is
				// correct whichever tile the view last held.
				if(tmpLYT_ScenarioObj.isActivated()){ 
					holder.info.setTextColor(Color.GREEN);
				    holder.info.setText(R.string.attivato);
				    holder.icon.setBackgroundResource(0);
				    holder.icon.setImageResource(R.drawable.scenario_on);
				}
	            else{
	            	holder.info.setTextColor(Color.RED);
	                holder.info.setText(R.string.deactivated);
	                holder.icon.setBackgroundResource(0);
	                holder.icon.setImageResource(R.drawable.scenario_off);
	            }
				
				holder.name.setText(theDevObj.getDescription());
			}
			else{
				holder.name.setText(null);
				holder.info.setText(null);
			}
	    } 
	    return view;  
	}
}
