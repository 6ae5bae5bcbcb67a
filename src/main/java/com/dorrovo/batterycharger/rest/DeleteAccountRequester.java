/*
 * Deletes the signed-in user's profile by sending an HTTP DELETE with the user's SSO auth token as
 * the authToken query parameter, then reads a success flag from the JSON reply. Two variants do
 * the same work. requestAccountDeletionNEW takes the base URL from the application object and
 * sends only Authorization. requestAccountDeletion takes it from the system property
 * smartcharger.deleteaccount.url, with a built-in default, and also sends Accept and Content-Type.
 * Both return 0 on success, 2 for a missing user, a missing token or an unexpected status, 3 for a
 * non-JSON body, and 4 otherwise.
 */
package com.dorrovo.batterycharger.rest;

import android.content.Context;
import android.util.Log;

import com.valvaro.smartcharger.BatteryChargerApplication;
import com.dorrovo.batterycharger.model.UserDetails;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteAccountRequester {

    private final String LOG_TAG = DeleteAccountRequester.class.getSimpleName();
    private Context context;
    /**
     * Public and overwritten by each call, so it holds the last user passed, including null.
     */
    public UserDetails mUser;

    public DeleteAccountRequester(Context context) {
        this.context = context;
    }

    /**
     * A null user and a null token both return 2, the same code as an unexpected HTTP status, so
     * the code alone can't tell them apart. An empty token is not caught and is sent as authToken=
     * with no value.
     */
    public int requestAccountDeletionNEW(UserDetails user) throws InvalidAuthCredentialsException {
        this.mUser = user;
        if (this.mUser == null) {
            return 2;
        }

        String authToken = mUser.getSearsSSOAuthToken();
        if (authToken == null) {
            return 2;
        }

        // The token is appended as is, without URL encoding.
        String urlParameters = "authToken=" + authToken;
        // The path literal always contains '?', so the indexOf in the log line below always finds
        // it.
        String fullUrl = ((BatteryChargerApplication) context).getSearsUrlBase() + "/account/v1/usermgt/deleteprofile?" + urlParameters;
        // the query carries the auth token, so it is left out of the log
        Log.d(LOG_TAG, "DELETE request: " + fullUrl.substring(0, fullUrl.indexOf('?')));
        URL endpoint;
        HttpURLConnection conn;
        int status;
        String responseBody = "";
        try {
            endpoint = new URL(fullUrl);
            conn = (HttpURLConnection) endpoint.openConnection();
            conn.setRequestMethod("DELETE");
            conn.setRequestProperty("Authorization", "YOUR_AUTHORIZATION_KEY");
            // No body is written, so the response code is read straight away. A 401 throws
            // InvalidAuthCredentialsException, and other statuses besides 200 and 201 return 2.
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
            // An I/O failure returns 4 at once, so an empty body never reaches the parse.
            e.printStackTrace();
            return 4;
        }

        JSONObject responseObject;
        try {
            responseObject = new JSONObject(responseBody);
        } catch (JSONException ex) {
            return 3;
        }

        // Only a success value whose text equals true, in any case, returns 0. A false value, any
        // other value or a missing field all end at 4.
        try {
            String success = responseObject.getString("success");
            Log.d(LOG_TAG, "success: " + success);
            if (success.equalsIgnoreCase("true")) {
                return 0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return 4;
        }
        return 4;
    }

    /**
     * Same flow and return codes as requestAccountDeletionNEW. The base URL comes from the system
     * property and falls back to the built-in default when the property is unset.
     */
    public int requestAccountDeletion(UserDetails user) throws InvalidAuthCredentialsException {
        this.mUser = user;
        if (this.mUser == null) {
            return 2;
        }

        String authToken = mUser.getSearsSSOAuthToken();
        if (authToken == null) {
            return 2;
        }

        String urlParameters = "authToken=" + authToken;
        // As in the other variant, the '?' in the path literal guarantees that the log line's
        // indexOf finds it.
        String fullUrl = System.getProperty("smartcharger.deleteaccount.url", "https://api.example") + "/account/v1/usermgt/deleteprofile?" + urlParameters;
        // the query carries the auth token, so it is left out of the log
        Log.d(LOG_TAG, "DELETE request: " + fullUrl.substring(0, fullUrl.indexOf('?')));
        URL endpoint;
        HttpURLConnection conn;
        int status;
        String responseBody = "";
        try {
            endpoint = new URL(fullUrl);
            conn = (HttpURLConnection) endpoint.openConnection();
            conn.setRequestMethod("DELETE");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Authorization", "YOUR_AUTHORIZATION_KEY");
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
            return 4;
        }

        JSONObject responseObject;
        try {
            responseObject = new JSONObject(responseBody);
        } catch (JSONException ex) {
            return 3;
        }

        try {
            String success = responseObject.getString("success");
            Log.d(LOG_TAG, "success: " + success);
            if (success.equalsIgnoreCase("true")) {
                return 0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return 4;
        }
        return 4;
    }

}
