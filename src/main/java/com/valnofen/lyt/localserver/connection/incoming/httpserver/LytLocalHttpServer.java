package com.valnofen.lyt.localserver.connection.incoming.httpserver;

import com.valnofen.lyt.password.CryptAlgorithm;
import com.valnofen.lyt.password.CryptHubInterface;
import com.valnofen.lyt.password.database.passwordDbController;
import com.valnofen.lyt.protocol.ERecognizedHTTPCommands;
import com.valnofen.lyt.protocol.HttpCmdErrors;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.LytProtocolCentral;
import com.valnofen.lyt.protocol.LytProtocolSession;
import com.valnofen.lyt.protocolserver.commands.central.CloudServeResponse;
import com.valnofen.lyt.protocolserver.commands.central.HTTPServeInterface;
import com.valnofen.lyt.protocolserver.commands.central.ParsingJsonCommands;
import com.valnofen.lyt.utilities.LYT_Log;
import com.valnofen.lyt.utilities.LytHosts;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

import fi.iki.elonen.NanoHTTPD;

/**
 * Server HTTP locale dell'hub, chiamato dal telefono sulla rete dell'hub: /alyt/&lt;comando&gt; con i
 * campi del form di HttpAPICmdParam e /generic_cmd.php con il comando JSON nel campo alyt_cmd.
 * Ogni comando passa da lytProtocolHeaderCentral_for_Http con la sessione del cookie; la risposta
 * porta il cookie della sessione (nuova dopo il login). Serve anche le richieste che il cloud
 * inoltra (HTTPServeInterface).
 */
public class LytLocalHttpServer extends NanoHTTPD implements HTTPServeInterface {

	/** porta del server: proprieta' di sistema, 8080 se assente (la porta del telefono) */
	public static final String PORT_PROPERTY = "lyt.http.port";
	public static final int DEFAULT_PORT = 8080;

	/** nome del cookie con l'id della sessione */
	public static final String SESSION_COOKIE = "ALYT_SESSION";

	/** campi del form che portano il comando JSON: locale (LocalLogin) e remoto (RemoteLogin) */
	private static final String POST_PARAM_LOCAL = "alyt_cmd";
	private static final String POST_PARAM_REMOTE = "POST_CMD";
	/** campo aggiunto da CryptClientInterface quando i valori sono cifrati */
	private static final String CRYPT_PARAM = "crypt";
	private static final String CRYPT_VALUE_TAG = "V";

	private static final String MIME_JSON = "application/json";

	private LYT_Log log = new LYT_Log(LytLocalHttpServer.class);

	public LytLocalHttpServer() {
		super(LytHosts.host("0.0.0.0"), Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT));
	}

	public void start() throws IOException {
		// thread del server non demone: l'hub resta in ascolto finche' non viene fermato
		start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
	}

	@Override
	public Response serve(IHTTPSession session) {
		Map<String, String> params = new HashMap<String, String>();
		try {
			if (Method.POST.equals(session.getMethod()) || Method.PUT.equals(session.getMethod()))
				session.parseBody(new HashMap<String, String>());
			params.putAll(session.getParms());
		} catch (Exception e) {
			return newJsonResponse(HttpCmdErrors.EHttpCmdErrors.C400009_GENERIC_REQUEST_ERROR_DEBUG.getStatuscode(),
					HttpCmdErrors.EHttpCmdErrors.C400009_GENERIC_REQUEST_ERROR_DEBUG.toString(e.getMessage()));
		}

		Answer answer = serveCommand(session.getUri(), params, session.getCookies().read(SESSION_COOKIE));

		Response r = newJsonResponse(answer.code, answer.body);
		if (answer.newSession != null)
			r.addHeader("Set-Cookie", SESSION_COOKIE + "=" + answer.newSession + "; Path=/");
		return r;
	}

	/**
	 * Richiesta HTTP inoltrata dal cloud (CentralServerPolling, codifica V1).
	 */
	@Override
	public CloudServeResponse serve(ParsingJsonCommands lytCmd) {
		String sessionId = null;
		String cookieHeader = null;
		for (Map.Entry<String, String> h : lytCmd.getHeaders().entrySet()) {
			if ("cookie".equalsIgnoreCase(h.getKey()))
				cookieHeader = h.getValue();
		}
		if (cookieHeader != null) {
			for (String c : cookieHeader.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals(SESSION_COOKIE))
					sessionId = kv[1];
			}
		}
		Answer answer = serveCommand(lytCmd.getHttpRes(), new HashMap<String, String>(lytCmd.getParams()), sessionId);
		JSONObject json;
		try {
			json = new JSONObject(answer.body);
		} catch (Exception e) {
			json = new JSONObject();
		}
		return new CloudServeResponse(json, answer.code);
	}

	private static class Answer {
		int code;
		String body;
		String newSession;

		Answer(int code, String body, String newSession) {
			this.code = code;
			this.body = body;
			this.newSession = newSession;
		}
	}

	private Answer serveCommand(String uri, Map<String, String> params, String sessionId) {
		ERecognizedHTTPCommands httpCmd = ERecognizedHTTPCommands.getHTTPCommandFromUri(uri);
		if (httpCmd == null)
			return errorAnswer(HttpCmdErrors.EHttpCmdErrors.C404005_COMMAND_NOT_FOUND, uri);

		// valori cifrati: la chiave e' quella della sessione, o quella della password locale per
		// il login, quando la sessione non c'e' ancora
		boolean crypted = "true".equals(params.remove(CRYPT_PARAM));
		if (crypted) {
			CryptHubInterface crypter = LytProtocolSession.getInstance().getCryptHubInterface(sessionId);
			if (crypter == null) {
				// senza sessione valida i valori non si possono leggere: il client rifa' il login
				if (httpCmd != ERecognizedHTTPCommands.EHTTPCMD_01_LOGIN && httpCmd != ERecognizedHTTPCommands.EHTTPCMD_LOCAL_LOGIN)
					return errorAnswer(HttpCmdErrors.EHttpCmdErrors.C403003_INVALID_SESSION, uri);
				crypter = CryptAlgorithm.getHubInterface(passwordDbController.getInstance().getLocalPassword());
			}
			Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> e = it.next();
				JSONObject clear = (crypter != null) ? crypter.hubDecrypt(e.getValue()) : null;
				if (clear == null || !clear.has(CRYPT_VALUE_TAG))
					it.remove();
				else
					e.setValue(clear.optString(CRYPT_VALUE_TAG));
			}
		}

		LytProtocolCentral protocol = LytProtocol.getProtocolCentral();
		JSONObject answer;
		try {
			JSONObject jsonCmd;
			if (httpCmd == ERecognizedHTTPCommands.EHTTPCMD_GENERIC_CMD) {
				String cmd = params.containsKey(POST_PARAM_LOCAL) ? params.get(POST_PARAM_LOCAL) : params.get(POST_PARAM_REMOTE);
				if (cmd == null)
					return errorAnswer(HttpCmdErrors.EHttpCmdErrors.C400001_MISSING_PARAMETER, POST_PARAM_LOCAL);
				jsonCmd = new JSONObject(cmd);
			} else {
				jsonCmd = HttpCommandTranslator.toJsonCommand(httpCmd, params);
			}
			answer = protocol.lytProtocolHeaderCentral_for_Http(jsonCmd, sessionId);
		} catch (LytException e) {
			log.print("command refused: " + uri + " " + e.getMessage());
			if (e.getHttpError() != null)
				return errorAnswer(e.getHttpError(), e.getMessage());
			int code = (e.getCode() != 0) ? e.getCode() : HttpCmdErrors.EHttpCmdErrors.C400009_GENERIC_REQUEST_ERROR_DEBUG.getStatuscode();
			return new Answer(code, HttpCmdErrors.EHttpCmdErrors.C400009_GENERIC_REQUEST_ERROR_DEBUG.toString(e.getMessage()), null);
		} catch (JSONException e) {
			return errorAnswer(HttpCmdErrors.EHttpCmdErrors.C400004_WRONG_PARAMETERS, e.getMessage());
		} catch (Exception e) {
			log.print("command error: " + uri + " " + e);
			return errorAnswer(HttpCmdErrors.EHttpCmdErrors.C500001_INTERNAL_SERVER_ERROR, e.toString());
		}

		String newSession = protocol.getSessionId(answer);
		answer.remove(LytProtocol.SESSION_ID_TAG);
		String body = answer.toString();
		if (crypted && newSession != null) {
			CryptHubInterface crypter = LytProtocolSession.getInstance().getCryptHubInterface(newSession);
			if (crypter != null) {
				LytProtocolSession.getInstance().markSessionAsCrypted(newSession);
				body = crypter.hubEncrypt(answer);
			}
		}
		return new Answer(HttpStatus.SC_OK, body, (newSession != null && !newSession.equals(sessionId)) ? newSession : null);
	}

	private static Answer errorAnswer(HttpCmdErrors.EHttpCmdErrors error, String info) {
		return new Answer(error.getStatuscode(), error.toString(info), null);
	}

	private static Response newJsonResponse(final int code, String body) {
		Response.IStatus status = Response.Status.lookup(code);
		if (status == null) {
			status = new Response.IStatus() {
				@Override
				public String getDescription() {
					return code + " ";
				}

				@Override
				public int getRequestStatus() {
					return code;
				}
			};
		}
		return newFixedLengthResponse(status, MIME_JSON, body);
	}
}
