package com.dorrovo.batterycharger;

import android.app.Activity;
import android.os.Bundle;

import com.valvaro.smartcharger.R;
import com.dorrovo.batterycharger.handler.SplashScreenHandler;
import com.dorrovo.batterycharger.util.SessionUtils;

/**
 * Entry screen. When the handler fires, it opens the first terms screen until the terms are
 * accepted, then the home screen for a logged-in session and the login screen otherwise.
 */
public class SplashScreenActivity extends BaseFragmentActivity {

	private final String TAG = SplashScreenActivity.class.getSimpleName();
	private Activity mActivity;

	private SplashScreenHandler mSplashScreenHandler;

	SplashScreenHandler.ISplashHandler iSplashHandler = new SplashScreenHandler.ISplashHandler() {

		@Override
		public void handleSplashMessage() {
			boolean isUserLoggedIn = false;
			// Any failure while reading the session counts as logged out.
			try {
				isUserLoggedIn = SessionUtils.getInstance(getApplicationContext()).isUserLoggedIn();
			} catch (Exception e) {
			}
			if (!SessionUtils.getInstance(getApplicationContext()).hasAcceptedFirstLaunchTerms()) {
				launchActivity(mActivity, IntroTerms1Activity.class, true);
			} else if (!isUserLoggedIn) {
				launchActivity(mActivity, LoginWebActivity.class, true);
			} else {
				launchActivity(mActivity, HomeScreenActivity.class, true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle icicle) {

		/* Hide title bar */
		removeTitleBar();
		
		super.onCreate(icicle);
		
		/* setting layout for this activity */
		setContentView(R.layout.activity_splash_screen); 
		
		mActivity = this;

		mSplashScreenHandler = new SplashScreenHandler(iSplashHandler);

		mSplashScreenHandler.startSplash();
	}

	@Override
	public void onBackPressed() {
		// Called on both back and destroy so the handler is stopped however the screen closes.
		mSplashScreenHandler.removeSplash();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		mSplashScreenHandler.removeSplash();
		super.onDestroy();
	}
}
