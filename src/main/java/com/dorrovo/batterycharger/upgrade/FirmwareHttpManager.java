/*
 * Holds one shared instance, created on the first getInstance call. Requests take a URL and an
 * HttpManagerCallback, which receives either a response string or an error object.
 */
package com.dorrovo.batterycharger.upgrade;

import android.content.Context;

public class FirmwareHttpManager {
	private static FirmwareHttpManager mFirmwareHttpManager;
	private Context                    mContext;
	protected String TAG = FirmwareHttpManager.class.getSimpleName();

	public FirmwareHttpManager(Context context) {
		this.mContext = context;
	}

	/**
	 * The first caller's context is kept, and contexts passed on later calls are ignored.
	 */
	public static FirmwareHttpManager getInstance(Context context) {
		if (mFirmwareHttpManager == null) {
			mFirmwareHttpManager = new FirmwareHttpManager(context);
		}
		return mFirmwareHttpManager;
	}

	public void MakeRequest(String url, HttpManagerCallback callback) {
	}

	interface HttpManagerCallback {
		void onResponse(String s);
		void onErrorResponse(Object error);
	}
}
