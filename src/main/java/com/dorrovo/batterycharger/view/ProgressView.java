package com.dorrovo.batterycharger.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A modal spinner with a message, shown while a request runs.
 */
public class ProgressView extends ProgressDialog {

	public ProgressView(Context context, String message) {
		super(context);
		setMessage(message);
		setIndeterminate(true);
		setCancelable(false);
	}

	/**
	 * Closes the dialog if it is showing; safe to call however often.
	 */
	public void closeDialog() {
		if (isShowing()) {
			dismiss();
		}
	}
}
