/*
 * Keeps the device clock in line with a server's time. getInstance creates the singleton and
 * starts one background thread that loops forever. Each pass POSTs to a root server's timestamp
 * endpoint and, on success, broadcasts an intent carrying the formatted UTC time, its format
 * string and the device's default time zone id, so a receiver can set the OS time. The thread then
 * waits one day after a success or ten seconds after any failure.
 */
package com.valnofen.lyt.protocol.commands.datetime;

import android.content.Intent;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.serverdata.database.ServerRootPool;
import com.valnofen.lyt.utilities.LytHosts;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class DateTimeServerGetter {

	/**
	 * Created in the constructor but started only by getInstance, so it runs once per process.
	 */
	private Thread dateTimeGetThread;

	private static DateTimeServerGetter instance = null;
	
	/**
	 * Retry delay after a failed update: 10 * 1000 = 10,000 ms.
	 */
	private static final long SHORTWAIT = 10*1000;
	/**
	 * Delay after a successful update: 24 * 60 * 60 * 1000 = 86,400,000 ms.
	 */
	private static final long ONEDAYWAIT = 24*60*60*1000;
	
	private static final String DATETIME_SERVER = "http://www.timeserver.example";
	private static final String UPDATE_DATETIME_LINK = "/ServerLYT/LYT_Server/LYT_ts_setup.php"; 
	private static final String RESULT = "RESULT";
	private static final String TIMESTAMP_TAG = "TIMESTAMP";
	/**
	 * Also passed in the intent so the receiver can parse the date text with the same pattern.
	 */
	private static final String DATEFORMAT = "yyyy/MM/dd HH:mm:ss";
	
	private static final String SUCCESS = "success";
	
	
	private DateTimeServerGetter()
	{
		dateTimeGetThread = new  Thread (new Runnable() {	

			@Override
			public void run() {
				
				while (true)
				{
					if (updateDateTimeFromServer())
					{
						//Wait one day before updating again (86400 seconds)
						mysleep(ONEDAYWAIT);
					}
					else
					{
						//Wait 10 seconds before updating again (a server failure occurred)
						mysleep(SHORTWAIT);
					}
				}

			}
			
			private boolean updateDateTimeFromServer()
			{
				boolean bRet = false;
				// The root server is asked for again on every attempt, so each retry builds its
				// URL anew.
				HttpPost httppost = new HttpPost(LytHosts.url(ServerRootPool.getInstance().getRandomRootServerInPlainHttp() + UPDATE_DATETIME_LINK));

				DefaultHttpClient httpclient = new DefaultHttpClient();

				ClientConnectionManager mgr = httpclient.getConnectionManager();
				HttpParams params = httpclient.getParams();
				// A second client is built over a thread-safe connection manager reusing the first
				// client's params and scheme registry; the 60 s connect and read timeouts below
				// are set on it.
				DefaultHttpClient threadSafeClient = new DefaultHttpClient( new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);			
				try {	
										
					threadSafeClient.getParams().setParameter( CoreConnectionPNames.CONNECTION_TIMEOUT, 60000 );
					threadSafeClient.getParams().setParameter( CoreConnectionPNames.SO_TIMEOUT, 60000 );
					threadSafeClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
					threadSafeClient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);
					
					HttpResponse httpresponse = threadSafeClient.execute(httppost);	
					String entity = EntityUtils.toString(httpresponse.getEntity(), HTTP.UTF_8);
					JSONObject jsonResponse = new JSONObject(entity);
					
					// Any other RESULT, missing field, network error or JSON error ends with
					// false, which leads to the 10 s retry.
					if (jsonResponse.getString(RESULT).equals(SUCCESS))
					{
						long tstamp = jsonResponse.getLong(TIMESTAMP_TAG);						
						SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT, Locale.US);
						sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
						// TIMESTAMP is in seconds and Date takes milliseconds, e.g. 90 gives
						// 90,000 ms; formatting in UTC keeps the text free of the local offset.
						String newdate = sdf.format(new Date(1000*tstamp));

						
						/* write new time and date to OS */							
						Intent datetimeIntent = new Intent("it.takeoff.lyt.changeDateTime");
						datetimeIntent.putExtra("newDateTime",newdate);
						datetimeIntent.putExtra("dateTimeFormatString",DATEFORMAT);
						// The zone id is sent separately so the receiver can apply the UTC text
						// together with the device's current zone.
						datetimeIntent.putExtra("newTimeZone",TimeZone.getDefault().getID());
						LytApplication.getAppContext().sendBroadcast(datetimeIntent);		
																			
						bRet = true;
					}
				} catch (Exception e) {
					e.toString();
				}	
				return bRet;
			}
			
			// An interrupt only ends the current wait early; the loop then tries again.
			private void mysleep( long millis )
			{
				try
				{
					Thread.sleep(millis);
				}
				catch ( Exception ie )
				{
					/*do nothing*/
				}			
			}			
			
		});
	}
	
	/**
	 * Synchronized so that concurrent first calls create and start a single thread.
	 */
	public static synchronized DateTimeServerGetter getInstance() {
		if (instance == null)
		{
			instance = new DateTimeServerGetter();
			instance.dateTimeGetThread.start();
		}

		return instance;
	}
	
	
}
