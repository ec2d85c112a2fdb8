/*
 * Robolectric shadow of dalvik.system.DexFile. On the hub, new DexFile(getPackageCodePath()) opens
 * the app's APK and entries() lists the classes of its dex; ProtocolUtils finds the Z-Wave serial
 * plugs and device plugs that way. Under Robolectric the app's classes are class files in the
 * class-path directories, so entries() lists the classes found there, except the directory that
 * holds the tests (and this shadow).
 */
package com.valnofen.stubs.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDexFile;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import dalvik.system.DexFile;

@Implements(DexFile.class)
public class ShadowAppDexFile extends ShadowDexFile {

	private static List<String> appClasses;

	@Implementation
	protected void __constructor__(String fileName) {
	}

	@Implementation
	protected Enumeration<String> entries() {
		return Collections.enumeration(listAppClasses());
	}

	private static synchronized List<String> listAppClasses() {
		if (appClasses == null) {
			List<String> names = new ArrayList<String>();
			ClassLoader loader = ShadowAppDexFile.class.getClassLoader();
			String self = ShadowAppDexFile.class.getName().replace('.', '/') + ".class";
			File testRoot = null;
			try {
				URL own = loader.getResource(self);
				if (own != null && "file".equals(own.getProtocol())) {
					String path = new File(own.toURI()).getPath();
					testRoot = new File(path.substring(0, path.length() - self.length())).getCanonicalFile();
				}
				List<File> dirs = new ArrayList<File>();
				Enumeration<URL> roots = loader.getResources("");
				while (roots.hasMoreElements()) {
					URL root = roots.nextElement();
					if ("file".equals(root.getProtocol())) {
						File dir = new File(root.toURI()).getCanonicalFile();
						if (dir.isDirectory() && !dir.equals(testRoot) && !dirs.contains(dir)) {
							dirs.add(dir);
						}
					}
				}
				for (File dir : dirs) {
					// a directory that holds other class-path directories (a project directory) is
					// not a class directory
					boolean holdsOthers = testRoot != null && isInside(testRoot, dir);
					for (File other : dirs) {
						holdsOthers |= other != dir && isInside(other, dir);
					}
					if (!holdsOthers) {
						scan(dir, "", names);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			appClasses = names;
		}
		return appClasses;
	}

	private static boolean isInside(File f, File dir) {
		for (File p = f.getParentFile(); p != null; p = p.getParentFile()) {
			if (p.equals(dir)) {
				return true;
			}
		}
		return false;
	}

	private static void scan(File dir, String pkg, List<String> names) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				scan(f, pkg + f.getName() + ".", names);
			} else if (f.getName().endsWith(".class")) {
				String n = f.getName();
				names.add(pkg + n.substring(0, n.length() - ".class".length()));
			}
		}
	}
}
