/*
 * Builds one list row per ScenarioElementUI. getView reuses a recycled row through a ViewHolder
 * tag and colours it by the element's selection flag. It then fills in the device name, a positive
 * action text and, when the element asks for it, a negative action text. Each action is shown
 * according to its capability type: an RGB value becomes a colour swatch, a list value is parsed
 * from a "mode:detail" string, a numeric value gets a degree suffix, and anything else falls back
 * to the capability description. Taps and long presses on a row are passed by position to the
 * listener given to the constructor.
 */
package com.valnofen.lytmobile.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnofen.alytuilib.R;
import com.valnofen.lyt.capabilities.RGBCapability;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj.ECapabilityName;
import com.valnofen.lytmobile.scenarios.ScenarioElementUI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ScenarioElementListAdapter extends BaseAdapter {

	
	/**
	 * Called from the row listeners set in getView. Both callbacks receive the adapter position of
	 * the tapped row, which the caller can pass to getItem or getDeviceDescription.
	 */
	public interface OnItemlayoutClickListener{
		void OnScenarioEltClick(int position);
		void OnScenarioEltLongClick(int position);
	}
	
	private Context mCtx;
	
	/**
	 * Held by reference, so changes the owner makes to this list appear once the list is redrawn.
	 * getCount, getItem and getView all index into it.
	 */
	private ArrayList<ScenarioElementUI> mScenarioElementList;
	private LayoutInflater mInflater;
	
	private OnItemlayoutClickListener mItemLayoutClickListener;
	
	/**
	 * Text colour of the positive action, parsed once per adapter instead of on every getView
	 * call.
	 */
	private int GREEN = Color.parseColor("#009900");
	
	public ScenarioElementListAdapter(Context ctx, ArrayList<ScenarioElementUI> scenarioOptList, 
			OnItemlayoutClickListener lis)
	{
		mCtx = ctx;
		mInflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mScenarioElementList = scenarioOptList;
		mItemLayoutClickListener = lis;
	}
	
	@Override
	public int getCount() {
		return mScenarioElementList.size();
	}

	@Override
	public ScenarioElementUI getItem(int position) 
	{
		return mScenarioElementList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id only keeps pointing at the same element while
		// the list order stays the same.
		return position;
	}

	
	/**
	 * Gives the caller the same device label that the row's name field shows, for example after a
	 * click callback.
	 */
	public String getDeviceDescription(int position){
		return mScenarioElementList.get(position).getChoosenDev();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		ScenarioElementUI tmpObj = mScenarioElementList.get(position);	
	
		ViewHolder holder;

		// With no recycled row, a new one is inflated and its child views are cached in a
		// ViewHolder tag, so later reuses skip findViewById.
		if (convertView == null)
        {
        	convertView = mInflater.inflate(R.layout.lyt_scenario_single_elt, parent, false);
            
            holder = new ViewHolder();
            holder.devName = (TextView) convertView.findViewById(R.id.deviceNameValue);
            holder.attState = (TextView) convertView.findViewById(R.id.onActionValue);
            holder.deattState = (TextView) convertView.findViewById(R.id.offActionValue);
            holder.NegAction = (LinearLayout) convertView.findViewById(R.id.linea_off);
            holder.ItemLayout = (LinearLayout) convertView.findViewById(R.id.linea0);            
            
            convertView.setTag(holder);   
		}
	    else 
	    {
	        holder = (ViewHolder) convertView.getTag();
	    }
		
		// Listeners are set again on every bind, not only at inflation. A recycled row may have
		// shown another position, and these anonymous classes capture the final position
		// parameter.
		holder.ItemLayout.setOnClickListener( new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if( mItemLayoutClickListener != null)
					mItemLayoutClickListener.OnScenarioEltClick(position);
			}
		});
		
		holder.ItemLayout.setOnLongClickListener( new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if( mItemLayoutClickListener != null)
					mItemLayoutClickListener.OnScenarioEltLongClick(position);
				// Returning true consumes the long press, so the normal click does not fire as
				// well.
				return true;
			}
		});
		
		// The background is set in both branches, so a reused row never keeps the highlight of a
		// previously selected element.
		if( tmpObj.isSelected() )
			holder.ItemLayout.setBackgroundColor(mCtx.getResources().getColor(R.color.blue_light));
		else{
				holder.ItemLayout.setBackgroundColor(Color.TRANSPARENT);
		}	
		
			// Colours and backgrounds are reset first because the RGB branches below paint a
			// swatch background that would otherwise carry over into a reused row.
			holder.attState.setTextColor(GREEN);
			holder.attState.setBackgroundColor(Color.TRANSPARENT);			
			holder.deattState.setTextColor(mCtx.getResources().getColor(R.color.red));
			holder.deattState.setBackgroundColor(Color.TRANSPARENT);
			
			holder.devName.setText(tmpObj.getChoosenDev());
			LYT_CapabilityObj attLYT_CapabilityObj = tmpObj.getChoosenPosAction();
			
			// For an RGB action the text is a fixed label and the background becomes the colour.
			// Indices 0 to 2 of the array are read as red, green and blue, and any failure leaves
			// the transparent background.
			if( attLYT_CapabilityObj.getCapabilityType() == ECapabilityName.SET_COLOR_RGB){
				holder.attState.setText("Att Color");
				JSONArray JArray = attLYT_CapabilityObj.getCapabilityValues();
				try{
					int[] colorArray = RGBCapability.getRGBIntArray(JArray);
				
					holder.attState.setBackgroundColor(Color.rgb(colorArray[0], colorArray[1], colorArray[2]));
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			else if(attLYT_CapabilityObj.getCapabilityType() == ECapabilityName.CAPABILITY_LIST)
			{				
				JSONArray JArray = attLYT_CapabilityObj.getCapabilityValues();
				try
				{
					String action = JArray.getString(0);
					String[] category = action.split(":");
					// Netatmo: show the mode, plus the set temperature in manual mode
					if(attLYT_CapabilityObj.getModuleInfo().equals("NETATMO_MODULE")){
						// For a value such as "manual:21-30" the detail is split on "-" and only
						// its first part is kept, giving "manual: 21°C". Any other mode shows only
						// the mode text.
						if(category[0].equals("manual")){
							String temp[]=category[1].split("-");
							holder.attState.setText(category[0]+": "+temp[0]+"\u00b0C");
						}
						else{
							holder.attState.setText(category[0]);
						}
					}else
					{
						// For other modules, a value of "off" (or one starting "off:") shows just
						// "off". Any other value, for example "20", is shown whole with a degree
						// suffix as "20°C".
						if(category[0].equals("off")){
							holder.attState.setText(category[0]);
						}else{
							holder.attState.setText(action+"\u00b0C");
						}
					}
				}
				catch (JSONException e)
				{					
				}
			}
			else if(attLYT_CapabilityObj.getCapabilityType() == ECapabilityName.SET_VALUE)
			{
				JSONArray JArray = attLYT_CapabilityObj.getCapabilityValues();
				try {
					// The value is formatted as a double, so a stored 21 shows as "21.0°C". A
					// missing or non-numeric value leaves whatever text the view already had.
					holder.attState.setText(JArray.getDouble(0)+"\u00b0C");
				} catch (JSONException e) {
				}
			}			
			else{				
				holder.attState.setText(attLYT_CapabilityObj.getDescription());
			}
			
			// The negative action block is shown only when the element asks for it. GONE removes
			// it from the layout entirely.
			if( tmpObj.isShowNegAction() )
			{
				holder.NegAction.setVisibility(View.VISIBLE);				
				LYT_CapabilityObj deattLYT_CapabilityObj = tmpObj.getChoosenNegAction();
				if( deattLYT_CapabilityObj.getCapabilityType() == ECapabilityName.SET_COLOR_RGB)
				{
					holder.deattState.setText("Deatt Color");
					JSONArray JArray = deattLYT_CapabilityObj.getCapabilityValues();
					try
					{
						int[] colorArray = RGBCapability.getRGBIntArray(JArray);
					
						holder.deattState.setBackgroundColor(Color.rgb(colorArray[0], colorArray[1], colorArray[2]));
					}
					catch(Exception e){
					}					
				}
				else if(deattLYT_CapabilityObj.getCapabilityType() == ECapabilityName.CAPABILITY_LIST)
				{
					// Same parsing as the positive list case, without the module-specific branch.
					JSONArray JArray = deattLYT_CapabilityObj.getCapabilityValues();					
					try
					{
						String action = JArray.getString(0);
						String[] category = action.split(":");
						if(category[0].equals("off")){
							holder.deattState.setText(category[0]);
						}else{
							holder.deattState.setText(action+"\u00b0C");
						}						
					}
					catch (JSONException e)
					{	
					}
				}
				else if(deattLYT_CapabilityObj.getCapabilityType() == ECapabilityName.SET_VALUE){
					JSONArray JArray = deattLYT_CapabilityObj.getCapabilityValues();
					try {
						// The numeric value gets a plain " C" suffix here, so 20.5 shows as "20.5
						// C".
						holder.deattState.setText(JArray.getDouble(0)+" C");
					} catch (JSONException e) {						
					}
				}				
				else{					
					holder.deattState.setText(deattLYT_CapabilityObj.getDescription());
				}					
			}
			else{				
				holder.NegAction.setVisibility(View.GONE);
			}
		return convertView;
	}
	
	/**
	 * Caches a row's child views. It is stored as the row's tag and read back when the row is
	 * reused.
	 */
	static class ViewHolder  
	{
        TextView devName;
        TextView attState;
        TextView deattState;
        LinearLayout NegAction;
        LinearLayout ItemLayout;
    }
}
