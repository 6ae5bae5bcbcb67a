package com.dorrovo.batterycharger.callback;

/**
 * Lets a fragment ask its host screen to go back to the home list or to mark a menu selection.
 */
public interface ISwitchFragment {

	void switchFragment();

	void onItemSelect(int index);

}
