/*
 * Models one battery charger as the app sees it. It is built from a device-list JSON object, kept
 * current by status messages whose short keys (p0, p1, p2, …) map onto fields, and controlled by
 * publishing MQTT messages through a DeviceManager. Whether the charger counts as online depends
 * on two things: an online flag that every applied status sets, and a last-message timestamp that
 * must be no more than 30 whole seconds old. All per-device topics are built from the MAC address,
 * which only the JSON constructor fills in, so subscribing, polling and switching charging all
 * depend on that value. The charging state string and the upgrade check are derived from the
 * stored numeric state code and version strings.
 */
package com.dorrovo.batterycharger.model;

import android.util.Log;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model for a battery charger.
 */

public class BatteryCharger extends AbstractDevice implements Serializable, BatteryChargerAttributes {

    private static final long serialVersionUID = 1L;
    /**
     * Window used by IsFWRunning: 600000 ms is ten minutes.
     */
    private final long TEN_MINUTE_IN_MILLIS=600000;
    /**
     * Attribute name to value map read by getAttributes, for example under the keys "sys-version"
     * and "sys-new-version" used by checkUpgradeAvailable.
     */
    private HashMap<String,String> chargerAttributes = new HashMap<>();

    /**
     * Compared against whole elapsed seconds in isOnlineAndMessagedRecently, so up to 30 seconds
     * of silence is still treated as online.
     */
    public static final int NUMBER_OF_SECONDS_OF_INACTIVITY_TO_BE_CONSIDERED_OFFLINE=30;
    /**
     * Charger state codes as received in status key "p6". Codes 4 through 11 count as charging in
     * isChargingON. Code 13 is also the fallback whenever no state is supplied.
     */
    public static final int CHRG_STATE_NONE=0;
    public static final int CHRG_STATE_ERROR_CONNECT_CLAMPS=1;
    public static final int CHRG_STATE_ERROR_CLAMPS_REVRESED=2;
    public static final int CHRG_STATE_ERROR_CONNECTION_CHECK=3;
    public static final int CHRG_STATE_DESULPHATION=4;
    public static final int CHRG_STATE_AUOT_VOLTAGE_DETECTION=5;
    public static final int CHRG_STATE_SOFT_START=6;
    public static final int CHRG_STATE_BULK_MODE=7;
    public static final int CHRG_STATE_ABSORPTION=8;
    public static final int CHRG_STATE_MONITORING=9;
    public static final int CHRG_STATE_FLOAT_TIME=10;
    public static final int CHRG_STATE_MAINTAIN=11;
    public static final int CHRG_STATE_ERROR_ABORTED=12;
    public static final int CHRG_STATE_ERROR_STOPPED_CHARGE=13;
    public static final int CHRG_STATE_UNKNOWN=14;

    private static final String SPACE = " ";

    public final static String DEFAULT_CHARGER_NAME = "Battery Charger";

    /**
     * Stays null until updateLastMessageReceivedTime runs, and while null the charger is never
     * reported as online and recently messaged.
     */
    private Date lastMessageReceived;

    private final String LOG_TAG = BatteryCharger.class.getSimpleName();
    private String mTLDeviceId;

    private String mMacAddress;

    private String mSerialNumber;

    private String mChargerName;

    private String mChargerCurrent;

    private int mChargeTemperature;

    private int mChargerPercentage;

    private int mChargeTimeRemaining;

    private int mBatteryType;

    private final String TAG =BatteryCharger.class.getSimpleName();

    private int mRssi;

    private int mBatteryHealth;

    private String mBatteryVoltage;

    private String mBatteryVoltageType;

    public int getmRssi() {
        return mRssi;
    }

    private int mChargerTime;

    private int mChargerTimeCalc;

    private int mBatteryAmpsHours;

    /**
     * Starts at 0 (CHRG_STATE_NONE). It is then set by applyStatusUpdate or setChargerState.
     */
    private int mChargerState;

    private String mChargerStop;

    private String mChargerReset;

    private String mChargerImageName;

    private boolean isConnectdToACPower;

    private boolean isTempExceeded;

    private boolean isConnectedToBattery;

    private boolean isUpgradeAvailable;

    private boolean isUpgradeGoingOn;

    private String mSysVerison;

    private String mSysNewVersion;

    private String mAppVersion;

    private String mAppNewVersion;

    private long mFStartTime;

    private int ATTR_NA = 3 ;


    public BatteryCharger() {
    }

    /**
     * Reads "DeviceId" and "Name" first and then the MAC address and serial number from the
     * "Attributes" array. A missing key throws JSONException, which is logged. Fields assigned
     * before the failure keep their values, and the rest stay null, so a charger without a MAC
     * address will not subscribe to any topics.
     */
    public BatteryCharger(JSONObject parsedChargerJSON) {
        try {
            this.mTLDeviceId = parsedChargerJSON.getString("DeviceId");
            this.mChargerName = parsedChargerJSON.getString("Name");
            // Mirrors the name into the inherited device name as well.
            mDeviceName = mChargerName;
            JSONArray attributes = parsedChargerJSON.getJSONArray("Attributes");
            if (attributes != null) {
                this.mMacAddress = findParamInAttributesArray(attributes, "MAC address");
                this.mSerialNumber = findParamInAttributesArray(attributes, "Serial Number");

            }
        } catch (JSONException je) {
            Log.e(LOG_TAG, "Error parsing individual charger JSON object from ThingLogix: " + je);
        }
    }


    /**
     * Scans the array in order and returns the "Value" of the first element whose "Name" equals
     * paramName exactly. It returns null when nothing matches. It also returns null when an
     * element before the match lacks "Name", lacks "Value" or is not an object, because the loop
     * stops there.
     */
    private String findParamInAttributesArray(JSONArray attributes, String paramName) {
        int numAttributes = attributes.length();
        for (int i = 0; i < numAttributes; i++) {
            try {
                JSONObject attribute = attributes.getJSONObject(i);
                if (attribute.getString("Name").equals(paramName)) {
                    return attribute.getString("Value");
                }
            } catch (JSONException je) {
                // stop searching on a malformed attribute
                break;
            }
        }
        return null;
    }

    /**
     * Each key is applied independently. A key that is absent, or whose value cannot be read as
     * the expected type, leaves the previous field value in place. The exception is "p6": when it
     * is absent the state is forced to CHRG_STATE_ERROR_STOPPED_CHARGE. The online flag is set at
     * the end no matter which keys were present. The timestamp that isOnlineAndMessagedRecently
     * also needs is not touched here, so updateLastMessageReceivedTime must be called as well.
     */
    public void applyStatusUpdate(JSONObject jsonObject) {
        if (jsonObject.has("p0")) {
            try {
                mBatteryVoltage = jsonObject.getString("p0");
                Log.v(TAG, "mBatteryVoltage = " + mBatteryVoltage);
            } catch (JSONException je) {}
        }
        if (jsonObject.has("p1")) {
            try {
                mChargerCurrent = jsonObject.getString("p1");
                Log.v(TAG, "mChargerCurrent = " + mChargerCurrent);
            } catch (JSONException je) {}
        }if (jsonObject.has("p2")) {
            try {
                // Only the integer 1 means connected, and any other integer gives false.
                isConnectedToBattery = jsonObject.getInt("p2")==1;
                Log.v(TAG, "isConnectedToBattery = " + isConnectedToBattery);
            } catch (JSONException je) {}
        }
        if (jsonObject.has("p5")) {
            try {
                mChargerPercentage = jsonObject.getInt("p5");
                Log.v(TAG, "mChargerPercentage = " + mChargerPercentage);
            } catch (JSONException je) {}
        }
        if (jsonObject.has("p6")) {
            try {
                mChargerState = jsonObject.getInt("p6");
                Log.v(TAG, "mChargerState = " + mChargerState);
            } catch (JSONException je) {}
        }else{
            mChargerState = CHRG_STATE_ERROR_STOPPED_CHARGE;
        }
        if (jsonObject.has("p8")) {
            try {
                mChargerTime = jsonObject.getInt("p8");
                Log.v(TAG, "mChargerTime = " + mChargerTime);
            } catch (JSONException je) {}
        }
        if (jsonObject.has("p9")) {
            try {
                isTempExceeded = jsonObject.getInt("p9")==1;
                Log.v(TAG, "isTempExceeded = " + isTempExceeded);
            } catch (JSONException je) {}
        }
        if (jsonObject.has("p11")) {
            try {
                // The sense is inverted compared with p2 and p9: a value of 1 sets this false, and
                // any other integer sets it true.
                isConnectdToACPower = jsonObject.getInt("p11")!=1;
                Log.v(TAG, "isConnectdToACPower = " + isConnectdToACPower);
            } catch (JSONException je) {}
        }
        if (jsonObject.has("p12")) {
            try {
                mBatteryAmpsHours = jsonObject.getInt("p12");
                Log.v(TAG, "mBatteryAmpsHours = " + mBatteryAmpsHours);
            } catch (JSONException je) {}
        }
        if (jsonObject.has("p14")) {
            try {
                mBatteryVoltageType = jsonObject.getString("p14");
                Log.v(TAG, "mBatteryVoltageType = " + mBatteryVoltageType);
            } catch (JSONException je) {}
        }
        if (jsonObject.has("rssi")) {
            try {
                mRssi = jsonObject.getInt("rssi");
                Log.v(TAG, "mRssi = " + mRssi);
            } catch (JSONException je) {}
        }


        setOnline(true);
    }

    /**
     * If the charger is not currently online and recent, listening screens are told about this
     * charger first. That check can itself clear the online flag. A status request is then always
     * published, carrying every parameter flag and the current time in milliseconds, for example
     * {"allpids" : "true", "ms" : "1700000000000"}.
     */
    public void requestStatusUpdateNow(DeviceManager deviceManager) {
        if (!isOnlineAndMessagedRecently()) {
            deviceManager.updateListeningScreens(this);
        }
        long nowMS = System.currentTimeMillis();
        String topic = deviceManager.clientId + "/" + mMacAddress + "/updates/newstatusnow";
        String statusRequest = "{\"allpids\" : \"true\", \"ms\" : \"" + nowMS + "\"}";
        deviceManager.publishMqtt(topic , statusRequest);

    }

    //Turn Charging on or off
   public void turnChargingOnOff(DeviceManager deviceManager, boolean turnItOn) {
        String topic = deviceManager.clientId + "/" + mMacAddress + "/updates/pids";
        String message;
        if(turnItOn) {
            message = "{\"7\" : \"1\"}";
        }else{
            message = "{\"7\" : \"0\"}";
        }
        deviceManager.publishMqtt(topic, message);

    }

    /**
     * True while mCurTime is before start plus ten minutes. For a start of 1000, a current time of
     * 600999 gives true and 601000 gives false.
     */
    private boolean IsFWRunning(Long mDeviceStartTime, Long mCurTime) {
        Long tenMinOnMillis = mDeviceStartTime + TEN_MINUTE_IN_MILLIS;
        Log.i(TAG,mDeviceStartTime+" "+tenMinOnMillis+" "+ mCurTime);
        return mCurTime < tenMinOnMillis;

    }


    /**
     * Maps the voltage type code to a voltage label: "1" gives "6", "2" gives "12", and "0", null
     * or any other number gives "UNKNOWN". A non-numeric string makes Integer.parseInt throw
     * NumberFormatException.
     */
    private String getVoltageType(String voltageType) {
        if(voltageType==null){
            voltageType="0";
        }
            int v_type = Integer.parseInt(voltageType);
            switch (v_type) {
                case 1 :
                    return "6";
                case 2 :
                    return "12";
                case 0:
                    return "UNKNOWN";
            }
        return "UNKNOWN";
    }

    /**
     * The product counts as upgradable when the system version is not "0" and the first token of
     * the "sys-new-version" attribute compares greater than that of "sys-version". The app counts
     * as upgradable when both app versions are set, neither is "0", and they differ ignoring case.
     * The system and app version getters must not return null here. The flag is only ever set to
     * true by this method, never cleared.
     */
    private void checkUpgradeAvailable() {
        boolean isProductUpgradable =false;
        boolean isAppUpgradable =false;
        if (!getmSysVerison().equalsIgnoreCase("0")) {
                isProductUpgradable = versionCompare(SystemVerisonToString(getAttributes("sys-new-version")), SystemVerisonToString(getAttributes("sys-version"))) == 1;
        } else
            isProductUpgradable = false;

        if (!getmAppVersion().equalsIgnoreCase("0") && !getmAppNewVersion().equalsIgnoreCase("0")) {
            if (!getmAppVersion().equalsIgnoreCase(getmAppNewVersion()))
                isAppUpgradable = true;
        }


        if(isAppUpgradable || isProductUpgradable){
            setUpgradeAvailable(true);
        }
    }

    /**
     * Keeps the text before the first space, so "1.4.2 build7" gives "1.4.2". A null input gives
     * "0".
     */
    public static String SystemVerisonToString(String systemVerison) {
        String sysNewVerison = "0";
        if (systemVerison != null) {
            String[] verison = systemVerison.split(" ");
            sysNewVerison = verison[0];
        }

        return sysNewVerison;
    }

    /**
     * Returns -1, 0 or 1 by comparing dot-separated parts as integers. For "1.2.3" against "1.10",
     * the first part matches, then 2 is compared with 10, giving -1. When one version is a prefix
     * of the other the longer one is greater, so "1.2" against "1.2.0" gives -1. A part that
     * differs and is not numeric makes Integer.valueOf throw NumberFormatException.
     */
    public static int versionCompare(String v1, String v2) {
        String[] vals1 = v1.split("\\.");
        String[] vals2 = v2.split("\\.");
        int i = 0;
        // set index to first non-equal ordinal or length of shortest version string
        while (i < vals1.length && i < vals2.length && vals1[i].equals(vals2[i])) {
            i++;
        }
        // compare first non-equal ordinal number
        if (i < vals1.length && i < vals2.length) {
            int diff = Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i]));
            return Integer.signum(diff);
        } else {
            // the strings are equal or one string is a substring of the other
            // e.g. "1.2.3" = "1.2.3" or "1.2.3" < "1.2.3.4"
            return Integer.signum(vals1.length - vals2.length);
        }
    }




    /**
     * Logs the lookup and returns the stored value, or null when the key is absent.
     */
    public  String getAttributes(String key){

        Log.i("ATTR",key+" "+chargerAttributes.get(key));
        return (chargerAttributes.get(key)!=null)?chargerAttributes.get(key):null;
    }

    public int getmChargerPercentage() {
        return mChargerPercentage;
    }

    public String getmChargerName() {
        return mChargerName;
    }

    public void setmChargerName(String mChargerName) {
        this.mChargerName = mChargerName;
    }

    public void setmChargerPercentage(int mChargerPercentage) {
        this.mChargerPercentage = mChargerPercentage;
    }

    public String getmChargerImageName() {
        return mChargerImageName;
    }

    public void setmChargerImageName(String mChargerImageName) {
        this.mChargerImageName = mChargerImageName;
    }

    public String getmChargerCurrent() {
        return mChargerCurrent;
    }

    public void setmChargerCurrent(String mChargerCurrent) {
        this.mChargerCurrent = mChargerCurrent;
    }

    public int getmChargeTimeRemaining() {
        return mChargeTimeRemaining;
    }

    public void setmChargeTimeRemaining(int mChargeTimeRemaining) {
        this.mChargeTimeRemaining = mChargeTimeRemaining;
    }

    public int getmBatteryType() {
        return mBatteryType;
    }

    public void setmBatteryType(int mBatteryType) {
        this.mBatteryType = mBatteryType;
    }

    public int getmChargeTemperature() {
        return mChargeTemperature;
    }


    public void setmChargeTemperature(int mChargeTemperature) {
        this.mChargeTemperature = mChargeTemperature;
    }

    public int getChargerState() {
        return mChargerState;
    }

    /**
     * Both a null reference and the literal text "null" (any case) map to
     * CHRG_STATE_ERROR_STOPPED_CHARGE. Any other text must parse as an integer or
     * NumberFormatException is thrown.
     */
    public void setChargerState(String chargerState) {
        if(chargerState==null){
            mChargerState=CHRG_STATE_ERROR_STOPPED_CHARGE;
        }else if(chargerState.equalsIgnoreCase("null")){
            mChargerState=CHRG_STATE_ERROR_STOPPED_CHARGE;
        }
        else
            mChargerState = Integer.parseInt(chargerState);
    }

    public String getTLDeviceId() {
        return mTLDeviceId;
    }


    public String getmChargerStop() {
        return mChargerStop;
    }

    public void setmChargerStop(String mChargerStop) {
        this.mChargerStop = mChargerStop;
    }

    public String getmChargerReset() {
        return mChargerReset;
    }

    public void setmChargerReset(String mChargerReset) {
        this.mChargerReset = mChargerReset;
    }

    public int getmBatteryHealth() {
        return mBatteryHealth;
    }

    public void setmBatteryHealth(int mBatteryHealth) {
        this.mBatteryHealth = mBatteryHealth;
    }

    public String getmBatteryVoltageType() {
        return mBatteryVoltageType;
    }

    public void setmBatteryVoltageType(String mBatteryVoltageType) {
        this.mBatteryVoltageType = mBatteryVoltageType;
    }

    public String getmBatteryVoltage() {
        return mBatteryVoltage;
    }

    public void setmBatteryVoltage(String mBatteryVoltage) {
        this.mBatteryVoltage = mBatteryVoltage;
    }

    public int getmBatteryAmpsHours() {
        return mBatteryAmpsHours;
    }

    public void setmBatteryAmpsHours(int mBatteryAmpsHours) {
        this.mBatteryAmpsHours = mBatteryAmpsHours;
    }

    public boolean isTempExceeded() {
        return isTempExceeded;
    }

    public void setTempExceeded(boolean tempExceeded) {
        isTempExceeded = tempExceeded;
    }

    public boolean isConnectedToBattery() {
        return isConnectedToBattery;
    }

    public void setConnectedToBattery(boolean connectedToBattery) {
        isConnectedToBattery = connectedToBattery;
    }

    public boolean isConnectdToACPower() {
        return isConnectdToACPower;
    }

    public void setConnectdToACPower(boolean connectdToACPower) {
        isConnectdToACPower = connectdToACPower;
    }

    public int getmChargerTime() {
        return mChargerTime;
    }

    public void setmChargerTime(int mChargerTime) {
        this.mChargerTime = mChargerTime;
    }

    public int getmChargerTimeCalc() {
        return mChargerTimeCalc;
    }

    public void setmChargerTimeCalc(int mChargerTimeCalc) {
        this.mChargerTimeCalc = mChargerTimeCalc;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    /**
     * "OFFLINE" takes priority over the state code, so a charger last seen charging reads
     * "OFFLINE" after 30 seconds of silence. Calling this can also clear the online flag.
     */
    public String getChargerStateString() {
        if(isOnlineAndMessagedRecently()){
            if(isChargingON()) {
                return "CHARGING";
            }else {
                return "STOPPED";
            }
        }else {
            return "OFFLINE";
        }

    }

    /**
     * True only for codes 4 through 11, from desulphation through maintain. None, unknown, every
     * error code, and any out-of-range value count as not charging.
     */
    public boolean isChargingON() {
        return mChargerState== CHRG_STATE_DESULPHATION ||
                mChargerState==CHRG_STATE_AUOT_VOLTAGE_DETECTION ||
                mChargerState== CHRG_STATE_SOFT_START ||
                mChargerState==CHRG_STATE_BULK_MODE ||
                mChargerState== CHRG_STATE_ABSORPTION ||
                mChargerState== CHRG_STATE_MONITORING ||
                mChargerState==CHRG_STATE_FLOAT_TIME ||
                mChargerState==CHRG_STATE_MAINTAIN;

    }

    public void setUpgradeAvailable(boolean upgradeAvailable) {
        isUpgradeAvailable = upgradeAvailable;
    }


    public boolean isUpgradeAvailable() {
        return isUpgradeAvailable;
    }

    public boolean isUpgradeGoingOn() {
        return isUpgradeGoingOn;
    }

    public void setUpgradeGoingOn(boolean upgradeGoingOn) {
        isUpgradeGoingOn = upgradeGoingOn;
    }

    public String getmSysVerison() {
        return mSysVerison;
    }

    public void setmSysVerison(String mSysVerison) {
        this.mSysVerison = mSysVerison;
    }

    public String getmSysNewVersion() {
        return mSysNewVersion;
    }

    public void setmSysNewVersion(String mSysNewVersion) {
        this.mSysNewVersion = mSysNewVersion;
    }

    public String getmAppVersion() {
        return mAppVersion;
    }

    public void setmAppVersion(String mAppVersion) {
        this.mAppVersion = mAppVersion;
    }

    public String getmAppNewVersion() {
        return mAppNewVersion;
    }

    public void setmAppNewVersion(String mAppNewVersion) {
        this.mAppNewVersion = mAppNewVersion;
    }


    public long getFStartTime() {
        return mFStartTime;
    }

    public void setFStartTime(long fStartTime) {
        this.mFStartTime = fStartTime;
    }

    public String getSerialNumber() {
        return mSerialNumber;
    }

    /**
     * Subscribes to the five per-device topics under the MAC address, which carry status,
     * acknowledgements, alerts and version messages. Nothing happens without a MAC address or a
     * device manager.
     */
    @Override
    public void subscribeToTopics(DeviceManager deviceManager) {
        if (mMacAddress != null && mMacAddress.length() != 0) {
            if (deviceManager != null) {
                deviceManager.subscribeToMQTTTopic(this.mMacAddress + "/msg/status");
                deviceManager.subscribeToMQTTTopic(this.mMacAddress + "/msg/updates/ackpids");
                deviceManager.subscribeToMQTTTopic(this.mMacAddress + "/msg/updates/ackstatusnow");
                deviceManager.subscribeToMQTTTopic(this.mMacAddress + "/msg/alert");
                deviceManager.subscribeToMQTTTopic(this.mMacAddress + "/msg/version");
            }
        }
    }

    /**
     * Removes the same five topics that subscribeToTopics adds.
     */
    @Override
    public void unsubscribeFromMqttTopics(DeviceManager deviceManager) {
        deviceManager.unsubscribeFromMQTTTopic(mMacAddress + "/msg/status");
        deviceManager.unsubscribeFromMQTTTopic(mMacAddress + "/msg/updates/ackpids");
        deviceManager.unsubscribeFromMQTTTopic(mMacAddress + "/msg/updates/ackstatusnow");
        deviceManager.unsubscribeFromMQTTTopic(mMacAddress + "/msg/alert");
        deviceManager.unsubscribeFromMQTTTopic(mMacAddress + "/msg/version");
    }

    /**
     * Returns false if the online flag is off or no message time has been recorded. Otherwise it
     * measures the elapsed time in whole seconds, using integer division. For example, 30999 ms
     * gives 30, which is still online, while 31000 ms gives 31, which clears the online flag as a
     * side effect and returns false.
     */
    public boolean isOnlineAndMessagedRecently() {
        if(!isOnline()){
            return false;
        }
        if(lastMessageReceived==null){
            return false;
        }

        long nowMS = System.currentTimeMillis();
        Date now = new Date(nowMS);
        long differenceInMS = (now.getTime() - lastMessageReceived.getTime());
        if( (differenceInMS/1000) > NUMBER_OF_SECONDS_OF_INACTIVITY_TO_BE_CONSIDERED_OFFLINE){
            setOnline(false);
            return false;
        }
        return true;
    }

    @Override
    public void updateLastMessageReceivedTime() {
        long nowMS = System.currentTimeMillis();
        lastMessageReceived = new Date(nowMS);
    }





    /**
     * A null or empty payload is skipped, and a malformed one is dropped silently.
     */
    @Override
    public void onAlertMessageReceived(String json) {
        if (json != null && json.length() != 0) {
            JSONObject batteryChargerAlertJSON = null;
            try {
                // the alert is only parsed, not processed
                batteryChargerAlertJSON = new JSONObject(json);
            } catch (JSONException je) {
                // ignore the alert
            }
        }
    }

    /**
     * Null, empty or malformed payloads are ignored without changing any state. Valid ones go
     * through applyStatusUpdate, which also marks the charger online.
     */
    @Override
    public void onStatusMessageReceived(String json) {
        if (json != null && json.length() != 0) {
            JSONObject batteryChargerStatusJSON = null;
            try {
                batteryChargerStatusJSON = new JSONObject(json);
               applyStatusUpdate(batteryChargerStatusJSON);
            } catch (JSONException je) {
                // ignore the status update
            }
        }
    }

    /**
     * Answers a parameter acknowledgement by asking the charger for a full status, so the app
     * reads back the effect of commands such as turnChargingOnOff. The message content itself is
     * not examined.
     */
    @Override
    public void onAckPidsReceived(DeviceManager deviceManager,String message) {

        if(deviceManager!=null){
            requestStatusUpdateNow(deviceManager);
        }


    }
}
