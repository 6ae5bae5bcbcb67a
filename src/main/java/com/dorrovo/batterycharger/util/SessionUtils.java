/*
 * Persists a signed-in user's SSO and access tokens, plus a few app flags, in SharedPreferences
 * through one process-wide instance. storeUser writes the token strings and the logged-in flag.
 * loadUserFromPersistantStorage rebuilds a UserDetails from those keys only when that flag is set,
 * and clearUserFromNSUserDefaults or setUserLoggedIn(false) removes them. isUserLoggedIn checks
 * the stored flag against the in-memory user held by the application object. The context passed to
 * the first getInstance call must therefore be a BatteryChargerApplication, or the casts in those
 * methods throw.
 */
package com.dorrovo.batterycharger.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvaro.smartcharger.BatteryChargerApplication;
import com.dorrovo.batterycharger.model.UserDetails;

/**
 * Holds login tokens and first-run flags in the "ValvaRo" preferences file. One editor is reused
 * for every write, so anything staged on it is written by whichever method calls commit() next.
 */
public class SessionUtils {
	/**
	 * Created lazily on the first getInstance call, so the context given by later callers is
	 * ignored.
	 */
	private static SessionUtils mSessionUtils;
	/**
	 * Cast to BatteryChargerApplication by isUserLoggedIn and setUserLoggedIn.
	 */
	private Context _context;

	// Shared Preferences
	private SharedPreferences pref;

	// Editor for Shared preferences
	private SharedPreferences.Editor editor;

	// Shared Preferences
	private static final String	PREF_NAME			= "ValvaRo";

	/**
	 * Keys for first-run and session flags; each boolean reads as false when its key was never
	 * written or has been removed.
	 */
	private static final String	HAS_ACCEPTED_INITIAL_TERMS = "hasAcceptedInitialTerms";

	private static final String	REMEMBER_ME = "rememberMe";

	private static final String	USER_LOGGED_IN = "userLoggedIn";

	private static final String	HAVE_SHOWN_QUICK_START = "QuickStartShown";

	// Shared Preferences mode
	private static final int	PRIVATE_MODE		= 0;

	/**
	 * Keys for the token strings written by storeUser; loadUserFromPersistantStorage reads them
	 * back as null when absent.
	 */
	private static final String	SEARS_SSO_SESSION_ID									= "sessionId";

	private static final String	SEARS_SSO_AUTH_TOKEN									= "authToken";

	private static final String	SEARS_SSO_AUTH_TOKEN_EXPIRATION							= "authTokenExpiration";

	private static final String	SEARS_SSO_REFRESH_TOKEN									= "refreshToken";

	private static final String	SEARS_SSO_REFRESH_TOKEN_EXPIRATION						= "refreshTokenExpiration";

	private static final String	SEARS_SSO_STATUS										= "status";

	private static final String	THINGLOGIX_ACCESS_TOKEN									= "thingLogixAccessToken";

	private static final String	THINGLOGIX_ACCESS_TOKEN_EXPIRES_IN						= "thingLogixAccessTokenExpiresIn";

	private static final String	THINGLOGIX_REFRESH_TOKEN								= "thingLogixRefreshToken";

	private static final String	RECEIVED_DATE_FOR_THINGLOGIX_ACCESS_TOKEN_EXPIRES_IN						= "receivedDateForThingLogixAccessTokenExpiresIn";

	/**
	 * Not synchronized, so concurrent first calls could each construct an instance; the first one
	 * assigned is not guaranteed to be the one kept.
	 */
	public static SessionUtils getInstance(Context context) {
		if (mSessionUtils == null)
			mSessionUtils = new SessionUtils(context);

		return mSessionUtils;
	}

	/**
	 * Opens the preferences file once and keeps a single editor, so changes staged by one method
	 * stay pending until some method commits.
	 */
	private SessionUtils(Context context) {
		this._context = context;
		pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		editor = pref.edit();
	}

	public void storeUseDevServer(boolean b) {
		editor.putBoolean("devserver", b);
		editor.commit();
	}
	/**
	 * Defaults to false when storeUseDevServer has never run.
	 */
	public boolean loadUseDevServer(){
		return pref.getBoolean("devserver", false);
	}
	/**
	 * A null user leaves storage untouched. USER_LOGGED_IN comes from
	 * successfullyVerifiedWithThingLogix(), and that flag alone decides whether
	 * loadUserFromPersistantStorage returns a user on the next launch.
	 */
	public void storeUser(final UserDetails aUser) {
		if (aUser == null) return;

		editor.putString(SEARS_SSO_SESSION_ID, aUser.getSearsSSOSessionId());
		editor.putString(SEARS_SSO_AUTH_TOKEN, aUser.getSearsSSOAuthToken());
		editor.putString(SEARS_SSO_REFRESH_TOKEN, aUser.getSearsSSORefreshToken());
		editor.putString(SEARS_SSO_AUTH_TOKEN_EXPIRATION, aUser.getSearsSSOAuthTokenExpiration());
		editor.putString(SEARS_SSO_REFRESH_TOKEN_EXPIRATION, aUser.getSearsSSORefreshTokenExpiration());
		editor.putString(SEARS_SSO_STATUS, aUser.getSearsSSOStatus());
		editor.putString(THINGLOGIX_ACCESS_TOKEN, aUser.getThingLogixAccessToken());
		editor.putString(THINGLOGIX_REFRESH_TOKEN, aUser.getThingLogixRefreshToken());
		editor.putString(THINGLOGIX_ACCESS_TOKEN_EXPIRES_IN, aUser.getThingLogixAccessTokenExpiresIn());
		editor.putString(RECEIVED_DATE_FOR_THINGLOGIX_ACCESS_TOKEN_EXPIRES_IN, aUser.getTimeWhenThingLogixAccessTokenExpiresInReceived());
		editor.putBoolean(REMEMBER_ME, aUser.getRememberMe());
		editor.putBoolean(USER_LOGGED_IN, aUser.successfullyVerifiedWithThingLogix());

		// commit() writes synchronously and returns whether it succeeded; the result is not
		// checked here.
		editor.commit();
	}

	/**
	 * Returns null unless the logged-in flag is true, so a user stored with that flag false is
	 * never reloaded even though its tokens remain in the file.
	 */
	public UserDetails loadUserFromPersistantStorage() {
		if (!wasUserLoggedInAndRememberedLastTimeAppRan()) return null;

		UserDetails aUser = new UserDetails();

		aUser.setRememberMe(pref.getBoolean(REMEMBER_ME, false));

		// Always true at this point, because the guard above already required it.
		aUser.setLoggedIn(pref.getBoolean(USER_LOGGED_IN, false));
		aUser.setSearsSSOSessionId(pref.getString(SEARS_SSO_SESSION_ID, null));
		aUser.setSearsSSOAuthToken(pref.getString(SEARS_SSO_AUTH_TOKEN, null));
		aUser.setSearsSSORefreshToken(pref.getString(SEARS_SSO_REFRESH_TOKEN, null));
		aUser.setSearsSSOAuthTokenExpiration(pref.getString(SEARS_SSO_AUTH_TOKEN_EXPIRATION, null));
		aUser.setSearsSSORefreshTokenExpiration(pref.getString(SEARS_SSO_REFRESH_TOKEN_EXPIRATION, null));
		aUser.setSearsSSOStatus(pref.getString(SEARS_SSO_STATUS, null));
		aUser.setThingLogixAccessToken(pref.getString(THINGLOGIX_ACCESS_TOKEN, null));
		aUser.setThingLogixRefreshToken(pref.getString(THINGLOGIX_REFRESH_TOKEN, null));
		aUser.setThingLogixAccessTokenExpiresIn(pref.getString(THINGLOGIX_ACCESS_TOKEN_EXPIRES_IN, null));
		aUser.setTimeWhenThingLogixAccessTokenExpiresInReceived(pref.getString(RECEIVED_DATE_FOR_THINGLOGIX_ACCESS_TOKEN_EXPIRES_IN, null));

		return aUser;
	}

	/**
	 * Stages removals and commits, so anything else left pending on the shared editor is written
	 * at the same time.
	 */
	public void clearUserFromNSUserDefaults() {
		editor.remove(SEARS_SSO_SESSION_ID);
		editor.remove(SEARS_SSO_AUTH_TOKEN);
		editor.remove(SEARS_SSO_REFRESH_TOKEN);
		editor.remove(SEARS_SSO_AUTH_TOKEN_EXPIRATION);
		editor.remove(SEARS_SSO_REFRESH_TOKEN_EXPIRATION);
		editor.remove(SEARS_SSO_STATUS);
		editor.remove(THINGLOGIX_ACCESS_TOKEN);
		editor.remove(THINGLOGIX_REFRESH_TOKEN);
		editor.remove(THINGLOGIX_ACCESS_TOKEN_EXPIRES_IN);

		editor.remove(REMEMBER_ME);
		editor.remove(USER_LOGGED_IN);

		editor.commit();
	}

	/**
	 * Reads only the logged-in flag; the remember-me value plays no part in the result.
	 */
	public boolean wasUserLoggedInAndRememberedLastTimeAppRan() {
		return pref.getBoolean(USER_LOGGED_IN, false);
	}

	/**
	 * True only when the stored flag is true, the application holds a user, and that user's access
	 * token is non-empty; with the flag true but the token "", it returns false.
	 */
	public boolean isUserLoggedIn() {
		if (!pref.getBoolean(USER_LOGGED_IN, false)) return false;

		UserDetails aUser = ((BatteryChargerApplication) _context).getUserDetails();
		if (null == aUser) return false;

		String accessToken = aUser.getThingLogixAccessToken();
		return(null != accessToken) && (0 != accessToken.length());
	}

	public boolean isQuickStartShown() {
		return pref.getBoolean(HAVE_SHOWN_QUICK_START, false);
	}
	
	public boolean hasAcceptedFirstLaunchTerms() {
		return pref.getBoolean(HAS_ACCEPTED_INITIAL_TERMS, false);
	}

	public boolean getRememberMe() {
		return pref.getBoolean(REMEMBER_ME, false);
	}

	public void setUserLoggedIn(boolean newValue) {
		editor.putBoolean(USER_LOGGED_IN, newValue);
		// On logout the stored fields are removed and the in-memory user is dropped, so
		// isUserLoggedIn returns false afterwards; the flag reads false either way.
		if (!newValue) {
			clearUserFromNSUserDefaults();
			((BatteryChargerApplication)_context).setUser(null);
		}
		// Writes the staged true value on login; on logout the clear above has already committed.
		editor.commit();
	}

	public void setRememberMe(boolean newValue) {
		editor.putBoolean(REMEMBER_ME, newValue);
		editor.commit();
	}

	/**
	 * One-way: no method here sets this flag back to false.
	 */
	public void setQuickStartShown() {
		editor.putBoolean(HAVE_SHOWN_QUICK_START, true);
		editor.commit();
	}

	public void setAcceptedFirstLaunchTerms(boolean newValue) {
		editor.putBoolean(HAS_ACCEPTED_INITIAL_TERMS, newValue);
		editor.commit();
	}
}
