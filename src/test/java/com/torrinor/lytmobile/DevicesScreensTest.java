package com.torrinor.lytmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanrotix.codelab.demo.NestController;
import com.torrinor.lytmobile.activities.MainActivity;
import com.torrinor.lytmobile.devices.DevicesListActivityV2;
import com.torrinor.lytmobile.fragments.ZwLearingModeDialogFragment;
import com.valnofen.lyt.HubTestSupport;
import com.valnofen.lyt.integratorobj.LYT_ExternalModuleDevice;
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.objects.entities.LYT_ZWDeviceObj;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList;
import com.valnofen.lyt.zwave.database.ZWdbController;
import com.valnofen.lytmobile.fragments.NestThermostatDialogFragmentV2;
import com.valnofen.lytmobile.fragments.NewAddedDevDescriptionDialogFragment;
import com.valnofen.lytmobile.fragments.ValueDialogFragment;
import com.valnofen.stubs.nest.NestServer;
import com.valnofen.stubs.zwave.ZwaveControllerChip;
import com.valnofen.stubs.zwave.ZwaveNode;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The device list's screens: the grid in landscape, the value dialog, the thermostat dialog and
 * the learning of a new device, from the launcher down to the stand-in devices.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesScreensTest extends PhoneHubTest {

	@Test
	@Config(qualifiers = "land")
	public void inLandscapeTheDevicesAreShownInTheGrid() throws Exception {
		MainActivity main = PhoneUser.logIn(PhoneUser.launch(), USER, PASSWORD);
		Activity devices = PhoneUser.openHub(main, PhoneUser.waitForHub(main, null), HubTestSupport.defaultPassword());

		final GridView grid = (GridView) PhoneUser.content(devices).findViewById(R.id.gridView);
		PhoneUser.waitFor("the devices in the grid", new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null && grid.getAdapter().getCount() > 0 && grid.getChildCount() > 0;
			}
		});
		assertEquals(View.VISIBLE, grid.getVisibility());
		String name = ((LYT_EntitySuperObj) grid.getAdapter().getItem(0)).getDescription();
		assertEquals(name, ((TextView) grid.getChildAt(0).findViewById(R.id.device_name)).getText().toString());
	}

	@Test
	public void theValueDialogOpensAtTheThermostatsSetTemperature() throws Exception {
		// a Danfoss thermostatic head (manufacturer 2, type 5, product 4) included into the hub
		final LYT_ZWDeviceObj head = HubTestSupport.include(hub.login(), new ZwaveNode(0x04, 0x08, 0x06, 0x0002, 0x0005, 0x0004, 0x43, 0x72));
		ActivityController<DevicesListActivityV2> screenTurns = Robolectric.buildActivity(DevicesListActivityV2.class,
				PhoneMenu.enterHub(USER, PASSWORD, hub).getIntent()).setup();

		// the screen turns under the open dialog: the value goes to the screen built again, which
		// shows it
		openValueDialog(screenTurns.get(), head.getID());
		Activity devices = screenTurns.recreate().get();
		AlertDialog dialog = (AlertDialog) PhoneUser.waitForDialog((FragmentActivity) devices, ValueDialogFragment.FragmentTAG);
		((EditText) dialog.findViewById(R.id.editValue)).setText("21.5");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PhoneUser.waitFor("the head's new set point on the hub", new Callable<Boolean>() {
			public Boolean call() {
				return ZWdbController.getInstance().getZwDevInDb(head.getID()).getTemperature() == 21.5f;
			}
		});
		final Activity screen = devices;
		PhoneUser.waitFor("the set point in the list", new Callable<Boolean>() {
			public Boolean call() {
				return PhoneUser.screenText(screen).contains("21.5");
			}
		});

		dialog = openValueDialog(devices, head.getID());
		assertEquals("21.5", ((EditText) dialog.findViewById(R.id.editValue)).getText().toString());
	}

	/** The value dialog's up button goes to the next step up from a value off the step, and OK on text that is no number keeps the dialog open instead of crashing. */
	@Test
	public void theValueDialogStepsUpAndRefusesTextThatIsNoNumber() throws Exception {
		// the Danfoss head sets 4 to 28 degrees in steps of 0.5
		LYT_ZWDeviceObj head = HubTestSupport.include(hub.login(), new ZwaveNode(0x04, 0x08, 0x06, 0x0002, 0x0005, 0x0004, 0x43, 0x72));
		float before = ZWdbController.getInstance().getZwDevInDb(head.getID()).getTemperature();
		Activity devices = PhoneMenu.enterHub(USER, PASSWORD, hub);

		AlertDialog dialog = openValueDialog(devices, head.getID());
		EditText value = (EditText) dialog.findViewById(R.id.editValue);
		value.setText("21.3");
		dialog.findViewById(R.id.value_up).performClick();
		assertEquals("21.5", value.getText().toString());

		value.setText("-");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(dialog.isShowing());
		assertNotNull(value.getError());
		assertEquals(before, ZWdbController.getInstance().getZwDevInDb(head.getID()).getTemperature(), 0f);
	}

	@Test
	public void theNestThermostatIsSetFromItsDialog() throws Exception {
		NestServer nest = NestServer.start(true);
		try {
			String token = nest.addAccount("Casa");
			final NestServer.Thermostat thermostat = nest.addThermostat(token, "nest-therm-1", "Soggiorno", 19.5);
			// the account linked on the hub
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putString(NestController.KEY_ACCESS_TOKEN, token).commit();
			final NestController module = NestController.getInstance();
			final ArrayList<Object> found = new ArrayList<Object>();
			PhoneUser.waitFor("the Nest thermostat on the hub", new Callable<Boolean>() {
				public Boolean call() {
					ArrayList<Object> thermostats = module.getDeviceList(LytCommandGetList.EGetListFilter.FILTER_ALL)
							.getDeviceArrayList(LytCommandGetList.EGetListDeviceType.TYPE_DEV_TERMOSTATICHEAD);
					if (thermostats != null)
						found.addAll(thermostats);
					return !found.isEmpty();
				}
			});
			Activity devices = PhoneMenu.enterHub(USER, PASSWORD, hub);

			PhoneAppTest.waitForRow(devices, LYT_ExternalModuleDevice.class, ((JSONObject) found.get(0)).getInt("UID"))
					.findViewById(R.id.dynamic_area).performClick();
			AlertDialog dialog = (AlertDialog) PhoneUser.waitForDialog((FragmentActivity) devices, NestThermostatDialogFragmentV2.FragmentTAG);
			GridView modes = (GridView) dialog.findViewById(R.id.gridview);
			ListAdapter labels = modes.getAdapter();
			for (int i = 0; i < labels.getCount(); i++)
				if ("heat".equals(((TextView) labels.getView(i, null, modes).findViewById(android.R.id.text1)).getText().toString()))
					modes.performItemClick(null, i, 0);
			// the slider moved until the dialog shows 22 degrees
			SeekBar level = (SeekBar) dialog.findViewById(R.id.seekLevel);
			TextView shown = (TextView) dialog.findViewById(R.id.editlabel1);
			for (int p = 0; p <= level.getMax() && !shown.getText().toString().startsWith("22.0"); p++)
				level.setProgress(p);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

			PhoneUser.waitFor("the set point on Nest", new Callable<Boolean>() {
				public Boolean call() {
					return "heat".equals(thermostat.getHvacMode()) && thermostat.getTargetC() == 22.0;
				}
			});
		} finally {
			nest.stop();
		}
	}

	@Test
	public void aZwaveDeviceIsLearntAndNamedFromTheDeviceList() throws Exception {
		Activity devices = PhoneMenu.enterHub(USER, PASSWORD, hub);
		PhoneMenu.clickMenu(devices, R.string.add_device, R.string.zwave);
		PhoneUser.waitForDialog((FragmentActivity) devices, ZwLearingModeDialogFragment.FragmentTAG);

		// the switch's button pressed, as the dialog asks, until the hub has learnt it
		final ZwaveNode node = new ZwaveNode(0x04, 0x10, 0x01, 0x0000, 0x0001, 0x0001, 0x25, 0x27, 0x72);
		final long[] pressed = { 0 };
		final FragmentActivity screen = (FragmentActivity) devices;
		PhoneUser.waitFor("the new device's name dialog", new Callable<Boolean>() {
			public Boolean call() {
				if (!ZwaveControllerChip.getInstance().isIncluded(node) && System.currentTimeMillis() - pressed[0] > 1000) {
					node.pressButton();
					pressed[0] = System.currentTimeMillis();
				}
				return screen.getSupportFragmentManager().findFragmentByTag(NewAddedDevDescriptionDialogFragment.FragmentTAG) != null;
			}
		});
		AlertDialog name = (AlertDialog) PhoneUser.waitForDialog(screen, NewAddedDevDescriptionDialogFragment.FragmentTAG);
		((EditText) name.findViewById(R.id.editValue)).setText("Lampada cucina");
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		final ListView list = (ListView) PhoneUser.content(devices).findViewById(android.R.id.list);
		PhoneUser.waitFor("the named device in the list", new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < list.getAdapter().getCount(); i++)
					if ("Lampada cucina".equals(((LYT_EntitySuperObj) list.getAdapter().getItem(i)).getDescription()))
						return list.getAdapter().getItem(i) instanceof LYT_ZWDeviceObj;
				return false;
			}
		});
	}

	/** Taps the row of the Z-Wave device; returns its value dialog. */
	private static AlertDialog openValueDialog(Activity devices, int id) throws Exception {
		PhoneAppTest.waitForRow(devices, LYT_ZWDeviceObj.class, id).findViewById(R.id.dynamic_area).performClick();
		return (AlertDialog) PhoneUser.waitForDialog((FragmentActivity) devices, ValueDialogFragment.FragmentTAG);
	}
}
