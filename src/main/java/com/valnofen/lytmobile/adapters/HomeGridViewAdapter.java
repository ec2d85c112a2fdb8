/*
 * Fills a home-screen grid with at most eight shortcuts. setDateSource copies the caller's items.
 * When there are fewer than eight, it appends the shared SHORT_CUT_ADD_NEW sentinel as the last
 * cell. getView uses IsAddNewObj to draw that sentinel as a plus tile. Every other cell shows an
 * error label, an empty cell, or a scenario's name with a coloured activated or deactivated state.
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
import com.valnofen.lytmobile.connection.ApplicationContext;
import com.valnofen.lytmobile.obj.LYTMobileShortcutObj;

import java.util.ArrayList;

@SuppressLint("WrongViewCast")
public class HomeGridViewAdapter extends BaseAdapter{
	
	static class ViewHolder {
		RelativeLayout bg;
        TextView name;
        TextView info;
        ImageView icon;
    }
	
	/**
	 * Grid capacity; the add tile only fits when there are fewer real shortcuts than this.
	 */
	private final static int SHORTCUT_MAX_NUM = 8;
	
	private LayoutInflater mVi;
	/**
	 * Parsed once per adapter so getView does not parse the colour string on each bind.
	 */
	private int GREEN = Color.parseColor("#009900");
	private ArrayList<LYTMobileShortcutObj> mItems = new ArrayList<LYTMobileShortcutObj>(); 
	
	

	public HomeGridViewAdapter(ArrayList<LYTMobileShortcutObj> items, Context ctx) {
		super();
		setDateSource(items);
		mVi = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Example: 3 items give 4 cells (3 plus the add tile), 8 items give exactly 8 cells with no
	 * add tile, and 12 items keep the first 8. A null argument leaves the current list untouched.
	 */
	public void setDateSource(ArrayList<LYTMobileShortcutObj> items){
		if(items != null){
			// synchronize the update with the adapter
			synchronized (mItems) {
				// A new list object is built instead of clearing in place, and the grid shows it
				// only after notifyDataSetChanged.
				mItems = new ArrayList<LYTMobileShortcutObj>();
				if(items.size() < SHORTCUT_MAX_NUM) {
					mItems.addAll(items);
					mItems.add(LYTMobileShortcutObj.SHORT_CUT_ADD_NEW);
				}
			    else {
			    	// addAll copies the first eight references, so later additions or removals in
			    	// the caller's list do not reach this adapter.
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
		// Identity comparison: only the exact sentinel object counts as the add tile, never an
		// equal copy.
		return (getItem(position) == LYTMobileShortcutObj.SHORT_CUT_ADD_NEW);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LYTMobileShortcutObj theLYTMobileShortcutObj = getItem(position);
		LYT_EntitySuperObj theDevObj = theLYTMobileShortcutObj.getDeviceObj(); 
		
		View view = convertView;
		ViewHolder holder;
		
	    if (view == null) {			     
	        view = mVi.inflate(R.layout.lyt_home_grid_item, parent, false);
	        
	        holder = new ViewHolder();
	        holder.name = (TextView)view.findViewById(R.id.name);
	        holder.info = (TextView)view.findViewById(R.id.info);
	        holder.bg = (RelativeLayout) view.findViewById(R.id.bg);
	        holder.icon = (ImageView)view.findViewById(R.id.icon);
	        
	        view.setTag(holder);
	    }
	    else
	    	holder = (ViewHolder) view.getTag();
	    
	    // Both branches reset the background, icon and text colours, because a recycled cell may
	    // last have shown the other kind of tile.
	    if(IsAddNewObj(position)){
	    	holder.bg.setBackgroundResource(R.color.trans_blue);
	    	// The bitmap is cleared so the plus drawable, set as the background, is not hidden
	    	// behind an old icon.
	    	holder.icon.setImageBitmap(null);
	    	holder.icon.setBackgroundResource(R.drawable.plus_blue);
	    	
	    	holder.name.setText(null);
	    	holder.name.setTextColor(ApplicationContext.getAppContext().getResources().getColor(R.color.color_empty));
	    	
	    	holder.info.setText("SHORTCUT");
	    	holder.info.setTextColor(ApplicationContext.getAppContext().getResources().getColor(R.color.color_empty));
	    	
	    }
	    else{
	    	holder.bg.setBackgroundResource(R.drawable.btn_white_bg);
	    	holder.icon.setImageResource(R.drawable.lyt_logo_error);
	    	holder.icon.setBackgroundResource(R.color.green_light_2);
	    	
	    	holder.info.setTextColor(Color.BLACK);
	    	
	    	holder.name.setTextColor(ApplicationContext.getAppContext().getResources().getColor(R.color.color_empty));
	    	
	    	// Order matters: a config error is checked before missing config info, and both before
	    	// the scenario check. An erroring scenario shows the error label, not its state.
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
				
				// An active scenario gets green "attivato" text and the on icon; otherwise red
				// text and the off icon. Both paths set every field, so no state leaks between
				// recycled cells.
				if(tmpLYT_ScenarioObj.isActivated()){ 
					holder.info.setTextColor(GREEN);
				    holder.info.setText(R.string.attivato);
				    holder.icon.setImageResource(R.drawable.scenario_on);
				}
	            else{
	            	holder.info.setTextColor(Color.RED);
	                holder.info.setText(R.string.deactivated);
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
