/*
 * Shows an editable form for one installation's name, IP, port and password, and writes the
 * accepted values back into the object it was given. newInstance or newInstance2 must run first,
 * because they put the object, listener, dialog tag and optional error text into static fields
 * that onCreateDialog and its click handlers read. The Save & Connect button sets a flag and then
 * clicks Save, so both buttons share one validation chain. That chain checks name, IP, port and
 * password in that order, and only a full pass updates the object, dismisses the dialog and
 * notifies the listener. A copy-IP checkbox mirrors the IP into the name, and its state is kept in
 * shared preferences.
 */
package com.valnofen.lytmobile.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.NumberKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.valnofen.alytuilib.R;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.obj.LYTMobileImpiantiObj;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;
import com.valnofen.lytmobile.utilities.LYT_MobileUtilities;

public class ImpiantiEditDialogFragment extends DialogFragment {

	public static final String FragmentTAG = ImpiantiEditDialogFragment.class.getSimpleName();
	public static final String ArgumentsTag = "ArgumentsTag";
	/**
	 * These fields are static, so every new instance overwrites what any existing instance of this
	 * dialog reads.
	 */
	private static LYTMobileImpiantiObj theLYTMobileImpiantiObj = null;
	private static OnImpiantiModifyListener mListener = null;
	private static String mDiaTag = null;
    private boolean modifyNotAdd;
    private boolean doConnection = false;
	private static String errore = null;
    /**
     * Set by the positive button just before it delegates to Save, so the Save handler can tell
     * which button started the save.
     */
    private boolean SaveConnectClicked = false;
    private Button SaveConnectBtn = null;
    private Button SaveBtn = null;

	public static ImpiantiEditDialogFragment newInstance(
			LYTMobileImpiantiObj aLYTMobileImpiantiObj,
            ImpiantiEditDialogFragment.OnImpiantiModifyListener listener,  String dialogTag) {

		ImpiantiEditDialogFragment fragmentInstance = new ImpiantiEditDialogFragment();
		theLYTMobileImpiantiObj = aLYTMobileImpiantiObj;
		mDiaTag = dialogTag;
		mListener = listener ;
        // The listener is used at once, so it must not be null; dialogFinish(false) marks the
        // dialog as not yet confirmed.
        mListener.dialogFinish(false);
		errore = null;
		return fragmentInstance;
	}

	/**
	 * Same as newInstance but also takes an error text, which is shown on the password field and
	 * stops dialogFinish(true) from being sent on success.
	 */
	public static ImpiantiEditDialogFragment newInstance2(
			LYTMobileImpiantiObj aLYTMobileImpiantiObj, ImpiantiEditDialogFragment.OnImpiantiModifyListener listener,String dialogTag ,String error ) {

		ImpiantiEditDialogFragment fragmentInstance = new ImpiantiEditDialogFragment();
		theLYTMobileImpiantiObj = aLYTMobileImpiantiObj;
		mDiaTag = dialogTag;
		mListener = listener ;
		mListener.dialogFinish(false);
		errore = error;
		return fragmentInstance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored by the system after the process ended: the static state that
		// newInstance set is gone, so the dialog closes instead of being built.
		if (theLYTMobileImpiantiObj == null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Context ctx = getActivity();
		// The copy-IP choice persists under "lyt_mobile_copy_ip", defaults to false, and is
		// written back each time the checkbox is clicked.
		final SharedPreferences prefs = ctx.getSharedPreferences("lyt_mobile_shared_prefs", Context.MODE_PRIVATE);
		final boolean CopyIPOpt = prefs.getBoolean("lyt_mobile_copy_ip", false);

		LayoutInflater inflater = LayoutInflater.from(ctx);
		View wholeView = inflater.inflate(R.layout.lyt_impianti_mod_dialog, null);
		FlavorDialogBuilder alterDialogBuilder = new FlavorDialogBuilder(
				getActivity());

		alterDialogBuilder.setTitleColor(FlavorsGlobalValues.DialogColor)
		.setDividerColor(FlavorsGlobalValues.DialogColor)
		.setTitle(getResources().getString(R.string.modify))
		.setCustomView(wholeView)
		.setNegativeButton(R.string.cancel, null)
        .setNeutralButton(R.string.save,null)
        .setPositiveButton(R.string.save_n_connect, null);
		final AlertDialog dialog = alterDialogBuilder.create();
		dialog.setCanceledOnTouchOutside(true);
		final TextView view = (TextView)wholeView.findViewById(R.id.pass);
		final EditText nameText = (EditText) wholeView.findViewById(R.id.impianti_name_edit);
		nameText.setText(theLYTMobileImpiantiObj.getImpiantiName());
        // modifyNotAdd is only set through setModifyMode, which must run before the dialog is
        // created for the name field to be locked.
        if(modifyNotAdd == true)
        {
            nameText.setEnabled(false);
        }
        final CheckBox copyIpChkBox = (CheckBox) wholeView.findViewById(R.id.copy_ip);

		final EditText ipText = (EditText) wholeView.findViewById(R.id.impianti_ip_edit);

		ipText.setText(theLYTMobileImpiantiObj.getImpiantiIP());
        ipText.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                if(copyIpChkBox.isChecked()){
                    nameText.setText(ipText.getText().toString());
                }
                
            }
        });
		// Only digits and '.' are accepted. The reported input type stays TYPE_CLASS_TEXT so the
		// keyboard can still offer the dot.
		ipText.setKeyListener(new NumberKeyListener() {
			public int getInputType() {
				return InputType.TYPE_CLASS_TEXT;
			}

			@Override
			protected char[] getAcceptedChars() {
				char[] numberChars = { '1', '2', '3', '4', '5', '6', '7', '8',
						'9', '0', '.' };
				return numberChars;
			}
		});

        final EditText portText = (EditText) wholeView.findViewById(R.id.impianti_port_edit);
        // The int port is turned into text by concatenation with an empty string.
        portText.setText("" + theLYTMobileImpiantiObj.getImpiantiPort());


        final EditText passText = (EditText) wholeView.findViewById(R.id.impianti_pass_edit);
        passText.setText(theLYTMobileImpiantiObj.getImpiantiPassword());
		// An error passed through newInstance2 is shown on the password field, which also takes
		// focus.
		if(errore != null)
		{
			passText.requestFocus();
			passText.setError(errore);
		}

        copyIpChkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Locks the name to the IP and puts the IP cursor at the end; the name length is
                // used because after the copy it equals the IP length.
                if(copyIpChkBox.isChecked()){
                    nameText.setText(ipText.getText());
                    ipText.requestFocus();
                    ipText.setSelection(nameText.getText().length());
                    nameText.setEnabled(false);
                }else{
                    nameText.setEnabled(true);
                    nameText.requestFocus();
                    nameText.setSelection(nameText.getText().length());
                }
                // commit writes the preference synchronously, so the next dialog reads the current
                // choice.
                SharedPreferences.Editor editor = prefs.edit();

                editor.putBoolean("lyt_mobile_copy_ip", copyIpChkBox.isChecked());
                editor.commit();
            }
        });

        CheckBox showPassChk = (CheckBox) wholeView.findViewById(R.id.showPassChk);
        showPassChk.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    passText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Moves the cursor back to the end after the masking changes.
                passText.setSelection(passText.getText().length());
            }
        });

		// getButton only returns the buttons once the dialog is shown. Replacing their click
		// listeners here also skips AlertDialog's automatic dismiss, so a failed check keeps the
		// dialog open.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
                SaveConnectBtn = ((AlertDialog) dialog)
                        .getButton(DialogInterface.BUTTON_POSITIVE);
                SaveBtn = ((AlertDialog) dialog)
                        .getButton(DialogInterface.BUTTON_NEUTRAL);

                SaveConnectBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
                       SaveConnectClicked = true;
                       // Runs the Save handler with the flag already set, reusing its validation
                       // instead of repeating it.
                       SaveBtn.performClick();
                    }
                });

                SaveBtn.setOnClickListener(new View.OnClickListener()
                {

					@Override
					public void onClick(View v) {
                        if(SaveConnectClicked == true)
                        {
                            doConnection = true;
                        }
                        else
                        {
                            doConnection = false;
                        }
						String NewImpiantiName = nameText.getText().toString().trim();
						String NewimpiantiIP = ipText.getText().toString().trim();
						String NewPass = passText.getText().toString().trim();
						String NewPort = portText.getText().toString().trim();

						// The checks run in a fixed order, and the first failure focuses its field
						// and stops the rest. An empty name is allowed when copy-IP is on.
						if (copyIpChkBox.isChecked() == false && NewImpiantiName.length() == 0) {
							nameText.requestFocus();
							nameText.setError(getString(R.string.error));
						} else {
							nameText.setError(null);
							if (NewimpiantiIP.length() == 0 ||
                                    LYT_MobileUtilities.isIPAddress(NewimpiantiIP) == false)
                            {
								ipText.requestFocus();
								ipText.setError(getString(R.string.error));
							} else {
								ipText.setError(null);
                                // Port must be non-empty and at most 65535: "8080" passes, "70000"
                                // is rejected.
                                if(NewPort.length() == 0 || Integer.parseInt(NewPort) > 65535)
                                {
                                    portText.requestFocus();
                                    portText.setError(getString(R.string.error));
                                } else {
									portText.setError(null);
                                    if(NewPass.length() == 0)
                                    {
										passText.requestFocus();
										passText.setError(getString(R.string.error));
									}
									else {
										// The fields are written into the same object instance the
										// caller passed in, so the caller sees the changes through
										// its own reference as well as the callback.
										theLYTMobileImpiantiObj.setTmpAccess(false);
										theLYTMobileImpiantiObj.setImpiantiPassword(NewPass);
										passText.setError(null);
										theLYTMobileImpiantiObj.setImpiantiName(NewImpiantiName);
										theLYTMobileImpiantiObj.setImpiantiIP(NewimpiantiIP);
										theLYTMobileImpiantiObj.setImpiantiPort(Integer.parseInt(NewPort));

										// When the dialog was opened with an error text,
										// confirmation is not reported through dialogFinish.
										if(errore == null) {
                                            mListener.dialogFinish(true);
                                        }
										dialog.dismiss();

                                        if (mListener != null)
                                        {
                                            // The save choice is 1 for plain Save and 0 for Save &
                                            // Connect. The modify flag sent next is always the
                                            // literal true.
                                            if(SaveConnectClicked == false) {
                                                mListener.setSaveChoice(true,1);

                                            } else {
                                                mListener.setSaveChoice(true,0);

                                            }
												mListener.OnImpiantiModify(theLYTMobileImpiantiObj, true, mDiaTag);

                                        }
									}
								}
							}
						}


					}
				});

			}
		});
		// performClick toggles the box and runs its click handler, applying the same copy, lock
		// and preference steps as a user tap.
		if(CopyIPOpt == true)
        {
              copyIpChkBox.performClick();
        }
		return dialog;
	}

    /**
     * This value is held per instance, not statically, so it must be set on the instance that gets
     * shown.
     */
    public void setModifyMode(boolean modifyMode)
    {
        modifyNotAdd = modifyMode;
    }

	/**
	 * Of these callbacks, the dialog calls dialogFinish, setSaveChoice and OnImpiantiModify.
	 */
	public static interface OnImpiantiModifyListener {
		public void OnImpiantiModify(LYTMobileImpiantiObj impiantiObj,
				boolean modifyNotAdd, String dialogTag);
		public void DoLYTConnectionUtility(boolean isModify);
        public void setSaveChoice(boolean NewImpiant, int saveChoice);
		public void dialogFinish(boolean isConfirm);
		public int getSaveChoice();
    }

}
