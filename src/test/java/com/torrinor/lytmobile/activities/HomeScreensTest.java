package com.torrinor.lytmobile.activities;

import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;

import com.torrinor.lytmobile.PhoneHubTest;
import com.torrinor.lytmobile.PhoneMenu;
import com.torrinor.lytmobile.PhoneUser;
import com.torrinor.lytmobile.R;
import com.valnofen.lyt.HubTestSupport;
import com.valnofen.lyt.objects.entities.LYT_ScenarioObj;
import com.valnofen.lyt.scenario.database.ScenarioDBController;
import com.valnofen.lyt.utilities.ConstantValueLYT.LYT_ENTITY_TYPE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home screen: a shortcut to a scenario of the hub is added, and its tile activates the scenario. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest extends PhoneHubTest {

	@Test
	public void aShortcutToAScenarioIsAddedAndItsTileActivatesTheScenario() throws Exception {
		final LYT_ScenarioObj scenario = HubTestSupport.plugScenario(hub.login(), "Notte",
				HubTestSupport.zigbeeDevice(0x300, LYT_ENTITY_TYPE.BITRON_PLUG_902010_25));
		final HomeMenu home = (HomeMenu) PhoneMenu.open(PhoneMenu.enterHub(USER, PASSWORD, hub), PhoneMenu.HOME);
		final GridView grid = (GridView) PhoneUser.content(home).findViewById(R.id.gridView);
		PhoneUser.waitFor("the new shortcut's tile", () -> grid.getChildCount() == 1);

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		PhoneUser.choose(home, home.getString(LYT_ENTITY_TYPE.SCENARIO.string_id));
		PhoneUser.choose(home, "Notte");
		PhoneUser.choose(home, home.getString(R.string.activated));
		PhoneUser.waitFor("the shortcut's tile", () -> grid.getChildCount() == 2
				&& tile(grid).equals("Notte " + home.getString(R.string.deactivated)));

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		PhoneUser.waitFor("the scenario activated", () -> ScenarioDBController.getInstance().getScenario(scenario.getID()).isActivated()
				&& tile(grid).equals("Notte " + home.getString(R.string.attivato)));
		assertTrue(ScenarioDBController.getInstance().getScenario(scenario.getID()).isActivated());
	}

	/** The name and the state that the first tile shows. */
	private static String tile(GridView grid) {
		return ((TextView) grid.getChildAt(0).findViewById(R.id.name)).getText() + " " + ((TextView) grid.getChildAt(0).findViewById(R.id.info)).getText();
	}
}
