/*
 * Abstract Fragment that times five lifecycle callbacks, each under its own name made of "FRAG-",
 * the given name and a suffix such as "-resume". The framework overrides are final: each calls the
 * superclass first and then wraps the matching ...UiUsage hook in entry and exit, so subclasses
 * put their code in those hooks. onCreateView makes no superclass call and returns the view from
 * its hook.
 */
package it.torrinor.uiusage;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class UiUsageFragment extends Fragment {
	
	private final String mName;
	
	/**
	 * Fragments built with the same name share timing records, because a record is keyed only by
	 * the name and suffix.
	 */
	public UiUsageFragment(String name) {
		super();
		this.mName = new StringBuilder("FRAG-").append(name == null ? "" : name).toString();
	}
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// entry and exit must build equal strings, because records are looked up by string
		// equality; a mismatch would leave the section open and later reported as slow.
		DebugUiThreadUsage.getInstance().entry(new StringBuilder(mName).append("-created").toString());
		onActivityCreatedUiUsage(savedInstanceState);
		DebugUiThreadUsage.getInstance().exit(new StringBuilder(mName).append("-created").toString());
	}

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		DebugUiThreadUsage.getInstance().entry(new StringBuilder(mName).append("-attach").toString());
		onAttachUiUsage(activity);
		DebugUiThreadUsage.getInstance().exit(new StringBuilder(mName).append("-attach").toString());
	}

	@Override
	public final void onDetach() {
		super.onDetach();
		DebugUiThreadUsage.getInstance().entry(new StringBuilder(mName).append("-detatch").toString());
		onDetachUiUsage();
		DebugUiThreadUsage.getInstance().exit(new StringBuilder(mName).append("-detatch").toString());
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rVal = null;
		// The hook's view is returned unchanged, so a null from the subclass passes straight
		// through to the framework.
		DebugUiThreadUsage.getInstance().entry(new StringBuilder(mName).append("-createview").toString());
		rVal = onCreateViewUiUsage(inflater,container,savedInstanceState);
		DebugUiThreadUsage.getInstance().exit(new StringBuilder(mName).append("-createview").toString());
		return rVal;
	}

	@Override
	public final void onResume() {
		super.onResume();
		DebugUiThreadUsage.getInstance().entry(new StringBuilder(mName).append("-resume").toString());
		onResumeUiUsage();
		DebugUiThreadUsage.getInstance().exit(new StringBuilder(mName).append("-resume").toString());
	}
	
	public abstract void onActivityCreatedUiUsage(Bundle savedInstanceState);
	
	public abstract void onAttachUiUsage(Activity activity);
	
	public abstract void onDetachUiUsage();
	
	public abstract View onCreateViewUiUsage(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
	
	public abstract void onResumeUiUsage();
}
