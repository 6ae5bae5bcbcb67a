package com.dorrovo.batterycharger.upgrade;

/**
 * Result codes of a firmware upgrade.
 */
public interface IUpgradeResultCode {

}
