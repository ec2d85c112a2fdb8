/*
 * Asks for a username and password in a dialog and returns them, together with a save-password
 * flag and a tag, to the host activity. newInstance normalises its inputs and packs them into a
 * five-string argument array, which onCreateDialog unpacks by index to prefill the fields and cap
 * their lengths. The OK handler is attached in onShow, so an empty username keeps the dialog open
 * with an error.
 */
package com.valnofen.lytmobile.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.valnofen.alytuilib.R;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;

public class FoscamUsrPwdDialogFragment  extends DialogFragment 
{

	public static final String FragmentTAG = FoscamUsrPwdDialogFragment.class.getSimpleName();
	public static final String ArgumentsTag = "ArgumentsTag";

	/**
	 * Static and set by newInstance, so the last call sets the tag for every instance; it is
	 * passed back to the listener unchanged.
	 */
	private static String mDialogTag = "";
	
	public OnFoscomUsrPassDialogPositiveBtnClickListener mListener;

	public interface OnFoscomUsrPassDialogPositiveBtnClickListener 
	{
		public void onFoscomUsrPassDialogPositiveBtnClick(String username, String password, boolean savePassword, String dialogTag);
	}

	
	/**
	 * For example, newInstance(null, null, 0, "x", 20, "t") stores {"", "", "100", "x", "20"},
	 * because empty text becomes "" and a non-positive length becomes 100.
	 */
	public static FoscamUsrPwdDialogFragment newInstance(String dialogTitle,String DefaultUsername, int UserMaxLength, String DefaultPwd, int PwdMaxLength, String dialogTag) 
	{
		mDialogTag = dialogTag;
		FoscamUsrPwdDialogFragment fragmentInstance = new FoscamUsrPwdDialogFragment();
		Bundle bundle = new Bundle();
		
		dialogTitle = TextUtils.isEmpty(dialogTitle) ? "" : dialogTitle;		
		DefaultUsername = TextUtils.isEmpty(DefaultUsername) ? "" : DefaultUsername;	
		DefaultPwd = TextUtils.isEmpty(DefaultPwd) ? "" : DefaultPwd;		
		UserMaxLength = UserMaxLength <= 0 ? 100 : UserMaxLength;
		PwdMaxLength = PwdMaxLength <= 0 ? 100 : PwdMaxLength;

		// The index order must match the reads in onCreateDialog; the lengths are stored as
		// strings and parsed back with Integer.parseInt.
		String Arguments[] = new String[5]; 

		Arguments[0] = dialogTitle;
		Arguments[1] = DefaultUsername;
		Arguments[2] = UserMaxLength + "";
		Arguments[3] = DefaultPwd;
		Arguments[4] = PwdMaxLength + "";
		
		bundle.putStringArray(ArgumentsTag,Arguments);			    	
		fragmentInstance.setArguments(bundle);

		return fragmentInstance;
	}
	
public FoscamUsrPwdDialogFragment() {}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try 
		{
			mListener = (OnFoscomUsrPassDialogPositiveBtnClickListener) activity;
		} catch (ClassCastException e) 
		{
			throw new ClassCastException(activity.toString()
					+ "must implement Listener");
		}
	}

	
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		final Context ctx = getActivity();
    	
    	String Arguments[] = getArguments().getStringArray(ArgumentsTag);	
    	
    	final String dialogTitle = Arguments[0];
    	final String DefaultUsername = Arguments[1];
    	final int UserMaxLength = Integer.parseInt(Arguments[2]);
    	final String DefaultPwd = Arguments[3];
    	final int PwdMaxLength =  Integer.parseInt(Arguments[4]);
    	
    	FlavorDialogBuilder builder = new FlavorDialogBuilder(ctx);
		
		builder.setTitleColor(FlavorsGlobalValues.DialogColor).setDividerColor(FlavorsGlobalValues.DialogColor);
		
		LayoutInflater infl = LayoutInflater.from(ctx);
		View UsrPwdView = infl.inflate(R.layout.lyt_usr_pwd, null);
		builder.setCustomView(UsrPwdView);
		
		// An empty title falls back to the description string.
		if(TextUtils.isEmpty(dialogTitle))
		{
			builder.setTitle(R.string.description);
		}
		else
		{
			builder.setTitle(dialogTitle);
		}
		
		
		final EditText UsrEditText = (EditText) UsrPwdView.findViewById(R.id.editUsername);
		final EditText PwdEditText = (EditText) UsrPwdView.findViewById(R.id.editPwd);
		
		// The filters are set before setText, so a default longer than its cap is cut to the cap.
		InputFilter[] userFilterArray = new InputFilter[1];
		userFilterArray[0] = new InputFilter.LengthFilter(UserMaxLength);
		UsrEditText.setFilters(userFilterArray);
		
		InputFilter[] pwdFilterArray = new InputFilter[1];
		pwdFilterArray[0] = new InputFilter.LengthFilter(PwdMaxLength);
		PwdEditText.setFilters(pwdFilterArray);
		
		UsrEditText.setText(DefaultUsername);
		PwdEditText.setText(DefaultPwd);
		
		CheckBox showPassChk = (CheckBox) UsrPwdView.findViewById(R.id.showPassChk);
		
		showPassChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if (isChecked)
					PwdEditText.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
				else
					PwdEditText
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
				// Moves the cursor to the end after the masking changes, so typing continues at
				// the end.
				PwdEditText.setSelection( PwdEditText.getText().length() );
			}
		});

		final CheckBox savePassChk = (CheckBox) UsrPwdView.findViewById(R.id.savePassChk);
		
		savePassChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
			}
		});
		
		builder.setIcon(R.drawable.alert_icon)
		.setPositiveButton(R.string.ok,null)
		.setNegativeButton(R.string.cancel, null);
		

		final AlertDialog mAlterDialog = builder.create();	  
		mAlterDialog.setCanceledOnTouchOutside(true);

		mAlterDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(final DialogInterface dialog) 
			{			
				
				// getButton returns the button only after the dialog has been shown, which is why
				// this runs in onShow.
				Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
				
				b.setOnClickListener(new View.OnClickListener() 
				{						
					@Override
					public void onClick(View v) 
					{
						// Both values are trimmed, and only the username must be non-empty; an
						// empty password is accepted.
						String UsrStr = UsrEditText.getText().toString().trim();
						String PwdStr = PwdEditText.getText().toString().trim();



						if(!TextUtils.isEmpty(UsrStr))
						{
							InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(mAlterDialog.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

							UsrEditText.setError(null);
							// The dialog is dismissed before the listener runs; the save flag is
							// read from the checkbox at click time.
							dialog.dismiss();        					 					
							if(mListener != null)
							{
								mListener.onFoscomUsrPassDialogPositiveBtnClick(UsrStr,PwdStr, savePassChk.isChecked(), mDialogTag);
							}
						} 
						else 
						{
							// The error stays on the field and the dialog remains open until a
							// non-empty username is entered.
							UsrEditText.setError(getString(R.string.invalid));
						}
					}
				});
				
				
				
				
			}
		});
		
		return mAlterDialog;	  
	}
	
	
	
	

}
