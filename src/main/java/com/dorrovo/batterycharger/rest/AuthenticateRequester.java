/*
 * Signs a user in by posting email and password as JSON to the SSO authenticate endpoint under the
 * application's base URL. On success it builds a UserDetails from six required response fields and
 * stores it on the application. The constructor's context must be the BatteryChargerApplication,
 * because it is cast to reach the base URL and the user store. Each call overwrites the stored
 * email and password, which jsonRequestBody reads, so they are set before the body is built. The
 * network I/O runs synchronously, so on Android this cannot run on the main thread.
 */
package com.dorrovo.batterycharger.rest;

import android.content.Context;
import android.util.Log;

import com.valvaro.smartcharger.BatteryChargerApplication;
import com.dorrovo.batterycharger.model.UserDetails;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticateRequester {

    private static final String LOG_TAG = AuthenticateRequester.class.getSimpleName();
    protected String mEmailAddress;
    protected String mPassword;
    private Context context;

    /**
     * Builds {"email":…, "password":…} from the fields set by sendAuthenticateRequest. In
     * org.json, put with a null value drops the key rather than failing.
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

    public AuthenticateRequester(Context context) {
        this.context = context;
    }

    /**
     * return status code:
     * 0 - success
     * 2 - unexpected HTTP status
     * 3 - error parsing authentication response
     * 4 - missing fields in authentication response
     * @param emailAddress
     * @param password
     * @throws InvalidAuthCredentialsException on HTTP 401
     */
    public int sendAuthenticateRequest(String emailAddress, String password) throws InvalidAuthCredentialsException {
        this.mEmailAddress = emailAddress;
        this.mPassword = password;
        // Throws ClassCastException if the context is not the application object.
        BatteryChargerApplication app = (BatteryChargerApplication) context;
        String urlBase = app.getSearsUrlBase();
        String url = urlBase + "/account/v1/usermgt/authenticate";
        JSONObject body = this.jsonRequestBody();
        String jsongJSONbody = body.toString();
        Log.d(LOG_TAG, "JSON request: " + url);
        URL endpoint;
        HttpURLConnection conn;
        String responseBody = "";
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
            // Both 200 and 201 count as success. A 401 becomes InvalidAuthCredentialsException,
            // and any other status returns 2 without reading the body.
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
        try {
            responseObject = new JSONObject(responseBody);
        } catch (JSONException ex) {
            return 3;
        }

        // All six fields are required, because getString throws on the first missing one. That
        // gives 4 before any user is built.
        try {
            String sessionId = responseObject.getString("sessionId");
            String authToken = responseObject.getString("authToken");
            String refreshToken = responseObject.getString("refreshToken");
            String authTokenExpiration = responseObject.getString("authTokenExpiration");
            String refreshTokenExpiration = responseObject.getString("refreshTokenExpiration");
            String searsSSOStatus = responseObject.getString("status");
            UserDetails user = new UserDetails();
            user.setSearsSSOSessionId(sessionId);
            user.setSearsSSOAuthToken(authToken);
            user.setSearsSSORefreshToken(refreshToken);
            user.setSearsSSOAuthTokenExpiration(authTokenExpiration);
            user.setSearsSSORefreshTokenExpiration(refreshTokenExpiration);
            user.setSearsSSOStatus(searsSSOStatus);

            // The user is stored only with a non-empty auth token. An empty token still returns 0,
            // and the application's user is left as it was.
            if (user.successfullyVerified()) {
                app.setUser(user);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return 4;
        }
        return 0;
    }

}
