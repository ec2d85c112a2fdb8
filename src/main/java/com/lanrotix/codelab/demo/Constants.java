/*
 * Holds the OAuth client ID, client secret and redirect URL as static constants that other code
 * reads.
 */
package com.lanrotix.codelab.demo;

public class Constants {

    public static final String CLIENT_ID = "YOUR_CLIENT_ID";

    public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

    public static final String REDIRECT_URL = "https://api.home.nest.com/oauth2/access_token";
}
