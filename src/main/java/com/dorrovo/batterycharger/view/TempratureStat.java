package com.dorrovo.batterycharger.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The coloured status dot beside a value: a filled circle in the colour setColor gives.
 */
public class TempratureStat extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TempratureStat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColor(int color) {
		paint.setColor(color);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
	}
}
