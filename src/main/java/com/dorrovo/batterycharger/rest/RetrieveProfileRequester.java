/*
 * Posts the signed-in user's auth token as a JSON body to the account-profile endpoint and copies
 * the returned profile fields into the public string fields. requestProfile reads the user from
 * the application, stores the token in mSearsAuthToken, and only then builds the body with
 * jsonRequestBody, which reads that field. It returns 0 on success, 2 when there is no user or
 * token or the status is not 200/201, 3 for an unparsable body and 4 for an I/O failure. A 401
 * throws InvalidAuthCredentialsException instead.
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

/**
 * Retrieves the account profile of the signed-in user.
 */
public class RetrieveProfileRequester {
	private final String  LOG_TAG = RetrieveProfileRequester.class.getSimpleName();
	private       Context context;
	/**
	 * Set by requestProfile before jsonRequestBody is called, so the body always carries the
	 * current user's token.
	 */
	private String mSearsAuthToken;

	/**
	 * Filled only when requestProfile reaches its end and returns 0; any earlier return leaves the
	 * previous values in place.
	 */
	public String mFirstName, mLastName, mEmail, mPhone, mZipcode, mStatus;

	public RetrieveProfileRequester(Context context) {
		this.context = context;
	}

	private JSONObject jsonRequestBody() {
		JSONObject json = new JSONObject();
		try {
			json.put("authToken", mSearsAuthToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public int requestProfile() throws InvalidAuthCredentialsException {
		// Goes through getApplicationContext, so an Activity or Service context from this app can
		// be passed.
		BatteryChargerApplication batteryChargerApplication = (BatteryChargerApplication)this.context.getApplicationContext();
		UserDetails user = batteryChargerApplication.getUserDetails();
		if (user == null) {
			return 2;
		}
		mSearsAuthToken = user.getSearsSSOAuthToken();
		if (mSearsAuthToken == null) {
			return 2;
		}

		//Specify the URL to POST to.
		String url = batteryChargerApplication.getSearsUrlBase() + "/account/v1/usermgt/getaccountprofile";

		StringBuilder stringBuilder = new StringBuilder();
		// Must come after the token is stored, or the body would carry a stale or null authToken.
		String jsonString = jsonRequestBody().toString();

		Log.d(LOG_TAG, "JSON request: " + url);

		try {
			//Setup the core connection for all HTTP methods.
			URL urlToOpen = new URL(url);
			HttpURLConnection conn = (HttpURLConnection)urlToOpen.openConnection();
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
			// Only 200 and 201 count as success; for example 404 returns 2 without reading the
			// body.
			if (statusCode != HttpURLConnection.HTTP_OK && statusCode != HttpURLConnection.HTTP_CREATED) {
				//If the response from the server is not a good one within this this function, return an error
				if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
					throw new InvalidAuthCredentialsException();
				}
				return 2;
			}

			//Read the response body into a string
			InputStream inputStream = new BufferedInputStream(conn.getInputStream());
			stringBuilder.append(IOUtils.toString(inputStream, "UTF-8"));
			conn.disconnect();

		} catch (IOException e) {
			e.printStackTrace();
			// Covers failures in opening the connection, writing the body and reading the
			// response.
			return 4;
		}

		JSONObject responseObject;
		try {
			// An empty or non-object body, such as "", lands here and returns 3.
			responseObject = new JSONObject(stringBuilder.toString());
		} catch (JSONException e) {
			return 3;
		}

		// Each key is read on its own, so a missing key becomes "" and does not stop the other
		// fields from being read.
		try {
			mEmail = responseObject.getString("email");
		} catch (JSONException e) {
			mEmail = "";
		}

		try {
			mFirstName = responseObject.getString("firstName");
		} catch (JSONException e) {
			mFirstName = "";
		}

		try {
			mLastName = responseObject.getString("lastName");
		} catch (JSONException e) {
			mLastName = "";
		}

		try {
			mPhone = responseObject.getString("phone");
		} catch (JSONException jsone) {
			mPhone = "";
		}

		try {
			mZipcode = responseObject.getString("zipcode");
		} catch (JSONException e) {
			mZipcode = "";
		}

		try {
			mStatus = responseObject.getString("status");
		} catch (JSONException e) {
			mStatus = "";
		}

		return 0;
	}
}
