/*
 * Supplies one row view per item of the caller's impianti list for a list widget, reading the list
 * directly for counts, items and rows. Each row is inflated once, its child views are cached in a
 * ViewHolder stored as the view's tag, and recycled rows reuse that holder. Binding sets the icon
 * and name, styles the name by the item's validation flag, and picks a striped background from the
 * row position.
 */
package com.torrinor.lytmobile.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrinor.lytmobile.R;
import com.valnofen.lytmobile.obj.LYTMobileImpiantiObj;

import java.util.ArrayList;

public class LYTMobileImpiantiListAdapter extends BaseAdapter {

    /**
     * Caches a row's child views so recycled rows skip findViewById; defaultNameColors keeps the
     * layout's own name colors so a row once turned red can be restored.
     */
    static class ViewHolder {
    	
        TextView displayName;
        TextView infoText;
        ImageView impiantiType;
        ColorStateList defaultNameColors;

    }	
	
	// Variables
	private LayoutInflater mInflater;
	private Context mContext;
	private ArrayList<LYTMobileImpiantiObj> mImpiantiList;
	
	public LYTMobileImpiantiListAdapter(Context Ctx, ArrayList<LYTMobileImpiantiObj> MazeList) {
		mContext = Ctx;
		mImpiantiList = MazeList;
		mInflater  = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public int getCount() {
		return mImpiantiList.size();
	}

	public LYTMobileImpiantiObj getItem(int position) {
		return mImpiantiList.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
        LYTMobileImpiantiObj theImpiantiObj = mImpiantiList.get(position);

        ViewHolder holder;
        // A null convertView means no recycled row is available, so one is inflated and its holder
        // attached as the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.lyt_mobile_impianti_list_item, parent, false);
            holder = new ViewHolder();
            holder.displayName = (TextView) convertView.findViewById(R.id.displayName);
            holder.infoText = (TextView) convertView.findViewById(R.id.infoText);
            holder.impiantiType = (ImageView) convertView.findViewById(R.id.impiantiType);
            // Read right after inflation, before any red color is applied, so it holds the
            // layout's default.
            holder.defaultNameColors = holder.displayName.getTextColors();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

    	// Now for the content
    	holder.impiantiType.setBackgroundResource(theImpiantiObj.getDrawableIconID());
    	holder.displayName.setText(theImpiantiObj.getImpiantiName());
    	
    	// Both branches set color, text and visibility because a recycled row still carries the
    	// previous item's state.
    	if ( !theImpiantiObj.getImpiantiValidation() ) {
    		holder.displayName.setTextColor(Color.RED);
    		holder.infoText.setText("");
    		holder.infoText.setVisibility(View.VISIBLE);
    	} else {
    		holder.displayName.setTextColor(holder.defaultNameColors);
    		holder.infoText.setText("");	
        	holder.infoText.setBackgroundResource(0);
    		holder.infoText.setVisibility(View.GONE);
    	}
    	
    	// Positions 0 and 2 get the even shape, 1 and 3 the odd one, giving alternating stripes.
    	if ((position % 2) == 0) {
    		convertView.setBackgroundResource(R.drawable.even_trans_white_shape);
    	} else {
    		convertView.setBackgroundResource(R.drawable.odd_transl_white_shape);
    	}
    	
    	return convertView;
    }
}
