/*
 * Lets the user edit one column of an APN record in a dialog and writes the new value back into
 * that same record. A caller first calls getInstace, which stores the record, the chosen column
 * and an optional listener in static fields that every instance shares. onCreate then closes the
 * fragment when those fields are empty. onCreateDialog builds an editor that suits the column:
 * free text, numeric text, password, or a radio group for an enum value. On OK, the click handler
 * reads the widget back, updates the record only when the value differs, and calls the listener
 * only in that case.
 */
package com.torrinor.lytmobile.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.torrinor.apnlib422.ApnObj.EAPNPROTOCOL;
import com.torrinor.apnlib422.ApnObj.EAUTHTYPE;
import com.torrinor.apnlib422.ApnObj.EBEARER;
import com.torrinor.apnlib422.ApnRom422.EApnTableColumnsRom422;
import com.torrinor.lytmobile.R;
import com.valnofen.lyt.protocol.APNMappedObj;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;

public class LytAPNFieldDialogFragment extends DialogFragment {

    /**
     * The record being edited, changed in place by the OK handler rather than copied. Because it
     * is static, a later getInstace call also changes what an earlier dialog that is still open
     * will read and write when its OK is pressed.
     */
    static APNMappedObj apn;
    /**
     * Chooses both the layout built in onCreateDialog and the branch the OK handler runs, so the
     * two switches must stay in step. A null value means there is nothing to edit, which is what
     * onCreate checks for.
     */
    static EApnTableColumnsRom422 field;
    /**
     * May stay null; the OK handler tests for null before calling it.
     */
    static OnInfoChangeListener onInfoChangeListener = null;

    /**
     * Called with no arguments once a field has actually been written, so the receiver has to read
     * the new value back from the record it passed to getInstace.
     */
    public interface OnInfoChangeListener {
        public void onInfoChange();
    }

    /**
     * Returns a new fragment with no arguments bundle and puts every input into the static fields
     * instead. These survive a configuration change while the process lives, but not a restart of
     * the process, which is the case onCreate handles.
     */
    public static LytAPNFieldDialogFragment getInstace(APNMappedObj obj, EApnTableColumnsRom422 selectedField,
                                                         OnInfoChangeListener listener){
        LytAPNFieldDialogFragment dialog = new LytAPNFieldDialogFragment();
        apn = obj;
        field = selectedField;
        onInfoChangeListener = listener;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored by the system after the process ended: the static state that
        // newInstance set is gone, so the dialog closes instead of being built.
        if (field == null) {
            // Turning dialog mode off before dismissing keeps onCreateDialog from running; that
            // method would otherwise switch on the null field and throw a NullPointerException.
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        EditText simpleText;
        // Starts as null on purpose: in the text and numeric groups below, a null value tells a
        // case that no earlier case has filled in the value and title yet.
        String simpleTextString = null;
        View wholeView = null;
        FlavorDialogBuilder builder = new FlavorDialogBuilder(getActivity());
        builder.setDividerColor(FlavorsGlobalValues.DialogColor).setTitleColor(FlavorsGlobalValues.DialogColor);

        // The text and numeric columns rely on fall-through. Execution starts at the matching
        // case, which loads the value and sets the title; the cases after it see a non-null string
        // and skip. For example, COLUMN_09_PROXY enters at the proxy case, sets the proxy value
        // and title, passes through the MMSC and MMS proxy checks without changing anything, and
        // then inflates the text layout.
        switch (field) {
            case COLUMN_01_NAME:
                if (simpleTextString == null) {
                    simpleTextString = apn.getName();
                    builder.setTitle(getString(R.string.apn_name));
                }
            case COLUMN_05_APN:
                if (simpleTextString == null) {
                    simpleTextString = apn.getApn();
                    builder.setTitle(getString(R.string.apn_apn));
                }
            case COLUMN_06_USER:
                if (simpleTextString == null) {
                    simpleTextString = apn.getUser();
                    builder.setTitle(getString(R.string.apn_user));
                }
            case COLUMN_07_SERVER:
                if (simpleTextString == null) {
                    simpleTextString = apn.getServer();
                    builder.setTitle(getString(R.string.apn_server));
                }
            case COLUMN_09_PROXY:
                if (simpleTextString == null) {
                    simpleTextString = apn.getProxy();
                    builder.setTitle(getString(R.string.apn_proxy));
                }
            case COLUMN_13_MMSC:
                if (simpleTextString == null) {
                    simpleTextString = apn.getMmsc();
                    builder.setTitle(getString(R.string.apn_mmsc));
                }
            case COLUMN_11_MMSPROXY:
                if (simpleTextString == null) {
                    simpleTextString = apn.getMmsproxy();
                    builder.setTitle(getString(R.string.apn_mmsproxy));
                }
                // Every one of the seven text columns ends up here, so all of them share the
                // apn_text_field widget that the OK handler reads back.
                wholeView = inflater.inflate(R.layout.lyt_apn_simple_text, null);
                simpleText = (EditText) wholeView.findViewById(R.id.apn_text_field);
                simpleText.setText(simpleTextString);
                break;

            // Starts a second fall-through chain that is kept apart from the text chain by the
            // break above. COLUMN_04_MNC enters directly at the last case, and COLUMN_10_PORT
            // passes through all four checks before the numeric layout is inflated.
            case COLUMN_10_PORT:
                if (simpleTextString == null) {
                    simpleTextString = apn.getPort();
                    builder.setTitle(getString(R.string.apn_port));
                }
            case COLUMN_12_MMSPORT:
                if (simpleTextString == null) {
                    simpleTextString = apn.getMmsport();
                    builder.setTitle(getString(R.string.apn_mmsport));
                }
            case COLUMN_03_MCC:
                if (simpleTextString == null) {
                    simpleTextString = apn.getMcc();
                    builder.setTitle(getString(R.string.apn_mcc));
                }
            case COLUMN_04_MNC:
                if (simpleTextString == null) {
                    simpleTextString = apn.getMnc();
                    builder.setTitle(getString(R.string.apn_mnc));
                }
                wholeView = inflater.inflate(R.layout.lyt_apn_simple_numeric, null);
                simpleText = (EditText) wholeView.findViewById(R.id.apn_numeric_field);
                simpleText.setText(simpleTextString);
                break;

            // The password gets its own layout and single case, with no fall-through, so it is the
            // only column read back from apn_password_field.
            case COLUMN_08_PASSWORD:
                builder.setTitle(getString(R.string.apn_password));
                wholeView = inflater.inflate(R.layout.lyt_apn_password, null);
                simpleText = (EditText) wholeView.findViewById(R.id.apn_password_field);
                simpleText.setText(apn.getPassword());
                break;

            case COLUMN_14_AUTHTYPE:
                builder.setTitle(getString(R.string.apn_auth_type));
                wholeView = inflater.inflate(R.layout.lyt_apn_auth_type, null);
                // When the record has no auth type, this code checks no button, and the group
                // keeps whatever state the layout gives it.
                if (apn.getAuthtype() != null) {
                    RadioButton radioButton;
                    switch (apn.getAuthtype()) {
                        case NONE:
                            radioButton = (RadioButton) wholeView.findViewById(R.id.apn_auth_none);
                            break;
                        case PAP:
                            radioButton = (RadioButton) wholeView.findViewById(R.id.apn_auth_pap);
                            break;

                        case CHAP:
                            radioButton = (RadioButton) wholeView.findViewById(R.id.apn_auth_chap);
                            break;

                        case PAPCHAP:
                            radioButton = (RadioButton) wholeView.findViewById(R.id.apn_auth_pap_chap);
                            break;

                        // Any auth type not listed above is shown as the "none" button, so the
                        // dialog always has a button to mark.
                        default:
                            radioButton = (RadioButton) wholeView.findViewById(R.id.apn_auth_none);
                            break;
                    }
                    // This should never be null
                    radioButton.setChecked(true);
                }
                break;

            case COLUMN_25_BEARER:
                builder.setTitle(getString(R.string.apn_bearer));
                wholeView = inflater.inflate(R.layout.lyt_apn_bearer, null);
                // A null bearer also leaves the buttons as the layout sets them.
                if (apn.getBearer() != null) {
                    RadioButton radioButton;
                    switch (apn.getBearer()) {
                        case UNSPECIFIED:
                            radioButton = (RadioButton) wholeView.findViewById(R.id.apn_bearer_unspec);
                            break;
                        case LTE:
                            radioButton = (RadioButton) wholeView.findViewById(R.id.apn_bearer_lte);
                            break;

                        case eHRPD:
                            radioButton = (RadioButton) wholeView.findViewById(R.id.apn_bearer_ehrpd);
                            break;

                        // Any bearer value other than the three listed is shown as "unspecified".
                        default:
                            radioButton = (RadioButton) wholeView.findViewById(R.id.apn_bearer_unspec);
                            break;
                    }
                    // This should never be null
                    radioButton.setChecked(true);
                }
                break;

            case COLUMN_19_PROTOCOL:
                builder.setTitle(getString(R.string.apn_protocol));
                wholeView = inflater.inflate(R.layout.lyt_apn_protocol, null);
                if (apn.getProtocol() != null) {
                    RadioButton radioButton;
                    switch (apn.getProtocol()) {
                        case IPV4:
                            radioButton = (RadioButton) wholeView.findViewById(R.id.apn_protocol_ipv4);
                            break;
                        case IPV6:
                            radioButton = (RadioButton) wholeView.findViewById(R.id.apn_protocol_ipv6);
                            break;

                        case IPV4V6:
                            radioButton = (RadioButton) wholeView.findViewById(R.id.apn_protocol_ipv4_ipv6);
                            break;

                        // Any protocol not listed is shown as IPv4.
                        default:
                            radioButton = (RadioButton) wholeView.findViewById(R.id.apn_protocol_ipv4);
                            break;
                    }
                    // This should never be null
                    radioButton.setChecked(true);
                }
                break;

            case COLUMN_20_ROAMINGPROTOCOL:
                builder.setTitle(getString(R.string.apn_roaming_protocol));
                // Uses the same layout as COLUMN_19_PROTOCOL, so both columns use the same radio
                // button ids and the same apn_protocol_radio_group in the OK handler; the two
                // differ only in which getter and setter they call.
                wholeView = inflater.inflate(R.layout.lyt_apn_protocol, null);
                if (apn.getRoaming_protocol() != null) {
                    RadioButton radioButton;
                    switch (apn.getRoaming_protocol()) {
                        case IPV4:
                            radioButton = (RadioButton) wholeView.findViewById(R.id.apn_protocol_ipv4);
                            break;
                        case IPV6:
                            radioButton = (RadioButton) wholeView.findViewById(R.id.apn_protocol_ipv6);
                            break;

                        case IPV4V6:
                            radioButton = (RadioButton) wholeView.findViewById(R.id.apn_protocol_ipv4_ipv6);
                            break;

                        default:
                            radioButton = (RadioButton) wholeView.findViewById(R.id.apn_protocol_ipv4);
                            break;
                    }
                    // This should never be null
                    radioButton.setChecked(true);
                }
                break;

        }
        // For a column that no case above handles, wholeView stays null, and the OK handler's
        // default branch makes no change.
        builder.setCustomView(wholeView);


        // The OK handler looks up the edited widget by its id in the shown dialog's view
        // hierarchy, so each id read here must match the layout inflated for the same column
        // above.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stays false unless a branch sees a real difference. As a result, an unknown
                // column, or a radio group with nothing checked (which reports -1), writes nothing
                // and fires no callback.
                boolean changed = false;
                switch (field) {
                    case COLUMN_01_NAME: {
                        // For example, if the record holds "Internet" and the user presses OK
                        // without editing, equals returns true, changed stays false, setName is
                        // skipped and the listener is not called.
                        String name = ((EditText) ((AlertDialog) dialog).findViewById(R.id.apn_text_field)).getText().toString();
                        changed = !apn.getName().equals(name);
                        if (changed) {
                            apn.setName(name);
                        }
                        break;
                    }
                    case COLUMN_05_APN: {
                        String apnName = ((EditText) ((AlertDialog) dialog).findViewById(R.id.apn_text_field)).getText().toString();
                        changed = !apn.getApn().equals(apnName);
                        if (changed) {
                            apn.setApn(apnName);
                        }
                        break;
                    }
                    case COLUMN_06_USER: {
                        String user = ((EditText) ((AlertDialog) dialog).findViewById(R.id.apn_text_field)).getText().toString();
                        changed = !apn.getUser().equals(user);
                        if (changed) {
                            apn.setUser(user);
                        }
                        break;
                    }
                    case COLUMN_07_SERVER: {
                        String server = ((EditText) ((AlertDialog) dialog).findViewById(R.id.apn_text_field)).getText().toString();
                        changed = !apn.getServer().equals(server);
                        if (changed) {
                            apn.setServer(server);
                        }
                        break;
                    }

                    case COLUMN_09_PROXY: {
                        String proxy = ((EditText) ((AlertDialog) dialog).findViewById(R.id.apn_text_field)).getText().toString();
                        changed = !apn.getProxy().equals(proxy);
                        if (changed) {
                            apn.setProxy(proxy);
                        }
                        break;
                    }
                    case COLUMN_11_MMSPROXY: {
                        String mmsProxy = ((EditText) ((AlertDialog) dialog).findViewById(R.id.apn_text_field)).getText().toString();
                        changed = !apn.getMmsproxy().equals(mmsProxy);
                        if (changed) {
                            apn.setMmsproxy(mmsProxy);
                        }
                        break;
                    }
                    case COLUMN_13_MMSC: {
                        String mmsc = ((EditText) ((AlertDialog) dialog).findViewById(R.id.apn_text_field)).getText().toString();
                        changed = !apn.getMmsc().equals(mmsc);
                        if (changed) {
                            apn.setMmsc(mmsc);
                        }
                        break;
                    }
                    case COLUMN_03_MCC: {
                        // The numeric columns read apn_numeric_field from the numeric layout, and
                        // the text is stored as a String just like the free-text columns.
                        String mcc = ((EditText) ((AlertDialog) dialog).findViewById(R.id.apn_numeric_field)).getText().toString();
                        changed = !apn.getMcc().equals(mcc);
                        if (changed) {
                            apn.setMcc(mcc);
                        }
                        break;
                    }

                    case COLUMN_04_MNC: {
                        String mnc = ((EditText) ((AlertDialog) dialog).findViewById(R.id.apn_numeric_field)).getText().toString();
                        changed = !apn.getMnc().equals(mnc);
                        if (changed) {
                            apn.setMnc(mnc);
                        }
                        break;
                    }
                    case COLUMN_10_PORT: {
                        String port = ((EditText) ((AlertDialog) dialog).findViewById(R.id.apn_numeric_field)).getText().toString();
                        changed = !apn.getPort().equals(port);
                        if (changed) {
                            apn.setPort(port);
                        }
                        break;
                    }
                    case COLUMN_12_MMSPORT: {
                        String mmsPort = ((EditText) ((AlertDialog) dialog).findViewById(R.id.apn_numeric_field)).getText().toString();
                        changed = !apn.getMmsport().equals(mmsPort);
                        if (changed) {
                            apn.setMmsport(mmsPort);
                        }
                        break;
                    }
                    case COLUMN_08_PASSWORD: {
                        String password = ((EditText) ((AlertDialog) dialog).findViewById(R.id.apn_password_field)).getText().toString();
                        changed = !apn.getPassword().equals(password);
                        if (changed) {
                            apn.setPassword(password);
                        }
                        break;

                    }
                    case COLUMN_14_AUTHTYPE:
                        // Declared without braces, so id stays in scope for the later cases in
                        // this switch; they assign it rather than declare it again.
                        int id = ((RadioGroup) ((AlertDialog) dialog).findViewById(R.id.apn_auth_radio_group)).getCheckedRadioButtonId();
                        EAUTHTYPE auth_type = apn.getAuthtype();
                        // The checked button's id decides the new enum value. Writing happens only
                        // when the record's current value is null or different; for example, PAP
                        // checked while the record already holds PAP leaves changed false.
                        if (id == R.id.apn_auth_pap) {
                            changed = (auth_type == null || auth_type != EAUTHTYPE.PAP);
                            if (changed) {
                                apn.setAuthtype(EAUTHTYPE.PAP);
                            }
                        } else if (id == R.id.apn_auth_chap) {
                            changed = (auth_type == null || auth_type != EAUTHTYPE.CHAP);
                            if (changed) {
                                apn.setAuthtype(EAUTHTYPE.CHAP);
                            }
                        } else if (id == R.id.apn_auth_pap_chap) {
                            changed = (auth_type == null || auth_type != EAUTHTYPE.PAPCHAP);
                            if (changed) {
                                apn.setAuthtype(EAUTHTYPE.PAPCHAP);
                            }
                        } else if (id == R.id.apn_auth_none) {
                            changed = (auth_type == null || auth_type != EAUTHTYPE.NONE);
                            if (changed) {
                                apn.setAuthtype(EAUTHTYPE.NONE);
                            }
                        }
                        break;

                    case COLUMN_25_BEARER:
                        // Reuses id from the auth type case; it is assigned again here before use,
                        // so no value carries over from that case.
                        id = ((RadioGroup) ((AlertDialog) dialog).findViewById(R.id.apn_bearer_radio_group)).getCheckedRadioButtonId();
                        EBEARER bearer = apn.getBearer();
                        // The three bearer buttons map to LTE, eHRPD and UNSPECIFIED. An id that
                        // matches none of them leaves the bearer untouched.
                        if (id == R.id.apn_bearer_lte) {
                            changed = (bearer == null || bearer != EBEARER.LTE);
                            if (changed) {
                                apn.setBearer(EBEARER.LTE);
                            }
                        } else if (id == R.id.apn_bearer_ehrpd) {
                            changed = (bearer == null || bearer != EBEARER.eHRPD);
                            if (changed) {
                                apn.setBearer(EBEARER.eHRPD);
                            }
                        } else if (id == R.id.apn_bearer_unspec) {
                            changed = (bearer == null || bearer != EBEARER.UNSPECIFIED);
                            if (changed) {
                                apn.setBearer(EBEARER.UNSPECIFIED);
                            }
                        }
                        break;
                    case COLUMN_19_PROTOCOL:
                        // Reads the same radio group id as the roaming case, since both columns
                        // inflate the protocol layout.
                        id = ((RadioGroup) ((AlertDialog) dialog).findViewById(R.id.apn_protocol_radio_group)).getCheckedRadioButtonId();
                        EAPNPROTOCOL apn_proto = apn.getProtocol();
                        if (id == R.id.apn_protocol_ipv4) {
                            changed = (apn_proto == null || apn_proto != EAPNPROTOCOL.IPV4);
                            if (changed) {
                                apn.setProtocol(EAPNPROTOCOL.IPV4);
                            }
                        } else if (id == R.id.apn_protocol_ipv6) {
                            changed = (apn_proto == null || apn_proto != EAPNPROTOCOL.IPV6);
                            if (changed) {
                                apn.setProtocol(EAPNPROTOCOL.IPV6);
                            }
                        } else if (id == R.id.apn_protocol_ipv4_ipv6) {
                            changed = (apn_proto == null || apn_proto != EAPNPROTOCOL.IPV4V6);
                            if (changed) {
                                apn.setProtocol(EAPNPROTOCOL.IPV4V6);
                            }
                        }
                        break;

                    case COLUMN_20_ROAMINGPROTOCOL:
                        // Reads the same protocol radio group as COLUMN_19_PROTOCOL but writes the
                        // roaming protocol setter, so only the column chosen in getInstace decides
                        // which setter runs.
                        id = ((RadioGroup) ((AlertDialog) dialog).findViewById(R.id.apn_protocol_radio_group)).getCheckedRadioButtonId();
                        EAPNPROTOCOL apn_proto2 = apn.getRoaming_protocol();
                        if (id == R.id.apn_protocol_ipv4) {
                            changed = (apn_proto2 == null || apn_proto2 != EAPNPROTOCOL.IPV4);
                            if (changed) {
                                apn.setRoaming_protocol(EAPNPROTOCOL.IPV4);
                            }
                        } else if (id == R.id.apn_protocol_ipv6) {
                            changed = (apn_proto2 == null || apn_proto2 != EAPNPROTOCOL.IPV6);
                            if (changed) {
                                apn.setRoaming_protocol(EAPNPROTOCOL.IPV6);
                            }
                        } else if (id == R.id.apn_protocol_ipv4_ipv6) {
                        	changed = (apn_proto2 == null || apn_proto2 != EAPNPROTOCOL.IPV4V6);
                            if (changed) {
                                apn.setRoaming_protocol(EAPNPROTOCOL.IPV4V6);
                            }
                        }
                        break;

                    default:
                        break;
                }
                // Fires at most once per OK press, and only after a setter has run, so listeners
                // are never told about presses that left the record as it was.
                if((onInfoChangeListener!= null) && changed) {
                    onInfoChangeListener.onInfoChange();
                }
            }
        });

        final AlertDialog dialog = builder.create();
        // Touching outside the dialog cancels it without running the OK handler, so the record and
        // the listener are left untouched.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

}
