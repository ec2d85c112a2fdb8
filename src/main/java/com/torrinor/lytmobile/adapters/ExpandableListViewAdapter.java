/*
 * Builds a calendar of recordings for an ExpandableListView. Each group row shows a month name and
 * up to four day cells, and each child row lays out its records in rows of four day cells. Every
 * cell shows the day of month and an "x" count looked up in mappa, first by start year and then by
 * month and day. A tap on a cell opens RecordActivity with day, month and year extras. Views are
 * inflated fresh on each call, and the group indicator toggles its group through the parent list.
 */
package com.torrinor.lytmobile.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrinor.lytmobile.R;
import com.torrinor.lytmobile.activities.RecordActivity;
import com.valnofen.lyt.objects.entities.ParentItem;
import com.valnofen.lyt.objects.entities.ParentItem.ChildItem;
import com.valnofen.lyt.storageImage.RecordingObj;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ExpandableListViewAdapter extends BaseExpandableListAdapter {
	/**
	 * Indicator image of the row being built; each getGroupView call reassigns it, so it only has
	 * meaning inside that call.
	 */
	private ImageView cursore;
	private LayoutInflater inflater;
	public Context context;
	private Activity activity;

    /**
     * Extra keys under which each cell's click puts the tapped record's day, month and year.
     */
    public static final String YEAR="year",MONTH= "month",DAY= "day";


	private final List<ParentItem> itemList;

	/**
	 * Occurrence counts keyed by start year; each Integer[][] is indexed [month][day] using the
	 * values from getMeseInizio and getGiornoInizio.
	 */
	private TreeMap<Integer, Integer[][]> mappa;


	@Override
	public ChildItem getChild(int groupPosition, int childPosition) {
		

		return itemList.get(groupPosition).getChildItemList().get(childPosition);
		
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are plain positions within their group.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return itemList.get(groupPosition).getChildItemList().size();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// The convertView is not reused. The cells are rebuilt for each position.
		View resultView=null;
		ViewHolder vh = null;
		if (resultView == null) {
			ChildItem childitem = this.getChild(groupPosition, childPosition);
			ArrayList<RecordingObj> dati = childitem.getReg();


			// Vertical container that stacks one inflated grid row per four records; the method
			// returns this container, not any single row.
			LinearLayout total = new LinearLayout(context);
			total.setOrientation(LinearLayout.VERTICAL);
			int z = 0; // posizione nei dati d'inizio riga 1
			// One row per four records, rounded up. For example, 9 records give j = 0..2: three
			// rows of 4, 4 and 1.
			for (int j=0; j<(dati.size()+3)/4; j++) 
			{

				// Each row reuses the group layout with its indicator hidden and its month title
				// gone, so only the four day cells show.
				resultView = inflater.inflate(R.layout.record_calendar_grid_view, null);
				resultView.setBackgroundResource(R.drawable.odd_transl_white_shape);   
				vh  = new ViewHolder();
				cursore = (ImageView) resultView.findViewById(R.id.groupindicator);
				cursore.setVisibility(View.INVISIBLE);
				// non setto nulla del titolo
				TextView HeadMonth = (TextView) resultView.findViewById(R.id.textMonth);
				HeadMonth.setVisibility(View.GONE);
				vh.lin = ((LinearLayout) resultView.findViewById(R.id.rowball));


				int i = 0;
				ArrayList<RelativeLayout> l= new ArrayList<RelativeLayout>();
				// The count table is chosen by the first record's start year, so every record in
				// the child is counted against that one year.
				Integer[][] occorrenze = mappa.get(dati.get(0).getAnnoInizio());

				RelativeLayout lt = (RelativeLayout) vh.lin
						.findViewById(R.id.id0);
				l.add(lt);
				RelativeLayout lt2 = (RelativeLayout) vh.lin
						.findViewById(R.id.id1);
				l.add(lt2);
				RelativeLayout lt3 = (RelativeLayout) vh.lin
						.findViewById(R.id.id2);
				l.add(lt3);
				RelativeLayout lt4 = (RelativeLayout) vh.lin
						.findViewById(R.id.id3);
				l.add(lt4);

				// z carries across rows, so the second row resumes at record 4, while i restarts
				// at the first cell of each row.
				while(i<4 && z<dati.size())
				{
					lt = l.get(i);
					final RecordingObj r = dati.get(z);
					TextView month = (TextView) lt
							.findViewById(R.id.dayOfMonth);
					month.setText(""+r.getGiornoInizio());

					TextView records = (TextView) lt
							.findViewById(R.id.numberOfRecords);
					// mappa must hold an entry for the year, and that array must be large enough
					// for the month and day, or this throws.
					records.setText("x"+occorrenze[r.getMeseInizio()][r.getGiornoInizio()]);

					// All four cases install the same listener; r is captured per cell, so each
					// cell opens its own record's date.
					switch (i) {
					case 0:
						lt.setOnClickListener(new OnClickListener() { public void onClick(View v)
						{
							Intent i = new Intent(context, RecordActivity.class);
							// NEW_TASK lets the start succeed when context is not an Activity.
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							i.putExtra(DAY, r.getGiornoInizio());
							i.putExtra(MONTH, r.getMeseInizio());
							i.putExtra(YEAR, r.getAnnoInizio());
							context.startActivity(i);	
						} 

					});
					break;
				case 1:
					lt.setOnClickListener(new OnClickListener() { public void onClick(View v)
					{
						Intent i = new Intent(context, RecordActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.putExtra(DAY, r.getGiornoInizio());
						i.putExtra(MONTH, r.getMeseInizio());
						i.putExtra(YEAR, r.getAnnoInizio());
						context.startActivity(i);		
					}
				});
				break;
			case 2:
				lt.setOnClickListener(new OnClickListener() { public void onClick(View v)
				{
					Intent i = new Intent(context, RecordActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra(DAY, r.getGiornoInizio());
					i.putExtra(MONTH, r.getMeseInizio());
					i.putExtra(YEAR, r.getAnnoInizio());
					context.startActivity(i);		
				}
			});
			break;
		case 3:
			lt.setOnClickListener(new OnClickListener() { public void onClick(View v)
			{
				Intent i = new Intent(context, RecordActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra(DAY, r.getGiornoInizio());
				i.putExtra(MONTH, r.getMeseInizio());
				i.putExtra(YEAR, r.getAnnoInizio());
				context.startActivity(i);		
			}

		});
		break;
	}   i++;
				z++;
}
// Integer division makes this j == size / 4. For 9 records the third row (j = 2) is last, and
// cells 1 to 3 are hidden. For a multiple of four j never reaches size / 4, but then no cells need
// hiding.
if(j==Math.ceil(dati.size()/4))
{
	// hide the unused cells of the last row
	for(int l5 = (dati.size())%4; l5<=3 && l5>0 ;l5++)
	{
		l.get(l5).setVisibility(View.INVISIBLE);
	}

}
total.addView(resultView);
}
// The returned view is the stack of rows, and its tag holds the holder of the last row built.
resultView=total;
resultView.setTag(vh);
			
		} else {
			
			vh=(ViewHolder) resultView.getTag();
		}
			
			return resultView;
		}

		@Override
		public ParentItem getGroup(int groupPosition) {
			return itemList.get(groupPosition);
		}

//		number of groups
		@Override
		public int getGroupCount() {
			return itemList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View theConvertView, ViewGroup parent) 
		{	
		
		// A new map is made on each call, so the toggle below starts from the isExpanded value
		// passed in for this binding.
		Map<Integer, Boolean> expand = new TreeMap<Integer, Boolean>();
		
			
		// Final copies let the indicator's click listener capture these values.
		final int gpos=groupPosition;
		final boolean isExp=isExpanded;//non serve perche è giusta solo la prima volta
		final Map<Integer, Boolean> expandedm=expand;
		final ViewGroup pnt =parent;
		
			if((expandedm.get(gpos) == null))
				expandedm.put(gpos, isExp);
	
		ParentItem item = getGroup(groupPosition);
		
		View resultView=null;
		ViewHolder vh = null;
			if (resultView == null) {
			resultView = inflater.inflate(R.layout.record_calendar_grid_view, null);
			resultView.setBackgroundResource(R.drawable.odd_transl_white_shape);
			resultView.setFocusable(false);
			
			vh  = new ViewHolder();
			cursore = (ImageView) resultView.findViewById(R.id.groupindicator);
			
				vh.lin = ((LinearLayout) resultView.findViewById(R.id.rowball));
			
			ArrayList<RecordingObj> dati = item.getParentdat();
			
			ArrayList<RelativeLayout> l= new ArrayList<RelativeLayout>();
			// The group's own records must be non-empty, because the first one's start year
			// selects the count table.
			Integer[][] occorrenze = mappa.get(dati.get(0).getAnnoInizio());
			
			RelativeLayout lt = (RelativeLayout) vh.lin
					.findViewById(R.id.id0);
			l.add(lt);
			RelativeLayout lt2 = (RelativeLayout) vh.lin
					.findViewById(R.id.id1);
			l.add(lt2);
			RelativeLayout lt3 = (RelativeLayout) vh.lin
					.findViewById(R.id.id2);
			l.add(lt3);
			RelativeLayout lt4 = (RelativeLayout) vh.lin
					.findViewById(R.id.id3);
			l.add(lt4);
		
			// l holds four cells, so the group data must hold at most four records.
			for(int i=0; i<dati.size(); i++)
			{
				lt = l.get(i);
				final RecordingObj r = dati.get(i);
				TextView month = (TextView) lt
						.findViewById(R.id.dayOfMonth);
				month.setText(""+r.getGiornoInizio());
				
				TextView records = (TextView) lt
						.findViewById(R.id.numberOfRecords);
				records.setText("x"+occorrenze[r.getMeseInizio()][r.getGiornoInizio()]);
				
				switch (i) {
				case 0:
					lt.setOnClickListener(new OnClickListener() { public void onClick(View v)
							{
								Intent i = new Intent(context, RecordActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								i.putExtra(DAY, r.getGiornoInizio());
								i.putExtra(MONTH, r.getMeseInizio());
								i.putExtra(YEAR, r.getAnnoInizio());
								context.startActivity(i);	
							} 
							
					});
					break;
				case 1:
					lt.setOnClickListener(new OnClickListener() { public void onClick(View v)
							{
								Intent i = new Intent(context, RecordActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								i.putExtra(DAY, r.getGiornoInizio());
								i.putExtra(MONTH, r.getMeseInizio());
								i.putExtra(YEAR, r.getAnnoInizio());
								context.startActivity(i);		
							}
								
							});
					break;
				case 2:
					lt.setOnClickListener(new OnClickListener() { public void onClick(View v)
							{
								Intent i = new Intent(context, RecordActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								i.putExtra(DAY, r.getGiornoInizio());
								i.putExtra(MONTH, r.getMeseInizio());
								i.putExtra(YEAR, r.getAnnoInizio());
								context.startActivity(i);		
							}
							
						});
					break;
				case 3:
					lt.setOnClickListener(new OnClickListener() { public void onClick(View v)
							{
								Intent i = new Intent(context, RecordActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								i.putExtra(DAY, r.getGiornoInizio());
								i.putExtra(MONTH, r.getMeseInizio());
								i.putExtra(YEAR, r.getAnnoInizio());
								context.startActivity(i);		
							}
								
							});
					break;
				}
			}
			
			// hide the unused cells of the row
			for(int l5 = (dati.size())%4; l5<=3 && l5>0 ;l5++)
			{
				// For 3 records l5 starts at 3 and hides only the last cell. For 4 or 0 records it
				// starts at 0, and the l5 > 0 test stops the loop at once.
				l.get(l5).setVisibility(View.INVISIBLE);
			}
			
			
			resultView.setTag(vh);

		} else {
			
			vh=(ViewHolder) resultView.getTag();
		}
					// cursore is this view's indicator. It toggles the group through the parent,
					// which must be an ExpandableListView.
					cursore = (ImageView) resultView.findViewById(R.id.groupindicator);
					cursore.setFocusable(false);
					cursore.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Flips the stored state for this group and asks the parent to
							// collapse or expand to match.
							if(expandedm.get(gpos))
							{
								expandedm.put(gpos, false);
								((ExpandableListView) pnt).collapseGroup(	gpos);
							}
							else 
							{
								expandedm.put(gpos, true);
								((ExpandableListView) pnt).expandGroup(gpos);
							}
						}
					});
			
			TextView HeadMonth = (TextView) resultView.findViewById(R.id.textMonth);
			// Month numbers 1 to 12 map to localized names, and any other value shows a fixed
			// fallback label.
			HeadMonth.setText(getMonthFromInt(itemList.get(groupPosition).getMonth(), resultView));			
		
		return resultView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}


/**
 * Builds an inflater from context. setInflater can replace it later and also supplies the activity
 * that launchDialog needs.
 */
public ExpandableListViewAdapter(Context context, List<ParentItem> itemList, TreeMap<Integer, Integer[][]> mappa) {
	inflater = LayoutInflater.from(context);
	this.context=context;
	this.itemList = itemList;
	this.mappa=mappa;
}


@Override
public boolean isChildSelectable(int groupPosition, int childPosition) {
	// Children are not selectable; taps are handled by the listeners on each day cell.
	return false;
}

/**
 * Holds the row of four day cells of a built view.
 */
private static final class ViewHolder {
	LinearLayout lin;
}



public String getMonthFromInt(int month, View resultview)
{
	String monthname="";

	switch( month)
	{
	case 1:
		monthname = resultview.getResources().getString(R.string.january);
		break;
	case 2:
		monthname =resultview.getResources().getString(R.string.february);
		break;
	case 3:
		monthname = resultview.getResources().getString(R.string.march);
		break;
	case 4:
		monthname = resultview.getResources().getString(R.string.april);
		break;
	case 5:
		monthname = resultview.getResources().getString(R.string.may);
		break;
	case 6:
		monthname = resultview.getResources().getString(R.string.june);
		break;
	case 7:
		monthname = resultview.getResources().getString(R.string.july);
		break;
	case 8:
		monthname = resultview.getResources().getString(R.string.august);
		break;
	case 9:
		monthname = resultview.getResources().getString(R.string.september);
		break;
	case 10:
		monthname = resultview.getResources().getString(R.string.october);
		break;
	case 11:
		monthname = resultview.getResources().getString(R.string.november);
		break;
	case 12:
		monthname = resultview.getResources().getString(R.string.december);
		break;
	default:
		monthname =  "Brumaio";
		break;	
	}
	
	return monthname;
}

	
	
	public void launchDialog(final View v)
	{
		AlertDialog dialog = new AlertDialog.Builder(context).
				setTitle("Title").setMessage("This is dialog").create();
							
		// A system-alert window type does not depend on an activity window, and Android requires
		// the SYSTEM_ALERT_WINDOW permission to use it.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	    
	    dialog.show();
		// After three seconds, opens RecordActivity and finishes the activity given to
		// setInflater; v's own context only builds the intent.
		v.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                Intent i = new Intent(v.getContext(), RecordActivity.class);	               
              
                activity.startActivity(i);
                activity.finish();

            }
        }, 3000);

	    
	}
	

	/**
	 * Replaces the constructor's inflater and stores the activity used by launchDialog, so it must
	 * be called before launchDialog.
	 */
	public void setInflater(LayoutInflater inflater, Activity act) {
		this.inflater = inflater;
		this.activity=act;
	}
	
}
