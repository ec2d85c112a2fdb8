package com.torrinor.lytmobile.rules;

import com.torrinor.lytmobile.PhoneHubTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.torrinor.lytmobile.PhoneMenu;
import com.torrinor.lytmobile.PhoneUser;
import com.torrinor.lytmobile.R;
import com.valnofen.lyt.HubTestSupport;
import com.valnofen.lyt.objects.entities.LYT_RuleObj;
import com.valnofen.lyt.objects.entities.LYT_ZBDeviceObj;
import com.valnofen.lyt.rule.database.RuleDBController;
import com.valnofen.lyt.utilities.ConstantValueLYT.LYT_ENTITY_TYPE;
import com.valnofen.lyt.utilities.RuleElement;
import com.valnofen.lyt.utilities.TimePicker;
import com.valnofen.lytmobile.adapters.RuleElementListAdapterV2;
import com.valnofen.lytmobile.fragments.ComparisonDialogFragmentV2;
import com.valnofen.lytmobile.fragments.TimePickerDialog;
import com.valnofen.lytmobile.rules.RuleElementUI;
import com.valnofen.lytmobile.rules.WeekPickerActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A rule made in the rule screens (the rule list, the rule editor, the week picker and the delay
 * time picker) is stored on the hub.
 */
@RunWith(RobolectricTestRunner.class)
public class RuleScreensTest extends PhoneHubTest {

	@Test
	public void aRuleWithAPushNotificationOnWeekdaysAndASilenceIsStoredOnTheHub() throws Exception {
		final RulesOptionV2 editor = newRule("Notte");
		ListView list = (ListView) PhoneUser.content(editor).findViewById(R.id.rule_element_listView);
		addPushNotification(editor, list);

		// the calendar row: the week picker, without Sunday
		Intent pick = openWeekPicker(list);
		WeekPickerActivity week = Robolectric.buildActivity(WeekPickerActivity.class, pick).setup().get();
		((CheckBox) week.findViewById(R.id.day6)).setChecked(false);
		week.findViewById(R.id.save).performClick();
		assertTrue(week.isFinishing());
		shadowOf(editor).receiveResult(pick, shadowOf(week).getResultCode(), shadowOf(week).getResultIntent());

		// the delay row's "+": one minute of silence, set on the time picker
		row(list, new Callable<Boolean>() {
			public Boolean call() {
				return current.isAdd() && current.isDelay();
			}
		}).findViewById(R.id.singledescription).performClick();
		AlertDialog delays = (AlertDialog) PhoneUser.waitForDialog(editor, "dialog");
		shadowOf(delays).clickOnItem(0); // silent, output delay, input delay
		final TimePickerDialog[] picker = new TimePickerDialog[1];
		PhoneUser.waitFor("the time picker", new Callable<Boolean>() {
			public Boolean call() {
				for (Fragment f : editor.getSupportFragmentManager().getFragments())
					if (f instanceof TimePickerDialog && f.getView() != null)
						picker[0] = (TimePickerDialog) f;
				return picker[0] != null;
			}
		});
		((TimePicker) ((ViewGroup) picker[0].getView().findViewById(R.id.timepicker)).getChildAt(0)).setCurrentMinute(1);
		picker[0].getView().findViewById(R.id.ok).performClick();

		LYT_RuleObj rule = save(editor, "Notte");
		assertTrue(rule.getnotificationv3().isByPush());
		boolean[][] calendar = rule.getCalendar();
		assertTrue(calendar[0][0] && calendar[5][23]);
		assertFalse(calendar[6][12]);
		assertEquals(LYT_RuleObj.ACTIVATED_TIME_BAND, rule.getActivated());
		assertTrue(rule.getVoicelessState());
		assertEquals(60000, rule.getVoicelessPeriod());
	}

	/** A rule is still saved when the week picker that the rule editor started is cancelled (RuleOptionAbsV3 threw then). */
	@Test
	public void aRuleIsStoredAfterTheWeekPickerIsCancelled() throws Exception {
		RulesOptionV2 editor = newRule("Mattina");
		ListView list = (ListView) PhoneUser.content(editor).findViewById(R.id.rule_element_listView);
		addPushNotification(editor, list);

		shadowOf(editor).receiveResult(openWeekPicker(list), Activity.RESULT_CANCELED, null);

		LYT_RuleObj rule = save(editor, "Mattina");
		assertTrue(rule.getnotificationv3().isByPush());
	}

	/**
	 * An IF condition on a humidity sensor (range 20 to 90 %) taken with the seek bar left where it
	 * starts stores the bar's minimum, 20, not 0 (ComparisonDialogFragmentV2).
	 */
	@Test
	public void anIfConditionLeftAtTheBarsStartStoresTheRangeMinimum() throws Exception {
		LYT_ZBDeviceObj sensor = HubTestSupport.zigbeeDevice(0x300, LYT_ENTITY_TYPE.BITRON_TEMP_HUM_902010_27);
		final RulesOptionV2 editor = newRule("Umido");
		ListView list = (ListView) PhoneUser.content(editor).findViewById(R.id.rule_element_listView);
		addPushNotification(editor, list);

		row(list, new Callable<Boolean>() {
			public Boolean call() {
				return current.isAdd() && current.isIF();
			}
		}).findViewById(R.id.singledescription).performClick();
		shadowOf((AlertDialog) PhoneUser.waitForDialog(editor, "dialog")).clickOnItem(0); // the sensor
		shadowOf((AlertDialog) PhoneUser.waitForDialog(editor, "dialog")).clickOnItem(1); // temperature, humidity
		final AlertDialog[] comparison = new AlertDialog[1];
		PhoneUser.waitFor("the comparison dialog", new Callable<Boolean>() {
			public Boolean call() {
				for (Fragment f : editor.getSupportFragmentManager().getFragments())
					if (f instanceof ComparisonDialogFragmentV2 && ((ComparisonDialogFragmentV2) f).getDialog() != null
							&& ((ComparisonDialogFragmentV2) f).getDialog().isShowing())
						comparison[0] = (AlertDialog) ((ComparisonDialogFragmentV2) f).getDialog();
				return comparison[0] != null;
			}
		});
		GridView operators = (GridView) comparison[0].findViewById(R.id.gridview);
		operators.performItemClick(operators.getChildAt(0), 0, 0); // >
		comparison[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		RuleElement condition = save(editor, "Umido").getIfDevicesArray()[0];
		assertEquals(sensor.getID(), condition.getId());
		assertEquals(">", condition.getState().getCapabilityValues().getString(0));
		assertEquals("20", condition.getState().getCapabilityValues().getString(1));
	}

	/** Opens the rule editor for a new rule from the rule list and names the rule. */
	private RulesOptionV2 newRule(String name) throws Exception {
		Activity rules = PhoneMenu.open(PhoneMenu.enterHub(USER, PASSWORD, hub), PhoneMenu.RULES);
		PhoneMenu.clickMenu(rules, R.string.add);
		RulesOptionV2 editor = (RulesOptionV2) PhoneUser.startNext();
		final ListView list = (ListView) PhoneUser.content(editor).findViewById(R.id.rule_element_listView);
		PhoneUser.waitFor("the rule's rows", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		((EditText) PhoneUser.content(editor).findViewById(R.id.modify_name)).setText(name);
		return editor;
	}

	/** Taps the calendar row and gives the week picker that the editor started. */
	private Intent openWeekPicker(ListView list) throws Exception {
		row(list, new Callable<Boolean>() {
			public Boolean call() {
				return current.isWhen();
			}
		}).findViewById(R.id.istempor).performClick();
		Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WeekPickerActivity.class.getName(), pick.getComponent().getClassName());
		return pick;
	}

	/** The alert row's "+": the push notification. */
	private void addPushNotification(RulesOptionV2 editor, ListView list) throws Exception {
		row(list, new Callable<Boolean>() {
			public Boolean call() {
				return current.isAdd() && current.isNotification();
			}
		}).findViewById(R.id.singledescription).performClick();
		shadowOf((AlertDialog) PhoneUser.waitForDialog(editor, "dialog")).clickOnItem(1); // MAIL, PUSH, SOUND
	}

	/** Saves the rule from the editor, confirms, and gives the rule as the hub stores it. */
	private LYT_RuleObj save(RulesOptionV2 editor, final String name) throws Exception {
		PhoneUser.content(editor).findViewById(R.id.save).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PhoneUser.waitFor("the rule on the hub", new Callable<Boolean>() {
			public Boolean call() {
				return stored(name) != null;
			}
		});
		return stored(name);
	}

	private RuleElementUI current;

	/** The view of the first row of the editor's list that matches. */
	private android.view.View row(ListView list, Callable<Boolean> match) throws Exception {
		RuleElementListAdapterV2 adapter = (RuleElementListAdapterV2) ((android.widget.HeaderViewListAdapter) list.getAdapter())
				.getWrappedAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			current = adapter.getItem(i);
			if (match.call())
				return adapter.getView(i, null, list);
		}
		throw new AssertionError("no such row");
	}

	private static LYT_RuleObj stored(String name) {
		for (LYT_RuleObj rule : RuleDBController.getInstance().getRules())
			if (name.equals(rule.getName()))
				return rule;
		return null;
	}
}
