/*
 * Requests a captcha image from the server and turns the response body into a Bitmap. The entity's
 * stream is copied into memory in 1024-byte chunks, then decoded in one pass.
 */
package com.valnofen.lyt.protocolserver.commands.mobile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;

public class MobileCaptcha 
{
	public static final String link_path = "/server/captcha";
	
	public HttpPost getPostObj(String link)
	{
		HttpPost post;
		post = new HttpPost(link+link_path);
        return post;
	}
	
	public Bitmap checkCmd(HttpEntity img)
	{
        Bitmap retVal;

        
        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        InputStream instream;
        byte[] buffer=new byte[1024];
        int len;

		try 
		{
			instream = img.getContent();
			while ((len = instream.read(buffer)) != -1)
	        {
	            baos.write(buffer, 0, len);
	        }
	        baos.close();
		}
		catch (IOException e) 
		{
			// On an I/O error the bytes read so far are still decoded. BitmapFactory returns null
			// when they don't form an image, so callers get null rather than an exception.
			e.printStackTrace();
		}
		

        byte[] b=baos.toByteArray();
        retVal = BitmapFactory.decodeByteArray(b, 0, b.length);

        return retVal;
	}
}
