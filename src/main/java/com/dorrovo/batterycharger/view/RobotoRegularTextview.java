package com.dorrovo.batterycharger.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoRegularTextview extends TextView {

	public RobotoRegularTextview(Context context) {
		super(context);
	}
	
	public RobotoRegularTextview(Context context, AttributeSet attr) {
        // The layout constructor comes through the three-argument one, so views inflated from XML
        // get the font too.
        this(context, attr, 0);
    }
	
	public RobotoRegularTextview(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "Roboto-Regular.ttf"), Typeface.NORMAL);
    }

}
