package com.dorrovo.batterycharger.callback;

import com.dorrovo.batterycharger.model.AbstractDevice;

import java.util.List;

/**
 * Receives the charger list after a fetch or an MQTT update.
 */
public interface IDevicesList {

	void onFetchDeviceListener(List<AbstractDevice> devices);

}
