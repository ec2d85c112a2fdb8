/*
 * Empty DialogFragment subclass that adds no behavior of its own.
 */
package com.valnofen.lytmobile.fragments;

import android.support.v4.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment {

}
