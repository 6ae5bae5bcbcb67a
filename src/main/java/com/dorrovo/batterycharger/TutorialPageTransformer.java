package com.dorrovo.batterycharger;

import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.valvaro.smartcharger.R;

/**
 * Position runs from -1 (page left of center) through 0 (centered) to 1 (right). Only the page's
 * top image is transformed, not the page itself.
 */
public class TutorialPageTransformer implements ViewPager.PageTransformer {
	
	private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View view, float position) {
        ImageView imageView = (ImageView) view.findViewById(R.id.top_image_view);
        int pageWidth = view.getWidth();

		if (position < -1) { // [-Infinity,-1)
			// This page is way off-screen to the left.
			imageView.setAlpha(0);

		} else if (position <= 0) { // [-1,0]
			// Use the default slide transition when moving to the left page
			imageView.setAlpha(1);
			// These reset values matter because a page that was on the right would otherwise keep
			// its faded, shrunken image.
			imageView.setTranslationX(0);
			imageView.setScaleX(1);
			imageView.setScaleY(1);

		} else if (position <= 1) { // (0,1]
			// Fade the page out.
			imageView.setAlpha(1 - position);

			// Counteract the default slide transition
			imageView.setTranslationX(pageWidth * -position);

			// Scale the page down (between MIN_SCALE and 1)
			float scaleFactor = MIN_SCALE
					+ (1 - MIN_SCALE) * (1 - Math.abs(position));
			// At position 0.5 the image has alpha 0.5, translation of minus half the page width,
			// and scale 0.75 + 0.25 × 0.5 = 0.875.
			imageView.setScaleX(scaleFactor);
			imageView.setScaleY(scaleFactor);

		} else { // (1,+Infinity]
			// This page is way off-screen to the right.
			imageView.setAlpha(0);
		}
    }

	/**
	 * Same curve as transformPage, but applied to the whole page view, and it logs each position.
	 */
	public void xtransformPage(View view, float position) {
		String TAG = "XXX";
		Log.e(TAG, "transformPage, position = "+position);
		int pageWidth = view.getWidth();

		if (position < -1) { // [-Infinity,-1)
			// This page is way off-screen to the left.
			view.setAlpha(0);

		} else if (position <= 0) { // [-1,0]
			// Use the default slide transition when moving to the left page
			view.setAlpha(1);
			view.setTranslationX(0);
			view.setScaleX(1);
			view.setScaleY(1);

		} else if (position <= 1) { // (0,1]
			// Fade the page out.
			view.setAlpha(1 - position);

			// Counteract the default slide transition
			view.setTranslationX(pageWidth * -position);

			// Scale the page down (between MIN_SCALE and 1)
			float scaleFactor = MIN_SCALE
					+ (1 - MIN_SCALE) * (1 - Math.abs(position));
			view.setScaleX(scaleFactor);
			view.setScaleY(scaleFactor);

		} else { // (1,+Infinity]
			// This page is way off-screen to the right.
			view.setAlpha(0);
		}
	}

}
