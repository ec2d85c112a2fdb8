package com.valnofen.lytmobile.rules;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;

import com.valnofen.alytuilib.R;
import com.valnofen.lyt.objects.entities.LYT_RuleObj;
import com.valnofen.lytmobile.activities.LYTBasicActivityWithoutSlidingMenu;
import com.valnofen.lytmobile.connection.ApplicationContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks the days (Monday to Sunday and the special days, the 8 rows of the rule calendar) and the
 * hour band in which the rule given as JSON in the "rule" extra is active. The rule always goes
 * back with RESULT_OK in the "rule" extra, with "changed" telling whether it was saved here.
 */
public class WeekPickerActivity extends LYTBasicActivityWithoutSlidingMenu {

	private static final int[] DAY_IDS = { R.id.day0, R.id.day1, R.id.day2, R.id.day3, R.id.day4, R.id.day5, R.id.day6,
			R.id.day7 };

	private LYT_RuleObj rule;
	private CheckBox[] days = new CheckBox[DAY_IDS.length];
	private NumberPicker fromHour;
	private NumberPicker toHour;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.week_picker);
		findViewById(R.id.week_picker_layout).setPadding(0, ApplicationContext.obtainActionBarHeight(), 0, 0);
		setTitle(R.string.time_band);

		try {
			rule = new LYT_RuleObj(new JSONObject(getIntent().getStringExtra("rule")));
		} catch (IllegalArgumentException | JSONException e) {
			finish();
			return;
		}
		setTitle(rule.getName());
		// leaving by back or home gives the rule back unchanged
		setResult(RESULT_OK, result(false));

		// the band shown is the first and last active hour of the calendar, 0-24 if it is empty
		boolean[][] calendar = rule.getCalendar();
		int from = 24, to = 0;
		for (int i = 0; i < DAY_IDS.length; i++) {
			days[i] = (CheckBox) findViewById(DAY_IDS[i]);
			for (int h = 0; h < 24; h++) {
				if (calendar[i][h]) {
					days[i].setChecked(true);
					from = Math.min(from, h);
					to = Math.max(to, h + 1);
				}
			}
		}
		if (from >= to) {
			from = 0;
			to = 24;
		}
		fromHour = (NumberPicker) findViewById(R.id.from_hour);
		fromHour.setMinValue(0);
		fromHour.setMaxValue(23);
		fromHour.setValue(from);
		toHour = (NumberPicker) findViewById(R.id.to_hour);
		toHour.setMinValue(1);
		toHour.setMaxValue(24);
		toHour.setValue(to);

		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	/**
	 * Each checked day is active from the "from" hour up to, not including, the "to" hour; an
	 * active rule then follows its calendar (time band).
	 */
	private void save() {
		int from = fromHour.getValue();
		int to = toHour.getValue();
		if (from >= to) {
			showToast(R.string.invalid);
			return;
		}
		boolean[][] calendar = new boolean[DAY_IDS.length][24];
		for (int i = 0; i < DAY_IDS.length; i++)
			for (int h = from; h < to; h++)
				calendar[i][h] = days[i].isChecked();
		try {
			rule.setCalendar(calendar);
			if (rule.getActivated() != LYT_RuleObj.ACTIVATED_NEVER)
				rule.setActivationStatus(LYT_RuleObj.ACTIVATED_TIME_BAND);
		} catch (JSONException e) {
			showToast(R.string.error);
			return;
		}
		setResult(RESULT_OK, result(true));
		finish();
	}

	private Intent result(boolean changed) {
		Intent data = new Intent();
		data.putExtra("rule", rule.toString());
		data.putExtra("changed", changed);
		return data;
	}
}
