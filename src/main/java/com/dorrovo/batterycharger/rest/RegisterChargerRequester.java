/*
 * Registers a charger with the account by POSTing its serial number, password and display name to
 * the register-device path that the application holds. The request is authenticated by the user's
 * access token in an X-Token header. requestRegisterCharger stores its arguments in fields that
 * jsonRequestBody reads, then collects the reply into a StringBuilder and looks for either a
 * success value or an errorMessage. When the server sends error text, that text is left in the
 * public mErrorMessage for the caller, together with return code 3.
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

public class RegisterChargerRequester {

    private String mSerialNumber;
    private String mPassword;
    private String mDeviceName;
    private static final String LOG_TAG = RegisterChargerRequester.class.getSimpleName();
    /**
     * Set to null and then to the server's text, but only when the reply has an errorMessage key
     * and no success key. Every other outcome leaves whatever an earlier call put here.
     */
    public String mErrorMessage;

    private Context context;

    public RegisterChargerRequester(Context context) {
        this.context = context;
    }

    /**
     * Builds SerialNumber, Password and DeviceName from the fields. A JSONException is only
     * printed, and the object is still returned.
     */
    protected JSONObject jsonRequestBody() {
        JSONObject jsonRequestMessage = new JSONObject();

        try {
            jsonRequestMessage.put("SerialNumber", mSerialNumber);
            jsonRequestMessage.put("Password", mPassword);
            jsonRequestMessage.put("DeviceName", mDeviceName);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonRequestMessage;
    }

    /**
     * Registers a charger with the signed-in user's account.
     * This method respects the following return code (or throws an exception):
     * 0 the charger was registered
     * 2 registration failed
     * 3 the server sent an error, available in mErrorMessage when not empty
     *
     * @return Results code, as listed above
     * @throws InvalidAuthCredentialsException 
     */
    public int requestRegisterCharger(String serialNumber, String password, String deviceName) throws InvalidAuthCredentialsException {
        
        
        mSerialNumber = serialNumber;
        mPassword = password;
        mDeviceName = deviceName;
        
        BatteryChargerApplication app = (BatteryChargerApplication)context.getApplicationContext();
        
        String registerDeviceRequestUrl = app.getRegisterDevicePath();
        
        // Filled only on a 200 or 201 reply. After an IOException or any other status it stays
        // empty.
        StringBuilder jsonResponse = new StringBuilder();
        String jsonMessageBody = jsonRequestBody().toString();
        
        // getUserDetails() must not be null here, as its access token is read without a check.
        String userToken = app.getUserDetails().getThingLogixAccessToken();

        HttpURLConnection connection = null;
        try {
            URL url = new URL(registerDeviceRequestUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("X-Token", userToken);
            connection.setDoOutput(true);

            OutputStreamWriter outputStream = new OutputStreamWriter(connection.getOutputStream());
            outputStream.write(jsonMessageBody);
            outputStream.flush();

            int responseCode = connection.getResponseCode();
            // 200 and 201 have their reply read. A 401 throws InvalidAuthCredentialsException, and
            // every other code returns 2.
            if ((responseCode == HttpURLConnection.HTTP_OK)|| (responseCode == HttpURLConnection.HTTP_CREATED)) {
                
                InputStream inputStream = new BufferedInputStream(connection.getInputStream());
                jsonResponse.append(IOUtils.toString(inputStream, "UTF-8"));
                connection.disconnect();

            } else {

                if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    throw new InvalidAuthCredentialsException();
                }else{
                    return 2;

                }
            }
        } catch (IOException e) {
        
            // The IOException is printed and dropped. The empty response then fails to parse, and
            // the method returns 2.
            e.printStackTrace();

        }
              
        try {
            JSONObject jsonResult = new JSONObject(jsonResponse.toString());
            // A success key takes priority over errorMessage. {"success":"Created"} gives 0, while
            // any other success value, such as "Updated", falls through to the final return 2,
            // even if errorMessage is also present.
            if(jsonResult.has("success")) {
                String success = jsonResult.getString("success");
                if(success != null && success.length() > 0) {
                    if(success.equalsIgnoreCase("Created")) {
                        return 0;
                    }
                }
            } else if (jsonResult.has("errorMessage")) { 
                // Cleared first, so an empty errorMessage string leaves mErrorMessage null instead
                // of holding an earlier message. The method returns 3 either way.
                mErrorMessage = null;
                String errorMessage = jsonResult.getString("errorMessage");
                if(errorMessage != null && errorMessage.length() > 0) {
                    mErrorMessage = errorMessage;
                }
                return 3;
            }
        } catch (JSONException e1) {
            // Unparsable replies, including the empty one left after an IOException, return 2
            // rather than 3.
            Log.e(LOG_TAG,"RegisterChargerRequester error"+e1);
            return 2;
        }
        return 2;
    }

}
