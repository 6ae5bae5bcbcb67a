/*
 * Removes a charger from the user's account by sending an HTTP DELETE to the application's
 * delete-device path, with the serial number as deviceId. The user's access token goes in the
 * X-Token header. The reply counts as success only when its success field reads Deleted. The
 * context must be the BatteryChargerApplication, and its user details must already hold an access
 * token.
 */
package com.dorrovo.batterycharger.rest;

import android.content.Context;
import android.util.Log;

import com.valvaro.smartcharger.BatteryChargerApplication;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteChargerRequester {
    private static final String LOG_TAG = DeleteChargerRequester.class.getSimpleName();
    private Context context;
    private String mSerialNumber;
    private String mDeviceName;
    private String mPassword;

    public DeleteChargerRequester(Context context) {
        this.context = context;
    }

    /**
     * Returns 0 only for a Deleted reply and 2 for an unexpected status, and throws on 401.
     * Everything else returns 3, including a failed connection.
     */
    public int requestDeviceDeletion(String serialNumber) throws InvalidAuthCredentialsException {
        this.mSerialNumber = serialNumber;

        BatteryChargerApplication app = (BatteryChargerApplication) context;
        // The serial number is appended without URL encoding.
        String url = app.getDeleteDevicePath() + "?deviceId=" + serialNumber;

        String accessToken = app.getUserDetails().getThingLogixAccessToken();
        HttpURLConnection conn;
        int status;
        String responseBody = "";
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("DELETE");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("X-Token", accessToken);
            status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_CREATED) {
                if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    throw new InvalidAuthCredentialsException();
                } else {
                    return 2;
                }
            }
            InputStream in = new BufferedInputStream(conn.getInputStream());
            responseBody = IOUtils.toString(in, "UTF-8");
            conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }

        JSONObject responseObject;
        int result;
        try {
            responseObject = new JSONObject(responseBody);
            // 3 is the default, so a missing success field or any other value ends as failure. The
            // match ignores case, so DELETED also gives 0.
            result = 3;
            if (responseObject.has("success")) {
                String success = responseObject.getString("success");
                if (success != null && success.length() > 0 && success.equalsIgnoreCase("Deleted")) {
                    result = 0;
                }
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "DeleteChargerRequester error" + e);
            return 3;
        }
        return result;
    }

}
