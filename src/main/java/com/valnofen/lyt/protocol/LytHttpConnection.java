/*
 * Sends form-encoded requests to a server whose base URL is fixed at construction, and turns the
 * replies into JSON or a raw entity. Callers fill a shared parameter list with addParameter, set a
 * path, then call a sendPost overload. Every overload ends in sendPostExecute, which sends a POST,
 * or a GET with the parameters in the query string when the method is GET. A cookie store kept in
 * localContext carries the session from one request to the next and is replaced whenever the
 * server rejects a request. When a login provider is given, sendPost(HttpPost, ...) logs in before
 * the first request and logs in once more after a session is reported invalid.
 */
package com.valnofen.lyt.protocol;

import com.valnofen.lyt.password.CryptAlgorithm;
import com.valnofen.lyt.password.CryptClientInterface;
import com.valnofen.lyt.protocolserver.authentication.ServerLogin;
import com.valnofen.lyt.utilities.LYT_Log;
import com.valnofen.lyt.utilities.MyLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LytHttpConnection {
	public enum HTTPMETHOD {
		GET, POST
	};

	public interface HttpConnectionErrorListener {
		public void OnHttpConnectionErrorListener(EErrorType e);
	}

	/**
	 * When set, sendPost(HttpPost, ...) logs in through it; the constructor that takes only a link
	 * and a crypter leaves it null.
	 */
	private ServerLogin loginProvider;
	private LYT_Log log;

	private static final String POST_LYTCODE = "public_code";
	/**
	 * Reply body parsed by the last sendPostExecute; set to null whenever that call fails.
	 */
	private JSONObject jsonResponse;
	private org.apache.http.client.methods.HttpPost httppost;
	private HttpEntity responseEntity;
	/**
	 * Parameters sent with the next request; addParameter keeps their keys unique, and initParam
	 * empties the list.
	 */
	private List<BasicNameValuePair> nameValuePairs;
	private static final int DEFAULT_CONNECTION_TIMEOUT = 10 * 1000;
	private static final int DEFAULT_DATA_TIMEOUT = 10 * 1000;
	private HttpParams httpParameters;
	private HTTPMETHOD method = HTTPMETHOD.POST;
	private HttpGet httpget;
	/**
	 * Passed to every execute call so that cookies set by one reply, such as a session cookie, go
	 * out with the next request.
	 */
	private BasicHttpContext localContext;
	/**
	 * True once a login has been accepted; cleared when a request still fails after the single
	 * re-login.
	 */
	private boolean valid_server_session = false;
	/**
	 * Set only by the constructor without a login provider; together with an active CryptAlgorithm
	 * and a non-null crypter it turns on encryption of parameters and decryption of replies.
	 */
	private boolean localConnection = false;
	private CryptClientInterface crypter = null;

	private HttpClient httpclient;
	private BasicCookieStore cookieStore;

	/**
	 * Sent as the public_code parameter by both parameter-building sendPost overloads; defaults to
	 * "0".
	 */
	String lytId = "0";
	String baseUrl;

	public String getLytId() {
		return lytId;
	}

	public void setLytId(String lytId) {
		this.lytId = new String(lytId);
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = new String(baseUrl);
	}

	public String getBaseUrl() {
		MyLog.d("SERVER", "server baseurl: " + baseUrl);
		return new String(baseUrl);
	}

	/**
	 * The path is appended to baseUrl as plain text, so "/public/entry" on a base "B" gives
	 * "B/public/entry". Only the POST object receives the URI; a GET later copies it from there.
	 */
	public void setUrl(String url) {
		if (url == null)
			throw new IllegalArgumentException("first set url");
		httppost.setURI(URI.create(baseUrl + url));
		log.print(("SERVER Link: " + url));
	}

	public void setHttpsclient(HttpClient httpclient) {
		this.httpclient = httpclient;
	}

	public void addParameter(NameValuePair nameValuePair) {
		addParameter(nameValuePair.getName(), nameValuePair.getValue());
	}

	/**
	 * Removes any pair with the same key and appends the new one at the end, so [a=1, b=2] plus
	 * a=3 becomes [b=2, a=3]. If the key occurs more than once, only the last match is removed.
	 */
	public void addParameter(String key, String value) {

		int index = -1;
		for (BasicNameValuePair elt : nameValuePairs) {
			if (elt.getName().equals(key)) {
				index = nameValuePairs.indexOf(elt);

			}
		}
		if (index != -1)
			nameValuePairs.remove(index);
		nameValuePairs.add(new BasicNameValuePair(key, value));
	}

	public void addParameters(List<NameValuePair> params) {
		for (NameValuePair basicNameValuePair : params) {

			this.addParameter(basicNameValuePair);
		}
	}

	/**
	 * Local connection: with no login provider, sendPost(HttpPost, ...) sends directly, and
	 * encryption applies while CryptAlgorithm is active.
	 */
	public LytHttpConnection(String link, CryptClientInterface crypter) {
		localConnection = true;
		this.crypter = crypter;
		LytHttpConnectionCommon();
		setBaseUrl(link);
	}

	public LytHttpConnection(String link, ServerLogin loginProvider,
			CryptClientInterface crypter) {
		LytHttpConnectionCommon();
		setBaseUrl(link);
		this.loginProvider = loginProvider;
	}

	/**
	 * Shared setup for both constructors. It creates httppost and nameValuePairs, so it must run
	 * before setBaseUrl and before anything that uses them.
	 */
	private void LytHttpConnectionCommon() {
		log = new LYT_Log(LytHttpConnection.class);

		httppost = new HttpPost();
		httppost.addHeader("Accept", "application/json");
		httpget = new HttpGet();
		httppost.addHeader("Accept", "application/json");
		httpParameters = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(httpParameters,
				DEFAULT_CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, DEFAULT_DATA_TIMEOUT);
		nameValuePairs = new ArrayList<BasicNameValuePair>();

		initCoockieStore();

	}

	/**
	 * A new store drops every cookie, so the next request starts without a session;
	 * sendPostExecute does this after any status other than 200 or 400.
	 */
	private void initCoockieStore() {
		cookieStore = new BasicCookieStore();
		localContext = new BasicHttpContext();
		localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
	}

	/**
	 * 
	 * @param link
	 *            url fragment appended to the base url (ex : /public/entry)
	 * @return true if response is OK
	 * @throws LytException
	 *             if was not able to create post package or server not
	 *             reachable
	 */
	public Boolean sendPost(String link, int connection_tout, int read_tout)
			throws LytException {
		// public_code is added on every call, and because addParameter replaces by key it is never
		// duplicated. The encrypted list replaces nameValuePairs, so later calls work on the
		// crypter's output. The request then goes straight to sendPostExecute, without the login
		// handling of sendPost(HttpPost, ...).
		try {
			setUrl(link);
			addParameter(new BasicNameValuePair(POST_LYTCODE, lytId));

			if (CryptAlgorithm.isActive() && localConnection && crypter != null)
				nameValuePairs = crypter
						.manipulateBasicNameValuePair(nameValuePairs);

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

		} catch (UnsupportedEncodingException e) {
			throw new LytException(e.getMessage(), EErrorType.PROTOCOL_ERROR);
		}
		return sendPostExecute(httppost, connection_tout, read_tout);

	}

	public void initParam() {
		nameValuePairs = new ArrayList<BasicNameValuePair>();
	}

	/**
	 * Works like the overload with a link but reuses the URI set by an earlier setUrl.
	 */
	public Boolean sendPost(int connection_tout, int read_tout)
			throws LytException {
		try {
			addParameter(new BasicNameValuePair(POST_LYTCODE, lytId));

			if (CryptAlgorithm.isActive() && localConnection && crypter != null)
				nameValuePairs = crypter
						.manipulateBasicNameValuePair(nameValuePairs);

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

		} catch (UnsupportedEncodingException e) {
			throw new LytException(e.getMessage(), EErrorType.PROTOCOL_ERROR);
		}
		return sendPostExecute(httppost, connection_tout, read_tout);

	}

	/**
	 * Without a login provider this is a single sendPostExecute. With one, it logs in first if no
	 * session is valid, then sends postobj. An INVALID_SESSION failure or a false result leads to
	 * one more login and one resend. For example, a 401 reply followed by an accepted login and
	 * then a 200 reply returns true. A second failure after the re-login ends the loop and returns
	 * false.
	 */
	public boolean sendPost(HttpPost postobj, int connection_tout, int read_tout)
			throws LytException {

		boolean done = false;

		if (loginProvider != null) {

			/* FIRST login */

			if (!valid_server_session) {
				try {
					
					// The login is always sent as a POST, so the caller's method is saved here and
					// put back afterwards.
					HTTPMETHOD lastMethod=  getMethod();
					setMethod(HTTPMETHOD.POST);
					
					if (sendPostExecute(loginProvider.getLoginPost(baseUrl),
							connection_tout, read_tout)) {
						valid_server_session = loginProvider
								.checkLoginResponse(getJsonResponse());
					}
					
					setMethod(lastMethod);
				} catch (LytException e) {
					valid_server_session = false;
					throw e;
				}
			}

			if (valid_server_session)
			{

				boolean error = false;
				boolean retry = true;
				// The loop ends when a send succeeds, when a re-login is refused, or when a send
				// fails after the one re-login.
				while (!done && !error) {

					try {

						done = sendPostExecute(postobj, connection_tout,
								read_tout);

					} catch (LytException e) {
						done = false;
						// Only an expired session is worth a re-login; every other failure is
						// passed on at once.
						if (e.getError() != EErrorType.INVALID_SESSION) {
							throw e;
						}

					}
					if (!done) {
						if (retry) { // retry once after logging in again
							retry = false;
							// The login request is always sent as a POST; the caller's method is
							// put back afterwards.
							HTTPMETHOD lastMethod = getMethod();
							setMethod(HTTPMETHOD.POST);
							try {

								if (sendPostExecute(
										loginProvider.getLoginPost(baseUrl),
										connection_tout, read_tout)) {
									if (loginProvider
											.checkLoginResponse(getJsonResponse())) {
										error = false;
									} else {
										error = true;
									}

								} else {
									error = true;
								}

							} catch (LytException e) {
								throw e;
							} finally {
								setMethod(lastMethod);
							}
							done = false;
						} else
							error = true;
					}
				}

				// A failed request also marks the session invalid, so the next call logs in first.
				valid_server_session = done;
			}

		} else
			try {
				done = sendPostExecute(postobj, connection_tout, read_tout);
			} catch (LytException e) {
				throw e;
			}

		return done;

	}

	/**
	 * Create safe client for multithread http access. Each HttpClient instance
	 * has its own ClientConnectionManager, so you should reuse the same instance
	 * of HttpCient for all concurrent requests made to the same host.
	 * 
	 * @return Client for concurrent use.
	 */
	public static DefaultHttpClient getThreadSafeClient() {
		// The first client only supplies default parameters and its scheme registry; the client
		// returned wraps them in a ThreadSafeClientConnManager.
		DefaultHttpClient client = new DefaultHttpClient();
		ClientConnectionManager mgr = client.getConnectionManager();
		HttpParams params = client.getParams();
		client = new DefaultHttpClient(new ThreadSafeClientConnManager(params,
				mgr.getSchemeRegistry()), params);
		return client;
	}

	/**
	 * Returns true for a 200 or 400 reply after storing its body, and false only when execute
	 * yields no response. Network and protocol failures, and any status other than 200, 400, 401
	 * or 403, become IMPOSSIBLE_CONNECTION. A 401 or 403 becomes INVALID_SESSION, and unparsable
	 * JSON becomes PROTOCOL_ERROR.
	 */
	public Boolean sendPostExecute(HttpPost postobj, int connection_tout,
			int read_tout) throws LytException {

		Boolean rVal = false;
		HttpResponse response = null;

		try {

			// Timeouts passed by the caller are applied on every call, including to a newly
			// created client.
			if (httpclient == null) {
				httpclient = getThreadSafeClient();

			}
			httpclient.getParams().setParameter(
					"http.connection.timeout",
					connection_tout);

			httpclient.getParams().setParameter("http.socket.timeout",
					read_tout);

			httpclient.getParams().setParameter(
					CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			httpclient.getParams().setParameter(
					CoreProtocolPNames.HTTP_CONTENT_CHARSET, "UTF-8");

			if (method.equals(HTTPMETHOD.POST))
				response = httpclient.execute(postobj, localContext);
			else {
				// For GET, the parameter list becomes the query and the POST entity is not used: a
				// URI ending in "/entry" with [k=v, public_code=0] becomes
				// "/entry?k=v&public_code=0". Headers such as Accept are copied from the POST
				// object.
				String query = URLEncodedUtils.format(nameValuePairs, "UTF-8");
				String uri = postobj.getURI().toString();
				if (!uri.endsWith("?"))
					uri += "?";
				uri += query;
				httpget.setURI(URI.create(uri));
				httpget.setHeaders(postobj.getAllHeaders());
				response = httpclient.execute(httpget, localContext);
			}
		} catch (ClientProtocolException e) {
			log.print(e.getMessage());
			jsonResponse = null;
			throw new LytException(e.getMessage(),
					EErrorType.IMPOSSIBLE_CONNECTION);

		} catch (IOException e) {
			log.print(e.getMessage());
			jsonResponse = null;
			throw new LytException(e.getMessage(),
					EErrorType.IMPOSSIBLE_CONNECTION);

		}
		try {

			if (response != null) {
				StatusLine status = response.getStatusLine();
                               
				switch (status.getStatusCode()) {

				case HttpStatus.SC_OK:
				// A 400 reply is handled like 200: its body is parsed and true is returned, so
				// callers read the error from getJsonResponse.
				case HttpStatus.SC_BAD_REQUEST:
					rVal = true;
                                        
					Header hdr = response.getFirstHeader("Content-Type");
                                        
					String mimeType = hdr.getValue();
                                        

					log.print("Content-Type: " + mimeType);

					// Binary replies are left unread in responseEntity for getHttpResponse, and
					// jsonResponse keeps its previous value.
					if (mimeType
							.equalsIgnoreCase("application/octet-stream")
							|| mimeType
									.equalsIgnoreCase("image/jpeg")) {
						this.responseEntity = response.getEntity();
					} else {
						// With encryption on, the crypter turns the body text into the JSON
						// object.
						if (CryptAlgorithm.isActive() && localConnection
								&& crypter != null)
							jsonResponse = crypter.clientDecrypt(EntityUtils
									.toString(response.getEntity(), "UTF-8"));
						else {
							String entity = EntityUtils.toString(
									response.getEntity(), "UTF-8");
							try {
							jsonResponse = new JSONObject(entity);
							}
							catch (JSONException e)
							{
							// some endpoints return an array instead of an object:
							// wrap it in an object under "BODY"
								jsonResponse = new JSONObject();
								jsonResponse.put("BODY", new JSONArray(entity));
							
							}

						}
					}
					break;

				// Both statuses mean the session is gone: cookies are dropped, and INVALID_SESSION
				// lets sendPost(HttpPost, ...) log in again.
				case HttpStatus.SC_UNAUTHORIZED:
				case HttpStatus.SC_FORBIDDEN:
					initCoockieStore();
					jsonResponse = null;
					// Consuming the entity releases the connection back to the connection manager
					// before the exception leaves.
					response.getEntity().consumeContent();
					throw new LytException("session expired",
							EErrorType.INVALID_SESSION);

				default:
					initCoockieStore();
					jsonResponse = null;
					response.getEntity().consumeContent();
					throw new LytException("Server error "
							+ status.getStatusCode(),
							EErrorType.IMPOSSIBLE_CONNECTION);

				} // case
			}// null

		} catch (ParseException e) {
			log.print(e.getMessage());
			jsonResponse = null;
			throw new LytException(e.getMessage(),
					EErrorType.IMPOSSIBLE_CONNECTION);
		} catch (IOException e2) {
			log.print(e2.getMessage());
			jsonResponse = null;
			throw new LytException(e2.getMessage(),
					EErrorType.IMPOSSIBLE_CONNECTION);
		} catch (JSONException e2) {
			log.print(e2.getMessage());
			jsonResponse = null;
			throw new LytException(e2.getMessage(), EErrorType.PROTOCOL_ERROR);
		}

		return rVal;

	}

	public enum EErrorType {

		PROTOCOL_ERROR, WRONG_LOGIN, IMPOSSIBLE_CONNECTION, INVALID_SESSION
	}

	/**
	 * Set connection timeout (milliseconds)
	 * 
	 * @param t
	 */
	public void setConnectionTimeout(int t) {
		HttpConnectionParams.setConnectionTimeout(httpParameters, t);
	}

	/**
	 * Set data tramission timeout (milliseconds)
	 * 
	 * @param t
	 */
	public void setDataTimeout(int t) {
		HttpConnectionParams.setSoTimeout(httpParameters, t);
	}

	/**
	 * Null after a failed call; after a binary reply it still holds the earlier JSON reply.
	 */
	public JSONObject getJsonResponse() {
		return jsonResponse;
	}

	public HTTPMETHOD getMethod() {
		return method;
	}

	/**
	 * Chooses how sendPostExecute sends the request; GET moves nameValuePairs into the query
	 * string, and the default is POST.
	 */
	public void setMethod(HTTPMETHOD method) {
		this.method = method;
	}

	/**
	 * contains http response data in case of IMG or DataStream
	 * 
	 * @return
	 */
	public HttpEntity getHttpResponse() {
		return responseEntity;
	}
}
