package com.valvaro.smartcharger;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorrovo.batterycharger.model.UserDetails;
import com.dorrovo.batterycharger.util.SessionUtils;

import java.io.InputStream;

/**
 * This is Application class for battery charger
 */
public class BatteryChargerApplication extends Application {

	private final String APPLICATION_NAME = "SchumacherService";

	private Context mContext;

	private static Context context;
	
	public static final int APPLICATION_ID = 2054;
	// Have user details if user logged.
	private UserDetails mUserDetails;

	private int mUserSearchRestCallResultCode;

	public void setUserSearchResultCode(int resultCode) {
		this.mUserSearchRestCallResultCode = resultCode;

	}

	public int getUserSearchResultCode() {
		return this.mUserSearchRestCallResultCode;
	}

	public UserDetails getUserDetails() {
		return this.mUserDetails;
	}

	public void setUser(UserDetails mUser) {
		this.mUserDetails = mUser;
	}

	// allows easy switching between dev and prod servers within the app
	private boolean useDevServers = false;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		// loadCertAsInputStream reads this static field, so it works only after onCreate has run.
		BatteryChargerApplication.context = getApplicationContext();
		SessionUtils mSession = SessionUtils.getInstance(mContext);
		this.mUserDetails = mSession.loadUserFromPersistantStorage();
		// This reads through mContext, so it must come after mContext is assigned above.
		refreshUseDevServers();
	}

	/**
	 * Launch activity.
	 * 
	 * @param ActivityRef
	 *            the activity ref
	 * @param launchActivity
	 *            the launch activity
	 * @param isFinish
	 *            the is finish
	 */
	public static void launchActivity(Activity ActivityRef,
			Class<? extends Activity> launchActivity, boolean isFinish) {
		Intent intent = new Intent(ActivityRef, launchActivity);

		ActivityRef.startActivity(intent);
		if (isFinish) {
			ActivityRef.finish();
		}
		// This is called after startActivity and finish so the fade applies to this switch of
		// screens.
		ActivityRef.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	/**
	 * Launch activity.
	 * 
	 * @param ActivityRef
	 *            the activity ref
	 * @param launchActivity
	 *            the launch activity
	 * @param isFinish
	 *            the is finish
	 * @param bundle
	 *            the bundle
	 */
	public static void launchActivity(Activity ActivityRef,
			Class<? extends Activity> launchActivity, boolean isFinish,
			Bundle bundle) {
		Intent intent = new Intent(ActivityRef, launchActivity);
		intent.putExtras(bundle);

		ActivityRef.startActivity(intent);
		if (isFinish) {
			ActivityRef.finish();
		}
		ActivityRef.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	/**
	 * Loads a certificate for use in the application. The certificate must be
	 * of type 'raw' and located under the res/raw directory of the project.
	 */
	public static InputStream loadCertAsInputStream() {
		// The caller gets an open stream and is responsible for closing it.
		InputStream is = context.getResources().openRawResource(R.raw.awscert);
		return is;
	}

	public boolean shouldUseDevServers() {
		return this.useDevServers;
	}

	/**
	 * The base URLs follow the stored setting only after this runs. Changing the stored value
	 * alone does not switch servers.
	 */
	public void refreshUseDevServers() {

		SessionUtils mSession = SessionUtils.getInstance(mContext);
		this.useDevServers = mSession.loadUseDevServer();

	}

	 public String getSearsUrlBase() {
			if (this.useDevServers) {
			        return "https://www.stag.accounts.example";
			} else {
			        return System.getProperty("smartcharger.accounts.url", "https://cloud.accounts.example");
			}
		}
	private String getThingLogixUrlBase() {
		if (this.useDevServers) {
			return "https://www.devicecloud.example/develop";
		} else {
			return System.getProperty("smartcharger.devicecloud.url", "https://www.devicecloud.example/production");
		}
	}

	public String getRegisterDevicePath() {
		return getThingLogixUrlBase() + "/api/device";
	}

	public String getEditDevicePath() {
		return getThingLogixUrlBase() + "/api/device";
	}

	public String getDeleteDevicePath() {
		return getThingLogixUrlBase() + "/api/device";
	}

	public String getGetDevicesPath() {
		return getThingLogixUrlBase() + "/api/device";
	}

}
