package com.dorrovo.batterycharger.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.Toast;

import com.dorrovo.batterycharger.Constants;

/**
 * Static helpers for input checks, toasts and the screen class.
 */
public class BatteryChargerUtility {

	/**
	 * Checks the raw text: spaces count as input.
	 */
	public static boolean isEmpty(EditText editText) {
		return editText.getText().length() == 0;
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The e-mail format check.
	 */
	public static boolean isValid(String emailAddress) {
		return emailAddress != null && Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches();
	}

	public static boolean isValidPassword(int passwordLength) {
		return passwordLength >= Constants.MIN_PASSWORD_LENGTH;
	}

	/**
	 * 0 for phones, which read their sizes from the resources; 1 for large and 2 for extra large
	 * screens.
	 */
	public static int whichDevice(Context context) {
		switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			return 1;
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			return 2;
		default:
			return 0;
		}
	}
}
