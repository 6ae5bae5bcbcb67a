/*
 * Holds the app's fixed strings and numbers as static final fields: server paths and base URLs,
 * HTTP header names, request and response field keys, user-facing messages, status timing and
 * shared-preferences keys. Nothing here is computed, and other classes read the values by name, as
 * ValidatePassword in BaseFragmentActivity reads MIN_PASSWORD_LENGTH.
 */
package com.dorrovo.batterycharger;

/**
 * Holds only static constants, with no instance state.
 */
public class Constants {

	/**
	 * The account paths share the /account/v1/usermgt prefix and differ only in their last
	 * segment.
	 */
	public static final String PROFILE_UPDATE_PATH = "/account/v1/usermgt/updateprofile";
	/**
	 * Edit, delete, list and register all use the same /api/device string, but each has its own
	 * constant, so one can change without the others.
	 */
	public static final String EDIT_DEVICE_PATH = "/api/device";
	public static final String DELETE_DEVICE_PATH = "/api/device";

	public static final String GET_DEVICES_PATH = "/api/device";
	public static final String REGISTER_DEVICE_PATH = "/api/device";

	public static final String SEARS_SEARCH_PATH = "/account/v1/usermgt/manage";
	public static final String SEARS_LOGIN_PATH_1 = "/account/v1/usermgt/authenticate";
	public static final String SEARS_LOGIN_PATH_2 = "/account/v1/usermgt/tokensignin";
	public static final String SEARS_LOGOUT_PATH = "/account/v1/usermgt/logout";
	public static final String SEARS_CREATE_ACCOUNT_TOKEN_PATH = "/account/v1/usermgt/generatecreateaccounttoken";
	public static final String SEARS_DELETE_ACCOUNT_PATH = "/account/v1/usermgt/deleteprofile";
	public static final String CHANGE_PASSWORD_PATH = "/account/v1/usermgt/changepassword";
	public static final String RESET_PASSWORD_PATH = "/account/v1/usermgt/generateresetpasswordtoken";
	public static final String REFRESH_AUTH_TOKEN_PATH = "/account/v1/usermgt/refreshauthenticationtoken";
	public static final String SEARS_GET_PROFILE_PATH = "/account/v1/usermgt/getaccountprofile";
	/**
	 * Query prefix for the second login path; the token value follows it, e.g. ?token= and then
	 * the token.
	 */
	public static final String SEARS_LOGIN_2_QUERY_STRING = "?token=";
	public static final String REGENERATE_CREATE_ACCOUNT_TOKEN_PATH = "/account/v1/usermgt/regeneratecreateaccounttoken";
	public static final String VALIDATE_SESSION_PATH = "/account/v1/usermgt/validatesession";

	/**
	 * Inclusive lower bound on password length.
	 */
	public static final int MIN_PASSWORD_LENGTH = 6;

	public static final String AUTHORIZATION_HEADER = "Authorization";
	public static final String AUTHORIZATION_VALUE = "YOUR_AUTHORIZATION_VALUE";
	/**
	 * Header names, plus the JSON content-type value sent with them.
	 */
	public static final String CONTENT_TYPE_HEADER_NAME = "Content-Type";
	public static final String CONTENT_TYPE_APPLICATION_JSON = "application/json";
	public static final String ACCEPT_HEADER_NAME = "Accept";
	public static final String CONTENT_DISPOSITION = "Content-Disposition";
	public static final String X_TOKEN = "X-Token";

	/**
	 * Field keys must match exactly, including case, e.g. firstName but zipcode.
	 */
	public static final String FIRST_NAME = "firstName";
	public static final String LAST_NAME = "lastName";
	public static final String ZIP_CODE = "zipcode";
	public static final String EMAIL_PARAM = "email";
	public static final String PHONE_NUMBER = "phone";
	public static final String REMEMBER_ME = "rememberMe";
	public static final String OLD_PASSWORD = "oldPassword";
	public static final String NEW_PASSWORD = "newPassword";
	public static final String PASSWORD_PARAM = "password";

	/**
	 * The key of the account status field, and the status value that marks pending profile
	 * details.
	 */
	public static final String SEARS_SSO_STATUS = "status";
	public static final String SEARS_SSO_ACCOUNT_STATUS_INFO_UPDATE_PENDING = "InfoUpdatePending";

	/**
	 * Keys for the session id and for the auth and refresh tokens with their expirations.
	 */
	public static final String SEARS_SSO_SESSION_ID = "sessionId";
	public static final String SEARS_SSO_AUTH_TOKEN_EXPIRATION = "authTokenExpiration";
	public static final String SEARS_SSO_AUTH_TOKEN = "authToken";

	public static final String SEARS_SSO_REFRESH_TOKEN_EXPIRATION = "refreshTokenExpiration";
	public static final String SEARS_SSO_REFRESH_TOKEN = "refreshToken";

	/**
	 * Development and production base URLs; the device-cloud host is the same in both, and only
	 * the base path differs.
	 */
	public static final String DEV_SEARS_BASE_URL = "https://www.staging.account-service.example";
	public static final String DEV_THINGLOGIX_BASE_URL = "https://www.device-cloud.example";
	public static final String DEV_THINGLOGIX_BASE_PATH = "/develop";
	/**
	 * DEV_SERVER_STRING and DEV_SERVER_PERSISTENT_KEY hold the same text, while production uses
	 * prodserver.
	 */
	public static final String DEV_SERVER_STRING = "devserver";
	public static final String DEV_SERVER_PERSISTENT_KEY = "devserver";
	public static final String PROD_SERVER_STRING = "prodserver";
	public static final String SEARS_BASE_URL = "https://cloud.account-service.example";
	public static final String THINGLOGIX_BASE_URL = "https://www.device-cloud.example";
	public static final String THINGLOGIX_BASE_PATH = "/schumacher";

	public static final String VALVARO_WEB_SITE_URL = "http://www.brand-site.example";

	/**
	 * Message texts shown to the user.
	 */
	public static final String CHANGE_PASSWORD_CONFIRMATION_TEXT = "Changing your password here will also take affect on any logins used for Storefront or MarketPlace accounts.";
	public static final String DELETE_ACCOUNT_CONFIRMATION_TEXT = "Are you sure you want to delete your account? All your settings will be lost.";
	public static final String DELETE_ACCOUNT_FAILURE_TEXT = "We were unable to delete your Voltline account.";
	public static final String DELETE_ACCOUNT_SUCCESS_TEXT = "Your Voltline account has been deleted.";
	public static final String SESSION_EXPIRED_PLEASE_LOGIN_AGAIN = "Session expired. Please log in again.";

	public static final String MQTT_CONNECTED_STRING = "Connected";

	/**
	 * The status interval is a double in seconds, 6.0, and there is a separate whole-number
	 * minimum gap of 2 seconds between requests.
	 */
	public static final double STATUS_UPDATE_REQUEST_INTERVAL_SECONDS = 6.0;
	public static final int MINIMUM_NUMBER_OF_SECONDS_BETWEEN_STATUS_UPDATE_REQUESTS = 2;

	/**
	 * A bare host name, with no scheme or path.
	 */
	public static final String REACHABILITY_TEST_HOSTNAME = "www.apple.com";
	// SHARED PREFERENCES
	public static final String USER_LOGGED_IN = "userLoggedIn";

	/**
	 * Preference keys for the device-cloud tokens and their expiry, plus the time the expires-in
	 * value was received.
	 */
	public static final String THINGLOGIX_REFRESH_TOKEN = "thingLogixRefreshToken";
	public static final String THINGLOGIX_ACCESS_TOKEN = "thingLogixAccessToken";
	public static final String THINGLOGIX_ACCESS_TOKEN_EXPIRES_IN = "thingLogixAccessTokenExpiresIn";
	public static final String RECEIVED_DATE_FOR_THINGLOGIX_ACCESS_TOKEN_EXPIRES_IN = "receivedDateForThingLogixAccessTokenExpiresIn";

}
