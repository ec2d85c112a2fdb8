/*
 * Pulls still frames from a D-Link camera over HTTP on its own thread and hands each to
 * LiveManager under the camera's id. run first sends one configuration request for a 320x240
 * stream. It then repeatedly fetches /image/jpeg.cgi with Basic authentication, re-encodes the
 * reply as JPEG and publishes the bytes. Any failure or expiry calls LiveStopped, which notifies
 * LiveManager and clears RUNNING, so each thread serves one session.
 */
package com.valnofen.lyt.dlink.streaming;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.valnofen.lyt.foscam.streaming.LiveManager;
import com.valnofen.lyt.foscam.streaming.LiveThread;
import com.valnofen.lyt.objects.entities.LYT_DLinkObj;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.MyLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

public class DlinkLiveThread extends Thread implements LiveThread {

	/**
	 * Cleared only by LiveStopped; run always calls it after the inner loop, so the outer loop
	 * ends after its first pass.
	 */
	private boolean RUNNING;
	public static byte[] JPEG_SOI = {(byte) 0xFF, (byte) 0xD8};
	public static byte[] JPEG_EOI = {(byte) 0xFF, (byte) 0xD9};
	LYT_DLinkObj dlink;
	Date expireddate;
	private String mURL;

	public DlinkLiveThread(LYT_DLinkObj dlink, Date expireddate)
	{
		this.dlink = dlink;
		this.expireddate = expireddate;
		this.RUNNING = true;
		this.mURL = "http://" + dlink.getdIp() + ":" + dlink.getdPort();
		super.setName("JPEG_D_LINK_THREAD");
	}

	public Date getExpireddate() {
		return expireddate;
	}
	@Override
	public void updateExpireddate(Date expireddate)
	{
		this.expireddate = expireddate;
	}
	public LYT_DLinkObj getDlink() {
		return dlink;
	}
	@Override
	public void run() 
	{
		super.run();

		setConfigVideo();
		while(RUNNING)
		{
			try
			{
				// Rechecked before every frame, so an expiry moved forward by updateExpireddate
				// keeps the stream going without a restart.
				while(!isDateExpired())
				{

					try
					{
						URL url = new URL(mURL + "/image/jpeg.cgi");
						try
						{
							URLConnection uc = url.openConnection();
							String userpass = dlink.getdUsername() + ":" + dlink.getdPassword();
							// NO_WRAP keeps a trailing newline out of the Base64 credentials,
							// which would otherwise end up inside the header value.
							String basicAuth = "Basic " + new String(Base64.encode(userpass.getBytes(),Base64.NO_WRAP));
							uc.setRequestProperty("Authorization", basicAuth);
							
							InputStream in = uc.getInputStream();
							
							//Decodifico il paket ricevuto
							Bitmap bmp = BitmapFactory.decodeStream(in);
							//converto l'immagine in jpeg/byte array
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							// Re-compressing at quality 100 gives LiveManager JPEG bytes whatever
							// format the camera returned.
							bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
							byte[] byteArray = stream.toByteArray();
							//Passo l'immagine
							newImage(byteArray);
							bmp.recycle();
							in.close();
						} catch (Exception e) {
							MyLog.e("DLINK_LIVE: ", String.valueOf(e));
							// A failed request or decode leaves the frame loop at once instead of
							// retrying, and the live view is then reported stopped.
							break;
						}

					}catch (Exception e) {
						MyLog.e("DLINK_LIVE: ", String.valueOf(e));
						break;
					}
				}
				LiveStopped();
			}catch (Exception e) {
				LiveStopped();
				MyLog.e("DLINK_LIVE: ", e.getMessage());
			}
		}
	}

	/**
	 * Reads to end of stream in 1024-byte chunks and returns everything read; the stream is left
	 * open.
	 */
	public byte[] getBytes(InputStream inputStream) throws IOException{
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];
		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
				byteBuffer.write(buffer, 0, len);
		}
		return byteBuffer.toByteArray();
	}


	private void newImage(byte[] data)
	{
		LiveManager.getIstance().setImage(ConstantValueLYT.LYT_ENTITY_TYPE.DLINK, dlink.getIDLink(), data);
	}

	private boolean isDateExpired()
	{
		// A null expiry counts as expired, so run fetches nothing and stops at once; an expiry
		// equal to now also counts as expired.
		boolean bRet = true;
		if(expireddate != null)
		{
			Date current = new Date();
			if(!expireddate.after(current))
				bRet = true;
			else
				bRet = false;
		}
		return bRet;
	}
	
	private void LiveStopped()
	{
		if(dlink != null)
		{
			LiveManager.getIstance().LiveStopped(ConstantValueLYT.LYT_ENTITY_TYPE.DLINK, dlink.getIDLink());
		}
		RUNNING = false;
	}
	
	public void setConfigVideo(){
	    HttpURLConnection urlConnection = null;
	    try {
	        //set up out communications stuff
	        URL propURL = new URL(mURL+"/config/video.cgi?resolution=320x240&profileid=3"); 
	        urlConnection = (HttpURLConnection) propURL.openConnection();     
	        String userpass = dlink.getdUsername() + ":" + dlink.getdPassword();
	        String basicAuth = "Basic " + new String(Base64.encode(userpass.getBytes(),Base64.NO_WRAP));
	        urlConnection.setRequestProperty ("Authorization", basicAuth);
	        urlConnection.setRequestProperty ("Host", dlink.getdIp());
	        // Reading the response code forces the request to be sent; the reply is ignored and
	        // errors do not stop streaming.
	        urlConnection.getResponseCode();
	        
	    } catch (MalformedURLException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        if (urlConnection != null)
	            urlConnection.disconnect();
	    }
	}

}
