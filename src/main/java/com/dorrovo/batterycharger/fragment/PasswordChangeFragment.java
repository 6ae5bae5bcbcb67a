/*
 * Shows a change-password form with current, new and confirm fields, a rules link, a close icon
 * and an OK action. On OK the trimmed values are checked locally, and if they pass, an AsyncTask
 * sends the change in the background and reports the outcome in an alert on the UI thread. The
 * task field doubles as an in-flight marker: it is set when a request starts and cleared when the
 * task finishes or is cancelled. Closing the form, by the icon or after success, calls dismiss and
 * then the listener set through setOnDismissListener.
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
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvaro.smartcharger.R;
import com.dorrovo.batterycharger.rest.InvalidAuthCredentialsException;
import com.dorrovo.batterycharger.rest.PasswordChangeRequester;
import com.dorrovo.batterycharger.view.ProgressView;

public class PasswordChangeFragment extends DialogFragment implements View.OnClickListener {

    private Activity mActivity;
    private Context mContext;
    private View view;

    private EditText mCurrentPasswordEditText;
    private String mCurrentPassword;
    private EditText mNewPasswordEditText;
    private String mNewPassword;
    private EditText mConfirmPasswordEditText;
    private String mConfirmPassword;

    private TextView mPasswordRulesTextView;
    private TextView mOkTextView;
    private ImageView mDismissImageView;

    /**
     * Set by the host and called from onDismiss with the dialog and from dismissEditDialog with
     * null, so it must accept a null argument.
     */
    private DialogInterface.OnDismissListener onDismissListener;
    private ProgressView mProgressDialog;

    /**
     * Set in requestPasswordChange and cleared in onPostExecute or onCancelled.
     */
    private PasswordChangeRequesterTask mPasswordChangeRequesterTask;

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener){
        this.onDismissListener = onDismissListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (this.onDismissListener != null){
            this.onDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mContext is kept for the task and the alert builders, which run later; they therefore
        // rely on onCreateView having run.
        mContext = getContext();
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        createView(view);
        return view;
    }

    private void createView(View aView) {
        mCurrentPasswordEditText = (EditText) aView.findViewById(R.id.current_password);
        mNewPasswordEditText = (EditText) aView.findViewById(R.id.new_password);
        mConfirmPasswordEditText = (EditText) aView.findViewById(R.id.confirm_password);

        mDismissImageView = (ImageView) aView.findViewById(R.id.dismiss_imageview);
        mDismissImageView.setOnClickListener(this);
        mPasswordRulesTextView = (TextView) aView.findViewById(R.id.password_rules_textview);
        mPasswordRulesTextView.setOnClickListener(this);
        mOkTextView = (TextView) aView.findViewById(R.id.ok_textview);
        mOkTextView.setOnClickListener(this);

        TextView headingView = (TextView) aView.findViewById(R.id.heading);
        headingView.setTypeface(getTypeFace());
    }

    public Typeface getTypeFace() {
        // Creates a new Typeface from the asset on every call, and needs the fragment attached
        // because it goes through getActivity().
        return Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "Eurostile-BolObl.otf");
    }

    @Override
    public void onDestroy() {
        // A change still running finishes unseen: its alerts need this fragment's activity.
        if (mPasswordChangeRequesterTask != null) {
            mPasswordChangeRequesterTask.cancel(false);
        }
        super.onDestroy();
    }

    private void requestPasswordChange() {
        // One change at a time: a tap while one is on its way sends nothing.
        if (mPasswordChangeRequesterTask != null) {
            return;
        }
        // The values are read into fields before the check, and the background task later reads
        // these same fields.
        getTextFieldValues();
        // A failed check starts no task and shows no message.
        if (preCheckTextFields()) {
            mPasswordChangeRequesterTask = new PasswordChangeRequesterTask(mContext);
            mPasswordChangeRequesterTask.execute((Void) null);
        }
    }

    private boolean preCheckTextFields() {
        boolean passwordsValid = true;

        // All three trimmed values need at least 6 characters, so "abc12" (5) fails even when new
        // and confirm match. New and confirm must also be equal, and the comparison is
        // case-sensitive.
        final int MIN_PASSWORD_LENGTH = 6;
        if (mCurrentPassword.length() < MIN_PASSWORD_LENGTH || mNewPassword.length() < MIN_PASSWORD_LENGTH || mConfirmPassword.length() < MIN_PASSWORD_LENGTH) {
            passwordsValid = false;
        }

        if (!mNewPassword.equals(mConfirmPassword)) {
            passwordsValid = false;
        }

        return passwordsValid;
    }

    private void getTextFieldValues() {
        // Trimming drops leading and trailing spaces before both the length check and the request,
        // so "  secret " is checked and sent as "secret".
        mCurrentPassword = mCurrentPasswordEditText.getText().toString().trim();
        mNewPassword = mNewPasswordEditText.getText().toString().trim();
        mConfirmPassword = mConfirmPasswordEditText.getText().toString().trim();
    }

    /**
     * A non-static inner class, because it reads the outer password fields and calls the outer
     * alert, dismiss and task-field members.
     */
    public class PasswordChangeRequesterTask extends AsyncTask<Void, Void, Boolean> {

        private Context mTaskContext;
        public String mErrorResponseMessage;

        PasswordChangeRequesterTask(Context aContext) {
            this.mTaskContext = aContext;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            mErrorResponseMessage = null;
            PasswordChangeRequester requester = new PasswordChangeRequester(mTaskContext);
            // Runs off the UI thread. Only a return of 0 counts as success. An
            // InvalidAuthCredentialsException leaves result at -1 and is reported as a failure
            // rather than thrown, while other unchecked exceptions are not caught here.
            int result = -1;
            try {
                result = requester.requestPasswordChange(mCurrentPassword, mNewPassword);
            }
            catch (InvalidAuthCredentialsException e) {
            }
            return (result == 0);
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // On success the alert is shown and the form is dismissed at once, and the alert's OK
            // calls dismissEditDialog again. On failure a fixed message is shown and the form
            // stays open for another try.
            if (success) {
                showSuccessAlert();
                dismissEditDialog();
            } else {
                showErrorAlert("Could not change password");
            }
            // Cleared last so that a later tap on OK can start a new request.
            mPasswordChangeRequesterTask = null;
        }

        @Override
        protected void onCancelled() {
            // After cancel(false), AsyncTask calls this instead of onPostExecute, so no alert is
            // shown and the field is still cleared.
            mPasswordChangeRequesterTask = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dismiss_imageview:
                dismissKeyboard();
                dismissEditDialog();
                break;
            case R.id.password_rules_textview:
                dismissKeyboard();
                displayPasswordRules();
                break;
            case R.id.ok_textview:
                requestPasswordChange();
                break;
        }
    }

    /**
     * Setting TYPE_NULL stops these fields from opening the soft keyboard. The password rules
     * restore their input type when they close.
     */
    private void dismissKeyboard() {
        // Disable keyboard for all EditTexts
        mCurrentPasswordEditText.setInputType(InputType.TYPE_NULL);
        mNewPasswordEditText.setInputType(InputType.TYPE_NULL);
        mConfirmPasswordEditText.setInputType(InputType.TYPE_NULL);
    }

    private void displayPasswordRules() {
        // The rules are added as a plain fragment over the activity's content view and put on the
        // back stack, so Back removes them.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        PasswordRulesFragment passwordRulesFragment = new PasswordRulesFragment();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.add(android.R.id.content, passwordRulesFragment).addToBackStack(null).commit();
        // commit() only schedules the transaction, so the listener is stored before the rules
        // fragment can be shown or dismissed.
        passwordRulesFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Back from the rules, the fields take masked keyboard input again.
                int passwordInput = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                mCurrentPasswordEditText.setInputType(passwordInput);
                mNewPasswordEditText.setInputType(passwordInput);
                mConfirmPasswordEditText.setInputType(passwordInput);
            }
        });
    }

    private void showSuccessAlert() {
        TextView messageView = new TextView(getActivity());
        messageView.setText("Success\nPassword changed successfully.");
        // Padding and text size come from dimension resources already in pixels, which is why
        // COMPLEX_UNIT_PX is used for the size.
        int padding = (int) getResources().getDimension(R.dimen.padding_text);
        messageView.setPadding(padding, padding, padding, padding);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dialog_message_text_size));
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Not cancelable, so only OK closes the alert, and OK also dismisses the form.
        builder.setCancelable(false);
        builder.setView(messageView);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissEditDialog();
            }
        });
        builder.show();
    }

    private void dismissEditDialog() {
        dismiss();
        if (onDismissListener != null) {
            onDismissListener.onDismiss(null);
        }
    }

    private void showErrorAlert(String aErrorMessage) {
        // A non-empty message is added after the "Error" line, so "Could not change password"
        // gives "Error\nCould not change password". A null or empty message shows only the "Error"
        // line.
        String errorMessage = "";
        final String BASE_ERROR_MESSAGE = "Error\n";
        if (aErrorMessage != null && aErrorMessage.length() > 0) {
            errorMessage = errorMessage + BASE_ERROR_MESSAGE + aErrorMessage;
        }
        else {
            errorMessage = BASE_ERROR_MESSAGE;
        }
        TextView messageView = new TextView(getActivity());
        messageView.setText(errorMessage);
        int padding = (int) getResources().getDimension(R.dimen.padding_text);
        messageView.setPadding(padding, padding, padding, padding);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dialog_message_text_size));
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(false);
        builder.setView(messageView);
        // OK only closes the alert, and the form stays open with its entered values.
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

}
