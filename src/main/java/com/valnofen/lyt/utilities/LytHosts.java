package com.valnofen.lyt.utilities;

/**
 * The one setting for every address the code names. When the system property "lyt.hosts" is
 * unset, addresses stay as given; when it is set (runs and tests set 127.0.0.1), every host is
 * replaced by it, and the port of a URL is read from "lyt.port.&lt;original host&gt;".
 */
public class LytHosts {

	public static final String HOSTS_PROPERTY = "lyt.hosts";
	public static final String PORT_PROPERTY_PREFIX = "lyt.port.";

	/** given, or the host of lyt.hosts when set. */
	public static String host(String given) {
		String hosts = System.getProperty(HOSTS_PROPERTY);
		return hosts == null || hosts.length() == 0 ? given : hosts;
	}

	/**
	 * givenUrl when lyt.hosts is unset; else the same URL with scheme "http", host = lyt.hosts and
	 * port = lyt.port.&lt;original host&gt; (default: the URL's own port, or 80); path and query kept.
	 */
	public static String url(String givenUrl) {
		String hosts = System.getProperty(HOSTS_PROPERTY);
		if (hosts == null || hosts.length() == 0 || givenUrl == null) {
			return givenUrl;
		}
		int start = givenUrl.indexOf("://");
		start = start < 0 ? 0 : start + 3;
		int end = start;
		while (end < givenUrl.length() && "/?#".indexOf(givenUrl.charAt(end)) < 0) {
			end++;
		}
		String authority = givenUrl.substring(start, end);
		int at = authority.lastIndexOf('@');
		if (at >= 0) {
			authority = authority.substring(at + 1);
		}
		String host = authority;
		String port = "80";
		int colon = authority.lastIndexOf(':');
		if (colon >= 0 && authority.indexOf(']', colon) < 0) {
			host = authority.substring(0, colon);
			if (colon + 1 < authority.length()) {
				port = authority.substring(colon + 1);
			}
		}
		port = System.getProperty(PORT_PROPERTY_PREFIX + host, port);
		return "http://" + hosts + ":" + port + givenUrl.substring(end);
	}
}
