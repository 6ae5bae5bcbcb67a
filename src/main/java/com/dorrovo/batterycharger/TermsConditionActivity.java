/*
 * Shows the terms and conditions from a bundled HTML asset in a WebView with text autosizing. The
 * action bar is replaced by a custom title view whose back icon closes the screen. onCreate sets
 * the content view first, so the WebView lookup finds its view. The icon and the back key both end
 * in finish, which adds a fade transition.
 */
package com.dorrovo.batterycharger;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.valvaro.smartcharger.R;

public class TermsConditionActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	public final String TAG = TermsConditionActivity.class.getSimpleName();

	private WebView mTermsCondition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms_and_condition);
		settingActionBar();
		initComponent();
		setWebpage();
	}

	private void initComponent() {
		mTermsCondition = (WebView) findViewById(R.id.terms_and_condition_content);
		mTermsCondition.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
	}
	private void setWebpage() {
		mTermsCondition.loadUrl("file:///android_asset/terms_condition.html");
	}

	/**
	 * Hides the home icon and title and shows the inflated activity_title layout as a custom view,
	 * with its imageViewMenu icon set to a back arrow and its clicks sent to this activity.
	 */
	private void settingActionBar() {
		getActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setHomeButtonEnabled(false);

		Drawable background = getResources().getDrawable(
				R.drawable.title_background_modified);

		getActionBar().setBackgroundDrawable(background);

		View cView = View
				.inflate(getApplicationContext(), R.layout.activity_title, null);

		ImageView mImageView = (ImageView) cView
				.findViewById(R.id.imageViewMenu);
		mImageView.setImageResource(R.drawable.ic_action_back);
		mImageView.setOnClickListener(this);

		getActionBar().setCustomView(cView);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.imageViewMenu:
			finish();
			break;

		}

	}
	/**
	 * The fade animations are set right after super.finish so they replace the default exit
	 * transition.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
}
