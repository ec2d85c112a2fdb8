/*
 * Collects remote-access credentials and hands them to the hosting activity; it performs no
 * network work itself. The fields are prefilled from the saved account, and a checkbox toggles
 * password visibility. On OK the trimmed username and password must be non-empty and the device
 * must be online. Then the account is saved or replaced with empty values, depending on the save
 * checkbox. Finally the dialog closes and the credentials and tag go to
 * OnRmoteAccessClickListener.
 */
package com.torrinor.lytmobile.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.torrinor.lytmobile.R;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.obj.LYT_MobileRemotAccount;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;
import com.valnofen.lytmobile.utilities.LYT_MobileUtilities;

public class LytRemoteAccessDialogFragment extends DialogFragment
{
	public static final String ArgumentsTag = "ArgumentsTag";
	public static final String FragmentTAG = LytRemoteAccessDialogFragment.class.getSimpleName();

	/**
	 * Static, so every instance uses the title and tag from the most recent newInstance call.
	 */
	private static String mDialogTitle = "";
	private static String mDialogTag = "";

	/**
	 * One Toast per dialog creation, reused for each offline tap by changing its text.
	 */
	private Toast toast;

	public static LytRemoteAccessDialogFragment newInstance(String dialogTitle, String dialogTag)
	{
		LytRemoteAccessDialogFragment fragmentInstance = new LytRemoteAccessDialogFragment();
		mDialogTitle = dialogTitle;
		mDialogTag = dialogTag;

		return fragmentInstance;
	}

	/**
	 * Interface to let Activity's Classes who will use this fragment dialog
	 * implement the methods to do the appropriate work
	 */
	public interface OnRmoteAccessClickListener
	{
		public void OnRmoteAccessClick(String username, String password, String dialogTag);
	}

	// Reference of OnRmoteAccessClickListener interface.
	private static OnRmoteAccessClickListener mListener = null;

	/**
	 * Stores the host in the static mListener and throws ClassCastException if it does not
	 * implement OnRmoteAccessClickListener.
	 */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// This makes sure that the container activity has implemented the
		// callback interface. If not, it throws an exception
		try
		{
			mListener = (OnRmoteAccessClickListener) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + "must implement Listener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		
		//retrieve account
		LYT_MobileRemotAccount accountInfo = LYT_MobileUtilities.readAccount(getActivity());
		// Unlike a completeness-checked prefill, whatever values the saved account holds are
		// copied into the fields as they are.
		String OriginalUsername = accountInfo.getUserName();
		String OriginalPwd = accountInfo.getPwd();

		toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View wholeView = inflater.inflate(R.layout.lyt_remote_access_dialog, null);
		final EditText usernameEdit = (EditText) wholeView.findViewById(R.id.editTextUsername);
		usernameEdit.setText(OriginalUsername);
		final EditText pwdEdit = (EditText) wholeView.findViewById(R.id.editTextPassword);
		pwdEdit.setText(OriginalPwd);
		final CheckBox showPwdCbx = (CheckBox) wholeView.findViewById(R.id.show_password);
		final CheckBox  saveAccountCbx = (CheckBox) wholeView.findViewById(R.id.save_account);

		saveAccountCbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{		
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
			}
		});
		showPwdCbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
					pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				else
					pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());

				/*
				 * Keep the cursor at the end of the password
				 */
				pwdEdit.setSelection(pwdEdit.getText().length());
			}
		});

		FlavorDialogBuilder builder = new FlavorDialogBuilder(getActivity());
		builder.setTitle(mDialogTitle).setDividerColor(FlavorsGlobalValues.DialogColor)
				.setTitleColor(FlavorsGlobalValues.DialogColor).setCustomView(wholeView).setPositiveButton(R.string.ok, null)
				.setNegativeButton(R.string.cancel, null);

		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		// The OK click handler is set after the dialog is shown, so a failed check leaves the
		// dialog open instead of letting the default handler close it.
		dialog.setOnShowListener(new DialogInterface.OnShowListener()
		{
			@Override
			public void onShow(final DialogInterface dialog)
			{
				Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
				button.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Trimmed locals: these values are validated, saved and passed on, not the
						// raw field text.
						String usernameStr = usernameEdit.getText().toString().trim();
						String pwdStr = pwdEdit.getText().toString().trim();
						if (TextUtils.isEmpty(usernameStr))
						{
							usernameEdit.setError(getActivity().getString(R.string.error));
						}
						else
						{
							usernameEdit.setError(null);
							if (TextUtils.isEmpty(pwdStr))
							{
								pwdEdit.setError(getActivity().getString(R.string.error));
							}
							else
							{
								pwdEdit.setError(null);

								// When offline, only a toast is shown; nothing is saved and the
								// dialog stays open.
								if (!LYT_MobileUtilities.isDeviceOnline(getActivity()))
								{
									toast.setText(R.string.no_network);
									toast.show();

								}
								else
								{
									// With no listener attached, valid input is neither saved nor
									// passed on, and the dialog stays open.
									if (mListener != null)
									{
										// Saving happens before dismiss and before the callback,
										// so the host can read the stored account when it is
										// notified.
										if(saveAccountCbx.isChecked())
										{
											// save the new account information
											LYT_MobileUtilities.saveAccount(getActivity(), new LYT_MobileRemotAccount(usernameStr, pwdStr));
										}
										else
										{
											// With the box unchecked, the stored account is
											// overwritten with empty strings, so these fields open
											// blank next time.
											LYT_MobileUtilities.saveAccount(getActivity(), new LYT_MobileRemotAccount("", ""));
										}
										
										dialog.dismiss();

										// Called after dismiss with the trimmed values and the
										// static dialog tag.
										mListener.OnRmoteAccessClick(usernameStr, pwdStr, mDialogTag);
									}
								}
							}
						}
					}
				});
			}
		});

		return dialog;

	}

}
