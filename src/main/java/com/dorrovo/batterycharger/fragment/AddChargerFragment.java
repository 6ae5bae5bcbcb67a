/*
 * Shows a form that either registers a charger with the user's account or renames an existing one,
 * with the mode taken from the fragment arguments. Clicking the button checks the inputs, shows a
 * progress dialog and starts one of two background tasks, which read their inputs from fields of
 * this fragment that the UI thread sets just before each task is executed. When a task finishes it
 * closes the progress dialog and shows a success or error dialog. Pressing OK on success switches
 * the host activity back to the home fragment and starts a new device fetch there.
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvaro.smartcharger.BatteryChargerApplication;
import com.valvaro.smartcharger.R;
import com.dorrovo.batterycharger.HomeScreenActivity;
import com.dorrovo.batterycharger.StartGuideActivity;
import com.dorrovo.batterycharger.callback.BatteryChargerErrorCallback;
import com.dorrovo.batterycharger.callback.ISwitchFragment;
import com.dorrovo.batterycharger.model.BatteryChargerAttributes;
import com.dorrovo.batterycharger.rest.EditChargerRequester;
import com.dorrovo.batterycharger.rest.InvalidAuthCredentialsException;
import com.dorrovo.batterycharger.rest.RegisterChargerRequester;
import com.dorrovo.batterycharger.util.BatteryChargerUtility;
import com.dorrovo.batterycharger.view.ProgressView;

import java.util.HashMap;

/**
 * Acts as the click listener for the free space, the add/edit button and the web image, and
 * onClick tells them apart by view id.
 */
public class AddChargerFragment extends BaseFragment implements View.OnClickListener, BatteryChargerAttributes {
    /**
     * Set in onAttach by casting the host activity, so the host must implement ISwitchFragment or
     * the cast throws ClassCastException.
     */
    public ISwitchFragment iSwitchFragment;
    private String TAG = AddChargerFragment.class.getSimpleName();
    private Context mContext;
    private Activity mActivity;
    private ProgressView mProgressDialog;
    private TextView mTextViewHeading;
    /**
     * Holds the running request so onDestroy can cancel it and onPostExecute can read its error
     * message; null when no request is running.
     */
    private RegisterChargerRequesterTask mRegisterChargerRequesterTask;
    private EditChargerRequesterTask mEditChargerRequesterTask;
    /**
     * These three trimmed values are set on the UI thread in addChargerToAccount before execute,
     * and doInBackground then reads them.
     */
    private String mChargerID;
    private String mChargerPassword;
    private String mChargerName;
    /**
     * Name sent by the rename request; an empty name has already been replaced by the default, so
     * it is never "".
     */
    private String mChargerNameToChangeTo;
    private String mEditDeviceName;
    /**
     * Taken from the arguments in setInEditMode; it is also the id that the rename request sends.
     */
    private String mEditDeviceTLId;
    private String mEditDeviceMac;
    private String mEditDeviceSerialNumber;
    private EditText mEditTextCharger_id;
    private EditText mEditTextCharger_name;
    private EditText mEditTextChargerPassword;
    private View view;
    private RelativeLayout mAddButton;
    private TextView mAddButtonText;
    private RelativeLayout mFreeSpace;
    private TextView mChargerCode;
    private LinearLayout mLinearLayout;
    private RelativeLayout mSeperator;
    private ImageView mWebButton;
    private int mDeviceID;
    /**
     * Decided once in createView from the arguments; it selects the layout, the button text, the
     * validation and which task runs.
     */
    boolean isEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so getActivity() already returns the host here.
        mContext = getActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        iSwitchFragment = (ISwitchFragment) activity;
    }

    @Override
    public void onDestroy() {
        // A request still running finishes unseen: its dialogs need this fragment's activity.
        if (mRegisterChargerRequesterTask != null) {
            // cancel(false) lets doInBackground run to the end, but AsyncTask then calls
            // onCancelled instead of onPostExecute, so no dialog is shown.
            mRegisterChargerRequesterTask.cancel(false);
        }
        if (mEditChargerRequesterTask != null) {
            mEditChargerRequesterTask.cancel(false);
        }
        if (mProgressDialog != null) {
            mProgressDialog.closeDialog();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(
                R.layout.activity_add_charger, container, false);
        createView(view);
        return view;
    }

    /**
     * Order matters: isEdit must be set before configureCustomRoundedButton, which picks the
     * button label from it.
     */
    private void createView(View view) {
        mLinearLayout = (LinearLayout) view.findViewById(R.id.add_charger_layout);
        mTextViewHeading = ((TextView)view.findViewById(R.id.add_charger_heading));
        // The id and password fields are looked up inside mLinearLayout, the group that edit mode
        // hides.
        mEditTextCharger_id = ((EditText) mLinearLayout.findViewById(R.id.chargerid));
        mEditTextChargerPassword = ((EditText) mLinearLayout.findViewById(R.id.chargerpassword));
        mEditTextCharger_name = ((EditText) view.findViewById(R.id.charger_name));
        mChargerCode = (TextView)view.findViewById(R.id.add_charger_code);
        mSeperator = (RelativeLayout) view.findViewById(R.id.seperator);
        mWebButton = (ImageView) view.findViewById(R.id.learn_more_image);
        mWebButton.setOnClickListener(this);
        mFreeSpace = (RelativeLayout) view.findViewById(R.id.add_charger_free_space);
        mFreeSpace.setOnClickListener(this);
        Bundle bundle = getArguments();
        isEdit = false;
        if (bundle != null) {
            // A missing key or missing arguments leave the fragment in add mode.
            isEdit = bundle.getBoolean(HomeFragment.BUNDLE_KEY, false);
        }
        // Edit mode shows the serial code and hides the id/password group and the separator.
        if (isEdit) {
            mChargerCode.setVisibility(View.VISIBLE);
            mLinearLayout.setVisibility(View.GONE);
            mSeperator.setVisibility(View.GONE);
            setInEditMode();
            // The progress dialog is built once, with a message that depends on the mode.
            mProgressDialog = new ProgressView(mContext,getString(R.string.edit_message));
        }
        else{
            mProgressDialog = new ProgressView(mContext,getString(R.string.add_message));
        }
        configureCustomRoundedButton();
        ((TextView)view.findViewById(R.id.add_charger_heading)).setTypeface(getTypeFace());
    }

    public Typeface getTypeFace() {
        // The typeface is loaded from the assets again on every call.
        return Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(),"Eurostile-BolObl.otf");
    }

    /**
     * Needs non-null arguments; it is only called from createView after the bundle was found
     * non-null and isEdit is true.
     */
    private void setInEditMode() {
        mTextViewHeading.setText("EDIT CHARGER");
        mEditDeviceName = getArguments().getString(HomeFragment.DEVICE_NAME);
        mEditDeviceTLId = getArguments().getString(HomeFragment.DEVICE_ID);
        mEditDeviceMac = getArguments().getString(HomeFragment.DEVICE_CODE_NAME);
        mEditDeviceSerialNumber = getArguments().getString(HomeFragment.DEVICE_SERIAL_NUMBER);
        mEditTextCharger_id.setText(mEditDeviceTLId);
        mChargerCode.setText(mEditDeviceSerialNumber);
        mEditTextCharger_name.setText(mEditDeviceName);
        // Removing the key listener keeps the id visible but stops it from being edited.
        mEditTextCharger_id.setKeyListener(null);
    }

    private void configureCustomRoundedButton() {
        mAddButton = (RelativeLayout) view.findViewById(R.id.add_charger);
        mAddButtonText = (TextView) mAddButton.findViewById(R.id.button_name);
        if(isEdit)
        {
            mAddButtonText.setText(getString(R.string.edit_charger_button));
        }else{
            mAddButtonText.setText(getString(R.string.add_charger_button_text));
        }
        mAddButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_charger_free_space:
                hideKeyboard();
                break;
            case R.id.add_charger:
                BatteryChargerErrorCallback.createErrorCallback(getActivity()).setDialogVisible(false);
                hideKeyboard();
                // Each failed check puts focus on the field, shows a toast and returns before the
                // progress dialog appears.
                if (BatteryChargerUtility.isEmpty(mEditTextCharger_id)) {
                    mEditTextCharger_id.requestFocus();
                    BatteryChargerUtility.showToast(mContext, getString(R.string.empty_charger_id));
                    return;
                }
                // The password is only required in add mode, because edit mode hides the password
                // field.
                if (BatteryChargerUtility.isEmpty(mEditTextChargerPassword) && !isEdit) {
                    mEditTextChargerPassword.requestFocus();
                    BatteryChargerUtility.showToast(getActivity(), getString(R.string.empty_charger_password));
                    return;
                }
                // The progress dialog stays open until onPostExecute of the started task dismisses
                // it.
                if(mProgressDialog!=null)
                mProgressDialog.show();
                if(isEdit){
                    updateTheScreenNameToCloud(getActivity().getIntent().getIntExtra(HomeFragment.DEVICE_ID,0), mEditTextCharger_name.getText().toString());
                }else{
                    addChargerToAccount(mEditTextCharger_id.getText().toString(), mEditTextChargerPassword.getText().toString(), mEditTextCharger_name.getText().toString());
                }
                break;
            case R.id.learn_more_image:
                showWebSite();
                break;
        }
    }

    private void showWebSite() {
        // Opens the website URL from the resources in whatever app handles ACTION_VIEW;
        // startActivity throws ActivityNotFoundException if no app does.
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getResources().getString(R.string.visit_website_url)));
        startActivity(intent);
    }

    /**
     * Hides the keyboard once for each field's window token, so it closes whichever of the three
     * fields had focus.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditTextCharger_name.getWindowToken()
                        , 0
        );

        imm.hideSoftInputFromWindow(mEditTextCharger_id.getWindowToken()
                        , 0
        );
        imm.hideSoftInputFromWindow(mEditTextChargerPassword.getWindowToken()
                        , 0
        );
    }

    /**
     * Trims each value, so an id entered as "  AB12 " is sent as "AB12".
     */
    private void addChargerToAccount(String id, String password, String name) {
        mChargerID = id.trim();
        mChargerPassword = password.trim();
        mChargerName = name.trim();
        mRegisterChargerRequesterTask = new RegisterChargerRequesterTask(mContext);
        mRegisterChargerRequesterTask.execute((Void) null);
    }
    private void updateTheScreenNameToCloud(int deviceId, String deviceName) {
        // Only an exact empty string gets the default; a name of "   " is kept as entered because
        // it is not trimmed.
        if (deviceName == null || deviceName.equalsIgnoreCase("")) {
            deviceName = "Battery charger";
        }
        mChargerNameToChangeTo = deviceName;
        mEditChargerRequesterTask = new EditChargerRequesterTask(mContext);
        mEditChargerRequesterTask.execute((Void) null);
    }

    /**
     * Registers a charger with the user's account in the background.
     */
    public class RegisterChargerRequesterTask extends AsyncTask<Void, Void, Boolean> {

        private Context mTaskContext;
        public String mErrorResponseMessage;

        RegisterChargerRequesterTask(Context context) {
            mTaskContext = context;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            mErrorResponseMessage = null;
            RegisterChargerRequester requester = new RegisterChargerRequester(mTaskContext);
            int deviceEnrolmentResult = -1;

            try {

                deviceEnrolmentResult = requester.requestRegisterCharger(
                                mChargerID
                                , mChargerPassword
                                , mChargerName
                );
            } catch (InvalidAuthCredentialsException e) {
                // result stays -1 and is reported as a failure
            }
            if (deviceEnrolmentResult == 0) {

                return true;
            } else {
                // Store the device error message for Device Adding failure scenarios.
                mErrorResponseMessage = requester.mErrorMessage;

                return false;
            }


        }

        @Override
        protected void onPostExecute(final Boolean result) {
            // Runs on the UI thread after doInBackground; the progress dialog is closed before
            // either result dialog opens.
            mProgressDialog.dismiss();
            mProgressDialog.cancel();
            if (result) {
                showSuccessAlert();
            } else {
                // The outer field still refers to this task here because it is only cleared two
                // lines later.
                String errorMessage = mRegisterChargerRequesterTask.mErrorResponseMessage;
                showErrorAlert(errorMessage);
            }
            mRegisterChargerRequesterTask = null;


        }

        @Override
        protected void onCancelled() {

            // Clears the reference so onDestroy and later clicks do not see a finished task.
            mRegisterChargerRequesterTask = null;

        }
    }

    public class EditChargerRequesterTask extends AsyncTask<Void, Void, Boolean> {

        private Context mTaskContext;
        public String mErrorResponseMessage;

        EditChargerRequesterTask(Context context) {
            mTaskContext = context;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            mErrorResponseMessage = null;
            EditChargerRequester requester = new EditChargerRequester(mTaskContext);
            int deviceEnrolmentResult = -1;

            try {
                deviceEnrolmentResult = requester.requestDeviceRename(
                        mEditDeviceTLId
                        , mChargerNameToChangeTo
                );
            } catch (InvalidAuthCredentialsException e) {
                // result stays -1 and is reported as a failure
            }
            if (deviceEnrolmentResult == 0) {

                return true;
            } else {
                return false;
            }


        }

        @Override
        protected void onPostExecute(final Boolean result) {
            mProgressDialog.dismiss();
            mProgressDialog.cancel();
            if (result) {
                showSuccessAlert();
            } else {
                // This task never sets its error message, so the error dialog shows only its
                // heading.
                String errorMessage = mEditChargerRequesterTask.mErrorResponseMessage;
                showErrorAlert(errorMessage);
            }
            // Cleared after the dialogs are shown, which marks that no rename is running.
            mEditChargerRequesterTask = null;
        }

        @Override
        protected void onCancelled() {

            // Runs instead of onPostExecute after cancel, so no dialog is shown and only the
            // reference is cleared.
            mEditChargerRequesterTask = null;

        }
    }


    private void setDeviceClaimStatus(int status){
        HashMap<String,String> attributes = new HashMap<String,String>();
        attributes.put("SetDeviceClaimStatus", String.valueOf(1));
    }

    private void launchStartGuide() {

        Bundle bundle = new Bundle();
        bundle.putInt("device_id", mDeviceID);
        BatteryChargerApplication.launchActivity((HomeScreenActivity)
                mActivity, StartGuideActivity.class, true, bundle);
    }

    private void launchHomeScreen() {
        ((HomeScreenActivity)mActivity).setDeviceCase(2);
        switchToHomeScreen();
    }

    /**
     * Swaps the fragment through the host, resets the activity's device case to -1 and then asks
     * it to fetch again; mContext must be a HomeScreenActivity.
     */
    public void switchToHomeScreen(){
        iSwitchFragment.switchFragment();
        ((HomeScreenActivity)mContext).setDeviceCase(-1);
        ((HomeScreenActivity)mContext).invokeFetchRequest();
    }

    private void clearAllField() {
        mEditTextCharger_id.setText("");
        mEditTextCharger_name.setText("");
        mEditTextChargerPassword.setText("");
    }

    /**
     * Builds the title as a TextView with padding and text size taken from the dimension
     * resources.
     */
    private void showSuccessAlert() {
        TextView title = new TextView(getActivity());
        title.setText("Success!");
        float padding = getResources().getDimension(R.dimen.padding_text);
        title.setPadding((int)padding, (int)padding, (int)padding, (int)padding);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dialog_message_text_size));


        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Not cancelable, so the back key or an outside touch does not close it; the user must
        // press OK, which returns to the home screen.
        builder.setCancelable(false);
        builder.setView(title);

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switchToHomeScreen();
            }
        });

        builder.show();
    }

    private void showErrorAlert(String msg) {

        // For example, msg "Wrong password" gives "Cannot register device\nWrong password"; a null
        // or empty msg leaves the first line alone.
        String title = "Cannot register device\n";

        if(msg != null && msg.length() > 0){
            title = title + msg;
        }
        TextView titleview = new TextView(getActivity());
        titleview.setText(title);
        float padding = getResources().getDimension(R.dimen.padding_text);
        titleview.setPadding((int)padding, (int)padding, (int)padding, (int)padding);
        titleview.setGravity(Gravity.CENTER);
        titleview.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dialog_message_text_size));

        // Also not cancelable; OK only closes the dialog, so the form stays open for another try.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(false);
        builder.setView(titleview);

        // The empty listener only adds the OK button; the dialog closes by itself when the button
        // is pressed.
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }
}
