/*
 * Shows an AboutFragment chosen by the "about" intent extra inside about_content_container, under
 * a custom action bar whose back icon closes the screen. onCreate sets the layout first, because
 * the fragment transaction needs the container view, then builds the action bar, then reads the
 * extra and adds the fragment. Each exit path calls finish(), which adds a fade transition.
 */
package com.dorrovo.batterycharger;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.valvaro.smartcharger.R;
import com.dorrovo.batterycharger.fragment.AboutFragment;

public class AboutContentActivity extends BaseFragmentActivity implements View.OnClickListener {

	private ActionBar mActionBar;
	String mSelection;
	Fragment mFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_content);
		settingActionBar();
		setSelection(getIntentData());
	}

	private String getIntentData() {
		Intent intent = getIntent();
		String mSection = intent.getStringExtra("about");
		return mSection;
	}

	@Override
	public void onClick(View v) {
		// The back icon inflated in settingActionBar is the only view in this class that registers
		// this listener, so any other id does nothing.
		if (v.getId() == R.id.imageViewMenu) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Calling finish() here routes back navigation through the override below, so it gets the
		// same fade as the back icon.
		super.onBackPressed();
		finish();
	}

	private void setSelection(String selection) {

		mFragment = new AboutFragment();
		Bundle bundle = new Bundle();

		// Only TERMS_CONDITION and ACKNOWLEDGEMENT fill the bundle; any other string leaves it
		// empty, and the fragment is still added with no "about" argument.
		switch (selection) {
		case "TERMS_CONDITION":
			bundle.putString("about", AboutFragment.ABOUT_SUB_SELECTION.TERMS_CONDITION.toString());
			break;

		case "ACKNOWLEDGEMENT":
			bundle.putString("about", AboutFragment.ABOUT_SUB_SELECTION.ACKNOWLEDGEMENT.toString());
			break;
		}
		mFragment.setArguments(bundle);
		addFragment(mFragment);
	}

	private void addFragment(Fragment fragmentToAdd) {
		if (fragmentToAdd != null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(R.id.about_content_container, fragmentToAdd);
			fragmentTransaction.commit();
		} else {
			new Throwable("null fragment");
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Must come after super.finish() so the fade pair replaces the default exit animation.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	private void settingActionBar() {
		mActionBar = getActionBar();
		// Passing 0 with the DISPLAY_SHOW_HOME mask clears only that flag and leaves the other
		// display options unchanged.
		mActionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setHomeButtonEnabled(false);
		Drawable titleBackground = getResources().getDrawable(R.drawable.title_background_modified);
		mActionBar.setBackgroundDrawable(titleBackground);

		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View mCustomView = mInflater.inflate(R.layout.activity_title, null);
		ImageView homeUpIcon = (ImageView) mCustomView.findViewById(R.id.imageViewMenu);
		homeUpIcon.setImageResource(R.drawable.ic_action_back);
		homeUpIcon.setOnClickListener(this);
		mActionBar.setCustomView(mCustomView);

	}
}
