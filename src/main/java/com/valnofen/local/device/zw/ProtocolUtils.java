/*
 * Starts and stops the ZWave stack once per process and finds device plugin classes. initProtocol
 * stores the context, plugin package and plugin directory that the plugin search later reads, so
 * it must run first; recycleProtocol undoes it and allows a new start. Plugins are classes
 * carrying at least one annotation, gathered from the app's own dex by package name and from every
 * APK in the plugin directory through a DexClassLoader. The rest are small logging and Calendar
 * helpers.
 */
package com.valnofen.local.device.zw;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.valnofen.datadealer.IDataFrameManager;
import com.valnofen.local.device.zw.data.ZwDeviceDB;
import com.valnofen.utils.ByteUtils;

import dalvik.system.DexClassLoader;
import dalvik.system.DexFile;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * ZWave的协议栈工具类，主要提供一些插件注解获取函数，还有日志输出函数
 */
public class ProtocolUtils {
	private static String mDefaultPlugPackageName;
	private static String mSdcardPlugPath;
	private static Context mMainContext;

	public static synchronized void initProtocol(Context context,
			IDataFrameManager dm, String defaultPlugPackage, String sdcardPlugPath) {
		// A non-null context marks the stack as started, so later calls are ignored until
		// recycleProtocol resets it.
		if (mMainContext == null) {
			mMainContext = context;
			mDefaultPlugPackageName = defaultPlugPackage;
			mSdcardPlugPath = sdcardPlugPath;
			ZwDeviceDB.setDeviceDB(context);
			ZwLocalDevice localDevice = ZwLocalDevice.getZwLocalDevice();
			localDevice.setDataFrameManager(dm);
			localDevice.create();
		}
	}

	public static synchronized void recycleProtocol() {
		if (mMainContext != null) {
			ZwLocalDevice.getZwLocalDevice().recycle();
			ZwDeviceDB.getDeviceDB().recycle();
			mMainContext = null;
		}
		// The plugin settings are cleared even when the stack was never started.
		mDefaultPlugPackageName = null;
		mSdcardPlugPath = null;
	}

	public static Context getMainContext() {
		return mMainContext;
	}

	private static List<Class<?>> findZwRemoteDevicePlugsFromSdcard(
			String sdcardPlugPath) {
		List<Class<?>> clses = new ArrayList<Class<?>>();
		if (sdcardPlugPath != null) {
			File sdPath = new File(sdcardPlugPath);
			// A missing directory is created and yields an empty list. In an existing one, each
			// file whose name contains ".apk" gets its own app-private dex output folder, which is
			// deleted once its annotated classes are collected.
			if (sdPath.exists()) {
				for (File f : sdPath.listFiles()) {
					if (f.isFile()) {
						if (f.getName().contains(".apk")) {
							File dexpath = mMainContext.getDir(f.getName(), 0);
							for (Class<?> cs : findPackageClasses(
									loadApkClassFiles(mMainContext
											.getClassLoader(), f
											.getAbsolutePath(), dexpath
											.getAbsolutePath()), null)) {
								Annotation[] ans = cs.getAnnotations();
								if (ans.length > 0) {
									clses.add(cs);
								}
							}
							ProtocolUtils.deleteFile(dexpath);
						}
					}

				}
				return clses;
			} else {
				sdPath.mkdirs();
			}
		}
		return clses;
	}

	public static List<Class<?>> findAllZwRemoteDevicePlug() {
		List<Class<?>> clses = new LinkedList<Class<?>>();
		// 增加内部代码内的插件搜寻逻辑
		if (mDefaultPlugPackageName != null) {
			// Classes from the app's own package come first, then the directory plugins; the same
			// class found in both sources appears twice.
			List<Class<?>> lclses = findPackageClasses(Thread.currentThread()
					.getContextClassLoader(), mDefaultPlugPackageName);
			for (Class<?> cs : lclses) {
				Annotation[] ans = cs.getAnnotations();
				if (ans.length > 0) {
					clses.add(cs);
				}
			}
		}

		// 增加从sdcard中查找插件的逻辑
		clses.addAll(findZwRemoteDevicePlugsFromSdcard(mSdcardPlugPath));
		return clses;
	}

	public static void deleteFile(File path) {
		if (path.isDirectory()) {
			// Children are removed first, since a directory must be empty before File.delete can
			// remove it.
			for (File f1 : path.listFiles()) {
				deleteFile(f1);
			}
		}
		path.delete();
	}

	public static void DEBUG(String tag, String message) {
		// XXX 可在此添加log输出开关
		Log.d(tag, message);
	}

	public static void DEBUG_BYTE_HEX(String tag, String message,
			byte... bytedata) {
		// Varargs called with no bytes give an empty array, not null, so the hex label is still
		// appended.
		if (bytedata != null) {
			message += "hex data: " + ByteUtils.getHexString(bytedata);
		}
		ProtocolUtils.DEBUG(tag, message);
	}

	public static void warning(String tag, String info) {
		Log.w(tag, info);
	}

	public static long changeToTimeMills(int year, int month, int day,
			int hour, int minute, int second) {
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		// Calendar months are zero-based, so 0 is January; the milliseconds field keeps the value
		// taken from the current time.
		calendar.set(year, month, day, hour, minute, second);
		return calendar.getTimeInMillis();
	}

	public static String changeToTimeString(long timeMills) {
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		calendar.setTimeInMillis(timeMills);
		return calendar.getTime().toLocaleString();
	}

	public static String findLocalPackageName(Context context) {
		final PackageManager pm = context.getPackageManager();
		ApplicationInfo ai;
		try {
			// Returns the application's display label, or null if the app's own package cannot be
			// looked up.
			ai = pm.getApplicationInfo(context.getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
			ai = null;
		}
		final String applicationName = ai != null ? pm
				.getApplicationLabel(ai).toString() : null;
		return applicationName;
	}

	public static Calendar getDefaultCalendar() {
		return Calendar.getInstance(Locale.getDefault());
	}

	public static List<String> findPackageClassesName(ClassLoader loader,
			String pack) {
		List<String> clses = new ArrayList<String>();
		// 针对旧版本（SDK < 15）进行适配
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			java.lang.reflect.Field dexFiled = null;
			try {
				HashSet<String> paths1 = new HashSet<String>();
				dexFiled = loader.getClass().getDeclaredField("mDexs");
				dexFiled.setAccessible(true);
				DexFile[] dF = (DexFile[]) dexFiled.get(loader);
				if (pack == null) {
					for (DexFile f : dF) {
						Enumeration<String> b = f.entries();
						while (b.hasMoreElements()) {
							String s = b.nextElement();
							paths1.add(s);
						}
					}
				} else {
					for (DexFile f : dF) {
						Enumeration<String> b = f.entries();
						while (b.hasMoreElements()) {
							String s = b.nextElement();
							if (s.contains(pack)) {
								paths1.add(s);
							}
						}
					}
				}
				clses.addAll(paths1);
			} catch (Exception e) {
				e.printStackTrace();
				clses.clear();
			} finally {
				// Restores the field's access flag after the reflective read.
				if (dexFiled != null)
					dexFiled.setAccessible(false);
			}
		} else {
			Field dexFiled = null;
			Field dexFiledChild2 = null;
			try {
				HashSet<String> paths1 = new HashSet<String>();

				DexFile df = new DexFile(mMainContext.getPackageCodePath());
				if (pack == null) {
					Enumeration<String> entries = df.entries();
					while (entries.hasMoreElements()) {
						String temp = entries.nextElement();
						if (temp.contains(pack)) {
							Log.v("Sam's " + temp, "Sam's log ");
							paths1.add(temp);
						}
					}
				} else {
					Enumeration<String> entries = df.entries();
					while (entries.hasMoreElements()) {
						String s = entries.nextElement();
						if (s.contains(pack)) {
							Log.v("Sam's " + s, "Sam's log ");
							paths1.add(s);
						}
					}
				}

				clses.addAll(paths1);
			} catch (Exception e) {
				e.printStackTrace();
				Log.v("Sam's log " + e.toString(), "Sam's log "
						+ e.toString());
				clses.clear();
			} finally {
				if (dexFiledChild2 != null)
					dexFiled.setAccessible(false);
			}
		}
		return clses;
	}

	/**
	 * 在安卓环境中使用这个函数，会找到pack路径下所有的类文件
	 */
	public static List<Class<?>> findPackageClasses(ClassLoader loader,
			String pack) {
		List<Class<?>> clses = new ArrayList<Class<?>>();

		List<String> paths = findPackageClassesName(loader, pack);
		Class<?> t = null;
		for (String s : paths) {
			try {
				// Names the loader cannot resolve are logged and skipped, so the result may be
				// shorter than the name list.
				t = loader.loadClass(s);
				if (t != null) {
					clses.add(t);
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return clses;
	}

	public static ClassLoader loadApkClassFiles(ClassLoader parent,
			String apkPath, String dexTempPath) {
		// The APK's dex is optimized into dexTempPath, no native library path is given, and class
		// lookups go to parent first by the standard delegation.
		return new DexClassLoader(apkPath, dexTempPath, null,
				parent);
	}
}
