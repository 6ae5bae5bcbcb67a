/*
 * Text view that draws its text in the light Roboto face, loaded from the app assets when built
 * from code.
 */
package com.dorrovo.batterycharger.view;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class RobotoLightTextview extends TextView {

	public RobotoLightTextview(Context context) {
		super(context);
		
		setTypeface(Typeface.createFromAsset(getContext().getAssets(), "Roboto-Light.ttf"), Typeface.NORMAL);
	}
}
