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

/**
 * Performs the action of searching for an email address to see if it exists already in the database or not.
 */

public class UserSearchRequester {
	private final String  LOG_TAG = UserSearchRequester.class.getSimpleName();
	private Context context;

	protected String mEmailAddress;

	public UserSearchRequester(Context context) {
		this.context = context;
	}

	protected JSONObject jsonRequestBody() {
		JSONObject json = new JSONObject();
		try {
			json.put("email", mEmailAddress);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Searches for the given email address; the server's result code (1000-1003) is stored
	 * in the application's user search result code.
	 *
	 * @param emailAddress the email address to search for
	 * @return      0 on success, 2 on request error, 3 on unparsable response, 4 on I/O or field error
	 * @throws InvalidAuthCredentialsException if the server answers 401
	 */
	public int sendUserSearchRequest(String emailAddress) throws InvalidAuthCredentialsException {
		// reset app field to default value
		BatteryChargerApplication batteryChargerApplication = ((BatteryChargerApplication)context);
		// Reset to -1 first, so a failure or an out-of-range code leaves -1 rather than an earlier
		// search's result.
		batteryChargerApplication.setUserSearchResultCode(-1);

		//Store email in an object variable to pass on to the jsonRequestBody()
		this.mEmailAddress = emailAddress;

		//Specify the URL to PUT to.
		String url = batteryChargerApplication.getSearsUrlBase() + "/account/v1/usermgt/manage";
		// Built only after mEmailAddress is set, since jsonRequestBody() reads that field.
		String jsonString = jsonRequestBody().toString();

		Log.d(LOG_TAG, "JSON request: " + url);
		Log.d(LOG_TAG, "JSON request: " + jsonString);

		String requestResponse = "";
		HttpURLConnection conn = null;
		try {
			//Setup the core connection for all HTTP methods.
			URL urlToOpen = new URL(url);
			conn = (HttpURLConnection)urlToOpen.openConnection();
			// setDoOutput must come before getOutputStream(); the PUT carries the email as its
			// body.
			conn.setDoOutput(true);
			conn.setRequestMethod("PUT");
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty("Content-Type", "application/json");

			//Customized header value with Auth token
			conn.setRequestProperty("Authorization", "YOUR_AUTHORIZATION_HEADER");

			//Send the entity body JSON payload 
			OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
			writer.write(jsonString); 
			writer.flush();

			int statusCode = conn.getResponseCode(); //conn.HTTP_ACCEPTED is 202
			//The search result is delivered with status 503; anything else is an error
			if (statusCode != HttpURLConnection.HTTP_UNAVAILABLE) {
				if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
					throw new InvalidAuthCredentialsException();
				}
				return 2;
			}
			//Read the response body from the error stream
			InputStream inputStream = new BufferedInputStream(conn.getErrorStream());
			// For a 503, HttpURLConnection throws on getInputStream(), which is why the body is
			// taken from getErrorStream().
			requestResponse = IOUtils.toString(inputStream, "UTF-8");
			conn.disconnect();

		} catch (IOException e) {
			e.printStackTrace();
			return 4;
		}

		JSONObject responseObject;
		try {
			responseObject = new JSONObject(requestResponse);
		} catch (JSONException e) {
			return 3;
		}

		//Extracting responseStatus object from respnseObject
		JSONObject responseStatus;
		try {
			// getJSONObject throws for a missing or non-object "responseStatus", so that case
			// returns 4.
			responseStatus = responseObject.getJSONObject("responseStatus");
			if (responseStatus == null) {
				return 3;
			}
		} catch (JSONException je) {
			je.printStackTrace();
			return 4;
		}

		try {
			int returnCodeFromSearsServer = responseStatus.getInt("code");
			// Only codes 1000 through 1003 are stored. Any other code still returns 0, with the
			// result code left at -1.
			if (1000 <= returnCodeFromSearsServer && returnCodeFromSearsServer <= 1003) {
				((BatteryChargerApplication)context).setUserSearchResultCode(returnCodeFromSearsServer);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return 4;
		}
		return 0;
	}
}
