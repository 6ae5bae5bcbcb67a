/*
 * Exchanges the user's SSO refresh token for a new auth token by POSTing it to the refresh
 * endpoint. It then replaces the application's user with one carrying the new tokens and their
 * expirations. The refresh token is copied from the application's UserDetails into a field that
 * jsonRequestBody serializes, so a missing user has to be caught first, which returns 2. The new
 * user is handed only to app.setUser; nothing here writes it through SessionUtils.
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

public class RefreshAuthTokenRequester {

    private Context context;
    private final String LOG_TAG = RefreshAuthTokenRequester.class.getSimpleName();

    public RefreshAuthTokenRequester(Context context) {
        this.context = context;
    }
    /**
     * Holds the token sent as refreshToken. It is set from the current user before the body is
     * built.
     */
    protected String mRefreshToken;

    protected JSONObject jsonRequestBody() {
        JSONObject jsonRequestMessage = new JSONObject();

        try {

            jsonRequestMessage.put("refreshToken", mRefreshToken);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonRequestMessage;
    }

    /**
     * Exchanges the stored refresh token for a new auth token and stores the updated user.
     * 
     * Returns the following codes (or throws an exception):
     * 0 Tokens refreshed
     * 2 No user, or the server did not accept the request
     * 3 The response could not be parsed
     * 4 The response lacked expected fields
     * 
     * @return Results code, as listed above
     * @throws InvalidAuthCredentialsException 
     */
    public int requestAuthTokenRefresh() throws InvalidAuthCredentialsException {

        // The context itself is cast, so the instance passed to the constructor must be the
        // BatteryChargerApplication object; any other Context type throws ClassCastException here.
        BatteryChargerApplication app = (BatteryChargerApplication)context;
        
        // The URL is built before the user check, but nothing is sent when that check returns 2.
        String registerUserRequestUrl = app.getSearsUrlBase() + "/account/v1/usermgt/refreshauthenticationtoken";
        if(app.getUserDetails() == null) {return 2;}
        mRefreshToken = app.getUserDetails().getSearsSSORefreshToken();
        String jsonMessageBody = jsonRequestBody().toString();
        
        Log.d(LOG_TAG, "JSON request: "+registerUserRequestUrl);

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

            OutputStreamWriter outputStream = new OutputStreamWriter(connection.getOutputStream());
            outputStream.write(jsonMessageBody);
            outputStream.flush();

            int responseCode = connection.getResponseCode();
            // 200 and 201 have their reply read. A 401 throws, and any other code returns 2.
            if ((responseCode == HttpURLConnection.HTTP_OK)|| (responseCode == HttpURLConnection.HTTP_CREATED)) {
                
                InputStream inputStream = new BufferedInputStream(connection.getInputStream());
                jsonResponse = IOUtils.toString(inputStream, "UTF-8");
                connection.disconnect();

            } else {
                if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    throw new InvalidAuthCredentialsException();
                }else{
                    return 2;

                }
            }
        } catch (IOException e) {
        
            // The IOException is only printed. jsonResponse stays empty, so the parse below fails
            // and the method returns 3.
            e.printStackTrace();

        }
        
        
        
        JSONObject jsonResult;
        try {
            jsonResult = new JSONObject(jsonResponse);
        } catch (JSONException e1) {
            return 3;
        }
        
        

        try {
            // All four values are required. If any one is missing, getString throws and the method
            // returns 4 before the user is replaced.
            String authToken = jsonResult.getString("authToken");
            String refreshToken = jsonResult.getString("refreshToken");
            String searsSSOTokenExpiration = jsonResult.getString("authTokenExpiration");
            String searsSSORefreshTokenExpiration = jsonResult.getString("refreshTokenExpiration");
            
            
            // The new tokens and expirations go into a fresh object first, and then
            // mergeFieldsFromPreviousUserObject fills in the remaining fields from the current
            // user.
            UserDetails newUserDetails = new UserDetails();
            
            newUserDetails.setSearsSSOAuthToken(authToken);
            newUserDetails.setSearsSSORefreshToken(refreshToken);
            newUserDetails.setSearsSSOAuthTokenExpiration(searsSSOTokenExpiration);
            newUserDetails.setSearsSSORefreshTokenExpiration(searsSSORefreshTokenExpiration);
            
            
            // The user is read again here, after the network call, so the merge uses whichever
            // user the application holds at this point.
            UserDetails oldUserDetails = app.getUserDetails();
            
            mRefreshToken = oldUserDetails .getSearsSSORefreshToken();
            newUserDetails.mergeFieldsFromPreviousUserObject(oldUserDetails);
            
            // store the user
            app.setUser(newUserDetails);

            return 0; 
        } catch (JSONException e) {
            e.printStackTrace();

            return 4;
        }
 
        
    }

}
