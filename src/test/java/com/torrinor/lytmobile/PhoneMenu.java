package com.torrinor.lytmobile;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.torrinor.lytmobile.activities.MainActivity;
import com.actionbarsherlock.internal.view.menu.MenuWrapper;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valnofen.lyt.HubTestSupport;
import com.valnofen.lytmobile.connection.ApplicationContext;
import com.valnofen.lytmobile.obj.LYTMobileImpiantiObj;

import java.util.concurrent.Callable;
import java.util.function.Predicate;


/**
 * The sliding-menu screens as a user reaches them: from the launcher into the hub found on the
 * network (PhoneUser), then the entry of the sliding menu; and the screens' action bar menus.
 */
public class PhoneMenu {

	public static final int EVENTS = 2;
	public static final int RULES = 3;
	public static final int SCENARIOS = 4;
	public static final int RECORDINGS = 5;
	public static final int USERS = 6;
	public static final int SETTINGS = 8;

	/**
	 * Logs in with the cloud account and opens the hub of the test, found on the network (other
	 * hubs on this machine may answer the discovery too); returns its device list.
	 */
	public static Activity enterHub(String user, String password, final HubTestSupport hub) throws Exception {
		MainActivity main = PhoneUser.logIn(PhoneUser.launch(), user, password);
		final ListView hubs = (ListView) main.findViewById(android.R.id.list);
		final int[] position = { -1 };
		PhoneUser.waitFor("the hub in the list", new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; hubs.getAdapter() != null && i < hubs.getAdapter().getCount(); i++) {
					LYTMobileImpiantiObj found = (LYTMobileImpiantiObj) hubs.getAdapter().getItem(i);
					if (found.getImpiantiType() == LYTMobileImpiantiObj.LYTMobileImpiantiTypeEnum.LYT_LOCAL
							&& found.getImpiantiPort() == hub.getPort())
						position[0] = i;
				}
				return position[0] >= 0;
			}
		});
		Activity devices = PhoneUser.openHub(main, position[0], HubTestSupport.defaultPassword());
		// the device list loaded (the hub has its on-board camera at least), as a user waits for it
		final ListView list = (ListView) PhoneUser.content(devices).findViewById(android.R.id.list);
		PhoneUser.waitFor("the device list", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		return devices;
	}

	/** Taps the entry of the sliding menu; returns the screen it opens. */
	public static Activity open(Activity screen, int entry) throws Exception {
		ListFragment menu = (ListFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		View row = menu.getListAdapter().getView(entry, null, menu.getListView());
		menu.getListView().performItemClick(row, entry, 0);
		Activity next = PhoneUser.startNext();
		// the hub's identity as MainActivity keeps it for the screens
		if (ApplicationContext.CurrentImpiantiObj == null)
			throw new AssertionError("no hub chosen");
		return next;
	}

	/** Chooses the item titled with the strings from the screen's action bar menu, through its sub-menus. */
	public static void clickMenu(Activity screen, int... titles) {
		SherlockFragmentActivity activity = (SherlockFragmentActivity) screen;
		// a framework menu, which keeps the sub-menus as the action bar does
		Menu menu = new MenuWrapper(new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu());
		activity.onCreateOptionsMenu(menu);
		MenuItem chosen = null;
		for (int title : titles) {
			Menu level = chosen == null ? menu : chosen.getSubMenu();
			chosen = null;
			for (int i = 0; i < level.size(); i++)
				if (activity.getString(title).contentEquals(level.getItem(i).getTitle()))
					chosen = level.getItem(i);
			if (chosen == null)
				throw new AssertionError("no menu item " + activity.getString(title));
		}
		activity.onOptionsItemSelected(chosen);
	}

	public static final int HOME = 0;
	public static final int ACCOUNTS = 7;

	/** The row of the device list that shows the first device that matches, once it is listed, scrolled to if need be. */
	public static View deviceRow(Activity devices, final Predicate<Object> which) throws Exception {
		final ListView list = (ListView) PhoneUser.content(devices).findViewById(android.R.id.list);
		final View[] row = { null };
		PhoneUser.waitFor("the device in the list", new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < list.getAdapter().getCount(); i++)
					if (which.test(list.getAdapter().getItem(i))) {
						row[0] = list.getChildAt(i - list.getFirstVisiblePosition());
						// below the screen: the user scrolls to it
						if (row[0] == null)
							list.setSelection(i);
						return row[0] != null;
					}
				return false;
			}
		});
		return row[0];
	}
}
