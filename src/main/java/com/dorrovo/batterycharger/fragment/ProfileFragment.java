/*
 * Shows the signed-in user's profile and handles editing it, changing the password, logging out
 * and deleting the account. When the view is created, the code checks whether the stored auth
 * token has expired. If it has, a refresh task runs, then a token sign-in task, and then the
 * profile request; otherwise the profile request runs at once. Each server call runs in an
 * AsyncTask inner class: its background step calls a requester and returns true only for status 0,
 * and its onPostExecute updates the fields, shows an alert or sends the user to the login screen.
 * Logout, deletion and password change each pass through a confirmation dialog first.
 */
package com.dorrovo.batterycharger.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvaro.smartcharger.BatteryChargerApplication;
import com.valvaro.smartcharger.R;
import com.dorrovo.batterycharger.HomeScreenActivity;
import com.dorrovo.batterycharger.LoginWebActivity;
import com.dorrovo.batterycharger.callback.ISwitchFragment;
import com.dorrovo.batterycharger.model.BatteryChargerAttributes;
import com.dorrovo.batterycharger.model.UserDetails;
import com.dorrovo.batterycharger.rest.DeleteAccountRequester;
import com.dorrovo.batterycharger.rest.InvalidAuthCredentialsException;
import com.dorrovo.batterycharger.rest.LogoutRequester;
import com.dorrovo.batterycharger.rest.RefreshAuthTokenRequester;
import com.dorrovo.batterycharger.rest.RetrieveProfileRequester;
import com.dorrovo.batterycharger.rest.TokenSigninRequester;
import com.dorrovo.batterycharger.view.ProgressView;

/**
 * All button clicks are routed through the single onClick below, which dispatches on the view id;
 * createView registers this fragment as the listener on every button.
 */
public class ProfileFragment extends BaseFragment implements View.OnClickListener, BatteryChargerAttributes {
	private View 					view;
	/**
	 * The last profile values received from the server. They are written on the background thread
	 * by RetrieveProfileRequesterTask, read by populateTextFields and handed to the edit screen.
	 * They stay null until the first fetch succeeds.
	 */
	private String 					mEmail;
	private String 					mFirstName;
	private String 					mLastName;
	private String 					mPhone;
	private String 					mZipcode;
	private String 					mStatus;
	private EditText 				mEditTextFirstName;
	private EditText 				mEditTextLastName;
	private EditText 				mEditTextPhoneNumber;
	private EditText 				mEditTextZipCode;
	private EditText 				mEditTextPassword;
	private ImageView 				mEditProfileButton;
	private ImageView 				mEditPasswordButton;
	private ImageView 				mLogoutImageButton;
	private ImageView 				mDeleteAccountImageButton;
	private TextView 				mDeleteAccountTextButton;
	private TextView 				mLogoutTextButton;
	private ImageView 				mWebButton;
	/**
	 * Set in onAttach from the host activity, so the host must implement ISwitchFragment or the
	 * cast there throws ClassCastException.
	 */
	public ISwitchFragment 			iSwitchFragment;
	/**
	 * mActivity and mContext both end up referring to the host activity: mActivity is set in
	 * onAttach and mContext in onCreate.
	 */
	private Activity 				mActivity;
	private Context 				mContext;
	/**
	 * Created in createView and dismissed and cancelled by the tasks when they finish or are
	 * cancelled.
	 */
	private ProgressView 			mProgressDialog;

	/**
	 * References to the running tasks. Each task sets its own field back to null in onPostExecute
	 * or onCancelled.
	 */
	private RetrieveProfileRequesterTask 	mRetrieveProfileRequesterTask;
	private TokenSigninRequesterTask 		mTokenSigninRequesterTask;
	private RefreshAuthTokenRequesterTask 	mRefreshAuthTokenRequesterTask;
	private DeleteAccountRequesterTask 		mDeleteAccountRequesterTask;
	private LogoutRequesterTask 			mLogoutRequesterTask;

	public ProfileFragment() {
		super();
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This runs after onAttach and before onCreateView, so createView and getProfileData can
		// rely on mContext already being set.
		mContext = getActivity();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		// Throws ClassCastException if the host activity does not implement ISwitchFragment.
		iSwitchFragment = (ISwitchFragment) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.fragment_profile, container, false);

		// The widgets and the progress view must exist before the fetch starts, because the
		// fetch's completion writes into the EditText fields and dismisses mProgressDialog.
		createView(view);

		// Initiate data requests to the server to fetch the profile information to edit
		getProfileData();

		return view;
	}

	/**
	 * @param v
	 */
	private void createView(View v) {
		// Each button is looked up by id and given this fragment as its click listener. Logout and
		// delete each have both an image and a text button, and onClick maps both to the same
		// action.
		mEditProfileButton = (ImageView) v.findViewById(R.id.profile_edit_button);
		mEditProfileButton.setOnClickListener(this);
		mEditTextFirstName = (EditText)v.findViewById(R.id.first_name);
		mEditTextLastName = (EditText)v.findViewById(R.id.last_name);
		mEditTextPhoneNumber = (EditText)v.findViewById(R.id.phone_number);
		mEditTextZipCode =(EditText)v.findViewById(R.id.zip_code);
		mEditTextPassword =(EditText)v.findViewById(R.id.password);
		mEditPasswordButton = (ImageView) v.findViewById(R.id.password_edit_button);
		mEditPasswordButton.setOnClickListener(this);
		mLogoutImageButton = (ImageView)v.findViewById(R.id.logout_image_button);
		mLogoutImageButton.setOnClickListener(this);
		mLogoutTextButton = (TextView)v.findViewById(R.id.logout_text_button);
		mLogoutTextButton.setOnClickListener(this);
		mDeleteAccountImageButton = (ImageView)v.findViewById(R.id.delete_account_image_button);
		mDeleteAccountImageButton.setOnClickListener(this);
		mDeleteAccountTextButton = (TextView)v.findViewById(R.id.delete_account_text_button);
		mDeleteAccountTextButton.setOnClickListener(this);
		mWebButton = (ImageView) v.findViewById(R.id.learn_more_image);
		mWebButton.setOnClickListener(this);

		// Create the progress dialog
		mProgressDialog=new ProgressView(mContext,getString( R.string.add_message));

		// Title in Heading TextView
		TextView head = (TextView) v.findViewById(R.id.heading);
		// Applies the asset font to the heading; getTypeFace needs the fragment to be attached,
		// since it calls getActivity().
		head.setTypeface(getTypeFace());
	}
	
	/**
	 * Loads the font file from the application's assets on every call, with no caching.
	 * Typeface.createFromAsset throws a RuntimeException if the asset cannot be found.
	 */
	public Typeface getTypeFace(){
		Typeface tf = null;
		tf = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "Eurostile-BolObl.otf");

		return tf;
	}

	/**
	 * Chooses between two paths. With an expired token, RefreshAuthTokenRequesterTask starts a
	 * chain that ends in requestProfileData or in the login screen; otherwise the profile is
	 * requested at once.
	 */
	private void getProfileData() {
		// Check if application's auth token has expired, if so then do a request to refresh the token
		UserDetails user = ((BatteryChargerApplication)mContext.getApplicationContext()).getUserDetails();
		if(user.isSearsSSOAuthTokenExpired()){
			// The cast requires the host activity to be a HomeScreenActivity.
			mRefreshAuthTokenRequesterTask = new RefreshAuthTokenRequesterTask((HomeScreenActivity) getActivity());
			mRefreshAuthTokenRequesterTask.execute((Void) null);
		}
		else{
			// Auth token has not expired, start data requests to the server to fetch the profile information to edit
			requestProfileData();
		}
	}
	
	/**
	 * A new task is created on each call because an AsyncTask instance can be executed only once;
	 * a second execute on the same instance throws IllegalStateException.
	 */
	private void requestProfileData() {
		mRetrieveProfileRequesterTask=new RetrieveProfileRequesterTask(mContext);
		mRetrieveProfileRequesterTask.execute((Void)null);		
	}

	@Override
	public void onClick(View v) {
		// Ids that match none of the branches are ignored.
		int id = v.getId();
		if(id == R.id.profile_edit_button){
			// Show the dialog with the edit profile mFragmentContainer view
			showProfileEditDialog();
		}
		else if(id == R.id.password_edit_button){
			// Show the password change confirmation alert
			showPasswordChangeConfirmationAlert();
		}
		else if((id == R.id.logout_image_button) || (id == R.id.logout_text_button)){
			// Show the logout confirmation alert
			showLogoutConfirmationAlert();
		}
		else if((id == R.id.delete_account_image_button) || (id == R.id.delete_account_text_button)){
			// Show the delete account confirmation alert
			showDeleteAccountConfirmationAlert();
		}
		else if(id == R.id.learn_more_image){
			showWebSite();
		}
	}

	/**
	 * Open the website in a browser
	 */
	private void showWebSite() {
		// Opens the URL from the visit_website_url string resource with ACTION_VIEW. startActivity
		// throws ActivityNotFoundException if no installed app can handle the intent.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(getResources().getString(R.string.visit_website_url)));
		startActivity(intent);		
	}

	/**
	 * Sets the device case to 2 and then calls switchToHomeScreen, which sets it to -1 after
	 * switching fragments.
	 */
	private void launchHomeScreen() {

		((HomeScreenActivity)mActivity).setDeviceCase(2);
		switchToHomeScreen();
	}

	/**
	 * Asks the host, through ISwitchFragment, to switch fragments, then resets the device case to
	 * -1 and asks the activity to fetch the charger details. The OK button of showSuccessAlert
	 * calls this.
	 */
	public void switchToHomeScreen() {

		iSwitchFragment.switchFragment();
		((HomeScreenActivity)mContext).setDeviceCase(-1);
		// Fetch the battery charger details and update home screen if necessary
		((HomeScreenActivity)mContext).invokeFetchRequest();
	}

	/**
	 * Empties all five input fields, including the password field.
	 */
	private void clearAllField() {
		mEditTextFirstName.setText("");
		mEditTextLastName.setText("");
		mEditTextPhoneNumber.setText("");
		mEditTextZipCode.setText("");
		mEditTextPassword.setText("");
	}

	private void populateTextFields() {
		// runOnUiThread runs the Runnable at once when it is called on the UI thread, as it is
		// from onPostExecute, and posts it to the UI thread otherwise.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Log.d("UI thread", "I am the UI thread");
				mEditTextFirstName.setText(mFirstName);
				mEditTextLastName.setText(mLastName);
				mEditTextPhoneNumber.setText(mPhone);
				mEditTextZipCode.setText(mZipcode);
				// The password itself is not fetched by the shown code; the field gets a fixed
				// mask of eight asterisks.
				mEditTextPassword.setText("********");
			}
		});
	}

	/**
	 * A non-cancelable dialog whose only button returns to the home screen through
	 * switchToHomeScreen.
	 */
	private void showSuccessAlert() {
		TextView message=new TextView(getActivity());
		message.setText("Success!");
		int padding_in_px=(int) getResources().getDimension(R.dimen.padding_text);
		message.setPadding(padding_in_px,padding_in_px,padding_in_px,padding_in_px);
		message.setGravity(Gravity.CENTER);
		// getDimension already returns a pixel value, so the size is applied in COMPLEX_UNIT_PX; a
		// scaled unit would convert it a second time.
		message.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dialog_message_text_size));
		// Build the dialog
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setCancelable(false);
		alert.setView(message);
		alert.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switchToHomeScreen();
			}});

		alert.show();		
	}

	/**
	 * Show an alert dialog with the supplied error message to inform user about the error
	 * @param message - The error that occurred, if null or empty shows simple message
	 */
	private void showErrorAlert(String message) {
		String message2display;
		// A null or empty message gives just the header. For example, "Could not retrieve user
		// profile" is displayed as "Cannot load profile\nCould not retrieve user profile".
		if((message == null) || (message.length() <= 0)){
			message2display = "Cannot load profile\n";
		}
		else{
			message2display = "Cannot load profile\n"+message;
		}
		TextView messageText=new TextView(getActivity());
		messageText.setText(message2display);
		int padding_in_px=(int) getResources().getDimension(R.dimen.padding_text);
		messageText.setPadding(padding_in_px,padding_in_px,padding_in_px,padding_in_px);
		messageText.setGravity(Gravity.CENTER);
		messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dialog_message_text_size));
		// Build the dialog
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		// A non-cancelable dialog cannot be dismissed by Back or by tapping outside it, so the
		// user has to press OK.
		alert.setCancelable(false);
		alert.setView(messageText);

		alert.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// do nothing
			}});
		alert.show();				
	}

	/**
	 * Show profile edit dialog mFragmentContainer
	 */
	private void showProfileEditDialog() {
        // The Bundle carries the cached profile values; any value not yet fetched is passed as
        // null.
        FragmentManager fragmentManager  = getActivity().getSupportFragmentManager();
        ProfileUpdateFragment profileUpdateFragment = new ProfileUpdateFragment();
        Bundle b=new Bundle();
        b.putString("email", mEmail);
        b.putString("firstName", mFirstName);
        b.putString("lastName", mLastName);
        b.putString("phone", mPhone);
        b.putString("zipcode", mZipcode);
        profileUpdateFragment.setArguments(b);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		
		// Adding the fragment to android.R.id.content overlays it on the whole activity, and
		// addToBackStack lets Back remove it again.
		fragmentTransaction.add(android.R.id.content, profileUpdateFragment)
        .addToBackStack(null).commit();
        
        // commit only schedules the transaction, so the listener is attached here before the new
        // fragment is shown.
        profileUpdateFragment.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Refresh the profile information with any changes
				getProfileData();
				// Runs after the profile refetch has been started; the refetch fills the fields
				// once its task completes.
				dismissKeyboard();
			}	
		});		
	}
	
	/**
	 * Works like showProfileEditDialog but passes no arguments. On dismissal it only hides the
	 * keyboard and does not refetch the profile.
	 */
	private void showPasswordEditDialog() {
        FragmentManager fragmentManager  = getActivity().getSupportFragmentManager();
        PasswordChangeFragment passwordChangeFragment = new PasswordChangeFragment();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		fragmentTransaction.add(android.R.id.content, passwordChangeFragment)
        .addToBackStack(null).commit();
        
        passwordChangeFragment.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Just dismiss the keyboard
				dismissKeyboard();
			}	
		});		
	}	

	/**
	 * Hide the soft keyboard for all profile fields
	 */
	private void dismissKeyboard() {
		// Hides the soft keyboard for the window of each field in turn, passing 0 as the flags.
		InputMethodManager manager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(mEditTextFirstName.getWindowToken(), 0);
		manager.hideSoftInputFromWindow(mEditTextLastName.getWindowToken(), 0);
		manager.hideSoftInputFromWindow(mEditTextPhoneNumber.getWindowToken(), 0);
		manager.hideSoftInputFromWindow(mEditTextZipCode.getWindowToken(), 0);
		manager.hideSoftInputFromWindow(mEditTextPassword.getWindowToken(), 0);
	}

	/**
	 * Show an alert dialog informing the user that the feature is not yet implemented
	 */
	@SuppressWarnings("unused")
	private void showNYIAlert() {
		// Same dialog layout as the other alerts, with a fixed message and an OK button that does
		// nothing.
		TextView message=new TextView(getActivity());
		message.setText("Not yet implemented");
		int padding_in_px=(int) getResources().getDimension(R.dimen.padding_text);
		message.setPadding(padding_in_px,padding_in_px,padding_in_px,padding_in_px);
		message.setGravity(Gravity.CENTER);
		message.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dialog_message_text_size));
		// Build the dialog
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setCancelable(false);
		alert.setView(message);

		alert.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// do nothing
			}});
		alert.show();		
	}

	/**
	 * Show a confirmation alert dialog to inform the user that they are logging out
	 */
	private void showLogoutConfirmationAlert() {
		// Non-cancelable confirmation: Yes starts the logout request, and No closes the dialog
		// without doing anything else.
		TextView message=new TextView(getActivity());
		message.setText("You are about to logout. Proceed?");
		int padding_in_px=(int) getResources().getDimension(R.dimen.padding_text);
		message.setPadding(padding_in_px,padding_in_px,padding_in_px,padding_in_px);
		message.setGravity(Gravity.CENTER);
		message.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dialog_message_text_size));
		// Build the dialog
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setCancelable(false);
		alert.setView(message);

		alert.setPositiveButton("Yes",new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {					
				// Logout
				logout();
			}});

		alert.setNegativeButton("No",new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// do nothing
			}});
		alert.show();
	}

	/**
	 * Start the logout request
	 */
	private void logout() {
		// A new LogoutRequesterTask is created on each logout, since an AsyncTask runs only once.
		mLogoutRequesterTask = new LogoutRequesterTask(mContext);
		mLogoutRequesterTask.execute((Void) null);		
	}

	/**
	 * Clear the user data and show the login screen
	 */
	private void finishLogout() {
		// Called by LogoutRequesterTask once the request finishes, whatever its result.
		HomeScreenActivity activity = (HomeScreenActivity)getActivity();
		
		// Clear user and battery chargers lists stored in the BatteryChargerApplication
		activity.userLoggedOut();
		
		// Show the loging screen
		activity.launchActivity(activity, LoginWebActivity.class, true);
	}

	/**
	 * Show a confirmation alert dialog asking the user to confirm the account deletion
	 */
	private void showDeleteAccountConfirmationAlert() {
		// Non-cancelable confirmation: Delete starts DeleteAccountRequesterTask, and Cancel closes
		// the dialog with no other effect.
		TextView message=new TextView(getActivity());
		message.setText("Are you sure you want to delete your account? All your settings will be lost.");
		int padding_in_px=(int) getResources().getDimension(R.dimen.padding_text);
		message.setPadding(padding_in_px,padding_in_px,padding_in_px,padding_in_px);
		message.setGravity(Gravity.CENTER);
		message.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dialog_message_text_size));
		// Build the dialog
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setCancelable(false);
		alert.setView(message);

		alert.setPositiveButton("Delete",new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {					
				// Delete account
				deleteAccount();
			}});

		alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// do nothing
			}});
		alert.show();		
	}

	/**
	 * Start the account deletion request
	 */
	private void deleteAccount() {
		mDeleteAccountRequesterTask = new DeleteAccountRequesterTask(mContext);
		mDeleteAccountRequesterTask.execute((Void) null);		
	}

	/**
	 * Show a confirmation alert dialog informing the user about the effects of
	 * changing the password
	 */
	private void showPasswordChangeConfirmationAlert() {
		// The password-change screen opens only after the user presses OK; Cancel closes the
		// dialog with no other effect.
		TextView message = new TextView(getActivity());
		message.setText("Change Password\nChanging your password here will also take affect on any logins used for Sears or ShopYourWay accounts.");
		int padding_in_px = (int) getResources().getDimension(R.dimen.padding_text);
		message.setPadding(padding_in_px, padding_in_px, padding_in_px, padding_in_px);
		message.setGravity(Gravity.CENTER);
		message.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dialog_message_text_size));
		// Build the dialog
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setCancelable(false);
		alert.setView(message);

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Start password change
				showPasswordEditDialog();
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// do nothing
			}
		});
		alert.show();
	}

	/**
	 * Show an alert dialog informing the user that the account was deleted, then go to the login screen
	 */
	private void showDeleteAccountSucceededAndGoToLoginScreen() {
		// Shown after a successful deletion. Its OK button runs the same steps as finishLogout:
		// clear the stored user data and open the login activity.
		TextView message=new TextView(getActivity());
		message.setText("Your ValvaRo account has been deleted.");
		int padding_in_px=(int) getResources().getDimension(R.dimen.padding_text);
		message.setPadding(padding_in_px,padding_in_px,padding_in_px,padding_in_px);
		message.setGravity(Gravity.CENTER);
		message.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dialog_message_text_size));
		// Build the dialog
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setCancelable(false);
		alert.setView(message);
		alert.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Go to the login screen
				HomeScreenActivity activity = (HomeScreenActivity)getActivity();
				
				// Clear user and battery chargers lists stored in the BatteryChargerApplication
				activity.userLoggedOut();
				
				// Show the loging screen
				activity.launchActivity(activity, LoginWebActivity.class, true);
			}});
		alert.show();		
	}

	/**
	 * Show an alert dialog informing the user that the account could not be deleted
	 */
	private void showDeleteAccountFailed() {
		// Shown when deletion fails. Pressing OK only closes the dialog, and the user stays on the
		// profile screen.
		TextView message=new TextView(getActivity());
		message.setText("We were unable to delete your ValvaRo account.");
		int padding_in_px=(int) getResources().getDimension(R.dimen.padding_text);
		message.setPadding(padding_in_px,padding_in_px,padding_in_px,padding_in_px);
		message.setGravity(Gravity.CENTER);
		message.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dialog_message_text_size));
		// Build the dialog
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setCancelable(false);
		alert.setView(message);
		alert.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// do nothing
			}});
		alert.show();		
	}

	/**
	 * Background async task to fetch the user profile details from the server
	 */
	public class RetrieveProfileRequesterTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * The context given to the profile requester.
		 */
		private Context mTaskContext;
		public String mErrorResponseMessage;

		RetrieveProfileRequesterTask(Context context) {
			mTaskContext = context;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Reset at the start of each run; the shown code does not assign it anywhere else.
			mErrorResponseMessage = null;

			RetrieveProfileRequester createAccountCall = new RetrieveProfileRequester(mTaskContext);

			// The status starts at -1, so a requester that throws InvalidAuthCredentialsException
			// is treated as a failure. Only status 0 copies the values; for example, -1 returns
			// false, and onPostExecute then shows the error alert.
			int requestStatus = -1;
			try {
				requestStatus = createAccountCall.requestProfile();
			} catch (InvalidAuthCredentialsException e) {
			}

			if (requestStatus == 0) {
				// These fragment fields are written here on the background thread and read on the
				// UI thread in onPostExecute, after the background step has finished.
				mEmail = createAccountCall.mEmail;
				mFirstName = createAccountCall.mFirstName;
				mLastName = createAccountCall.mLastName;
				mPhone = createAccountCall.mPhone;
				mZipcode = createAccountCall.mZipcode;
				mStatus = createAccountCall.mStatus;
			} else {
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// Closes the progress view before the fields are filled or the error alert appears.
			mProgressDialog.dismiss();
			mProgressDialog.cancel();
			if (success) {
				// Populate the text fields with the user profile values
				populateTextFields();
			} else {
				// Inform user that retrieving the profile failed
				showErrorAlert("Could not retrieve user profile");
			}
			// Clears the reference once the result has been handled.
			mRetrieveProfileRequesterTask = null;

		}

		@Override
		protected void onCancelled() {
			mRetrieveProfileRequesterTask = null;
		}
	}

	/**
	 * Second step of the token-renewal chain. It signs in again with the stored user and
	 * remember-me flag; on success it fetches the profile, and on failure it clears the user data
	 * and opens the login screen.
	 */
	public class TokenSigninRequesterTask extends AsyncTask<Void, Void, Boolean> {
		private final UserDetails mUserFromFirstRequest;
		private final boolean mRememberMe;	

		TokenSigninRequesterTask(UserDetails requestedUser, boolean rememberMe) {
			mUserFromFirstRequest = requestedUser;
			mRememberMe = rememberMe;
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			TokenSigninRequester signInCall = new TokenSigninRequester(mContext.getApplicationContext());

			// The status stays -1 if the sign-in call throws, so the task returns false and the
			// user is sent to login.
			int requestStatus = -1;
			try {
				requestStatus = signInCall.requestTokenSignIn(mUserFromFirstRequest, mRememberMe);
			} catch (InvalidAuthCredentialsException e) {
			}
			
			if (requestStatus == 0) {
				return true;					
			} else {
				return false;
			}
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// The reference is cleared first, before either branch starts new work.
			mTokenSigninRequesterTask = null;
			// Check if request for app auth token succeeded 
			if (success) {
				// Signed in again, fetch the profile
				requestProfileData();
			} 
			else {
				HomeScreenActivity activity = (HomeScreenActivity)getActivity();
				
				// Clear user and battery chargers lists stored in the BatteryChargerApplication
				activity.userLoggedOut();
				
				// Show the loging screen
				activity.launchActivity(activity, LoginWebActivity.class, true);
			}
		}

		@Override
		protected void onCancelled() {
			mTokenSigninRequesterTask = null;
			mProgressDialog.dismiss();
			mProgressDialog.cancel();
		}
	}

	/**
	 * First step of the token-renewal chain, started by getProfileData. On success it starts
	 * TokenSigninRequesterTask; on failure it clears the user data and opens the login screen.
	 */
	public class RefreshAuthTokenRequesterTask extends AsyncTask<Void, Void, Boolean> {
		private HomeScreenActivity 	mHomeScreenActivity;		

		RefreshAuthTokenRequesterTask(HomeScreenActivity activity) {
			mHomeScreenActivity = activity;
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			RefreshAuthTokenRequester refreshAuthCall = new RefreshAuthTokenRequester(mContext.getApplicationContext());

			// The status starts at -1 as a failure value, so an exception from the refresh call
			// gives false.
			int requestStatus = -1;
			try {
				requestStatus = refreshAuthCall.requestAuthTokenRefresh();
			} catch (InvalidAuthCredentialsException e) {
			}
			
			if (requestStatus == 0) {
				return true;					
			} else {
				return false;
			}
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			mRefreshAuthTokenRequesterTask = null;
			mProgressDialog.dismiss();
			mProgressDialog.cancel();
			// Check if request for app auth token succeeded 
			if (success) {
				// Reads the stored user from the application object, on the UI thread, to pass it
				// to the sign-in task together with its remember-me flag.
				UserDetails user = ((BatteryChargerApplication)getActivity().getApplicationContext()).getUserDetails();
				boolean rememberMe = user.getRememberMe();
				// Re-try to get the SSO token and application token
				mTokenSigninRequesterTask = new TokenSigninRequesterTask(user,rememberMe);
				mTokenSigninRequesterTask.execute((Void) null);
			} 
			else {
				HomeScreenActivity activity = (HomeScreenActivity)getActivity();
				
				// Clear user and battery chargers lists stored in the BatteryChargerApplication
				activity.userLoggedOut();
				
				// Show the loging screen
				activity.launchActivity(activity, LoginWebActivity.class, true);
			}
		}

		@Override
		protected void onCancelled() {
			mRefreshAuthTokenRequesterTask = null;
			mProgressDialog.dismiss();
			mProgressDialog.cancel();
		}
	}

	/**
	 * Sends the logout request. Any exception is caught and logged, and onPostExecute ignores the
	 * result, so the user is logged out locally even when the server call fails.
	 */
	public class LogoutRequesterTask extends AsyncTask<Void, Void, Boolean> {
		private Context mTaskContext;
		public String mErrorResponseMessage;

		LogoutRequesterTask(Context context) {
			mTaskContext = context;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			mErrorResponseMessage = null;
			LogoutRequester logoutCall = new LogoutRequester(mTaskContext);
			int requestStatus = -1;
			try {
				requestStatus = logoutCall.requestLogout();
			} catch (Exception e) {
				 Log.d("LO",e.toString());
			}

			if (requestStatus == 0) {
				return true;					
			} else {
				return false;
			}
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// Guards against a null progress view before dismissing it.
			if(mProgressDialog!=null){
				mProgressDialog.dismiss();
				mProgressDialog.cancel();
			}
			// Go back to the web login screen regardless of the result
			finishLogout();
			mLogoutRequesterTask = null;
		}

		@Override
		protected void onCancelled() {
			mLogoutRequesterTask = null;
		}
	}

	/**
	 * Sends the account-deletion request for the user stored in the application object. Success
	 * leads to the deleted-account alert and failure to the failure alert.
	 */
	public class DeleteAccountRequesterTask extends AsyncTask<Void, Void, Boolean> {
		private Context mTaskContext;

		DeleteAccountRequesterTask(Context context) {
			mTaskContext = context;
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			DeleteAccountRequester deleteAccountCall = new DeleteAccountRequester(mContext);

			int requestStatus = -1;
			try {
				// The user details are read from the application object through the host activity
				// inside the background step; the cast requires the host to be a
				// HomeScreenActivity.
				HomeScreenActivity activity = (HomeScreenActivity)getActivity();
				UserDetails user = ((BatteryChargerApplication)activity.getApplicationContext()).getUserDetails();
				requestStatus = deleteAccountCall.requestAccountDeletion(user);
			} catch (InvalidAuthCredentialsException e) {
			}

			if (requestStatus == 0) {
				return true;					
			} else {
				return false;
			}
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// The reference is cleared and the progress view closed before either alert is shown.
			mDeleteAccountRequesterTask = null;
			mProgressDialog.dismiss();
			mProgressDialog.cancel();
			// Check if deleting the account succeeded
			if (success) {
				// Inform user that the account was deleted
				showDeleteAccountSucceededAndGoToLoginScreen();
			} else {
				// Inform user that the account deletion failed
				showDeleteAccountFailed();
			}
		}

		@Override
		protected void onCancelled() {
			mDeleteAccountRequesterTask = null;
			mProgressDialog.dismiss();
			mProgressDialog.cancel();
		}
	}

}
