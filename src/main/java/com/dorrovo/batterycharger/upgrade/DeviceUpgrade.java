package com.dorrovo.batterycharger.upgrade;

/**
 * The firmware upgrade API of a charger.
 */
public abstract class DeviceUpgrade {

	public abstract void startUpgrade(int thingId, String fileName, String version, FirmwareUpgradeCallback callback);

	public abstract void getUpdateStatus(int thingId, FirmwareUpgradeCallback callback);

}
