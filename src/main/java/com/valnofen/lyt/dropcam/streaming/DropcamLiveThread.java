/*
 * Streams still images from a Dropcam camera on a background thread until an expiry date passes,
 * passing each image to LiveManager. run first sends a Basic-auth login request, then reuses the
 * same HttpClient to download each snapshot. Polling continues while the expiry date is in the
 * future, and updateExpireddate replaces the date that loop checks. On expiry or on any exception,
 * LiveStopped tells LiveManager the live has ended and clears RUNNING.
 */
package com.valnofen.lyt.dropcam.streaming;

import android.util.Base64;

import com.valnofen.lyt.foscam.streaming.LiveManager;
import com.valnofen.lyt.foscam.streaming.LiveThread;
import com.valnofen.lyt.objects.entities.LYT_DropcamObj;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.LytHosts;
import com.valnofen.lyt.utilities.MyLog;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class DropcamLiveThread extends Thread implements LiveThread {
	LYT_DropcamObj dropcam;
	Date expireddate;
	private boolean RUNNING;

	private String mURL;

	private final HttpClient httpClient = new DefaultHttpClient();

	public DropcamLiveThread(LYT_DropcamObj dropcam, Date expireddate) {
		this.dropcam = dropcam;
		this.expireddate = expireddate;
		// Built once from the camera uid, so a changed uid needs a new thread. The image width is
		// fixed at 800.
		mURL = LytHosts.url("https://nexusapi.dropcam.com/get_image?width=800&uuid=" + getDropcam().getdUid());
		RUNNING = true;
		super.setName("JPEG_DROPCAM_THREAD");

	}

	public Date getExpireddate() {
		return expireddate;
	}

	@Override
	public void updateExpireddate(Date expireddate) {
		this.expireddate = expireddate;
	}

	public LYT_DropcamObj getDropcam() {
		return dropcam;
	}

	@Override
	public void run() {
		super.run();
		// Runs once before polling, and its failures are swallowed. A failed login only shows up
		// later as a non-200 image response, which ends the live.
		authentication();
		// Both exits of the body call LiveStopped, which clears RUNNING, so this loop body runs at
		// most once.
		while (RUNNING) {
			try {
				// A null expiry date counts as expired, so nothing is downloaded. There is no
				// delay, so requests follow each other as fast as they complete.
				while (!isDateExpired()) {
					byte[] img = downloadPicture(mURL);
					newImage(img);
				}
				LiveStopped();
			} catch (Exception e) {
				LiveStopped();
				MyLog.e("DROPCAM_LIVE: ", e.getMessage());
			}
		}

	}

	/**
	 * Reuses the client that performed the login; a status other than 200 becomes an IOException, which
	 * ends the live through run's catch block.
	 */
	private byte[] downloadPicture(String url) throws IOException {
		// prepare the HTTP request
		HttpUriRequest request = new HttpGet(url.toString());
		HttpResponse response = httpClient.execute(request);

		// first check the status
		StatusLine statusLine = response.getStatusLine();
		int statusCode = statusLine.getStatusCode();
		if (statusCode != HttpStatus.SC_OK) {
			throw new IOException("Download failed, HTTP response code "
					+ statusCode + " - " + statusLine.getReasonPhrase());
		}
		// get content
		HttpEntity entity = response.getEntity();
		return EntityUtils.toByteArray(entity);
	}

	private void newImage(byte[] data) {
		LiveManager.getIstance().setImage(ConstantValueLYT.LYT_ENTITY_TYPE.DROPCAM,
				dropcam.getIDdropcam(), data);
	}

	/**
	 * Returns false only for a non-null date strictly after now. A date equal to the current
	 * instant counts as expired.
	 */
	private boolean isDateExpired() {
		boolean bRet = true;
		if (expireddate != null && expireddate.after(new Date()))
			bRet = false;
		return bRet;
	}

	private void LiveStopped() {
		if (dropcam != null)
			LiveManager.getIstance().LiveStopped(ConstantValueLYT.LYT_ENTITY_TYPE.DROPCAM,
					dropcam.getIDdropcam());
		RUNNING = false;
	}

	public void authentication() {

		URL url;
		try {
			url = new URL(LytHosts.url("https://www.dropcam.com/api/v1/login.login"));
		HttpUriRequest loginRequest = new HttpGet(url.toString());
		String userpass = dropcam.getdUsername() + ":" + dropcam.getdPassword();
		// NO_WRAP keeps the encoded credentials on one line, as a single header value needs.
		String basicAuth = "Basic " + Base64.encodeToString(userpass.getBytes(), Base64.NO_WRAP);
		loginRequest.setHeader("Authorization", basicAuth);

		// Consuming the login response releases the client's connection before the image requests
		// reuse it.
		HttpEntity entity = httpClient.execute(loginRequest).getEntity();
		if (entity != null)
			entity.consumeContent();
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		}
	}

}
