/*
 * Builds the how-to page whose button opens a web address in a browser. The heading gets the
 * shared typeface, and after layout the bottom area is set to half the page height.
 */
package com.dorrovo.batterycharger.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvaro.smartcharger.R;

public class HowToFragment6 extends HowToFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_how_to_6, container, false);

        TextView headingText_TextView = (TextView) mRootView.findViewById(R.id.textView);
        headingText_TextView.setTypeface(getTypeFace());

        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Posting waits until the current layout pass is over before changing layout
                // params. The listener stays registered, so this runs again after each layout. A
                // 1001 px page gives a 500 px bottom area because integer division drops the
                // remainder.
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

        Button launchWebBrowserButton = (Button) mRootView.findViewById(R.id.launch_web_browser_button);
        launchWebBrowserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The address comes from the system property smartcharger.charger.setup.url, or
                // from a fixed default when that property is unset. The parsed Uri is handed to
                // whichever app handles ACTION_VIEW for it.
                Intent httpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(System.getProperty("smartcharger.charger.setup.url", "http://172.18.0.1"))));
                startActivity(httpIntent);
            }
        });

        // Only stores the image view and drawable id; no image is set on the view in this method.
        mImageView = (ImageView) mRootView.findViewById(R.id.top_image_view);
        mImageResourceId = R.drawable.how_to_5_image;

        return mRootView;
    }

}
