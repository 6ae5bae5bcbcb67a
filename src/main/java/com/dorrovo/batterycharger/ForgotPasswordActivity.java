/*
 * Lets a user request a password reset by e-mail address. The address field is pre-filled from an
 * "email" intent extra, the entered address is checked when the restore button is clicked, and a
 * background task then sends the request. The activity holds at most one task reference, which the
 * task clears in its completion or cancellation callback. A progress view is shown before each
 * request and closed by those callbacks. A zero response code leads to a dialog that moves on to
 * the login screen, and any other code leads to a server-error dialog.
 */
package com.dorrovo.batterycharger;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvaro.smartcharger.R;
import com.dorrovo.batterycharger.rest.InvalidAuthCredentialsException;
import com.dorrovo.batterycharger.rest.PasswordResetRequester;
import com.dorrovo.batterycharger.util.BatteryChargerUtility;
import com.dorrovo.batterycharger.view.ProgressView;

import java.util.Locale;

public class ForgotPasswordActivity extends BaseFragmentActivity implements View.OnClickListener {
  private EditText mEmailAddress;
  private PasswordResetRequesterTask mPasswordResetRequesterTask;
  private String mEmail;
  private LinearLayout mForgotPasswordFreeSpace;
  private ImageView mWebButton;
  private RelativeLayout mRestoreButton;
  private ProgressView mProgressDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_forgot_password);
    hideActionBar();
    referencingComponent();
  }

  @Override
  protected void onDestroy() {
    // A request still running finishes unseen: its dialogs need this screen's window.
    if (mPasswordResetRequesterTask != null) {
      // Passing false lets a request already under way run to its end without interrupting the
      // thread. AsyncTask then calls onCancelled instead of onPostExecute, so neither alert is
      // shown.
      mPasswordResetRequesterTask.cancel(false);
      mProgressDialog.cancel();
    }
    super.onDestroy();
  }

  private void referencingComponent() {
    mEmailAddress = (EditText) findViewById(R.id.emailaddress);
    mForgotPasswordFreeSpace = (LinearLayout) findViewById(R.id.forgro_password_freespace);
    mWebButton = (ImageView) findViewById(R.id.learn_more_image);
    // Built once and reused for every request made from this screen.
    mProgressDialog = new ProgressView(this, getString(R.string.forgot_password_dialog_msg));
    configureCustomRoundedButton();
    setComponentListener();
    // The extra may be absent (null) or empty, and then the field keeps its layout default. Only
    // the shown text is trimmed, not the stored extra.
    mEmail = getIntent().getStringExtra("email");
    if ((mEmail != null) && (mEmail.length() > 0)) {
      mEmailAddress.setText(mEmail.trim());
    }
    TextView heading = (TextView) findViewById(R.id.heading);
    heading.setTypeface(getTypeFace());
  }

  /**
   * A new Typeface is created from the asset on each call. Here it styles the heading only.
   */
  public Typeface getTypeFace() {
    Typeface type = Typeface.createFromAsset(getApplicationContext().getAssets(),
        "Eurostile-BolObl.otf");
    return type;
  }

  private void setComponentListener() {
    mForgotPasswordFreeSpace.setOnClickListener(this);
    mWebButton.setOnClickListener(this);
  }

  private String getEmailAddress() {
    // Lower-cased by English rules, whatever the device's language, and then trimmed. The same
    // string is checked and then sent, and the field is read again on each call.
    return mEmailAddress.getText().toString().toLowerCase(Locale.ENGLISH).trim();
  }

  /**
   * Giving Custom attributes for RoundedButton
   */
  private void configureCustomRoundedButton() {
    mRestoreButton = (RelativeLayout) findViewById(R.id.forgot_password_button);
    TextView textView = (TextView) mRestoreButton.findViewById(R.id.button_name);
    textView.setText(getString(R.string.forgot_password_button_text));
    mRestoreButton.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.forgot_password_button:
        hideKeyboard();
        // The check runs on the lower-cased, trimmed value, so an address of only spaces counts as
        // empty: "   " becomes "".
        if (TextUtils.isEmpty(getEmailAddress())) {
          mEmailAddress.requestFocus();
          BatteryChargerUtility.showToast(ForgotPasswordActivity.this,
              getString(R.string.empty_email_address));
        } else if (!BatteryChargerUtility.isValid(getEmailAddress())) {
          mEmailAddress.requestFocus();
          BatteryChargerUtility.showToast(ForgotPasswordActivity.this,
              getString(R.string.empty_email_address_format));
        } else {
          // Shown before the task starts and closed by the task's completion or cancellation
          // callbacks, or when the screen goes.
          mProgressDialog.show();
          // The task keeps the address read at click time, so edits made while it runs do not
          // change what is sent.
          mPasswordResetRequesterTask = new PasswordResetRequesterTask(getEmailAddress());
          mPasswordResetRequesterTask.execute((Void) null);
        }
        break;
      // Tapping this empty area only dismisses the keyboard.
      case R.id.forgro_password_freespace:
        hideKeyboard();
        break;
      case R.id.learn_more_image:
        showWebSite();
        break;
    }
  }

  private void showWebSite() {
    startActivity(new Intent(Intent.ACTION_VIEW,
        Uri.parse(getResources().getString(R.string.visit_website_url))));
  }

  /**
   * Represents an asynchronous task used to send a password reset request to the Rest service.
   */
  public class PasswordResetRequesterTask extends AsyncTask<Void, Void, Boolean> {

    private final String mEmail;

    PasswordResetRequesterTask(String email) {
      mEmail = email;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      boolean success = true;
      // If the requester throws InvalidAuthCredentialsException, this -1 is kept, and the request
      // counts as a failure.
      int responseCode = -1;
      PasswordResetRequester passRequester =
          new PasswordResetRequester(getApplicationContext());
      try {
        responseCode = passRequester.sendPasswordResetRequest(mEmail);
      } catch (InvalidAuthCredentialsException e) {}
      // Only code 0 counts as success. Any other value, including the -1 default, leads to the
      // server-error dialog.
      if (responseCode == 0) {
        success = true;
      } else {
        success = false;
      }
      return success;
    }

    @Override
    protected void onPostExecute(final Boolean success) {
      // Clearing the reference tells onDestroy that there is no running task left to cancel.
      mPasswordResetRequesterTask = null;
      mProgressDialog.cancel();
      if (success) {
        alertUserThatHeMustClickEmailLink();
      } else {
        alertUserThatServerCouldntBeReached();
      }
    }

    @Override
    protected void onCancelled() {
      mPasswordResetRequesterTask = null;
      mProgressDialog.cancel();
    }
  }

  /**
   * The OK button only closes the dialog. The user stays on this screen and can retry.
   */
  public void alertUserThatServerCouldntBeReached() {
    new AlertDialog.Builder(this).setTitle("Server Error")
        .setMessage("Cannot contact server. Please try again later.")
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {}
        }).setIcon(android.R.drawable.ic_dialog_alert).show();
  }

  public void alertUserThatHeMustClickEmailLink() {
    new AlertDialog.Builder(this).setTitle("Password Reset Request Succeeded")
        .setMessage("Please click the confirmation link in the e-mail you should have received "
            + "to finish resetting your password.")
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // The activity is switched to the login screen only after the user acknowledges the
            // message, through the base class's launch helper.
            launchActivity(ForgotPasswordActivity.this, LoginWebActivity.class, true);
          }
        }).setIcon(android.R.drawable.ic_dialog_alert).show();
  }
}
