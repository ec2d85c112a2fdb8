/*
 * Collects a user's registration details, checks them on the device and, only when every enabled
 * check passes, sends them with a captcha answer to the mobile protocol server on a background
 * task. onCreate builds the server object, binds the views, hides rows turned off by
 * FlavorsGlobalValues flags and fetches a first captcha image through CaptchaTask. The sign-up
 * button leads to attemptRegister, which stores the field texts in the m-prefixed fields that
 * UserRegisterTask later reads on its worker thread. On success the account is saved and
 * LoginActivity replaces this screen; on failure the server's result is shown as an error on the
 * matching field.
 */
package com.torrinor.lytmobile.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrinor.lytmobile.R;
import com.torrinor.lytmobile.connection.LYTApplicationContext;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocolserver.LytProtocolServerMobile;
import com.valnofen.lyt.protocolserver.commands.mobile.MobileRegister;
import com.valnofen.lyt.utilities.MyLog;
import com.valnofen.lytmobile.activities.LYTBasicActivityWithoutSlidingMenu;
import com.valnofen.lytmobile.connection.ApplicationContext;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.obj.LYT_MobileRemotAccount;
import com.valnofen.lytmobile.utilities.LYT_MobileUtilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Pattern;

public class RegisterActivity extends LYTBasicActivityWithoutSlidingMenu {
	/**
	 * Asset names of the PDFs that the contract and privacy links copy into internal storage and
	 * open in a viewer.
	 */
	private static final String EDISON_CONTRACT = "edison_contract.pdf";
	private static final String EDISON_PRIVACY = "edison_privacy.pdf";

	/**
	 * Required minimum tax code length; verifyFiscalCode reads from index 15, so this length check
	 * must pass before it runs.
	 */
	private static final int FISCAL_CODE_CHAR_NUMBER = 16;

	// Values for email and password at the time of the register attempt.
	private String mEmail;
	private String mPassword;
	private String mRePassword;
	private String mFirstName;
	private String mLastName;
	private String mTaxCode;
	private String mCountry;
	private String mTown;
	private String mAddress;
	private String mPhoneNumber;
	private String mCaptcha;

	// UI references.
	private EditText mEmailView;
	private EditText mPasswordView;
	private EditText mRePasswordView;
	private EditText mFirstNameView;
	private EditText mLastNameView;
	private EditText mTaxCodeView;
	private EditText mCountryView;
	private EditText mTownView;
	private EditText mAddressView;

	private EditText mPhoneNumberView;
	private EditText mCaptchaView;
	private ImageView mCaptchaImage;
	private LinearLayout mTaxCodeLayout;
	private LinearLayout mCountryLayout;
	private LinearLayout mTownLayout;
	private LinearLayout mAddressLayout;
	private LinearLayout mPhoneNumberLayout;
	private LinearLayout acceptContractLine;
	private LinearLayout acceptPrivacyLine;
	private CheckBox checkContract;
	private CheckBox checkPrivacy;

	private TextView acceptPrivacy;
	private TextView acceptContract;

	/**
	 * Screen size in pixels, used only to size the captcha image.
	 */
	private Point displaySize;
	// Keep track of the register task so that only one runs at a time.
	private UserRegisterTask mRegTask = null;
	/**
	 * Current captcha fetch, cleared in its onPostExecute; refreshCaptcha starts a new task each
	 * time without looking at this field.
	 */
	private CaptchaTask mCaptchaTask = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lyt_register);
		mActionBar.setLogo(R.drawable.ic_back);
		int actionBarSize = ApplicationContext.obtainActionBarHeight();
		findViewById(R.id.parentL).setPadding(0, actionBarSize, 0, 0);
		// If the constructor throws, pManagerServerMobile is not assigned here; both tasks test it
		// for null before using it.
		try {
			LYTApplicationContext.pManagerServerMobile = new LytProtocolServerMobile();
		} catch (LytException e) {
		}
		initLayout();
		// Must follow initLayout, since CaptchaTask writes into mCaptchaImage and mCaptchaView.
		refreshCaptcha();

		findViewById(R.id.sign_up).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mEmail = mEmailView.getText().toString();
						mPassword = mPasswordView.getText().toString();
						mRePassword = mRePasswordView.getText().toString();
						mFirstName = mFirstNameView.getText().toString();
						mLastName = mLastNameView.getText().toString();
						mTaxCode = mTaxCodeView.getText().toString();
						mCountry = mCountryView.getText().toString();
						mTown = mTownView.getText().toString();
						mAddress = mAddressView.getText().toString();
						mPhoneNumber = mPhoneNumberView.getText().toString();
						mCaptcha = mCaptchaView.getText().toString();
						attemptRegister();
					}
				});

		findViewById(R.id.update_image).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						refreshCaptcha();
					}
				});
	}

	private void initLayout() {
		mEmailView = (EditText) findViewById(R.id.mail_value);
		mPasswordView = (EditText) findViewById(R.id.password_value);
		mRePasswordView = (EditText) findViewById(R.id.repassword_value);
		mFirstNameView = (EditText) findViewById(R.id.first_name_value);
		mLastNameView = (EditText) findViewById(R.id.last_name_value);
		mTaxCodeView = (EditText) findViewById(R.id.fiscal_code_value);
		mCountryView = (EditText) findViewById(R.id.nation_value);
		mTownView = (EditText) findViewById(R.id.city_value);
		mAddressView = (EditText) findViewById(R.id.address_value);
		mPhoneNumberView = (EditText) findViewById(R.id.phone_value);
		mCaptchaView = (EditText) findViewById(R.id.captcha_value);
		mCaptchaImage = (ImageView) findViewById(R.id.captcha_image);
		mTaxCodeLayout = (LinearLayout) findViewById(R.id.FiscalCodeLine);
		mCountryLayout = (LinearLayout) findViewById(R.id.NationLine);
		mTownLayout = (LinearLayout) findViewById(R.id.cityLine);
		mAddressLayout = (LinearLayout) findViewById(R.id.addressLine);
		mPhoneNumberLayout = (LinearLayout) findViewById(R.id.phoneLine);

		acceptContractLine = (LinearLayout) findViewById(R.id.accept_contract_line);

		acceptPrivacyLine = (LinearLayout) findViewById(R.id.accept_privacy_line);

		checkContract = (CheckBox) findViewById(R.id.check_contract);

		checkPrivacy = (CheckBox) findViewById(R.id.check_privacy);

		acceptContract = (TextView) findViewById(R.id.link_contract);

		acceptPrivacy = (TextView) findViewById(R.id.link_privacy);

		initContractViews();

		// attemptRegister checks the same flags, so a hidden row is never validated and never
		// blocks sign-up.
		if (!FlavorsGlobalValues.RegistrationTaxcode)
			mTaxCodeLayout.setVisibility(View.GONE);

		if (!FlavorsGlobalValues.RegistrationLocation) {
			mCountryLayout.setVisibility(View.GONE);
			mTownLayout.setVisibility(View.GONE);
			mAddressLayout.setVisibility(View.GONE);
		}

		if (!FlavorsGlobalValues.RegistrationTelephone)
			mPhoneNumberLayout.setVisibility(View.GONE);

		if (!FlavorsGlobalValues.AcceptContractEnabled) {
			acceptContractLine.setVisibility(View.GONE);
			acceptPrivacyLine.setVisibility(View.GONE);
		}

		displaySize = new Point();
		getWindowManager().getDefaultDisplay().getSize(displaySize);
		// Integer math: on a 1080 px wide screen the minimum width is 1080 - 95 = 985 and the
		// minimum height is 1080 / 224 = 4, times 56 = 224, keeping roughly a 4:1 image shape.
		int new_width = displaySize.x;

		mCaptchaImage.setMinimumWidth(new_width - 95);
		mCaptchaImage.setMinimumHeight(new_width / 224 * 56);
	}

	private void refreshCaptcha() {
		mCaptchaTask = new CaptchaTask();
		mCaptchaTask.execute();
	}

	/**
	 * Empty or null input returns false before the pattern is tried; otherwise the whole text must
	 * match Android's email pattern.
	 */
	public final static boolean isValidEmail(CharSequence target) {
		if (TextUtils.isEmpty(target)) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(target)
					.matches();
		}
	}

	/**
	 * Runs every check instead of stopping at the first, so all wrong fields show their errors at
	 * once; focusView ends as the last failing field in check order, and the captcha is checked
	 * last. Does nothing while a registration task is still running.
	 */
	protected void attemptRegister() {
		if (mRegTask != null)
			return;

		// Clears errors from the previous attempt so only current problems stay shown.
		mEmailView.setError(null);
		mPasswordView.setError(null);
		mRePasswordView.setError(null);
		mFirstNameView.setError(null);
		mLastNameView.setError(null);
		mTaxCodeView.setError(null);
		mCountryView.setError(null);
		mTownView.setError(null);
		mAddressView.setError(null);
		mPhoneNumberView.setError(null);
		mCaptchaView.setError(null);

		mEmail = mEmailView.getText().toString();
		mPassword = mPasswordView.getText().toString();
		mRePassword = mRePasswordView.getText().toString();
		mFirstName = mFirstNameView.getText().toString();
		mLastName = mLastNameView.getText().toString();
		mTaxCode = mTaxCodeView.getText().toString();
		mCountry = mCountryView.getText().toString();
		mTown = mTownView.getText().toString();
		mAddress = mAddressView.getText().toString();
		mPhoneNumber = mPhoneNumberView.getText().toString();
		mCaptcha = mCaptchaView.getText().toString();

		boolean cancel = false;
		View focusView = null;
		// Check for a valid password.
		if (TextUtils.isEmpty(mPassword)) {
			mPasswordView.setError(getString(R.string.insert_valid_value));
			focusView = mPasswordView;
			cancel = true;
		} else if (mPassword.length() < 4) {
			mPasswordView.setError(getString(R.string.insert_valid_value));
			focusView = mPasswordView;
			cancel = true;
		}

		// Check for a valid email address.
		if (TextUtils.isEmpty(mEmail) || !isValidEmail(mEmail)) {
			mEmailView.setError(getString(R.string.insert_valid_value));
			focusView = mEmailView;
			cancel = true;
		}

		// Check for re-typed password to be valid and mathcing with the first
		// one.
		if (TextUtils.isEmpty(mRePassword) || !mRePassword.equals(mPassword)) {
			String message;
			if (TextUtils.isEmpty(mRePassword))
				message = getString(R.string.insert_valid_value);
			else
				message = getString(R.string.notMatch);
			mRePasswordView.setError(message);
			focusView = mRePasswordView;
			cancel = true;
		}

		//Check Complex Validation
		if (FlavorsGlobalValues.ComplexPasswordEnabled) {
			// An empty string from verifyComplexPassword means the password passed every rule.
			if (!verifyComplexPassword(mPassword).isEmpty()) {
				mPasswordView.setError( verifyComplexPassword(mPassword));
				focusView = mPasswordView;
				cancel = true;
			}
		}

		if (TextUtils.isEmpty(mFirstName)) {
			mFirstNameView.setError(getString(R.string.insert_valid_value));
			focusView = mFirstNameView;
			cancel = true;
		}

		if (TextUtils.isEmpty(mLastName)) {
			mLastNameView.setError(getString(R.string.insert_valid_value));
			focusView = mLastNameView;
			cancel = true;
		}

		// The length test comes first so the short-circuit keeps verifyFiscalCode's substring
		// calls from running on a string shorter than 16 characters.
		if (FlavorsGlobalValues.RegistrationTaxcode)
			if (TextUtils.isEmpty(mTaxCode)
					|| mTaxCode.length() < FISCAL_CODE_CHAR_NUMBER
					|| !verifyFiscalCode()) {
				mTaxCodeView.setError(getString(R.string.insert_valid_value));
				focusView = mTaxCodeView;
				cancel = true;
			}

		// Town is not required here even when location fields are enabled.
		if (FlavorsGlobalValues.RegistrationLocation) {
			if (TextUtils.isEmpty(mCountry)) {
				mCountryView.setError(getString(R.string.insert_valid_value));
				focusView = mCountryView;
				cancel = true;
			}

			if (TextUtils.isEmpty(mAddress)) {
				mAddressView.setError(getString(R.string.insert_valid_value));
				focusView = mAddressView;
				cancel = true;
			}
		}

		if (FlavorsGlobalValues.RegistrationTelephone
				&& TextUtils.isEmpty(mPhoneNumber)) {
			mPhoneNumberView.setError(getString(R.string.insert_valid_value));
			focusView = mPhoneNumberView;
			cancel = true;
		}

		// Checked boxes have an old error cleared here, since the clearing at the top of the
		// method covers only the text fields.
		if (FlavorsGlobalValues.AcceptContractEnabled) {

			if (!checkContract.isChecked()) {
				checkContract.setError(getString(R.string.mandatory));
				focusView = checkContract;
				cancel = true;
			} else
				checkContract.setError(null);

			if (!checkPrivacy.isChecked()) {
				checkPrivacy.setError(getString(R.string.mandatory));
				focusView = checkPrivacy;
				cancel = true;
			} else
				checkPrivacy.setError(null);
		}

		if (TextUtils.isEmpty(mCaptcha)) {
			mCaptchaView.setError(getString(R.string.error_captcha));
			focusView = mCaptchaView;
			cancel = true;
		}

		if (cancel) {
			// There was an error; don't attempt register and focus the last
			// checked form field with an error.
			focusView.requestFocus();
		} else {
			// Kick off a background task to perform the user register
			// attempt.

			// Declare a new task
			mRegTask = new UserRegisterTask();
			// Execute
			mRegTask.execute((Void) null);
		}
	}

	/**
	 * Returns the message for the first rule broken, in this order: at least 8 characters, a
	 * character that is not a letter, digit or space, then an uppercase letter, a lowercase letter
	 * and a digit; returns an empty string when all pass. A space matches the uppercase, lowercase
	 * and digit patterns but not the special one. For example, "Abcdefg1" fails on the special
	 * character, while "Abcdef1!" passes.
	 */
	private String verifyComplexPassword(String password) {

		String sRet =  "";

		Pattern specailCharPatten = Pattern.compile("[^a-z0-9 ]",Pattern.CASE_INSENSITIVE);
		Pattern UpperCasePatten = Pattern.compile("[A-Z ]");
		Pattern lowerCasePatten = Pattern.compile("[a-z ]");
		Pattern digitCasePatten = Pattern.compile("[0-9 ]");
		if (password.length() < 8)
		{
			// Contains less than 8 characters
			sRet = getString(R.string.error_password_length);
		}
		else if(!specailCharPatten.matcher(password).find())
		{
			// Dose not contain any special character
			sRet = getString(R.string.error_password_special_char);
		}
		else if(!UpperCasePatten.matcher(password).find())
		{
			// Dose not contain any uppercase
			sRet = getString(R.string.error_password_uppercase_char);
		}
		else if(!lowerCasePatten.matcher(password).find())
		{
			// Dose not contain any lowercase
			sRet = getString(R.string.error_password_lowercase_char);
		}
		else if(!digitCasePatten.matcher(password).find())
		{
			// Dose not contain any digit
			sRet = getString(R.string.error_password_digit_char);
		}

		return sRet;
	}

	/**
	 * Requires the first six characters and every character from index 15 onward to be letters;
	 * the middle is not checked. For "ABCDEF12G34H567I" the parts are "ABCDEF" and "I", so it
	 * passes.
	 */
	private boolean verifyFiscalCode() {
		String letters = mTaxCode.substring(0, 6);
		String controlChar = mTaxCode.substring(15);
		return isAlpha(letters) && isAlpha(controlChar);
	}

	/**
	 * Returns true for an empty string, since the loop then finds no non-letter.
	 */
	private boolean isAlpha(String name) {
		char[] chars = name.toCharArray();

		for (char c : chars) {
			if (!Character.isLetter(c)) {
				return false;
			}
		}

		return true;
	}

	private void initContractViews() {
		acceptContract.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CopyReadAssets(EDISON_CONTRACT);
			}
		});

		acceptPrivacy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CopyReadAssets(EDISON_PRIVACY);
			}
		});

	}

	@SuppressLint("WorldReadableFiles")
	@SuppressWarnings("deprecation")
	private void CopyReadAssets(String filename) {
		// Copies the asset into the app's files directory on every tap, overwriting any earlier
		// copy, then asks another app to show it as a PDF through a file URI.
		AssetManager assetManager = getAssets();

		File file = new File(getFilesDir(), filename);

		InputStream in = null;
		OutputStream out = null;
		try {
			in = assetManager.open(filename);
			out = openFileOutput(file.getName(), Context.MODE_WORLD_READABLE);

			copyFile(in, out);
			in.close();
			out.flush();
			out.close();
		} catch (Exception e) {
			MyLog.e(getLocalClassName(), e.getMessage());
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + getFilesDir()
				+ File.separator + filename), "application/pdf");
		startActivity(intent);
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1; the caller closes both streams.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	/**
	 * Sends the registration on a worker thread while a non-cancelable progress dialog covers the
	 * screen; mRegTask is cleared when it ends so attemptRegister can start another.
	 */
	public class UserRegisterTask extends AsyncTask<Void, Void, Boolean> {
		private AlertDialog progDialog;
		/**
		 * Stays NO if doRegister throws, so onPostExecute then shows the message for NO.
		 */
		MobileRegister.ERegisterResult result = MobileRegister.ERegisterResult.NO;
		String error;

		protected void onPreExecute() {
			progDialog = getProgressDialog();
			progDialog.setCancelable(false);
			progDialog.setMessage(getString(R.string.sending_command));
			progDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// Non-null only if the constructor call in onCreate succeeded at some point.
			if (LYTApplicationContext.pManagerServerMobile == null) {
				error = getString(R.string.error);
				return false;
			}
			try {
				result = LYTApplicationContext.pManagerServerMobile.doRegister(
						mEmail, mPassword, mFirstName, mLastName, mTaxCode,
						mCountry, mTown, mAddress, mPhoneNumber, mCaptcha);
			} catch (LytException e) {
				error = getString(R.string.error);
				return false;
			}

			// Only OK counts as success; every other result goes to the error path.
			switch (result) {
			case OK:
				return true;
			default:
				return false;
			}
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// Cleared first so the user can retry after any outcome.
			mRegTask = null;
			if (progDialog.isShowing())
				progDialog.dismiss();

			if (success) {
				// Stores the email and password just registered as an account before opening
				// LoginActivity; finish removes this screen from the back stack.
				LYT_MobileUtilities.saveAccount(RegisterActivity.this,
						new LYT_MobileRemotAccount(mEmail, mPassword));

				Intent intent = new Intent();
				intent.setClass(RegisterActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();

			} else {
				// The message comes from the result, replacing any text doInBackground put in
				// error.
				error = result.getString(RegisterActivity.this);

				// Email problems go to the email field, a wrong captcha to the captcha field, and
				// every other result to the password field.
				switch (result) {
				case ERROR_EMAIL_EXIST:
				case ERROR_MAIL_NOT_VALID:
					mEmailView.setError(error);
					mEmailView.requestFocus();
					break;
				case ERROR_CAPTCHAP:
					mCaptchaView.setError(error);
					mCaptchaView.requestFocus();
					break;
				default:
					mPasswordView.setError(error);
					mPasswordView.requestFocus();
				}
			}
		}

		@Override
		protected void onCancelled() {
			mRegTask = null;
		}
	}

	/**
	 * Fetches a captcha bitmap from the server while a progress dialog is shown, then puts it in
	 * mCaptchaImage or marks the captcha field with an error.
	 */
	public class CaptchaTask extends AsyncTask<Void, Void, Boolean> {
		private AlertDialog progDialog;
		private Bitmap result;

		protected void onPreExecute() {
			progDialog = getProgressDialog();
			progDialog.setCancelable(false);
			progDialog.setMessage(getString(R.string.sending_command));
			progDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			if (LYTApplicationContext.pManagerServerMobile != null) {
				try {
					result = LYTApplicationContext.pManagerServerMobile
							.getCaptcha();
				} catch (LytException e) {
					return false;
				}
				return true;
			} else {
				System.err.print("AAAAAAAAAAAAAAAAAAAAAAAA");
				return false;
			}
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			mCaptchaTask = null;
			if (progDialog.isShowing())
				progDialog.dismiss();

			// A null bitmap from getCaptcha is handled as a failure too.
			if (success && result != null) {
				mCaptchaImage.setImageBitmap(result);
			} else {
				String error = getString(R.string.error);
				mCaptchaView.setError(error);
				mCaptchaView.requestFocus();
			}
		}
		@Override
		protected void onCancelled() {
			mRegTask = null;
		}
	}
}
