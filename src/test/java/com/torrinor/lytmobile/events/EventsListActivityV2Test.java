package com.torrinor.lytmobile.events;

import com.torrinor.lytmobile.PhoneHubTest;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.torrinor.lytmobile.PhoneMenu;
import com.torrinor.lytmobile.PhoneUser;
import com.valnofen.lyt.event.database.Event_V2_Generator;
import com.valnofen.lyt.objects.entities.LYT_EventObj_V2;
import com.valnofen.lytmobile.fragments.EventFragment;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The events screen shows, on its "all" page, an event made on the hub. */
@RunWith(RobolectricTestRunner.class)
public class EventsListActivityV2Test extends PhoneHubTest {

	@Test
	public void anEventOfTheHubIsListed() throws Exception {
		Event_V2_Generator.getInstance().generateInternetEvent(LYT_EventObj_V2.TipoEvento.INTERNET, "connected by cable");

		final EventsListActivityV2 events = (EventsListActivityV2) PhoneMenu.open(PhoneMenu.enterHub(USER, PASSWORD, hub),
				PhoneMenu.EVENTS);
		PhoneUser.waitFor("the hub's event in the list", new Callable<Boolean>() {
			public Boolean call() {
				for (Fragment page : events.getSupportFragmentManager().getFragments()) {
					View view = page instanceof EventFragment ? page.getView() : null;
					ListAdapter rows = view != null ? ((ListView) view.findViewById(android.R.id.list)).getAdapter() : null;
					for (int i = 0; rows != null && i < rows.getCount(); i++) {
						Object event = rows.getItem(i);
						if (event instanceof LYT_EventObj_V2
								&& "connected by cable".equals(((LYT_EventObj_V2) event).getGeneratorDescrption()))
							return true;
					}
				}
				return false;
			}
		});
	}
}
