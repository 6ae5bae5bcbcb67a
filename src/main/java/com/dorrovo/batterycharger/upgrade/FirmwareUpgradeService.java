/*
 * Shared DeviceUpgrade implementation that sends upgrade and status requests through the
 * FirmwareHttpManager instance. It uses super.toString() as the request URL. Error responses are
 * passed unchanged to the caller's FirmwareUpgradeCallback through onError.
 */
package com.dorrovo.batterycharger.upgrade;

import android.content.Context;
import android.util.Log;

import com.dorrovo.batterycharger.model.UpdateStatus;

public class FirmwareUpgradeService extends DeviceUpgrade implements IUpgradeResultCode {
	private static FirmwareUpgradeService mFirmwareUpgradeService;
	Context mContext;
	protected String TAG = FirmwareUpgradeService.class.getSimpleName();
	public FirmwareUpgradeService(Context context) {
		this.mContext = context;
	}
	/**
	 * Lazily created, and only the first context passed is kept.
	 */
	public static FirmwareUpgradeService getInstance(Context context) {
		if (mFirmwareUpgradeService == null) {
			mFirmwareUpgradeService = new FirmwareUpgradeService(context);
		}
		return mFirmwareUpgradeService;
	}

	@Override
	public void startUpgrade(int thingId, String fileName, String version, final FirmwareUpgradeCallback callback) {
		// The request URL is whatever DeviceUpgrade's toString returns; thingId, fileName and
		// version are not used in the request.
		FirmwareHttpManager.getInstance(mContext).MakeRequest(super.toString(), new FirmwareHttpManager.HttpManagerCallback() {
			@Override
			public void onResponse(String s) {
			}

			@Override
			public void onErrorResponse(Object error) {
				callback.onError(error);
			}
		});

	}
	@Override
	public void getUpdateStatus(int thingId, final FirmwareUpgradeCallback callback) {
		Log.i(TAG, super.toString());
		FirmwareHttpManager.getInstance(mContext).MakeRequest(super.toString(), new FirmwareHttpManager.HttpManagerCallback() {
			@Override
			public void onResponse(String s) {
				try {
					UpdateStatus updateStatus = null;
					Log.i(TAG, updateStatus.getmResult());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorResponse(Object error) {
				callback.onError(error);
			}
		});
	}

	/**
	 * Returns true only for codes 202 through 212, so isSuccessResponse(200) and
	 * isSuccessResponse(201) both return false.
	 */
	private boolean isSuccessResponse(int statusCode) {
		switch (statusCode) {
			case 202:
			case 203:
			case 204:
			case 205:
			case 206:
			case 207:
			case 208:
			case 209:
			case 210:
			case 211:
			case 212:
				return true;
			default:
				return false;
		}
	}
}
