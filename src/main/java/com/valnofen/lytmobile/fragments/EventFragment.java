/*
 * Shows a list of events for one filter type. "All" loads everything at once; any other type adds
 * a header row of labels, taken from the listener, for the user to choose from, and "Date" turns
 * two of those labels into from/to date pickers. Each load goes through setRefreshedList, which
 * shows a blocking progress dialog and asks the listener for events, passing this fragment as the
 * callback. getEventsFinish then rebinds the adapter, updates the header's empty text and closes
 * the progress dialog. A date-range load starts from onDismiss once both dates have been picked.
 */
package com.valnofen.lytmobile.fragments;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valnofen.alytuilib.R;
import com.valnofen.lyt.objects.entities.LYT_EventObj_V2;
import com.valnofen.lytmobile.adapters.EventAdapter;
import com.valnofen.lytmobile.adapters.LYTMobileEventAdapterV2;
import com.valnofen.lytmobile.utilities.FlavorProgressDialog;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("NewApi")
public class EventFragment extends Fragment implements DialogInterface.OnDismissListener,
		onGetEventsFinishListener {

	private ArrayList<LYT_EventObj_V2> list;
	private ListView listView;
	private EventAdapter evAdapter;
	private LYTMobileEventAdapterV2 mAdapter;
	private onChangePageListener evListener;
	private TextView EmptyText;
	private LinearLayout EmptyView;
	private View inflater;
	private LinearLayout layout_2;
	private View line;
	/**
	 * The date pickers start at the date on which the fragment was constructed.
	 */
	Calendar c = Calendar.getInstance();
	int toyear = c.get(Calendar.YEAR);
	int toMonthOfYear = c.get(Calendar.MONTH);
	int todayOfMonth = c.get(Calendar.DAY_OF_MONTH);
	int fromyear = c.get(Calendar.YEAR);
	int fromMonthOfYear = c.get(Calendar.MONTH);
	int fromdayOfMonth = c.get(Calendar.DAY_OF_MONTH);
	/**
	 * flagfrom is set when the from-picker opens, and flagto only when a to-date is actually set;
	 * onDismiss needs both to be 1.
	 */
	int flagfrom = 0;
	int flagto = 0;
	private String type;
	private String setDate;
	private View view;
	private TextView empty;
	private TextView previousclick;
	private FlavorProgressDialog progDialog;
	private boolean thrIsVP;

	/**
	 * type decides the layout and must not be null, because equals is called on it.
	 */
	public EventFragment(String type, onChangePageListener Listener) {
		super();
		this.type = type;
		this.evListener = Listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		view = inflater.inflate(R.layout.lyt_list, container, false);

		listView = (ListView) view.findViewById(android.R.id.list);
		View header = inflater.inflate(
				R.layout.internal_viewpager_header, listView, false);

		listView.setVisibility(View.VISIBLE);
		TextView Empty = (TextView) view.findViewById(android.R.id.empty);
		// For "All" the header is never added to the list, and the list's own empty view is used
		// instead.
		if (type.equals("All")) {
			header.setVisibility(View.INVISIBLE);
			listView.setEmptyView(Empty);
			setRefreshedList(type);
		} else {
			// The list starts empty, so the "select" prompt stays visible until a filter is
			// chosen.
			list = new ArrayList<LYT_EventObj_V2>();
			layout_2 = (LinearLayout) header.findViewById(R.id.linearLayout);

			listView.addHeaderView(header);

			empty = (TextView) header.findViewById(android.R.id.empty);

			empty.setText(getString(R.string.select));
			if (list.isEmpty()) {
				empty.setVisibility(View.VISIBLE);
			} else {
				empty.setVisibility(View.GONE);
			}
			header.setVisibility(View.VISIBLE);
			header.bringToFront();

			// Adds one clickable label per name returned for this type.
			for (final String n : evListener.getNameList(type)) {
				final TextView b = new TextView(view.getContext());
				layout_2.addView(b);
				b.setText(n);
				b.setPadding(10, 5, 10, 5);
				if (type.equals("Date")) {
					b.setTextAppearance(view.getContext(),
							android.R.attr.textAppearanceMedium);
					layout_2.setGravity(Gravity.CENTER);
				} else {
					b.setTextAppearance(view.getContext(),
							android.R.attr.textAppearanceSmall);
					b.setTextColor(R.color.alyt_blue_background);
				}
				b.setGravity(Gravity.CENTER);
				// The date labels are recognised by comparing their text with the localized
				// strings.
				if (type.equals("Date") && n.equals(getString(R.string.research_fromdate))) {
					b.setOnClickListener(new View.OnClickListener() {

						@SuppressWarnings("deprecation")
						@SuppressLint("ResourceAsColor")
						@Override
						public void onClick(final View v) {
							DatePickerDialog dp = new DatePickerDialog(
									view.getContext(), new DatePickerDialog.OnDateSetListener() {

										@Override
										public void onDateSet(DatePicker view,
												int year, int monthOfYear,
												int dayOfMonth) {
											((TextView) v).setText("Date from: "
													+ dayOfMonth + "/"
													+ (monthOfYear + 1) + "/"
													+ year);
											((TextView) v)
													.setTextColor(R.color.date_textview);
											fromdayOfMonth = dayOfMonth;
											fromMonthOfYear = (monthOfYear);
											fromyear = year;
										}
									}, fromyear, fromMonthOfYear,
									fromdayOfMonth);
							// Set when the picker opens, not when a date is chosen.
							flagfrom = 1;
							dp.setTitle(getString(R.string.select));
							dp.show();
							// Dismissing the picker calls onDismiss on this fragment, which
							// decides whether to load a range.
							dp.setOnDismissListener(EventFragment.this);
						}
					});
				} else if (type.equals("Date") && n.equals(getString(R.string.research_todate))) {
					b.setOnClickListener(new View.OnClickListener() {

						@SuppressWarnings("deprecation")
						@SuppressLint("ResourceAsColor")
						@Override
						public void onClick(final View v) {
							final DatePickerDialog dp = new DatePickerDialog(
									view.getContext(), new DatePickerDialog.OnDateSetListener() {

										@Override
										public void onDateSet(DatePicker view,
												int year, int monthOfYear,
												int dayOfMonth) {
											((TextView) v).setText("Date to: "
													+ dayOfMonth + "/"
													+ (monthOfYear + 1) + "/"
													+ year);
											((TextView) v)
													.setTextColor(R.color.date_textview);
											todayOfMonth = dayOfMonth;
											toMonthOfYear = (monthOfYear);
											toyear = year;
											flagto = 1;
										}
									}, toyear, toMonthOfYear, todayOfMonth);
							dp.setTitle(getString(R.string.select));
							dp.show();
							dp.setOnDismissListener(EventFragment.this);
						}
					});
				} else {
					// Any other label is highlighted and triggers a load straight away, with its
					// own text as the filter.
					b.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							((TextView) v).setTextColor(Color.rgb(255, 255,
									255));
							selectFilter(((TextView) v));
							setRefreshedList(((TextView) v).getText());
						}

					});
				}
			}
		}

		// Binds whatever list currently holds; for "All" this replaces the adapter that
		// setRefreshedList already set.
		mAdapter = new LYTMobileEventAdapterV2(view.getContext(), list);
		listView.setAdapter(mAdapter);
		return view;
	}

	/**
	 * Restores the colour of the previously chosen label and remembers this one so that refresh
	 * can repeat it.
	 */
	private void selectFilter(TextView v) {
		if (previousclick != null)
			previousclick.setTextColor(R.color.alyt_blue_background);
		previousclick = v;

	}

	public void setList(ArrayList<LYT_EventObj_V2> l) {
		list = l;
	}

	public void setFlag(boolean thereIsPgVw) {
		thrIsVP = thereIsPgVw;
	}

	public void setOnChangePageListener(onChangePageListener Listener) {
		evListener = Listener;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Needs the view to exist. The list returned at once is bound immediately, and getEventsFinish
	 * may replace it later; the progress dialog is closed only there.
	 */
	private void setRefreshedList(CharSequence charSequence) {
		progDialog = new FlavorProgressDialog(view.getContext());
		progDialog.setCanceledOnTouchOutside(false);
		progDialog.setCancelable(false);
		progDialog.setMessage(getString(R.string.loading_data));
		progDialog.show();
		list = evListener.getList(charSequence,
				type, EventFragment.this);
		mAdapter = new LYTMobileEventAdapterV2(view.getContext(), list);
		listView.setAdapter(mAdapter);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Resetting both flags means the next range needs both pickers to be used again.
		if (flagfrom == 1 && flagto == 1) {
			flagfrom = 0;
			flagto = 0;
			// Months are 0-based, as the picker gives them. For example, day 5 of month index 2 to
			// day 7 of month index 2 in the same year gives "5/2/<year>*7/2/<year>".
			String date = Integer.toString(fromdayOfMonth) + "/"
					+ Integer.toString(fromMonthOfYear) + "/"
					+ Integer.toString(fromyear) + "*"
					+ Integer.toString(todayOfMonth) + "/"
					+ Integer.toString(toMonthOfYear) + "/"
					+ Integer.toString(toyear);
			setDate = date;
			setRefreshedList(date);
		}
	}

	@Override
	public void getEventsFinish(ArrayList<LYT_EventObj_V2> list) {
		mAdapter = new LYTMobileEventAdapterV2(
				view.getContext(), list);
		listView.setAdapter(mAdapter);
		// layout_2 is set only for filtered types, which are the only ones whose header holds the
		// empty label.
		if (layout_2 != null) {
			empty.setText(R.string.empty);
			if (list.isEmpty()) {
				empty.setVisibility(View.VISIBLE);
			} else {
				empty.setVisibility(View.GONE);
			}
		}

		// Relies on progDialog having been created by an earlier setRefreshedList call.
		if (progDialog.isShowing()) {
			progDialog.dismiss();
		}
	}

	@Override
	public void refresh() {
		// Repeats the last query: the last clicked label if there is one, else the stored date
		// range for "Date" (null before any range is chosen), else an empty filter.
		if (previousclick != null) {
			setRefreshedList(previousclick.getText());
		} else {
			if (type.equals("Date")) {
				setRefreshedList(setDate);
			} else {
				setRefreshedList("");
			}
		}
	}
}
