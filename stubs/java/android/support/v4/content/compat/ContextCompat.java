/*
 * Stand-in for ContextCompat.getDrawable(Context, int), which support-v4 22.1 added and support-v4 19.1.0 (the newest
 * on Maven Central) lacks. It extends the jar's android.support.v4.content.ContextCompat, so the jar's class stays
 * in use (its TaskStackBuilder and ActivityCompat call it) and its static members are reachable through this name too.
 * Callers import this class instead of the jar's. Called members only.
 */
package android.support.v4.content.compat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class ContextCompat extends android.support.v4.content.ContextCompat {

	public static Drawable getDrawable(Context context, int id) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			return context.getDrawable(id);
		return context.getResources().getDrawable(id);
	}
}
