package com.dorrovo.batterycharger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ListView;

import com.dorrovo.batterycharger.fragment.PasswordChangeFragment;
import com.dorrovo.batterycharger.fragment.PasswordRulesFragment;
import com.dorrovo.batterycharger.fragment.ProfileFragment;
import com.dorrovo.batterycharger.fragment.ProfileUpdateFragment;
import com.dorrovo.batterycharger.util.SessionUtils;
import com.dorrovo.stubs.CloudServer;
import com.valvaro.smartcharger.R;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The ACCOUNT screen, signed in against the stand-in.
 */
public class ProfileTest extends AppTestBase {

    private CloudServer.Account account;
    private ActivityController<HomeScreenActivity> home;

    /**
     * Returns the first fragment of the type that is resumed, or null. The resumed check skips
     * fragments still held by the manager but no longer on screen.
     */
    private Fragment shown(Class<? extends Fragment> type) {
        for (Fragment fragment : home.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isResumed()) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * Reads a text field of the shown profile fragment. It throws when none is shown, so the waits
     * check shown() first with &&.
     */
    private String field(int id) {
        return ((EditText) shown(ProfileFragment.class).getView().findViewById(id)).getText().toString();
    }

    /**
     * Creates the account with a fixed profile and the given status, accepts the terms so the
     * launch flow is skipped, signs in, builds the home screen and lets it settle.
     */
    private void signInAndStart(String status) throws Exception {
        account = standIns.cloud.addAccount("me@example.com", "secret1", true);
        account.firstName = "Ada";
        account.lastName = "Volt";
        account.phone = "5550100";
        account.zipcode = "60601";
        account.status = status;
        SessionUtils.getInstance(app()).setAcceptedFirstLaunchTerms(true);
        signIn("me@example.com", "secret1");
        home = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        settle();
    }

    /**
     * Drawer position 4 is the account item. The wait ends only once the profile has loaded its
     * first name from the server.
     */
    private void openAccount() throws Exception {
        ListView menu = home.get().findViewById(R.id.menu_drawer_listview);
        menu.performItemClick(menu.getChildAt(4), 4, 4);
        assertTrue(waitFor(() -> shown(ProfileFragment.class) != null && field(R.id.first_name).equals("Ada")));
    }

    @Test
    public void homePausedBeforeItsFirstFrameStillOpensTheAccount() throws Exception {
        signInAndStart("Active");
        // The screen goes off and on again before a new home screen has laid out its first frame.
        home = Robolectric.buildActivity(HomeScreenActivity.class).setup().pause().resume();
        settle();
        openAccount();
    }

    private void click(int id) {
        shown(ProfileFragment.class).getView().findViewById(id).performClick();
    }

    /**
     * Waits for the alert whose text holds the given words and returns it.
     */
    private static AlertDialog alertWith(String words) throws InterruptedException {
        // The words are the failure message, so a failed wait names the alert it missed.
        assertTrue(words, waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains(words)));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void accountShowsTheProfileWithAMaskedPassword() throws Exception {
        signInAndStart("Active");
        openAccount();
        assertEquals("Volt", field(R.id.last_name));
        assertEquals("5550100", field(R.id.phone_number));
        assertEquals("60601", field(R.id.zip_code));
        // The mask is eight asterisks, while the password "secret1" has seven characters, so the
        // shown mask does not follow the password's length.
        assertEquals("********", field(R.id.password));
    }

    @Test
    public void aPendingAccountOpensOnTheProfileAndItsEditClearsThePending() throws Exception {
        signInAndStart("InfoUpdatePending");
        // A pending account lands on the profile without the menu being used.
        assertTrue(waitFor(() -> shown(ProfileFragment.class) != null && field(R.id.first_name).equals("Ada")));

        click(R.id.profile_edit_button);
        assertTrue(waitFor(() -> shown(ProfileUpdateFragment.class) != null));
        Fragment edit = shown(ProfileUpdateFragment.class);
        assertEquals("Ada", ((EditText) edit.getView().findViewById(R.id.first_name)).getText().toString());
        ((EditText) edit.getView().findViewById(R.id.first_name)).setText("Grace");
        ((EditText) edit.getView().findViewById(R.id.zip_code)).setText("10001");
        // The accounts URL is saved, then pointed at a refusing loopback port so the first save
        // fails with an alert. It is restored before the retry.
        String server = System.getProperty("smartcharger.accounts.url");
        System.setProperty("smartcharger.accounts.url", "http://127.0.0.1:9");
        edit.getView().findViewById(R.id.ok_textview).performClick();
        alertWith("Cannot update profile").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the failure alert is closed, the edit fields are expected to be editable as plain
        // text again.
        assertTrue(waitFor(() -> ((EditText) edit.getView().findViewById(R.id.first_name)).getInputType() == InputType.TYPE_CLASS_TEXT));
        System.setProperty("smartcharger.accounts.url", server);
        edit.getView().findViewById(R.id.ok_textview).performClick();
        // The retry closes the edit screen and shows the new values. It also moves the server's
        // status to Active and clears the pending state in the local user.
        assertTrue(waitFor(() -> shown(ProfileUpdateFragment.class) == null && field(R.id.first_name).equals("Grace")));
        assertEquals("10001", field(R.id.zip_code));
        assertEquals("Active", account.status);
        assertFalse(app().getUserDetails().isInInfoUpdatePendingState());
    }

    /**
     * The password edit button first shows a warning alert, and accepting it opens the change
     * dialog.
     */
    private Fragment openPasswordChange() throws Exception {
        click(R.id.password_edit_button);
        alertWith("Changing your password").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> shown(PasswordChangeFragment.class) != null));
        return shown(PasswordChangeFragment.class);
    }

    private static void changePassword(Fragment dialog, String current, String next, String confirm) {
        ((EditText) dialog.getView().findViewById(R.id.current_password)).setText(current);
        ((EditText) dialog.getView().findViewById(R.id.new_password)).setText(next);
        ((EditText) dialog.getView().findViewById(R.id.confirm_password)).setText(confirm);
        // Clearing the recorded alerts means any alert found afterwards comes from this submit.
        ShadowAlertDialog.reset();
        dialog.getView().findViewById(R.id.ok_textview).performClick();
    }

    @Test
    public void changePasswordShowsItsRulesAndTheNewPasswordSignsIn() throws Exception {
        signInAndStart("Active");
        openAccount();
        Fragment dialog = openPasswordChange();
        dialog.getView().findViewById(R.id.password_rules_textview).performClick();
        assertTrue(waitFor(() -> shown(PasswordRulesFragment.class) != null));
        shown(PasswordRulesFragment.class).getView().findViewById(R.id.ok_textview).performClick();
        // After the rules dialog closes, the new password field still hides its text.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                ((EditText) dialog.getView().findViewById(R.id.new_password)).getInputType());

        changePassword(dialog, "secret1", "newpass2", "newpass2");
        alertWith("Password changed successfully.");
        assertNotNull(standIns.cloud.webSignIn("me@example.com", "newpass2"));
        assertNull(standIns.cloud.webSignIn("me@example.com", "secret1"));
    }

    @Test
    public void changePasswordRefusesInvalidEntriesAndAWrongCurrentPassword() throws Exception {
        signInAndStart("Active");
        openAccount();
        Fragment dialog = openPasswordChange();
        // A too-short password and a mismatched confirmation are each refused without any alert,
        // and the server's password stays unchanged.
        changePassword(dialog, "secret1", "short", "short");
        changePassword(dialog, "secret1", "newpass2", "newpass3");
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("secret1", account.password);

        // A wrong current password is submitted twice. The count below expects a single failure
        // dialog even so.
        changePassword(dialog, "wrongpw1", "newpass2", "newpass2");
        dialog.getView().findViewById(R.id.ok_textview).performClick();
        alertWith("Could not change password");
        settle();
        assertEquals(1, ShadowDialog.getShownDialogs().stream()
                .filter(shown -> texts(shown.getWindow().getDecorView()).contains("Could not change password")).count());
        assertEquals("secret1", account.password);
    }

    @Test
    public void editsWhoseScreenGoesWhileTheirRequestRunsShowNothingWhenItEnds() throws Exception {
        signInAndStart("Active");
        openAccount();
        Fragment dialog = openPasswordChange();
        synchronized (standIns.cloud) {
            changePassword(dialog, "secret1", "newpass2", "newpass2");
            home.pause().stop().destroy();
        }
        tasksDone();
        assertEquals("newpass2", account.password);

        home = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        openAccount();
        click(R.id.profile_edit_button);
        assertTrue(waitFor(() -> shown(ProfileUpdateFragment.class) != null));
        // A server that takes the update but never answers, then goes away after the screen.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("smartcharger.accounts.url", "http://127.0.0.1:" + silent.getLocalPort());
            shown(ProfileUpdateFragment.class).getView().findViewById(R.id.ok_textview).performClick();
            home.pause().stop().destroy();
        }
        tasksDone();
        // Neither finished request may have shown its result dialog on the destroyed screens.
        assertTrue(ShadowDialog.getShownDialogs().stream().map(shown -> texts(shown.getWindow().getDecorView()))
                .noneMatch(text -> text.contains("Password changed") || text.contains("Cannot update profile")));
    }

    @Test
    public void logOutForgetsTheSessionAndARelaunchShowsSignIn() throws Exception {
        signInAndStart("Active");
        openAccount();
        click(R.id.logout_text_button);
        // Confirming logout leads to the sign-in page and ends the session. A reload and relaunch
        // then also land on sign-in.
        alertWith("You are about to logout.").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        startNext(home, LoginWebActivity.class);
        assertFalse(SessionUtils.getInstance(app()).isUserLoggedIn());

        app().onCreate();
        startNext(Robolectric.buildActivity(SplashScreenActivity.class).setup(), LoginWebActivity.class);
    }

    @Test
    public void deleteTheAccountThenItCanNoLongerSignIn() throws Exception {
        signInAndStart("Active");
        openAccount();
        click(R.id.delete_account_image_button);
        alertWith("Are you sure you want to delete your account?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        alertWith("account has been deleted.").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        startNext(home, LoginWebActivity.class);
        assertNull(standIns.cloud.account("me@example.com"));
        assertFalse(SessionUtils.getInstance(app()).isUserLoggedIn());
    }

    @Test
    public void anExpiredSignInTokenIsRenewedWhenTheAccountOpens() throws Exception {
        signInAndStart("Active");
        String oldToken = app().getUserDetails().getSearsSSOAuthToken();
        // Backdating the sign-in token's expiry makes the account screen renew it on opening,
        // which gives a different token.
        app().getUserDetails().setSearsSSOAuthTokenExpiration("2020-01-01T00:00:00+0000");
        openAccount();
        assertFalse(oldToken.equals(app().getUserDetails().getSearsSSOAuthToken()));
    }
}
