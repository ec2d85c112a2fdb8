/*
 * Stand-in for the cloud: the hub cloud (www.hubcloud.example, dev1/partner1-3.hubcloud.example),
 * its root pool (www.rootpool.example, server1-3.rootpool.example) and the debug server
 * 203.0.113.10. One small HTTP server on 127.0.0.1 that keeps accounts, hubs and one command queue
 * per hub: a phone's command for a hub (relayed through /alyt/<cmd> or /generic_cmd.php) is handed
 * out at that hub's next poll (LYT_Connection.php) and the hub's answer goes back to the phone.
 * It also answers the hub's other cloud calls (registration, events, notifications, settings,
 * updates) and the phone's account calls (/server/...). It sets lyt.port.<host> for each host it
 * replaces; runs and tests set lyt.hosts=127.0.0.1.
 */
package com.valnofen.stubs.cloud;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.valnofen.lyt.utilities.LytHosts;
import fi.iki.elonen.NanoHTTPD;

public class CloudServer extends NanoHTTPD {

	/** Hosts whose lyt.port.<host> this server sets. */
	public static final String[] REPLACED_HOSTS = {
			"www.hubcloud.example", "dev1.hubcloud.example", "partner1.hubcloud.example",
			"partner2.hubcloud.example", "partner3.hubcloud.example",
			"www.rootpool.example", "server1.rootpool.example", "server2.rootpool.example",
			"server3.rootpool.example", "203.0.113.10" };

	private static final String HUB_PATH = "/ServerLYT/LYT_Server/";
	private static final String COOKIE = "CLOUDSESSID";
	private static final String JSON = "application/json";
	/** header tag of a hub's JSON command that carries the hub's session of the client */
	private static final String SESSION_TAG = "TAG_SESSION_ID";

	/** Seconds the hub may wait for a poll's answer; sent as COMMUNICATION_TIMEOUT. */
	private volatile int communicationTimeout = 30;
	/** How long a poll is held open while the hub's queue is empty. */
	private volatile long pollHoldMillis = 5000;
	/** How long a phone's relayed command waits for the hub's answer. */
	private volatile long relayTimeoutMillis = 60000;
	/** Instance hosts given in LYT_Servers_List.php. */
	private final List<String> instances = new ArrayList<String>();

	private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
	private final Map<String, Hub> hubs = new ConcurrentHashMap<String, Hub>();
	private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	private final Map<String, Firmware> firmwares = new ConcurrentHashMap<String, Firmware>();
	private volatile Firmware centralRelease;
	private volatile Firmware zentarixRelease;
	private volatile String romRelease;
	private volatile boolean romForced;
	private final Random random = new Random();
	private volatile String lastCaptcha;
	private final AtomicInteger clientCounter = new AtomicInteger();

	public static class Account {
		public final String username;
		final String password;
		final Map<String, String> profile = new HashMap<String, String>();
		public volatile String pushDeviceType;
		public volatile String pushToken;

		Account(String username, String password) {
			this.username = username;
			this.password = password;
		}
	}

	public static class Hub {
		public final String code;
		public volatile String name;
		public volatile String mac;
		public volatile String owner;
		public volatile boolean linked;
		public volatile String msisdn;
		public final Set<String> guests = Collections.synchronizedSet(new LinkedHashSet<String>());
		public final Map<String, String> settings = new ConcurrentHashMap<String, String>();
		public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
		public final List<Map<String, String>> notifications = Collections.synchronizedList(new ArrayList<Map<String, String>>());
		public final List<String> deviceHistory = Collections.synchronizedList(new ArrayList<String>());
		public volatile long lastPoll;
		volatile JSONObject eventProgrammer;
		private final LinkedList<Relay> queue = new LinkedList<Relay>();
		private final Map<String, Relay> inFlight = new LinkedHashMap<String, Relay>();
		private String lastComId;

		Hub(String code) {
			this.code = code;
		}

		boolean canAccess(String user) {
			return linked && user != null && (user.equals(owner) || guests.contains(user));
		}
	}

	/** One phone command waiting for its hub's answer. */
	static class Relay {
		final String clientCode;
		final String user;
		final String encodeVersion;
		final String clientCmd;
		final CountDownLatch done = new CountDownLatch(1);
		volatile String answer;

		Relay(String clientCode, String user, String encodeVersion, String clientCmd) {
			this.clientCode = clientCode;
			this.user = user;
			this.encodeVersion = encodeVersion;
			this.clientCmd = clientCmd;
		}
	}

	static class Session {
		volatile String user;
		volatile String hub;
		volatile String remoteUser;
		volatile String remoteHub;
		volatile String hubSession;
		volatile String captcha;
	}

	static class Firmware {
		final String code;
		final String version;
		final boolean forced;
		final byte[] data;

		Firmware(String code, String version, boolean forced, byte[] data) {
			this.code = code;
			this.version = version;
			this.forced = forced;
			this.data = data;
		}
	}

	public CloudServer(int port) {
		super("127.0.0.1", port);
		instances.add(REPLACED_HOSTS[0]);
	}

	/** Starts on a free loopback port and points every replaced host at it. */
	public static CloudServer start(boolean daemon) throws IOException {
		return startOnPort(0, daemon);
	}

	/** Starts on the given loopback port (0: a free one) and points every replaced host at it. */
	public static CloudServer startOnPort(int port, boolean daemon) throws IOException {
		CloudServer server = new CloudServer(port);
		server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, daemon);
		for (String host : REPLACED_HOSTS) {
			System.setProperty(LytHosts.PORT_PROPERTY_PREFIX + host, String.valueOf(server.getListeningPort()));
		}
		return server;
	}

	/** args: [port]; the programs that use it run with -Dlyt.hosts=127.0.0.1 -Dlyt.port.<host>=port. */
	public static void main(String[] args) throws Exception {
		CloudServer server = startOnPort(args.length > 0 ? Integer.parseInt(args[0]) : 0, false);
		System.out.println("cloud stand-in on 127.0.0.1:" + server.getListeningPort());
	}

	// ---------------------------------------------------------------- state set by runs and tests

	public Account addAccount(String username, String password) {
		Account a = new Account(username, password);
		accounts.put(username, a);
		return a;
	}

	public Account getAccount(String username) {
		return accounts.get(username);
	}

	/** A hub already registered by owner (null: not linked to anyone). */
	public Hub addHub(String code, String name, String owner) {
		Hub h = new Hub(code);
		h.name = name;
		h.owner = owner;
		h.linked = owner != null;
		hubs.put(code, h);
		return h;
	}

	public Hub getHub(String code) {
		return hubs.get(code);
	}

	/** The text of the captcha image given last, as a user reads it. */
	public String getLastCaptcha() {
		return lastCaptcha;
	}

	public void publishCentralFirmware(String code, String version, boolean forced, byte[] apk) {
		centralRelease = new Firmware(code, version, forced, apk);
		firmwares.put(code, centralRelease);
	}

	public void publishZentarixFirmware(String code, String version, byte[] apk) {
		zentarixRelease = new Firmware(code, version, true, apk);
		firmwares.put(code, zentarixRelease);
	}

	public void publishRom(String version, boolean forced) {
		romRelease = version;
		romForced = forced;
	}

	public void setPollHoldMillis(long millis) {
		pollHoldMillis = millis;
	}

	public void setRelayTimeoutMillis(long millis) {
		relayTimeoutMillis = millis;
	}

	// ---------------------------------------------------------------- HTTP

	@Override
	public Response serve(IHTTPSession http) {
		Map<String, String> parms;
		try {
			if (Method.POST.equals(http.getMethod()) || Method.PUT.equals(http.getMethod()))
				http.parseBody(new HashMap<String, String>());
			parms = http.getParms();
		} catch (Exception e) {
			return newFixedLengthResponse(Response.Status.BAD_REQUEST, JSON, "{\"RESULT\":\"error\",\"RESULT_DESCRIPTION\":\"bad_request\"}");
		}

		String sid = http.getCookies().read(COOKIE);
		Session session = sid != null ? sessions.get(sid) : null;
		String newSid = null;
		if (session == null) {
			newSid = Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
			session = new Session();
			sessions.put(newSid, session);
		}

		Response r;
		try {
			r = route(http, http.getUri(), parms, session);
		} catch (JSONException e) {
			r = newFixedLengthResponse(Response.Status.INTERNAL_ERROR, JSON, "{\"RESULT\":\"error\",\"RESULT_DESCRIPTION\":\"server_error\"}");
		}
		if (newSid != null)
			r.addHeader("Set-Cookie", COOKIE + "=" + newSid + "; Path=/");
		return r;
	}

	private Response route(IHTTPSession http, String uri, Map<String, String> p, Session s) throws JSONException {
		if (uri.startsWith("/server/"))
			return mobile(uri.substring("/server/".length()), p, s);
		if (uri.startsWith("/alyt/") || uri.equals("/generic_cmd.php"))
			return relay(http, uri, p, s);
		if (uri.startsWith(HUB_PATH))
			return hub(uri.substring(HUB_PATH.length()), p, s);
		return json(Response.Status.NOT_FOUND, error("not_found"));
	}

	// ---------------------------------------------------------------- phone: account calls

	private Response mobile(String cmd, Map<String, String> p, Session s) throws JSONException {
		if (cmd.equals("login")) {
			Account a = accounts.get(nn(p.get("username")));
			if (a == null || !a.password.equals(p.get("password"))) {
				s.user = null;
				return json(Response.Status.OK, error("wrong_credentials"));
			}
			s.user = a.username;
			return json(Response.Status.OK, success());
		}
		if (cmd.equals("captcha")) {
			s.captcha = newCaptcha();
			lastCaptcha = s.captcha;
			byte[] img = captchaImage(s.captcha);
			return newFixedLengthResponse(Response.Status.OK, "image/jpeg", new ByteArrayInputStream(img), img.length);
		}
		if (cmd.equals("signin_customer")) {
			JSONObject ans = new JSONObject();
			String user = nn(p.get("username"));
			String captcha = s.captcha;
			s.captcha = null;
			if (captcha == null || !captcha.equalsIgnoreCase(nn(p.get("captcha"))))
				ans.put("ERROR_DESCRIPTION", "wrong_captcha");
			else if (!user.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
				ans.put("ERROR_DESCRIPTION", "wrong_email");
			else if (accounts.containsKey(user))
				ans.put("ERROR_DESCRIPTION", "email_already_used");
			else if (nn(p.get("password")).isEmpty())
				ans.put("ERROR_DESCRIPTION", "empty_password");
			else {
				Account a = addAccount(user, p.get("password"));
				for (String k : new String[] { "customer", "first_name", "last_name", "nation", "city", "address", "phone", "taxcode" })
					if (p.get(k) != null)
						a.profile.put(k, p.get(k));
				ans = success();
			}
			return json(Response.Status.OK, ans);
		}

		// from here on the account must be logged in
		Account a = s.user != null ? accounts.get(s.user) : null;
		if (a == null)
			return json(Response.Status.UNAUTHORIZED, guestError(403002, "server_session_no_longer_valid"));

		if (cmd.equals("hubs_list")) {
			JSONObject ans = success();
			JSONArray owned = new JSONArray();
			JSONArray access = new JSONArray();
			for (Hub h : hubs.values()) {
				if (a.username.equals(h.owner))
					owned.put(hubJson(h));
				else if (h.guests.contains(a.username))
					access.put(hubJson(h));
			}
			ans.put("OWNED_LYT_LIST", owned);
			ans.put("ACCESS_LYT_LIST", access);
			return json(Response.Status.OK, ans);
		}
		if (cmd.equals("link_hub") || cmd.equals("unlink_hub")) {
			Hub h = hubs.get(nn(p.get("public_code")));
			if (h == null)
				return json(Response.Status.OK, error("hub_not_found"));
			synchronized (h) {
				if (h.owner != null && !h.owner.equals(a.username))
					return json(Response.Status.OK, error("hub_of_another_user"));
				if (cmd.equals("link_hub")) {
					h.owner = a.username;
					h.linked = true;
				} else {
					if (h.owner == null)
						return json(Response.Status.OK, error("hub_not_linked"));
					h.linked = false;
				}
			}
			return json(Response.Status.OK, success());
		}
		if (cmd.equals("search_guest") || cmd.equals("add_guest") || cmd.equals("delete_guest")) {
			String code = p.get("public_code");
			String guest = p.get("username");
			if (code == null || guest == null)
				return json(Response.Status.OK, guestError(400001, "missing_parameters"));
			if (code.isEmpty() || guest.isEmpty())
				return json(Response.Status.OK, guestError(400002, "empty_fields"));
			Hub h = hubs.get(code);
			if (h == null || !a.username.equals(h.owner) || guest.equals(a.username))
				return json(Response.Status.OK, guestError(400003, "wrong_parameters"));
			if (cmd.equals("search_guest")) {
				if (!accounts.containsKey(guest))
					return json(Response.Status.OK, guestError(404001, "user_not_found"));
			} else if (cmd.equals("add_guest")) {
				if (!accounts.containsKey(guest))
					return json(Response.Status.OK, guestError(404001, "user_not_found"));
				h.guests.add(guest);
			} else if (!h.guests.remove(guest)) {
				return json(Response.Status.OK, guestError(400003, "wrong_parameters"));
			}
			return json(Response.Status.OK, success());
		}
		if (cmd.equals("users_list")) {
			String filter = nn(p.get("filter"));
			Set<String> users = new LinkedHashSet<String>();
			for (Hub h : hubs.values()) {
				if (a.username.equals(h.owner) && (filter.equals("all") || filter.equals(h.code))) {
					synchronized (h.guests) {
						users.addAll(h.guests);
					}
				}
			}
			JSONArray list = new JSONArray();
			for (String u : users)
				list.put(new JSONObject().put("USERNAME", u));
			return json(Response.Status.OK, success().put("USERS_LIST", list));
		}
		if (cmd.equals("set_notification_id")) {
			if (p.get("token") == null || p.get("device_type") == null)
				return json(Response.Status.OK, error("missing_parameters"));
			a.pushDeviceType = p.get("device_type");
			a.pushToken = p.get("token");
			return json(Response.Status.OK, success());
		}
		return json(Response.Status.NOT_FOUND, error("not_found"));
	}

	private static JSONObject hubJson(Hub h) throws JSONException {
		return new JSONObject().put("ALYTNAME", h.name).put("PUBLIC_CODE", h.code).put("LINKED", h.linked);
	}

	// ---------------------------------------------------------------- phone: commands relayed to a hub

	private Response relay(IHTTPSession http, String uri, Map<String, String> p, Session s) throws JSONException {
		boolean login = uri.equals("/alyt/login");
		// the remote login names its user (the hub checks the password); then the session's user
		String user = login ? p.get("username") : (s.remoteUser != null ? s.remoteUser : s.user);
		if (user == null || !accounts.containsKey(user))
			return json(Response.Status.UNAUTHORIZED, error("not_logged_in"));
		String code = p.get("public_code") != null ? p.get("public_code") : s.remoteHub;
		Hub h = code != null ? hubs.get(code) : null;
		if (h == null || !h.canAccess(user))
			return json(Response.Status.FORBIDDEN, error("hub_not_accessible"));
		s.remoteHub = h.code;

		String version;
		String clientCmd;
		if (uri.equals("/generic_cmd.php")) {
			// JSON command, handed to the hub as it is
			version = "0";
			clientCmd = p.get("POST_CMD") != null ? p.get("POST_CMD") : p.get("alyt_cmd");
			if (clientCmd == null)
				return json(Response.Status.BAD_REQUEST, error("missing_parameters"));
			// the hub's session of this phone goes in the command's header
			String hubSession = s.hubSession;
			if (hubSession != null) {
				try {
					JSONObject cmd = new JSONObject(clientCmd);
					if (!cmd.has(SESSION_TAG))
						clientCmd = cmd.put(SESSION_TAG, hubSession).toString();
				} catch (JSONException e) {
					// not JSON: the hub answers the error
				}
			}
		} else if (login) {
			// remote login: the hub checks the user that the cloud relays (CLIENT_USER) and the password
			version = "0";
			JSONObject param = new JSONObject();
			param.put("USERNAME", nn(p.get("username")));
			param.put("PASSWORD", nn(p.get("password")));
			param.put("MODE", "remote");
			try {
				param.put("TAG_PROT_VERS", Integer.parseInt(nn(p.get("protocol_version"))));
			} catch (NumberFormatException e) {
				// the hub keeps its session's version
			}
			clientCmd = new JSONObject().put("CMD", "login").put("PARAM", param).toString();
		} else {
			// HTTP request, served by the hub's local HTTP server
			version = "1";
			JSONArray params = new JSONArray();
			for (Map.Entry<String, String> e : p.entrySet())
				params.put(new JSONObject().put(e.getKey(), e.getValue()));
			// the phone's headers go along (its cookies for the hub too), without the cloud's own
			JSONArray headers = new JSONArray();
			for (Map.Entry<String, String> e : http.getHeaders().entrySet()) {
				String k = e.getKey();
				String v = e.getValue();
				if (k.equals("cookie"))
					v = v.replaceAll("(^|;\\s*)" + COOKIE + "=[^;]*;?\\s*", "$1").trim();
				if (!k.equals("host") && !k.equals("content-length") && !k.equals("remote-addr")
						&& !k.equals("http-client-ip") && !v.isEmpty())
					headers.put(new JSONObject().put(k, v));
			}
			clientCmd = new JSONObject().put("HTTP_RES", uri).put("HTTP_METHOD", http.getMethod().name())
					.put("HTTP_PARAMS_LIST", params).put("HTTP_HEADERS_LIST", headers).toString();
		}

		Relay r;
		synchronized (h) {
			r = new Relay("C" + clientCounter.incrementAndGet(), user, version, clientCmd);
			h.queue.add(r);
			h.notifyAll();
		}
		boolean answered;
		try {
			answered = r.done.await(relayTimeoutMillis, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			answered = false;
		}
		if (!answered) {
			synchronized (h) {
				h.queue.remove(r);
				h.inFlight.remove(r.clientCode);
			}
			return json(new HttpStatus(504, "Gateway Timeout"), error("hub_not_reachable"));
		}
		JSONObject ans;
		try {
			ans = new JSONObject(r.answer);
		} catch (JSONException e) {
			return json(new HttpStatus(502, "Bad Gateway"), error("bad_hub_answer"));
		}
		if (ans.length() == 1 && ans.has("HTTP_CODE"))
			return json(new HttpStatus(ans.optInt("HTTP_CODE", 400), "Hub Error"), ans);
		if (ans.has(SESSION_TAG))
			s.hubSession = ans.optString(SESSION_TAG);
		if (login) {
			// the session belongs to the user whom the hub let in
			JSONObject risp = ans.optJSONObject("TAG_RISP_CMD");
			boolean ok = risp != null && "OK".equals(risp.optString("RESULT"));
			s.remoteUser = ok ? user : null;
			if (!ok)
				s.hubSession = null;
		}
		return json(Response.Status.OK, ans);
	}

	// ---------------------------------------------------------------- hub calls

	private Response hub(String cmd, Map<String, String> p, Session s) throws JSONException {
		if (cmd.equals("LYT_Login.php")) {
			Hub h = hubs.get(nn(p.get("POST_REGCODE")));
			if (h == null) {
				s.hub = null;
				return json(Response.Status.OK, error("unknown_hub"));
			}
			s.hub = h.code;
			return json(Response.Status.OK, success());
		}
		if (cmd.equals("LYT_Registration.php")) {
			Account a = accounts.get(nn(p.get("POST_USERNAME")));
			if (a == null || !a.password.equals(p.get("POST_PASSWORD")))
				return json(Response.Status.OK, error("wrong_credentials"));
			Hub h = null;
			String mac = p.get("POST_MAC");
			for (Hub x : hubs.values())
				if (mac != null && mac.equals(x.mac))
					h = x;
			if (h != null && h.owner != null && h.linked && !h.owner.equals(a.username))
				return json(Response.Status.OK, error("hub_of_another_user"));
			if (h == null) {
				String code;
				do {
					code = String.valueOf(100000000 + random.nextInt(900000000));
				} while (hubs.containsKey(code));
				h = new Hub(code);
				h.mac = mac;
				hubs.put(code, h);
			}
			h.name = p.get("POST_LYTNAME");
			h.owner = a.username;
			h.linked = true;
			return json(Response.Status.OK, success().put("REGISTRATION_CODE", h.code));
		}
		if (cmd.equals("LYT_ts_setup.php"))
			return json(Response.Status.OK, success().put("TIMESTAMP", System.currentTimeMillis() / 1000));

		// from here on the hub must be logged in
		Hub h = s.hub != null ? hubs.get(s.hub) : null;
		if (h == null)
			return json(Response.Status.UNAUTHORIZED, error("not_logged_in"));

		if (cmd.equals("LYT_Connection.php"))
			return poll(h, p);
		if (cmd.equals("LYT_Servers_List.php")) {
			JSONArray list = new JSONArray();
			for (String i : instances)
				list.put(new JSONObject().put("URL", i));
			return json(Response.Status.OK, success().put("SERVERS_LIST", list));
		}
		if (cmd.equals("LYT_Registration_Status.php")) {
			if (h.linked && h.owner != null)
				return json(Response.Status.OK, success().put("USERNAME", h.owner));
			return json(Response.Status.OK, error("not_registered"));
		}
		if (cmd.equals("LYT_Unlink.php") || cmd.equals("ALYT_Unlink.php")) {
			h.linked = false;
			h.owner = null;
			h.guests.clear();
			return json(Response.Status.OK, success().put("RESULT_DESCRIPTION", "unlinked"));
		}
		if (cmd.equals("LYT_Update_Name.php")) {
			if (p.get("POST_LYTNAME") == null)
				return json(Response.Status.OK, error("param_error"));
			h.name = p.get("POST_LYTNAME");
			return json(Response.Status.OK, success());
		}
		if (cmd.equals("LYT_Guest_List.php")) {
			JSONArray list = new JSONArray();
			synchronized (h.guests) {
				for (String g : h.guests)
					list.put(new JSONObject().put("USERNAME", g));
			}
			return json(Response.Status.OK, success().put("GUEST_LIST", list.toString()));
		}
		if (cmd.equals("LYT_Event.php"))
			return store(h.events, p.get("POST_EVENT_OBJ"));
		if (cmd.equals("LYT_Device_History.php"))
			return store(h.deviceHistory, p.get("POST_HISTORY_OBJ"));
		if (cmd.equals("LYT_Notifications.php") || cmd.equals("LYT_Default_Notifications.php") || cmd.equals("LYT_Notifier.php")) {
			Map<String, String> n = new LinkedHashMap<String, String>(p);
			n.put("PATH", cmd);
			h.notifications.add(n);
			return json(Response.Status.OK, success());
		}
		if (cmd.equals("LYT_EventSenderChecker.php")) {
			JSONObject prog = h.eventProgrammer;
			h.eventProgrammer = null;
			if (prog == null)
				return json(Response.Status.OK, error("no_new_programmer"));
			return json(Response.Status.OK, success().put("JSON_Prog", prog));
		}
		if (cmd.equals("LYT_Set_MSISDN.php")) {
			if (p.get("POST_MSISDN") == null)
				return json(Response.Status.OK, error("param_error"));
			h.msisdn = p.get("POST_MSISDN");
			return json(Response.Status.OK, success());
		}
		if (cmd.equals("LYT_Get_MSISDN.php")) {
			if (h.msisdn == null)
				return json(Response.Status.OK, error("not_set"));
			return json(Response.Status.OK, success().put("MSISDN", h.msisdn));
		}
		if (cmd.equals("LYT_Set_Settings.php")) {
			String name = p.get("POST_FILTER");
			if (name == null || p.get("POST_VALUE") == null)
				return json(Response.Status.OK, error("param_error"));
			if ("1".equals(p.get("POST_OVERWRITE")) || !h.settings.containsKey(name))
				h.settings.put(name, p.get("POST_VALUE"));
			return json(Response.Status.OK, success());
		}
		if (cmd.equals("LYT_Get_Settings.php")) {
			String name = p.get("POST_FILTER");
			if (name == null)
				return json(Response.Status.OK, error("param_error"));
			// a setting never stored: the hub reads param_error as "the cloud has none"
			if (!h.settings.containsKey(name))
				return json(Response.Status.OK, error("param_error"));
			return json(Response.Status.OK, success().put("DATA", h.settings.get(name)));
		}
		if (cmd.equals("LYT_Network_Problems.php"))
			return json(Response.Status.OK, success().put("COMMUNICATION_TIMEOUT", communicationTimeout));
		if (cmd.equals("LYT_Check_Update.php")) {
			Firmware f = centralRelease;
			if (p.get("POST_VERSION") == null)
				return json(Response.Status.OK, error("param_error"));
			boolean newer = f != null && compareVersions(f.version, p.get("POST_VERSION")) > 0;
			return json(Response.Status.OK, success().put("RESULT_DESCRIPTION", newer ? "available" : "not_available")
					.put("VERSION", f != null ? f.version : "").put("FORCED", f != null && f.forced)
					.put("FW_CODE", f != null ? f.code : ""));
		}
		if (cmd.equals("LYT_Check_Version_Update.php")) {
			JSONObject ans = success();
			Firmware f = centralRelease;
			if (f != null && compareVersions(f.version, nn(p.get("POST_CENTRAL_VERSION"))) > 0)
				ans.put("CENTRAL_OBJ", new JSONObject().put("VERSION", f.version).put("FW_CODE", f.code).put("FORCED", f.forced));
			Firmware z = zentarixRelease;
			if (z != null && p.get("POST_ZENTARIX_VERSION") != null && compareVersions(z.version, p.get("POST_ZENTARIX_VERSION")) > 0)
				ans.put("ZENTARIX_OBJ", new JSONObject().put("VERSION", z.version).put("FW_CODE", z.code));
			String rom = romRelease;
			if (rom != null && compareVersions(rom, nn(p.get("POST_ROM_VERSION"))) > 0)
				ans.put("ROM_OBJ", new JSONObject().put("VERSION", rom).put("FORCED", romForced));
			return json(Response.Status.OK, ans);
		}
		if (cmd.equals("LYT_Update.php")) {
			Firmware f = firmwares.get(nn(p.get("GET_CODE")));
			if (f == null)
				return json(Response.Status.NOT_FOUND, error("firmware_not_found"));
			return newFixedLengthResponse(Response.Status.OK, "application/octet-stream", new ByteArrayInputStream(f.data), f.data.length);
		}
		return json(Response.Status.NOT_FOUND, error("not_found"));
	}

	/** One poll: takes the answers to the commands handed out before, then hands out the next ones. */
	private Response poll(Hub h, Map<String, String> p) throws JSONException {
		List<Relay> batch = new ArrayList<Relay>();
		String version = "0";
		synchronized (h) {
			for (Map.Entry<String, String> e : p.entrySet()) {
				Relay r = h.inFlight.remove(e.getKey());
				if (r != null) {
					r.answer = e.getValue();
					r.done.countDown();
				}
			}
			// the same COM_ID again: the hub lost the last answer, so its commands go out again
			String comId = p.get("COM_ID");
			if (comId != null && comId.equals(h.lastComId)) {
				List<Relay> lost = new ArrayList<Relay>(h.inFlight.values());
				h.inFlight.clear();
				h.queue.addAll(0, lost);
			}
			h.lastComId = comId;
			h.lastPoll = System.currentTimeMillis();

			if (!h.linked || h.owner == null)
				return json(Response.Status.OK, error("unlinked"));

			long end = System.currentTimeMillis() + pollHoldMillis;
			long left;
			while (h.queue.isEmpty() && (left = end - System.currentTimeMillis()) > 0) {
				try {
					h.wait(left);
				} catch (InterruptedException e) {
					break;
				}
			}
			if (!h.queue.isEmpty()) {
				version = h.queue.getFirst().encodeVersion;
				for (Iterator<Relay> it = h.queue.iterator(); it.hasNext();) {
					Relay r = it.next();
					if (r.encodeVersion.equals(version)) {
						it.remove();
						batch.add(r);
						h.inFlight.put(r.clientCode, r);
					}
				}
			}
		}
		JSONArray list = new JSONArray();
		for (Relay r : batch)
			list.put(new JSONObject().put("CLIENT_CODE", r.clientCode).put("CLIENT_USER", r.user).put("CLIENT_CMD", r.clientCmd));
		return json(Response.Status.OK, success().put("CMD_LIST", list).put("COMMAND_ENCODE_VERSION", version)
				.put("COMMUNICATION_TIMEOUT", communicationTimeout).put("SERVERLIST_UPDATE", false));
	}

	private Response store(List<String> list, String value) throws JSONException {
		if (value == null)
			return json(Response.Status.OK, error("param_error"));
		list.add(value);
		return json(Response.Status.OK, success());
	}

	// ---------------------------------------------------------------- helpers

	private String newCaptcha() {
		String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		StringBuilder sb = new StringBuilder();
		synchronized (random) {
			for (int i = 0; i < 5; i++)
				sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	private static byte[] captchaImage(String text) {
		BufferedImage img = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 120, 40);
		g.setColor(Color.BLACK);
		g.drawString(text, 20, 26);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "jpg", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** Dotted versions compared number by number ("1.10" > "1.9"); other parts as text. */
	static int compareVersions(String a, String b) {
		String[] x = a.split("[.\\-_ ]");
		String[] y = b.split("[.\\-_ ]");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String u = i < x.length ? x[i] : "0";
			String v = i < y.length ? y[i] : "0";
			int c;
			try {
				c = Long.compare(Long.parseLong(u), Long.parseLong(v));
			} catch (NumberFormatException e) {
				c = u.compareTo(v);
			}
			if (c != 0)
				return c;
		}
		return 0;
	}

	private static String nn(String s) {
		return s == null ? "" : s;
	}

	private static JSONObject success() throws JSONException {
		return new JSONObject().put("RESULT", "success");
	}

	private static JSONObject error(String description) throws JSONException {
		return new JSONObject().put("RESULT", "error").put("RESULT_DESCRIPTION", description);
	}

	private static JSONObject guestError(int code, String message) throws JSONException {
		return new JSONObject().put("RESULT", "error").put("ERROR_CODE", code).put("ERROR_MESSAGE", message);
	}

	private static Response json(Response.IStatus status, JSONObject body) {
		return newFixedLengthResponse(status, JSON, body.toString());
	}

	static class HttpStatus implements Response.IStatus {
		final int code;
		final String text;

		HttpStatus(int code, String text) {
			this.code = code;
			this.text = text;
		}

		@Override
		public String getDescription() {
			return code + " " + text;
		}

		@Override
		public int getRequestStatus() {
			return code;
		}
	}
}
