/*
 * Shows a dialog where the user enters a username and password for a NetatmoAccount, pre-filled
 * from the account given to newInstance, and passes a new account to a listener on save.
 * newInstance stores the account, listener, tag and launch flag in static fields, so
 * onCreateDialog and the save handler read whatever the latest newInstance call set. The static
 * create flag chooses both the title and whether the listener's create or modify callback runs.
 * The save handler is attached in onShow so that failed validation leaves the dialog open.
 */
package com.valnofen.lytmobile.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.valnofen.alytuilib.R;
import com.valnofen.lyt.objects.entities.NetatmoAccount;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;

public class NetatmoLoginFragment extends DialogFragment 
{
	public static final String FRAGMENT_TAG = NetatmoLoginFragment.class.getSimpleName();
	public static final String ARGUMENTS_TAG= "ArgumentsTag";

	protected Button saveButton;
	private static boolean lancia;
	private static NetatmoAccount netatmo;
	private static String mDialogTag;
	
	/**
	 * Callers set this before the dialog is created: true gives the "add" title and
	 * OnNetatmoCreate, false gives the "modify" title and OnNetatmoModify.
	 */
	public static boolean create=false;


	/**
	 * Creates a new instance of the Netatmo login dialog
	 * 
	 * @param obj The Netatmo Account to get the data from
	 * @return netatmofrag The Dialog
	 */
	public static NetatmoLoginFragment newInstance(NetatmoAccount obj, OnNetatmoLoginClickListener listener,String dialogTag, boolean toLaunch) 
	{
		// Only the returned object is per-instance; everything else goes into static fields, so a
		// later call replaces the account, tag and listener for every instance.
		NetatmoLoginFragment netatmofrag =new NetatmoLoginFragment();
		netatmo= obj;
		mDialogTag=dialogTag;
		mListener=listener;
		lancia=toLaunch;

	    return netatmofrag;
	}
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		
		Context cx = getActivity();
		final LayoutInflater inflater = LayoutInflater.from(cx);
		final View view = inflater.inflate(R.layout.lyt_netatmo_fragment, null);
		
		final FlavorDialogBuilder builder = new FlavorDialogBuilder(getActivity());
		if (create)
			builder.setTitle(getString(R.string.add)+" "+getString(R.string.netatmo));
		else
			builder.setTitle(getString(R.string.modify)+" "+getString(R.string.netatmo));
		builder
		.setCustomView(view)
		.setTitleColor(FlavorsGlobalValues.DialogColor)
		.setDividerColor(FlavorsGlobalValues.DialogColor)
		.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		});
		// The listener is null here because the real handler is installed in onShow, which stops
		// the button from dismissing the dialog on invalid input.
		builder.setPositiveButton(getString(R.string.save), null);
		
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);

		final EditText user =(EditText)view.findViewById(R.id.dlink_user_edit);
		final EditText pass =(EditText)view.findViewById(R.id.dlink_pass_edit);
		CheckBox pass_show = (CheckBox)view.findViewById(R.id.showPassChkdlink);

		// With no account both fields start empty, as when adding a new one.
		if(netatmo!=null)
		{
			user.setText(netatmo.getdUsername());
			pass.setText(netatmo.getdPassword());
		}

		//Show / Hide click password
		pass_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				if(isChecked)
				{
					pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} 
				else 
				{
					pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				// Moves the cursor to the end of the text after the transformation method is
				// swapped.
				pass.setSelection(pass.getText().length());
			}
		});

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog)
			{
				// The button can be fetched only after the dialog is shown, which is why this runs
				// in onShow.
				saveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
				saveButton.setOnClickListener(new View.OnClickListener() {

					@TargetApi(Build.VERSION_CODES.HONEYCOMB)
					@Override
					public void onClick(View v) 
					{

						// Trimming makes whitespace-only input count as empty and stores the
						// trimmed values.
						String netatmouser = user.getText().toString().trim();
						String netatmopass = pass.getText().toString().trim();
						boolean error = validation(netatmouser, netatmopass);
						
						if(!error)
						{
							// Replacing the static account means the next dialog is pre-filled
							// with these values.
							netatmo=new NetatmoAccount(netatmouser,netatmopass);
							
							if (create)
							{
								if (mListener != null)
								{
									mListener.OnNetatmoCreate(netatmo, mDialogTag);
									dialog.dismiss();
								}
							}
							else
							{
								if (mListener != null)
								{
									mListener.OnNetatmoModify(netatmo, mDialogTag);
									dialog.dismiss();
								}
							}
						}

					}
					// Returns true when there is an error. Both fields are checked so that each
					// empty one gets its own marker; if both are empty, the password field ends up
					// focused because it requests focus last.
					private boolean validation(String netatmouser, String netatmopass) 
					{
						boolean error=false;
						
						if (netatmouser.length() == 0) 
						{
							user.requestFocus();
							user.setError(getString(R.string.error));
							error=true;
						}
						else
						{
							// Clears a marker left over from an earlier failed save.
							user.setError(null);
						}
						if (netatmopass.length() == 0) 
						{
							pass.requestFocus();
							pass.setError(getString(R.string.error));
							error=true;
						}
						else
						{
							pass.setError(null);
						}
						return error;
					}
				});

			}
		});
		
		return dialog;
	}
	
		/**
		 * Both callbacks receive the new account and the tag given to newInstance, so one listener
		 * can tell apart several dialogs.
		 */
		public interface OnNetatmoLoginClickListener 
		{
			public void OnNetatmoCreate(NetatmoAccount netatmo,String dialogTag);
			public void OnNetatmoModify(NetatmoAccount netatmo,String dialogTag);
		}
		
		private static OnNetatmoLoginClickListener mListener;
		


}
