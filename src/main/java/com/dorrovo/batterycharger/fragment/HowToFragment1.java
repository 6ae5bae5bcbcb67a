package com.dorrovo.batterycharger.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvaro.smartcharger.R;

/**
 * First tutorial page: its heading font and top image. Its layout gives the bottom panel half
 * the height.
 */
public class HowToFragment1 extends HowToFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_how_to_1, container, false);

        TextView headingText_TextView = (TextView) mRootView.findViewById(R.id.textView);
        headingText_TextView.setTypeface(getTypeFace());

        mImageView = (ImageView) mRootView.findViewById(R.id.top_image_view);
        mImageResourceId = R.drawable.how_to_1_image;

        return mRootView;
    }

}
