/*
 * Asks the account service to send a password reset for an e-mail address. The address goes into a
 * field, jsonRequestBody wraps it as {"email": ...}, and sendPasswordResetRequest POSTs it to the
 * reset-token endpoint and maps the reply to an int code. No user token is sent, so a signed-in
 * user is not needed. Before anything else, the method resets the application's user-search result
 * code to -1.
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

public class PasswordResetRequester {

    private Context context;
    private final String LOG_TAG = PasswordResetRequester.class.getSimpleName();
    /**
     * Set from the argument on each call. jsonRequestBody reads it, so it must be assigned before
     * the body is built.
     */
    protected String mEmailAddress;


    public PasswordResetRequester(Context context) {
        this.context = context;
    }

    protected JSONObject jsonRequestBody() {
        JSONObject jsonRequestMessage = new JSONObject();

        try {

            jsonRequestMessage.put("email", mEmailAddress);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonRequestMessage;
    }

    
    
    /**
     *  Asks the account service to send a password reset for the given e-mail address.
     *  
     *  Returns the following codes (or throws an exception):
     *  0 The reset was requested
     *  2 The server did not accept the request
     *  3 The response could not be parsed or reported no success
     *  4 HTTP error, or the response could not be read
     * 
     * @return Results code, as listed above
     * @throws InvalidAuthCredentialsException 
     */
    public int sendPasswordResetRequest(String theEmailAddress) throws InvalidAuthCredentialsException  {

        // The context itself is cast, not its application context. The caller must therefore pass
        // the BatteryChargerApplication instance; passing an Activity here would throw
        // ClassCastException.
        BatteryChargerApplication app = (BatteryChargerApplication)context;
        app.setUserSearchResultCode(-1);
        
        mEmailAddress = theEmailAddress;
        
        //CONSTRUCT JSON REQUEST
        
        String pwResetTokenRequestUrl = app.getSearsUrlBase() + "/account/v1/usermgt/generateresetpasswordtoken";
        
        String jsonMessageBody = jsonRequestBody().toString();
        Log.d(LOG_TAG, "JSON request: "+pwResetTokenRequestUrl);
        Log.d(LOG_TAG, "JSON request: "+jsonMessageBody);

        // SEND JSON REQUEST
        HttpURLConnection connection = null;
        String jsonResponse = "";
        
        try {
            URL url = new URL(pwResetTokenRequestUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Authorization", "YOUR_CLIENT_AUTHORIZATION");
            connection.setDoOutput(true);

            OutputStreamWriter outputStream = new OutputStreamWriter(connection.getOutputStream());
            outputStream.write(jsonMessageBody);
            outputStream.flush();

            // READ JSON RESPONSE
            int responseCode = connection.getResponseCode();
            // Only 200 counts as success. A 201 returns 2, like every other code except 401, which
            // throws.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                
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
            e.printStackTrace();
            // Network or stream failures return 4 before the reply is parsed.
            return 4;
        }
        
     // PARSE JSON RESULT
        JSONObject jsonResult;
        try {
            jsonResult = new JSONObject(jsonResponse);
        } catch (JSONException e1) {
            // A body that is empty or is not a JSON object returns 3.
            return 3;
        }
        int returnCode = 0;
        try {
            // The success key is optional. {"success":true} gives 0, {"success":false} gives 3,
            // and a reply without the key, such as {}, also gives 0.
            if (jsonResult.has("success")) {
                returnCode = jsonResult.getBoolean("success") ? 0 : 3;
            } else {
                returnCode = 0; 
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A success value that getBoolean cannot read as a boolean gives 4.
            returnCode = 4;
        }

        return returnCode;
    }

}
