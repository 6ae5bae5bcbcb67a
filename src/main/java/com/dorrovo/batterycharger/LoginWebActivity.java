/*
 * Shows a web sign-in page and finishes the sign-in natively. The WebViewClient keeps navigation
 * inside the view only for https pages on the start page's host; any other URL is handed to
 * another app. Page scripts can reach a WebAppInterface object under the name "Android". The
 * public step2 takes a user, stores it on the application and runs TokenSigninRequesterTask, which
 * opens the home screen only when the request returns 0.
 */
package com.dorrovo.batterycharger;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valvaro.smartcharger.BatteryChargerApplication;
import com.valvaro.smartcharger.R;
import com.dorrovo.batterycharger.model.UserDetails;
import com.dorrovo.batterycharger.rest.InvalidAuthCredentialsException;
import com.dorrovo.batterycharger.rest.TokenSigninRequester;

public class LoginWebActivity extends AppCompatActivity {

	/**
	 * Contains reference to the token sign-in process for
	 *  continuation or cancellation.
	 */
	private TokenSigninRequesterTask mTokenSigninRequesterTask;

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_web);

		WebView myWebView = (WebView) findViewById(R.id.webview);

		final String startPageUrl =	"https://smartcloud.example/sso/";
		// The host is computed once and compared case-insensitively for every link. A null host
		// makes every URL leave the WebView.
		final String startPageHost = Uri.parse(startPageUrl).getHost();

		WebSettings webSettings = myWebView.getSettings();
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				// For example, an https link on the start host stays in the view, while http on
				// that host, or https on another host, goes to an outside viewer.
				if ("https".equalsIgnoreCase(uri.getScheme())
						&& startPageHost != null
						&& startPageHost.equalsIgnoreCase(uri.getHost())) {
					return false;
				}
				// If no app can open the URI the exception is swallowed, and returning true still
				// keeps the WebView from loading it.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} catch (ActivityNotFoundException e) {
				}
				return true;
			}
		});
		webSettings.setJavaScriptEnabled(true);

		// The interface is registered before loadUrl, so the first page can already call it.
		myWebView.addJavascriptInterface(new WebAppInterface(this), "Android");
		
		myWebView.loadUrl(startPageUrl);
	}

	public void step2(UserDetails user) {
		BatteryChargerApplication app = (BatteryChargerApplication) getApplicationContext();
		app.setUser(user);
		// Must be set before the task runs, because doInBackground builds its requester from
		// mContext.
		mContext = app;
		UserDetails firstUserDetails = app.getUserDetails();
		boolean remember = false;
		// The task signs in with whatever the application returns after setUser, and "remember me"
		// is always false here.
		mTokenSigninRequesterTask = new TokenSigninRequesterTask(firstUserDetails, remember);
		mTokenSigninRequesterTask.execute((Void) null);
    }

	private void LaunchHomeScreen() {
		BatteryChargerApplication.launchActivity(LoginWebActivity.this,
				HomeScreenActivity.class, true);
	}

	/**
	 * Represents an asynchronous task that signs the user in with the token.
	 */
	public class TokenSigninRequesterTask extends AsyncTask<Void, Void, Boolean> {

		private final UserDetails mUserFromFirstRequest;
		private final boolean mRememberMe;

		TokenSigninRequesterTask(UserDetails firstUser, boolean remember) {
			mUserFromFirstRequest = firstUser;
			mRememberMe = remember;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			TokenSigninRequester requester = new TokenSigninRequester(mContext);
			int resultCode = -1;
			try {
				resultCode = requester.requestTokenSignIn(mUserFromFirstRequest, mRememberMe);
			} catch (InvalidAuthCredentialsException e) {
			}

			if (resultCode == 0) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		protected void onPostExecute(final Boolean loggedIn) {
			mTokenSigninRequesterTask = null;

			// On failure nothing is shown and the web page stays open.
			if (loggedIn) {
				LaunchHomeScreen();
			}
		}

		@Override
		protected void onCancelled() {
			mTokenSigninRequesterTask = null;
		}
	}

}
