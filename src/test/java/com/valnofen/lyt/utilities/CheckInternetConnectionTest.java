package com.valnofen.lyt.utilities;

import com.valnofen.lyt.HubTest;
import com.valnofen.lyt.HubTestSupport;
import com.valnofen.lyt.objects.entities.LYT_EventObj_V2;
import com.valnofen.lyt.protocol.LytProtocolMobile;

import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * The hub's start runs its internet watchdog: with no internet reachable (tests ping nothing
 * beyond this machine), the hub raises NO INTERNET, which the phone reads in the hub's events. The
 * watchdog runs for the whole process and raises it once per outage, so with hubs of earlier tests in
 * the same process it may already stand among the events: all of them are read.
 */
public class CheckInternetConnectionTest extends HubTest {

	@Test
	public void withNoInternetTheHubRaisesNoInternet() throws Exception {
		final LytProtocolMobile phone = hub.login();
		HubTestSupport.waitFor("the NO INTERNET event", new Callable<Boolean>() {
			public Boolean call() {
				for (LYT_EventObj_V2 e : phone.getEventList(Integer.MAX_VALUE))
					if (e.getTipo() == LYT_EventObj_V2.TipoEvento.INTERNET.GetCode() && "NO INTERNET".equals(e.getGeneratorDescrption()))
						return true;
				return false;
			}
		});
	}
}
