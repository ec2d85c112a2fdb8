package com.valnofen.lyt.storageImage;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.storageImage.history.HistoryRecDBController;
import com.valnofen.lyt.storageImageNew.PathCalculator;
import com.valnofen.lyt.utilities.MyLog;
import com.valnofen.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Cancella, in un thread a parte, una cartella delle registrazioni (percorso relativo alla cartella
 * records, per esempio un giorno "yyyy-MM-dd"): le registrazioni le cui immagini stanno li' dentro
 * vengono tolte anche dal database. Gira una cancellazione alla volta: chiedere l'avvio mentre
 * un'altra e' in corso da' IllegalStateException.
 */
public class DeleteThread extends Thread {

	private static final String TAG = "DeleteThread";
	private static DeleteThread instance;

	private final String directory;

	private DeleteThread(String directory) {
		super.setName("DeleteThread");
		this.directory = directory;
	}

	/**
	 * Il thread per la cartella data; se una cancellazione e' ancora in corso restituisce quella.
	 */
	public static synchronized Thread getInstance(String directory) {
		if (instance == null || instance.getState() == State.TERMINATED) {
			instance = new DeleteThread(directory);
		}
		return instance;
	}

	@Override
	public synchronized void start() {
		if (getState() != State.NEW)
			throw new IllegalStateException("a deletion is already running");
		super.start();
	}

	@Override
	public void run() {
		String records = LytApplication.getRecordsDirectory();
		if (records == null || directory == null)
			return;
		try {
			File root = new File(records).getCanonicalFile();
			File target = new File(root, directory).getCanonicalFile();
			// solo cartelle dentro records
			if (!isInside(target, root))
				return;
			ArrayList<RecordingObj> recs = HistoryRecDBController.getInstance().getRecords();
			if (recs != null) {
				for (RecordingObj r : recs) {
					File dir = PathCalculator.getInstance().getRecordDirectory(r);
					if (dir != null && isInside(dir.getCanonicalFile(), target)) {
						PathCalculator.getInstance().removeAllImages(r);
						HistoryRecDBController.getInstance().deleteRecording(r.getDbID());
					}
				}
			}
			if (!target.equals(root))
				FileUtils.deleteFile(target);
		} catch (IOException e) {
			MyLog.e(TAG, "error deleting " + directory + ": " + e.toString());
		}
	}

	private static boolean isInside(File f, File dir) {
		for (File p = f; p != null; p = p.getParentFile())
			if (p.equals(dir))
				return true;
		return false;
	}
}
