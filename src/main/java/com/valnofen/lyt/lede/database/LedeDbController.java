/*
 * Keeps the LED lights in an in-memory list, loaded once from LedeDb when the singleton is built.
 * Each mutation rewrites the whole list to storage through save. Readers get copies, so callers
 * cannot change stored state except through the update methods. New lights get a random id that is
 * also registered with UIDDBController, offset by 10000 and with type 2. removeLede unregisters it
 * the same way.
 */
package com.valnofen.lyt.lede.database;

import com.valnofen.lyt.event.database.Event_V2_Generator;
import com.valnofen.lyt.idunique.UIDDBController;
import com.valnofen.lyt.objects.entities.LYT_ZBDeviceObj;
import com.valnofen.lyt.sensordisconnection.SensorDisconnectionHandler;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.MyLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LedeDbController {
    private static final String TAG_LEDE_LIST = "LEDE_LIST";
    private static LedeDbController mInstance=null;
	private Random mRng;

	private ArrayList<LedeObj> mLedeList;

	/**
	 * An empty stored object has no LEDE_LIST key, so getJSONArray throws and the catch saves an
	 * empty list. A malformed entry throws too, and drops every entry already loaded.
	 */
	private LedeDbController(){
		mRng = new Random();
		mLedeList=new ArrayList<LedeObj>();
		JSONObject jdb=LedeDb.getLedeDb();
		JSONArray jledelist;
		try{
			if(jdb!=null){
				jledelist=jdb.getJSONArray(TAG_LEDE_LIST);
                for (int i = 0; i < jledelist.length(); i++) {
                    mLedeList.add(LedeObj.fromJson(jledelist.getJSONObject(i)));
					MyLog.d("LedeControllerThread", "Device: " + mLedeList.get(i).toJson().toString(2));
                }
			}
		}catch(JSONException e){
			mLedeList= new ArrayList<>();
			save();
		}
	}

	/**
	 * Synchronized, so concurrent first callers still build only one instance.
	 */
	public static synchronized LedeDbController getInstance(){
		if(mInstance==null)mInstance=new LedeDbController();
		return mInstance;
	}

	public void clear(){
		synchronized(this){
			mLedeList= new ArrayList<>();
			save();
		}
	}

	public LedeObj getFromId(int id){
		LedeObj rVal=null;
		synchronized(this){
			for (LedeObj temp :
					mLedeList) {
				if (temp.mId == id) {
					// A copy is returned, so changing it does not alter the stored light.
					rVal = temp.getCopy();
					break;
				}
			}
		}
		return rVal;
	}

	public LedeObj getFromMac(String mac){
		LedeObj rVal=null;
		if(mac!=null){
			synchronized(this){
				for (LedeObj temp :
						mLedeList) {
					if (temp.mMac.equals(mac)) {
						rVal = temp.getCopy();
						break;
					}
				}
			}
		}

		return rVal;
	}

	public ArrayList<LedeObj> getAll(){
		ArrayList<LedeObj> rVal=new ArrayList<LedeObj>();
		synchronized(this){
			for (LedeObj temp :
					mLedeList) {
				rVal.add(temp.getCopy());
			}
		}
		return rVal;
	}

	/**
	 * Returns the new id, or -1 if either argument is null or a light with this MAC already
	 * exists.
	 */
	public int addNewLede(String description, String mac){
		int rVal=-1;
		if(description!=null && mac!=null){
			synchronized(this){
				boolean duplicateid, error;
				int randomid;
				do{
					// Masking keeps the low 10 bits (0..1023) and +1 gives 1..1024. For example,
					// nextInt() = -1 gives 1023 + 1 = 1024. The loop draws again on an id
					// collision and stops as soon as a MAC match sets error.
					randomid = (mRng.nextInt() & 0x000003ff) + 1;
					duplicateid=false;
					error=false;
					for (LedeObj temp :
							mLedeList) {
						if (temp.mMac.equals(mac)) {
							error = true;
							break;
						}
						if (temp.mId == randomid) {
							duplicateid = true;
							break;
						}
					}
				}
				while(duplicateid && !error);
				if(!error){
					// The unique id is offset by 10000, so light 37 is registered as 10037.
					// removeLede relies on the same offset and type.
					UIDDBController.getInstance().addNewDeviceUniqueIdToDB(randomid + 10000, 2);
					LedeObj newlede=new LedeObj(description, mac, randomid);
					mLedeList.add(newlede);
					// found passes the stored object itself, not a copy, to the disconnection
					// handler.
					newlede.found();
					rVal=randomid;
					save();
				}
			}
		}
		return rVal;
	}

	public boolean updateLedeDescription(int id, String newDescription){
		boolean bRet=false;
		if(newDescription!=null){
			synchronized(this){
				for (LedeObj temp :
						mLedeList) {
					if (temp != null) {
						if (temp.mId == id) {
							temp.mDescription = new String(newDescription);
							bRet = true;
							break;
						}
					}
				}
			}
		}
		// save takes the lock itself, so the list cannot change while it iterates over it.
		if(bRet)save();
		return bRet;
	}

	/**
	 * Only the first entry with this id is removed. The unique id is unregistered and the list
	 * saved only when an entry was found.
	 */
	public boolean removeLede(int id){
		boolean bRet=false;

		synchronized(this){
			Iterator<LedeObj> it=mLedeList.iterator();
			while(it.hasNext()){
				LedeObj temp=it.next();
				if(temp!=null){
					if(temp.mId==id){
						it.remove();
						bRet=true;
						break;
					}
				}
			}
		}

		if(bRet){
			UIDDBController.getInstance().removeUniqueId(id + 10000, 2);
			save();
		}

		return bRet;
	}

	/**
	 * Does nothing for an unknown id, and saves only after a match.
	 */
	public void setStatusOnOff(int id, boolean status){
		synchronized (this){
			for (LedeObj temp :
					mLedeList) {
				if(temp.mId==id){
					temp.mStatusOn=status;
					save();
					break;
				}
			}
		}
	}

	public void setStatusRGB(int id, byte r, byte g, byte b){
		synchronized (this){
			for (LedeObj temp :
					mLedeList) {
				if (temp.mId != id) {
					continue;
				}

				// Setting a colour always switches the light on as well.
				temp.mStatusOn = true;
				temp.mRgb[0] = r;
				temp.mRgb[1] = g;
				temp.mRgb[2] = b;
				save();
				break;
			}
		}
	}

	/**
	 * Holds the lock while it iterates mLedeList; null entries are skipped.
	 */
	private synchronized void save(){
		// The whole list is rebuilt and stored on every call, however small the change. The put
		// cannot fail with a constant key, so the empty catch only satisfies the checked
		// exception.
		JSONObject jdb=new JSONObject();
		JSONArray jlist=new JSONArray();
		for (LedeObj temp :
				mLedeList) {
			if(temp!=null)jlist.put(temp.toJson());
		}
		try {
			jdb.put(TAG_LEDE_LIST, jlist);
		} catch (JSONException e) {}
		LedeDb.saveLedeDb(jdb);
	}


	public static class LedeObj{
		private static final String TAG_DESCRIPTION="DESCRIPTION";
		private static final String TAG_ID="ID";
		private static final String TAG_MAC="MAC";
		private static final String TAG_STATUS_ON="STATUS_ON";
		private static final String TAG_R="R";
		private static final String TAG_G="G";
		private static final String TAG_B="B";

		private String mDescription, mMac;
		private boolean mStatusOn;
		private int mId;
		/**
		 * Three colour channels, indexed 0, 1 and 2 for R, G and B.
		 */
		private byte[] mRgb=new byte[3];

		private LedeObj(String description, String mac, int id){
			mDescription=description;
			mMac=mac;
			mId=id;
			mStatusOn=false;
			// New lights start off, with each channel at 0xff.
			mRgb[0]=(byte) 0xff;
			mRgb[1]=(byte) 0xff;
			mRgb[2]=(byte) 0xff;
		}

		private LedeObj(String description, String mac, int id, boolean status, byte r, byte g, byte b){
			mDescription=description;
			mMac=mac;
			mId=id;
			mStatusOn=status;
			mRgb[0]=r;
			mRgb[1]=g;
			mRgb[2]=b;
		}

		public String getDescription(){
			return new String(mDescription);
		}

		public String getMac(){
			return new String(mMac);
		}

		public int getId(){
			return mId;
		}

		public boolean getStatus(){
			return mStatusOn;
		}

		public byte getR(){
			return mRgb[0];
		}

		public byte getG(){
			return mRgb[1];
		}

		public byte getB(){
			return mRgb[2];
		}

		private JSONObject toJson(){
			JSONObject rVal=new JSONObject();
			try {
				rVal.put(TAG_DESCRIPTION, mDescription);
				rVal.put(TAG_MAC, mMac);
				rVal.put(TAG_ID, mId);
				rVal.put(TAG_STATUS_ON, mStatusOn);
				// Bytes are stored as signed ints, so 0xff is written as -1. fromJson casts it
				// back with (byte), which restores 0xff.
				rVal.put(TAG_R, mRgb[0]);
				rVal.put(TAG_G, mRgb[1]);
				rVal.put(TAG_B, mRgb[2]);
			} catch (JSONException e) {}

			return rVal;
		}

		private LedeObj getCopy(){
			// The new object gets its own array, so the copy and the original never share colour
			// storage.
			return new LedeObj(new String(mDescription), new String(mMac), mId, mStatusOn, mRgb[0], mRgb[1], mRgb[2]);
		}

		/**
		 * getString, getInt or getBoolean throws when a key is missing, and that aborts the whole
		 * load in the controller's constructor.
		 */
		private static LedeObj fromJson(JSONObject jlede) throws JSONException {
			LedeObj rVal=null;
			if(jlede!=null){
				rVal=new LedeObj(jlede.getString(TAG_DESCRIPTION), jlede.getString(TAG_MAC), jlede.getInt(TAG_ID),
						jlede.getBoolean(TAG_STATUS_ON), (byte)jlede.getInt(TAG_R), (byte)jlede.getInt(TAG_G), (byte)jlede.getInt(TAG_B));
			}
			return rVal;
		}

		public void found(){
			SensorDisconnectionHandler.getInstance().sensorCommunication(
					LYT_ZBDeviceObj.getDeviceLede(this), Event_V2_Generator.callerType.ZIGBEE, ConstantValueLYT.LYT_ENTITY_TYPE.LED_LIGHT_BULBS);
		}

		
	}
}
