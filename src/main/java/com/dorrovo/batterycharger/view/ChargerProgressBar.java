/*
 * Draws a circular charge indicator. It fills a disc with a colour gradient chosen by percentage
 * (greens at 80 or above, orange-red below) and overlays it with a black-to-transparent gradient
 * whose stop tracks the percentage. A white inner disc covers the middle so only a ring shows, and
 * the percentage text sits centred. In offline mode the ring is drawn as for 0%, while the text
 * still shows the stored percentage. Both gradients are rebuilt from the current size and
 * percentage on every draw. The setters do not redraw, and invalidate is overridden to post the
 * repaint through a Handler.
 */
package com.dorrovo.batterycharger.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.valvaro.smartcharger.R;

import java.util.Locale;

public class ChargerProgressBar extends View {

	private final String	TAG								= ChargerProgressBar.class
																	.getSimpleName();

	private LinearGradient	mInnerCircleGradient;

	private LinearGradient	mOuterCircleGradient;

	private Paint			mPaintGradientCircle;

	private Paint			mPaintProgressCircle;

	private Paint			mPaintInnerCircle;

	private Paint			mPaintPercentageText;

	/**
	 * Not clamped; values outside 0–100 feed straight into the stop positions in getProgressFloat.
	 */
	private int				mPercenatge;

	/**
	 * Ring width in pixels (the dimen times display density), subtracted from the outer radius.
	 */
	private float			mInnerCircleRadius;

	private boolean			mOnline;

	/**
	 * Zero until onSizeChanged first runs, so circles drawn earlier have zero radius.
	 */
	private int				measureWidth, measureHeight;

	/**
	 * Bound to the looper of the thread that constructs the view; invalidate posts here.
	 */
	private Handler			mDrawHandler					= new Handler();

	public ChargerProgressBar(Context context) {
		this(context, null);
	}

	public ChargerProgressBar(Context context, AttributeSet attr) {
		super(context, attr);
		init(context, attr);
	}

	private void init(Context context, AttributeSet attr) {
		mPaintGradientCircle = new Paint();
		mPaintProgressCircle = new Paint();
		mPaintInnerCircle = new Paint();
		mPaintPercentageText = new Paint();

		mPaintGradientCircle.setFlags(Paint.ANTI_ALIAS_FLAG);
		mPaintProgressCircle.setFlags(Paint.ANTI_ALIAS_FLAG);
		mPaintInnerCircle.setFlags(Paint.ANTI_ALIAS_FLAG);
		mPaintPercentageText.setFlags(Paint.ANTI_ALIAS_FLAG);

		setRadius();

		getAttr(context, attr);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		super.onSizeChanged(w, h, oldw, oldh);
		measureWidth = w;
		measureHeight = h;

	}

	/**
	 * Own content is drawn before super.onDraw, so anything the base class paints lands on top.
	 */
	protected void onDraw(Canvas canvas) {
		drawChargerProgress(canvas);
		super.onDraw(canvas);
	}

	/**
	 * Both gradient discs share radius width/3 (integer division), and the white disc is smaller
	 * by the ring width; at width 300 and an 8 px ring, that gives radii 100 and 92.
	 */
	private void drawChargerProgress(Canvas canvas) {
		if (isOnline())
			setOnlineGradient();
		else {
			setOfflineGradient();
		}

		setLayerType(View.LAYER_TYPE_HARDWARE, null);

		mPaintGradientCircle.setDither(true);
		mPaintProgressCircle.setDither(true);

		mPaintGradientCircle.setShader(mInnerCircleGradient);
		mPaintProgressCircle.setShader(mOuterCircleGradient);

		mPaintInnerCircle.setColor(Color.parseColor("#FFFFFF"));

		canvas.drawCircle(measureWidth / 2, measureHeight / 2, measureWidth / 3,
				mPaintGradientCircle);

		canvas.drawCircle(measureWidth / 2, measureHeight / 2, measureWidth / 3,
				mPaintProgressCircle);

		canvas.drawCircle(measureWidth / 2, measureHeight / 2, measureWidth / 3
				- mInnerCircleRadius, mPaintInnerCircle);
		
	
		drawPercentage(canvas, mPaintPercentageText, getPercenatge());

	}
	
	public void drawPercentage(Canvas canvas, Paint textPaint, int percent) {
	    String text = String.format(Locale.ENGLISH, "%d", percent) + "%";
	    textPaint.setColor(Color.BLACK);
	    textPaint.setTextAlign(Paint.Align.CENTER);
	    textPaint.setTextSize(getValuefromResources(R.dimen.percentage_size));
	    // offset from the vertical centre to the text baseline
	    float textBaseline = textPaint.descent() - textPaint.ascent();
	    float textOffset = textBaseline /2 - textPaint.descent();
	    RectF bounds = new RectF(0, 0, measureWidth, measureHeight);
	    canvas.drawText(text, bounds.centerX(), bounds.centerY() + textOffset, textPaint);
	}

	private void setOnlineGradient() {
		// Spans 2 × gradient_height vertically about the centre, using the raw, unscaled dimen
		// value; MIRROR reflects the colours beyond that band.
		mInnerCircleGradient = new LinearGradient(measureWidth / 2,
				(measureHeight / 2)
						- getValuefromRes(R.dimen.gradient_height), measureWidth
						/ 2, (measureHeight / 2)
						+ getValuefromRes(R.dimen.gradient_height),
				getGradientColor(getPercenatge()),
				getColorDistribution(getPercenatge()), Shader.TileMode.MIRROR);

		// Spans the outer circle from top to bottom, so the stop positions map onto its height.
		mOuterCircleGradient = new LinearGradient(measureWidth / 2,
				(measureHeight / 2) - measureWidth / 3, measureWidth / 2,
				(measureHeight / 2) + measureWidth / 3, getProgressGradientColor(),
				getProgressFloat(getPercenatge()), Shader.TileMode.MIRROR);

	}

	private void setOfflineGradient() {
		mInnerCircleGradient = new LinearGradient(measureWidth / 2,
				(measureHeight / 2)
						- getValuefromRes(R.dimen.gradient_height), measureWidth
						/ 2, (measureHeight / 2)
						+ getValuefromRes(R.dimen.gradient_height),
				getGradientColor(0), getColorDistribution(0), Shader.TileMode.MIRROR);

		mOuterCircleGradient = new LinearGradient(measureWidth / 2,
				(measureHeight / 2) - measureWidth / 3, measureWidth / 2,
				(measureHeight / 2) + measureWidth / 3, getProgressGradientColor(),
				getProgressFloat(0), Shader.TileMode.MIRROR);
	}

	private int[] getProgressGradientColor() {
		return new int[] { Color.BLACK, Color.TRANSPARENT };
	}

	/**
	 * The threshold is inclusive: 80 gives the three greens and 79 the two warm colours.
	 */
	private int[] getGradientColor(int percentage) {
		if (percentage >= 80)
			return new int[] { 0xff1CAF4D, 0xffA8D050, 0xffC8DF90 };
		else
			return new int[] { 0xfff16531, 0xffc4122f };

	}

	/**
	 * Returns the same number of positions as getGradientColor returns colours for the same
	 * percentage, which LinearGradient requires.
	 */
	private float[] getColorDistribution(int percentage) {
		if (percentage >= 80)
			return new float[] {
					getValuefromRes(R.dimen.dark_green_proportion),
					getValuefromRes(R.dimen.light_green_proportion),
					getValuefromRes(R.dimen.faint_green_proportion) };
		else
			return new float[] { getValuefromRes(R.dimen.orange_proportion),
					getValuefromRes(R.dimen.red_proportion) };
	}

	/**
	 * At 45 the stops are 0.50 and 0.57: black covers the top half, fades out by 0.57, and the
	 * colour below shows.
	 */
	private float[] getProgressFloat(float percentage) {

		float[] copy = new float[2];
		copy[0] = (float) (0.95 - (percentage / 100));
		copy[1] = (float) (copy[0] + 0.07);

		// 100 puts both stops at 0 so the overlay is fully transparent; 0 puts both at 1 so the
		// ring is fully black.
		if (percentage == 100) {
			copy[0] = 0.0f;
			copy[1] = 0.0f;
		}
		if (percentage == 0) {
			copy[0] = 1.0f;
			copy[1] = 1.0f;
		}
		return copy;
	}

	private void getAttr(Context context, AttributeSet attr) {

		TypedArray attributeArray = context.getTheme()
				.obtainStyledAttributes(attr, R.styleable.ChargerProgressBar,
						0, 0);
		try {

			// If the attribute is absent the percentage starts at 0, and recycle runs even if
			// reading fails.
			setPercenatge(attributeArray.getInteger(R.styleable.ChargerProgressBar_chargerPercentage, 0));

		} finally {
			attributeArray.recycle();
		}
	}

	private void setRadius() {

		mInnerCircleRadius = getValuefromResources(R.dimen.inner_circle_radius);
	}

	/**
	 * Returns the resource's raw float without density scaling; used for gradient offsets and stop
	 * proportions.
	 */
	protected float getValuefromRes(int dimenid) {
		TypedValue valueRe = new TypedValue();
		getResources().getValue(dimenid, valueRe, true);
		return valueRe.getFloat();
	}

	/**
	 * Scaled to pixels: a value of 4 at density 2.0 gives 8.
	 */
	protected float getValuefromResources(int dimenid) {
		TypedValue valueRe = new TypedValue();
		getResources().getValue(dimenid, valueRe, true);
		return getResources().getDisplayMetrics().density * valueRe.getFloat();
	}

	public Runnable invalidateRunnnable = new Runnable() {

		@Override
		public void run() {
			// Calls View's invalidate directly, because calling the override here would post again
			// and loop.
			ChargerProgressBar.super.invalidate();
			requestLayout();

		}
	};

	/**
	 * Posting lets callers on any thread request a redraw; the repaint happens later on the
	 * handler's thread.
	 */
	public void invalidate() {
		mDrawHandler.post(invalidateRunnnable);
	}

	public int getPercenatge() {
		return mPercenatge;
	}

	/**
	 * Does not redraw; call invalidate afterwards to show the new value.
	 */
	public void setPercenatge(int percentage) {
		this.mPercenatge = percentage;
	}

	public boolean isOnline() {
		return mOnline;
	}

	/**
	 * Takes effect only on the next draw, so invalidate must follow.
	 */
	public void setOnline(boolean mOnline) {
		this.mOnline = mOnline;
	}

}
