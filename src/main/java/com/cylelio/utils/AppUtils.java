/*
 * Reads the app's own package info from the package manager through one shared instance. It falls
 * back to 0 or an empty name when the lookup fails.
 */
package com.cylelio.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The installed app's version code and name.
 */
public final class AppUtils {

	private static AppUtils utils = new AppUtils();

	private AppUtils() {
	}

	public static AppUtils getInstance() {
		return utils;
	}

	public int getAppVersion(Context context) {
		PackageInfo info = getPackageInfo(context);
		// A version code of 0 means the package info could not be read.
		return info == null ? 0 : info.versionCode;
	}

	public String getAppVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	private PackageInfo getPackageInfo(Context context) {
		try {
			// Flag 0 asks for no extra package details; only the version fields are read.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
