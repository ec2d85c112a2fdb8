/*
 * Keeps the hub's five credential strings in one process-wide instance backed by a private
 * SharedPreferences file. Fields live in memory until save writes them or getTupla reloads them,
 * and a reload overwrites any unsaved changes. destroy wipes the stored file.
 */
package com.valnofen.lyt.connection.outgoing;

import android.content.Context;
import android.content.SharedPreferences;

import com.valnofen.lyt.utilities.MyLog;

public class TuplaRecipient {

	private static final String TUPLA_SHARED_PREF = "it.torrinor.authorize";
	
	private String imei;
	private String userId;
	private String voucherId;
	private String tenant;
	private String password;
	
	private static TuplaRecipient sInstance;
	
	private SharedPreferences mSharedPref;
	
	private TuplaRecipient(Context context){
		mSharedPref = context.getSharedPreferences(TUPLA_SHARED_PREF , Context.MODE_PRIVATE);
	}
	
	/**
	 * Persists only when all five values are non-null. If any is null, the fields change in memory
	 * only, and the next getTupla replaces them with the stored values.
	 */
	public void setTupla(String _imei, String _userId, String _voucherId, String _tenant, String _password){
		imei = _imei;
		userId = _userId;
		voucherId = _voucherId;
		tenant = _tenant;
		password = _password;
		if(imei!=null && userId!=null && voucherId!=null && tenant!=null && password!=null)
			save();
	}
	
	/**
	 * Reloads from storage before returning itself, so the getters reflect the last saved values.
	 */
	public TuplaRecipient getTupla(){
		read();	return this;
	}
	
	/**
	 * The context is used only on the first call, to open the preferences. Later calls return the
	 * same instance whatever context they pass.
	 */
	public static synchronized TuplaRecipient getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new TuplaRecipient(context);
		}
		return sInstance;
	}
	
	public void save(){

		SharedPreferences.Editor editor;
		try{
			synchronized (sInstance) {
				editor = mSharedPref.edit();
				editor.putString(TuplaValue.IMEI.getTuplavalue(), imei);
				editor.putString(TuplaValue.USER_ID.getTuplavalue(), userId);
				editor.putString(TuplaValue.VOUCHER_ID.getTuplavalue(), voucherId);
				editor.putString(TuplaValue.TENANT.getTuplavalue(), tenant);
				editor.putString(TuplaValue.PASSWORD.getTuplavalue(), password);
				// commit writes synchronously, so the values are stored when save returns.
				editor.commit();
			}
		}
		catch (Exception e)
		{
			MyLog.d("DUPLA", "ERROR "+e);
		}
	}

	private void read(){
		try{
			synchronized (sInstance) {
				// Missing keys read as empty strings, never null, and any exception also resets
				// all five fields to empty.
				imei = mSharedPref.getString(TuplaValue.IMEI.getTuplavalue(), "");
				userId = mSharedPref.getString(TuplaValue.USER_ID.getTuplavalue(), "");
				voucherId = mSharedPref.getString(TuplaValue.VOUCHER_ID.getTuplavalue(), "");
				tenant = mSharedPref.getString(TuplaValue.TENANT.getTuplavalue(), "");
				password = mSharedPref.getString(TuplaValue.PASSWORD.getTuplavalue(), "");
			}
		}
		catch (Exception e)
		{
			MyLog.d("DUPLA", "ERROR "+e);
			
			imei = "";
			userId = "";
			voucherId = "";
			tenant = "";
			password = "";
		}
	}
	
	/**
	 * Clears every key in the file. In-memory fields are reset only if clearing throws; otherwise
	 * they keep their values until the next getTupla reads empty strings.
	 */
	public void destroy(final Context context){
		
		SharedPreferences settings;
		
		try{

			synchronized (sInstance) {
				settings = context.getSharedPreferences(TUPLA_SHARED_PREF, Context.MODE_PRIVATE);
				settings.edit().clear().commit();					
			}

		}
		catch (Exception e)
		{
			imei = "";
			userId = "";
			voucherId = "";
			tenant = "";
			password = "";
		}

	}

	public String getTenant() {
		return tenant;
	}

	public void setTenant(String tenant) {
		this.tenant = tenant;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getVoucherId() {
		return voucherId;
	}

	public void setVoucherId(String voucherId) {
		this.voucherId = voucherId;
	}
	
	/**
	 * Preference key names; each key string equals the constant's own name.
	 */
	public enum TuplaValue{
		IMEI ("IMEI"),
		USER_ID ("USER_ID"),
		VOUCHER_ID ("VOUCHER_ID"),
		TENANT ("TENANT"),
		PASSWORD ("PASSWORD");
		private String tuplavalue;
		TuplaValue(final String v){ tuplavalue = v; }
		public String getTuplavalue(){ return tuplavalue; }
	}
	
}
