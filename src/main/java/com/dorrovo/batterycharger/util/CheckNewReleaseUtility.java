/*
 * Tells whether the installed version code is higher than the one saved at the last call to
 * setNewVersion, using a private preferences file. The installed code and name are read once, when
 * the single instance is built. A caller checks with checkNewRelease and then saves with
 * setNewVersion; saving first would make the check false.
 */
package com.dorrovo.batterycharger.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Compares the installed version with the one stored at the previous run.
 */
public class CheckNewReleaseUtility {

	private static final String PREF_NAME = "AppRelease";
	private static final String VERSION_CODE = "versionCode";
	private static final String VERSION_NAME = "versionName";

	private static CheckNewReleaseUtility mCheckNewReleaseUtility;

	private final Context mContext;
	private final SharedPreferences mPreferences;
	private int mVersionCode;
	private String mVersionName;

	private CheckNewReleaseUtility(Context context) {
		// Keeps the application context, so the single instance holds no activity.
		mContext = context.getApplicationContext();
		mPreferences = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		setAppVersion();
		setAppVersionName();
	}

	public static CheckNewReleaseUtility getInstance(Context context) {
		if (mCheckNewReleaseUtility == null) {
			mCheckNewReleaseUtility = new CheckNewReleaseUtility(context);
		}
		return mCheckNewReleaseUtility;
	}

	private PackageInfo getPackageInfo() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public void setAppVersion() {
		PackageInfo info = getPackageInfo();
		// 0 when the package info cannot be read, which makes checkNewRelease false.
		mVersionCode = info == null ? 0 : info.versionCode;
	}

	public void setAppVersionName() {
		PackageInfo info = getPackageInfo();
		mVersionName = info == null ? null : info.versionName;
	}

	/**
	 * True when the installed version is newer than the one stored at the previous run.
	 */
	public boolean checkNewRelease() {
		// A missing stored code reads as 0, so the first run of any version above 0 counts as new.
		// For example, installed 12 against stored 11 gives true, and after setNewVersion stores
		// 12 the same check gives false.
		return mVersionCode > mPreferences.getInt(VERSION_CODE, 0);
	}

	public void setNewVersion() {
		mPreferences.edit().putInt(VERSION_CODE, mVersionCode).apply();
	}

	public void setNewAppVersionName() {
		mPreferences.edit().putString(VERSION_NAME, mVersionName).apply();
	}

	public String getVersionName() {
		return mVersionName;
	}
}
