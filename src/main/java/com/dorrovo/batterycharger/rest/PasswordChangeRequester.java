/*
 * Changes the signed-in user's password by PUTting the SSO auth token and the old and new
 * passwords to the account service. It then replaces the application's user with one built from
 * the new session tokens in the reply. The method writes its arguments and the token into fields
 * that jsonRequestBody reads, so those assignments must come first. On success, the new
 * UserDetails is both set on the application and stored through SessionUtils. It is installed only
 * after every required response field has been read.
 */
package com.dorrovo.batterycharger.rest;

import android.content.Context;
import android.util.Log;

import com.valvaro.smartcharger.BatteryChargerApplication;
import com.dorrovo.batterycharger.model.UserDetails;
import com.dorrovo.batterycharger.util.SessionUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PasswordChangeRequester {

    /**
     * Public fields that each requestPasswordChange call overwrites. jsonRequestBody sends them as
     * newPassword and oldPassword.
     */
    public String mNewPassword;
    public String mCurrentPassword;
    public String mStatus;
    private final String LOG_TAG = ProfileUpdateRequester.class.getSimpleName();
    private String mSearsAuthToken;
    private Context context;

    public PasswordChangeRequester(Context context) {
        this.context = context;
    }

    /**
     * Serializes authToken, oldPassword and newPassword from the fields, so it must run after
     * requestPasswordChange has assigned all three.
     */
    private JSONObject jsonRequestBody() {
        JSONObject jsonRequestMessage = new JSONObject();

        try {
            jsonRequestMessage.put("authToken", mSearsAuthToken);
            jsonRequestMessage.put("oldPassword", mCurrentPassword);
            jsonRequestMessage.put("newPassword", mNewPassword);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonRequestMessage;
    }

    /**
     * Changes the password of the signed-in user and stores the new session.
     * 
     * Returns the following codes (or throws an exception):
     * 0 Password changed
     * 2 No signed-in user, or the server did not accept the request
     * 3 The response could not be parsed
     * 4 HTTP error when changing the password, or incomplete response
     *
     * @return results code, as listed above
     * @throws InvalidAuthCredentialsException
     */
    public int requestPasswordChange(String currentPasswd, String newPasswd)
            throws InvalidAuthCredentialsException {

        mCurrentPassword = currentPasswd;
        mNewPassword = newPasswd;
        BatteryChargerApplication app = (BatteryChargerApplication) context.getApplicationContext();
        UserDetails user = app.getUserDetails();

        // A missing user or a missing token returns 2 without contacting the server.
        if (user == null) {
            return 2;
        }

        mSearsAuthToken = user.getSearsSSOAuthToken();

        if (mSearsAuthToken == null) {
            return 2;
        }

        String registerUserRequestUrl = app.getSearsUrlBase()
                + "/account/v1/usermgt/changepassword";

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
            // Only 200 is accepted here. A 201 reply falls to the else branch and returns 2, as
            // does any other code except 401, which throws.
            if (responseCode == HttpURLConnection.HTTP_OK) {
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
            // Network or stream failures return 4 before any parsing, and the application's user
            // is left as it was.
            return 4;
        }

        JSONObject jsonResult;
        try {
            jsonResult = new JSONObject(jsonResponse);
        } catch (JSONException e1) {
            return 3; // That failed to parse
        }

        try {
            // All four values must be present. If any getString throws, the method returns 4
            // before app.setUser, so the old user stays in place.
            String sessionId = jsonResult.getString("sessionId");

            String authToken = jsonResult.getString("authToken");

            String refreshToken = jsonResult.getString("refreshToken");

            String rtExp = jsonResult.getString("refreshTokenExpiration");
            Log.d(LOG_TAG, "refreshTokenExpiration: " + rtExp);

            // A fresh object first receives the new session values, and then
            // mergeFieldsFromPreviousUserObject fills in the rest from the old user.
            UserDetails newUser = new UserDetails();

            newUser.setSearsSSOSessionId(sessionId);

            newUser.setSearsSSOAuthToken(authToken);
            newUser.setSearsSSORefreshToken(refreshToken);
            newUser.setSearsSSORefreshTokenExpiration(rtExp);


            newUser.mergeFieldsFromPreviousUserObject(user);

            // These two values are set after the merge. Logged-in is forced to true, and
            // remember-me is copied explicitly from the old user instead of being left to the
            // merge.
            newUser.setLoggedIn(true);
            newUser.setRememberMe(user.getRememberMe());

            // The new user goes both to the application and to SessionUtils.storeUser, so the
            // in-memory copy and the stored copy are replaced in the same step.
            app.setUser(newUser);
            SessionUtils.getInstance(context).storeUser(newUser);

            return 0;
        } catch (JSONException e) {
            e.printStackTrace();

            return 4;
        }

    }

}
