package com.torrinor.lytmobile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.torrinor.lytmobile.activities.MainActivity;
import com.valnofen.lytmobile.database.LYT_DatabaseMobile;
import com.valnofen.lytmobile.fragments.ImpiantiLoginDialogFragment;
import com.valnofen.lytmobile.obj.LYTMobileImpiantiObj;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Drives the phone app under Robolectric the way a user does: from the manifest's launcher through
 * the login to the hub list and into a hub. The main looper (and its clock) runs while waiting, so
 * the app's AsyncTasks, dialogs and animations go on as on a phone.
 */
public class PhoneUser {

	public static final long TIMEOUT = 30000;

	/**
	 * The phone: a SIM (the login keeps its serial) and a Wi-Fi network for the hub discovery; and
	 * no hub list of an earlier test: the hub list's database is a singleton that outlives the test's
	 * application, and one kept from an earlier test of this run would list that test's hub (stopped)
	 * instead of looking for this one.
	 */
	public static void preparePhone() throws Exception {
		Field db = LYT_DatabaseMobile.class.getDeclaredField("instance");
		db.setAccessible(true);
		db.set(null, null);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimSerialNumber("8939010000000000001");
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0201A8C0; // 192.168.1.2
		dhcp.netmask = 0x00FFFFFF; // 255.255.255.0
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
	}

	/** Starts the manifest's launcher activity; returns the screen it goes on to (the login). */
	public static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		return startNext();
	}

	/** Types the account into the login screen and signs in; returns the hub list. */
	public static MainActivity logIn(Activity login, String user, String password) throws Exception {
		((EditText) login.findViewById(R.id.textEditUsername)).setText(user);
		((EditText) login.findViewById(R.id.textEditPassword)).setText(password);
		login.findViewById(R.id.login).performClick();
		return (MainActivity) startNext();
	}

	/** Waits for a hub in the hub list: of the given name, or (name null) the first local one. */
	public static int waitForHub(final MainActivity main, final String name) throws Exception {
		final ListView list = (ListView) main.findViewById(android.R.id.list);
		final int[] position = { -1 };
		waitFor("the hub " + name + " in the list", new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
					LYTMobileImpiantiObj hub = (LYTMobileImpiantiObj) list.getAdapter().getItem(i);
					if (name != null ? name.equals(hub.getImpiantiName())
							: hub.getImpiantiType() == LYTMobileImpiantiObj.LYTMobileImpiantiTypeEnum.LYT_LOCAL)
						position[0] = i;
				}
				return position[0] >= 0;
			}
		});
		return position[0];
	}

	/** Taps the hub of the list and gives its password in the login dialog; returns the device list. */
	public static Activity openHub(MainActivity main, int position, String password) throws Exception {
		ListView list = (ListView) main.findViewById(android.R.id.list);
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
		AlertDialog dialog = (AlertDialog) waitForDialog(main, ImpiantiLoginDialogFragment.FragmentTAG);
		EditText pwd = (EditText) dialog.findViewById(R.id.pass_edit);
		pwd.setText(password);
		pwd.requestFocus();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return startNext();
	}

	public static android.app.Dialog waitForDialog(final FragmentActivity activity, final String tag) throws Exception {
		waitFor("the dialog " + tag, new Callable<Boolean>() {
			public Boolean call() {
				DialogFragment dia = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
				return dia != null && dia.getDialog() != null && dia.getDialog().isShowing();
			}
		});
		return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	/** Waits for the activity that the app starts next and starts it. */
	public static Activity startNext() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		final Intent[] next = new Intent[1];
		waitFor("the next screen", new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(app).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return start(next[0]);
	}

	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Runs the main looper (and its clock) for a while, so the screen settles. */
	public static void settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	/** Runs the main looper (and its clock) until the condition holds. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	/** The activity's own views: for the sliding-menu screens, the content above the menu. */
	public static View content(Activity activity) {
		if (activity instanceof SlidingFragmentActivity)
			return ((SlidingFragmentActivity) activity).getSlidingMenu().getContent();
		return activity.getWindow().getDecorView();
	}

	/** The text shown on the screen: the activity's views and those of its open dialogs. */
	public static String screenText(Activity activity) {
		StringBuilder text = new StringBuilder();
		collectText(activity.getWindow().getDecorView(), text);
		if (activity instanceof FragmentActivity && ((FragmentActivity) activity).getSupportFragmentManager().getFragments() != null)
			for (Object f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments())
				if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing())
					collectText(((DialogFragment) f).getDialog().getWindow().getDecorView(), text.append("[dialog] "));
		return text.toString();
	}

	private static void collectText(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			text.append(((TextView) view).getText()).append(" | ");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectText(((ViewGroup) view).getChildAt(i), text);
	}

	/** Taps the item that reads the text (any case) in the list dialog that the screen shows. */
	public static void choose(final FragmentActivity screen, final String text) throws Exception {
		final AlertDialog[] dialog = new AlertDialog[1];
		final int[] item = { -1 };
		waitFor("the item " + text, new Callable<Boolean>() {
			public Boolean call() {
				List<Fragment> fragments = screen.getSupportFragmentManager().getFragments();
				for (int n = 0; fragments != null && n < fragments.size(); n++)
					if (fragments.get(n) instanceof DialogFragment && ((DialogFragment) fragments.get(n)).getDialog() instanceof AlertDialog
							&& ((DialogFragment) fragments.get(n)).getDialog().isShowing()) {
						AlertDialog shown = (AlertDialog) ((DialogFragment) fragments.get(n)).getDialog();
						CharSequence[] items = shadowOf(shown).getItems();
						for (int i = 0; items != null && i < items.length; i++)
							if (items[i].toString().equalsIgnoreCase(text)) {
								dialog[0] = shown;
								item[0] = i;
							}
					}
				return item[0] >= 0;
			}
		});
		shadowOf(dialog[0]).clickOnItem(item[0]);
	}
}
