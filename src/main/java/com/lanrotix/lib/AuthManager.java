package com.lanrotix.lib;

import android.app.Activity;
import android.content.Intent;

import com.lanrotix.lib.API.AccessToken;

/**
 * Class for managing authorization and obtaining accessTokens.
 */
public final class AuthManager {

    private AuthManager() {
        // Reached only through reflection, since the constructor is private; failing loudly keeps
        // the class a pure holder of static helpers.
        throw new AssertionError("Utility class; do not instantiate.");
    }

    /**
     * Whether this intent from UserAuthActivity contains an AccessToken
     *
     * @param data The data pulled from {@link android.app.Activity#onActivityResult(int, int,
     *             Intent)}
     * @return Whether there is an AccessToken in this intent
     */
    public static boolean hasAccessToken(Intent data) {
        return UserAuthActivity.hasAccessToken(data);
    }

    /**
     * Extract the AccessToken from the given intent
     *
     * @param data The data pulled from {@link android.app.Activity#onActivityResult(int, int,
     *             Intent)}
     * @return The AccessToken retrieved from this intent
     */
    public static AccessToken getAccessToken(Intent data) {
        return UserAuthActivity.getAccessToken(data);
    }


    /**
     * Starts the authorization screen for a result; the outcome comes back to the given activity
     * under requestCode, where hasAccessToken and getAccessToken read it.
     */
    public static void launchAuthFlow(Activity activity, int requestCode, ClientMetadata clientMetadata) {
        UserAuthActivity.launchAuthFlowForResult(activity, requestCode, clientMetadata);
    }
}
