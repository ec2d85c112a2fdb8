/*
 * Loads a firmware image from the app's assets into memory when constructed, then serves the raw
 * bytes and a version string decoded from six bytes at a caller-given offset; readInputStream is
 * the helper the constructor uses.
 */
package com.valnofen.lyt.radiosecurity.ccFwUpdate;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

public class Cc1110Firmware {
	private InputStream in;
	private byte[] fwBytesArray;
	private int byteCount;
	public FileChannel fc;
	
	private static final String fwFileFolder = "firmware";
	private static final String fwFileName = "none";
	
	public Cc1110Firmware(Context myContext) throws IOException {		
		AssetManager assetManager = myContext.getAssets();
		String fwFilePath = fwFileFolder+File.separator+fwFileName;
			
		in = assetManager.open(fwFilePath);		
		
		// The whole asset is read until end of stream; byteCount holds the number of bytes read.
		fwBytesArray = readInputStream(in);
		byteCount = fwBytesArray.length;
		
		in.close();
	}
	/**
	 * Copies in 8192-byte chunks until read returns -1, so the result holds exactly the bytes
	 * read, and is empty for an empty stream; the caller must close the stream.
	 */
	public static byte[] readInputStream(InputStream inStream) throws IOException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		return outStream.toByteArray();
	}
	public byte[] getFwBytesArray() {
		return fwBytesArray;
	}

	public void setFwBytesArray(byte[] fwBytesArray) {
		this.fwBytesArray = fwBytesArray;
	}
	
	public String getVersionFromFile(int verpos){
		String versionFile = new String("");
		String space = new String(" ");
		String slash = new String("/");
		byte version[] = new byte[6];
		
		// Needs verpos+6 <= array length, else arraycopy throws. Example: bytes 1,2,3,5,9,118 give
		// "1.2.3 05/09/2018"; the fourth and fifth bytes get a leading 0 below 10, and the last
		// byte is added to 1900.
		System.arraycopy(getFwBytesArray(), verpos, version, 0 , 6);
		if(version[3]<10) space = space+"0";
		if(version[4]<10) slash = slash+"0";
		versionFile = Integer.toString(version[0]&0xff)+"."+
				Integer.toString(version[1]&0xff)+"."+
				Integer.toString(version[2]&0xff)+
				space+
				Integer.toString(version[3]&0xff)+
				slash+
				Integer.toString(version[4]&0xff)+"/"+
				Integer.toString(1900+(version[5]&0xff));
		return versionFile;
	}
}
