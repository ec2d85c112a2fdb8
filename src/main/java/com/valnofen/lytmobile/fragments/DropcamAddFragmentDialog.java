/*
 * Builds a dialog for entering or editing a Dropcam's name, code, username and password, and
 * passes the result to a listener. newInstance puts the camera, listener, tag and launch flag into
 * static fields, so each call replaces the values seen by any instance already on screen. The
 * static create flag picks the add or modify title and callback. onCreateDialog fills the fields
 * from the stored camera and attaches the Save handler in onShow, so a failed validation leaves
 * the dialog open. After a successful modify with the launch flag set, it starts the live view for
 * that camera.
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
import android.widget.ImageView;

import com.valnofen.alytuilib.R;
import com.valnofen.lyt.objects.entities.LYT_DropcamObj;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.live.LytLiveActivityV2;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;

@SuppressLint({ "NewApi", "WrongViewCast" })
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DropcamAddFragmentDialog extends DialogFragment {

	public static final String FRAGMENT_TAG = DropcamAddFragmentDialog.class
			.getSimpleName();
	public static final String ARGUMENTS_TAG = "ArgumentsTag";

	// Static and shared by every instance; set by newInstance and replaced by the newly built
	// object after each successful save.
	private static LYT_DropcamObj dropcam;

	private static String mDialogTag;

	// Defaults to false, which means modify; callers must set it before the dialog is built,
	// because it selects both the title and the callback.
	public static boolean create = false;

	private static OnDropcamClickListener mListener;
	// When true, a successful modify also opens the live view for the saved camera.
	private static boolean lancia;
	protected Button saveButton;

	public interface OnDropcamClickListener {
		public void OnDropcamCreate(LYT_DropcamObj dropcamObj, String dialogTag);

		public void OnDropcamModify(LYT_DropcamObj dropcamObj, String dialogTag);
	}

	// The values go into static fields, not the fragment's argument bundle, so a second call
	// overwrites what an earlier instance reads.
	public static DropcamAddFragmentDialog newInstance(LYT_DropcamObj dropcam,
			OnDropcamClickListener listener, String dialogTag, boolean lancia) {
		DropcamAddFragmentDialog dropcamfrag = new DropcamAddFragmentDialog();
		DropcamAddFragmentDialog.dropcam = dropcam;
		mDialogTag = dialogTag;
		mListener = listener;
		DropcamAddFragmentDialog.lancia = lancia;
		return dropcamfrag;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fallback only: the activity is used only when newInstance supplied no listener.
		if (mListener == null && activity instanceof OnDropcamClickListener)
			mListener = (OnDropcamClickListener) activity;
	}

	@Override
	public void onDetach() {
		// Clears the listener only if it is the hosting activity, so a separate listener object
		// passed to newInstance is kept.
		if (mListener == getActivity())
			mListener = null;
		super.onDetach();
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Context cx = getActivity();
		LayoutInflater inflater = LayoutInflater.from(cx);
		final View view = inflater.inflate(R.layout.lyt_dropcam_fragment, null);

		FlavorDialogBuilder builder = new FlavorDialogBuilder(getActivity());
		builder.setTitleColor(FlavorsGlobalValues.DialogColor).setDividerColor(
				FlavorsGlobalValues.DialogColor);
		if (create) {
			builder.setTitle(getString(R.string.add) + " "
					+ getString(R.string.dropcam));
		} else {
			builder.setTitle(getString(R.string.modify) + " "
					+ getString(R.string.dropcam));
		}
		builder.setCustomView(view);
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// A null listener here, overridden in onShow, keeps the button from dismissing the dialog
		// automatically, so validation errors stay visible.
		builder.setPositiveButton(getString(R.string.save), null);

		final AlertDialog dialog = builder.create();

		dialog.setCanceledOnTouchOutside(true);
		final EditText nome = (EditText) view.findViewById(R.id.name_edit);
		final EditText code = (EditText) view.findViewById(R.id.code_edit);
		final EditText user = (EditText) view.findViewById(R.id.user_edit);
		final EditText pass = (EditText) view.findViewById(R.id.pass_edit);
		CheckBox pass_show = (CheckBox) view.findViewById(R.id.showPassChk);
		final ImageView info_image = (ImageView) view
				.findViewById(R.id.info_image);
		Button infoButton = (Button) view.findViewById(R.id.info);
		infoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles only between VISIBLE and GONE; an INVISIBLE image is left as it is.
				if (info_image.getVisibility() == View.VISIBLE) {
					info_image.setVisibility(View.GONE);
				} else if (info_image.getVisibility() == View.GONE) {
					info_image.setVisibility(View.VISIBLE);
				}
			}
		});
		// With no camera (the usual add case), all four fields start empty.
		if (dropcam != null) {
			nome.setText(dropcam.getDropcamName());
			code.setText(dropcam.getdUid());
			user.setText(dropcam.getdUsername());
			pass.setText(dropcam.getdPassword());
		}
		pass_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					pass.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
				} else {
					pass.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				}
				// Changing the transformation method moves the cursor, so it is put back at the
				// end of the text.
				pass.setSelection(pass.getText().length());
			}
		});

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				// getButton returns the button only once the dialog is shown, which is why the
				// handler is attached here.
				saveButton = ((AlertDialog) dialog)
						.getButton(AlertDialog.BUTTON_POSITIVE);
				saveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					@TargetApi(Build.VERSION_CODES.HONEYCOMB)
					public void onClick(View v) {
						String dropcamname = nome.getText().toString().trim();
						String dropcamcode = code.getText().toString().trim();
						String dropcamuser = user.getText().toString().trim();
						String dropcampass = pass.getText().toString().trim();
						boolean error = validation(dropcamname, dropcamcode,
								dropcamuser, dropcampass);
						// -1 is used as the ID when no existing camera was supplied.
						int id = -1;
						if (dropcam != null) {
							id = dropcam.getID();
						}
						if (!error) {
							// The new object keeps the old ID, so a modify refers to the same
							// stored camera.
							dropcam = new LYT_DropcamObj(dropcamuser,
									dropcampass, id, dropcamname, dropcamcode);
							if (create) {
								// With no listener, nothing is reported and the dialog stays open.
								if (mListener != null) {
									mListener.OnDropcamCreate(dropcam, mDialogTag);
									dialog.dismiss();
								}
							} else {
								if (mListener != null) {
									mListener.OnDropcamModify(dropcam, mDialogTag);
									dialog.dismiss();
									if (lancia) {
										// Requires the listener to be a Context, such as the
										// hosting activity; any other listener type fails this
										// cast.
										Intent intent = new Intent(
												(Context) mListener,
												LytLiveActivityV2.class);
										intent.putExtra("CAM_ID",
												dropcam.getID());
										intent.putExtra("LIVE_TYPE", LytLiveActivityV2.LIVE_TYPE_DROPCAM);
										intent.putExtra("CAM_NAME",
												dropcam.getDescription());
										startActivity(intent);
									}
								}
							}
						}

					}

					// Checks all four fields instead of stopping at the first failure, and returns
					// true if any is empty. Each empty field gets an error mark, and focus ends on
					// the last empty one in the order name, code, user, password. For example, if
					// name and password are empty, both are flagged and focus lands on password.
					private boolean validation(String dropcamname,
							String dropcamcode, String dropcamuser,
							String dropcampass) {
						boolean error = false;
						if (dropcamname.length() == 0) {
							nome.requestFocus();
							nome.setError(getString(R.string.error));
							error = true;
						} else {
							nome.setError(null);
						}
						if (dropcamcode.length() == 0) {
							code.requestFocus();
							code.setError(getString(R.string.error));
							error = true;
						} else {
							code.setError(null);
						}
						if (dropcamuser.length() == 0) {
							user.requestFocus();
							user.setError(getString(R.string.error));
							error = true;
						} else {
							user.setError(null);
						}
						if (dropcampass.length() == 0) {
							pass.requestFocus();
							pass.setError(getString(R.string.error));
							error = true;
						} else {
							pass.setError(null);
						}

						return error;
					}
				});
			}
		});

		return dialog;
	}
}
