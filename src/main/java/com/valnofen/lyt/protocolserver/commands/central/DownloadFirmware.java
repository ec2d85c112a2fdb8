/*
 * Downloads a firmware APK from the update server into the external storage root. The constructor
 * prepares the GET_CODE form pair, and getPostObj builds the request. download streams the
 * response entity to the file while updating the static STATE and progress, so other code can poll
 * them through the static getters. After the copy ends or fails, an optional FinishListener is
 * told the outcome.
 */
package com.valnofen.lyt.protocolserver.commands.central;

import android.os.Environment;

import com.valnofen.lyt.protocolserver.commands.ServerCommand;
import com.valnofen.lyt.utilities.LYT_Log;
import com.valnofen.lyt.utilities.MyLog;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class DownloadFirmware extends ServerCommand {

	/* Links */
	private final static String LINK = "/ServerLYT/LYT_Server/LYT_Update.php";

	/* STATUS */
	private static DownloadFirmwareStatus STATE = DownloadFirmwareStatus.IDLE;
	/**
	 * Static, so these hold the values of the most recent download across all instances; progress
	 * stays null until the first chunk arrives.
	 */
	private static String progress;
	private static String error_msg;

	/* POST VARIABLES TAGS */
	private String POST_CODE_TAG = "GET_CODE";

	private String firmware_code;
	private ArrayList<NameValuePair> nameValuePairs;

	public static final String TAG_STATE = "STATE";
	public static final String TAG_PROGRESS = "PROGRESS";
	public static final String TAG_ERROR_MESSAGE = "ERROR_MESSAGE";

	private final int CENTRAL = 0;
	private final int ZENTARIX = 1;

	private LYT_Log log = new LYT_Log(DownloadFirmware.class);
	private FinishListener mLis;

	private int TYPE;

	/**
	 * getPostObj does not attach this list; it is exposed only through getParams.
	 */
	public DownloadFirmware(String firmware_code, FinishListener lis) {
		super();
		this.setFirmware_code(firmware_code);
		nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair(POST_CODE_TAG, firmware_code));
		mLis = lis;
		TYPE = CENTRAL;
	}

	public ArrayList<NameValuePair> getParams() {
		return nameValuePairs;
	}

	public static DownloadFirmwareStatus getSTATE() {
		return STATE;
	}

	public static String getProgress() {
		return progress;
	}

	@Override
	public HttpPost getPostObj(String link) {
		HttpPost httppost = new HttpPost(link + LINK);
		// Asks for raw bytes, which download copies to the file unchanged.
		httppost.addHeader("Accept", "application/octet-stream");
		return httppost;
	}

	public void setZentarix() {
		TYPE = ZENTARIX;
	}

	/**
	 * Runs on the calling thread until the whole body is written; the file is LYTCentral.apk
	 * unless setZentarix was called first, in which case it is zentaRix.apk.
	 */
	public void download(HttpEntity entity) {

		STATE = DownloadFirmwareStatus.DOWNLOADING;
		String fileName;
		if (TYPE == CENTRAL) {
			fileName = "LYTCentral.apk";
		} else {
			fileName = "zentaRix.apk";
		}
		InputStream input = null;
		OutputStream output = null;
		try {
			long lenghtOfFile = entity.getContentLength();
			long total = 0;
			int count;

			input = new BufferedInputStream(entity.getContent());

			output = new FileOutputStream(Environment
					.getExternalStorageDirectory()
					+ "/"
					+ fileName);

			byte data[] = new byte[1024];

			while ((count = input.read(data)) != -1) {
				total += count;
				// Integer percentage of the declared length, e.g. 512 of 2048 bytes gives "25".
				progress = "" + ((100 * total) / lenghtOfFile);
				log.print("Downloading state: " + progress);
				output.write(data, 0, count);
			}

			output.flush();
			output.close();
			input.close();

			STATE = DownloadFirmwareStatus.DONE;

		} catch (Exception e) {
			MyLog.w("Your_Tag", "Download Error", e);
			error_msg = e.getMessage();
			STATE = DownloadFirmwareStatus.ERROR;
			try {
				if (output != null)
					output.close();
			} catch (IOException e1) {
			}
			try {
				if (input != null)
					input.close();
			} catch (IOException e1) {
			}
			if (mLis != null)
				mLis.onDownloadFinished(false);
			return;
		}
		if (mLis != null)
			mLis.onDownloadFinished(true);
	}

	public String getFirmware_code() {
		return firmware_code;
	}

	private void setFirmware_code(String firmware_code) {
		this.firmware_code = firmware_code;
	}

	public enum DownloadFirmwareStatus {
		IDLE("IDLE"), DOWNLOADING("DOWNLOADING"), ERROR("ERROR"), DONE("DONE");
		String description;

		private DownloadFirmwareStatus(String s) {
			description = new String(s);
		}

		String getDescription() {
			return new String(description);
		}

		/**
		 * Linear search on the description text; it returns null when no constant matches, e.g.
		 * "DONE" gives DONE but "done" gives null.
		 */
		public static DownloadFirmwareStatus getCategory(String str) {
			DownloadFirmwareStatus rVal = null;
			for (DownloadFirmwareStatus cycle : values()) {
				if (cycle.getDescription().compareTo(str) == 0) {
					rVal = cycle;
					break;
				}
			}
			return rVal;
		}
	}

	public static String getError_msg() {
		return error_msg;
	}

	/**
	 * Called synchronously at the end of download, on the same thread, exactly once per call.
	 */
	public interface FinishListener {
		public void onDownloadFinished(boolean result);
	}

}
