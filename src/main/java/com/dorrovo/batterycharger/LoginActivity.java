/*
 * Takes the email address typed on the login screen and routes the user by asking the server about
 * it. A tap on the login button checks the input first. An empty field or a non-address shows a
 * toast, except the keywords devserver and prodserver, which store the server choice in the
 * session. A valid address shows a progress view and starts UserSearchRequesterTask. Its
 * onPostExecute closes the view and, from the code the application holds, opens registration,
 * opens the second login screen, or offers to resend the verification mail through
 * ResendAccountCreateMailRequesterTask. Each task field is non-null only while its task runs, and
 * onDestroy cancels both.
 */
package com.dorrovo.batterycharger;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvaro.smartcharger.BatteryChargerApplication;
import com.valvaro.smartcharger.R;
import com.dorrovo.batterycharger.callback.BatteryChargerErrorCallback;
import com.dorrovo.batterycharger.rest.InvalidAuthCredentialsException;
import com.dorrovo.batterycharger.rest.ResendAccountCreateMailRequester;
import com.dorrovo.batterycharger.rest.UserSearchRequester;
import com.dorrovo.batterycharger.util.BatteryChargerUtility;
import com.dorrovo.batterycharger.util.SessionUtils;
import com.dorrovo.batterycharger.view.ProgressView;

import java.util.Locale;

/**
 * A login screen that asks for the email address.
 */
public class LoginActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private final String TAG = LoginActivity.class.getSimpleName();

	private EditText mEmailAddress;
	private LinearLayout mFreeArea;
	private RelativeLayout mLoginButton;
	private TextView mLoginButtonText;

	// UI references.
	private ProgressView mProgressDialog;

	private ImageView mWebButton;

	/**
	 * Application context, cast to BatteryChargerApplication in onResume and in both tasks; it is
	 * only valid once onCreate has run.
	 */
	private Context mContext;
	private String mEmail;

	/**
	 * Contains reference to the accountuser search check process for
	 * continuation or cancellation.
	 */
	private UserSearchRequesterTask mUserSearchRequesterTask;
	/**
	 * Set in resendVerificationEmail and cleared back to null by that task's onPostExecute or
	 * onCancelled, so onDestroy only cancels a task that has not finished.
	 */
	private ResendAccountCreateMailRequesterTask mResendAccountCreateMailRequesterTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		hideActionBar();
		componentRefrences();
		// Assigned after the views are wired but before onResume or any task can run, because
		// those cast it to BatteryChargerApplication.
		mContext = getApplicationContext();
	}

	@Override
	protected void onDestroy() {
		// A request still running finishes unseen: its dialogs need this screen's window.
		if (mUserSearchRequesterTask != null) {
			// With false the running request is not interrupted, but AsyncTask then calls
			// onCancelled instead of onPostExecute. onCancelled only clears the field and closes
			// the dialog, so no screen is launched and no alert is shown.
			mUserSearchRequesterTask.cancel(false);
		}
		if (mResendAccountCreateMailRequesterTask != null) {
			mResendAccountCreateMailRequesterTask.cancel(false);
		}
		// Covers the case where onCancelled has not yet run when the screen goes away, so the
		// progress view does not outlive its window.
		closeDialog();
		super.onDestroy();
	}

	/**
	 * Assigns the xml files components to java files
	 */
	private void componentRefrences() {
		mEmailAddress = (EditText) findViewById(R.id.emailaddress);

		mFreeArea = (LinearLayout) findViewById(R.id.freeSapce);

		mWebButton = (ImageView) findViewById(R.id.learn_more_image);

		configureCustomRoundedButton();
		setComponentListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The toast repeats on every resume while the dev flag is set, so a non-default server is
		// never silently in use.
		if (((BatteryChargerApplication) mContext).shouldUseDevServers()) {
			BatteryChargerUtility
					.showToast(
							LoginActivity.this,
							"Now using DEV server. Enter 'prodserver' to switch back to default (production) server.");
		}

	}

	/**
	 * This method set the listener to components.
	 */
	private void setComponentListener() {
		mFreeArea.setOnClickListener(this);
		mWebButton.setOnClickListener(this);
	}

	/**
	 * Custom rounded rectangle button implementation code.
	 */

	private void configureCustomRoundedButton() {
		mLoginButton = (RelativeLayout) findViewById(R.id.login_button);

		mLoginButtonText = (TextView) mLoginButton
				.findViewById(R.id.button_name);

		mLoginButtonText.setText(getString(R.string.login));

		mLoginButton.setOnClickListener(this);
	}

	public String getEmailAddress() {
		// this is to allow developer to enter text in any case and convert to
		// lower case
		return mEmailAddress.getText().toString().toLowerCase(Locale.getDefault())
				.trim();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.login_button: {
			hideKeyboard();

			BatteryChargerErrorCallback.createErrorCallback(this)
					.setDialogVisible(false);
			if (BatteryChargerUtility.isEmpty(mEmailAddress)) {

				mEmailAddress.requestFocus();
				BatteryChargerUtility.showToast(LoginActivity.this,
						getString(R.string.empty_email_address));

			} else {

				String emailModified = this.getEmailAddress();
				// The keywords are not valid addresses, so they are only checked inside this
				// branch. The text is already lowercased and trimmed, so " DevServer " matches as
				// well.
				if (!BatteryChargerUtility.isValid(emailModified)) {
					// Hidden keywords switch between the dev and production servers
					if (emailModified.equalsIgnoreCase("devserver")) {
						// The session flag is written before the application is asked to refresh,
						// and that order matters: the refresh follows what was just stored.
						SessionUtils.getInstance(mContext).storeUseDevServer(
								true);
						((BatteryChargerApplication) mContext)
								.refreshUseDevServers();
						BatteryChargerUtility
								.showToast(
										LoginActivity.this,
										"Now using DEV server. Enter 'prodserver' to switch back to default (production) server.");
					} else if (emailModified.equalsIgnoreCase("prodserver")) {
						SessionUtils.getInstance(mContext).storeUseDevServer(
								false);
						((BatteryChargerApplication) mContext)
								.refreshUseDevServers();
						BatteryChargerUtility.showToast(LoginActivity.this,
								"Now using PRODUCTION server");
					} else {
						// Any other invalid text keeps focus on the field and shows the format
						// message; no request is sent.
						mEmailAddress.requestFocus();
						BatteryChargerUtility
								.showToast(
										LoginActivity.this,
										getString(R.string.empty_email_address_format));
					}
				} else {
					// Closed by closeDialog in either onPostExecute or onCancelled of the search
					// task, or in onDestroy.
					mProgressDialog = new ProgressView(this,
							this.getString(R.string.please_wait_dialog_message));
					mProgressDialog.show();

					// The field is set before execute so onDestroy can cancel the task as soon as
					// it exists.
					mUserSearchRequesterTask = new UserSearchRequesterTask(
							this.getEmailAddress());
					mUserSearchRequesterTask
							.execute((Void) null);
				}
			}
			break;
		}

		// A tap on the free area only hides the keyboard.
		case R.id.freeSapce: {
			hideKeyboard();
			break;
		}

		case R.id.learn_more_image: {
			showWebSite();
			break;
		}
		}
	}

	/**
	 * This method will show the website to the user.
	 */
	private void showWebSite() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri
				.parse(getResources().getString(R.string.visit_website_url))));
	}

	/**
	 * Close the progress dialog.
	 */
	private void closeDialog() {
		// The field is not cleared, so a later call reaches the same view again; the null check
		// only guards the case where no search was ever started.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog.cancel();
		}
	}

	private void launchCreateSuccessScreenForTESTONLY() {
		final String emailAddress = getEmailAddress();

		Bundle args = new Bundle();
		args.putString("email_address", emailAddress);
		launchActivity(this, AccountCreateSuccessActivity.class, true, args);
	}

	/**
	 * Passes the current address under the key "email", the same key used for the Login2 screen.
	 */
	private void launchCreateUserScreen() {
		final String emailAddress = getEmailAddress();

		Bundle args = new Bundle();
		args.putString("email", emailAddress);
		launchActivity(this, RegistrationWithoutAddDevice.class, true, args);
	}

	private void launchLogin2ScreenAfterFindingUser() {
		final String emailAddress = getEmailAddress();

		Bundle args = new Bundle();
		args.putString("email", emailAddress);
		launchActivity(this, Login2Activity.class, true, args);
	}

	private void launchLogin2ScreenAfterNotFindingUser() {

		Bundle args = new Bundle();
		// Unlike the found-user case, the Login2 screen gets an empty string under "email" instead
		// of the typed address.
		args.putString("email", "");
		launchActivity(this, Login2Activity.class, true, args);
	}

	public void alertUserThatServerCouldntBeReached() {

		// The positive button's listener does nothing; the dialog simply closes and the user can
		// try again.
		new AlertDialog.Builder(this)
				.setTitle("Server Error")
				.setMessage("Cannot contact server. Please try again later.")
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	/**
	 * Shown when the search returns 1002. The negative button starts a resend for the address that
	 * is still in the field.
	 */
	public void alertUserThatHeMustClickEmailLink() {
		new AlertDialog.Builder(this)
				.setTitle("Account Verification Pending")
				.setMessage(
						"Please click the confirmation link in the e-mail you should have received to finish activating your account.")

				.setNegativeButton("Resend e-mail",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								resendVerificationEmail();
							}
						})
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).setIcon(android.R.drawable.ic_dialog_alert).show();

	}

	public void resendVerificationEmail() {
		String emailAddress = this.getEmailAddress();
		// An empty field sends nothing and shows no dialog at all.
		if ((emailAddress == null) || (emailAddress.length() == 0)) {
			return;
		}

		mResendAccountCreateMailRequesterTask = new ResendAccountCreateMailRequesterTask(
				emailAddress);
		mResendAccountCreateMailRequesterTask.execute((Void) null);
	}

	public void resendAccountCreateMailRequestSucceeded() {

		new AlertDialog.Builder(this)
				.setTitle("Sent e-mail again.")
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
	}

	public void resendAccountCreateMailRequestFailed(String result) {

		// TODO: Add some error information from 'result' in here.
		new AlertDialog.Builder(this)
				.setTitle("Request to send another e-mail failed.")
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	/**
	 * Represents an asynchronous task that asks the server to send the account
	 * verification e-mail again.
	 */

	public class ResendAccountCreateMailRequesterTask extends
			AsyncTask<Void, Void, Boolean> {

		private final String mEmail;

		ResendAccountCreateMailRequesterTask(String email) {
			mEmail = email;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			ResendAccountCreateMailRequester requester = new ResendAccountCreateMailRequester(
					getApplicationContext());
			// The code starts at -1, so an InvalidAuthCredentialsException counts as failure; only
			// a return of exactly 0 gives true.
			int resultCode = -1;
			try {
				resultCode = requester.requestAnotherAccountCreateMail(mEmail);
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
			// Cleared first, so onDestroy does not cancel a task that has already delivered its
			// result.
			mResendAccountCreateMailRequesterTask = null;

			if (loggedIn) {
				@SuppressWarnings("unused")
				int userSearchResultCode = ((BatteryChargerApplication)mContext).getUserSearchResultCode();
				closeDialog();
				resendAccountCreateMailRequestSucceeded();
			} else {
				closeDialog();
				resendAccountCreateMailRequestFailed("");
			}
		}

		@Override
		protected void onCancelled() {
			mResendAccountCreateMailRequesterTask = null;

			closeDialog();
		}

	}

	/**
	 * Represents an asynchronous task that looks up the user by e-mail address.
	 */
	public class UserSearchRequesterTask extends AsyncTask<Void, Void, Boolean> {

		private final String mEmail;

		UserSearchRequesterTask(String email) {
			mEmail = email;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The Boolean only says whether the request returned 0. The finer outcome is read from
			// the application in onPostExecute.
			UserSearchRequester requester = new UserSearchRequester(mContext);
			int resultCode = -1;
			try {
				resultCode = requester.sendUserSearchRequest(mEmail);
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
			mUserSearchRequesterTask = null;

			if (loggedIn) {
				// Read from the application after a successful request. 1002 shows the
				// pending-verification alert and 1003 opens registration. Any other code opens
				// Login2 with the typed address, e.g. a code of 0.
				int userSearchResultCode = ((BatteryChargerApplication)mContext)
						.getUserSearchResultCode();
				closeDialog();

				if (userSearchResultCode == 1002) {
					// Report this error.
					alertUserThatHeMustClickEmailLink();
				} else if (userSearchResultCode == 1003) {
					// This is ok. Let's create a user next.
					launchCreateUserScreen();
				} else {
					launchLogin2ScreenAfterFindingUser();
				}

			} else {
				closeDialog();
				// Reached for any non-zero request code or a caught auth exception; the user stays
				// on this screen.
				alertUserThatServerCouldntBeReached();
			}
		}

		@Override
		protected void onCancelled() {
			// Runs after a cancel from onDestroy, so it only clears state and closes the dialog,
			// with no navigation.
			mUserSearchRequesterTask = null;

			closeDialog();
		}
	}

}
