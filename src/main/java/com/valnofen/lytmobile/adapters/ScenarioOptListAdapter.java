/*
 * Shows the options of one scenario. Position 0 holds the scenario description under
 * SECNARIO_DESCRIPTION, and later positions hold a LYT_MobileDeviceActionComboObj under
 * DEV_ACT_COMBO_Obj. getView renders the first row as a label plus the description text. Every
 * other row shows the device name, its first action and, if the combo has more than one action,
 * its second. The per-row description getters return an empty string for position 0 and read from
 * the combo otherwise, while get/setScenarioDescription always work on the first map.
 */
package com.valnofen.lytmobile.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnofen.alytuilib.R;
import com.valnofen.lyt.capabilities.RGBCapability;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj.ECapabilityName;
import com.valnofen.lytmobile.obj.LYT_MobileDeviceActionComboObj;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class ScenarioOptListAdapter extends BaseAdapter {
	
	public static final String DEV_ACT_COMBO_Obj = "DeviceActionComboObj";
	public static final String SECNARIO_DESCRIPTION = "scenario_description";

	/**
	 * A row is highlighted when this key maps to the string "1".
	 */
	public static final String ITEM_SELECTED = "itemSelected";
	
	private Context mCtx;
	
	private ArrayList<HashMap<String, Object>> mScenarioOptList;
	private LayoutInflater mInflater;
	
	private int GREEN = Color.parseColor("#009900");
	
	public ScenarioOptListAdapter(Context ctx, ArrayList<HashMap<String, Object>> scenarioOptList)
	{
		mCtx = ctx;
		mInflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mScenarioOptList = scenarioOptList;
	}
	
	@Override
	public int getCount() {
		return mScenarioOptList.size();
	}

	@Override
	public HashMap<String, Object> getItem(int position) {
		return mScenarioOptList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}
	
	public LYT_MobileDeviceActionComboObj getDeviceActionComboObj(int position)
	{
		return (LYT_MobileDeviceActionComboObj)mScenarioOptList.get(position).get(DEV_ACT_COMBO_Obj);
	}

	
	public String getDeviceDescription(int position){
		// Position 0 is the description row and carries no combo object, so an empty string is
		// returned instead.
		if( position == 0)
			return "";	
		else{
			LYT_MobileDeviceActionComboObj tmpObj = (LYT_MobileDeviceActionComboObj)mScenarioOptList.get(position).get(DEV_ACT_COMBO_Obj);
			return tmpObj.getDevDescription();
		}
	}
	
	public String getAttActionDescription(int position){
		if( position == 0)
			return "";
		else
		{
			LYT_MobileDeviceActionComboObj tmpObj = (LYT_MobileDeviceActionComboObj)mScenarioOptList.get(position).get(DEV_ACT_COMBO_Obj);
			return tmpObj.getFristDeviceActionObj().getDescription();
		}
	}
	
	public String getDeattActionDescription(int position){
		if( position == 0)
			return "";
		else
		{
			String retVal = "";
			LYT_MobileDeviceActionComboObj tmpObj = (LYT_MobileDeviceActionComboObj)mScenarioOptList.get(position).get(DEV_ACT_COMBO_Obj);
			// Only a combo with at least two actions has one at index 1 to describe. Otherwise the
			// empty default is returned.
			if( tmpObj.getActionCount() > 1 )
				retVal = tmpObj.getActionList().get(1).getDescription();
			return retVal;
		}
	}
	
	public String getScenarioDescription(){
		// Requires a non-empty list whose first map holds the description key.
		return mScenarioOptList.get(0).get(SECNARIO_DESCRIPTION).toString();
	}
	
	public void setScenarioDescription(String description){
		// Writes into the shared first map, so the new text appears in the list on the next
		// redraw.
		mScenarioOptList.get(0).put(SECNARIO_DESCRIPTION, description);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		HashMap<String, Object> tmpMap = mScenarioOptList.get(position);	
		LYT_MobileDeviceActionComboObj devActCombo= (LYT_MobileDeviceActionComboObj)tmpMap.get(DEV_ACT_COMBO_Obj);	
			
		ViewHolder holder;
		
		if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.lyt_scenario_opt_layout, parent, false);
            
            holder = new ViewHolder();
            holder.devName = (TextView) convertView.findViewById(R.id.devName);
            holder.attState = (TextView) convertView.findViewById(R.id.attState); 
            holder.deattState = (TextView) convertView.findViewById(R.id.deattState);
            
            holder.bgLayout = (RelativeLayout)convertView.findViewById(R.id.bg_layout);
           
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
		
        // Comparing with "1".equals means a missing flag simply counts as unselected. Unselected
        // rows alternate by parity, so row 2 gets the even colour and row 3 the odd one.
        if( "1".equals(tmpMap.get(ITEM_SELECTED) ))
			holder.bgLayout.setBackgroundColor(Color.CYAN);
		else{
			if( position % 2 == 0)
				holder.bgLayout.setBackgroundResource(R.color.even_row_white);
			else 
				holder.bgLayout.setBackgroundResource(R.color.odd_row_white);
		}
		
		
		
		// the first row holds the scenario description
		if( position == 0){
			// Colours are reset because a reused view may come from a device row with green text
			// or a colour swatch. The second action view is hidden because this row has none.
			holder.attState.setBackgroundColor(Color.TRANSPARENT);
			holder.attState.setTextColor(Color.BLACK);			
			holder.deattState.setVisibility(View.GONE);
			
			holder.devName.setText(mCtx.getString(R.string.description));			
			holder.attState.setText((tmpMap.get(SECNARIO_DESCRIPTION).toString()));
		}
		else{
			// Each device row starts from green text and transparent swatches. The RGB branches
			// below may then repaint those backgrounds.
			holder.attState.setTextColor(GREEN);
			holder.attState.setBackgroundColor(Color.TRANSPARENT);			
			holder.deattState.setBackgroundColor(Color.TRANSPARENT);
			
			holder.devName.setText(devActCombo.getDevDescription());
			LYT_CapabilityObj attLYT_CapabilityObj = devActCombo.getFristDeviceActionObj();
			
			if( attLYT_CapabilityObj.getCapabilityType() == ECapabilityName.SET_COLOR_RGB ){
				holder.attState.setText("Att Color");
				JSONArray JArray = attLYT_CapabilityObj.getCapabilityValues();
				try{
					// Indices 0 to 2 of the array become red, green and blue. On any failure the
					// label stays and the background remains transparent.
					int[] colorArray = RGBCapability.getRGBIntArray(JArray);
				
					holder.attState.setBackgroundColor(Color.rgb(colorArray[0], colorArray[1], colorArray[2]));
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			else{
				holder.attState.setText(attLYT_CapabilityObj.getDescription());
			}
			
			// The second action is shown only when the combo has more than one. Hiding it
			// otherwise also clears a reused view that had shown one.
			if( devActCombo.getActionCount() > 1)
			{
				holder.deattState.setVisibility(View.VISIBLE);				
				LYT_CapabilityObj deattLYT_CapabilityObj = devActCombo.getActionList().get(1);
				if( deattLYT_CapabilityObj.getCapabilityType() == ECapabilityName.SET_COLOR_RGB)
				{
					holder.deattState.setText("Deatt Color");
					JSONArray JArray = deattLYT_CapabilityObj.getCapabilityValues();
					try{
						int[] colorArray = RGBCapability.getRGBIntArray(JArray);
					
						holder.deattState.setBackgroundColor(Color.rgb(colorArray[0], colorArray[1], colorArray[2]));
					}catch(Exception e){
						e.printStackTrace();
					}					
				}
				else{					
					holder.deattState.setText(deattLYT_CapabilityObj.getDescription());
				}					
			}
			else{				
				holder.deattState.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	
	/**
	 * Caches the row's child views, stored as the row's tag and read back on reuse.
	 */
	static class ViewHolder  
	{
        TextView devName;
        TextView attState;
        TextView deattState;
        RelativeLayout bgLayout;
    }
}
