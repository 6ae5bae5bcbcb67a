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

/**
 * First tutorial page: its heading font, half-height bottom panel and top image.
 */
public class HowToFragment1 extends HowToFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_how_to_1, container, false);

        TextView headingText_TextView = (TextView) mRootView.findViewById(R.id.textView);
        headingText_TextView.setTypeface(getTypeFace());

        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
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

        mImageView = (ImageView) mRootView.findViewById(R.id.top_image_view);
        mImageResourceId = R.drawable.how_to_1_image;

        return mRootView;
    }

}
