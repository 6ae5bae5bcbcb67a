/*
 * Draws a horizontal row of filled circles, one per color in a resource color array, centred
 * vertically in the view. Each onDraw picks a radius in dp from the device class reported by
 * BatteryChargerUtility and converts it to pixels. It then places the circles three radii apart,
 * starting eight radii left of centre.
 */
package com.dorrovo.batterycharger.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.valvaro.smartcharger.R;
import com.dorrovo.batterycharger.util.BatteryChargerUtility;

public class TemperatureRange extends View {
    private Context mContext;
    /**
     * The length of this array sets how many circles are drawn.
     */
    private int[] mColor;
    private Paint paint;
    private int mRadius;
    private int mCircleRadius;

    public TemperatureRange(Context context) {
        super(context);
        mContext = context;
        mColor = mContext.getResources().getIntArray(R.array.color_array);
        paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int posX = 0;

        int width = getWidth();
        int height = getHeight();
        int centerVertical = height / 2;

        setRadius();
        // mRadius is in dp, so 6 at density 1.5 gives 9 pixels.
        mCircleRadius = (int) (getResources().getDisplayMetrics().density * mRadius);
        int centerHorizontal = width / 2;
        // With width 300 and a 9 px radius the centre is 150, so the circles fall at 78, 105, 132,
        // 159, 186, 213 and so on.
        posX = centerHorizontal - (mCircleRadius * 8);

        for (int i = 0; i < mColor.length; i++) {

            paint.setColor(mColor[i]);

            // Index 3 sits one radius right of centre, the same spot that the three-radius step
            // after index 2 reaches.
            if (i == 3) {
                posX = centerHorizontal + mCircleRadius;
                canvas.drawCircle(posX, centerVertical, mCircleRadius, paint);
            }

            if (i < 3) {
                canvas.drawCircle(posX, centerVertical, mCircleRadius, paint);
                posX += mCircleRadius * 3;
            }

            if (i > 3) {
                posX += mCircleRadius * 3;
                canvas.drawCircle(posX, centerVertical, mCircleRadius, paint);
            }

        }
    }

    private void setRadius() {
         // Only case 0 reads a dimension resource. The other cases are fixed dp counts, and any
         // other value falls back to 3.
         switch(BatteryChargerUtility.whichDevice(mContext)){
            case 0 : mRadius = (int) getResources().getDimension(R.dimen.circle_temp_rad);
                break;

            case 1 : mRadius = 6;
                break;

            case 2 : mRadius = 7;
                break;

            default: mRadius = 3;
        }
    }
}
