/*
 * Shows a dialog that collects a new APN's name and address and passes them to a caller-supplied
 * listener. getInstance stores that listener in a static field, so the most recent call decides
 * which listener every instance uses. Cancel forwards to onNegativeButtonClick. OK is wired in
 * onShow so it can check that both fields are filled before dismissing and calling
 * onPositiveButtonClick.
 */
package com.torrinor.lytmobile.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.torrinor.lytmobile.R;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;

public class LytAPNCreateDialogFragment extends DialogFragment {
    public interface OnButtonClickListener {
        public void onNegativeButtonClick();

        public void onPositiveButtonClick(String name, String apn);
    }

    /**
     * Shared by all instances and set only through getInstance; it may be null, which the click
     * handlers check.
     */
    static OnButtonClickListener onButtonClickListener = null;

    public static LytAPNCreateDialogFragment getInstance(OnButtonClickListener listener) {
        LytAPNCreateDialogFragment dialogFragment = new LytAPNCreateDialogFragment();
        onButtonClickListener = listener;
        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        FlavorDialogBuilder builder = new FlavorDialogBuilder(getActivity());

        View wholeView = inflater.inflate(R.layout.lyt_apn_new_apn_dialog_layout, null);
        builder.setTitle(getString(R.string.apn_new_apn_dialog_title))
                .setDividerColor(FlavorsGlobalValues.DialogColor).setTitleColor(FlavorsGlobalValues.DialogColor)
                .setCustomView(wholeView)

                // the positive button's listener is set in onShow so the dialog stays open on invalid input
                .setPositiveButton(R.string.ok, null).setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onButtonClickListener != null) {
                            onButtonClickListener.onNegativeButtonClick();
                        }

                    }
                });

        AlertDialog dialog = builder.create();
        // Closing the dialog by an outside touch calls neither listener method, because only the
        // Cancel button reports a negative result.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            // getButton only returns the buttons once the dialog is shown, which is why the
            // positive handler is attached here.
            @Override
            public void onShow(final DialogInterface d) {

                ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // With no listener set, OK does nothing and the dialog stays open.
                        if (onButtonClickListener != null) {
                            EditText name = (EditText) ((AlertDialog) d).findViewById(R.id.apn_new_apn_name);
                            EditText apn = (EditText) ((AlertDialog) d).findViewById(R.id.apn_new_apn_apn);

                            // Either field empty shows a toast and keeps the dialog open; text
                            // made only of spaces passes because it is not trimmed. Otherwise the
                            // dialog is dismissed and the raw texts are passed on.
                            if (name.getText().toString().isEmpty() || apn.getText().toString().isEmpty()) {
                                Toast.makeText(getActivity(), "Please insert a valid name and apn address", Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                ((AlertDialog) d).dismiss();
                                onButtonClickListener.onPositiveButtonClick(name.getText().toString(), apn.getText().toString());
                            }
                        }

                    }
                });

            }
        });

        return dialog;
    }
}
