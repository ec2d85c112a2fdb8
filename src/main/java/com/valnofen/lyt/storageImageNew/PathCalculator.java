package com.valnofen.lyt.storageImageNew;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.notifications.v3.LYT_AttachmentObj;
import com.valnofen.lyt.objects.entities.ImageObj;
import com.valnofen.lyt.storageImage.RecordingObj;
import com.valnofen.lyt.storageImage.history.HistoryRecDBController;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.MyLog;
import com.valnofen.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TreeSet;

/**
 * Calcola dove stanno le immagini registrate e tiene allineate le righe di HistoryRecDBController.
 * Le immagini di una registrazione stanno in
 * 		<records>/<giorno di inizio yyyy-MM-dd>/<tipo telecamera>_<id telecamera>/<id registrazione>/
 * e ognuna si chiama con l'istante di cattura "yyyy-MM-dd-HH-mm-ss-SSS.jpg": l'ordine dei nomi e'
 * l'ordine delle immagini, e gli ultimi due campi (secondi e millisecondi) sono quelli che il
 * mobile usa per i tempi di riproduzione. Il nome di un'immagine (ImageObj.getId) e' senza ".jpg".
 */
public class PathCalculator {

	private static final String TAG = "PathCalculator";
	private static final String IMAGE_EXT = ".jpg";
	private static final String DAY_FORMAT = "yyyy-MM-dd";
	private static final String IMAGE_NAME_FORMAT = "yyyy-MM-dd-HH-mm-ss-SSS";

	private static PathCalculator instance;

	private PathCalculator() {
	}

	public static synchronized PathCalculator getInstance() {
		if (instance == null) {
			instance = new PathCalculator();
		}
		return instance;
	}

	/**
	 * Cosa fare sul database per un'immagine salvata: creare una nuova registrazione o aggiornare
	 * quella con l'id dato.
	 */
	public static class RecordDbAction {
		private static final long NEW_REC = -1;
		private final long recId;

		private RecordDbAction(long recId) {
			this.recId = recId;
		}

		public static RecordDbAction createNewRec() {
			return new RecordDbAction(NEW_REC);
		}

		public static RecordDbAction updateRec(long recId) {
			return new RecordDbAction(recId);
		}
	}

	/**
	 * Salva un'immagine della telecamera e crea o aggiorna la registrazione (fine, durata, numero
	 * di immagini).
	 * @return l'id della registrazione, -1 se l'immagine non e' stata salvata
	 */
	public synchronized long saveFile(ConstantValueLYT.LYT_ENTITY_TYPE camera, int id, byte[] data, Date date, RecordDbAction action) {
		if (camera == null || data == null || date == null || action == null)
			return -1;
		HistoryRecDBController hdb = HistoryRecDBController.getInstance();
		String when = new SimpleDateFormat(RecordingObj.DATE_FORMAT, Locale.US).format(date);
		long recId;
		if (action.recId == RecordDbAction.NEW_REC) {
			recId = hdb.saveNewRecording(camera.name(), String.valueOf(id), when, when, 0, 0, 1);
			if (recId == -1)
				return -1;
			RecordingObj rec = hdb.getRecord(recId);
			if (rec == null || !writeImage(getRecordDirectory(rec), date, data)) {
				hdb.deleteRecording((int) recId);
				return -1;
			}
		} else {
			recId = action.recId;
			RecordingObj rec = hdb.getRecord(recId);
			if (rec == null || !isOf(rec, camera, id))
				return -1;
			if (!writeImage(getRecordDirectory(rec), date, data))
				return -1;
			long numero = rec.getNumero() + 1;
			long interval = rec.getInterval();
			Date start = parse(rec.getStart(), RecordingObj.DATE_FORMAT);
			if (start != null)
				interval = Math.max(0, date.getTime() - start.getTime());
			long frame = (numero > 1) ? interval / (numero - 1) : 0;
			RecordingObj updated = new RecordingObj("", rec.getCamID(), rec.getCamType(), frame, interval, rec.getDbID(), numero);
			updated.setStart(rec.getStart());
			updated.setEnd(when);
			hdb.modifyRecording(updated.toJSONObject());
		}
		return recId;
	}

	/**
	 * Cancella la cartella del giorno piu' vecchio, con le registrazioni iniziate quel giorno.
	 */
	public synchronized void deleteOlderImageDir() {
		File root = getRecordsRoot();
		if (root == null)
			return;
		String[] days = root.list();
		if (days == null)
			return;
		String older = null;
		for (String day : days) {
			if (parse(day, DAY_FORMAT) != null && new File(root, day).isDirectory()
					&& (older == null || day.compareTo(older) < 0))
				older = day;
		}
		if (older == null)
			return;
		MyLog.d(TAG, "deleting the images of " + older);
		ArrayList<RecordingObj> recs = HistoryRecDBController.getInstance().getRecords(older, older);
		if (recs != null) {
			for (RecordingObj r : recs) {
				HistoryRecDBController.getInstance().deleteRecording(r.getDbID());
			}
		}
		FileUtils.deleteFile(new File(root, older));
	}

	/**
	 * Cancella le immagini di una registrazione e le cartelle rimaste vuote sopra di esse.
	 */
	public synchronized void removeAllImages(RecordingObj rec) {
		if (rec == null)
			return;
		File dir = getRecordDirectory(rec);
		if (dir == null)
			return;
		FileUtils.deleteFile(dir);
		File root = getRecordsRoot();
		File parent = dir.getParentFile();
		while (parent != null && root != null && !parent.equals(root)) {
			String[] left = parent.list();
			if (left == null || left.length != 0 || !parent.delete())
				break;
			parent = parent.getParentFile();
		}
	}

	/**
	 * La prima immagine della registrazione recID della telecamera data, null se non c'e'.
	 */
	public synchronized ImageObj getFirstImage(ConstantValueLYT.LYT_ENTITY_TYPE camera, int id, int recID) {
		return getImageAfter(camera, id, recID, null);
	}

	/**
	 * L'immagine che segue prev (il nome restituito per la precedente), null alla fine.
	 */
	public synchronized ImageObj getNextImage(ConstantValueLYT.LYT_ENTITY_TYPE camera, int id, int recID, String prev) {
		if (prev == null)
			return null;
		return getImageAfter(camera, id, recID, prev);
	}

	/**
	 * Le due cifre che seguono prefix nei nomi delle immagini registrate dalla telecamera data, in
	 * ordine e senza doppioni: con "yyyy-MM-dd-" le ore (HH) di quel giorno, con "yyyy-MM-dd-HH-" i
	 * minuti (mm) di quell'ora. null se la memoria non c'e'.
	 */
	public synchronized ArrayList<String> getImageTimes(ConstantValueLYT.LYT_ENTITY_TYPE camera, int id, String prefix) {
		ArrayList<RecordingObj> recs = HistoryRecDBController.getInstance().getRecords();
		if (getRecordsRoot() == null || camera == null || recs == null)
			return null;
		TreeSet<String> times = new TreeSet<String>();
		for (RecordingObj rec : recs) {
			File dir = isOf(rec, camera, id) ? getRecordDirectory(rec) : null;
			String[] names = (dir == null) ? null : dir.list();
			if (names != null)
				for (String name : names)
					if (name.endsWith(IMAGE_EXT) && name.startsWith(prefix) && name.length() >= prefix.length() + 2)
						times.add(name.substring(prefix.length(), prefix.length() + 2));
		}
		return new ArrayList<String>(times);
	}

	/**
	 * La cartella delle immagini di una registrazione, null se la registrazione non ha un inizio
	 * valido o la memoria non c'e'.
	 */
	public File getRecordDirectory(RecordingObj rec) {
		File root = getRecordsRoot();
		if (root == null || rec == null || rec.getStart() == null)
			return null;
		String day = rec.getStart().split("/")[0];
		if (parse(day, DAY_FORMAT) == null)
			return null;
		return new File(new File(new File(root, day), rec.getCamType() + "_" + rec.getCamID()), String.valueOf(rec.getDbID()));
	}

	private ImageObj getImageAfter(ConstantValueLYT.LYT_ENTITY_TYPE camera, int id, int recID, String prev) {
		RecordingObj rec = HistoryRecDBController.getInstance().getRecord(recID);
		if (rec == null || camera == null || !isOf(rec, camera, id))
			return null;
		File dir = getRecordDirectory(rec);
		String[] names = (dir == null) ? null : dir.list();
		if (names == null)
			return null;
		Arrays.sort(names);
		for (String name : names) {
			if (!name.endsWith(IMAGE_EXT))
				continue;
			String imageName = name.substring(0, name.length() - IMAGE_EXT.length());
			if (prev == null || imageName.compareTo(prev) > 0) {
				byte[] data = readFile(new File(dir, name));
				if (data == null)
					return null;
				return new ImageObj(LYT_AttachmentObj.EAttachmentType.IMAGE.type(), imageName, data, true, 0);
			}
		}
		return null;
	}

	private boolean isOf(RecordingObj rec, ConstantValueLYT.LYT_ENTITY_TYPE camera, int id) {
		return camera.name().equals(rec.getCamType()) && String.valueOf(id).equals(rec.getCamID());
	}

	private File getRecordsRoot() {
		String path = LytApplication.getRecordsDirectory();
		return (path == null) ? null : new File(path);
	}

	private boolean writeImage(File dir, Date date, byte[] data) {
		if (dir == null)
			return false;
		if (!dir.isDirectory() && !dir.mkdirs()) {
			MyLog.e(TAG, "cannot create " + dir);
			return false;
		}
		File image = new File(dir, new SimpleDateFormat(IMAGE_NAME_FORMAT, Locale.US).format(date) + IMAGE_EXT);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(image);
			out.write(data);
			return true;
		} catch (IOException e) {
			MyLog.e(TAG, "cannot write " + image + ": " + e.toString());
			return false;
		} finally {
			if (out != null)
				try {
					out.close();
				} catch (IOException e) {
				}
		}
	}

	private byte[] readFile(File f) {
		byte[] data = new byte[(int) f.length()];
		FileInputStream in = null;
		try {
			in = new FileInputStream(f);
			int off = 0;
			while (off < data.length) {
				int n = in.read(data, off, data.length - off);
				if (n < 0)
					break;
				off += n;
			}
			return data;
		} catch (IOException e) {
			MyLog.e(TAG, "cannot read " + f + ": " + e.toString());
			return null;
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
				}
		}
	}

	private static Date parse(String s, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
		sdf.setLenient(false);
		try {
			return sdf.parse(s);
		} catch (ParseException e) {
			return null;
		}
	}
}
