package com.dorrovo.batterycharger.model;

/**
 * A device of the account that talks over MQTT. DeviceManager routes each message to it by its
 * topic.
 */
public abstract class AbstractDevice {

    protected String mDeviceName;

    private boolean mOnline;

    public boolean isOnline() {
        return mOnline;
    }

    public void setOnline(boolean online) {
        mOnline = online;
    }

    public abstract void subscribeToTopics(DeviceManager deviceManager);

    public abstract void unsubscribeFromMqttTopics(DeviceManager deviceManager);

    public abstract void updateLastMessageReceivedTime();

    public abstract void onAlertMessageReceived(String json);

    public abstract void onStatusMessageReceived(String json);

    public abstract void onAckPidsReceived(DeviceManager deviceManager, String message);
}
