/*
 * Static helpers for logging through android.util.Log, for converting between calendar fields and
 * millisecond timestamps in the default time zone, and for reading the app's display label from
 * the PackageManager. No state is kept, so the methods can be called in any order.
 */
package com.dratara.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 工具函数.
 * <p>
 * 提供了常用信息的输出,如调试信息等. 提供了时间戳与时间字符串互转.
 * 
 */
public class ProtocolUtils {

    /**
     * 输出一条调试信息.
     * 
     * @param className
     *            所在类的名字.
     * @param info
     *            要输出的信息.
     */
    static public void DEBUG(String className, String info) {
        Log.d(className, info);
    }

    static public void DEBUG_BYTE_HEX(String className, String info, byte... data) {
        if (data != null) {
            // The hex text goes directly after info with no separator, and null data logs info
            // alone.
            info += "hex data: " + ByteUtils.getHexString(data);
        }
        DEBUG(className, info);
    }

    /**
     * 输出一条警告信息.
     * 
     * @param className
     *            所在类的名字.
     * @param info
     *            要输出的信息.
     */
    static public void warning(String className, String info) {
        Log.w(className, info);
    }

    /**
     * 输入时间信息,获得对应得时间戳.
     * 
     * @param year
     *            年
     * @param month
     *            月,0-11.
     * @param date
     *            日,1-31.
     * @param hour
     *            时0-23.
     * @param min
     *            分0-59.
     * @param sec
     *            秒0-59.
     * @return 毫秒级的时间戳.
     */
    static public long changeToTimeMills(int year, int month, int date, int hour, int min, int sec) {
        Calendar clendar = Calendar.getInstance(TimeZone.getDefault());
        // set leaves the millisecond field from getInstance, so the result carries the current
        // time's milliseconds. month is zero-based, and with the default lenient Calendar, month
        // 12 rolls over to January of the next year.
        clendar.set(year, month, date, hour, min, sec);
        return clendar.getTimeInMillis();
    }

    /**
     * 输入时间戳信息.返回对应得时间字符串.
     */
    static public String changeToTimeString(long All_mills) {
        Calendar clendar = Calendar.getInstance(TimeZone.getDefault());
        clendar.setTimeInMillis(All_mills);
        // Date.toLocaleString formats the time in the style of the device's default locale, so the
        // text varies between devices.
        return clendar.getTime().toLocaleString();
    }

    /**
     * 获得当前应用的名称.
     * 
     * @param context
     *            上下文.
     * @return 对应的应用名.
     */
    public static String getApplicationName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getPackageManager();
            // Looks up this app's own package with no flags; a NameNotFoundException leaves
            // applicationInfo null instead of propagating.
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        String applicationName = null;
        if (applicationInfo != null) {
            // The label is turned into a String; the method returns null only when the lookup
            // failed.
            applicationName = packageManager.getApplicationLabel(applicationInfo).toString();
        }
        return applicationName;
    }

    /**
     * 获得默认的一个本地时间.值为当前时间.
     */
    static public Calendar getDefaultCalendar() {
        // Uses the default locale and the default time zone, set to the current time.
        return Calendar.getInstance(Locale.getDefault());
    }
}
