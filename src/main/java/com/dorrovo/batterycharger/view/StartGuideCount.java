package com.dorrovo.batterycharger.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.valvaro.smartcharger.R;

import java.util.Locale;

/**
 * Draws the count in white inside a white outlined circle, on a black background.
 */
public class StartGuideCount extends View {

	private Context context;
	private Paint circlePaint;
	/** The width and height of the view */
	private int width, height;
	private Paint textPaint;
	private Rect countBounds;
	private float textHeight, textWidth;
	private int count;

	public StartGuideCount(Context context) {
		this(context, null);
	}

	public StartGuideCount(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		getAttributeValur(attrs);
	}

	public StartGuideCount(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
		getAttributeValur(attrs);
	}

	private void init(Context context) {
		this.context = context;
		initCirclePaint();
		initTextPaint();
	}

	/**
	 * Initialize the paint object for drawing the central circle.
	 */
	public void initCirclePaint() {
		circlePaint = new Paint();
		circlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setStrokeWidth(2);
		circlePaint.setColor(Color.WHITE);
		circlePaint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * Initialize the paint object for drawing the text that will be displayed
	 * in the central circle.
	 */
	public void initTextPaint() {
		textPaint = new Paint();
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(getTextSize());
		countBounds = new Rect();
	}

	private float getTextSize() {
		TypedValue textSize = new TypedValue();
		getResources().getValue(R.dimen.count_text_size, textSize, true);

		return textSize.getFloat();
	}

	/**
	 * Stores the text's width and height for centring, and returns the input so it can be used
	 * inline in drawText.
	 */
	public String setString(String count) {
		textPaint.getTextBounds(count, 0, count.length(), countBounds);
		textWidth = textPaint.measureText(count);
		textHeight = countBounds.height();
		return count;
	}

	private void getAttributeValur(AttributeSet attrs) {
		TypedArray attr = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.StartGuideCount, 0, 0);

		try {
			// The count is 0 when the attribute is unset.
			count = attr.getInteger(R.styleable.StartGuideCount_count, 0);
		} finally {
			attr.recycle();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The size just measured, so the first draw already has it.
		width = getMeasuredWidth();
		height = getMeasuredHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawColor(Color.BLACK);
		/**
		 * Draw text in start count view
		 */
		canvas.drawText(setString(String.format(Locale.ENGLISH, "%d", count)),
				getTextX(textWidth), getTextY(textHeight), textPaint);

		// The radius is a third of the width, using integer division: a width of 200 gives 66.
		canvas.drawCircle(width / 2, height / 2, width / 3, circlePaint);
	}

	/**
	 * Calculate the x co-ordinate of the string so that it can be in center
	 * 
	 * @param stringWidth
	 *            Width of the the string.
	 * @return x coordinate
	 */
	public float getTextX(float stringWidth) {
		// A width of 200 and a text width of 40 give x = 80.
		return (width / 2) - (stringWidth / 2);
	}

	/**
	 * Calculate the y co-ordinate of the string so that it can be in center
	 * 
	 * @param stringHeight
	 *            Height of the the string.
	 * @return y coordinate
	 */
	public float getTextY(float stringHeight) {
		// drawText's y is the baseline, so adding half the text height centres the glyphs: a
		// height of 200 and a text height of 30 give 115.
		return (height / 2) + (stringHeight / 2);
	}
}
