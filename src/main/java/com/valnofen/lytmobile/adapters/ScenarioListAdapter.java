/*
 * Shows scenarios in a list where each row is a HashMap. The map holds the scenario object under
 * SecObj and two string flags under ItemSelected and ChkBoxChecked, where "1" means set. getView
 * fills in the description, shows the checkbox with its stored state unless edit mode is on, and
 * derives the background from row parity and the selection flag. Checkbox taps are reported with
 * their row position to the listener, and getSelectedSecIDs walks every row to collect the ids of
 * the selected scenarios. setEditMode and setDataSource only replace fields, so the owner must
 * trigger a redraw for their effect to show.
 */
package com.valnofen.lytmobile.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnofen.alytuilib.R;
import com.valnofen.lyt.objects.entities.LYT_ScenarioObj;

import java.util.ArrayList;
import java.util.HashMap;

public class ScenarioListAdapter extends BaseAdapter {
	
	/**
	 * Map keys shared with the code that builds the rows. Both flag values are compared against
	 * the string "1".
	 */
	public static final String SecObj = "secObj";
	public static final String ItemSelected = "itemSelected";
	public static final String ChkBoxChecked = "chkBoxChecked";
	
	public interface OnCheckBoxClickListener
	{
		public void onCheckBoxClick(int position, boolean isCheked);
	}
	
	/**
	 * When true, getView hides the checkboxes.
	 */
	private boolean mEditMode = false;
	private Context ctx;	
	
	private ArrayList<HashMap<String, Object>> mScenarioList;
	private LayoutInflater mInflater;
	
	private OnCheckBoxClickListener mCheckBoxClickListener;
	
	public ScenarioListAdapter(Context ctx, ArrayList<HashMap<String, Object>> scenarioList, OnCheckBoxClickListener listener)
	{
		this.ctx =ctx;
		mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mScenarioList = scenarioList;
		mCheckBoxClickListener = listener;
	}

	@Override
	public int getCount() {		
		return mScenarioList.size();
	}
	
	public void setEditMode(boolean isEditMode){
		mEditMode = isEditMode;
	}
	
	public LYT_ScenarioObj getScenarioObj(int position)	{
		 return (LYT_ScenarioObj)mScenarioList.get(position).get(SecObj);		
	}
	
	public int getSecnarioID(int position){
		return getScenarioObj(position).getID();
	}
	
	public void setDataSource(ArrayList<HashMap<String, Object>> scenarioList){
		mScenarioList=scenarioList;		
	}
	
	/**
	 * Returns the ids in list order. An empty list yields an empty result.
	 */
	public ArrayList<Integer> getSelectedSecIDs()	{
		ArrayList<Integer> retVal = new ArrayList<Integer>();
		for( int i = 0;  i < mScenarioList.size(); i++)
		{
			if(isItemSelected(i))
				retVal.add (getSecnarioID(i));
		}
		return retVal;		
	}
	
	public boolean isItemSelected(int position){
		// Every row must carry this key, because a missing one gives null and the equals call then
		// fails. Only the string "1" counts as selected.
		return mScenarioList.get(position).get(ItemSelected).equals("1");	
	}
	
	@Override
	public HashMap<String, Object> getItem(int position) {
		return mScenarioList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		HashMap<String, Object> tmpMap = mScenarioList.get(position);
		final LYT_ScenarioObj tmpLYT_ScenarioObj = (LYT_ScenarioObj)tmpMap.get(SecObj);
		 
		ViewHolder holder;
		
		if (convertView == null)
        {
        	convertView = mInflater.inflate(R.layout.lyt_list_item_txt_chkbox, parent, false);        	
        	holder = new ViewHolder();
        	holder.displayName = (TextView) convertView.findViewById(R.id.description);
        	holder.bgLayout = (RelativeLayout) convertView.findViewById(R.id.bgLayout);
        	holder.chkBox = (CheckBox) convertView.findViewById(R.id.chkBox);
        	
        	// The listener is attached once per inflated row and reads the position from the
        	// checkbox tag. getView refreshes that tag on each bind outside edit mode, so a reused
        	// row reports its current position.
        	holder.chkBox.setOnClickListener( new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox)v;					
					int position = (Integer)v.getTag();
					mCheckBoxClickListener.onCheckBoxClick(position, cb.isChecked());
				}
			});
        	
        	convertView.setTag(holder);
        }
		else {
            holder = (ViewHolder) convertView.getTag();
        }
		
		
		holder.displayName.setText(tmpLYT_ScenarioObj.getDescription());
		// INVISIBLE keeps the checkbox's space, so the text does not shift when edit mode is
		// toggled.
		if( mEditMode== true ){
			holder.chkBox.setVisibility(View.INVISIBLE);
		}
		else
		{
			holder.chkBox.setVisibility(View.VISIBLE);
			holder.chkBox.setTag(position);
			
			if( tmpMap.get(ChkBoxChecked).equals("1"))
				holder.chkBox.setChecked( true );
			else	
				holder.chkBox.setChecked( false );
		}
		
		// Alternating shapes for even and odd rows, so position 3, for example, gets the odd
		// shape.
		if( (position % 2) == 0)      	
			convertView.setBackgroundResource(R.drawable.even_trans_white_shape);
		else 
			convertView.setBackgroundResource(R.drawable.odd_transl_white_shape);		
		
		// A selected row resets the outer background to the even shape and tints the inner layout
		// with a parity-dependent selection colour. Unselected rows clear the tint so a reused row
		// does not keep it.
		if( tmpMap.get(ItemSelected).equals("1") )
		{
			convertView.setBackgroundResource(R.drawable.even_trans_white_shape);
			if( (position % 2) == 0)      	
				holder.bgLayout.setBackgroundColor(ctx.getResources().getColor(R.color.list_selected_rulescenario));			
			else 
				holder.bgLayout.setBackgroundColor(ctx.getResources().getColor(R.color.list_selected_rulescenario_odd));				
		}
		else{		
			 holder.bgLayout.setBackgroundColor(Color.TRANSPARENT);
		}
		
		return convertView;
	}
	
	
	static class ViewHolder  
	{
        TextView displayName;
        RelativeLayout bgLayout;
        CheckBox chkBox;
    }
}
