package com.dorrovo.batterycharger.rest;

import android.content.Context;

import com.valvaro.smartcharger.BatteryChargerApplication;
import com.dorrovo.batterycharger.model.UserDetails;
import com.dorrovo.batterycharger.util.SessionUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TokenSigninRequester {
	private Context context;
	public TokenSigninRequester(Context context) {
		this.context = context;
	}
	//Performs the REST GET call that exchanges the SSO token for a new session.
	public int requestTokenSignIn(UserDetails user, boolean inConnectedUponLoginMode) throws InvalidAuthCredentialsException {

		//Check this before anything else
		String tlAuthToken = user.getSearsSSOAuthToken();
		// A null or empty token returns 2 before the application or the network is touched.
		if (tlAuthToken == null || tlAuthToken.length() == 0) {
			return 2;
		}

		// Direct cast, so the context must be the BatteryChargerApplication instance itself.
		BatteryChargerApplication batteryChargerApplication = ((BatteryChargerApplication)context);

		//Specify the URL to GET from.
		String url = batteryChargerApplication.getSearsUrlBase() + "/account/v1/usermgt/tokensignin?token=" + tlAuthToken;
		String requestResponse = "";
		HttpURLConnection conn = null;

		try {
			//Setup the core connection for all HTTP methods.
			URL urlToOpen = new URL(url);
			conn = (HttpURLConnection)urlToOpen.openConnection();
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty("Content-Type", "application/json");

			//Customized header value with Auth token
			conn.setRequestProperty("Authorization", "YOUR_AUTHORIZATION_HEADER");

			// Nothing is written for this GET; the token travels only in the query string.
			int statusCode = conn.getResponseCode(); //conn.HTTP_ACCEPTED is 202
			if (statusCode != HttpURLConnection.HTTP_OK && statusCode != HttpURLConnection.HTTP_CREATED) {
				//If the response from the server is not a good one within this this function, return an error
				if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
					throw new InvalidAuthCredentialsException();
				}
				return 2;
			}

			//Read the response body into a string
			InputStream inputStream = new BufferedInputStream(conn.getInputStream());
			requestResponse = IOUtils.toString(inputStream, "UTF-8");
			conn.disconnect();

		} catch (IOException e) {
			// No return here: after an I/O failure requestResponse is still "", which fails to
			// parse below and returns 3.
			e.printStackTrace();
		}

		JSONObject responseObject;
		try {
			responseObject = new JSONObject(requestResponse);
		} catch (JSONException e) {
			return 3;
		}

		//Thinglogix specific params
		//If all went well with the JSON transformation, this should parse out
		try {

			// All three keys are required; if any is missing the method returns 4 and the stored
			// user is left unchanged.
			String akey = responseObject.getString("access_token");
			String rkey = responseObject.getString("refresh_token");
			String expire = responseObject.getString("expires_in");

			// pass the access token into a User object, that will then be tested for validity
			UserDetails userTokens = new UserDetails();
			userTokens.setThingLogixAccessToken(akey);
			userTokens.setThingLogixRefreshToken(rkey);
			userTokens.setThingLogixAccessTokenExpiresIn(expire);

			// Only tokens that pass successfullyVerifiedWithThingLogix() replace the global and
			// persisted user. Otherwise the method still returns 0 and nothing is stored.
			if (userTokens.successfullyVerifiedWithThingLogix()) {
				if (userTokens.getThingLogixAccessTokenExpiresIn() != null) {
					userTokens.storeCurrentTimeWhenTLExpirationReceived();
				}
				// Remember-me follows the caller's inConnectedUponLoginMode flag.
				userTokens.setRememberMe(inConnectedUponLoginMode);
				userTokens.setLoggedIn(true);
				//Add the past details to the newly created UserDetails
				userTokens.mergeFieldsFromPreviousUserObject(user);
				//Make our global user and local user the same object
				batteryChargerApplication.setUser(userTokens);
				//Persist the user
				SessionUtils.getInstance(context).storeUser(userTokens);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return 4;
		}

		return 0;
	}
}
