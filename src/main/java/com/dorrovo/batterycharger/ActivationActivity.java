/*
 * Shows the activation screen for the email address passed in the intent, and checks that an
 * activation code was typed before showing a progress dialog. onCreate must call getContext before
 * initComponent, because the dialog is built from mActivity. It must also call getIntentData
 * before initComponent, because the message text embeds mEmailAddress. Taps on the freeSpace
 * layout only hide the keyboard.
 */
package com.dorrovo.batterycharger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvaro.smartcharger.R;
import com.dorrovo.batterycharger.util.BatteryChargerUtility;
import com.dorrovo.batterycharger.view.ProgressView;

public class ActivationActivity extends BaseFragmentActivity implements View.OnClickListener {

	private final String TAG = ActivationActivity.class.getSimpleName();
	Activity mActivity;
	private LinearLayout mRegistartionFreeArea;
	private EditText mAcitvationCode;
	private TextView mActivationContent;
	private String mEmailAddress, mPassword;
	private ProgressView mProgressDialog;
	private RelativeLayout mRegistrationButton;
	private TextView mButtonText;

	/**
	 * First method to call when activity is created.
	 * 
	 * @param savedInstanceState the saved instance state
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration_activation);
		getContext();
		hideActionBar();
		getIntentData();
		initComponent();
	}

	private void getIntentData() {
		Intent authenticationIntent = getIntent();
		mEmailAddress = authenticationIntent.getStringExtra("email_address");
		mPassword = authenticationIntent.getStringExtra("password");
	}

	private void initComponent() {
		mRegistartionFreeArea = (LinearLayout) findViewById(R.id.freeSpace);
		mAcitvationCode = (EditText) findViewById(R.id.activation_code);
		mActivationContent = (TextView) findViewById(R.id.activation_content);
		// The activation_message string takes the email as its format argument; if the extra is
		// missing, the value is null and the text shows "null".
		mActivationContent.setText(getString(R.string.activation_message, mEmailAddress));
		// Built once here and reused on each button tap, so repeated taps show the same dialog
		// instance.
		mProgressDialog = new ProgressView(mActivity, getString(R.string.activation_progress_message));
		mRegistartionFreeArea.setOnClickListener(this);
		configureCustomRoundedButton();
	}

	private void configureCustomRoundedButton() {
		mRegistrationButton = (RelativeLayout) findViewById(R.id.activation_button);
		mButtonText = (TextView) findViewById(R.id.button_name);
		// The shared rounded button layout gets its label from code, here the continue__ string.
		mButtonText.setText(getString(R.string.continue__));
		mRegistrationButton.setOnClickListener(this);
	}

	/**
	 * Keeps a reference to this activity.
	 */
	private void getContext() {
		mActivity = this;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activation_button:
			// An empty code keeps focus on the field and shows a toast instead of continuing to
			// the dialog.
			if (BatteryChargerUtility.isEmpty(mAcitvationCode)) {
				mAcitvationCode.requestFocus();
				BatteryChargerUtility.showToast(this, getString(R.string.empty_activation_code));
			} else {
				hideKeyboard();
				mProgressDialog.show();
			}
			break;

		case R.id.freeSpace:
			hideKeyboard();
			break;
		}

	}
}
