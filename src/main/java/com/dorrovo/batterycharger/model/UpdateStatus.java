/*
 * Holds the progress of one update job: its identifiers, the server and device involved, whether
 * it is still running, and the latest result text and code. The download percentage is not set
 * from outside. Its getter derives it from the current result code through a fixed table on every
 * call, so it always follows the most recent setmResultCode.
 */
package com.dorrovo.batterycharger.model;

import com.dorrovo.batterycharger.upgrade.IUpgradeResultCode;

public class UpdateStatus implements IUpgradeResultCode {

    private int mUpdateID;

    private int mAppId;

    private String mApiServer;

    private String mDeviceId;

    private boolean isUpdateRunning;

    private String mResult;

    /**
     * Drives the percentage reported by getmDownloadPercentage.
     */
    private int mResultCode;

    private int mDownloadPercentage;

    private String mDownloadResponseMessage;

    public int getmUpdateID() {
        return mUpdateID;
    }

    public void setmUpdateID(int mUpdateID) {
        this.mUpdateID = mUpdateID;
    }

    public int getmAppId() {
        return mAppId;
    }

    public void setmAppId(int mAppId) {
        this.mAppId = mAppId;
    }

    public String getmApiServer() {
        return mApiServer;
    }

    public void setmApiServer(String mApiServer) {
        this.mApiServer = mApiServer;
    }


    public String getmDeviceId() {
        return mDeviceId;
    }

    public void setmDeviceId(String mDeviceId) {
        this.mDeviceId = mDeviceId;
    }

    public boolean isUpdateRunning() {
        return isUpdateRunning;
    }

    public void setUpdateRunning(boolean updateRunning) {
        isUpdateRunning = updateRunning;
    }

    public String getmResult() {
        return mResult;
    }

    public void setmResult(String mResult) {
        this.mResult = mResult;
    }

    public int getmResultCode() {
        return mResultCode;
    }

    public void setmResultCode(int mResultCode) {
        this.mResultCode = mResultCode;
    }

    /**
     * Recomputes and overwrites the stored percentage on each call. For example, result code 207
     * gives 55.
     */
    public int getmDownloadPercentage() {
        mDownloadPercentage= getDownloadPercentage(mResultCode);
        return mDownloadPercentage;
    }

    public String getmDownloadResponseMessage() {
        return mDownloadResponseMessage;
    }

    public void setmDownloadResponseMessage(String mDownloadResponseMessage) {
        this.mDownloadResponseMessage = mDownloadResponseMessage;
    }

    /**
     * Codes 202 through 212 map to increasing percentages from 0 to 100. Any other code also gives
     * 0, so an unknown code reads the same as 202.
     */
    private int getDownloadPercentage(int resultCode) {
        switch (resultCode){
            case 202:
                return 0;
            case 203:
                return 10;
            case 204:
                return 15;
            case 205:
                return 30;
            case 206:
                return 35;
            case 207:
                return 55;
            case 208:
                return 60;
            case 209:
                return 75;
            case 210:
                return 80;
            case 211:
                return 95;
            case 212:
                return 100;
            default:
                return 0;
        }


    }


}
