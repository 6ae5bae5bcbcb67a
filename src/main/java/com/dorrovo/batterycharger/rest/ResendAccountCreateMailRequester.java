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
 * Performs the action of requesting another 'account created' email for users/emails that haven't
 * yet verified their account creation.
 */
public class ResendAccountCreateMailRequester {
	private final String  TAG         = ResendAccountCreateMailRequester.class.getSimpleName();
	private Context context;

	protected String mEmailAddress;

	/**
	 * The context must be the BatteryChargerApplication instance itself, because it is cast
	 * directly rather than through getApplicationContext().
	 */
	public ResendAccountCreateMailRequester(Context context) {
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
	 * Returns 0 when the server answers 200 or 201, 2 for any other status and 4 on any I/O
	 * failure. A 401 throws InvalidAuthCredentialsException instead of returning a code.
	 */
	public int requestAnotherAccountCreateMail(String emailAddress) throws InvalidAuthCredentialsException {
		// reset app field to default value
		BatteryChargerApplication batteryChargerApplication = ((BatteryChargerApplication)this.context);
		// Reset to -1 before any network work, so an early return or exception leaves no result
		// from an earlier search.
		batteryChargerApplication.setUserSearchResultCode(-1);

		//Store email in an object variable to pass on to the jsonRequestBody()
		this.mEmailAddress = emailAddress;

		//Specify the URL to POST to.
		String url = batteryChargerApplication.getSearsUrlBase() + "/account/v1/usermgt/regeneratecreateaccounttoken";
		// Built only after mEmailAddress is set, since jsonRequestBody() reads that field.
		String jsonString = jsonRequestBody().toString();

		Log.d(TAG, "JSON request: " + url);
		Log.d(TAG, "JSON request: " + jsonString);

		HttpURLConnection conn = null;
		try {
			//Setup the core connection for all HTTP methods.
			URL urlToOpen = new URL(url);

			//use this code for the client machines default proxy set on the client device
			conn = (HttpURLConnection)urlToOpen.openConnection();

			conn.setRequestMethod("POST");
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty("Content-Type", "application/json");

			//Customized header value with Auth token
			conn.setRequestProperty("Authorization", "YOUR_AUTHORIZATION_HEADER");
			conn.setDoOutput(true);

			//Send the entity body JSON payload 
			OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
			writer.write(jsonString); 
			writer.flush();

			int statusCode = conn.getResponseCode(); //conn.HTTP_ACCEPTED is 202
			if (statusCode != HttpURLConnection.HTTP_OK && statusCode != HttpURLConnection.HTTP_CREATED) {
				//Ifall the response from the server is not a good one within this this function, return an error
				if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
					throw new InvalidAuthCredentialsException();
				}
				return 2;
			}

			//Read the response body; only the status code of the service matters here
			InputStream inputStream = new BufferedInputStream(conn.getInputStream());
			// The body is read and thrown away; success depends on the status code alone.
			IOUtils.toString(inputStream, "UTF-8");
			conn.disconnect();

		} catch (IOException e) {
			e.printStackTrace();
			// A bad URL (MalformedURLException is an IOException) or a failed connection also ends
			// up here as 4.
			return 4;
		}

		return 0;
	}
}
