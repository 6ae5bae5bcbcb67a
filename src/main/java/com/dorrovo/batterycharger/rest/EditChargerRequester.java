/*
 * Renames a charger on the server by sending a PUT with its serial number and new name to the
 * edit-device path that the application holds, and turns the result into an int code. The user's
 * access token goes in an X-Token header. requestDeviceRename first stores its arguments in the
 * two fields, and jsonRequestBody then reads them, so the body always carries the arguments of the
 * latest call. A 401 reply becomes InvalidAuthCredentialsException, and any other status except
 * 200 and 201 returns 2 before any body is read.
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

public class EditChargerRequester {

    /**
     * Set by requestDeviceRename and read by jsonRequestBody, which sends it as DeviceId.
     */
    private String mSerialNumber;
    private String mDeviceName;
    private static final String LOG_TAG = EditChargerRequester.class.getSimpleName();

    private Context context;

    public EditChargerRequester(Context context) {
        this.context = context;
    }

    /**
     * Builds {"DeviceId": ..., "Name": ...} from the fields. A null field leaves its key out,
     * because JSONObject.put with a null value removes the mapping. A JSONException is only
     * printed, so an object is always returned.
     */
    protected JSONObject jsonRequestBody() {
        JSONObject jsonRequestMessage = new JSONObject();

        try {
            jsonRequestMessage.put("DeviceId", mSerialNumber);
            jsonRequestMessage.put("Name", mDeviceName);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonRequestMessage;
    }

    /**
     * Renames a registered charger.
     * This method respects the following return code (or throws an exception):
     * 0 the device was renamed
     * 2 the server did not accept the request
     * 3 the response could not be read or did not confirm the update
     *
     * @return Results code, as listed above
     * @throws InvalidAuthCredentialsException 
     */
    public int requestDeviceRename(String serialNumber, String deviceName) throws InvalidAuthCredentialsException {
        
        
        mSerialNumber = serialNumber;
        mDeviceName = deviceName;
        
        // getUserDetails() must not be null here, since its token is read without a check.
        BatteryChargerApplication app = (BatteryChargerApplication)context.getApplicationContext();
        
        String registerDeviceRequestUrl = app.getEditDevicePath();
        
        String jsonMessageBody = jsonRequestBody().toString();
        
        String userToken = app.getUserDetails().getThingLogixAccessToken();

        HttpURLConnection connection = null;
        String jsonResponse = "";
        try {
            URL url = new URL(registerDeviceRequestUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("PUT");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("X-Token", userToken);
            connection.setDoOutput(true);

            // The writer buffers characters, so flush has to push them into the connection's
            // stream before getResponseCode sends the request and waits for the reply.
            OutputStreamWriter outputStream = new OutputStreamWriter(connection.getOutputStream());
            outputStream.write(jsonMessageBody);
            outputStream.flush();

            int responseCode = connection.getResponseCode();
            // Only 200 and 201 have their body read. A 401 throws, and every other code, such as
            // 404 or 500, returns 2 without touching jsonResponse.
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
        
            // The IOException is printed and not returned. jsonResponse stays empty, the
            // JSONObject constructor below rejects it, and the method returns 3.
            e.printStackTrace();

        }
        // Starts at 3, so a parsed reply that has no success key, or has any value other than
        // Updated, counts as unconfirmed.
        int returnCode = 3;
        try {
            JSONObject jsonResult = new JSONObject(jsonResponse);
            if(jsonResult.has("success")) {
                String success = jsonResult.getString("success");
                if(success != null && success.length() > 0) {
                    // Case is ignored here: "updated" and "UPDATED" both give 0, while a value
                    // such as "Created" leaves the code at 3.
                    if(success.equalsIgnoreCase("Updated")) {
                        returnCode = 0; // device renamed
                    }
                }
            }
        } catch (JSONException e1) {
            Log.e(LOG_TAG,"EditChargerRequester error"+e1);
            return 3;
        }
              
       return returnCode;
    }

}
