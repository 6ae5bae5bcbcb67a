/*
 * Shows a heading in a custom font and two image buttons. The choice button launches
 * HowToActivity, and the web button opens the website address from resources in a viewer app.
 * After each layout pass of the content view, a posted task resizes the choice button's height to
 * keep a 1325:535 ratio to the screen width. finish adds a fade transition.
 */
package com.dorrovo.batterycharger;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvaro.smartcharger.R;

public class WhichProductActivity extends BaseFragmentActivity implements View.OnClickListener {
	public final String TAG = IntroTerms1Activity.class.getSimpleName();

	private ImageButton mChoiceButton;
	private ImageButton mWebButton;
	private View mRootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_which_product);
		initComponent();
	}

	private void initComponent() {
		mChoiceButton = (ImageButton) findViewById(R.id.choice_button);
		mWebButton = (ImageButton) findViewById(R.id.web_button);
		mChoiceButton.setOnClickListener(this);
		mWebButton.setOnClickListener(this);
		TextView heading = (TextView) findViewById(R.id.heading);
		heading.setTypeface(getTypeFace());
		mRootView = findViewById(android.R.id.content);

		// The listener is never removed, so the resize is posted again after each global layout,
		// for example after a rotation.
		if (mRootView != null)
			mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					// Posting defers the resize until the current pass completes, so
					// mRootView.getWidth returns the laid-out width rather than zero.
					findViewById(android.R.id.content).post(new Runnable() {
						@Override
						public void run() {
							// Scale the button height to keep the image's 1325x535 aspect ratio
							float mRootViewWidth = mRootView.getWidth();
							RelativeLayout.LayoutParams params;
							float orignalWidth = 1325;
							float orignalHeight = 535;
							int modifiedImageHeightIpad = 0;

							params = (RelativeLayout.LayoutParams) mChoiceButton.getLayoutParams();
							// The height is the root width divided by 1325 and multiplied by 535,
							// then truncated by the int cast. For example, a width of 1080 gives
							// 1080 / 1325 * 535 ≈ 436.08, so the height becomes 436.
							modifiedImageHeightIpad = (int) (float) ((double) mRootViewWidth / orignalWidth * orignalHeight);
							params.height = modifiedImageHeightIpad;
							mChoiceButton.setLayoutParams(params);
						}
					});
				}
			});

	}

	/**
	 * Builds a new Typeface from the asset font file on every call; nothing is cached between
	 * calls.
	 */
	public Typeface getTypeFace() {
		Typeface typeFace = Typeface.createFromAsset(getApplicationContext().getAssets(),
				"Eurostile-BolObl.otf");
		return typeFace;
	}

	@SuppressLint("InflateParams")
	private void settingActionBar() {
		getActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setHomeButtonEnabled(false);
		Drawable bg = getResources().getDrawable(R.drawable.title_background_modified);
		getActionBar().setBackgroundDrawable(bg);
		View customeActionBarView = View.inflate(getApplicationContext(), R.layout.activity_title, null);
		getActionBar().setCustomView(customeActionBarView);
	}

	@Override
	public void onClick(View v) {
		// Only the two button ids act; clicks from any other view are ignored.
		int id = v.getId();
		if (id == R.id.choice_button) {
			launchNextActivity();
		} else if (id == R.id.web_button) {
			showWebSite();
		}
	}

	private void showWebSite() {
		// The address comes from the visit_website_url string resource. ACTION_VIEW lets any app
		// that handles that URI open it.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.visit_website_url)));
		startActivity(i);
	}

	private void launchNextActivity() {
		launchActivity(this, HowToActivity.class, true);
	}

	@Override
	public void finish() {
		super.finish();
		// overridePendingTransition must follow super.finish to replace the default exit animation
		// with the fades.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
}
