/*
 * Updates the signed-in user's first name, last name, phone and zip code by PUTting them, with the
 * user's SSO auth token, to the update-profile endpoint, then maps the reply to an int code.
 * requestProfileUpdate copies its arguments and the token into fields that jsonRequestBody
 * serializes, so the copying must happen before the body is built. The application's UserDetails
 * is not changed here; only the server's confirmation is checked.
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

public class ProfileUpdateRequester {

    private final String LOG_TAG = ProfileUpdateRequester.class.getSimpleName();
    private String mSearsAuthToken;
    public String mFirstName;
    public String mLastName;
    public String mEmail;
    public String mPhone;
    public String mZipcode;
    public String mStatus;
    
    private Context context;

    public ProfileUpdateRequester(Context context) {
        this.context = context;
    }

    /**
     * Sends authToken, firstName, lastName, phone and zipcode. A null argument leaves its key out
     * of the body, because put with a null value removes the mapping.
     */
    private JSONObject jsonRequestBody() {
        JSONObject jsonRequestMessage = new JSONObject();

        try {
            jsonRequestMessage.put("authToken", mSearsAuthToken);
            jsonRequestMessage.put("firstName", mFirstName);
            jsonRequestMessage.put("lastName", mLastName);
            jsonRequestMessage.put("phone", mPhone);
            jsonRequestMessage.put("zipcode", mZipcode);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonRequestMessage;
    }

    /**
     * Updates the profile of the signed-in user.
     * 
     * Returns the following codes (or throws an exception):
     * 0 All changes saved
     * 2 No signed-in user, or the server did not accept the request
     * 3 The response could not be parsed
     * 4 HTTP error when making the profile change, or no confirmation
     *
     * @return results code, as listed above
     * @throws InvalidAuthCredentialsException
     */
    public int requestProfileUpdate(String firstName, 
            String lastName,
            String phone,
            String zipcode) throws InvalidAuthCredentialsException {

        // Assigned before the user checks, so the fields keep these values even when the method
        // then returns 2.
        mFirstName = firstName;
        mLastName = lastName;
        mPhone = phone;
        mZipcode = zipcode;
        
        BatteryChargerApplication app = (BatteryChargerApplication) context.getApplicationContext();
        UserDetails user = app.getUserDetails();

        // A missing user or a missing token returns 2 without any request being sent.
        if (user == null) {
            return 2;
        }

        mSearsAuthToken = user.getSearsSSOAuthToken();

        if (mSearsAuthToken == null) {
            return 2;
        }

        String registerUserRequestUrl = app.getSearsUrlBase()
                + "/account/v1/usermgt/updateprofile";

        String jsonMessageBody = jsonRequestBody().toString();
        Log.d(LOG_TAG, "JSON request: " + registerUserRequestUrl);

        HttpURLConnection connection = null;
        String jsonResponse = "";

        try {
            URL url = new URL(registerUserRequestUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("PUT");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Authorization", "YOUR_CLIENT_AUTHORIZATION");
            connection.setDoOutput(true);

            OutputStreamWriter outputStream = new OutputStreamWriter(connection.getOutputStream());
            outputStream.write(jsonMessageBody);
            outputStream.flush();

            int responseCode = connection.getResponseCode();
            // 200 and 201 have their reply read. A 401 throws InvalidAuthCredentialsException, and
            // every other code returns 2.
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
            // Network or stream failures return 4, so an empty body is never parsed.
            return 4;
        }

        JSONObject jsonResult;
        try {
            jsonResult = new JSONObject(jsonResponse);
        } catch (JSONException e1) {
            return 3; // That failed to parse
        }

        try {
            String success = jsonResult.getString("success");
            Log.d(LOG_TAG, "success: " + success);

            // A success value of "true", ignoring case, gives 0. Any other value, or a missing key
            // (which makes getString throw), gives 4.
            return success.equalsIgnoreCase("true") ? 0 : 4;
        } catch (JSONException e) {
            e.printStackTrace();
            return 4;
        }

    }

}
