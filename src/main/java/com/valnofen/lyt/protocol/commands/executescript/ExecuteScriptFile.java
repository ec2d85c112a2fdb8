package com.valnofen.lyt.protocol.commands.executescript;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.utilities.LYT_Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * 
 * Runs a script uploaded with upload_file (execute_script) in its own thread, one at a time,
 * and keeps the result and the log of the last run for execute_script_log.
 * 
 */
public class ExecuteScriptFile {
	/**
	 * Result while a script runs; after the run the result is its exit code ("0" on success),
	 * or "ERROR " followed by the reason when the script could not be run.
	 */
	public static final String EXEC_RUNNING = "RUNNING";
	/**
	 * Folder, under the files of the application, of the uploaded files.
	 */
	private static final String UPLOAD_DIR = "upload";

	private static ExecuteScriptFile instance = null;
	private final LYT_Log log = new LYT_Log(ExecuteScriptFile.class);

	private String execResult = "";
	private String execLog = "";

	private ExecuteScriptFile() {
	}

	public static synchronized ExecuteScriptFile getInstance() {
		if (instance == null)
			instance = new ExecuteScriptFile();
		return instance;
	}

	/**
	 * The uploaded file of that name; only the last part of a path is kept, so every file stays
	 * in the upload folder.
	 */
	static File getFile(String name) {
		File dir = new File(LytApplication.getAppContext().getFilesDir(), UPLOAD_DIR);
		dir.mkdirs();
		return new File(dir, new File(name).getName());
	}

	/**
	 * Starts the script with sh; returns false, and starts nothing, while another script runs.
	 */
	public synchronized boolean execute(final File script) {
		if (EXEC_RUNNING.equals(execResult))
			return false;
		execResult = EXEC_RUNNING;
		execLog = "";
		new Thread(new Runnable() {
			@Override
			public void run() {
				runScript(script);
			}
		}, "executeScript").start();
		return true;
	}

	private void runScript(File script) {
		StringBuilder sb = new StringBuilder();
		String result;
		try {
			ProcessBuilder pb = new ProcessBuilder("sh", script.getAbsolutePath());
			pb.directory(script.getParentFile());
			pb.redirectErrorStream(true);
			Process p = pb.start();
			BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;
			while ((line = r.readLine()) != null) {
				sb.append(line).append('\n');
			}
			r.close();
			result = String.valueOf(p.waitFor());
		} catch (Exception e) {
			result = "ERROR " + e.toString();
		}
		log.print("script " + script.getName() + " ended: " + result);
		synchronized (this) {
			execLog = sb.toString();
			execResult = result;
		}
	}

	/** Result of the last run ("" before any run). */
	public synchronized String getExecResult() {
		return execResult;
	}

	/** Output (stdout and stderr) of the last run. */
	public synchronized String getExecLog() {
		return execLog;
	}
}
