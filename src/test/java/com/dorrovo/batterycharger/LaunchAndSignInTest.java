package com.dorrovo.batterycharger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrovo.batterycharger.model.DeviceManager;
import com.dorrovo.batterycharger.model.UserDetails;
import com.dorrovo.batterycharger.util.SessionUtils;
import com.dorrovo.stubs.AppStart;
import com.valvaro.smartcharger.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/**
 * From the launcher to the home screen and back: first launch, sign-in, relaunch, renewal,
 * the tutorial.
 */
public class LaunchAndSignInTest extends AppTestBase {

    /**
     * Runs the splash screen through its setup lifecycle. Callers pass the controller to startNext
     * to see where the launch leads.
     */
    private static ActivityController<SplashScreenActivity> launch() {
        return Robolectric.buildActivity(SplashScreenActivity.class).setup();
    }

    /**
     * Records the first-launch terms as accepted, so a launch skips the terms screens.
     */
    private static void acceptTerms() {
        SessionUtils.getInstance(app()).setAcceptedFirstLaunchTerms(true);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void firstLaunchGoesThroughTheTermsAndTheTutorialToSignIn() throws Exception {
        // With no terms accepted yet, the launch goes to the first terms screen.
        ActivityController<IntroTerms1Activity> terms1 = startNext(launch(), IntroTerms1Activity.class);
        // Disagreeing shows an explanatory dialog whose message size matches the dimension
        // resource within 0.01, and starts no activity.
        terms1.get().findViewById(R.id.tos_disagree_button).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("acceptance of the Terms of Service"));
        assertEquals(app().getResources().getDimension(R.dimen.dialog_message_text_size),
                ((TextView) Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).getTextSize(), 0.01f);
        assertNull(Shadows.shadowOf(app()).peekNextStartedActivity());
        // Agreeing on both terms screens leads to the product choice and saves the acceptance.
        terms1.get().findViewById(R.id.tos_agree_button).performClick();
        ActivityController<IntroTerms2Activity> terms2 = startNext(terms1, IntroTerms2Activity.class);
        terms2.get().findViewById(R.id.tou_agree_button).performClick();
        ActivityController<WhichProductActivity> getStarted = startNext(terms2, WhichProductActivity.class);
        assertTrue(SessionUtils.getInstance(app()).hasAcceptedFirstLaunchTerms());
        getStarted.get().findViewById(R.id.choice_button).performClick();
        ActivityController<HowToActivity> tutorial = startNext(getStarted, HowToActivity.class);

        ViewPager pager = tutorial.get().findViewById(R.id.pager);
        // settle lets the pager build its first page before its text is read.
        settle();
        assertTrue(texts(pager).contains("Step 1:"));
        // Pages 1 to 8 after page 0 make nine pages, so the last one is "Step 9:".
        for (int page = 1; page < 9; page++) {
            turnTo(pager, page);
        }
        assertTrue(texts(pager).contains("Step 9:"));
        tutorial.get().findViewById(R.id.button).performClick();
        startNext(tutorial, LoginWebActivity.class);
    }

    /**
     * Jumps to the page without animation, then settles so the page is built before the caller
     * reads it.
     */
    private static void turnTo(ViewPager pager, int page) throws InterruptedException {
        pager.setCurrentItem(page, false);
        settle();
    }

    @Test
    public void tutorialPagesShowTheirImageAndOpenSettingsAndTheChargerPage() throws Exception {
        ActivityController<HowToActivity> tutorial = Robolectric.buildActivity(HowToActivity.class).setup();
        ViewPager pager = tutorial.get().findViewById(R.id.pager);
        settle();
        assertNotNull(((ImageView) pager.findViewById(R.id.top_image_view)).getDrawable());
        // The settings button is looked up on page index 2 and the browser button on page index 5.
        // Each is expected to start its intent.
        turnTo(pager, 2);
        tutorial.get().findViewById(R.id.open_settings_button).performClick();
        assertEquals(Settings.ACTION_SETTINGS, Shadows.shadowOf(tutorial.get()).getNextStartedActivity().getAction());
        turnTo(pager, 5);
        tutorial.get().findViewById(R.id.launch_web_browser_button).performClick();
        Intent browser = Shadows.shadowOf(tutorial.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1/", browser.getDataString());
    }

    @Test
    public void quickStartContinuesToSignIn() throws Exception {
        ActivityController<QuickStartActivity> quickStart = Robolectric.buildActivity(QuickStartActivity.class).setup();
        quickStart.get().findViewById(R.id.continue_button).performClick();
        startNext(quickStart, LoginWebActivity.class);
        assertTrue(SessionUtils.getInstance(app()).isQuickStartShown());
    }

    /**
     * Plays the sign-in page's part: its sign-in at the stand-in, then its answer to the app.
     */
    private void signInOnThePage(LoginWebActivity page, String email, String password) throws Exception {
        JSONObject answer = standIns.cloud.webSignIn(email, password);
        if (answer != null) {
            AppStart.signIn(page.findViewById(R.id.webview), answer.toString());
        }
    }

    @Test
    public void webSignInOpensHomeAndAWrongPasswordStaysOnThePage() throws Exception {
        standIns.cloud.addAccount("web@example.com", "secret1", true);
        acceptTerms();
        ActivityController<LoginWebActivity> page = startNext(launch(), LoginWebActivity.class);
        signInOnThePage(page.get(), "web@example.com", "wrong12");
        settle();
        // After the wrong password no activity has been started, so the app stays on the page.
        assertNull(Shadows.shadowOf(app()).peekNextStartedActivity());

        signInOnThePage(page.get(), "web@example.com", "secret1");
        startNext(page, HomeScreenActivity.class);
        assertTrue(SessionUtils.getInstance(app()).isUserLoggedIn());
    }

    @Test
    public void tokenReturnRefusesIncompleteAndUnverifiedAnswers() throws Exception {
        standIns.cloud.addAccount("web@example.com", "secret1", true);
        LoginWebActivity page = Robolectric.buildActivity(LoginWebActivity.class).setup().get();
        WebView webView = page.findViewById(R.id.webview);
        JSONObject answer = standIns.cloud.webSignIn("web@example.com", "secret1");
        // Each bad answer is built from a fresh copy of the good one: one without email, one with
        // an empty authToken, and one that isn't JSON.
        JSONObject incomplete = new JSONObject(answer.toString());
        incomplete.remove("email");
        AppStart.signIn(webView, incomplete.toString());
        AppStart.signIn(webView, new JSONObject(answer.toString()).put("authToken", "").toString());
        AppStart.signIn(webView, "not json");
        settle();
        // None of the three answers may start an activity or set a user.
        assertNull(Shadows.shadowOf(app()).peekNextStartedActivity());
        assertNull(app().getUserDetails());
    }

    @Test
    public void aSecondLaunchGoesStraightHome() throws Exception {
        standIns.cloud.addAccount("again@example.com", "secret1", true);
        acceptTerms();
        signIn("again@example.com", "secret1");
        // A new process: the in-memory user is gone until the application loads it again.
        app().setUser(null);
        // onCreate reloads the saved session, and the launch then goes straight to the home
        // screen.
        app().onCreate();
        startNext(launch(), HomeScreenActivity.class);
    }

    private ListView homeWithExpiredDeviceCloudToken(boolean refuseRenewal) throws Exception {
        standIns.cloud.addAccount("renew@example.com", "secret1", true);
        standIns.cloud.registerCharger(standIns.cloud.account("renew@example.com"), "SN100001", "Garage");
        signIn("renew@example.com", "secret1");
        UserDetails user = app().getUserDetails();
        user.setTimeWhenThingLogixAccessTokenExpiresInReceived("2020-01-01T00:00:00+0000");
        if (refuseRenewal) {
            user.setSearsSSORefreshToken("unknown");
        }
        // The list is built only after the expiry is changed, so its first load meets the expired
        // token.
        return Robolectric.buildActivity(HomeScreenActivity.class).setup().get().findViewById(R.id.charger_list);
    }

    @Test
    public void anExpiredDeviceCloudTokenIsRenewedAndTheListLoads() throws Exception {
        ListView list = homeWithExpiredDeviceCloudToken(false);
        // The single charger appearing, and the token no longer being expired, show that the
        // renewal went through.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
        assertFalse(app().getUserDetails().isThingLogixAccessTokenExpired());
    }

    @Test
    public void aRefusedRenewalSignsOut() throws Exception {
        homeWithExpiredDeviceCloudToken(true);
        // The refused renewal starts an activity on its own. The test waits for it, expects the
        // sign-in page, and expects the session to be logged out.
        assertTrue(waitFor(() -> Shadows.shadowOf(app()).peekNextStartedActivity() != null));
        assertEquals(LoginWebActivity.class.getName(),
                Shadows.shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SessionUtils.getInstance(app()).isUserLoggedIn());
    }

    @Test
    public void setupFromTheMenuOpensTheTutorialAndTheScreenLockPausesStatusRequests() throws Exception {
        standIns.cloud.addAccount("menu@example.com", "secret1", true);
        signIn("menu@example.com", "secret1");
        ActivityController<HomeScreenActivity> home = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        // Reads the manager's private flag for periodic status updates. Screen off should clear it
        // and screen on should set it again, with settle letting the broadcast receivers run.
        Field started = DeviceManager.class.getDeclaredField("mPeriodicUpdateStarted");
        started.setAccessible(true);
        DeviceManager manager = DeviceManager.getInstance(app());
        assertTrue(started.getBoolean(manager));
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        settle();
        assertFalse(started.getBoolean(manager));
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        settle();
        assertTrue(started.getBoolean(manager));

        // getChildAt needs the drawer list laid out. Position 2 is expected to open the tutorial.
        ListView menu = home.get().findViewById(R.id.menu_drawer_listview);
        menu.performItemClick(menu.getChildAt(2), 2, 2);
        startNext(home, HowToActivity.class);
    }
}
