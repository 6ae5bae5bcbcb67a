/*
 * Fetches the user's device list with a GET to the application's get-devices path, authorised by
 * the access token in X-Token. The JSON array in the reply goes to DeviceManager. DeviceManager
 * first parses the array and then runs its per-device connect-and-subscribe step, in that order.
 * The context must be the BatteryChargerApplication, and the call blocks on network I/O.
 */
package com.dorrovo.batterycharger.rest;

import android.content.Context;
import android.util.Log;

import com.valvaro.smartcharger.BatteryChargerApplication;
import com.dorrovo.batterycharger.model.DeviceManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class DeviceListRequester {

    private Context context;

    public DeviceListRequester(Context context) {
        this.context = context;
    }

    /**
     * Returns 0 once both DeviceManager calls finish and 2 for a status other than 200, 201 or
     * 401. Returns 3 when the body isn't a JSON array, and throws InvalidAuthCredentialsException
     * on 401.
     */
    public int requestDeviceList() throws InvalidAuthCredentialsException {
        BatteryChargerApplication app = (BatteryChargerApplication) context;
        String url = app.getGetDevicesPath();

        String accessToken = app.getUserDetails().getThingLogixAccessToken();
        HttpURLConnection conn;
        int status;
        String responseBody = "";
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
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


        try {
            // The reply must be a top-level array, so a JSON object here also fails parsing and
            // returns 3. Parsing happens before the subscribe call, so that call never runs for a
            // reply that fails to parse.
            JSONArray responseArray = new JSONArray(responseBody);
            DeviceManager.getInstance(context).parseReceivedDevicesFromJSON(responseArray);
            DeviceManager.getInstance(context).connectToAwsAndSubscribeToTopicsForAllDevices();
            return 0;
        } catch (JSONException e) {
            Log.e("DLR", "DeviceListRequester error parsing device list JSON from ThingLogix" + e);
            return 3;
        }
    }

}
