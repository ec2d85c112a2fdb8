package com.torrinor.lytmobile.services;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.torrinor.lytmobile.activities.MainActivity;
import com.valnofen.lytmobile.services.NotificationService;

/**
 * The app's notification service: polls the hub for new notifications (NotificationService) and
 * opens the hub list when one is tapped. The application keeps its binder in
 * LYTApplicationContext.myBinder.
 */
public class LytMobileService extends NotificationService {

	private final MyBinder mBinder = new MyBinder();

	public class MyBinder extends Binder {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	protected Class<?> getMainActivityClass() {
		return MainActivity.class;
	}
}
