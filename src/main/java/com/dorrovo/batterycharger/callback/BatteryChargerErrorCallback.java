/*
 * Holds one shared instance that reacts to an invalid security token by showing a blocking dialog
 * on the current activity's UI thread. On OK, if a user is logged in, it clears the login flag,
 * opens LoginWebActivity as the root of a fresh task and finishes the activity.
 * createErrorCallback swaps in the activity to act on, so every caller shares the static activity
 * field and the last call decides which screen is used. The isDialogVisible flag is set before the
 * dialog is built, so a later showDialog while the flag is set does nothing.
 */
package com.dorrovo.batterycharger.callback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.valvaro.smartcharger.R;
import com.dorrovo.batterycharger.LoginWebActivity;
import com.dorrovo.batterycharger.model.DeviceManager;
import com.dorrovo.batterycharger.util.BatteryChargerUtility;
import com.dorrovo.batterycharger.util.SessionUtils;

public class BatteryChargerErrorCallback implements IErrorCodes {

    private final String TAG = BatteryChargerErrorCallback.class.getSimpleName();
    /**
     * Created eagerly at class load; the private constructor keeps this the only instance, so
     * dialog state is shared across every caller.
     */
    private static final BatteryChargerErrorCallback batteryChargerErrorCallback = new BatteryChargerErrorCallback();
    private boolean isDialogVisible;
    private Context context;
    /**
     * Static and replaced on every createErrorCallback call, so dialogs, toasts and finish() all
     * target the most recently passed activity.
     */
    private static Activity activity;
    private AlertDialog.Builder mInvalidSecurityTokenDialog;

    private BatteryChargerErrorCallback() {
    }

    public static BatteryChargerErrorCallback createErrorCallback(Activity activity) {
        BatteryChargerErrorCallback.activity = activity;
        return batteryChargerErrorCallback;
    }

    private void showDialog() {
        // The dialog is built inside runOnUiThread so callers may invoke this from a network or
        // worker thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.w(TAG, isDialogVisible() + " " + activity);
                // Skips the dialog while one is flagged as shown or when the activity is gone or
                // finishing, since showing a dialog on a finishing activity fails.
                if (!isDialogVisible() && activity != null && !activity.isFinishing()) {
                    try {
                        setDialogVisible(true);
                        mInvalidSecurityTokenDialog = new AlertDialog.Builder(activity);
                        // Not cancelable, so back or an outside tap cannot close it; the OK button
                        // is the only way out.
                        mInvalidSecurityTokenDialog.setCancelable(false);
                        mInvalidSecurityTokenDialog.setMessage(context.getString(R.string.invalid_security_token_dialog_message));
                        mInvalidSecurityTokenDialog.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dialog.cancel();
                                StartLoginWebActivity();
                            }
                        });
                        mInvalidSecurityTokenDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void StartLoginWebActivity() {
        // Acts only for a logged-in session; otherwise OK just closes the dialog and the user
        // stays on the current screen.
        if (SessionUtils.getInstance(context).isUserLoggedIn()) {
            logout();
            Intent intent = new Intent(context, LoginWebActivity.class);
            // CLEAR_TASK together with NEW_TASK wipes the existing back stack so the login screen
            // becomes the task's only activity; NEW_TASK is also required when starting from a
            // non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("EXIT", true);
            context.startActivity(intent);
            if (activity != null) {
                finishActivity();
            }
        }
    }

    private void showErrorMessage(String message) {
        // Copied into a final local so the anonymous Runnable can capture it.
        final String tempMessage = message;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted to the UI thread because a Toast must be shown from the main thread.
                BatteryChargerUtility.showToast(context, tempMessage);
            }
        });
    }




    private void logout() {
        DeviceManager.getInstance(context);
        SessionUtils.getInstance(context).setUserLoggedIn(false);
    }

    private void finishActivity() {
        if (activity != null) {
            activity.finish();
        }
    }

    public boolean isDialogVisible() {
        return isDialogVisible;
    }

    public void setDialogVisible(boolean dialogVisible) {
        isDialogVisible = dialogVisible;
    }

}
