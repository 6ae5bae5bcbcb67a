/*
 * Logs the signed-in user out by POSTing the user's stored SSO auth token as JSON to the logout
 * endpoint under the account base URL, then turns the outcome into an int code. requestLogout
 * copies the token from the application's UserDetails into a field, and jsonRequestBody then
 * serializes that field. Because of this, the user and token checks have to run before the body is
 * built. Neither the application's user nor any stored session is changed here; the caller acts on
 * the returned code.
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

public class LogoutRequester {

    private final String LOG_TAG = ProfileUpdateRequester.class.getSimpleName();
    /**
     * Copied from the current UserDetails on each requestLogout call. It is the only value that
     * jsonRequestBody sends.
     */
    private String mSearsAuthToken;
    
    private Context context;

    public LogoutRequester(Context context) {
        this.context = context;
    }

    private JSONObject jsonRequestBody() {
        JSONObject jsonRequestMessage = new JSONObject();

        try {
            jsonRequestMessage.put("authToken", mSearsAuthToken);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonRequestMessage;
    }

    /**
     * Logs the current user out of the account service.
     * 
     * Returns the following codes (or throws an exception):
     * 0 Logged out
     * 2 No signed-in user, or the server did not accept the request
     * 3 The response could not be parsed
     * 4 HTTP error, or the server did not confirm the logout
     *
     * @return results code, as listed above
     * @throws InvalidAuthCredentialsException
     */
    public int requestLogout() throws InvalidAuthCredentialsException {
        // The cast is applied to the application context, so any Context from this app will work
        // as long as its application class is BatteryChargerApplication.
        BatteryChargerApplication app = (BatteryChargerApplication) context.getApplicationContext();
        UserDetails user = app.getUserDetails();

        // A missing user and a missing token both return 2 before any network call. This is the
        // same code used when the server rejects the request.
        if (user == null) {
            return 2;
        }

        mSearsAuthToken = user.getSearsSSOAuthToken();

        if (mSearsAuthToken == null) {
            return 2;
        }

        String registerUserRequestUrl = app.getSearsUrlBase()
                + "/account/v1/usermgt/logout";

        String jsonMessageBody = jsonRequestBody().toString();
        Log.d(LOG_TAG, "JSON request: " + registerUserRequestUrl);

        HttpURLConnection connection = null;
        String jsonResponse = "";

        try {
            URL url = new URL(registerUserRequestUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Authorization", "YOUR_CLIENT_AUTHORIZATION");
            connection.setDoOutput(true);

            // Flushing moves the buffered JSON text into the connection before getResponseCode
            // sends the request.
            OutputStreamWriter outputStream = new OutputStreamWriter(connection.getOutputStream());
            outputStream.write(jsonMessageBody);
            outputStream.flush();

            int responseCode = connection.getResponseCode();
            // 200 and 201 have their reply read. A 401 throws InvalidAuthCredentialsException, and
            // any other code returns 2.
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
                InputStream inputStream = new BufferedInputStream(connection.getInputStream());
                jsonResponse = IOUtils.toString(inputStream, "UTF-8");
                connection.disconnect();
            } else {
                if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    throw new InvalidAuthCredentialsException();
                } else {
                    return 2;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Network or stream failures return 4 straight away, so the parser below never sees an
            // empty body.
            return 4;
        }

        JSONObject jsonResult;
        try {
            // A body that is not a JSON object, such as an empty string or an array, returns 3.
            jsonResult = new JSONObject(jsonResponse);
        } catch (JSONException e1) {
            return 3; // That failed to parse
        }

        try {
            String success = jsonResult.getString("success");
            Log.d(LOG_TAG, "success: " + success);

            // Only a success value equal to "true", ignoring case, gives 0. A value of "false", or
            // a missing key (where getString throws), gives 4.
            return success.equalsIgnoreCase("true") ? 0 : 4;
        } catch (JSONException e) {
            e.printStackTrace();
            return 4;
        }

    }

}
