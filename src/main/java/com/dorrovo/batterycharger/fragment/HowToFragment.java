package com.dorrovo.batterycharger.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Base of the tutorial pages. Each page inflates its layout into mRootView and names its image
 * view and image; this base shows the image once the view exists.
 */
public abstract class HowToFragment extends Fragment {

    protected ViewGroup mRootView;

    protected ImageView mImageView;

    protected int mImageResourceId;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mImageView.setImageResource(mImageResourceId);
    }

    public Typeface getTypeFace() {
        return Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "Eurostile-BolObl.otf");
    }
}
