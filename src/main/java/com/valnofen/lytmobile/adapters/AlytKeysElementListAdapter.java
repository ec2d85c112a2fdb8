/*
 * Binds a list of remote-control key entries to list rows, one row per entry. The constructor
 * fetches the scenario entities once, and getView uses them to label each entry by matching
 * scenario ID. Entries flagged as add are shown as a coloured "+" instead of a label. Rows keep
 * their child views in a ViewHolder stored in the view tag, so recycled rows skip the lookups. A
 * click on a row's click area is passed to the OnKeyClickListener with that row's position.
 */
package com.valnofen.lytmobile.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnofen.alytuilib.R;
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lytmobile.connection.ApplicationContext;
import com.valnofen.lytmobile.utilities.LYT_MobileUtilities;
import com.valnofen.lytmobile.utilities.OnKeyClickListener;
import com.valnofen.lytmobile.utilities.RemoteControlElementUI;

import java.util.ArrayList;

public class AlytKeysElementListAdapter extends BaseAdapter{
	
	   static class ViewHolder {
			LinearLayout clickLayout;
	        TextView Choice;
	        ImageView keyNumber;
	    }
	
	 private Context mCtx;
     private LayoutInflater mInflater;						// list inflater
     private ArrayList<RemoteControlElementUI> mRemoteControlEltList;		// the data source

     /**
      * Scenario entities fetched once in the constructor; a scenario created later is not found by
      * getView until a new adapter is built.
      */
     private ArrayList<LYT_EntitySuperObj> deviceItemsList;

     private OnKeyClickListener mItemLayoutClickListener;

     public AlytKeysElementListAdapter(Context ctx, 
    			   							            ArrayList<RemoteControlElementUI> RemoteControlEltList, 
    			   							            OnKeyClickListener listener){
         mCtx = ctx;
         mRemoteControlEltList = RemoteControlEltList;
         mItemLayoutClickListener = listener;
         
         mInflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

         // Loads every scenario (FILTER_ALL), which getView scans to turn an entry's stored ID
         // into a description.
         deviceItemsList = LYT_MobileUtilities.getDeviceAllItems(ConstantValueLYT.LYT_ENTITY_TYPE.SCENARIO,
						true, LytCommandGetList.EGetListFilter.FILTER_ALL);

     }

     /**
      * Only swaps the list reference; an AdapterView redraws only after notifyDataSetChanged,
      * which this method does not call.
      */
     public void setDataSource(ArrayList<RemoteControlElementUI> RemoteControlEltList){
         mRemoteControlEltList = RemoteControlEltList;
     }

     @Override
     public int getCount() {
         return mRemoteControlEltList.size();
     }

     @Override
     public RemoteControlElementUI getItem(int position) {
         return mRemoteControlEltList.get(position);
     }

     @Override
     public long getItemId(int position) {
         return 0;
     }


     @Override
     public View getView(final int position, View convertView, ViewGroup parent) {
         View view = convertView;
         
         RemoteControlElementUI tmpObj =  mRemoteControlEltList.get(position);		// the current object item entry
         ViewHolder holder;
         
         if (convertView == null) {
             // Inflating with the parent and false applies the parent's layout params without
             // attaching the row, as AdapterView requires.
             view = mInflater.inflate(R.layout.lyt_alyt_keys_single_elt, parent, false);
             
             // cache views for faster scrolling
             holder = new ViewHolder();
             holder.clickLayout = (LinearLayout)view.findViewById(R.id.click_layout);
             holder.keyNumber = (ImageView) view.findViewById(R.id.number);
             holder.Choice = (TextView) view.findViewById(R.id.singledescription);
             view.setTag(holder);
         }
         else {
             holder = (ViewHolder) view.getTag();
         }

         // Only positions 0 to 3 get a key image; from position 4 on nothing is set, so a recycled
         // row keeps the image it last showed.
         switch(position){
             case 0:
                 holder.keyNumber.setImageResource(R.drawable.remote1);
                 break;
             case 1:
                 holder.keyNumber.setImageResource(R.drawable.remote2);
                 break;
             case 2:
                 holder.keyNumber.setImageResource(R.drawable.remote3);
                 break;
             case 3:
                 holder.keyNumber.setImageResource(R.drawable.remote4);
                 break;
             default:
         }
         // For a normal entry, getPosition() holds a scenario ID. The loop sets the description of
         // every matching scenario, so the last match wins. For example, an entry holding 7 shows
         // the scenario whose getID() is 7. With no match, the text is left as it was, which on a
         // recycled row is the previous row's label.
         if(!tmpObj.isAdd()){
             holder.Choice.setVisibility(View.VISIBLE);
             for(LYT_EntitySuperObj obj : deviceItemsList) {
                 if (obj.getID()==tmpObj.getPosition()) {
                     holder.Choice.setText(obj.getDescription());
                 }
             }
         }
         else{
        	 holder.Choice.setVisibility(View.VISIBLE);
        	 // The colour string comes from the plus_color resource and is placed in a font tag so
        	 // Html.fromHtml draws the "+" in that colour.
        	 String color=ApplicationContext.getAppContext().getResources().getString(R.string.plus_color);
             holder.Choice.setText(Html.fromHtml("<font color='"+color+"'>+</font>"));
         }

         
         // A fresh listener is attached on every bind so the captured position matches the row's
         // current position after recycling.
         holder.clickLayout.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
                 // make sure the caller has implemented the listener
                 if(mItemLayoutClickListener != null)
                	 mItemLayoutClickListener.OnRemoteControlEltClick(position);
             }
         });
         return view;
     }


}
