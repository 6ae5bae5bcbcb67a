/*
 * A one-button intro screen: tapping continue records in the session that the quick start was
 * shown, then opens the web login screen.
 */
package com.dorrovo.batterycharger;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvaro.smartcharger.R;
import com.dorrovo.batterycharger.util.SessionUtils;

/**
 * A quick start screen shown before the web login.
 */
public class QuickStartActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private RelativeLayout mRegistrationButton;
	private TextView mButtonText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_start);
		
		hideActionBar();
		configureCustomRoundedButton();
	}

	/** Custom rounded rectangle button implementation code. */

	private void configureCustomRoundedButton() {
		mRegistrationButton = (RelativeLayout) findViewById(R.id.continue_button);
		// The button label is looked up on the whole layout, not inside the continue button, so
		// the first view with that id is the one that gets the text.
		mButtonText = (TextView) findViewById(R.id.button_name);
		mButtonText.setText(getString(R.string.continue__));
		mRegistrationButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.continue_button: {
            // The session flag is written before the launch, so it is already stored when the next
            // screen starts.
            SessionUtils.getInstance(getApplicationContext()).setQuickStartShown();
            launchActivity(QuickStartActivity.this, LoginWebActivity.class, true);
            break;
		}

		}
	}

}
