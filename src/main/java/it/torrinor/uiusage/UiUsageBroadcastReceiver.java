/*
 * Abstract broadcast receiver that times every onReceive under "BR-" plus the given name and
 * passes the actual work to subclasses through onReceiveUiCheck.
 */
package it.torrinor.uiusage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class UiUsageBroadcastReceiver extends BroadcastReceiver {
	private final String mName;
	
	public UiUsageBroadcastReceiver(String name) {
		super();
		this.mName = new StringBuilder("BR-").append(name == null ? "" : name).toString();
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// If onReceiveUiCheck throws, exit is never reached and the section stays open, so it is
		// reported as taking too long.
		DebugUiThreadUsage.getInstance().entry(mName);
		onReceiveUiCheck(context,intent);
		DebugUiThreadUsage.getInstance().exit(mName);
	}
	
	public abstract void onReceiveUiCheck(Context context, Intent intent);
}
