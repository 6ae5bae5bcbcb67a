/*
 * Email and password sign-in screen that runs two background requests in a row before opening the
 * home screen. A login click validates the fields, shows a progress view and starts
 * AuthenticateRequesterTask. When that succeeds, it starts TokenSigninRequesterTask with the
 * application's user details and the remember-me choice, and only that second success launches
 * HomeScreenActivity. A failure at either step closes the progress view and shows a login-failed
 * alert. The running tasks and the progress view are shared fields; each task clears its own field
 * when it ends, and onDestroy cancels whatever is still running.
 */
package com.dorrovo.batterycharger;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvaro.smartcharger.BatteryChargerApplication;
import com.valvaro.smartcharger.R;
import com.dorrovo.batterycharger.callback.BatteryChargerErrorCallback;
import com.dorrovo.batterycharger.model.UserDetails;
import com.dorrovo.batterycharger.rest.AuthenticateRequester;
import com.dorrovo.batterycharger.rest.InvalidAuthCredentialsException;
import com.dorrovo.batterycharger.rest.TokenSigninRequester;
import com.dorrovo.batterycharger.util.BatteryChargerUtility;
import com.dorrovo.batterycharger.util.SessionUtils;
import com.dorrovo.batterycharger.view.ProgressView;

import java.util.Locale;

public class Login2Activity extends BaseFragmentActivity implements
		OnClickListener, OnCheckedChangeListener {

	private EditText mEmailAddress;
	private EditText mPassword;
	private RelativeLayout mLoginButton;
	private TextView mLoginButtonText;
	private TextView mRegistrationButton;
	private TextView mForgotPassword;
	private LinearLayout mFreeArea;
	private ImageView mWebButton;
	private CheckBox mRememberMe;
	private Context mContext;
	private String mEmail;
	private String mAccountPassword;
	private ProgressView mProgressDialog;
	private AuthenticateRequesterTask mAuthenticateRequesterTask;
	private TokenSigninRequesterTask mTokenSigninRequesterTask;
	private final String TAG = LoginActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_2);
		hideActionBar();
		componentRefrences();
		// The application context is used by the requesters, SessionUtils and the task callbacks;
		// onPostExecute casts it to BatteryChargerApplication to read the user details.
		mContext = getApplicationContext();
		// An email passed under the "email" extra pre-fills the field; a null or empty extra
		// leaves the field as the layout defines it.
		mEmail = getIntent().getStringExtra("email");
		if (mEmail != null && mEmail.length() > 0) {
			mEmailAddress.setText(mEmail);
		}
	}

	@Override
	protected void onDestroy() {
		// A sign-in still running finishes unseen: its dialogs need this screen's window.
		if (mAuthenticateRequesterTask != null) {
			mAuthenticateRequesterTask.cancel(false);
		}
		if (mTokenSigninRequesterTask != null) {
			mTokenSigninRequesterTask.cancel(false);
		}
		closeDialog();
		super.onDestroy();
	}

	private void componentRefrences() {
		mEmailAddress = (EditText) findViewById(R.id.emailaddress);
		mPassword = (EditText) findViewById(R.id.password);
		mForgotPassword = (TextView) findViewById(R.id.forgot_password);
		mFreeArea = (LinearLayout) findViewById(R.id.freeSapce);
		mRememberMe = (CheckBox) findViewById(R.id.remember_me);
		TextView heading = (TextView) findViewById(R.id.heading);
		Typeface typeface = getTypeFace();
		heading.setTypeface(typeface);
		mRememberMe.setTypeface(typeface);
		mForgotPassword.setTypeface(typeface);
		mWebButton = (ImageView) findViewById(R.id.learn_more_image);
		setPasswordFieldTransformation(mPassword);
		configureCustomRoundedButton();
		setComponentListener();
	}

	public Typeface getTypeFace() {
		AssetManager assets = getApplicationContext().getAssets();
		Typeface typeface = Typeface.createFromAsset(assets,
				"Eurostile-BolObl.otf");
		return typeface;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setComponentListener() {
		mFreeArea.setOnClickListener(this);
		mForgotPassword.setOnClickListener(this);
		mWebButton.setOnClickListener(this);
		mRememberMe.setOnCheckedChangeListener(this);
	}

	private void configureCustomRoundedButton() {
		mLoginButton = (RelativeLayout) findViewById(R.id.login_button);
		mLoginButtonText = (TextView) mLoginButton
				.findViewById(R.id.button_name);
		mRegistrationButton = (TextView) findViewById(R.id.registration_button);
		mLoginButtonText.setText(getString(R.string.login));
		mRegistrationButton.setText(getString(R.string.registration_text));
		mLoginButton.setOnClickListener(this);
		mRegistrationButton.setOnClickListener(this);
	}

	public String getEmailAddress() {
		return mEmailAddress.getText().toString()
				.toLowerCase(Locale.getDefault()).trim();
	}

	public String getPassword() {
		return mPassword.getText().toString().trim();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.login_button:
			hideKeyboard();
			BatteryChargerErrorCallback.createErrorCallback(this).setDialogVisible(
					false);
			// Checks run in the order empty email, empty password, email format; the first failing
			// check focuses its field, shows a toast and returns before any request starts.
			if (BatteryChargerUtility.isEmpty(mEmailAddress)) {
				mEmailAddress.requestFocus();
				BatteryChargerUtility.showToast(this,
						getString(R.string.empty_email_address));
				return;
			}

			if (BatteryChargerUtility.isEmpty(mPassword)) {
				mPassword.requestFocus();
				BatteryChargerUtility.showToast(this,
						getString(R.string.empty_password));
				return;
			}
			if (!BatteryChargerUtility.isValid(getEmailAddress())) {
				mEmailAddress.requestFocus();
				BatteryChargerUtility.showToast(this,
						getString(R.string.empty_email_address_format));
				return;
			}
			// The progress view stays open across both requests: the authentication success path
			// leaves it up for the token task, and every other way a task ends calls closeDialog.
			mProgressDialog = new ProgressView(this,
					getString(R.string.login_dialog_message));
			mProgressDialog.show();
			mAuthenticateRequesterTask = new AuthenticateRequesterTask(
					getEmailAddress(), getPassword());
			mAuthenticateRequesterTask.execute((Void) null);
			break;
		case R.id.registration_button:
			hideKeyboard();
			Bundle bundle = new Bundle();
			// The current email, normalized by getEmailAddress, is handed on under the "email"
			// key.
			bundle.putString("email", getEmailAddress());
			launchActivity(this, RegistrationWithoutAddDevice.class, true,
					bundle);
			break;
		case R.id.freeSapce:
			hideKeyboard();
			break;
		case R.id.forgot_password:
			hideKeyboard();
			Bundle emailBundle = new Bundle();
			emailBundle.putString("email", getEmailAddress());
			Login2Activity.this.launchActivity(this,
					ForgotPasswordActivity.class, true, emailBundle);
			break;
		case R.id.learn_more_image:
			showWebSite();
			break;
		}
	}

	private void showWebSite() {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(getResources().getString(R.string.visit_website_url)));
		startActivity(intent);
	}

	/**
	 * Does nothing when no progress view was ever created, so onDestroy and the cancel paths can
	 * call it unconditionally.
	 */
	private void closeDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog.cancel();
		}
	}

	private void LaunchHomeScreen() {
		launchActivity(this, HomeScreenActivity.class, true);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The choice is saved on every toggle, whether or not a login follows; the token task is
		// also given the box state read when authentication succeeds.
		SessionUtils.getInstance(mContext).setRememberMe(isChecked);
	}

	/**
	 * Title-only alert whose button just closes it, leaving the fields as typed for another try.
	 */
	public void alertThatLoginFailed() {
		new AlertDialog.Builder(Login2Activity.this)
				.setTitle("Login failed.")
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).setIcon(android.R.drawable.ic_dialog_alert)
				.show();
	}

	/**
	 * Represents an asynchronous login task used to authenticate
	 * the user.
	 */
	public class AuthenticateRequesterTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * These fields shadow the activity's mEmail and mPassword, so inside this task they are
		 * the strings captured at click time, not the EditText.
		 */
		private final String mEmail;
		private final String mPassword;

		AuthenticateRequesterTask(String email, String password) {
			mEmail = email;
			mPassword = password;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			AuthenticateRequester ar = new AuthenticateRequester(mContext);
			int status_code;
			try {
				// A status code of 0 means success; any other code, or invalid credentials, gives
				// false.
				status_code = ar.sendAuthenticateRequest(mEmail, mPassword);
			} catch (InvalidAuthCredentialsException iace) {
				return false;
			}
			return status_code == 0;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// Cleared first so onDestroy doesn't cancel a task that has already finished.
			mAuthenticateRequesterTask = null;
			if (success) {
				// Reads the application's user details and passes them on, so the second request
				// runs for the user held after authentication.
				UserDetails user = ((BatteryChargerApplication) mContext)
						.getUserDetails();
				boolean rememberMe = mRememberMe.isChecked();
				mTokenSigninRequesterTask = new TokenSigninRequesterTask(user,
						rememberMe);
				mTokenSigninRequesterTask.execute((Void) null);
			} else {
				closeDialog();
				alertThatLoginFailed();
			}
		}

		@Override
		protected void onCancelled() {
			mAuthenticateRequesterTask = null;
			closeDialog();
		}
	}

	/**
	 * Represents an asynchronous task that completes the sign-in for the
	 * user returned by the first request.
	 */
	public class TokenSigninRequesterTask extends AsyncTask<Void, Void, Boolean> {
		private final UserDetails mUserFromFirstRequest;
		private final boolean mRememberMe;

		TokenSigninRequesterTask(UserDetails user, boolean rememberMe) {
			mUserFromFirstRequest = user;
			mRememberMe = rememberMe;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			TokenSigninRequester tsr = new TokenSigninRequester(mContext);
			// Starts at -1 so an InvalidAuthCredentialsException, which is swallowed, still yields
			// false.
			int status_code = -1;
			try {
				status_code = tsr.requestTokenSignIn(mUserFromFirstRequest,
						mRememberMe);
			} catch (InvalidAuthCredentialsException iace) {
			}
			return status_code == 0;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			mTokenSigninRequesterTask = null;
			// The progress view closes before either outcome, so it doesn't cover the alert or the
			// next screen.
			closeDialog();
			if (success) {
				LaunchHomeScreen();
			} else {
				alertThatLoginFailed();
			}
		}

		@Override
		protected void onCancelled() {
			mTokenSigninRequesterTask = null;
			closeDialog();
		}
	}
}
