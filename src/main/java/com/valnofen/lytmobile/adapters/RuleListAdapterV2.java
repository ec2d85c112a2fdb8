/*
 * Lists rules from maps that hold each rule under "rule", drawing a description, a toggle for the
 * rule's active state and a selection highlight. Rows are recycled through a ViewHolder. The
 * toggle's click listener is made once per inflated row and reads the row position from the
 * toggle's tag, which every bind rewrites. Taps go to an OnStateClickListener, and edit mode hides
 * the toggle while keeping its space.
 */
package com.valnofen.lytmobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valnofen.alytuilib.R;
import com.valnofen.lyt.objects.entities.LYT_RuleObj;

import java.util.ArrayList;
import java.util.HashMap;

public class RuleListAdapterV2 extends BaseAdapter {

	private Context ctx;
	private LYT_RuleObj mRule;
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> mRulesList;
	/**
	 * Read during getView, so toggling it affects rows only as they are next bound.
	 */
	private boolean mEditMode = false;
	
	/**
	 * Invoked without a null check on each toggle tap.
	 */
	public OnStateClickListener mStateClickListener; 
	
	public RuleListAdapterV2(Context ctx, ArrayList<HashMap<String, Object>> rulesList, OnStateClickListener onStateClickListener) {
		this.ctx = ctx;
		this.mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mRulesList = rulesList;
		mStateClickListener = onStateClickListener;
	}

	@Override
	public int getCount() {
		return mRulesList.size();
	}

	@Override
	public HashMap<String, Object> getItem(int position) {
		return mRulesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	public void setEditMode(boolean isEditMode){
		mEditMode = isEditMode;
	}
	
	/**
	 * Returns the LYT_RuleObj stored under "rule" at that index, the same object getView draws.
	 */
	public LYT_RuleObj getRuleObj(int index){
		 return (LYT_RuleObj) mRulesList.get(index).get("rule");
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HashMap<String, Object> tmpMap = mRulesList.get(position);
		// Shared scratch field, overwritten each time a row is bound.
		mRule = (LYT_RuleObj) tmpMap.get("rule");
		
		ViewHolder holder;
		
		if (convertView == null) {
			// Inflated with no parent, so no parent-based layout parameters are applied to the row
			// root.
			convertView = mInflater.inflate(R.layout.lyt_list_item_txt_icon, null);
			holder = new ViewHolder();

			holder.displayName = (TextView) convertView.findViewById(R.id.description);
			holder.bgLayout = (RelativeLayout) convertView.findViewById(R.id.bgLayout);
			holder.state = (ToggleButton) convertView.findViewById(R.id.state);
			// activated is read once when the row is inflated and is captured by the listener below, so it
			// is the value passed to OnStateClick for every later tap on this row.
			boolean activated = holder.state.isActivated();
			
			holder.state.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// the row's current position is kept in the tag, since views get recycled
					int position = (Integer) v.getTag();
					mStateClickListener.OnStateClick(position, activated);
				}
			});
			convertView.setTag(holder);
		} 
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.displayName.setText(mRule.getDescription());
		// Written on every bind so the listener made at inflation reports this row's current
		// position.
		holder.state.setTag(Integer.valueOf(position));
		if(mRule.isActive()){
			holder.state.setChecked(true);
		}
		else{
			holder.state.setChecked(false);
		}
		
		
		// Edit mode hides the toggle with INVISIBLE, so the row layout keeps the same width.
		if(mEditMode){
			holder.state.setVisibility(View.INVISIBLE);
		}
		else{
			holder.state.setVisibility(View.VISIBLE);
			holder.state.setTag(Integer.valueOf(position));
		}
		
		//pari o dispari
		//Se l'oggetto è stato selezionato ne modifico il colore di sfondo
		if(tmpMap.get("itemSelected").equals("1"))
		{
			// "itemSelected" must be present in every map. Value "1" applies the even shape plus a
			// parity-based highlight colour on bgLayout.
			convertView.setBackgroundResource(R.drawable.even_trans_white_shape);
			if(position%2==0)
				holder.bgLayout.setBackgroundColor(ctx.getResources().getColor(R.color.list_selected_rulescenario));
			else //disposizione dispari
				holder.bgLayout.setBackgroundColor(ctx.getResources().getColor(R.color.list_selected_rulescenario_odd));
		}else
		{
			// Resets bgLayout so a recycled selected row loses its highlight. Even positions then
			// get the even shape, and odd ones, such as 1, get the odd shape.
			holder.bgLayout.setBackgroundResource(0);
			if(position%2==0)
				convertView.setBackgroundResource(R.drawable.even_trans_white_shape);
			else
				convertView.setBackgroundResource(R.drawable.odd_transl_white_shape);
		}
		return convertView;
	}

	 private class ViewHolder {
		 TextView displayName;
	     RelativeLayout bgLayout;
	     ToggleButton state;
   }
	 
	 /**
	  * Receives the row position and the activated flag the row's listener captured at inflation.
	  */
	 public interface OnStateClickListener {
		 public void OnStateClick(int position, boolean activated);
	 }
}
