/*
 * Runs the password-reset form: it reads the email address from the intent, shows it inside the
 * instruction text, and validates the recovery code, the new password and its confirmation when
 * the reset button is tapped. Checks run in order with early exit, each failure focusing a field
 * and showing a toast, and the progress dialog appears only when every check passes. Tapping the
 * free space around the form only hides the keyboard.
 */
package com.dorrovo.batterycharger;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvaro.smartcharger.R;
import com.dorrovo.batterycharger.util.BatteryChargerUtility;
import com.dorrovo.batterycharger.view.ProgressView;
import com.dorrovo.batterycharger.view.RobotoCondensedTextview;

public class ResetPasswordActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private final String TAG = ResetPasswordActivity.class.getSimpleName();
	private String mEmailAddress;
	private LinearLayout mResetPasswordFreeSpace;
	private EditText mRecoveryCode;
	private RobotoCondensedTextview mRecoveryCodeContent;
	private EditText mPassword;
	private EditText mRePassword;

	private ProgressView mProgressDialog;
	private RelativeLayout mResetPasswordButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		hideActionBar();
		getIntentData();
		referencingComponent();
	}

	private void getIntentData() {
		// The extra is read before the views are set up because setPreData, called from
		// referencingComponent, formats it into the instruction text.
		mEmailAddress = getIntent().getStringExtra("email_address");
	}

	private void referencingComponent() {
		mResetPasswordFreeSpace = (LinearLayout) findViewById(R.id.resetpasswordfreeSapce);
		mRecoveryCode = (EditText) findViewById(R.id.recovery_code);
		mRecoveryCodeContent = (RobotoCondensedTextview) findViewById(R.id.recovery_code_content);
		mPassword = (EditText) findViewById(R.id.password);
		mRePassword = (EditText) findViewById(R.id.repassword);

		setPasswordFieldTransformation(mPassword);
		setPasswordFieldTransformation(mRePassword);
		
		mProgressDialog = new ProgressView(this,
				getString(R.string.reset_dialog_message));

		configureCustomRoundedButton();
		setComponentListener();
		setPreData();
	}

	private void setPreData() {
		mRecoveryCodeContent.setText(getString(R.string.reset_password_content,
				mEmailAddress));
	}

	private void setComponentListener() {
		mResetPasswordFreeSpace.setOnClickListener(this);
	}

	private void configureCustomRoundedButton() {
		mResetPasswordButton = (RelativeLayout) findViewById(R.id.reset_password_button);
		// The label is looked up inside the button layout, not the whole window, so only this
		// button's text view is found.
		TextView mButtonText = (TextView) mResetPasswordButton
				.findViewById(R.id.button_name);
		mButtonText.setText(getString(R.string.reset_password_button));
		mResetPasswordButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (id == R.id.reset_password_button) {
			// The keyboard is hidden first, so a validation toast is not covered by it.
			hideKeyboard();
			// Values are trimmed before TextUtils.isEmpty, so input of only spaces, such as "   ",
			// counts as empty.
			if (TextUtils.isEmpty(getRecoveryCode())) {
				mRecoveryCode.requestFocus();
				BatteryChargerUtility.showToast(ResetPasswordActivity.this,
						getString(R.string.empty_recovery_code));
			} else if (TextUtils.isEmpty(getPassword())) {
				mPassword.requestFocus();
				BatteryChargerUtility.showToast(ResetPasswordActivity.this,
						getString(R.string.empty_new_password));
			} else if (TextUtils.isEmpty(getRePassword())) {
				mRePassword.requestFocus();
				BatteryChargerUtility.showToast(ResetPasswordActivity.this,
						getString(R.string.no_match_password_confrim));
			}

			else if (!ValidatePassword(mPassword.getText().toString().trim()
					.length())) {
				mPassword.requestFocus();
				BatteryChargerUtility.showToast(ResetPasswordActivity.this,
						getString(R.string.password_length));
			}

			else if (!ValidatePassword(mRePassword.getText().toString().trim()
					.length())) {
				mRePassword.requestFocus();
				BatteryChargerUtility.showToast(ResetPasswordActivity.this,
						getString(R.string.confirm_password_length));

			} else if (!isPasswordEqual()){
				return;
			} else {
				// The dialog is shown only after all six checks pass in a row.
				mProgressDialog.show();
			}
		} else if (id == R.id.resetpasswordfreeSapce) {
			hideKeyboard();
		}
	}

	/*
	 * this method return true , if the user has correctly entered the same
	 * password in two edit text box , otherwise return false
	 */
	private boolean isPasswordEqual() {
		// Both values are trimmed, so trailing spaces don't cause a mismatch. On a mismatch, focus
		// goes to the first password field, unlike the empty and length checks on the
		// confirmation, which focus the confirmation field.
		if (getPassword().equals(getRePassword())) {
			return true;
		} else {
			mPassword.requestFocus();
			BatteryChargerUtility.showToast(ResetPasswordActivity.this,
					getString(R.string.no_match));
			return false;
		}
	}

	private String getRecoveryCode() {
		return mRecoveryCode.getText().toString().trim();
	}

	private String getPassword() {
		return mPassword.getText().toString().trim();
	}

	private String getRePassword() {
		return mRePassword.getText().toString().trim();
	}

}
