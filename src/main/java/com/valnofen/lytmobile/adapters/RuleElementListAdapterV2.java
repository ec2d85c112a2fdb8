/*
 * Binds a list of rule elements (IF conditions, THEN actions, notifications, delays and "+" add
 * rows) to recycled row views for a list widget. getView picks each row's layout from flags on the
 * element and from the type of its chosen capability. It fills text or RGB swatches from that
 * capability's JSON values and routes clicks to the OnItemlayoutClickListener given at
 * construction. Three helpers switch which of the simple Choice text, the complex block and its
 * second line are shown, because a recycled row keeps whatever visibility its previous element
 * left. The element list is shared by reference with the caller and can be swapped through
 * setDataSource.
 */
package com.valnofen.lytmobile.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnofen.alytuilib.R;
import com.valnofen.lyt.capabilities.RGBCapability;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj.ECapabilityName;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj.EValueName;
import com.valnofen.lytmobile.connection.ApplicationContext;
import com.valnofen.lytmobile.rules.RuleElementUI;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class RuleElementListAdapterV2 extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Localized word read once in the constructor and used in the timed texts, so a time of 5
	 * shows as "5s - " followed by this word and a colon.
	 */
	String after;
	private OnItemlayoutClickListener mItemLayoutClickListener;
	private Context mCtx;
	/**
	 * Held by reference as passed in, so getCount, getItem and getView all index straight into the
	 * caller's list.
	 */
	private ArrayList<RuleElementUI> mRuleEltList;
	public RuleElementListAdapterV2(Context ctx, ArrayList<RuleElementUI> RuleEltList, OnItemlayoutClickListener listener) {
		this.mCtx=ctx;
		this.after = this.mCtx.getString(R.string.after);
		this.mRuleEltList = RuleEltList;
		this.mItemLayoutClickListener = listener;
		mInflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * Only swaps the list reference; from then on getCount, getItem and getView read the new list.
	 */
	public void setDataSource(ArrayList<RuleElementUI> RuleEltList){
		this.mRuleEltList = RuleEltList;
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
		return 0;
	}
	
	/**
	 * Caches the row's child views in the row's tag so that recycled rows skip the findViewById
	 * lookups.
	 */
	static class ViewHolder {

		ImageView RemoveButton;
		TextView Choice;
		TextView ifThenLabel;
		public ImageView isTemporiz;
		LinearLayout thenComplexChoice;
		public LinearLayout secondLine;
		TextView thenComplexDev;
		TextView thenComplexAct;
		public TextView thenComplexTime;
		public TextView thenComplexAfterAction;
	}
	
	/**
	 * Builds or reuses one row. The order of steps matters: the label and remove button are set
	 * first, then the temporization icon, then the "when" override. A final chain picks one of
	 * three kinds of row: an add row, a notification or delay row, or a capability row whose
	 * layout depends on the capability type.
	 */
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Declared final so that the click listeners created below capture this element, and a
		// recycled row reports the element it currently shows.
		final RuleElementUI tmpObj = mRuleEltList.get(position);
		final ViewHolder holder;
		
		// A null convertView means no row is free to recycle, so a new one is inflated and its
		// child views are looked up once and stored in the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lyt_rule_single_elt_v3, parent, false);
			holder = new ViewHolder();
			
			holder.isTemporiz=(ImageView)convertView.findViewById(R.id.istempor);
			holder.ifThenLabel=(TextView)convertView.findViewById(R.id.ifThen);
			holder.RemoveButton=(ImageView)convertView.findViewById(R.id.remove);
			holder.Choice=(TextView)convertView.findViewById(R.id.singledescription);
			holder.thenComplexChoice=(LinearLayout)convertView.findViewById(R.id.complexDescription);
			holder.thenComplexDev=(TextView)convertView.findViewById(R.id.device_description);
			holder.thenComplexAct=(TextView)convertView.findViewById(R.id.device_action);
			holder.thenComplexTime=(TextView)convertView.findViewById(R.id.after_text);
			holder.thenComplexAfterAction=(TextView)convertView.findViewById(R.id.after_action);
			holder.secondLine=(LinearLayout)convertView.findViewById(R.id.second_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		//if IF or THEN label
		if(holder.ifThenLabel!=null)
			if(tmpObj.isShowLabel()){
				holder.ifThenLabel.setVisibility(View.VISIBLE);
				
				// IF takes priority over notification, and notification over delay; any other
				// labelled row gets the THEN text.
				if(tmpObj.isIF())
					holder.ifThenLabel.setText(mCtx.getString(R.string.se));
				else if(tmpObj.isNotification())
					holder.ifThenLabel.setText(R.string.lab_alert);
				else if(tmpObj.isDelay())
					holder.ifThenLabel.setText(R.string.lab_delay);
				else holder.ifThenLabel.setText(mCtx.getString(R.string.allora));
			}else holder.ifThenLabel.setVisibility(View.GONE);		
		
		//if remove
		if(tmpObj.isShowRemoveButton()){
			
			holder.RemoveButton.setVisibility(View.VISIBLE);
			
			// Rebound on every call because the row may be recycled. The listener reports the
			// element's stored position and flags rather than the adapter position.
			holder.RemoveButton.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {					
					if(mItemLayoutClickListener!=null)
						mItemLayoutClickListener.OnRemoveClick(
								tmpObj.getPosition(), 
								tmpObj.isIF(),
								tmpObj.isNotification(),
								tmpObj.isDelay(),
								tmpObj.getChoosenDev()
								);
					}
			});
		} else holder.RemoveButton.setVisibility(View.INVISIBLE);
		// The clock icon shows only for rows that are not IF, not add rows, and have a time above
		// zero; a time of 0 hides it.
		if(tmpObj.isIF()){
			holder.isTemporiz.setVisibility(View.INVISIBLE);
		} else if (tmpObj.isAdd() || tmpObj.getTime()<=0) {
			holder.isTemporiz.setVisibility(View.INVISIBLE);
		} else {
			holder.isTemporiz.setVisibility(View.VISIBLE);
			holder.isTemporiz.setImageResource(R.drawable.temporiz);
		}
		//is temporization of value
		if(tmpObj.isWhen()){
			// "When" rows override the label, remove button and icon set above. The icon turns
			// into a calendar button that calls cal().
			holder.ifThenLabel.setText(R.string.temp_of_val);
			
			holder.RemoveButton.setVisibility(View.INVISIBLE);
			setSimpleMode(holder);
			
			holder.Choice.setText(tmpObj.getChoosenDev());
			
			holder.Choice.setEnabled(false);
			
			holder.isTemporiz.setVisibility(View.VISIBLE);
			holder.isTemporiz.setImageResource(R.drawable.calendar_white);
			holder.isTemporiz.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mItemLayoutClickListener.cal();
				}
			});
		}
		
		
		
		// Add rows show a "+" in the Choice view. The three cases are: a plain add, a notification
		// add with position below 3, and a delay add. For example, a notification add at position
		// 3 fails all three and falls to the next branch, which shows the chosen device text
		// instead.
		if( (tmpObj.isAdd() && !tmpObj.isNotification() && !tmpObj.isDelay())||
			(tmpObj.isAdd() && tmpObj.isNotification() && !tmpObj.isDelay() && tmpObj.getPosition()<3)||
			(tmpObj.isAdd() && tmpObj.isDelay() && !tmpObj.isNotification())
			){
			holder.thenComplexChoice.setVisibility(View.GONE);
			holder.Choice.setVisibility(View.VISIBLE);
			// The "+" colour comes from a string resource inserted into an HTML font tag, which
			// Html.fromHtml then renders.
			String color=ApplicationContext.getAppContext().getResources().getString(R.string.plus_color);
			holder.Choice.setText(Html.fromHtml("<font color='"+color+"'>+</font>"));
			holder.Choice.setEnabled(true);	
			holder.Choice.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {					
					if(mItemLayoutClickListener!=null)
						if(tmpObj.isIF())mItemLayoutClickListener.AddRuleEltIfClick();
						else if(tmpObj.isDelay())mItemLayoutClickListener.AddDelay();
						else if(tmpObj.isNotification())mItemLayoutClickListener.AddNotification();
						else mItemLayoutClickListener.AddRuleEltThenClick();
					}
			});
		} else if(tmpObj.isNotification() ||
				tmpObj.isDelay()){
			// Notification and delay rows show plain text with no click action. Clearing the
			// listener stops a recycled row from keeping an older callback.
			holder.thenComplexChoice.setVisibility(View.GONE);
			holder.Choice.setVisibility(View.VISIBLE);
			holder.Choice.setText(tmpObj.getChoosenDev());
			holder.Choice.setOnClickListener(null);
			
			holder.thenComplexAct.setVisibility(View.GONE);
		}else {
			//color
			View ClickV;
			// Clears any swatch colour left by a previous element, since only the RGB branches set
			// these backgrounds.
			holder.thenComplexAct.setBackgroundColor(Color.TRANSPARENT);
			holder.thenComplexAfterAction.setBackgroundColor(Color.TRANSPARENT);
			// RGB with a default capability shows two swatches, one for the chosen colour and one
			// for the value restored after the time. Without a default it shows a single line with
			// one swatch.
			if(tmpObj.getChoosenCap().getCapabilityType()==ECapabilityName.SET_COLOR_RGB){
				if(tmpObj.getDeafaultCap()!=null){
				    setComplexMode(holder);
					holder.thenComplexDev.setText(tmpObj.getChoosenDev()+"  ");
					JSONArray JArray = tmpObj.getChoosenCap().getCapabilityValues();
					// Color parsing failures are ignored, and the swatch then stays transparent.
					try {
						int[] colorArray = RGBCapability.getRGBIntArray(JArray);
						// Blank spaces give the TextView a width, so that its background shows as
						// a visible colour swatch.
						holder.thenComplexAct.setText("     ");
						holder.thenComplexAct.setBackgroundColor(Color.rgb(colorArray[0],colorArray[1],colorArray[2]));
					} catch (Exception e) {}
					holder.thenComplexTime.setText(tmpObj.getTime()+"s - "+after+":  ");
					// The value restored afterwards is drawn as a swatch only if it is also RGB;
					// otherwise its description text is shown.
					if(tmpObj.getDeafaultCap().getCapabilityType()==ECapabilityName.SET_COLOR_RGB){
					JSONArray capabilityValues = tmpObj.getDeafaultCap().getCapabilityValues();	
					
					try {
						int[] colorArray = RGBCapability.getRGBIntArray(capabilityValues);
						holder.thenComplexAfterAction.setText("     ");
						holder.thenComplexAfterAction.setBackgroundColor(Color.rgb(colorArray[0],colorArray[1],colorArray[2]));
						
					} catch (Exception e) {}}
					else{
						holder.thenComplexAfterAction.setText(tmpObj.getDeafaultCap().getDescription());					
					}
				} else {//simpleMode color
				    setComplexMode1Line(holder);
					holder.thenComplexDev.setText(tmpObj.getChoosenDev());
					JSONArray capabilityValues = tmpObj.getChoosenCap().getCapabilityValues();
					try {
						int[] colorArray = RGBCapability.getRGBIntArray(capabilityValues);
						holder.thenComplexAct.setBackgroundColor(Color.rgb(colorArray[0],colorArray[1],colorArray[2]));
					} catch (Exception e) {}
				}
				ClickV = holder.thenComplexChoice;
			} else if(tmpObj.getChoosenCap().getCapabilityType()==ECapabilityName.CAPABILITY_LIST){
					//Temperature
					String s = tmpObj.getChoosenDev();
					// Device names are cut to at most 20 characters to fit the row; shorter names
					// stay as they are.
					s = s.substring(0, Math.min(s.length(), 20));
					if(tmpObj.getDeafaultCap()!=null){//	!simpleMode
						setComplexMode(holder);
				    	holder.thenComplexDev.setText(s+"  ");
						JSONArray JArray = tmpObj.getChoosenCap().getCapabilityValues();
						
						try {
							holder.thenComplexAct.setText(JArray.getString(0));
						} catch (JSONException e2) {}
						
				    	holder.thenComplexTime.setText(tmpObj.getTime()+"s - "+after+":  ");
						
				    	JArray = tmpObj.getDeafaultCap().getCapabilityValues();
				    	
						try {
							holder.thenComplexAfterAction.setText(JArray.getString(0));
						} catch (JSONException e1) {}
					} else {//simpleMode
						setComplexMode1Line(holder);
						JSONArray JArray = tmpObj.getChoosenCap().getCapabilityValues();
						s= s.substring(0, Math.min(s.length(), 20));
							holder.thenComplexDev.setText(s);
							
							try {
								String text = JArray.getString(0);
								// The first JSON value is split on ":". For the one module-info
								// value checked here, a "manual" category is also split on "-" and
								// only its first part is kept, so "manual:19-5" shows "manual: 19"
								// plus the suffix; other categories show only the category name.
								String[] category = text.split(":");
								if(tmpObj.getChoosenCap().getModuleInfo().equals("NETATMO_MODULE")){

									if(category[0].equals("manual")){
										String[] temp = category[1].split("-");
										holder.thenComplexAct.setText(category[0]+": "+temp[0]+"\ufffdC");
									}else
										holder.thenComplexAct.setText(category[0]);
								}else
									holder.thenComplexAct.setText(text+"\ufffdC");
							} catch (JSONException e) {}
					}
					ClickV = holder.thenComplexChoice;
			} else if(tmpObj.getChoosenCap().getCapabilityType()==ECapabilityName.COMPLEX){
				//Generic
				if(tmpObj.getDeafaultCap()==null){
			
					JSONArray JArray = tmpObj.getChoosenCap().getCapabilityValues();
					
					setComplexMode(holder);
					String s = tmpObj.getChoosenDev();
					s = s.substring(0, Math.min(s.length(), 20));
			    	holder.thenComplexDev.setText(s);
			    	EValueName eValueName = tmpObj.getChoosenCap().geteValueName();
					try {
						if(eValueName.equals(EValueName.MODES)){
							holder.thenComplexAct.setText(tmpObj.getChoosenCap().getDescription());
							// MODES rows show the first JSON value as the mode and hide the unit
							// view.
							holder.thenComplexTime.setText(EValueName.MODES+" = "+JArray.getString(0)+" ");
							holder.thenComplexAfterAction.setVisibility(View.GONE);
							
						}else{
							// The second JSON value is parsed as a double and shown with one
							// decimal, so "21" becomes "21.0" and "0.5" becomes ".5". The unit
							// name from the capability follows it.
							DecimalFormat df = new DecimalFormat("###.0");
							holder.thenComplexAct.setText(tmpObj.getChoosenCap().getDescription());
							holder.thenComplexTime.setText(JArray.getString(0)+" "+df.format(Double.valueOf(JArray.getString(1)))+" ");
							holder.thenComplexAfterAction.setText(tmpObj.getChoosenCap().geteValueUnit().name);
						}
					} catch (JSONException e) {}
				}
				ClickV = holder.thenComplexChoice;
			} else if(tmpObj.getChoosenCap().getCapabilityType()==ECapabilityName.THREE_STATE || 
					tmpObj.getChoosenCap().getCapabilityType()==ECapabilityName.BOOLEAN_STATE ||
					tmpObj.getChoosenCap().getCapabilityType()==ECapabilityName.SWITCH){
				//3state
				JSONArray JArray = tmpObj.getChoosenCap().getCapabilityValues();
				
				setComplexMode1Line(holder);
				String s = tmpObj.getChoosenDev();
				s = s.substring(0, Math.min(s.length(), 20));
		    	holder.thenComplexDev.setText(s);
				try {
					if(tmpObj.getDeafaultCap()!=null){
					JSONArray JArray1  = tmpObj.getDeafaultCap().getCapabilityValues();
					// With a default, the whole sequence fits on one line, for example "ON 10s - "
					// plus the localized word, a colon, and the default's first value.
					holder.thenComplexAct.setText(JArray.getString(0)+" "+tmpObj.getTime()+"s - "+after+": "+JArray1.getString(0));
					}else{
						holder.thenComplexAct.setText(tmpObj.getChoosenCap().getDescription()+" = "+JArray.getString(0));
						holder.thenComplexAct.setVisibility(View.VISIBLE);
					
					}
				} catch (JSONException e) {}	
				// Choice stays hidden, as set by the mode helper above.
				holder.Choice.setVisibility(View.GONE);
				ClickV = holder.thenComplexChoice;
			} else if(tmpObj.getChoosenCap().getCapabilityType()==ECapabilityName.SET_VALUE ){
	    			
						String s = tmpObj.getChoosenDev();
						s = s.substring(0, Math.min(s.length(), 20));
					if(tmpObj.getDeafaultCap()!=null){
								setComplexMode(holder);
							
							ClickV=holder.thenComplexChoice;
					    	holder.thenComplexDev.setText(s+"  ");
							JSONArray JArray = tmpObj.getChoosenCap().getCapabilityValues();
							
							try {
								holder.thenComplexAct.setText(JArray.getString(0));
							} catch (JSONException e2) {}
							
					    	holder.thenComplexTime.setText(tmpObj.getTime()+"s - "+after+":  ");
							
					    	JArray = tmpObj.getDeafaultCap().getCapabilityValues();
					    	
							try {
								holder.thenComplexAfterAction.setText(JArray.getString(0));
							} catch (JSONException e1) {}
					} else{
							setComplexMode1Line(holder);
							// In single-line mode Choice is hidden, so clicks on this row go to the
							// complex block.
							ClickV=holder.thenComplexChoice;
							holder.thenComplexDev.setText(s);
							JSONArray JArray1 = tmpObj.getChoosenCap().getCapabilityValues();
							try {
								// In the single-line form the capability description is cut to 10
								// characters before the value is appended.
								s  = tmpObj.getChoosenCap().getDescription();
								s=s.substring(0, Math.min(s.length(), 10));
								holder.thenComplexAct.setText(s+":"+JArray1.getString(0));
							} catch (JSONException e) {}
					}		
			}else if(tmpObj.getChoosenCap().getCapabilityType()==ECapabilityName.REGISTER){
				setComplexMode(holder);
				holder.thenComplexDev.setText(tmpObj.getChoosenDev()+":");
				holder.thenComplexAct.setText(tmpObj.getChoosenCap().getDescription());
			    holder.thenComplexTime.setText(mCtx.getResources().getString(R.string.registration_time)+":");
			    JSONArray JArray = tmpObj.getChoosenCap().getCapabilityValues();
					try {
						// The text before the first ":" in the first value is parsed as an integer
						// and divided by 1000. For "90000:x" this gives 90 seconds, so min is 1
						// and sec is 30.
						int secondI=Integer.valueOf(JArray.getString(0).substring(0,JArray.getString(0).indexOf(':')))/1000;
						int min = secondI/60;
						int sec = secondI-(min*60);
						String minS;
						// Values up to 9 are padded to two digits, so the example above displays
						// "01:30min".
						if(min <=9)
							minS="0"+min;
						else
							minS=Integer.toString(min);
						String secS;
						if(sec <=9)
							secS="0"+sec; 
						else 
							secS=Integer.toString(sec);
						holder.thenComplexAfterAction.setText(minS+":"+secS+"min");
					} catch (JSONException e1) {	}
			    ClickV = holder.thenComplexChoice;
			}
			else{
				// For any other capability type, a row with a default gets the two-line layout. A
				// row without a default gets plain "device: description" text, and Choice itself
				// takes the clicks.
				if(tmpObj.getDeafaultCap()!=null){
					setComplexMode(holder);
					ClickV = holder.thenComplexChoice;
			    	holder.thenComplexDev.setText(tmpObj.getChoosenDev()+": ");
			    	holder.thenComplexAct.setText(tmpObj.getChoosenCap().getDescription());
			    	holder.thenComplexTime.setText(tmpObj.getTime()+"s - "+after+": ");
			    	if(tmpObj.getDeafaultCap().getCapabilityType()==ECapabilityName.SET_COLOR_RGB){
						JSONArray JArray = tmpObj.getDeafaultCap().getCapabilityValues();
						try {
							int[] colorArray = RGBCapability.getRGBIntArray(JArray);
							holder.thenComplexAfterAction.setText("     ");
							holder.thenComplexAfterAction.setBackgroundColor(Color.rgb(colorArray[0],colorArray[1],colorArray[2]));
						} catch (Exception e) {}}
					else{
						holder.thenComplexAfterAction.setText(tmpObj.getDeafaultCap().getDescription());
					}
				} else {
					holder.Choice.setText(tmpObj.getChoosenDev()+": "+tmpObj.getChoosenCap().getDescription());
					setSimpleMode(holder);
					ClickV = holder.Choice;
				}
			}
			
			
			//onClick
			ClickV.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {					
					// Every capability row reports its stored position and IF flag through
					// whichever view ClickV was set to above.
					if(mItemLayoutClickListener!=null)
					mItemLayoutClickListener.OnRuleEltClick(tmpObj.getPosition(),tmpObj.isIF());
				}
			});
		}
		
		
		return convertView;
	}
	
	/**
	 * Shows only the single Choice text and hides the whole complex block.
	 */
	private void setSimpleMode(ViewHolder holder){
		holder.thenComplexChoice.setVisibility(View.GONE);
		holder.Choice.setVisibility(View.VISIBLE);
	}
	/**
	 * Complex block without the second line, for rows with no default capability. It also resets
	 * the action view, which other branches may have hidden.
	 */
	private void setComplexMode1Line(ViewHolder holder){
		holder.Choice.setVisibility(View.GONE);
		holder.secondLine.setVisibility(View.GONE);
		holder.thenComplexChoice.setVisibility(View.VISIBLE);
		holder.thenComplexAct.setVisibility(View.VISIBLE);
	}
	/**
	 * Two-line complex layout for rows with a default capability. Its second line holds the time
	 * and the value restored afterwards.
	 */
	private void setComplexMode(ViewHolder holder){
		holder.Choice.setVisibility(View.GONE);
		holder.secondLine.setVisibility(View.VISIBLE);
		holder.thenComplexChoice.setVisibility(View.VISIBLE);
		holder.thenComplexAct.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Callbacks sent from the rows. The add methods come from "+" rows, OnRemoveClick from the
	 * remove icon, OnRuleEltClick from capability rows, and cal from the calendar icon on "when"
	 * rows.
	 */
	public interface OnItemlayoutClickListener{
		public void AddRuleEltIfClick();
		public void AddRuleEltThenClick();
		public void OnRemoveClick(int position, boolean IsIf, boolean isNotification, boolean isDelay, String Name);
		public void OnRuleEltClick(int position, boolean IsIf);
		public void AddNotification();
		public void AddDelay();
		public void cal();
	}
}
