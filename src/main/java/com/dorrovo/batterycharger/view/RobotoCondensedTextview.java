package com.dorrovo.batterycharger.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valvaro.smartcharger.R;

public class RobotoCondensedTextview extends TextView {
	public RobotoCondensedTextview(Context context) {
        super(context);
    }
	
	public RobotoCondensedTextview(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }
	
	public RobotoCondensedTextview(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        // The layout constructor comes through here, so views inflated from XML get the font and
        // scaling too.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/RobotoCondensed-Bold.ttf"), Typeface.NORMAL);
        // getDimension returns a density-scaled value, so the scale factor differs by screen.
        setTextScaleX(getResources().getDimension(R.dimen.textview_text_scaling_size));
	}
}
