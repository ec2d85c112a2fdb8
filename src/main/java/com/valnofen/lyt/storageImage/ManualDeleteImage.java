package com.valnofen.lyt.storageImage;

import com.valnofen.lyt.storageImage.history.HistoryRecDBController;
import com.valnofen.lyt.storageImageNew.PathCalculator;

import java.util.ArrayList;

/**
 * Cancellazione su richiesta di tutte le registrazioni: immagini e righe del database.
 */
public class ManualDeleteImage {

	private static ManualDeleteImage instance;

	private ManualDeleteImage() {
	}

	public static synchronized ManualDeleteImage getInstance() {
		if (instance == null) {
			instance = new ManualDeleteImage();
		}
		return instance;
	}

	/**
	 * @return true se tutte le registrazioni sono state tolte dal database
	 */
	public synchronized boolean delete() {
		ArrayList<RecordingObj> recs = HistoryRecDBController.getInstance().getRecords();
		if (recs == null)
			return false;
		boolean bRet = true;
		for (RecordingObj r : recs) {
			PathCalculator.getInstance().removeAllImages(r);
			if (!HistoryRecDBController.getInstance().deleteRecording(r.getDbID()))
				bRet = false;
		}
		return bRet;
	}
}
