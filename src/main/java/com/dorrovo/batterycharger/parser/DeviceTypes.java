package com.dorrovo.batterycharger.parser;

/**
 * Marks the classes that work with the device types parsed from the device cloud.
 */
public interface DeviceTypes {

}
