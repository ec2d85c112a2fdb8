/*
 * Shows a two-page dialog: the first page lists Wifi networks and the second collects a password
 * and, when DHCP is off, a static IP, gateway, mask and two DNS addresses. Tapping a row flips to
 * the second page and turns the negative button from refresh into back. The positive button
 * validates the input, dismisses the dialog, builds a LYT_WifiDataObj and asks for confirmation in
 * a second dialog. Only after that confirmation does the hosting activity, which must implement
 * OnWifiSettingfinishListener, receive the data together with the dialog tag.
 */
package com.torrinor.lytmobile.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.torrinor.lytmobile.R;
import com.torrinor.lytmobile.adapters.WiFiListAdapter;
import com.valnofen.lyt.objects.entities.LYT_WifiDataObj;
import com.valnofen.lyt.objects.entities.LYT_WifiNetworkObj;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;
import com.valnofen.lytmobile.utilities.LYT_MobileUtilities;

import java.util.ArrayList;

/**
 * Dialog that lets the user pick a Wifi network and enter its password and IP settings.
 */
public class WifiSettingDialogFragment extends DialogFragment {

    public final static String FragmentTAG = WifiSettingDialogFragment.class.getSimpleName();

    // Static args keys
    public static final String ArgumentsTag = "ArgumentsTag";
    /**
     * Keys of the arguments bundle, written in newInstance and read back in onCreate.
     */
    private static final String ArgDialogTag = "ArgDialogTag";
    private static final String ArgDialogTitle = "ArgDialogTitle";
    private static final String ArgAPMode = "ArgAPMode";
    /**
     * Set in onAttach; being static, the most recently attached activity receives the callbacks of
     * every instance.
     */
    private static OnWifiSettingfinishListener mListener;

    //Dialog tag
    private static String mDialogTag = "";
    private static String mDialogTitle = "";
    /**
     * The same list is given to the adapter and indexed on row click, so row positions map
     * straight to entries; it is not stored in the arguments and exists only in this static field.
     */
    private static ArrayList<LYT_WifiNetworkObj> mWifiList;
    /**
     * Created in onCreateDialog; the button handlers, title changes and refresh callbacks all act
     * on this dialog.
     */
    AlertDialog mAlertDialog;

    /**
     * Set when a row is tapped; the OK handler writes the password into it and wraps it in the
     * result.
     */
    private LYT_WifiNetworkObj theLYT_WifiNetworkObj;

    /**
     * Holds the two pages: the network list at index 0 and the settings form at index 1.
     */
    ViewFlipper mViewFlipper;

    /**
     * Container of the static IP fields; visible only while use_dhcp is false.
     */
    private LinearLayout dhcpsettings;

    /**
     * Starts true, matching the hidden static fields; only the DHCP checkbox changes it, and it
     * picks which branch the OK handler validates.
     */
    private boolean use_dhcp = true;

    //State of the central, AP mode or not
    private static boolean centralIsInAPMode = false;

    /**
     * Public static constructor. Create instance with dialog title and tag
     */
    public static WifiSettingDialogFragment newInstance(String dialogTitle, String dialogTag, ArrayList<LYT_WifiNetworkObj> wifiList, boolean APMode) {

        // The title, tag and AP mode are kept in the fragment arguments and copied into static
        // fields, so every instance shares them and the most recently created instance decides
        // them for all. The list is kept only in a static field.
        WifiSettingDialogFragment fragmentInstance = new WifiSettingDialogFragment();

        // The framework recreates fragments with their arguments, so onCreate can restore title,
        // tag and AP mode from here.
        Bundle args = new Bundle();
        args.putString(ArgDialogTag, dialogTag);
        args.putString(ArgDialogTitle, dialogTitle);
        args.putBoolean(ArgAPMode, APMode);
        fragmentInstance.setArguments(args);

        mDialogTag = dialogTag;
        mDialogTitle = dialogTitle;
        mWifiList = wifiList;
        centralIsInAPMode = APMode;

        return fragmentInstance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Throws ClassCastException if the host does not implement the interface; it is
            // rethrown with a message naming the activity.
            mListener = (OnWifiSettingfinishListener) activity;
        } catch (ClassCastException e) {

            // The hosting activity does not implemented our interface
            throw new ClassCastException(activity.toString() + "must implement Listener");

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When arguments exist they overwrite the static values, falling back to "" and false for
        // missing keys.
        Bundle args = getArguments();
        if (args != null) {
            mDialogTag = args.getString(ArgDialogTag, "");
            mDialogTitle = args.getString(ArgDialogTitle, "");
            centralIsInAPMode = args.getBoolean(ArgAPMode, false);
        }
        // The list is not in the arguments; if the static field is null an empty list is used so
        // the adapter gets a non-null list and the empty view shows.
        if (mWifiList == null) {
            mWifiList = new ArrayList<LYT_WifiNetworkObj>();
        }
    }

    /**
     * Stay null until onShow fetches them; the row click and back listeners dereference them, so
     * they rely on the dialog having been shown first.
     */
    private Button dialogPositiveBtn = null;
    private Button dialogNegativeBtn = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        View wholeView = inflater.inflate(R.layout.lyt_wifi_setting_dialog, null);

        // We want to the dialog to be colored based on the project type so need to use custom dialog for dividers
        FlavorDialogBuilder builder = new FlavorDialogBuilder(getActivity());

        // Positive and negative get null listeners here; their real behaviour is attached in
        // onShow once the buttons exist.
        builder.setTitle(mDialogTitle).setDividerColor(FlavorsGlobalValues.DialogColor).setTitleColor(FlavorsGlobalValues.DialogColor).setCustomView(wholeView).setPositiveButton(R.string.ok, null).setNegativeButton(R.string.back, null).setNeutralButton(R.string.cancel, null);

        mAlertDialog = builder.create();

        // A touch outside the dialog cancels it.
        mAlertDialog.setCanceledOnTouchOutside(true);

		/*
         * Step 1 to choice the Wifi Network from the list.
		 */
        mViewFlipper = (ViewFlipper) wholeView.findViewById(R.id.viewFlipper);

        // Inflated against the flipper only for layout parameters (attachToRoot false); it is
        // attached later with addView.
        View step_1_view = inflater.inflate(R.layout.lyt_wifi_list, mViewFlipper, false);

        ListView mlistView = (ListView) step_1_view.findViewById(android.R.id.list);
        TextView mEmptyView = (TextView) step_1_view.findViewById(android.R.id.empty);
        // The empty view replaces the list whenever the adapter has no rows.
        mlistView.setEmptyView(mEmptyView);

        mlistView.setAdapter(new WiFiListAdapter(getActivity(), mWifiList));

        mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes mWifiList directly because the adapter was built from that
                // same list.
                theLYT_WifiNetworkObj = mWifiList.get(position);

                // Left-sliding animations mark moving forward; the back listener uses the
                // right-sliding pair.
                mViewFlipper.setInAnimation(getActivity(), R.anim.slide_in_left);
                mViewFlipper.setOutAnimation(getActivity(), R.anim.slide_out_left);

                mViewFlipper.showNext();

                // The title becomes the chosen SSID; going back restores mDialogTitle.
                mAlertDialog.setTitle(theLYT_WifiNetworkObj.getSsid());

                // The negative button is repurposed from refresh to back while the form page is
                // shown.
                dialogNegativeBtn.setOnClickListener(getGoBackButtonListener());

                dialogNegativeBtn.setText(R.string.back);
                dialogNegativeBtn.setVisibility(View.VISIBLE);

                // The positive button is hidden on the list page and revealed only on the form
                // page.
                dialogPositiveBtn.setVisibility(View.VISIBLE);

            }
        });

		/*
         * Step 2. input password or other Wifi information
		 */
        View step_2_view = inflater.inflate(R.layout.lyt_wifi_info_config, mViewFlipper, false);

        final EditText editPassword = (EditText) step_2_view.findViewById(R.id.editTextPassword);
        final EditText editIP = (EditText) step_2_view.findViewById(R.id.editTextIP);
        final EditText editGateway = (EditText) step_2_view.findViewById(R.id.editTextGateway);
        final EditText editMask = (EditText) step_2_view.findViewById(R.id.editTextMask);
        final EditText editDNS_1 = (EditText) step_2_view.findViewById(R.id.editTextDNS1);
        final EditText editDNS_2 = (EditText) step_2_view.findViewById(R.id.editTextDNS2);

        CheckBox cbxShowPwd = (CheckBox) step_2_view.findViewById(R.id.show_password);
        CheckBox cbxUseDhcp = (CheckBox) step_2_view.findViewById(R.id.use_dhcp);

        dhcpsettings = (LinearLayout) step_2_view.findViewById(R.id.dhcpsetting);
        // Hidden at start to match use_dhcp being true.
        dhcpsettings.setVisibility(View.GONE);

        //set the dialog keyboard always popup
        editPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Fires on both gaining and losing focus; posting queues the keyboard request on
                // the UI thread so it runs after the current event is handled.
                editPassword.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(editPassword, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });
        // Focusing the password field at build time triggers the listener above so the keyboard
        // appears.
        editPassword.requestFocus();


        cbxShowPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    editPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    editPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

                // Switching the transformation method touches the text display, so the caret is
                // put back at the end of the password.
                editPassword.setSelection(editPassword.getText().length());
            }
        });

        cbxUseDhcp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means DHCP: the static fields are hidden; unchecked shows them.
                use_dhcp = isChecked;
                if (use_dhcp) {
                    dhcpsettings.setVisibility(View.GONE);
                } else {
                    dhcpsettings.setVisibility(View.VISIBLE);
                }
            }
        });


        // Add order sets the page indices: the list is shown first, and showNext or showPrevious
        // move between the two.
        mViewFlipper.addView(step_1_view);
        mViewFlipper.addView(step_2_view);

        // We need to overwrite default behavior of buttons to prevent Dismiss on click before the data validation
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                // The dialog buttons exist only once it is shown, so they are fetched here.
                dialogPositiveBtn = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

                dialogNegativeBtn = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                // Initial list-page state: negative refreshes the list and positive is invisible.
                dialogNegativeBtn.setOnClickListener(getRefreshButtonListener());

                dialogNegativeBtn.setText(getString(R.string.refresh));
                dialogNegativeBtn.setVisibility(View.VISIBLE);

                dialogPositiveBtn.setVisibility(View.INVISIBLE);

                // Returning early leaves the dialog open with an error shown on the first failing
                // field; the dialog is dismissed explicitly only once every check has passed.
                dialogPositiveBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        String pwdStr = editPassword.getText().toString();
                        String gatewayStr = editGateway.getText().toString();
                        String MaskStr = editMask.getText().toString();
                        String dns1Str = editDNS_1.getText().toString();
                        String dns2Str = editDNS_2.getText().toString();
                        String IPStr = editIP.getText().toString();

                        LYT_WifiDataObj LYT_WifiDataObjTmp;

                        /*
                        *   verify the user input data.
                        *   with DHCP the LYT_WifiData gets placeholder values, just for reference:
                        *   set IP = "192.168.0.100"
                        *   set Mask = 24
                        *   set Gateway= "192.168.0.1"
                        *   set DNS1 = "8.8.8.8"
                        *   set DNS2 = "8.8.4.4"
                        */
                        if (use_dhcp == false) {

                            // Fields are checked in order IP, gateway, mask, DNS1, DNS2, password;
                            // the first failure returns, so later fields keep whatever error state
                            // they had.
                            if (TextUtils.isEmpty(IPStr) || !LYT_MobileUtilities.isIPAddress(IPStr)) {
                                editIP.setError(getActivity().getString(R.string.error));
                                return;
                            } else {
                                editIP.setError(null);
                            }

                            if (TextUtils.isEmpty(gatewayStr) || !LYT_MobileUtilities.isIPAddress(gatewayStr)) {
                                editGateway.setError(getActivity().getString(R.string.error));
                                return;
                            } else {
                                editGateway.setError(null);
                            }

                            // The mask is a prefix length from 1 to 32: "24" passes, while "0" or
                            // "33" is rejected.
                            if (TextUtils.isEmpty(MaskStr) || Integer.parseInt(MaskStr) < 1 || Integer.parseInt(MaskStr) > 32) {
                                editMask.setError(getActivity().getString(R.string.error));
                                return;
                            } else {
                                editMask.setError(null);
                            }

                            if (TextUtils.isEmpty(dns1Str) || !LYT_MobileUtilities.isIPAddress(dns1Str)) {
                                editDNS_1.setError(getActivity().getString(R.string.error));
                                return;
                            } else {
                                editDNS_1.setError(null);
                            }

                            if (TextUtils.isEmpty(dns2Str) || !LYT_MobileUtilities.isIPAddress(dns2Str)) {
                                editDNS_2.setError(getActivity().getString(R.string.error));
                                return;
                            } else {
                                editDNS_2.setError(null);
                            }
                            // Validate password
                            if (TextUtils.isEmpty(pwdStr) || pwdStr.length() < 8) {
                                // A password needs at least 8 characters: "abc1234" (7) is
                                // rejected, "abc12345" accepted.
                                editPassword.setError(getActivity().getString(R.string.error));
                                return;
                            } else {
                                editPassword.setError(null);
                            }


                            // The main dialog closes before the warning appears, so cancelling the
                            // warning does not bring it back.
                            mAlertDialog.dismiss();

                            // Writes the password into the selected object, which is also the
                            // entry held in mWifiList.
                            theLYT_WifiNetworkObj.setPassword(pwdStr);

                            // The first of the three trailing flags is false here and true in the
                            // DHCP branch.
                            LYT_WifiDataObjTmp = new LYT_WifiDataObj(IPStr, Integer.parseInt(MaskStr), gatewayStr, dns1Str, dns2Str, theLYT_WifiNetworkObj, false, false, false);

                        } else {
                            // Validate password
                            if (TextUtils.isEmpty(pwdStr) || pwdStr.length() < 8) {
                                editPassword.setError(getActivity().getString(R.string.error));
                                return;
                            } else {
                                editPassword.setError(null);
                            }


                            mAlertDialog.dismiss();

                            theLYT_WifiNetworkObj.setPassword(pwdStr);
                            // With DHCP the empty static fields are ignored and the fixed values
                            // listed above are passed instead.
                            LYT_WifiDataObjTmp = new LYT_WifiDataObj("192.168.0.100", 24, "192.168.0.1", "8.8.8.8", "8.8.4.4", theLYT_WifiNetworkObj, true, false, false);
                        }
                        // Reached only after validation passed, and both branches have assigned
                        // LYT_WifiDataObjTmp.
                        showWarningDialog(LYT_WifiDataObjTmp);
                    }
                });

            }
        });
        return mAlertDialog;
    }

    /**
     * Confirmation step: OK forwards the data and tag to the listener, while cancel only closes
     * this warning, so nothing is delivered and the main dialog, already dismissed, stays closed.
     */
    private void showWarningDialog(final LYT_WifiDataObj lYT_WifiDataObjTmp) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.warning));
        builder.setMessage(R.string.disconnect_warning);
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The static listener and tag are read at click time, so they reflect the
                        // latest attach and newInstance calls.
                        mListener.OnWifiSettingfinish(lYT_WifiDataObjTmp, mDialogTag);
                    }
                });
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });

        AlertDialog Wfdialog = builder.create();
        Wfdialog.show();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity
     */
    public interface OnWifiSettingfinishListener {

        /**
         * Called only after the user confirms the disconnect warning, with the tag passed to
         * newInstance.
         */
        void OnWifiSettingfinish(LYT_WifiDataObj wifiData, String dialogTag);

        /**
         * Called by the refresh button when AP mode is off, with the main dialog so the host can
         * act on it.
         */
        void onRefreshWifiList(AlertDialog dialog);

        /**
         * Called by the refresh button instead of onRefreshWifiList when AP mode is on.
         */
        void onRefreshWifiListAPMode(AlertDialog dialog);
    }

    /**
     * Builds a fresh listener each time; it reads centralIsInAPMode at click time to choose which
     * refresh callback to call.
     */
    View.OnClickListener getRefreshButtonListener() {

        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!centralIsInAPMode)
                    mListener.onRefreshWifiList(mAlertDialog);
                else
                    mListener.onRefreshWifiListAPMode(mAlertDialog);
            }
        };
    }

    /**
     * Undoes a row tap: right-sliding animations, the previous page, the original title, refresh
     * restored on the negative button and positive hidden; the form fields keep what was typed.
     */
    View.OnClickListener getGoBackButtonListener() {

        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mViewFlipper.setInAnimation(getActivity(), R.anim.slide_in_right);
                mViewFlipper.setOutAnimation(getActivity(), R.anim.slide_out_right);

                mViewFlipper.showPrevious();


                mAlertDialog.setTitle(mDialogTitle);

                dialogNegativeBtn.setOnClickListener(getRefreshButtonListener());
                dialogNegativeBtn.setText(getString(R.string.refresh));
                dialogNegativeBtn.setVisibility(View.VISIBLE);

                dialogPositiveBtn.setVisibility(View.INVISIBLE);
            }
        };

    }
}
