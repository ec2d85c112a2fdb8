/*
 * Shows a modal form for adding or editing a Foscam camera's name, IP address, port, credentials
 * and camera type, then hands the result to a listener. The newInstance methods store the camera,
 * listener, dialog tag and launch flag in static fields, and onCreateDialog reads them, so the
 * latest newInstance call decides what any instance shows and edits. onCreateDialog fills the form
 * from the stored camera, and the Save button validates the fields one at a time. A valid save
 * either builds a new camera object or updates the stored one and recodes the type suffix of its
 * ID. It then dismisses the dialog and reports the camera through OnFoscamObjModify.
 */
package com.valnofen.lytmobile.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.NumberKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.valnofen.alytuilib.R;
import com.valnofen.lyt.objects.entities.LYT_FoscamObj;
import com.valnofen.lytmobile.live.LytLiveActivityV2;
import com.valnofen.lytmobile.utilities.LYT_MobileUtilities;

import org.json.JSONException;

public class FoscamEditDialogFragment extends DialogFragment {
    public static final String FragmentTAG = FoscamEditDialogFragment.class.getSimpleName();

    /**
     * Shared by every instance; onAttach can fill it from the host activity, and onDetach clears
     * it only when it is that activity.
     */
    private static OnFoscamObjModifyListener mListener;
    private static String mDiaTag;
    /**
     * Null means a new camera is being created; the save handler assigns the object it builds
     * here, so later dialogs edit that same object until newInstance replaces it.
     */
    private static LYT_FoscamObj theLYTFoscamObj=null;
    /**
     * Passed to the listener on save; it copies SaveConnectClicked at that moment.
     */
    private boolean doConnection = false;
    private boolean SaveConnectClicked = false;
    private Button SaveBtn = null;

    public static final String EDIT_FOSCAM = "EDIT_FOSCAM";
    public static final String NEW_FOSCAM = "NEW_FOSCAM";
    public static final String ArgumentsTag = "ArgumentsTag";
    /**
     * When true, saving an existing camera also opens its live view; newInstance sets it on each
     * call.
     */
    public static boolean lancia = false;

    /**
     * Opens the form for a new camera, with no object to prefill and no live view launched.
     */
    public static FoscamEditDialogFragment newInstance(OnFoscamObjModifyListener l, String diaTag) {
        return newInstance(null,l,diaTag,false);
    }

    public static FoscamEditDialogFragment newInstance(LYT_FoscamObj foscam, OnFoscamObjModifyListener l, String diaTag, boolean l_lancia) {
        FoscamEditDialogFragment theD = new FoscamEditDialogFragment();
        lancia=l_lancia;
        theLYTFoscamObj=foscam;
        mDiaTag=diaTag;
        mListener=l;
        return theD;
    }

    /**
     * Removes a trailing three-character "-C1" or "-OT" type marker, for example "CAM7-OT" becomes
     * "CAM7", and returns any other ID unchanged; the ID must not be null.
     */
    private static String stripTypeSuffix(String id) {
        if (id.endsWith("-C1") || id.endsWith("-OT"))
            return id.substring(0, id.length() - 3);
        return id;
    }

    @Override
    public void onAttach(Activity activity) {
        // A listener given to newInstance takes precedence; the activity is used only when none
        // was set and it implements the interface.
        super.onAttach(activity);
        if (mListener == null && activity instanceof OnFoscamObjModifyListener)
            mListener = (OnFoscamObjModifyListener) activity;
    }

    @Override
    public void onDetach() {
        // A listener passed in explicitly stays set after detach; only the activity taken in
        // onAttach is released.
        if (mListener == getActivity())
            mListener = null;
        super.onDetach();
    }

    /**
     * Receives the saved camera, whether to connect to it, and the tag given to newInstance so the
     * caller can tell dialogs apart.
     */
    public interface OnFoscamObjModifyListener {
        void OnFoscamObjModify(LYT_FoscamObj theFoscam, boolean doConnection, String diaTag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context ctx = getActivity();

        LayoutInflater inflater = LayoutInflater.from(ctx);
        final View wholeView;
        wholeView = inflater.inflate(R.layout.lyt_foscam_mod_dialog,null);

        AlertDialog.Builder bu = new AlertDialog.Builder(getActivity());
        // Both buttons get null click listeners here; the Save handler is attached in onShow so a
        // validation failure can leave the dialog open instead of dismissing it.
        bu.setTitle(R.string.modify)
                .setView(wholeView)
                .setNegativeButton(R.string.cancel, null)
                .setNeutralButton(R.string.save, null);
        final AlertDialog dialog = bu.create();

        dialog.setCanceledOnTouchOutside(true);

        // Position 0 is a blank entry that the save handler rejects, which forces the user to pick
        // a type; positions 1 and 2 map to the "-C1" and "-OT" ID suffixes.
        String items[] = new String[] {"","C1","Other Camera"};
        final Spinner spnType = (Spinner)wholeView.findViewById(R.id.type_edit);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, items);
        spnType.setAdapter(dataAdapter);
        spnType.setSelection(0);


        final EditText nameText = (EditText)wholeView.findViewById(R.id.name_edit);
        if (theLYTFoscamObj!=null) nameText.setText(theLYTFoscamObj.getDescription());

        final EditText ipText = (EditText)wholeView.findViewById(R.id.ip_edit);
        if (theLYTFoscamObj!=null) ipText.setText(theLYTFoscamObj.getmURL());
        // Restricts typing to digits and dots, so host names cannot be entered; the format is
        // checked again on save with isIPAddress.
        ipText.setKeyListener(new NumberKeyListener() {
            protected char[] getAcceptedChars() {
                return new char[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '.'};
            }

            public int getInputType() {
                return InputType.TYPE_CLASS_TEXT;
            }
        });

        final EditText portEdText = (EditText)wholeView.findViewById(R.id.port_edit);
        if (theLYTFoscamObj!=null) portEdText.setText(theLYTFoscamObj.getmPort());

        final EditText passEdText = (EditText)wholeView.findViewById(R.id.pass_edit);
        if (theLYTFoscamObj!=null) passEdText.setText(theLYTFoscamObj.getmPassWord());

        final EditText usernameEdText = (EditText)wholeView.findViewById(R.id.user_edit);
        if (theLYTFoscamObj!=null) usernameEdText.setText(theLYTFoscamObj.getmUserName());

        // Looks up the same spinner as spnType and preselects it from the last three characters of
        // the stored ID, for example "A1B2-C1" selects position 1 and an ID without a known suffix
        // selects the blank entry.
        Spinner sp = (Spinner) wholeView.findViewById(R.id.type_edit);
        if(theLYTFoscamObj!=null) {
            String FoscamMAC = theLYTFoscamObj.getFoscamID();
            boolean isC1Foscam = FoscamMAC.substring(FoscamMAC.length()-3).equals("-C1");
            if (isC1Foscam) {
                sp.setSelection(1); //C1
            }else{
                if((FoscamMAC.substring(FoscamMAC.length()-3)).equals("-OT")){
                    sp.setSelection(2); //OT
                }else {
                    sp.setSelection(0); //NO C1
                }
            }
        }

        CheckBox showPassChk = (CheckBox) wholeView.findViewById(R.id.showPassChk);
        showPassChk.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Checked shows the password as plain text; unchecked masks it again.
                if (isChecked) {
                    passEdText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passEdText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

                // move cursor at the end of text
                passEdText.setSelection(passEdText.getText().length());
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The button exists only once the dialog is shown, so its listener is replaced
                // here; clicks then no longer dismiss the dialog by default.
                SaveBtn = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL);
                SaveBtn.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {

                            // The connect request covers one save only, because the flag is reset
                            // right after it is read.
                            if(SaveConnectClicked)
                                doConnection = true;
                            else
                                doConnection = false;

                            SaveConnectClicked = false;

                            String NewName = nameText.getText().toString().trim();
                            String NewIP = ipText.getText().toString().trim();
                            String NewPort = portEdText.getText().toString().trim();
                            String NewUsername = usernameEdText.getText().toString().trim();
                            String NewPass = passEdText.getText().toString().trim();
                            String NewType = spnType.getSelectedItem().toString();

                            // Fields are checked in order name, IP, port, username, type; the
                            // first invalid one gets focus and an error mark, and the later ones
                            // are not checked until it passes.
                            if(NewName.length() == 0) {
                                nameText.requestFocus();
                                nameText.setError(getString(R.string.error));}
                            else{
                                nameText.setError(null);
                            if(NewIP.length() == 0 || !LYT_MobileUtilities.isIPAddress(NewIP)) {
                                ipText.requestFocus();
                                ipText.setError(getString(R.string.error));}
                            else{
                                ipText.setError(null);
                            // Only the upper bound is checked, so "70000" is rejected while an
                            // empty field fails the length test first.
                            if(NewPort.length() == 0 || Integer.parseInt(NewPort) > 65535) {
                                portEdText.requestFocus();
                                portEdText.setError(getString(R.string.error));}
                            else{
                                portEdText.setError(null);
                                if(NewUsername.length() == 0) {
                                    usernameEdText.requestFocus();
                                    usernameEdText.setError(getString(R.string.error));}
                                else{
                                usernameEdText.setError(null);
                                if (NewType.length() == 0) {
                                    // A Spinner cannot carry an error itself, so the mark goes on
                                    // the text view showing the blank selection.
                                    TextView errorText = (TextView)spnType.getSelectedView();
                                    errorText.setError(getString(R.string.error));}
                                else{
                                    usernameEdText.setError(null);

                                        // A new camera has no ID yet, so its ID is the type suffix
                                        // alone.
                                        if (theLYTFoscamObj==null) {
                                            try {
                                                // The new ID is only the suffix, and -1 goes to the
                                                // constructor as its last argument; position 0 was
                                                // rejected above, so one of the two branches runs.
                                                if(spnType.getSelectedItem().equals("C1")) {
                                                    theLYTFoscamObj=new LYT_FoscamObj(
                                                            NewName, NewIP, NewUsername, NewPass, NewPort, "-C1", -1);
                                                }
                                                else{
                                                    // ArrayAdapter returns the position as the item ID,
                                                    // so 2 means "Other Camera".
                                                    if (spnType.getSelectedItemId()==2){
                                                        theLYTFoscamObj=new LYT_FoscamObj(
                                                                NewName, NewIP, NewUsername, NewPass, NewPort, "-OT", -1);
                                                    }
                                                }
                                            } catch (IllegalArgumentException e) {
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        else {
                                            // The stored object is changed in place, so any caller
                                            // holding the same reference sees the new values
                                            // before the callback runs.
                                            theLYTFoscamObj.setDescription(NewName);
                                            theLYTFoscamObj.setmURL(NewIP);
                                            theLYTFoscamObj.setmPort(NewPort);
                                            theLYTFoscamObj.setmUserName(NewUsername);
                                            theLYTFoscamObj.setmPassWord(NewPass);

                                            if(spnType.getSelectedItem().equals("C1")){
                                                // The suffix is added only when it is not already
                                                // there, so saving repeatedly does not stack "-C1"
                                                // or "-OT"; the other kind's suffix is replaced when
                                                // one kind is chosen.
                                                if(!((theLYTFoscamObj.getFoscamID()).substring(theLYTFoscamObj.getFoscamID().length()-3)).equals("-C1"))
                                                    theLYTFoscamObj.setFoscamID(stripTypeSuffix(theLYTFoscamObj.getFoscamID())+ "-C1");
                                            }
                                            else{
                                                // Example: an ID "CAM1-C1" switched to Other Camera
                                                // loses "-C1" through stripTypeSuffix and becomes
                                                // "CAM1-OT".
                                                if(spnType.getSelectedItemId()==2){
                                                    if(!((theLYTFoscamObj.getFoscamID()).substring(theLYTFoscamObj.getFoscamID().length()-3)).equals("-OT"))
                                                        theLYTFoscamObj.setFoscamID(stripTypeSuffix(theLYTFoscamObj.getFoscamID())+ "-OT");
                                                }
                                            }

                                            // Live view opens only when an existing camera is
                                            // edited, never when one is created; mListener must be
                                            // a Context for the Intent to be built.
                                            if (lancia) {
                                                Intent intent = new Intent((Context) mListener, LytLiveActivityV2.class);
                                                intent.putExtra("CAM_ID", theLYTFoscamObj.getID());
                                                intent.putExtra("LIVE_TYPE", LytLiveActivityV2.LIVE_TYPE_FOSCAM);
                                                intent.putExtra("CAM_NAME",theLYTFoscamObj.getDescription());
                                                startActivity(intent);
                                            }
                                        }

                                        // The dialog closes only on this path, after every field
                                        // has passed validation.
                                        dialog.dismiss();

                                        // Skipped when no listener is set or when creating a
                                        // camera failed, so a failed save closes the dialog
                                        // without reporting anything.
                                        if (mListener != null  && theLYTFoscamObj !=null)
                                            mListener.OnFoscamObjModify(theLYTFoscamObj,
                                                    doConnection,
                                                    mDiaTag);
                                    }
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
