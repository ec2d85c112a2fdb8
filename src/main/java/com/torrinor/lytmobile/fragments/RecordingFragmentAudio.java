/*
 * Lists the user's recorded audio clips and lets them play or delete one. Each action runs on an
 * AsyncTask that calls LYTApplicationContext.pManagerMobile: names are loaded when the view is
 * created, the tapped name is played, and the long-pressed one is deleted after a one-item menu.
 * The shared audioList field holds the names and is indexed directly by list position, so it must
 * be loaded before a click can work. progDialog is shared between the play and delete tasks.
 */
package com.torrinor.lytmobile.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.torrinor.lytmobile.R;
import com.torrinor.lytmobile.connection.LYTApplicationContext;
import com.valnofen.lytmobile.adapters.AudioRecordingsListAdapter;
import com.valnofen.lytmobile.connection.ApplicationContext;
import com.valnofen.lytmobile.utilities.FlavorProgressDialog;

import java.util.ArrayList;

public class RecordingFragmentAudio extends SherlockFragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	private Context context;
	private AudioRecordingsListAdapter mAdapter = null;

	private ListView Listview;
	private TextView EmptyText;
	private AlertDialog alertDialog;
	private AlertDialog modifyDialog;

	private ProgressDialog progDialog;

	/**
	 * Filled by GetAudioRecListTask; stays null until that task finishes.
	 */
	ArrayList<String> audioList = null;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		context = getActivity().getApplicationContext();
		setHasOptionsMenu(false);

		View v = inflater.inflate(R.layout.lyt_list, null);

		EmptyText = (TextView) v.findViewById(android.R.id.empty);
		Listview = (ListView) v.findViewById(android.R.id.list);
		Listview.setEmptyView(EmptyText);
		Listview.setOnItemClickListener(this);
		Listview.setOnItemLongClickListener(this);
		int actionBarSize = ApplicationContext.obtainActionBarHeight();
		// Shifts the rows down by the action bar height.
		Listview.setPadding(0, actionBarSize, 0, 0);

		// Loading runs on a background thread; the view is returned empty and filled in
		// onPostExecute.
		new GetAudioRecListTask().execute();

		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> av, View view, int position, long id) {
		// The position maps straight into audioList because the adapter is built from that same
		// list.
		String itemStr = audioList.get(position);

		new PlayAudioRecTask().execute(itemStr);

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> av, View view, final int position, long id) {

		final int itemNumber = position;

		String entry1 = getString(R.string.delete);

		String[] cmdList = { entry1 };
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(getString(R.string.modify));

		builder.setNegativeButton(getString(R.string.cancel), null);

		builder.setItems(cmdList, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {

				switch (i) {
				case 0:

					// The name is read before removal so the background delete still receives it
					// after the row is gone from the list.
					String itemStr = audioList.get(itemNumber);
					audioList.remove(itemNumber);
					mAdapter.notifyDataSetChanged();
					// Setting the adapter again after the change redraws the list, so the row
					// disappears before deleteMicRecording has finished.
					Listview.setAdapter(mAdapter);
					
					new DeleteAudioRecTask().execute(itemStr);
					break;
				default:
					break;
				}

			}
		});

		modifyDialog = builder.create();
		modifyDialog.show();

		return true;
	}

	private class PlayAudioRecTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {

			progDialog = new FlavorProgressDialog(getActivity());
			// Back presses and outside touches cannot cancel the dialog; the listener, which stops
			// the task and closes the activity, runs only on a programmatic cancel.
			progDialog.setCanceledOnTouchOutside(false);
			progDialog.setCancelable(false);
			progDialog.setMessage(RecordingFragmentAudio.this.getString(R.string.playing_audio));
			progDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(final DialogInterface dialog) {
					PlayAudioRecTask.this.cancel(true);
					RecordingFragmentAudio.this.getActivity().finish();

				}
			});
			progDialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {

			String name = params[0];
			// Runs on the worker thread for as long as playMicRecording takes, while the dialog
			// stays up.
			LYTApplicationContext.pManagerMobile.playMicRecording(name);

			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {

			// The dismissal wait runs on its own thread so the UI thread is not held for the ten
			// seconds.
			Thread t = new Thread(timer);
			t.start();

		}

		// keeps the progress dialog up for about ten seconds, then dismisses it
		Runnable timer = new Runnable() {
			@Override
			public void run() {

				int i = 0;

				// Ten one-second sleeps; an interrupt only cuts the current sleep short and the
				// loop carries on, so the total stays about ten seconds.
				while (i < 10) {
					i++;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}

				}

				if (progDialog.isShowing())
					progDialog.dismiss();

			}
		};

	}

	private class GetAudioRecListTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {

			audioList = LYTApplicationContext.pManagerMobile.getListAudioRecordings();

			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {

			// The adapter is created once, on the first load; later loads reuse it and only
			// refresh.
			if (mAdapter == null) {

				mAdapter = new AudioRecordingsListAdapter(context, audioList);

				Listview.setAdapter(mAdapter);

			}
			mAdapter.notifyDataSetChanged();
			Listview.setAdapter(mAdapter);
		}
	}

	private class DeleteAudioRecTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {

			progDialog = new ProgressDialog(getActivity());
			progDialog.setCanceledOnTouchOutside(false);
			progDialog.setCancelable(false);
			progDialog.setMessage(RecordingFragmentAudio.this.getString(R.string.delete_record));
			progDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(final DialogInterface dialog) {
					DeleteAudioRecTask.this.cancel(true);
					RecordingFragmentAudio.this.getActivity().finish();

				}
			});
			progDialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {

			String name = params[0];
			LYTApplicationContext.pManagerMobile.deleteMicRecording(name);

			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {

			// Dismissed as soon as the delete call returns; the list was already updated before
			// the task started.
			if (progDialog.isShowing())
				progDialog.dismiss();

		}
	}

}
