package com.dorrovo.batterycharger.upgrade;

/**
 * Receives the failure of a firmware upgrade request.
 */
public interface FirmwareUpgradeCallback {

	void onError(Object error);

}
