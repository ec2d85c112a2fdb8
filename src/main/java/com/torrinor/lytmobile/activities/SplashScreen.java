/*
 * Supplies SplashScreenAbs with the splash drawable and with LoginActivity as the screen to open
 * next.
 */
package com.torrinor.lytmobile.activities;

import com.torrinor.lytmobile.R;

public class SplashScreen extends SplashScreenAbs {

	@Override
	protected Class<?> getMainActivityClass() {
		return LoginActivity.class;
	}

	@Override
	protected int getSplashScreenResource() {
		return R.drawable.splash_screen_new;
	}

}
