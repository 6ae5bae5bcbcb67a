/*
 * Shows a form for adding a charger to the account or, in edit mode, renaming one. The mode comes
 * from two intent extras read in onCreate. onCreate reads the extras, then initComponent wires the
 * views, the action bar and the button, and then addAfterRegistration or addDevice picks the
 * progress message and, when editing, fills in and hides fields. Clicks go through onClick, which
 * hides the keyboard, checks the id and password fields and then calls addChargerToAccount or
 * updateTheScreenNameToCloud. mDeviceID is shared by the claim step and the start-guide step.
 */
package com.dorrovo.batterycharger;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvaro.smartcharger.R;
import com.dorrovo.batterycharger.callback.BatteryChargerErrorCallback;
import com.dorrovo.batterycharger.fragment.HomeFragment;
import com.dorrovo.batterycharger.model.BatteryChargerAttributes;
import com.dorrovo.batterycharger.util.BatteryChargerUtility;
import com.dorrovo.batterycharger.view.ProgressView;

import java.util.HashMap;
import java.util.Map;

public class AddChargerActivity extends BaseFragmentActivity implements View.OnClickListener,
		BatteryChargerAttributes {

	private final String TAG = AddChargerActivity.class.getSimpleName();

	/**
	 * Read from the HomeFragment.BUNDLE_KEY extra, default false; it picks the heading, the button
	 * text, the progress message and whether an empty password is allowed.
	 */
	private boolean isEdit;
	/**
	 * True when started with the isActivationActivity extra; then the edit-mode layout is skipped
	 * and the menu icon becomes a back icon.
	 */
	private boolean isActivationActivity;
	private Context mContext;
	private ActionBar mActionBar;
	private int mDeviceID;
	/**
	 * Created on every onCreate path, with the add or the edit message, so onClick can show it
	 * without a null check.
	 */
	private ProgressView mProgressDialog;

	private LinearLayout mLinearLayout;
	private EditText mEditTextCharger_id;
	private EditText mEditTextChargerPassword;
	private EditText mEditTextCharger_name;
	private TextView mTextViewHeading;
	private RelativeLayout mAddButton;
	private TextView mAddButtonText;
	private TextView mChargerCode;
	private RelativeLayout mSeperator;
	private RelativeLayout mFreeSpace;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView or the platform throws, so this
		// call stays ahead of it.
		addActionBarOverlayContent();
		setContentView(R.layout.activity_add_charger);
		// Sets mContext before initComponent, whose action bar setup inflates the title view with
		// it.
		getContext();

		// Both flags are read before initComponent because configureCustomRoundedButton and
		// setMenuImageView branch on them.
		isActivationActivity = getIntent().getBooleanExtra("isActivationActivity", false);
		isEdit = getIntent().getBooleanExtra(HomeFragment.BUNDLE_KEY, false);
		initComponent();
		if (isActivationActivity) {
			addAfterRegistration();
		} else {
			addDevice();
		}
	}

	private void addAfterRegistration() {
		setAddProgressDialog();
	}

	private void addDevice() {
		if (isEdit) {
			mChargerCode.setVisibility(View.VISIBLE);
			// The id and password layout is hidden and the code is shown read-only in mChargerCode
			// instead, so only the name stays editable.
			mLinearLayout.setVisibility(View.GONE);
			mSeperator.setVisibility(View.GONE);
			setInEditMode();
			setEditProgressDialog();
		} else {
			setAddProgressDialog();

		}

	}

	private void setAddProgressDialog() {
		mProgressDialog = new ProgressView(this, getString(R.string.add_message));
	}

	private void setEditProgressDialog() {
		mProgressDialog = new ProgressView(this, getString(R.string.edit_message));
	}

	private void initComponent() {
		mLinearLayout = (LinearLayout) findViewById(R.id.add_charger_layout);
		mTextViewHeading = (TextView) findViewById(R.id.add_charger_heading);
		// Id and password are looked up inside mLinearLayout, so hiding that layout in edit mode
		// hides both.
		mEditTextCharger_id = (EditText) mLinearLayout.findViewById(R.id.chargerid);
		mEditTextChargerPassword = (EditText) mLinearLayout.findViewById(R.id.chargerpassword);
		mEditTextCharger_name = (EditText) findViewById(R.id.charger_name);
		mChargerCode = (TextView) findViewById(R.id.add_charger_code);
		mSeperator = (RelativeLayout) findViewById(R.id.seperator);
		mFreeSpace = (RelativeLayout) findViewById(R.id.add_charger_free_space);

		// Tapping the empty area around the form hides the keyboard through onClick.
		mFreeSpace.setOnClickListener(this);
		setPasswordFieldTransformation(mEditTextChargerPassword);
		configureCustomRoundedButton();
		settingActionBar();
	}

	private void getContext() {
		mContext = this;
	}

	private void setInEditMode() {
		mTextViewHeading.setText(getString(R.string.edit_charger_heading));
		mEditTextCharger_id.setText((getIntent().getStringExtra(HomeFragment.DEVICE_CODE_NAME)));
		mChargerCode.setText((getIntent().getStringExtra(HomeFragment.DEVICE_CODE_NAME)));
		// A null key listener stops typing in the id field but keeps its text, which the empty-id
		// check in onClick still reads.
		mEditTextCharger_id.setKeyListener(null);
		mEditTextCharger_name.setText((getIntent().getStringExtra(HomeFragment.DEVICE_NAME)));
	}

	private void settingActionBar() {
		mActionBar = getActionBar();

		// The mask is DISPLAY_SHOW_HOME alone, so only that option is cleared and the other
		// display options are left as they are.
		mActionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setHomeButtonEnabled(false);
		mActionBar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		View titleView = View.inflate(mContext, R.layout.activity_title_white, null);

		ImageView imageViewMenu = (ImageView) titleView.findViewById(R.id.imageViewMenu);
		ImageView imageViewSetting = (ImageView) titleView.findViewById(R.id.imageViewSetting);
		setMenuImageView(imageViewMenu);
		// INVISIBLE, unlike GONE, keeps the settings icon's space in the title layout.
		imageViewSetting.setVisibility(View.INVISIBLE);
		imageViewMenu.setOnClickListener(this);
		imageViewSetting.setOnClickListener(this);

		mActionBar.setCustomView(titleView);
	}

	private void setMenuImageView(ImageView mImageView) {
		if (isActivationActivity) {
			mImageView.setImageDrawable(getResources().getDrawable(R.drawable.back_icon));
		} else {
			mImageView.setImageDrawable(getResources().getDrawable(R.drawable.home_icon_dark));
		}
	}

	private void configureCustomRoundedButton() {

		mAddButton = (RelativeLayout) findViewById(R.id.add_charger);
		mAddButtonText = (TextView) mAddButton.findViewById(R.id.button_name);
		if (isEdit) {
			mAddButtonText.setText(getString(R.string.edit_charger_button));
		} else {
			mAddButtonText.setText(getString(R.string.add_charger_button_text));
		}
		mAddButton.setOnClickListener(this);
	}

	/* Back Key pressed */
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.add_charger_free_space:
			hideKeyboard();
			break;

		case R.id.imageViewMenu:
			if (isActivationActivity) {
				finish();
			} else {
				finish();
			}
			break;

		case R.id.add_charger:

			BatteryChargerErrorCallback.createErrorCallback(AddChargerActivity.this).setDialogVisible(false);
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEditTextCharger_name.getWindowToken(), 0);
			// Checks run in order: an empty id stops first, and an empty password stops only when
			// adding, since editing sends the name alone.
			if (BatteryChargerUtility.isEmpty(mEditTextCharger_id)) {
				mEditTextCharger_id.requestFocus();
				BatteryChargerUtility.showToast(AddChargerActivity.this, getString(R.string.empty_charger_id));
				return;
			}
			if (BatteryChargerUtility.isEmpty(mEditTextChargerPassword)) {
				if (!isEdit) {
					mEditTextChargerPassword.requestFocus();
					BatteryChargerUtility.showToast(AddChargerActivity.this, getString(R.string.empty_charger_password));
					return;
				}
			}
			// Reached only after the checks pass; the dialog is shown before the add or rename
			// call starts.
			mProgressDialog.show();
			if (isEdit) {
				// The device id comes from the DEVICE_ID extra, or 0 when it is missing, and the
				// name is sent as typed.
				updateTheScreenNameToCloud(getIntent().getIntExtra(HomeFragment.DEVICE_ID, 0), mEditTextCharger_name
				        .getText().toString());
			} else {
				addChargerToAccount(mEditTextCharger_id.getText().toString(), mEditTextChargerPassword.getText()
				        .toString());
			}
			break;

		}

	}

	private void addChargerToAccount(String id, String password) {

		// Joins the two fields with a hyphen, e.g. id AB12 and password 9876 give AB12-9876.
		String authentication = String.format("%s-%s", id, password);

	}

	private void updateTheScreenNameToCloud(int deviceID, String name) {

		Map<String, String> chargerName = new HashMap<String, String>();
		if (isEdit) {
			// Only null or an exact empty string falls back to the app name; a name made of spaces
			// is kept as it is.
			if (name == null || name.equalsIgnoreCase("")) {
				name = getString(R.string.app_name);
			}
			// The key ChargerName maps to the chosen name, e.g. an empty field yields the app_name
			// string.
			chargerName.put("ChargerName", name);

		} else {

			if (name == null || name.equalsIgnoreCase("")) {
				name = getString(R.string.app_name);
			}
			chargerName.put("ChargerName", name);

			// Uses the mDeviceID field, not the deviceID argument.
			setDeviceClaimStatus(mDeviceID);
		}
	}

	private void setDeviceClaimStatus(int deviceID) {
		Map<String, String> chargerName = new HashMap<String, String>();

		// The claim status is the string 1 under the key SetDeviceClaimStatus.
		chargerName.put("SetDeviceClaimStatus", String.valueOf(1));

	}

	private void launchStartGuide() {
		Bundle bundle = new Bundle();
		bundle.putInt("device_id", mDeviceID);
		// finish=true closes this screen once the start guide is launched, with mDeviceID passed
		// as device_id.
		launchActivity(this, StartGuideActivity.class, true, bundle);
	}

	private void launchHomeScreen() {
		// Sets HomeScreenActivity's static mDeviceCase to -1 before this screen finishes.
		HomeScreenActivity.mDeviceCase = -1;
		finish();
	}

}
