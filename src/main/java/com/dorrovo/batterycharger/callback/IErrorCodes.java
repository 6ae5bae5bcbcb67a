package com.dorrovo.batterycharger.callback;

/**
 * Error codes shared by the screens and the error callback.
 */
public interface IErrorCodes {

}
