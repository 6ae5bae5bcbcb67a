/*
 * Drives the sign-in, registration, password and activation screens through Robolectric and checks
 * what each one shows. Each test opens a screen with the intent extra it would get from the app,
 * types into its fields and clicks a button. It then reads the result as the latest toast, the
 * title of the latest alert dialog, the next started screen, or the account state kept in
 * standIns.cloud. The click and alert helpers reset or skip earlier toasts and progress dialogs,
 * so each check reads what the last action produced.
 */
package com.dorrovo.batterycharger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrovo.batterycharger.util.SessionUtils;
import com.dorrovo.batterycharger.view.ProgressView;
import com.valvaro.smartcharger.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTypeface;
import org.robolectric.shadow.api.Shadow;

/**
 * The native sign-in's account screens, each started as the code starts it, against the
 * stand-in.
 */
public class AccountScreensTest extends AppTestBase {

    /**
     * Builds the screen's intent and runs it through setup, which takes the screen to the resumed
     * state. A null key sends no extra.
     */
    private static <T extends Activity> ActivityController<T> open(Class<T> screen, String key, String value) {
        Intent intent = new Intent(app(), screen);
        if (key != null) {
            intent.putExtra(key, value);
        }
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Clicks and returns the toast it gave, or null.
     */
    private static String click(Activity screen, int id) {
        // Reset first so an earlier toast is not mistaken for this click's. A click that shows no
        // toast returns null.
        ShadowToast.reset();
        screen.findViewById(id).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String string(int id) {
        return app().getString(id);
    }

    private static AlertDialog alert() throws InterruptedException {
        // A ProgressView is itself an alert dialog, so the spinner shown while a request runs is
        // skipped and only the answer's dialog is returned.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressView));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String title() throws InterruptedException {
        return Shadows.shadowOf(alert()).getTitle().toString();
    }

    /**
     * The email field is filled but the button is not clicked, so each test decides when to press
     * it.
     */
    private ActivityController<LoginActivity> loginWith(String email) {
        ActivityController<LoginActivity> login = open(LoginActivity.class, null, null);
        type(login.get(), R.id.emailaddress, email);
        return login;
    }

    @Test
    public void loginScreenChecksTheEmailAndRoutesByAccount() throws Exception {
        standIns.cloud.addAccount("known@example.com", "secret1", true);
        // An empty address gives the empty-address toast, and "bob@" gives the format toast.
        assertEquals(string(R.string.empty_email_address), click(loginWith("").get(), R.id.login_button));
        assertEquals(string(R.string.empty_email_address_format), click(loginWith("bob@").get(), R.id.login_button));

        ActivityController<LoginActivity> known = loginWith(" Known@Example.com ");
        click(known.get(), R.id.login_button);
        // Spaces around the address are dropped and its case is lowered before it is passed on
        // under the "email" extra.
        assertEquals("known@example.com", startNext(known, Login2Activity.class).get().getIntent().getStringExtra("email"));

        ActivityController<LoginActivity> unknown = loginWith("new@example.com");
        click(unknown.get(), R.id.login_button);
        // An address with no account goes to registration instead.
        startNext(unknown, RegistrationWithoutAddDevice.class);
    }

    @Test
    public void aPendingAccountGetsTheVerificationDialogAndItsResend() throws Exception {
        standIns.cloud.addAccount("pending@example.com", "secret1", false);
        LoginActivity login = loginWith("pending@example.com").get();
        click(login, R.id.login_button);
        assertEquals("Account Verification Pending", title());
        // The negative button of the pending dialog resends the verification mail. The test then
        // waits for the dialog whose title confirms the resend.
        alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(waitFor(() -> "Sent e-mail again.".equals(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
    }

    @Test
    public void anUnreachableServerShowsServerError() throws Exception {
        // Points the accounts service at a local address expected not to answer, so the request
        // fails and the error dialog appears.
        System.setProperty("smartcharger.accounts.url", "http://127.0.0.1:9");
        click(loginWith("known@example.com").get(), R.id.login_button);
        assertEquals("Server Error", title());
    }

    @Test
    public void typingDevserverAndProdserverSwitchesTheServers() throws Exception {
        ActivityController<LoginActivity> login = loginWith(" DevServer ");
        // The keyword is matched after trimming and regardless of case.
        assertTrue(click(login.get(), R.id.login_button).startsWith("Now using DEV server."));
        assertEquals("https://www.stag.accounts.example", app().getSearsUrlBase());
        ShadowToast.reset();
        login.pause().resume();
        // Resuming the screen repeats the toast while the DEV server is in use.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Now using DEV server."));

        type(login.get(), R.id.emailaddress, "prodserver");
        assertEquals("Now using PRODUCTION server", click(login.get(), R.id.login_button));
        // Back on production, the base URL is the one standIns.cloud serves.
        assertEquals(standIns.cloud.baseUrl(), app().getSearsUrlBase());
    }

    private ActivityController<Login2Activity> login2(String email, String password) {
        ActivityController<Login2Activity> login2 = open(Login2Activity.class, "email", email);
        type(login2.get(), R.id.password, password);
        return login2;
    }

    @Test
    public void passwordLoginChecksInOrderAndSignsInRemembered() throws Exception {
        standIns.cloud.addAccount("known@example.com", "secret1", true);
        // The checks run in this order: empty email, then empty password, then email format. So
        // "bob@" with no password reports the password, not the format.
        assertEquals(string(R.string.empty_email_address), click(login2("", "").get(), R.id.login_button));
        assertEquals(string(R.string.empty_password), click(login2("bob@", "").get(), R.id.login_button));
        assertEquals(string(R.string.empty_email_address_format), click(login2("bob@", "secret1").get(), R.id.login_button));

        ActivityController<Login2Activity> wrong = login2("known@example.com", "wrong12");
        click(wrong.get(), R.id.login_button);
        assertEquals("Login failed.", title());

        ActivityController<Login2Activity> right = login2("known@example.com", "secret1");
        // Ticking remember me before signing in must be saved in the session.
        right.get().findViewById(R.id.remember_me).performClick();
        click(right.get(), R.id.login_button);
        startNext(right, HomeScreenActivity.class);
        assertTrue(SessionUtils.getInstance(app()).isUserLoggedIn());
        assertTrue(SessionUtils.getInstance(app()).getRememberMe());
    }

    @Test
    public void passwordLoginLeadsToForgotPasswordAndRegistrationWithTheEmail() throws Exception {
        ActivityController<Login2Activity> forgot = login2("bob@example.com", "");
        click(forgot.get(), R.id.forgot_password);
        // Both links pass the typed address under the "email" extra.
        assertEquals("bob@example.com", startNext(forgot, ForgotPasswordActivity.class).get().getIntent().getStringExtra("email"));
        ActivityController<Login2Activity> register = login2("bob@example.com", "");
        click(register.get(), R.id.registration_button);
        assertEquals("bob@example.com", startNext(register, RegistrationWithoutAddDevice.class).get().getIntent().getStringExtra("email"));
    }

    private ActivityController<RegistrationWithoutAddDevice> registration(String email, String password, String again,
            boolean terms) {
        ActivityController<RegistrationWithoutAddDevice> screen = open(RegistrationWithoutAddDevice.class, "email", email);
        type(screen.get(), R.id.password, password);
        type(screen.get(), R.id.repassword, again);
        if (terms) {
            // The terms box is ticked by a click, as a user would tick it.
            screen.get().findViewById(R.id.agree_terms).performClick();
        }
        return screen;
    }

    private String register(String email, String password, String again, boolean terms) {
        // Returns the toast the registration button gave, or null.
        return click(registration(email, password, again, terms).get(), R.id.registration_button);
    }

    @Test
    public void registrationChecksEachFieldInOrder() {
        // Each case satisfies the checks before it, so only the next check fails. This shows the
        // order: email empty, email format, password empty, mismatch when the confirmation is
        // empty, password length, confirmation length, mismatch of two long-enough passwords, then
        // terms.
        assertEquals(string(R.string.empty_email_address), register("", "", "", false));
        assertEquals(string(R.string.empty_email_address_format), register("bob@", "", "", false));
        assertEquals(string(R.string.empty_password), register("bob@example.com", "", "", false));
        assertEquals(string(R.string.no_match_password_confrim), register("bob@example.com", "abc", "", false));
        // "abc" is too short, while "abcdef1" is long enough.
        assertEquals(string(R.string.password_length), register("bob@example.com", "abc", "abc", false));
        assertEquals(string(R.string.confirm_password_length), register("bob@example.com", "abcdef1", "abc", false));
        assertEquals(string(R.string.no_match_password_confrim), register("bob@example.com", "abcdef1", "abcdef2", false));
        assertEquals(string(R.string.terms_n_condition_accept), register("bob@example.com", "abcdef1", "abcdef1", false));
    }

    @Test
    public void registrationCreatesTheAccountOrSaysWhyNot() throws Exception {
        standIns.cloud.addAccount("taken@example.com", "secret1", true);
        ActivityController<RegistrationWithoutAddDevice> terms = registration("new@example.com", "", "", false);
        // The terms link opens the terms screen.
        click(terms.get(), R.id.agree_info);
        assertEquals(TermsConditionActivity.class.getName(),
                Shadows.shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        click(registration("taken@example.com", "secret1", "secret1", true).get(), R.id.registration_button);
        // An address that is already taken comes back as a server error.
        assertEquals("Server Error", title());
        // Cleared so the next title call cannot return the previous dialog.
        ShadowAlertDialog.reset();
        click(registration("weak@example.com", "abcdefg", "abcdefg", true).get(), R.id.registration_button);
        // The screen's checks pass for "abcdefg", so this dialog reports the cloud's refusal.
        assertEquals("Account not created", title());

        ActivityController<RegistrationWithoutAddDevice> good = registration("new@example.com", "secret1", "secret1", true);
        click(good.get(), R.id.registration_button);
        ActivityController<AccountCreateSuccessActivity> success = startNext(good, AccountCreateSuccessActivity.class);
        assertEquals("new@example.com", ((TextView) success.get().findViewById(R.id.email_address)).getText().toString());
        // The new account is created unactivated.
        assertFalse(standIns.cloud.account("new@example.com").activated);
    }

    @Test
    public void aScreenClosedWhileItsRequestRunsShowsNothingWhenItEnds() throws Exception {
        standIns.cloud.addAccount("known@example.com", "secret1", true);
        standIns.cloud.addAccount("pending@example.com", "secret1", false);
        // One screen per request: reset mail, wrong password, pending account, resend and
        // registration. Each is paired by index with its button below.
        ActivityController<?>[] screens = {open(ForgotPasswordActivity.class, "email", "known@example.com"),
                login2("known@example.com", "wrong12"), loginWith("pending@example.com"),
                open(AccountCreateSuccessActivity.class, "emailAddress", "pending@example.com"),
                registration("new@example.com", "secret1", "secret1", true)};
        int[] buttons = {R.id.forgot_password_button, R.id.login_button, R.id.login_button,
                R.id.resend_verification_email, R.id.registration_button};
        for (int i = 0; i < screens.length; i++) {
            // The lock on standIns.cloud is held from click to destroy. If the cloud's request
            // handling takes the same lock, its answer cannot arrive before the screen is gone.
            synchronized (standIns.cloud) {
                click((Activity) screens[i].get(), buttons[i]);
                screens[i].pause().stop().destroy();
            }
            // Lets the request finish and its callbacks run after the screen is destroyed.
            tasksDone();
        }
        // The registration request still reached the cloud even though its screen had closed.
        assertNotNull(standIns.cloud.account("new@example.com"));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Every dialog shown is a dismissed progress spinner, so no answer dialog opened on a
            // closed screen.
            assertTrue(dialog instanceof ProgressView && !dialog.isShowing());
        }
        // No answer started a new screen either.
        assertNull(Shadows.shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void accountCreatedScreenResendsTheMailAndGoesHomeToSignIn() throws Exception {
        standIns.cloud.addAccount("pending@example.com", "secret1", false);
        ActivityController<AccountCreateSuccessActivity> success =
                open(AccountCreateSuccessActivity.class, "emailAddress", "pending@example.com");
        click(success.get(), R.id.resend_verification_email);
        assertEquals("Sent e-mail again.", title());
        // The home icon sits in the action bar's custom view, not in the screen's layout.
        success.get().getActionBar().getCustomView().findViewById(R.id.imageViewHome).performClick();
        startNext(success, LoginWebActivity.class);
    }

    @Test
    public void forgotPasswordChecksTheEmailThenSendsTheResetAndReturnsToSignIn() throws Exception {
        standIns.cloud.addAccount("known@example.com", "secret1", true);
        assertEquals(string(R.string.empty_email_address), click(open(ForgotPasswordActivity.class, "email", "").get(),
                R.id.forgot_password_button));
        assertEquals(string(R.string.empty_email_address_format), click(open(ForgotPasswordActivity.class, "email", "bob@").get(),
                R.id.forgot_password_button));
        ActivityController<ForgotPasswordActivity> forgot = open(ForgotPasswordActivity.class, "email", "known@example.com");
        click(forgot.get(), R.id.forgot_password_button);
        assertEquals("Password Reset Request Succeeded", title());
        // The positive button of the success dialog returns to the web sign-in screen.
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        startNext(forgot, LoginWebActivity.class);
    }

    private String reset(String code, String password, String again) {
        ActivityController<ResetPasswordActivity> screen = open(ResetPasswordActivity.class, "email_address", "bob@example.com");
        type(screen.get(), R.id.recovery_code, code);
        type(screen.get(), R.id.password, password);
        type(screen.get(), R.id.repassword, again);
        return click(screen.get(), R.id.reset_password_button);
    }

    @Test
    public void resetPasswordChecksItsFieldsAndShowsProgress() {
        // A code of one space counts as empty, so this screen trims its input.
        assertEquals(string(R.string.empty_recovery_code), reset(" ", "", ""));
        assertEquals(string(R.string.empty_new_password), reset("123", "", ""));
        assertEquals(string(R.string.no_match_password_confrim), reset("123", "abc", ""));
        assertEquals(string(R.string.password_length), reset("123", "abc", "abc"));
        assertEquals(string(R.string.confirm_password_length), reset("123", "abcdef", "abc"));
        // Two passwords of valid length that differ give no_match, a different string from the one
        // shown for an empty confirmation.
        assertEquals(string(R.string.no_match), reset("123", "abcdef", "abcdeg"));
        // With every field valid there is no toast, and the progress dialog shows while the
        // request runs.
        assertEquals(null, reset("123", "abcdef", "abcdef"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressView && ShadowDialog.getLatestDialog().isShowing());

        ResetPasswordActivity screen = open(ResetPasswordActivity.class, "email_address", "bob@example.com").get();
        TextView content = screen.findViewById(R.id.recovery_code_content);
        assertTrue(content.getText().toString().contains("bob@example.com"));
        ShadowTypeface font = Shadow.extract(content.getTypeface());
        // The family name the shadow records is the asset path of the font that was loaded.
        assertEquals("fonts/RobotoCondensed-Bold.ttf", font.getFontDescription().getFamilyName());
    }

    @Test
    public void activationChecksItsCodeAndShowsProgress() {
        ActivityController<ActivationActivity> screen = open(ActivationActivity.class, "email_address", "bob@example.com");
        // An empty activation code is refused with a toast.
        assertEquals(string(R.string.empty_activation_code), click(screen.get(), R.id.activation_button));
        type(screen.get(), R.id.activation_code, "123456");
        click(screen.get(), R.id.activation_button);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressView && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anActivatedNewAccountSignsInWithItsPassword() throws Exception {
        ActivityController<RegistrationWithoutAddDevice> registration = registration("fresh@example.com", "secret1", "secret1", true);
        click(registration.get(), R.id.registration_button);
        startNext(registration, AccountCreateSuccessActivity.class);
        // Activates the account in the cloud directly, in place of the mailed code.
        standIns.cloud.activate("fresh@example.com");
        ActivityController<Login2Activity> login = login2("fresh@example.com", "secret1");
        click(login.get(), R.id.login_button);
        startNext(login, HomeScreenActivity.class);
        // The same credentials now also work for web sign-in.
        assertNotNull(standIns.cloud.webSignIn("fresh@example.com", "secret1"));
    }
}
