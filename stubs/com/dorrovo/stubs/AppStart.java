package com.dorrovo.stubs;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorrovo.batterycharger.SplashScreenActivity;
import com.dorrovo.batterycharger.util.SessionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The app's start on this machine: starts the stand-ins, points the settings at them and
 * launches the launcher activity under Robolectric, its host here. It prints each screen that
 * shows and its texts; a first launch shows the terms. With -Dstart.email and -Dstart.password it
 * starts as a returning user who accepted the terms, and plays the sign-in page's part for that
 * account of the stand-in (a demo account demo@example.com / demo1234 exists).
 * Run: mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandIns standIns = new StandIns();
        CloudServer.Account demo = standIns.cloud.addAccount("demo@example.com", "demo1234", true);
        standIns.cloud.registerCharger(demo, "SN100001", "Garage");
        System.out.println("[start] account service and device cloud at " + standIns.cloud.baseUrl()
                + ", broker at " + standIns.broker.url());
        // Frames come at a device's pace rather than at once.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        String email = System.getProperty("start.email");
        if (email != null) {
            SessionUtils.getInstance(RuntimeEnvironment.getApplication()).setAcceptedFirstLaunchTerms(true);
        }
        Activity screen = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        show(screen);
        screen = next(screen);
        if (email != null && screen.findViewById(com.valvaro.smartcharger.R.id.webview) != null) {
            WebView webView = screen.findViewById(com.valvaro.smartcharger.R.id.webview);
            Object page = standIns.cloud.webSignIn(email, System.getProperty("start.password", ""));
            System.out.println(page == null ? "[start] the sign-in page refused " + email : "[start] signed in as " + email);
            if (page != null) {
                signIn(webView, page.toString());
                screen = next(screen);
                idle(8000);
                show(screen);
            }
        }
        standIns.stop();
    }

    private static Activity next(Activity from) throws Exception {
        idle(3000);
        android.content.Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return from;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity next = Robolectric.buildActivity(type, intent).setup().get();
        show(next);
        return next;
    }

    /**
     * Hands the page's answer to the object the app registered as "Android", as the page does.
     */
    public static void signIn(WebView webView, String json) throws Exception {
        Object android = Shadows.shadowOf(webView).getJavascriptInterface("Android");
        java.lang.reflect.Method tokenReturn = android.getClass().getMethod("tokenReturn", String.class);
        tokenReturn.setAccessible(true);
        tokenReturn.invoke(android, json);
    }

    private static void idle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 100) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    static void show(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("[screen] " + activity.getClass().getSimpleName() + ":" + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
