package com.dorrovo.batterycharger;

/**
 * Keys for passing data between screens in intent extras and fragment arguments.
 */
public interface IDataPassKey {

	public final String SELECTED_OBJECT = "selectedObject";
	public final String DEVICE_ONLINE = "deviceOnline";
	public final String BUNDLE_KEY = "isEditMode";
	public final String DEVICE_NAME = "deviceName";
	public final String DEVICE_ID = "deviceId";
	public final String DEVICE_CODE_NAME = "deviceCodeName";
	public final String DEVICE_SERIAL_NUMBER = "deviceSerialNumber";

}
