package com.dorrovo.batterycharger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrovo.batterycharger.fragment.AboutFragment;
import com.dorrovo.batterycharger.fragment.AddChargerFragment;
import com.dorrovo.batterycharger.util.SessionUtils;
import com.dorrovo.batterycharger.view.ProgressView;
import com.dorrovo.stubs.CloudServer;
import com.valvaro.smartcharger.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Adding, renaming and removing chargers, the start guide, About and the legal pages.
 */
public class ChargerEditingAndAboutTest extends AppTestBase {

    /**
     * The cloud account that `signInAndOpenHome` creates; the chargers it registers belong to it.
     */
    private CloudServer.Account account;
    /**
     * The current home screen. One test replaces it mid-test, so lambdas read it through
     * `homeList()` and `screen()` rather than capturing the first list.
     */
    private ActivityController<HomeScreenActivity> home;

    private ListView signInAndOpenHome(String... serials) throws Exception {
        // Each serial is registered under the name "Charger " plus the serial. With no serials,
        // the account starts with an empty list.
        account = standIns.cloud.addAccount("owner@example.com", "secret1", true);
        for (String serial : serials) {
            standIns.cloud.registerCharger(account, serial, "Charger " + serial);
        }
        signIn("owner@example.com", "secret1");
        home = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        // Gives work the screen starts on creation about a second to finish before the caller
        // reads the list.
        settle();
        return home.get().findViewById(R.id.charger_list);
    }

    private void menu(int item) throws InterruptedException {
        // `getChildAt(item)` only finds rows that are laid out, so `item` must be a visible drawer
        // position. In these tests, 1 leads to the add-charger form and 3 to About.
        ListView menu = home.get().findViewById(R.id.menu_drawer_listview);
        // The index is passed as both the position and the row id.
        menu.performItemClick(menu.getChildAt(item), item, item);
        settle();
    }

    private ListView homeList() {
        return home.get().findViewById(R.id.charger_list);
    }

    private View screen() {
        // The container holds whichever fragment the drawer last chose, so field lookups through
        // it reach the current form.
        return home.get().findViewById(R.id.container);
    }

    private static AlertDialog alertWith(String words) throws InterruptedException {
        // The words double as the failure message, so a timeout names the alert that never came.
        // Only the newest alert is checked, so an older one holding the words does not count.
        assertTrue(words, waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains(words)));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds every adapter row fresh with no recycled view, so rows scrolled off screen
            // count too, unlike list children. Each text view's text ends with '|', so
            // "Tractor|SN100003|" matches two consecutive texts within one row.
            rows.append(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows.toString();
    }

    private String add(String serial, String password, String name) throws InterruptedException {
        menu(1);
        ((EditText) screen().findViewById(R.id.chargerid)).setText(serial);
        ((EditText) screen().findViewById(R.id.chargerpassword)).setText(password);
        ((EditText) screen().findViewById(R.id.charger_name)).setText(name);
        // Resetting both first means the returned toast, and any alert `alertWith` finds next,
        // come only from this click.
        ShadowToast.reset();
        ShadowAlertDialog.reset();
        screen().findViewById(R.id.add_charger).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void addAChargerOfTheDataFileAndSeeItLive() throws Exception {
        ListView list = signInAndOpenHome();
        // With everything empty, the missing-id message is the one shown, so the id is checked
        // before the password.
        assertEquals(app().getString(R.string.empty_charger_id), add("", "", ""));
        assertEquals(app().getString(R.string.empty_charger_password), add("SN100003", "", ""));
        // With all three fields filled, no toast text is checked; the outcome is the alert that
        // follows.
        add("SN100003", "volt4503", "Tractor");
        alertWith("Success!").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> homeList() != null && rows(homeList()).contains("Tractor|SN100003|STOPPED|")));
    }

    @Test
    public void aChargerAddedAsTheScreenTurnsIsListedOnTheNewScreen() throws Exception {
        signInAndOpenHome();
        synchronized (standIns.cloud) {
            add("SN100003", "volt4503", "Tractor");
            home.pause().stop().destroy();
            home = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        }
        assertTrue(waitFor(() -> homeList() != null && rows(homeList()).contains("Tractor|SN100003|")));
        // The latest alert is a progress dialog, not the success alert, even though the new screen
        // lists the charger.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressView);
    }

    @Test
    public void aWrongChargerPasswordSaysWhy() throws Exception {
        signInAndOpenHome();
        add("SN100003", "wrong", "");
        alertWith("Cannot register device");
        assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("Wrong serial number or password."));
    }

    /**
     * A finger's quick swipe to the left across the first row.
     */
    private static void swipeFirstRowLeft(ListView list) throws InterruptedException {
        View row = list.getChildAt(0);
        int[] at = new int[2];
        list.getLocationOnScreen(at);
        // The row's vertical centre in screen coordinates: the list's top on screen, plus the
        // row's top within the list, plus half its height.
        float y = at[1] + row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Each triple is the action, the x offset from the list's left edge, and the milliseconds
        // after the down event. The finger goes from 300 to 60, a 240-pixel leftward move in 50 ms
        // with no vertical change.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 300, 0}, {MotionEvent.ACTION_MOVE, 220, 20},
                {MotionEvent.ACTION_MOVE, 140, 40}, {MotionEvent.ACTION_UP, 60, 50}};
        for (int[] move : moves) {
            MotionEvent event = MotionEvent.obtain(t, t + move[2], move[0], at[0] + move[1], y, 0);
            // Events are built in screen coordinates, then shifted back by the list's screen
            // position so the list gets local ones. For a list at (0, 200) whose row has top 0 and
            // height 100, y goes from 250 to 50.
            event.offsetLocation(-at[0], -at[1]);
            list.dispatchTouchEvent(event);
        }
        settle();
    }

    private void rename(ListView list, String name) throws InterruptedException {
        // Exactly one laid-out row is required, because the swipe and the edit button both use
        // child 0.
        assertTrue(waitFor(() -> list.getChildCount() == 1));
        swipeFirstRowLeft(list);
        list.getChildAt(0).findViewById(R.id.edit).performClick();
        settle();
        // Confirms the form opened in edit mode rather than as a new add.
        assertEquals("EDIT CHARGER", ((TextView) screen().findViewById(R.id.add_charger_heading)).getText().toString());
        ((EditText) screen().findViewById(R.id.charger_name)).setText(name);
        ShadowAlertDialog.reset();
        screen().findViewById(R.id.add_charger).performClick();
        alertWith("Success!").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void renameAChargerAndAnEmptyNameGivesTheDefault() throws Exception {
        rename(signInAndOpenHome("SN100001"), "Workshop");
        assertTrue(waitFor(() -> homeList() != null && rows(homeList()).contains("|Workshop|SN100001|")));

        // Clearing the name makes the list show "Battery charger" in its place.
        rename(homeList(), "");
        assertTrue(waitFor(() -> homeList() != null && rows(homeList()).contains("|Battery charger|SN100001|")));
    }

    @Test
    public void removeAChargerFromTheCloudAndTheList() throws Exception {
        ListView list = signInAndOpenHome("SN100001");
        assertTrue(waitFor(() -> list.getChildCount() == 1));
        swipeFirstRowLeft(list);
        // The delete button is reached only after the swipe has slid the row open.
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        // The list is fetched again from the cloud, so the charger is gone from both.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 0));
    }

    private static float slide(ListView list, int child) {
        // A negative translation means that child's top layer is slid open to the left; 0 means
        // closed.
        return list.getChildAt(child).findViewById(R.id.firstLayer).getTranslationX();
    }

    /**
     * A finger's slow drag up or down the list, by the given distance in pixels.
     */
    private static void drag(ListView list, int distance) throws InterruptedException {
        // A quarter of the width in, away from the right-hand row controls. The start is 10 pixels
        // from the bottom edge when moving up the list, or 10 from the top when moving down.
        float x = list.getWidth() / 4f;
        float y = distance > 0 ? list.getHeight() - 10 : 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 20; step++) {
            // Twenty moves, 100 ms apart, each covering a twentieth of the distance. With height
            // 1000 and distance 980, y starts at 990, rises 49 per step and ends at 10, a slow
            // drag that scrolls rather than flings.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 100, MotionEvent.ACTION_MOVE, x, y - distance * step / 20f, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2100, MotionEvent.ACTION_UP, x, y - distance, 0));
        settle();
    }

    @Test
    public void aRowSlidOpenStaysWithItsChargerWhenTheListScrolls() throws Exception {
        // A finger's screen, in touch mode as a phone is.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        ListView list = signInAndOpenHome("SN100001", "SN100002", "SN100003", "SN100004", "SN100005", "SN100006");
        // Waits for all six chargers in the adapter and at least one laid-out row before swiping.
        assertTrue(waitFor(() -> list.getChildCount() > 0 && list.getAdapter().getCount() == 6));
        swipeFirstRowLeft(list);
        assertTrue(slide(list, 0) < 0);

        drag(list, list.getHeight() - 20);
        // The list really scrolled, so the laid-out child views now show other chargers.
        assertTrue(list.getFirstVisiblePosition() > 0);
        for (int child = 0; child < list.getChildCount(); child++) {
            // No recycled row may carry the slide over to a different charger.
            assertEquals(0f, slide(list, child), 0f);
        }
        drag(list, 20 - list.getHeight());
        // Scrolling back shows the first charger still slid open, so the open state follows the
        // charger rather than the view.
        assertTrue(slide(list, 0) < 0);
    }

    @Test
    public void addChargerScreenChecksItsFieldsAndShowsProgress() {
        // Built on its own, without signing in, to check only the form's own checks.
        ActivityController<AddChargerActivity> screen = Robolectric.buildActivity(AddChargerActivity.class).setup();
        ShadowToast.reset();
        screen.get().findViewById(R.id.add_charger).performClick();
        assertEquals(app().getString(R.string.empty_charger_id), ShadowToast.getTextOfLatestToast());
        ((EditText) screen.get().findViewById(R.id.chargerid)).setText("SN100001");
        screen.get().findViewById(R.id.add_charger).performClick();
        assertEquals(app().getString(R.string.empty_charger_password), ShadowToast.getTextOfLatestToast());
        ((EditText) screen.get().findViewById(R.id.chargerpassword)).setText("volt4501");
        screen.get().findViewById(R.id.add_charger).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressView && ShadowDialog.getLatestDialog().isShowing());
        // The back image in the action bar's custom view finishes the screen.
        screen.get().getActionBar().getCustomView().findViewById(R.id.imageViewMenu).performClick();
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void startGuideRowsToggleAndStartShowsProgress() {
        Intent intent = new Intent(app(), StartGuideActivity.class).putExtra("device_id", 7);
        StartGuideActivity guide = Robolectric.buildActivity(StartGuideActivity.class, intent).setup().get();
        View twelveVolts = guide.findViewById(R.id.twelveRL);
        View car = guide.findViewById(R.id.carRL);
        twelveVolts.performClick();
        car.performClick();
        // Clicked rows show white text, and each row keeps its own selection.
        assertEquals(0xFFFFFFFF, ((TextView) ((android.view.ViewGroup) twelveVolts).getChildAt(0)).getCurrentTextColor());
        assertEquals(0xFFFFFFFF, ((TextView) ((android.view.ViewGroup) car).getChildAt(0)).getCurrentTextColor());
        twelveVolts.performClick();
        // A second click on the same row turns its text back to black, so rows toggle.
        assertEquals(0xFF000000, ((TextView) ((android.view.ViewGroup) twelveVolts).getChildAt(0)).getCurrentTextColor());
        guide.findViewById(R.id.start_guide_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Pressing start records that the quick start was shown.
        assertTrue(SessionUtils.getInstance(app()).isQuickStartShown());
    }

    private Intent clicked(Activity from, View link) {
        link.performClick();
        // Returns the intent the click started on `from`'s shadow.
        return Shadows.shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void aboutShowsTheCompanyAndVersionAndItsLinksOpenTheirPages() throws Exception {
        signInAndOpenHome();
        menu(3);
        View about = screen();
        assertTrue(texts(about).contains("Version 1.0|"));
        assertTrue(texts(about).contains("Valvaro Smart Charging Inc.|"));
        Activity activity = home.get();
        assertEquals("tel:1-800-555-0100", clicked(activity, about.findViewById(R.id.company_phone)).getDataString());
        assertEquals("http://www.brand-site.example", clicked(activity, about.findViewById(R.id.company_website_link)).getDataString());
        assertEquals(app().getString(R.string.privacy_policy_url), clicked(activity, about.findViewById(R.id.privacy_policy_link)).getDataString());
        assertEquals(app().getString(R.string.california_privacy_policy_url),
                clicked(activity, about.findViewById(R.id.california_privacy_policy_link)).getDataString());
        assertEquals(app().getString(R.string.shop_your_way_program_terms_url),
                clicked(activity, about.findViewById(R.id.shop_your_way_program_terms_link)).getDataString());

        // The terms link opens the content screen, whose web view loads a bundled asset page.
        Intent terms = clicked(activity, about.findViewById(R.id.terms_condition_link));
        AboutContentActivity page = Robolectric.buildActivity(AboutContentActivity.class, terms).setup().get();
        assertEquals("file:///android_asset/terms_condition.html",
                Shadows.shadowOf((android.webkit.WebView) page.findViewById(R.id.data_content)).getLastLoadedUrl());
        // Its action-bar back image finishes the page.
        page.getActionBar().getCustomView().findViewById(R.id.imageViewMenu).performClick();
        assertTrue(page.isFinishing());

        Intent acknowledgements = clicked(activity, about.findViewById(R.id.acknowledgement_link));
        page = Robolectric.buildActivity(AboutContentActivity.class, acknowledgements).setup().get();
        assertEquals("file:///android_asset/Readme_Schumacher_Android.html",
                Shadows.shadowOf((android.webkit.WebView) page.findViewById(R.id.data_content)).getLastLoadedUrl());
    }

    @Test
    public void termsPageAndRegistrationCompleteLeadOn() throws Exception {
        TermsConditionActivity terms = Robolectric.buildActivity(TermsConditionActivity.class).setup().get();
        assertEquals("file:///android_asset/terms_condition.html",
                Shadows.shadowOf((android.webkit.WebView) terms.findViewById(R.id.terms_and_condition_content)).getLastLoadedUrl());
        ActivityController<RegistrationCompleteActivity> complete = Robolectric.buildActivity(RegistrationCompleteActivity.class).setup();
        // The completion screen moves on to home by itself, so the test waits for the start
        // instead of clicking.
        assertTrue(waitFor(() -> Shadows.shadowOf(app()).peekNextStartedActivity() != null));
        assertEquals(HomeScreenActivity.class.getName(), Shadows.shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(complete.get().isFinishing());
    }

    @Test
    public void learnMoreOpensTheBrandWebsiteOnEveryScreenThatHasIt() throws Exception {
        String site = app().getString(R.string.visit_website_url);
        for (Class<? extends Activity> type : java.util.Arrays.asList(LoginActivity.class, Login2Activity.class,
                ForgotPasswordActivity.class, RegistrationWithoutAddDevice.class, AccountCreateSuccessActivity.class)) {
            Activity screen = Robolectric.buildActivity(type).setup().get();
            // The simple name is the failure message, so a mismatch names the screen.
            assertEquals(type.getSimpleName(), site, clicked(screen, screen.findViewById(R.id.learn_more_image)).getDataString());
        }
        WhichProductActivity getStarted = Robolectric.buildActivity(WhichProductActivity.class).setup().get();
        assertEquals(site, clicked(getStarted, getStarted.findViewById(R.id.web_button)).getDataString());

        signInAndOpenHome();
        // Drawer positions 1, 3 and 4 each put a learn-more image in the container.
        for (int item : new int[] {1, 3, 4}) {
            menu(item);
            assertEquals(site, clicked(home.get(), screen().findViewById(R.id.learn_more_image)).getDataString());
        }
    }
}
