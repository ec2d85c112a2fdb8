package com.valnofen.lyt.specialdays.database;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.objects.entities.DateObj;
import com.valnofen.lyt.objects.entities.SpecialDaysObj;
import com.valnofen.lyt.utilities.LYT_Log;
import com.valnofen.lyt.utilities.LYT_Utilities;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Elenco dei giorni speciali (festivi), usato dalla griglia oraria delle regole (riga 7 del
 * calendario). I giorni stanno nel file privato SPECIAL_DAYS_FILE, una riga per giorno nel formato
 * di DateObj.toFileLine(): "ggmmaaaa" seguito dal nome, per esempio "25122017Natale".
 */
public class specialDaysDbController {

	private static final String SPECIAL_DAYS_FILE = "specialDaysFile";

	private static specialDaysDbController mInstance = null;
	private LinkedList<DateObj> mSpecialDays = null;
	private LYT_Log log = new LYT_Log(specialDaysDbController.class);

	private specialDaysDbController() {
	}

	public static synchronized specialDaysDbController getInstance() {
		if (mInstance == null) {
			mInstance = new specialDaysDbController();
		}
		return mInstance;
	}

	/**
	 * Cancella il file dei giorni speciali (reset di fabbrica) e svuota la copia in memoria.
	 */
	public static synchronized void initData() {
		LytApplication.getAppContext().deleteFile(SPECIAL_DAYS_FILE);
		if (mInstance != null) {
			mInstance.mSpecialDays = null;
		}
	}

	/**
	 * True quando il giorno (anno, mese, giorno) di cal e' uno dei giorni speciali.
	 */
	public synchronized boolean check(Calendar cal) {
		boolean bRet = false;
		if (cal != null) {
			DateObj day = new DateObj(cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR));
			for (DateObj d : getSpecialDaysFromfile()) {
				if (d.equals(day)) {
					bRet = true;
					break;
				}
			}
		}
		return bRet;
	}

	/**
	 * I giorni speciali salvati; una lista vuota se il file manca. Le righe illeggibili sono
	 * saltate.
	 */
	public synchronized LinkedList<DateObj> getSpecialDaysFromfile() {
		if (mSpecialDays == null) {
			LinkedList<DateObj> list = new LinkedList<DateObj>();
			FileInputStream fis = null;
			try {
				fis = LytApplication.getAppContext().openFileInput(SPECIAL_DAYS_FILE);
				BufferedReader reader = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					DateObj d = fromFileLine(line);
					if (d != null) {
						list.add(d);
					}
				}
			} catch (IOException e) {
				// nessun file: nessun giorno speciale
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
					}
				}
			}
			mSpecialDays = list;
		}
		return new LinkedList<DateObj>(mSpecialDays);
	}

	/**
	 * Sostituisce tutti i giorni speciali con quelli di jdays (oggetti DateObj in JSON); false se
	 * un giorno non e' valido, e allora il file resta com'era.
	 */
	public synchronized boolean setSpecialDays(JSONArray jdays) {
		boolean bRet = false;
		try {
			LinkedList<DateObj> days = new SpecialDaysObj(jdays).getSpecialDays();
			StringBuilder sb = new StringBuilder();
			for (DateObj d : days) {
				sb.append(d.toFileLine()).append("\n");
			}
			LYT_Utilities.writeBufferToFile(sb.toString().getBytes("UTF-8"), SPECIAL_DAYS_FILE);
			mSpecialDays = days;
			bRet = true;
		} catch (JSONException e) {
			log.print("special days not valid: " + e.getMessage());
		} catch (IllegalArgumentException e) {
			log.print("special days not valid: " + e.getMessage());
		} catch (IOException e) {
			log.print("special days not saved: " + e.getMessage());
		}
		return bRet;
	}

	/**
	 * Inverso di DateObj.toFileLine(): giorno e mese a due cifre, anno a quattro, poi il nome.
	 */
	private DateObj fromFileLine(String line) {
		DateObj rVal = null;
		if (line != null && line.length() >= 8) {
			try {
				int day = Integer.parseInt(line.substring(0, 2));
				int month = Integer.parseInt(line.substring(2, 4));
				int year = Integer.parseInt(line.substring(4, 8));
				String name = line.substring(8);
				rVal = new DateObj(name.length() > 0 ? name : null, day, month, year);
			} catch (NumberFormatException e) {
				rVal = null;
			}
		}
		return rVal;
	}
}
