package com.valnofen.lytmobile.fragments;

import java.util.regex.Pattern;

/**
 * Checks an IPv4 address typed by the user: four dotted decimal numbers, each 0..255.
 */
public class IPAddressValidator {

	private static final Pattern IPADDRESS_PATTERN = Pattern.compile(
			"^((25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])\\.){3}(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])$");

	public boolean validate(String ip) {
		return IPADDRESS_PATTERN.matcher(ip).matches();
	}
}
