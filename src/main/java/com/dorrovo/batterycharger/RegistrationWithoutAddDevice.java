/*
 * Runs the account sign-up screen: it collects an email, a password and its confirmation, checks
 * them in a fixed order when the continue button is tapped, and starts a background
 * account-creation request once all checks pass. The request's integer result is turned into one
 * of three outcomes: a success screen that receives the email, a dialog about password
 * requirements, or a dialog saying the server is unreachable. The activity and its inner task
 * share the progress dialog, the running-task reference and a password-requirements flag. The task
 * sets these from its callbacks, and onDestroy cancels the task.
 */
package com.dorrovo.batterycharger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvaro.smartcharger.R;
import com.dorrovo.batterycharger.rest.CreateAccountRequester;
import com.dorrovo.batterycharger.rest.InvalidAuthCredentialsException;
import com.dorrovo.batterycharger.util.BatteryChargerUtility;
import com.dorrovo.batterycharger.view.ProgressView;

public class RegistrationWithoutAddDevice extends BaseFragmentActivity
		implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private final String TAG = RegistrationWithoutAddDevice.class
			.getSimpleName();

	private EditText mEditTextEmailaddress, mEditTextPassword,
			mEditTextRepassword;

	private LinearLayout mRegistartionFreeArea;

	private ImageView mAgreementInfo, mWebButton;

	private RelativeLayout mRegistrationButton;

	private TextView mButtonText;

	private CheckBox mCheckBoxAgreeTermsNCondition;

	private ProgressView mProgressDialog;

	/**
	 * Mirrors the terms checkbox and changes only in onCheckedChanged, so it starts false and
	 * blocks registration until the box is ticked.
	 */
	private boolean isTermsConditionAccepted;

	/**
	 * Non-null only while a request is in flight: onClick sets it, and onPostExecute or
	 * onCancelled clear it, which lets onDestroy tell whether anything needs cancelling.
	 */
	CreateAccountRequesterTask mCreateAccountRequesterTask;

	Activity mActivity;

	/**
	 * Written by the task's doInBackground and read by its onPostExecute, so the result dialog can
	 * tell a rejected password from other failures.
	 */
	private boolean mPasswordDoesntMeetSecurityRequirements = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration_without_add_device);

		hideActionBar();
		setContext();
		initComponent();

		String EmailAddressFromPreviousActivity = getIntent().getStringExtra(
				"email");

		// The email passed by the previous screen is prefilled trimmed, and only when the extra
		// exists and is non-empty; otherwise the field keeps its layout default.
		if (EmailAddressFromPreviousActivity != null
				&& EmailAddressFromPreviousActivity.length() > 0) {
			mEditTextEmailaddress.setText(EmailAddressFromPreviousActivity
					.trim());
		}
	}

	private void initComponent() {
		/* Edit Text references */
		mEditTextEmailaddress = (EditText) findViewById(R.id.emailaddress);
		mEditTextPassword = (EditText) findViewById(R.id.password);
		mEditTextRepassword = (EditText) findViewById(R.id.repassword);

		/* layout view references */
		mRegistartionFreeArea = (LinearLayout) findViewById(R.id.freeSpace);

		mAgreementInfo = (ImageView) findViewById(R.id.agree_info);

		mWebButton = (ImageView) findViewById(R.id.learn_more_image);

		mCheckBoxAgreeTermsNCondition = (CheckBox) findViewById(R.id.agree_terms);

		mProgressDialog = new ProgressView(this,
				getString(R.string.registration_dialog_message));

		/* setting on click listener */
		mCheckBoxAgreeTermsNCondition.setOnCheckedChangeListener(this);
		mRegistartionFreeArea.setOnClickListener(this);

		mAgreementInfo.setOnClickListener(this);

		mWebButton.setOnClickListener(this);

		setPasswordFieldTransformation(mEditTextPassword);
		setPasswordFieldTransformation(mEditTextRepassword);

		configureCustomRoundedButton();
		
		/* enlarge the touch area of the agreement info icon */
		mAgreementInfo.post(new Runnable() {

			public void run() {
				// This runs as a posted message so the icon has been laid out and getHitRect
				// returns real bounds. The rectangle, in parent coordinates, grows by 1000 px up,
				// down and right and by 600 px left, and the parent then routes touches in that
				// area to the icon.
				Rect parentRect = new Rect();
				final ImageView mAgreementInfo = RegistrationWithoutAddDevice.this.mAgreementInfo;
				mAgreementInfo.getHitRect(parentRect);
				parentRect.top -= 1000;
				parentRect.bottom += 1000;
				parentRect.left -= 600;
				parentRect.right += 1000;
				TouchDelegate touchDelegate = new TouchDelegate(parentRect,
						mAgreementInfo);
				// A TouchDelegate can only be installed on a View parent, so other parent types
				// are skipped and the icon keeps its normal touch area.
				if (View.class.isInstance(mAgreementInfo.getParent())) {
					((View) mAgreementInfo.getParent())
							.setTouchDelegate(touchDelegate);
				}
			}
		});

		TextView mHeading = (TextView) findViewById(R.id.heading);
		mHeading.setTypeface(getTypeFace());
	}
	
	/**
	 * A new Typeface is loaded from assets on each call; here only the heading uses it, once per
	 * onCreate.
	 */
	public Typeface getTypeFace(){
		return Typeface.createFromAsset(getApplicationContext().getAssets(), "Eurostile-BolObl.otf");
	}

	private void configureCustomRoundedButton() {
		mRegistrationButton = (RelativeLayout) findViewById(R.id.registration_button);
		mButtonText = (TextView) findViewById(R.id.button_name);
		mButtonText.setText(getString(R.string.continue__));
		mRegistrationButton.setOnClickListener(this);
	}

	private void setContext() {
		mActivity = this;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onDestroy() {
		// A request still running finishes unseen: its dialogs need this screen's window.
		if (mCreateAccountRequesterTask != null) {
			mCreateAccountRequesterTask.cancel(false);
			mProgressDialog.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Checks run in order and only the first failure is reported. Each empty check precedes
		// the length check for the same field, and the match and terms checks come last, so a
		// mismatch is reported only when both fields already have a valid length.
		if (id == R.id.registration_button) {
			if (BatteryChargerUtility.isEmpty(mEditTextEmailaddress)) {
				mEditTextEmailaddress.requestFocus();
				BatteryChargerUtility.showToast(RegistrationWithoutAddDevice.this,
						getString(R.string.empty_email_address));
			} else if (!BatteryChargerUtility.isValid(getEmailaddress())) {
				mEditTextEmailaddress.requestFocus();
				BatteryChargerUtility.showToast(RegistrationWithoutAddDevice.this,
						getString(R.string.empty_email_address_format));
			} else if (BatteryChargerUtility.isEmpty(mEditTextPassword)) {
				mEditTextPassword.requestFocus();
				BatteryChargerUtility.showToast(RegistrationWithoutAddDevice.this,
						getString(R.string.empty_password));
			} else if (BatteryChargerUtility.isEmpty(mEditTextRepassword)) {
				mEditTextRepassword.requestFocus();
				BatteryChargerUtility.showToast(RegistrationWithoutAddDevice.this,
						getString(R.string.no_match_password_confrim));
			}

			else if (!BatteryChargerUtility
					.isValidPassword(mEditTextPassword.getText().toString()
							.trim().length())) {
				mEditTextPassword.requestFocus();
				BatteryChargerUtility.showToast(RegistrationWithoutAddDevice.this,
						getString(R.string.password_length));
			}

			else if (!BatteryChargerUtility
					.isValidPassword(mEditTextRepassword.getText().toString()
							.trim().length())) {
				mEditTextRepassword.requestFocus();
				BatteryChargerUtility.showToast(RegistrationWithoutAddDevice.this,
						getString(R.string.confirm_password_length));
			} else if (!isPasswordEqual()) {
				// isPasswordEqual has already focused the password field, but this line moves
				// focus to the confirmation field. For example, "secret1" and "secret2" both pass
				// the length checks, fail the match, and leave the cursor in the confirmation box.
				mEditTextRepassword.requestFocus();
				BatteryChargerUtility.showToast(RegistrationWithoutAddDevice.this,
						getString(R.string.no_match_password_confrim));
			} else if (!isTermsConditionAccepted) {
				BatteryChargerUtility.showToast(RegistrationWithoutAddDevice.this,
						getString(R.string.terms_n_condition_accept));
			} else {
				
				// Shown before the task starts. onPostExecute, onCancelled and onDestroy cancel it.
				mProgressDialog.show();
				
				// Trimmed values are captured at tap time, so edits made while the request runs
				// don't change what is sent.
				mCreateAccountRequesterTask = new CreateAccountRequesterTask(getEmailaddress(), getPassword());
				mCreateAccountRequesterTask.execute((Void)null);
				
				hideKeyboard();
			}
		} else if (id == R.id.freeSpace) {
			hideKeyboard();
		} else if (id == R.id.agree_info) {
			launchActivity(mActivity, TermsConditionActivity.class, false);
		} else if (id == R.id.learn_more_image) {
			showWebSite();
		}

	}

	private void showWebSite() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri
				.parse(getResources().getString(R.string.visit_website_url)));
		startActivity(intent);
	}

	public void onCheckedChanged(CompoundButton buttonView,
			boolean isTermsConditionAccepted) {
		// The parameter shadows the field of the same name, so "this." is needed to store the new
		// checkbox state.
		if (buttonView.getId() == R.id.agree_terms) {
			hideKeyboard();
			this.isTermsConditionAccepted = isTermsConditionAccepted;
		}
	}

	/*
	 * this method return true , if the user has correctly entered the same
	 * password in two edit text box , otherwise return false
	 */
	private boolean isPasswordEqual() {
		// Both sides are trimmed, so " abc" and "abc" count as equal, and the trimmed form is also
		// what gets sent.
		if (getPassword().equals(getmEditTextRepassword())) {
			return true;
		} else {
			mEditTextPassword.requestFocus();
			return false;
		}
	}

	public String getEmailaddress() {
		return mEditTextEmailaddress.getText().toString().trim();
	}

	public String getPassword() {
		return mEditTextPassword.getText().toString().trim();
	}

	public String getmEditTextRepassword() {
		return mEditTextRepassword.getText().toString().trim();
	}
	
	/**
	 * The button's listener is empty; tapping it only dismisses the dialog and leaves the form as
	 * it was for a retry.
	 */
	public void alertUserThatServerCouldntBeReached() {
		new AlertDialog.Builder(this)
		    .setTitle("Server Error")
		    .setMessage("Cannot contact server. Please try again later.")
		    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) { 
		        }
		     })
		    .setIcon(android.R.drawable.ic_dialog_alert)
		     .show();
	}
	
	public void alertUserPasswordDoesntMeetSecurityRequirements() {
		new AlertDialog.Builder(this)
		    .setTitle("Account not created")
		    .setMessage("Password does not meet security requirements. Please choose a different password that meets the security requirements.")
		    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) { 
		        }
		     })
		    .setIcon(android.R.drawable.ic_dialog_alert)
		     .show();
	}
	
	public void alertUserThatHeMustClickEmailLink() {
		// The success screen gets the trimmed email under the key "emailAddress".
		String emailAddress = getEmailaddress();
		Bundle extras = new Bundle();
		extras.putString("emailAddress", emailAddress);
		launchActivity(this, AccountCreateSuccessActivity.class, true, extras);
	}
	
	public class CreateAccountRequesterTask extends
	AsyncTask<Void, Void, Boolean> {
		
		private final String mEmail;
		private final String mPassword;

	CreateAccountRequesterTask(String email, String password) {
		mEmail = email;
		mPassword = password;
		// The shared flag is reset for each new request so an earlier rejection can't make a
		// later, unrelated failure look like a password problem.
		mPasswordDoesntMeetSecurityRequirements = false;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		final CreateAccountRequester requester = new CreateAccountRequester(getApplicationContext());
		// -1 is a default that is never treated as success, so a thrown
		// InvalidAuthCredentialsException ends as a plain failure with the flag false, which shows
		// the server dialog.
		int returnCode = -1;
		try {
			returnCode = requester.requestAccountCreation(mEmail, mPassword);
		} catch (InvalidAuthCredentialsException e) {
		}
		// 0 means created and 1 means the password was rejected. Any other code, such as -1 or 2,
		// returns false with the flag false and is reported as unreachable server.
		if (returnCode == 0) {
			return true;
		} else if (returnCode == 1) {
			mPasswordDoesntMeetSecurityRequirements = true;
		}
		return false;
	}

	@Override
	protected void onPostExecute(final Boolean success) {
		// The reference is cleared before the dialogs open, so a later onDestroy does not try to
		// cancel a task that has already finished.
		mCreateAccountRequesterTask = null;
		mProgressDialog.cancel();
		
		if (success == true) {
			alertUserThatHeMustClickEmailLink();
		} else {
			if (mPasswordDoesntMeetSecurityRequirements == true) {
				alertUserPasswordDoesntMeetSecurityRequirements();
			} else {
				alertUserThatServerCouldntBeReached();
			}
		}
	}

	@Override
	protected void onCancelled() {
		// After cancel(false), AsyncTask calls this instead of onPostExecute once the background
		// work ends, so a cancelled request never opens a result dialog.
		mCreateAccountRequesterTask = null;
		mProgressDialog.cancel();
	}
	}
}
