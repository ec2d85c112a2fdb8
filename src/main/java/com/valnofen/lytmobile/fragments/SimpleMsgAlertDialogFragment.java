/*
 * Shows a two-button alert dialog with a title, message and icon, and reports each button press or
 * a cancel to caller-supplied listeners, passing back the tag given at creation. newInstance
 * stores the listeners and the tag in static fields and the four texts in the fragment arguments.
 * onCreateDialog reads the texts back, fills empty ones from string resources and builds the
 * dialog through FlavorDialogBuilder. Because the listeners and the tag are static, every instance
 * shares them, and each newInstance call replaces those of any earlier dialog of this class.
 */
package com.valnofen.lytmobile.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.valnofen.alytuilib.R;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;

public class SimpleMsgAlertDialogFragment extends DialogFragment
{
	public static final String FragmentTAG = SimpleMsgAlertDialogFragment.class.getSimpleName();
	public static final String ArgumentsTag = "ArgumentsTag";
	
	/**
	 * Set only by newInstance and may be null, so every callback checks for null before use.
	 */
	private static OnSimpleMsgAlertDialogPositiveButtonClickListener mPositiveBtnListener;
	private static OnSimpleMsgAlertDialogNegativeButtonClickListener mNegativeBtnListener;
	private static OnSimpleMsgAlertDialogCancelListener mCancelListener;
	
	private static String mDialogTag = "";
	
	public static SimpleMsgAlertDialogFragment newInstance(String dialogTitle, String dialogMsg, String posBtnTxt, String negBtnTxt, OnSimpleMsgAlertDialogPositiveButtonClickListener positiveBtnListener, OnSimpleMsgAlertDialogNegativeButtonClickListener negativeBtnListener, OnSimpleMsgAlertDialogCancelListener dialogCancelListener, String dialogTag)
	{
		SimpleMsgAlertDialogFragment fragmentInstance = new SimpleMsgAlertDialogFragment();
		mDialogTag = dialogTag;
		mPositiveBtnListener = positiveBtnListener;
		mNegativeBtnListener = negativeBtnListener;
		mCancelListener = dialogCancelListener; 
		// Null or empty texts are stored as "", so the array always holds four entries in the
		// order title, message, positive label, negative label, and onCreateDialog reads them by
		// that index.
		String[] ArgumentsArray = {	TextUtils.isEmpty(dialogTitle) ? "" : dialogTitle,
									TextUtils.isEmpty(dialogMsg) ? "" : dialogMsg,
									TextUtils.isEmpty(posBtnTxt) ? "" : posBtnTxt,
									TextUtils.isEmpty(negBtnTxt) ? "" : negBtnTxt};

		Bundle bundle = new Bundle();
		bundle.putStringArray(ArgumentsTag, ArgumentsArray);
		fragmentInstance.setArguments(bundle);
		
		return fragmentInstance;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}
	
	@Override
	public void onCancel(DialogInterface dialog)
	{
		super.onCancel(dialog);
		
		// Reached when the dialog is cancelled, for example by a back press or, with the
		// outside-touch setting below, a tap outside it; button presses go to their own listeners
		// instead.
		if(mCancelListener != null)
			mCancelListener.OnSimpleMsgAlertDialogCancel(mDialogTag);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		String[] arguments = getArguments().getStringArray(ArgumentsTag);
		
		// Each empty text falls back to a resource, so newInstance(null, null, null, null, ...)
		// yields the delete title, the are_you_sure message and the ok and no buttons.
		if (TextUtils.isEmpty(arguments[0]))
			arguments[0] = getActivity().getString(R.string.delete);
		
		if (TextUtils.isEmpty(arguments[1]))
			arguments[1] = getActivity().getString(R.string.are_you_sure);
		
		if (TextUtils.isEmpty(arguments[2]))
			arguments[2] = getActivity().getString(R.string.ok);
		
		if (TextUtils.isEmpty(arguments[3]))
			arguments[3] = getActivity().getString(R.string.no);

		FlavorDialogBuilder builder = new FlavorDialogBuilder(getActivity());
		builder.setTitle(arguments[0]).setTitleColor(FlavorsGlobalValues.DialogColor).setDividerColor(FlavorsGlobalValues.DialogColor)
		.setIcon(R.drawable.alert_icon)
		.setMessage(arguments[1])
		.setPositiveButton(arguments[2], new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				if(mPositiveBtnListener != null)
					mPositiveBtnListener.onSimpleMsgAlertDialogPositiveButtonClick(mDialogTag);
			}
		})
		.setNegativeButton(arguments[3], new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				if(mNegativeBtnListener != null)
					mNegativeBtnListener.onSimpleMsgAlertDialogNegativeButtonClick(mDialogTag);
			}
		});

		AlertDialog dialog = builder.create();
		// A touch outside the dialog cancels it, which ends in onCancel and the cancel listener.
		dialog.setCanceledOnTouchOutside(true);
		
		return dialog;
	}
	
	public interface OnSimpleMsgAlertDialogPositiveButtonClickListener
	{
		/**
		 * onSimpleMsgAlertDialogPositiveButtonClick method invoked on OK button press
		 * @param mDialogTag the dialog TAG
		 * 
		 */
		public void onSimpleMsgAlertDialogPositiveButtonClick(String mDialogTag);
	}
	
	public interface OnSimpleMsgAlertDialogNegativeButtonClickListener
	{
		/**
		 * onSimpleMsgAlertDialogNegativeButtonClick method invoked on negative button press
		 * @param DialogTag the dialog TAG
		 * 
		 */
		public void onSimpleMsgAlertDialogNegativeButtonClick(String DialogTag);
	}
	
	public interface OnSimpleMsgAlertDialogCancelListener
	{
		/**
		 * OnSimpleMsgAlertDialogCancel method invoked on Cancel event
		 * @param DialogTag the dialog TAG
		 * 
		 */
		public void OnSimpleMsgAlertDialogCancel(String DialogTag);
	}
}
