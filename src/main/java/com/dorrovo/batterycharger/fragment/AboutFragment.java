/*
 * Shows one of three about screens, chosen by the "about" argument: a company page with contact
 * details and links, or the terms or acknowledgement HTML loaded from assets into a WebView.
 * onCreateView turns the argument into mSelection before inflating, and onViewCreated then binds
 * views, fills in the version, toggles which block is visible and applies the heading font.
 * onClick routes taps: the terms and acknowledgement links reopen AboutContentActivity with the
 * matching selection name, while the other links hand a URL or phone number to ACTION_VIEW or
 * ACTION_DIAL intents.
 */
package com.dorrovo.batterycharger.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvaro.smartcharger.BatteryChargerApplication;
import com.valvaro.smartcharger.R;
import com.dorrovo.batterycharger.AboutContentActivity;
import com.dorrovo.batterycharger.util.CheckNewReleaseUtility;

public class AboutFragment extends Fragment implements View.OnClickListener {

    private final String TAG = AboutFragment.class.getSimpleName();
    private TextView mVersion, mHeading;
    private WebView mWebview;
    /**
     * Must be set by setSelection before onViewCreated runs, because the switch there throws
     * NullPointerException on a null value.
     */
    private ABOUT_SUB_SELECTION mSelection;
    private TextView mTermsCondition, mAcknowledgement, mPrivacyPolicy, mCaliforniaPrivacyPolicy,
            mShopYourWayProgramTerms, mCompanyWebsite, mCompanyName, mCompanyAddress, mCompanyPhone,
            mCompanyServiceLabel;
    private RelativeLayout mCompanyServiceRelativeLayout;
    private ImageView mWebButton;

    /**
     * The constant names double as the "about" argument strings: onClick sends them with
     * toString() and setSelection matches them as literals, so renaming a constant means changing
     * both places.
     */
    public enum ABOUT_SUB_SELECTION {
        ABOUT, TERMS_CONDITION, ACKNOWLEDGEMENT
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Must be exactly "ABOUT", "TERMS_CONDITION" or "ACKNOWLEDGEMENT"; a missing bundle or key
        // throws here or in setSelection, and any other value leaves mSelection null.
        String about = bundle.getString("about");
        setSelection(about);

        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mHeading = (TextView) view.findViewById(R.id.about_heading);
        mVersion = (TextView) view.findViewById(R.id.version);
        mWebview = (WebView) view.findViewById(R.id.data_content);

        mCompanyName = (TextView) view.findViewById(R.id.company_name);
        mCompanyAddress = (TextView) view.findViewById(R.id.company_address);
        mCompanyServiceRelativeLayout = (RelativeLayout) view.findViewById(R.id.company_service_section);
        mCompanyServiceLabel = (TextView) view.findViewById(R.id.company_service_label);
        mCompanyPhone = (TextView) view.findViewById(R.id.company_phone);
        mTermsCondition = (TextView) view.findViewById(R.id.terms_condition_link);
        mPrivacyPolicy = (TextView) view.findViewById(R.id.privacy_policy_link);
        mCaliforniaPrivacyPolicy = (TextView) view.findViewById(R.id.california_privacy_policy_link);
        mShopYourWayProgramTerms = (TextView) view.findViewById(R.id.shop_your_way_program_terms_link);
        mCompanyWebsite = (TextView) view.findViewById(R.id.company_website_link);
        mAcknowledgement = (TextView) view.findViewById(R.id.acknowledgement_link);
        mWebButton = (ImageView) view.findViewById(R.id.learn_more_image);

        // Registered in every mode, even the WebView modes where these views are hidden.
        mCompanyPhone.setOnClickListener(this);
        mCompanyWebsite.setOnClickListener(this);
        mTermsCondition.setOnClickListener(this);
        mAcknowledgement.setOnClickListener(this);
        mWebButton.setOnClickListener(this);

        mWebview.setHorizontalScrollBarEnabled(false);

        setVersion();

        // In the ABOUT mode, the terms and acknowledgement listeners are set again, which is
        // harmless, and the three policy links get their listeners; in the other modes those
        // policy links stay unwired and hidden.
        switch (mSelection) {
            case ABOUT:
                enableForAboutSubSection();
                mTermsCondition.setOnClickListener(this);
                mAcknowledgement.setOnClickListener(this);
                mPrivacyPolicy.setOnClickListener(this);
                mCaliforniaPrivacyPolicy.setOnClickListener(this);
                mShopYourWayProgramTerms.setOnClickListener(this);
                break;

            case TERMS_CONDITION:
                disableForAboutSubSection();
                mWebview.loadUrl("file:///android_asset/terms_condition.html");
                setHeading(getString(R.string.terms_condition_heading));

                break;

            case ACKNOWLEDGEMENT:
                disableForAboutSubSection();
                mWebview.loadUrl("file:///android_asset/Readme_Schumacher_Android.html");
                setHeading(getString(R.string.acknowledgment_heading));
                break;
        }

        // Applied in all three modes, after any setHeading call.
        mHeading.setTypeface(getTypeFace());

    }

    public Typeface getTypeFace() {
        // Reads the font file from the assets root on every call, so each call creates a new
        // Typeface.
        return Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), "Eurostile-BolObl.otf");
    }

    private void setVersion() {

        CheckNewReleaseUtility checkNewReleaseUtility = CheckNewReleaseUtility.getInstance(getActivity());
        // Stays null when the utility has no version name, and null is then passed as the format
        // argument.
        String version = null;
        if (checkNewReleaseUtility.getVersionName() != null) {
            version = checkNewReleaseUtility.getVersionName();
        }
        mVersion.setText(getString(R.string.vesrion, version));
    }

    private void setHeading(String title) {
        mHeading.setText(title);
    }

    /**
     * Switches to document mode: the WebView is shown and the whole company block and link list
     * are hidden; enableForAboutSubSection is the exact inverse.
     */
    private void disableForAboutSubSection() {
        mWebview.setVisibility(View.VISIBLE);
        mCompanyName.setVisibility(View.GONE);
        mCompanyAddress.setVisibility(View.GONE);
        mCompanyServiceLabel.setVisibility(View.GONE);
        mCompanyServiceRelativeLayout.setVisibility(View.GONE);
        mCompanyWebsite.setVisibility(View.GONE);
        mTermsCondition.setVisibility(View.GONE);
        mPrivacyPolicy.setVisibility(View.GONE);
        mCaliforniaPrivacyPolicy.setVisibility(View.GONE);
        mShopYourWayProgramTerms.setVisibility(View.GONE);
        mAcknowledgement.setVisibility(View.GONE);
    }

    private void enableForAboutSubSection() {
        mWebview.setVisibility(View.GONE);
        mCompanyName.setVisibility(View.VISIBLE);
        mCompanyAddress.setVisibility(View.VISIBLE);
        mCompanyServiceLabel.setVisibility(View.VISIBLE);
        mCompanyServiceRelativeLayout.setVisibility(View.VISIBLE);
        mCompanyWebsite.setVisibility(View.VISIBLE);
        mTermsCondition.setVisibility(View.VISIBLE);
        mPrivacyPolicy.setVisibility(View.VISIBLE);
        mCaliforniaPrivacyPolicy.setVisibility(View.VISIBLE);
        mShopYourWayProgramTerms.setVisibility(View.VISIBLE);
        mAcknowledgement.setVisibility(View.VISIBLE);
    }

    private void setSelection(String about) {
        // A null string throws NullPointerException, and an unmatched value falls through without
        // touching mSelection.
        switch (about) {
            case "ABOUT":
                mSelection = ABOUT_SUB_SELECTION.ABOUT;
                break;
            case "TERMS_CONDITION":
                mSelection = ABOUT_SUB_SELECTION.TERMS_CONDITION;
                break;
            case "ACKNOWLEDGEMENT":
                mSelection = ABOUT_SUB_SELECTION.ACKNOWLEDGEMENT;
                break;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.terms_condition_link:
                Bundle bundle2 = new Bundle();
                // toString() on an enum returns its name, here "TERMS_CONDITION", which is the
                // literal setSelection matches.
                bundle2.putString("about", ABOUT_SUB_SELECTION.TERMS_CONDITION.toString());

                BatteryChargerApplication.launchActivity(getActivity(), AboutContentActivity.class, false, bundle2);

                break;

            case R.id.acknowledgement_link:
                Bundle bundle3 = new Bundle();
                bundle3.putString("about", ABOUT_SUB_SELECTION.ACKNOWLEDGEMENT.toString());

                BatteryChargerApplication.launchActivity(getActivity(), AboutContentActivity.class, false, bundle3);

                break;
            case R.id.company_website_link:
                Intent weblinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("http://%s", getResources().getString(R.string.company_website_link))));
                startActivity(weblinkIntent);
                break;

            case R.id.company_phone:
                String text   = getResources().getString(R.string.company_call_link);
                // Keeps only the text before the first space, so "555-0100 Mon-Fri" yields
                // "555-0100"; a string with no space is used whole.
                String number = text.split(" ")[0];
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so no call permission is needed.
                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                dialIntent.setData(Uri.parse("tel:"+number));
                startActivity(dialIntent);
                break;

            case R.id.learn_more_image:
                // Unlike the company website link, this resource is used as a complete URL with no
                // scheme added.
                Intent weblinkIntent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.visit_website_url)));
                startActivity(weblinkIntent2);
                break;

            case R.id.privacy_policy_link:
                // The policy and program-terms URLs are opened in an external viewer, not in this
                // fragment's WebView.
                Intent weblinkPrivacyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.privacy_policy_url)));
                startActivity(weblinkPrivacyIntent);
                break;

            case R.id.california_privacy_policy_link:
                Intent weblinkCaliforniaPrivacyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.california_privacy_policy_url)));
                startActivity(weblinkCaliforniaPrivacyIntent);
                break;

            case R.id.shop_your_way_program_terms_link:
                Intent weblinkShopYourWayIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.shop_your_way_program_terms_url)));
                startActivity(weblinkShopYourWayIntent);
                break;
        }
    }
}
