/*
 * Runs the sign-in screen. On start it either jumps straight to MainActivity, when a complete
 * stored account exists and the "check" preference is "TRUE", or wires up the form. A sign-in tap
 * validates the trimmed fields, saves or clears the stored account according to the save box, and
 * then runs Login in the background. Login builds the shared
 * LYTApplicationContext.pManagerServerMobile from usernameStr and pwdStr, so onClick must set
 * those fields before the task starts. A successful login proceeds only when the SIM serial number
 * can be read and stored; it then sets "check" to "TRUE" and opens MainActivity.
 */
package com.torrinor.lytmobile.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torrinor.lytmobile.R;
import com.torrinor.lytmobile.connection.LYTApplicationContext;
import com.torrinor.lytmobile.push.GcmIntentService;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocolserver.LytProtocolServerMobile;
import com.valnofen.lyt.serverdata.database.ServerDatadbController;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.obj.LYT_MobileRemotAccount;
import com.valnofen.lytmobile.utilities.LYT_MobileUtilities;

public class LoginActivity extends Activity implements View.OnClickListener {

	private Button btnSignIn;
	private TextView btnSignUp;
	private TextView btnForgottenPwd;
	private EditText pwdEdit;
	private EditText usernameEdit;
	private CheckBox showPwdCbx;
	private ProgressDialog progDialog;
	private Context thisActivityCtx = this;
	private String usernameStr;
	private String pwdStr;
	private LYT_MobileRemotAccount accountInfo;
	/**
	 * A single reused toast, so a second network warning replaces the first instead of queueing
	 * behind it; onPostExecute swaps in a new long toast.
	 */
	Toast toast;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lyt_login);
		getActionBar().setLogo(R.drawable.lyt_app_icon_transparent);
		accountInfo = LYT_MobileUtilities.readAccount(LoginActivity.this);
		toast = Toast.makeText(thisActivityCtx, "", Toast.LENGTH_SHORT);

		final Intent intentGCM = getIntent();

		intentGCM.getExtras();

		String startedFrom = null;
		String message = null;

		startedFrom = getIntent().getStringExtra("started_from");
		message = getIntent().getStringExtra("message");
		if (startedFrom != null) {
			// Runs only when the launching intent carries "started_from"; a "message" of "true"
			// then resets the "Messages" preference to 0 through GcmIntentService.
			if (message.equals("true")) {
				GcmIntentService.setPreference(thisActivityCtx, 0, "Messages");
			}
		}
		// -------------------------------------
		// AUTOMATISK LOGIN
		/*
		 * Skip the login screen when a complete account is stored and the
		 * last login succeeded.
		 */
		if(this.accountInfo.isAccountInfoComplete() && getPreference(thisActivityCtx, "check").toString().equals("TRUE")){
			// finish() does not end onCreate, so the views below are still looked up and wired
			// before the activity closes.
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}

		// -------------------------------------
		btnSignIn = (Button) findViewById(R.id.login);
		btnSignUp = (TextView) findViewById(R.id.register);
		btnForgottenPwd = (TextView) findViewById(R.id.forgotten_password);
		pwdEdit = (EditText) findViewById(R.id.textEditPassword);
		pwdEdit.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		pwdEdit.setBackgroundResource(R.drawable.login_edittext_background);
		usernameEdit = (EditText) findViewById(R.id.textEditUsername);
		usernameEdit.setBackgroundResource(R.drawable.login_edittext_background);

		CheckBox cbx = (CheckBox) findViewById(R.id.save);
		cbx.setChecked(true);
		showPwdCbx = (CheckBox) findViewById(R.id.show_pswd);
		showPwdCbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// show password
					pwdEdit.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
				} else {
					// hide password
					pwdEdit.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				}
				// Switching the transformation method is followed by moving the cursor back to the
				// end of the text, so typing continues after the last character.
				pwdEdit.setSelection(pwdEdit.getText().length());

			}
		});
		btnSignUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!getIsOnline()) {
					toast.setText(R.string.no_network);
					toast.show();
				} else {
					Intent intent = new Intent(thisActivityCtx,
							RegisterActivity.class);
					startActivity(intent);
				}
			}
		});

		btnForgottenPwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!getIsOnline()) {
					toast.setText(R.string.no_network);
					toast.show();
				} else {
					Intent intent = new Intent(thisActivityCtx,
							LytBrowserActivity.class);
					intent.putExtra(LytBrowserActivity.TITLE, getResources()
							.getString(R.string.forgotten_password));
					intent.putExtra(LytBrowserActivity.URL, "https://"
							+ ServerDatadbController.getInstance().get_default()
							+ FlavorsGlobalValues.ForgotPasswordLink);
					startActivity(intent);
				}
			}
		});

		btnSignIn.setOnClickListener(this);
		
	}
	
	/**
	 * Both the preference file and the key used for the auto-login flag are named "check";
	 * commit() writes synchronously and returns whether the write succeeded.
	 */
	public static boolean setPreference(Context context, String value, String key) {
		context.getSharedPreferences("check", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = context.getSharedPreferences("check", Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		 
	    return editor.commit();
	}
	
	/**
	 * A missing key yields "", so on a first run the auto-login test in onCreate fails and the
	 * form is shown.
	 */
	public static String getPreference(Context context, String key) {
		context.getSharedPreferences("check", Context.MODE_PRIVATE);
		return context.getSharedPreferences("check", Context.MODE_PRIVATE).getString(key, "");
	}

	protected boolean getIsOnline() {
		return LYT_MobileUtilities.isDeviceOnline(this);
	}

	@Override
	public void onClick(View v) {
		CheckBox cbx = (CheckBox) findViewById(R.id.save);
		// Each sign-in tap installs this listener, replacing the previous one. From then on,
		// toggling the save box saves or clears the account at once, using the values of the most
		// recent tap.
		cbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked == true) {
					LYT_MobileUtilities.saveAccount(LoginActivity.this,
							new LYT_MobileRemotAccount(usernameStr
									.toLowerCase(), pwdStr));
				} else {
					LYT_MobileUtilities.saveAccount(LoginActivity.this,
							new LYT_MobileRemotAccount("", ""));
				}
			}
		});
		// Both fields are trimmed, so " bob " is sent as "bob" and a whitespace-only entry counts
		// as empty.
		usernameStr = usernameEdit.getText().toString().trim();
		pwdStr = pwdEdit.getText().toString().trim();
		// Only one error is shown at a time: the password is checked only after the username
		// passes.
		if (TextUtils.isEmpty(usernameStr)) {
			// set error icon
			usernameEdit.setError(getString(R.string.error));
		} else {
			usernameEdit.setError(null);
			// pwd is empty
			if (TextUtils.isEmpty(pwdStr)) {
				// set error icon
				pwdEdit.setError(getString(R.string.error));
			} else {
				pwdEdit.setError(null);
				if (!LYT_MobileUtilities.isDeviceOnline(this)) {
					// no network toast
					toast.setText(R.string.no_network);
					toast.show();
				} else {
					/*
					 * save the account info or clear it, depending on the
					 * save checkbox, then log in
					 */
					if (cbx.isChecked()) {
						// The stored username is lowercased ("Bob" is saved as "bob"), while Login
						// sends usernameStr exactly as typed.
						LYT_MobileUtilities.saveAccount(LoginActivity.this,
								new LYT_MobileRemotAccount(usernameStr
										.toLowerCase(), pwdStr));
					} else {
						LYT_MobileUtilities.saveAccount(LoginActivity.this,
								new LYT_MobileRemotAccount("", ""));
					}
					// Account saving happens before the login result is known, so a checked box
					// keeps the credentials even when the login then fails.
					new Login().execute();
				}
			}
		}
	}

	private class Login extends AsyncTask<Void, String, Void> {

		/**
		 * Holds the real outcome, since the Void passed to onPostExecute is always null; it is
		 * written in doInBackground and read on the UI thread after the task ends.
		 */
		private boolean result;

		@Override
		protected void onPreExecute() {
			progDialog = new ProgressDialog(LoginActivity.this);
			progDialog.setCancelable(true);
			progDialog.setMessage(getString(R.string.loading_data));
			progDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					// Cancelling the dialog cancels the task with interruption and closes the
					// screen; a cancelled AsyncTask calls onCancelled instead of onPostExecute.
					Login.this.cancel(true);
					LoginActivity.this.finish();
				}
			});
			progDialog.show();

		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The session object is stored in a static field that other screens read. If the
				// constructor throws LytException, the attempt counts as a failed login and
				// doLogin is never called.
				LYTApplicationContext.pManagerServerMobile = new LytProtocolServerMobile(
						usernameStr, pwdStr, null);
			} catch (LytException e) {
				result = false;
				return null;
			}
			result = LYTApplicationContext.pManagerServerMobile.doLogin();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (!this.result) {
				toast = Toast.makeText(LoginActivity.this,
						getResources().getString(R.string.login_failure),
						Toast.LENGTH_LONG);
				// A failed login stores "FALSE", which keeps the next launch on this screen
				// instead of logging in automatically.
				setPreference(thisActivityCtx, "FALSE", "check");
				toast.show();
			} else {

				// ----------------------------
				// read the SIM serial number and
				// store it in the shared preferences
				// -----------------------------
				TelephonyManager telMgr = (TelephonyManager) getApplicationContext()
						.getSystemService(Context.TELEPHONY_SERVICE);
				// getSimSerialNumber can return null or an empty string; either one blocks entry
				// to MainActivity.
				String simSerialNumber = telMgr.getSimSerialNumber();

				SharedPreferences mSharedPref = getApplicationContext()
						.getSharedPreferences("com.torrinor.lytmobile.simstate", 0);
				SharedPreferences.Editor editor = mSharedPref.edit();
				// continue only with a SIM serial number
				if (simSerialNumber != null && !simSerialNumber.isEmpty()) {
					// save simSerialNumber to shared prefs
					editor.putString("sim_number",
							simSerialNumber);
					// The SIM serial is committed under "sim_number" before the "check" flag is
					// set and MainActivity starts.
					editor.commit();
					setPreference(thisActivityCtx, "TRUE", "check");
					Intent intent = new Intent();
					intent.setClass(LoginActivity.this, MainActivity.class);
					startActivity(intent);
					LoginActivity.this.finish();
				} else {
					// no valid SIM
					Toast.makeText(getApplicationContext(),
							getString(R.string.sim_not_valid),
							Toast.LENGTH_SHORT).show();
					// delete the account
					LYT_MobileUtilities.saveAccount(getApplicationContext(),
							new LYT_MobileRemotAccount());
				}

			}
			// Runs on every outcome, including after finish() on success, so the dialog never
			// outlives the task's result handling.
			if (progDialog.isShowing()) {
				progDialog.dismiss();
			}
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// finishAffinity() also closes the activities beneath this one in the task, so pressing
		// back here exits instead of returning to an earlier screen.
		this.finishAffinity();
	}
}
