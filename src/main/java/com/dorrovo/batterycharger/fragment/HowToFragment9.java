/*
 * Builds the how-to page whose button records that the quick start was shown and then replaces the
 * tutorial activity with the login or home screen. Inflation, heading typeface and half-height
 * sizing of the bottom area follow the same steps as the other pages.
 */
package com.dorrovo.batterycharger.fragment;

import android.app.Activity;
import android.content.Intent;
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
import com.dorrovo.batterycharger.HomeScreenActivity;
import com.dorrovo.batterycharger.HowToActivity;
import com.dorrovo.batterycharger.LoginWebActivity;
import com.dorrovo.batterycharger.util.SessionUtils;

public class HowToFragment9 extends HowToFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_how_to_9, container, false);

        TextView headingText_TextView = (TextView) mRootView.findViewById(R.id.textView);
        headingText_TextView.setTypeface(getTypeFace());

        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Posting waits until the current layout pass is over before changing layout
                // params. The listener stays registered, so this runs again after each layout; a
                // 1001 px page gives a 500 px bottom area.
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
        mImageResourceId = R.drawable.how_to_8_image;

        Button forwardButton = (Button) mRootView.findViewById(R.id.button);
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                markTutorialAsSeenAndAdvanceToNextScreen();
            }
        });

        return mRootView;
    }

    /**
     * The quick-start flag is saved before the login check, so it is recorded whichever screen
     * comes next. The fragment must be attached to a HowToActivity, or the cast fails.
     */
    public void markTutorialAsSeenAndAdvanceToNextScreen() {
        final HowToActivity parentActivity = (HowToActivity) getActivity();
        SessionUtils.getInstance(parentActivity.getApplicationContext()).setQuickStartShown();

        boolean userIsLoggedIn = false;
        // Any exception from the login check is swallowed and leaves the flag false, so a failed
        // check sends the user to the login screen.
        try {
            userIsLoggedIn = SessionUtils.getInstance(parentActivity.getApplicationContext()).isUserLoggedIn();
        }
        catch (Exception e) {}

        if (!userIsLoggedIn) {
            launchActivity(parentActivity, LoginWebActivity.class, true);
        }
        else if (userIsLoggedIn) {
            launchActivity(parentActivity, HomeScreenActivity.class, true);
        }
    }

    /**
     * Starts targetActivity from currentActivity, finishes currentActivity when asked, and then
     * sets fade animations. overridePendingTransition is called after startActivity and finish so
     * that it applies to this transition.
     */
    protected void launchActivity(Activity currentActivity, Class<? extends Activity> targetActivity, boolean finishCurrentActivity) {
        Intent launchActivityIntent = new Intent(currentActivity, targetActivity);
        currentActivity.startActivity(launchActivityIntent);
        if (finishCurrentActivity) {
            currentActivity.finish();
        }
        currentActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

}
