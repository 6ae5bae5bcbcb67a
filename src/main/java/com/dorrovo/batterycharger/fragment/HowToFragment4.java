/*
 * Builds one page of the how-to sequence from its layout and gives the heading the shared
 * typeface. After layout, a listener makes the bottom area half as tall as the page.
 */
package com.dorrovo.batterycharger.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvaro.smartcharger.R;

public class HowToFragment4 extends HowToFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_how_to_4, container, false);

        TextView headingText_TextView = (TextView) mRootView.findViewById(R.id.textView);
        headingText_TextView.setTypeface(getTypeFace());

        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Posting waits until the current layout pass is over before changing layout
                // params. The listener is never removed, so this repeats after each layout. A 1001
                // px page gives a 500 px bottom area because integer division drops the remainder.
                mRootView.post(new Runnable() {
                    @Override
                    public void run() {
                        int totalHeight = mRootView.getHeight();
                        int halfHeight = totalHeight / 2;
                        RelativeLayout bottomLayout = (RelativeLayout) mRootView.findViewById(R.id.bottom_view);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
                        layoutParams.height = halfHeight;
                        bottomLayout.setLayoutParams(layoutParams);
                    }
                });
            }
        });

        // Only stores the image view and drawable id; no image is set on the view in this method.
        mImageView = (ImageView) mRootView.findViewById(R.id.top_image_view);
        mImageResourceId = R.drawable.how_to_3_image;

        return mRootView;
    }

}
