/*
 * Adapts a list of RuleElementUI rows into the rows of a rule editor: condition rows, action rows,
 * notification rows, and "+" placeholders for adding more. getView inflates a portrait or
 * landscape row layout and caches its widgets in a ViewHolder. On every bind it resets visibility,
 * texts and click listeners from the row's flags and its chosen capability. Clicks are forwarded
 * to an OnItemlayoutClickListener with the element's own position and IF/notification flags. The
 * element list is shared by reference with the caller, and setDataSource can replace it.
 */
package com.valnofen.lytmobile.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnofen.alytuilib.R;
import com.valnofen.lyt.capabilities.RGBCapability;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj.ECapabilityName;
import com.valnofen.lytmobile.rules.RuleElementUI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class RuleElementListAdapterV3 extends BaseAdapter {
		
	private Context mCtx;
	/**
	 * The list is held by reference, not copied, so changes the caller makes to it show up on the
	 * next redraw.
	 */
	private ArrayList<RuleElementUI> mRuleEltList;
	private LayoutInflater mInflater;
	/**
	 * May be null; every click handler checks it before calling, so a null listener just makes the
	 * rows inert.
	 */
	private OnItemlayoutClickListener mItemLayoutClickListener;
	
	public RuleElementListAdapterV3(Context ctx, ArrayList<RuleElementUI> RuleEltList, OnItemlayoutClickListener onItemLayoutClick) {
		super();
		mCtx = ctx;
		mRuleEltList = RuleEltList;
		mItemLayoutClickListener = onItemLayoutClick;
		mInflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Only swaps the reference. Rows are rebuilt from the new list on the next getView, which for
	 * a visible list means after notifyDataSetChanged.
	 */
	public void setDataSource(ArrayList<RuleElementUI> RuleEltList){
		mRuleEltList = RuleEltList;
	}

	@Override
	public int getCount() {
		return mRuleEltList.size();
	}
	@Override
	public RuleElementUI getItem(int position) {
		return mRuleEltList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports the same id, so the list cannot tell rows apart by id.
		return 0;
	}

	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Callbacks below report tmpObj.getPosition(), the element's own position, rather than the
		// adapter position passed in here.
		final RuleElementUI tmpObj = mRuleEltList.get(position);
		ViewHolder holder;
		
		if (convertView == null) {
			// Orientation is read only when a row is first inflated, so a recycled view keeps
			// whichever layout it was built with.
			int orientation = mCtx.getResources().getConfiguration().orientation;
			
			if(orientation ==  Configuration.ORIENTATION_PORTRAIT)
				convertView = mInflater.inflate(R.layout.lyt_rule_single_elt_v3, parent, false);
			else
				convertView = mInflater.inflate(R.layout.lyt_rule_single_elt_land, parent, false);

			// Every holder field except ifThenLabel is used later without a null check, so both
			// layouts must contain those ids.
			holder = new ViewHolder();
			holder.ifThenLabel = (TextView) convertView.findViewById(R.id.ifThen);
			holder.RemoveButton = (ImageView) convertView.findViewById(R.id.remove);
			holder.isTemporiz = (ImageView) convertView.findViewById(R.id.istempor);
			holder.Choice = (TextView) convertView.findViewById(R.id.singledescription);
			holder.thenComplexChoice = (LinearLayout) convertView.findViewById(R.id.complexDescription);
			holder.thenComplexDev = (TextView) convertView.findViewById(R.id.singleDevice);
			holder.thenComplexAct = (TextView) convertView.findViewById(R.id.device_action);
			convertView.setTag(holder);
		} 
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		// ifThenLabel is null-checked, so a layout without the ifThen view is tolerated.
		if(holder.ifThenLabel!=null){
			if(tmpObj.isShowLabel()){
				holder.ifThenLabel.setVisibility(View.VISIBLE);
				// The IF flag wins over the notification flag; a row that is neither gets the
				// "then" string.
				if(tmpObj.isIF())
					holder.ifThenLabel.setText(mCtx.getString(R.string.se));
				else if(tmpObj.isNotification())
					holder.ifThenLabel.setText("Avvisami");
				else
					holder.ifThenLabel.setText(mCtx.getString(R.string.allora));
				
			}else
				holder.ifThenLabel.setVisibility(View.GONE);
		}
			
		/******************* Gestione della croce per la cancellazione dell'item *******************/
		if(tmpObj.isShowRemoveButton())
		{
			// The listener is set again on each bind, so it always captures the element currently
			// shown in this recycled view.
			holder.RemoveButton.setVisibility(View.VISIBLE);
			holder.RemoveButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mItemLayoutClickListener!=null)
					{
						mItemLayoutClickListener.OnRemoveClick(tmpObj.getPosition(), tmpObj.isIF(), tmpObj.isNotification(), tmpObj.getChoosenDev());
					}
				}
			});
		}else
		{
			// INVISIBLE rather than GONE keeps the button's space, so labels stay aligned whether
			// or not a row can be removed.
			holder.RemoveButton.setVisibility(View.INVISIBLE);
		}
		
		/******************* Gestione icona temporizzazione *******************/
		if(tmpObj.isIF())
		{
			// The timer icon is shown only for an action row that is not a notification and not a
			// "+" placeholder, and whose time is above zero. For example, time 5 shows it and time
			// 0 hides it.
			holder.isTemporiz.setVisibility(View.INVISIBLE);
		}else
			if(tmpObj.isNotification())
		{
				holder.isTemporiz.setVisibility(View.INVISIBLE);
			
		}else
			if(tmpObj.isAdd())
		{
			holder.isTemporiz.setVisibility(View.INVISIBLE);
		}else
			if(tmpObj.getTime()>0)
		{
			holder.isTemporiz.setVisibility(View.VISIBLE);
		}else
		{
			holder.isTemporiz.setVisibility(View.INVISIBLE);
		}
		
		// Reset on every bind because the notification branch below hides it and the view may be
		// recycled.
		holder.thenComplexAct.setVisibility(View.VISIBLE);
		/******************* DISEGNO LE DESCRIZIONI QUANDO NON SONO AGGIUNTE ALLE CAPABILITY  *******************/
		if((tmpObj.isAdd()) && (!tmpObj.isNotification()) || (tmpObj.isAdd()) && (tmpObj.isNotification()) && (tmpObj.getPosition() <3)){
			holder.thenComplexChoice.setVisibility(View.GONE);
			holder.Choice.setVisibility(View.VISIBLE);
			holder.Choice.setText("+");
			// The row's flags choose the add callback: IF first, then notification, otherwise the
			// action add.
			holder.Choice.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mItemLayoutClickListener!=null)
					{
						if(tmpObj.isIF())
							mItemLayoutClickListener.AddRuleEltIfClick();
						else
						if (tmpObj.isNotification())
							mItemLayoutClickListener.AddNotification();
						else{
							mItemLayoutClickListener.AddRuleEltThenClick();
						}
					}
				}
			});
		}
		else if(tmpObj.isTimeBand()){
			// Time-band rows show a fixed label and open the element like any other rule element.
			holder.thenComplexChoice.setVisibility(View.GONE);
			holder.Choice.setVisibility(View.VISIBLE);
			holder.Choice.setText(mCtx.getString(R.string.time_band));
			holder.Choice.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mItemLayoutClickListener!=null)
					{
						mItemLayoutClickListener.OnRuleEltClick(tmpObj.getPosition(), tmpObj.isIF());
					}
				}
			});
		}
		else if(!tmpObj.isNotification())
		{
			// ClickV is the view that receives the open-element listener: the composite layout for
			// typed capabilities, the plain Choice text otherwise.
			View ClickV;
			// Clears any colour left from an RGB row that previously used this recycled view.
			holder.thenComplexAct.setBackgroundColor(Color.TRANSPARENT);
			// RGB rows show "device: description" and paint the action label in the chosen colour,
			// with red, green and blue taken from the first three ints.
			if(tmpObj.getChoosenCap().getCapabilityType() == ECapabilityName.SET_COLOR_RGB)
			{
				holder.thenComplexChoice.setVisibility(View.VISIBLE);
				holder.thenComplexDev.setText(tmpObj.getChoosenDev() + ": ");
				
				holder.thenComplexAct.setText(tmpObj.getChoosenCap().getDescription());
								
				holder.Choice.setVisibility(View.GONE);
				ClickV = holder.thenComplexChoice;
				
				JSONArray JArray = tmpObj.getChoosenCap().getCapabilityValues();
				
				int colorArray[];
				// Any failure while reading the RGB values, including an array shorter than 3, is
				// swallowed. The label then stays transparent.
				try {
					colorArray = RGBCapability.getRGBIntArray(JArray);
					holder.thenComplexAct.setBackgroundColor(Color.rgb(colorArray[0], colorArray[1], colorArray[2]));
				} catch (Exception e) {
				}
			}
			else
			if(tmpObj.getChoosenCap().getCapabilityType() == ECapabilityName.CAPABILITY_LIST)
			{
				// Only the first capability value is shown, followed by the suffix literal. An
				// empty array throws JSONException, which leaves the label with its previous text.
				JSONArray JArray = tmpObj.getChoosenCap().getCapabilityValues();
				holder.thenComplexChoice.setVisibility(View.VISIBLE);
				String s = tmpObj.getChoosenDev();
				// Device names are cut to at most 20 characters. A 22-character name keeps its
				// first 20; shorter names are unchanged.
				s = s.substring(0, Math.min(s.length(),20));
				
				holder.thenComplexDev.setText(s);
				try {
					holder.thenComplexAct.setText(JArray.getString(0)+ "\ufffdC");
				} catch (JSONException e) {
				}
				
				holder.Choice.setVisibility(View.GONE);
				ClickV = holder.thenComplexChoice;
			}
			else
			if(tmpObj.getChoosenCap().getCapabilityType() == ECapabilityName.COMPLEX)
			{
				JSONArray JArray = tmpObj.getChoosenCap().getCapabilityValues();
				holder.thenComplexChoice.setVisibility(View.VISIBLE);
				String s = tmpObj.getChoosenDev();
				s = s.substring(0, Math.min(s.length(),20));
				
				holder.thenComplexDev.setText(s);
				try {
					// The text is built as description, first value, second value, and the unit
					// name, separated by spaces. Fewer than two values throws and the label keeps
					// its old text.
					holder.thenComplexAct.setText(tmpObj.getChoosenCap().getDescription()+ " " +JArray.getString(0)+ " "+JArray.getString(1)+" "+ tmpObj.getChoosenCap().geteValueUnit().name);
				} catch (JSONException e) {
				}
				
				holder.Choice.setVisibility(View.GONE);
				ClickV = holder.thenComplexChoice;
			}
			else
				if(tmpObj.getChoosenCap().getCapabilityType() == ECapabilityName.THREE_STATE || tmpObj.getChoosenCap().getCapabilityType() == ECapabilityName.BOOLEAN_STATE
					|| tmpObj.getChoosenCap().getCapabilityType() == ECapabilityName.SWITCH || tmpObj.getChoosenCap().getCapabilityType() == ECapabilityName.SET_VALUE
					|| tmpObj.getChoosenCap().getCapabilityType() == ECapabilityName.THREE_STATE)
			{
				JSONArray JArray = tmpObj.getChoosenCap().getCapabilityValues();
				holder.thenComplexChoice.setVisibility(View.VISIBLE);
				String s = tmpObj.getChoosenDev();
				s = s.substring(0, Math.min(s.length(),20));
				
				holder.thenComplexDev.setText(s);
				try {
					// With a default capability, the text reads as the first value, then the time
					// in seconds, then the default's first value. For example: "ON 30s - after:
					// OFF".
					if(tmpObj.getDeafaultCap() != null)
					{
						JSONArray JArray1 = tmpObj.getDeafaultCap().getCapabilityValues();
						
						holder.thenComplexAct.setText(JArray.getString(0) + " "+ tmpObj.getTime() + "s - after: "+ JArray1.getString(0));
					}
					else
					{
						holder.thenComplexAct.setText(tmpObj.getChoosenCap().getDescription() + " = " + JArray.getString(0));
					}
				} catch (JSONException e) {
				}
				
				holder.Choice.setVisibility(View.GONE);
				
				ClickV = holder.thenComplexChoice;
			}
			else{
				// Any other capability type uses the single Choice text instead of the
				// device/action pair, with the same timed "after" wording when a default
				// capability exists.
				holder.thenComplexChoice.setVisibility(View.GONE);
				holder.Choice.setVisibility(View.VISIBLE);
				if(tmpObj.getDeafaultCap()!=null)
				holder.Choice.setText(tmpObj.getChoosenDev() + ": " + tmpObj.getChoosenCap().getDescription()+" " +tmpObj.getTime() + "s - after: " + tmpObj.getDeafaultCap().getDescription());
				else
					holder.Choice.setText(tmpObj.getChoosenDev() + ": " + tmpObj.getChoosenCap().getDescription());
				ClickV = holder.Choice;
			}
			
			// One listener serves all typed capability branches, opening the element with its
			// position and IF flag.
			ClickV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mItemLayoutClickListener != null) {
						mItemLayoutClickListener.OnRuleEltClick(tmpObj.getPosition(), tmpObj.isIF());
					}
				}
			});
		}
		
		else{
			// Only this branch hides thenComplexAct, which is set visible again before the
			// branches on every bind, while thenComplexChoice is hidden here too.
			holder.thenComplexChoice.setVisibility(View.GONE);
			holder.Choice.setVisibility(View.VISIBLE);
			// Notification rows show only the device name and clear the click listener, so a
			// recycled view cannot keep an earlier row's handler.
			holder.Choice.setText(tmpObj.getChoosenDev());
			holder.Choice.setOnClickListener(null);
			holder.thenComplexAct.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Callbacks fired by row clicks. Positions passed are the element's own getPosition() values,
	 * not adapter positions.
	 */
	public interface OnItemlayoutClickListener {
		/**
		 * Definisco l'interfaccia per lo scatenamento dell'evento onClick per l'oggetto RuleEltIf
		 */
		public abstract void AddRuleEltIfClick();
		/**
		 * Definisco l'interfaccia per lo scatenamento dell'evento onClick per l'oggetto RuleEltThen
		 */
		public abstract void AddRuleEltThenClick();
		/**
		 *  Definisco l'interfaccia per lo scatenamento dell'evento onClick per l'oggetto RuleElt genericoThen
		 * @param position
		 * @param IsIfRule consente di capire se ho cliccato sull'if o il then per poi settare il risultato sull'elemento più aggiornato.
		 */
		public abstract void OnRuleEltClick(int position, boolean IsIfRule);
		/**
		 *  Definisco l'interfaccia per lo scatenamento dell'evento onClick per la rimozione di un oggetto di tipo RuleElt
		 * @param position
		 * @param IsIfRule
		 */
		public abstract void OnRemoveClick(int position, boolean IsIfRule,  boolean IsNotification, String name);
		/**
		 * Fired by a notification "+" row that is not also an IF row.
		 */
		public abstract void AddNotification();
	}
	
	 /**
	  * Caches the row's widgets so findViewById runs only when a row is first inflated. The view's
	  * tag holds it for reuse.
	  */
	 static class ViewHolder {
		TextView ifThenLabel;
		ImageView RemoveButton;
		TextView Choice;
		public ImageView isTemporiz;
		LinearLayout thenComplexChoice;
		TextView thenComplexDev;
		TextView thenComplexAct;
	}
}
