package com.dorrovo.batterycharger.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoMediumTextview extends TextView {

	public RobotoMediumTextview(Context context) {
		super(context);
	}
	
	public RobotoMediumTextview(Context context, AttributeSet attr) {
        // Calls TextView's constructor directly, so the font below is not applied on this path.
        super(context, attr, 0);
    }
	
	public RobotoMediumTextview(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        // The font is set only here, on the three-argument path.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "Roboto-Medium.ttf"));
	}

}
