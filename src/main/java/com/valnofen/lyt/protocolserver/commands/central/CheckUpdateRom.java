/*
 * Asks the update server whether newer central, ROM and zentaRix firmware exists, and keeps the
 * answer for the rest of the app. getPostObj sends the current versions as form fields. checkCmd
 * parses the JSON reply into the instance fields and returns an UpdateRomStatus snapshot. A caller
 * must publish that snapshot with setStatus before the static, class-synchronized readers report
 * anything. UpdateRomStatus can also write a JSON marker file on external storage, and
 * romUpdateInProgress treats the existence of that file as a running ROM update.
 */
package com.valnofen.lyt.protocolserver.commands.central;

import android.os.Environment;
import android.util.Log;

import com.valnofen.lyt.protocol.commands.update.DownloadUpdate;
import com.valnofen.lyt.protocolserver.LytProtocolServerCentral;
import com.valnofen.lyt.protocolserver.commands.ServerCommand;
import com.valnofen.lyt.utilities.IpUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdateRom extends ServerCommand {

	/* POST variables */
	private static final String POST_ZENTARIX_VERSION_TAG = "POST_ZENTARIX_VERSION";
	private static final String POST_CENTRAL_VERSION_TAG = "POST_CENTRAL_VERSION";
	private static final String POST_ROM_VERSION_TAG = "POST_ROM_VERSION";
	private static final String POST_PROTOCOL_VERSION_TAG = "POST_PROTOCOL_VERSION";
	/* Check Link */
	private static final String CHECK_ROM_UPDATE_LINK = "/ServerLYT/LYT_Server/LYT_Check_Version_Update.php";

	/**
	 * Before checkCmd these hold the versions sent in the request; a successful parse overwrites
	 * them with the server's values.
	 */
	private boolean centralUpdateAvailable = false;
	private String centralVersion = new String();
	private String centralCode = new String();
	private boolean centralUpdateForced = false;

	private boolean romUpdateAvailable = false;
	private String romVersion = new String();
	private boolean romUpdateForced = false;
	
	private boolean zentaRixUpdateAvailable;
	private String zentaRixVersion;
	private String zentaRixCode;
	private boolean zentaRixUpdateForced;

	/**
	 * Shared by every instance and every thread; the static accessors synchronize on the class,
	 * and each returns false or "" while it is still null.
	 */
	private static UpdateRomStatus status;
	
	private String zentarix_version;

	/**
	 * Leaves zentarix_version null, so getPostObj omits the zentaRix field and sends only central,
	 * ROM and protocol versions.
	 */
	public CheckUpdateRom(String central_version, String rom_version) {
		super();
		centralVersion = central_version;
		romVersion = rom_version;
	}

	public CheckUpdateRom(String central_version, String rom_version, String zentarix_version) {
		super();
		centralVersion = central_version;
		romVersion = rom_version;
		this.zentarix_version = zentarix_version;
	}
	/** Manage rom update status availability 
	 * 
	 */
	public static synchronized void setStatus(UpdateRomStatus st){
		status=st;
	}
	
	public static synchronized boolean romUpdateAvailable(){
		boolean bRet = false;
		if (status!=null){
			bRet = status.romUpdateAvailable;
		}
		return bRet;
	}
	/** Return next Rom version name
	 * 
	 * @return next version name or empty string
	 */
	public static synchronized String romUpdateName(){
		// Any exception, including a null romVersion in the status, is swallowed and yields the
		// empty string.
		String rVal = "";
		try {
			if (status!=null){
				rVal = new String(status.romVersion);
			}
		} catch (Exception e) {}
		return rVal;
	}
	
	public static synchronized boolean startRomUpdate(){
		return DownloadUpdate.getInstance().startDownloadRom();
	}
	/** Check if Rom update is  already running
	 * 
	 * @return true if and only if a status is set and file .configure_alyt_fota_update.txt exists in external storage
	 */
	public static synchronized boolean romUpdateInProgress(){
		boolean bRet = false;
		// The status only gates the check; the file path is fixed and does not depend on the
		// status contents.
		if (status!=null){
			bRet = status.romUpdateFileExists();
		}
		return bRet;
	}
	
	@Override
	public HttpPost getPostObj(String link) {
		HttpPost httppost = new HttpPost(link + CHECK_ROM_UPDATE_LINK);

		List<NameValuePair> nameValuePairs = null;
		// The capacity is only an initial hint; the list ends with four pairs when a zentaRix
		// version is given and three otherwise.
		if (zentarix_version!=null){
			nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair(POST_ZENTARIX_VERSION_TAG, zentarix_version));
		} else {
			nameValuePairs = new ArrayList<NameValuePair>(2);
		}
		nameValuePairs.add(new BasicNameValuePair(POST_CENTRAL_VERSION_TAG, centralVersion));
		nameValuePairs.add(new BasicNameValuePair(POST_ROM_VERSION_TAG, romVersion));
		nameValuePairs.add(new BasicNameValuePair(POST_PROTOCOL_VERSION_TAG, LytProtocolServerCentral.EncodeVersion.getCurrent().getString()));
		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			// Callers get null here and must check for it before sending.
			httppost = null;
		}

		return httppost;
	}

	/**
	 * Requires RESULT to equal "success"; then CENTRAL_OBJ, ZENTARIX_OBJ and ROM_OBJ are each
	 * parsed on their own, and a missing object or key resets only that group. Example:
	 * {"RESULT":"success","ROM_OBJ":{"VERSION":"2.1","FORCED":true}} clears central and zentaRix
	 * and yields romUpdateAvailable=true, romVersion "2.1", romUpdateForced=true.
	 */
	public UpdateRomStatus checkCmd(JSONObject jsonCmdAnswer) {
		// check if command status was successfully executed and set flags
		try {
			if (jsonCmdAnswer.getString("RESULT").compareTo("success") == 0) {

				// read return values
				try {
					JSONObject jc = jsonCmdAnswer
							.getJSONObject("CENTRAL_OBJ");

					// All keys are read into locals first, so a missing key throws before any
					// field of the group is changed, and the catch then clears the group.
					String cversion = jc.getString("VERSION");
					String ccode = jc.getString("FW_CODE");
					boolean cforced = jc.getBoolean("FORCED");

					centralVersion = cversion;
					centralCode = ccode;
					centralUpdateForced = cforced;
					centralUpdateAvailable = true;
				} catch (JSONException e) {
					resetCentralUpdateFlags();
				}
				try {
					JSONObject jz = jsonCmdAnswer
							.getJSONObject("ZENTARIX_OBJ");

					String zversion = jz.getString("VERSION");
					String zcode = jz.getString("FW_CODE");

					zentaRixVersion = zversion;
					zentaRixCode=zcode;
					// The zentaRix object carries no FORCED key, so this path always marks it
					// forced.
					zentaRixUpdateForced = true;
					zentaRixUpdateAvailable = true;
				} catch (JSONException e) {
					resetZentarixUpdateFlags();
				}
				try {
					JSONObject jr = jsonCmdAnswer
							.getJSONObject("ROM_OBJ");

					String rversion = jr.getString("VERSION");
					boolean rforced = jr.getBoolean("FORCED");

					romVersion = rversion;
					romUpdateAvailable = true;
					romUpdateForced = rforced;
				} catch (JSONException e) {
					resetRomUpdateTags();
				}
			} else {
				resetAllUpdateFlags();
			}
		} catch (JSONException e) {
			// A missing RESULT key lands here and clears every group.
			resetAllUpdateFlags();
		}
		// Only builds a snapshot; the shared static status stays unchanged until setStatus is
		// called.
		return getStatus();
	}

	private void resetZentarixUpdateFlags() {
		zentaRixUpdateAvailable = false;
		// Empty strings rather than null keep the String copies in the UpdateRomStatus constructor
		// from receiving null.
		zentaRixVersion = new String();
		zentaRixCode = new String();
		zentaRixUpdateForced = false;
	}
	
	private void resetCentralUpdateFlags() {
		centralUpdateAvailable = false;
		centralVersion = new String();
		centralCode = new String();
		centralUpdateForced = false;
	}

	private void resetRomUpdateTags() {
		romUpdateAvailable = false;
		romVersion = new String();
		romUpdateForced = false;
	}

	private void resetAllUpdateFlags() {
		resetZentarixUpdateFlags();
		resetCentralUpdateFlags();
		resetRomUpdateTags();
	}

	/**
	 * Each call builds a new object whose string fields are fresh copies, so later parses do not
	 * alter a snapshot already handed out.
	 */
	public UpdateRomStatus getStatus() {
		return new UpdateRomStatus(centralUpdateAvailable, centralVersion,
				centralCode, centralUpdateForced, romUpdateAvailable,
				romVersion, romUpdateForced, zentaRixUpdateAvailable, zentaRixVersion, zentaRixCode);
	}

	public static class UpdateRomStatus {

		public boolean centralUpdateAvailable;
		public String centralVersion;
		public String centralCode;
		public boolean centralUpdateForced;

		public boolean romUpdateAvailable;
		public String romVersion;
		public boolean romUpdateForced;

		private boolean zentaRixUpdateAvailable;
		private String zentaRixVersion;
		private String zentaRixCode;		
		
		/**
		 * Appended to the external storage path, which has no trailing separator, so the leading
		 * slash is required.
		 */
		private static final String ROM_UPDATE_FILENAME="/.configure_alyt_fota_update.txt";
		
		UpdateRomStatus(boolean centralUpdateAvailable, String centralVersion,
				String centralCode, boolean centralUpdateForced,
				boolean romUpdateAvailable, String romVersion,
				boolean romUpdateForced) {
			super();
			this.centralUpdateAvailable = centralUpdateAvailable;
			this.centralVersion = new String(centralVersion);
			this.centralCode = new String(centralCode);
			this.centralUpdateForced = centralUpdateForced;

			this.romUpdateAvailable = romUpdateAvailable;
			this.romVersion = new String(romVersion);
			this.romUpdateForced = romUpdateForced;
		}
		
		public UpdateRomStatus(boolean centralUpdateAvailable,
				String centralVersion, String centralCode,
				boolean centralUpdateForced, boolean romUpdateAvailable,
				String romVersion, boolean romUpdateForced,
				boolean zentaRixUpdateAvailable, String zentaRixVersion, String zentaRixCode) {
			super();
			this.centralUpdateAvailable = centralUpdateAvailable;
			this.centralVersion = new String(centralVersion);
			this.centralCode = new String(centralCode);
			this.centralUpdateForced = centralUpdateForced;

			this.romUpdateAvailable = romUpdateAvailable;
			this.romVersion = new String(romVersion);
			this.romUpdateForced = romUpdateForced;
			this.zentaRixUpdateAvailable = zentaRixUpdateAvailable;
			this.zentaRixVersion = new String(zentaRixVersion);
			this.zentaRixCode = zentaRixCode;
		}

		
		public boolean isZentarixUPDATE_AVAILABLE() {
			return zentaRixUpdateAvailable;
		}
		
		public String getZentarixCode() {
			return zentaRixCode;
		}

		
		/**
		 * Writes only when a ROM update is available and its version is known, producing
		 * {"configure":{"MAC":[wifi MAC],"to-rom-version":version}} indented by two spaces; it
		 * returns false on a JSON error or a write failure.
		 */
		public boolean writeRomUpdateFile(){
			boolean bRet=false;
			if (romUpdateAvailable){
				if (romVersion!=null){
					JSONObject jromfile = new JSONObject();
					JSONObject jconfigure = new JSONObject();
					JSONArray jarom = new JSONArray();
					try {
						jarom.put(IpUtils.getWifiMACAddress());
						jconfigure.put("MAC", jarom);
						jconfigure.put("to-rom-version", romVersion);
						jromfile.put("configure", jconfigure);
						
						bRet = writeToFile(jromfile.toString(2));
					} catch (JSONException e) {}
				}
			}
			return bRet;
		}
		
		public boolean romUpdateFileExists(){
			boolean bRet=false;
			// Only existence is checked; the file contents are never read here.
			String filename= Environment.getExternalStorageDirectory().getPath()+ROM_UPDATE_FILENAME;
			File romUpdateFile=new File(filename);
			if (romUpdateFile!=null){
				if (romUpdateFile.exists()){
					bRet=true;
				}
			}
			return bRet;
		}
			
		private boolean writeToFile(String data) {
			boolean bRet = false;
			if (data != null) {
				try {
					String filename= Environment.getExternalStorageDirectory().getPath()+ROM_UPDATE_FILENAME;
					Log.d("UpdateTask", "ROM_UPDATE_FILENAME: "+filename);
					File romUpdateFile=new File(filename);
					// FileWriter replaces any earlier marker file and uses the platform default
					// charset.
					FileWriter fw = new FileWriter(romUpdateFile);
					fw.write(data);
					fw.close();
					bRet = true;// success
				} catch (IOException e) {
					Log.d("UpdateTask", e.getMessage(), e);
					bRet = false;// error
				}
			}
			return bRet;
		}
	}

}
