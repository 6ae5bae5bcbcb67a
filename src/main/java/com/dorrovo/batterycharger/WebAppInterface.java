/*
 * Receives the login result that the web page sends as JSON, builds a UserDetails object from it
 * and hands that object to LoginWebActivity.step2. The page calls tokenReturn through the
 * JavaScript bridge. The constructor only stores the activity that receives the result.
 */
package com.dorrovo.batterycharger;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.dorrovo.batterycharger.model.UserDetails;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JavaScript bridge for the login web page. The page hands back the session and
 * token data, which is passed on to the login activity once verified.
 */
class WebAppInterface {
    public static final String LOG_TAG = WebAppInterface.class.getSimpleName();
    Context mContext;
    LoginWebActivity loginWebActivity;

    public WebAppInterface(LoginWebActivity loginWebActivity) {
        Log.d(LOG_TAG, "WebAppInterface");
        this.loginWebActivity = loginWebActivity;
    }

    /** Receives the login result as JSON from the web page. */
    @JavascriptInterface
    public void tokenReturn(String jsonToken) {
        Log.d(LOG_TAG, "token from javascript received");
        JSONObject jsonObject;
        try {
            // Malformed JSON ends the call quietly, so nothing reaches the activity.
            jsonObject = new JSONObject(jsonToken);
        } catch (JSONException e) {
            return;
        }

        try {
            // getString throws JSONException when a key is missing. A payload lacking any one of
            // the seven keys, including email, is therefore dropped before a UserDetails exists.
            // The catch at the end only prints the trace.
            String searsSSOSessionId = jsonObject.getString("sessionId");
            String searsSSOAuthToken = jsonObject.getString("authToken");
            String searsSSORefreshToken = jsonObject.getString("refreshToken");
            String searsSSOAuthTokenExpiration = jsonObject.getString("authTokenExpiration");
            String searsSSORefreshTokenExpiration = jsonObject.getString("refreshTokenExpiration");
            // Required field; its value is not used
            jsonObject.getString("email");
            String searsSSOStatus = jsonObject.getString("status");

            UserDetails userDetails = new UserDetails();
            userDetails.setSearsSSOSessionId(searsSSOSessionId);
            userDetails.setSearsSSOAuthToken(searsSSOAuthToken);
            userDetails.setSearsSSORefreshToken(searsSSORefreshToken);
            userDetails.setSearsSSOAuthTokenExpiration(searsSSOAuthTokenExpiration);
            userDetails.setSearsSSORefreshTokenExpiration(searsSSORefreshTokenExpiration);
            userDetails.setSearsSSOStatus(searsSSOStatus);
            // step2 is called only when successfullyVerified returns true; any other result is
            // dropped without notice. As a JavascriptInterface method, this runs on the WebView's
            // bridge thread, not the UI thread, so step2 is entered from that thread.
            if (userDetails.successfullyVerified()) {
                loginWebActivity.step2(userDetails);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
