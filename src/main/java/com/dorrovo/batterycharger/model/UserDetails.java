/*
 * Holds a signed-in user's two token sets and answers whether each is still valid. The first set
 * is the SSO session, auth and refresh tokens with their absolute expiration timestamps; the
 * second is an access token with a lifetime in seconds. All timestamps share the pattern
 * yyyy-MM-dd'T'HH:mm:ssZ, so what storeCurrentTimeWhenTLExpirationReceived writes is what the
 * parsing methods read back. The access token's expiry is not stored but derived as reception time
 * plus lifetime. mergeFieldsFromPreviousUserObject lets a fresh, partly filled object keep values
 * from the one it replaces, and a missing or unparseable timestamp counts as expired.
 */
package com.dorrovo.batterycharger.model;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UserDetails {
    private String searsSSOSessionId;
    private String searsSSOAuthToken;
    private String searsSSORefreshToken;
    /**
     * Absolute expiry as text in the shared date pattern; the refresh expiration below uses the
     * same form and the same check.
     */
    private String searsSSOAuthTokenExpiration;
    private String searsSSORefreshTokenExpiration;
    private String searsSSOStatus;
    private boolean rememberMe;
    private boolean loggedIn;

    private String success;
    private String error;

    private String thingLogixAccessToken;
    private String thingLogixRefreshToken;
    /**
     * Lifetime in seconds as decimal text, e.g. "3600". It is read with Integer.parseInt, so
     * non-numeric text throws NumberFormatException out of the expiry check instead of counting as
     * expired.
     */
    private String thingLogixAccessTokenExpiresIn;
    /**
     * Device-clock time at which the lifetime above was received, in the shared pattern. The two
     * only have meaning as a pair, since expiry is measured from this stamp.
     */
    private String timeWhenThingLogixAccessTokenExpiresInReceived;

    /**
     * Fills only the fields that are still null here from previousUser, so values this object
     * already has always win. A null previousUser leaves everything unchanged, and rememberMe,
     * loggedIn, success and error are never copied.
     */
    public void mergeFieldsFromPreviousUserObject(UserDetails previousUser) {
        if (previousUser == null) {
            return;
        }
        if (this.searsSSOSessionId == null) {
            this.searsSSOSessionId = previousUser.getSearsSSOSessionId();
        }
        if (this.searsSSOAuthToken == null) {
            this.searsSSOAuthToken = previousUser.getSearsSSOAuthToken();
        }
        if (this.searsSSORefreshToken == null) {
            this.searsSSORefreshToken = previousUser.getSearsSSORefreshToken();
        }
        if (this.searsSSOAuthTokenExpiration == null) {
            this.searsSSOAuthTokenExpiration = previousUser.getSearsSSOAuthTokenExpiration();
        }
        if (this.searsSSORefreshTokenExpiration == null) {
            this.searsSSORefreshTokenExpiration = previousUser.getSearsSSORefreshTokenExpiration();
        }
        if (this.thingLogixAccessToken == null) {
            this.thingLogixAccessToken = previousUser.getThingLogixAccessToken();
        }
        if (this.thingLogixRefreshToken == null) {
            this.thingLogixRefreshToken = previousUser.getThingLogixRefreshToken();
        }
        // The lifetime and its reception time move together. If the lifetime is copied, the old
        // stamp comes with it and the old expiry is kept: a 3600 lifetime received at 10:00 still
        // expires at 11:00 when merged at 10:30. If this object has its own lifetime, the clock
        // restarts now, overwriting any stamp it held.
        if (this.thingLogixAccessTokenExpiresIn == null) {
            this.thingLogixAccessTokenExpiresIn = previousUser.getThingLogixAccessTokenExpiresIn();
            this.timeWhenThingLogixAccessTokenExpiresInReceived = previousUser.getTimeWhenThingLogixAccessTokenExpiresInReceived();
        } else {
            storeCurrentTimeWhenTLExpirationReceived();
        }
        if (this.searsSSOStatus == null) {
            this.searsSSOStatus = previousUser.getSearsSSOStatus();
        }
    }

    /**
     * Call this whenever a new lifetime is set, since the expiry check counts from this stamp.
     */
    public void storeCurrentTimeWhenTLExpirationReceived() {
        timeWhenThingLogixAccessTokenExpiresInReceived = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(Calendar.getInstance().getTime());
    }

    /**
     * Both inputs are checked for null before parsing because the parse cannot handle them:
     * Integer.parseInt throws on null, and SimpleDateFormat.parse throws on a null string. The
     * token counts as expired only when the derived expiry is strictly before now.
     */
    public boolean isThingLogixAccessTokenExpired() {
        if (thingLogixAccessTokenExpiresIn == null) {
            return true;
        }
        if (timeWhenThingLogixAccessTokenExpiresInReceived == null) {
            return true;
        }
        Date executionDate = parseThingLogixAccessTokenExpiresInIntoDate();
        if (executionDate == null) {
            return true;
        }
        if (executionDate.before(new Date())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Expiry is the reception time plus the lifetime in milliseconds. For example, "3600" becomes
     * 3,600,000 ms, so a token received at 12:00:00 expires at 13:00:00. Returns null only when
     * the reception time can't be parsed.
     */
    public Date parseThingLogixAccessTokenExpiresInIntoDate() {
        int expiresIn = Integer.parseInt(thingLogixAccessTokenExpiresIn) * 1000;
        Log.d("UsD", "tl expires in: "+expiresIn);
        Date timeReceivedDate = parseTLTokenReceivedIntoDate();
        if (timeReceivedDate == null) {
            return null;
        }
        long expirationTimeInLong = timeReceivedDate.getTime();
        expirationTimeInLong += expiresIn;
        Date expirationDate = new Date(expirationTimeInLong);
        return expirationDate;
    }

    /**
     * A parse failure is printed and mapped to null, which isThingLogixAccessTokenExpired reads as
     * expired.
     */
    private Date parseTLTokenReceivedIntoDate() {
        String time = timeWhenThingLogixAccessTokenExpiresInReceived;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        Date expirationDate = null;
        try {
            expirationDate = sdf.parse(time);
        } catch (java.text.ParseException e) {
            e.printStackTrace();
            return null;
        }
        return expirationDate;
    }

    public boolean isSearsSSOAuthTokenExpired() {
        boolean tokenExpired = isSearsSSOTokenExpired(searsSSOAuthTokenExpiration);
        return tokenExpired;
    }

    public boolean isSearsSSORefreshTokenExpired() {
        boolean tokenExpired = isSearsSSOTokenExpired(searsSSORefreshTokenExpiration);
        return tokenExpired;
    }

    /**
     * Shared by the auth and refresh checks. The argument is an absolute timestamp, unlike the
     * access token's relative lifetime.
     */
    public boolean isSearsSSOTokenExpired(String expiresIn) {
        Date expirationTime = parseSearsSSOTokenIntoDate(expiresIn);
        // a missing or unparseable expiration is treated as expired
        if (expirationTime == null || expirationTime.before(new Date())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A null input returns null before parsing. Text that doesn't start with the pattern also
     * returns null; the Z part expects a numeric offset such as -0500.
     */
    public Date parseSearsSSOTokenIntoDate(String expirationDate) {
        String time = expirationDate;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        Date parsedDate = null;
        if (time == null) {
            return null;
        }
        try {
            parsedDate = sdf.parse(time);
        } catch (java.text.ParseException e) {
            e.printStackTrace();
            return null;
        }
        return parsedDate;
    }

    public String getSearsSSOSessionId() {
        return searsSSOSessionId;
    }

    public String getSearsSSOAuthToken() {
        return searsSSOAuthToken;
    }

    public String getSearsSSORefreshToken() {
        return searsSSORefreshToken;
    }

    public String getSearsSSOAuthTokenExpiration() {
        return searsSSOAuthTokenExpiration;
    }

    public String getSearsSSORefreshTokenExpiration() {
        return searsSSORefreshTokenExpiration;
    }

    public String getSearsSSOStatus() {
        return searsSSOStatus;
    }

    public boolean getRememberMe() {
        return rememberMe;
    }

    public boolean getLoggedIn() {
        return loggedIn;
    }

    public String getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }

    /**
     * True only for a non-empty SSO auth token. AuthenticateRequester uses this to decide whether
     * to store the new user on the application.
     */
    public boolean successfullyVerified() {
        if (searsSSOAuthToken != null && searsSSOAuthToken.length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Same test for the access token; an empty string counts as not verified.
     */
    public boolean successfullyVerifiedWithThingLogix() {
        if (thingLogixAccessToken != null && thingLogixAccessToken.length() > 0) {
            return true;
        }
        return false;
    }

    public void setSearsSSOSessionId(String searsSSOSessionId) {
        this.searsSSOSessionId = searsSSOSessionId;
    }

    public void setSearsSSOAuthToken(String searsSSOAuthToken) {
        this.searsSSOAuthToken = searsSSOAuthToken;
    }

    public void setSearsSSORefreshToken(String searsSSORefreshToken) {
        this.searsSSORefreshToken = searsSSORefreshToken;
    }

    public void setSearsSSOAuthTokenExpiration(String searsSSOAuthTokenExpiration) {
        this.searsSSOAuthTokenExpiration = searsSSOAuthTokenExpiration;
    }

    public void setSearsSSORefreshTokenExpiration(String searsSSORefreshTokenExpiration) {
        this.searsSSORefreshTokenExpiration = searsSSORefreshTokenExpiration;
    }

    public void setSearsSSOStatus(String searsSSOStatus) {
        this.searsSSOStatus = searsSSOStatus;
    }

    public void setRememberMe(boolean rememberMe) {
        this.rememberMe = rememberMe;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public String getThingLogixAccessToken() {
        return thingLogixAccessToken;
    }

    public void setThingLogixAccessToken(String thingLogixAccessToken) {
        this.thingLogixAccessToken = thingLogixAccessToken;
    }

    public String getThingLogixRefreshToken() {
        return thingLogixRefreshToken;
    }

    public void setThingLogixRefreshToken(String thingLogixRefreshToken) {
        this.thingLogixRefreshToken = thingLogixRefreshToken;
    }

    public String getThingLogixAccessTokenExpiresIn() {
        return thingLogixAccessTokenExpiresIn;
    }

    public void setThingLogixAccessTokenExpiresIn(String thingLogixAccessTokenExpiresIn) {
        this.thingLogixAccessTokenExpiresIn = thingLogixAccessTokenExpiresIn;
    }

    public String getTimeWhenThingLogixAccessTokenExpiresInReceived() {
        return timeWhenThingLogixAccessTokenExpiresInReceived;
    }

    public void setTimeWhenThingLogixAccessTokenExpiresInReceived(String timeWhenThingLogixAccessTokenExpiresInReceived) {
        this.timeWhenThingLogixAccessTokenExpiresInReceived = timeWhenThingLogixAccessTokenExpiresInReceived;
    }

    /**
     * True only for the exact, case-sensitive status InfoUpdatePending, and null or blank status
     * gives false. The blank test trims but the match does not, so a status with surrounding
     * spaces gives false.
     */
    public boolean isInInfoUpdatePendingState() {
        if (searsSSOStatus == null) {
            return false;
        }
        if (searsSSOStatus.trim().length() == 0) {
            return false;
        }
        if (searsSSOStatus.equals("InfoUpdatePending")) {
            return true;
        }
        return false;
    }

}
