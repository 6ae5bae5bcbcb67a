package com.dorrovo.batterycharger.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorrovo.batterycharger.model.DeviceManager;

/**
 * Stops the periodic status requests while the screen is off and starts them again when it is
 * on.
 */
public class LockScreenDetectListener extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			DeviceManager.getInstance(context.getApplicationContext()).stopPeriodicUpdate();
		} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			DeviceManager.getInstance(context.getApplicationContext()).startPeriodicUpdate();
		}
	}
}
