/*
 * Keeps one shared list of live image entries, each keyed by entity type and numeric id, and
 * serves the latest JPEG bytes for each entry. getImage registers a key it has not seen and
 * returns a placeholder. setImage stores frames only for keys that are already registered, and
 * LiveStopped removes a key. Both placeholder images are built from drawable resources when the
 * singleton is first created, so the application context must already be available at that point.
 * All list access goes through synchronized methods on the single instance.
 */
package com.valnofen.lyt.foscam.streaming;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.example.lycresourcelibaray.R;
import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.notifications.v3.LYT_AttachmentObj;
import com.valnofen.lyt.objects.entities.ImageObj;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.ConstantValueLYT.LYT_ENTITY_TYPE;
import com.valnofen.lyt.utilities.LYT_Log;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class LiveManager {

	private static LiveManager mIstance = null;
	/**
	 * Both arrays are filled once by the constructor, and the same array objects are handed to
	 * every ImageObj that getImage builds for a placeholder.
	 */
	private byte[] defaultImage, unreachableImage;
	private LYT_Log l = new LYT_Log( LiveManager.class );
	ArrayList<LiveElement> liveList = new ArrayList<LiveElement>();
	
	private LiveManager() {
		createDefaultImage();
		createUreachableImage();
	}
	
	/**
	 * The cast requires the resource to be a BitmapDrawable, and quality 100 keeps JPEG loss as
	 * low as possible.
	 */
	private void createDefaultImage() {
		Context con = LytApplication.getAppContext();
		Drawable d = con.getResources().getDrawable(R.drawable.loading_live);

		Bitmap bitmap=((BitmapDrawable)d).getBitmap();
		ByteArrayOutputStream stream=new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100 , stream);
		defaultImage=stream.toByteArray();
	}
	
	private void createUreachableImage() {
		Context con = LytApplication.getAppContext();
		Drawable d = con.getResources().getDrawable(R.drawable.unreachable_cam);

		Bitmap bitmap=((BitmapDrawable)d).getBitmap();
		ByteArrayOutputStream stream=new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100 , stream);
		unreachableImage=stream.toByteArray();
	}
	
	public static synchronized LiveManager getIstance() {
		if (mIstance == null) {
			mIstance = new LiveManager();
		}
		return mIstance;
	}
	
	/**
	 * Example for (ONBOARD, 0): the first call returns default.jpg with valid false and registers
	 * the key. After setImage stores bytes, the next call returns image.jpg with valid true. If
	 * the stored frame is null, the call returns unreachable.jpg with valid false.
	 */
	public synchronized ImageObj getImage(LYT_ENTITY_TYPE eType, int Id) {
		byte[] imgBytes;
		String name = "image.jpg";
		boolean valid = true;
		LiveElement found = null;
		
		for(LiveElement le : liveList)
			if(le.getEntityType().equals(eType) && le.getID() == Id) {
				found = le;
				break;
			}
	
		// Both branches add a new element, so a second call for the same key takes the found path.
		if (found == null) {
			imgBytes = getDefaultImage();
			name = "default.jpg";
			valid = false;
			if(eType.equals(ConstantValueLYT.LYT_ENTITY_TYPE.ONBOARD)) {
				LiveElement le = new LiveElement(eType, Id);
				liveList.add(le);
			}
			else {
				LiveElement le = new LiveElement(eType, Id);
				liveList.add(le);
			}

		} else {
			imgBytes = found.getLastImage();

			if(imgBytes == null) {
				imgBytes = getUnreachableImage();
				name = "unreachable.jpg";
				valid = false;				
			}
			
			// resetTimeout is called on every read of a registered entry, including reads that
			// return the unreachable image.
			found.resetTimeout();
		}
		
		return new ImageObj(LYT_AttachmentObj.EAttachmentType.IMAGE.type(), name,imgBytes, valid, 0);
	}
	
	/**
	 * A frame for a key that getImage has not registered is dropped. The loop does not stop at the
	 * first match, so every matching entry receives the frame.
	 */
	public synchronized void setImage(LYT_ENTITY_TYPE eType, int Id, byte[] lastImage) {
		
		for(LiveElement le : liveList)
			if(le.getEntityType().equals(eType) && le.getID() == Id) {
				le.setLastImage(lastImage);
			}

	}
	
	public synchronized void LiveStopped(LYT_ENTITY_TYPE eType, int Id) {
		
		// Only the first match is removed, and the loop breaks at once, so the index shift caused
		// by remove never affects the iteration.
		for(int i =0 ; i < liveList.size(); i++ )
			if(liveList.get(i).getEntityType().equals(eType) && liveList.get(i).getID() == Id) {
				liveList.remove(i);
				break;
			}

	}
	
	private byte[] getDefaultImage() {
		return defaultImage;
	}
	
	public byte[] getUnreachableImage() {
		return unreachableImage;
	}
}
