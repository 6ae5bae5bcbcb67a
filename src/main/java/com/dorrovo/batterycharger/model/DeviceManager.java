/*
 * Keeps the process-wide list of the account's devices and the one MQTT client they share, and
 * passes incoming messages to the right device and then to the screens showing it. A fetched JSON
 * array becomes the device list, and connecting subscribes each device's topics. Each arriving
 * message is moved to the main thread, matched to a charger by the MAC prefix of its topic, handed
 * to that device's status, alert or ackpids handler, and announced to the registered home and
 * detail screens. A main-thread runnable asks every charger for its status on a fixed interval
 * between startPeriodicUpdate and stopPeriodicUpdate. The public MQTT methods are synchronized on
 * the instance.
 */
package com.dorrovo.batterycharger.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.dorrovo.batterycharger.Constants;
import com.dorrovo.batterycharger.DetailActivity;
import com.dorrovo.batterycharger.HomeScreenActivity;
import com.dorrovo.batterycharger.fragment.HomeFragment;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Holds the account's devices, their live MQTT channel, the periodic status requests and the
 * screens that show them. One instance lives for the whole process.
 */
public class DeviceManager {

    /**
     * The Java system property that names the MQTT broker.
     */
    public static final String BROKER_URL_PROPERTY = "smartcharger.mqtt.url";
    /**
     * Used only when the system property is unset.
     */
    private static final String DEFAULT_BROKER_URL = "ssl://mqtt.devicecloud.example:8883";

    private static final String TAG = DeviceManager.class.getSimpleName();

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static DeviceManager mDeviceManager;

    /**
     * Random per instance, so each run of the process connects under a new client ID.
     */
    public final String clientId = "android-" + UUID.randomUUID();

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Volatile and replaced as a whole, never changed in place. A loop over it therefore sees one
     * complete list even if a fetch swaps in a new one meanwhile.
     */
    private volatile List<AbstractDevice> mDevices = new ArrayList<>();
    private MqttAsyncClient mMqttClient;

    private HomeScreenActivity mHomeScreenActivity;
    /**
     * Registered screens; null when none is showing. They are read on the main thread in
     * updateListeningScreens.
     */
    private DetailActivity mDetailActivity;

    private boolean mMadeRequestForDevices;
    private boolean mReceivedSuccessfulDeviceListResponse;
    private boolean mFailedToReceiveDeviceListResponse;

    private boolean mPeriodicUpdateStarted;
    /**
     * -1 means no request has been made yet, so the first run always requests. stopPeriodicUpdate
     * does not reset it, so a restart soon after a request waits out the minimum gap.
     */
    private long mLastStatusRequestTime = -1;

    private final Runnable mPeriodicUpdate = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            // The runnable fires every interval but sends only when the minimum gap has passed
            // since the last send. With, say, a 30 s minimum and a restart 10 s after a request,
            // that run skips and a later run sends. uptimeMillis does not advance in deep sleep.
            if (mLastStatusRequestTime < 0 || now - mLastStatusRequestTime
                    >= Constants.MINIMUM_NUMBER_OF_SECONDS_BETWEEN_STATUS_UPDATE_REQUESTS * 1000L) {
                mLastStatusRequestTime = now;
                for (AbstractDevice device : mDevices) {
                    if (device instanceof BatteryCharger) {
                        ((BatteryCharger) device).requestStatusUpdateNow(DeviceManager.this);
                    }
                }
            }
            // Reposts itself whether or not it sent, so it keeps running until stopPeriodicUpdate
            // removes it. The cast drops any fraction of a millisecond.
            mMainHandler.postDelayed(this, (long) (Constants.STATUS_UPDATE_REQUEST_INTERVAL_SECONDS * 1000));
        }
    };

    private DeviceManager(Context context) {
        // Only the application context is kept, so the singleton does not hold an activity that
        // was passed in.
        mContext = context.getApplicationContext();
    }

    /**
     * Synchronized so that two threads calling at once cannot create two instances. The context
     * from the first call is the one kept.
     */
    public static synchronized DeviceManager getInstance(Context context) {
        if (mDeviceManager == null) {
            mDeviceManager = new DeviceManager(context);
        }
        return mDeviceManager;
    }

    // ---------------- device list ----------------

    public void parseReceivedDevicesFromJSON(JSONArray devicesJSON) throws JSONException {
        // Built aside and swapped in at the end, so a JSONException part way through leaves the
        // previous list in place. Each entry becomes a BatteryCharger.
        List<AbstractDevice> devices = new ArrayList<>();
        for (int i = 0; i < devicesJSON.length(); i++) {
            devices.add(new BatteryCharger(devicesJSON.getJSONObject(i)));
        }
        mDevices = devices;
    }

    public List<AbstractDevice> getDevicesListForClass(Class<?> deviceClass) {
        List<AbstractDevice> devices = new ArrayList<>();
        for (AbstractDevice device : mDevices) {
            // isInstance also matches subclasses, so AbstractDevice.class returns every device.
            // The result is a new list, and changing it does not touch the manager's.
            if (deviceClass.isInstance(device)) {
                devices.add(device);
            }
        }
        return devices;
    }

    public void setMadeRequestForDevices() {
        mMadeRequestForDevices = true;
    }

    public void setReceivedSuccessfulDeviceListResponse() {
        mReceivedSuccessfulDeviceListResponse = true;
        // Success and failure clear each other, so at most one is true; both are false before the
        // first response.
        mFailedToReceiveDeviceListResponse = false;
    }

    public void setFailedToReceiveDeviceListResponse() {
        mFailedToReceiveDeviceListResponse = true;
        mReceivedSuccessfulDeviceListResponse = false;
    }

    /**
     * Runs after the session is cleared: nothing of the account stays behind.
     */
    public void logOut() {
        // Order matters here. Status requests stop first. Topics are then unsubscribed while the
        // client is still connected, since unsubscribeFromMQTTTopic does nothing once it is not.
        // Only then is the client closed.
        stopPeriodicUpdate();
        for (AbstractDevice device : mDevices) {
            device.unsubscribeFromMqttTopics(this);
        }
        disconnectFromAWS();
        mDevices = new ArrayList<>();
        mMadeRequestForDevices = false;
        mReceivedSuccessfulDeviceListResponse = false;
        // With all three flags back to false, the next account starts as if no list had ever been
        // requested.
        mFailedToReceiveDeviceListResponse = false;
    }

    // ---------------- screens ----------------

    public void setHomeScreenActivity(HomeScreenActivity activity) {
        mHomeScreenActivity = activity;
    }

    public void clearHomeScreenActivity() {
        mHomeScreenActivity = null;
    }

    public void setDetailActivity(DetailActivity activity) {
        mDetailActivity = activity;
    }

    public void clearDetailActivity() {
        mDetailActivity = null;
    }

    /**
     * Tells the screens that show this device, on the main thread.
     */
    public void updateListeningScreens(final AbstractDevice device) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mHomeScreenActivity != null) {
                    // The home screen hears of every device's message; the detail screen hears
                    // only of its own charger.
                    mHomeScreenActivity.updateWhenMqttMessageArrives();
                }
                if (device instanceof BatteryCharger) {
                    BatteryCharger charger = (BatteryCharger) device;
                    if (mDetailActivity != null && mDetailActivity.isForThisCharger(charger)) {
                        mDetailActivity.updateWhenMqttMessageArrives();
                    }
                    // Also tells the open detail screen through HomeFragment's static listener,
                    // which filters by MAC address.
                    HomeFragment.onDeviceUpdated(charger);
                }
            }
        });
    }

    // ---------------- MQTT ----------------

    /**
     * Connects once and has every device subscribe to its topics; when already connected it only
     * subscribes, so devices fetched since are covered.
     */
    public synchronized void connectToAwsAndSubscribeToTopicsForAllDevices() {
        // There are three cases. If connected, it only subscribes again, which covers devices
        // fetched since the first connect. A client that exists but is not connected is a connect
        // still running, so nothing is started twice. No client means one is built and connected.
        if (mMqttClient != null && mMqttClient.isConnected()) {
            subscribeAllDevices();
            return;
        }
        if (mMqttClient != null) {
            return; // a connection is under way
        }
        try {
            // The broker address can be set with the system property, otherwise the default URL is
            // used. Memory persistence keeps in-flight state only in memory.
            mMqttClient = new MqttAsyncClient(System.getProperty(BROKER_URL_PROPERTY, DEFAULT_BROKER_URL),
                    clientId, new MemoryPersistence());
            mMqttClient.setCallback(mMqttCallback);
            MqttConnectOptions options = new MqttConnectOptions();
            // A clean session means the broker keeps no subscriptions between connections, which
            // is why each successful connect subscribes every device again.
            options.setCleanSession(true);
            // Captured so the failure callback can tell whether mMqttClient still refers to this
            // attempt.
            final MqttAsyncClient client = mMqttClient;
            client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.i(TAG, Constants.MQTT_CONNECTED_STRING);
                    subscribeAllDevices();
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.e(TAG, "MQTT connection failed: " + exception);
                    synchronized (DeviceManager.this) {
                        // Clears the field only if no newer client has replaced it, so a late
                        // failure of an old attempt cannot drop a working client.
                        if (mMqttClient == client) {
                            mMqttClient = null;
                        }
                    }
                }
            });
        } catch (MqttException e) {
            Log.e(TAG, "MQTT client could not be created: " + e);
            // Back to null so the next call can try again.
            mMqttClient = null;
        }
    }

    private void subscribeAllDevices() {
        for (AbstractDevice device : mDevices) {
            device.subscribeToTopics(this);
        }
    }

    public synchronized void disconnectFromAWS() {
        if (mMqttClient == null) {
            return;
        }
        final MqttAsyncClient client = mMqttClient;
        // Cleared before disconnecting, so connectionLost, which checks the field, leaves it
        // alone, and a later connect builds a new client.
        mMqttClient = null;
        try {
            if (client.isConnected()) {
                // Waits at most 1000 ms for the disconnect to finish before the client is closed.
                client.disconnect().waitForCompletion(1000);
            }
            client.close(true);
        } catch (MqttException e) {
            Log.e(TAG, "MQTT disconnect failed: " + e);
        }
    }

    public synchronized void publishMqtt(String topic, String message) {
        // Dropped silently while not connected, so a message sent during a connect in progress is
        // lost, not queued.
        if (mMqttClient == null || !mMqttClient.isConnected()) {
            return;
        }
        try {
            // QoS 0 and not retained: it is delivered at most once, and a subscriber that joins
            // later does not receive it.
            mMqttClient.publish(topic, message.getBytes(StandardCharsets.UTF_8), 0, false);
        } catch (MqttException e) {
            Log.e(TAG, "MQTT publish to " + topic + " failed: " + e);
        }
    }

    public synchronized void subscribeToMQTTTopic(String topic) {
        if (mMqttClient == null || !mMqttClient.isConnected()) {
            return;
        }
        try {
            // Subscribes at QoS 0, the same level the publishes use.
            mMqttClient.subscribe(topic, 0);
        } catch (MqttException e) {
            Log.e(TAG, "MQTT subscribe to " + topic + " failed: " + e);
        }
    }

    public synchronized void unsubscribeFromMQTTTopic(String topic) {
        if (mMqttClient == null || !mMqttClient.isConnected()) {
            return;
        }
        try {
            mMqttClient.unsubscribe(topic);
        } catch (MqttException e) {
            Log.e(TAG, "MQTT unsubscribe from " + topic + " failed: " + e);
        }
    }

    private final MqttCallback mMqttCallback = new MqttCallback() {
        @Override
        public void connectionLost(Throwable cause) {
            Log.w(TAG, "MQTT connection lost: " + cause);
            synchronized (DeviceManager.this) {
                // Clears only a client that really is disconnected, so the next connect call
                // builds a new one. No reconnect is started here.
                if (mMqttClient != null && !mMqttClient.isConnected()) {
                    mMqttClient = null;
                }
            }
        }

        @Override
        public void messageArrived(final String topic, MqttMessage message) {
            // Decoded as UTF-8 on the client's thread, then handled on the main thread, where the
            // device list and screens are read.
            final String payload = new String(message.getPayload(), StandardCharsets.UTF_8);
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onMessageArrived(topic, payload);
                }
            });
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
        }
    };

    /**
     * Routes a message to the device whose MAC address the topic starts with.
     */
    void onMessageArrived(String topic, String payload) {
        for (AbstractDevice device : mDevices) {
            if (!(device instanceof BatteryCharger)) {
                continue;
            }
            String mac = ((BatteryCharger) device).getMacAddress();
            // The slash after the MAC stops one address from matching a longer one that begins
            // with it. For example, topic "AB12/msg/status" does not match a charger with MAC
            // "AB1". This match is case-sensitive.
            if (mac == null || !topic.startsWith(mac + "/")) {
                continue;
            }
            // Any message on the device's topics counts as contact, even one on a subtopic with no
            // handler below.
            device.updateLastMessageReceivedTime();
            if (topic.endsWith("/msg/status")) {
                device.onStatusMessageReceived(payload);
            } else if (topic.endsWith("/msg/alert")) {
                device.onAlertMessageReceived(payload);
            } else if (topic.endsWith("/msg/updates/ackpids")) {
                device.onAckPidsReceived(this, payload);
            }
            // Screens are told after every matched message, also when no handler ran. The loop
            // goes on, so a second device with the same MAC also gets the message.
            updateListeningScreens(device);
        }
    }

    // ---------------- periodic status requests ----------------

    public void startPeriodicUpdate() {
        // The flag keeps a second start from posting the runnable twice, which would double the
        // requests.
        if (!mPeriodicUpdateStarted) {
            mPeriodicUpdateStarted = true;
            mMainHandler.post(mPeriodicUpdate);
        }
    }

    public void stopPeriodicUpdate() {
        mPeriodicUpdateStarted = false;
        // Removes the queued next run; a start afterwards posts it again at once.
        mMainHandler.removeCallbacks(mPeriodicUpdate);
    }
}
