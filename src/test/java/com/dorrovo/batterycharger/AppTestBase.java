package com.dorrovo.batterycharger;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrovo.batterycharger.fragment.HomeFragment;
import com.dorrovo.batterycharger.model.DeviceManager;
import com.dorrovo.batterycharger.rest.AuthenticateRequester;
import com.dorrovo.batterycharger.rest.TokenSigninRequester;
import com.dorrovo.batterycharger.util.CheckNewReleaseUtility;
import com.dorrovo.batterycharger.util.SessionUtils;
import com.dorrovo.stubs.StandIns;
import com.valvaro.smartcharger.BatteryChargerApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Runs each test against fresh stand-ins, and forgets the app's process-wide singletons after it,
 * as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StandIns standIns;

    @Before
    public void startStandIns() throws Exception {
        // Frames come at a device's pace rather than at once: some screens resize themselves
        // after every layout pass.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        standIns = new StandIns();
    }

    @After
    public void stopStandIns() throws Exception {
        DeviceManager.getInstance(app()).logOut();
        clearStatic(DeviceManager.class, "mDeviceManager");
        clearStatic(SessionUtils.class, "mSessionUtils");
        clearStatic(CheckNewReleaseUtility.class, "mCheckNewReleaseUtility");
        clearStatic(HomeFragment.class, "sSelectedDeviceListener");
        clearStatic(HomeFragment.class, "sSelectedMacAddress");
        standIns.stop();
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    protected static BatteryChargerApplication app() {
        return (BatteryChargerApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper, letting background tasks and the network finish, until the condition
     * holds or ten seconds have passed.
     */
    protected static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /**
     * Waits until the background tasks started so far have run, and hands their results to the
     * screens.
     */
    protected static void tasksDone() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("background tasks still running");
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets background tasks, the network and the main looper run for about a second.
     */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /**
     * Signs in at the stand-in as the app's requesters do, storing the session.
     */
    protected static void signIn(String email, String password) throws Exception {
        if (new AuthenticateRequester(app()).sendAuthenticateRequest(email, password) != 0
                || new TokenSigninRequester(app()).requestTokenSignIn(app().getUserDetails(), false) != 0) {
            throw new AssertionError("sign-in failed for " + email);
        }
    }

    /**
     * Leaves the screen that asked for another, as the system would, and starts the one it asked
     * for.
     */
    protected static <T extends Activity> ActivityController<T> startNext(ActivityController<?> from, Class<T> expected)
            throws Exception {
        waitFor(() -> Shadows.shadowOf(app()).peekNextStartedActivity() != null);
        Intent intent = Shadows.shadowOf(app()).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " but got " + intent);
        }
        from.pause();
        ActivityController<T> next = Robolectric.buildActivity(expected, intent).setup();
        from.stop();
        if (from.get().isFinishing()) {
            from.destroy();
        }
        return next;
    }

    /**
     * The texts of the visible text views under a view.
     */
    protected static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
