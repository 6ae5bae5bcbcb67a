/*
 * Second screen of the intro terms flow, opened when the first terms screen is agreed to: it shows
 * the bundled Terms of Use page with agree and disagree buttons under a heading in a custom font.
 * onCreate sets the layout first, then configures the action bar, wires the views and loads the
 * page. Agreeing records in SessionUtils that the first-launch terms were accepted and opens
 * WhichProductActivity. Disagreeing shows a non-cancelable notice and stays here.
 */
package com.dorrovo.batterycharger;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvaro.smartcharger.R;
import com.dorrovo.batterycharger.util.SessionUtils;

public class IntroTerms2Activity extends BaseFragmentActivity implements
		OnClickListener {

	public final String TAG = IntroTerms1Activity.class.getSimpleName();
	private WebView mTermsCondition;
	private Button mAgreeButton;
	private Button mDisagreeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro_tc_2);
		settingActionBar();
		initComponent();
		setWebpage();
	}

	private void initComponent() {
		// The tou_ ids differ from the tos_ ids of the first terms screen, so each screen binds to
		// its own layout's views.
		mTermsCondition = (WebView) findViewById(R.id.tou_webview);
		mAgreeButton = (Button) findViewById(R.id.tou_agree_button);
		mDisagreeButton = (Button) findViewById(R.id.tou_disagree_button);
		mAgreeButton.setOnClickListener(this);
		mDisagreeButton.setOnClickListener(this);
		TextView heading = (TextView) findViewById(R.id.tc2_heading);
		Typeface typeface = getTypeFace();
		heading.setTypeface(typeface);
	}

	public Typeface getTypeFace() {
		AssetManager assets = getApplicationContext().getAssets();
		Typeface typeface = Typeface.createFromAsset(assets,
				"Eurostile-BolObl.otf");
		return typeface;
	}

	private void setWebpage() {
		// The page comes from the app's bundled assets; only its horizontal scroll bar is turned
		// off.
		mTermsCondition.loadUrl("file:///android_asset/intro_terms_of_use.html");
		mTermsCondition.setHorizontalScrollBarEnabled(false);
	}

	@SuppressWarnings("deprecation")
	private void settingActionBar() {
		// Same bar setup as the first terms screen: no home icon or title, just the inflated title
		// layout with its menu icon hidden.
		getActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setHomeButtonEnabled(false);
		Drawable background = getResources().getDrawable(
				R.drawable.title_background_modified);
		getActionBar().setBackgroundDrawable(background);
		View view = View.inflate(getApplicationContext(), R.layout.activity_title, null);
		ImageView menu = (ImageView) view.findViewById(R.id.imageViewMenu);
		menu.setVisibility(View.INVISIBLE);
		getActionBar().setCustomView(view);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tou_agree_button:
			launchNextActivity();
			break;
		case R.id.tou_disagree_button:
			showErrorAlert();
			break;
		}
	}

	private void launchNextActivity() {
		// The acceptance flag is stored before the next screen launches, so within this flow it is
		// set only after agreeing on both terms screens.
		SessionUtils.getInstance(getApplicationContext()).setAcceptedFirstLaunchTerms(true);
		launchActivity(IntroTerms2Activity.this, WhichProductActivity.class,
				true);
	}

	private void showErrorAlert() {
		TextView msgText = new TextView(this);
		msgText.setText("Installation and use of this application requires acceptance of the Terms of Use.");
		int padding = (int) getResources()
				.getDimension(R.dimen.padding_text);
		msgText.setPadding(padding, padding, padding, padding);
		msgText.setGravity(Gravity.CENTER);
		float textSize = getResources().getDimension(
				R.dimen.dialog_message_text_size);
		msgText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so back presses and outside touches don't dismiss it; OK closes it and
		// leaves the user on this screen to agree.
		builder.setCancelable(false);
		builder.setView(msgText);
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		builder.show();
	}
	
	@Override
	public void finish() { 
	    // Fade transition applied on every finish, matching the first terms screen.
	    super.finish(); 
	    overridePendingTransition(R.anim.fade_in, R.anim.fade_out); 
	} 
}
