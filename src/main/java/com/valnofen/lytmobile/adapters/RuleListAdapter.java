/*
 * Shows a list of rules, each held in a map under the "rule" key, as rows with a description, an
 * active-state checkbox and a selection highlight. getView recycles rows through a ViewHolder. The
 * checkbox listener is created once per inflated row and finds the current position through the
 * checkbox tag, which is rewritten on every bind. Taps are forwarded to an
 * OnCheckBoxClickListener, and edit mode hides the checkbox.
 */
package com.valnofen.lytmobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnofen.alytuilib.R;
import com.valnofen.lyt.objects.entities.LYT_RuleObj;

import java.util.ArrayList;
import java.util.HashMap;

public class RuleListAdapter extends BaseAdapter {

	private Context ctx;
	private LYT_RuleObj mRule;
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> mRulesList;
	/**
	 * Read only in getView, so a change takes effect on the next redraw of each row.
	 */
	private boolean mEditMode = false;
	
	/**
	 * Called without a null check when a checkbox is tapped, so it must be set while checkboxes
	 * are visible.
	 */
	public OnCheckBoxClickListener mCheckBoxClickListener; 
	
	public RuleListAdapter(Context ctx, ArrayList<HashMap<String, Object>> rulesList, OnCheckBoxClickListener onCheckBoxClickListener) {
		this.ctx = ctx;
		this.mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mRulesList = rulesList;
		mCheckBoxClickListener = onCheckBoxClickListener;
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
	 * Same lookup as getView: the LYT_RuleObj stored under "rule" in the map at that index.
	 */
	public LYT_RuleObj getRuleObj(int index){
		 return (LYT_RuleObj) mRulesList.get(index).get("rule");
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HashMap<String, Object> tmpMap = mRulesList.get(position);
		// Scratch field overwritten on each bind; it holds only the rule last drawn, not a per-row
		// value.
		mRule = (LYT_RuleObj) tmpMap.get("rule");
		
		ViewHolder holder;
		
		if (convertView == null) {
			// Inflated with no parent, so the root layout parameters in the XML are not applied
			// against the list.
			convertView = mInflater.inflate(R.layout.lyt_list_item_txt_chkbox, null);
			holder = new ViewHolder();

			holder.displayName = (TextView) convertView.findViewById(R.id.description);
			holder.bgLayout = (RelativeLayout) convertView.findViewById(R.id.bgLayout);
			holder.chkBox = (CheckBox) convertView.findViewById(R.id.chkBox);
			// The position is read from the tag at click time because a recycled row can show a
			// different position than when the listener was made.
			holder.chkBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox)v;
					int position = (Integer) v.getTag();
					mCheckBoxClickListener.onCheckBoxClick(position, cb);
				}
			});
			convertView.setTag(holder);
		} 
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.displayName.setText(mRule.getDescription());
		// Set before the edit-mode check so the tag is current even while the checkbox is hidden.
		holder.chkBox.setTag(Integer.valueOf(position));
		if(mRule.isActive()){
			holder.chkBox.setChecked(true);
		}
		else{
			holder.chkBox.setChecked(false);
		}
		
		
		// INVISIBLE keeps the checkbox's space, so descriptions do not shift when edit mode is
		// toggled.
		if(mEditMode){
			holder.chkBox.setVisibility(View.INVISIBLE);
		}
		else{
			holder.chkBox.setVisibility(View.VISIBLE);
			holder.chkBox.setTag(Integer.valueOf(position));
		}
		
		//pari o dispari
		//Se l'oggetto è stato selezionato ne modifico il colore di sfondo
		if(tmpMap.get("itemSelected").equals("1"))
		{
			// Each map must hold "itemSelected"; "1" marks the row as selected. Selected rows get
			// the even shape, with the highlight colour on bgLayout chosen by parity.
			convertView.setBackgroundResource(R.drawable.even_trans_white_shape);
			if(position%2==0)
				holder.bgLayout.setBackgroundColor(ctx.getResources().getColor(R.color.list_selected_rulescenario));
			else //disposizione dispari
				holder.bgLayout.setBackgroundColor(ctx.getResources().getColor(R.color.list_selected_rulescenario_odd));
		}else
		{
			// Clearing bgLayout removes a highlight that a recycled view may carry. The row shape
			// then alternates, so position 3 gets the odd shape.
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
		 CheckBox chkBox;
   }
	 
	 /**
	  * Receives the tapped row's position and the checkbox itself, whose checked state has already
	  * been toggled by the tap.
	  */
	 public interface OnCheckBoxClickListener {
		 public void onCheckBoxClick(int position, CheckBox cb);
	 }
}
