/*
 * Shows the registration-complete layout and, when SplashScreenHandler calls back, opens the home
 * screen as the root of a new task and finishes this screen. Both a back press and onDestroy ask
 * the handler to remove the splash.
 */
package com.dorrovo.batterycharger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valvaro.smartcharger.R;
import com.dorrovo.batterycharger.handler.SplashScreenHandler;

public class RegistrationCompleteActivity extends BaseFragmentActivity {

	private final String TAG = RegistrationCompleteActivity.class
			.getSimpleName();

	private Activity mActivity;
	private SplashScreenHandler mSplashScreenHandler;

	/**
	 * Callback handed to the handler in onCreate; it depends on mActivity, which is set just
	 * before the handler is created.
	 */
	SplashScreenHandler.ISplashHandler iSplashHandler = new SplashScreenHandler.ISplashHandler() {

		@Override
		public void handleSplashMessage() {

			Intent registration = new Intent(mActivity, HomeScreenActivity.class);

			// CLEAR_TASK together with NEW_TASK starts the home screen in a fresh task, so Back
			// cannot return to the registration screens. The EXIT extra is set to true.
			registration.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			registration.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			registration.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			registration.putExtra("EXIT", true);
			
			mActivity.startActivity(registration);

			if (mActivity != null) {
				mActivity.finish();
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		removeTitleBar();

		setContentView(R.layout.activity_registration_complete);
		
		mActivity = this;
		
		// Created after mActivity is assigned, so a callback never sees it unset.
		mSplashScreenHandler = new SplashScreenHandler(iSplashHandler);

		mSplashScreenHandler.startSplash();
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		removeSplash();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		removeSplash();
	}

	/**
	 * Called from both onBackPressed and onDestroy, so after a back press it runs twice. It relies
	 * on the handler created in onCreate.
	 */
	private void removeSplash() {

		mSplashScreenHandler.removeSplash();
	}
}
