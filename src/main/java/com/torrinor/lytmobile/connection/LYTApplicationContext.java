package com.torrinor.lytmobile.connection;

import com.torrinor.lytmobile.services.LytMobileService;
import com.valnofen.lytmobile.connection.ApplicationContext;

public class LYTApplicationContext extends ApplicationContext {
	/**
	 * Binder to the mobile service, shared statically across the app.
	 */
	public static LytMobileService.MyBinder myBinder;
}
