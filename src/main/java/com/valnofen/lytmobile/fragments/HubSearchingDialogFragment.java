/*
 * Finds hubs on the local Wi-Fi network by broadcasting a UDP discovery datagram, collecting the
 * replies and showing progress in a modal dialog. onCreateDialog builds the dialog and starts the
 * SendCmd task at once. The task sends the broadcast, then receives replies until one socket
 * timeout passes with no reply, parsing each one with getImpianto. A reply whose MAC matches a hub
 * already stored for the current user updates that record through findDuplicates; the other
 * replies are collected as new hubs. At the end the hosting activity, which must implement the
 * listener, either stores the new hubs or receives the list.
 */
package com.valnofen.lytmobile.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valnofen.alytuilib.R;
import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.utilities.LytHosts;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.database.LYT_DatabaseMobile;
import com.valnofen.lytmobile.obj.LYTMobileImpiantiObj;
import com.valnofen.lytmobile.obj.LYT_MobileRemotAccount;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;
import com.valnofen.lytmobile.utilities.LYT_MobileUtilities;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

public class HubSearchingDialogFragment extends DialogFragment {

	/**
	 * Sent as the whole discovery payload, and also expected back, after trimming, as the first 14
	 * bytes of every valid reply.
	 */
	private static final String HEADER = "ALYT_DISCOVERY";
	public static final String FragmentTAG = HubSearchingDialogFragment.class.getSimpleName();
	public static final String ArgumentsTag = "ArgumentsTag";

	private TextView txtMsg;
	private ProgressBar progressBar;
	private Button StopStartBtn;
	private AlertDialog mDialog;
	/**
	 * Title, add mode and user name are static, so all instances share them and the latest
	 * newInstance call or dialog creation sets them.
	 */
	private static String mDialogTitle = "";
	private onHubLearningDialogOnDismissListener mListener;
	/**
	 * Set true on the worker thread when the search begins and false on the UI thread; the
	 * back-key handler reads it to choose between stopping and dismissing.
	 */
	private boolean InSearchingProcess = false;
	private static Context appContext;
	private ArrayList<LYTMobileImpiantiObj> LYTMobileImpianti;
	private static String Username = "";
	private LYT_MobileRemotAccount accountInfo;
	private Toast toast;
	private static boolean automatic_add = false;
	private SendCmd mSendCmdTask;

	/**
	 * Resets add mode to false, so found hubs go to the listener instead of being stored directly.
	 */
	public static HubSearchingDialogFragment newInstance(String dialogTitle) {
		HubSearchingDialogFragment fragmentInstance = new HubSearchingDialogFragment();
		mDialogTitle = dialogTitle;
		automatic_add = false;
		return fragmentInstance;
	}

	/**
	 * With automatic_add true, the search uses a shorter receive timeout and new hubs are inserted
	 * into the database without asking the user.
	 */
	public static HubSearchingDialogFragment newInstance(String dialogTitle,
			boolean automatic_add) {
		HubSearchingDialogFragment fragmentInstance = new HubSearchingDialogFragment();
		mDialogTitle = dialogTitle;
		HubSearchingDialogFragment.automatic_add = automatic_add;
		return fragmentInstance;
	}

	public interface onHubLearningDialogOnDismissListener {
		void onHubLearningDialogOnDismiss(ArrayList<LYTMobileImpiantiObj> hubs);

		void renewImplants(boolean automatic_add);
	}

	/**
	 * Fails early if the activity does not implement the listener, because onPostExecute calls it
	 * without a null check.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (onHubLearningDialogOnDismissListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "must implement Listener");
		}
	}

	/**
	 * Cancels a search that is still running so the worker stops when the dialog goes; a finished
	 * task is left alone.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (mSendCmdTask != null
				&& mSendCmdTask.getStatus() != AsyncTask.Status.FINISHED){
			mSendCmdTask.cancel(true);
		}
	}

	/**
	 * Each call reads the stored account to refresh the shared user name, then starts a new search
	 * task at once; the stop button is built but stays invisible.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		appContext = getActivity().getApplicationContext();
		accountInfo = LYT_MobileUtilities.readAccount(appContext);
		Username = accountInfo.getUserName();
		toast = Toast.makeText(getActivity(), R.string.error,
				Toast.LENGTH_SHORT);

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View wholeView = inflater.inflate(R.layout.lyt_fascam_learning_dialog,
				null);
		txtMsg = (TextView) wholeView.findViewById(R.id.textMsg);
		progressBar = (ProgressBar) wholeView.findViewById(R.id.progressBar);
		StopStartBtn = (Button) wholeView.findViewById(R.id.stop_btn);
		StopStartBtn.setVisibility(View.INVISIBLE);

		FlavorDialogBuilder builder = new FlavorDialogBuilder(getActivity());
		builder.setTitleColor(FlavorsGlobalValues.DialogColor)
				.setDividerColor(FlavorsGlobalValues.DialogColor);
		builder.setTitle(mDialogTitle);
		builder.setCustomView(wholeView);
		mDialog = builder.create();
		mDialog.setCanceledOnTouchOutside(false);
		// Only a completed, non-cancelled back release is handled, and it is always consumed, so
		// back never closes the dialog by default.
		mDialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				if ((keyCode == KeyEvent.KEYCODE_BACK)
						&& (event.getAction() == KeyEvent.ACTION_UP)
						&& !event.isCanceled()) {
					// While searching, back cancels the task and shows the stopped state,
					// discarding found hubs; once the task has finished, back dismisses the
					// dialog; in between, back does nothing.
					if (InSearchingProcess) {

						txtMsg.setText("searching stopped");
						progressBar.setVisibility(ProgressBar.INVISIBLE);
						txtMsg.setTextColor(Color.RED);
						StopStartBtn.setText(R.string.start);
						mDialog.setCanceledOnTouchOutside(true);
						LYTMobileImpianti = new ArrayList<LYTMobileImpiantiObj>();
						mSendCmdTask.cancel(true);

					} else if (mSendCmdTask.getStatus() == AsyncTask.Status.FINISHED) {
						dialog.dismiss();
					}
					return true;
				}
				return false;
			}
		});

		mSendCmdTask = new SendCmd();
		mSendCmdTask.execute();
		return mDialog;
	}

	/**
	 * Reads a fixed layout from the front of the datagram: 14 header bytes, 16 name bytes, 4 IP
	 * bytes, 2 port bytes, 1 separator byte and a 17-byte MAC text, 54 bytes in all. Returns null
	 * when the header does not match.
	 */
	private LYTMobileImpiantiObj getImpianto(byte[] response) {

		LYTMobileImpiantiObj temp = null;
		int pos = 0;

		byte[] alyt_header = new byte[14];
		for (int i = 0; i < 14; i++, pos++) {
			alyt_header[i] = response[pos];
		}

		// The trimmed field has at most 14 characters and HEADER has 14, so this holds only when
		// the field is exactly HEADER, possibly padded with characters that trim removes.
		if (new String(alyt_header).trim().endsWith(HEADER)) {

			byte[] alyt_name = new byte[16];
			for (int i = 0; i < 16; i++, pos++) {
				alyt_name[i] = response[pos];
			}

			byte[] ip = new byte[4];
			for (int i = 0; i < 4; i++, pos++) {
				ip[i] = response[pos];
			}

			byte[] port = new byte[2];
			for (int i = 0; i < 2; i++, pos++) {
				port[i] = response[pos];
			}

			// The separator byte is skipped, and its value is never checked.
			byte separator = response[pos++];

			byte[] macbyte = new byte[17];
			for (int i = 0; i < 17; i++, pos++) {
				macbyte[i] = response[pos];
			}

			// The MAC is kept as text, and this text is what findDuplicates compares against
			// stored hubs.
			String MacAddress = new String(macbyte);

			try {
				String name = new String(alyt_name).trim();
				temp = new LYTMobileImpiantiObj(name, ipToString(ip),
						fromByteArrayToInt(port), "", "USER_NAME",
						LYTMobileImpiantiObj.LYTMobileImpiantiTypeEnum.LYT_LOCAL.typeID, "1",
						"EXTRA_INFO", MacAddress);

			} catch (IllegalArgumentException e) {
				e.toString();
			}

			return temp;

		} else {
			return null;
		}
	}

	/**
	 * Reads the first two bytes little-endian, masking each one so it stays unsigned: {0x01, 0x02}
	 * gives 1 + (2 << 8) = 513.
	 */
	static int fromByteArrayToInt(byte[] bytes) {
		int retV = 0;
		for (int i = 0; i < 2; i++) {
			retV |= (bytes[i] & 0xFF) << (8 * i);
		}
		return retV;
	}

	public static String ipToString(byte[] ip) {

		int[] intIp = ipToint(ip);
		String Ip = intIp[3] + "." + intIp[2] + "." + intIp[1] + "." + intIp[0];

		return Ip;
	}

	/**
	 * Masks each byte into 0..255, so byte -64 becomes 192, then reverses the array in place.
	 */
	public static int[] ipToint(byte[] ip) {
		int[] intIp = new int[ip.length];

		for (int i = 0; i < ip.length; i++) {
			intIp[i] = ip[i] & 0xff;
		}

		for (int i = 0; i < intIp.length / 2; i++) {
			int temp = intIp[i];
			intIp[i] = intIp[intIp.length - i - 1];
			intIp[intIp.length - i - 1] = temp;
		}
		return intIp;
	}

	/**
	 * Needs the Wi-Fi DHCP info; the loop below treats the lowest byte of the integer as the first
	 * octet.
	 */
	static InetAddress getBroadcastAddress(Context context) throws IOException {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = wifi.getDhcpInfo();

		int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
		byte[] quads = new byte[4];
		for (int k = 0; k < 4; k++)
			quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
		// The dotted form is passed through LytHosts.host before being resolved into the returned
		// address.
		return InetAddress.getByName(LytHosts.host(InetAddress.getByAddress(quads).getHostAddress()));
	}

	private class SendCmd extends AsyncTask<Void, Integer, Void> {

		private final static int process_stopped = 0;
		private final static int process_success = 1;
		private final static int process_failed = 2;

		/**
		 * The outcome that onPostExecute reads; if it stays -1, the default branch ignores it.
		 */
		private int ProcessDoneState = -1;
		private String SearchingProcessMsg = "";

		private ArrayList<LYTMobileImpiantiObj> allImpianti;

		/**
		 * onPostExecute does not run for a cancelled task, so the stopped view comes from the
		 * back-key handler.
		 */
		@Override
		protected void onCancelled(Void v) {
			super.onCancelled();
			ProcessDoneState = process_stopped;
		}

		@Override
		protected void onPreExecute() {

			progressBar.setVisibility(ProgressBar.VISIBLE);
			// Stays false until doInBackground actually starts, so a back press before then does
			// not try to stop the task.
			InSearchingProcess = false;

			txtMsg.setTextColor(Color.BLACK);
			txtMsg.setText("Starting");
			StopStartBtn.setText(R.string.stop);

		}

		@SuppressWarnings("null")
		@Override
		protected Void doInBackground(Void... params) {
			InSearchingProcess = true;

			LYT_DatabaseMobile mLYT_DatabaseMobile = LYT_DatabaseMobile
					.getInstance(getActivity());
			// Stored local hubs for the user are loaded first, to tell new replies from known
			// ones.
			allImpianti = mLYT_DatabaseMobile
					.getAllLYTMobileLocalImpianti(Username);

			LYTMobileImpianti = new ArrayList<LYTMobileImpiantiObj>();

			boolean searching = true;
			byte[] discovery_msg = HEADER.getBytes();
			DatagramSocket socket = null;

			try {

				socket = new DatagramSocket();

				// The timeout applies to each receive: automatic mode ends after 2 seconds of
				// silence and manual mode after 10.
				if (automatic_add) {
					socket.setSoTimeout(2000);
				} else {
					socket.setSoTimeout(10000);
				}

				socket.setBroadcast(true);
				// The datagram goes to the subnet broadcast address on UDP port 55005.
				DatagramPacket packet = new DatagramPacket(discovery_msg,
						discovery_msg.length, getBroadcastAddress(getActivity()),
						55005);

				socket.send(packet);

			} catch (Exception e) {
				socket.close();
				SearchingProcessMsg = getString(R.string.process_failed);
				ProcessDoneState = process_failed;
				publishProgress(0);
				return null;
			}

			// looking for hub
			while (searching) {

				SearchingProcessMsg = getString(R.string.search);
				publishProgress(0);

				byte[] buf = new byte[1024];
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				try {
					// A timeout is the normal end of the search; it closes the socket and ends the
					// loop once the parse below has run.
					socket.receive(packet);
				} catch (SocketTimeoutException e) {
					searching = false;
					socket.close();
				} catch (IOException e) {
					searching = false;
					socket.close();
					SearchingProcessMsg = getString(R.string.process_failed);
					ProcessDoneState = process_failed;
					publishProgress(0);
					return null;
				}

				byte[] response = packet.getData();
				LYTMobileImpiantiObj temp = getImpianto(response);

				if (temp != null) {
					// A hub matched by MAC is updated in storage instead of being added; a new hub
					// is added once for each reply it sends.
					if (!findDuplicates(allImpianti, temp))
						LYTMobileImpianti.add(temp);
				}

			}// end-while

			socket.close();

			SearchingProcessMsg = getString(R.string.success);
			ProcessDoneState = process_success;
			publishProgress(0);
			InSearchingProcess = false;

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			txtMsg.setText(SearchingProcessMsg);
		}

		@Override
		protected void onPostExecute(Void unused) {
			// After success the dialog is always dismissed and the listener is always called;
			// after a failure the dialog stays open with a red message and can then be closed by a
			// touch outside.
			if (!isCancelled()) {
				
				switch (ProcessDoneState) {
				case process_stopped:
				case process_failed:
					progressBar.setVisibility(ProgressBar.INVISIBLE);
					txtMsg.setTextColor(Color.RED);
					StopStartBtn.setText(R.string.start);
					txtMsg.setText(SearchingProcessMsg);
					mDialog.setCanceledOnTouchOutside(true);
					LYTMobileImpianti = new ArrayList<LYTMobileImpiantiObj>();
					break;

				case process_success:
					mDialog.dismiss();
					// When no hubs are found, a toast tells the user and the listener is asked to
					// refresh in the current mode.
					if (LYTMobileImpianti == null || LYTMobileImpianti.size() <= 0) {
						toast.setText(R.string.no_available_hub);
						toast.show();
						mListener.renewImplants(automatic_add);
						return;
					}
					
					// Automatic mode inserts every new hub for the user and then refreshes; manual
					// mode hands the list to the listener instead.
					if (automatic_add) {
						for (LYTMobileImpiantiObj imp : LYTMobileImpianti) {
							LYT_DatabaseMobile.getInstance(LytApplication.getAppContext())
								.insertImpianti(imp, Username);
						}
						mListener.renewImplants(true);
					} else {
						toast.setText(R.string.success);
						toast.show();
						mListener.onHubLearningDialogOnDismiss(LYTMobileImpianti);
					}
					 
					break;

				default:
					break;
				}

			}
		}
	}

	/**
	 * Returns true at the first stored hub whose MAC equals the reply's; that hub takes the
	 * reply's name and IP and is saved for the current user. With no match it returns false and
	 * changes nothing.
	 */
	public static boolean findDuplicates(ArrayList<LYTMobileImpiantiObj> discoveryList,
			LYTMobileImpiantiObj impianto) {
		boolean retV = false;

		for (LYTMobileImpiantiObj lyt_Hub : discoveryList) {
			if (lyt_Hub.getMACaddr().equals(impianto.getMACaddr())) {
				lyt_Hub.setImpiantiName(impianto.getImpiantiName());
				lyt_Hub.setImpiantiIP(impianto.getImpiantiIP());
				LYT_DatabaseMobile.getInstance(LytApplication.getAppContext())
						.updateImpianti(lyt_Hub, Username);
				retV = true;
				break;
			}
		}

		return retV;
	}
}
