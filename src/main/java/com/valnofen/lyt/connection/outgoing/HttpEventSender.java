/*
 * Sends hub data to a backend by HTTPS POST with HTTP Basic authentication: single events, batches
 * of device history records, and an activation call that has no body. Each public send method
 * builds the Authorization header from the identifier and password held by TuplaRecipient, makes
 * its own HttpClient, posts, and reports the outcome as a boolean instead of throwing.
 * createHistoryObj turns history records into one JSON object. For each record it asks
 * UIDDBController for the device id and category, and getDevTypeString maps the category to a type
 * label. Callers reach these methods through the lazily created shared instance from getInstance.
 */
package com.valnofen.lyt.connection.outgoing;

import android.util.Base64;

import com.valnofen.alyt.oweathermaplib.MyLog;
import com.valnofen.lyt.Device_History.codev2.DeviceHistoryRecord;
import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.idunique.UIDDBController;
import com.valnofen.lyt.idunique.UIDObj;
import com.valnofen.lyt.objects.entities.LYT_EventObj_V2;
import com.valnofen.lyt.protocol.LytProtocol;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpEventSender {

	private static final String BLE = "ble";
	private static final String ZWAVE = "zwave";
	private static final String ZIGBEE = "zigbee";
	private static final String TIMESTAMP_TAG = "TIMESTAMP";
	private static final String DEVICE_ID_TAG = "DEVICE_ID";
	private static final String DEVICE_UUID_TAG = "DEVICE_UID";
	private static final String DATA_TYPE_TAG = "DATA_TYPE";
	private static final String DEVICE_TYPE_TAG = "DEVICE_TYPE";
	private static final String DATA_TAG = "DATA";
	private static final String HISTORY_TAG = "HISTORY";
	/**
	 * Both credential values are read once, when the class is first initialized, through getTupla,
	 * which reloads the stored values. Later setTupla or destroy calls do not change them, and a
	 * value missing from storage arrives here as an empty string.
	 */
	private static final String SECRET_KEY = TuplaRecipient.getInstance(LytApplication.getAppContext()).getTupla().getImei();
	private static final String SECRET_KEY_PASS = TuplaRecipient.getInstance(LytApplication.getAppContext()).getTupla().getPassword();
	private static HttpEventSender sInstance;


	private static final String END_POINT_URL_HISTORY = "https://hub-backend.example/api/v1/hub/device_history";

	private static final String END_POINT_URL_EVENT = "https://hub-backend.example/api/v1/hub/event";

	private static final String END_POINT_URL_ACTIVATION = "https://hub-backend.example/api/v1/hub/connection";



	
	/**
	 * Posts the event serialized with the most recent protocol version. Returns true only when the
	 * server answers 200 with a body that parses as a JSON object. Any other status, any network
	 * or parsing exception, or a 200 without a Content-Type header ends in false with only a log
	 * line.
	 */
	public boolean rabbitSendEvent(LYT_EventObj_V2 event_to_save)
	{
		boolean bRet = false;
		try
		{
			HttpPost event_post = new HttpPost(END_POINT_URL_EVENT);
			event_post.setEntity( new StringEntity( event_to_save.ToJsonObj(LytProtocol.EProtocolVersion.getRecentVersion()).toString() )); 
	
			// HTTP Basic credentials are the identifier and password joined by a colon and Base64
			// encoded without line breaks. For example, "abc" and "xy" give "abc:xy", which is
			// sent as "Basic YWJjOnh5".
			String val = SECRET_KEY + ":" + SECRET_KEY_PASS;
			byte[] credetials = Base64.encode(val.getBytes(), Base64.NO_WRAP);
			val = new String(credetials, StandardCharsets.UTF_8);
			val = "Basic " + val;
			event_post.addHeader("Authorization",val);
			event_post.addHeader("Content-Type", "application/json");
			
			
			// This client only supplies default params and the scheme registry. The request goes
			// through a second client backed by a thread-safe connection manager, which is built
			// anew on each call.
			DefaultHttpClient client = new DefaultHttpClient();
			ClientConnectionManager mgr = client.getConnectionManager();
			HttpParams params = client.getParams();
			
			HttpClient httpclient  = new DefaultHttpClient(new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);
			// Both timeouts are in milliseconds, so connecting and each wait for data are cut off
			// after ten seconds.
			httpclient.getParams().setParameter("http.connection.timeout", 10000);
			httpclient.getParams().setParameter("http.socket.timeout", 10000);
			httpclient.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
			httpclient.getParams().setParameter("http.protocol.content-charset", "UTF-8");
			
	        HttpResponse response = httpclient.execute(event_post);
	        
	        if (response != null) {

	                StatusLine status = response.getStatusLine();

	                switch( status.getStatusCode() ){
		                case HttpStatus.SC_OK:
		                	//  response is OK
		                	
		                	Header contentType = response.getFirstHeader("Content-Type");
		                	String contentTypeValue = contentType.getValue();
		                	String resultString = EntityUtils.toString(response.getEntity(), "UTF-8");
					        	
		                	// Parsing is the success check: a body that is not JSON throws
		                	// JSONException, skips bRet = true and lands in the catch.
		                	JSONObject json_response = new JSONObject(resultString);
		                	
		                	MyLog.d("DEMO_EVENT", "response 200 --- "+ json_response);
		                	
		                	bRet = true;
		                	break;
		                	
		                default:
		                	//  response is NOT OK
		                	MyLog.d("DEMO_EVENT", "Error, response: "+ status.getStatusCode());
		                	// The error body is read and logged for diagnosis, and the method
		                	// still returns false.
		                	resultString = EntityUtils.toString(response.getEntity(), "UTF-8");
		                	MyLog.d("DEMO_EVENT", resultString);
	                }
	        }
	        
		}
		catch (Exception e)
		{
			MyLog.d("DEMO_EVENT", "Exception --- "+ e.toString());
		}
        
        return bRet;
		
	}
	
	
	
	/**
	 * Sends every record in one request body built by createHistoryObj, with the same success and
	 * failure rules as rabbitSendEvent. An empty list still sends a HISTORY array with no entries.
	 */
	public boolean rabbitSendHistory( ArrayList<DeviceHistoryRecord> dhr_list )
	{
		MyLog.d("HISTORY","USER "+SECRET_KEY);


		HttpPost event_post = new HttpPost(END_POINT_URL_HISTORY);
		boolean bRet = false;
		try
		{			
			String	val = SECRET_KEY + ":" + SECRET_KEY_PASS;
			byte[] credetials = Base64.encode(val.getBytes(), Base64.NO_WRAP);
			val = new String(credetials, StandardCharsets.UTF_8);
			val = "Basic " + val;
			event_post.addHeader("Authorization",val);
			event_post.addHeader("Content-Type", "application/json");
			event_post.setEntity( new StringEntity( createHistoryObj(dhr_list).toString() )); 
			
			
			DefaultHttpClient client = new DefaultHttpClient();
			ClientConnectionManager mgr = client.getConnectionManager();
			HttpParams params = client.getParams();
			
			HttpClient httpclient  = new DefaultHttpClient(new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);
			httpclient.getParams().setParameter("http.connection.timeout", 10000);
			httpclient.getParams().setParameter("http.socket.timeout", 10000);
			httpclient.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
			httpclient.getParams().setParameter("http.protocol.content-charset", "UTF-8");
			
	        HttpResponse response = httpclient.execute(event_post);
	        
	        if (response != null) {

                StatusLine status = response.getStatusLine();

                switch( status.getStatusCode() ){
	                case HttpStatus.SC_OK:
	                	//  response is OK
	                	
	                	Header contentType = response.getFirstHeader("Content-Type");
	                	String contentTypeValue = contentType.getValue();
	                	String resultString = EntityUtils.toString(response.getEntity(), "UTF-8");
				        	
	                	JSONObject json_response = new JSONObject(resultString);
	                    // The second log call builds the history JSON again, which repeats the
	                    // device lookup for each record.
	                    MyLog.d("DEMO_HISTORY", "response 200 --- "+ json_response);										                	MyLog.d("DEMO_HISTORY","JSON --- "+createHistoryObj(dhr_list).toString());
	                	bRet = true;
	                	break;
	                	
	                default:
	                	//  response is NOT OK
	                	MyLog.d("DEMO_HISTORY", "Error, response: "+ status.getStatusCode());
	                	resultString = EntityUtils.toString(response.getEntity(), "UTF-8");
	                	MyLog.d("DEMO_HISTORY", resultString);
                }
        }		       

		}
		catch (Exception e)
		{
			MyLog.d("DEMO_HISTORY", "Exception --- "+ e.toString());
		}
        
        return bRet;
	}
	
	
	/**
	 * Posts only the credentials and content-type headers, with no entity. Returns true under the
	 * same rule as the other senders: a 200 answer whose body is a JSON object.
	 */
	public boolean sendActivation()
	{
		MyLog.d("DUPLA AUTHENTICATION", "USER "+SECRET_KEY);
		
		
		HttpPost event_post = new HttpPost(END_POINT_URL_ACTIVATION);
		
		boolean bRet = false;
		try
		{			
			String	val = SECRET_KEY + ":" + SECRET_KEY_PASS;
			byte[] credetials = Base64.encode(val.getBytes(), Base64.NO_WRAP);
			val = new String(credetials, StandardCharsets.UTF_8);
			val = "Basic " + val;
			event_post.addHeader("Authorization",val);
			event_post.addHeader("Content-Type", "application/json");
			
			
			DefaultHttpClient client = new DefaultHttpClient();
			ClientConnectionManager mgr = client.getConnectionManager();
			HttpParams params = client.getParams();
			
			HttpClient httpclient  = new DefaultHttpClient(new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);
			httpclient.getParams().setParameter("http.connection.timeout", 10000);
			httpclient.getParams().setParameter("http.socket.timeout", 10000);
			httpclient.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
			httpclient.getParams().setParameter("http.protocol.content-charset", "UTF-8");
			
	        HttpResponse response = httpclient.execute(event_post);
	        
	        if (response != null) {
	        	
               StatusLine status = response.getStatusLine();
		       
               switch( status.getStatusCode() )
               {
	               case HttpStatus.SC_OK:
                	//  response is OK
	                	
	                	Header contentType = response.getFirstHeader("Content-Type");
	                	String contentTypeValue = contentType.getValue();
	                	String resultString = EntityUtils.toString(response.getEntity(), "UTF-8");
				        	
	                	JSONObject json_response = new JSONObject(resultString);
	                	
		                MyLog.d("DUPLA AUTHENTICATION", "response 200 --- "+ json_response);										                	
	                	bRet = true;
	                	break;
	                	
	               default:
	                	//  response is NOT OK
	                	MyLog.d("DUPLA AUTHENTICATION", "Error, response: "+ status.getStatusCode());
	                	resultString = EntityUtils.toString(response.getEntity(), "UTF-8");
	                	MyLog.d("DUPLA AUTHENTICATION", resultString);
               }
       }		       

		}
		catch (Exception e)
		{
			MyLog.d("DUPLA AUTHENTICATION", "Exception --- "+ e.toString());
		}
        
        
        
        return bRet;
	}
	
	
	/**
	 * Builds {"HISTORY": [...]} with one object per record holding TIMESTAMP, DEVICE_UID,
	 * DATA_TYPE and DATA, plus DEVICE_ID and DEVICE_TYPE when the device lookup finds a match. A
	 * JSONException on any put drops only that record, so the array can be shorter than the list.
	 */
	private JSONObject createHistoryObj(ArrayList<DeviceHistoryRecord> mDHRList)
	{
		JSONObject rVal = new JSONObject();
		JSONArray jh = new JSONArray();
		for( DeviceHistoryRecord temp : mDHRList )
		{
			JSONObject jrec = new JSONObject();
			try {
				jrec.put(TIMESTAMP_TAG, temp.mTimestamp);
				jrec.put(DEVICE_UUID_TAG, temp.mDeviceUID);
				jrec.put(DATA_TYPE_TAG, temp.mDataType);

				UIDObj uid = null;
				// Lookup errors are swallowed so the record still goes out without the device
				// fields. In that case uid can stay null and is passed to toJSON as null.
				try{
					uid = UIDDBController.getInstance().getDeviceFromUniqueId(temp.mDeviceUID);
					if(uid!=null) {
						jrec.put(DEVICE_ID_TAG, uid.mId);
						jrec.put(DEVICE_TYPE_TAG, getDevTypeString(uid.mCategory));
					}
				}
				catch (Exception ex){}

				// DATA takes only the data_value array from the record's own JSON. If that key is
				// missing, getJSONArray throws JSONException and the record is dropped.
				jrec.put(DATA_TAG, temp.toJSON(uid).getJSONArray("data_value"));
				jh.put(jrec);
			} catch (JSONException e) {}
		}
		try {
			rVal.put(HISTORY_TAG, jh);
		} catch (JSONException e) {}
		
		return rVal;
	}

	/**
	 * Maps category codes to labels: 1 gives zwave, 2 gives zigbee and 5 gives ble. Any other
	 * code, for example 3, gives the literal string "null", not a JSON null.
	 */
	private String getDevTypeString(int category) {
		String rVal = "null";
		
		switch(category){
		case 1:	rVal = ZWAVE;	break;
		case 2:	rVal = ZIGBEE;	break;
		case 5: rVal = BLE;		break;
		}
		
		return rVal;
	}

	/**
	 * Lazily creates the single shared instance; the method is synchronized so concurrent first
	 * calls cannot build two.
	 */
	public static synchronized HttpEventSender getInstance() {
		if(sInstance == null){
			sInstance = new HttpEventSender();
		}
		return sInstance;	
	}
	
	
}
