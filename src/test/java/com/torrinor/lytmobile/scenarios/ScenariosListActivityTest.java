package com.torrinor.lytmobile.scenarios;

import com.torrinor.lytmobile.PhoneHubTest;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.torrinor.lytmobile.PhoneMenu;
import com.torrinor.lytmobile.PhoneUser;
import com.torrinor.lytmobile.R;
import com.valnofen.lyt.HubTestSupport;
import com.valnofen.lyt.objects.entities.LYT_ZWDeviceObj;
import com.valnofen.lytmobile.adapters.ScenarioElementListAdapter;
import com.valnofen.lytmobile.adapters.ScenarioListAdapter;
import com.valnofen.stubs.zwave.ZwaveNode;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A scenario made in the scenario screen runs: its action switches a Z-Wave switch of the hub on. */
@RunWith(RobolectricTestRunner.class)
public class ScenariosListActivityTest extends PhoneHubTest {

	private static final String NEW_ACTION = "new_action";

	@Test
	public void aScenarioThatSwitchesASwitchOnIsMadeAndRun() throws Exception {
		// a binary power switch (generic 0x10, specific 0x01) included into the hub
		final ZwaveNode node = new ZwaveNode(0x04, 0x10, 0x01, 0x0000, 0x0001, 0x0001, 0x25, 0x27, 0x72);
		LYT_ZWDeviceObj device = HubTestSupport.include(hub.login(), node);

		final ScenariosListActivity scenarios = (ScenariosListActivity) PhoneMenu.open(PhoneMenu.enterHub(USER, PASSWORD, hub),
				PhoneMenu.SCENARIOS);
		final ListView list = (ListView) PhoneUser.content(scenarios).findViewById(android.R.id.list);
		PhoneMenu.clickMenu(scenarios, R.string.add);
		PhoneMenu.clickMenu(scenarios, R.string.add);
		// the device and its actions: the switch activated, nothing on deactivation
		choose(scenarios, scenarios.getString(R.string.device));
		choose(scenarios, device.getDescription());
		choose(scenarios, scenarios.getString(R.string.activated));
		AlertDialog more = (AlertDialog) nextDialog(scenarios);
		more.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		PhoneUser.waitFor("the action in the scenario", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() instanceof ScenarioElementListAdapter && list.getAdapter().getCount() == 1;
			}
		});

		PhoneMenu.clickMenu(scenarios, R.string.save);
		PhoneUser.waitFor("the scenario in the list", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() instanceof ScenarioListAdapter && list.getAdapter().getCount() == 1;
			}
		});
		ListAdapter rows = list.getAdapter();
		rows.getView(0, null, list).findViewById(R.id.chkBox).performClick();
		PhoneUser.waitFor("the switch to go on", new Callable<Boolean>() {
			public Boolean call() {
				return node.isOn();
			}
		});
	}

	private DialogFragment last;

	/** The next dialog of the device and action choice, once the one before has gone. */
	private Dialog nextDialog(final ScenariosListActivity screen) throws Exception {
		PhoneUser.waitFor("the next dialog", new Callable<Boolean>() {
			public Boolean call() {
				DialogFragment dia = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(NEW_ACTION);
				return dia != null && dia != last && dia.getDialog() != null && dia.getDialog().isShowing();
			}
		});
		last = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(NEW_ACTION);
		return last.getDialog();
	}

	/** Taps the item of the next dialog that reads the text. */
	private void choose(ScenariosListActivity screen, String text) throws Exception {
		AlertDialog dialog = (AlertDialog) nextDialog(screen);
		CharSequence[] items = shadowOf(dialog).getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].toString().equalsIgnoreCase(text)) {
				shadowOf(dialog).clickOnItem(i);
				return;
			}
		}
		fail("no item " + text + " in " + java.util.Arrays.toString(items));
	}
}
