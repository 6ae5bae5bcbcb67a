package com.dorrovo.batterycharger;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvaro.smartcharger.R;
import com.dorrovo.batterycharger.rest.InvalidAuthCredentialsException;
import com.dorrovo.batterycharger.rest.ResendAccountCreateMailRequester;
import com.dorrovo.batterycharger.view.ProgressView;

/**
 * Shown after an account is created. It displays the address from the "emailAddress" extra and
 * lets the user resend the verification mail, open the website, or return to login.
 */
public class AccountCreateSuccessActivity extends BaseFragmentActivity implements View.OnClickListener {
	 private final String TAG = AccountCreateSuccessActivity.class.getSimpleName();
	 private TextView mHeadingTextView,mEmailAddressTextView,mResendVerificationEmailTextView;
	    private String mEmailAddress;
	    Context mContext;
	    private ProgressView mProgressDialog;
	    private ResendAccountCreateMailRequesterTask mResendAccountCreateMailRequesterTask;
	    /**
	     * First method to call when activity is created.
	     * 
	     * @param savedInstanceState
	     *            the saved instance state
	     */
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        mContext = this;
	        Intent argumentIntent = getIntent();
	        mEmailAddress = argumentIntent.getStringExtra("emailAddress");
	        setContentView(R.layout.activity_account_create_success);
	        // This must run before the address is set below, because it binds
	        // mEmailAddressTextView.
	        initComponent();
	        settingActionBar();
	        mEmailAddressTextView.setText(mEmailAddress);
	    }

	    @Override
	    protected void onDestroy() {
	        // A request still running finishes unseen: its dialogs need this screen's window.
	        if (mResendAccountCreateMailRequesterTask != null) {
	            mResendAccountCreateMailRequesterTask.cancel(false);
	        }
	        closeDialog();
	        super.onDestroy();
	    }

	    /**
	     * Initialize components.
	     */
	    private void initComponent() {
	        mHeadingTextView= (TextView) findViewById(R.id.heading);
	        mEmailAddressTextView = (TextView) findViewById(R.id.email_address);
	        mResendVerificationEmailTextView = (TextView) findViewById(R.id.resend_verification_email);
	        mResendVerificationEmailTextView.setOnClickListener(this);
	        final ImageView learnMoreImage = (ImageView) findViewById(R.id.learn_more_image);
	        learnMoreImage.setOnClickListener(this);
	        mHeadingTextView.setTypeface(getTypeFace());
	    }

	    /**
	     * Loads the heading type face from assets.
	     * 
	     * @return the type face
	     */
	    public Typeface getTypeFace() {
	        // A new Typeface is built from assets on every call. The font file must be present in
	        // assets or creation fails at runtime.
	        final Typeface myTypeface = Typeface.createFromAsset(mContext.getApplicationContext().getAssets(), "Eurostile-BolObl.otf");
	        return myTypeface;
	    }
	    
	    /**
	     * Setting action bar title.
	     */
	    private void settingActionBar() {
	        // A mask of DISPLAY_SHOW_HOME with value 0 clears only the home flag.
	        getActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
	        getActionBar().setDisplayShowTitleEnabled(false);
	        getActionBar().setDisplayShowCustomEnabled(true);
	        getActionBar().setHomeButtonEnabled(false);

	        Drawable titleBackground = getResources().getDrawable(R.drawable.title_background_modified);
	        getActionBar().setBackgroundDrawable(titleBackground);
	        LayoutInflater mInflater = LayoutInflater.from(mContext);

	        View mCustomView = mInflater.inflate(R.layout.activity_detail_title, null);
	        ImageView homeUpIcon = (ImageView) mCustomView.findViewById(R.id.imageViewHome);
	        homeUpIcon.setOnClickListener(this);
	        ImageView settingIcon = (ImageView) mCustomView.findViewById(R.id.imageViewSetting);
	        settingIcon.setVisibility(View.INVISIBLE);
	        getActionBar().setCustomView(mCustomView);
	    }

		@Override
		public void onClick(View view) {
			 switch (view.getId()) {
	            case R.id.resend_verification_email:
	                // The dialog is shown before the task starts. It is closed in either
	                // onPostExecute or onCancelled, or in onDestroy.
	                mProgressDialog = new ProgressView(AccountCreateSuccessActivity.this, getString(R.string.please_wait_dialog_message));
	                mProgressDialog.show();
	                mResendAccountCreateMailRequesterTask = new ResendAccountCreateMailRequesterTask(mEmailAddress);
	    	        // This passes a single null argument, which doInBackground ignores.
	    	        mResendAccountCreateMailRequesterTask.execute((Void) null);
	                break;
	            case R.id.imageViewHome:
	                // This returns to login and finishes this screen, so back does not come here
	                // again.
	                launchActivity(this, LoginWebActivity.class, true);
	                break;
	            case R.id.learn_more_image:
	            	showWebSite();
	                break;
	        }
		}

		/**
	     * Show website.
	     */
	    private void showWebSite() {
	        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.visit_website_url)));
	        startActivity(browserIntent);
	    }
	    
	    /**
	     * The null check is needed because the dialog exists only after the first resend click.
	     * Here it is dismissed and then cancelled.
	     */
	    private void closeDialog() {
	        if (mProgressDialog != null) {
	            mProgressDialog.dismiss();
	            mProgressDialog.cancel();
	        }
	    }
	    
	    public void resendVerificationEmail() {
	        // sending resend verification email.
	        if (mEmailAddress != null && mEmailAddress.length() != 0) {
	        	   		mResendAccountCreateMailRequesterTask = new ResendAccountCreateMailRequesterTask(mEmailAddress);
	        mResendAccountCreateMailRequesterTask.execute((Void) null);
	        }
	    }
	    
	    /**
	     * Asynchronous task to request another account creation mail.
	     */
	    public class ResendAccountCreateMailRequesterTask extends AsyncTask<Void, Void, Boolean> {

	        private final String mEmail;

	        /**
	         * Instantiates a new resend account creation mail task.
	         * 
	         * @param email
	         *            the email
	         */
	        ResendAccountCreateMailRequesterTask(String email) {
	            this.mEmail = email;
	        }

	        @Override
	        protected Boolean doInBackground(Void... params) {

	            // This stays -1 if the request throws InvalidAuthCredentialsException, so an auth
	            // failure is reported as an ordinary failure.
	            int resendResultCode = -1;
	            ResendAccountCreateMailRequester mResendAccountCreateMailRequester = new ResendAccountCreateMailRequester(getApplicationContext());
	            try {
	            	resendResultCode= mResendAccountCreateMailRequester.requestAnotherAccountCreateMail(mEmail);
	            } catch (InvalidAuthCredentialsException exception) {
	                
	            }

	            // A result code of 0 means the mail was sent again.
	            if (resendResultCode == 0) {
	                return true;
	            } else {
	                return false;
	            }
	        }

	        @Override
	        protected void onPostExecute(final Boolean success) {
	        	// The reference is dropped on completion so a finished task is not kept.
	        	mResendAccountCreateMailRequesterTask= null;

	            if (success) {
	                closeDialog();
	                resendAccountCreateMailRequestSucceeded();
	            } else {
	                closeDialog();
	                // The message argument is empty. The failure dialog shows a fixed title either
	                // way.
	                resendAccountCreateMailRequestFailed("");
	            }
	        }

	        @Override
	        protected void onCancelled() {
	        	// onCancelled runs instead of onPostExecute, so the progress dialog must also be
	        	// closed here.
	        	mResendAccountCreateMailRequesterTask= null;
	            closeDialog();
	        }
	    }
	    
	    /**
	     * Once the request to send verification email again is complete, display an alert dialog.
	     */
	    public void resendAccountCreateMailRequestSucceeded() {
	        // Show message to user stating that another e-mail was sent.
	        new AlertDialog.Builder(AccountCreateSuccessActivity.this)
	                // Add a title
	                .setTitle("Sent e-mail again.")
	                // Add the buttons
	                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	                    // The handler is empty because the button press alone closes the dialog.
	                    public void onClick(DialogInterface dialog, int id) {
	                        // User clicked dismiss button.
	                    }
	                }).show();
	    }

	    /**
	     * When the request to send verification email again fails, display an alert message to the user.
	     */
	    public void resendAccountCreateMailRequestFailed(String resultMsg) {
	        // Show message to user stating that the request failed.
	        new AlertDialog.Builder(AccountCreateSuccessActivity.this)
	                // Add a title
	                .setTitle("Request to send another e-mail failed.")
	                // Add the buttons
	                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	                    // The handler is empty because the button press alone closes the dialog.
	                    public void onClick(DialogInterface dialog, int id) {
	                        // User clicked dismiss button.
	                    }
	                }).show();
	    }
}
