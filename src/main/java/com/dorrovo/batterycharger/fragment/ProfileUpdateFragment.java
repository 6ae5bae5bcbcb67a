/*
 * Edits a user's name, phone and zip code in a dialog and passes them to ProfileUpdateRequester
 * off the main thread. Arguments fill the four fields on creation; OK copies field text into the
 * string fields, which ProfileUpdateRequesterTask then reads in the background. Both controls
 * switch the fields' input off; a failed update shows an alert whose OK makes them editable again,
 * while success closes the dialog and saves the cached user with its SSO status cleared. Closing
 * by either control also notifies the dismiss listener with a null dialog.
 */
package com.dorrovo.batterycharger.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvaro.smartcharger.BatteryChargerApplication;
import com.valvaro.smartcharger.R;
import com.dorrovo.batterycharger.model.UserDetails;
import com.dorrovo.batterycharger.rest.InvalidAuthCredentialsException;
import com.dorrovo.batterycharger.rest.ProfileUpdateRequester;
import com.dorrovo.batterycharger.util.SessionUtils;
import com.dorrovo.batterycharger.view.ProgressView;

public class ProfileUpdateFragment extends DialogFragment implements View.OnClickListener {

	private EditText mEditTextFirstName;
	private EditText mEditTextLastName;
	private EditText mEditTextPhoneNumber;
	private EditText mEditTextZipCode;
	private ImageView mDismissImageView;
	private TextView mOkTextView;
	private DialogInterface.OnDismissListener onDismissListener;
	private View view;
	private Activity mActivity;
	private ProgressView mProgressDialog;
	private String mEmail;
	private String mFirstName;
	private String mLastName;
	private String mPhone;
	private String mZipcode;
	private Context mContext;
	/**
	 * The update currently running, if any; a new one is made per OK tap and the reference is
	 * cleared when it finishes or is cancelled.
	 */
	private ProfileUpdateRequesterTask mProfileUpdateRequesterTask;

	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		if (onDismissListener != null) {
			onDismissListener.onDismiss(dialog);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mContext = getContext();
		View view = inflater.inflate(R.layout.fragment_profile_edit, container, false);
		// Arguments are read first and the views found next, because populateTextFields needs both
		// the values and the field references.
		getCurrentProfileValues();
		createView(view);
		populateTextFields();
		return view;
	}

	private void getCurrentProfileValues(){
		// Each key left out of the arguments yields a null value, and a fragment created without
		// arguments fails here.
		mEmail = getArguments().getString("email");
		mFirstName = getArguments().getString("firstName");
		mLastName = getArguments().getString("lastName");
		mPhone= getArguments().getString("phone");
		mZipcode= getArguments().getString("zipcode");
	}

	private void createView(View view){

		mEditTextFirstName = (EditText) view.findViewById(R.id.first_name);
		mEditTextLastName = (EditText) view.findViewById(R.id.last_name);
		mEditTextPhoneNumber = (EditText) view.findViewById(R.id.phone_number);
		mEditTextZipCode = (EditText) view.findViewById(R.id.zip_code);

		mDismissImageView = (ImageView) view.findViewById(R.id.dismiss_imageview);
		mDismissImageView.setOnClickListener(this);


		mOkTextView = (TextView) view.findViewById(R.id.ok_textview);
		mOkTextView.setOnClickListener(this);

		((TextView) view.findViewById(R.id.heading)).setTypeface(getTypeFace());
	}

	public Typeface getTypeFace() {
		return Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "Eurostile-BolObl.otf");
	}

	private void requestProfileUpdate(){
		// Field text must be copied into the string fields before the task starts, since
		// doInBackground reads those fields rather than the views.
		getTextFieldValues();
		mProfileUpdateRequesterTask = new ProfileUpdateRequesterTask(mContext);
		mProfileUpdateRequesterTask.execute((Void) null);
	}

	private void populateTextFields(){
		// onCreateView already runs on the UI thread, so the runnable runs at once and the fields
		// are filled before the view is returned.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d("UI thread", "I am the UI thread");
				mEditTextFirstName.setText(mFirstName);
				mEditTextLastName.setText(mLastName);
				mEditTextPhoneNumber.setText(mPhone);
				mEditTextZipCode.setText(mZipcode);
			}
		});

	}

	private void getTextFieldValues(){
		mFirstName = mEditTextFirstName.getText().toString();
		mLastName = mEditTextLastName.getText().toString();
		mPhone = mEditTextPhoneNumber.getText().toString();
		mZipcode = mEditTextZipCode.getText().toString();

	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.dismiss_imageview:
				dismissKeyboard();
				dismissEditDialog();
				break;
			case R.id.ok_textview:
				dismissKeyboard();
				requestProfileUpdate();
				break;
		}
	}

	private void dismissKeyboard(){
		// The fields stop raising the soft keyboard until a failed update's alert closes.
		mEditTextFirstName.setInputType(InputType.TYPE_NULL);
		mEditTextLastName.setInputType(InputType.TYPE_NULL);
		mEditTextPhoneNumber.setInputType(InputType.TYPE_NULL);
		mEditTextZipCode.setInputType(InputType.TYPE_NULL);
	}

	private void showSuccessAlert() {

		TextView message = new TextView(getActivity());
		message.setText("Success!");

		// getDimension returns pixels, so the text size is set with COMPLEX_UNIT_PX to avoid
		// scaling it a second time.
		int padding = (int) getResources().getDimension(R.dimen.padding_text);
		message.setPadding(padding, padding, padding, padding);
		message.setGravity(Gravity.CENTER);
		float fontSize = getResources().getDimension(R.dimen.dialog_message_text_size);
		message.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// Not cancelable, so only the OK button closes it and triggers the dismissal of the edit
		// dialog.
		builder.setCancelable(false);

		builder.setView(message);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Close the edit dialog once the user confirms
				dismissEditDialog();
			}
		});

		builder.show();
	}

	private void dismissEditDialog(){
		// Listeners must accept null here; the framework's own dismissal path passes the real
		// dialog instead.
		dismiss();
		if (onDismissListener != null) {
			onDismissListener.onDismiss(null);
		}
	}

	private void showErrorAlert(String error) {
		int padding;
		// With "timeout" the message reads "Cannot update profile" then "timeout" on a second
		// line; null or empty leaves only the first line with a trailing newline.
		if (error == null || error.length() <= 0) {
			error = "Cannot update profile\n";
		} else {
			error = "Cannot update profile" + "\n" + error;
		}

		TextView message;
		message = new TextView(getActivity());
		message.setText(error);

		padding = (int) getResources().getDimension(R.dimen.padding_text);
		message.setPadding(padding, padding, padding, padding);
		message.setGravity(Gravity.CENTER);
		float fontSize = getResources().getDimension(R.dimen.dialog_message_text_size);
		message.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(false);

		builder.setView(message);
		// OK closes the alert. The edit dialog stays open, its fields typeable again, so the user
		// can retry.
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mEditTextFirstName.setInputType(InputType.TYPE_CLASS_TEXT);
				mEditTextLastName.setInputType(InputType.TYPE_CLASS_TEXT);
				// The phone field gets the phone input class and the other three plain text,
				// undoing the TYPE_NULL set by dismissKeyboard.
				mEditTextPhoneNumber.setInputType(InputType.TYPE_CLASS_PHONE);
				mEditTextZipCode.setInputType(InputType.TYPE_CLASS_TEXT);
			}
		});

		builder.show();
	}

	public class ProfileUpdateRequesterTask extends AsyncTask<Void, Void, Boolean> {
		private Context mTaskContext;
		public String mErrorResponseMessage;

		ProfileUpdateRequesterTask(Context taskContext) {
			mTaskContext = taskContext;
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// Starts at -1 so a thrown InvalidAuthCredentialsException, which skips the
			// assignment, still ends as failure.
			int mErrorCode = -1;

			// Reset error message
			mErrorResponseMessage = null;
			ProfileUpdateRequester updateProfileRequester = new ProfileUpdateRequester(mTaskContext);

			try {
				mErrorCode = updateProfileRequester.requestProfileUpdate(mFirstName, mLastName, mPhone, mZipcode);
			} catch (InvalidAuthCredentialsException authError) {
				// Treated as a failed update
			}

			// Only a code of 0 counts as success; any other value returned by the requester fails.
			if (mErrorCode == 0){
				return true;
			}else {
				return false;
			}
		}

		@Override
		protected void onPostExecute(final Boolean success) {

			// Runs on the UI thread after doInBackground; success closes this dialog first, then
			// updates the application-wide UserDetails and persists it through SessionUtils.
			if (success) {
				dismissEditDialog();
				BatteryChargerApplication batteryChargerApplication = (BatteryChargerApplication) mContext.getApplicationContext();
				UserDetails user = batteryChargerApplication.getUserDetails();
				// The SSO status is cleared to an empty string before the user is stored.
				user.setSearsSSOStatus("");
				SessionUtils util = SessionUtils.getInstance(mContext);
				util.storeUser(user);
			} else if (getActivity() != null) {
				// A screen gone while the update ran leaves no activity to show the alert on.
				showErrorAlert("Could not update user profile");
			}

			// Cleared on both branches so the fragment holds no finished task.
			mProfileUpdateRequesterTask = null;
		}

		@Override
		protected void onCancelled() {
			mProfileUpdateRequesterTask = null;
		}
	}

}
