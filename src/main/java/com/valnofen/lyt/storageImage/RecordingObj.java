package com.valnofen.lyt.storageImage;

import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.MyLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Una registrazione di una telecamera, come riga della tabella History_Recording.
 * Start e End sono nel formato "yyyy-MM-dd/HH-mm-ss": la parte prima della "/" e' il giorno che
 * get_records confronta con le date "yyyy-mm-dd". Frame e' la distanza media in ms fra due
 * immagini, Interval la durata in ms dalla prima all'ultima immagine, Numero il numero di immagini.
 * I campi del calendario (anno, mese 1..12, giorno, ora, minuto, secondo) sono validi solo dopo
 * setCalParameters.
 */
public class RecordingObj {

	public static final String DATE_FORMAT = "yyyy-MM-dd/HH-mm-ss";

	private static final String TAG_ID = "ID";
	private static final String TAG_CAM_TYPE = "CAM_TYPE";
	private static final String TAG_CAM_ID = "CAM_ID";
	private static final String TAG_START = "START";
	private static final String TAG_END = "END";
	private static final String TAG_FRAME = "FRAME";
	private static final String TAG_INTERVAL = "INTERVAL";
	private static final String TAG_NUMERO = "NUMERO";

	private String mCamID;
	private String mCamType;
	private String mStart = "";
	private String mEnd = "";
	private long mFrame;
	private long mInterval;
	private int mDbID;
	private long mNumero;

	private int annoInizio, meseInizio, giornoInizio, oraInizio, minutoInizio, secondoInizio;
	private int annoFine, meseFine, giornoFine, oraFine, minutoFine, secondoFine;

	/**
	 * @param name non usato (vuoto per le righe lette dal database)
	 * @throws IllegalArgumentException se tipo o id della telecamera mancano
	 */
	public RecordingObj(String name, String camID, String camType, long frame, long interval, int id, long numero) throws IllegalArgumentException {
		if (camID == null || camType == null)
			throw new IllegalArgumentException("camera type or id missing");
		this.mCamID = camID;
		this.mCamType = camType;
		this.mFrame = frame;
		this.mInterval = interval;
		this.mDbID = id;
		this.mNumero = numero;
	}

	/**
	 * Legge la forma prodotta da toJSONObject; una chiave mancante da' IllegalArgumentException.
	 */
	public RecordingObj(JSONObject rawObj) throws IllegalArgumentException {
		if (rawObj == null)
			throw new IllegalArgumentException("null JSONObject");
		try {
			this.mDbID = rawObj.getInt(TAG_ID);
			this.mCamType = rawObj.getString(TAG_CAM_TYPE);
			this.mCamID = rawObj.getString(TAG_CAM_ID);
			this.mStart = rawObj.getString(TAG_START);
			this.mEnd = rawObj.getString(TAG_END);
			this.mFrame = rawObj.getLong(TAG_FRAME);
			this.mInterval = rawObj.getLong(TAG_INTERVAL);
			this.mNumero = rawObj.getLong(TAG_NUMERO);
		} catch (JSONException e) {
			throw new IllegalArgumentException("error constructing the RecordingObj from jsonObj: " + e.getMessage());
		}
	}

	public JSONObject toJSONObject() {
		JSONObject rec = new JSONObject();
		try {
			rec.put(TAG_ID, mDbID);
			rec.put(TAG_CAM_TYPE, mCamType);
			rec.put(TAG_CAM_ID, mCamID);
			rec.put(TAG_START, mStart);
			rec.put(TAG_END, mEnd);
			rec.put(TAG_FRAME, mFrame);
			rec.put(TAG_INTERVAL, mInterval);
			rec.put(TAG_NUMERO, mNumero);
		} catch (JSONException e) {
			MyLog.e("RecordingObj", "error constructing the jsonObj: " + e.getMessage());
		}
		return rec;
	}

	/**
	 * true se la registrazione e' coerente: id non negativo, tipo di telecamera noto, id della
	 * telecamera numerico, inizio e fine nel formato DATE_FORMAT e contatori non negativi.
	 */
	public boolean checkLogicalJSON() {
		if (mDbID < 0) {
			MyLog.e("RecordingObj - Logical Error", "The ID don't have to be negative!");
			return false;
		}
		try {
			ConstantValueLYT.LYT_ENTITY_TYPE type = ConstantValueLYT.LYT_ENTITY_TYPE.valueOf(mCamType);
			if (!ConstantValueLYT.LYT_ENTITY_TYPE.isCamera(type.type_code)) {
				MyLog.e("RecordingObj - Logical Error", "The type is not a camera: " + mCamType);
				return false;
			}
			Integer.parseInt(mCamID);
		} catch (IllegalArgumentException e) {
			MyLog.e("RecordingObj - Logical Error", "Wrong camera: " + mCamType + " " + mCamID);
			return false;
		}
		if (parse(mStart) == null || parse(mEnd) == null) {
			MyLog.e("RecordingObj - Logical Error", "Wrong start or end: " + mStart + " " + mEnd);
			return false;
		}
		if (mFrame < 0 || mInterval < 0 || mNumero < 0) {
			MyLog.e("RecordingObj - Logical Error", "Negative counters");
			return false;
		}
		return true;
	}

	/**
	 * Calcola anno, mese, giorno, ora, minuto e secondo di inizio e fine di ogni registrazione; una
	 * data che non si legge lascia i campi a zero. Restituisce la stessa lista.
	 */
	public static ArrayList<RecordingObj> setCalParameters(ArrayList<RecordingObj> records) {
		if (records != null) {
			Calendar cal = Calendar.getInstance();
			for (RecordingObj r : records) {
				Date start = parse(r.mStart);
				if (start != null) {
					cal.setTime(start);
					r.annoInizio = cal.get(Calendar.YEAR);
					r.meseInizio = cal.get(Calendar.MONTH) + 1;
					r.giornoInizio = cal.get(Calendar.DAY_OF_MONTH);
					r.oraInizio = cal.get(Calendar.HOUR_OF_DAY);
					r.minutoInizio = cal.get(Calendar.MINUTE);
					r.secondoInizio = cal.get(Calendar.SECOND);
				}
				Date end = parse(r.mEnd);
				if (end != null) {
					cal.setTime(end);
					r.annoFine = cal.get(Calendar.YEAR);
					r.meseFine = cal.get(Calendar.MONTH) + 1;
					r.giornoFine = cal.get(Calendar.DAY_OF_MONTH);
					r.oraFine = cal.get(Calendar.HOUR_OF_DAY);
					r.minutoFine = cal.get(Calendar.MINUTE);
					r.secondoFine = cal.get(Calendar.SECOND);
				}
			}
		}
		return records;
	}

	private static Date parse(String date) {
		if (date == null)
			return null;
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		sdf.setLenient(false);
		try {
			return sdf.parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	public int getDbID() {
		return mDbID;
	}

	public String getCamType() {
		return mCamType;
	}

	public String getCamID() {
		return mCamID;
	}

	public String getStart() {
		return mStart;
	}

	public void setStart(String start) {
		this.mStart = start;
	}

	public String getEnd() {
		return mEnd;
	}

	public void setEnd(String end) {
		this.mEnd = end;
	}

	public long getFrames() {
		return mFrame;
	}

	public long getInterval() {
		return mInterval;
	}

	public long getNumero() {
		return mNumero;
	}

	public int getAnnoInizio() {
		return annoInizio;
	}

	public int getMeseInizio() {
		return meseInizio;
	}

	public int getGiornoInizio() {
		return giornoInizio;
	}

	public int getOraInizio() {
		return oraInizio;
	}

	public int getMinutoInizio() {
		return minutoInizio;
	}

	public int getSecondoinizio() {
		return secondoInizio;
	}

	public int getAnnoFine() {
		return annoFine;
	}

	public int getMeseFine() {
		return meseFine;
	}

	public int getGiornoFine() {
		return giornoFine;
	}

	public int getOraFine() {
		return oraFine;
	}

	public int getMinutoFine() {
		return minutoFine;
	}

	public int getSecondofine() {
		return secondoFine;
	}
}
