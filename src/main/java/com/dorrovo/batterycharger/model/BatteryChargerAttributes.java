package com.dorrovo.batterycharger.model;

/**
 * Marks the classes that work with the charger's cloud attributes.
 */
public interface BatteryChargerAttributes {

}
