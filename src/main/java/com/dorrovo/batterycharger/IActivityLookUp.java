/*
 * Collects layout resource ids for several screens as interface constants, so code that implements
 * or references this interface can name a screen's layout through one shared set of values.
 */
package com.dorrovo.batterycharger;

import com.valvaro.smartcharger.R;

public interface IActivityLookUp {

	public final int ACTIVITY_SPLASH_SCREEN = R.layout.activity_splash_screen;
	public final int ACTIVITY_QUICK_START_GUIDE = R.layout.activity_quick_start;
	public final int ACTIVITY_LOGIN_SCREEN = R.layout.activity_login;
	public final int ACTIVITY_LOGIN_2_SCREEN = R.layout.activity_login_2;
	public final int ACTIVITY_FORGOT_PASSWORD_SCREEN = R.layout.activity_forgot_password;
	public final int ACTIVITY_ADD_DEVICE = R.layout.activity_add_charger;
	public final int ACTIVITY_RESET_PASSWORD_SCREEN = R.layout.activity_reset_password;

}
