/*
 * Requests a new account by posting email and password as JSON to the SSO create-account token
 * endpoint, then maps the outcome to a small status code. Before anything else it sets the
 * application's user search result code to -1. For an error status other than 401, it reads the
 * error body to tell a weak-password rejection apart from other failures. The email and password
 * fields are set before jsonRequestBody runs, and the call blocks on network I/O.
 */
package com.dorrovo.batterycharger.rest;

import android.content.Context;
import android.util.Log;

import com.valvaro.smartcharger.BatteryChargerApplication;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateAccountRequester {

    private final String LOG_TAG = CreateAccountRequester.class.getSimpleName();
    protected String mEmailAddress;
    protected String mPassword;
    private Context context;

    public CreateAccountRequester(Context context) {
        this.context = context;
    }

    /**
     * Same body shape as the sign-in request. The fields it reads are set in
     * requestAccountCreation just before this call.
     */
    protected JSONObject jsonRequestBody() {
        JSONObject jsonBodyObj = new JSONObject();
        try {
            jsonBodyObj.put("email", mEmailAddress);
            jsonBodyObj.put("password", mPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonBodyObj;
    }

    /**
     * return status code:
     * 0 - success
     * 1 - password doesn't meet security requirement
     * 2 - other unexpected HTTP status
     * 3 - error parsing the response, or the response reports no success
     * 4 - other errors
     *
     * @param emailAddress
     * @param password
     * @throws InvalidAuthCredentialsException on HTTP 401
     */
    public int requestAccountCreation(String emailAddress, String password) throws InvalidAuthCredentialsException {
        // The context must be the BatteryChargerApplication. The -1 reset happens even when the
        // request later fails.
        BatteryChargerApplication app = (BatteryChargerApplication) context;
        app.setUserSearchResultCode(-1);

        this.mEmailAddress = emailAddress;
        this.mPassword = password;
        String url = app.getSearsUrlBase() + "/account/v1/usermgt/generatecreateaccounttoken";
        JSONObject body = this.jsonRequestBody();
        String jsongJSONbody = body.toString();
        Log.d(LOG_TAG, "JSON request: " + url);
        URL endpoint;
        HttpURLConnection conn;
        String responseBody;
        int status;
        try {
            endpoint = new URL(url);
            conn = (HttpURLConnection) endpoint.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Authorization", "YOUR_AUTHORIZATION_KEY");
            conn.setDoOutput(true);
            OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream());
            osw.write(jsongJSONbody);
            osw.flush();
            status = conn.getResponseCode();
            // For statuses other than 200, 201 and 401, the body comes from getErrorStream,
            // because HttpURLConnection.getInputStream throws for an error status.
            if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_CREATED) {
                if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    throw new InvalidAuthCredentialsException();
                } else {
                    InputStream in = new BufferedInputStream(conn.getErrorStream());
                    responseBody = IOUtils.toString(in, "UTF-8");
                    conn.disconnect();
                    Log.d("CreateAccountRequester", responseBody);
                    // This is a plain substring test, so any error body containing this exact
                    // phrase, with this exact case, returns 1. Every other error body returns 2.
                    if (responseBody.indexOf("password doesn't meet security requirement") > -1) {
                        return 1;
                    } else {
                        return 2;
                    }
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

        // A present success field decides the result: true gives 0, false gives 3, and a value
        // getBoolean can't read gives 4. A body with no success field at all also returns 0.
        try {
            if (responseObject.has("success")) {
                if (responseObject.getBoolean("success")) {
                    return 0;
                }
                return 3;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return 4;
        }
        return 0;
    }

}
