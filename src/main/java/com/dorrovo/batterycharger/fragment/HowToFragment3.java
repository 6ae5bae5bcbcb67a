/*
 * Builds the how-to page whose button opens the system Settings screen. The heading gets the
 * shared typeface, and after layout the bottom area is set to half the page height.
 */
package com.dorrovo.batterycharger.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvaro.smartcharger.R;

public class HowToFragment3 extends HowToFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_how_to_3, container, false);

        TextView headingText_TextView = (TextView) mRootView.findViewById(R.id.textView);
        headingText_TextView.setTypeface(getTypeFace());

        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Posting waits until the current layout pass is over before changing layout
                // params. The listener stays registered, so this runs again after each layout. A
                // 1280 px page gives a 640 px bottom area, and an odd height such as 1281 px also
                // gives 640 px.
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

        Button openSettingsButton = (Button) mRootView.findViewById(R.id.open_settings_button);
        openSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SETTINGS opens the device's main Settings screen. Request code 0 is
                // passed, and nothing in this class reads a result for it.
                Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
                startActivityForResult(settingsIntent, 0);
            }
        });

        // Only stores the image view and drawable id; no image is set on the view in this method.
        mImageView = (ImageView) mRootView.findViewById(R.id.top_image_view);
        mImageResourceId = R.drawable.how_to_2_image;

        return mRootView;
    }

}
