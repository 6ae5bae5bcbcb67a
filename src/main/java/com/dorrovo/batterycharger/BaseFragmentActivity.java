/*
 * Gives subclasses shared helpers for the keyboard, window features, toasts, login state, release
 * checks, navigation, screen on/off broadcasts and pixel conversions. Login state goes through the
 * SessionUtils singleton, and logging out also notifies the DeviceManager singleton. The
 * navigation helpers start the target, optionally finish the caller and apply a fade transition.
 * The window-feature helpers must run before setContentView, and the lock-screen receiver must be
 * registered before it is unregistered.
 */
package com.dorrovo.batterycharger;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.valvaro.smartcharger.R;
import com.dorrovo.batterycharger.callback.IErrorCodes;
import com.dorrovo.batterycharger.listener.LockScreenDetectListener;
import com.dorrovo.batterycharger.model.DeviceManager;
import com.dorrovo.batterycharger.util.CheckNewReleaseUtility;
import com.dorrovo.batterycharger.util.SessionUtils;

import java.util.Iterator;
import java.util.List;

public class BaseFragmentActivity extends FragmentActivity implements IActivityLookUp, IDataPassKey, IErrorCodes {

	private final String TAG = BaseFragmentActivity.class.getSimpleName();

	private BroadcastReceiver mLockScreenDetectListener;

	/**
	 * Uses the focused view's window token; with no focused view nothing happens. HIDE_NOT_ALWAYS
	 * leaves a keyboard that was shown with SHOW_FORCED on screen.
	 */
	protected void hideKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		View v = this.getCurrentFocus();
		if (v != null) {
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	protected void showKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		// This toggles, so it hides the keyboard if it is already showing.
		inputMethodManager.toggleSoftInput(0, 1);
	}

	protected void setPasswordFieldTransformation(final EditText et) {

		et.setTypeface(Typeface.DEFAULT);
		// Masks the typed characters; the typeface is set to the default font first.
		et.setTransformationMethod(new PasswordTransformationMethod());
	}

	protected void removeTitleBar() {
		// requestWindowFeature throws once content is set, so this and addActionBarOverlayContent
		// must be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	protected void addActionBarOverlayContent() {
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
	}

	protected void hideActionBar() {
		getActionBar().hide();
	}

	protected void SystemKill() {
		// Ends the whole process with status 0, not only this activity.
		System.exit(0);
	}

	protected String getTopTaskActivity() {

		String activity;
		ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		// Asks for one task, the top one; next() is called without hasNext, so an empty list
		// throws NoSuchElementException.
		List<RunningTaskInfo> runningTaskInfoList = am.getRunningTasks(1);
		Iterator<RunningTaskInfo> runningTaskInfo = runningTaskInfoList.iterator();
		ComponentName comp = runningTaskInfo.next().topActivity;
		activity = comp.getClassName();
		return activity;
	}

	protected void showToast(final String message) {
		// Posted to the UI thread, so background threads can call it.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	protected void inVisibleView(View view) {
		view.setVisibility(View.INVISIBLE);
	}

	protected void VisibleView(View view) {
		view.setVisibility(View.VISIBLE);
	}

	protected void userLoggedIn() {
		SessionUtils.getInstance(getApplicationContext()).setUserLoggedIn(true);
	}

	protected boolean isUserLoggedIn() {
		return SessionUtils.getInstance(getApplicationContext()).isUserLoggedIn();
	}

	public void userLoggedOut() {
		SessionUtils.getInstance(getApplicationContext()).setUserLoggedIn(false);
		// The session flag is cleared before DeviceManager logs out.
		DeviceManager.getInstance(getApplicationContext()).logOut();
	}

	protected void EnableFetchingDevices() {
		DeviceManager.getInstance(getApplicationContext());
	}

	protected void DisableFetchingDevices() {
		DeviceManager.getInstance(getApplicationContext());
	}

	protected boolean CanFetchDevices() {
		return false;
	}

	protected boolean ValidatePassword(int passwordLength) {
		boolean bValid = false;
		// Only the length is checked: with the minimum of 6, a length of 5 fails and 6 passes.
		if (passwordLength >= Constants.MIN_PASSWORD_LENGTH)
			bValid = true;

		return bValid;
	}

	protected boolean isNewRelease() {

		boolean isNewVersion = false;
		CheckNewReleaseUtility object = CheckNewReleaseUtility.getInstance(this);
		// The current version code and name are stored before checkNewRelease is asked, and the
		// new version fields are written only when it reports a release.
		object.setAppVersion();
		object.setAppVersionName();
		if (object.checkNewRelease()) {
			object.setNewVersion();
			object.setNewAppVersionName();
			isNewVersion = true;
		}
		return isNewVersion;

	}

	protected String GetVersionName() {
		String versionName = null;

		CheckNewReleaseUtility object = CheckNewReleaseUtility.getInstance(this);
		// Returns null when the utility holds no version name.
		if (object.getVersionName() != null) {
			versionName = object.getVersionName();
		}

		return versionName;
	}

	public void launchActivity(Activity fromActivity, Class<? extends Activity> toActivity, boolean finish) {
		Intent intentValue = new Intent(fromActivity, toActivity);
		fromActivity.startActivity(intentValue);
		if (finish) {
			// finish() comes after startActivity, so the target is started before this screen goes
			// away.
			fromActivity.finish();
		}
		// overridePendingTransition only takes effect right after startActivity or finish, so it
		// stays last here.
		fromActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	public void launchActivity(Activity fromActivity, Class<? extends Activity> toActivity, boolean finish, Bundle data) {
		Intent intentValue = new Intent(fromActivity, toActivity);
		// Every key in data is copied into the intent extras.
		intentValue.putExtras(data);
		fromActivity.startActivity(intentValue);
		if (finish) {
			fromActivity.finish();
		}
		fromActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	protected void redirectActivationActivity(String emailAddress, String password, boolean finish) {
		Bundle bundle = new Bundle();
		bundle.putString("email_address", emailAddress);
		bundle.putString("password", password);
		// Passes the email and password as the email_address and password extras.
		launchActivity(this, ActivationActivity.class, finish, bundle);
	}

	public void RegisterLockScreenDetectListener() {
		// Screen on and off broadcasts reach only receivers registered in code, so the listener is
		// created and registered here.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		mLockScreenDetectListener = new LockScreenDetectListener();
		registerReceiver(mLockScreenDetectListener, filter);
	}

	public void UnRegisterLockScreenDetectListener() {
		// Must follow RegisterLockScreenDetectListener; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(mLockScreenDetectListener);
	}

	protected float GetValuefromResources(int resourceID) {

		float floatValue;

		TypedValue typedValue = new TypedValue();
		// true resolves references, so a reference to a float resource gives its value; the
		// resource must hold a float.
		getResources().getValue(resourceID, typedValue, true);
		floatValue = typedValue.getFloat();

		return floatValue;
	}

	protected float convertPixelsToDp(float px) {
		Resources resources = getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// densityDpi/160 is the scale factor: at 480 dpi it is 3, so 30 px gives 10 dp. The 160f
		// keeps the division in floating point.
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}

	protected float convertDpToPixel(float dp) {
		Resources resources = getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// The inverse of convertPixelsToDp: 10 dp at 480 dpi gives 30 px.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	protected int getDisplayWidth() {
		int width;
		DisplayMetrics displaymetrics = new DisplayMetrics();
		// Gives the default display's size in pixels, read into a fresh DisplayMetrics.
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		width = displaymetrics.widthPixels;
		return width;
	}

	protected int getDisplayHeight() {
		int height;
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		height = displaymetrics.heightPixels;
		return height;
	}
}
