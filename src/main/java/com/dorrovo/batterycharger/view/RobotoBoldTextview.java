/*
 * Text view that draws its text in the bold Roboto face, loaded from the app assets when built
 * from code.
 */
package com.dorrovo.batterycharger.view;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class RobotoBoldTextview extends TextView {

	public RobotoBoldTextview(Context context) {
		super(context);
		
		setTypeface(Typeface.createFromAsset(getContext().getAssets(), "Roboto-Bold.ttf"), Typeface.NORMAL);
	}

}
