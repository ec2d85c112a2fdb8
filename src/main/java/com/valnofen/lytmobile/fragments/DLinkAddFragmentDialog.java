/*
 * Shows a dialog for entering or editing a D-Link camera's name, IP address, port, user and
 * password, and passes the result to an OnDlinkClickListener. newInstance stores the camera,
 * listener, tag and launch flag in static fields, so all instances share them and the most recent
 * call wins. The static create flag chooses the add or modify title and which callback runs.
 * onCreateDialog builds the form, and once the dialog is shown it takes over the save button so
 * that invalid input keeps the dialog open. After a successful modify with the launch flag set, it
 * also opens the live view for the camera.
 */
package com.valnofen.lytmobile.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.valnofen.lyt.objects.entities.LYT_DLinkObj;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.live.LytLiveActivityV2;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;

@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public class DLinkAddFragmentDialog extends DialogFragment
	{
		/** The fragment tag. */
		public static final String FRAGMENT_TAG = DLinkAddFragmentDialog.class.getSimpleName();
		/** The arguments tag. */
		public static final String ARGUMENTS_TAG = "ArgumentsTag";
		/** The D-Link camera. */
		private static LYT_DLinkObj dlink;
		/** The listener. */
		private static OnDlinkClickListener mListener;
		/** The dialog tag. */
		private static String mDialogTag;
		// Whether to open the live view after a modification
		private static boolean lancia;
		/** The create. */
		public static boolean create = false;
		/** The save button. */
		protected Button saveButton;

		/**
		 * Instantiates a new dlink add fragment dialog.
		 * 
		 * @param Dlink
		 *            the Dlink
		 * @param mCallback
		 *            the callback
		 * @param dialogTag
		 *            the dialog tag
		 * @param toLaunch
		 *            whether the live view opens after a modify
		 */
		public static DLinkAddFragmentDialog newInstance(LYT_DLinkObj Dlink, OnDlinkClickListener mCallback, String dialogTag, boolean toLaunch) {
			// Nothing is put in the arguments Bundle, so the instance depends entirely on the
			// static fields set below.
			DLinkAddFragmentDialog dlinkfrag = new DLinkAddFragmentDialog();
			dlink = Dlink;
			mDialogTag = dialogTag;
			mListener = mCallback;
			lancia = toLaunch;
			return dlinkfrag;

		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			// Falls back to the host activity only when newInstance gave no listener, so an
			// explicit callback is never replaced.
			if (mListener == null && activity instanceof OnDlinkClickListener)
				mListener = (OnDlinkClickListener) activity;
		}

		@Override
		public void onDetach() {
			// Clears the listener only when it is the detaching activity, so a callback passed to
			// newInstance stays set.
			if (mListener == getActivity())
				mListener = null;
			super.onDetach();
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Restored by the system after the process ended: the static state that
			// newInstance set is gone, so the dialog closes instead of being built.
			if (mDialogTag == null) {
				setShowsDialog(false);
				dismiss();
			}
		}

		/*
		 * (non-Javadoc)
		 * @see android.support.v4.app.DialogFragment#onCreateDialog(android.os.Bundle)
		 */
		@SuppressLint("NewApi")
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final Context cx = getActivity();
			// Pass null as the parent view because its going in the dialog
			// layout
			LayoutInflater inflater = LayoutInflater.from(cx);
			final View view = inflater.inflate(R.layout.lyt_dlink_fragment, null);

			FlavorDialogBuilder builder = new FlavorDialogBuilder(getActivity());

			builder.setTitleColor(FlavorsGlobalValues.DialogColor)
					.setDividerColor(FlavorsGlobalValues.DialogColor);
			// create is static and read here, so callers must set it before the dialog is built
			// for the title to match the save callback.
			if (create)
				builder.setTitle(getString(R.string.add) + " " + getString(R.string.dlink));
			else
				builder.setTitle(getString(R.string.modify) + " " + getString(R.string.dlink));

			builder.setCustomView(view);

			// Add action buttons

			builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

				}
			});

			// A null listener here stops the builder from dismissing on save; the real handler is
			// attached in onShow so validation can keep the dialog open.
			builder.setPositiveButton(getString(R.string.save), null);

			final AlertDialog dialog = builder.create();

			// Touching outside closes the dialog without saving, the same as cancel.
			dialog.setCanceledOnTouchOutside(true);
			final EditText nome = (EditText) view.findViewById(R.id.dlink_name_edit);
			final EditText ip = (EditText) view.findViewById(R.id.dlink_ip_edit);
			final EditText port = (EditText) view.findViewById(R.id.dlink_port_edit);
			final EditText user = (EditText) view.findViewById(R.id.dlink_user_edit);
			final EditText pass = (EditText) view.findViewById(R.id.dlink_pass_edit);
			final CheckBox pass_show = (CheckBox) view.findViewById(R.id.showPassChkdlink);
			if (dlink != null) {

				nome.setText(dlink.getdLinkName());
				ip.setText(dlink.getdIp());
				port.setText(dlink.getdPort());
				user.setText(dlink.getdUsername());
				pass.setText(dlink.getdPassword());
			}

			pass_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {

						pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					} else {

						pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
					}
					// Puts the cursor back at the end of the text after the transformation
					// changes.
					pass.setSelection(pass.getText().length());
				}

			});
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(final DialogInterface dialog) {
					// The positive button only exists once the dialog is shown, which is why it is
					// looked up inside onShow.
					saveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
					saveButton.setOnClickListener(new View.OnClickListener() {
						@TargetApi(Build.VERSION_CODES.HONEYCOMB)
						public void onClick(View v)
						{
							String dlinkname = nome.getText().toString().trim();
							String dlinkip = ip.getText().toString().trim();
							String dlinkport = port.getText().toString().trim();
							String dlinkuser = user.getText().toString().trim();
							String dlinkpass = pass.getText().toString().trim();						
							// validation returns true when at least one field failed.
							boolean error = validation(dlinkname, dlinkip, dlinkport, dlinkuser, dlinkpass);
							// With no existing camera, -1 is the id passed on, as it is for a new
							// entry.
							int id = -1;
							if (dlink != null)
								id = dlink.getID();
							if (!error)
							{
								// Replaces the shared static camera with the edited values while
								// keeping the previous id.
								dlink = new LYT_DLinkObj(dlinkuser, dlinkpass, dlinkport, id, dlinkname, dlinkip, null);
								if (create)
								{
									// With no listener, the dialog stays open and save has no
									// effect.
									if (mListener != null)
									{
										mListener.OnDlinkCreate(dlink, mDialogTag);
										dialog.dismiss();
									}
								}
								else
								{
									if (mListener != null)
									{
										mListener.OnDlinkModify(dlink, mDialogTag);
										dialog.dismiss();
										if (lancia)
										{
											// Casting the listener to Context requires it to be a
											// Context, such as the host activity, whenever the
											// launch flag is set.
											Intent intent = new Intent((Context) mListener, LytLiveActivityV2.class);								
											// The live view finds the camera by this id; an entry
											// created from scratch would still carry -1.
											intent.putExtra("CAM_ID", dlink.getID());
											intent.putExtra("LIVE_TYPE", LytLiveActivityV2.LIVE_TYPE_D_LINK);									 
											intent.putExtra("CAM_NAME", dlink.getDescription());
											startActivity(intent);
										}
									}
								}
							}
						}

						// Runs every check rather than stopping at the first failure, so every bad
						// field shows its error. For example, with an empty name and an empty
						// user, both get errors and the user field ends up with focus because it
						// is checked last.
						private boolean validation(String dlinkname, String dlinkip, String dlinkport, String dlinkuser, String dlinkpass)
						{
							boolean error = false;
							final IPAddressValidator valid = new IPAddressValidator();
							if (dlinkname.length() == 0)
							{
								nome.requestFocus();
								nome.setError(getString(R.string.error));
								error = true;
							}
							else
								nome.setError(null);

							// The address is judged only by IPAddressValidator.validate; any
							// string it rejects marks the field.
							if (!valid.validate(dlinkip))
							{
								ip.requestFocus();
								ip.setError(getString(R.string.error));
								error = true;
							}
							else
								ip.setError(null);

							
							// The port is only checked for being non-empty; its text is not
							// checked as a number here.
							if (dlinkport.length() == 0)
							{
								port.requestFocus();
								port.setError(getString(R.string.error));
								error = true;
							}
							else
								port.setError(null);

							if (dlinkuser.length() == 0)
							{
								user.requestFocus();
								user.setError(getString(R.string.error));
								error = true;
							}
							else
								user.setError(null);
							if (dlinkpass.length() == 0)
							{
								pass.setError(null);
							}
							else
								pass.setError(null);
						
							// true means at least one error, so the caller saves only when this is
							// false.
							return error;
						}
					});

				}

			});

			// The returned dialog is shown by DialogFragment, and showing it triggers the onShow
			// wiring above.
			return dialog;
		}

		/**
		 * The Interface OnDlinkClickListener.
		 */
		public interface OnDlinkClickListener
		{
			
			/**
			 * On dlink modify.
			 * 
			 * @param Dlink
			 *            the Dlink
			 * @param dialogTag
			 *            the dialog tag
			 */
			public void OnDlinkModify(LYT_DLinkObj Dlink, String dialogTag);

			/**
			 * On dlink create.
			 * 
			 * @param Dlink
			 *            the Dlink
			 * @param dialogTag
			 *            the dialog tag
			 */
			public void OnDlinkCreate(LYT_DLinkObj Dlink, String dialogTag);
		}
	}
