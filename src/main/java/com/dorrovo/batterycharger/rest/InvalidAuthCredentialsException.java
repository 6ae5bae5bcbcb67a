package com.dorrovo.batterycharger.rest;

/**
 * Thrown by the requesters when a service answers 401: the credentials or tokens were refused.
 */
public class InvalidAuthCredentialsException extends Exception {

	private static final long serialVersionUID = 1L;

}
