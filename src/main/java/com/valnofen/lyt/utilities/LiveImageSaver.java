/*
 * Captures a set number of still frames from a live camera feed and appends each one as a Base64
 * JPEG attachment to a JSON array kept in an app-private file. run() loops while the counter is
 * non-zero. It picks the image source by camera type and saves each valid frame through
 * saveAttachmentTofile. After each save it pushes delayDate forward so captures are at least delay
 * milliseconds apart. Once the counter reaches zero it notifies the FinishListener.
 * getAttachmentFromfile reads the same file back into attachment objects, and createFile deletes
 * it so a new run starts from an empty array.
 */
package com.valnofen.lyt.utilities;

import android.content.Context;
import android.util.Base64;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.foscam.streaming.LiveManager;
import com.valnofen.lyt.notifications.v3.LYT_AttachmentObj;
import com.valnofen.lyt.objects.entities.ImageObj;
import com.valnofen.lyt.protocol.LytProtocolMobile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class LiveImageSaver implements Runnable {

	private static final String TAG = LiveImageSaver.class.getSimpleName();

	public static String FLLE_NAME = "Attachments.txt";
	
	private int num_img = -1;
	private int delay;
	private ConstantValueLYT.LYT_ENTITY_TYPE cameraType;
	private int cameraId;
	/**
	 * Remaining captures, starting at num_img and decremented only after a valid frame is saved.
	 * It also names the file entries, so num_img 3 yields image3.jpg, image2.jpg, image1.jpg.
	 */
	private int counter;
	/**
	 * Earliest time the next capture may happen; null lets the first capture go ahead at once.
	 */
	private Date delayDate;
	private String path;
	LytProtocolMobile pManagerMobile;
	FinishListener mFinishListener;

	public LiveImageSaver(int num_img, int delay, ConstantValueLYT.LYT_ENTITY_TYPE cameraType,
			int cameraID, FinishListener mFinishListener) {
		super();
		this.num_img = num_img;
		this.delay = delay;
		this.counter = this.num_img;
		this.cameraType = cameraType;
		this.cameraId = cameraID;
		this.setmFinishListener(mFinishListener);

        path = LytApplication.getAppContext().getFilesDir()+"/"+FLLE_NAME;
	}

   

	public FinishListener getmFinishListener() {
		return mFinishListener;
	}

	public void setmFinishListener(FinishListener mFinishListener) {
		this.mFinishListener = mFinishListener;
	}
	
	public Date getDelayDate() {
		return delayDate;
	}

	public void updateDelayDate(Date delayDate) {
		this.delayDate = delayDate;
	}
	
	/**
	 * True when no delay date is set or that date is no longer in the future.
	 */
	private boolean isDateExpired() {
		boolean bRet = true;
		if (delayDate != null) {
			if (delayDate.after(new Date()))
				bRet = false;
		}
		return bRet;
	}

	String currentImageString;

	@Override
	public void run() {
		try {

			// A pass that finds the delay still running, or gets no valid image, saves nothing and
			// leaves counter unchanged, so the loop retries until the frame is taken.
			while (counter != 0) {

				if (num_img != -1) {

					if (isDateExpired()) {
						ImageObj img = null;
						switch (cameraType) {
						case FOSCAM:
							img = LiveManager.getIstance().getImage(
									ConstantValueLYT.LYT_ENTITY_TYPE.FOSCAM,
									cameraId);
							break;
						case ONBOARD:
							// The onboard source is always asked for id 0, whatever cameraId
							// holds.
							img = LiveManager.getIstance().getImage(
									ConstantValueLYT.LYT_ENTITY_TYPE.ONBOARD, 0);
							break;
						case DLINK:
							img = LiveManager.getIstance().getImage(
									ConstantValueLYT.LYT_ENTITY_TYPE.DLINK, cameraId);
							break;
						case DROPCAM:
							img = LiveManager.getIstance().getImage(
									ConstantValueLYT.LYT_ENTITY_TYPE.DROPCAM, cameraId);
							break;
						// Other camera types leave img null, so the pass stores nothing.
						default:
							break;
						}

						if (img != null) {
							if (img.isValid()) {
								currentImageString = Base64.encodeToString(
										img.getData(), Base64.DEFAULT);
								LYT_AttachmentObj tmpAttachmentObj = new LYT_AttachmentObj(
										"image" + counter + ".jpg",
										LYT_AttachmentObj.EAttachmentType.IMAGE,
										currentImageString);
								saveAttachmentTofile(tmpAttachmentObj);
								counter--;
								// With delay 2000, the next frame is taken no sooner than two
								// seconds after this save.
								updateDelayDate(new Date(new Date().getTime()
										+ delay));
							}
						}
					}
					
					// This is checked after the possible decrement, so the listener is called on
					// the same pass that sets counter to zero, just before the loop ends.
					if(counter == 0){
						if(mFinishListener != null)
							mFinishListener.finished();
					}
				}
			}

		} catch (Exception e) {
			MyLog.d(TAG, e.getMessage());
		}

	}

	/**
	 * If the file is missing or unparseable, the exception is logged and whatever was collected so
	 * far is returned, which may be an empty list.
	 */
	public ArrayList<LYT_AttachmentObj> getAttachmentFromfile() {
		ArrayList<LYT_AttachmentObj> list = new ArrayList<LYT_AttachmentObj>();
		LYT_AttachmentObj lyt_AttachmentObj = null;
		JSONParser parser = new JSONParser();
		try {
			Object obj = parser.parse(new FileReader(path));
			JSONArray jArray = (JSONArray) obj;
			if (jArray != null) {
				for (int i = 0; i < jArray.size(); i++) {
					lyt_AttachmentObj = new LYT_AttachmentObj(
							(JSONObject) jArray.get(i));
					list.add(lyt_AttachmentObj);
				}
			}
		} catch (Exception e) {
			MyLog.d(TAG, e.getMessage());
		}

		return list;
	}

	/**
	 * Rewrites the whole array on each call. If the existing file can't be read or parsed, it
	 * starts a fresh array, so earlier entries are lost on the next write.
	 */
	private void saveAttachmentTofile(LYT_AttachmentObj tmpAttachmentObj) {

		JSONArray jArray = null;
		JSONParser parser = new JSONParser();
		Object obj = null;
		try {
			try{
				obj = parser.parse(new FileReader(path));
				jArray = (JSONArray) obj;	

		}catch(Exception e){
			MyLog.d(TAG, e.getMessage());
		}

		if (jArray == null) {
			jArray = new JSONArray();
		}
		jArray.add(tmpAttachmentObj.toJSONObject());
		// openFileOutput writes into the same files directory that path points at, and
		// MODE_PRIVATE replaces the old contents.
		OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
				LytApplication.getAppContext().openFileOutput(FLLE_NAME,
						Context.MODE_PRIVATE));
		outputStreamWriter.write(jArray.toJSONString());
		outputStreamWriter.close();
		}
		catch (FileNotFoundException e) {
	        MyLog.e(TAG, "File not found: " + e.toString());
	    } catch (IOException e) {
	    	MyLog.e(TAG, "Can not read file: " + e.toString());
	    } catch (JSONException e) {
	    	MyLog.e(TAG, "JSONException: " + e.toString());
	    }
	}

	public interface FinishListener {
		public void finished();
	}
	
	/**
	 * Only deletes any existing file; the new File object is not created on disk, so the next save
	 * starts a new array.
	 */
	public void createFile(){
		String path = LytApplication.getAppContext().getFilesDir()+"/"+FLLE_NAME;
		File file = new File(path);
		if(file.exists()){
			file.delete();
			 file = new File(path);
		}
	}
	public int getNum_img() {
		return num_img;
	}
	public int getDelay() {
		return delay;
	}
}
